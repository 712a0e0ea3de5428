package com.lorvetec.common.activity;

import static cn.dradavo.lincao.portal.PortalHome.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draderio.mapzone.example.SurveyExample;
import com.draderio.mapzone.example.SurveyExampleActivity;
import com.lorvetec.camera.activity.ShowAdjunctActivity;
import com.lorvetec.common.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.AdjunctServer;

/**
 * The record's attachment list from the example, by photo type, and its viewer, which downloads
 * an attachment that is on the attachment server only.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAdjunctListActivityTest {

    private AdjunctServer server;
    /** The remote photo's bytes. */
    private byte[] held;

    @Before
    public void startServer() throws Exception {
        server = new AdjunctServer();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void theListShowsTheRecordsAttachmentsAndTheViewerFetchesARemoteOne() throws Exception {
        File remote = openViewerOnARemotePhoto(true);
        waitFor(() -> remote.length() == held.length);
        assertArrayEquals(held, Files.readAllBytes(remote.toPath()));
    }

    @Test
    public void aFileTheServerLacksIsReported() throws Exception {
        File remote = openViewerOnARemotePhoto(false);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载附件失败，服务器请求的地址不存在\n服务器返回code=404"));
        assertFalse(remote.exists());
    }

    /**
     * From the example: the record has a local photo of its photo type and one whose file only
     * the server may hold; the list shows both by type, and the remote one is opened in the viewer.
     */
    private File openViewerOnARemotePhoto(boolean onServer) throws Exception {
        SurveyExampleActivity example = SurveyExample.open();
        String guid = example.getRecord().getString("MZGUID");
        Intent intent = SurveyExample.click(example, com.draderio.R.id.btn_example_adjuncts, ShowAdjunctListActivity.class);
        SurveyExample.photo(example, "0001_现场照片_20260512093000.jpg", "ZHAO_PIAN", "20260512093000");
        SurveyExample.photo(example, "0001_20260513100000.jpg", null, "20260513100000");
        File remote = new File(AppConfig.getInstance().getPhotoDir(null, null), "0001_20260513100000.jpg");
        held = Files.readAllBytes(remote.toPath());
        if (onServer) {
            server.put("", guid, remote.getName(), held);
        }
        remote.delete();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ShowAdjunctListActivity list = Robolectric.buildActivity(ShowAdjunctListActivity.class, intent).setup().get();
        RecyclerView classifies = list.findViewById(R.id.recycler_view);
        layOut(classifies);
        waitFor(() -> ((TextView) classifies.getChildAt(1).findViewById(R.id.tv_count)).length() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < classifies.getChildCount(); i++) {
            View row = classifies.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_title_cell_view)).getText() + ""
                    + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        assertEquals(List.of("现场照片(1)", "其他附件(1)"), rows);

        RecyclerView others = classifies.getChildAt(1).findViewById(R.id.rv_picture_grid_photo_cell_view);
        layOut(others);
        others.getChildAt(0).performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ShowAdjunctActivity.class.getName(), viewer.getComponent().getClassName());
        Robolectric.buildActivity(ShowAdjunctActivity.class, viewer).setup();
        return remote;
    }

    private static void layOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
