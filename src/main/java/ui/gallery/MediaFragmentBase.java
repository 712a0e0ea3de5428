package ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.adjunct.PhotoConfig;
import app.callback.ViewClickHandler;
import app.gallery2.GridDimens;
import app.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.photo.activity.AdjunctUtils;
import main.com.mapzone_utils_camera.photo.activity.MPhotoGridActivity;
import main.com.mapzone_utils_camera.photo.activity.MPhotoShowActivity;
import main.com.mapzone_utils_camera.video.activity.VideoPlayActivity;
import model.PhotoItem;
import model.VideoAdjunct;

/**
 * 附件浏览页的内容：从 MPhotoGridActivity 取附件，点击打开照片/视频浏览，浏览页删除后移除对应附件。
 */
public abstract class MediaFragmentBase extends Fragment {

    /** 按显示顺序排列的附件；ItemTag.time 是在此列表中的位置 */
    protected ArrayList<PhotoItem> photos = new ArrayList<>();

    protected ImageFetcher imageFetcher;

    /** 点击附件：视图的 tag 为 ItemTag */
    protected final ViewClickHandler itemClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View view) {
            Object tag = view.getTag();
            if (tag instanceof GridDimens.ItemTag) {
                openItem((GridDimens.ItemTag) tag);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MPhotoGridActivity activity = (MPhotoGridActivity) requireActivity();
        imageFetcher = activity.getGroupingController();
        activity.loadPhotos(new AdjunctUtils.AdjunctsCallback() {
            @Override
            public void onAdjunctsLoaded(ArrayList<PhotoItem> list) {
                // 加载期间页面已被替换
                if (getView() == null) {
                    return;
                }
                showPhotos(list);
            }
        });
    }

    /**
     * 排好传入的列表（原地排序，使 activity 手中的同一列表保持相同位置）并显示其副本
     */
    protected abstract void showPhotos(ArrayList<PhotoItem> list);

    /** 附件已从 photos 移除后刷新视图 */
    protected abstract void onItemRemoved(int id);

    private void openItem(GridDimens.ItemTag tag) {
        if (tag.time < 0 || tag.time >= photos.size()) {
            return;
        }
        PhotoItem item = photos.get(tag.time);
        Intent intent;
        if (item instanceof VideoAdjunct) {
            intent = new Intent(getActivity(), VideoPlayActivity.class);
            intent.putExtra(VideoPlayActivity.ADJUNCT_LIST, new ArrayList<>(photos));
            intent.putExtra(VideoPlayActivity.SHOW_INDEX, tag.time);
        } else {
            intent = new Intent(getActivity(), MPhotoShowActivity.class);
            intent.putExtra(PhotoConfig.FEATURE_PHOTO_LIST, new ArrayList<>(photos));
            GridDimens.ItemTag position = new GridDimens.ItemTag();
            position.time = tag.time;
            position.group = tag.group;
            position.index = tag.index;
            intent.putExtra(PhotoConfig.SHOW_PHOTO_POSITION, position);
        }
        startActivity(intent);
    }

    /**
     * 浏览页删除的附件（按文件路径）从数据中移除；视图随后由 updateItems 更新
     */
    public void removeItems(ArrayList<PhotoItem> deleted) {
        if (deleted == null) {
            return;
        }
        for (PhotoItem d : deleted) {
            for (int i = 0; i < photos.size(); i++) {
                String path = photos.get(i).getPath();
                if (path != null && path.equals(d.getPath())) {
                    photos.remove(i);
                    break;
                }
            }
        }
    }

    /** 浏览页删除的位置（ItemTag.time）从视图中移除 */
    public abstract void updateItems(List<GridDimens.ItemTag> removed);

    /** 按附件 id 移除（视频浏览页删除后） */
    public void removeItem(int id) {
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getId() == id) {
                photos.remove(i);
                onItemRemoved(id);
                return;
            }
        }
    }
}
