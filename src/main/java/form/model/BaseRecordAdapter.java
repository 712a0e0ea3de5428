package form.model;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Record list shown a page at a time: holds as many rows as one page.
 */
public abstract class BaseRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;

    public BaseRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rows per page.
     */
    protected abstract int getPageSize();

    protected abstract int getItemType(int position);

    @Override
    public int getItemViewType(int position) {
        return getItemType(position);
    }

    @Override
    public int getItemCount() {
        return getPageSize();
    }
}
