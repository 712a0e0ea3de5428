/*
 * First step of a password change: the user passes a block-puzzle captcha to request an SMS code
 * for a phone number, then submits the code for checking. A successful request disables the
 * get-code button and starts a 60-second countdown that enables it again. The timer field also
 * guards against a second countdown and is cancelled in onDestroy. A successful check hides this
 * fragment's container and shows the password container; when the host is ModifyPasswordActivity,
 * it also hands the phone and code to its ModifyPasswordFragment. phoneFixed, set only by the
 * constructor, decides in bindViews whether the phone field is editable.
 */
package app.account.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import account.SsoAccountManager;
import app.dialog.DialogUtils;
import cn.dradavo.mapzone.login.activity.ModifyPasswordActivity;
import cn.dradavo.mapzone.verification.widget.BlockPuzzleDialog;
import cn.dradavo.mapzoneloginmodule.R;
import app.login.ApiResult;
import app.login.LoginState;
import task.LoadingTask;
import task.TaskCallback;
import util.CheckUtils;

import com.calvira.dradavo.view.ColorImageView;

public class VerifyPhoneFragment extends Fragment {
    private ColorImageView backButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private Button nextButton;

    /**
     * Non-null only while a countdown runs; startCountdown and onFinish use it as the running
     * flag.
     */
    private CountDownTimer countDownTimer;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("ResourceAsColor")
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_back) {
                getActivity().finish();
            }
            else if (id == R.id.btn_get_code) {
                // The phone must be non-empty and pass CheckUtils.isPhoneNumber before the captcha
                // dialog opens.
                String phone = phoneEdit.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!CheckUtils.isPhoneNumber(phone)) {
                    Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (CheckUtils.isPhoneNumber(phone)) {
                    sendCode(phone);
                }
            }
            else if (id == R.id.btn_next) {
                // Only emptiness is checked here; the server check decides whether the phone and
                // code are valid.
                String phone = phoneEdit.getText().toString();
                String code = codeEdit.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                checkCode(phone, code);
            }
        }
    };

    /**
     * Phone and code are captured so that the same values reach setVerifiedPhone after success.
     */
    private void checkCode(final String phone, final String code) {
        LoadingTask t = new LoadingTask(getActivity(), "检查中……", new TaskCallback() {
            @Override
            public void onPreExecute(Context context) throws Exception {

            }

            @Override
            public Object call() throws Exception {
                return SsoAccountManager.getInstance().verifyPhoneCode(phone, code);
            }

            @Override
            public boolean onResult(Context context, Object result) throws Exception {
                ApiResult apiResult = (ApiResult)result;
                // Success needs both a successful call and a data value of true. A successful call
                // that returns false falls through to the message handling below.
                if (apiResult.isSuccess() && (Boolean) apiResult.getData()) {
                    getActivity().findViewById(R.id.check_code_fragment).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.edit_password_fragment).setVisibility(View.VISIBLE);
                    // The container swap above happens for any host activity, but the phone and
                    // code are handed over only to ModifyPasswordActivity.
                    if (getActivity() instanceof ModifyPasswordActivity) {
                        ModifyPasswordActivity modifyPasswordActivity = (ModifyPasswordActivity)getActivity();
                        modifyPasswordActivity.getModifyPasswordFragment().setVerifiedPhone(phone, code);
                    }
                    return false;
                }

                // Network errors are matched by exception names within the message text and
                // replaced with fixed messages; anything else shows the message's first line.
                if (apiResult.getMessage().contains("SocketTimeoutException")) {
                    DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                    return false;
                }
                if (apiResult.getMessage().contains("UnknownHostException")) {
                    DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                    return false;
                }
                if (apiResult.getMessage().contains("发送频繁")) {
                    DialogUtils.showConfirmMessage(getContext(), "验证码发送频繁，请稍后再试！");
                    return false;
                }
                DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);

                return false;
            }
        });
        t.execute();
    }

    /**
     * The code request is made only from the dialog's result callback, with the puzzle's result
     * string passed along with the phone; no request is made unless the dialog reports a result.
     */
    private void sendCode(final String phone) {
        final BlockPuzzleDialog dialog = new BlockPuzzleDialog(getActivity(), 1);
        dialog.setOnResultsListener(new BlockPuzzleDialog.OnResultsListener() {
            @Override
            public void onResultsClick(String result) {
                dialog.dismiss();
                LoadingTask t = new LoadingTask(getActivity(), "发送中……", new TaskCallback() {
                    @Override
                    public void onPreExecute(Context context) throws Exception {

                    }

                    @Override
                    public Object call() throws Exception {
                        return SsoAccountManager.getInstance().requestVerifyCode(phone, result);
                    }

                    @Override
                    public boolean onResult(Context context, Object result) throws Exception {
                        ApiResult apiResult = (ApiResult)result;
                        if (apiResult.isSuccess()) {
                            Toast.makeText(getContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
                            // The button stays disabled until the countdown's onFinish enables it
                            // again, which blocks repeat requests for 60 seconds.
                            getCodeButton.setEnabled(false);
                            getCodeButton.setTextColor(getResources().getColor(R.color.blue_700));
                            startCountdown();
                        }
                        else {
                            if (apiResult.getMessage().contains("SocketTimeoutException")) {
                                DialogUtils.showConfirmMessage(getContext(), "网络连接超时，请检查网络连接！");
                                return false;
                            }
                            if (apiResult.getMessage().contains("UnknownHostException")) {
                                DialogUtils.showConfirmMessage(getContext(), "无网络，请检查网络是否连接！");
                                return false;
                            }
                            if (apiResult.getMessage().contains("发送频繁")) {
                                DialogUtils.showConfirmMessage(getContext(), "验证码发送频繁，请稍后再试！");
                                return false;
                            }
                            DialogUtils.showConfirmMessage(getActivity(), apiResult.getMessage().split("\n")[0]);
                        }
                        return false;
                    }
                });
                t.execute();
            }
        });
        dialog.show();
    }

    private void bindViews(View root) {
        backButton = root.findViewById(R.id.btn_back);
        phoneEdit = root.findViewById(R.id.edt_tel_num);
        codeEdit = root.findViewById(R.id.edt_code);
        getCodeButton = root.findViewById(R.id.btn_get_code);
        nextButton = root.findViewById(R.id.btn_next);

        backButton.setOnClickListener(clickListener);
        getCodeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        // When phoneFixed is false, the field is locked and filled with the logged-in user's
        // phone, so the code goes to that number. When it is true, the user types the number.
        if (!phoneFixed) {
            phoneEdit.setFocusableInTouchMode(false);
            phoneEdit.setClickable(false);
            phoneEdit.setFocusable(false);
            String userPhone = LoginState.userInfo.getPhone();
            phoneEdit.setText("" + userPhone);
        }
    }

    /**
     * Returns at once if a countdown is already running, so a second successful request does not
     * start a parallel timer.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            return;
        }

        // Runs for 60 seconds with one tick per second, and each tick rewrites the button label
        // with the remaining seconds.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeButton.setText("重新获取(" + millisUntilFinished / 1001l + "s)");
            }

            @Override
            @SuppressLint("ResourceAsColor")
            public void onFinish() {
                // Cleared first so that a later successful request can start a new countdown.
                countDownTimer = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.login_btn_blue));
                getCodeButton.setText("获取验证码");
            }
        }.start();
    }

    private View rootView;
    private boolean phoneFixed;

    /**
     * The framework recreates the fragment after process death with this no-argument constructor.
     */
    public VerifyPhoneFragment() {
    }

    /**
     * The no-argument constructor leaves phoneFixed false, so a fragment recreated by the
     * framework locks the phone field to the logged-in user's number.
     */
    public VerifyPhoneFragment(boolean phoneFixed) {
        this.phoneFixed = phoneFixed;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, which would otherwise touch the
        // button and resources after the fragment is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A subclass may override this layout; the replacement must hold every id used in bindViews.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_modify_psw_verify_phone;
    }
}
