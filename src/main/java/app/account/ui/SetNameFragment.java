/*
 * Lets a user who arrives with a phone number and SMS code set a nickname and password, then log
 * in with them. setCredentials supplies the phone and code; the finish tap checks the name and
 * password, and changePassword calls loginByPhone in a LoadingTask. On failure the code row is
 * shown so a new code can be typed, or requested through a slider puzzle with a 60-second
 * countdown. On success an optional device-binding check runs before onLoginSuccess closes the
 * activity or hands control to a registered listener.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cn.dradavo.mapzone.login.activity.DeviceUnBindActivity;
import cn.dradavo.mapzone.login.activity.LoginActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;

import app.dialog.DialogUtils;
import account.AuthManager;
import account.DeviceManager;
import account.SsoAccountManager;
import task.LoadingTask;
import task.TaskCallback;
import app.login.ApiResult;

public class SetNameFragment extends Fragment{
    private View rootView;
    /**
     * 姓名
     */
    private EditText nameInput;
    /**
     * 密码
     */
    private EditText passwordInput;
    /**
     * 显示和隐藏密码
     */
    private ImageView passwordEyeView;
    /**
     * 验证码
     */
    private View codeLayout;
    private EditText codeInput;
    /**
     * 发送验证码
     */
    private TextView getCodeButton;
    /**
     * Non-null only while a countdown runs; it is cleared on finish and in onDestroyView so a new
     * one can start.
     */
    private CountDownTimer codeTimer;
    /**
     * 完成
     */
    private Button finishButton;
    /**
     * 错误信息
     */
    private TextView errorText;
    /**
     * Set only through setCredentials and used by both the login call and the code request, so it
     * must be set before either button is tapped.
     */
    private String phone;
    /**
     * Starts as the code given to setCredentials and is overwritten from codeInput once the code
     * row is visible.
     */
    private String verifyCode;

    /**
     * 获取验证码倒计时
     */
    private void startCodeCountdown() {
        // A running countdown is never restarted, so a second send during the count keeps the
        // current timer.
        if (codeTimer != null) {
            return;
        }
        // Sixty seconds in all, ticking once per second; each tick shows millisUntilFinished
        // divided by 1001 with integer division.
        codeTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText(
                        "重新获取(" + millisUntilFinished / 1001 + "s)");
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onFinish() {
                // Clearing the field lets the guard above admit the next countdown.
                codeTimer = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeButton.setText("获取验证码");
            }
        };
        codeTimer.start();


    }
    /**
     * One listener for the eye, finish and get-code views, dispatching on the tapped view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_password_eye) {
                // Unselected means the password is hidden, so the first tap shows plain text and
                // marks the view selected; the cursor is then moved back to the end.
                if (!view.isSelected()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                view.setSelected(!view.isSelected());

                passwordInput.setSelection(passwordInput.getText().length());
            } else if (id == R.id.btn_finish) {
                String name = nameInput.getText().toString();
                String password = passwordInput.getText().toString();
                // An empty name or password is reported by toast, while a weak password goes to
                // the error text.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "请设置用户昵称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getActivity(), "请设置用户密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same three-point rule as registration, with all three required: a digit, both
                // cases, length 8 to 16. E.g. "Password1" passes, while "password1" scores 2 and
                // is rejected.
                int checkCount = 0;
                if (password.matches(".*\\d.*")) {
                    checkCount += 1;
                }
                if (password.matches(".*[a-z].*") && password.matches(".*[A-Z].*")) {
                    checkCount += 1;
                }
                if (password.length() >= 8 && password.length() <= 16) {
                    checkCount += 1;
                }
                if (checkCount < 3) {
                    errorText.setText("密码必须为8-16位，其中至少有1个大写字母，1个小写字母和1个数字");
                    return;
                }
                errorText.setText("");
                changePassword(name, password);
            } else if (id == R.id.btn_get_code) {
                // No phone check here; the number comes from setCredentials.
                sendVerifyCode();
            }
        }
    };


    /**
     * Must be called before finish or get-code is tapped; neither value is checked here.
     */
    public void setCredentials(String phone, String verifyCode) {
        this.phone = phone;
        this.verifyCode = verifyCode;
    }


    private void changePassword(final String name, final String password) {
        // The code row stays hidden until a login attempt fails, so the first attempt uses the
        // code from setCredentials and later attempts use whatever was typed, stopping if it is
        // empty.
        if (codeLayout.getVisibility() == View.VISIBLE) {
            verifyCode = codeInput.getText().toString();
            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        new LoadingTask(getActivity(), "修改中……", new TaskCallback() {

            @Override
            public Object call() throws Exception {
                // Logs in by phone and code while passing the chosen name and password, so the
                // server receives them in the same request.
                return SsoAccountManager.getInstance().loginByPhone(phone, verifyCode, null, name, password);
            }

            @Override
            public boolean onResult(Context context, Object o){
                final ApiResult result = (ApiResult) o;
                if (result.isSuccess()) {
                    // When device binding is enabled, success waits on checkDeviceBinding before
                    // closing; otherwise login completes at once.
                    if (DeviceManager.getInstance().isBindingEnabled()) {
                        checkDeviceBinding();
                    } else {
                        onLoginSuccess(getActivity());
                    }
                } else {
                    // Network failures are recognized by exception names in the message text and
                    // get a fixed message; they return early and leave the code row unchanged.
                    if (result.getMessage().contains("SocketTimeoutException")) {
                        DialogUtils.showMessageDialog(getContext(), "网络连接超时，请检查网络连接！");
                        return false;
                    }
                    if (result.getMessage().contains("UnknownHostException")) {
                        DialogUtils.showMessageDialog(getContext(), "无网络，请检查网络是否连接！");
                        return false;
                    }
                    DialogUtils.showMessageDialog(getActivity(),
                            result.getMessage().split("\n")[0]
                    );
                    // Any other failure reveals the code row, so the next attempt reads a fresh
                    // code from codeInput.
                    codeLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }

            @Override
            public void onPreExecute(Context context) {

            }

        }).execute();
    }


    /**
     * Asks the device manager inside a LoadingTask whether this device may be used, then acts on
     * the result code.
     */
    private void checkDeviceBinding() {
        new LoadingTask(getActivity(), "检查绑定中……", new TaskCallback() {

            @Override
            public Object call() throws Exception {
                return DeviceManager.getInstance().checkBinding(getActivity());
            }

            @Override
            public boolean onResult(Context context, Object o) throws Exception {

                final ApiResult result = (ApiResult) o;
                // -3 opens the unbind screen with ISCLOSE set to false and finishes this activity.
                // -2 and -1 show a dialog and stay; 1 and 2 count as a successful login; any other
                // code does nothing.
                switch (result.getCode()) {
                    case -3:
                        Intent intentC = new Intent(getActivity(), DeviceUnBindActivity.class);
                        Bundle bundleC = new Bundle();
                        bundleC.putBoolean(LoginActivity.ISCLOSE, false);
                        intentC.putExtras(bundleC);
                        getActivity().startActivity(intentC);
                        getActivity().finish();
                        break;
                    case -2:
                        DialogUtils.showMessageDialog(getActivity(), "当前设备未绑定且本月解绑次数已耗尽，无法使用本设备");
                        break;
                    case -1:
                        DialogUtils.showMessageDialog(getActivity(), result.getMessage().split("\n")[0]);
                        break;
                    case 1:
                    case 2:
                        onLoginSuccess(getActivity());
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onPreExecute(Context context) throws Exception {

            }

        }).execute();
    }

    /**
     * 请求验证码
     */
    private void sendVerifyCode() {
        // Solving the slider puzzle triggers the request, which sends the stored phone number with
        // the puzzle's result string.
        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(getActivity(), 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String results) {
                dialog.dismiss();
                new LoadingTask(getActivity(), "发送中……", new TaskCallback() {

                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, results);
                    }

                    @Override
                    public boolean onResult(Context context, Object o) {

                        final ApiResult result = (ApiResult) o;
                        if (result.isSuccess()) {
                            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The button stays disabled until the countdown's onFinish enables it
                            // again.
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.blue_700));
                            startCodeCountdown();
                        } else {
                            // Known failures are matched on message text, timeout, no host and
                            // rate limit in that order, each replaced by a fixed message; anything
                            // else shows the first line of the server message.
                            if (result.getMessage().contains("SocketTimeoutException")) {
                                DialogUtils.showMessageDialog(getContext(), "网络连接超时，请检查网络连接！");
                                return false;
                            }
                            if (result.getMessage().contains("UnknownHostException")) {
                                DialogUtils.showMessageDialog(getContext(), "无网络，请检查网络是否连接！");
                                return false;
                            }
                            if (result.getMessage().contains("发送频繁")) {
                                DialogUtils.showMessageDialog(getContext(), "验证码发送频繁，请稍后再试！");
                                return false;
                            }
                            DialogUtils.showMessageDialog(getActivity(), result.getMessage().split("\n")[0]);
                        }
                        return false;
                    }

                    @Override
                    public void onPreExecute(Context context) {

                    }
                }).execute();
            }
        });
        dialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Binding widgets must come before attaching listeners, since bindClickListeners uses the
        // fields initViews fills.
        rootView = inflater.inflate(R.layout.activity_setting_name_psw_layout, container, false);
        initViews(rootView);
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling and clearing here stops a running timer from writing to a discarded button
        // and lets a recreated view start a fresh countdown.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        super.onDestroyView();
    }

    private void bindClickListeners() {
        passwordEyeView.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
    }

    /**
     * Focuses the name field and asks for the soft keyboard right away; SHOW_IMPLICIT is a request
     * the system may decline.
     */
    private void initViews(View view) {
        nameInput = view.findViewById(R.id.edt_name);
        nameInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
        passwordInput = view.findViewById(R.id.edt_password);
        passwordEyeView = view.findViewById(R.id.iv_password_eye);
        finishButton = view.findViewById(R.id.btn_finish);
        errorText = view.findViewById(R.id.error_text);
        codeLayout = view.findViewById(R.id.edt_code_layout);
        codeInput = view.findViewById(R.id.edt_code);
        getCodeButton = view.findViewById(R.id.btn_get_code);
    }


    /**
     * With a listener registered, its openMain decides the outcome: true leaves the activity open.
     * False, or no listener at all, sets result code 4657 with an empty intent and finishes the
     * activity.
     */
    public void onLoginSuccess(Activity activity) {

        Toast.makeText(activity, "登录成功", Toast.LENGTH_LONG).show();
        if (AuthManager.getInstance().getListener() != null) {
            // 拦截器返回false时才关闭并返回结果
            if (!AuthManager.getInstance().getListener().openMain(getActivity())) {
                activity.setResult(4657, new Intent());
                activity.finish();
            }
        } else {
            activity.setResult(4657, new Intent());
            activity.finish();
        }
    }
}
