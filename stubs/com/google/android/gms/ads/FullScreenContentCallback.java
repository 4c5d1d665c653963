// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads):
// told when a shown InterstitialAd is closed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
