/*
 * Prepares shared state once per process. It loads form and table configurations from assets, sets
 * the screen scaling values, and registers the dictionary provider and the survey form service. It
 * also points the list settings at external storage, turns on debug logging and opens the survey
 * database.
 */
package com.lorvetec.common.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import api.RemoteService;
import app.db.DatabaseManager;
import app.settings.AppSettings;

import app.util.ScreenAdapter;
import app.util.AsyncLog;
import app.util.AppConfig;

import app.panel.ListSettings;

import excel.ExcelConfigLoader;

import app.form2.FormManager;

import service.DictCache;
import service.DictProvider;
import service.SurveyFormService;

public class CommonApplication extends Application {

	/** 调查库的建库脚本（assets）及库文件（应用目录） */
	public static final String SURVEY_SCRIPT = "survey/survey.sql";
	public static final String SURVEY_DB = "survey/survey" + AppSettings.DATA_FILE_SUFFIX;

	@Override
	public void onCreate() {
		super.onCreate();
		FormManager manager = FormManager.getInstance();
		manager.loadAssetForms(this.getBaseContext(), "form_test");
		AppConfig.initInstance(this);
		ExcelConfigLoader.getInstance().loadAssets(this.getBaseContext(), null);
		ScreenAdapter.isDoAction = true;
		ScreenAdapter.SCREEN_SIZE = 4.5F;
		ScreenAdapter.HD_SCREEN_SIZE = 8.5F;
		DictCache.getInstance().setProvider(new DictProvider());
		// 动态表单（模板、数据分类）的服务，在调查库上
		SurveyFormService formService = new SurveyFormService();
		DictCache.getInstance().setFormService(formService);
		// The same service is also registered under the test form template id, so lookups for that
		// template use it.
		DictCache.getInstance().registerService(Test2FormActivity.TEMPLATE_ID, formService);
		ListSettings.getInstance().setDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
		AsyncLog.setDebug(true);
		openSurveyDatabase(this);
	}

	/**
	 * 打开调查库，首次运行时先由建库脚本生成于应用目录
	 */
	public static void openSurveyDatabase(Context context) {
		// The database file lives under the app files directory at the relative SURVEY_DB path.
		File file = new File(context.getFilesDir(), SURVEY_DB);
		try {
			if (!file.exists()) {
				// On first run the database is built from the assets script, and the returned
				// handle is closed before the database is opened normally.
				RemoteService.create(file.getPath(), context.getAssets().open(SURVEY_SCRIPT)).close();
			}
			DatabaseManager.getInstance().open(file.getPath());
		} catch (Exception e) {
			// Failures are only logged, so startup goes on without an open database.
			AsyncLog.logException(e);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

}
