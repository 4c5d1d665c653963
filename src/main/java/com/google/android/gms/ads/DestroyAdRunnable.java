package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.AdErrorReporter;

public final class DestroyAdRunnable implements Runnable {
    public final BaseAdView adView;

    public DestroyAdRunnable(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            adView.state.destroy();
        } catch (IllegalStateException e) {
            AdErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.destroy");
        }
    }
}
