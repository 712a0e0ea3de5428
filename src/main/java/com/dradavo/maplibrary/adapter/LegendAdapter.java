/*
 * Renders legend entries, each a title plus an indicator drawn in one of three ways. The indicator
 * is a solid colour parsed from an "(r, g, b)" string, an image decoded from a base64 data URI, or
 * plain white. Colour strings pass through toHexColor, which clamps each channel to 0..255 and
 * builds a "#rrggbb" string for Color.parseColor. The list is held by reference from setData and
 * is not changed by this adapter.
 */
package com.dradavo.maplibrary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradavo.maplibrary.R;
import com.dradavo.maplibrary.bean.LegendBean;
import com.dradavo.maplibrary.view.MapControlView;

import java.util.ArrayList;
import java.util.List;

public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.ViewHolder> {

    private MapControlView mapControlView;

    private Context mContext;
    private List<LegendBean> mList;
    private String nowLayayerId = "";

    public LegendAdapter(MapControlView mapControlView) {
        this.mContext = mapControlView.getContext();
        this.mapControlView = mapControlView;
        this.mList = new ArrayList<>();
    }

    /**
     * Pads each channel to two hex digits: 5 gives "05", 16 gives "10", 255 gives "ff". Callers
     * pass values already clamped to 0..255.
     */
    private String checkColorValue(int color) {
        if (color < 16) {
            return ("0" + Integer.toHexString(color));
        }
        return Integer.toHexString(color);
    }

    /**
     * Clamps out-of-range channels before formatting. Example: (300, -4, 16) becomes (255, 0, 16)
     * and then "#ff0010".
     */
    private String toHexColor(int r, int g, int b) {
        if (r > 255) {
            r = 255;
        }
        if (g > 255) {
            g = 255;
        }
        if (b > 255) {
            b = 255;
        }

        if (r < 0) {
            r = 0;
        }
        if (g < 0) {
            g = 0;
        }
        if (b < 0) {
            b = 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("#");
        sb.append(checkColorValue(r));
        sb.append(checkColorValue(g));
        sb.append(checkColorValue(b));
        String zhColor = sb.toString();
        if (zhColor.length() < 7) {
            return "#000000";
        }
        return zhColor;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        LegendBean legendBean = mList.get(position);

        // An empty title is set to "" rather than skipped, so a recycled row does not keep its old
        // text.
        if (!TextUtils.isEmpty(legendBean.getTitle())) {
            holder.textView.setText(legendBean.getTitle());
        } else {
            holder.textView.setText("");
        }
        // Clears any bitmap left from an earlier bind before the branches below choose what to
        // draw.
        holder.indicatorView.setImageDrawable(null);

        if (!TextUtils.isEmpty(legendBean.getType()) && legendBean.getType().equals("color")) {
            String text = legendBean.getColor();
            // An empty or missing color string does not pass the format check.
            if (!TextUtils.isEmpty(text) && text.contains("(") && text.endsWith(")")) {
                // Takes the text between the first "(" and the final ")". Example: "rgba(12, 200,
                // 7, 0.5)" yields "12, 200, 7, 0.5". Only the first three parts are used, so a
                // fourth value such as alpha is ignored.
                String t_color = text.substring(text.indexOf("(") + 1, text.length() - 1);
                String[] t_color_t = t_color.split(",");
                // With fewer than three components, the bind returns without setting a colour,
                // so a recycled view keeps the background it showed before.
                if (t_color_t.length < 3) {
                    return;
                }
                // A component that isn't an integer ends the bind the same way.
                int red, green, blue;
                try {
                    // Whitespace is stripped first, so a part such as " 200" parses as 200.
                    red = Integer.parseInt(t_color_t[0].replaceAll("\\s+", ""));
                    green = Integer.parseInt(t_color_t[1].replaceAll("\\s+", ""));
                    blue = Integer.parseInt(t_color_t[2].replaceAll("\\s+", ""));
                } catch (NumberFormatException e) {
                    return;
                }

                String colors = toHexColor(red, green, blue);
                int color = Color.parseColor(colors);

                holder.indicatorView.setBackgroundColor(color);
            }
        } else if (!TextUtils.isEmpty(legendBean.getImg()) && legendBean.getImg().startsWith("data:image")) {
            // Treats the text after the first comma of the data URI as the base64 payload.
            // BitmapFactory returns null for bytes it cannot decode, and the view then shows no
            // bitmap.
            byte[] decodedString = Base64.decode(legendBean.getImg().split(",")[1], Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            holder.indicatorView.setImageBitmap(decodedByte);
        } else {
            // White is the fallback when the type is not "color" and the image is missing or is
            // not a data URI.
            int color = Color.parseColor("#FFFFFF");
            holder.indicatorView.setBackgroundColor(color);
        }
    }

    private View.OnClickListener itemListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            notifyDataSetChanged();
        }
    };


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_main_legend, parent, false);
        return new ViewHolder(view);
    }


    public List<LegendBean> getData() {
        return mList;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Only the reference is swapped and no notify is called, so the rows reflect the new list only
     * after a notify from elsewhere.
     */
    public void setData(List<LegendBean> list) {
        mList = list;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView indicatorView;
        private TextView textView;
        private ImageView checkBox;
        private LinearLayout rootView;

        public ViewHolder(View itemView) {
            super(itemView);
            indicatorView = itemView.findViewById(R.id.item_legend_indicator);
            textView = itemView.findViewById(R.id.item_legend_text);
            checkBox = itemView.findViewById(R.id.item_legend_checkBox);
            rootView = itemView.findViewById(R.id.item_root_layout);
        }
    }

}
