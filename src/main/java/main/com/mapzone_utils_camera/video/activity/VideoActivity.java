/*
 * Hosts a full-screen recording screen built around VideoView. At start-up it reads the target
 * folder, name and record keys from the launching intent and builds the output .mp4 path. It then
 * configures the view once storage, microphone and camera permissions are granted, either at once
 * or in the permission callback. When the view reports a finished recording, the file is saved as
 * an attachment record with location info, and registered listeners are notified. Locating runs
 * between start and stop, and the view is resumed and paused along with the activity.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.Manifest;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.ViewClickHandler;
import app.camera.CameraListener;
import app.camera.ClickListener;
import app.camera.ErrorListener;
import capture.CapturedPhoto;
import app.adjunct.PhotoConfig;
import app.photo.PhotoUtils;
import app.util.AppConfig;
import app.util.ScreenAdapter;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.base.MzTryActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import listener.PhotoListenerRegistry;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.video.view.VideoView;

public class VideoActivity extends MzTryActivity {

    public static final String TAG = "VideoActivity";

    public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Output path handed to VideoView. It stays empty until parseIntentExtras sets it from
     * videoFile, so that parsing must run before initVideoView.
     */
    private String savePath = "";
    /**
     * Capture mode passed to VideoView. initVideoView compares it only with 259 and 258 to choose
     * the hint, and any other value gets the tap-to-photo hint. No intent extra sets it, so here
     * it stays 258.
     */
    private int features = 258;
    // 图片保存的文件名字是否唯一，如果为0则要加系统时间
    private int nameUnique = 0;
    private String pictureGuid = null;
    private String pictureDir;
    private String pictureName;
    private CapturedPhoto videoFile;
    private String pictureTableId;
    /**
     * Attachment folder name, starting with the same default text. parseIntentExtras replaces it
     * with the first path segment of a custom picture directory.
     */
    private String adjunctDir = "附件";


    private ServiceConnection serviceConnection;

    private boolean serviceBound = false;

    private VideoView videoView;


    /**
     * One handler serves both the title-bar back icon and its surrounding row, so a tap on either
     * closes the screen.
     */
    private ViewClickHandler backClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int viewId = v.getId();
            final int backId = R.id.video_title_back;
            final int backLine = R.id.video_title_back_ll;
            if (viewId == backLine || viewId == backId) {
                // 点击了返回按钮
                finish();
            }
        }
    };

    /**
     * Below Android 6 permissions are granted at install time, so the view is set up directly.
     * Otherwise it is set up here only if all three permissions are already held. The request path
     * defers setup to onRequestPermissionsResult, which matches the same request code 100.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int r1 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);// 写SD卡权限
            int r2 = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int r3 = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);// 拍照权限
            if (r1 != android.content.pm.PackageManager.PERMISSION_GRANTED || r2 != android.content.pm.PackageManager.PERMISSION_GRANTED || r3 != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // 缺少权限时申请所需权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100);
            } else {
                initVideoView();
            }
        } else {
            initVideoView();
        }
    }

    /**
     * Reached from checkPermissions or from the permission result. The view's save path must
     * therefore already have been filled by parseIntentExtras.
     */
    private void initVideoView() {
        // 初始化视频控件
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setSaveVideoPath(savePath);
        videoView.setFeatures(features);
        // With the default 258 the hint reads long-press to record. 259 gives tap for a photo and
        // long-press for a video.
        if (this.features == 259) {
            videoView.setTip("轻触拍照，长按摄像");
        } else if (this.features == 258) {
            videoView.setTip("长按摄像");
        } else {
            videoView.setTip("轻触拍照");
        }
        // 设置视频质量
        videoView.setMediaQuality(1600000);
        videoView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(VideoActivity.this, "请检查是否开启相机权限", Toast.LENGTH_SHORT).show();
            }
        });
        // JCameraView监听：录好的视频如拍照界面的视频一样写入附件记录并通知监听者
        videoView.setJCameraLisenter(new CameraListener() {
            @Override
            public void onVideoRecorded(String path) {
                // The shared location is read when the recording completes, not when it starts.
                Location location = PhotoConfig.location;
                // The configured takePictureInfo string, or empty if it is unset, is combined with
                // the location into the info text stored with the record.
                String info = PhotoUtils.buildLocationJson(AppConfig.getInstance().getStringOrEmpty("takePictureInfo"), location);
                PhotoUtils.savePhotoAndRecord(path, location, pictureTableId, pictureGuid, info);
                // Listeners receive the same path, location and record keys that were just saved,
                // with type 2.
                PhotoListenerRegistry.getInstance().notifyTaken(path, location, pictureTableId, pictureGuid, 2);
            }
        });
        // 两侧按钮关闭界面
        videoView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        videoView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });

    }


    private void bindBackButtons() {
        final LinearLayout backLine = (LinearLayout) findViewById(R.id.video_title_back_ll);
        final View backView = findViewById(R.id.video_title_back);
        backLine.setOnClickListener(backClickListener);
        backView.setOnClickListener(backClickListener);
    }

    /**
     * Copies launch extras into fields. With no intent or no extras it returns early, which leaves
     * savePath empty and videoFile null.
     */
    private void parseIntentExtras() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        pictureDir = bundle.getString("camera_picture_dir");
        pictureName = bundle.getString("camera_picture_name");
        nameUnique = bundle.getInt("camera_picture_name_unique");
        pictureTableId = bundle.getString("camera_picture_tableid");
        pictureGuid = bundle.getString("camera_picture_guid");
        // When no folder is given, a fixed subfolder of the public DCIM directory is used and
        // created if missing. The path ends with a separator so the file name can be appended.
        if (TextUtils.isEmpty(pictureDir)) {
            String parentDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/mapzone3/视频/";
            File dir = new File(parentDirectory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            pictureDir = dir.getAbsolutePath() + File.separator;
        } else {
            // For a custom folder, the project folder (the parent of the configured XML path) is
            // stripped and the first remaining segment is kept. Example: parent /a/proj and
            // pictureDir /a/proj//media/2/ give media/2/, then media. An empty result falls back
            // to the default name.
            String absXmlFile = new File(AppConfig.getInstance().getXmlPath()).getParent();
            String _r = pictureDir.replace("//", "/").replace(absXmlFile + "/", "");
            adjunctDir = _r;
            adjunctDir = _r.indexOf("/") < 0 ? _r : _r.substring(0, _r.indexOf("/"));
            adjunctDir = TextUtils.isEmpty(adjunctDir) ? "附件" : adjunctDir;
        }

        // A missing name becomes a random UUID.
        if (TextUtils.isEmpty(pictureName)) {
            pictureName = UUID.randomUUID().toString();
        }
        SimpleDateFormat format = new SimpleDateFormat(TAKE_PHOTO_DATE_FORMAT);
        // nameUnique 0, which is also what getInt returns when the extra is absent, appends the
        // capture time. Name p1 becomes p1_yyyyMMddHHmmss.mp4 in pictureDir, while any other value
        // keeps the name unchanged.
        String file = nameUnique == 0 ? pictureName + "_" + format.format(new Date()) : pictureName;
        videoFile = new CapturedPhoto(pictureDir + file + ".mp4");
        // The date is formatted a second time, so it can differ from the file name's stamp if a
        // second boundary passes between the two calls.
        videoFile.setDateTime(format.format(new Date()));
        savePath = videoFile.getPath();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        ScreenAdapter.adapt(this);
        super.setContentView(R.layout.activity_video);
        parseIntentExtras();
        bindBackButtons();
        checkPermissions();
    }

    @Override
    protected void cleanup() {
        // unbindService is called only when the bound flag is set.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void handleResume() {
        ScreenAdapter.adapt(this);
        // videoView stays null until permissions are granted, hence the null checks here and in
        // handlePause.
        if (videoView != null) {
            videoView.onResume();
        }

    }

    @Override
    protected void handleStop() {
        // Locating runs only while the screen is visible: it is started in handleStart and stopped
        // here.
        CameraBaseActivity.stopLocating(this);
    }

    @Override
    protected void handleStart() {
        CameraBaseActivity.startLocating(this);
        // Immersive sticky full screen hides the status and navigation bars. The stable layout
        // flags keep content from jumping when the bars reappear on a swipe. The flags are
        // reapplied on every start.
        int uiOptions =  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Counts denials among the three permissions in the order they were requested. The view is
        // set up only when none is denied; otherwise the user is told to grant them in settings,
        // and the screen stays without a camera view.
        switch (requestCode) {
            case 100:
                if (grantResults.length >= 1) {
                    // 被拒绝的权限个数
                    int n = 0;
                    if (!(grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        n = n + 1;
                    }
                    if (!(grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                        n = n + 1;
                    }
                    if (!(grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                        n = n + 1;
                    }
                    if (n == 0) {
                        // 初始化视频控件
                        initVideoView();
                    } else {
                        Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void handlePause() {
        if (videoView != null) {
            videoView.onPause();
        }
    }
}
