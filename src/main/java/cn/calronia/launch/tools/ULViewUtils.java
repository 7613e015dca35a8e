/*
 * Sets system UI visibility flags on an activity's window.
 */
package cn.calronia.launch.tools;

import android.app.Activity;
import android.view.View;

public class ULViewUtils {

    /**
     * Hides the virtual navigation bar in sticky immersive mode: a swipe from the edge shows it
     * for a moment, after which it hides again.
     */
    public static void hideVirtualNavigationBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // The call replaces the whole set of visibility flags, so flags set earlier are cleared.
        // LAYOUT_HIDE_NAVIGATION lays content out as if the bar were absent, so the layout does
        // not jump when the bar appears.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
