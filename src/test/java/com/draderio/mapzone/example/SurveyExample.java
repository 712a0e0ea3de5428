package com.draderio.mapzone.example;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.calvira.dradavo.base.adjunct.AdjunctManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;

import app.adjunct.PhotoConfig;
import app.util.AppConfig;
import listener.PhotoListenerRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test help for the library example: a device with a back camera, storage and location granted,
 * the example opened on its record, and the screens its buttons open.
 */
public final class SurveyExample {

    private SurveyExample() {
    }

    /** Resets the singletons the example's screens keep and opens the example. */
    public static SurveyExampleActivity open() throws ReflectiveOperationException {
        for (Class<?> singleton : new Class<?>[] {AppConfig.class, AdjunctManager.class, PhotoListenerRegistry.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PhotoConfig.location = null;
        AppConfig.initInstance(RuntimeEnvironment.getApplication());
        device();
        return Robolectric.buildActivity(SurveyExampleActivity.class).setup().get();
    }

    /** A device with a back camera and external storage, camera, microphone and location granted. */
    public static void device() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("sdcard");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** Taps the example's button and starts the screen it opens, which must be the given one. */
    public static <T extends Activity> T tap(SurveyExampleActivity example, int button, Class<T> screen) {
        return Robolectric.buildActivity(screen, click(example, button, screen)).setup().get();
    }

    /** Taps the example's button and opens its screen on the project's own folder, beside its database. */
    public static <T extends Activity> T tapInProjectFolder(SurveyExampleActivity example, int button, Class<T> screen) {
        Intent intent = click(example, button, screen);
        String folder = new File(AppConfig.getInstance().getXmlPath()).getParent() + File.separator;
        return Robolectric.buildActivity(screen, intent.putExtra(PhotoConfig.CAMERA_PICTURE_DIR, folder)).setup().get();
    }

    /** Taps the example's button: the intent for the screen it opens, which must be the given one. */
    public static Intent click(SurveyExampleActivity example, int button, Class<? extends Activity> screen) {
        example.findViewById(button).performClick();
        Intent intent = shadowOf(example).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The record has a photo (a black JPEG; a video when the name ends in .mp4) taken on the day
     * given as yyyyMMddHHmmss, of the photo type when one is given, in the example's photo folder
     * with its attachment record.
     */
    public static Adjunct photo(SurveyExampleActivity example, String name, String type, String time) throws Exception {
        String guid = example.getRecord().getString("MZGUID");
        boolean video = name.endsWith(".mp4");
        File file = new File(AppConfig.getInstance().getPhotoDir(null, null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (video) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } else {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Adjunct adjunct = new Adjunct(video ? 2 : 1, "", "ZD_XB", type == null ? guid : guid + "_" + type, "/照片",
                "小班调查_[timestamp]", name, 117.1, 31.6, time);
        int[] written = {-1};
        AdjunctManager2.getInstance().insertAdjuncts(Collections.singletonList(adjunct), count -> written[0] = count);
        waitFor(() -> written[0] == 1);
        return adjunct;
    }

    /** The device's GPS reports a fix. */
    public static Location fix(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setAltitude(56);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }
}
