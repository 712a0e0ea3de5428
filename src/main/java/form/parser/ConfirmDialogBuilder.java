/*
 * Builds an AlertDialog on a custom layout with a title, a content area for a message or added
 * views, and either a confirm/cancel row or a single confirm button. The button setters write
 * labels and click handlers into that layout instead of using the platform buttons. Those handlers
 * reach the dialog through a field that create() fills, so buttons are configured before create().
 */
package form.parser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetec.common.R;

/**
 * 使用自定义布局的确认对话框构建器。
 */

public class ConfirmDialogBuilder extends AlertDialog.Builder {

    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0;
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM  = 1;

    /**
     * A sentinel: create compares both listeners to it by identity to decide whether to store the
     * dialog.
     */
    private DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private DialogInterface.OnClickListener negativeListener = noOpListener;
    private DialogInterface.OnClickListener positiveListener = noOpListener;
    private final View contentView;
    /**
     * Read by the button click handlers at click time, not when they are set up.
     */
    private AlertDialog dialog;


    public ConfirmDialogBuilder(Context context, String title, int dialogType){
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.mz_dialog_container_view, null);
        TextView tv = contentView.findViewById(R.id.dialog_title_tv);
        // Only DIALOG_TYPE_ONLY_SHOW_CONFIRM selects the single-button row. Any other value,
        // including unknown ones, shows confirm and cancel.
        if(DIALOG_TYPE_ONLY_SHOW_CONFIRM == dialogType){
            contentView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.VISIBLE);
        }else {
            contentView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(title)){
            tv.setText(title);
        }else{
            tv.setVisibility(View.GONE);
        }
        // Calls super.setView directly, because this class's own setView adds views inside the
        // content area instead.
        super.setView(contentView);
        setCancelable(true);
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // A listener set to null also differs from the sentinel, so setting any button keeps the
        // dialog.
        if (positiveListener != noOpListener || negativeListener != noOpListener) {
            this.dialog = dialog;
        }
		// Touching outside does not close the dialog, while setCancelable(true) still lets the
		// back key cancel it.
		dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public ConfirmDialogBuilder setMessage(CharSequence message) {
        // Showing a message hides the content area that setView fills, so a message and added
        // views are not displayed together.
        contentView.findViewById(R.id.dialog_content_ll).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_message_sv).setVisibility(View.VISIBLE);
        ((TextView)contentView.findViewById(com.calvira.R.id.dialog_message_tv)).setText(message);
        return this;
    }

    @Override
    public ConfirmDialogBuilder setMessage(int messageId) {
        return setMessage(getContext().getResources().getText(messageId));
    }

    @Override
    public ConfirmDialogBuilder setNegativeButton(CharSequence text,
                                                  DialogInterface.OnClickListener listener) {
        TextView tv = contentView.findViewById(R.id.dialog_cancel);
        if(!TextUtils.isEmpty(text)){
            tv.setText(text);
        }
        negativeListener = listener;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    // The view id is passed as which, not a DialogInterface button constant. The
                    // dismiss that follows runs whether or not there is a listener.
                    negativeListener.onClick(dialog, v.getId());
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    @Override
    public ConfirmDialogBuilder setNegativeButton(int buttonTextId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getResources().getText(buttonTextId), listener);
    }

    @Override
    public ConfirmDialogBuilder setPositiveButton(CharSequence text,
                                                  DialogInterface.OnClickListener listener) {
        TextView tv = contentView.findViewById(R.id.dialog_sure);
        if(!TextUtils.isEmpty(text)){
            tv.setText(text);
        }
        positiveListener = listener;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // With a listener present the click does not dismiss the dialog; the listener
                    // must do so itself. A null listener only dismisses.
                    positiveListener.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public ConfirmDialogBuilder setPositiveButton(int buttonTextId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getResources().getText(buttonTextId), listener);
    }

    public ConfirmDialogBuilder setSingleButton(String text,
                                                DialogInterface.OnClickListener listener) {
        Button btn = contentView.findViewById(R.id.dialog_sure_btn);
        if(!TextUtils.isEmpty(text)){
            btn.setText(text);
        }
        // This shares positiveListener with setPositiveButton, so whichever setter runs last
        // supplies the listener for both confirm buttons.
        positiveListener = listener;
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    @Override
    public ConfirmDialogBuilder setView(View view){
        // Added views stack inside the content area instead of replacing the dialog's view.
        if(view != null){
            ((LinearLayout)contentView.findViewById(R.id.dialog_content_ll)).addView(view);
        }
        return this;
    }
}
