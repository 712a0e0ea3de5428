/*
 * Lists one level of areas in a RecyclerView and, whenever the MapControlView's data manager holds
 * a non-empty area history, puts an extra "back" row at the top. getItemCount and onBindViewHolder
 * each read the history size when they run and shift positions by one to make room for that row.
 * Each bound row stores its shifted position as a tag. The shared click listener reads that tag
 * back and reports either the tapped area or the latest history entry to the
 * OnAreaItemClickListener.
 */
package com.dradavo.maplibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.view.MapControlView;

import java.util.ArrayList;
import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.ViewHolder> {

    private MapControlView mapControlView;
    private Context mContext;
    /**
     * Starts as an empty list and is replaced by reference in setList.
     */
    private List<AreaBean> mList;
    private MzInterfaces.OnAreaItemClickListener mOnItemClickListener;

    public AreaAdapter(MapControlView mapControlView,
                       MzInterfaces.OnAreaItemClickListener mOnItemClickListener) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.mList = new ArrayList<>();
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: three areas and a history of two entries give 3 + 1 = 4 rows. With no history
        // the count is just the list size.
        int size = 0;
        int length = mapControlView.getDataManager().getAreaHistoryList().size();
        if (length != 0) {
            size = 1;
        }
        // A null list gives zero rows even when history exists. The history list itself is read
        // above without a null check.
        if (mList == null) {
            return 0;
        }
        return mList.size() + size;
    }

    /**
     * A single listener instance is attached to every row view in onCreateViewHolder.
     */
    private final View.OnClickListener itemListener = this::onItemClick;

    public void onItemClick(View v) {
        // The tag holds the position already shifted in onBindViewHolder, so the back row carries
        // -1.
        int position = (int) v.getTag(R.dimen.item_position);
        if (position < 0) {//返回上一级按钮
            List<AreaBean> areaBeanList = mapControlView.getDataManager().getAreaHistoryList();
            if (null != mOnItemClickListener && areaBeanList != null && areaBeanList.size() > 0) {
                // The back row reports position -1 together with the last, most recent history
                // entry. Nothing is reported when the history is empty or null.
                mOnItemClickListener.onItemClick(position, areaBeanList.get(areaBeanList.size() - 1));
            }
        } else {
            // A non-negative tag indexes mList directly, with no further shift.
            AreaBean dbAreaInfo = mList.get(position);
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(position, dbAreaInfo);
            }
        }
    }

    @Override
    public void onBindViewHolder(AreaAdapter.ViewHolder holder, int position) {
        int styleType = 0;
        if (mapControlView.getDataManager().getAreaHistoryList().size() != 0) {
            styleType = 1;
        }

        // Example: with history present, adapter position 0 becomes -1 (the back row) and position
        // 2 becomes index 1 in mList.
        position = position - styleType;
        if (position < 0) {
            holder.textView.setText("返回上一级");
            holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.area_white));
            holder.imgView.setImageResource(R.color.color_transparent);
            holder.itemView.setTag(R.dimen.item_position, position);
        } else {
            AreaBean dbAreaInfo = mList.get(position);
            holder.textView.setText("  " + dbAreaInfo.getName());

            // Selected rows get the highlight colour and the check icon. The else branch resets
            // both, so a recycled row does not keep an earlier check.
            if (dbAreaInfo.isSelected()) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.area_ff25db6c));
                holder.imgView.setImageResource(R.drawable.ic_item_check_legend);
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.area_white));
                holder.imgView.setImageResource(R.color.color_transparent);
            }

            holder.itemView.setTag(R.dimen.item_position, position);
        }
    }

    @Override
    public AreaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_area_prompty, parent, false);
        view.setOnClickListener(itemListener);

        return new AreaAdapter.ViewHolder(view);
    }

    /**
     * Only the reference is swapped and no notify is called, so the rows change only after a
     * notify from elsewhere.
     */
    public void setList(List<AreaBean> list) {
        mList = list;
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_apinner_text);
            imgView = itemView.findViewById(R.id.item_apinner_indicator);
        }
    }
}
