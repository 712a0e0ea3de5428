package com.dradavo.update;

import app.callback.ResultHandler;

import app.update.AppVersionInfo;
import app.update.UpdateLog;
import app.update.UpdateManager;
import app.upgrade.GrayscaleUpdater;
import app.util.ApkInstaller;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvira.dradavo.base.MzTitleBarActivity;

import java.util.List;

import app.model.UpdateResult;

/**
 * Screen that compares the installed version with the newest one reported by GrayscaleUpdater. A
 * check runs when the screen opens and on each button press.
 */
public class UpdateCheckActivity extends MzTitleBarActivity {
    private TextView infoText;
    private String[] loadingDots = {" . ", " . . ", " . . ."};


    protected ProgressBar titleProgress;
    protected ImageView titleProgressBg;
    protected TextView checkStatusText;
    protected TextView nowVersionText;
    protected TextView newVersionText;
    protected TextView updateContentText;
    protected TextView updateButton;


    /**
     * Only the request code is forwarded to UpdateManager; resultCode and data are not passed on.
     */
    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        super.handleActivityResult(requestCode, resultCode, data);
        UpdateManager.getInstance().onActivityResult(this, requestCode);
    }

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startCheck();
        }
    };
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            startCheck();
        }
    };

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_update_check);
        init();
    }

    /**
     * Pending work is detached before the views go away.
     */
    @Override
    protected void cleanup() throws Exception {
        super.cleanup();
        infoText.removeCallbacks(checkRunnable);
        UpdateManager.getInstance().clearCallback();
    }

    /**
     * UpdateManager is torn down on every pause and checks again in onResumeSafe, so a check runs
     * each time this screen returns to the front.
     */
    @Override
    protected void handlePause() throws Exception {
        super.handlePause();
        UpdateManager.getInstance().destroy(this);
    }

    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
        UpdateManager.getInstance().checkUpdate(this);
    }

    protected void showVersionInfo(final AppVersionInfo versionInfo) {
        updateButton.setEnabled(true);
        titleProgress.setVisibility(View.INVISIBLE);
        newVersionText.setText("v" + versionInfo.getVersion());
        checkStatusText.setText("检查完毕");
    }

    /**
     * The button stays disabled until versionCallback answers, so presses cannot start overlapping
     * checks. Old release notes are cleared first.
     */
    protected void startCheck() {
        updateButton.setEnabled(false);
        titleProgress.setVisibility(View.VISIBLE);
        updateContentText.setText("");
        checkStatusText.setText("正在检查更新...");
        GrayscaleUpdater.getInstance().checkUpdate(versionCallback);
    }

    /**
     * The answer may arrive off the main thread, so all view work is posted with runOnUiThread.
     * errorCode is not inspected: any null result only ends the check.
     */
    private ResultHandler<UpdateResult> versionCallback = new ResultHandler<UpdateResult>() {

        @Override
        protected void onResult(int errorCode, String errorMessage, final UpdateResult result)
                throws Exception {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (result != null) {
                        updateButton.setEnabled(true);
                        titleProgress.setVisibility(View.INVISIBLE);
                        newVersionText.setText("v" + result.getVersion());
                        checkStatusText.setText("检查完毕");
                        // Release notes are rendered as HTML.
                        updateContentText.setText(Html.fromHtml(result.getContent()));
                    } else {
                        updateButton.setEnabled(true);
                        titleProgress.setVisibility(View.INVISIBLE);
                        checkStatusText.setText("检查完毕");
                    }
                }
            });
        }
    };

    private ResultHandler<AppVersionInfo> updateInfoCallback = new ResultHandler<AppVersionInfo>() {

        @Override
        protected void onResult(int errorCode, String msg, AppVersionInfo result)
                throws Exception {
            if (result != null) {
                showVersionInfo(result);
            }
        }
    };
    private ResultHandler<List<UpdateLog>> noticeCallback = new ResultHandler<List<UpdateLog>>() {

        @Override
        protected void onResult(int code, String message, List<UpdateLog> result)
                throws Exception {
            if (result == null) {
                return;
            }
            if (result.size() == 0) {
                return;
            }
            UpdateLog msg = result.get(0);
            updateContentText.setText(Html.fromHtml(msg.getContent()));

        }
    };

    protected void bindViews() {
        infoText = (TextView) findViewById(R.id.tv_app_infor_update_activity);
        titleProgress = (ProgressBar) findViewById(R.id.ac_title_progress);
        titleProgressBg = (ImageView) findViewById(R.id.ac_title_progress_bg);
        checkStatusText = (TextView) findViewById(R.id.ac_app_check_text);
        nowVersionText = (TextView) findViewById(R.id.ac_app_now_version);
        newVersionText = (TextView) findViewById(R.id.ac_app_new_version);
        updateContentText = (TextView) findViewById(R.id.ac_app_update_content);
        updateButton = (TextView) findViewById(R.id.ac_app_update_button);
    }

    protected void init() {
        setTitle("软件更新");
        // Views must be bound before any field below is used.
        bindViews();
        String appName = getResources().getString(R.string.app_name);
        String nowVersion = "v" + ApkInstaller.getVersionName(this.context);
        infoText.setText(appName);
        nowVersionText.setText(nowVersion);
        // Starts equal to the installed version until a check reports a newer one.
        newVersionText.setText(nowVersion);

        // This first check does not go through startCheck, so the button stays enabled and the
        // status text is unchanged while it runs.
        GrayscaleUpdater.getInstance().checkUpdate(versionCallback);
        // The app-info check that UpdateManager runs on resume reports here too; cleanup clears it.
        UpdateManager.getInstance().setCallback(updateInfoCallback);
        //设置为可滚动
        updateContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        updateButton.setOnClickListener(updateClickListener);
    }

}
