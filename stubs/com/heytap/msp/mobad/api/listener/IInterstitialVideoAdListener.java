// Stand-in for OPPO's ad SDK (not served here): hears the events of an interstitial video ad.
package com.heytap.msp.mobad.api.listener;

public interface IInterstitialVideoAdListener {
    void onAdReady();

    void onAdShow();

    void onAdClick();

    void onVideoPlayComplete();

    void onAdClose();

    void onAdFailed(String errorMsg);

    void onAdFailed(int errorCode, String errorMsg);
}
