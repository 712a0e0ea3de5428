package com.dradavo.update.grauscaleupdate;

import app.callback.ResultHandler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.ApkInstaller;
import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.ScreenAdapter;

import com.dradavo.update.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import app.update.UpdateManager;

import app.upgrade.UpdateConstants;
import app.upgrade.GrayscaleUpdater;

/**
 * Dialog-style screen driven by the IntentType extra. The download type shows an update prompt and
 * then a progress panel. The error type logs the message and closes at once.
 */
public class DialogActivity extends Activity implements View.OnClickListener {

    /**
     * Message codes: what 1 carries an error text in obj. what 2 carries the percent in arg1 and
     * the APK path in obj. Only the first non-empty path is kept.
     */
    public ResultHandler<Message> messageCallback = new ResultHandler<Message>() {

        @Override
        protected void onResult(int code, String message,
                                Message msg) throws Exception {
            switch (msg.what) {

                case 1:
                    View LoadingView = findViewById(R.id.progess_ll) ;
                    LoadingView.setVisibility(View.INVISIBLE);
                    String errorMessage = (String) msg.obj;
                    DialogActivity.this.errorMessage = errorMessage;
                    showErrorDialog();
                    break;

                case 2:
                    final int progress = msg.arg1;
                    if (TextUtils.isEmpty(apkPath)) {
                        apkPath = (String) msg.obj;
                    }
                    // Progress may arrive off the main thread, so the view update is posted.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress(progress);
                        }
                    });
                    break;
            }
        }
    };

    private LinearLayout dialogLayout;
    private LinearLayout updateDialogLayout;
    private LinearLayout progressLayout;
    private LinearLayout progressContent;
    private ProgressBar progressBar;
    private TextView downloadNumText;
    private TextView downloadInfoText;
    private String errorMessage;
    private Button sureButton;
    private String updateInfo;
    private String newVersion;
    private FrameLayout dialogFrame;

    private String intentType;
    private String apkPath;
    private boolean forceUpdate = false;
    private Location location;


    private boolean returnedFromSettings = false;


    /**
     * Starts the update through GrayscaleUpdater. Its progress and errors come back to the given
     * callback as messages.
     */
    public void registerCallback(ResultHandler<Message> callback) {
        GrayscaleUpdater.getInstance().updater.downloadSoftware(callback);
    }


    /**
     * Clears the requested orientation by writing the hidden mActivityInfo field. It returns false
     * and changes nothing if reflection fails.
     */
    @SuppressWarnings("JavaReflectionMemberAccess")
    private boolean unlockOrientation() {
        boolean result = false;
        ActivityInfo targetActivity = null;
        try {
            Field f = Activity.class.getDeclaredField("mActivityInfo");
            f.setAccessible(true);
            targetActivity = (ActivityInfo) f.get(this);
            targetActivity.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            f.setAccessible(false);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the window attributes through hidden framework classes. Any reflection failure yields
     * false, which leaves the orientation untouched.
     */
    private boolean isTranslucentTheme() {
        boolean result = false;
        try {

            //noinspection JavaReflectionMemberAccess
            Class<?> c = Class.forName("com.android.internal.R$styleable");
            Field f = c.getField("Window");
            int[] res = (int[]) f.get(null);
            TypedArray sa = obtainStyledAttributes(res);

            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            result = (Boolean) m.invoke(null, sa);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The IntentType extra is required; without it, equals throws. The download type also needs a
     * non-empty "Location" list, and only its first entry is used. errorMessage is set only for
     * the error type, so null is returned otherwise.
     */
    private String parseIntent() {
        Intent intent = getIntent();
        intentType = intent.getStringExtra(UpdateConstants.IntentType);
        if (intentType.equals(UpdateConstants.INTENTTYPE_DOWNLOAD)) {
            ArrayList<Location> p = intent.getParcelableArrayListExtra(
                    "Location");
            location = p.get(0);
            newVersion = intent.getStringExtra(UpdateConstants.NEWVERSION);
            updateInfo = intent.getStringExtra(UpdateConstants.UPDATEINFO);
            forceUpdate = intent.getBooleanExtra(UpdateConstants.FORCEUPDATE, false);
        } else if (intentType.equals(UpdateConstants.INTENTTYPE_ERROR)) {
            errorMessage = intent.getStringExtra(
                    UpdateConstants.MESSAGE);
        }
        return errorMessage;
    }

    /**
     * Called lazily on the first progress update, so progressBar stays null until then.
     */
    @SuppressLint("ResourceAsColor")
    private void setupDownloadView() {
        // 获取屏幕尺寸
        WindowManager wm = getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        layoutParams.gravity = Gravity.CENTER;
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setLayoutParams(layoutParams);
        // Narrows the content when 260 dp does not fit the screen width. Example: density 2 and
        // width 480 px gives 520 > 480, so the content becomes 380 px wide.
        if (260 * dm.density > dm.widthPixels) {
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(dm.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.gravity = Gravity.CENTER;
            progressContent.setLayoutParams(layoutParams1);
        }


        progressBar = (ProgressBar) findViewById(R.id.progessbar);
        downloadNumText = (TextView) findViewById(R.id.download_num);
        downloadInfoText = (TextView) findViewById(R.id.downloadinfo);
        String fileName = "正在下载 " + AppConfig.getInstance().getUserId() + "_" + newVersion + ".apk";

        downloadInfoText.setText(fileName);
    }

    /**
     * Runs after parseIntent because it reads intentType to choose which panel to show.
     */
    private void bindViews() {
        dialogLayout = (LinearLayout) findViewById(R.id.dialog_ll);
        progressLayout = (LinearLayout) findViewById(R.id.progess_ll);
        progressContent = (LinearLayout) findViewById(R.id.progess_content);
        updateDialogLayout = (LinearLayout) findViewById(R.id.update_dialog_ll);
        sureButton = (Button) findViewById(R.id.dialog_sure);
        dialogFrame = (FrameLayout) findViewById(R.id.fl_dialogactivity);



        if (intentType.equals(UpdateConstants.INTENTTYPE_ERROR)) {
            showErrorToast();
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Disabled while a download runs, so a second press cannot start another one.
     */
    private void setSureEnabled(boolean enabled) {
        if (enabled) {
            sureButton.setTextColor(Color.rgb(3, 169, 244));
            sureButton.setClickable(true);
            sureButton.setFocusable(true);
        } else {
            sureButton.setTextColor(Color.GRAY);
            sureButton.setClickable(false);
            sureButton.setFocusable(false);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void showUpdateDialog() {
        dialogLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.INVISIBLE);
        updateDialogLayout.setVisibility(View.VISIBLE);

        // 获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(dm.widthPixels, dm.heightPixels);
        updateDialogLayout.setLayoutParams(layoutParams);

        TextView appNameText = (TextView) findViewById(R.id.dialog_app_name);
        TextView appVersionText = (TextView) findViewById(R.id.dialog_app_version);
        TextView updateContentText = (TextView) findViewById(R.id.dialog_update_content);

        appNameText.setText("应用：" + AppConfig.getInstance().getUserId());
        appVersionText.setText("版本：" + newVersion);
        updateContentText.setText(Html.fromHtml(updateInfo));

        // A forced update hides cancel, which leaves confirm as the only way forward.
        if (forceUpdate) {
            findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            sureButton.setOnClickListener(this);
        } else {
            findViewById(R.id.dialog_cancel).setOnClickListener(this);
            sureButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On Android 8.0 a translucent activity with a fixed orientation fails in super.onCreate,
        // so the orientation is cleared before that call.
        if (Build.VERSION.SDK_INT == 26) {
            //Android 8 上禁用透明主题不能固定Activity的方向
            if (isTranslucentTheme())
                unlockOrientation();
        }
        ScreenAdapter.adapt(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_dialog);
        parseIntent();
        bindViews();

    }

    /**
     * Shows the progress panel on the first call and clamps values above 100. At 100 it hides the
     * panel, re-enables confirm and starts the installer with request code 653, whose result
     * returns through onActivityResult. Errors are logged and never rethrown.
     */
    @SuppressLint("ResourceAsColor")
    public void updateProgress(int percent) {
        try {
            if (progressLayout.getVisibility() == View.GONE
                    || progressLayout.getVisibility() == View.INVISIBLE) {
                setupDownloadView();
            }
            if (percent > 100) {
                percent = 100;
            }
            if (progressBar != null) {
                progressBar.setProgress(percent);
                downloadNumText.setText("完成后自动安装:" + percent + "%");
            }

            if (percent == 100) {
                downloadNumText.setText("完成后自动安装:" + "100%");

                Log.e("uploadSoftwareInfo", "progress == 100 ");
                progressLayout.setVisibility(View.INVISIBLE);

                setSureEnabled(true);

                ApkInstaller.installApk(this, apkPath, 653);
            }
        } catch (Exception e) {
            Log.e("setProcess", "setProcess: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any returned result, whatever its request code, marks the return so that onRestart does not
     * close the screen. A non-forced dialog then closes here anyway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        returnedFromSettings = true;

        UpdateManager.getInstance().onActivityResult(this, requestCode);

        if (!forceUpdate) {
            finish();
        }
        Log.e("onActivityResult", "onActivityResult: ");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.dialog_cancel) {
            finish();
            return;
        } else if (i == R.id.dialog_sure) {
            // A forced update keeps the prompt visible during the download.
            if (!forceUpdate)
                updateDialogLayout.setVisibility(View.INVISIBLE);

            registerCallback(messageCallback);
            setSureEnabled(false);

            return;
        }
    }

    /**
     * Coming back to this screen by any route other than an activity result closes it, unless the
     * update is forced.
     */
    @Override
    protected void onRestart() {
        Log.e("onRestart", "onRestart: ");
        super.onRestart();

        if (!returnedFromSettings && !forceUpdate) {
            finish();
        }
    }

    /**
     * Views are touched only on the main thread. The dialog title shows the user id from
     * AppConfig.
     */
    private void showErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void run() {

                updateDialogLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.INVISIBLE);
                DialogActivity.this.dialogLayout.setVisibility(View.VISIBLE);
                TextView msgTitle = (TextView) findViewById(R.id.dialog_title_tv);
                TextView msgContent = (TextView) findViewById(R.id.dialog_message_tv);
                Button msgCancel = (Button) findViewById(R.id.dialog_cancel2);

                msgContent.setText(errorMessage);
                msgTitle.setText(AppConfig.getInstance().getUserId());
                msgCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });
            }
        });

    }

    /**
     * Shows nothing: it logs the error and closes the screen.
     */
    private void showErrorToast() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("ResourceAsColor")
            public void run() {

                updateDialogLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.INVISIBLE);
                AsyncLog.logDebug(errorMessage);

                DialogActivity.this.finish();
            }
        });
    }

    /**
     * Consumes every key, Back included, so keys cannot dismiss the dialog.
     */
    @Override
    public boolean onKeyDown(final int keycode, final KeyEvent event) {

        final int action = event.getAction();

        // 消费所有按键事件
        return true;
    }
}
