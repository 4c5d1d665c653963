/*
 * Shows one stored listening story picked by the id in the launching intent. It shows the story's
 * HTML translation or a full background image, starts the music service for its audio (a local
 * file if one exists, otherwise a remote one) and embeds an audio player view. Subtitles come from
 * an HTTP request and become one row per cue. The player's progress callback then highlights the
 * row whose time range holds the playback position and scrolls to it. The row tap handlers and the
 * player listener share subsArray, subCount, currentIndex and selectedIndex. Menu actions send a
 * like vote to the server and switch word translation on or off.
 */
package com.peltenor.english.audio.story.listening;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import dictionary.WordLinkHelper;
import app.promo.TextCallback;
import app.promo.WordLookup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.R;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.entities.ListeningQuestionDao;
import com.peltenor.english.audio.story.service.MusicService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.story.db.DaoSession;
import app.story.db.ListeningDialog;

import app.util.AppHelper;

import app.config.ApiConfig;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import com.koushikdutta.async.future.FutureCallback;

import audioplayer.AudioPlayerView;
import audioplayer.PlayerListener;

public class ListeningActivity extends AppCompatActivity implements TextCallback {
    AudioPlayerView audioPlayer;
    private AppHelper appHelper;
    Long dialogId;
    ListeningDialog dialog;
    DaoSession database;
    ListeningCatDao catDao;
    ListeningDialogDao dialogDao;
    private RelativeLayout subTitleWrapper;
    private LinearLayout subsLayout;
    ImageView fullBgView;
    ListeningQuestionDao questionDao;
    App app;
    /**
     * True while the subtitle panel is the chosen tab. loadSubs reads it to decide whether to hide
     * the panel again after building the rows.
     */
    boolean showingSub = false;
    /**
     * Set once any subtitle response arrives, even a failed one. After that the CC tab opens
     * without a network connection.
     */
    boolean subRequested = false;
    private TextView dialogText;
    /**
     * Switches between the transcript text and the subtitle panel. Only one of the two is visible
     * at a time, and showingSub records which one.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {


                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    switch (item.getItemId()) {

                        case R.id.mn_cc:
                            // The subtitle tab opens when a request has already been answered or
                            // when a new one could still be made online.
                            if (appHelper.isOnline() || subRequested) {

                                dialogText.setVisibility(View.GONE);
                                subTitleWrapper.setVisibility(View.VISIBLE);
                                showingSub = true;
                            } else {
                                appHelper.showToastMessage("Please connect to internet to load sub!");
                                // Returning false tells the bottom navigation not to mark the tab
                                // as selected, so the transcript tab stays highlighted.
                                return false;

                            }

                            return true;


                        case R.id.mn_transcript:
                            dialogText.setVisibility(View.VISIBLE);
                            subTitleWrapper.setVisibility(View.GONE);
                            showingSub = false;
                            return true;

                    }
                    return false;
                }
            };
    /**
     * Parsed "subs" cues, each with from, to and text. Row views in subsLayout are added in the
     * same order, so cue i is child i.
     */
    private JSONArray subsArray = null;
    private int subCount = 0;
    /**
     * Row the user paused by tapping its icon, or -1 if none. The next tap that starts playback
     * clears its highlight.
     */
    private int selectedIndex = -1;
    /**
     * Pixel height of the area where subtitle rows are visible. The progress callback uses it to
     * decide when to scroll.
     */
    private int subHeight = 0;
    /**
     * Row currently highlighted as playing, or -1 before any cue has matched.
     */
    private int currentIndex = -1;
    WordLookup translator;

