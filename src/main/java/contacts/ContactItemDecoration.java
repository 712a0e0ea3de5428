/*
 * Keeps an opaque gray anti-aliased fill paint, header and divider heights converted from 40 and 8
 * density-independent pixels, and a per-position cache that setItems empties whenever the list is
 * replaced. Its offset and draw overrides leave the rect and canvas untouched.
 */
package contacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.dictionary2.DictionaryItem;

public class ContactItemDecoration extends RecyclerView.ItemDecoration {
    private List<DictionaryItem> items;
    private final SparseArray<Object> cache;
    private final int headerHeight;
    private final int dividerHeight;
    private Paint paint;

    public ContactItemDecoration(Context context) {
        // The product is truncated to int, so at density 2.75 the header is 110 px and the divider
        // 22 px.
        headerHeight = (int) (context.getResources().getDisplayMetrics().density * 40);
        dividerHeight = (int) (context.getResources().getDisplayMetrics().density * 8);

        cache = new SparseArray<Object>();

        paint = new Paint();
        paint.setColor(0xFF999999);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setItems(List<DictionaryItem> items) {
        this.items = items;
        // Cleared so that entries cached for old positions are not reused with the new list.
        cache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

    }
}
