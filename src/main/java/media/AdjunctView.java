/*
 * Shows one attachment as either a picture or a video, all inside one inflated layout. setData
 * stores the attachment and switches the visible widgets with setType. refreshAdjunct then shows a
 * placeholder, starts a download, or loads the local file at once. Pictures are decoded with a
 * sample size based on this view's size, so they need a non-zero layout; videos show a still frame
 * until the play control builds a MediaPlayer on the VideoView's surface. Playback state is shared
 * by playState, playPosition, mediaPlayer and a Timer that updates the seek bar through
 * progressHandler.
 */
package media;

import app.adjunct.AdjunctDownloader;
import app.adjunct.CameraUtil;
import app.callback.MessageHandler;
import app.callback.ViewClickHandler;
import com.calvira.dradavo.error.SafeTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import layout.VideoLayoutUtil;
import model.VideoAdjunct;

/**
 * 类描述: 图片 视频 公用界面
 */
@SuppressLint("ValidFragment")
public class AdjunctView extends FrameLayout {

  /**
   * Set by setData; the refresh, playback and delayed picture loads all read its path, so setData
   * must run before any of them.
   */
  private IAdjunct adjunct;
  private AdjunctType adjunctType = AdjunctType.PICTURE;
  private final ImageView pictureView;//主体imageview
  private final ImageView previewView;//视频预览图
  private final VideoView videoView;
  private final ImageView playButton;
  private final SeekBar seekBar;
  private final TextView timeView;
  private TextView totalTimeView;
  private MediaPlayer mediaPlayer;
  private Timer timer;
  /**
   * Only 0 counts as playing: the click listener pauses on 0 and starts on any other value.
   */
  private int playState = 1;//0.播放中;1.未播放
  /**
   * Milliseconds saved by pausePlayback and restored in onPrepared, so a paused video resumes
   * where it stopped; resetPlayback sets it back to 0.
   */
  private int playPosition = 0;
  /**
   * Download callbacks draw the fetched file into this view only while this is 0; setType(PICTURE)
   * sets it through setPictureMode and restoreVideo sets it to 1.
   */
  private int loadMode = 1;//0.图片模式;1.视频
  /**
   * Optional outside listener; told of download results, and also of success when the file is
   * already on disk.
   */
  private AdjunctDownloader.DownloadListener activityDownloadAdjunctListen;


