/*
 * A dialog for editing a SeriesConfig: integer start, end and step fields plus a set of chosen
 * tree codes. onCreate sizes the window and calls initViews. initViews fills the fields from the
 * current settings, seeds a SelectedTreeAdapter from the stored labels, and embeds a
 * TreeDictionaryPanel whose picks reach the adapter through selectionListener. Save checks the
 * input, joins the chosen codes with commas and compares them with the old labels. If any code was
 * dropped, a confirmation must be accepted before the listener gets onSave and then onRemoveTrees;
 * otherwise only onSave is sent. Without a listener, save does nothing.
 */
package app.timber.ui;

import app.callback.ViewClickHandler;
import app.counter.SeriesConfig;
import app.dialog.DialogUtils;
import app.panel2.TreeDictionaryPanel;
import app.util.AppConfig;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;

import data.dict.NodeTree;
import data.dict.TreeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SettingsDialog extends Dialog {
    private Context context;
    private SettingsDialog.SettingsDialogListener listener;
    private SeriesConfig settings;
    private GridView treeGrid;
    private SelectedTreeAdapter treeAdapter;
    private NodeTree treeSource;
    private TextView filterText;
    /**
     * select adds the picked node (the adapter ignores a code it already has), refreshes the grid
     * and scrolls to the last cell. showText mirrors the panel's filter text into filterText. Both
     * use views that initViews creates.
     */
    private TreeResultListener selectionListener = new TreeResultListener() {
        @Override
        public void select(TreeNode codeNameBean) {
            SettingsDialog.this.treeAdapter.addItem(codeNameBean);
            SettingsDialog.this.treeAdapter.notifyDataSetChanged();
            SettingsDialog.this.treeGrid.smoothScrollToPositionFromTop(SettingsDialog.this.treeAdapter.getCount() - 1, 0);
        }

        @Override
        public void showText(String filter) {
            SettingsDialog.this.filterText.setText(filter);
        }
    };

    /**
     * Feature 1 is Window.FEATURE_NO_TITLE, requested before onCreate sets the content view. The
     * context must be an Activity because onCreate casts it to one.
     */
    public SettingsDialog(Context context, NodeTree codeNameTree, SeriesConfig settings) {
        super(context);
        this.requestWindowFeature(1);
        this.context = context;
        this.treeSource = codeNameTree;
        this.settings = settings;
    }

    /**
     * Quotes the name of each removed code and separates them with commas. For codes c1 and c2
     * named X and Y, the text reads （ "X","Y"） inside the fixed sentence.
     */
    private String buildConfirmMessage(List<String> diffList) {
        StringBuilder message = new StringBuilder();
        message.append("检尺树种发生变化，取消的树种（ ");
        int index = 0;

        for(Iterator<String> iterator = diffList.iterator(); iterator.hasNext(); ++index) {
            String treeCode = iterator.next();
            String treeName = this.treeSource.getNameByCode(treeCode);
            message.append(index == 0 ? "\"" : ",\"");
            message.append(treeName);
            message.append("\"");
        }

        message.append("）每木检尺记录将会被清空，是否继续当前操作？");
        return message.toString();
    }

    /**
     * Splits on commas into a HashMap used as a set with null values. "a,b" gives keys a and b.
     */
    private HashMap<String, String> parseCodeSet(String codeString) {
        HashMap<String, String> set = new HashMap();
        String[] codes = codeString.split(",");

        for(int i = 0; i < codes.length; ++i) {
            set.put(codes[i], (String)null);
        }

        return set;
    }

    /**
     * Returns the codes of codeSource that codeTarget lacks, in source order. Source "a,b,c" and
     * target "b" give [a, c]. An empty source gives an empty list.
     */
    private List<String> subtractCodes(String codeSource, String codeTarget) {
        ArrayList<String> subCodes = new ArrayList();
        if (TextUtils.isEmpty(codeSource)) {
            return subCodes;
        } else {
            String[] codes = codeSource.split(",");
            HashMap<String, String> targetCodeSet = this.parseCodeSet(codeTarget);

            for(int i = 0; i < codes.length; ++i) {
                String code = codes[i];
                if (!targetCodeSet.containsKey(code)) {
                    subCodes.add(code);
                }
            }

            return subCodes;
        }
    }

    /**
     * Turns the stored comma-separated labels into nodes. Codes that findNode cannot resolve are
     * skipped.
     */
    private ArrayList<TreeNode> loadSelectedTrees(NodeTree codeNameTree) {
        ArrayList<TreeNode> trees = new ArrayList();
        String simpleSelectedCodes = this.settings.getLabels();
        String[] codes = simpleSelectedCodes.split(",");
        if (codes.length > 0) {
            String[] codeArray = codes;
            int count = codes.length;

            for(int i = 0; i < count; ++i) {
                String code = codeArray[i];
                TreeNode codeNameBean = codeNameTree.findNode(code);
                if (codeNameBean != null) {
                    trees.add(codeNameBean);
                }
            }
        }

        return trees;
    }

    /**
     * Joins the adapter's codes in display order. For nodes a and b the result is "a,b". With
     * nothing selected it is empty, and save treats that as no selection.
     */
    private String joinSelectedCodes() {
        List<TreeNode> trees = this.treeAdapter.getItems();
        StringBuilder codes = new StringBuilder();
        int index = 0;

        for(Iterator<TreeNode> iterator = trees.iterator(); iterator.hasNext(); ++index) {
            TreeNode codeNameBean = iterator.next();
            if (index != 0) {
                codes.append(",");
            }

            codes.append(codeNameBean.code);
        }

        return codes.toString();
    }

    private void initViews() {
        // The fields are prefilled only for valid settings; otherwise they keep the layout's
        // initial text.
        if (!this.settings.isInvalid()) {
            EditText minText = (EditText)this.findViewById(R.id.et_min_jj_jc_setting_dialog);
            EditText maxText = (EditText)this.findViewById(R.id.et_max_jj_jc_setting_dialog);
            EditText stepText = (EditText)this.findViewById(R.id.et_offset_jj_jc_setting_dialog);
            minText.setText(Integer.toString(this.settings.getStart()));
            maxText.setText(Integer.toString(this.settings.getEnd()));
            stepText.setText(Integer.toString(this.settings.getStep()));
        }

        this.findViewById(R.id.btn_cancel_jj_jc_setting_dialog).setOnClickListener(new ViewClickHandler() {
            @Override
            public void onClick_try(View v) {
                SettingsDialog.this.dismiss();
            }
        });
        this.findViewById(R.id.btn_save_jj_jc_setting_dialog).setOnClickListener(new ViewClickHandler() {
            // Returns -1 on bad input, and -1 then fails the positive check below. For example,
            // "abc" leads to the invalid-value toast.
            private int parseIntOrMinusOne(String value) {
                int number = -1;

                try {
                    number = Integer.parseInt(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return number;
            }

            @Override
            public void onClick_try(View v) {
                EditText minText = (EditText)SettingsDialog.this.findViewById(R.id.et_min_jj_jc_setting_dialog);
                EditText maxText = (EditText)SettingsDialog.this.findViewById(R.id.et_max_jj_jc_setting_dialog);
                EditText stepText = (EditText)SettingsDialog.this.findViewById(R.id.et_offset_jj_jc_setting_dialog);
                String minStr = minText.getText().toString();
                String maxStr = maxText.getText().toString();
                String stepStr = stepText.getText().toString();
                // The checks run in order: any empty field, then any value not above zero, then no
                // chosen tree. Each failure shows its own toast and leaves the dialog open.
                if (!TextUtils.isEmpty(minStr) && !TextUtils.isEmpty(maxStr) && !TextUtils.isEmpty(stepStr)) {
                    int min = this.parseIntOrMinusOne(minStr);
                    int max = this.parseIntOrMinusOne(maxStr);
                    int step = this.parseIntOrMinusOne(stepStr);
                    if (max > 0 && min > 0 && step > 0) {
                        String selectCodes = SettingsDialog.this.joinSelectedCodes();
                        if (TextUtils.isEmpty(selectCodes)) {
                            Toast.makeText(SettingsDialog.this.getContext(), "请选择检尺树种", Toast.LENGTH_LONG).show();
                        } else {
                            SettingsDialog.this.saveSettings(min, max, step, selectCodes);
                        }
                    } else {
                        Toast.makeText(SettingsDialog.this.getContext(), "输入的值不正确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(SettingsDialog.this.getContext(), "不能有空值", Toast.LENGTH_LONG).show();
                }

            }
        });
        FrameLayout frameLayout = (FrameLayout)this.findViewById(R.id.tv_content_test_activity);
        this.treeGrid = (GridView)this.findViewById(R.id.gv_select_tree_codes_jc_setting_dialog);
        this.filterText = (TextView)this.findViewById(R.id.tv_filter_text_jianchi_dialog);
        // The grid starts from the stored labels, so the codes already in use show up at once.
        ArrayList<TreeNode> selectedTrees = this.loadSelectedTrees(this.treeSource);
        this.treeAdapter = new SelectedTreeAdapter(this.context, selectedTrees);
        this.treeGrid.setAdapter(this.treeAdapter);
        // selectionListener carries the panel's picks and filter text back into this dialog.
        TreeDictionaryPanel dictionaryPanel = new TreeDictionaryPanel(this.context, this.treeSource, this.selectionListener, 1);
        dictionaryPanel.setShowNextButton(false);
        frameLayout.addView(dictionaryPanel, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * Builds the new config, then finds the old codes missing from the new selection. Old "a,b"
     * with new "b,c" gives [a], which needs confirmation. Adding codes without dropping any saves
     * directly and closes the dialog.
     */
    private void saveSettings(int min, int max, int step, String selectCodes) {
        if (this.listener != null) {
            final SeriesConfig settings = new SeriesConfig(min, max, step, selectCodes);
            final List<String> removedCodes = this.subtractCodes(this.settings.getLabels(), selectCodes);
            if (removedCodes.size() > 0) {
                this.confirmAndSave(removedCodes, settings);
            } else {
                this.listener.onSave(settings);
                this.dismiss();
            }
        }

    }

    /**
     * The confirmation's title is the current user id. Only the sure button saves, and it calls
     * onSave before onRemoveTrees and then closes this dialog. Any click closes the confirmation
     * itself.
     */
    private void confirmAndSave(final List<String> removedCodes, final SeriesConfig settings) {
        String message = this.buildConfirmMessage(removedCodes);
        String title = AppConfig.getInstance().getUserId();
        DialogUtils.ClickHandler handler = new DialogUtils.ClickHandler() {
            @Override
            public void onHandle(View view, Dialog dialog) {
                if (view.getId() == R.id.dialog_sure) {
                    SettingsDialog.this.listener.onSave(settings);
                    SettingsDialog.this.listener.onRemoveTrees(removedCodes);
                    SettingsDialog.this.dismiss();
                }

                dialog.dismiss();
            }
        };
        DialogUtils.showTypedDialog(this.getContext(), title, message, false, handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getWindow().setGravity(Gravity.CENTER);
            this.setContentView(R.layout.dialog_jianchi_setting_layout);
            // The context is cast to Activity here. Any exception is caught and printed, which can
            // leave the dialog without its views or listeners.
            WindowManager windowManager = ((Activity)this.context).getWindowManager();
            Display d = windowManager.getDefaultDisplay();
            float dentity = this.context.getResources().getDisplayMetrics().density;
            android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();
            // Width is the larger of 460 dp and 4/7 of the display width, using integer division.
            // At density 2 on a 1280 px display that is max(920, 731) = 920 px. Height is fixed at
            // 475 dp.
            p.width = (int)Math.max(460.0F * dentity, d.getWidth() * 4 / 7);
            p.height = (int)(475.0F * dentity);
            this.getWindow().setAttributes(p);
            this.setCanceledOnTouchOutside(false);
            this.initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must be set before the user saves, or saveSettings does nothing.
     */
    public void setListener(SettingsDialog.SettingsDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onSave receives the new config. onRemoveTrees receives the dropped codes, and only after the
     * user confirms.
     */
    public interface SettingsDialogListener {
        void onSave(SeriesConfig settings);

        void onRemoveTrees(List<String> removedCodes);
    }
}
