package main.com.mapzone_utils_camera.photo.activity;

import static org.junit.Assert.assertEquals;
import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.adjunct.PhotoConfig;
import app.gallery2.GridDimens;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;

import model.PhotoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The gallery scans its folder, shows the photo in the date-grouped grid and opens it in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MPhotoGridActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * From the example: the record's photos (its attachment records, whose files also lie in the
     * folder) show once each, grouped by day, newest first, and by photo type.
     */
    @Test
    public void theRecordsPhotosAreGroupedByDayAndByType() throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        Intent intent = SurveyExample.click(example, com.draderio.R.id.btn_example_gallery, MPhotoGridActivity.class);
        SurveyExample.photo(example, "0001_现场照片_20260512093000.jpg", "ZHAO_PIAN", "20260512093000");
        SurveyExample.photo(example, "0001_20260513100000.jpg", null, "20260513100000");
        MPhotoGridActivity activity = Robolectric.buildActivity(MPhotoGridActivity.class, intent).setup().get();

        assertEquals(Arrays.asList("2026年05月13日", "2026年05月12日"), groupHeaders(activity));
        activity.findViewById(R.id.im_sort_camera_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_show_photo_group_custom).performClick();
        assertTrue(groupHeaders(activity).contains("现场照片"));
        assertEquals(2, groupHeaders(activity).size());
    }

    /** The header of each group row, once the list has loaded. */
    private static List<String> groupHeaders(MPhotoGridActivity activity) throws InterruptedException {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_photo_list);
            return list != null && list.getAdapter() != null;
        });
        RecyclerView list = activity.findViewById(R.id.rv_photo_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> headers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            headers.add(((TextView) list.getChildAt(i).findViewById(R.id.photo_list_item_datetime)).getText().toString());
        }
        return headers;
    }

    @Test
    public void folderPhotoShowsAndOpens() throws Exception {
        File photo = new File(folder.getRoot(), "a.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent().putExtra(PhotoConfig.SHOW_PHOTO_PARENTPATH, folder.getRoot().getPath());
        MPhotoGridActivity activity = Robolectric.buildActivity(MPhotoGridActivity.class, intent).setup().get();

        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(R.id.rv_photo_list);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        ViewGroup row = list.findViewById(R.id.photo_list_item_show);
        View cell = row.getChildAt(0);
        assertEquals(0, ((GridDimens.ItemTag) cell.getTag()).time);
        cell.performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MPhotoShowActivity.class.getName(), viewer.getComponent().getClassName());
        ArrayList<PhotoItem> shown = (ArrayList<PhotoItem>) viewer.getSerializableExtra(PhotoConfig.FEATURE_PHOTO_LIST);
        assertNotNull(shown);
        assertEquals(photo.getPath(), shown.get(0).getPath());
    }
}
