// Stand-in for Google Mobile Ads' banner (an ad service, not run here): a view that keeps
// the request it is given and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Keeps the request and loads nothing, unlike the real AdView, which fetches an ad.
        this.request = request;
    }
}