  private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      // Unregisters itself so the layout is adjusted once per prepared player, on its first size
      // report; preparePlayer registers it again for each play.
      mp.setOnVideoSizeChangedListener(null);
      adjustVideoSize(width, height);
    }
  };

  private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

      // Kept so preparePlayer can attach the player to this surface; while it is null,
      // preparePlayer stops after setting the data source.
      surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
  };
  public SurfaceHolder surfaceHolder;

  private Handler progressHandler = new MessageHandler(null) {
    @Override
    public void processMessage(Message msg) {
      setContext(AdjunctView.this.getContext());
      // Messages queued before resetPlayback cancelled the timer can still arrive after the player
      // is released and nulled, hence the check.
      if (mediaPlayer != null) {
        // Position is in milliseconds, the same unit as the seek bar maximum set from the duration
        // in onPrepared.
        int position = mediaPlayer.getCurrentPosition();
        seekBar.setProgress(position);
        timeView.setText(VideoAdjunct.formatTime(position));
      }
    }
  };

  private ViewClickHandler playClickListener = new ViewClickHandler() {
    @Override
    public void onClick_try(View v) {
      if (playState == 0) {
        pausePlayback();
      } else {
        startPlayback();
      }
    }

  };

  public AdjunctView(Context context) {
    super(context);

    LayoutInflater
            .from(context)
            .inflate(R.layout.view_adjunct_layout, this, true);

    pictureView = (ImageView) findViewById(R.id.im_show_picture_adjunct_view);
    previewView = (ImageView) findViewById(R.id.im_preview_picture_adjunct_view);
    videoView = (VideoView) findViewById(R.id.vv_play_video_adjunct_view);

    playButton = (ImageView) findViewById(R.id.im_play_button_adjunct_view);
    // The area around the play button toggles playback too.
    View playButtonProgressLayout = findViewById(R.id.fl_play_button_progress_adjunct_layout);

    timeView = (TextView) findViewById(R.id.tv_play_time_adjunct_view);
    totalTimeView = (TextView) findViewById(R.id.tv_total_time_adjunct_view);
    seekBar = (SeekBar) findViewById(R.id.sb_zoom_control_adjunct_view);

    playButton.setOnClickListener(playClickListener);
    playButtonProgressLayout.setOnClickListener(playClickListener);

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeking happens only when the drag ends, so the player is not asked to seek for every
        // intermediate progress value.
        if (mediaPlayer != null) {
          int progress = seekBar.getProgress();
          mediaPlayer.seekTo(progress);
          timeView.setText(VideoAdjunct.formatTime(progress));
        }
      }
    });

  }

  private AdjunctDownloader.DownloadListener downloadListener = new AdjunctDownloader.DownloadListener() {
    @Override
    public void onSuccess(IAdjunct adjunct) {
      // In video mode this view is left as it is, and only the outside listener hears of the
      // download.
      if (loadMode == 0) {
        if (adjunct.getAdjunctType() == AdjunctType.PICTURE) {
          loadPictureInto(pictureView, adjunct.getAdjunctPath());
        } else {
          //预览
          Bitmap pictureBitmap = loadVideoFrame(adjunct.getAdjunctPath());
          if (pictureBitmap != null) {
            previewView.setImageBitmap(pictureBitmap);
          }
        }
      }

      if (activityDownloadAdjunctListen != null) {
        activityDownloadAdjunctListen.onSuccess(adjunct);
      }
    }

    @Override
    public void onError(int code, String message, IAdjunct adjunct) {
      if (activityDownloadAdjunctListen != null) {
        activityDownloadAdjunctListen.onError(code, message, adjunct);
      }
    }
  };

  /**
   * 设置数据并刷新显示
   */
  public void setData(IAdjunct adjunct) {
    this.adjunct = adjunct;
    // setType runs first so loadMode and widget visibility are already set when refreshAdjunct or
    // the download callback loads content.
    setType(adjunct.getAdjunctType());
    refreshAdjunct();
  }


  private void refreshAdjunct() {
    String adjunctPath = adjunct.getAdjunctPath();

    // An empty path shows the download path through Glide, with the empty-grid image on error; a
    // non-empty missing path is downloaded and shown from downloadListener; an existing file has
    // its info completed and the outside listener is told at once.
    if (!new File(adjunctPath).exists()) {//文件不存在
      if (TextUtils.isEmpty(adjunctPath)) {
        //设置为占位图片..
        pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Glide.with(getContext()).load(adjunct.getDownloadAdjunctPath())
                .error(R.drawable.image_grid_empty)
                .into(pictureView);
      } else {
        //需要下载的图片
        pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
        AdjunctDownloader.downloadAdjunct(getContext(), adjunct, downloadListener);
      }
    } else {//文件已经存在，补全数据
      CameraUtil.fillAdjunctInfo(adjunct);
      if (activityDownloadAdjunctListen != null) {
        activityDownloadAdjunctListen.onSuccess(adjunct);
      }
    }
    // Runs in every case; when the file is not yet on disk both loaders return without drawing,
    // and the download callback shows it later.
    switch (adjunctType) {
      case PICTURE:
        // loadPictureInto divides by the view size, so it is skipped before layout; onSizeChanged
        // loads the picture once a size is known.
        if (getWidth() > 0 && adjunct != null) {
          loadPictureInto(pictureView, adjunct.getAdjunctPath());
        }
        break;
      case VIDEO:
        if (adjunct != null) {
          Bitmap pictureBitmap = loadVideoFrame(adjunct.getAdjunctPath());
          if (pictureBitmap != null) {
            previewView.setImageBitmap(pictureBitmap);
          }
        }
        break;
      default:
        break;
    }
  }

  // 视频播放调整尺寸
  private void adjustVideoSize(int vidioWidth, int vidioHeight) {
    int frameWidth = getWidth();
    int frameHeight = getHeight();

    // Example: a 1920x1080 video gives about 1.78 and a 1080x1920 frame 0.5625; only unequal
    // ratios get new layout params from VideoLayoutUtil.
    float videoRatio = 1.0f * vidioWidth / vidioHeight;
    float previewRatio = 1.0f * frameWidth / frameHeight;

    if (videoRatio == previewRatio) {
      return;
    }

    ViewGroup.LayoutParams layoutParams = VideoLayoutUtil.fitLayoutParams(videoView, frameWidth, frameHeight, vidioWidth, vidioHeight);

    videoView.setLayoutParams(layoutParams);
  }

  // 获取视频预览帧
  private Bitmap loadVideoFrame(String filePath) {
    Bitmap bitMap = null;
    File file = new File(filePath);
    // Returns null for a missing file, and callers then keep whatever preview was shown before.
    if (!file.exists()) {
      return bitMap;
    }

    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(filePath);
      // A negative time lets the retriever return any frame it treats as representative, taken at
      // the nearest sync frame.
      bitMap = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    } finally {
      try {
        // Released in finally so the retriever is freed even when setDataSource throws; that
        // exception still reaches the caller.
        retriever.release();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bitMap;
  }


  public void setState(int state) {
    this.playState = state;

    ImageView imStatus = (ImageView) findViewById(R.id.im_play_state_adjunct_layout);
    // State 0 hides the still preview and the play button so the video surface shows; state 1 only
    // shows the button, so callers that need the preview show it again, as onCompletion does.
    // Other values only change playState.
    if (state == 0) {
      previewView.setVisibility(View.GONE);
      playButton.setVisibility(View.GONE);
      imStatus.setImageResource(R.drawable.ic_play_pause);
    } else if (state == 1) {
      playButton.setVisibility(View.VISIBLE);
      imStatus.setImageResource(R.drawable.ic_play_start);
    }
  }

  public void setType(AdjunctType type) {
    adjunctType = type;

    switch (type) {
      case PICTURE:
        findViewById(R.id.camera_seek_container).setVisibility(View.GONE);
        pictureView.setVisibility(View.VISIBLE);
        previewView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // Picture mode also lets download callbacks draw the fetched file.
        setPictureMode();
        break;
      case VIDEO:
        findViewById(R.id.camera_seek_container).setVisibility(View.VISIBLE);
        pictureView.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        // The old holder is cleared so playback waits for this surface's own surfaceCreated
        // callback, unless the surface already exists.
        surfaceHolder = null;
        videoView.getHolder().addCallback(surfaceCallback);
        if (videoView.getHolder().getSurface() != null && videoView.getHolder().getSurface().isValid()) {
          surfaceHolder = videoView.getHolder();
        }
        break;
      default:
        break;
    }
  }

  public void restoreVideo() {
    if (adjunctType == AdjunctType.VIDEO) {
      // Leaves picture mode so later download callbacks do not draw, then stops and frees any
      // player.
      loadMode = 1;
      resetPlayback();
    }
  }

  private void resetPlayback() {
    if (adjunctType == AdjunctType.VIDEO) {
      setState(1);

      seekBar.setProgress(0);
      timeView.setText("00:00");

      playPosition = 0;
      if (mediaPlayer != null) {
        // The timer is cancelled only while a player exists, and before the player is released, so
        // no new progress ticks read a stopped player.
        if (timer != null) {
          timer.cancel();
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Waits 300 ms after a size change before loading, and the loader reads the width and height
    // at run time; adjunct must already be set.
    if (adjunctType == AdjunctType.PICTURE && w > 0 && h > 0) {
      this.postDelayed(new SafeTask(getContext()) {
        @Override
        public void execute() {
          loadPictureInto(pictureView, adjunct.getAdjunctPath());
        }
      }, 300);

    }
  }

  private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

    // 视频播放完毕
    @Override
    public void onCompletion(MediaPlayer mp) {
      // setState(1) inside resetPlayback does not show the preview, so it is shown here first.
      previewView.setVisibility(View.VISIBLE);
      resetPlayback();
    }
  };

  private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
    // 视频装载完毕
    @Override
    public void onPrepared(MediaPlayer mp) {
      startProgressTimer();

      // The duration in milliseconds becomes the seek bar maximum, so progress, seekTo and
      // formatTime all use that unit.
      int duration = mediaPlayer.getDuration();
      seekBar.setMax(duration);
      totalTimeView.setText(VideoAdjunct.formatTime(duration));

      // 恢复之前的播放进度
      seekBar.setProgress(playPosition);
      // Each play rebuilds the player through preparePlayer, so the position is restored here: 0
      // for a fresh start, or the value saved by pausePlayback.
      mediaPlayer.seekTo(playPosition);

      mediaPlayer.start();
    }

    private void startProgressTimer() {
      // Cancelling the previous timer keeps a single timer sending updates.
      if (timer != null) {
        timer.cancel();
      }
      timer = new Timer();
      TimerTask task = new TimerTask() {
        @Override
        public void run() {
          // The Timer runs on its own thread, so it only sends a message and the handler updates
          // the views.
          progressHandler.sendEmptyMessage(1);
        }
      };
      // Starts at once and repeats every 100 ms.
      timer.schedule(task, 0, 100);
    }
  };

  // 视频播放
  private void preparePlayer(String filePath) {
    try {
      // One player is reused; reset returns it to the idle state so setDataSource can be called
      // again.
      if (mediaPlayer == null) {
        mediaPlayer = new MediaPlayer();
      } else {
        mediaPlayer.reset();
      }

      mediaPlayer.setDataSource(filePath);
      // Without a surface the player keeps only its data source and is not prepared, so playback
      // does not begin.
      if (surfaceHolder == null) {
        return;
      }
      mediaPlayer.setSurface(surfaceHolder.getSurface());
      mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
      mediaPlayer.setOnCompletionListener(completionListener);
      mediaPlayer.setOnPreparedListener(preparedListener);
      // Preparation is asynchronous; preparedListener then restores the position and starts the
      // video.
      mediaPlayer.prepareAsync();

    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void pausePlayback() {
    setState(1);
    // The position is saved only while the video is actually playing; a pause during preparation
    // keeps the previous value.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      playPosition = mediaPlayer.getCurrentPosition();
      mediaPlayer.pause();
    }
  }

  private void startPlayback() {
    if (adjunct != null) {
      String filePath = adjunct.getAdjunctPath();
      File file = new File(filePath);
      if (!file.exists()) {
        Toast.makeText(getContext(), "视频文件不存在。", Toast.LENGTH_SHORT).show();
      } else {
        // The state switches to playing before the asynchronous prepare, so the play button hides
        // at once.
        setState(0);
        preparePlayer(adjunct.getAdjunctPath());
      }
    }
  }

  /**
   * 加载图片到指定的ImageView
   * 1.自动获取原图尺寸，压缩到合适的size。
   * 2.调到控件尺寸
   */
  private void loadPictureInto(ImageView imageView, String filePath) {
    if (TextUtils.isEmpty(filePath)) {
      return;
    }
    if (!new File(filePath).exists()) {
      return;
    }
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The first pass reads only the image dimensions into options, without allocating pixels.
      options.inJustDecodeBounds = true;

      BitmapFactory.decodeFile(filePath, options);

      // Example: a 4000x3000 image in a 1000x1000 view gives scales 4 and 3, and the larger one,
      // 4, is used so that both sides fit.
      float widthScale = options.outWidth / (float) getWidth();
      float heightScale = options.outHeight / (float) getHeight();

      float scale = Math.max(widthScale, heightScale);

      // Rounded to the nearest integer, so a scale of 2.4 samples by 2 and a scale of 4 decodes
      // the example image at 1000x750.
      options.inSampleSize = Math.round(scale);//四舍五入

      ViewGroup.LayoutParams lp = imageView.getLayoutParams();
      // Images no larger than the view keep their own pixel size; larger ones are shrunk by the
      // exact float scale, so 4000x3000 at scale 4 becomes 1000x750.
      if (scale <= 1F) {
        lp.width = options.outWidth;
        lp.height = options.outHeight;
      } else {
        lp.width = (int) (options.outWidth / scale);
        lp.height = (int) (options.outHeight / scale);
      }
      imageView.setLayoutParams(lp);

      options.inJustDecodeBounds = false;
      Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

      imageView.setImageBitmap(bitmap);
    } catch (Exception e) {
      // Any decode or layout failure is logged, and the view keeps its previous image.
      e.printStackTrace();
    }

  }

  public void setActivityDownloadAdjunctListen(AdjunctDownloader.DownloadListener activityDownloadAdjunctListen) {
    this.activityDownloadAdjunctListen = activityDownloadAdjunctListen;
  }

  /**
   * 设置为图片模式
   */
  public void setPictureMode() {
    loadMode = 0;
  }
}
