package com.lorvetec.camera.activity;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctBusiness;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.callback.ViewClickHandler;
import bean.AdjunctDataBean;

/**
 * Takes photos for one record, or for the default attachment business when the caller names none.
 * The record, the attachment settings and where the photos go come from the attachment business
 * registered for the table id (extras "TableId", "DataId", "ClassifyId", else the business's
 * first classify; "showTips" shows which class the photos are taken for). Each photo is checked
 * by the business (beforeSaveAdjunct, onSaveAdjunct), written to the attachment's path and added
 * to the record's attachment model.
 */
public class MzCameraActivity extends MzTitleBarActivity implements SurfaceHolder.Callback {

    public static final String EXTRA_TABLE_ID = "TableId";
    public static final String EXTRA_DATA_ID = "DataId";
    public static final String EXTRA_CLASSIFY_ID = "ClassifyId";
    public static final String EXTRA_SHOW_TIPS = "showTips";

    private IAdjunctBusiness business;
    private AdjunctDataBean dataBean;
    private AdjunctSettings settings;
    private AdjunctSettings.AdjunctClassify classify;
    private Camera camera;
    private int cameraOrientation;
    private boolean taking;
    private Button shutterButton;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        String tableId = getIntent().getStringExtra(EXTRA_TABLE_ID);
        String dataId = getIntent().getStringExtra(EXTRA_DATA_ID);
        String classifyId = getIntent().getStringExtra(EXTRA_CLASSIFY_ID);
        business = AdjunctManager.getInstance().getAdjunctBusiness(tableId);
        if (business == null) {
            Toast.makeText(this, "没有找到附件所属的记录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        dataBean = business.getDataBean();
        if (!TextUtils.isEmpty(dataId) && (dataBean == null || !dataId.equals(dataBean.getDataId()))) {
            Toast.makeText(this, "附件所属的记录已改变", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        settings = business.getAdjunctSettings();
        classify = settings == null ? null : settings.getClassify(classifyId);
        // Without a classify id the photos go to the business's first classify.
        if (classify == null && classifyId == null && settings != null && settings.getAdjunctClassify() != null
                && !settings.getAdjunctClassify().isEmpty()) {
            classify = settings.getAdjunctClassify().get(0);
        }
        setTitle(classify == null ? "拍照" : classify.getClassifyName());
        if (getIntent().getBooleanExtra(EXTRA_SHOW_TIPS, false) && classify != null) {
            Toast.makeText(this, "当前拍摄：" + classify.getClassifyName(), Toast.LENGTH_LONG).show();
        }

        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shutterButton = new Button(this);
        shutterButton.setText("拍照");
        shutterButton.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                takePicture();
            }
        });
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        buttonParams.bottomMargin = (int) (24 * getResources().getDisplayMetrics().density);
        root.addView(shutterButton, buttonParams);
        contentContainer.addView(root, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        business.onCameraActivityCreate(this, true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no back camera");
            }
            cameraOrientation = displayOrientation();
            camera.setDisplayOrientation(cameraOrientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(cameraOrientation);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * The rotation of the back camera's picture for the current screen orientation.
     */
    private int displayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        shutterButton.setEnabled(false);
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera cam) {
                savePicture(data);
                taking = false;
                shutterButton.setEnabled(true);
                if (camera != null) {
                    camera.startPreview();
                }
            }
        });
    }

    private void savePicture(byte[] data) {
        IAdjunct adjunct = business.createAdjunctBean(dataBean, classify, AdjunctType.PICTURE);
        if (adjunct == null || !business.beforeSaveAdjunct(this, dataBean, settings, adjunct)) {
            return;
        }
        adjunct.setCreateTime(System.currentTimeMillis());
        if (!business.onSaveAdjunct(this, data, settings, adjunct, dataBean)) {
            return;
        }
        File file = new File(adjunct.getAdjunctPath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Toast.makeText(this, "无法创建照片目录", Toast.LENGTH_SHORT).show();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存照片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without a record the business keeps the photo itself (onSaveAdjunct).
        IAdjunctModel model = dataBean == null ? null : dataBean.getAdjunctModel();
        if (model != null) {
            model.addAdjunct(dataBean, classify, adjunct);
        }
        Toast.makeText(this, "照片已保存", Toast.LENGTH_SHORT).show();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void cleanup() throws Exception {
        releaseCamera();
        if (business != null) {
            business.onCameraActivityDestroy();
        }
        super.cleanup();
    }
}
