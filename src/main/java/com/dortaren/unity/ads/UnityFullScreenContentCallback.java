/*
 * Three events a full-screen ad reports to its listener: shown, failed to show with an AdError,
 * and dismissed.
 */
package com.dortaren.unity.ads;

import com.dortaren.android.goo.ads.AdError;

public interface UnityFullScreenContentCallback {
    void onAdShowedFullScreenContent();

    void onAdFailedToShowFullScreenContent(AdError adError);

    void onAdDismissedFullScreenContent();
}
