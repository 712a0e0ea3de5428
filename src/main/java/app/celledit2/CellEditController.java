/*
 * Runs the edit flow for a form cell that was tapped. A tap first asks any open EditSession to
 * submit, then checks that the cell's table and field exist in the database. Next it checks the
 * cell's state and the bound listener, and only then opens an EditManager panel inside the
 * configured container. A cell in a confirm-first state shows a dialog, and confirming it
 * re-enters the same flow with the state check skipped. setListener, setContainer and
 * setDisplayLevel should run before the first tap, since startEdit reads their values.
 */
package app.celledit2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.draderio.R;

import app.callback.ViewClickHandler;
import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.dialog.DialogUtils;
import app.plugin.CellBindListener;
import app.grid.NamedCell;
import app.grid.ValueFormat;
import app.panel2.EditManager;
import app.panel2.EditSession;
import app.util.AppConfig;
import data.dict.NodeTree;

public class CellEditController {
    private CoordinateCellEditor formRenderer;
    private CellListener presenter;
    private FrameLayout container;
    private int displayLevel;
    private  Context context;

    private CellBindListener listener;
    /**
     * Set to the last tapped view. Nothing shown here reads it back.
     */
    private View focusedView = null;
    /**
     * True from the start of a tap until startEdit runs. It stays true if the open session refuses
     * to submit.
     */
    private boolean pending = false;

    public CellEditController(CoordinateCellEditor formRenderer, CellListener presenter, Context context) {
        this.formRenderer = formRenderer;
        this.presenter = presenter;
        this.context = context;
    }
    /**
     * An open session must submit before another cell can open. If submit() returns false, the tap
     * is dropped and the current editor stays.
     */
    ViewClickHandler clickListener = new ViewClickHandler()
    {
        @Override
        public  void onClick_try(View view) throws Exception
        {
            pending = true;
            focusedView = view;
            EditSession session = EditManager.getCurrent();
            if (session == null || session.submit()) {
                startEdit(view, false);
            }
        }
    };


    /**
     * force is true only when called back from the warning dialog, and then only the state check
     * is skipped. The tag must be a NamedCell, and the view's context must be a FragmentActivity
     * for showIn.
     */
    private void startEdit(final View viewCell, boolean force){
        pending = false;
        if(!(viewCell instanceof TextView)) {
            return;
        }

        TextView cell = (TextView)viewCell;
        NamedCell namedCell = (NamedCell)viewCell.getTag();
        if (!validateConfig(viewCell.getContext(), namedCell)) {
            return;
        }

        boolean pass = force || handleCellState(viewCell, namedCell);
        if (!pass) {
            return;
        }

        CellBindListener listener1 = listener;
        boolean valid = true;
        if (listener1 != null) {
            // isReady returning true stops the edit, so the listener can take over a cell.
            valid = !listener1.isReady(namedCell);
        }
        if (!valid) {
            return;
        }

        presenter.onCellSelected(cell);

        FieldDefinition field  = findFieldDef(namedCell);
        formRenderer.bindCell(cell, namedCell, field);
        // The row is looked up by the cell's group and index in its owner, and the field name
        // picks the current value passed to the panel.
        DataRow row = namedCell.getOwner().getItem(namedCell.getGroup(), namedCell.getIndex());

        // Only dictionary and tree formats load related rows. If showErrorIfNeeded returns true,
        // no panel opens.
        if(field.getUniFormat() == ValueFormat.UniValueFormatLevelDictionary
                || field.getUniFormat() == ValueFormat.UniValueFormatNoLevelDictionary
                || field.getUniFormat() == ValueFormat.UniValueFormatTreeCategorg) {
            NodeTree related = row.getRelatedRows(field);
             if (!EditManager.showErrorIfNeeded(context, related)) {
                 EditSession session = EditManager.createPanelWithListener(viewCell.getContext(), field, row.getString(field.name), formRenderer, related);
                 session.attachLayout(container);
                 session.setContainerId(displayLevel);
                 session.showIn((FragmentActivity)viewCell.getContext());
             }
        } else {
            // Other formats open the same panel with no related rows.
            EditSession session = EditManager.createPanelWithListener(viewCell.getContext(), field, row.getString(field.name), formRenderer, null);
            session.attachLayout(container);
            session.setContainerId(displayLevel);
            session.showIn((FragmentActivity)viewCell.getContext());
        }
    }

    /**
     * Read-only states show a toast, notify onOpen and refuse. N states refuse now but offer a
     * confirm dialog. A and Y states, with or without the C suffix, pass. Any other state refuses.
     */
    private boolean handleCellState(View viewCell, NamedCell cell) {
        switch (cell.ynState) {
            case CellYNStateR:
            case CellYNStateRC:
                Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
                CellBindListener listener1 = listener;
                if (listener1 != null) {
                    listener1.onOpen(cell);
                }
                return false;
            case CellYNStateN:
            case CellYNStateNC:
                showEditWarning(viewCell);
                return false;
            case CellYNStateA:
            case CellYNStateAC:
            case CellYNStateY:
            case CellYNStateYC:
                return true;
            default:
                return false;
        }
    }

    private boolean validateConfig(Context context, NamedCell namedCell) {
        // findTable returns the layer or null, so a missing table is reported here before any field
        // lookup.
        FeatureLayer layer = DatabaseManager.getInstance().findTable(namedCell.getGroup());
        if (layer == null) {
            showError(context, "表单配置不正确，在数据库中没有找到“" + namedCell.getGroup() + "”表。");
            return false;
        }

        // The table exists here, so a missing field gets its own message that names the table.
        FieldDefinition field = layer.findField(namedCell.getSection());
        if (field == null) {
            showError(context, "表单配置不正确，在“" + layer.toString() + "”表中没有找到“" + namedCell.getSection() + "”字段。");
            return false;
        }
        return true;
    }

    /**
     * Resolves the field through layer.getTable() rather than the layer itself, and returns null
     * when the table is missing.
     */
    private FieldDefinition findFieldDef(NamedCell namedCell) {
        FeatureLayer layer = DatabaseManager.getInstance().findTable(namedCell.getGroup());
        if (layer == null) {
            return null;
        }
        return layer.getTable().findField(namedCell.getSection());

    }

    private void showEditWarning(final View viewCell) {
        AlertDialog.Builder builder = new AlertDialog.Builder(viewCell.getContext());
        builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Re-enters with force set, so configuration and listener checks run again but the
                // state check does not.
                startEdit(viewCell, true);
            }
        });
        // A null listener leaves only the dialog's own dismiss behaviour.
        builder.setNegativeButton("取消", null);

        builder.create().show();
    }

    private void showError(Context context, String message) {
        DialogUtils.showConfirm(context, AppConfig.getInstance().getUserId(), message);
    }

    public void setListener(CellBindListener listener) {
        this.listener = listener;
        // The same listener also goes to the renderer, so both see one interceptor.
        formRenderer.setInterceptor(listener);
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    public void setDisplayLevel(int level) {
        this.displayLevel = level;
    }
}
