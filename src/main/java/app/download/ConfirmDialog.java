/*
 * Shows a centered confirmation dialog with the app name as its title, caller-supplied content
 * text, and confirm and cancel buttons. The buttons dismiss the dialog and pass the choice to a
 * ConfirmListener. Callers set the listener and the content before showing it. onCreateView
 * inflates the layout, wires the buttons and fills the text, and onStart then sizes and styles the
 * dialog window. If no listener is set, neither button does anything, and neither dismisses the
 * dialog.
 */
package app.download;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.lincao.portal.R;

public class ConfirmDialog extends DialogFragment {
    private ConfirmListener listener;
    private String contentText;

    private TextView titleView;

    private TextView contentTitleView;
    private TextView sureButton;
    private TextView cancelButton;
    private TextView contentView;
    private TextView detailView;
    private boolean showDetail = true;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissal is requested before the listener runs. Both branches do nothing when the
            // listener is null.
            if (v.getId() == R.id.tv_sure) {
                if (listener != null) {
                    dismiss();
                    listener.onConfirm();
                }
            } else if (v.getId() == R.id.tv_cancel) {
                if (listener != null) {
                    dismiss();
                    listener.onCancel();
                }
            }

        }
    };

    public ConfirmDialog() {

    }

    private void populateText() {

        // Content text is read only here, during onCreateView, so setContent must be called before
        // the view is created for the text to appear.
        String appName = getResources().getString(com.draderio.R.string.app_name);
        titleView.setText(appName);
        contentView.setText(contentText);
    }

    private void initViews(View rootView) {
        titleView = rootView.findViewById(com.lorvetec_utils_camera.R.id.tv_title);
        contentTitleView = rootView.findViewById(R.id.tv_content_title);
        contentView = rootView.findViewById(R.id.tv_content);
        sureButton = rootView.findViewById(R.id.tv_sure);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        detailView = rootView.findViewById(R.id.tv_detail_desc);
        cancelButton.setVisibility(View.VISIBLE);
        sureButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        if (showDetail) {

            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }

    }

    private void configureWindow() {
        // Runs from onStart, when the dialog's window exists. The transparent background and zero
        // decor padding leave only the inflated layout visible, and the rest of the screen is
        // dimmed by 0.2.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setDimAmount(0.2f);
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics density = getResources().getDisplayMetrics();
        // Width is the larger of 320 dp and half the screen width. At density 3.0 on a 1080 px
        // wide screen that is max(960, 540) = 960 px. Height -2 is WRAP_CONTENT.
        params.width = Math.max((int) (density.density * 320.0f), density.widthPixels / 2);
        params.height = -2;
        getDialog().setCanceledOnTouchOutside(false);

        window.setAttributes(params);
        // Clearing these two flags and asking for a visible soft input state lets the window take
        // focus and bring up the keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is STYLE_NORMAL. The theme comes from a separate resource package.
        setStyle(0, com.calvira.R.style.SplashErrorDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_permissions_detail_dialog, container, false);

        initViews(view);

        populateText();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow();
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adds this fragment in a new transaction and commits it, so the dialog appears when the
        // fragment manager executes that transaction.
        transaction.add(this, tag);
        transaction.commit();
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        this.contentText = content;

    }

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
