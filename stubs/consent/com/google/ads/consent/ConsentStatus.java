/* Stand-in for the consent SDK, which no registry here serves: it reaches no consent service. */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
