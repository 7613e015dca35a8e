// Stand-in for the start of OPPO's ad SDK, which is not served here. It reports a successful start
// at once; the listener stays reachable so that a test can report a failed start as the SDK would.
package com.heytap.msp.mobad.api;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInitListener;

public final class AdSdk {
    private static IInitListener listener;

    private AdSdk() {
    }

    public static void start(Context context, IInitListener initListener) {
        listener = initListener;
        initListener.onSuccess();
    }

    public static IInitListener getListener() {
        return listener;
    }
}
