/*
 * Lists options as rows with a title and a content text, and lets the user select one option or
 * none. Tapping a row toggles it as the single selection, redraws all rows and reports the new
 * selection to the listener. After each bind, a posted check shows the row's more button only when
 * the laid-out content has an ellipsis on its second line. That button opens a dialog with the
 * title and the full content.
 */
package app.adjunct.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;

import java.util.ArrayList;
import java.util.List;

import app.form3.CellOption;

public class SingleChoiceAdapter2 extends RecyclerView.Adapter<SingleChoiceAdapter2.TextHolder> {

    private Context context;
    private List<CellOption> items = new ArrayList<>();

    /**
     * The one selected option, or null; rows are matched to it with equals.
     */
    private CellOption selected;
    private SelectListener selectListener;

    public SingleChoiceAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        CellOption item = items.get(position);
        holder.bind(item, position, isSelected(item));
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_text_template_layout, parent, false);
        return new TextHolder(view, itemClickListener);
    }

    class TextHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView contentView;
        private boolean expanded = false;
        private final View moreButton;
        /**
         * Full content kept for the dialog, because the view may show it shortened.
         */
        private String fullText;

        public TextHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            moreButton = itemView.findViewById(R.id.tv_show_more);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(listener);
            moreButton.setOnClickListener(this);
        }

        /**
         * Returns false before any layout exists or when the text takes fewer than two lines;
         * otherwise it returns true only if the second line has characters replaced by an
         * ellipsis.
         */
        private boolean isEllipsized(TextView textView) {
            final Layout layout = textView.getLayout();
            if (layout == null) {
                return false;
            }

            final int lineCount = layout.getLineCount();
            if (lineCount < 2) {
                return false;
            }

            final int ellipsisCount = layout.getEllipsisCount(1);
            return ellipsisCount > 0;
        }

        public void bind(CellOption item, int position, boolean selected) {
            titleView.setText(item.getTitle());
            fullText = item.getContent();
            contentView.setText(item.getContent());

            // The check waits until the new text has been laid out.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    boolean ellipsized = isEllipsized(contentView);
                    moreButton.setVisibility(ellipsized?View.VISIBLE:View.GONE);
                }
            });
            // The selection shows both as the row's selected state and as the more button's
            // background.
            moreButton.setBackgroundColor(selected?0xFFE6F4FF:0xFFFFFFFF);
            itemView.setSelected(selected);
            // Position that the row click listener reads back.
            itemView.setTag(position);
            moreButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The dialog takes its title from the shown title text and its body from the
            // untruncated fullText.
            new AlertDialog.Builder(view.getContext())
                    .setTitle(titleView.getText().toString())
                    .setMessage(fullText)
                    .setPositiveButton("关闭", null)
                    .show();
        }
    }

    public void setItems(List<CellOption> items) {
        this.items = items;
        onDataChanged();
    }

    private void onDataChanged() {

    }

    private boolean isSelected(CellOption item) {
        return selected != null && selected.equals(item);
    }

    /**
     * Tapping the selected option clears the selection, and tapping another option replaces it.
     * Redrawing every row updates both the old row and the new one. The listener then receives the
     * option now selected, or null after a deselect, and its boolean result is ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int)view.getTag();
            CellOption item = items.get(position);
            if (isSelected(item)) {
                selected = null;
            } else {
                selected = item;
            }
            notifyDataSetChanged();

            if (selectListener != null) {
                selectListener.onSelect(selected);
            }
        }
    };

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CellOption getSelected() {
        return selected;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    public interface SelectListener {
        public boolean onSelect(CellOption selected);
    }
}
