package com.lorvetec.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.ArrayList;
import java.util.List;

import app.adapter.AdjunctPagerAdapter;
import app.adjunct.AdjunctDownloader;
import app.adjunct3.AdjunctHolder;
import app.callback.ResultHandler;
import app.callback.ViewClickHandler;

/**
 * Pages through a record's attachments, starting at the one tapped: each page shows the photo or
 * plays the video, downloading a file that is not on the device. The title shows the position;
 * unless the holder is read-only, "删除" deletes the shown attachment through the record's
 * attachment model.
 */
public class ShowAdjunctActivity extends MzTitleBarActivity {

    /** The holder of the screen being opened; an activity cannot carry it in its intent. */
    private static AdjunctHolder pendingHolder;

    private AdjunctHolder holder;
    private final List<IAdjunct> adjuncts = new ArrayList<>();
    private ViewPager pager;
    private AdjunctPagerAdapter adapter;

    /** A page whose file had to be downloaded tells why it could not be. */
    private final AdjunctDownloader.DownloadListener downloadListener = new AdjunctDownloader.DownloadListener() {
        @Override
        public void onSuccess(IAdjunct adjunct) {
        }

        @Override
        public void onError(int code, String msg, IAdjunct adjunct) {
            Toast.makeText(ShowAdjunctActivity.this, msg, Toast.LENGTH_LONG).show();
        }
    };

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
        adapter = new AdjunctPagerAdapter(this, adjuncts, downloadListener);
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
}
