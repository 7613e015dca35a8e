/*
 * Drives UnityRewardedAd and UnityRewardedInterstitialAd against ad SDK classes that load at once
 * and play through when shown, and checks what reaches the Unity callback. Each test clears the
 * ads' static SDK objects and starts a UnityPlayerActivity. The main looper is run after
 * construction, after load and after show, because the rewarded ad's work is posted there.
 * Failures are injected by reaching the SDK listeners through static fields: a play error, failed
 * loads with their retry delays, and a failed SDK start.
 */
package com.dortaren.unity.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.calronia.ULAdvOppo;

import com.dortaren.android.goo.ads.AdRequest;
import com.heytap.msp.mobad.api.AdSdk;
import com.heytap.msp.mobad.api.ad.InterstitialVideoAd;
import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Builds the ads as Unity does, with its activity and a callback, and runs the main looper. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
    private Activity activity;
    /**
     * A null name, so events are recorded but not printed.
     */
    private final RecordingCallback heard = new RecordingCallback(null);

    @Before
    public void unityStarts() throws Exception {
        // The shared ad objects live as long as the app's process; each test starts a new one.
        for (Class<?> ad : new Class<?>[]{UnityRewardedAd.class, UnityRewardedInterstitialAd.class}) {
            // Both fields are static and outlive a test, so they are cleared; otherwise one test's
            // SDK object and listener would be seen by the next.
            staticField(ad, ad == UnityRewardedAd.class ? "mRewardVideoAd" : "rewardedInterstitialAd").set(null, null);
        }
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Opens a private field. Both callers pass null to get and set, which works only because these
     * fields are static.
     */
    private static Field staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Runs the tasks already due on the paused main looper; delayed tasks wait for idleFor.
     */
    private static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds, loads and checks the single "loaded" event. The looper also runs after construction,
     * so work posted by the constructor is done before loadAd.
     */
    private UnityRewardedAd loadedRewardedAd() {
        UnityRewardedAd ad = new UnityRewardedAd(activity, heard);
        runMainLooper();
        ad.loadAd("unit", new AdRequest());
        runMainLooper();
        assertEquals(List.of("loaded"), heard.events);
        return ad;
    }

    private static IRewardVideoAdListener rewardedSdkListener() throws Exception {
        // The listener the ad gave the SDK object; calling it reports events as the SDK would.
        return ((RewardVideoAd) staticField(UnityRewardedAd.class, "mRewardVideoAd").get(null)).getListener();
    }

    @Test
    public void rewardedVideoPlaysToItsRewardAndReportsShowsItCannotMake() throws Exception {
        UnityRewardedAd ad = loadedRewardedAd();
        // One show plays through: showed, a reward of type "Reward" and amount 1.0, then
        // dismissed, in that order.
        ad.show();
        runMainLooper();
        assertEquals(List.of("loaded", "showed", "reward Reward 1.0", "dismissed"), heard.events);

        // This second show adds no event, because the video is no longer ready after the first
        // show and no new load was made.
        ad.show();
        runMainLooper();
        // A play error should give "failed to load" followed by "failed to show".
        rewardedSdkListener().onVideoPlayError("decoder");
        assertEquals(List.of("loaded", "showed", "reward Reward 1.0", "dismissed", "failed to load", "failed to show"),
                heard.events);
    }

    /**
     * Each failed load should schedule a new load on the main looper. The delay grows by one
     * second each time: 10000 ms after the first failure, then 11000 ms.
     */
    @Test
    public void aFailedRewardedLoadIsRetriedOneSecondLaterEachTime() throws Exception {
        loadedRewardedAd();
        IRewardVideoAdListener sdk = rewardedSdkListener();
        for (long delay : new long[]{10_000, 11_000}) {
            // Cleared each round so the assertions see only this round's events.
            heard.events.clear();
            sdk.onAdFailed(1, "no fill");
            assertEquals(List.of("failed to load"), heard.events);
            // Idling one millisecond short of the delay leaves one event, and the last millisecond
            // brings "loaded". Example: in the first round, 9999 ms gives one event and 10000 ms
            // gives two, so the delay is exact.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1));
            assertEquals(1, heard.events.size());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of("failed to load", "loaded"), heard.events);
        }
    }

    @Test
    public void nothingLoadsOrShowsBeforeTheSdkStarted() {
        // getInstance returns one object whatever context is passed, so the activity and its
        // application share one flag.
        assertSame(ULAdvOppo.getInstance(activity), ULAdvOppo.getInstance(activity.getApplication()));
        // Reports a failed start to the listener ULAdvOppo gave AdSdk.start, which sets the flag
        // to false.
        AdSdk.getListener().onFailed("no network");
        try {
            assertFalse(ULAdvOppo.getInstance(activity).isInitialize());
            UnityRewardedAd ad = new UnityRewardedAd(activity, heard);
            runMainLooper();
            ad.loadAd("unit", new AdRequest());
            runMainLooper();
            ad.show();
            runMainLooper();
            // The callback hears nothing, and exactly one log entry under the tag AdsUnity is
            // expected across construction, load and show.
            assertEquals(List.of(), heard.events);
            assertEquals(1, ShadowLog.getLogsForTag("AdsUnity").size());
        } finally {
            // Success is reported again in finally, because ULAdvOppo's instance is not reset
            // between tests and a false flag would stop the ads in later tests.
            AdSdk.getListener().onSuccess();
        }
    }

    @Test
    public void rewardedInterstitialReportsOnBackgroundThreads() throws Exception {
        // The interstitial reports off the main thread, so await is used for each expected count
        // instead of relying on the looper.
        UnityRewardedInterstitialAd ad = new UnityRewardedInterstitialAd(activity, heard);
        runMainLooper();
        ad.loadAd("unit", new AdRequest());
        runMainLooper();
        heard.await(1);
        assertEquals(List.of("loaded"), heard.events);
        // After show, three more events should arrive on separate threads, four in all with
        // "loaded".
        ad.show();
        runMainLooper();
        heard.await(4);
        // Each event comes on a thread of its own, so their order is not fixed.
        assertEquals(Set.of("showed", "reward Reward 1.0", "dismissed"), Set.copyOf(heard.events.subList(1, 4)));

        ((InterstitialVideoAd) staticField(UnityRewardedInterstitialAd.class, "rewardedInterstitialAd").get(null))
                .getListener().onAdFailed(1, "no fill");
        // A failed load injected through the interstitial's SDK listener should arrive as the
        // fifth event.
        heard.await(5);
        assertEquals("failed to load", heard.events.get(4));
        // Every event, "loaded" and the failure included, came on a thread other than the main
        // one.
        assertEquals(Set.of(false), heard.onMainThread);
    }
}
