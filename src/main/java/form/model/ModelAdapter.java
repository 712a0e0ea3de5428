package form.model;

import androidx.recyclerview.widget.RecyclerView;

/**
 * List adapter that is told when the list stops scrolling, to do the work deferred while it moved.
 */
public abstract class ModelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void onScrollStopped() {
    }
}
