/* Stand-in for the consent SDK, which no registry here serves: it reaches no consent service. */
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    private static ConsentInformation instance;
    private boolean requestOutsideEea;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Fails without a publisher id; the status stays unknown, since no service is asked. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Answers before returning; the SDK answers later, after a network request.
        boolean given = publisherIds.length > 0;
        for (String publisherId : publisherIds) {
            given &= publisherId != null && !publisherId.isEmpty();
        }
        if (given) {
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        } else {
            listener.onFailedToUpdateConsentInfo("No publisher id");
        }
    }

    /** With no location service the location is unknown, unless a test sets it outside the EEA. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return !requestOutsideEea;
    }

    /** For tests only. */
    public void setRequestOutsideEea(boolean requestOutsideEea) {
        this.requestOutsideEea = requestOutsideEea;
    }
}
