/*
 * Plays a video from the path or URL passed under the URL extra onto a SurfaceView, with a loading
 * dialog, a seek bar, a play/pause button and a controller bar that hides itself. The flow runs
 * from onCreate, which shows the dialog and starts a timeout thread, to surfaceCreated, which
 * calls playVideo and createMedia to prepare the player asynchronously. onPrepared and
 * onVideoSizeChanged each set a flag, and whichever completes the pair calls startVideoPlayback,
 * which starts playback, wires the widgets, starts the seek bar ticker and dismisses the dialog.
 * Both background threads post message codes to the handler so that UI work runs on the main
 * thread. releaseMediaPlayer nulls the thread fields, which ends their loops, and then frees the
 * player.
 */
package com.lanvenix.android.waterchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class CMMediaPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback{
	/**
	 * Intent extra key read in onCreate to get the media path or URL.
	 */
	public static final String URL = "url";
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private ProgressDialog loadingDialog;
	private String path;
	private Button backBtn, controlBtn;
	public TextView durationTxt, timelineTxt;
	private SeekBar seekBar;
	public LinearLayout controllerLayout;
	private FrameLayout showFrame;
	// size
	private int mVideoWidth;
	private int mVideoHeight;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * True while the user drags the thumb, so the ticker posts no updates that would move it under
	 * the finger; volatile because the ticker thread reads it.
	 */
	private volatile boolean seekbarLock = false;
	/**
	 * Counts updateSeekBar calls made while the controller is visible; ticks come about every 100
	 * ms during playback, so 50 ticks hide it after roughly 5 seconds.
	 */
	private int delayControllerLayout = 0;

	// program constant
	private final int DURATION_SHOW_MEDIA_CONTROLLER = 50;
	/**
	 * Counted in seconds, because the timeout thread sleeps 1000 ms per increment.
	 */
	private final int LOADING_TIMEOUT = 90;

	/**
	 * Message codes that the handler switches on; the background threads post them with
	 * sendEmptyMessage.
	 */
	private final int HDL_UPDATE_STREAMING_SEEDBAR = 0;
	private final int HDL_UPDATE_DOWNLOAD_SEEDBAR = 1;
	private final int HDL_ERROR_TIME_OUT = 2;
	private int totalBytesRead = 0;
	private int fileSize = 0;

	/**
	 * Reached only from the timeout case; its single button finishes the activity.
	 */
	private void showAlertDialogBox() {
		AlertDialog.Builder connectionDialog = new AlertDialog.Builder(CMMediaPlayer.this);
		connectionDialog.setTitle("This trailer cannot be played");
		connectionDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		connectionDialog.show();
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread and
	 * may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HDL_UPDATE_STREAMING_SEEDBAR:
					updateSeekBar();
					break;
				case HDL_UPDATE_DOWNLOAD_SEEDBAR:
					// update progress on seekbar
					timelineTxt.setText("Buffing");
					seekBar.setMax(fileSize);
					seekBar.setSecondaryProgress(totalBytesRead);
					break;
				// Dismisses the loading dialog first so the alert is not shown under it.
				case HDL_ERROR_TIME_OUT: {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					showAlertDialogBox();
				}
				break;
			}
		}
	};

	/**
	 * Seconds elapsed while loading; only the timeout thread changes it.
	 */
	int loadingTime = 0;
	/**
	 * Stops when its field is reassigned or nulled by releaseMediaPlayer, when the limit is
	 * reached, or when the dialog is no longer showing.
	 */
	private volatile Thread loadingTimeoutThread = new Thread(new Runnable() {

		public void run() {

			while (Thread.currentThread() == loadingTimeoutThread && loadingTimeoutThread != null) {
				// The check comes before the increment, so the loop posts the timeout on its 91st
				// pass, after about 90 one-second sleeps.
				if (loadingTime >= LOADING_TIMEOUT) {
					handler.sendEmptyMessage(HDL_ERROR_TIME_OUT);
					break;
				} else {
					loadingTime++;
					// Once startVideoPlayback or a cancel has dismissed the dialog, the thread
					// ends quietly and never raises the alert.
					if (!loadingDialog.isShowing()) {
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	});

	// for seekbar purpose only
	private volatile Thread updateSeekBarThread = new Thread(new Runnable() {

		public void run() {

			// Ticks every 100 ms and stops once the field is nulled on release. The lock keeps
			// release from running between the null check and the playing check.
			while (Thread.currentThread() == updateSeekBarThread && updateSeekBarThread != null) {
				synchronized (CMMediaPlayer.this) {
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying() && !seekbarLock) {
							handler.sendEmptyMessage(HDL_UPDATE_STREAMING_SEEDBAR);
						}
					}
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		}
	});

	// Activity Event

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.mediaplayer);
		// The intent must carry extras; a missing URL key leaves path null, and playVideo's catch
		// then turns that into the "not available" toast.
		path = this.getIntent().getExtras().getString(URL);
		loadingDialog = ProgressDialog.show(this, "", "Loading.. (By LanveNix Co.,Ltd.)", true);
		// Cancelling the dialog with back finishes the activity instead of leaving a blank player.
		loadingDialog.setCancelable(true);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		loadingDialog.show();
		// The countdown starts here, before the surface or the player exists, so surface creation
		// and preparation both count toward the 90 seconds.
		loadingTimeoutThread.start();
		backBtn = (Button) findViewById(R.id.backBtn);
		controlBtn = (Button) findViewById(R.id.controlBtn);
		durationTxt = (TextView) findViewById(R.id.durationTxt);
		timelineTxt = (TextView) findViewById(R.id.timelineTxt);
		controllerLayout = (LinearLayout) findViewById(R.id.ControllerLayout);
		mPreview = (SurfaceView) findViewById(R.id.VideoView);
		holder = mPreview.getHolder();
		// Registering the callback is what starts playback, because surfaceCreated calls
		// playVideo.
		holder.addCallback(this);
		seekBar = (SeekBar) findViewById(R.id.mediaProgress);
		showFrame = (FrameLayout) findViewById(R.id.mainFrame);
	}

	/** Util */
	public String convertToTime(int milisecond) {
		// Example: 125000 ms gives 125 s, so 2 min and 5 s, shown as "02:05"; minutes are not
		// capped, so 3725000 ms shows as "62:05".
		int second = milisecond / 1000;
		int minutes = second / 60;

		int seconds = second % 60;
		String m = String.valueOf(minutes);
		String s = String.valueOf(seconds);
		if (minutes <= 9) {
			m = "0" + m;
		}

		if (seconds <= 9) {
			s = "0" + s;
		}
		String duration = m + ":" + s;
		return duration;
	}

	/**
	 * Runs on the main thread through the handler; it resets the max to the duration on every
	 * tick, moves the thumb only while playing, and ignores any exception.
	 */
	private void updateSeekBar() {

		try {
			if(mMediaPlayer != null){
			int _currentMediaPos = mMediaPlayer.getCurrentPosition();

			seekBar.setMax(mMediaPlayer.getDuration());
			timelineTxt.setText(convertToTime(_currentMediaPos));
			if (mMediaPlayer.isPlaying()) {
				seekBar.setProgress(_currentMediaPos);
			}
			if (controllerLayout.getVisibility() == View.VISIBLE) {
				delayControllerLayout++;
			}

			// At 50 ticks it fades the bar from alpha 1 to 0 over one second, hides it and resets
			// the counter for the next time it is shown.
			if (delayControllerLayout >= DURATION_SHOW_MEDIA_CONTROLLER) {
				animateFaddingUI(1, 0, controllerLayout);
				controllerLayout.setVisibility(View.INVISIBLE);
				delayControllerLayout = 0;
			}
			}
		} catch (Exception e) {
		}

	}

	/** For animating the fadding UI */
	private void animateFaddingUI(int startAlpha, int endAlpha, View uiView) {
		// The int alphas widen to float; the animation is one linear 1000 ms pass with no repeat.
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(0);
		anim.setDuration(1000);
		uiView.startAnimation(anim);
	}

	private void playVideo() {
		// Clears the size and ready flags so the two-callback gate in onPrepared and
		// onVideoSizeChanged starts afresh for the new player.
		doCleanUp();
		try {
			// Create a new media player and set the listeners
			if (path.equals("")) {
				// Tell the user to provide a media file URL.
				Toast.makeText(CMMediaPlayer.this, "Please edit MediaPlayerDemo_Video Activity, "+ "and set the path variable to your media file path."+ " Your media file must be stored on sdcard.", Toast.LENGTH_LONG).show();
			}
			// Still called for an empty path; any exception from creating or preparing the player
			// ends in the toast below.
			createMedia(path);
		} catch (Exception e) {
			Toast.makeText(CMMediaPlayer.this, "Trailer is not available", Toast.LENGTH_LONG).show();
		}
	}

	private void createMedia(String path) throws IllegalArgumentException, IllegalStateException, IOException {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		mMediaPlayer.setDisplay(holder);
		// Returns at once; readiness arrives later through onPrepared, and the size through
		// onVideoSizeChanged.
		mMediaPlayer.prepareAsync();
		mMediaPlayer.setOnBufferingUpdateListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/** MediaPlayer Event */
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Example: a 200000 ms duration at 25 percent gives secondary progress 50000; 0 percent is
		// skipped, and max times percent stays within int for durations up to 21474836 ms.
		if (percent > 0) {
			seekBar.setMax(mp.getDuration());
			seekBar.setSecondaryProgress(((seekBar.getMax() * percent) / 100));
		}

	}

	public void onCompletion(MediaPlayer mp) {
		// The shown position is updated first, as the last seek bar tick may come up to 100 ms
		// before the end; the activity finishes only when it equals the shown duration text.
		updateSeekBar();
		// The compared values are mm:ss text, so any end position within the same second as the
		// duration passes.
		if (timelineTxt.getText().equals(durationTxt.getText())) {
			finish();
		}

	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A 0 width or height leaves the size unknown, so playback keeps waiting for a real size
		// report.
		if (width == 0 || height == 0) {
			return;
		}
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		// Playback starts only when both flags are set, whichever of the two callbacks arrives
		// last.
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}

	}

	public void onPrepared(MediaPlayer mediaplayer) {
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	/** SurfaceHolder's Callback */
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// setDisplay needs an existing surface, so the player is created only from this callback.
		playVideo();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen releases the player and ends the activity, so each visit creates a
		// new player.
		releaseMediaPlayer();
		doCleanUp();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}

	/**
	 * Synchronized on the activity, the same monitor as the ticker's block, so the ticker never
	 * sees the player half released; a second call finds the player null and only clears the
	 * fields again.
	 */
	private synchronized void releaseMediaPlayer() {
		updateSeekBarThread = null;
		loadingTimeoutThread = null;
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (Exception e) {

			}
			// Released even when stop is refused, e.g. while preparing or after an error.
			mMediaPlayer.release();

			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		// Sizes the surface buffer to the reported video size before starting.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();
		initWidgetListener();
		// A Thread can be started only once, so the isAlive check keeps a repeated playback start
		// from starting the ticker twice.
		if (!updateSeekBarThread.isAlive()) {
			updateSeekBarThread.start();
		}
		// Sets the text that onCompletion compares against the timeline to decide whether to
		// finish.
		durationTxt.setText(convertToTime(mMediaPlayer.getDuration()));
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	/**
	 * Wires the seek bar, play/pause button, back button and frame taps; it runs on each playback
	 * start, and each call replaces the previous listeners.
	 */
	public void initWidgetListener() {

		seekBar.setEnabled(true);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks to the spot where the drag ended, then clears the lock so the ticker
				// resumes updates.
				mMediaPlayer.seekTo(seekBar.getProgress());
				// Resumes only if the player is stopped and the button text reads "Pause".
				if (!mMediaPlayer.isPlaying() && controlBtn.getText().equals("Pause")) {
					mMediaPlayer.start();
				}
				seekbarLock = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				seekbarLock = true;

			}

			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			}
		});

		controlBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// Chooses from the player's live state, then swaps the background icon to match.
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					controlBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_media_play));
				} else {
					mMediaPlayer.start();
					controlBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_media_pause));
				}

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		showFrame.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Shows the controller; updateSeekBar's tick counter then hides it again.
				controllerLayout.setVisibility(View.VISIBLE);
			}
		});

	}

}
