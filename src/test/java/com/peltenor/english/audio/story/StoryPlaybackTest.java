/*
 * Drives the story screen (ListeningActivity) against the app database and, in some tests, a stub
 * server that serves DATA. setUp stores the two stories, records every MediaPlayer the shadow
 * creates and turns ads off. open starts the screen, and music turns the service start the screen
 * requested into a running MusicService. tap, later, tapWord and menu act on the screen the way a
 * finger and the clock would. The tests cover subtitles, transcript lookup, favourites, seeking,
 * speed, saved positions, the notification, download and delete, failure paths, receiver cleanup,
 * and the timer and sync of DownloadListeningService.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.JsonParser;
import com.peltenor.english.audio.story.listening.ListListeningDialogsActivity;
import com.peltenor.english.audio.story.listening.ListeningActivity;
import com.peltenor.english.audio.story.service.DownloadListeningService;
import com.peltenor.english.audio.story.service.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.ApiConfig;
import app.story.db.DaoSession;
import app.story.db.ListeningCat;
import app.story.db.ListeningDialog;
import app.util.AppHelper;
import audioplayer.AudioPlayerView;
import stubserver.StubServer;

/** The story screen, its player (MusicService with AudioPlayerView) and the background sync. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlaybackTest {

    /**
     * Single-quoted JSON, which Gson's lenient parser accepts. It holds one category, 11, with
     * story 1101 (two cues, 0–2000 ms and 2000–5000 ms, liked by 4) and story 1102 (no cues).
     * 'files' gives the served bytes of market.wav, which the download test compares byte for
     * byte.
     */
    static final String DATA = "{'listening':[{'id':11,'title':'Daily life','thumb':'','description':'','stories':["
            + "{'id':1101,'title':'At the market','audio':'market.wav','dialog':'<p>How much are the apples?</p>','liked':4,"
            + "'status':1,'duration':10,'image':'','updated':'2024-03-01 08:00:00',"
            + "'subs':[{'from':0,'to':2000,'text':'How much?'},{'from':2000,'to':5000,'text':'Two euros.'}]},"
            + "{'id':1102,'title':'Morning walk','audio':'walk.wav','dialog':'<p>I walk every morning.</p>','liked':1,"
            + "'status':1,'duration':20,'image':'','updated':'2024-03-05 08:00:00','subs':[]}]}],"
            + "'files':{'/audios/estory/market.wav':{'base64':'UklGRgAAAABXQVZF'}}}";

    /**
     * Every MediaPlayer the shadow creates during a test, in creation order; the tests take index
     * 0 as the player that MusicService built for the story.
     */
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        ApiConfig.adsDisabled = true; // interstitials come at random
        // The create listener fires for each new MediaPlayer, which is how tests reach the
        // service's private player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // WordLookup's first show, with no language saved, opens the spinner with a null view
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0).edit().putInt("langPos", 0).commit();
        // Both stories exist locally, so the story screen finds them by id even when no server is
        // served.
        store(1101L, "At the market", "market.wav", "<p>How much are the apples?</p>");
        store(1102L, "Morning walk", "walk.wav", "<p>I walk every morning.</p>");
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here or it would stay off for whatever runs next in
        // the same JVM.
        ApiConfig.adsDisabled = false;
    }

    /**
     * Saves a story row; the audio file name goes into the text field and the HTML transcript into
     * the translation field, which is where the story screen reads them from.
     */
    static void store(long id, String title, String audio, String transcript) {
        ListeningDialog story = new ListeningDialog();
        story.setId(id);
        story.setTitle(title);
        story.setText(audio);
        story.setTranslation(transcript);
        ((App) Screens.context()).getDaoSession().getListeningDialogDao().insert(story);
    }

    /**
     * The screen finds its story through the "dialog_id" extra; the id must be one stored in
     * setUp.
     */
    static ListeningActivity open(long id) throws Exception {
        return Screens.start(new Intent(Screens.context(), ListeningActivity.class).putExtra("dialog_id", id));
    }

    /** Runs the player service from the start intent the screen sent. */
    static ServiceController<MusicService> music(Activity from) {
        // Robolectric records the service start instead of running it; this takes the next
        // recorded intent, so each screen's request is consumed once.
        Intent start = shadowOf(from).getNextStartedService();
        // The service is created and then given that intent with start id 1, as Android would
        // after startService.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        // Idling lets the service's prepare and its broadcasts reach the screen before the caller
        // inspects it.
        Screens.idle();
        return service;
    }

    static void play(String url, int duration) {
        // Registers the source's length in milliseconds with no preparation delay, so the shadow
        // can prepare it; a source that has neither media info nor an exception registered cannot
        // be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    static void later(long ms) {
        // Moves the main looper's clock forward and runs every task that falls due, which is how
        // the player's periodic progress updates arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger down and up on the view, through the window as the screen receives it. */
    static void tap(Activity activity, View view) {
        Screens.texts(activity);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Aims at the centre of the view in window coordinates; for example, a view at (100, 200)
        // sized 80×40 is hit at (140, 220).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point pass through the window's touch dispatch
        // and reach the view as a click.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Click handlers may post work, so the looper is drained before the caller checks the
        // result.
        Screens.idle();
    }

    static void tapWord(TextView view, String word) {
        Spanned text = (Spanned) view.getText();
        // Only the first occurrence of the word is used, and the span must cover its first
        // character; a word that is not in the text finds no span, and the [0] index then throws.
        int at = text.toString().indexOf(word);
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
        Screens.idle();
    }

    /**
     * Throws if the window has no Toolbar, because toolbar then returns null.
     */
    static Menu menu(Activity activity) {
        return toolbar(activity.getWindow().getDecorView()).getMenu();
    }

    /**
     * Depth-first search in child order that returns the first Toolbar under the view, or null.
     */
    private static Toolbar toolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void storyTranscriptSubtitlesAndFavorite() throws Exception {
        // No downloaded file exists, so the service is given the remote URL (as the download test
        // shows), and this registers a 10 s length for that URL.
        play("http://media.example/audios/estory/market.wav", 10000);
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            ListeningActivity story = open(1101L);
            ServiceController<MusicService> service = music(story);
            LinearLayout rows = story.findViewById(R.id.linear_subs);
            // Two rows, one per cue of story 1101, once the subtitles have loaded from the server.
            Screens.await(() -> rows.getChildCount() == 2);
            // The CC item toggles the subtitle panel; with subtitles loaded, it shows the panel.
            story.findViewById(R.id.mn_cc).performClick();
            assertEquals(View.VISIBLE, story.findViewById(R.id.subTitleWrapper).getVisibility());
            View playButton = story.findViewById(R.id.btnPlay);
            tap(story, playButton);
            // At about 2.5 s the position has passed 2000 ms, so the second cue (2000–5000 ms) is
            // highlighted and the first is not.
            later(2500);
            assertFalse(rows.getChildAt(0).isSelected());
            assertTrue(rows.getChildAt(1).isSelected());

            tap(story, playButton);
            assertFalse(players.get(0).isPlaying());
            // A row's own play button seeks to its cue's start (0 ms) and resumes playback; 600 ms
            // later the position is still under 1000 ms and the highlight has moved back to row 0.
            rows.getChildAt(0).findViewById(R.id.subPlay).performClick();
            later(600);
            assertTrue(players.get(0).isPlaying());
            assertTrue(players.get(0).getCurrentPosition() < 1000);
            assertTrue(rows.getChildAt(0).isSelected());
            assertFalse(rows.getChildAt(1).isSelected());

            story.findViewById(R.id.mn_transcript).performClick();
            TextView transcript = story.findViewById(R.id.dialogText);
            assertEquals(View.VISIBLE, transcript.getVisibility());
            // The transcript is shown as rendered text, without the paragraph tags of the stored
            // HTML.
            assertEquals("How much are the apples?", transcript.getText().toString().trim());
            // After one translate action, a word tap opens no dialog and leaves playback running;
            // after a second one, the same tap opens the lookup dialog with the word filled in and
            // pauses the player.
            menu(story).performIdentifierAction(R.id.translate, 0);
            int dialogs = ShadowDialog.getShownDialogs().size();
            tapWord(transcript, "apples");
            assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
            assertTrue(players.get(0).isPlaying());
            menu(story).performIdentifierAction(R.id.translate, 0);
            tapWord(transcript, "apples");
            Dialog lookup = ShadowDialog.getLatestDialog();
            assertTrue(lookup.isShowing());
            assertEquals("apples", ((com.rey.material.widget.EditText) lookup.findViewById(R.id.search_input)).getText().toString());
            assertFalse(players.get(0).isPlaying());
            lookup.dismiss();

            // The favourite icon changes asynchronously, so the test waits for the filled icon;
            // the toast counts the 4 other likes given in DATA.
            menu(story).performIdentifierAction(R.id.favorite, 0);
            Screens.await(() -> shadowOf(menu(story).findItem(R.id.favorite).getIcon()).getCreatedFromResId()
                    == R.drawable.ic_action_favorite_white);
            assertEquals("You and 4 others like this this story!", ListeningListsTest.toast());
            // The first player service is destroyed before the next story opens, so it does not
            // keep running under the second screen.
            service.destroy();

            ListeningActivity silent = open(1102L);
            TextView notice = silent.findViewById(R.id.noSub);
            // Story 1102 has an empty cue list, so the screen shows its notice instead of rows;
            // the text is matched exactly as the app spells it.
            Screens.await(() -> notice.getText().toString().startsWith("We are still wroking on this subtitle"));
        } finally {
            Screens.unserve(server);
        }
    }

    /** MediaPlayer's playback parameters, which the framework keeps natively. */
    @Implements(MediaPlayer.class)
    public static class SpeedShadow extends ShadowMediaPlayer {
        /**
         * Starts with default parameters and then holds whatever object the app last passed in.
         */
        PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }

    /** The player's notification as it is shown now. */
    static View notification(MusicService service) {
        // The custom notification layout is inflated into a real View on each call, so its buttons
        // can be clicked and its texts reflect the latest notification.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        return notification.contentView.apply(Screens.context(), null);
    }

    @Test
    @Config(shadows = SpeedShadow.class)
    public void playerPlaysTheDownloadedFileAndFollowsItsCommands() throws Exception {
        // The file only has to exist under the story's audio name; the shadow does not decode it,
        // and registering its path makes preparing it succeed.
        File file = new File(AppHelper.getFilesDirectory(Screens.context()), "market.wav");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        play(file.getPath(), 10000);
        ListeningActivity story = open(1101L);
        ServiceController<MusicService> service = music(story);
        MediaPlayer player = players.get(0);
        // A downloaded file takes precedence: the player's source is the local path, not the URL.
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        TextView current = story.findViewById(R.id.songCurrentDurationLabel);
        TextView total = story.findViewById(R.id.songTotalDurationLabel);
        assertEquals("00:00", current.getText().toString());
        // The elapsed label uses two-digit minutes and the total label does not; 10000 ms is shown
        // as 0:10.
        assertEquals("0:10", total.getText().toString());

        View playButton = story.findViewById(R.id.btnPlay);
        tap(story, playButton);
        assertTrue(player.isPlaying());
        later(3500); // progress comes every 300 ms: the last one between 3.2 and 3.5 s
        SeekBar seekBar = story.findViewById(R.id.songProgressBar);
        assertEquals("0:03", current.getText().toString());
        // The assertion matches a bar of 1000 steps: 3.2 to 3.5 s of a 10 s track gives 320 to
        // 350, which is 335 ± 15.
        assertEquals(335, seekBar.getProgress(), 15);

        seekBar.setProgress(500);
        AudioPlayerView view = (AudioPlayerView) ((ViewGroup) story.findViewById(R.id.audioControlWrapper)).getChildAt(0);
        // Calling the view's listener directly stands in for a finger release; 500 of 1000 steps
        // on a 10 s track seeks to 5000 ms.
        view.onStopTrackingTouch(seekBar);
        Screens.idle();
        assertEquals(5000, player.getCurrentPosition());
        ((Spinner) story.findViewById(R.id.speedOptions)).setSelection(5);
        Screens.idle();
        // The speed is read from SpeedShadow, because that shadow is the one that keeps the
        // parameters the app set.
        assertEquals(1.4f, ((SpeedShadow) Shadow.extract(player)).params.getSpeed(), 0.001);

        tap(story, playButton);
        assertFalse(player.isPlaying());
        player.seekTo(8000); // elsewhere, for the reopened screen to restore
        ListeningActivity again = open(1101L);
        // The reopened screen's intent goes to the same running service with start id 2, as a
        // second startService call would.
        service.withIntent(shadowOf(again).getNextStartedService()).startCommand(0, 2);
        Screens.idle();
        long saved = story.getSharedPreferences(story.getPackageName(), 0).getLong("current_pos_1101", 0);
        // Playback paused at about 5000 ms after the seek, so 4400 is stored under the story's own
        // key, current_pos_1101, and the player is moved back to it.
        assertEquals(4400, saved, 100); // where it paused, less 600 ms
        assertEquals(saved, player.getCurrentPosition());

        View shown = notification(service.get());
        assertEquals("At the market", ((TextView) shown.findViewById(R.id.tvMessage)).getText().toString());
        // The notification's play button resumes playback and its exit button stops playback and
        // leaves the foreground state.
        shown.findViewById(R.id.imgPlay).performClick();
        Screens.idle();
        assertTrue(player.isPlaying());
        notification(service.get()).findViewById(R.id.imgExit).performClick();
        Screens.idle();
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        service.destroy();
    }

    @Test
    public void subtitlesMissedOfflineLoadFromTheNoticeOnceOnline() throws Exception {
        // Offline with no server, the first subtitle request can only fail, giving the toast and
        // leaving the panel hidden.
        Screens.offline();
        ListeningActivity story = open(1101L);
        story.findViewById(R.id.mn_cc).performClick();
        assertEquals("Please connect to internet to load sub!", ListeningListsTest.toast());
        assertEquals(View.GONE, story.findViewById(R.id.subTitleWrapper).getVisibility());
        ConnectivityManager network = (ConnectivityManager) story.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported from here on, and the stub server starts serving
        // the cues.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            story.findViewById(R.id.mn_cc).performClick();
            TextView notice = story.findViewById(R.id.noSub);
            // The notice still carries its offline text; tapping it retries the load, which now
            // returns the two cues and hides the notice.
            assertEquals("Please connect to internet to load Sub", notice.getText().toString());
            notice.performClick();
            LinearLayout rows = story.findViewById(R.id.linear_subs);
            Screens.await(() -> rows.getChildCount() == 2);
            assertEquals(View.GONE, notice.getVisibility());
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void aDownloadThatCannotBePlayedIsReportedAndDeleted() throws Exception {
        File file = new File(AppHelper.getFilesDirectory(Screens.context()), "market.wav");
        Files.write(file.toPath(), new byte[]{1});
        // The shadow throws this exception when the player is given the file, so preparing the
        // local download fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(file.getPath()), new IOException("not audio"));
        ListeningActivity story = open(1101L);
        music(story);
        assertEquals("Error while preparing audio!", ((TextView) story.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        // After the failure the screen shows the error text and the local file is deleted.
        assertFalse(file.exists());
    }

    @Test
    public void playRetriesASourceWhosePrepareFailedAndARestartWithoutIntentStopsTheService() throws Exception {
        String url = "http://media.example/audios/estory/market.wav";
        // The remote source fails, so the first tap leaves the error text in the elapsed label.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        ListeningActivity story = open(1101L);
        ServiceController<MusicService> service = music(story);
        View playButton = story.findViewById(R.id.btnPlay);
        tap(story, playButton);
        assertEquals("Error while preparing audio!", ((TextView) story.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        // Clearing the shadow's registered exceptions and media info, then registering a length,
        // lets the second tap prepare the same URL and play it.
        ShadowMediaPlayer.resetStaticState();
        play(url, 10000);
        tap(story, playButton);
        assertTrue(players.get(0).isPlaying());

        // A null intent is what Android passes when it restarts a sticky service; the service
        // answers by stopping itself.
        service.get().onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void closingTheStoryScreenUnregistersThePlayersReceivers() throws Exception {
        ActivityController<ListeningActivity> story = Robolectric.buildActivity(ListeningActivity.class,
                new Intent(Screens.context(), ListeningActivity.class).putExtra("dialog_id", 1101L)).setup();
        // Setup runs create, start and resume; exactly one receiver for "oc.Duration" is
        // registered while the screen is open, and none after destroy.
        assertEquals(1, receivers("oc.Duration"));
        story.pause().stop().destroy();
        assertEquals(0, receivers("oc.Duration"));
    }

    /**
     * Counts each registration separately, so a receiver registered twice for the action counts as
     * 2.
     */
    private static long receivers(String action) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getIntentFilter().hasAction(action)).count();
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndSaysSo() throws Exception {
        // No server is served here, so the download cannot succeed.
        ListeningActivity story = open(1101L);
        ProgressBar progress = story.findViewById(R.id.download_progress);
        ImageView button = story.findViewById(R.id.btnDownload);
        tap(story, button);
        Screens.await(() -> progress.getVisibility() == View.GONE);
        assertFalse(new File(AppHelper.getFilesDirectory(story), "market.wav").exists());
        // After the failure, the button is back to the plain download icon and no partial file is
        // left.
        assertEquals(R.drawable.ic_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals("Please connect to internet to download the audio!", ListeningListsTest.toast());
    }

    @Test
    public void downloadButtonFetchesTheAudioAndOffersDeleteOrRedownload() throws Exception {
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            ListeningActivity story = open(1101L);
            Intent start = shadowOf(story).getNextStartedService();
            // Before any download, the screen starts the player on the remote URL and marks the
            // source as not a file.
            assertFalse(start.getBooleanExtra("isFile", true));
            assertEquals("http://media.example/audios/estory/market.wav", start.getStringExtra("filename"));
            ImageView button = story.findViewById(R.id.btnDownload);
            ProgressBar progress = story.findViewById(R.id.download_progress);
            File file = new File(AppHelper.getFilesDirectory(story), "market.wav");
            tap(story, button);
            Screens.await(() -> progress.getVisibility() == View.GONE);
            // A finished download leaves the bar at 100, writes exactly the bytes served under
            // 'files', and switches to the completed icon.
            assertEquals(100, progress.getProgress());
            assertEquals("RIFF\0\0\0\0WAVE", new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
            assertEquals(R.drawable.ic_download_complete, shadowOf(button.getDrawable()).getCreatedFromResId());

            // The file is overwritten with one byte, so that a redownload shows up as the length
            // returning to the 12 served bytes.
            Files.write(file.toPath(), new byte[]{1});
            tap(story, button);
            // Tapping a completed download opens a choice; the positive button downloads again.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Screens.await(() -> file.length() == 12 && progress.getVisibility() == View.GONE);
            tap(story, button);
            // The neutral button deletes the file and restores the download icon.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            Screens.idle();
            assertFalse(file.exists());
            assertEquals(R.drawable.ic_download, shadowOf(button.getDrawable()).getCreatedFromResId());
        } finally {
            Screens.unserve(server);
        }
    }

    /** Runs the background sync from its start intent; its Timer runs the first sync after 20 s of real time. */
    static void sync(Intent start) throws Exception {
        DaoSession db = ((App) Screens.context()).getDaoSession();
        // Ion serves a Service only while the system lists it as running, as Android does once started
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Screens.context(), DownloadListeningService.class);
        shadowOf((ActivityManager) Screens.context().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        Robolectric.buildService(DownloadListeningService.class, start).create().startCommand(0, 1);
        // Polls for up to 40 s of wall time, every 200 ms, until at least two story–category links
        // exist, one per story in DATA; if time runs out it returns anyway and the caller's
        // assertion fails.
        long end = System.currentTimeMillis() + 40000;
        while (db.getListeningCatDialogDao().count() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            Screens.idle();
        }
        // Clearing the session drops the entities it has already loaded, so later reads come from
        // the database rows the sync wrote.
        db.clear();
    }

    /**
     * The order comes from findByCatId; the expected lists run opposite to the order of the
     * stories in DATA.
     */
    static List<String> titles(long catId) {
        List<String> titles = new ArrayList<>();
        for (ListeningDialog story : ((App) Screens.context()).getDaoSession().getListeningDialogDao().findByCatId(catId)) {
            titles.add(story.getTitle());
        }
        return titles;
    }

    @Test
    public void theBackgroundSyncKeepsOneTimerAndStopsItOnDestroy() throws Exception {
        // Timers left by other tests are counted first, so only the difference is checked.
        long before = timers();
        ServiceController<DownloadListeningService> service = Robolectric.buildService(DownloadListeningService.class)
                .create().startCommand(0, 1).startCommand(0, 2);
        assertEquals(before + 1, timers());
        service.destroy();
        // The Timer's thread ends asynchronously after cancel, so the count is awaited instead of
        // asserted at once.
        Screens.await(() -> timers() == before);
    }

    private static long timers() {
        // Counts live threads named as java.util.Timer names its threads by default ("Timer-" plus
        // a number).
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void backgroundSyncStoresTheLearningCategorysStories() throws Exception {
        DaoSession db = ((App) Screens.context()).getDaoSession();
        db.getListeningCatDao().insert(new ListeningCat(11L, "Daily life", "", 1, "", 0));
        // Saving category 11 as the learning category makes the sync fetch that category and link
        // both of its stories.
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0).edit().putLong("listeningLearningCatId", 11L).commit();
        StubServer server = Screens.serve(JsonParser.parseString(DATA).getAsJsonObject());
        try {
            sync(new Intent(Screens.context(), DownloadListeningService.class));
            assertEquals(Arrays.asList("Morning walk", "At the market"), titles(11L));
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void backgroundSyncAfterTheFavoritesSyncsTheFirstCategory() throws Exception {
        DaoSession db = ((App) Screens.context()).getDaoSession();
        db.getListeningCatDao().insert(new ListeningCat(21L, "Daily life", "", 1, "", 0));
        db.getListeningCatDao().insert(new ListeningCat(22L, "Travel", "", 2, "", 0));
        // Replacing "'id':11," matches only the category id, because the story id 1101 is not
        // followed by a comma after "11"; the served category becomes 21.
        StubServer server = Screens.serve(JsonParser.parseString(DATA.replace("'id':11,", "'id':21,")).getAsJsonObject());
        try {
            // the favourite stories list saves its cat_id, 0, before it starts the sync
            Activity favorites = Screens.start(new Intent(Screens.context(), ListListeningDialogsActivity.class).putExtra("cat_id", 0L));
            // The favourites list's own start intent is used, so the sync sees the saved category
            // 0 and falls back to the first category, 21.
            sync(shadowOf(favorites).getNextStartedService());
            assertEquals(Arrays.asList("Morning walk", "At the market"), titles(21L));
        } finally {
            Screens.unserve(server);
        }
    }
}
