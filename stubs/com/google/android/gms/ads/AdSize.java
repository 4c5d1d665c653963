// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms:play-services-ads): BANNER is the
// 320x50 dp banner, the size BaseAdView.setAdSize gives the view.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
