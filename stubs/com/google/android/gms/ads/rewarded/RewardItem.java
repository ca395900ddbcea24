/* Stand-in for the Google Mobile Ads SDK, which is not served: every load ends with no fill. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
