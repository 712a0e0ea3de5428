/*
 * Plays one video, passed in as an intent extra, through a MediaPlayer drawn on a SurfaceView,
 * with a seek bar and an elapsed-time label. The play button and preview image stay disabled until
 * surfaceCreated fires, because the player needs that surface for setDisplay. startPlayback either
 * resumes a paused player or builds a new one, which is prepared asynchronously; onPrepared then
 * sets the seek range, starts a 500 ms timer feeding progressHandler, and seeks to savedPosition.
 * When the surface is destroyed, the position is saved and the player is released, so the next
 * start resumes there. The detail and delete buttons rotate with device orientation.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;

import app.adjunct.CameraUtil;
import app.adjunct.PhotoConfig;
import adjunct.AdjunctManager2;
import adjunct.AdjunctRecord;
import app.callback.MessageHandler;
import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import main.com.mapzone_utils_camera.wiget.RotateButton;
import model.VideoAdjunct;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;

public class VideoPlayOldActivity extends CameraBaseActivity {
	// 播放预览
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private View surfaceContainer;
	private SeekBar seekBar;
	private TextView playTimeText;
	private TextView totalTimeText;
	private MediaPlayer mediaPlayer;
	private ImageView previewImage;
	private ImageView surfacePreview;

	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Position in milliseconds, captured in surfaceDestroyed and used once in onPrepared, then
	 * reset to 0 so later fresh starts begin at the beginning.
	 */
	private int savedPosition = 0;
	/**
	 * True only between pausePlayback and the next startPlayback or stopPlayback; while it is
	 * true, startPlayback resumes the existing player instead of creating a new one.
	 */
	private boolean paused;
	private boolean autoPlay;
	private Timer playTimer;
	private TimerTask progressTask;

	public static final String PLAY_VIDEO = "play_video";
	private VideoAdjunct video;
	private String videoPath;
	private long lastClickTime = 0;

	/**
	 * Each message copies the player's position in milliseconds to the seek bar, whose max is the
	 * duration, and to the time label; once stopPlayback has nulled the player, messages change
	 * nothing.
	 */
	private MessageHandler progressHandler = new MessageHandler(null) {
		@Override
		public void processMessage(Message msg) {
			setContext(VideoPlayOldActivity.this);
			if (mediaPlayer != null) {
				int progress = mediaPlayer.getCurrentPosition();
				seekBar.setProgress(progress);
				playTimeText.setText(VideoAdjunct.formatTime(progress));
			}
		}
	};

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_video_play_main);
		initVideoViews();
		initControls();
	}

	private void initVideoViews() {
		// 接收传参
		video = (VideoAdjunct) getIntent().getSerializableExtra(PLAY_VIDEO);
		// startPlayback builds the player from this path rather than from video.
		videoPath = video == null ? "" : video.getPath();
		View back = this.findViewById(R.id.camera_title_back);
		playTimeText = (TextView) findViewById(R.id.play_time);
		totalTimeText = (TextView) findViewById(R.id.total_time);

		surfaceView = (SurfaceView) this.findViewById(R.id.surface_video_play);
		surfacePreview = (ImageView) this.findViewById(R.id.surface_video_preview);

		previewImage = (ImageView) this.findViewById(R.id.play_preview);

		surfaceContainer = this.findViewById(R.id.surface_video_container);
		seekBar = (SeekBar) this.findViewById(R.id.zoom_control);
		playButton = (ImageButton) this.findViewById(R.id.video_play_start);
		pauseButton = (ImageButton) this.findViewById(R.id.video_play_pause);

		back.setOnClickListener(new ViewClickHandler() {
			@Override
			public void onClick_try(View v) {
				finish();
			}
		});
		totalTimeText.setText(video.getDurationText());

		// Kept disabled until surfaceCreated, so playback cannot start before the holder has a
		// surface for setDisplay.
		previewImage.setEnabled(false);
		playButton.setEnabled(false);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		surfaceContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mediaPlayer != null) {
					int seek = seekBar.getProgress();
					mediaPlayer.seekTo(seek);
					playTimeText.setText(VideoAdjunct.formatTime(seek));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer != null) {
					// Saved before the release so that onPrepared can seek back to it after the
					// surface is recreated.
					savedPosition = mediaPlayer.getCurrentPosition();
					stopPlayback();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// 设置 surface 后即可开始播放
				playButton.setEnabled(true);
				previewImage.setEnabled(true);
				if (autoPlay)
					startPlayback();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});
	}

	public void videoOnClick(View v) {
		long currentTime = System.currentTimeMillis();
		// Debounce: taps are accepted only if more than 130 ms have passed since the last accepted
		// tap. For example, accepted at 1000, then 1100 is ignored (100) and 1200 is accepted
		// (200), because lastClickTime moves only on accepted taps.
		if (currentTime - lastClickTime > 130) {
			int id = v.getId();
			lastClickTime = currentTime;
			if (id == R.id.video_play_start || id == R.id.play_preview) {
				startPlayback();
			} else if (id == R.id.video_play_pause) {
				previewImage.setVisibility(View.VISIBLE);
				pausePlayback();
			} else if (id == R.id.video_play_detail) {
				showDetail();
			} else if (id == R.id.video_play_delete) {
				confirmDelete();
			}
		}

	}

	private void confirmDelete() {
		DialogUtils.showTypedDialog(this, "删除", "是否删除视频？", false, new DialogUtils.ClickHandler() {
			@Override
			public void onHandle(View v, Dialog dlg) {
				if (v.getId() == R.id.dialog_sure) {
					deleteVideo();
				}
				dlg.dismiss();
			}
		});
	}

	private void showDetail() {
		DialogUtils.showCustomView(this, "详情", MPhotoShowActivity.buildItemDetailView(this, video));
	}

	private void deleteVideo() {
		// The record (type 1, matched by file name) is deleted even when the file is already gone;
		// the groupListen broadcast with VIDEO_SHOW_BACK tells listeners to refresh before this
		// screen closes.
		File file = new File(video.getPath());
		if (file.exists()) {
			file.delete();
		}
		AdjunctRecord r = new AdjunctRecord.AdjunctRecordBuilder().setType(1).setFileName(file.getName()).build();
		AdjunctManager2.getInstance().deleteRecord(r);
		Intent intent = new Intent("groupListen");
		intent.putExtra(PhotoConfig.ACTION_CODE, PhotoConfig.VIDEO_SHOW_BACK);
		this.sendBroadcast(intent);
		finish();
	}

	private void stopPlayback() {
		// Clearing paused makes the next startPlayback create a fresh player; releasing and
		// nulling the player, then cancelling the timer, stops progress updates.
		paused = false;
		if (mediaPlayer != null) {
			seekBar.setProgress(0);
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (playTimer != null)
				playTimer.cancel();
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	private void pausePlayback() {
		// The isPlaying guard makes a pause while preparing or stopped do nothing, leaving paused
		// false.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			paused = true;
			playButton.setVisibility(View.VISIBLE);
			pauseButton.setVisibility(View.GONE);
		}
	}

	private void startPlayback() {
		surfacePreview.setVisibility(View.GONE);
		previewImage.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		// Resume path: restarts the existing prepared player at its current position.
		if (paused) {
			paused = false;
			mediaPlayer.start();
			return;
		}
		// Returns after the visibility changes above have already been applied.
		if (!new File(videoPath).exists()) {
			Toast.makeText(this, "文件路径不存在", Toast.LENGTH_LONG).show();
			return;
		}

		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(videoPath);
			mediaPlayer.setDisplay(surfaceHolder);
			// Restores the controls and resets the label, then stopPlayback releases the player.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					playButton.setVisibility(View.VISIBLE);
					pauseButton.setVisibility(View.GONE);
					previewImage.setVisibility(View.VISIBLE);
					playTimeText.setText("00:00");
					stopPlayback();
				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					// Duration in milliseconds becomes the seek max, so seek bar progress equals
					// the playback position.
					int duration = mediaPlayer.getDuration();
					seekBar.setMax(duration);
					playTimer = new Timer();
					progressTask = new TimerTask() {
						@Override
						public void run() {
							progressHandler.sendEmptyMessage(1);
						}
					};
					// First tick runs immediately, then every 500 ms, posting message 1 to
					// progressHandler.
					playTimer.schedule(progressTask, 0, 500);
					seekBar.setProgress(savedPosition);
					mediaPlayer.seekTo(savedPosition);
					savedPosition = 0;
					mediaPlayer.start();
				}
			});

			// Returns at once; playback starts only in onPrepared. An IOException from
			// setDataSource is only printed.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void handlePause() {
		pausePlayback();
		// The orientation listener is active only between handleResume and handlePause.
		orientationListener.disable();
	}

	@Override
	protected void cleanup() {
		stopPlayback();
	}

	@Override
	protected void handleResume() {
		orientationListener.enable();
	}

	/*
	 * ------------------------------------方向传感器---------------------------
	 * -----------------------------------
	 */

	private OrientationListener orientationListener;
	/**
	 * Last smoothed angle; it starts as unknown (-1) until the first real reading.
	 */
	private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	private List<RotateButton> rotatableViews;

	private void initControls() {
		rotatableViews = new ArrayList<RotateButton>();
		RotateButton detail = (RotateButton) this.findViewById(R.id.video_play_detail);
		RotateButton delete = (RotateButton) this.findViewById(R.id.video_play_delete);
		rotatableViews.add(detail);
		rotatableViews.add(delete);
		orientationListener = new OrientationListener(this);
	}

	private class OrientationListener extends OrientationEventListener {

		private OrientationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int degree) {
			// Unknown is reported when the device lies flat; the buttons keep their last rotation.
			if (degree == OrientationEventListener.ORIENTATION_UNKNOWN)
				return;

			// Buttons rotate only when the smoothed value actually changes.
			int tmp = orientation;
			orientation = CameraUtil.smoothOrientation(degree, orientation);
			if (orientation != tmp) {
				// Adding the display rotation makes the angle relative to the screen.
				int ori = orientation + CameraUtil.getDisplayRotation(VideoPlayOldActivity.this);
				// A sum of 180 or 540 is turned into 0 only when the previous value passes the
				// check. For example, tmp 270 gives 270%90=0 and 0%3=0, so ori becomes 0; tmp -1
				// gives -1, so the method returns without rotating.
				if (ori == 180 || ori == 540) {
					if (tmp == 90 || tmp % 90 % 3 == 0) {
						ori = 0;
					} else {
						return;
					}
				}

				for (RotateButton rotatableButton : rotatableViews) {
					rotatableButton.setOrientation(ori, true);
				}
			}
		}
	}
}
