/*
 * Binds a WeChat login to a phone number, then signs in with WeChat. The user enters a phone
 * number, passes a block-puzzle check to get an SMS code, and taps bind, which sends a WeChat
 * authorization request. The resulting code arrives as an "authlogin" broadcast that AuthReceiver
 * routes by shared flags. The first code goes to bindAccount (SMS check, validate code, login with
 * loginType 2). After it succeeds a second authorization is sent, and that code goes to
 * reloginWithCode (loginType 1), which closes the screen on success.
 */
package cn.dradavo.mapzone.login.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import account.SsoAccountManager;
import app.dialog.DialogUtils;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;
import config.FeatureConfig;
import app.login.ApiResult;
import app.login.LoginState;
import task.LoadingTask;
import task.TaskCallback;
import util.CheckUtils;

import com.calvira.dradavo.base.MzTryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 微信绑定
 */
public class WXBindActivity extends MzTryActivity {


    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * A TextView used as the get-code button; it is disabled while the 60-second countdown runs.
     */
    private TextView getCodeView;
    private Button bindButton;

    /**
     * Non-null only while a countdown is running; startCountDown checks it and onFinish clears it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created and registered in handleResume, unregistered in cleanup.
     */
    private AuthReceiver authReceiver;

    // 控制只处理一次微信返回的 code
    private final AtomicBoolean receiving = new AtomicBoolean(false);

    /**
     * False until bindAccount succeeds; decides whether the next received code binds or logs in
     * again. Cleared on every bind tap.
     */
    private boolean bindDone = false;
    /**
     * Cleared on every bind tap; while false, a code received after bindDone goes to
     * reloginWithCode.
     */
    private boolean reloginDone = false;



