/*
 * Plays one audio source at a time with a MediaPlayer, shows it in a notification with play and
 * exit buttons, and reports to the UI through broadcasts. A source arrives through onStartCommand
 * or a test.Broadcast intent carrying isSetDatasource. loadAudio stores the path and prepares it
 * asynchronously, and startPlayback either starts a prepared player or sets pendingPlay so that
 * onPrepared starts it. The static playState follows the prepare, error and destroy paths. A
 * Handler broadcasts the position every 300 ms as oc.Duration, pauses send oc.SavePos with a
 * per-dialog key, and audio focus changes pause and resume playback.
 */
package com.peltenor.english.audio.story.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.R;
import com.peltenor.english.audio.story.listening.ListeningActivity;

import java.io.File;
import java.io.IOException;

import app.util.TimeFormatter;

public class MusicService extends Service implements AudioManager.OnAudioFocusChangeListener {

    //media player
    MediaPlayer player;
    NotificationManager notificationManager;

    //binder
    private final IBinder binder = new MusicBinder();
    private String filePath = "";
    private boolean isFile = false;
    /**
     * The dialog that owns the current source; it builds the save-position key current_pos_ + id
     * and is passed to the notification's content intent.
     */
    private long dialogId = 21;
    private String title = "";

    /**
     * The same listener object is passed to requestAudioFocus and abandonAudioFocus, so abandoning
     * releases exactly the request made in onCreate.
     */
    private final AudioManager.OnAudioFocusChangeListener focusListener = this::onAudioFocusChange;
    private boolean receiverRegistered = false;

    // 0 = stopped, 1 = prepared, 2 = preparing
    public static int playState;
    // 1 = start playback as soon as the source is prepared
    public static int pendingPlay;

    /**
     * Handles test.Broadcast intents in priority order: set source, change speed, seek, then play,
     * pause or exit; only the first matching extra is acted on.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isSetDatasource", false)) {
                boolean isAFile = intent.getBooleanExtra("isFile", false);
                String filename = intent.getStringExtra("filename");
                // A different filename pauses, rewinds and marks the player stopped before
                // loadAudio prepares it; the same filename keeps the state, so loadAudio only
                // reports it.
                if (!filename.equals(filePath)) {
                    if (player != null) {
                        pausePlayback();
                        player.seekTo(0);
                    }
                    playState = 0;
                }
                title = intent.getStringExtra("title");
                dialogId = intent.getLongExtra("dialog_id", 6L);
                loadAudio(filename, isAFile);
            } else if (intent.getBooleanExtra("changeSpeed", false)) {
                setPlaybackSpeed(intent.getFloatExtra("speed", 1.0f));
            } else if (intent.getBooleanExtra("isSeekTo", false)) {
                seekTo(intent.getIntExtra("seekTo", 0));
            } else {
                // The trung extra holds a notification view id and is set only by
                // createActionIntent, so any value other than -1 marks a notification button
                // press.
                int clickedViewId = intent.getIntExtra("trung", -1);

                // flag: 1 = play, 3 = toggle, anything else pauses
                if (clickedViewId != -1) {
                    int isStop = intent.getIntExtra("exit", 0);
                    // Exit pauses, leaves the foreground, and removes all of this app's
                    // notifications; nothing here stops the service itself.
                    if (isStop != 0) {
                        pausePlayback();
                        stopForeground(true);
                        notificationManager.cancelAll();
                    } else {
                        int play_pause = intent.getIntExtra("flag", 0);
                        // For notification buttons the choice comes from the current state: a
                        // stopped player plays, a playing one pauses.
                        play_pause = (!player.isPlaying()) ? 1 : 2;
                        boolean isPlayer = player.isPlaying();


                        switch (play_pause) {
                            case 1:
                                if (!isPlayer) {
                                    startPlayback();
                                }
                                break;
                            default:
                                if (isPlayer) {
                                    pausePlayback();
                                }
                                break;
                        }
                    }

                } else {
                    int play_pause = intent.getIntExtra("flag", 0);
                    // Toggle is turned into 1 or 2 from the current state before the switch; start
                    // and pause each do nothing when the player is already in that state.
                    if (play_pause == 3) {
                        play_pause = (!player.isPlaying()) ? 1 : 2;
                    }
                    boolean isPlayer = player.isPlaying();

                    switch (play_pause) {
                        case 1:
                            if (!isPlayer) {
                                startPlayback();
                            }
                            break;
                        default:
                            if (isPlayer) {
                                pausePlayback();
                            }
                            break;
                    }

                }
            }
        }
    };

    /**
     * Milliseconds between position broadcasts, so about three per second.
     */
    protected int progressInterval = 300;

