package main.com.mapzone_utils_camera;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.TextView;
import android.hardware.Camera;
import android.os.Process;

import com.lorvetec_utils_camera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import app.adjunct.CameraUtil;
import app.adjunct.ExifReader;
import app.db.DatabaseManager;
import app.util.AppConfig;
import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;
import listener.PhotoListenerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Take a photo: tap the capture button, then save; the JPEG lands in the given folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.JpegCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    /** Takes the picture and taps save once the preview offers it. */
    private static void captureAndSave(CameraActivity camera) {
        camera.findViewById(R.id.camera_capture).performClick();
        waitFor(() -> camera.findViewById(R.id.camera_save).isShown());
        camera.findViewById(R.id.camera_save).performClick();
    }

    /** Robolectric's camera hands out no image; this one hands out a small JPEG. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /** The last picture handed out. */
        public static byte[] jpeg;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            parameters.set("picture-size-values", "1920x1080");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            JpegCamera.jpeg = out.toByteArray();
            jpeg.onPictureTaken(JpegCamera.jpeg, null);
        }
    }

    /**
     * From the example, on its record: the layer's photo type names the photo, the device's fix
     * goes into its EXIF and footer with the image's MD5, the layer's watermark is drawn, the
     * attachment record is written, the type's field gets the photo and the listeners are told.
     */
    @Test
    public void aPhotoOnTheRecordIsTypedPlacedStampedAndRecorded() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        List<String> told = new ArrayList<>();
        PhotoListenerRegistry.getInstance().getListeners().add((file, location, table, url, type) ->
                told.add(table + " " + url + " " + type));
        CameraActivity camera = SurveyExample.tap(example, com.draderio.R.id.btn_example_photo, CameraActivity.class);
        assertEquals("拍照(现场照片)", ((TextView) camera.findViewById(R.id.title)).getText().toString());
        SurveyExample.fix(117.123456, 31.654321);

        captureAndSave(camera);
        waitFor(() -> !AdjunctManager2.getInstance().getAdjuncts(guid).isEmpty());

        Adjunct record = AdjunctManager2.getInstance().getAdjuncts(guid).get(0);
        assertEquals(guid + "_ZHAO_PIAN", record.getMainBodyGuid());
        assertEquals("ZD_XB", record.getFeatureType());
        assertEquals(117.123456, Double.parseDouble(record.getCoorX()), 1e-9);
        assertTrue(record.getFileName().matches("0001_现场照片_\\d{14}\\.jpg"));
        File photo = new File(AppConfig.getInstance().getPhotoDir(null, null), record.getFileName());
        ExifInterface exif = new ExifInterface(photo.getPath());
        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        assertEquals(31.654321, latLong[0], 1e-4);
        assertEquals(117.123456, latLong[1], 1e-4);
        assertEquals("PHOTOSURVEY", exif.getAttribute(ExifInterface.TAG_ARTIST));
        ExifReader footer = ExifReader.parse(CameraUtil.readTrailingBytes(photo.getPath()));
        assertEquals(CameraUtil.md5Hex(JpegCamera.jpeg), footer.getMd5());
        assertEquals(31.654321, footer.getLatitude(), 1e-9);
        byte[] saved = Files.readAllBytes(photo.toPath());
        Bitmap stamped = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        int[] pixels = new int[stamped.getWidth() * stamped.getHeight()];
        stamped.getPixels(pixels, 0, stamped.getWidth(), 0, 0, stamped.getWidth(), stamped.getHeight());
        assertTrue("the watermark's yellow text", Arrays.stream(pixels).anyMatch(p -> Color.red(p) > 128 && Color.blue(p) < 64));
        assertEquals(guid + "_ZHAO_PIAN", DatabaseManager.getInstance().getTable("ZD_XB")
                .query("PK_UID = 1", null).getRow(0).getString("ZHAO_PIAN"));
        assertEquals(Collections.singletonList("ZD_XB " + guid + "_ZHAO_PIAN 1"), told);
    }

    /** A photo of the record taken without a layer after one on its layer is named by the default pattern. */
    @Test
    public void aPhotoWithoutALayerKeepsTheDefaultNamePattern() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        Intent intent = SurveyExample.click(example, com.draderio.R.id.btn_example_photo, CameraActivity.class);
        for (Intent shot : Arrays.asList(intent, new Intent(intent).putExtra("camera_picture_tableid", (String) null))) {
            int before = AdjunctManager2.getInstance().getAdjuncts(guid).size();
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, shot).setup().get();
            captureAndSave(camera);
            waitFor(() -> AdjunctManager2.getInstance().getAdjuncts(guid).size() > before);
        }
        List<Adjunct> records = AdjunctManager2.getInstance().getAdjuncts(guid);
        assertEquals("小班调查_[timestamp]", records.get(0).getAdjunctName());
        assertEquals("[mzguid]_[timestamp]", records.get(1).getAdjunctName());
    }

    /** A photo kept in the project's own folder, beside its database, is recorded there. */
    @Test
    public void aPhotoInTheProjectFolderIsRecorded() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        CameraActivity camera = SurveyExample.tapInProjectFolder(example, com.draderio.R.id.btn_example_photo, CameraActivity.class);

        captureAndSave(camera);
        waitFor(() -> !AdjunctManager2.getInstance().getAdjuncts(guid).isEmpty());
        String folder = new File(AppConfig.getInstance().getXmlPath()).getParent();
        assertTrue(new File(folder, AdjunctManager2.getInstance().getAdjuncts(guid).get(0).getPath()).exists());
    }

    @Test
    public void tapAndSaveWritesThePhoto() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File dir = Files.createTempDirectory("photos").toFile();
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra("camera_picture_dir", dir.getPath())
                .putExtra("camera_picture_name", "tree");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        captureAndSave(camera);
        waitFor(() -> dir.list().length == 1);
        assertTrue(dir.list()[0].matches("tree_\\d{14}\\.jpg"));
        assertTrue(dir.listFiles()[0].length() > 0);
    }

    /** When the photo's folder is a plain file the photo cannot be written, and no one is told it was taken. */
    @Test
    public void aPhotoThatCannotBeWrittenIsNotReported() throws Exception {
        SurveyExample.device();
        Application app = RuntimeEnvironment.getApplication();
        File occupied = Files.createTempFile("photos", "").toFile();
        List<String> told = new ArrayList<>();
        PhotoListenerRegistry.getInstance().getListeners().add((file, location, table, url, type) -> told.add(file));
        Intent intent = new Intent(app, CameraActivity.class)
                .putExtra("camera_picture_dir", occupied.getPath())
                .putExtra("camera_picture_name", "tree");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        captureAndSave(camera);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Collections.emptyList(), told);
    }
}
