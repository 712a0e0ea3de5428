/*
 * Lists the classifies of an AdjunctSelector, one row per classify, each showing the classify
 * name, a count and a nested grid of that classify's adjuncts. Each bind fetches the grid's data
 * asynchronously through the data bean's adjunct model. The result is applied on the row view's
 * thread, and only if it belongs to the holder's latest bind. Column count, selectability and the
 * picture listener are handed to each holder when it is created, so they must be set before the
 * RecyclerView creates its holders.
 */
package app.adjunct.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adjunct2.AdjunctSelector;
import app.callback.ResultHandler;
import app.util.ListUtils;
import com.lorvetec.common.R;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import bean.AdjunctDataBean;

import java.util.List;

public class AdjunctListAdapter extends RecyclerView.Adapter<AdjunctListAdapter.AdjunctViewHolder> {

    private Context context;
    private AdjunctSelector adjunctData;
    /**
     * Passed to each holder at creation, so a later setPictureListener call does not reach holders
     * that already exist.
     */
    private AdjunctAdapter.AdjunctActionListener pictureListener;
    private int columnCount;
    private boolean selectable;

    public AdjunctListAdapter(Context context, AdjunctSelector adjunctData, int columnCount, boolean selectable) {
        this.context = context;
        this.adjunctData = adjunctData;
        this.columnCount = columnCount;
        this.selectable = selectable;
    }

    static class AdjunctViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView countView;
        private final RecyclerView pictureList;
        private final CheckableAdjunctAdapter pictureAdapter;

        private AdjunctSelector adjunctData;

        /**
         * The callback of the most recent bind; results delivered to any other callback instance
         * are dropped.
         */
        private ResultHandler<List<IAdjunct>> adjunctCallback;

        /**
         * Builds a fresh callback for every bind, so each request can be told apart by identity;
         * the result code and message are ignored.
         */
        private ResultHandler<List<IAdjunct>> newAdjunctCallback() {
        return new ResultHandler<List<IAdjunct>>() {
            @Override
            protected void onResult(int code, String msg, final List<IAdjunct> adjuncts) throws Exception {
                final ResultHandler<List<IAdjunct>> self = this;
                // Posting moves the view updates onto the thread that owns itemView, whatever
                // thread delivers the result.
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (self != adjunctCallback) {
                            return;
                        }
                        // A null or empty list clears the count, while three adjuncts show as
                        // "(3)"; the list goes to the grid adapter in either case.
                        if (ListUtils.isEmpty(adjuncts)) {
                            countView.setText("");
                        } else {
                            countView.setText("(" + adjuncts.size() + ")");
                        }
                        pictureAdapter.setData(adjuncts);
                        pictureAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        }

        public AdjunctViewHolder(View itemView, int columnCount, AdjunctAdapter.AdjunctActionListener pictureListener, AdjunctSelector adjunctData, boolean selectable) {
            super(itemView);
            this.title = itemView.findViewById(R.id.tv_title_cell_view);
            this.countView = itemView.findViewById(R.id.tv_count);
            this.pictureList = itemView.findViewById(R.id.rv_picture_grid_photo_cell_view);
            Context context = itemView.getContext();
            int maxColumn = columnCount;
            GridLayoutManager layout = new GridLayoutManager(context, maxColumn);
            pictureList.setLayoutManager(layout);
            // The grid adapter is built once per holder from the selector given at construction
            // and is reused across binds; only its data changes.
            pictureAdapter = new CheckableAdjunctAdapter(context, 0, adjunctData, false, selectable);
            pictureAdapter.setListener(pictureListener);
            pictureList.setAdapter(pictureAdapter);
        }


        /**
         * Each bind starts a new async load. A slow earlier request for a recycled holder is
         * ignored when it lands after a newer bind.
         */
        public void bindClassify(int index, AdjunctSelector adjunctData) {
            this.adjunctData = adjunctData;
            AdjunctSettings.AdjunctClassify classify = adjunctData.getClassify(index);
            title.setText(classify.getClassifyName());
            AdjunctDataBean dataBean = adjunctData.getDataBean();
            // The new callback is stored before the request starts, so a result that arrives even
            // during the getAdjuncts call still matches it, while every older callback stops
            // matching.
            adjunctCallback = newAdjunctCallback();
            dataBean.getAdjunctModel().getAdjuncts(dataBean, classify, adjunctCallback);
        }
    }

    public void setPictureListener(AdjunctAdapter.AdjunctActionListener pictureListener) {
        this.pictureListener = pictureListener;
    }

    @Override
    public void onBindViewHolder(AdjunctViewHolder holder, int position) {
        holder.bindClassify(position, adjunctData);
        holder.itemView.setTag(position);
    }

    @Override
    public AdjunctViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_show_adjunct, parent, false);
        return new AdjunctViewHolder(view, columnCount, pictureListener, adjunctData, selectable);
    }

    @Override
    public int getItemCount() {
        // One row per classify, with the count read from the selector on each call.
        return adjunctData.getClassifyCount();
    }

}
