/*
 * Events a rewarded ad reports to the caller, on top of the paid-event and full-screen callbacks
 * it inherits.
 */
package com.dortaren.unity.ads;

import com.dortaren.android.goo.ads.LoadAdError;

public interface UnityRewardedAdCallback extends UnityPaidEventListener, UnityFullScreenContentCallback {
    void onRewardedAdFailedToLoad(LoadAdError adError);

    void onRewardedAdLoaded();

    void onUserEarnedReward(String type, float amount);
}
