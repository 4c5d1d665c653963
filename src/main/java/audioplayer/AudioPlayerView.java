/*
 * A LinearLayout that inflates the play_audio layout and controls a playback service only through
 * broadcasts. It sends "test.Broadcast" intents carrying flag, seek or speed extras. It listens on
 * four app-local actions for position ticks, play status, the prepared state and positions to
 * save. attach must run after construction: it stores the position store and audio source,
 * registers the receivers and binds the views, and onDetachedFromWindow unregisters them. The view
 * also downloads the audio file with Ion into the app's files directory and forwards progress,
 * pause and finish events to an optional PlayerListener.
 */
package audioplayer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.R;

import java.io.File;

import app.story.db.ListeningDialog;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import app.util.AppHelper;
import app.util.TimeFormatter;

public class AudioPlayerView  extends LinearLayout
		implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Optional callback set through setOnSubPlayerListener; every call site checks it for null
	 * before use.
	 */
	PlayerListener listener;

	App app;
	Context context;
	private String audioName=null;
	private String filePath;
	/**
	 * Supplied by attach; holds saved positions and per-file durations, and also answers
	 * connectivity checks and shows toasts.
	 */
	AppHelper positionStore;
	ListeningDialog audioSource;
	SeekBar seekBar;
	ImageView playButton, downloadButton;
	TextView currentTimeLabel, totalTimeLabel;
	// Becomes 2 once the service reports the audio as prepared; seeking and speed changes wait for it
	private int readyState=0;
	private int pendingFlag=0;
	private String lastText=null;
	protected ProgressBar downloadProgress;
    /**
     * Total length in milliseconds, used to map seek bar steps to positions; set by the prepared
     * receiver and read by the duration receiver and seek bar handler.
     */
    int duration = 0;
    /**
     * Set while an Ion download runs, so repeated taps neither start a second download nor open
     * the delete dialog.
     */
    boolean downloading=false;
	/**
	 * Saves the position the service reports, 600 ms earlier and clamped at 0. For example, 125000
	 * is saved as 124400, and 400 becomes 0.
	 */
	private BroadcastReceiver savePosReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				int currentPosition = intent.getIntExtra("currentDuration", 0) - 600;
				currentPosition = Math.max(0, currentPosition);
				String id = intent.getStringExtra("pos_key");
				Log.v("MusicService", "Pos savePos id: " + id + " time: " + timeFormatter.formatClock(currentPosition));
				// Stored under whatever key the service sends in pos_key.
				positionStore.putLong(id, (long) currentPosition);
				long pos = positionStore.getLong("current_pos_" + audioSource.getId());
				Log.v("MusicService", "Pos getPos imm id: current_pos_" + audioSource.getId() + " time: " + timeFormatter.formatClock(pos));
			} catch (Exception e) {
			}
		}
	};
	/**
	 * 0 while the service is still preparing; the duration receiver shows the placeholder text
	 * until a prepared broadcast sets a nonzero value.
	 */
	int preparedState = 0;
	private BroadcastReceiver preparedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getBooleanExtra("error", false)) {
				currentTimeLabel.setText("Error while preparing audio!");

				return;
			}
			// A missing "prepared" extra defaults to 1, so the broadcast counts as prepared.
			preparedState = intent.getIntExtra("prepared",1);
			if(preparedState == 0){
				currentTimeLabel.setText("Preparing audio...");
				totalTimeLabel.setVisibility(GONE);
				return;
			}
			currentTimeLabel.setText("00:00");
			// readyState is set only on the next lines, so sendSeek forwards this seek only if an
			// earlier broadcast already marked the view ready.
			sendSeek(0);
			readyState = 2;
			seekBar.setProgress(0);
			seekBar.setMax(maxProgress);
			int duration = intent.getIntExtra("duration",0);
			// A zero duration stops here, leaving the total label and speed controls unchanged.
			if(duration ==0) return;
			playing = intent.getBooleanExtra("isPlaying",false);
			// The larger of the duration saved under the file path (written when the file is
			// deleted) and the reported one wins. For example, saved 95000 with reported 90000
			// gives 95000, and saved 0 gives 90000.
			AudioPlayerView.this.duration = positionStore.getIntOrDefault(filePath,0);
			if(AudioPlayerView.this.duration == 0){
				AudioPlayerView.this.duration = Math.max(AudioPlayerView.this.duration,duration);
			}else
				AudioPlayerView.this.duration =  Math.max(AudioPlayerView.this.duration,duration);
			// The last fallback scales the source's audio length by 1000, so 120 becomes 120000.
			if(AudioPlayerView.this.duration == 0)
				AudioPlayerView.this.duration = audioSource.getAudioLength()*1000;
			totalTimeLabel.setText(timeFormatter.formatClock(AudioPlayerView.this.duration));
			totalTimeLabel.setVisibility(VISIBLE);

			// Speed controls appear only on API 23 and later, the same condition changeSpeed
			// checks before sending.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				setupSpeedSpinner();
				findViewById(R.id.speedWrapper).setVisibility(VISIBLE);
			}else{
				findViewById(R.id.speedWrapper).setVisibility(GONE);
			}
			try {
				if ((playing)) {
					playButton.setImageResource(R.drawable.ic_pause);
				} else {
					// When paused, the saved position is restored; readyState is now 2, so this
					// seek is actually sent.
					long pos = positionStore.getLong("current_pos_" + audioSource.getId());
					Log.v("MusicService", "Pos getPos id: current_pos_" + audioSource.getId() + " time: " + timeFormatter.formatClock(pos));
					if (pos > 0) {
						int position = (int) pos;
						sendSeek(position);
					}else
						sendSeek(0);
				}
			}catch(ClassCastException ex){

			}
            if ((playing))
                playButton.setImageResource(R.drawable.ic_pause);
		}
	};
	/**
	 * Mirrors the service's play state in the button icon and playing flag; only the paused case
	 * notifies the listener.
	 */
	private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isPlaying = intent.getBooleanExtra("AudioStatus", false);
			if (isPlaying) {
				playButton.setImageResource(R.drawable.ic_pause);
                playing=true;
			} else {
				playButton.setImageResource(R.drawable.ic_play);
				playing=false;
				if(listener!=null){
					listener.onPause();
				}
			}
		}
	};
	/**
	 * Updates the labels and seek bar on each position tick. Progress is current / duration ×
	 * maxProgress, so 30000 of 120000 gives 250 of 1000.
	 */
	private BroadcastReceiver durationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String currentText = intent.getStringExtra("currentText");
			if(preparedState ==0){
				currentTimeLabel.setText("Preparing audio...");
				totalTimeLabel.setVisibility(GONE);
				return;
			}
			currentTimeLabel.setText(currentText);
			// The view's own duration is used, not a total from the service.
			long totalDuration = duration;
			int currentDuration = intent.getIntExtra("currentDuration", 0);
			totalTimeLabel.setText(timeFormatter.formatClock(totalDuration));
			int progress = (int) (((double) currentDuration) / totalDuration
					* maxProgress);
			seekBar.setProgress(progress);
			if(playing) {
				if (listener != null)
					listener.onProgress(currentDuration);
			}
		}
	};
	private TimeFormatter timeFormatter;
	/**
	 * Views are not bound here; attach must be called next to register receivers and wire the
	 * controls.
	 */
	public AudioPlayerView(Context context,App app) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.play_audio, this, true);
		this.app=app;
	}

	/**
	 * Does nothing while a download runs or when offline. Otherwise it writes the remote file to
	 * filePath and swaps the button icon to show progress and the result.
	 */
	private void downloadAudio(){
		if (downloading) return;
		if(!positionStore.isOnline()){
            positionStore.showToast(R.string.connect_internet);
			return;
		}
		downloading =true;
        final File file = new File(filePath);
		downloadButton.setImageResource(R.drawable.ic_downloading);
        downloadProgress.setVisibility(VISIBLE);
		downloadProgress.setMax(100);
		// The remote address is a fixed base path with the source's text appended as the file
		// name.
		Ion.with(context)
                .load("http://audio-files.example/audios/estory/" + audioSource.getText())
				.progress(new ProgressCallback() {
					@Override
					public void onProgress(long downloaded, long total) {
						// Fall back to the known file size when the server does not report one
						if(audioSource.getAudioSize()!=null&&audioSource.getAudioSize()>0 && total==-1) total=audioSource.getAudioSize();
						// Progress is a percentage; for example, 512000 of 2048000 bytes gives 25.
						downloadProgress.setProgress((int) (downloaded * 100 / total));
					}
				})
				.write(file)
				.setCallback(new FutureCallback<File>() {
					@Override
					public void onCompleted(Exception e, File file) {
						try {
							// A completed file switches the button to the finished icon.
							if (file != null && file.exists()) {
								downloadProgress.setVisibility(GONE);
                                downloadButton.setImageResource(R.drawable.ic_download_complete);
							}
						} catch (Exception ex) {
							downloadProgress.setVisibility(GONE);
							Log.e("error","download audio"+ex.toString());
						}
						if (e != null) {
							// a failed download leaves no partial file to be taken as complete
							new File(filePath).delete();
							downloadProgress.setVisibility(GONE);
							downloadButton.setImageResource(R.drawable.ic_download);
							positionStore.showToast(R.string.connect_internet);
						}
						// Cleared on every outcome so that a later tap can start again.
						downloading = false;
					}
				});
	}

	/**
	 * Sources whose text is null or at most four characters long get no audio controls, and none
	 * of the views below are bound. filePath is the files directory plus that text.
	 */
	private void setupViews() {
		LinearLayout audioControl = (LinearLayout) findViewById(R.id.audioControl);
		if (audioSource.getText() == null|| audioSource.getText().length() <= 4) {
			audioControl.setVisibility(GONE);
			return;
		}
		audioControl.setVisibility(VISIBLE);
		playButton = (ImageView) findViewById(R.id.btnPlay);
		downloadButton = (ImageView) findViewById(R.id.btnDownload);
        seekBar = (SeekBar) findViewById(R.id.songProgressBar);
		downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		downloadProgress.setVisibility(GONE);
		currentTimeLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
        totalTimeLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
        currentTimeLabel.setText("Preparing audio...");
        totalTimeLabel.setVisibility(GONE);
        audioName = audioSource.getText();
		filePath = AppHelper.getFilesDirectory(context) + "/" + audioName;
		timeFormatter = new TimeFormatter();
		seekBar.setOnSeekBarChangeListener(this);
		// Sends flag 3 to the service; returning false leaves the touch event unconsumed.
		playButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setAction("test.Broadcast");
				intent.putExtra("flag", 3);
				context.sendBroadcast(intent);
                return false;
			}
		});
		if (new File(filePath).exists()) {
            downloadButton.setImageResource(R.drawable.ic_download_complete);
		}
		// If the file exists, a dialog offers re-download, delete only, or cancel; otherwise the
		// download starts directly.
		downloadButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(downloading) return false;
				if (new File(filePath).exists()) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("File exist, delete and re-download?")
							.setIcon(R.drawable.ic_launcher)
							.setMessage("Do you really want to delete the old file and download the file again? Click Re-download, this may take about 1 minute." +
									" Or click Delete to only delete the file.")
							.setPositiveButton("Re-download",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int which) {
                                                downloadAudio();
										}

									}).setNeutralButton("Delete",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (new File(filePath).exists()) {
										// The current duration is saved under the file path before
										// deletion, so the prepared receiver can still take it as
										// the larger value.
										positionStore.putInt(filePath, duration);
										new File(filePath).delete();
                                		downloadButton.setImageResource(R.drawable.ic_download);
									}
								}
							}).setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							}).show();
				} else {
                    downloadAudio();
				}
                return false;
			}
		});
	}
	/**
	 * Number of seek bar steps; positions map linearly between 0 and duration.
	 */
	protected int maxProgress = 1000;
	/**
	 * Index 3, "1.0", is the entry setupSpeedSpinner selects at start.
	 */
	private String[] getSpeedStrings() {
		return new String[]{"0.4", "0.6", "0.8", "1.0", "1.2", "1.4", "1.6", "1.8", "2.0"};
	}

	/**
	 * Sent only on API 23 and later once the audio is ready; otherwise the request is dropped, and
	 * exceptions are ignored.
	 */
	private void changeSpeed(float speed) {
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && readyState ==2){
				Intent intent = new Intent();
				intent.setAction("test.Broadcast");
				intent.putExtra("changeSpeed", true);
				intent.putExtra("speed",speed);
				context.sendBroadcast(intent);
			}
		}catch(Exception e){}
	}
	private void setupSpeedSpinner(){
		final Spinner speedSpinner=  (Spinner) findViewById(R.id.speedOptions);
		String[] speedStrings = getSpeedStrings();
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, speedStrings);
		speedSpinner.setAdapter(adapter);
		speedSpinner.setSelection(3);
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
									   long id) {
				// The selected label is parsed back to a float, so "1.4" gives 1.4f.
				float speed = Float.parseFloat(speedSpinner.getItemAtPosition(position).toString());
				changeSpeed(speed);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	/**
	 * Must be called before the view is used; the four receivers registered here are unregistered
	 * in onDetachedFromWindow.
	 */
	public void attach(AppHelper positionStore, ListeningDialog audioSource) {
		this.positionStore = positionStore;
		this.audioSource = audioSource;
		registerAppReceiver(durationReceiver, "oc.Duration");
		registerAppReceiver(statusReceiver, "oc.AudioStatus");
		registerAppReceiver(preparedReceiver, "oc.AudioPrepared");
		registerAppReceiver(savePosReceiver, "oc.SavePos");
		setupViews();
	}

	/**
	 * On API 33 and later the receivers are registered as not exported, so broadcasts from other
	 * apps cannot reach them.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, String action) {
		IntentFilter filter = new IntentFilter(action);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

    public boolean isDownloading() {
        return downloading;
    }
	boolean playing = false;

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Set when this view pauses playback itself; on regaining window focus, playback resumes and
	 * the flag is cleared.
	 */
	boolean pausedByFocus = false;
	/**
	 * Acts only while playing, sending flag 2 just as the focus-loss path does.
	 */
	public void pauseAudio() {
		if(playing) {
			pausedByFocus = true;
			if(listener!=null)
				listener.onPause();
			Intent intent = new Intent();
			intent.setAction("test.Broadcast");
			intent.putExtra("flag", 2);
			context.sendBroadcast(intent);
		}
	}

	public void seek(int position) {
		sendSeek(position);
	}

	/**
	 * The seek is dropped if the audio is not ready yet, but flag 1 is still sent.
	 */
	public void playFrom(int position) {
		seek(position);
		Intent intent = new Intent();
		intent.setAction("test.Broadcast");
		intent.putExtra("flag", 1);
		context.sendBroadcast(intent);
	}

	/**
	 * Until the prepared broadcast sets readyState to 2, seek requests are discarded without
	 * notice.
	 */
	public void sendSeek(int position) {
		if (readyState == 2) {
			Intent intent = new Intent();
			intent.setAction("test.Broadcast");
			intent.putExtra("isSeekTo", true);
			intent.putExtra("seekTo", position);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the play icon and fills the seek bar to maxProgress before notifying the listener.
		playButton.setImageResource(R.drawable.ic_play);
		seekBar.setProgress(maxProgress);
		if(listener!=null)
			listener.onFinished();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			if (context != null) {
				// Cancels every pending Ion request tied to this context, including a running
				// download.
				Ion.getDefault(context).cancelAll();
				savePosReceiver.clearAbortBroadcast();
				// attach registered these; the view leaves its window when the screen is destroyed
				context.unregisterReceiver(durationReceiver);
				context.unregisterReceiver(statusReceiver);
				context.unregisterReceiver(preparedReceiver);
				context.unregisterReceiver(savePosReceiver);
			}
		}catch(NullPointerException ex){

		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
								  Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The long cast avoids int overflow: 1000 steps times a duration above about 2147483 ms
		// would exceed the int range. For example, progress 250 with duration 120000 gives 30000.
		int position = (int) ((long) seekBar.getProgress() * duration / maxProgress);
		if (readyState == 2) {
			sendSeek(position);
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (!hasWindowFocus) {
			// On focus loss, playback pauses only while playing and when the app's
			// interstitialShown flag is true.
			if(playing && app.interstitialShown) {
				pausedByFocus=true;
				if(listener!=null){
					listener.onPause();
				}
				Intent intent = new Intent();
				intent.setAction("test.Broadcast");
				intent.putExtra("flag", 2);
				context.sendBroadcast(intent);
			}
		}else {
			// Playback resumes only if this view paused it, so audio the user stopped stays
			// stopped.
			if(pausedByFocus) {
				Intent intent = new Intent();
				intent.setAction("test.Broadcast");
				intent.putExtra("flag", 1);
				context.sendBroadcast(intent);
				pausedByFocus=false;
			}
		}
	}

	public void setOnSubPlayerListener(
			PlayerListener listener) {
		// Passing null removes the listener; all callers check for it.
		this.listener = listener;
	}
}
