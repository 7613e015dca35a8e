/*
 * Launches the launcher activity under Robolectric and prints the notice text and the two button
 * labels. It then builds a rewarded ad and a rewarded-interstitial ad on that activity, loads
 * them, shows them, and waits for the interstitial's four events. The main looper is idled after
 * construction, after loading and after showing, because work posted there runs only when the test
 * idles it.
 */
package cn.calronia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.calronia.launch.R;
import cn.calronia.launch.ULPermissionActivity;

import com.dortaren.android.goo.ads.AdRequest;
import com.dortaren.unity.ads.RecordingCallback;
import com.dortaren.unity.ads.UnityRewardedAd;
import com.dortaren.unity.ads.UnityRewardedInterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of both parts. Android starts the manifest's launcher activity (Robolectric plays
 * Android here), and Unity's part is played by building the two ads with that activity and a
 * callback that prints each event it hears.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start, resume and visible, so the layout exists
        // before views are looked up.
        ULPermissionActivity activity = Robolectric.buildActivity(ULPermissionActivity.class).setup().get();
        TextView paragraph = activity.findViewById(R.id.ul_agreement_first_paragraph_content);
        TextView agree = activity.findViewById(R.id.ul_agreement_btn_agree);
        TextView disagree = activity.findViewById(R.id.ul_agreement_btn_disagree);
        // Robolectric gives each test fresh preferences, so no agreement is stored and the notice
        // views exist. Once agreement is stored, these lookups return null.
        System.out.println("Agreement notice: " + paragraph.getText());
        System.out.println("Buttons: [" + agree.getText() + "] [" + disagree.getText() + "]");

        // The rewarded ad's events are only printed. The interstitial's callback is kept because
        // its events arrive off the main thread and must be awaited.
        UnityRewardedAd rewardedAd = new UnityRewardedAd(activity, new RecordingCallback("rewarded video"));
        RecordingCallback interstitialEvents = new RecordingCallback("rewarded interstitial");
        UnityRewardedInterstitialAd interstitialAd = new UnityRewardedInterstitialAd(activity, interstitialEvents);
        // Runs the setup work the ads post from their constructors, so it is done before loadAd.
        shadowOf(Looper.getMainLooper()).idle();
        rewardedAd.loadAd("rewarded", new AdRequest());
        interstitialAd.loadAd("interstitial", new AdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        rewardedAd.show();
        interstitialAd.show();
        // Runs the rewarded ad's show events. The interstitial needs waiting for, since draining
        // the looper does not cover its threads.
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial's callbacks come on background threads.
        interstitialEvents.await(4);
    }
}
