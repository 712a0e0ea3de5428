package ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import app.adjunct.PhotoConfig;
import app.gallery.ThumbnailItemView;
import app.gallery2.GridDimens;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import model.PhotoItem;
import model.VideoAdjunct;

/**
 * 不分组的附件网格，按时间或名称排序。
 */
public class PhotoGridFragment extends MediaFragmentBase {

    private int sortMode;
    private int columns = 4;
    private GridView gridView;
    private ArrayList<PhotoItem> loaded;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoItem item = photos.get(position);
            View view;
            if (item instanceof VideoAdjunct) {
                ThumbnailItemView videoView = new ThumbnailItemView(parent.getContext());
                videoView.bindItem((VideoAdjunct) item, imageFetcher);
                view = videoView;
            } else {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageFetcher.loadImage(item.getPath(), imageView);
                view = imageView;
            }
            int side = PhotoConfig.getScreenWidth(parent.getContext()) / columns;
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, side));
            GridDimens.ItemTag tag = new GridDimens.ItemTag();
            tag.time = position;
            tag.index = position;
            view.setTag(tag);
            view.setOnClickListener(itemClickListener);
            return view;
        }
    };

    /** 0 时间升序，1 时间降序，2 名称升序，3 名称降序 */
    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
        if (loaded != null) {
            Collections.sort(loaded, comparator());
            Collections.sort(photos, comparator());
            adapter.notifyDataSetChanged();
        }
    }

    public void setColumns(int columns) {
        this.columns = columns;
        if (gridView != null) {
            gridView.setNumColumns(columns);
        }
    }

    private Comparator<PhotoItem> comparator() {
        return new Comparator<PhotoItem>() {
            @Override
            public int compare(PhotoItem a, PhotoItem b) {
                int c = sortMode < 2 ? Long.compare(a.getTime(), b.getTime())
                        : String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
                return sortMode % 2 == 0 ? c : -c;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        gridView = (GridView) view.findViewById(R.id.gv_photo_grid);
        gridView.setNumColumns(columns);
        gridView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void showPhotos(ArrayList<PhotoItem> list) {
        loaded = list;
        Collections.sort(list, comparator());
        photos = new ArrayList<>(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateItems(List<GridDimens.ItemTag> removed) {
        // 数据已由 removeItems 移除
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onItemRemoved(int id) {
        adapter.notifyDataSetChanged();
    }
}
