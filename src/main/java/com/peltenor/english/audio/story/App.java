/*
 * Application object shared by every screen. It lazily opens one encrypted database session and
 * keeps the ads. loadInterstitial fetches an interstitial in the background, and
 * showInterstitialAd shows it once and drops it, so another load is needed before the next
 * showing. showBannerAd puts a banner in the screen's adView container, and only the latest banner
 * is kept for refreshBannerAds and cleanUp.
 */
package com.peltenor.english.audio.story;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.story.db.DaoMaster;
import app.story.db.DaoSession;
import app.util.AppHelper;
import app.util.DatabaseHelper;

/**
 * Holds the one database session and the ads: the banner of the screen shown last and the
 * interstitial loaded for the next showing.
 */
public class App extends Application {
    private static final String DATABASE_NAME = "english_story.db";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public static String databasePassword;
    public static boolean initialized;

    /** True while an interstitial covers the screen; AudioPlayerView pauses for it. */
    public boolean interstitialShown;

    private DaoSession daoSession;
    private InterstitialAd interstitialAd;
    private AdView bannerAd;

    public DaoSession getDaoSession() {
        // The session is built on first use and reused after that. databasePassword must already
        // be set, since it is read only at that moment.
        if (daoSession == null) {
            daoSession = new DaoMaster(new DatabaseHelper(this, DATABASE_NAME).getEncryptedWritableDb(databasePassword)).newSession();
        }
        return daoSession;
    }

    public void loadInterstitial() {
        // Loading is skipped while an ad is already held, so an unshown ad is not replaced. The ad
        // arrives asynchronously in onAdLoaded, and until then showInterstitialAd does nothing.
        if (interstitialAd == null) {
            InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                }
            });
        }
    }

    public void showBannerAd(Activity activity, AppHelper appHelper) {
        if (!appHelper.canShowAds()) return;
        LinearLayout adContainer = (LinearLayout) activity.findViewById(R.id.adView);
        // Each call makes a new AdView and overwrites bannerAd, so an earlier screen's banner is
        // no longer refreshed or destroyed through this object.
        bannerAd = new AdView(activity);
        adContainer.setVisibility(View.VISIBLE);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(AD_UNIT_ID);
        bannerAd.loadAd(new AdRequest.Builder().build());
        adContainer.addView(bannerAd);
    }

    /**
     * Shows the loaded interstitial once; the next one comes from the next loadInterstitial.
     */
    public void showInterstitialAd(Activity activity, AppHelper appHelper) {
        if (interstitialAd == null || !appHelper.isAdTimeAllowed()) return;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitialShown = false;
            }
        });
        // The flag is set before show so a pause check sees it at once; the dismiss callback
        // clears it.
        interstitialShown = true;
        interstitialAd.show(activity);
        // The ad is cleared so it is not shown again; loadInterstitial then fetches a fresh one.
        interstitialAd = null;
    }

    /** The last banner loads a new ad. */
    public void refreshBannerAds() {
        if (bannerAd != null) {
            bannerAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /** The last banner is destroyed and let go. */
    public void cleanUp() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    public void showPrompt(Activity activity, AppHelper appHelper) {
        appHelper.showRateDialog(activity.getPackageName());
    }
}
