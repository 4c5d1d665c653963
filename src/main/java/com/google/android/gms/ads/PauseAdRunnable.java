package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.AdErrorReporter;

public final class PauseAdRunnable implements Runnable {
    public final BaseAdView adView;

    public PauseAdRunnable(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            adView.state.pause();
        } catch (IllegalStateException e) {
            AdErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.pause");
        }
    }
}
