package ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery2.GridDimens;

import com.lorvetec_utils_camera.R;

import java.util.ArrayList;
import java.util.List;

import main.com.mapzone_utils_camera.photo.activity.AdjunctUtils;
import model.PhotoItem;

/**
 * 分组显示附件：按日期分组，或按图层配置的自定义分组；每组一行网格。
 */
public class PhotoListFragment extends MediaFragmentBase {

    private boolean groupMode;
    private RecyclerView recyclerView;
    private GridDimens adapter;

    /** true 按自定义分组，false 按日期分组 */
    public void setGroupMode(boolean groupMode) {
        this.groupMode = groupMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_photo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    protected void showPhotos(ArrayList<PhotoItem> list) {
        // groupAdjuncts 把 list 原地排成分组顺序
        List<ArrayList<PhotoItem>> groups = AdjunctUtils.groupAdjuncts(list, groupMode);
        photos = new ArrayList<>(list);
        adapter = new GridDimens(getContext(), groups, imageFetcher);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateItems(List<GridDimens.ItemTag> removed) {
        if (adapter != null) {
            adapter.updateOffsets(removed);
        }
    }

    @Override
    protected void onItemRemoved(int id) {
        if (adapter != null) {
            adapter.removeById(id);
        }
    }
}
