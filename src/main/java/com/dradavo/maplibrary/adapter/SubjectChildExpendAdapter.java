/*
 * Renders a list of LayerBean entries as titled rows and tracks which row is selected, drawing a
 * selected row with a visible check image, white text and a highlighted background. Selection
 * comes from each bean's own selected flag plus the current subject held by the MapControlView's
 * data manager. Clicks go through one shared listener that reads the row position from a view tag
 * set during binding, updates the flags on the shared list, reports the click to the optional
 * callback and then redraws every row.
 */
package com.dradavo.maplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.view.MapControlView;

import java.util.List;

public class SubjectChildExpendAdapter extends RecyclerView.Adapter<SubjectChildExpendAdapter.ViewHolder> {

    private Context mContext;
    private List<LayerBean> mList;
    private MzInterfaces.MzListItemOnClickListener mOnItemClickListener;
    private MapControlView mapControlView;
    /**
     * Set on every click to whether the clicked row has the current subject's id; while true,
     * having the current subject's id no longer marks a row selected by itself.
     */
    private boolean doubleSelected = false;

    /**
     * The context is taken from the map view, so mapControlView must be non-null; the list is kept
     * by reference, so selection flags written here are seen by whoever else holds it.
     */
    public SubjectChildExpendAdapter(MapControlView mapControlView, List<LayerBean> list, MzInterfaces.MzListItemOnClickListener onItemClickListener) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.mList = list;
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LayerBean bean = mList.get(position);
        holder.titleView.setText(bean.getNodeName());
        LayerBean curSubject = mapControlView.getDataManager().getCurrentSubject();
        // Because && binds tighter than ||, a row counts as selected when its own flag is set, or
        // when it has the current subject's id and doubleSelected is false; in either case the
        // flag is written back so later clicks see it as selected.
        if (bean.isSelected() || (curSubject != null && curSubject.getId() == bean.getId()) && !doubleSelected) {
            bean.setSelected(true);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.subject_child_expand_white));
            holder.titleView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_topic_child_expend_select));
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.titleView.setTextColor(ContextCompat.getColor(mContext, R.color.subject_color_gray_pannel));
            holder.titleView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_topic_child_expend));
        }
        // Stores the adapter position on the row view so the shared click listener can find the
        // bean; rebinding after notifyDataSetChanged refreshes the tag.
        holder.itemView.setTag(R.dimen.item_position, position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_topic_child_expend, parent, false);
        // One listener instance serves every row, so it depends on the position tag rather than on
        // the holder.
        view.setOnClickListener(itemListen);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int itemPosition = (int) view.getTag(R.dimen.item_position);
            LayerBean curSubject = mapControlView.getDataManager().getCurrentSubject();
            LayerBean curClickSubject = mList.get(itemPosition);

            // For example, with current subject id 5, a click on the row with id 5 gives true and
            // a click on id 7 gives false.
            doubleSelected = curSubject != null && curSubject.getId() == curClickSubject.getId();
            // A click on a selected row clears only that row; otherwise the clicked bean is
            // selected and every other bean, compared with equals and so by id, is cleared.
            if (curClickSubject.isSelected()) {
                mList.get(itemPosition).setSelected(false);
                notifyItemChanged(itemPosition);
            } else {
                for (LayerBean bean : mList) {
                    if (bean.equals(curClickSubject)) {
                        bean.setSelected(true);
                    } else {
                        bean.setSelected(false);
                    }
                }
            }
            // The callback receives the bean after its flag has changed, and the full redraw runs
            // after the callback returns.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.itemClick(itemPosition, curClickSubject);
            }
            notifyDataSetChanged();
        }
    };


    @Override
    public int getItemCount() {
        // A null list is shown as an empty list instead of failing.
        return mList == null ? 0 : mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private ConstraintLayout rootView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_topic_child_expend);
            titleView = itemView.findViewById(R.id.item_topic_child_expend_title);
            imageView = itemView.findViewById(R.id.iv_title_select);
        }

    }

}
