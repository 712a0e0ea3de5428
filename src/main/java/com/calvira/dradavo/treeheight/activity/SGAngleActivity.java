/*
 * Shows a landscape camera preview behind an angle ruler view so the user can read an angle, and
 * hands the ruler's reading back to the screen that started it. onInit builds the layout,
 * registers this activity as the preview surface's callback and shows the help dialog unless the
 * stored flag says not to. handleResume opens the camera and starts the preview when the surface
 * is already valid; otherwise surfaceCreated starts it. handlePause and cleanup release the camera
 * and clear the field, so the next resume opens it again. The confirm button returns RESULT_OK
 * with the ruler value under "EXRAL_TREE_ANGLE".
 */
package com.calvira.dradavo.treeheight.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import camera.CameraHelper;
import camera.DialogHelper;
import camera.SettingsStore;

import com.calvira.R;
import com.calvira.dradavo.base.MzTryActivity;
import com.calvira.dradavo.error.AutoRunSafeTask;
import com.calvira.dradavo.treeheight.view.SGCycleRulerView;

/*
 * 相机倾斜角度测量仪
 *
 * */

public class SGAngleActivity extends MzTryActivity implements SurfaceHolder.Callback {


    private SGCycleRulerView rulerView;// 角度尺
    private SurfaceView surfaceView;
    private Camera camera;
    private CameraHelper cameraController;
    private DialogHelper dialogHelper;// 弹出框
    private SurfaceHolder surfaceHolder;
    /**
     * Value "1" suppresses the help dialog; onInit overwrites this default with the stored
     * setting.
     */
    private String annotationFlag = "1";
    /**
     * Holds the activity itself, because inside AutoRunSafeTask bodies the run_try parameter named
     * context hides the outer field.
     */
    private Context context2;

    private void initViews() {
        rulerView = (SGCycleRulerView) findViewById(R.id.ac_angle_view);
        surfaceView = (SurfaceView) findViewById(R.id.ac_angle_surfaceView);
        surfaceHolder = surfaceView.getHolder();
        // Registering here makes the surface callbacks below responsible for starting and
        // restarting the preview.
        surfaceHolder.addCallback(this);
        cameraController = CameraHelper.getInstance();

    }

    /**
     * 界面数据与控件的初始化，未设置不再提示时弹出帮助说明。
     */
    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.sg_activity_angle);
        context2 = SGAngleActivity.this;
        initViews();
        dialogHelper = new DialogHelper();
        // Any stored value other than "1", including a missing one, leads to the help dialog
        // below.
        annotationFlag = SettingsStore.getSetting(this, "SHARE_ISSHOW_ANNOTE");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (!"1".equals(annotationFlag)) {
            dialogHelper.showAngleHelpDialog(this);
        }
    }

    /**
     * 释放相机资源。
     */
    @Override
    protected void cleanup() throws Exception {

        if (camera != null) {
            cameraController.releaseCamera(camera);
        }
        // Clearing the field lets handleResume see that the camera has to be reopened.
        camera = null;
        super.cleanup();

    }

    /**
     * 暂停时释放相机资源。
     */
    @Override
    protected void handlePause() throws Exception {
        if (camera != null) {
            cameraController.releaseCamera(camera);
        }
        camera = null;
        super.handlePause();
    }

    /**
     * 恢复时重新打开相机并开始预览。
     */
    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
        if (camera == null) {//camera为空则初始化
            camera = cameraController.openCamera();
            // The preview is started here only when the surface is valid; otherwise surfaceCreated
            // starts it once the surface is ready.
            if (surfaceHolder != null && surfaceHolder.getSurface().isValid()) {
                cameraController.initParameters(this, camera, surfaceView);
                cameraController.startPreview(this, camera, surfaceHolder);
            }
        }
    }

    /**
     * 点击事件
     */
    public void mOnClick(final View view) {
        // The click handling runs as the run_try body of an AutoRunSafeTask; the branch is picked
        // by the clicked view's id, and ids that match no branch do nothing.
        new AutoRunSafeTask(context) {
            @Override
            public void run_try(Context context) throws Exception {
                int id = view.getId();
                if (id == R.id.ac_angle_back) {

                    finish();

                } else if (id == R.id.ac_angle_help) {

                    dialogHelper.showAngleHelpDialog(context2);

                } else if (id == R.id.ac_angle_sure) {

                    // The angle goes on the launching intent under "EXRAL_TREE_ANGLE", the key
                    // SGMeasureActivity reads in handleActivityResult.
                    SGAngleActivity.this.setResult(Activity.RESULT_OK, getIntent().putExtra("EXRAL_TREE_ANGLE", rulerView.getKedu()));

                    finish();
                }
            }
        };
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {

        new AutoRunSafeTask(context) {
            @Override
            public void run_try(Context context) throws Exception {
                // The preview is stopped before the parameters are applied again for the new
                // surface size, then restarted on the changed holder.
                camera.stopPreview();
                cameraController.initParameters(context2, camera, surfaceView);
                cameraController.startPreview(SGAngleActivity.this, camera, holder);
            }
        };
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        new AutoRunSafeTask(context) {

            @Override
            public void run_try(Context context) throws Exception {
                cameraController.initParameters(context2, camera, surfaceView);
                cameraController.startPreview(SGAngleActivity.this, camera, holder);
            }
        };
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraController.releaseCamera(camera);
    }

}
