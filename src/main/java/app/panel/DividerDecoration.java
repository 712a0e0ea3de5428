/*
 * Gives every item in a RecyclerView a 16 dp inset on its left and 8 dp above it, converted to
 * pixels once in the constructor.
 */
package app.panel;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import form.parser.CommonUtils;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int leftSpacing;
    private int topSpacing;

    public DividerDecoration(Context context) {
        leftSpacing = CommonUtils.dpToPx(context, 16);
        topSpacing = CommonUtils.dpToPx(context, 8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Right and bottom stay 0, so in a grid the gap between neighbours is a single inset, not
        // two.
        outRect.set(leftSpacing, topSpacing, 0, 0);
    }
}
