/*
 * Keeps one object per process that records whether the ad SDK reported a successful start. The
 * first getInstance call builds it, and its constructor hands the application context and a
 * listener to AdSdk.start. That listener's report writes the flag that isInitialize returns.
 */
package cn.calronia;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.mobad.api.AdSdk;
import com.heytap.msp.mobad.api.listener.IInitListener;

/**
 * Singleton that starts OPPO's ad SDK when it is first created. The ads load and show only once
 * the SDK has reported that it started.
 */
public class ULAdvOppo {
    private static final String TAG = "ULAdvOppo";

    /**
     * Built on the first getInstance call. Later calls return this same object and ignore their
     * context argument.
     */
    private static ULAdvOppo instance;

    /**
     * False until the start listener reports success; a later failure report sets it back to
     * false.
     */
    private boolean initialize = false;

    private ULAdvOppo(Context context) {
        // The application context is passed instead of the caller's, so whatever the SDK keeps
        // refers to the application rather than to the activity that called first.
        AdSdk.start(context.getApplicationContext(), new IInitListener() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init onSuccess");
                initialize = true;
            }

            @Override
            public void onFailed(String reason) {
                Log.e(TAG, "init onFailed: " + reason);
                initialize = false;
            }
        });
    }

    public static ULAdvOppo getInstance(Context context) {
        if (instance == null) {
            instance = new ULAdvOppo(context);
        }
        return instance;
    }

    public boolean isInitialize() {
        return initialize;
    }
}
