/*
 * Shows a web page in a WebView under a title bar, with the url and title taken from the launching
 * Intent. createIntent packs those extras. onInit reads them, shows a loading dialog, sets up the
 * WebView and loads the url. WebClient keeps each link inside this WebView and dismisses the
 * dialog when a page finishes or fails. The back key steps back through page history before
 * closing, while the title-bar back icon closes the screen at once.
 */
package cn.dradavo.mapzone.login.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzoneloginmodule.R;

import com.calvira.dradavo.base.MzTitleBarActivity;

public class WebViewMainActivity extends MzTitleBarActivity {
    private ImageView backButton;
    private TextView titleView;
    private TextView rightView;
    private WebView webView;
    private String url;
    private String title;
    /**
     * Shown in initData and dismissed by WebClient when a page finishes or an error is received.
     */
    private ProgressDialog loadingDialog;
    private String from;
    private int taskId;
    private boolean initialized = false;

    /**
     * Sets only "url" and "title"; "from" and "taskId" then read as null and 0 in initData.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewMainActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.web_view);
        backButton = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_title);
        rightView = (TextView) findViewById(R.id.tv_right);
        // initData uses backButton and titleView, so it must follow the lookups above.
        // initTitleBar assigns webView, which the settings below need.
        initData();
        initTitleBar();

        WebSettings webSettings = webView.getSettings();
        // Pages are always loaded from the network, never from cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //将图片调整到适合webview的大小
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //支持访问文件
        webSettings.setAllowFileAccess(true);
        //不保存密码
        webSettings.setSavePassword(false);

        webView.loadUrl(url);
    }


    public void initTitleBar() {
        // This is where webView is looked up; onInit depends on this call to make it non-null.
        webView = (WebView) findViewById(R.id.webview);
        //WebView加载web资源
        webView.setWebViewClient(new WebClient());
    }

    public void initData() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("努力加载中..");
        loadingDialog.show();
        from = getIntent().getStringExtra("from");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Falls back to 0 when the extra is absent.
        taskId = getIntent().getIntExtra("taskId", 0);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(title);
        setTitle(title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen directly, without stepping back through page history.
                finish();
            }
        });
    }

    /**
     * Goes back one page if the WebView has history, otherwise closes the screen.
     */
    public void onClick(View v) {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /*后退键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed in both branches. Other keys return false without calling
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {//返回上一页面
                webView.goBack();
                return true;
            } else {//关闭页面
                finish();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void cleanup() throws Exception {
        super.cleanup();
    }


    /*Webview的辅助类（帮助WebView处理各种通知、请求事件的）*/
    private class WebClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            //页面加载完成后重新设置WebView，并支持缩放
            WebSettings settings = view.getSettings();
            // Settings are applied again after every finished page, and also turn on zoom support
            // and a 220 percent text zoom.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(true);
            settings.setTextZoom(220);

            super.onPageFinished(view, url);
            loadingDialog.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("WebViewMainActivity","url --> " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
            // Error pages also close the loading dialog, so it never stays up after a failed load.
            loadingDialog.dismiss();
            Toast.makeText(WebViewMainActivity.this, "网络不好，请稍后再试",Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                }else {
                    view.loadUrl("http://"+url);
                }
                // 在当前WebView中加载链接
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

}
