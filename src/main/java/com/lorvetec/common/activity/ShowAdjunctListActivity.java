/*
 * Shows the adjuncts of one table in a list and, unless opened read-only, offers a manage mode for
 * selecting and deleting them. initTitleBar reads the intent, builds the AdjunctSelector and binds
 * the AdjunctListAdapter. The selector is shared with the helper classes in this package:
 * AdjunctItemListener handles item taps and long presses. The delete flows, through the model's
 * beforeDeleteAdjuncts and then a dialog, all end in deleteCallback.
 */
package com.lorvetec.common.activity;

import app.adjunct.ui.AdjunctAdapter;
import app.adjunct.ui.AdjunctListAdapter;
import app.adjunct2.AdjunctSelector;
import app.callback.ResultHandler;
import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import bean.AdjunctDataBean;

import java.util.List;

public class ShowAdjunctListActivity extends MzTitleBarActivity {


    /**
     * Read in initTitleBar, where a missing span count defaults to 3 and a missing readonly flag
     * defaults to true.
     */
    public static final String INTENT_KEY_TABLE_ID = "tableId";
    public static final String INTENT_KEY_SPAN_COUNT = "spanCount";
    public static final String INTENT_KEY_READONLY = "readonly";

    private AdjunctListAdapter adapter;
    private CheckBox selectAllCheckBox;
    /**
     * Package-private so the item listener and dialog callbacks can fetch the data bean and model
     * through it.
     */
    AdjunctSelector selector;
    boolean readOnly;
    /**
     * Lets handleResume skip the refresh on the first resume, when the adapter has just been
     * bound.
     */
    private boolean firstLoad = true;
    private View managerView;
    /**
     * One handler serves the delete button, the select-all row and the title-bar menu item; any id
     * other than the first two toggles manage mode.
     */
    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) throws Exception {
            int vid = v.getId();
            if (vid == R.id.btn_delete) {
                deleteSelected();
            } else if (vid == R.id.ll_select_all) {
                toggleSelectAll();
            } else {
                toggleManageMode();
            }
        }
    };
    private AdjunctAdapter.AdjunctActionListener adjunctListener = new AdjunctItemListener(this);
    /**
     * Keeps the select-all checkbox in step when single items change, e.g. deselecting one of five
     * ticked items unticks it.
     */
    private AdjunctSelector.SelectionListener selectionListener = new AdjunctSelector.SelectionListener() {
        @Override
        public void onSelectionChanged(IAdjunct adjunct, boolean isSelected) {
            selectAllCheckBox.setChecked(selector.isAllSelected());
        }
    };

    /**
     * The menu item's text is the mode state: "管理" means not in manage mode, "退出管理" means in it.
     */
    private void toggleManageMode() {
        TextView manageTextView = (TextView) getMenuView("管理");
        if (manageTextView.getText().toString().equals("管理")) {
            enterManageMode();
        } else {
            exitManageMode();
        }
    }

    private void toggleSelectAll() {
        // The new state is the opposite of the checkbox's current state, e.g. unticked leads to
        // selectAll and a ticked box.
        boolean isAllSelected = !selectAllCheckBox.isChecked();
        if (isAllSelected) {
            selector.selectAll();
        } else {
            selector.clearSelection();
        }
        selectAllCheckBox.setChecked(isAllSelected);
        adapter.notifyDataSetChanged();
    }

    private void exitManageMode() {
        TextView manageTextView = (TextView) getMenuView("管理");
        manageTextView.setText("管理");
        managerView.setVisibility(View.GONE);
        // Clearing the selection and the dirty flag returns the list to plain display before the
        // redraw.
        selector.clearSelection();
        selector.setDirty(false);
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        // Blocks deletion in read-only mode with a message.
        if (readOnly) {
            DialogUtils.showConfirmMessage(this, "只读状态不允许删除！");
            return;
        }
        AdjunctDataBean bean = selector.getDataBean();
        IAdjunctModel adjunctModel = selector.getDataBean().getAdjunctModel();
        final List<IAdjunct> adjuncts = selector.getSelectedAdjuncts();
        ResultHandler<Boolean> callback = new DeleteConfirmCallback(this, adjuncts, adjunctModel);
        // The model decides whether deletion may go on; its answer goes to DeleteConfirmCallback,
        // which shows the count confirmation.
        adjunctModel.beforeDeleteAdjuncts(this, bean, adjuncts, callback);
    }

    private void enterManageMode() {
        TextView manageTextView = (TextView) getMenuView("管理");
        manageTextView.setText("退出管理");
        selector.setDirty(true);
        managerView.setVisibility(View.VISIBLE);
        selector.setDirty(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Final step of both delete flows; it posts to the UI thread because the dialog and views must
     * be touched there.
     */
    ResultHandler<Boolean> deleteCallback = new ResultHandler<Boolean>() {
        @Override
        protected void onResult(int code, String msg, Boolean value) throws Exception {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // True leaves manage mode and redraws; otherwise the model's message is shown.
                    if (value) {
                        exitManageMode();
                    } else {
                        DialogUtils.showConfirmMessage(ShowAdjunctListActivity.this, msg);
                    }
                }
            });
        }
    };

    /**
     * Needs a non-empty list, since the type name in the message comes from the first item; the
     * long-press path always passes one item.
     */
    final void showDeleteDialog(final List<IAdjunct> adjuncts) {
        String atname = adjuncts.get(0).getAdjunctType().getTypeName();
        String msg = "是否删选择的" + atname + "？";
        new AlertDialog.Builder(this).setTitle("删除附件").setMessage(msg).setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IAdjunctModel adjunctModel = selector.getDataBean().getAdjunctModel();
                // Deletes with the data bean as it is when the button is pressed, reporting to
                // deleteCallback.
                adjunctModel.deleteAdjuncts(ShowAdjunctListActivity.this, selector.getDataBean(), adjuncts, deleteCallback);
            }
        }).show();
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_show_adjunct);
        initTitleBar();
    }

    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
        if (!firstLoad) {
            // Later resumes redraw the list, so changes made on a screen opened from here show up.
            adapter.notifyDataSetChanged();
        }
        firstLoad = false;
    }

    @Override
    public void initPlugins() {
    }

    /**
     * Order matters: the selector gets its listener before loading the table's data, and the
     * adapter is built only after both.
     */
    public void initTitleBar() {
        String tableId = getIntent().getStringExtra(INTENT_KEY_TABLE_ID);
        int spanCount = getIntent().getIntExtra(INTENT_KEY_SPAN_COUNT, 3);
        readOnly = getIntent().getBooleanExtra(INTENT_KEY_READONLY, true);
        setTitle("附件列表");
        // The manage menu item is added only when editing is allowed.
        if (!readOnly) {
            addMenuItem("管理", clickListener);
        }
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        View selectAllView = findViewById(R.id.ll_select_all);
        View deleteView = findViewById(R.id.btn_delete);
        managerView = findViewById(R.id.ll_manager);
        RecyclerView view = (RecyclerView) findViewById(R.id.recycler_view);

        deleteView.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);
        selector = new AdjunctSelector();
        selector.setListener(selectionListener);
        selector.loadBusiness(tableId);
        adapter = new AdjunctListAdapter(context, selector, spanCount, readOnly);
        adapter.setPictureListener(adjunctListener);
        view.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        view.setLayoutManager(new LinearLayoutManager(context));
        view.setAdapter(adapter);
    }
}
