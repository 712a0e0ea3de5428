/*
 * A full-screen progress dialog that shows a message. By default it cannot be cancelled with the
 * back key or by an outside touch. The overridden setCanceledOnTouchOutside ties outside-touch
 * cancelling to the key listener and the cancelable flag, and the constructor calls it with false.
 */
package app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvetec.common.R;

public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.ProgressDialog);

        // The content must be set before findViewById, or messageView would be null.
        setContentView(R.layout.dialog_progress_common_dialog_layout);
        messageView = (TextView) findViewById(R.id.tv_message_progress_dialog);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // MATCH_PARENT together with zero decor padding makes the window cover the whole screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        setMessage(message);
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    // Swallows the back key so the dialog cannot be closed with it.
    private DialogInterface.OnKeyListener cancelKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes a back press only when its repeat count is 0; other keys return false and
            // pass through.
            return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
        }
    };

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // true removes the key listener and allows cancelling; false installs the back-key blocker
        // and forbids cancelling.
        if (cancel) {
            setOnKeyListener(null);
            setCancelable(true);
        } else {
            // When called from the constructor, cancelKeyListener is already set, because field
            // initialisers run before the constructor body.
            setOnKeyListener(cancelKeyListener);
            setCancelable(false);
        }
        super.setCanceledOnTouchOutside(cancel);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
