package com.pelrevio.labs.thecorelibrary;

import android.app.Fragment;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Fragment with a banner ad that its subclass finds in its layout, and an interstitial ad that is
 * requested when the fragment is created.
 */
public class BaseFragment extends Fragment {
    /**
     * The subclass sets this from its layout before calling requsetAdFromAdService.
     */
    protected AdView mAdview;
    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested at create so it has time to load before displayInterstitial, which shows
        // nothing until then.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a banner into mAdview.
     */
    protected void requsetAdFromAdService() {
        mAdview.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial ad, only when one has loaded.
     */
    protected void displayInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
