/*
 * Shows a full-screen health notice for three seconds, then loads the Unity player activity by
 * class name, starts it and finishes itself. If that class cannot be loaded, the failure is only
 * logged and this screen stays open.
 */
package cn.calronia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.calronia.launch.tools.ULViewUtils;

public class ULHealthActivity extends Activity {

    private static final String TAG = ULHealthActivity.class.getSimpleName();

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ul_activity_health_layout);
        ULViewUtils.hideVirtualNavigationBar(this);
        //全屏显示
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startIntent();
    }

    private void startIntent() {
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the runnable runs on the UI thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String unityActivityName = "com.unity3d.player.UnityPlayerActivity";
                Class<?> activity = null;
                try {
                    // Loaded by name at runtime, so this screen still starts in a build without
                    // the Unity player. It then simply never moves on.
                    activity = Class.forName(unityActivityName);
                    Intent intent = new Intent();
                    intent.setClass(ULHealthActivity.this, activity);
                    startActivity(intent);
                    // Finishing after the launch takes this screen off the back stack, so Back
                    // does not return to it.
                    ULHealthActivity.this.finish();
                } catch (ClassNotFoundException e) {
                    Log.i(TAG, "run: Class <" + unityActivityName + "> not found");
                }
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends cancels the hand-over to Unity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
