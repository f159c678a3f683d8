// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads), not the real library.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
