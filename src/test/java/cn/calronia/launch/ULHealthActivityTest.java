/*
 * Checks that ULHealthActivity opens full screen with no title and with the navigation-hiding flag
 * set. It then expects the activity to start UnityPlayerActivity and finish itself three seconds
 * after setup, measured on Robolectric's main looper.
 */
package cn.calronia.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ULHealthActivityTest {

    @Test
    public void showsFullScreenThenHandsOnToUnityAfterThreeSeconds() {
        ULHealthActivity activity = Robolectric.buildActivity(ULHealthActivity.class).setup().get();
        Window window = activity.getWindow();
        assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The flag checked is the one ULViewUtils.hideVirtualNavigationBar sets on the decor view.
        assertTrue((window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // Running 2900 ms of looper time starts nothing, and the next 100 ms does. So the hand-on
        // is due after 2900 ms and no later than 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        // getNextStartedActivity returns and removes the oldest started intent, so null means
        // nothing has started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("com.unity3d.player.UnityPlayerActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
