/*
 * Pages through a list of picture and video attachments passed in the intent, starting at a given
 * index, with a title bar and a toolbar for previous, next, details and delete. Page changes reset
 * the page being left and show the new one through the adapter's page views. Delete is gated by
 * the shared photoDeleteControl setting and the logged-in user, then confirmed in a dialog. A
 * confirmed delete removes the item from the list and its file from disk, hands a record to
 * AdjunctManager2 and broadcasts the removal. When nothing is left, the screen closes.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.adjunct.PhotoConfig;
import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import app.gallery2.ImagePagerAdapter;
import model.PhotoItem;
import adjunct.AdjunctManager2;
import adjunct.AdjunctRecord;

import app.login.LoginState;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.error.SafeTask;

import java.io.File;
import java.util.ArrayList;

import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.wiget.PhotoPageView;
import main.com.mapzone_utils_camera.wiget.RotateButton;

public class VideoPlayActivity extends CameraBaseActivity {
    /**
     * Intent extra keys read in initViews: SHOW_INDEX must hold an Integer and ADJUNCT_LIST an
     * ArrayList of PhotoItem.
     */
    public static final String SHOW_INDEX = "show_index";
    public static final String ADJUNCT_LIST = "adjunct_list";
    public static final String PLAY_VIDEO = "play_video";

    private ViewPager viewPager;
    private TextView titleView;
    private ArrayList<PhotoItem> adjunctList;
    private RotateButton lastButton;
    private RotateButton nextButton;
    private int pageIndex = -1;
    /**
     * Position of the page last selected by a swipe or a button. It stays -1 until the first page
     * change, because the listener is attached after the initial page is set.
     */
    public int currentIndex = -1;
    private int showIndex;
    private ImagePagerAdapter adapter;
    /**
     * Set for a short time after a previous or next tap, so repeated taps are ignored until the
     * delayed task in lockNavigation clears it.
     */
    private boolean navigating = false;

    // 绑定底部工具栏的监听事件
    private ViewClickHandler toolbarClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int viewId = v.getId();
            // 查看上一张图
            if (viewId == R.id.last_adjunct_show_adjunct_activity) {
                if (!navigating) {
                    lockNavigation();
                    showPrevious();
                }
                // 查看下一张图
            } else if (viewId == R.id.next_adjunct_show_adjunct_activity) {
                if (!navigating) {
                    lockNavigation();
                    showNext();
                }
                // 查看详情
            } else if (viewId == R.id.adjunct_details_show_adjunct_activity) {
                showDetails();
                // 删除图片
            } else if (viewId == R.id.adjunct_delete_show_adjunct_activity) {
                // 删除当前图片
                int position = viewPager.getCurrentItem();
                PhotoItem currentAdjunct = adjunctList.get(position);
                // 删除设置，如果为空，表示没有配置，允许删除。2：表示不允许删除；1：表示受私有附件机制管理；0：表示允许删除
                String photoDeleteControl = PhotoConfig.photoDeleteControl;
                if (!TextUtils.isEmpty(photoDeleteControl)) {
                    // 表示不允许删除附件
                    if (photoDeleteControl.equalsIgnoreCase("2")) {
                        DialogUtils.getInstance();
                        DialogUtils.showMessageDialog(VideoPlayActivity.this, "该程序配置为不允许删除附件。");
                    } else if (photoDeleteControl.equalsIgnoreCase("1")) {
                        // 如果要管理私有附件，判断是否登录了移动平台，只有登录了才有删除权限
                        if (LoginState.userLogin.isLogin()) {
                            String userName = LoginState.userLogin.getLoginInfo().getUserName(); // 当前登录的用户
                            String adjunctUserName = currentAdjunct.getUserName();
                            // Any logged-in user may delete an item that has no recorded author.
                            if (!TextUtils.isEmpty(adjunctUserName)) {
                                // 如果附件建立人员和当前用户是同一人，允许删除，否则不允许删除
                                if (userName.equals(adjunctUserName)) {
                                    showDeleteConfirm();
                                } else {
                                    DialogUtils.getInstance();
                                    DialogUtils.showMessageDialog(VideoPlayActivity.this, "登录人员非附件作者，没有权限删除该附件。");
                                }
                            } else {
                                showDeleteConfirm();
                            }
                        } else {
                            DialogUtils.getInstance();
                            DialogUtils.showMessageDialog(VideoPlayActivity.this, "需要登录后才可以执行删除操作，已经配置仅附件的作者才有权限删除附件。");
                        }
                        // 不做特殊处理，允许删除
                    } else if (photoDeleteControl.equalsIgnoreCase("0")) {
                        showDeleteConfirm();
                    } else {
                        showDeleteConfirm();
                    }
                } else {
                    showDeleteConfirm();
                }
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // 这里上一次的页面进行图片重置
            if (currentIndex != -1) {
                // The page being left is reset before switching, so its state does not carry over
                // when the user returns to it.
                adapter.getView(currentIndex).reset();
            }
            currentIndex = position;
            String title = adjunctList.get(position).getTitle();
            titleView.setText(title);
            PhotoPageView item = adapter.getView(currentIndex);
            // The new page's view may not exist yet, so show is called only when the adapter
            // returns one.
            if (item != null)
                item.show();

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void initViews() {
        adjunctList = (ArrayList<PhotoItem>) getIntent().getSerializableExtra(ADJUNCT_LIST);
        // getSerializableExtra returns null when the extra is absent, and unboxing null throws.
        // The value must also be a valid index into the list for the title lookup below.
        showIndex = (Integer) getIntent().getSerializableExtra(SHOW_INDEX);

        viewPager = findViewById(R.id.vp_show_picture_and_video);
        titleView = findViewById(R.id.tv_title_show_adjunct_activity);
        View closeButton = findViewById(R.id.camera_title_back);
        ViewGroup toolBar = findViewById(R.id.bottom_bar_show_adjunct_activity);
        closeButton.setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View view) {
                closeActivity();
            }
        });
        // 给标题设置默认值
        String title = adjunctList.get(showIndex).getTitle();
        titleView.setText(title);
        adapter = new ImagePagerAdapter(this, adjunctList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(showIndex);
        viewPager.setOnPageChangeListener(pageChangeListener);
        bindBottomBar(toolBar);
    }


    private void showDeleteConfirm() {
        // 弹出删除当前附件的确认框
        int position = viewPager.getCurrentItem();
        PhotoItem item = adjunctList.get(position);
        int type = item.getType();
        // Type 1 is labelled as a picture; every other type is labelled as a video.
        String hint = type == 1 ? "图片" : "视频";
        // The listener keeps a reference to this item. The item deleted is the one shown when the
        // dialog opened, even if the page changes meanwhile.
        DialogUtils.showTypedDialog(this, "删除", "是否删除当前浏览的" + hint + "？", false, new VideoPlayActivity.DeleteConfirmListener(item));

    }

    private class DeleteConfirmListener extends DialogUtils.ClickHandler {

        private PhotoItem photo;

        public DeleteConfirmListener(PhotoItem photo) {
            this.photo = photo;
        }

        @Override
        public void onHandle(View view, Dialog dialog) {
            int clickViewId = view.getId();
            final int sureId = R.id.dialog_sure;
            if (clickViewId == sureId) {
                // 删除图片，删除列表中的数据
                removeAdjunct(photo);
            }
            // The dialog is dismissed on any button, so cancel simply closes it.
            dialog.dismiss();
        }

    }

    private void removeAdjunct(PhotoItem photo) {
        // The item is removed from the list by equality first. The file is deleted only if it
        // exists, so a missing file does not stop the rest of the steps.
        adjunctList.remove(photo);
        File file = new File(photo.getPath());
        if (file.exists()) {
            file.delete();
        }

        // A record holding only the item's type and file name is handed to AdjunctManager2.
        AdjunctRecord record = new AdjunctRecord.AdjunctRecordBuilder()
                .setType(photo.getType())
                .setFileName(file.getName())
                .build();
        AdjunctManager2.getInstance().addRecord(record);

        adapter.notifyDataSetChanged();
        // Receivers of the groupListen action get the VIDEO_SHOW_BACK code plus the removed item's
        // id and name.
        Intent intent = new Intent("groupListen");
        // 发送广播
        intent.putExtra(PhotoConfig.ACTION_CODE, PhotoConfig.VIDEO_SHOW_BACK);
        intent.putExtra(PhotoConfig.REMOVE_ADJUNCT_ID, photo.getId());
        intent.putExtra(PhotoConfig.REMOVE_ADJUNCT_NAME, photo.getName());
        sendBroadcast(intent);
        // 如果图片列表里已经没有了图片，则提示并关闭当前窗口
        if (adjunctList.size() == 0) {
            Toast.makeText(getBaseContext(), "无图片预览", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // 更新当前位置的标题
            int position = viewPager.getCurrentItem();
            // After a removal the pager may point past the end. For example, deleting the last of
            // 3 items can leave position 2 with size 2, so the title is updated only when the
            // position is in range.
            if (position < adjunctList.size()) {
                String title = adjunctList.get(position).getTitle();
                titleView.setText(title);
            }
        }
    }

    private void bindBottomBar(ViewGroup toolBar) {
        lastButton = toolBar.findViewById(R.id.last_adjunct_show_adjunct_activity);
        nextButton = toolBar.findViewById(R.id.next_adjunct_show_adjunct_activity);
        Button detailsButton = toolBar.findViewById(R.id.adjunct_details_show_adjunct_activity);
        Button deleteButton = toolBar.findViewById(R.id.adjunct_delete_show_adjunct_activity);
        lastButton.setOnClickListener(toolbarClickListener);
        nextButton.setOnClickListener(toolbarClickListener);
        detailsButton.setOnClickListener(toolbarClickListener);
        deleteButton.setOnClickListener(toolbarClickListener);
        // 删除配置
        String photoDeleteControl = PhotoConfig.photoDeleteControl;
        // -1 hides the delete button; any other value, including empty, shows it.
        if (!TextUtils.isEmpty(photoDeleteControl) && photoDeleteControl.equalsIgnoreCase("-1")) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void showPrevious() {
        int position = viewPager.getCurrentItem();
        // On the first page a toast is shown instead of moving.
        if (position > 0) {
            viewPager.setCurrentItem(position - 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是第一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void showNext() {
        int position = viewPager.getCurrentItem();
        // The upper bound comes from the adapter count, so it tracks the list after deletions.
        if (position < viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(position + 1, true);
        } else {
            Toast.makeText(getBaseContext(), "当前已经是最后一张。", Toast.LENGTH_LONG).show();
        }
    }

    private void showDetails() {
        int position = viewPager.getCurrentItem();
        DialogUtils.showCustomView(this, "详情", MPhotoShowActivity.buildItemDetailView(this, adjunctList.get(position)));
    }

    private void lockNavigation() {
        // 短暂的屏蔽按钮，防止重复触发点击事件
        navigating = true;
        // Posted on a view with the MPhotoShowActivity.WAITING_TIME delay, wrapped in a SafeTask
        // bound to this activity.
        lastButton.postDelayed(new SafeTask(this) {
            @Override
            public void execute() {
                navigating = false;
            }
        }, MPhotoShowActivity.WAITING_TIME);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView. initViews then relies on the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_layout_show_adjunct);
        initViews();
    }

    private void closeActivity() {
        finish();
    }

    public int getCurrentIndex() {
        // Before any page change, this reports the start index from the intent.
        return currentIndex == -1 ? showIndex : currentIndex;
    }
}
