// Stand-in for the AdColony SDK (served by no registry here): an interstitial that never expires;
// showing it shows nothing and closes it at once, as a closed ad would.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return false;
    }

    public void show() {
        // Closes at once and shows nothing, unlike AdColony, which closes only after the viewer
        // does.
        listener.onClosed(this);
    }
}
