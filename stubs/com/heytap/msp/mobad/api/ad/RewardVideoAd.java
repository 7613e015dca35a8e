// Stand-in for OPPO's ad SDK (not served here): a reward video ad that loads at once and plays
// through when shown. The listener stays reachable so that a test can report a failed load or a
// play error as the SDK would.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;

import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

public class RewardVideoAd {
    private final IRewardVideoAdListener listener;
    private boolean ready = false;

    public RewardVideoAd(Context context, String posId, IRewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(RewardVideoAdParams params) {
        ready = true;
        listener.onAdSuccess();
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        long start = System.currentTimeMillis();
        listener.onVideoPlayStart();
        listener.onVideoPlayComplete();
        listener.onVideoPlayClose(System.currentTimeMillis() - start);
    }

    public IRewardVideoAdListener getListener() {
        return listener;
    }
}
