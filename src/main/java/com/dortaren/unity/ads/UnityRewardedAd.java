/*
 * Bridges a reward video ad from the mobile ad SDK to a UnityRewardedAdCallback. The constructor
 * posts creation of the shared ad object to the main thread, and loadAd and show post their work
 * there too. The ad's listener turns SDK events into callback calls. Loading and showing both also
 * need ULAdvOppo to report itself initialized. A failed load schedules another load after a delay
 * that grows by one second per failure.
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
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

/**
 * Wraps one reward video ad shared by every instance built with the same activity. The ad object
 * and the callback are static, so all instances share them. Every event goes to the callback of the
 * instance built most recently.
 */
public class UnityRewardedAd {
    // region Constant values
    private static final String TAG = "ULSDK";
    // endregion

    private Activity activity;

    /**
     * Static even though the constructor assigns it through this. Listener code reads it through
     * the class name when each event fires, and checks for null because a caller may pass a null
     * callback.
     */
    private static UnityRewardedAdCallback callback;
    private static RewardVideoAd mRewardVideoAd;
    private static Activity mRewardVideoAdActivity;
    /**
     * Seconds to wait before reloading after a load failure. Each failure adds one before
     * scheduling, so the first retry waits 10 seconds, the second 11, and so on. Nothing shown
     * here resets it, and it belongs to the instance whose constructor built the listener.
     */
    private int reloadDelayTime = 9;

    public UnityRewardedAd(
            final Activity activity,
            UnityRewardedAdCallback callback
    ) {
        this.activity = activity;
        this.callback = callback;
        // The ad object is created later on the main thread. Until that task runs, mRewardVideoAd
        // is null or the previous activity's ad. While it is null, load() does nothing and show()
        // only logs an error.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The ad object is shared until a new activity comes; its listener always reports
                // to the latest callback.
                if (mRewardVideoAd == null || mRewardVideoAdActivity != activity) {
                    mRewardVideoAdActivity = activity;
                    mRewardVideoAd = new RewardVideoAd(activity, "370891", new IRewardVideoAdListener() {
                        @Override
                        public void onAdSuccess() {
                            Log.i(TAG,"UnityRewardedAd-onAdSuccess:");
                            if(UnityRewardedAd.callback != null){
                                UnityRewardedAd.callback.onRewardedAdLoaded();
                            }
                        }

                        @Override
                        public void onAdFailed(String errorMsg) {
                            // This overload only logs, so the callback hears nothing and no reload
                            // is scheduled.
                            Log.i(TAG,"UnityRewardedAd-onVideoPlayError: errorMsg = " + errorMsg);
                        }

                        @Override
                        public void onAdFailed(int errorCode, String errorMsg) {
                            Log.i(TAG,"UnityRewardedAd-onAdFailed: errorCode = " + errorCode + " errorMsg = " + errorMsg);
                            // The increment comes before scheduling, so this retry already uses
                            // the longer delay. The callback is told of the failure at once,
                            // before the retry runs.
                            reloadDelayTime++;
                            reLoadAd();
                            if(UnityRewardedAd.callback != null){
                                UnityRewardedAd.callback.onRewardedAdFailedToLoad(null);
                            }
                        }

                        @Override
                        public void onAdClick(long time) {
                            Log.i(TAG,"UnityRewardedAd-onAdClick" + time);
                        }

                        @Override
                        public void onVideoPlayStart() {
                            Log.i(TAG,"UnityRewardedAd-onVideoPlayStart");
                            if(UnityRewardedAd.callback != null){
                                UnityRewardedAd.callback.onAdShowedFullScreenContent();
                            }
                        }

                        @Override
                        public void onVideoPlayComplete() {
                            Log.i(TAG,"UnityRewardedAd-onVideoPlayComplete");
                            if(UnityRewardedAd.callback != null){
                                // The reward is reported when playback completes, with a fixed
                                // type and an amount of one. onReward below only logs, so it
                                // grants nothing.
                                UnityRewardedAd.callback.onUserEarnedReward("Reward",1f);
                            }
                        }

                        @Override
                        public void onVideoPlayError(String errorMsg) {
                            Log.i(TAG,"UnityRewardedAd-onVideoPlayError: errorMsg = " + errorMsg);
                            if(UnityRewardedAd.callback != null){
                                UnityRewardedAd.callback.onAdFailedToShowFullScreenContent(null);
                            }
                        }

                        @Override
                        public void onVideoPlayClose(long time) {
                            Log.i(TAG,"UnityRewardedAd-onVideoPlayClose: " + time);
                            if(UnityRewardedAd.callback != null){
                                UnityRewardedAd.callback.onAdDismissedFullScreenContent();
                            }
                        }

                        @Override
                        public void onLandingPageOpen() {
                            Log.i(TAG,"UnityRewardedAd-onLandingPageOpen");
                        }

                        @Override
                        public void onLandingPageClose() {
                            Log.i(TAG,"UnityRewardedAd-onLandingPageClose");
                        }

                        @Override
                        public void onReward(Object... objects) {
                            Log.i(TAG,"UnityRewardedAd-onReward");
                        }
                    });
                }
            }
        });

    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public RewardItem getRewardItem() {
        return null;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions serverSideVerificationOptions) {

    }

    /**
     * Posts load() to the main thread. Posted tasks run in order, so a call made after the
     * constructor runs after the ad object has been created.
     */
    public void loadAd(String adUnitId, AdRequest adRequest) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG,"UnityRewardedAd-loadAd");
                load();
            }
        });

    }

    /**
     * Readiness is checked in two steps: the ad object's existence and SDK initialization here on
     * the caller's thread, then isReady on the main thread. An ad that is not ready is reported
     * through onRewardedAdFailedToLoad with a null error, not through the show-failure callback.
     */
    public void show() {
        if (mRewardVideoAd != null
        && ULAdvOppo.getInstance(activity).isInitialize()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,"UnityRewardedAd-show");
                    if (mRewardVideoAd.isReady()) {
                        Log.i(TAG,"UnityRewardedAd-show ready");
                        mRewardVideoAd.showAd();
                    } else {
                        Log.i(TAG,"UnityRewardedAd-show not ready");
                        if(callback != null){
                            callback.onRewardedAdFailedToLoad(null);
                        }
                    }
                }
            });
        } else {
            // Reached when the ad object is missing or the SDK is not initialized. No callback is
            // called, so the caller hears nothing.
            Log.e("AdsUnity", "Tried to show rewarded ad before it was ready. This should in theory never happen. If it does, please contact the plugin owners.");
        }
    }

    /**
     * Schedules load() after reloadDelayTime seconds, converted to milliseconds, so 10 gives
     * 10000. The no-argument Handler binds to the looper of the calling thread, so that thread
     * must have one.
     */
    public void reLoadAd(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, reloadDelayTime * 1000);
    }

    /**
     * Runs on whichever thread calls it, which is the main thread from loadAd and the handler's
     * thread from reLoadAd. If the SDK is not initialized, nothing is loaded, reported or retried.
     */
    public void load(){
        Log.i(TAG,"UnityRewardedAd-load");
        if (mRewardVideoAd != null
                && ULAdvOppo.getInstance(activity).isInitialize()) {
            // Each request gives the SDK up to 3 seconds (3 * 1000 ms) to fetch an ad.
            RewardVideoAdParams adParams = new RewardVideoAdParams.Builder()
                    .setFetchTimeout(3 * 1000)
                    .build();
            mRewardVideoAd.loadAd(adParams);
        }
    }
}
