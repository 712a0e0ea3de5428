package com.lorvetec.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.adjunct3.AdjunctHolder;
import app.adjunct3.AdjunctOpener;
import app.callback.ResultHandler;
import app.callback.ViewClickHandler;

/**
 * Pages through a record's attachments, starting at the one tapped. The title shows the
 * position; tapping a page hands the attachment to the holder's opener; unless the holder is
 * read-only, "删除" deletes the shown attachment through the record's attachment model.
 */
public class ShowAdjunctActivity extends MzTitleBarActivity {

    /** The holder of the screen being opened; an activity cannot carry it in its intent. */
    private static AdjunctHolder pendingHolder;

    private AdjunctHolder holder;
    private final List<IAdjunct> adjuncts = new ArrayList<>();
    private ViewPager pager;
    private AdjunctPageAdapter adapter;

    public static void start(Activity activity, AdjunctHolder holder) {
        pendingHolder = holder;
        activity.startActivity(new Intent(activity, ShowAdjunctActivity.class));
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        holder = pendingHolder;
        if (holder == null || holder.getAdjuncts() == null || holder.getAdjuncts().isEmpty()) {
            Toast.makeText(this, "没有可以查看的附件", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        adjuncts.addAll(holder.getAdjuncts());
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        contentContainer.addView(pager, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = new AdjunctPageAdapter();
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        int position = Math.max(0, Math.min(holder.getPosition(), adjuncts.size() - 1));
        pager.setCurrentItem(position, false);
        updateTitle();
        if (!holder.isSelected()) {
            addMenuItem("删除", new ViewClickHandler() {
                @Override
                public void onClick_try(View v) {
                    confirmDelete();
                }
            });
        }
    }

    /**
     * The index of the attachment shown.
     */
    public int getCurrentIndex() {
        return pager == null ? 0 : pager.getCurrentItem();
    }

    private void updateTitle() {
        setTitle((getCurrentIndex() + 1) + "/" + adjuncts.size());
    }

    private void confirmDelete() {
        final IAdjunctModel model = holder.getModel();
        if (model == null || adjuncts.isEmpty()) {
            return;
        }
        final IAdjunct adjunct = adjuncts.get(getCurrentIndex());
        new AlertDialog.Builder(this).setTitle("删除附件").setMessage("是否删除当前附件？")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", (dialog, which) -> {
                    List<IAdjunct> selected = new ArrayList<>();
                    selected.add(adjunct);
                    model.deleteAdjuncts(ShowAdjunctActivity.this, holder.getResult(), selected,
                            new ResultHandler<Boolean>() {
                                @Override
                                protected void onResult(int code, String message, Boolean data) {
                                    runOnUiThread(() -> onDeleted(adjunct, data != null && data, message));
                                }
                            });
                }).show();
    }

    private void onDeleted(IAdjunct adjunct, boolean deleted, String message) {
        if (!deleted) {
            Toast.makeText(this, TextUtils.isEmpty(message) ? "删除失败" : "删除失败：" + message,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        adjuncts.remove(adjunct);
        if (adjuncts.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    /**
     * A local file first (the attachment, else its thumbnail), then the download address.
     */
    private static String imageSource(IAdjunct adjunct) {
        String path = adjunct.getAdjunctPath();
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            return path;
        }
        String thumbnail = adjunct.getThumbnailPath();
        if (!TextUtils.isEmpty(thumbnail) && new File(thumbnail).exists()) {
            return thumbnail;
        }
        return adjunct.getAdjunctType() == AdjunctType.PICTURE
                ? adjunct.getDownloadAdjunctPath() : adjunct.getDownloadThumbnailPath();
    }

    private class AdjunctPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adjuncts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final IAdjunct adjunct = adjuncts.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext()).load(imageSource(adjunct)).into(imageView);
            imageView.setOnClickListener(new ViewClickHandler() {
                @Override
                public void onClick_try(View v) {
                    AdjunctOpener opener = holder.getHandler();
                    if (opener != null) {
                        opener.execute(ShowAdjunctActivity.this, adjunct, null);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
