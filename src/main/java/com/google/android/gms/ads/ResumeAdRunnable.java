package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.AdErrorReporter;

public final class ResumeAdRunnable implements Runnable {
    public final BaseAdView adView;

    public ResumeAdRunnable(BaseAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void run() {
        try {
            adView.state.resume();
        } catch (IllegalStateException e) {
            AdErrorReporter.forContext(adView.getContext()).report(e, "BaseAdView.resume");
        }
    }
}
