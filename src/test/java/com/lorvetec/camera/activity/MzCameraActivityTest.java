package com.lorvetec.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import cn.dradavo.lincao.portal.PortalHome;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.draderio.mapzone.example.SurveyExample;
import com.lorvetec.common.R;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.NewFormMainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import app.db.DatabaseManager;
import form.model.LocalAdjunctBusiness;
import main.com.mapzone_utils_camera.CameraActivityTest;
import model.DbUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The forms program's 拍照: the camera opens on the hub's photo classify and takes photos into the
 * hub's attachment model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class, shadows = CameraActivityTest.JpegCamera.class)
public class MzCameraActivityTest {

    @Test
    public void theHubsCameraTakesPhotosIntoItsClassify() {
        SurveyExample.device();
        NewFormMainActivity hub = Robolectric.buildActivity(NewFormMainActivity.class).setup().get();
        hub.findViewById(R.id.btn_take_photo).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        MzCameraActivity camera = Robolectric.buildActivity(MzCameraActivity.class, intent).setup().get();
        assertEquals("当前拍摄：照片", ShadowToast.getTextOfLatestToast());

        SurfaceView preview = (SurfaceView) PortalHome.find(camera.getWindow().getDecorView(), v -> v instanceof SurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        PortalHome.find(camera.getWindow().getDecorView(), v -> v instanceof Button && "拍照".equals(((Button) v).getText().toString()))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("照片已保存", ShadowToast.getTextOfLatestToast());
        List<IAdjunct> photos = AdjunctManager.getInstance().getDefaultAdjunctBusiness().getAdjunctModel()
                .getAdjunctCache().get("photo");
        assertEquals(1, photos.size());
        File photo = new File(photos.get(0).getAdjunctPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "NewForm/照片"), photo.getParentFile());
        assertTrue(photo.length() > 0);
    }

    /** The camera closes when no business is registered, or when its record is not the caller's. */
    @Test
    public void withoutItsBusinessOrItsRecordTheCameraCloses() throws Exception {
        Field instance = AdjunctManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent intent = new Intent().putExtra(MzCameraActivity.EXTRA_TABLE_ID, "ZD_XB");
        assertTrue(Robolectric.buildActivity(MzCameraActivity.class, intent).setup().get().isFinishing());
        assertEquals("没有找到附件所属的记录", ShadowToast.getTextOfLatestToast());

        LocalAdjunctBusiness business = new LocalAdjunctBusiness(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        business.setDataBean(new DbUploader("ZD_XB", DatabaseManager.getInstance().getTable("ZD_XB").query("PK_UID = 1", null).getRow(0)));
        AdjunctManager.getInstance().registerAdjunctBusiness("ZD_XB", business);
        intent.putExtra(MzCameraActivity.EXTRA_DATA_ID, "6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a62");
        assertTrue(Robolectric.buildActivity(MzCameraActivity.class, intent).setup().get().isFinishing());
        assertEquals("附件所属的记录已改变", ShadowToast.getTextOfLatestToast());
    }
}
