/*
 * A popup window with a single clear action, shown around a long-pressed anchor and centred
 * horizontally on screen. The constructor inflates the content and wires its one clickable view to
 * a CellClickListener supplied later; clicks before setListener are ignored. showAt measures the
 * content when no fixed height is set and uses that measurement for both offsets.
 */
package app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorvetec.common.R;

import app.adjunct.PhotoConfig;

public class LongClickPopup extends PopupWindow {

    private CellClickListener listener;

    public LongClickPopup(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, so touching outside the popup can dismiss it.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_layout_long_click_cell, null, false);
        setContentView(contentView);
        bindClickListener(contentView);
    }

    private int getPopupHeight(Context context, PopupWindow popupWindow) {
        int height;
        // The constructor sets WRAP_CONTENT, which is negative, so this branch measures the
        // content unconstrained.
        if (popupWindow.getHeight() > 0) {
            height = popupWindow.getHeight();
        } else {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupWindow.getContentView().measure(widthMeasureSpec, heightMeasureSpec);
            height = popupWindow.getContentView().getMeasuredHeight();
        }
        return height;
    }

    public void showAt(Context context, View anchor) {
        int anchorHeight = getViewHeight(anchor);
        int height = getPopupHeight(context, this);
        // Centres horizontally on screen, e.g. screen 1080 and content 400 gives an offset of 340
        // less the anchor's left edge on screen; this relies on the measure done in getPopupHeight.
        int[] anchorLocation = new int[2];
        anchor.getLocationOnScreen(anchorLocation);
        int xOff = (PhotoConfig.getScreenWidth(context) - getContentView().getMeasuredWidth()) / 2 - anchorLocation[0];
        Log.e("xOffset", "" + xOff);
        // The negative y offset lifts the popup from below the anchor to over it, e.g. an anchor
        // of 100px and a popup of 80px give -140, which puts the popup's top 40px above the
        // anchor's top so that its middle lines up with that edge.
        showAsDropDown(anchor, xOff, -(anchorHeight + height / 2));
    }

    private int getViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        // Uses layout bounds, so an anchor that has not been laid out yet gives 0.
        return view.getBottom() - view.getTop();
    }

    private void bindClickListener(View contentView) {
        contentView.findViewById(R.id.tv_clear_base_cell_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener's boolean result is not used.
                    listener.onCellClick(v);
                }
            }
        });
    }

    public void setListener(CellClickListener listener) {
        this.listener = listener;
    }

    public interface CellClickListener {

        /**
         * Receives the clicked clear view.
         */
        boolean onCellClick(View view);

    }
}
