package com.lorvetec.common.activity;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import app.util.ScreenAdapter;
import app.util.AsyncLog;
import app.util.AppConfig;

import app.panel.ListSettings;

import excel.ExcelConfigLoader;

import app.form2.FormManager;

import service.DictCache;
import service.DictProvider;

public class CommonApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Forms and excel configs are loaded here at startup so activities can look them up by id
		// later.
		FormManager manager = FormManager.getInstance();
		manager.loadAssetForms(this.getBaseContext(), "form_test");
		AppConfig.initInstance(this);
		ExcelConfigLoader.getInstance().loadAssets(this.getBaseContext(), null);
		ScreenAdapter.isDoAction = true;
		ScreenAdapter.SCREEN_SIZE = 4.5F;
		ScreenAdapter.HD_SCREEN_SIZE = 8.5F;
		DictCache.getInstance().setProvider(new DictProvider());
		// List settings are rooted in external storage.
		ListSettings.getInstance().setDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
		AsyncLog.setDebug(true);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

}
