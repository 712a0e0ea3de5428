package form;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import form.model.FieldInfo;
import form.model.ModelAdapter;

/**
 * List whose rows show their content followed by the action buttons added with add(); each
 * action's text colour and background colour come from its FieldInfo.
 */
public abstract class FormAdapter extends ModelAdapter {

    public interface FormListener {
        void onItemAction(View view, FieldInfo action, int index);

        void onItemClick(View view, int index);
    }

    protected final Context context;
    private final List<FieldInfo> actions = new ArrayList<>();
    private FormListener listener;

    public FormAdapter(Context context) {
        this.context = context;
    }

    public void add(FieldInfo action) {
        actions.add(action);
        notifyDataSetChanged();
    }

    public void setListener(FormListener listener) {
        this.listener = listener;
    }

    /**
     * The content view of a row, placed before the actions.
     */
    protected abstract View createContentView(ViewGroup parent);

    protected abstract void bindContentView(View contentView, int position);

    private static class RowHolder extends RecyclerView.ViewHolder {
        final View contentView;

        RowHolder(View itemView, View contentView) {
            super(itemView);
            this.contentView = contentView;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = createContentView(row);
        row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        for (FieldInfo action : actions) {
            TextView button = new TextView(context);
            button.setText(action.getLabel());
            button.setTextColor(action.getHeight());
            button.setBackgroundColor(action.getInterval());
            button.setGravity(Gravity.CENTER);
            button.setPadding(padding, padding, padding, padding);
            button.setTag(action);
            row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return new RowHolder(row, content);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        RowHolder rowHolder = (RowHolder) holder;
        bindContentView(rowHolder.contentView, position);
        rowHolder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        ViewGroup row = (ViewGroup) holder.itemView;
        for (int i = 1; i < row.getChildCount(); i++) {
            final View button = row.getChildAt(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(v, (FieldInfo) v.getTag(), holder.getAdapterPosition());
                    }
                }
            });
        }
    }
}
