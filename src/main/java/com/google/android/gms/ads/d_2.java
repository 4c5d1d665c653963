package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.n80;

public final class d_2 implements Runnable {
    public final BaseAdView e;
    public final AdRequest f;

    public d_2(BaseAdView adView, AdRequest request) {
        this.e = adView;
        this.f = request;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.e;
        AdRequest request = this.f;
        try {
            adView.e.p(request.a);
        } catch (IllegalStateException e) {
            n80.c(adView.getContext()).a(e, "BaseAdView.loadAd");
        }
    }
}