    private TimeFormatter positionFormatter;

    /**
     * Speed changes apply only on API 23 and later and only to a prepared player; any exception is
     * swallowed. The second isPlaying check pauses again if the player is running after the speed
     * is set, so a paused player stays paused.
     */
    private void setPlaybackSpeed(float speed) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (playState == 1) {
                    if (player.isPlaying()) {
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                    } else {
                        player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                        if (player.isPlaying()) pausePlayback();
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Channel id shared by createNotificationChannel and the builder in updateNotification.
     */
    String channelId = "welvotor.playmusic.service";

    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_notifi_status)
            .setContentTitle("Audio is playing")
            .setPriority(0)
            .setOngoing(true)
            .setVisibility(1);

    /**
     * Called from every updateNotification, so notificationManager is set before the pre-O notify
     * call and before the cancels elsewhere.
     */
    private void createNotificationChannel() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Playmusic", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Play music in notification");
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private PendingIntent createContentIntent() {
        Intent openUI = new Intent(this, ListeningActivity.class);
        openUI.putExtra("dialog_id", dialogId);
        openUI.putExtra("isFromService", true);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so a tap delivers the current
        // dialogId; SINGLE_TOP with CLEAR_TOP reuses an open ListeningActivity.
        return PendingIntent.getActivity(this, 0, openUI, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The view id is both the trung extra and the request code, so play and exit get separate
     * PendingIntents. Only exit adds exit=1, and setPackage keeps delivery within this app.
     */
    private PendingIntent createActionIntent(int flag) {
        Intent intent;
        if (flag == R.id.imgExit) {
            intent = new Intent();
            intent.setAction("test.Broadcast");
            intent.setPackage(getPackageName());
            intent.putExtra("trung", flag);
            intent.putExtra("exit", 1);
        } else {
            intent = new Intent();
            intent.setAction("test.Broadcast");
            intent.setPackage(getPackageName());
            intent.putExtra("trung", flag);
        }
        return PendingIntent.getBroadcast(this, flag, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    /**
     * Clearing pendingPlay first keeps a prepare still in progress from starting playback. Only a
     * playing player broadcasts its position to save, pauses and refreshes the notification; the
     * status broadcast is always sent.
     */
    private void pausePlayback() {
        pendingPlay = 0;
        if ((player != null) && (player.isPlaying())) {
            Intent intentNoti = new Intent("oc.SavePos");
            if (player.isPlaying()) {
                intentNoti.putExtra("currentDuration", player.getCurrentPosition());
                intentNoti.putExtra("pos_key", "current_pos_" + dialogId);
                sendBroadcast(intentNoti);
            }
            player.pause();
            updateNotification();
        }
        Intent intentMsg = new Intent("oc.AudioStatus");
        intentMsg.putExtra("AudioStatus", player.isPlaying());
        sendBroadcast(intentMsg);
    }

    /**
     * Setting pendingPlay before anything else lets onPrepared start the audio when the source is
     * not yet ready. State 1 starts at once, and state 0 prepares a path of at least 4 characters.
     */
    private void startPlayback() {
        pendingPlay = 1;
        if ((player != null)) {

            if (playState == 1) {
                player.start();
            } else if (playState == 0) {

                if (filePath == null || filePath.length() < 4) return;
                // While the state is 2, later calls only refresh the notification until onPrepared
                // sets it to 1, or a failed prepare sets it back to 0.
                playState = 2;
                prepareSource();
            }
            updateNotification();
        }

        // Sent right after start is requested; while a prepare is pending it reports false, and no
        // later status broadcast follows from onPrepared.
        Intent intentMsg = new Intent("oc.AudioStatus");
        intentMsg.putExtra("AudioStatus", player.isPlaying());
        sendBroadcast(intentMsg);
    }


    /**
     * reset clears the old source so setDataSource is allowed; prepareAsync returns at once and
     * onPrepared or onError follows. On a synchronous failure the error is broadcast, and a local
     * file (isFile) is also deleted.
     */
    private void prepareSource() {
        try {
            player.reset();
            player.setDataSource(filePath);
            Log.e("welvotor.MusicService", filePath);
            player.prepareAsync();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            broadcastError();
            if (!isFile) return;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            broadcastError();
            if (!isFile) return;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError();
            if (!isFile) return;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Position in milliseconds, passed straight to the player.
     */
    private void seekTo(int pos) {
        player.seekTo(pos);
    }

    /**
     * Reports the current state first: prepared with its duration and playing flag, or 0. This
     * describes the old source, since the new one is prepared only afterwards. For example,
     * sending the same file again yields prepared=1 and no re-prepare.
     */
    private void loadAudio(String filename, boolean isFile) {
        Intent intentMsg = new Intent("oc.AudioPrepared");
        if (playState == 1) {
            intentMsg.putExtra("prepared", 1);
            intentMsg.putExtra("duration", player.getDuration());
            intentMsg.putExtra("isPlaying", player.isPlaying());
        } else {
            intentMsg.putExtra("prepared", 0);
        }
        sendBroadcast(intentMsg);

        // Only a name of at least 5 characters that differs from the current path replaces the
        // source.
        if (filename != null && filename.length() >= 5 && !filename.equals(filePath)) {
            filePath = filename;
            this.isFile = isFile;
            prepareSource();
        }
        updateNotification();
    }

    /**
     * Called from prepareSource's catch blocks and the player's error listener; oc.AudioPrepared
     * receivers tell it from success by the error extra.
     */
    private void broadcastError() {
        // The source is not prepared, so the next play prepares it again.
        playState = 0;
        Intent intent = new Intent("oc.AudioPrepared");
        intent.putExtra("error", true);
        intent.putExtra("message", "Error while preparing audio!");
        sendBroadcast(intent);
    }


    /**
     * Rebuilds the whole notification each time, with the title, a play or pause icon from the
     * live state, and new PendingIntents. On O and later it goes through startForeground and
     * earlier through notify, both with id 1, which onDestroy and onTaskRemoved cancel.
     */
    private void updateNotification() {
        RemoteViews customView = new RemoteViews(getPackageName(), R.layout.music_service_layout);
        customView.setOnClickPendingIntent(R.id.imgPlay, createActionIntent(R.id.imgPlay));
        customView.setOnClickPendingIntent(R.id.imgExit, createActionIntent(R.id.imgExit));
        customView.setTextViewText(R.id.tvMessage, title);
        customView.setImageViewResource(R.id.imgPlay, (player != null) && (player.isPlaying()) ? R.drawable.ic_pause : R.drawable.ic_play);
        Notification notification;
        createNotificationChannel();

        notification = new NotificationCompat.Builder(MusicService.this, channelId).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(title != null ? title : "English Audio Story")
                .setSmallIcon(R.drawable.ic_notifi_status)
                .setContentIntent(createContentIntent())
                .setContent(customView).setOngoing(true).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, notification);
        } else {
            notificationManager.notify(1, notification);
        }
    }


    /**
     * Set only when a transient loss paused active playback, so a later gain resumes that pause
     * but never a pause made by the user.
     */
    boolean resumeOnFocus = false;

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            Log.i("welvotor.MusicService", "Media mount" + focusChange);

            // Only transient loss and gain are handled; other focus changes leave playback as it
            // is.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (player.isPlaying()) {
                    // Pause playback due to temporary loss of focus
                    resumeOnFocus = true;
                    pausePlayback();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!player.isPlaying() && resumeOnFocus) {
                    // Resume playback if the player was paused due to a temporary loss of audio focus
                    resumeOnFocus = false;
                    startPlayback();
                }
            }

        } catch (Exception e) {

        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // MusicBinder has no members, so a bound client gets only a connection.
        return binder;
    }

    //create the service
    @Override
    public void onCreate() {
        super.onCreate();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, when the service is created, and its result is not checked.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player = new MediaPlayer();

        try {
            if (!receiverRegistered) {
                // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app, matching
                // the package set in createActionIntent.
                ContextCompat.registerReceiver(this, controlReceiver, new IntentFilter("test.Broadcast"), ContextCompat.RECEIVER_NOT_EXPORTED);
                receiverRegistered = false;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {

        }

        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setLooping(true);
        player.setVolume(100, 100);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Marks the source prepared and reports its duration; a play requested while
                // preparing (pendingPlay 1) starts now through startPlayback.
                playState = 1;
                //send intent to activity.
                Intent intentMsg = new Intent("oc.AudioPrepared");
                intentMsg.putExtra("prepared", 1);
                intentMsg.putExtra("duration", player.getDuration());
                if (player.isPlaying()) {
                    intentMsg.putExtra("pos_key", "current_pos_" + dialogId);
                    Log.v("MusicService", "Get Intent from Listening Activity pause id: " + dialogId);
                }
                sendBroadcast(intentMsg);

                if (pendingPlay == 1) {
                    startPlayback();
                }
            }
        });
        positionFormatter = new TimeFormatter();
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An asynchronous prepare failed: report it and leave the preparing state.
                player.reset();
                broadcastError();
                return true;
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pausePlayback();
                seekTo(0);
            }
        });


        // Starts the position loop, which reposts itself on each run until onDestroy removes it.
        handler.postDelayed(progressUpdater, progressInterval);
        // Posting the notification at creation puts the service in the foreground right away on O
        // and later.
        updateNotification();
    }

    //destroy the service
    @Override
    public void onDestroy() {
        Log.v("welvotor.MusicService", "ondestroy");
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusListener);
        try {
            // The steps run in order inside one try, and any exception is swallowed.
            notificationManager.cancel(1);
            unregisterReceiver(controlReceiver);
            handler.removeCallbacks(progressUpdater);
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                }
                player.stop();
                player.release();
                // playState is static, so it is reset here for a later instance to start from
                // stopped.
                playState = 0;
            }
        } catch (Exception e) {

        }
        // Clears the App's initialized flag as the service goes away.
        App.initialized = false;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
    }


    //binder
    public class MusicBinder extends Binder {

    }

    Handler handler = new Handler();
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Runs even while paused or stopped, so receivers keep getting the current position in
            // milliseconds and as clock text.
            int position = player.getCurrentPosition();
            String current = positionFormatter.formatClock(position);
            Intent intent = new Intent("oc.Duration");
            intent.putExtra("currentText", current);
            intent.putExtra("currentDuration", position);
            sendBroadcast(intent);
            handler.postDelayed(this, progressInterval);
        }
    };

    //started
    @Override
    public int onStartCommand(Intent intent, int flags, int sID) {
        try {
            // A START_STICKY restart passes a null intent. The exception then lands in the catch,
            // which stops the service; the system's onDestroy then releases the player.
            String file = intent.getStringExtra("filename");
            boolean isFile = intent.getBooleanExtra("isFile", false);
            title = intent.getStringExtra("title");
            Log.v("MusicService", "Get Intent from Listening Activity id: " + dialogId);
            // For a new file the old position is saved under the old dialogId, which is only
            // replaced below, so the key names the dialog that was playing.
            if (!file.equals(filePath)) {
                Intent intentNoti = new Intent("oc.SavePos");
                if (player.isPlaying()) {
                    intentNoti.putExtra("currentDuration", player.getCurrentPosition());
                    intentNoti.putExtra("pos_key", "current_pos_" + dialogId);
                    sendBroadcast(intentNoti);
                }
                playState = 0;
                pausePlayback();

            }
            dialogId = intent.getLongExtra("dialog_id", 6);
            Log.v("MusicService", "Get Intent from Listening Activity id: " + dialogId);
            // loadAudio reports the state and, for the new path, starts preparing it; playback
            // begins only after a later play request.
            loadAudio(file, isFile);
        } catch (Exception e) {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            Log.v("welvotor.MusicService", "Task Removed");
            // Removing the app's task cancels notification 1, but nothing here stops playback or
            // the service.
            notificationManager.cancel(1);
        } catch (Exception e) {

        }
        super.onTaskRemoved(rootIntent);
    }

}
