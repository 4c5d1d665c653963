// Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms:play-services-ads), an ad
// service: nothing is fetched and nothing is drawn. A plain View whose field state keeps the ad's state.
// loadAd, pause, destroy and resume run the runnables LoadAdRunnable, PauseAdRunnable,
// DestroyAdRunnable and ResumeAdRunnable (this package), which call state.load, pause, destroy and
// resume and report an IllegalStateException through n80.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class BaseAdView extends View {

    final AdState state = new AdState();

    public BaseAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        state.adSize = adSize;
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
        state.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        new LoadAdRunnable(this, adRequest).run();
    }

    public void pause() {
        new PauseAdRunnable(this).run();
    }

    public void destroy() {
        new DestroyAdRunnable(this).run();
    }

    public void resume() {
        new ResumeAdRunnable(this).run();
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
        void load(long requestTime) {
            checkNotDestroyed();
            if (adSize == null || adUnitId == null) {
                throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
            }
            this.requestTime = requestTime;
            loaded = true;
        }

        /** Pauses. */
        void pause() {
            checkNotDestroyed();
            paused = true;
        }

        /** Resumes. */
        void resume() {
            checkNotDestroyed();
            paused = false;
        }

        /** Destroys: the ad is gone and can be neither loaded, paused nor resumed again. */
        void destroy() {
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
