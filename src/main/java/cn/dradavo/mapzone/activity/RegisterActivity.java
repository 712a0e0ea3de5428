/*
 * Runs the registration screen: phone number, SMS verification code and password. Each button is
 * validated locally before RegisterPresenter is called, and the presenter reports back through the
 * RegisterView callbacks: showing and hiding the loading overlay, success, errors and messages.
 * After a code is sent, the request button stays disabled for a 100-second countdown. The
 * agreement and privacy links open bundled HTML pages in WebViewMainActivity. The "info" bundle
 * from the launching intent is passed unchanged to the register call.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import app.dialog.DialogUtils;

import register.RegisterPresenter;
import register.RegisterSession;
import register.RegisterView;

import cn.dradavo.mapzone.login.activity.WebViewMainActivity;
import cn.dradavo.mapzoneloginmodule.R;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener, RegisterView {

    // 密码的正则表达式
    private String passwordPattern = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$";

    private EditText phoneEditText;
    private TextView getVerifyButton;
    private EditText verifyEditText;
    private EditText passwordEditText;
    private TextView registerButton;
    /**
     * Null when the launching intent carries no "info" bundle; it is passed to presenter.register
     * as is.
     */
    private Bundle extras;
    private RegisterPresenter presenter;
    private ImageView showPasswordButton;
    private boolean passwordVisible = false;
    private LinearLayout loadingView;
    private ContentLoadingProgressBar progressBar;
    private TextView progressMessage;

    private ImageView backButton;
    private TextView userAgreementView;
    private TextView privacyPolicyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration session is initialised before the presenter is created.
        RegisterSession.getInstance().init();
        setContentView(getLayoutId());
        presenter = new RegisterPresenter(this);
        extras = getIntent().getBundleExtra("info");

        bindViews();
        setListeners();
    }

    private void bindViews() {
        phoneEditText = (EditText) findViewById(R.id.et_input_phone_num);
        progressMessage = (TextView) findViewById(R.id.tv_progress_message_register_activity);
        verifyEditText = (EditText) findViewById(R.id.et_verify);
        verifyEditText = (EditText) findViewById(R.id.et_verify);
        passwordEditText = (EditText) findViewById(R.id.et_password);
        getVerifyButton = (TextView) findViewById(R.id.tv_get_verify);
        registerButton = (TextView) findViewById(R.id.btn_register);
        loadingView = (LinearLayout) findViewById(R.id.ll_load_view);
        progressBar = (ContentLoadingProgressBar) findViewById(R.id.clpb_progress);
        backButton = (ImageView) findViewById(R.id.iv_go_back);
        userAgreementView = (TextView) findViewById(R.id.tv_userxieyi);
        privacyPolicyView = (TextView) findViewById(R.id.tv_yinsi);

        showPasswordButton = (ImageView) findViewById(R.id.iv_is_show_password);
        // Tints the spinner with colorPrimary using MULTIPLY blending.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

    private void setListeners() {
        showPasswordButton.setOnClickListener(this);
        getVerifyButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        userAgreementView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(WebViewMainActivity.createIntent(RegisterActivity.this,
                        "file:///android_asset/web/user_protocol.html", "用户协议"));
            }
        });
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(WebViewMainActivity.createIntent(RegisterActivity.this,
                        "file:///android_asset/web/yinsizhengce.html", "隐私政策"));
            }
        });
    }

    private int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRegisterSuccess(String registerUserId) {
        // Shows the returned user id as the toast text as the screen closes.
        finish();
        Toast.makeText(this, registerUserId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterError(String userId) {
        Toast.makeText(this, userId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerifyCodeError(String phoneNum) {
        Toast.makeText(this, phoneNum, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVerifyCodeSent(String phoneNum) {
        // Stays disabled until the countdown's onFinish re-enables it.
        getVerifyButton.setEnabled(false);
        startCountdown();
    }

    @Override
    public void showTipDialog(String msg) {
        DialogUtils.showTypedDialog(this, "提示", msg, true, new DialogUtils.ClickHandler() {

            @Override
            public void onHandle(View v, Dialog dialog) throws Exception {
                dialog.dismiss();
            }
        });
    }

    private void startCountdown() {
        // Runs 100000 ms in 1000 ms ticks. Integer division drops the fraction, so 99500 ms
        // remaining shows "99".
        new CountDownTimer(100000, 1000) {
            // 重写的方法，展示倒计时和倒计时结束后的逻辑
            public void onTick(long millisUntilFinished) {
                getVerifyButton.setText((millisUntilFinished / 1000) + " 秒后可重发");
            }

            public void onFinish() {
                getVerifyButton.setEnabled(true);
                getVerifyButton.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_get_verify) {
            // The progress text is set before validation, even when validation then stops the
            // request.
            progressMessage.setText("获取验证码……");
            // 获取手机号
            String phoneNum = phoneEditText.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the trimmed length is checked; it must be exactly 11 characters.
            if (phoneNum.length() != 11) {
                Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            presenter.requestVerifyCode(phoneNum);
            return;
        }

        if (v.getId() == R.id.btn_register) {
            progressMessage.setText("注册中……");

            // 获取手机号
            String phoneNum = phoneEditText.getText().toString().trim();

            if (TextUtils.isEmpty(phoneNum)) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            if (phoneNum.length() != 11) {
                Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取验证码
            String verify = verifyEditText.getText().toString().trim();

            if (TextUtils.isEmpty(verify)) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }

            // 获取密码
            String password = passwordEditText.getText().toString().trim();

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }

            // Short passwords get their own message before the pattern check, which also requires
            // 8 characters.
            if (password.length() < 8) {
                Toast.makeText(this, "密码长度不足", Toast.LENGTH_SHORT).show();
                return;
            }

            // matches tests the whole string against the pattern.
            if (!password.matches(passwordPattern)) {
                Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            presenter.register(extras, phoneNum, verify, password);
            return;
        }

        if (v.getId() == R.id.iv_go_back) {
            finish();
            return;
        }

        if (v.getId() == R.id.iv_is_show_password) {
            if (passwordVisible) {
                passwordVisible = false;
                showPasswordButton.setImageResource(R.drawable.ic_yincang_normal);
                // Restores masked text input; setSelection moves the cursor back to the end after
                // the input type change.
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            } else {
                passwordVisible = true;
                showPasswordButton.setImageResource(R.drawable.ic_xianshi_pressed);
                // Switches to the visible-password variation so the typed characters show.
                passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                passwordEditText.setSelection(passwordEditText.getText().toString().length());
            }
            return;
        }
    }

}
