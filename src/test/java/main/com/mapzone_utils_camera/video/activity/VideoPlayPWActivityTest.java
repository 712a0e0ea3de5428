package main.com.mapzone_utils_camera.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;
import com.lorvetec_utils_camera.R;

import java.io.File;

import adjunct.AdjunctManager2;
import app.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Play the record's videos from the example and delete one: the pager drops it, its file and
 * attachment record go.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayPWActivityTest {

    @Test
    public void deletingAVideoDropsItsPageFileAndRecord() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        SurveyExample.click(example, com.draderio.R.id.btn_example_gallery, main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity.class);
        SurveyExample.photo(example, "0001_20260512093000.mp4", null, "20260512093000");
        SurveyExample.photo(example, "0001_20260513093000.mp4", null, "20260513093000");
        VideoPlayPWActivity player = SurveyExample.tap(example, com.draderio.R.id.btn_example_videos, VideoPlayPWActivity.class);
        ViewPager pager = player.findViewById(R.id.vp_show_picture_and_video);
        assertEquals(2, pager.getAdapter().getCount());

        player.findViewById(R.id.adjunct_delete_show_adjunct_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(new File(AppConfig.getInstance().getPhotoDir(null, null), "0001_20260512093000.mp4").exists());
        assertEquals("0001_20260513093000.mp4", AdjunctManager2.getInstance().getAdjuncts(guid).get(0).getFileName());
        assertEquals(1, AdjunctManager2.getInstance().getAdjuncts(guid).size());
    }
}
