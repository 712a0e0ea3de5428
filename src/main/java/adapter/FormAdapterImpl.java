package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import form.FormAdapter;

/**
 * Demo list of work plans, numbered from 1, loaded a page of 20 at a time.
 */
public class FormAdapterImpl extends FormAdapter {

    private static final int PAGE = 20;

    private int count = PAGE;

    public FormAdapterImpl(Context context) {
        super(context);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        TextView textView = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }

    @Override
    protected void bindContentView(View contentView, int position) {
        ((TextView) contentView).setText("工作计划 " + (position + 1));
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public void refresh() {
        count = PAGE;
        notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        count += PAGE;
        notifyItemRangeInserted(count - PAGE, PAGE);
    }
}
