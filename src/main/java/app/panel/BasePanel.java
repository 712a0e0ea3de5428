/*
 * Provides an abstract dialog anchored at the bottom of the screen that subclasses fill in. The
 * constructor inflates the subclass layout from getLayoutId, sizes the window through
 * getPanelHeight and then runs initViews. Because these overridable hooks run inside the super
 * constructor, subclass fields are still unassigned while they execute. Cancel, confirm and next
 * go through one shared click handler to overridable hooks. The dismiss listener installed in
 * applyWindowLayout runs onDismissed, then the external listener, then onAfterDismiss. PanelTask
 * wraps input checking and saving so that an exception is reported and turned into false.
 */
package app.panel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.callback.ViewClickHandler;

import com.lorvetec.common.R;
import com.calvira.dradavo.error.CrashReporter;
import com.calvira.dradavo.error.CrashReporter.ActionInfo;

/**
 * Subclasses must implement onConfirmClicked and may override the layout, height, view setup and
 * click or dismiss hooks.
 */
public abstract class BasePanel extends Dialog {
    /**
     * Found in initButtons, so the layout must contain the cancel and confirm views; nextButton
     * stays null when the layout has no btn_next.
     */
    protected TextView cancelButton;
    protected TextView confirmButton;
    protected TextView nextButton;
    protected String subtitle;
    /**
     * Stored by setHandler; this class never reads it.
     */
    protected PanelTask handler;
    private TextView titleView;
    private FrameLayout contentLayout;
    /**
     * Holds the listener passed to the overridden setOnDismissListener; the dialog's real listener
     * forwards to it, so callers can replace it without losing the onDismissed and onAfterDismiss
     * hooks.
     */
    protected DialogInterface.OnDismissListener dismissListener;
    /**
     * Dispatches by view id: the three base button ids go to their hooks, and any other view given
     * this handler goes to onViewClicked.
     */
    protected ViewClickHandler clickListener = new ViewClickHandler() {
        public void onClick_try(View v) {
            int i = v.getId();
            if (i == R.id.tv_cancel_button_base_panel) {
                BasePanel.this.onCancelClicked();
            } else if (i == R.id.tv_confirm_button_base_panel) {
                BasePanel.this.onConfirmClicked();
            } else if (i == R.id.btn_next) {
                BasePanel.this.onNextClicked();
            } else {
                BasePanel.this.onViewClicked(v);
            }

        }
    };
    /**
     * Set by dismissQuietly and cleared by show, so onDismissed overrides can tell a close made by
     * the panel itself from one made by the user.
     */
    protected boolean quietDismiss;

    /**
     * The context must be an Activity, because it is cast to read the display metrics. The layout
     * is set first so that findViewById resolves inside applyWindowLayout and initViews.
     */
    public BasePanel(Context context) {
        super(context, R.style.PanelDialog);
        // Calls Dialog's own setContentView, because the override below inflates into
        // contentLayout, which has not been found yet.
        super.setContentView(this.getLayoutId());
        WindowManager windowManager = ((Activity)context).getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.applyWindowLayout(displayMetrics);
        this.initViews();
    }

    /**
     * Returns half the screen height clamped to 260dp–320dp. At density 2 with a 1600 px screen,
     * half is 800, capped to 640 (320dp); with a 900 px screen, half is 450, raised to 520
     * (260dp).
     */
    public static int computeMaxHeight(Context context) {
        float v = context.getResources().getDisplayMetrics().density;
        int screenHeight = 1;
        // Integer division, so an odd pixel height rounds down.
        screenHeight = screenHeight * context.getResources().getDisplayMetrics().heightPixels / 2;
        return Math.max(Math.min(screenHeight, (int)(320.0F * v)), (int)(260.0F * v));
    }

    /**
     * Sets the flag before dismissing so that onDismissed overrides see it when the dismiss
     * listener runs.
     */
    public void dismissQuietly() {
        this.quietDismiss = true;
        this.dismiss();
    }

    protected void initButtons() {
        this.cancelButton = (TextView)this.findViewById(R.id.tv_cancel_button_base_panel);
        this.confirmButton = (TextView)this.findViewById(R.id.tv_confirm_button_base_panel);
        this.nextButton = (TextView)this.findViewById(R.id.btn_next);
        this.cancelButton.setOnClickListener(this.clickListener);
        this.confirmButton.setOnClickListener(this.clickListener);
        if (this.nextButton != null) {
            this.nextButton.setOnClickListener(this.clickListener);
        }
    }

