/* Stand-in for the ad SDK, which no registry here serves: no ad service is reached and no ad is shown. */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
