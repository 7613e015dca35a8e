package cn.calronia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import cn.calronia.launch.R;
import cn.calronia.launch.ULPermissionActivity;

import com.dortaren.android.goo.ads.AdError;
import com.dortaren.android.goo.ads.AdRequest;
import com.dortaren.android.goo.ads.LoadAdError;
import com.dortaren.unity.ads.UnityRewardedAd;
import com.dortaren.unity.ads.UnityRewardedAdCallback;
import com.dortaren.unity.ads.UnityRewardedInterstitialAd;
import com.dortaren.unity.ads.UnityRewardedInterstitialAdCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of both parts. Android starts the manifest's launcher activity (Robolectric plays
 * Android here), and Unity's part is played by building the two ads with that activity and a
 * callback that prints what it hears. It prints and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        ULPermissionActivity activity = Robolectric.buildActivity(ULPermissionActivity.class).setup().get();
        TextView paragraph = activity.findViewById(R.id.ul_agreement_first_paragraph_content);
        TextView agree = activity.findViewById(R.id.ul_agreement_btn_agree);
        TextView disagree = activity.findViewById(R.id.ul_agreement_btn_disagree);
        System.out.println("Agreement notice: " + paragraph.getText());
        System.out.println("Buttons: [" + agree.getText() + "] [" + disagree.getText() + "]");

        UnityRewardedAd rewardedAd = new UnityRewardedAd(activity, new PrintingCallback("rewarded video"));
        UnityRewardedInterstitialAd interstitialAd =
                new UnityRewardedInterstitialAd(activity, new PrintingCallback("rewarded interstitial"));
        shadowOf(Looper.getMainLooper()).idle();
        rewardedAd.loadAd("rewarded", new AdRequest());
        interstitialAd.loadAd("interstitial", new AdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        rewardedAd.show();
        interstitialAd.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial's callbacks come on background threads.
        Thread.sleep(500);
    }

    private static class PrintingCallback implements UnityRewardedAdCallback, UnityRewardedInterstitialAdCallback {
        private final String ad;

        PrintingCallback(String ad) {
            this.ad = ad;
        }

        private void print(String event) {
            System.out.println(ad + ": " + event);
        }

        @Override
        public void onRewardedAdLoaded() {
            print("loaded");
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError adError) {
            print("failed to load");
        }

        @Override
        public void onRewardedInterstitialAdLoaded() {
            print("loaded");
        }

        @Override
        public void onRewardedInterstitialAdFailedToLoad(LoadAdError adError) {
            print("failed to load");
        }

        @Override
        public void onUserEarnedReward(String type, float amount) {
            print("reward " + type + " " + amount);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            print("showed");
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            print("failed to show");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            print("dismissed");
        }

        @Override
        public void onPaidEvent(int precision, long valueInMicros, String currencyCode) {
            print("paid " + valueInMicros + " " + currencyCode);
        }
    }
}
