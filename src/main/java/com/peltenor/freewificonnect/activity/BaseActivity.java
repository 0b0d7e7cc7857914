package com.peltenor.freewificonnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.constansts.WifiConstants;

/**
 * Base of every screen: the interstitial and native ads of the free flavour.
 */
public class BaseActivity extends AppCompatActivity {

    // This build is the free flavour; nothing switches it to pro.
    private static final String FLAVOR = WifiConstants.FLAVOR_FREE;

    /**
     * Stays null in the pro flavour, so any caller must check it before use.
     */
    protected InterstitialAd mInterstitialAd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each screen makes and starts loading its own interstitial when created.
        if (!isPro()) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Hidden for pro or without a network; otherwise loads an ad for the last advertisement
     * location, so callers render again after a new fix.
     */
    public void renderAdView(NativeExpressAdView adView) {
        if (isPro() || !Utils.haveNetworkConnection()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(new AdRequest.Builder()
                    .setLocation(LocationUtils.getAdvtLocation()).build());
        }
    }

    public boolean isPro() {
        // True only when FLAVOR equals FLAVOR_PRO, so this depends on the constant above alone.
        return WifiConstants.FLAVOR_PRO.equals(FLAVOR);
    }
}
