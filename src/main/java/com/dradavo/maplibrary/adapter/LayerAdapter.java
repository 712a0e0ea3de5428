/*
 * Shows map layers as rows with a name, an icon and a check mark, and keeps each LayerBean's
 * selected flag in step with the data manager's layer state. Binding decides the check from the
 * data manager's isShowLayer switch and its layer-shown list, then writes that decision back into
 * the bean. A row click flips the flag, tells the optional MzListItemOnClickListener, and rebinds
 * only that row. The list comes by reference from the constructor or setList, and getData returns
 * that same list.
 */
package com.dradavo.maplibrary.adapter;

import app.callback.ViewClickHandler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AsyncLog;

import com.bumptech.glide.Glide;
import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.LayerBean;
import com.dradavo.maplibrary.interfaces.MzInterfaces;
import com.dradavo.maplibrary.view.MapControlView;

import com.bumptech.glide.request.target.ViewTarget;

import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ViewHolder> {

    private MzInterfaces.MzListItemOnClickListener mOnItemClickListener;

    private MapControlView mapControlView;
    private List<LayerBean> mList;
    private Context mContext;

    public LayerAdapter(MapControlView mapControlView,
                        List<LayerBean> list) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.mList = list;
    }


    @Override
    public void onBindViewHolder(LayerAdapter.ViewHolder holder, int position) {
        // The holder's adapter position, not the position parameter, is used both to index mList
        // and as the click tag below.
        int sundryIndex = holder.getAdapterPosition();

        LayerBean dbAreaInfo = mList.get(sundryIndex);
        holder.textView.setText(dbAreaInfo.getNodeName());

        // contains relies on LayerBean equality to match a row against the layers currently shown.
        List<LayerBean> layerBeanList = mapControlView.getDataManager().getLayerShownList();

        AsyncLog.logInfo("onBindViewHolder: DataManager.getInstance().isShowLayer() = " + mapControlView.getDataManager().isShowLayer());

        // While layers are switched off, every row is drawn unchecked and its flag is cleared in
        // the bean.
        if (mapControlView.getDataManager().isShowLayer()) {
            // A layer in the shown list is forced back to selected on each rebind. A click that
            // clears its flag therefore only sticks if the listener also takes it out of that
            // list.
            if (dbAreaInfo.isSelected() || layerBeanList.contains(dbAreaInfo)) {
                dbAreaInfo.setSelected(true);
                holder.imgView.setImageResource(R.drawable.map_layer_checked);

                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.layer_select_text_color));
            } else {
                dbAreaInfo.setSelected(false);
                holder.imgView.setImageResource(R.color.color_transparent);

                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.layer_normal_text_color));
            }
        } else {
            dbAreaInfo.setSelected(false);
            holder.imgView.setImageResource(R.color.color_transparent);

            holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.layer_normal_text_color));
        }


        // For the "color" type the icon value is parsed as a colour string. Clearing Glide first
        // cancels any load still pending for a recycled row, so it cannot paint over the colour.
        if (dbAreaInfo.getNodeIconType().equals("color")) {
            Glide.with(mContext).clear(holder.imgView);
            holder.imgView.setBackgroundColor(Color.parseColor(dbAreaInfo.getNodeIconValue()));
        } else {

            // Other types are loaded through Glide and set as the view's background. This leaves
            // the image resource free for the check mark set above.
            Glide.with(mContext)
                    .load(dbAreaInfo.getNodeIconValue())
                    .into(new ViewTarget<ImageView, Drawable>(holder.imgView) {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // The target is bound to the image view, so a new load on a recycled
                            // row replaces the earlier one.
                            view.setBackground(resource);
                        }
                    });


        }

        // The click listener reads this tag to find the row.
        holder.rootView.setTag(holder.getAdapterPosition());
        holder.rootView.setOnClickListener(itemClickListener);


    }

    private View.OnClickListener itemClickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            int sundryIndex = (int) v.getTag();

            LayerBean dbAreaInfo = mList.get(sundryIndex);
            // The flag is flipped before the listener runs, so the listener sees the new state.
            dbAreaInfo.setSelected(!dbAreaInfo.isSelected());

            if (mOnItemClickListener != null) {
                mOnItemClickListener.itemClick(sundryIndex, mList.get(sundryIndex));
            }

            // Rebinding the row applies the isShowLayer and shown-list rules again, which can
            // override the toggle.
            notifyItemChanged(sundryIndex);
        }
    };

    @Override
    public LayerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.map_item, parent, false));
    }


    public List<LayerBean> getData() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Only the reference is swapped and no notify is called.
     */
    public void setList(ArrayList<LayerBean> list) {
        mList = list;
    }

    public void setOnItemClickListener(MzInterfaces.MzListItemOnClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootView;
        private TextView textView;
        private ImageView imgView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.map_item_text);
            imgView = itemView.findViewById(R.id.map_item_iamge);
            rootView = itemView.findViewById(R.id.item_root_layout);
        }
    }
}
