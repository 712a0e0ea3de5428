package com.calvira.dradavo.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calvira.R;
import com.calvira.dradavo.activity.UtilApplcation;
import com.calvira.dradavo.treeheight.activity.SGAngleActivity;
import com.calvira.dradavo.treeheight.activity.SGMeasureActivity;
import com.calvira.dradavo.view.ColorImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import start.Programs;

/**
 * The tools example (./start tools): the icon-font button, tinted icon and styled button, and the
 * tree-height screen with its slope protractor, opened for a result as a host would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UtilApplcation.class)
public class ToolsExampleActivityTest {
    private ToolsExampleActivity example;
    private ShadowSensorManager device;
    private Sensor accelerometer;
    private Sensor compass;
    private Intent open;

    @Before
    public void setUp() throws Exception {
        Programs.freshStart();
        example = Robolectric.buildActivity(ToolsExampleActivity.class).setup().get();
    }

    @Test
    public void widgetsShowTheIconFontTheTintAndTheStyle() {
        TextView icon = example.findViewById(R.id.btn_example_icon);
        assertEquals("fonts/iconfont.ttf", shadowOf(icon.getTypeface()).getFontDescription().getFamilyName());
        assertEquals(new PorterDuffColorFilter(0xFF3C9EFC, PorterDuff.Mode.SRC_ATOP),
                ((ColorImageView) example.findViewById(R.id.iv_example_icon)).getColorFilter());
        TextView button = example.findViewById(R.id.btn_example_tree_height);
        assertEquals(0xFF2EB480, ((ShapeDrawable) button.getBackground().getCurrent()).getPaint().getColor());
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        button.setPressed(true);
        assertEquals(0xFF1E7A56, ((ShapeDrawable) button.getBackground().getCurrent()).getPaint().getColor());
        assertEquals(0xFFFFFF00, button.getCurrentTextColor());
    }

    @Test
    public void treeHeightWithAMeasuredSlopeReturnsToTheExample() {
        SGMeasureActivity measure = openMeasure();

        // The slope: "坡地", measured with the protractor, which the user turns to 10°.
        ((android.widget.RadioButton) measure.findViewById(R.id.ac_main_radio_slope)).setChecked(true);
        AlertDialog type = (AlertDialog) ShadowDialog.getLatestDialog();
        type.getListView().performItemClick(null, 0, 0);
        Intent protractor = shadowOf(measure).getNextStartedActivityForResult().intent;
        assertEquals(SGAngleActivity.class.getName(), protractor.getComponent().getClassName());
        SGAngleActivity angle = Robolectric.buildActivity(SGAngleActivity.class, protractor).setup().get();
        closeDialog("知道了");
        View ruler = angle.findViewById(R.id.ac_angle_view);
        ruler.draw(new Canvas(Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888)));
        float centerX = ruler.getWidth() / 2f;
        float centerY = ruler.getHeight() - (ruler.getHeight() - ruler.getWidth() / 2f) / 2;
        double ten = Math.toRadians(10);
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN,
                (float) (centerX - 100 * Math.cos(ten)), (float) (centerY - 100 * Math.sin(ten)), 0));
        angle.findViewById(R.id.ac_angle_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(angle).getResultCode());
        shadowOf(measure).receiveResult(protractor, Activity.RESULT_OK, shadowOf(angle).getResultIntent());
        assertEquals("坡度 10.0°", ((TextView) measure.findViewById(R.id.ac_camera_slope)).getText().toString());

        // Aim 45° down at the bottom and tap, then 45° up at the top and tap (standing 1.7 m tall).
        hold(device, accelerometer, compass, 45);
        measure.findViewById(R.id.ac_cross_view).performClick();
        hold(device, accelerometer, compass, -45);
        measure.findViewById(R.id.ac_cross_view).performClick();
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = shadowOf(result).getMessage().toString();
        assertTrue(text, text.contains("下倾角：45.0°") && text.contains("坡度角：10.0°") && text.contains("树木高度：2.66m"));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(measure.isFinishing());
        shadowOf(example).receiveResult(open, shadowOf(measure).getResultCode(), shadowOf(measure).getResultIntent());
        assertEquals("树高 2.66 m", ((TextView) example.findViewById(R.id.tv_example_tree_height)).getText().toString());
    }

    @Test
    public void aTapAimedUpIsNotTakenAsTheBottom() {
        SGMeasureActivity measure = openMeasure();

        // The first tap aims 45° up: it is refused and the bottom is still asked for.
        hold(device, accelerometer, compass, -45);
        measure.findViewById(R.id.ac_cross_view).performClick();
        assertEquals("请保持相机高度高度树木底部", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) measure.findViewById(R.id.ac_camera_msg)).getText().toString().contains("底部"));

        hold(device, accelerometer, compass, 45);
        measure.findViewById(R.id.ac_cross_view).performClick();
        hold(device, accelerometer, compass, -45);
        measure.findViewById(R.id.ac_cross_view).performClick();
        String text = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(text, text.contains("下倾角：45.0°") && text.contains("树木高度：3.13m"));
    }

    /** Gives the phone a back camera, an accelerometer and a compass, then opens 树高 from the example. */
    private SGMeasureActivity openMeasure() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        device = shadowOf(sensors);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        compass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        device.addSensor(accelerometer);
        device.addSensor(compass);
        example.findViewById(R.id.btn_example_tree_height).performClick();
        open = shadowOf(example).getNextStartedActivityForResult().intent;
        SGMeasureActivity measure = Robolectric.buildActivity(SGMeasureActivity.class, open).setup().get();
        closeDialog("知道了");
        return measure;
    }

    /** Holds the phone upright in portrait, its camera tipped down (positive) or up by the angle. */
    private static void hold(ShadowSensorManager device, Sensor accelerometer, Sensor compass, double degrees) {
        double tip = Math.toRadians(degrees);
        float[] gravity = {0, (float) (9.81 * Math.cos(tip)), (float) (9.81 * Math.sin(tip))};
        for (int i = 0; i < 80; i++) {
            device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(gravity).build());
            device.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(compass)
                    .setValues(new float[] {25, 0, -40}).build());
        }
    }

    private static void closeDialog(String button) {
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(button, help.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
