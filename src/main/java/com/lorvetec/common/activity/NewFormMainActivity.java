/*
 * Demo launcher screen. onInit sets the layout, wires every demo button to one shared click
 * handler, creates a point-query controller, then checks storage and location permissions. The
 * click handler switches on view id to show dialogs, a loading spinner or a background task, or to
 * open other demo screens, including the dynamic form opened with a sample record from FormSeeder.
 * Permission handling runs as a loop across three methods: checkPermissions either starts
 * FormSeeder or opens a prompt, and handleActivityResult and onRequestPermissionsResult, both
 * keyed by request code 1000, carry the flow on. initTitleBar must run before checkPermissions,
 * because it creates the FormSeeder that checkPermissions starts.
 */
package com.lorvetec.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callback.ViewClickHandler;
import app.dialog.DialogUtils;
import app.form2.FormManager;
import app.panel.DateSelectPanel;
import app.panel.PanelUtils;
import app.pointquery.PointQueryController;
import app.util.AppConfig;
import app.widget.LoadingDialog;
import form.model.AdjunctModel;
import form.model.FormSeeder;
import form.model.LocalAdjunctBusiness;
import form.parser.SubsequenceMatcher;
import pointquery.PointQueryDispatcher;
import task.LoadingTask;

import com.lorvetec.camera.activity.MzCameraActivity;
import com.lorvetec.common.R;
import com.lorvetec.common.biz.pointquery.bean.IPQCallback;
import com.lorvetec.common.biz.pointquery.bean.LayerParams;
import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.biz.pointquery.bean.PointData;
import com.lorvetec.common.biz.pointquery.bean.WindowParam;
import com.lorvetec.common.example.CommonListActivity;
import com.lorvetec.common.example.ContactActivity;
import com.lorvetec.common.example.ExcelActivity;
import com.lorvetec.common.example.NavigationDrawerActivity;
import com.lorvetec.common.view.MzRatingBar;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.base.adjunct.AdjunctManager;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.error.SafeTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class NewFormMainActivity extends MzTitleBarActivity {

    /**
     * hasPermissions requires all four of these together, and the same array is passed to the
     * runtime prompt.
     */
    private String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    //演示表单所用的数据模块
    private FormSeeder dataHelper;

    /** 点查控制器 */
    private PointQueryController fileHelper;

    /**
     * Also installs the default attachment storage under external storage and connects every demo
     * button to the shared clickListener.
     */
    private void initTitleBar() {
        dataHelper = new FormSeeder();

        // 评分
        MzRatingBar ratingBar = (MzRatingBar) findViewById(R.id.rb_start_bar_main_activity);

        //构建一个分类的对象
        AdjunctModel adjunctModel = new AdjunctModel();
        // The settings below receive only this single category, wrapped in a mutable ArrayList.
        AdjunctSettings.AdjunctClassify classify = new AdjunctSettings.AdjunctClassify("photo","照片");
        classify.setMaxSize(8);  //设置最大照片数量
        //新建一个附件业务对象
        String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "NewForm" + File.separator + "照片" + File.separator;
        LocalAdjunctBusiness business = new LocalAdjunctBusiness(basePath);
        business.setAdjunctModel(adjunctModel);
        business.setAdjunctSettings(new AdjunctSettings("", "", new ArrayList<>(Collections.singletonList(classify)), null, false));
        // Sets the app-wide default attachment business, so later attachment operations write
        // under NewForm/照片 on external storage; it keeps the classify and the model that the
        // camera (拍照) takes photos into.
        AdjunctManager.getInstance().setDefaultAdjunctBusiness(business);

        // 示例界面切换
        findViewById(R.id.btn_side_activity_main_activity).setOnClickListener(clickListener);

        findViewById(R.id.btn_dialog_main_activity).setOnClickListener(clickListener);
        findViewById(R.id.btn_progress_bar_main_activity).setOnClickListener(
                clickListener);
        findViewById(R.id.btn_common_task_main_activity).setOnClickListener(
                clickListener);
        findViewById(R.id.btn_contacts_main_activity).setOnClickListener(
                clickListener);
        // 弹出动态表单Activity
        findViewById(R.id.btn_form_main_activity).setOnClickListener(
                clickListener);
        // 普通列表示例
        findViewById(R.id.btn_common_list_main_activity).setOnClickListener(
                clickListener);

        findViewById(R.id.btn_excel_main_activity).setOnClickListener(
                clickListener);

        findViewById(R.id.btn_take_photo).setOnClickListener(
                clickListener);

        // Each rating change only shows the selected count in a toast.
        ratingBar.setSelectListen(new MzRatingBar.OnRatingChangeListener() {

            @Override
            public void onRatingChanged(MzRatingBar mzRatingBar, int select) {
                Toast.makeText(mzRatingBar.getContext(), "select = " + select,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The task body only sleeps for two seconds and returns null, so this demo shows the
     * LoadingTask message while it waits; handleResult keeps the base class handling.
     */
    private void runAsyncTask() {
        // 异步加载并提示
        new LoadingTask(this, "异步执行任务中行任务中") {

            @Override
            protected Object doTask() {
                // 执行任务
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt ends the sleep early; the stack trace is printed and the task
                    // still returns null.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected boolean handleResult(Context context,
                                Object result) throws Exception {
                // 处理结果
                return super.handleResult(context, result);
            }

        }.execute();
    }

    /**
     * Starts the demo data only when all four permissions are granted. Otherwise it asks once and
     * runs again from handleActivityResult with request code 1000; onRequestPermissionsResult
     * starts it once the prompt's permissions are granted, so granting eventually reaches dataHelper.start.
     */
    private void checkPermissions() {
        if (hasPermissions()) {
            dataHelper.start(this);
            return;
        }
        // On Android 11 (API level 30) and later, all-files access is requested first through the
        // settings screen, before any runtime prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package: URI opens the settings screen at this app's own entry.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                // Settings returns here through handleActivityResult with code 1000, which runs
                // the whole check again once access is granted.
                startActivityForResult(intent, 1000);
                return;
            }
        }
        // This is the runtime-permission prompt; its answer goes to onRequestPermissionsResult,
        // which runs the check again once all are granted.
        ActivityCompat.requestPermissions(this, permissions, 1000);
    }

    /**
     * Checks every entry without stopping early; the result is true only when all four are
     * granted.
     */
    private boolean hasPermissions() {
        boolean hasPermission = true;
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        return hasPermission;
    }

    private void updateOrientation() {
        // Stores the orientation from the current resource configuration in AppConfig.
        AppConfig.setScreenOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * One handler serves all demo buttons and switches on the view id; an id that matches no
     * branch does nothing.
     */
    private ViewClickHandler clickListener = new ViewClickHandler() {
        @Override
        public void onClick_try(View v) {
            int id = v.getId();
            if (id == R.id.btn_dialog_main_activity) {
                showDialog(v);

            } else if (id == R.id.btn_progress_bar_main_activity) {
                showLoadingDialog();

            } else if (id == R.id.btn_common_task_main_activity) {
                runAsyncTask();

            } else if (id == R.id.btn_contacts_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                        ContactActivity.class);
                startActivity(intent);

            } else if (id == R.id.btn_form_main_activity) {
                // FormSeeder builds a sample record JSON, and FormManager opens the form with id
                // new_form_demo using that record.
                String jsonData = dataHelper.buildSampleRecord();
                FormManager.startForm(NewFormMainActivity.this, "new_form_demo", jsonData);
            } else if (id == R.id.btn_side_activity_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                        NavigationDrawerActivity.class);
                startActivity(intent);

            } else if (id == R.id.btn_common_list_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                        CommonListActivity.class);
                startActivity(intent);
            } else if (id == R.id.btn_excel_main_activity) {
                Intent intent = new Intent(NewFormMainActivity.this,
                        ExcelActivity.class);
                intent.putExtra("excel_id", "jian_chi_dc");
                // 过滤条件
                intent.putExtra("dataParams", "where条件");
                startActivity(intent);
            } else if (id == R.id.btn_take_photo) {
                Intent intent = new Intent(NewFormMainActivity.this, MzCameraActivity.class);
                intent.putExtra("showTips", true);
                startActivity(intent);
            }
        }
    };

    @Override
    protected boolean isBackIntercepted() {
        // Back is never intercepted on this screen.
        return false;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // Order matters: the layout must exist before initTitleBar looks up its views, and
        // initTitleBar creates dataHelper before checkPermissions may start it.
        setTitle("示例");
        setContentView(R.layout.activity_form_main);
        // 初始化页面事件和标题栏
        initTitleBar();
        notifyCreated();
        checkPermissions();
    }

    @Override
    public void applyScreenOrientation() {
        updateOrientation();
    }

    @Override
    protected void handleResume() throws Exception {
        super.handleResume();
    }

    public void dynamicForm(View view) {
        // Opens Test2FormActivity with no extras.
        Intent intent = new Intent(this, Test2FormActivity.class);
        startActivity(intent);
    }

    public void test(View view) {
        // Logs a sample SubsequenceMatcher result, then shows a date panel whose confirm callback
        // only logs the chosen range and returns false.
        Log.i("TAG","result = "+ SubsequenceMatcher.matchesFilter("王小明","wxm"));
        DateSelectPanel dateSelectPanel = new DateSelectPanel(context, "", 1, "");
        dateSelectPanel.setCallback(new DateSelectPanel.DateCallback() {
            @Override
            public boolean onAfterConfirm() {
                return false;
            }

            @Override
            public void onBeforeConfirm() {
                PanelUtils.attachCallback(this);
            }

            @Override
            public boolean onClear(String dateType, Date beginDate, Date endDate) {
                return false;
            }

            @Override
            public boolean onConfirmDates(String dateType, Date beginDate, Date endDate) {
                Log.i("TAG","选择的日期范围 :[" + beginDate.toString() + ", " + endDate.toString() + "]");
                return false;
            }
        });
        dateSelectPanel.show();
    }

    private void notifyCreated() {
        // Private to this class; it only creates the point-query controller with an empty second
        // argument.
        fileHelper = new PointQueryController(this, "");
    }

    private void doPointQuery() {
    }

    /**
     * The list result is handed to PointQueryDispatcher; the single-layer result shows a not-found
     * toast when no features came back.
     */
    private final IPQCallback pointQueryCallback = new IPQCallback() {

        @Override
        public void onSuccessful(List<LayerQueryData> dataList) {
            PointQueryDispatcher.dispatchResult(this, dataList);
        }

        @Override
        public void onSuccessful(LayerParams queryParams, PointData allFeatureData) {
            if (allFeatureData != null && !allFeatureData.isEmpty()) {
                getWindow().getDecorView();
                return;
            }
            // When params are given, the layer name is wrapped in 【】; for a layer named 道路 the
            // toast reads 未点查到【道路】数据, and without params the name is left out.
            String title = queryParams == null ? "" : "【" + queryParams.getLayerName() + "】";
            Toast.makeText(context, "未点查到" + title + "数据", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean beforeShowWindow(
                Activity context,
                List<LayerQueryData> dataList) {
            return false;
        }

        @Override
        public boolean showError(int state,
                                 String message) {
            return false;
        }

        @Override
        public void onShowPopupWindow(
                Activity context,
                LayerQueryData queryData,
                WindowParam windowParam) {

        }

        @Override
        public void onShowWebWindow(
                Activity context,
                LayerQueryData queryData,
                WindowParam windowParam,
                String linkPreview) {
        }

    };

    /**
     * Shows the same confirm dialog as the dialog button does.
     */
    public void doClick(View view) {
        showDialog(view);
    }

    public void pointQuery(View view) {
        doPointQuery();
    }

    /**
     * Each of the two buttons toasts its choice, and the dialog is dismissed after any click,
     * whichever button it was.
     */
    private void showDialog(View v) {
        // "确认"、"取消"按钮
        DialogUtils.showConfirmAndCancel(v.getContext(), "Hello World!",
                new DialogUtils.ClickHandler() {

                    @Override
                    public void onHandle(View v,
                                         Dialog dialog) throws Exception {
                        if (v.getId() == DialogUtils.ClickHandler.BUTTON_POSITIVE) {
                            Toast.makeText(getBaseContext(), "点击确定",
                                    Toast.LENGTH_SHORT).show();

                        } else if (v.getId() == DialogUtils.ClickHandler.BUTTON_NEGATIVE) {
                            Toast.makeText(getBaseContext(), "点击取消",
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
    }

    private void showLoadingDialog() {
        final LoadingDialog dialog = new LoadingDialog(this, "加载中……");
        dialog.show();
        View decorView = getWindow().getDecorView();
        // The spinner is dismissed five seconds later through a SafeTask posted on the decor view.
        decorView.postDelayed(new SafeTask(this) {

            @Override
            public void execute() {
                dialog.dismiss();
            }
        }, 5000);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        super.handleActivityResult(requestCode, resultCode, data);
        // Only code 1000 is handled. The check runs again below Android 11, or once all-files
        // access has been granted; otherwise the flow stops here.
        if (requestCode == 1000) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
                checkPermissions();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1000 is also the runtime prompt's code; a denial is not asked again in a loop.
        if (requestCode == 1000 && hasPermissions()) {
            dataHelper.start(this);
        }
    }
}
