/*
 * Builds dialogs on one inflated container layout instead of the platform's own title, message and
 * button areas. The constructor chooses the visible button row by type and hides the title when it
 * is empty. Message, custom views and button texts are written straight into child views of that
 * layout. create() keeps the built dialog so the click handlers from setPositiveButton and
 * setNegativeButton can pass it on and dismiss it, so those setters belong before create().
 * setButtonListeners, when called after create(), replaces those handlers with one listener on
 * every button view.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvira.R;

public class CustomDialogBuilder extends AlertDialog.Builder {
    private final View contentView;
    private AlertDialog dialog;

    /**
     * Type 1 shows only the confirm row, type 2 hides both rows, and any other value shows confirm
     * and cancel. The back key cancels the dialog unless a caller turns this off.
     */
    public CustomDialogBuilder(Context context, String title, int type) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(DIALOG_CONTENT_LAYOUT, null);
        TextView titleTv = (TextView) contentView.findViewById(R.id.dialog_title_tv);
        if (type == DIALOG_TYPE_ONLY_SHOW_CONFIRM) {
            contentView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.VISIBLE);
        } else if (type == DIALOG_TYPE_ONLY_NOT_SHOW) {
            contentView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.dialog_sure_and_cancel_ll).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.dialog_only_sure_ll).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        } else {
            titleTv.setVisibility(View.GONE);
        }
        super.setView(contentView);
        setCancelable(true);
    }

    /**
     * Default marker. create() compares by identity to tell whether either button setter ran, so
     * passing null to a setter also counts.
     */
    private DialogInterface.OnClickListener emptyListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    private DialogInterface.OnClickListener negativeListener = emptyListener;
    private DialogInterface.OnClickListener positiveListener = emptyListener;

    @Override
    public AlertDialog create() {
        AlertDialog res = super.create();
        if (positiveListener != emptyListener || negativeListener != emptyListener)
            dialog = res;
        res.setCanceledOnTouchOutside(false);
        return res;
    }

    /**
     * A view keeps only one click listener, so this replaces the handlers that setPositiveButton
     * and setNegativeButton installed on these views.
     */
    public void setButtonListeners(View.OnClickListener listener) {
        contentView.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
        contentView.findViewById(R.id.dialog_sure).setOnClickListener(listener);
        contentView.findViewById(R.id.dialog_sure_btn).setOnClickListener(listener);
    }

    /**
     * Null or empty text keeps the layout's own label; setPositiveText behaves the same way.
     */
    public CustomDialogBuilder setNegativeText(String negativeStr) {
        TextView negativeTv = (TextView) contentView.findViewById(R.id.dialog_cancel);
        if (negativeStr != null && !TextUtils.isEmpty(negativeStr)) {
            negativeTv.setText(negativeStr);
        }
        return this;
    }

    public CustomDialogBuilder setPositiveText(String positiveStr) {
        TextView positiveTv = (TextView) contentView.findViewById(R.id.dialog_sure);
        if (positiveStr != null && !TextUtils.isEmpty(positiveStr)) {
            positiveTv.setText(positiveStr);
        }
        return this;
    }

    /**
     * Hides the custom-view area, so a message and views added through setView are not shown
     * together.
     */
    @Override
    public CustomDialogBuilder setMessage(CharSequence str) {
        contentView.findViewById(R.id.dialog_content_ll).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_message_sv).setVisibility(View.VISIBLE);
        TextView contentTv = (TextView) contentView.findViewById(R.id.dialog_message_tv);
        contentTv.setText(str);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(int id) {
        CharSequence charSequence = getContext().getResources().getText(id);
        return setMessage(charSequence);
    }

    @Override
    public CustomDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        CharSequence text = getContext().getResources().getText(textId);
        return setNegativeButton(text, listener);
    }

    @Override
    public CustomDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        CharSequence text = getContext().getResources().getText(textId);
        return setPositiveButton(text, listener);
    }

    /**
     * A click calls the stored listener with the dialog and the clicked view's id, not a
     * DialogInterface button constant, and then dismisses. The field is read at click time, so a
     * later call replaces the listener.
     */
    @Override
    public CustomDialogBuilder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView negativeTv = (TextView) contentView.findViewById(R.id.dialog_cancel);
        if (text != null && !TextUtils.isEmpty(text)) {
            negativeTv.setText(text);
        }
        this.negativeListener = listener;
        negativeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog, v.getId());
                }
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * With a listener the dialog stays open and the listener must dismiss it; with null, the click
     * only dismisses. The handler is bound to both confirm views, so it works in either button
     * layout.
     */
    @Override
    public CustomDialogBuilder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
        TextView positiveTv = (TextView) contentView.findViewById(R.id.dialog_sure);
        if (text != null && !TextUtils.isEmpty(text)) {
            positiveTv.setText(text);
        }
        this.positiveListener = listener;
        View.OnClickListener positiveClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog, v.getId());
                } else {
                    dialog.dismiss();
                }
            }
        };
        positiveTv.setOnClickListener(positiveClick);
        contentView.findViewById(R.id.dialog_sure_btn).setOnClickListener(positiveClick);
        return this;
    }

    /**
     * Adds to the content area instead of replacing the dialog's view. Repeated calls stack their
     * views, and null is ignored.
     */
    @Override
    public CustomDialogBuilder setView(View view) {
        if (view != null) {
            ((LinearLayout) contentView.findViewById(R.id.dialog_content_ll)).addView(view);
        }
        return this;
    }

    /**
     * A ScrollView accepts only one direct child, so only one scrollable view can be added to each
     * dialog.
     */
    public CustomDialogBuilder addContentView(View view, boolean hasScrollView) {
        if (view != null) {
            if (hasScrollView) {
                ScrollView contentSv = (ScrollView) contentView.findViewById(R.id.dialog_content_sv);
                contentSv.setVisibility(View.VISIBLE);
                contentSv.addView(view);
            } else {
                LinearLayout contentLl = (LinearLayout) contentView.findViewById(R.id.dialog_content_ll);
                contentLl.addView(view);
            }
        }
        return this;
    }

    public static final int DIALOG_TYPE_CONFIRM_AND_CANCEL = 0;
    public static final int DIALOG_TYPE_ONLY_SHOW_CONFIRM = 1;
    public static final int DIALOG_TYPE_ONLY_NOT_SHOW = 2;
    /**
     * Mutable; each constructor inflates whatever layout this holds at that moment.
     */
    public static int DIALOG_CONTENT_LAYOUT= R.layout.dialog_container_view_layout;
}
