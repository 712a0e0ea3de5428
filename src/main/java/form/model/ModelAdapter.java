package form.model;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List adapter that is told when the list stops scrolling, to do the work deferred while it moved.
 */
public abstract class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void onScrollStopped() {
    }

    /**
     * Loads the list again from its first page (pull-down refresh).
     */
    public void refresh() {
    }

    /**
     * Loads the list's next page (pull-up load).
     */
    public void loadMore() {
    }
}
