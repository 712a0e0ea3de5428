/*
 * Plays one video file in a loop on a given SurfaceView, reusing a single MediaPlayer across
 * calls. playVideo resets or creates the player, attaches the surface, and prepares synchronously,
 * so the call blocks until buffering finishes and then onPrepared starts playback. stopVideo stops
 * and releases the player only while it is playing.
 */
package media;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoPlayer implements MediaPlayer.OnCompletionListener {

  private MediaPlayer mediaPlayer;
  private SurfaceView surfaceView;

  public VideoPlayer(SurfaceView surfaceView) {
    this.surfaceView = surfaceView;
  }

  private MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      mp.setOnVideoSizeChangedListener(null);
      applyVideoSize(width, height);
    }
  };

  @SuppressLint("NewApi")
  public void playVideo(String filePath) {
    // A second call resets the existing player to idle so a new data source can be set.
    if (mediaPlayer == null) {
      mediaPlayer = new MediaPlayer();
    } else {
      mediaPlayer.reset();
    }
    try {
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setDataSource(filePath);
      mediaPlayer.setSurface(surfaceView.getHolder().getSurface());
      mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
      mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          mp.start();
        }
      });
      mediaPlayer.setLooping(true);
      // Synchronous prepare blocks the calling thread; IOException is logged and the player is
      // left unprepared.
      mediaPlayer.prepare();// 进行缓冲
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void stopVideo() {
    // A player that exists but is not playing is neither stopped nor released here.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.stop();
      mediaPlayer.release();// 释放
      mediaPlayer = null;
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
  }

  private void applyVideoSize(int videoWidth, int videoHeight) {

  }

}
