// Stand-in for the Wazz ad SDK (served by no registry here): no ad network is reached,
// so no Wazz ad is ever ready and none is shown.
package org.wazzapps.sdk;

import android.app.Activity;

public class WazzAdvertising {

    public WazzAdvertising(Activity activity) {
    }

    public void loadAd() {
    }

    public boolean isAdReady() {
        return false;
    }

    public void showAd() {
    }
}