    protected void initViews() {
        this.initTitle();
        this.contentLayout = (FrameLayout)this.findViewById(R.id.fl_content_layout_base_panel);
        this.initButtons();
    }

    /**
     * The width is the screen minus 16dp; for example, 1080 px at density 3 gives 1080 - 48 = 1032
     * px.
     */
    protected void applyWindowLayout(DisplayMetrics metrics) {
        this.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        int horizontalPadding = (int)(16.0F * metrics.density);
        attributes.width = metrics.widthPixels - horizontalPadding;
        // 高度限制由 getPanelHeight 决定
        int panelHeight = this.getPanelHeight(metrics);
        // A height of zero or less lets a subclass choose WRAP_CONTENT instead of a fixed size.
        if (panelHeight <= 0) {
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        } else {
            attributes.height = panelHeight;
        }
        this.getWindow().setAttributes(attributes);
        this.setCanceledOnTouchOutside(true);
        // Uses super because the override only stores the listener; this is the listener the
        // Dialog itself holds.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                BasePanel.this.onDismissed();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }

                BasePanel.this.onAfterDismiss(BasePanel.this);
            }
        });
    }

    /**
     * Clears quietDismiss so that a panel reopened after dismissQuietly reports a later user
     * dismissal normally.
     */
    public void show() {
        this.quietDismiss = false;
        super.show();
    }

    protected void onDismissed() {
    }

    protected int getLayoutId() {
        return R.layout.panel_base_panel_layout;
    }

    protected int getPanelHeight(DisplayMetrics metrics) {
        return computeMaxHeight(this.getContext());
    }

    protected void initTitle() {
        this.titleView = (TextView)this.findViewById(R.id.tv_title_base_panel);
    }

    protected void onViewClicked(View v) {
    }

    /**
     * The default only closes the panel. The click dispatcher ignores the returned value.
     */
    protected boolean onCancelClicked() {
        this.dismiss();
        return true;
    }

    /**
     * The subclasses here return true exactly when they have dismissed the panel, and their
     * next-button flows use that to decide whether to call their completion callback.
     */
    public abstract boolean onConfirmClicked();

    public void onNextClicked() {
    }

    protected void onAfterDismiss(BasePanel panel) {
    }

    public void setCancelText(String text) {
        this.cancelButton.setText(text);
    }

    /**
     * Inflates into the content frame, keeping the base layout, instead of replacing the whole
     * window content; this is valid only after initViews has found contentLayout.
     */
    @Override
    public void setContentView(int id) {
        LayoutInflater.from(getContext()).inflate(id, contentLayout, true);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setSubtitle(String title1) {
        subtitle = title1;
    }

    public void setHandler(PanelTask handler) {
        this.handler = handler;
    }

    /**
     * Requires the layout to contain the title view found in initTitle.
     */
    public void setTitleText(String title) {
        this.titleView.setText(title);
    }


    /**
     * Keeps a context and one reusable crash-report record. The final wrappers call the abstract
     * check and save methods and turn any exception into a printed stack trace, a crash report and
     * false.
     */
    public static abstract class PanelTask {
        private Context context;
        /**
         * One ActionInfo is reused for every report, with its exception overwritten each time.
         */
        private ActionInfo errorReporter;

        public PanelTask(Context context) {
            this.context=context;
            this.errorReporter = new ActionInfo();
        }

        @Deprecated
        public final boolean runCheck(String string1, String string2) {
            try {
                return this.checkInput(string1, string2);
            } catch (Exception e) {
                e.printStackTrace();
                errorReporter.setException(e);
                CrashReporter.reportCrash(errorReporter,context);
                return false;
            }
        }

        @Deprecated
        public final boolean saveSafely(String string1, String string2) {
            boolean saved;
            try {
                saved = saveInput(string1, string2);
            } catch (Exception e) {
                e.printStackTrace();
                errorReporter.setException(e);
                CrashReporter.reportCrash(errorReporter,context);
                saved = false;
            }

            return saved;
        }

        public void onComplete() {
        }

        public abstract boolean checkInput(String string1, String string2);

        public abstract boolean isReady();

        public abstract boolean saveInput(String string1, String string2);

        /**
         * Replaces the context that later crash reports use.
         */
        public void setContext(Context context) {
            this.context=context;
        }
    }
}
