/*
 * Shows subject groups as collapsible rows. Each row is titled with its child count and, when
 * open, shows a two-column grid of its children driven by a nested SubjectChildExpendAdapter. A
 * row is open if its expend flag is set or its id matches the data manager's current group
 * subject. Tapping a group closes and deselects every other group, toggles its own flag, redraws
 * the whole list and then reports the tap. Taps inside a grid reach the constructor's expand
 * listener through a forwarding wrapper. The list stays null, and so shows no rows, until setList
 * is called.
 */
package com.dradavo.maplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.view.MapControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubjectChildAdapter extends RecyclerView.Adapter<SubjectChildAdapter.ViewHolder> {

    private MapControlView mapControlView;
    private Context mContext;
    private MzInterfaces.MzListItemOnClickListener mOnItemClickListener;
    private MzInterfaces.MzListItemOnClickListener mExpendOnItemClickListener1;
    private List<LayerBean> list;

    public SubjectChildAdapter(MapControlView mapControlView,
                               MzInterfaces.MzListItemOnClickListener onItemClickListener,
                               MzInterfaces.MzListItemOnClickListener expendOnItemClickListener) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.mOnItemClickListener = onItemClickListener;
        this.mExpendOnItemClickListener1 = expendOnItemClickListener;
    }

    /**
     * The nested adapters always receive this non-null wrapper. It forwards a tap only when an
     * expand listener was given to the constructor.
     */
    private MzInterfaces.MzListItemOnClickListener mExpendOnItemClickListener = new MzInterfaces.MzListItemOnClickListener() {
        @Override
        public void itemClick(int position, LayerBean layer) {
            if (null != mExpendOnItemClickListener1) {
                mExpendOnItemClickListener1.itemClick(position, layer);
            }
        }
    };

    /**
     * Cleared at the start of every showExpend call, so it holds only the most recently built
     * nested adapter.
     */
    private List<SubjectChildExpendAdapter> adapterList = new ArrayList<>();

    /**
     * Matches by LayerBean equality, so the tapped group keeps its own flags while every other
     * group is deselected and collapsed.
     */
    private void clearOtherChecked(LayerBean group) {
        for (LayerBean layerBean : list) {
            if (layerBean.equals(group)) {
                continue;
            }
            layerBean.setSelected(false);
            layerBean.setExpend(false);
        }
    }

    private View.OnClickListener groupItemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item view carries the position set at the end of onBindViewHolder.
            Integer position = (Integer) v.getTag(R.dimen.item_position);
            LayerBean layer = list.get(position);
            clearOtherChecked(layer);
            // The toggle runs after the others are cleared. Tapping an open group closes it, and
            // tapping a closed one opens it alone.
            list.get(position).setExpend(!layer.isExpend());

            // The full refresh comes before the listener call so that all other rows redraw
            // collapsed.
            notifyDataSetChanged();
            if (null != mOnItemClickListener) {
                mOnItemClickListener.itemClick(position, layer);
            }
        }
    };

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView arrowView;
        private LinearLayout rootView;
        private RecyclerView recyclerView;
        private ImageView iconImage;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_topic_child_toptext);
            arrowView = itemView.findViewById(R.id.item_topic_child_toparrow);
            rootView = itemView.findViewById(R.id.item_topic_child_toplayout);
            recyclerView = itemView.findViewById(R.id.item_topic_child_expendview);
        }
    }

    @Override
    public SubjectChildAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_child, parent, false);
        // The position tag is set on the item view, so the listener goes there too
        view.setOnClickListener(groupItemListen);
        SubjectChildAdapter.ViewHolder holder = new SubjectChildAdapter.ViewHolder(view);
        return holder;
    }

    private void showExpend(RecyclerView mRecyclerView, LayerBean group) {
        // showExpend runs on every bind of an open row, so each bind builds a new layout manager
        // and nested adapter.
        adapterList.clear();

        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

        // Sorts the group's own children list in place by ascending sort value, so the new order
        // stays in the bean.
        Collections.sort(group.getChildren(), (i, j) -> i.getSort() - j.getSort());

        SubjectChildExpendAdapter adapter = new SubjectChildExpendAdapter(mapControlView, group.getChildren(), mExpendOnItemClickListener);
        adapterList.add(adapter);
        mRecyclerView.setAdapter(adapter);
        // Scrolls the grid to the first selected child, or to the top when none is selected.
        mRecyclerView.smoothScrollToPosition(getCheckedPosition(group.getChildren()));
    }

    /**
     * Example: selected flags [false, true, true] give 1. All-false or an empty list give 0.
     */
    public int getCheckedPosition(List<LayerBean> subjectList) {
        for (int i = 0; i < subjectList.size(); i++) {
            if (subjectList.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LayerBean layer = list.get(position);
        // Example: a group named "Roads" with three children shows "Roads(3)".
        holder.textView.setText(layer.getNodeName() + "(" + layer.getChildren().size() + ")");
        holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.subject_child_white));

        LayerBean layerBean = mapControlView.getDataManager().getCurrentGroupSubject();

        // The current group subject from the data manager opens its row even when that row's
        // expend flag is false.
        if (layer.isExpend() || (layerBean != null && layerBean.getId() == layer.getId())) {

            holder.arrowView.setImageResource(R.drawable.ic_shousuo);
            // The same arrow image is used in both states, and a rotation of 0 or 180 degrees
            // tells open from closed.
            holder.arrowView.setRotation(0);
            showExpend(holder.recyclerView, layer);
        } else {
            holder.arrowView.setImageResource(R.drawable.ic_shousuo);
            holder.arrowView.setRotation(180);
            // Refreshes any nested adapter left from an earlier bind before the grid is hidden.
            if (holder.recyclerView.getAdapter() != null) {
                holder.recyclerView.getAdapter().notifyDataSetChanged();
            }
            holder.recyclerView.setVisibility(View.GONE);
        }

        holder.itemView.setTag(R.dimen.item_position, position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public void setList(List<LayerBean> list) {
        this.list = list;
    }
}
