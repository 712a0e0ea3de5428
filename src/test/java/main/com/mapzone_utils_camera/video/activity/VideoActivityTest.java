package main.com.mapzone_utils_camera.video.activity;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;
import com.lorvetec_utils_camera.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import listener.PhotoListenerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Record a video on the example's record: held capture button, released; the video gets its
 * attachment record and the listeners are told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoActivityTest.FileRecorder.class)
public class VideoActivityTest {

    /** Robolectric's recorder writes nothing; this one writes the file when it stops. */
    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Holds the capture button and lets go: a video of the camera's high-quality profile. */
    private static void record(VideoActivity video) {
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
                ShadowCamcorderProfile.createProfile(10, 2, 2, 1600000, 30, 1280, 720, 3, 96000, 44100, 1, 100));
        View capture = ((ViewGroup) video.findViewById(R.id.videoView)).getChildAt(2);
        capture.performLongClick();
        capture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void aRecordedVideoIsRecordedOnTheRecordAndReported() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        List<String> told = new ArrayList<>();
        PhotoListenerRegistry.getInstance().getListeners().add((file, location, table, url, type) ->
                told.add(table + " " + url + " " + type));
        VideoActivity video = SurveyExample.tap(example, com.draderio.R.id.btn_example_video, VideoActivity.class);
        SurveyExample.fix(117.223456, 31.754321);

        record(video);
        waitFor(() -> !AdjunctManager2.getInstance().getAdjuncts(guid).isEmpty());

        Adjunct record = AdjunctManager2.getInstance().getAdjuncts(guid).get(0);
        assertEquals(2, record.getType());
        assertEquals(guid, record.getMainBodyGuid());
        assertTrue(record.getFileName().matches("0001_\\d{14}\\.mp4"));
        assertEquals(117.223456, Double.parseDouble(record.getCoorX()), 1e-9);
        assertEquals(Collections.singletonList("ZD_XB " + guid + " 2"), told);
    }

    /** A video kept in the project's own folder, beside its database, is recorded too. */
    @Test
    public void aVideoInTheProjectFolderIsRecorded() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        VideoActivity video = SurveyExample.tapInProjectFolder(example, com.draderio.R.id.btn_example_video, VideoActivity.class);

        record(video);
        waitFor(() -> !AdjunctManager2.getInstance().getAdjuncts(guid).isEmpty());
    }

    /** Opened before the microphone is granted, the screen asks for it and shows no error. */
    @Test
    public void withoutThePermissionsTheScreenAsksForThemWithoutAnError() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VideoActivity video = SurveyExample.tap(example, com.draderio.R.id.btn_example_video, VideoActivity.class);

        assertEquals(100, shadowOf(video).getLastRequestedPermission().requestCode);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(video).getNextStartedActivity().getAction());
        assertNull(shadowOf(video).getNextStartedActivity());
    }
}
