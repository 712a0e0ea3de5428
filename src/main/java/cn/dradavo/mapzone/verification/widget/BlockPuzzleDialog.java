package cn.dradavo.mapzone.verification.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import cn.dradavo.mapzone.verification.model.CaptchaCheckIt;
import cn.dradavo.mapzone.verification.model.CaptchaGetIt;
import cn.dradavo.mapzone.verification.network.BaseResponse;
import cn.dradavo.mapzone.verification.network.RetrofitUtils;
import cn.dradavo.mapzone.verification.network.RxExceptionUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Slider captcha: fetches a picture with a hole and its piece, the user slides the piece into the
 * hole, the position is checked by the server and, when right, the captchaVerification string
 * for the SMS or login request is handed to the OnResultsListener. A wrong answer loads a new
 * picture. Type 1 asks the SSO service (sso-service/verify/...), other types the MSP captcha
 * service (aj/captcha/...); both reply with the same models.
 */
public class BlockPuzzleDialog extends Dialog {

    public interface OnResultsListener {
        void onResultsClick(String captchaVerification);
    }

    private static final String CAPTCHA_TYPE = "blockPuzzle";
    private static final int SLIDER_MAX = 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final int type;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private OnResultsListener listener;

    private FrameLayout imageFrame;
    private ImageView backgroundView;
    private ImageView pieceView;
    private SeekBar seekBar;
    private TextView messageText;

    private CaptchaGetIt captcha;
    private int imageWidth;
    private int pieceWidth;
    private float scale = 1f;

    public BlockPuzzleDialog(Context context, int type) {
        super(context);
        this.type = type;
        setContentView(buildContent(context));
        setOnDismissListener(dialog -> disposables.clear());
    }

    public void setOnResultsListener(OnResultsListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        loadCaptcha();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private LinearLayout buildContent(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(16), dp(16), dp(16));
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setText("请完成安全验证");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(0, 0, 0, dp(8));
        root.addView(title);

        imageFrame = new FrameLayout(context);
        backgroundView = new ImageView(context);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        pieceView = new ImageView(context);
        pieceView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageFrame.addView(backgroundView, new FrameLayout.LayoutParams(dp(300), dp(150)));
        imageFrame.addView(pieceView, new FrameLayout.LayoutParams(dp(47), dp(150)));
        root.addView(imageFrame, new LinearLayout.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));

        seekBar = new SeekBar(context);
        seekBar.setMax(SLIDER_MAX);
        seekBar.setPadding(0, dp(12), 0, dp(12));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                float travel = backgroundView.getLayoutParams().width - pieceView.getLayoutParams().width;
                pieceView.setTranslationX(travel * progress / SLIDER_MAX);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                checkCaptcha(bar.getProgress());
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));

        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);
        messageText.setText("向右拖动滑块填充拼图");
        messageText.setOnClickListener(v -> loadCaptcha());
        root.addView(messageText);
        return root;
    }

    private Observable<BaseResponse<CaptchaGetIt>> requestCaptcha(RequestBody body) {
        if (type == 1) {
            return RetrofitUtils.getSSoServerApi().getAsync(body);
        }
        return RetrofitUtils.getMSPServerApi().getAsync(body);
    }

    private Observable<BaseResponse<CaptchaCheckIt>> requestCheck(RequestBody body) {
        if (type == 1) {
            return RetrofitUtils.getSSoServerApi().checkAsync(body);
        }
        return RetrofitUtils.getMSPServerApi().checkAsync(body);
    }

    private static <T> T payload(BaseResponse<T> response) {
        if (response == null) {
            return null;
        }
        return response.getRepData() != null ? response.getRepData() : response.getDatas();
    }

    private void loadCaptcha() {
        captcha = null;
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        messageText.setText("正在加载……");
        RequestBody body;
        try {
            JSONObject json = new JSONObject();
            json.put("captchaType", CAPTCHA_TYPE);
            json.put("ts", System.currentTimeMillis());
            body = RequestBody.create(JSON, json.toString());
        } catch (Exception e) {
            messageText.setText("加载失败，点击重试");
            return;
        }
        disposables.add(requestCaptcha(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    CaptchaGetIt data = payload(response);
                    if (data == null || TextUtils.isEmpty(data.getOriginalImageBase64())
                            || TextUtils.isEmpty(data.getJigsawImageBase64())) {
                        messageText.setText("加载失败，点击重试");
                        return;
                    }
                    showCaptcha(data);
                }, error -> messageText.setText("加载失败，点击重试\n" + RxExceptionUtil.exceptionHandler(error))));
    }

    private void showCaptcha(CaptchaGetIt data) {
        Bitmap background = decode(data.getOriginalImageBase64());
        Bitmap piece = decode(data.getJigsawImageBase64());
        if (background == null || piece == null) {
            messageText.setText("加载失败，点击重试");
            return;
        }
        captcha = data;
        imageWidth = background.getWidth();
        pieceWidth = piece.getWidth();
        scale = (float) dp(300) / imageWidth;
        ViewGroup.LayoutParams backgroundParams = backgroundView.getLayoutParams();
        backgroundParams.width = dp(300);
        backgroundParams.height = Math.round(background.getHeight() * scale);
        backgroundView.setLayoutParams(backgroundParams);
        ViewGroup.LayoutParams pieceParams = pieceView.getLayoutParams();
        pieceParams.width = Math.round(pieceWidth * scale);
        pieceParams.height = Math.round(piece.getHeight() * scale);
        pieceView.setLayoutParams(pieceParams);
        backgroundView.setImageBitmap(background);
        pieceView.setImageBitmap(piece);
        pieceView.setTranslationX(0);
        seekBar.setProgress(0);
        seekBar.setEnabled(true);
        messageText.setText("向右拖动滑块填充拼图");
    }

    private static Bitmap decode(String base64) {
        try {
            int comma = base64.indexOf(',');
            byte[] bytes = Base64.decode(comma >= 0 ? base64.substring(comma + 1) : base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    private void checkCaptcha(int progress) {
        final CaptchaGetIt current = captcha;
        if (current == null) {
            return;
        }
        seekBar.setEnabled(false);
        messageText.setText("正在验证……");
        // The position in pixels of the original picture.
        double x = (double) (imageWidth - pieceWidth) * progress / SLIDER_MAX;
        final String pointJson = "{\"x\":" + x + ",\"y\":5.0}";
        final String key = current.getSecretKey();
        RequestBody body;
        try {
            JSONObject json = new JSONObject();
            json.put("captchaType", CAPTCHA_TYPE);
            json.put("token", current.getToken());
            json.put("pointJson", TextUtils.isEmpty(key) ? pointJson : aesEncrypt(pointJson, key));
            body = RequestBody.create(JSON, json.toString());
        } catch (Exception e) {
            loadCaptcha();
            return;
        }
        disposables.add(requestCheck(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    CaptchaCheckIt data = payload(response);
                    boolean passed = response != null && response.isSuccess()
                            && (data == null || data.isResult());
                    if (!passed) {
                        failed();
                        return;
                    }
                    String plain = current.getToken() + "---" + pointJson;
                    String verification = TextUtils.isEmpty(key) ? plain : aesEncrypt(plain, key);
                    messageText.setText("验证成功");
                    if (listener != null) {
                        listener.onResultsClick(verification);
                    }
                }, error -> failed()));
    }

    /** A wrong answer: the user is told so (the text below the picture is reloaded) and gets a new picture. */
    private void failed() {
        Toast.makeText(getContext(), "验证失败，请重试", Toast.LENGTH_SHORT).show();
        loadCaptcha();
    }

    private static String aesEncrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
