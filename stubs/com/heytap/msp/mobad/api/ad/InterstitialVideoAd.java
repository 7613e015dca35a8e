// Stand-in for OPPO's ad SDK (not served here): an interstitial video ad that loads at once and
// plays through when shown. The listener stays reachable so that a test can report a failed load
// as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

public class InterstitialVideoAd {
    private final IInterstitialVideoAdListener listener;
    private boolean ready = false;

    public InterstitialVideoAd(Context context, String posId, IInterstitialVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = true;
        listener.onAdReady();
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        listener.onAdShow();
        listener.onVideoPlayComplete();
        listener.onAdClose();
    }

    public IInterstitialVideoAdListener getListener() {
        return listener;
    }
}
