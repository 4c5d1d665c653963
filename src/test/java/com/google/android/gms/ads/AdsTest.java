/*
 * Robolectric tests of the app's ad handling against the ad classes in this package, whose state
 * field records what each banner was asked to do. They cover the screen's banner loading, refresh
 * and cleanup through App. They check that an interstitial shows once, and that the audio player
 * pauses and resumes with window focus while it is up. They also check that the load, pause,
 * resume and destroy runnables either act on a banner or log an IllegalStateException under the
 * Ads tag.
 */
package com.google.android.gms.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.ListGrammarLessonsActivity;
import com.peltenor.english.audio.story.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.story.db.ListeningDialog;
import app.util.AppHelper;
import audioplayer.AudioPlayerView;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The favourite lessons screen, which shows a banner when online (Robolectric's default). */
    private static Activity screen() {
        // setup() drives the activity through create, start and resume before any check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListGrammarLessonsActivity.class).putExtra("cat_id", 0L);
        return Robolectric.buildActivity(ListGrammarLessonsActivity.class, intent).setup().get();
    }

    @Test
    public void bannerGoesIntoTheScreensAdViewLoadsRefreshesAndIsCleanedUp() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        LinearLayout box = screen().findViewById(R.id.adView);
        assertEquals(View.VISIBLE, box.getVisibility());
        // The banner is the ad box's first child, sized BANNER and already loaded once setup
        // returns.
        AdView banner = (AdView) box.getChildAt(0);
        assertSame(AdSize.BANNER, banner.state.adSize);
        assertTrue(banner.state.loaded);

        long firstRequest = banner.state.requestTime;
        // The short sleep gives the refresh a later request time than the first load, so the
        // strict greater-than check can pass.
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.refreshBannerAds();
        assertTrue(banner.state.requestTime > firstRequest);

        app.cleanUp();
        assertTrue(banner.state.destroyed);
        // Refreshing and cleaning up again after cleanUp must still log nothing under Ads, as
        // checked below.
        app.refreshBannerAds();
        app.cleanUp();
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void interstitialLoadsAndShowsOnceAndThePlayerPausesOnLosingFocusWhileItIsShown() {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity activity = screen();
        AudioPlayerView player = new AudioPlayerView(activity, app);
        ListeningDialog story = new ListeningDialog();
        story.setId(1L);
        story.setText("story.mp3");
        player.attach(new AppHelper(activity), story);
        activity.addContentView(player, new LinearLayout.LayoutParams(100, 100));
        // This broadcast marks audio as playing, so the player reports isPlaying once the looper
        // has run.
        activity.sendBroadcast(new Intent("oc.AudioStatus").putExtra("AudioStatus", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        View window = activity.getWindow().getDecorView();

        // Without an interstitial, losing and regaining focus sends no play or pause command.
        window.dispatchWindowFocusChanged(false);
        window.dispatchWindowFocusChanged(true);
        assertEquals("[]", playerFlags().toString());

        app.loadInterstitial();
        app.showInterstitialAd(activity, new AppHelper(activity));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(app.interstitialShown);
        // With the ad up, losing focus pauses the player, so flag 2 is sent.
        window.dispatchWindowFocusChanged(false);
        assertEquals("[2]", playerFlags().toString());

        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.interstitialShown);
        // After the dismissal, regaining focus resumes playback with flag 1.
        window.dispatchWindowFocusChanged(true);
        assertEquals("[2, 1]", playerFlags().toString());

        // A second show request opens no new dialog, so the latest dialog is still the first ad.
        app.showInterstitialAd(activity, new AppHelper(activity));
        assertSame(ad, ShadowDialog.getLatestDialog());
    }

    /** The play (1) and pause (2) commands the player sent to the music service. */
    private static List<Integer> playerFlags() {
        List<Integer> flags = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts with this action and a flag extra count, and any others sent during
            // the test are ignored.
            if ("test.Broadcast".equals(sent.getAction()) && sent.hasExtra("flag")) flags.add(sent.getIntExtra("flag", 0));
        }
        return flags;
    }

    @Test
    public void runnablesLoadPauseResumeAndDestroyABanner() {
        AdView banner = new AdView(RuntimeEnvironment.getApplication());
        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId("unit");
        AdRequest request = new AdRequest.Builder().build();
        // Each runnable runs synchronously here, so the state can be checked right after run().
        new LoadAdRunnable(banner, request).run();
        assertTrue(banner.state.loaded);
        // The banner keeps the build time of the request it loaded with.
        assertEquals(request.buildTime, banner.state.requestTime);
        new PauseAdRunnable(banner).run();
        assertTrue(banner.state.paused);
        new ResumeAdRunnable(banner).run();
        assertFalse(banner.state.paused);
        new DestroyAdRunnable(banner).run();
        assertTrue(banner.state.destroyed);
        assertFalse(banner.state.loaded);
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void illegalStateFromTheBannerIsReportedThroughN80() {
        AdView banner = new AdView(RuntimeEnvironment.getApplication());
        // Unlike the previous test, no size or unit id is set, and the load is expected to fail.
        new LoadAdRunnable(banner, new AdRequest.Builder().build()).run();
        new DestroyAdRunnable(banner).run();
        new PauseAdRunnable(banner).run();
        new ResumeAdRunnable(banner).run();
        List<String> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            assertTrue(item.throwable instanceof IllegalStateException);
            reported.add(item.msg);
        }
        // Load, pause and resume each log one IllegalStateException with the failing call's name
        // as the message, while destroy logs nothing and loaded stays false.
        assertEquals("[BaseAdView.loadAd, BaseAdView.pause, BaseAdView.resume]", reported.toString());
        assertFalse(banner.state.loaded);
    }
}
