// Stand-in for the Google Mobile Ads SDK class NativeExpressAdView: an empty view that never has an ad to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public final class NativeExpressAdView extends View {
    private static final String TAG = "Ads";

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs; the SDK requests and shows an ad.
     */
    public void loadAd(AdRequest adRequest) {
        Log.d(TAG, "No native ad for " + adRequest);
    }
}
