/*
 * Routes a click on a CustomDialogBuilder button view to a ClickHandler or DialogInterface
 * listener and decides when the dialog closes. With no callback set, any click dismisses. On the
 * cancel view the callback runs only when callOnCancel is set, and then the dialog is dismissed if
 * it is showing. Clicks on other views only dispatch, so the callback must dismiss the dialog
 * itself.
 */
package app.dialog;

import app.callback.ViewClickHandler;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.calvira.R;

public class DialogClickListener extends ViewClickHandler {
    private AlertDialog dialog;
    private DialogInterface.OnClickListener dialogListener;
    private View.OnClickListener viewListener;
    private DialogUtils.ClickHandler handler;
    private boolean callOnCancel = false;

    public DialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public DialogClickListener(DialogInterface.OnClickListener dialogListener, AlertDialog dialog) {
        this.dialogListener = dialogListener;
        this.dialog = dialog;
    }

    public DialogClickListener(DialogUtils.ClickHandler handler, AlertDialog dialog) {
        this(handler, dialog, false);
    }

    public DialogClickListener(DialogUtils.ClickHandler handler, AlertDialog dialog, boolean callOnCancel) {
        this.handler = handler;
        this.dialog = dialog;
        this.callOnCancel = callOnCancel;
    }

    @Override
    public void onClick_try(View v) throws Exception {
        if (viewListener == null && handler == null && dialogListener == null) {
            dialog.dismiss();
            return;
        }
        if (v.getId() == R.id.dialog_cancel) {
            if (callOnCancel) {
                dispatchClick(v);
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            dispatchClick(v);
        }
    }

    /**
     * Calls each callback that is set: first the handler, which catches its own errors, then the
     * view and dialog listeners with the view's id.
     */
    private void dispatchClick(View v) throws Exception {
        if (handler != null)
            handler.dispatchClick(v, dialog);
        if (viewListener != null) {
            viewListener.onClick(v);
        }
        if (dialogListener != null) {
            dialogListener.onClick(dialog, v.getId());
        }
    }
}
