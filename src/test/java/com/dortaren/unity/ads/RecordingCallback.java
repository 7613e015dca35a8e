/*
 * Test listener for both rewarded ad types. Each callback becomes a short string added to a
 * synchronized list, and the thread it arrived on is noted, so tests can compare event order and
 * threads. await waits for events that come on background threads.
 */
package com.dortaren.unity.ads;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.dortaren.android.goo.ads.AdError;
import com.dortaren.android.goo.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Records what the ads tell Unity's callback, in order. */
public class RecordingCallback implements UnityRewardedAdCallback, UnityRewardedInterstitialAdCallback {
    /**
     * Synchronized because ad callbacks may write from other threads while the test thread reads.
     * Both ad types write here, so events interleave when one instance serves both ads.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds only which thread kinds were seen: true for the main thread, false for any other.
     * Set.of(false) therefore means no event came on the main thread.
     */
    final Set<Boolean> onMainThread = Collections.synchronizedSet(new HashSet<>());
    /**
     * Null prints nothing; UnityAdsTest passes null and StartExample passes names.
     */
    private final String printAs;

    /** With a name, each event is also printed under it. */
    public RecordingCallback(String printAs) {
        this.printAs = printAs;
    }

    private void add(String event) {
        // The thread is recorded before the event is added, so once await sees the event, the
        // thread entry is already in the set.
        onMainThread.add(Looper.getMainLooper().isCurrentThread());
        events.add(event);
        if (printAs != null) {
            System.out.println(printAs + ": " + event);
        }
    }

    /**
     * Polls every 10 ms for at most 500 rounds, about five seconds, and stops as soon as count
     * events are in. It then asserts the exact size, so extra events fail as well as missing ones.
     * Example: with 4 events arriving after 30 ms, await(4) returns after about three rounds.
     */
    public void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, events.size());
    }

    @Override
    public void onRewardedAdLoaded() {
        add("loaded");
    }

    @Override
    public void onRewardedInterstitialAdLoaded() {
        add("loaded");
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
        // Only whether an error object came is recorded; the error itself is not compared.
        add(adError == null ? "failed to load" : "failed to load with an error");
    }

    @Override
    public void onRewardedInterstitialAdFailedToLoad(LoadAdError adError) {
        add(adError == null ? "failed to load" : "failed to load with an error");
    }

    @Override
    public void onUserEarnedReward(String type, float amount) {
        // Example: type "Reward" and amount 1f give "reward Reward 1.0".
        add("reward " + type + " " + amount);
    }

    @Override
    public void onAdShowedFullScreenContent() {
        add("showed");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        add(adError == null ? "failed to show" : "failed to show with an error");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        add("dismissed");
    }

    @Override
    public void onPaidEvent(int precision, long valueInMicros, String currencyCode) {
        // The paid values are dropped; only that the event happened is recorded.
        add("paid");
    }
}
