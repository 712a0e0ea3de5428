/*
 * Shows a popup with a grid of TreeNode entries for picking one value, with back, finish and clear
 * buttons. The constructor inflates the layout, fills in the value label and title, wires the
 * buttons and builds the grid. The caller then sets a PanelListener and calls playAnimation to
 * size the popup. Tapping a grid cell records it as selectedItem and reports it at once; finish
 * reports selectedItem again, clear reports null and closes, and back closes without reporting.
 * The title decides both the column count and the popup size, through isSpecialTitle.
 */
package app.cell.editor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;
import java.util.List;

import app.callback.ViewClickHandler;
import app.popup.BasePopup;
import app.popup.PopupLayout;
import app.popup.ResourceUtils;
import data.dict.TreeNode;

public class DictionaryPanel extends BasePanel {
    private BasePopup dialog;
    private ArrayList<TreeNode> items = new ArrayList<>();
    private String title;
    /**
     * 使用六列宽布局的标题
     */
    private String headerText = "优势树种(组),角规径阶(cm),地类";
    private Context context;
    private PanelListener listener;
    private View panelView;
    private GridView gridView;
    private TextView valueView;
    /**
     * Last node tapped in the grid; it stays null until a cell is tapped, so finish can report
     * null.
     */
    private TreeNode selectedItem;

    public DictionaryPanel(Context context, List<TreeNode> items, TextView view, String text, String title) {
        this.context = context;
        this.title = title;
        // A null list keeps the empty default list, which gives an empty grid; a non-null list
        // must really be an ArrayList because of the cast.
        if (items != null) {
            this.items = (ArrayList<TreeNode>) items;
        }
        dialog = new BasePopup(context, false);
        dialog.inflateContent(ResourceUtils.getLayoutId(context, "dictionary_layout_panel"));
        panelView = dialog.getContentView();

        gridView = (GridView) panelView.findViewById(ResourceUtils.getIdId(context, "species_composition_panel"));
        valueView = (TextView) panelView.findViewById(ResourceUtils.getIdId(context, "new_value"));
        valueView.setText(text);

        TextView tv = (TextView) panelView.findViewById(ResourceUtils.getIdId(context, "panel_common_title_name"));
        tv.setText(title);


        Button ok = (Button) dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "finish_edit"));
        // clickListener is already set here, since field initializers run before the constructor
        // body even though the field is declared further down.
        ok.setOnClickListener(clickListener);
        Button back = (Button) dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "panel_common_title_back"));
        back.setOnClickListener(clickListener);

        Button cleanButton = (Button) dialog.getContentView().findViewById(ResourceUtils.getIdId(context, "panel_common_clear"));
        cleanButton.setOnClickListener(clickListener);


        populateGrid();
    }

    /**
     * Shared by the three buttons, which are told apart by looking up each id by name. listener
     * must be set through setListener before any press, because it is called without a null check.
     */
    public ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            int id = v.getId();
            {
                if (id == ResourceUtils.getIdId(context, "panel_common_title_back")) {
                    dismiss();
                } else if (id == ResourceUtils.getIdId(context, "finish_edit")) {
                    // Reports the current selection without closing the popup; closing is left to
                    // the listener.
                    listener.onSelected(DictionaryPanel.this, false, selectedItem, "");
                } else if (id == ResourceUtils.getIdId(context, "panel_common_clear")) {
                    valueView.setText("");
                    // Clear sends null as the node, then closes the popup.
                    listener.onSelected(DictionaryPanel.this, false, null, "");
                    DictionaryPanel.this.dismiss();
                }
            }
        }
    };

    private void populateGrid() {
        // Four columns by default, six for titles matched by isSpecialTitle.
        int column = 4;
        if (isSpecialTitle()) {
            column = 6;
        }


        gridView.setNumColumns(column);
        ItemAdapter adapter = new ItemAdapter(items);
        gridView.setAdapter(adapter);
    }

    public void playAnimation() {
        if (isSpecialTitle()) {
            // Special titles get the screen-size popup so six columns fit; other titles get the
            // default size.
            PopupLayout.applyScreenSize(dialog, 0, 0);
        } else {
            PopupLayout.applyDefaultSize(dialog, 0, 0);
        }
    }

    private boolean isSpecialTitle() {
        // Substring test against the comma-joined header list: a title such as 地类 matches, and so
        // would a fragment such as 径阶. A null title throws NullPointerException here, and this
        // first runs in the constructor through populateGrid.
        return headerText.contains(title);
    }

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * Binds each TreeNode to a TextView cell; its click handler sits here because it writes the
     * panel's selectedItem and valueView.
     */
    public class ItemAdapter extends BaseAdapter {
        public ViewClickHandler itemClickListener = new ViewClickHandler() {
            @Override
            public void onClick_try(View view) throws Exception {
                TreeNode treeNode = (TreeNode) view.getTag();
                // Tapping stores the node, shows its name and notifies the listener at once,
                // without closing the popup.
                selectedItem = treeNode;
                valueView.setText(treeNode.name);
                listener.onSelected(DictionaryPanel.this, false, treeNode, "");
            }
        };

        private LayoutInflater inflater;
        private List<TreeNode> items;

        public ItemAdapter(List<TreeNode> items) {
            this.items = items;
            inflater = LayoutInflater.from(context); //布局填充
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                TextView textView;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_dictionary_panel, null);
                    textView = (TextView) convertView.findViewById(R.id.tv_dictionary_item_panel);
                    // The click handler is attached once per new view; the tag is refreshed on
                    // every bind below, so a recycled cell reports the node it now shows.
                    textView.setOnClickListener(itemClickListener);
                } else {
                    textView = (TextView) convertView.findViewById(R.id.tv_dictionary_item_panel);
                }
                // Reads the panel's list, which is the same object passed to this adapter in
                // populateGrid, so positions line up with getCount.
                TreeNode tn = DictionaryPanel.this.items.get(position);
                textView.setTag(tn);
                // The cell label uses toString while the value view uses name, so the two texts
                // can differ.
                textView.setText(tn.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    public interface PanelListener {
        /**
         * In the calls shown, isSystemAdd is always false and value always empty; id carries the
         * chosen node, or null on clear.
         */
        public void onSelected(DictionaryPanel panel, boolean isSystemAdd, TreeNode id, String value);
    }

    public void setListener(PanelListener listener) {
        this.listener = listener;
    }
}