    /**
     * Runs three server calls in order in a background LoadingTask, each only if the one before
     * succeeded. The ApiResult returned is the last one tried, so a failure at any step shows that
     * step's message. wechatCode is the authorization code taken from the broadcast.
     */
    private void bindAccount(final String phone, final String code, final String wechatCode) {
        new LoadingTask(WXBindActivity.this, "绑定中……", new TaskCallback() {
            @Override
            public void onPreExecute(Context context) throws Exception {
            }

            @Override
            public Object call() throws Exception {
                // 验证验证码的正确性
                ApiResult apiResult = SsoAccountManager.getInstance().verifyPhoneCode(phone, code);
                if (apiResult.isSuccess()) {
                    // 获取校验码
                    apiResult = SsoAccountManager.getInstance().getWechatValidateCode();
                    if (apiResult.isSuccess()) {
                        String validateCode = (String) apiResult.getData();
                        // 使用微信登录，loginType=2
                        apiResult = SsoAccountManager.getInstance().loginByWechat(validateCode, wechatCode, phone, 2);
                    }
                }
                return apiResult;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    // 绑定成功，重新发起微信授权以便登录
                    bindDone = true;
                    // Must be cleared before sending the second request; otherwise the receiver's
                    // compareAndSet would fail and the relogin code would be dropped.
                    receiving.set(false);
                    IWXAPI wxApi = FeatureConfig.getInstance().getWxApi();
                    // 发送请求
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "app_wechat";
                    wxApi.sendReq(req);
                } else {


                    // Matches on substrings of the message: timeout and unknown-host exception
                    // names get fixed texts, anything else is shown as is.
                    if (apiResult.getMessage().contains("SocketTimeoutException")) {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, "网络连接超时，请检查网络连接！");

                    } else if (apiResult.getMessage().contains("UnknownHostException")) {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, "无网络，请检查网络是否连接！");
                    } else {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, apiResult.getMessage());
                    }
                }
                return false;
            }
        }).execute();
    }

    /**
     * Shows the puzzle dialog first, and the puzzle's authCode is sent with the phone to request
     * the SMS. On success it disables the get-code view, recolours it and starts the countdown.
     */
    private void requestSmsCode(String phone) {

        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(this, 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String authCode) {
                // Closes the puzzle before the request starts, so the loading dialog is not shown
                // behind it.
                dialog.dismiss();
                new LoadingTask(WXBindActivity.this, "发送中……", new TaskCallback() {
                    @Override
                    public void onPreExecute(Context context) throws Exception {
                    }

                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, authCode);
                    }

                    @Override
                    public boolean onResult(Context context, Object result) throws Exception {
                        ApiResult apiResult = (ApiResult) result;
                        if (apiResult.isSuccess()) {
                            Toast.makeText(WXBindActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();

                            //开始计时
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(getResources().getColor(R.color.blue_700));

                            startCountDown();
                        } else {
                            // The rate-limit text is matched by substring like the exception
                            // names; other messages keep only their first line.
                            if (apiResult.getMessage().contains("SocketTimeoutException")) {

                                DialogUtils.showConfirmMessage(WXBindActivity.this, "网络连接超时，请检查网络连接！");
                            } else if (apiResult.getMessage().contains("UnknownHostException")) {

                                DialogUtils.showConfirmMessage(WXBindActivity.this, "无网络，请检查网络是否连接！");
                            } else if (apiResult.getMessage().contains("发送频繁")) {

                                DialogUtils.showConfirmMessage(WXBindActivity.this, "验证码发送频繁，请稍后再试！");
                            } else {

                                // Example: a message "A\nB" shows just "A".
                                DialogUtils.showConfirmMessage(WXBindActivity.this, apiResult.getMessage().split("\n")[0]);
                            }
                        }
                        return false;
                    }
                }).execute();
            }
        });
        dialog.show();
    }


    /**
     * Expects LoginState.userInfo to be set already, since its phone is read directly to pre-fill
     * the field.
     */
    private void initViews() {
        phoneEdit = findViewById(R.id.edt_phone);
        phoneEdit.setText(LoginState.userInfo.getPhone());

        codeEdit = findViewById(R.id.edt_code);
        getCodeView = findViewById(R.id.btn_get_code);
        bindButton = findViewById(R.id.btn_binding);

        getCodeView.setOnClickListener(clickListener);
        bindButton.setOnClickListener(clickListener);
    }


    /**
     * Shared by both buttons; the view id picks the action.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_get_code) {
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(WXBindActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CheckUtils.isValidPhone(phone)) {
                    Toast.makeText(WXBindActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CheckUtils.isValidPhone(phone)) {
                    requestSmsCode(phone);
                }
            } else if (id == R.id.btn_binding) {
                // Resetting both flags makes a new tap start again from the bind step, even after
                // an earlier bind succeeded.
                bindDone = false;
                reloginDone = false;

                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(WXBindActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(WXBindActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared before the install check and the request, so the broadcast answering
                // this request is accepted.
                receiving.set(false);
                //绑定
                IWXAPI wxApi = FeatureConfig.getInstance().getWxApi();
                if (!CheckUtils.isWechatInstalled(WXBindActivity.this)) {
                    Toast.makeText(WXBindActivity.this, "您还未安装微信客户端！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 发送请求
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "app_wechat";
                // The authorization code does not come back here; it arrives later through the
                // "authlogin" broadcast handled by AuthReceiver.
                wxApi.sendReq(req);
            }
        }
    };


    /**
     * 开始获取验证码的倒计时
     */
    private void startCountDown() {
        // Prevents a second timer from starting while one is counting.
        if (countDownTimer != null) {
            return;
        }
        // Runs for 60 seconds and ticks once a second.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                // Cleared so a later startCountDown can create a new timer.
                countDownTimer = null;
                getCodeView.setEnabled(true);
                getCodeView.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeView.setText("获取验证码");
            }

            @Override
            public void onTick(long ms) {
                // Integer division of the remaining time: ms=59990 gives 59990/1001 = 59, shown as
                // "重新获取(59s)".
                getCodeView.setText("重新获取(" + ms / 1001 + "s)");
            }
        };
        countDownTimer.start();
    }


    @Override
    public boolean isImmersiveStatusBar() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }



    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The layout must be set before initViews, because its findViewById calls need it.
        this.setContentView(R.layout.activity_wx_binding);
        initViews();
    }

    /**
     * Undoes what handleResume and startCountDown set up: the timer is cancelled and the receiver
     * unregistered.
     */
    @Override
    protected void cleanup() throws Exception {
        // 取消计时
        if (countDownTimer != null)
            countDownTimer.cancel();
        super.cleanup();
        //注销广播事件
        unregisterReceiver(authReceiver);
    }

    /**
     * Registers a new AuthReceiver for the "authlogin" action on each resume.
     */
    @Override
    protected void handleResume() throws Exception {
        super.handleResume();

        //注册接收事件
        authReceiver = new AuthReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("authlogin");
        // From API 33 (TIRAMISU) the receiver is registered as not exported, so other apps cannot
        // send to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(authReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(authReceiver, filter);
        }

    }

    /**
     * Reads the phone and SMS code at the moment the broadcast arrives. If either is empty it only
     * shows a toast, and receiving stays true, so later codes are ignored until the next bind tap
     * clears it.
     */
    public void bindWithCode(String code) {
        String phone = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();


        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(WXBindActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            Toast.makeText(WXBindActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }

        bindAccount(phone, verifyCode, code);
    }

    /**
     * Gets a fresh validate code, then logs in with loginType 1 and no phone. On success the
     * activity finishes; on failure the error is mapped as in bindAccount.
     */
    public synchronized void reloginWithCode(String code) {
        new LoadingTask(WXBindActivity.this, "重新登录……", new TaskCallback() {

            String validateCode;

            @Override
            public void onPreExecute(Context context) throws Exception {
            }

            @Override
            public Object call() throws Exception {
                // 获取校验码
                ApiResult apiResult = SsoAccountManager.getInstance().getWechatValidateCode();
                if (apiResult.isSuccess()) {
                    validateCode = (String) apiResult.getData();
                    // 使用微信登录，loginType=1
                    apiResult = SsoAccountManager.getInstance().loginByWechat(validateCode, code, null, 1);
                }
                return apiResult;
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult) result;
                if (apiResult.isSuccess()) {
                    // 登录成功，关闭当前窗口
                    finish();
                } else {


                    if (apiResult.getMessage().contains("SocketTimeoutException")) {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, "网络连接超时，请检查网络连接！");

                    } else if (apiResult.getMessage().contains("UnknownHostException")) {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, "无网络，请检查网络是否连接！");
                    } else {

                        DialogUtils.showConfirmMessage(WXBindActivity.this, apiResult.getMessage());
                    }


                }
                return false;
            }
        }).execute();
    }


    /**
     * compareAndSet lets through only the first broadcast after receiving was cleared. The code
     * extra goes to binding until bindDone is set, then to relogin while reloginDone is false;
     * otherwise nothing happens.
     */
    class AuthReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(receiving.compareAndSet(false, true)) {
                String code = intent.getStringExtra("code");
                if (!bindDone) {
                    bindWithCode(code);
                } else if (!reloginDone) {
                    reloginWithCode(code);
                }
            }
        }
    }
}
