package main.com.mapzone_utils_camera.photo.activity;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;
import com.lorvetec_utils_camera.R;

import java.io.File;

import adjunct.AdjunctManager2;
import app.db.DatabaseManager;
import app.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * View a record's photo from the example's gallery, the photo shown and its details read, and delete
 * it: the file goes, its attachment record is marked deleted and the gallery drops it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MPhotoShowActivityTest {

    @Test
    public void theViewerShowsThePhotoAndItsDetailsAndDeletingMarksItsRecordDeleted() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        Intent intent = SurveyExample.click(example, com.draderio.R.id.btn_example_gallery, MPhotoGridActivity.class);
        SurveyExample.photo(example, "0001_现场照片_20260512093000.jpg", "ZHAO_PIAN", "20260512093000");
        MPhotoGridActivity gallery = Robolectric.buildActivity(MPhotoGridActivity.class, intent).setup().get();
        waitFor(() -> gallery.findViewById(R.id.rv_photo_list) != null
                && ((RecyclerView) gallery.findViewById(R.id.rv_photo_list)).getAdapter() != null);
        RecyclerView list = gallery.findViewById(R.id.rv_photo_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ((ViewGroup) list.findViewById(R.id.photo_list_item_show)).getChildAt(0).performClick();

        MPhotoShowActivity viewer = Robolectric.buildActivity(MPhotoShowActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.img)).getDrawable()).getBitmap().getWidth());
        viewer.findViewById(R.id.yhswheaddetails).performClick();
        View details = ShadowDialog.getLatestDialog().findViewById(R.id.takephoto_detail_resolution);
        assertEquals("40x30", ((TextView) ((ViewGroup) details).getChildAt(1)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        viewer.findViewById(R.id.yhswheaddelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(AppConfig.getInstance().getPhotoDir(null, null), "0001_现场照片_20260512093000.jpg").exists());
        assertTrue(AdjunctManager2.getInstance().getAdjuncts(guid).isEmpty());
        assertEquals("1", DatabaseManager.getInstance().getDefaultSource()
                .query("SELECT STATUS FROM FS_DOCUMENT WHERE ADJUNCT_NAME = ?", "0001_现场照片_20260512093000.jpg")
                .getRow(0).getString("STATUS"));
        assertTrue(viewer.isFinishing());
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
