/*
 * About screen that shows the app name, hands the product ids to UpdateManager, and starts an
 * update check when the version row is tapped. On every resume it asks GrayscaleUpdater for an
 * update and shows a red dot only for code 1000 with a non-null result. The beian text is turned
 * into a link that opens a browser. onInit must call setContentView before initTitleBar, which
 * looks up the views, and initTitleBar before notifyCreated, which writes to appNameView.
 */
package cn.dradavo.lincao.portal.activity;

import app.callback.ResultHandler;
import app.callback.ViewClickHandler;
import app.model.UpdateResult;
import app.update.UpdateManager;
import app.upgrade.GrayscaleUpdater;
import app.util.AsyncLog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.lincao.portal.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

public class AboutActivity extends MzTitleBarActivity {
	private ImageView iconView;
	private TextView appNameView;
	private TextView updateView;
	private TextView updateViewAlias;
	private View redDot;
	private TextView beianView;
	private int requestCode = 12345;
	private int pendingState = 0;
	/**
	 * Reacts only to a null result, telling the user the app is up to date; a non-null result
	 * shows nothing from here. runOnUiThread puts the toast on the main thread whichever thread
	 * calls onResult.
	 */
	private ResultHandler<UpdateResult> updateCallback = new ResultHandler<UpdateResult>() {
		@Override
		protected void onResult(int code, String message, UpdateResult data) throws Exception {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (data == null) {
						Toast.makeText(AboutActivity.this, "当前已经是最新版本", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	};

	private void notifyCreated() {
		this.appNameView.setText(getResources().getString(R.string.app_name));
		// Both ids come from string resources and are passed together to UpdateManager.
		String mapzoneProductId = getResources().getString(R.string.mapzone_id);
		String secondaryProductId = getResources().getString(R.string.secondary_mapzone_id);
		UpdateManager.getInstance().setProductInfo(mapzoneProductId, secondaryProductId);

	}

	private ViewClickHandler clickListener = new ViewClickHandler() {

		@Override
		public void onClick_try(View v) {
			// The icon and web-address views also use this listener, but only a tap on the version
			// row starts a check.
			if (v.getId() == R.id.tv_update_version) {
				GrayscaleUpdater.getInstance().checkUpdate(updateCallback);
			}
		}
	};

	private void initTitleBar() {
		this.iconView = (ImageView) findViewById(R.id.about_ic_launcher);
		this.appNameView = (TextView) findViewById(R.id.app_name);
		this.updateView = (TextView) findViewById(R.id.tv_update_version);
		this.updateViewAlias = (TextView) findViewById(R.id.tv_update_version);
		this.redDot = findViewById(R.id.view_red);
		this.beianView = (TextView) findViewById(R.id.tv_beian_value);
		this.updateView.setOnClickListener(clickListener);
		this.iconView.setOnClickListener(clickListener);
		this.findViewById(R.id.tv_weburl).setOnClickListener(clickListener);
		setupBeianLink();
	}

	private void setupBeianLink() {
		// The span covers the whole text, from 0 to its length, so a tap anywhere on the text
		// opens the page.
		SpannableString spannableString = new SpannableString(beianView.getText());
		spannableString.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Uri uri = Uri.parse("https://beian.miit.gov.cn/");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.BLUE); // 设置文字颜色
				ds.setUnderlineText(true); // 设置下划线
				// 14sp is converted to pixels with the display metrics, since TextPaint takes
				// sizes in pixels.
				ds.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())); // 设置字号
			}
		}, 0, beianView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		beianView.setText(spannableString);
		// Without LinkMovementMethod the ClickableSpan would get no taps. The transparent
		// highlight keeps a pressed link from showing a colored background.
		beianView.setMovementMethod(LinkMovementMethod.getInstance());
		beianView.setHighlightColor(Color.TRANSPARENT);
	}

	@Override
	protected void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle("关于");
		setTransparentStatusBar();
		initTitleBar();
		notifyCreated();
	}

	@Override
	protected void handleResume() throws Exception {
		super.handleResume();
		// Exceptions thrown by the request call itself are printed, so resuming still completes.
		try {
			GrayscaleUpdater.getInstance().requestUpdate(new ResultHandler<UpdateResult>() {
				@Override
				protected void onResult(int code, String msg, UpdateResult result) throws Exception {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (code == 1000 && result != null) {
								redDot.setVisibility(View.VISIBLE);
							} else {
								redDot.setVisibility(View.GONE);
							}
						}
					});
					AsyncLog.logDebug("updateContent:" + msg);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 透明状态栏。一共设置了四个地方
	 */
	public void setTransparentStatusBar() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}
}
