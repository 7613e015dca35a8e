/*
 * Bridges an interstitial video ad from the mobile ad SDK to a
 * UnityRewardedInterstitialAdCallback. The constructor creates the shared ad object on the main
 * thread, while loadAd and show run on the activity's UI thread. Both do nothing unless the ad
 * object exists and ULAdvOppo reports itself initialized. Each forwarded event runs on a thread
 * started for it, so callback code runs off the main thread. Closing the ad counts as earning the
 * reward.
 */
package com.dortaren.unity.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.calronia.ULAdvOppo;

import com.dortaren.android.goo.ads.AdRequest;
import com.dortaren.android.goo.ads.ResponseInfo;
import com.dortaren.android.goo.ads.rewarded.RewardItem;
import com.dortaren.android.goo.ads.rewarded.ServerSideVerificationOptions;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;

/**
 * Wraps one interstitial video ad shared by every instance built with the same activity. The ad
 * object and callback are static, and the latest constructed instance's callback receives events.
 * The listener forwards each event on a newly started thread.
 */
public class UnityRewardedInterstitialAd {
    // region Constant values
    private static final String TAG = "ULSDK";
    // endregion

    private Activity activity;

    /**
     * Event threads read this static field when they run, not when the event fires. An event can
     * therefore reach a callback set by a constructor called in between.
     */
    private static UnityRewardedInterstitialAdCallback callback;

    private static InterstitialVideoAd rewardedInterstitialAd;
    private static Activity rewardedInterstitialAdActivity;

    public UnityRewardedInterstitialAd(
            final Activity activity,
            UnityRewardedInterstitialAdCallback callback
    ) {
        this.activity = activity;
        this.callback = callback;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Creation is posted even when the constructor already runs on the main thread, so the ad
        // object does not exist until the current main-thread task has finished.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The ad object is shared until a new activity comes; its listener always reports
                // to the latest callback.
                if(rewardedInterstitialAd == null || rewardedInterstitialAdActivity != activity) {
                    rewardedInterstitialAdActivity = activity;
                    rewardedInterstitialAd = new InterstitialVideoAd(activity, "124637", new IInterstitialVideoAdListener() {

                        @Override
                        public void onVideoPlayComplete() {
                            // Completion only logs, and the reward is granted on close instead.
                            Log.i(TAG,"UnityRewardedInterstitialAd-onVideoPlayComplete: ");
                        }

                        @Override
                        public void onAdReady() {
                            Log.i(TAG,"UnityRewardedInterstitialAd-onAdReady: ");
                            // Each event starts its own thread, so events sent close together may
                            // reach the callback in any order.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(UnityRewardedInterstitialAd.callback != null){
                                        UnityRewardedInterstitialAd.callback.onRewardedInterstitialAdLoaded();
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onAdClose() {
                            Log.i(TAG,"UnityRewardedInterstitialAd-onAdClose: ");
                            // Every close reports a reward of one, whether or not the video played
                            // to the end. The reward and the dismissal go out on two separate
                            // threads, so their order is not fixed.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(UnityRewardedInterstitialAd.callback != null){
                                        UnityRewardedInterstitialAd.callback.onUserEarnedReward("Reward",1f);
                                    }
                                }
                            }).start();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(UnityRewardedInterstitialAd.callback != null){
                                        UnityRewardedInterstitialAd.callback.onAdDismissedFullScreenContent();
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onAdShow() {
                            Log.i(TAG,"UnityRewardedInterstitialAd-onAdShow: ");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(UnityRewardedInterstitialAd.callback != null){
                                        UnityRewardedInterstitialAd.callback.onAdShowedFullScreenContent();
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onAdFailed(String errorMsg) {

                        }

                        @Override
                        public void onAdFailed(int errorCode, String errorMsg) {
                            // Reports a load failure with no error object, and unlike the reward
                            // video ad it schedules no retry.
                            Log.i(TAG,"UnityRewardedInterstitialAd-onAdFailed: errorCode = " + errorCode + "; errorMsg = " + errorMsg);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if(UnityRewardedInterstitialAd.callback != null){
                                        UnityRewardedInterstitialAd.callback.onRewardedInterstitialAdFailedToLoad(null);
                                    }
                                }
                            }).start();
                        }

                        @Override
                        public void onAdClick() {
                            Log.i(TAG,"UnityRewardedInterstitialAd-onAdClick: ");
                        }
                    });
                }
            }
        });
    }


    public void destroy() {

    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public RewardItem getRewardItem() {
        return null;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {

        // runOnUiThread runs the task at once when called on the UI thread. A call made on that
        // thread right after the constructor can therefore find no ad object yet, and then it
        // loads nothing and calls no callback.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardedInterstitialAd != null
                        && ULAdvOppo.getInstance(activity).isInitialize()) {
                    Log.i(TAG,"UnityRewardedInterstitialAd-loadAd: ");
                    rewardedInterstitialAd.loadAd();
                }
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {

    }

    /**
     * Only the ad object's existence and SDK initialization are checked, on the caller's thread.
     * Unlike the reward video ad, nothing asks whether the ad is ready before showAd.
     */
    public void show() {
        if (rewardedInterstitialAd != null
                && ULAdvOppo.getInstance(activity).isInitialize()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,"UnityRewardedInterstitialAd-show: ");
                    rewardedInterstitialAd.showAd();
                }
            });
        } else {
            // The failed precondition is only logged, and the callback is not called.
            Log.e("AdsDebug", "UnityRewardedInterstitialAd Tried to show rewarded interstitial ad before it was ready. This should in theory never happen. If it does, please contact the plugin owners.");
        }
    }
}
