/*
 * Draws section titles for a RecyclerView from a map of layout positions to title strings.
 * getItemOffsets reserves titleHeight pixels above each child whose position is a key, and onDraw
 * paints the background and text into that gap. onDrawOver paints a pinned header for the section
 * of the first visible row, pushing it up as that section's last row scrolls out. The layout
 * manager must be a LinearLayoutManager, since onDrawOver casts to it.
 */
package contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.Map;

public class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
    private final String tag = SectionHeaderDecoration.class.getSimpleName();

    private int titleHeight;

    private Paint backgroundPaint;
    private Paint textPaint;

    /**
     * Keys are layout positions and are read on every layout and draw pass, so the map must match
     * the adapter's current order.
     */
    private Map<Integer, String> titles;

    private int textBottom;
    private int textLineHeight;
    private int startMargin;

    private Context context;

    public SectionHeaderDecoration(Context context, Map<Integer, String> titles) {
        super();

        this.context = context;

        Resources resources = context.getResources();

        this.titles = titles;
        this.titleHeight = resources.getDimensionPixelSize(R.dimen.item_decoration_title_height);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.item_decoration_title_background));

        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(this.context, R.color.item_decoration_title_fontcolor));
        textPaint.setTextSize(this.context.getResources().getDimensionPixelSize(R.dimen.item_decoration_title_fontsize));

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textBottom = (int) fontMetrics.bottom;
        textLineHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        startMargin = resources.getDimensionPixelOffset(R.dimen.item_decoration_title_start_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view
                .getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();

        int top = this.titles.containsKey(position) ? titleHeight : 0;

        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view
                    .getLayoutParams();
            int position = layoutParams.getViewLayoutPosition();

            if (this.titles.containsKey(position)) {
                drawTitle(c, paddingLeft, paddingRight, view, layoutParams, position);
            }
        }
    }

    private void drawTitle(Canvas c, int paddingLeft, int paddingRight, View view,
                           RecyclerView.LayoutParams layoutParams, int position) {
        // Subtracting the top margin places the band above the margin rather than over it.
        int top = view.getTop() - layoutParams.topMargin;
        c.drawRect(paddingLeft, top - titleHeight, paddingRight, top, backgroundPaint);


        // The baseline centres the line box in the band: with titleHeight 60, line height 40,
        // textBottom 8 and top 200, the baseline is 200 - 10 - 8 = 182, so the text spans 150 to
        // 190 inside the band 140 to 200.
        c.drawText(
                this.titles.get(position),
                view.getPaddingLeft() + startMargin,
                top - (titleHeight - textLineHeight) / 2 - textBottom,
                textPaint);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        LinearLayoutManager layoutManager = (LinearLayoutManager) parent
                .getLayoutManager();
        // NO_POSITION comes back when there are no children, and then no header is drawn.
        int position = layoutManager.findFirstVisibleItemPosition();

        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Skips the sticky header when the first visible position has no view holder yet.
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        View view = holder.itemView;
        // The title comes from the nearest section start at or before the first visible row.
        String title = findTitle(position);

        if (title == null) {
            return;
        }

        // push the sticky header up when the next section's header reaches it
        boolean transformed = false;
        // The push applies only when the next row starts a different section and the first row's
        // bottom is above titleHeight; top -30 and height 70 give bottom 40, so with titleHeight
        // 60 the header shifts up 20 px.
        if (findTitle(position + 1) != null && !title.equals(findTitle(position + 1))) {
            if (view.getHeight() + view.getTop() < titleHeight) {
                // This save is paired with the restore below through transformed, so the
                // translation does not carry into later drawing.
                c.save();
                transformed = true;

                c.translate(0, view.getHeight() + view.getTop() - titleHeight);
            }
        }

        c.drawRect(
                parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                parent.getPaddingTop() + titleHeight,
                backgroundPaint);

        // The text is centred the same way as in drawTitle, measured from the parent's top padding
        // instead of a child's top.
        c.drawText(
                title,
                view.getPaddingLeft() + startMargin,
                parent.getPaddingTop() + titleHeight - (titleHeight - textLineHeight) / 2 - textBottom,
                textPaint);

        if (transformed) {
            c.restore();
        }
    }

    private String findTitle(int position) {
        // Walks back one position at a time and returns the first title found at or below
        // position, or null if there is none; the cost grows with the distance to the section
        // start.
        while (position >= 0) {
            if (titles.containsKey(position)) {
                return titles.get(position);
            }
            position--;
        }
        return null;
    }
}
