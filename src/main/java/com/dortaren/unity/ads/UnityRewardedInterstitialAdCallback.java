/*
 * Events a rewarded interstitial ad reports to the caller, added to the paid-event and full-screen
 * callbacks it inherits.
 */
package com.dortaren.unity.ads;

import com.dortaren.android.goo.ads.LoadAdError;

public interface UnityRewardedInterstitialAdCallback extends UnityPaidEventListener, UnityFullScreenContentCallback{

    void onRewardedInterstitialAdFailedToLoad(LoadAdError adError);

    void onRewardedInterstitialAdLoaded();

    void onUserEarnedReward(String type, float amount);
}
