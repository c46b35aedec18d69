/* Stand-in for the ad SDK, which no registry here serves: no ad service is reached and no ad is shown. */
package com.google.ads.mediation.admob;

/** The key under which an ad request keeps the AdMob extras. */
public class AdMobAdapter {
}
