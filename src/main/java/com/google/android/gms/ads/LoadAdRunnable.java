package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.AdErrorReporter;

public final class LoadAdRunnable implements Runnable {
    public final BaseAdView adView;
    public final AdRequest request;

    public LoadAdRunnable(BaseAdView adView, AdRequest request) {
        this.adView = adView;
        this.request = request;
    }

    @Override
    public final void run() {
        try {
            adView.state.load(request.buildTime);
        } catch (IllegalStateException e) {
            AdErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.loadAd");
        }
    }
}
