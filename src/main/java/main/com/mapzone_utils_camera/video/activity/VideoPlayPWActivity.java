/*
 * Shows a list of photo and video attachments, passed through intent extras, in a ViewPager that
 * opens at a given index; the title follows the current page's file name. Previous and next
 * buttons are debounced by a timed pageSwitching flag. Deletion is gated by
 * PhotoConfig.photoDeleteControl and then confirmed in a dialog. A confirmed delete removes the
 * item from the list, its file and its record, refreshes the adapter, broadcasts the removal, and
 * closes the screen when nothing is left. On each page change, the adapter's old page view is
 * deselected and the new one selected.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.adjunct.PhotoConfig;
import app.gallery2.AdjunctPagerAdapter;
import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import adjunct.AdjunctRecord;
import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import app.util.AppConfig;

import app.login.LoginState;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.SafeTask;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.wiget.RotateButton;

public class VideoPlayPWActivity extends CameraBaseActivity {

    // 当前显示图片的位置
    public int currentIndex = -1;
    private ArrayList<Adjunct> adjunctList;
    // 工具条中按钮
    private RotateButton nextButton;
    private RotateButton previousButton;

    private ViewPager viewPager;
    private TextView titleText;
    private AdjunctPagerAdapter pagerAdapter;
    private int showIndex;

    /**
     * Set by disableClicksTemporarily and cleared after MPhotoShowActivity.WAITING_TIME; previous
     * and next taps are ignored while it is set.
     */
    private boolean pageSwitching = false;
    private int pageIndex = -1;
    // 显示哪一张图片
    public static final String SHOW_INDEX = "show_index";
    public static final String ADJUNCT_LIST = "adjunct_list";
    public static final String PLAY_VIDEO = "play_video";

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_layout_show_adjunct);
        notifyCreated();
    }

    private void notifyCreated() {
        // Both extras are required: SHOW_INDEX is unboxed from Integer, and the list is indexed
        // directly below.
        adjunctList = (ArrayList<Adjunct>) getIntent().getSerializableExtra(ADJUNCT_LIST);
        showIndex = (Integer) getIntent().getSerializableExtra(SHOW_INDEX);
        viewPager = (ViewPager) findViewById(R.id.vp_show_picture_and_video);
        titleText = (TextView) findViewById(R.id.tv_title_show_adjunct_activity);

        View back = this.findViewById(R.id.camera_title_back);
        ViewGroup bottomBar = (ViewGroup) this.findViewById(R.id.bottom_bar_show_adjunct_activity);

        back.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                goBack();
            }
        });

        String title = adjunctList.get(showIndex).getFileName();
        titleText.setText(title);
        pagerAdapter = new AdjunctPagerAdapter(this, adjunctList);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after setCurrentItem, so the initial page does not trigger
        // onPageSelected; the title for it is set above instead.
        viewPager.setCurrentItem(showIndex);
        viewPager.addOnPageChangeListener(pageChangeListener);
        bindBottomButtons(bottomBar);
    }

    private ViewClickHandler buttonClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int id = v.getId();
            if (id == R.id.last_adjunct_show_adjunct_activity) {
                if (pageSwitching)
                    return;
                disableClicksTemporarily();
                showPrevious();
            } else if (id == R.id.next_adjunct_show_adjunct_activity) {
                if (pageSwitching)
                    return;
                disableClicksTemporarily();
                showNext();
            } else if (id == R.id.adjunct_details_show_adjunct_activity) {
                showDetail();
            } else if (id == R.id.adjunct_delete_show_adjunct_activity) {
                int deleteViewPageInt = viewPager.getCurrentItem();
                Adjunct deleteAdjunct = adjunctList.get(deleteViewPageInt);
                // An empty or null setting skips the checks and goes straight to the confirm
                // dialog.
                if (!TextUtils.isEmpty(PhotoConfig.photoDeleteControl)) {// 判断配置文件中控制权
                    if (PhotoConfig.photoDeleteControl.equalsIgnoreCase("2")) {// 禁止
                        DialogUtils.getInstance();
                        DialogUtils.showMessageDialog(VideoPlayPWActivity.this, "该程序配置为不允许删除附件。");

                    } else if (PhotoConfig.photoDeleteControl.equalsIgnoreCase("1")) {// 仅作者
                        // Setting "1": the user must be logged in. A case-sensitive equality check
                        // against the author allows the delete, and an attachment with no author
                        // can be deleted by any logged-in user.
                        if (LoginState.userLogin.isLogin()) {
                            String sLoginName = LoginState.userLogin.getLoginInfo().getUserName();
                            String photoName = deleteAdjunct.getAuthor();
                            if (!TextUtils.isEmpty(photoName)) {
                                if (sLoginName.equals(photoName)) {// 登录人本人
                                    showDeleteDialog();
                                } else {// 非登录人
                                    DialogUtils.getInstance();
                                    DialogUtils.showMessageDialog(VideoPlayPWActivity.this, "登录人员非附件作者，没有权限删除该附件。");
                                }
                            } else {
                                showDeleteDialog();
                            }
                        } else {
                            DialogUtils.getInstance();
                            DialogUtils.showMessageDialog(VideoPlayPWActivity.this,
                                    "需要登录后才可以执行删除操作，已经配置仅附件的作者才有权限删除附件。");
                        }
                    } else if (PhotoConfig.photoDeleteControl.equalsIgnoreCase("0")) {// 可删除
                        showDeleteDialog();
                    } else {
                        showDeleteDialog();
                    }
                } else {
                    showDeleteDialog();
                }
            }
        }
    };

    private void showDeleteDialog() {
        int deleteViewPageInt = viewPager.getCurrentItem();
        // The adjunct is captured when the dialog opens, so a confirm deletes that object even if
        // the page changes. Type 1 is labelled as an image; every other type is labelled as a
        // video.
        Adjunct deleteAdjunct = adjunctList.get(deleteViewPageInt);
        int deleteViewType = deleteAdjunct.getType();
        DialogUtils.showTypedDialog(this, "删除",
                "是否删除当前浏览的" + (deleteViewType == 1 ? "图片" : "视频") + "？", false,
                new DeleteConfirmListener(deleteAdjunct));
    }

    private void deleteAdjunct(Adjunct adjunct) {
        // Removed from the backing list before notifyDataSetChanged. The file path is
        // getAdjunctPath plus "/" plus the file name.
        adjunctList.remove(adjunct);
        File file = new File(getAdjunctPath(adjunct) + "/" + adjunct.getFileName());
        if (file.exists()) {
            file.delete();
        }
        // The record is matched by the adjunct's type and file name.
        AdjunctRecord r = new AdjunctRecord.AdjunctRecordBuilder().setType(adjunct.getType())
                .setFileName(file.getName()).build();
        AdjunctManager2.getInstance().deleteRecord(r);
        pagerAdapter.notifyDataSetChanged();

        Intent intent = new Intent("groupListen");
        intent.putExtra(PhotoConfig.ACTION_CODE, PhotoConfig.VIDEO_SHOW_BACK);
        // The id and adjunct name are added so listeners can drop the matching entry.
        intent.putExtra(PhotoConfig.REMOVE_ADJUNCT_ID, adjunct.getId());
        intent.putExtra(PhotoConfig.REMOVE_ADJUNCT_NAME, adjunct.getAdjunctName());
        this.sendBroadcast(intent);

        // Once the last item is deleted, a toast is shown and the screen closes.
        if (adjunctList.size() == 0) {
            Toast.makeText(getBaseContext(), "无附件预览", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void bindBottomButtons(ViewGroup bottomBar) {
        previousButton = (RotateButton) bottomBar.findViewById(R.id.last_adjunct_show_adjunct_activity);
        nextButton = (RotateButton) bottomBar.findViewById(R.id.next_adjunct_show_adjunct_activity);

        Button detailsButton = (RotateButton) bottomBar.findViewById(R.id.adjunct_details_show_adjunct_activity);
        Button deleteButton = (RotateButton) bottomBar.findViewById(R.id.adjunct_delete_show_adjunct_activity);
        previousButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        detailsButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnClickListener(buttonClickListener);
    }

    private void showPrevious() {
        int current = viewPager.getCurrentItem();
        // Already on page 0: shows a toast instead of moving.
        if (current > 0) {
            viewPager.setCurrentItem(current - 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是第一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void showNext() {
        int current = viewPager.getCurrentItem();
        // The last index is count - 1; beyond that, a toast is shown.
        if (current < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(current + 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是最后一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void showDetail() {
        int current = viewPager.getCurrentItem();
        Adjunct adjunct = adjunctList.get(current);
        DialogUtils.showCustomViewCancelable(this, "详情",
                MPhotoShowActivity.buildFileDetailView(this, adjunct, VideoPlayPWActivity.this.getAdjunctPath(adjunct)), true);
    }

    /**
     * Three cases. A non-empty custom path gives xmlRoot/custom/adjunctName (custom "pics", name
     * "A" gives root/pics/A). Otherwise, an empty project id gives dataDir + "/照片/", which ignores
     * the adjunct. Otherwise the result is xmlRoot/附件/adjunctName.
     */
    public String getAdjunctPath(Adjunct adjunct) {
        AppConfig ac = AppConfig.getInstance();
        String customSavePath = getCustomPhotoPath();
        if (!TextUtils.isEmpty(customSavePath))
            return ac.getXmlRoot() + File.separator + customSavePath + File.separator + adjunct.getAdjunctName();
        if (TextUtils.isEmpty(ac.getProjectId())) {
            return ac.getDataDir() + "/照片/";
        } else {
            return ac.getXmlRoot() + File.separator + "附件" + File.separator + adjunct.getAdjunctName();
        }
    }

    private String getCustomPhotoPath() {
        // Reads key CUSTOMPHOTOPATH from the private MAPZONE_3_SETTING preferences, defaulting to
        // an empty string.
        SharedPreferences sp = this.getSharedPreferences("MAPZONE_3_SETTING", Context.MODE_PRIVATE);
        if (sp != null)
            return sp.getString("CUSTOMPHOTOPATH", "");
        return "";
    }

    private void disableClicksTemporarily() {
        pageSwitching = true;
        // The reset is posted on previousButton's message queue and runs through the SafeTask
        // wrapper's execute.
        previousButton.postDelayed(new SafeTask(this) {
            @Override
            public void execute() {
                pageSwitching = false;
            }
        }, MPhotoShowActivity.WAITING_TIME);
    }

    private void goBack() {
        finish();
    }

    public int getCurrentIndex() {
        // Falls back to the launch index until the user has changed pages.
        return currentIndex == -1 ? showIndex : currentIndex;
    }

    /**
     * Only the dialog's sure button triggers the delete; the dialog is dismissed on any click.
     */
    private class DeleteConfirmListener extends DialogUtils.ClickHandler {
        private Adjunct adjunct;

        public DeleteConfirmListener(Adjunct adjunct) {
            this.adjunct = adjunct;
        }

        @Override
        public void onHandle(View v, Dialog dlg) {
            if (v.getId() == R.id.dialog_sure) {
                deleteAdjunct(this.adjunct);
            }
            dlg.dismiss();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageSelected(int i) {
            // Deselects the previous page's view before selecting the new one. For example, moving
            // from 2 to 3 calls getView(2).onDeselected, then getView(3).onSelected.
            if (currentIndex != -1) {
                pagerAdapter.getView(currentIndex).onDeselected();
            }
            currentIndex = i;
            String title = adjunctList.get(i).getFileName();
            titleText.setText(title);
            pagerAdapter.getView(currentIndex).onSelected();
        }
    };
}
