/*
 * Destroys the ad view's state when run. An IllegalStateException is caught and passed on, tagged
 * "BaseAdView.destroy", instead of escaping run.
 */
package com.google.android.gms.ads;

import com.google.android.gms.internal.ads.n80;

public final class DestroyAdRunnable implements Runnable {
    public final BaseAdView e;

    public DestroyAdRunnable(BaseAdView adView) {
        this.e = adView;
    }

    @Override
    public final void run() {
        BaseAdView adView = this.e;
        try {
            adView.state.destroy();
        } catch (IllegalStateException e) {
            n80.c(adView.getContext()).a(e, "BaseAdView.destroy");
        }
    }
}
