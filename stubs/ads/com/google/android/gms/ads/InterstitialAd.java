/* Stand-in for the ad SDK, which no registry here serves: no ad service is reached and no ad is shown. */
package com.google.android.gms.ads;

import android.content.Context;

/** Loaded when an ad unit id is set; it has no ad to show, so show() closes at once. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = adUnitId != null && !adUnitId.isEmpty();
        if (loaded) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(1);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Closes even when nothing loaded; the SDK's show() then shows and closes nothing.
     */
    public void show() {
        loaded = false;
        adListener.onAdClosed();
    }
}
