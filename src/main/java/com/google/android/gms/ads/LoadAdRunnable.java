/*
 * Starts an ad load when run by passing the request's buildTime to the view's state. An
 * IllegalStateException is caught and passed on, tagged "BaseAdView.loadAd", instead of escaping
 * run.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.n80;

public final class LoadAdRunnable implements Runnable {
    public final BaseAdView e;
    public final AdRequest f;

    public LoadAdRunnable(BaseAdView adView, AdRequest request) {
        this.e = adView;
        this.f = request;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.e;
        AdRequest request = this.f;
        try {
            adView.state.load(request.buildTime);
        } catch (IllegalStateException e) {
            n80.c(adView.getContext()).a(e, "BaseAdView.loadAd");
        }
    }
}
