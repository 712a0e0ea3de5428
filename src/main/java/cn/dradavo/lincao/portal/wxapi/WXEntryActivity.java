package cn.dradavo.lincao.portal.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import config.FeatureConfig;

/**
 * Where WeChat answers the app's SendAuth.Req (the WeChat SDK names it &lt;applicationId&gt;.wxapi.WXEntryActivity):
 * a granted authorisation's code goes to the login screens as the "authlogin" broadcast.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.getInstance().getWxApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The receivers are not exported: the broadcast stays in this app.
            sendBroadcast(new Intent("authlogin").putExtra("code", ((SendAuth.Resp) resp).code)
                    .setPackage(getPackageName()));
        }
    }
}
