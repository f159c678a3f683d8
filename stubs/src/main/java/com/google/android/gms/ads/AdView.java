// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads), not the real library:
// no ads are served, so the banner stays an empty frame.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** No ad is served: the request is taken and nothing is shown. */
    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }
}
