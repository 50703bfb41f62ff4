/*
 * Bottom playback bar that plays tracks through one MediaPlayer, created on first use and handed
 * to Player with start and completion callbacks. processData shows the bar, labels it and picks a
 * streaming link or a local file before playing; the play and pause buttons then resume or pause
 * that same player. A one-second loop keeps the seek bar and elapsed time current, and the bar
 * hides itself four seconds after each showMenu; both timers share one Handler.
 */
package com.teldetro.downloader.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import co.teldetro.downloader.R;

import com.teldetro.downloader.MainActivity;
import com.teldetro.downloader.media.Player;
import com.teldetro.downloader.models.TrackInfo;
import com.teldetro.downloader.utils.Utility;

public class BottomBar extends LinearLayout {
	private View view;
	private TextView mNameSong;
	private TextView mTimeRemain;
	private TextView mTimePlay;
	private ImageButton btnPlay;
	private ImageButton btnPause;
	private MediaPlayer mediaPlayer;
	private SeekBar mSeekBar;
	/**
	 * Track length in milliseconds, set when Player reports a start; zero stops seekUpdation and
	 * the seek listener from dividing or seeking.
	 */
	private int totalDuration;
	private ProgressBar mProgress;
	/**
	 * True from a pause until completion, so play resumes the existing player instead of loading
	 * the track again.
	 */
	private boolean isPause = false;
	public String currentURL;
	private Context mContext;

	Handler seekHandler = new Handler();

	/**
	 * getCurrentPosition throws IllegalStateException when the player is not in a valid state;
	 * catching it keeps the exception out of the handler.
	 */
	Runnable updateSeekBar = new Runnable() {
		@Override
		public void run() {
			try {
				seekUpdation();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	};

	Runnable hideBottomBar = new Runnable() {

		@Override
		public void run() {
			hideMenu();
		}
	};
	public String currentSource;

	/**
	 * Sets up nothing: init runs only in the attribute constructor used when the bar is inflated
	 * from XML.
	 */
	public BottomBar(Context context) {
		super(context);
	}

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching so onFinishInflate can add it as the first child.
		view = inflater.inflate(R.layout.layout_bottom_bar, this, false);

		mNameSong = (TextView) view
				.findViewById(R.id.bottom_action_bar_track_name);
		mTimeRemain = (TextView) view.findViewById(R.id.tv_time_remain);
		mTimePlay = (TextView) view.findViewById(R.id.tv_time_played);
		btnPlay = (ImageButton) view.findViewById(R.id.bottom_action_bar_play);
		btnPause = (ImageButton) view.findViewById(R.id.bottom_action_bar_pause);
		mProgress = (ProgressBar) view.findViewById(R.id.progress);
		mSeekBar = (SeekBar) view.findViewById(R.id.seek);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only a move by the user seeks; seekUpdation sets the progress in code each second.
				if (fromUser && mediaPlayer != null && totalDuration > 0) {
					// Progress is a percentage: with a 200000 ms track, progress 25 seeks to 50000
					// ms.
					mediaPlayer.seekTo(totalDuration * progress / 100);
				}
			}
		});

		btnPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both are set only by processData, so play does nothing until a track has been
				// chosen.
				if (currentSource != null && currentURL != null) {
					if (mediaPlayer != null && isPause) {
						mediaPlayer.start();
					} else {
						playMusic();
					}
					btnPlay.setVisibility(View.GONE);
					btnPause.setVisibility(View.VISIBLE);
				}
			}
		});

		btnPause.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					isPause = true;
					btnPlay.setVisibility(View.VISIBLE);
					btnPause.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(view, 0);
	}

	public void processData(TrackInfo mTrack) {
		showMenu();
		mNameSong.setText(mTrack.getSinger() + "-" + mTrack.getTrack_name());
		currentSource = mTrack.getSource();
		// A track with no status, or one still downloading, is streamed from its link; any other
		// status plays the local file.
		if (mTrack.getStatus() == null
				|| mTrack.getStatus().equals("downloading")) {
			currentURL = mTrack.getTrack_link();
		} else {
			currentURL = mTrack.getLocalpath();
		}
		playMusic();
	}

	private void playMusic() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}

		// A new Player is made on each call, but it always drives the same MediaPlayer field,
		// which is created only once.
		Player mPlayer = new Player(mediaPlayer, mProgress,
				new Player.CompletedCallback() {

					@Override
					public void onStart() {
						btnPlay.setVisibility(View.GONE);
						btnPause.setVisibility(View.VISIBLE);
						totalDuration = mediaPlayer.getDuration();
						// The total is shown in whole seconds, for example 185000 ms becomes 185.
						mTimeRemain.setText(Utility
								.getTimeFomat(totalDuration / 1000));
						seekUpdation();
					}

					@Override
					public void onError() {
					}

					@Override
					public void onCompleted() {
						seekHandler.removeCallbacks(updateSeekBar);
						mTimePlay.setText("00:00");
						mSeekBar.setProgress(0);
						btnPlay.setVisibility(View.VISIBLE);
						btnPause.setVisibility(View.GONE);
						isPause = false;

					}

				});
		mPlayer.execute(currentURL, currentSource);
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * Method to update seekbar when play.
	 */
	public void seekUpdation() {
		if (mediaPlayer == null || totalDuration == 0)
			return;
		int currentTime = mediaPlayer.getCurrentPosition();
		// For example, 30000 ms played of 120000 ms sets progress 25.
		mSeekBar.setProgress(currentTime * 100 / totalDuration);
		mTimePlay.setText(Utility.getTimeFomat(currentTime / 1000));
		// Reschedules itself once per second until onCompleted removes updateSeekBar.
		seekHandler.postDelayed(updateSeekBar, 1000);
	}

	public void showMenu() {
		// Cancelling the pending hide first makes repeated calls restart the four-second timer
		// instead of stacking hides.
		seekHandler.removeCallbacks(hideBottomBar);
		this.setVisibility(View.VISIBLE);
		Utility.viewUp(BottomBar.this);
		seekHandler.postDelayed(hideBottomBar, 4000);
	}

	public void hideMenu() {
		// Hidden before the slide-down animation; when it ends, mContext must be a MainActivity,
		// whose displayButtonShowMenu is then called.
		setVisibility(View.GONE);
		Utility.viewDown(BottomBar.this, new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					((MainActivity) mContext).displayButtonShowMenu();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
