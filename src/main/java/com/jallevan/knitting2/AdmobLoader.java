/*
 * Sets up advertising for an activity. The constructor configures AdColony and requests an
 * interstitial; its listener stores each filled ad and requests a new one whenever the current ad
 * closes or expires, so a fresh ad stays queued. It then loads a banner into an existing AdView,
 * registering each test device ID from resources. showInterstitial later shows the stored ad only
 * if one has arrived and has not expired.
 */
package com.jallevan.knitting2;

import android.app.Activity;
import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobLoader {

    private final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Null until the first onRequestFilled callback, then replaced by each later fill.
     */
    public AdColonyInterstitial interstitial;
    private static final boolean enabled = true;

    public AdmobLoader(Context context, int ad_view_id) {
        if (!enabled) return;

        String[] testers = context.getResources().getStringArray(R.array.testersId);

        // The context must be an Activity; this cast and the findViewById cast below throw
        // ClassCastException otherwise.
        AdColony.configure((Activity) context, "YOUR_ADCOLONY_APP_ID", ZONE_ID);
        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                interstitial = ad;
            }
            public void onClosed(AdColonyInterstitial ad) {
                AdColony.requestInterstitial( ZONE_ID, this);
            }
            public void onExpiring(AdColonyInterstitial ad) {
                AdColony.requestInterstitial( ZONE_ID, this);
            }
        };
        AdColony.requestInterstitial( ZONE_ID, listener);

        AdView mAdViewBanner = (AdView)((Activity)context).findViewById(ad_view_id);
        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        for (int i = 0; i < testers.length; i++) {
            adRequestBannerBuilder.addTestDevice(testers[i]);
        }
        AdRequest adRequestBanner = adRequestBannerBuilder.build();

        mAdViewBanner.loadAd(adRequestBanner);
    }

    public void showInterstitial() {
        if (!enabled) return;
        if (interstitial != null) {
            if (!interstitial.isExpired()) {
                interstitial.show();
            }
        }
    }

}
