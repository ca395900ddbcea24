/* Stand-in for the Google Mobile Ads SDK, which is not served: every load ends with no fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public LoadAdError lastError;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        lastError = LoadAdError.noFill();
        setVisibility(GONE);
    }
}
