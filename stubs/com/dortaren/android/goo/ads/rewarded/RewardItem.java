// Stand-in for the ads library's RewardItem type, which is not served here; the plug-in names the type only.
package com.dortaren.android.goo.ads.rewarded;

public class RewardItem {
}
