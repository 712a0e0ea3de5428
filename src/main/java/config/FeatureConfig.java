// Stand-in for the WeChat sign-in service set-up: the WeChat AppID is read from the AppConfig setting "WX_APP_ID" (empty = WeChat off).
package config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.util.AppConfig;

/**
 * Which optional account features are on, and the WeChat API object they use.
 */
public class FeatureConfig {

    public static final String KEY_WX_APP_ID = "WX_APP_ID";

    private static FeatureConfig instance;

    private IWXAPI wxApi;

    public static synchronized FeatureConfig getInstance() {
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }

    private String getWxAppId() {
        return AppConfig.getInstance().getStringOr(KEY_WX_APP_ID, "");
    }

    /**
     * WeChat login is offered when a WeChat AppID is configured.
     */
    public boolean isWechatEnabled() {
        return !TextUtils.isEmpty(getWxAppId());
    }

    public boolean isWxBindEnabled() {
        return isWechatEnabled();
    }

    /**
     * The WeChat API registered with the configured AppID.
     */
    public synchronized IWXAPI getWxApi() {
        if (wxApi == null) {
            Context context = AppConfig.getInstance().getContext();
            wxApi = WXAPIFactory.createWXAPI(context, getWxAppId(), true);
            wxApi.registerApp(getWxAppId());
        }
        return wxApi;
    }
}
