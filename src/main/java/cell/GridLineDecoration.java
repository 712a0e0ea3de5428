package cell;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the lines of a grid of itemCount cells in columnCount columns: every cell gets a line on
 * its left and top, the last column a line on its right and the last row a line at its bottom.
 */
public class GridLineDecoration extends RecyclerView.ItemDecoration {
    private final int itemCount;
    private final int columnCount;
    private final int lineWidth;
    private final Paint linePaint;

    public GridLineDecoration(int itemCount, int columnCount, int lineColor, int lineWidth) {
        this.itemCount = itemCount;
        this.columnCount = Math.max(1, columnCount);
        this.lineWidth = lineWidth;
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
    }

    private boolean isLastColumn(int pos) {
        return (pos + 1) % columnCount == 0 || pos == itemCount - 1;
    }

    private boolean isLastRow(int pos) {
        return pos >= itemCount - ((itemCount - 1) % columnCount + 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        outRect.set(lineWidth, lineWidth, isLastColumn(pos) ? lineWidth : 0, isLastRow(pos) ? lineWidth : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int pos = parent.getChildAdapterPosition(child);
            if (pos == RecyclerView.NO_POSITION) {
                continue;
            }
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            c.drawRect(left - lineWidth, top - lineWidth, right, top, linePaint);
            c.drawRect(left - lineWidth, top - lineWidth, left, bottom, linePaint);
            if (isLastColumn(pos)) {
                c.drawRect(right, top - lineWidth, right + lineWidth, bottom + lineWidth, linePaint);
            }
            if (isLastRow(pos)) {
                c.drawRect(left - lineWidth, bottom, right + lineWidth, bottom + lineWidth, linePaint);
            }
        }
    }
}
