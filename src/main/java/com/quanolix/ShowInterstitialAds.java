/*
 * Keeps one shared interstitial ad and limits how often it appears. loadInterstitialAds builds the
 * ad and starts loading it, and it loads the ad again each time one is closed. showInterstitial
 * counts its calls and shows the ad once five or more calls have built up and an ad is loaded, but
 * it does nothing while the subscription flag in shared preferences is true. resetAdInfo drops the
 * ad and the counter, so nothing is shown until loadInterstitialAds runs again.
 */
package com.quanolix;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ShowInterstitialAds {
    private String TAG = this.getClass().getName();
    private InterstitialAd mInterstitialAd = null;
    /**
     * Counts calls since the ad was last shown. It is not reset when the threshold is reached but
     * no ad is loaded, so the next call that finds a loaded ad shows it.
     */
    private int mCountNoClick = 0;

    private ShowInterstitialAds() {
    }

    private static final ShowInterstitialAds ourInstance = new ShowInterstitialAds();

    public static ShowInterstitialAds getInstance() {
        return ourInstance;
    }

    public void showInterstitial() {

        SharedPreferences preference = MyApplication.getInstance().getSharedPreferences();
        // Subscribers return before the counter is incremented, so their count stays frozen.
        if (preference.getBoolean("IsSubscriptionDone", false)) {
            return;
        }

        Log.d(TAG, "mCountNoClick: " +mCountNoClick);
        mCountNoClick = mCountNoClick +1 ;

        // For example, calls 1 to 4 only count. Call 5 shows the ad if it is loaded and resets the
        // count to 0; if it is not loaded, call 6 tries again.
        if (mCountNoClick >= 5) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded() ) {
                mCountNoClick = 0;
                mInterstitialAd.show();
            }
        }
    }

    public void loadInterstitialAds() {

        MyApplication mApp = MyApplication.getInstance();
        // Replaces any earlier ad object, and the listener below is attached to this new one.
        mInterstitialAd = new InterstitialAd(mApp);
        String interstitialId = "ca-app-pub-3940256099942544/1033173712";
        // The id configured in the application replaces the built-in default only when it is
        // non-empty.
        if (mApp.getInterstitialAdsId().length() > 0)
            interstitialId = mApp.getInterstitialAdsId();

        mInterstitialAd.setAdUnitId(interstitialId);
        Bundle extras = new Bundle();
        // Limits ad content to the PG rating through network extras for the AdMob adapter.
        extras.putString("max_ad_content_rating", "PG");

        AdRequest request = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .setGender(AdRequest.GENDER_UNKNOWN)
                .build();

        mInterstitialAd.loadAd(request);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads with the same request right after a close, so an ad can be ready for the
                // next threshold.
                mInterstitialAd.loadAd(request);
            }

            @Override
            public void onAdLoaded() {
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }
        });
    }

    /**
     * Clears the ad reference, so showInterstitial's loaded check fails until loadInterstitialAds
     * runs again.
     */
    public void resetAdInfo() {
        mInterstitialAd = null;
        mCountNoClick = 0;
    }
}
