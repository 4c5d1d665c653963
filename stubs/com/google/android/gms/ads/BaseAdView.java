// Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms:play-services-ads), an ad
// service: nothing is fetched and nothing is drawn. A plain View whose field e keeps the ad's state.
// loadAd, pause, destroy and resume run the first commit's runnables d_2, e_2, f_2 and g_2 (this
// package), which call e.p, e.q, e.n and e.r and report an IllegalStateException through n80.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {

    final AdState e = new AdState();

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        e.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    /** The banner is as big as its ad size, not all the room its parent offers. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        e.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new d_2(this, adRequest).run();
    }

    public void pause() {
        new e_2(this).run();
    }

    public void destroy() {
        new f_2(this).run();
    }

    public void resume() {
        new g_2(this).run();
    }

    /** The ad's state: what is set, the request loaded last, paused, destroyed. */
    static class AdState {
        AdSize adSize;
        String adUnitId;
        long requestTime;
        boolean loaded;
        boolean paused;
        boolean destroyed;

        /** Loads the request built at requestTime. */
        void p(long requestTime) {
            checkNotDestroyed();
            if (adSize == null || adUnitId == null) {
                throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
            }
            this.requestTime = requestTime;
            loaded = true;
        }

        /** Pauses. */
        void q() {
            checkNotDestroyed();
            paused = true;
        }

        /** Resumes. */
        void r() {
            checkNotDestroyed();
            paused = false;
        }

        /** Destroys: the ad is gone and can be neither loaded, paused nor resumed again. */
        void n() {
            loaded = false;
            destroyed = true;
        }

        private void checkNotDestroyed() {
            if (destroyed) {
                throw new IllegalStateException("The ad view is destroyed.");
            }
        }
    }
}