    /**
     * Builds one tappable row per cue from a JSON object with a "subs" array. Each row can seek
     * the shared audio player, and the progress listener later restyles it by index.
     */
    private void loadSubs(String allText) {

        if (allText != null) {
            TextView noSubView = findViewById(R.id.noSub);
            noSubView.setVisibility(View.GONE);
        }

        // Nothing is inflated while the list is hidden, so subsArray and subCount keep their
        // previous values.
        if (subsLayout.getVisibility() != View.VISIBLE) return;

        try {
            // Visible height is the wrapper height minus the list's top offset, the player bar and
            // the ad. For example, 1800 - 300 - 200 - 150 gives 1150 px.
            subHeight = findViewById(R.id.wrapprer).getHeight()
                    - findViewById(R.id.dialogWrapper).getTop()
                    - findViewById(R.id.audioControlWrapper).getHeight()
                    - findViewById(R.id.adView).getHeight();

        } catch (Exception exception) {
            // Fallback height when any of these views is missing and the lookup throws.
            subHeight = 250;
        }

        Log.v("subHeight", "" + subHeight);

        try {
            JSONObject object = new JSONObject(allText);
            subsArray = object.getJSONArray("subs");
            subCount = subsArray.length();

            for (int i = 0; i < subCount; i++) {

                LayoutInflater inflater = (LayoutInflater) this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                JSONObject jsonobject = subsArray.getJSONObject(i);
                // make it a bit earlier to sync
                final int seekPos = Math.max(0, jsonobject.getInt("from") - 1);
                View root = inflater.inflate(R.layout.item_sub_text, subsLayout, false);
                // Get the widgets reference from custom layout

                TextView subText = root.findViewById(R.id.subText);
                String text = jsonobject.getString("text");
                subText.setText(Html.fromHtml(text));
                // Makes the words tappable. The activity is passed as the TextCallback, so a
                // tapped word reaches onResult.
                WordLinkHelper.linkWords(subText, this);
                final ImageView subImage = root.findViewById(R.id.subPlay);


                // Rows are appended in cue order, which keeps the child index equal to the cue
                // index used by getChildAt.
                subsLayout.addView(root);
                final int rowIndex = i;
                // If the row is not yet highlighted, the handler first seeks to its cue. When
                // audio is stopped, it starts from the cue and clears any previously paused row.
                // When audio is playing, tapping the highlighted row pauses it and remembers that
                // row in selectedIndex.
                subImage.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RelativeLayout rootView = (RelativeLayout) v.getParent();
                        if (audioPlayer == null) return;

                        if (rootView != null && !rootView.isSelected()) {
                            AudioPlayerView currentPlayer = audioPlayer;

                            if (currentPlayer != null) {
                                currentPlayer.seek(seekPos);
                            }
                        }

                        // Paused or stopped audio restarts at this cue and makes this row current.
                        if (!audioPlayer.isPlaying()) {
                            currentIndex = rowIndex;
                            audioPlayer.playFrom(seekPos);

                            //highlight selected one
                            if (selectedIndex != -1) {
                                RelativeLayout pausedRow = (RelativeLayout) subsLayout.getChildAt(selectedIndex);
                                pausedRow.setSelected(false);
                                ((ImageView) pausedRow.findViewById(R.id.subPlay)).setImageResource(R.drawable.icon_play_grey);
                                ((TextView) pausedRow.findViewById(R.id.subText)).setTextColor(getResources().getColor(R.color.black));
                                // Resets the marker so the paused row is restyled only once.
                                selectedIndex = -1;
                            }
                            rootView.setSelected(true);

                        } else {
                            if (rootView.isSelected()) {
                                audioPlayer.pauseAudio();
                                selectedIndex = currentIndex;
                            }
                        }
                    }
                });


            }

        } catch (JSONException e) {
            // Malformed JSON or a missing field ends parsing. Rows built before the bad entry stay
            // in the list, and the notice is shown.
            e.printStackTrace();
            // if no sub
            TextView noSubView = findViewById(R.id.noSub);
            noSubView.setVisibility(View.VISIBLE);
            noSubView.setText("We are still wroking on this subtitle, thank you for your patience!");
        }

        // Keeps the panel hidden while the transcript tab is active, even though the rows now
        // exist.
        if (!showingSub) subTitleWrapper.setVisibility(View.GONE);


    }

    /**
     * The story's text field holds the audio file name. A copy in the app files directory is
     * preferred, and isFile tells the service whether the path is local or remote.
     */
    private void startAudioService() {
        String audioPath = AppHelper.getFilesDirectory(this) + "/" + dialog.getText();
        boolean isOffline = false;
        if ((new File(audioPath)).exists())
            isOffline = true;
        else
            audioPath = "http://media.example/audios/estory/" + dialog.getText();

        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("test.Broadcast");
        intent.putExtra("isSetDatasource", true);
        intent.putExtra("isFile", isOffline);
        intent.putExtra("filename", audioPath);
        intent.putExtra("title", dialog.getTitle());
        intent.putExtra("dialog_id", dialogId);
        // From Android 8.0 on, a service that runs in the foreground is started with
        // startForegroundService and must then promote itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.startForegroundService(intent);
        else this.startService(intent);
    }

    private void initDefaults() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listening);

        appHelper = new AppHelper(this);

        Intent data = getIntent();

        // Falls back to story id 3 when the intent carries no id.
        dialogId = data.getLongExtra("dialog_id", 3);
        Log.v("MusicService", "Listening Activity id: " + dialogId);

        // Launches from the service skip the random interstitial below.
        boolean isFromService = data.getBooleanExtra("isFromService", false);

        app = (App) this.getApplication();
        app.loadInterstitial();


        database = app.getDaoSession();

        dialogDao = database.getListeningDialogDao();
        catDao = database.getListeningCatDao();
        questionDao = database.getListeningQuestionDao();


        dialog = dialogDao.load(this.dialogId);


        subTitleWrapper = findViewById(R.id.subTitleWrapper);
        subsLayout = findViewById(R.id.linear_subs);
        dialogText = findViewById(R.id.dialogText);


        fullBgView = findViewById(R.id.fullBg);
        // Every TextView in this list gets word links once its text is set.
        textViews.add(dialogText);


        initDefaults();


        // A translation of at least 10 characters counts as content. A 9-character string shows
        // the background image instead.
        if (!(dialog.getTranslation() == null || dialog.getTranslation().length() < 10)) {
            dialogText.setText(Html.fromHtml(dialog.getTranslation()));
            findViewById(R.id.dialogWrapper).setVisibility(View.VISIBLE);
            fullBgView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.dialogWrapper).setVisibility(View.GONE);
            fullBgView.setVisibility(View.VISIBLE);
        }

        setTitle(dialog.getTitle() + " - English Listening");
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navListener);


        // Only names longer than 4 characters start audio, so "a.mp3" (5 characters) passes.
        // Without audio, audioPlayer stays null and the subtitle listener is never attached.
        if (dialog.getText() != null && dialog.getText().length() > 4) {
            startAudioService();

            // run audio
            audioPlayer = new AudioPlayerView(this, app);
            audioPlayer.attach(appHelper, dialog);
            LinearLayout audioWrapper = findViewById(R.id.audioControlWrapper);
            // Clears the wrapper so exactly one player view sits in it.
            audioWrapper.removeAllViews();
            audioWrapper.addView(audioPlayer);
        }


        for (TextView dialogText : textViews) {
            if (dialogText != null && dialogText.getText().length() > 0)
                WordLinkHelper.linkWords(dialogText, this);
        }

        if (appHelper.isOnline()) {
            app.showBannerAd(this, appHelper);
        }

        if (!isFromService) {
            // nextInt(100) yields 0 to 99, so the value is below 40 in 40 of 100 cases, when ad
            // timing allows it.
            int RandomNumber = new Random().nextInt(100);

            boolean shouldShowAMobAds = appHelper.isAdTimeAllowed();

            if (shouldShowAMobAds && RandomNumber < 40) {

                app.showInterstitialAd(this, appHelper);
            }
        }

        // Subtitles are requested even for stories with no audio player.
        fetchSub();


        // stories without audio have no player to follow
        if (audioPlayer == null) return;
        // Keeps the subtitle rows in step with playback and resets the highlight when playback
        // pauses or finishes.
        audioPlayer.setOnSubPlayerListener(new PlayerListener() {
            @Override
            public void onProgress(int currentPos) {
                // Progress updates are ignored while the transcript tab is showing.
                if (subTitleWrapper.getVisibility() != View.VISIBLE) return;
                // Checks every cue on each tick. Only the cue whose range holds the position
                // changes the highlight.
                for (int i = 0; i < subCount; i++) {

                    try {
                        int mainH = findViewById(R.id.wrapprer).getHeight();
                        int listenTop = findViewById(R.id.dialogWrapper).getTop();
                        int audioH = findViewById(R.id.audioControlWrapper).getHeight();
                        int adH = findViewById(R.id.adView).getHeight();
                        subHeight = mainH - listenTop - audioH - adH;
                    } catch (Exception ex) {
                        subHeight = 250;
                    }

                    try {
                        // Both bounds are strict. A cue from 1000 to 4000 does not match at
                        // exactly 1000 or 4000.
                        if (subsArray.getJSONObject(i).getInt("from") < currentPos
                                && subsArray.getJSONObject(i).getInt("to") > currentPos) {

                            // A new cue takes over: the old row goes back to a grey icon and black
                            // text, and the new row gets a pause icon and white text.
                            if (currentIndex != i) {
                                if (currentIndex != -1) {
                                    RelativeLayout prevView = (RelativeLayout) subsLayout.getChildAt(currentIndex);
                                    prevView.setSelected(false);
                                    ImageView subImage = prevView.findViewById(R.id.subPlay);
                                    subImage.setImageResource(R.drawable.icon_play_grey);

                                    int pastColor = getResources().getColor(R.color.black);
                                    TextView subText = prevView.findViewById(R.id.subText);
                                    subText.setTextColor(pastColor);
                                }
                                //scroll box
                                ScrollView parent = findViewById(R.id.dialogWrapper);
                                RelativeLayout child = (RelativeLayout) subsLayout.getChildAt(i);
                                child.setSelected(true);

                                Log.v("subHeight", subHeight + " c:" + child.getTop());

                                // Scrolls only when the row starts above the visible top or the
                                // following row starts below the visible bottom. With scrollY 500
                                // and subHeight 1150, a next row at 1700 (past 1650) scrolls the
                                // list to the current row. The last cue has no next row, so it
                                // never triggers a scroll.
                                if ((i + 1) < subCount) {
                                    RelativeLayout nextV = (RelativeLayout) subsLayout.getChildAt(i + 1);

                                    Log.v("height", "height: " + child.getTop() + " scroll: " + parent.getScrollY() + " bottom: " + (parent.getScrollY() + subHeight));
                                    if (child.getTop() < parent.getScrollY() || nextV.getTop() > (parent.getScrollY() + subHeight))
                                        parent.scrollTo(0, child.getTop());

                                }

                                ImageView subImage = child.findViewById(R.id.subPlay);
                                subImage.setImageResource(R.drawable.ic_pause_white);

                                int nowColor = Color.WHITE;
                                TextView subText = child.findViewById(R.id.subText);
                                subText.setTextColor(nowColor);
                                currentIndex = i;
                                child.setSelected(true);
                            } else {
                                if (currentIndex != -1) {
                                    RelativeLayout child = (RelativeLayout) subsLayout.getChildAt(currentIndex);
                                    child.setSelected(false);

                                    ImageView subImage = child.findViewById(R.id.subPlay);
                                    subImage.setImageResource(R.drawable.ic_pause_white);

                                    int nowColor = Color.WHITE;
                                    TextView subText = child.findViewById(R.id.subText);
                                    subText.setTextColor(nowColor);

                                    child.setSelected(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure for one cue is shown as a toast, and the loop goes on to the
                        // next cue.
                        e.printStackTrace();
                        appHelper.showToastMessage(e.getMessage());
                    }

                }
            }


            @Override
            public void onFinished() {
                // At the end of playback the current row goes back to idle styling. currentIndex
                // is kept, so the next match restyles that row again.
                if (currentIndex != -1) {
                    RelativeLayout prevView = (RelativeLayout) subsLayout.getChildAt(currentIndex);
                    prevView.setSelected(false);
                    ImageView subImage = prevView.findViewById(R.id.subPlay);
                    subImage.setImageResource(R.drawable.icon_play_grey);

                    TextView subText = prevView.findViewById(R.id.subText);
                    subText.setTextColor(getResources().getColor(R.color.black));
                }
            }

            @Override
            public void onPause() {
                // On pause only the icon becomes a play icon. The row keeps its white text and
                // currentIndex is kept.
                if (currentIndex != -1) {
                    RelativeLayout prevView = (RelativeLayout) subsLayout.getChildAt(currentIndex);
                    prevView.setSelected(false);

                    ImageView subImage = prevView.findViewById(R.id.subPlay);
                    subImage.setImageResource(R.drawable.icon_play_white);
                }
            }
        });

    }

    /**
     * Offline, the notice becomes a tap-to-retry prompt. Online, one GET request asks for the
     * story's cues by id, and a successful body is passed to loadSubs.
     */
    private void fetchSub() {
        TextView noSubView = findViewById(R.id.noSub);

        if (!appHelper.isOnline()) {
            noSubView.setText("Please connect to internet to load Sub");
            noSubView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchSub();
                }
            });
            return;
        }


        // Removes the retry handler so tapping the notice during loading does not start a second
        // request.
        noSubView.setOnClickListener(null);

        String baseUrl = "http://api.example/";
        String subAPIEndPoint = baseUrl + "apiv1/api/story/sub";
        subAPIEndPoint += "?id=" + dialog.getId();


        noSubView.setText("Loading sub...");
        Ion.with(this)
                .load(subAPIEndPoint)
                .asString()
                .withResponse()
                .setCallback(
                        new FutureCallback<Response<String>>() {
                            @Override
                            public void onCompleted(Exception e, Response<String> httpResponse) {
                                subRequested = true;
                                // No response, a status other than 200, or a trimmed body of two
                                // characters or fewer (such as "[]" or "{}") counts as no
                                // subtitles, and the notice becomes tappable to retry.
                                if (httpResponse == null || httpResponse.getHeaders().code() != 200 || httpResponse.getResult().trim().length() <= 2) {

                                    TextView noSubView = findViewById(R.id.noSub);
                                    noSubView.setText("We are still wroking on this subtitle, please buy pro to encourage us to do this faster. Thank you for your patience!");
                                    noSubView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            fetchSub();
                                        }
                                    });

                                    return;
                                }

                                String subResult = httpResponse.getResult();
                                Log.v("Sub", subResult);

                                loadSubs(subResult);

                            }
                        }
                );
    }

    @Override
    public void finish() {
        // Refreshes the banner ads before the activity closes.
        app.refreshBannerAds();

        super.finish();
    }

    @Override
    public void onResult(String word) {
        // Word taps do nothing while auto translate is off. Otherwise the word is looked up, audio
        // pauses, and an interstitial may appear.
        if (!autoTranslate) return;

        translator = new WordLookup(this);
        translator.search(word);
        if (this.audioPlayer != null) this.audioPlayer.pauseAudio();
        if (appHelper.canShowAds()) {
            int RandomNumber = new Random().nextInt(100);
            // nextInt(100) <= 20 covers 0 to 20, which is 21 of 100 values.
            if (RandomNumber <= 20) {
                app.showInterstitialAd(this, appHelper);
            }
        }
    }

    /**
     * Filled in onCreate before the loop that adds word links.
     */
    List<TextView> textViews = new ArrayList<>();



    @Override
    public void onBackPressed() {
        AudioPlayerView ap = this.audioPlayer;

        // While audio is still downloading, leaving waits for the user to confirm.
        if (ap != null && ap.isDownloading()) {
            new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                    .setTitle("Audio is downloading!")
                    .setIcon(R.mipmap.ic_launcher)
                    .setMessage("Audio is downloading, do you want to stop download and quit?")
                    .setPositiveButton("Yes, Stop!", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // The qualified super call reaches the activity's own back handling
                            // from inside the anonymous listener.
                            ListeningActivity.super.onBackPressed(); // just close this activity


                        }

                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();

            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_listening_activity, menu);
        // The icon reflects the stored liked flag when the menu is built, and toggleFavorite
        // updates it afterwards.
        boolean isFavorite = this.dialog.isLiked();

        menu.findItem(R.id.favorite).setIcon(isFavorite ? R.drawable.ic_action_favorite_white : R.drawable.ic_action_favorite_outline_white);
        return true;
    }

    /**
     * Read by onResult, and flipped by the translate menu item.
     */
    boolean autoTranslate = true;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.favorite:
                toggleFavorite(item);
                return true;
            case R.id.translate:
                autoTranslate = !autoTranslate;

                if (autoTranslate) {
                    item.setIcon(R.drawable.ic_translate_on);
                    appHelper.showToastMessage("Auto translate is on!");
                } else {
                    item.setIcon(R.drawable.ic_translate_off);
                    appHelper.showToastMessage("Auto translate is off!");
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sends vote 1 to like or 0 to unlike. The local liked flag changes only after a 200 response.
     * The response body, parsed as an integer, is stored as the sort order and saved to the
     * database.
     */
    public boolean toggleFavorite(final MenuItem item) {
        if (!appHelper.isOnline()) {
            appHelper.showToastMessage("Please connect to internet to vote this story!");

            return false;
        }

        String vote = dialog.isLiked() ? "0" : "1";
        String voteAPIEndPoint = ApiConfig.BASE_URL + "/vote?id=" + dialog.getId() + "&vote=" + vote;

        Ion.with(this)
                .load(voteAPIEndPoint)
                .asString()
                .withResponse()
                .setCallback(
                        new FutureCallback<Response<String>>() {
                            @Override
                            public void onCompleted(Exception e, Response<String> httpResponse) {
                                int statusCode = 0;

                                // Failed or non-200 responses leave the liked flag and the icon as
                                // they were.
                                if (httpResponse == null || httpResponse.getHeaders().code() != 200)

                                    return;


                                statusCode = httpResponse.getHeaders().code();

                                if (statusCode == 200) {
                                    dialog.setLiked(!dialog.isLiked());
                                    item.setIcon(dialog.isLiked() ? R.drawable.ic_action_favorite_white : R.drawable.ic_action_favorite_outline_white);

                                    dialog.setSortOrder(Integer.valueOf(httpResponse.getResult().toString()));
                                    dialogDao.update(dialog);


                                    String message;

                                    if (dialog.isLiked()) {
                                        // The stored count includes this user. A count of 5 gives
                                        // "You and 4 others".
                                        if (dialog.getSortOrder() > 1) {
                                            message = "You and " + (dialog.getSortOrder() - 1) + " others like this this story!";
                                        } else {
                                            message = "You are the first one like this story!";
                                        }

                                    } else {
                                        message = "This story is removed from your favorites!";
                                    }

                                    appHelper.showToastMessage(message);


                                }
                            }
                        }
                );


        // True only means the request was sent, not that the vote succeeded.
        return true;
    }
}
