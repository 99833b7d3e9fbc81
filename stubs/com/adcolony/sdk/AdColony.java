// Stand-in for the AdColony SDK (served by no registry here): a request for an interstitial
// is filled at once with an ad that shows nothing.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {

    public static void configure(Activity activity, String appId, String... zoneIds) {
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        // Answers at once, unlike AdColony, which answers after loading.
        listener.onRequestFilled(new AdColonyInterstitial(listener));
    }
}
