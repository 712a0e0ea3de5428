package popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.biz.pointquery.bean.PointQueryJSInterface;

/**
 * Point-query result shown by a web page (the configured template URL). The page reads the
 * record's JSON through the JavaScript interface "android" (get_point_query_info).
 */
public class PointQueryWebWindow extends PopupWindow {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public PointQueryWebWindow(Activity activity, LayerQueryData queryData, String templateContent, int width, int height) {
        super(width, height);
        WebView webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String info = queryData.getData() == null ? "{}" : queryData.getData().toString();
        webView.addJavascriptInterface(new PointQueryJSInterface(info), "android");
        webView.loadUrl(templateContent);
        setContentView(webView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Shows the window at (x, y) from the top-left of the anchor's window.
     */
    public void show(View anchor, int x, int y) {
        showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
    }
}
