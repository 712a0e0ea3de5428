package main.com.mapzone_utils_camera.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.adjunct.PhotoConfig;
import app.gallery2.GridDimens;

import com.lorvetec_utils_camera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import model.PhotoItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The gallery scans its folder, shows the photo in the date-grouped grid and opens it in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class MPhotoGridActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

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
