/*
 * Talks to a remote account service over HTTP. Each public method builds a request from baseUrl,
 * apiPrefix and the configured appId or productId, runs it through the shared httpClient, and
 * unpacks the JSON envelope (success, code, msg, errorMsg, datas) into an ApiResult whose message
 * ends with the request URL. Calls that carry credentials first get an RSA public key from
 * getPublicKey and encrypt the secret fields with RsaCipher. Login paths then call fetchUserInfo
 * with the new token, store token and refresh ticket in the static LoginState.userInfo, and write
 * it out through saveLoginState; loadOfflineLogin later reads that record back under a day limit.
 * The class is a lazily created singleton, its setters must run before any request, and each
 * method returns only after the responses it needs have been read.
 */
package account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppConfig;
import app.util.AsyncLog;
import app.util.HttpManager;

import cn.dradavo.mapzone.verification.network.RetrofitUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.JsonConfig;

import net.http.HttpConfig;

import crypto.RsaCipher;
import crypto.StringCodec;

import callback.AccountCallback;

import net.HttpClient;

import app.login.ApiResult;
import app.login.DeviceBinding;
import app.login.ActivityNames;
import app.login.LoginState;
import app.login.RightsInfo;
import app.login.RegisterForm;

/**
 * 第三登录对接
 */
public class SsoAccountManager {

    /**
     * The single shared instance. All configuration set through the setters below lives on it, so
     * every caller sees the same baseUrl, appId, productId and callback.
     */
    private static SsoAccountManager instance;

    /**
     * Creates the instance on the first call and hands back that same object on every later call;
     * nothing else constructs it in this class.
     */
    public static SsoAccountManager getInstance() {
        if (instance == null) {
            instance = new SsoAccountManager();
        }
        return instance;
    }
    /**
     * Root of every endpoint. It is joined to paths that start with "/", so a baseUrl of "B"
     * yields "B/sso-service/v1/login" with the default apiPrefix. If setBaseUrl has not run,
     * string concatenation puts the text "null" in front of the path.
     */
    private String baseUrl;
    /**
     * Sent on the sso calls, as an appId header and, for refreshToken and loginByWechat, also as a
     * JSON body field.
     */
    private String appId;

    /**
     * Stored only; it takes effect on the next request that reads appId.
     */
    public void setAppId(String appId) {
        this.appId = appId;

    }

    /**
     * Stored only; device endpoints and the rights lookup in fetchUserInfo read it when they build
     * their requests.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Sets the limit that loadOfflineLogin compares against the whole days since the last
     * successful login.
     */
    public void setOfflineDays(int offlineDays) {
        this.offlineDays = offlineDays;
    }

    /**
     * Sent as a query parameter or body field to the device endpoints. When it is empty,
     * fetchUserInfo skips the rights request even if fetchRights is on.
     */
    private String productId;
    /**
     * When true, and productId is not empty, fetchUserInfo makes a second request for rights after
     * the profile request succeeds.
     */
    private boolean fetchRights = false;

    /**
     * Inserted between "/sso-service/" and the endpoint name. When it is empty, getPublicKey skips
     * the network and returns the built-in key, and sendVerifyCodeWithCaptcha falls back to the
     * unprefixed sendPhoneVerifyCode.
     */
    private String apiPrefix = "v1/";
    /**
     * Listener told about a completed login. fetchUserInfo and updateUserInfo call loginComplete
     * on it when it is not null.
     */
    private AccountCallback callback;

    /**
     * Set by refreshToken only. It is reset to "" at the start of each call and filled with a
     * readable reason on every failing path.
     */
    private String lastError = "";

    /**
     * Default limit of 7 days for offline login. With the default, a session last confirmed 7.9
     * days ago still loads, because the day count is truncated to 7.
     */
    private int offlineDays = 7;

    public void setCallback(AccountCallback callback) {
        this.callback = callback;
    }

    public AccountCallback getCallback() {
        return callback;
    }

    /**
     * Every request in this class is executed through this object, so replacing it in
     * initHttpClient affects all later calls.
     */
    private HttpClient httpClient = new HttpClient(10000, 10000, 10000);

    /**
     * Hands the certificate stream to HttpManager first and only then builds a new HttpClient with
     * the same arguments. Methods that run after this call use the replacement; a request already
     * in progress keeps the old instance.
     */
    public void initHttpClient(InputStream certificateStream) {
        HttpManager.setCertificates(certificateStream);
        httpClient = new HttpClient( 10000, 10000, 10000);
    }

    /**
     * 获取公钥
     *
     * @return
     */
    private ApiResult getPublicKey() {
        // Whatever path is taken, a successful result carries a body of the form {"publicKey":
        // "..."}. Callers parse that body and read the "publicKey" field before encrypting.
        ApiResult result = new ApiResult();
        // With no prefix, no request is made: the result is marked successful and filled from the
        // built-in key string.
        if (TextUtils.isEmpty(apiPrefix)) {
            result.setSuccess(true);
            JSONObject json = new JSONObject();
            try {
                json.put("publicKey",
                        ""
                                + "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuAKy2dFrnr8EWH0BKNRga1ro5+OVH2K6v"
                                + "fu/FFhpoWojcYlrJ6A/Qv9+9P0om09oZme3O+VFXi1+S283Sc7o367vrDVjBsZF7e8rvxUmh"
                                + "HPcmurhyR4q7+NV/xArrELmlNGGGPj37hQ3+Q93DKdbMnFTSLEGt1PFNSeWoyosMkwIDAQAB");

            } catch (Exception e) {
                // A failed put only prints the trace; the body is still set from the JSON built so
                // far.
                e.printStackTrace();
            }
            result.setBody(json.toString());
            return result;
        }


        // Only the success path below reads a key from the server; the 404/400 branch and the
        // empty-prefix branch return the built-in string instead.
        String url = baseUrl + "/sso-service/" + apiPrefix + "getPublicKey";
        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("Mapzone-Device", "Mobile")
                .addHeader("appId",appId)

                .build();

        try {
            // A transport failure here goes to the IOException handler, which marks the result
            // failed so the calling login method returns it at once.
            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            // A 400 or 404 is not treated as an error: the built-in key is returned as if the
            // server had supplied it. For example, a server without this endpoint answering 404
            // still lets login proceed with the fixed key.
            if (httpCode == 404 || httpCode == 400) {
                result.setSuccess(true);
                JSONObject json = new JSONObject();
                json.put("publicKey",
                        ""
                                + "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCuAKy2dFrnr8EWH0BKNRga1ro5+OVH2K6v"
                                + "fu/FFhpoWojcYlrJ6A/Qv9+9P0om09oZme3O+VFXi1+S283Sc7o367vrDVjBsZF7e8rvxUmh"
                                + "HPcmurhyR4q7+NV/xArrELmlNGGGPj37hQ3+Q93DKdbMnFTSLEGt1PFNSeWoyosMkwIDAQAB");
                result.setBody(json.toString());
                return result;
            }


            // For a 200 the envelope decides the outcome; getBoolean throws JSONException when
            // "success" is missing, which lands in the JSON handler below.
            if (httpCode == 200) {
                String bodyStr = response.body().string();

                JSONObject json = new JSONObject(bodyStr);

                // The server's flag becomes the result's flag, so callers that test isSuccess stop
                // here on a refusal.
                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                // On a refusal, code, msg and errorMsg must all be present; a missing one throws
                // and the JSON handler replaces this message.
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code + "\nmsg="
                            + msg + "\nerrorMsg=" + errorMsg + "" +
                            "\n地址："+url);
                } else {
                    // On success "datas" holds the key as a plain string. It is rewrapped into the
                    // same {"publicKey": ...} shape the built-in path produces, so callers need
                    // only one parsing step.
                    String publicKey = json.getString("datas");
                    JSONObject json2 = new JSONObject();
                    json2.put("publicKey", publicKey);
                    result.setBody(json2.toString());
                }
            }else{
                // For any other status only the message is filled; success is not set here and
                // keeps ApiResult's initial value.
                result.setMessage("获取公钥失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            // Both handlers set success to false explicitly, so callers return this result without
            // attempting encryption.
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("获取公钥失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        } catch (JSONException e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("获取公钥失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }



    /**
     * 刷新token
     * @return
     */
    public synchronized boolean refreshToken() {
        // Exchanges the stored token and ticket for new ones. Being synchronized on the singleton,
        // two concurrent refreshes run one after the other, and the second sends the values the
        // first one stored. It returns true only when the server accepts the refresh, even if the
        // profile reload that follows fails.
        boolean result = false;

        // Cleared first so a stale reason from an earlier call is never left behind after a
        // successful refresh.
        lastError = "";
        String url = baseUrl + "/sso-service/" + apiPrefix + "token/refresh";

        // The request body carries the current token and ticket from LoginState.userInfo, a fixed
        // device marker and appId; a put failure only prints a trace and the request still goes
        // out.
        JSONObject json = new JSONObject();

        try {
            json.put("token", LoginState.userInfo.getToken());
            json.put("ticket", LoginState.userInfo.getTicket());
            json.put("device", "Mobile");
            json.put("appId",appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AsyncLog.logDebug("更换token url :" + url);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());

        // Unlike the other calls, this request sets a browser-style User-Agent and no appId or
        // device header.
        Request request = HttpConfig.getInstance().getClient().post(url, body)
                .addHeader("User-Agent",
                        "Mozilla/5.0 (Linux; Android 8.1.0; JSN-AL00 Build/HONORJSN-AL00; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/66.0.3359.126 MQQBrowser/6.2 TBS/045018 Mobile Safari/537.36 MMWEBID/3567 MicroMessenger/7.0.10.1580(0x27000AFE) Process/tools NetType/WIFI Language/zh_CN ABI/arm64")
                .build();

        try {
            Response response = httpClient.execute(request);

            int httpcode = response.code();

            // Any status other than 200 leaves LoginState.userInfo and its stored copy untouched,
            // so the old token stays in place for a later retry.
            if (httpcode == 200) {
                String bodystr = response.body().string();

                JSONObject json10 = new JSONObject(bodystr);
                boolean success = json10.getBoolean("success");

                if (success) {
                    // 登录成功
                    JSONObject datas = json10.getJSONObject("datas");

                    // Both keys must be present in "datas"; if either is missing, JSONException
                    // skips every state change below.
                    String tokenStr = datas.getString("token");
                    String refreshTicket = datas.getString("refreshTicket");

                    // The new token is stored before fetchUserInfo runs, so the profile request
                    // below uses it.
                    LoginState.userInfo.setToken(tokenStr);
                    LoginState.userInfo.setTicket(refreshTicket);

                    // The method reports success once the new pair is stored, even if the profile
                    // reload below fails and clears the user.
                    result = true;
                    // fetchUserInfo refreshes the profile fields and may notify the callback; its
                    // result decides only whether the user stays logged in.
                    ApiResult userAr = fetchUserInfo(LoginState.userInfo.getToken());
                    if (!userAr.isSuccess()) {
                        String msg = userAr.getMessage();
                        lastError = "获取用户信息失败：" + msg;
                        AsyncLog.logDebug(lastError);
                        // A token that cannot load a profile is treated as unusable: the whole
                        // user is cleared, and saveLoginState below writes that cleared state out.
                        LoginState.userInfo.clear();
                    }

                    // Saving here also refreshes both login timestamps when the user is still
                    // logged in, which resets the offline-login day count.
                    saveLoginState();

                } else {
                    // The reason is read from "message" first and from "msg" only when "message"
                    // is absent; with neither key the reason is left empty.
                    String msg = "";
                    if (json10.has("message")) {
                        msg = json10.getString("message");
                    } else {
                        if (json10.has("msg")) {
                            msg = json10.getString("msg");
                        }
                    }
                    lastError = "更换token失败：" + msg;

                    // A refused refresh logs the user out and persists that, so a later
                    // loadOfflineLogin restores the cleared record instead of the expired session.
                    LoginState.userInfo.clear();
                    saveLoginState();
                }
            } else {
                // Non-200 responses record the status and reason phrase, for example
                // "(401):Unauthorized", and change no login state.
                lastError = "更换token失败(" + response.code() + "):"
                        + response.message();
                AsyncLog.logDebug("更换token失败 code=" + httpcode);
            }

        } catch (IOException e) {
            // Network and parse failures only record a reason and return false; the token and
            // ticket already stored are kept.
            lastError = "更换token失败：" + e.getMessage();
            AsyncLog.logDebug("更换token失败：" + e.toString());
        } catch (JSONException e) {
            lastError = "更换token失败：" + e.getMessage();
            AsyncLog.logDebug("更换token失败：" + e.toString());
        }

        return result;
    }


    /**
     * Writes the encoded form of LoginState.userInfo under LOGIN_USER_INFO_JSON_2 on every call,
     * so a cleared user overwrites the stored session. Only when isLoggedIn() holds are the
     * account and user id recorded and both timestamps set to the same current millisecond value.
     * loadOfflineLogin uses LOGIN_SUC_TIME_2 as the start of the offline day count and
     * LOGIN_LAST_TIME_2 as the guard against a clock set backwards.
     */
    public void saveLoginState(){
        String str = StringCodec.encode(LoginState.userInfo.toString());
        AppConfig.getInstance().setString("LOGIN_USER_INFO_JSON_2", str);

        if (LoginState.userInfo.isLoggedIn()) {
            AppConfig.getInstance().recordLogin(LoginState.userInfo.getUser());
            AppConfig.getInstance().setLoginUserId(LoginState.userInfo.getUserId());

            Date now = new Date();
            long nowlong = now.getTime();
            AppConfig.getInstance().setString("LOGIN_LAST_TIME_2", StringCodec.encode(nowlong + ""));
            AppConfig.getInstance().setString("LOGIN_SUC_TIME_2", StringCodec.encode(nowlong + ""));
        }


    }


    /**
     * 解绑设备
     *
     * @return
     */
    public ApiResult unbindDevice(DeviceBinding device) {

        // The binding id goes into the path, while the body repeats the binding's stored fields so
        // the server receives the same record it listed through getBindDevices.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/foss/foss-service/device/unBind/" + device.getId();
        String tokenStr = LoginState.userInfo.getToken();

        try {
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("deviceCode", device.getDeviceCode());
            // deviceType is sent as the fixed value 2, the same value bindDevice uses.
            json.put("deviceType", 2);
            json.put("deviceName", device.getDeviceName());
            json.put("deviceModel", device.getDeviceModel());
            json.put("deviceBrand", device.getDeviceBrand());
            json.put("lastLoginIp", device.getLastLoginIp());
            json.put("lastLoginAddr", device.getLastLoginAddr());
            json.put("operationSource", AppConfig.getInstance().getUserId());

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString());

            // The token is added under both spellings of the header name, as the other device
            // endpoints do.
            Request request = HttpConfig.getInstance().getClient().post(url, body)
                    .addHeader("Mapzone-Device", "Mobile")
                    .addHeader("mapzonetoken", tokenStr)
                    .addHeader("Mapzonetoken", tokenStr)
                    .build();

            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            // Only a 200 is parsed; any other status fills the message and leaves success at
            // ApiResult's initial value.
            if (httpCode == 200) {
                String bodyStr = response.body().string();

                result.setBody(bodyStr);

                JSONObject json10 = new JSONObject(bodyStr);

                boolean success = json10.getBoolean("success");
                result.setSuccess(success);
                // On a refusal, the server's code is kept as errorCode so callers can branch on
                // it; the message joins msg, errorMsg and the URL.
                if (!success) {
                    String errCode = json10.getString("code");
                    result.setErrorCode(errCode);
                    String msg = json10.getString("msg");
                    String errorMsg = json10.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + errCode
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("解绑设备失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            // Every exception type, including JSON parsing errors, ends here with only the message
            // set.
            result.setMessage("解绑设备失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 更新用户信息
     *
     * @param params
     * @return
     */
    public ApiResult updateUserInfo(Map<String, String> params) {
        // Sends the edited profile fields and, once the server accepts them, reloads the profile
        // so LoginState.userInfo matches the server.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/ops-service/account/updateUserInfo";
        JSONObject json = new JSONObject();

        try {
            // The user id is put first, so an "id" key in params replaces it. For example, params
            // {"realname":"A"} sends {"id":<current id>,"realname":"A"}.
            json.put("id", LoginState.userInfo.getUserId());

            // Each entry is copied as a string value; an empty map sends only the id.
            for (String key : params.keySet()) {
                json.put(key, params.get(key));
            }

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString());

            // Only the token header is sent; there is no device header on this request.
            Request request = HttpConfig.getInstance().getClient().post(url, body)
                    .addHeader("mapzonetoken", LoginState.userInfo.getToken())
                    .build();


            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json2 = new JSONObject(bodyStr);

                boolean success = json2.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json2.getString("code");
                    result.setErrorCode(code);
                    String msg = json2.getString("msg");
                    String errorMsg = json2.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // On acceptance the caller receives fetchUserInfo's result in place of the
                    // update result, so its httpCode, body and success describe the reload and not
                    // the update.
                    result = fetchUserInfo(LoginState.userInfo.getToken());
                    // Saving happens whether or not the reload succeeded; a failed reload leaves
                    // the profile fields as they were before the call.
                    saveLoginState();

                    // The notification goes through this SsoAccountManager's own callback, the one
                    // setCallback sets.
                    if (getCallback() != null) {
                        // fetchUserInfo itself notifies the callback when it succeeds, so in that
                        // case a listener receives loginComplete twice for one update.
                        getCallback().loginComplete(ActivityNames.LOGIN_SUCCESS);
                    }


                }
            } else {
                result.setMessage("更新用户信息失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The body already read is appended to the message, which helps when the server sent
            // something that is not the expected envelope.
            result.setMessage("更新用户信息失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
        } catch (IOException e) {
            e.printStackTrace();
            result.setMessage("更新用户信息失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }


    /**
     * 注销账号
     *
     * @return
     */
    public ApiResult cancelAccount() {
        // Deletes the logged-in account on the server; the account name and token are sent as form
        // fields, and the token also as a header.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix + "account/cancel";

        try {

            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("account", LoginState.userInfo.getUser())
                    .addFormDataPart("accessToken",
                            LoginState.userInfo.getToken())
                    .build();

            Request request = HttpConfig.getInstance().getClient().post(url, body)
                    .addHeader("mapzonetoken",
                            LoginState.userInfo.getToken())
                    .build();

            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // Only an accepted cancellation logs out locally and persists the cleared
                    // user; refusals and transport errors keep the session.
                    LoginState.userInfo.clear();
                    saveLoginState();
                }
            } else {
                result.setMessage("账号注销失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setMessage("账号注销失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
        } catch (IOException e) {
            e.printStackTrace();
            result.setMessage("账号注销失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }


    /**
     * 微信登录
     *
     * @return
     */
    public ApiResult loginByWechat(String state, String code, String phone,
                                   int wechatStatus) {
        // Sends the authorization code and state to the wx callback endpoint. wechatStatus selects
        // how "datas" is read: 1 may carry a client token, 2 is reported as a server message. The
        // phone is sent only when not empty.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix
                + "wx/mobileLoginCallback";

        try {
            JSONObject json = new JSONObject();
            json.put("wechatStatus", wechatStatus);
            json.put("code", code);
            json.put("state", state);
            // "source" carries the user id from AppConfig.
            json.put("source", AppConfig.getInstance().getUserId());
            json.put("appId",appId);

            if (!TextUtils.isEmpty(phone)) {
                json.put("phone", phone);
            }


            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString());
            Request request = HttpConfig.getInstance().getClient().post(url,
                    body).addHeader("Mapzone-Device", "Mobile")
                    .addHeader("appId",appId)

                    .build();

            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json6 = new JSONObject(bodyStr);

                boolean success = json6.getBoolean("success");
                result.setSuccess(success);
                // When the envelope succeeds, the result stays successful on every branch below,
                // including the flag "3"/"6" and wechatStatus 2 branches that only fill errorCode
                // and message. Callers read data or errorCode to tell these apart.
                if (success) {
                    // 登录成功
                    JSONObject datas = json6.getJSONObject("datas");
                    // The raw "datas" object is handed back so callers can read flag and other
                    // fields themselves.
                    result.setData(datas);

                    // "flag" must be present; if it is missing, the JSON handler turns the whole
                    // call into a failure.
                    String flag = datas.getString("flag");

                    if (wechatStatus == 1) {
                        // Flags "1" and "2" both carry a clientToken with token and refreshTicket.
                        // Other flag values outside "3" and "6" fall through with no state change
                        // and no message.
                        if ("1".equals(flag) || "2".equals(flag)) {
                            JSONObject clientToken = datas.getJSONObject("clientToken");

                            String tokenStr = clientToken.getString("token");
                            String refreshTicket = clientToken.getString("refreshTicket");

                            // The profile is loaded with the new token before the token is stored,
                            // so a failed load leaves no token behind. That outcome shows only in
                            // LoginState.userInfo, not in the returned result.
                            ApiResult userAr = fetchUserInfo(tokenStr);
                            if (userAr.isSuccess()) {
                                LoginState.userInfo.setToken(tokenStr);
                                LoginState.userInfo.setTicket(refreshTicket);
                            } else {
                                String ss = userAr.getMessage();
                                AsyncLog.logDebug("获取用户信息失败：" + ss);
                                LoginState.userInfo.clear();
                            }

                            // Saved whether the profile loaded or not, so a failed load persists a
                            // cleared user.
                            saveLoginState();
                        } else if ("3".equals(flag) || "6".equals(flag)) {
                            String code2 = json6.getString("code");
                            result.setErrorCode(code2);
                            String msg = json6.getString("msg");
                            String errorMsg = json6.getString("errorMsg");
                            // For flags "3" and "6" the message shows the datas object in place of
                            // msg, so the flag and any account hints reach the caller's dialog.
                            result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code="
                                    + code2 + "\nmsg=" + datas.toString()
                                    + "\nerrorMsg=" + errorMsg
                                    +"\n地址："+url);
                        }

                    } else if (wechatStatus == 2) {
                        // With wechatStatus 2 no token is read at all; the server's code and
                        // messages are copied out for the caller.
                        String code2 = json6.getString("code");
                        result.setErrorCode(code2);
                        String msg = json6.getString("msg");
                        String errorMsg = json6.getString("errorMsg");
                        result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code="
                                + code2 + "\nmsg=" + msg + "\nerrorMsg="
                                + errorMsg +"\n地址："+url);
                    }

                } else {
                    String code2 = json6.getString("code");
                    result.setErrorCode(code2);
                    String msg = json6.getString("msg");
                    String errorMsg = json6.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code="
                            + code2 + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("微信验证失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("微信验证失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("微信验证失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 绑定设备
     *
     * @return
     */
    public ApiResult bindDevice(String deviceCode, Context context) {
        // Registers this device against productId for the logged-in user. It first looks up the
        // public IP and city, then posts the device description with the token.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/foss/foss-service/device/bind";
        String tokenStr = LoginState.userInfo.getToken();
        String city = "";
        String ip = "";

        try {

            // The lookup URL comes from a string resource. A response that is not successful
            // leaves ip and city as "" without trying the local address.
            Request requestIP = HttpConfig.getInstance().getClient()
                    .buildGet(context.getString(cn.dradavo.mapzoneloginmodule.R.string.ip_lookup_url));
            Response responseIP = httpClient.execute(requestIP);

            boolean isOk = responseIP.isSuccessful();
            if (isOk) {
                String ipJson = responseIP.body().string();
                JSONObject json = new JSONObject(ipJson);
                ip = json.getString("ip");
                city = json.getString("city");
            }

        } catch (Exception e) {
            // 查询公网地址失败时使用本机地址
            try {
                // Only when the lookup throws is the local address used. In that case city stays
                // "", and if this also fails the method returns with just a message set.
                ip = AppContext.values().getIpAddress(context);
            } catch (Exception e1) {
                result.setMessage("设备绑定失败\n\n相关信息:\n" + "IOException="
                        + e1.toString()+"\n地址："+url);
                return result;
            }

        }

        try {

            // The name is manufacturer and model joined by one space; for example, MANUFACTURER
            // "M" and MODEL "X" give "M X", while model and brand are also sent separately.
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            JSONObject json = new JSONObject();
            json.put("productId", productId);
            json.put("deviceCode", deviceCode);
            json.put("deviceType", 2);
            json.put("deviceName", deviceName);
            json.put("deviceModel", Build.MODEL);
            json.put("deviceBrand", Build.MANUFACTURER);
            json.put("lastLoginIp", ip);
            json.put("lastLoginAddr", city);
            // "operationSource" carries the user id from AppConfig, as in unbindDevice.
            json.put("operationSource", AppConfig.getInstance().getUserId());


            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    json.toString());

            Request request = HttpConfig.getInstance().getClient().post(url, body)
                    .addHeader("Mapzone-Device", "Mobile")
                    .addHeader("mapzonetoken", tokenStr)
                    .addHeader("Mapzonetoken", tokenStr)
                    .build();

            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            // Only a 200 is parsed; on a refusal the server's code becomes errorCode, and on
            // success data is left unset.
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);

                JSONObject json10 = new JSONObject(bodyStr);

                boolean success = json10.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json10.getString("code");
                    result.setErrorCode(code);
                    String msg = json10.getString("msg");
                    String errorMsg = json10.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("设备绑定失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            // Any exception, including a JSON error, produces only a message; success is never set
            // explicitly on this path.
            result.setMessage("设备绑定失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 检查设备绑定状态
     *
     * @return
     */
    public ApiResult checkDeviceBound(String deviceCode) {
        // Asks whether deviceCode is already bound for productId. The answer comes back as a
        // Boolean in data; the error messages reuse the bind wording.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/foss/foss-service/device/checkBindStatus";
        String tokenStr = LoginState.userInfo.getToken();

        try {

            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("productId", productId)
                    .addFormDataPart("deviceCode", deviceCode)
                    .build();

            Request request = HttpConfig.getInstance().getClient().post(url, body)
                    .addHeader("Mapzone-Device", "Mobile")
                    .addHeader("mapzonetoken", tokenStr)
                    .addHeader("Mapzonetoken", tokenStr)
                    .build();

            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();

                result.setBody(bodyStr);

                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);

                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // "datas" must be a boolean; any other JSON type makes getBoolean throw, and
                    // the catch below reports the call as failed.
                    boolean datas = json.getBoolean("datas");
                    result.setData(datas);
                }
            } else {
                result.setMessage("设备绑定失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            result.setMessage("设备绑定失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 校验手机号是否被注册
     *
     * @return
     */
    public ApiResult checkPhoneRegistered(String phoneNumber) {
        // Asks whether a phone number is already registered; the answer is a Boolean in data. No
        // token is sent.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix + "phone/check";

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phoneNumber", phoneNumber).build();

        Request request = HttpConfig.getInstance().getClient().post(url, body)
                .addHeader("Mapzone-Device", "Mobile").build();

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                // Unlike the other calls, "code" is read even on success, so a success envelope
                // without "code" throws and ends in the JSON handler.
                String code = json.getString("code");
                result.setErrorCode(code);
                if (!success) {

                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // On success, true or false from "datas" goes into data. Callers must read
                    // data, because success only means the server answered.
                    boolean datas = json.getBoolean("datas");
                    result.setData(datas);
                }
            } else {
                result.setMessage("验证手机号失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("验证手机号失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("验证手机号失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 单独验证手机验证码合法性
     *
     * @param phoneNumber
     * @param verifyCode
     * @return
     */
    public ApiResult verifyPhoneCode(String phoneNumber, String verifyCode) {
        // Checks a code without logging in. Both values travel as query parameters joined into the
        // URL text as given.
        ApiResult result = new ApiResult();

        String url = baseUrl + "/sso-service/" + apiPrefix
                + "phone/verifyCode/check?phoneNumber=" + phoneNumber
                + "&verifyCode=" + verifyCode;

        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("Mapzone-Device", "Mobile")
                .addHeader("appId",appId)

                .build();

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);

                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // A server answer of false is turned into a failed result with a short
                    // message, so callers can rely on isSuccess alone. For example, datas false
                    // gives success false and the message 验证码无效.
                    boolean datas = json.getBoolean("datas");
                    result.setData(datas);
                    if (!datas) {
                        result.setMessage("验证码无效");
                        result.setSuccess(false);
                    }
                }
            } else {
                // A non-200 status fills only the message, with the same wording as an invalid
                // code, and leaves success unset.
                result.setMessage("验证码无效\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("验证码无效\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);

            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("验证码无效\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);

            e.printStackTrace();
        }

        return result;

    }

    /**
     * 退出登录
     */
    public void logout() {
        // Clears the in-memory user first, so the save that follows writes the cleared state and
        // records no new login timestamps.
        LoginState.userInfo.clear();

        SsoAccountManager.getInstance().saveLoginState();
    }

    /**
     * 通过手机号和验证码 修改密码
     *
     * @param account
     * @param verifyCode
     * @param password
     * @return
     */
    public ApiResult changePassword(String account, String verifyCode,
                                    String password, String captchaVerification) {
        // Resets the password with a phone verification code; only the new password is
        // RSA-encrypted, while the phone and code go in plain text. The captcha token is added
        // only when not empty.
        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        // If the key fetch failed, its result was already returned above, so from here the body is
        // known to hold a "publicKey" field.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/ops-service/sso/account/pwd/phone/exchange";
        JSONObject json = new JSONObject();
        try {
            JSONObject json2 = new JSONObject(pubKeyResult.getBody());
            String publicKeyStr = json2.getString("publicKey");
            json.put("phoneNumber", account);
            json.put("verifyCode", verifyCode);
            String pwdStr = RsaCipher.encrypt(password, publicKeyStr);
            json.put("pwd", pwdStr);
            if (!TextUtils.isEmpty(captchaVerification)) {
                json.put("captchaVerification", captchaVerification);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());

        // buildPost is used here, so no device, appId or token header is added by this method.
        Request request = HttpConfig.getInstance().getClient().buildPost(url, body);

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            // The result only reports whether the server accepted the change; no login state is
            // touched.
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);

                JSONObject json2 = new JSONObject(bodyStr);

                boolean success = json2.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json2.getString("code");
                    result.setErrorCode(code);
                    String msg = json2.getString("msg");
                    String errorMsg = json2.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("修改密码失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("修改密码失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("修改密码失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 查询绑定设备列表
     *
     * @return
     */
    public ApiResult getBindDevices() {
        // Lists the devices bound to productId for the logged-in user. data holds a List of
        // DeviceBinding in the order the server returned them.
        ApiResult result = new ApiResult();
        String url = baseUrl
                + "/foss/foss-service/device/getBindList?productId="
                + productId;

        String tokenStr = LoginState.userInfo.getToken();
        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("Mapzone-Device", "Mobile")
                .addHeader("mapzonetoken", tokenStr)
                .addHeader("Mapzonetoken", tokenStr).build();

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);

                } else {
                    // An empty "datas" array yields an empty list rather than a failure.
                    JSONArray arr = json.getJSONArray("datas");
                    List<DeviceBinding> list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        // Each item goes through JsonConfig, which reads the numeric ids as longs
                        // and the rest as strings.
                        JsonConfig jsonConfig = new JsonConfig(item);
                        DeviceBinding db = new DeviceBinding(
                                jsonConfig.getLong("id"),
                                jsonConfig.getLong("userId"),
                                jsonConfig.getLong("productId"),
                                jsonConfig.getString("deviceType"),
                                jsonConfig.getString("deviceCode"),
                                jsonConfig.getString("deviceName"),
                                jsonConfig.getString("deviceModel"),
                                jsonConfig.getString("deviceBrand"),
                                jsonConfig.getString("bindingTime"),
                                jsonConfig.getString("lastLoginTime"),
                                jsonConfig.getString("lastLoginIp"),
                                jsonConfig.getString("lastLoginAddr"));
                        list.add(db);
                    }
                    result.setData(list);

                }
            } else {
                result.setMessage("检查绑定设备失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            // Any exception, including a malformed item in the list, discards the partly built
            // list and leaves only the message.
            result.setMessage("检查绑定设备失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 查询设备绑定数量
     *
     * @return
     */
    public ApiResult getDeviceBindCount() {
        // Reads the binding quota for productId; on success data is an int array of length two.
        ApiResult result = new ApiResult();
        String url = baseUrl
                + "/foss/foss-service/device/getDeviceBindCount?productId="
                + productId;
        String tokenStr = LoginState.userInfo.getToken();
        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("Mapzone-Device", "Mobile")
                .addHeader("mapzonetoken", tokenStr)
                .addHeader("Mapzonetoken", tokenStr).build();

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    JSONObject json2 = json.getJSONObject("datas");
                    int maxCount = json2.getInt("maxCount");
                    int availableCount = json2.getInt("availableCount");
                    // Index 0 is maxCount and index 1 is availableCount; for example
                    // {"maxCount":3,"availableCount":1} becomes [3, 1].
                    result.setData(new int[] { maxCount, availableCount });
                }
            } else {
                result.setMessage("获取设备绑定数量失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            result.setMessage("获取设备绑定数量失败\n\n相关信息:\n" + "IOException="
                    + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 查询设备修改次数
     *
     * @return
     */
    public ApiResult getDeviceOperationCount() {
        // Same request and result shape as getDeviceBindCount, but for the operation-count
        // endpoint.
        ApiResult result = new ApiResult();
        String url = baseUrl
                + "/foss/foss-service/device/getDeviceOperationCount?productId="
                + productId;
        String tokenStr = LoginState.userInfo.getToken();
        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("Mapzone-Device", "Mobile")
                .addHeader("mapzonetoken", tokenStr)
                .addHeader("Mapzonetoken", tokenStr).build();

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    JSONObject json2 = json.getJSONObject("datas");
                    int maxCount = json2.getInt("maxCount");
                    int availableCount = json2.getInt("availableCount");
                    // The layout matches getDeviceBindCount, so callers can read index 0 as
                    // maxCount and index 1 as availableCount with shared code.
                    result.setData(new int[] { maxCount, availableCount });
                }
            } else {
                result.setMessage("获取设备修改次数失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (Exception e) {
            result.setMessage("获取设备修改次数失败\n\n相关信息:\n" + "IOException="
                    + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 根据手机号和密码登录
     *
     * @param phoneCode
     * @return
     */
    public ApiResult loginByPhonePassword(String account,
                                          String password, String phoneCode) {

        // Both account and password are RSA-encrypted with the fetched key, while phoneCode is
        // sent as given. A successful result carries in data the string obtained by passing
        // "datas" through RsaCipher.decrypt with the same key.
        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        ApiResult result = new ApiResult();

        String url = baseUrl + "/sso-service/" + apiPrefix + "phone/getSecurityKey";

        try {
            JSONObject json2 = new JSONObject(pubKeyResult.getBody());
            String publicKeyStr = json2.getString("publicKey");

            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("account",
                            RsaCipher.encrypt(account, publicKeyStr))
                    .addFormDataPart("password",
                            RsaCipher.encrypt(password, publicKeyStr))
                    .addFormDataPart("phoneCode", phoneCode)
                    .build();

            Request request = HttpConfig.getInstance().getClient().buildPost(url, body);
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    // Nothing is stored in LoginState here; the decrypted string is only handed
                    // back in data.
                    String datas = json.getString("datas");

                    String tokenStr2 = RsaCipher.decrypt(datas, publicKeyStr);

                    result.setData(tokenStr2);

                }
            } else {
                result.setMessage("登录失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (JSONException | IOException e) {
            // The first handler covers JSON and network errors; the second catches everything
            // else, such as failures inside RsaCipher, and also prints the trace.
            result.setSuccess(false);
            result.setMessage("登录失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        } catch (Exception e) {
            e.printStackTrace();
            result.setSuccess(false);
            result.setMessage("登录失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }

        return result;
    }


    /**
     * 发送手机号验证码
     *
     * @param phone
     * @return
     */
    public ApiResult sendPhoneVerifyCode(String phone) {
        // Requests a verification SMS by plain phone number. This is the only sso path here built
        // without apiPrefix, which is why sendVerifyCodeWithCaptcha can use it when apiPrefix is
        // empty.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/phone/getVerifyCode";

        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("phoneNumber", phone).build();

        // No headers are added beyond what buildPost supplies, and the phone is not encrypted.
        Request request = HttpConfig.getInstance().getClient().buildPost(url, body);

        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            // Only the envelope outcome is kept; a successful response puts nothing in data.
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);

                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);

                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "IOException="
                    + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "JSONException="
                    + e.toString() + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据手机号发送验证码
     *
     * @param account
     * @return
     */
    public ApiResult sendVerifyCodeWithCaptcha(String account,
                                               String captchaVerification, String sign) {
        // With no prefix, captchaVerification and sign are dropped and the plain endpoint is
        // called with the account as the phone number.
        if (TextUtils.isEmpty(apiPrefix)) {
            return sendPhoneVerifyCode(account);
        }

        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        ApiResult result = new ApiResult();

        String url = baseUrl + "/sso-service/" + apiPrefix + "account/getVerifyCode";

        try {
            JSONObject json2 = new JSONObject(pubKeyResult.getBody());
            String publicKeyStr = json2.getString("publicKey");

            // Only the account is encrypted; the captcha token and sign are sent as given.
            MultipartBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("account",
                            RsaCipher.encrypt(account, publicKeyStr))
                    .addFormDataPart("captchaVerification", captchaVerification)
                    .addFormDataPart("sign", sign).build();

            Request request = HttpConfig.getInstance().getClient().buildPost(url, body);
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);

                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);

                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                }
            } else {
                result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "IOException="
                    + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("获取手机验证码失败\n\n相关信息:\n" + "JSONException="
                    + e.toString() + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }

        return result;

    }

    /**
     * 获取微信返回码
     *
     * @return
     */
    public ApiResult getWechatValidateCode() {
        // Fetches the string that starts the wx login flow. On success data holds "datas" as a
        // string.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix + "wx/getValidateCode";
        // HttpUrl escapes appId as a query value; appId is also sent as a header. The messages
        // below show the URL without this query part.
        String url3 = HttpUrl.parse(url).newBuilder()
                .addQueryParameter("appId", appId)
                .build().toString();
        try {
            Request request2 = HttpConfig.getInstance().getClient().get(url3)
                    .addHeader("Mapzone-Device", "Mobile")
                    .addHeader("appId",appId)

                    .build();

            Response response2 = httpClient.execute(request2);
            int httpCode = response2.code();

            result.setHttpCode(httpCode);

            if (httpCode == 200) {
                String bodyStr = response2.body().string();
                result.setBody(bodyStr);

                JSONObject json2 = new JSONObject(bodyStr);
                boolean success = json2.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json2.getString("code");
                    result.setErrorCode(code);

                    String msg = json2.getString("msg");
                    String errorMsg = json2.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    String datas = json2.getString("datas");
                    result.setData(datas);
                }
            } else {
                // Non-200 responses use the generic login wording and leave success unset.
                result.setMessage("登录失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result.setMessage("登录失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
        } catch (IOException e) {
            e.printStackTrace();
            result.setMessage("登录失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
        }
        return result;
    }

    /**
     * 设置api接口地址
     *
     * @param baseUrl
     */
    public void setBaseUrl(String baseUrl) {
        // The same root is copied into RetrofitUtils.BaseUrl, so requests made through that helper
        // target the same server.
        this.baseUrl = baseUrl;
        RetrofitUtils.BaseUrl = baseUrl;
    }

    public static final String LOGIN_SUC_TYPE = "LOGIN_SUC_TYPE";

    /**
     * 离线登录
     *
     * @return 1 离线登录成功，-1 离线登录超时，-2本地时间小于登录记录时间，需要重新在线登录
     */
    public static final int LOAD_USER_INFO_SUC = 1;// 离线登录
    /**
     * Returned when more whole days than offlineDays have passed since LOGIN_SUC_TIME_2; the
     * stored session is erased at the same time.
     */
    public static final int LOAD_USER_INFO_ERROR_OVERDUE = -1;// 离线登录超时，必须联网登录
    /**
     * Returned when the clock reads earlier than LOGIN_LAST_TIME_2; the stored session is erased
     * so an online login is needed.
     */
    public static final int LOAD_USER_INFO_ERROR_TIEM_ERROR = -2;// 系统时间小于最后登录时间，需要在线登录成功后，重新设置系统时间

    /**
     * Restores LoginState.userInfo from the record saveLoginState wrote. The record is loaded only
     * if it passes the clock-rollback and day-limit checks. With nothing stored, nothing is read
     * or written and the initial LOAD_USER_INFO_SUC is returned.
     */
    public int loadOfflineLogin() {
        int loginType = LOAD_USER_INFO_SUC;
        String logininfoStr = AppConfig.getInstance().getStringOr("LOGIN_USER_INFO_JSON_2", "");

        AsyncLog.logInfo("离线登录 logininfoStr=" + logininfoStr);

        if (!TextUtils.isEmpty(logininfoStr)) {

            Date now = new Date();
            long nowlong = now.getTime();

            try {

                String timeStr = AppConfig.getInstance().getStringOr("LOGIN_SUC_TIME_2", "");

                String lastTimeStr = AppConfig.getInstance().getStringOr("LOGIN_LAST_TIME_2", "");

                AsyncLog.logInfo("离线登录 timeStr=" + timeStr + ";   lastTimeStr="
                        + lastTimeStr);

                // If either timestamp is missing, the record is loaded without any age or clock
                // check, on the branch at the end of this if.
                if (!TextUtils.isEmpty(timeStr) && !TextUtils.isEmpty(lastTimeStr)) {

                    String timeStr2 = StringCodec.decode(timeStr);
                    long longtime = Long.parseLong(timeStr2);

                    String lasttimeStr2 = StringCodec.decode(lastTimeStr);
                    long lastlongtime = Long.parseLong(lasttimeStr2);


                    // A clock behind the last recorded use counts as tampering or a reset. For
                    // example, a last time of 1000 ms with now 900 ms erases the record and
                    // returns -2.
                    if (nowlong < lastlongtime) {
                        // 当前时间小于最后登录时间，需要重新同步网络时间后，才能继续
                        AppConfig.getInstance().setString("LOGIN_USER_INFO_JSON_2", "");

                        AsyncLog.logInfo("离线登录 最新时间小于本地登录时间：" + nowlong
                                + "   " + lastlongtime);

                        loginType = LOAD_USER_INFO_ERROR_TIEM_ERROR;
                    } else {

                        // Whole days are counted by truncating division. From LOGIN_SUC_TIME_2 to
                        // now, 190 hours gives 7 days, which is not above the default limit of 7,
                        // so the record loads; 192 hours gives 8 and expires it.
                        long leftday = (nowlong - longtime) / 1000 / 60 / 60 / 24;

                        int disday = Integer.parseInt(String.valueOf(leftday));

                        if (disday > offlineDays) {
                            // 超过间隔时间
                            AppConfig.getInstance().setString("LOGIN_USER_INFO_JSON_2", "");

                            AsyncLog.logInfo("离线登录  超时：" + nowlong
                                    + "   " + lastlongtime);
                            loginType = LOAD_USER_INFO_ERROR_OVERDUE;

                        } else {
                            // 不超过间隔时间
                            String jsonStr = StringCodec.decode(logininfoStr);

                            AsyncLog.logInfo("离线登录  jsonStr：" + jsonStr);

                            // loadFromJson fills the in-memory user from the decoded record; its
                            // token is reused without asking the server.
                            LoginState.userInfo.loadFromJson(jsonStr);

                            // Records longer than 2000 characters are logged through toBasicJson
                            // to keep the log line short.
                            if(jsonStr!=null && jsonStr.length()>2000){
                                AsyncLog.logInfo("离线登录  信息："
                                        + LoginState.userInfo.toBasicJson());
                            }else{
                                AsyncLog.logInfo("离线登录  信息："
                                        + jsonStr);
                            }


                        }
                    }
                } else {
                    String jsonStr = StringCodec.decode(logininfoStr);

                    LoginState.userInfo.loadFromJson(jsonStr);

                    if(jsonStr!=null && jsonStr.length()>2000){
                        AsyncLog.logInfo("离线登录信息："
                                + LoginState.userInfo.toBasicJson());
                    }else{
                        AsyncLog.logInfo("离线登录信息："
                                + jsonStr);
                    }

                }

            } catch (Exception e) {
                // Any decode, parse or load failure erases the stored record, so the next call
                // finds nothing to restore.
                AsyncLog.logInfo("离线登录  异常："
                        + e.toString());
                AppConfig.getInstance().setString("LOGIN_USER_INFO_JSON_2", "");
            }

            // 最后时间更新
            AppConfig.getInstance().setString("LOGIN_LAST_TIME_2",
                    StringCodec.encode(nowlong + ""));
        }

        return loginType;
    }


    /**
     * 使用手机号和密码登录
     *
     * @param account
     * @param password
     * @param captchaVerification
     * @return
     */
    public ApiResult loginByPassword(final String account, final String password,
                                     String captchaVerification, String otpCode) {

        // Logs in with account and password. Both are RSA-encrypted with the fetched key, captcha
        // and OTP are added only when not empty, and the body is sent as JSON. The token and
        // ticket are held in locals until fetchUserInfo confirms them.
        String accessToken = "";
        String refreshTicket = "";
        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix + "login";
        JSONObject json = new JSONObject();
        try {
            JSONObject json2 = new JSONObject(pubKeyResult.getBody());
            String publicKeyStr = json2.getString("publicKey");
            String accountStr = RsaCipher.encrypt(account, publicKeyStr);
            json.put("account", accountStr);
            String pwdStr = RsaCipher.encrypt(password, publicKeyStr);
            json.put("pwd", pwdStr);
            if (!TextUtils.isEmpty(captchaVerification)) {
                json.put("captchaVerification", captchaVerification);
            }
            if (!TextUtils.isEmpty(otpCode)) {
                json.put("otpCode", otpCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The logged body holds only the encrypted account and password, plus captcha and OTP
        // values as given.
        AsyncLog.logDebug("登录请求参数：" +json.toString() );

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());


        Request request = HttpConfig.getInstance().getClient()
                .post(url, body)
                .addHeader("Mapzone-Device","Mobile")
                .addHeader("appId",appId)

                .build();
        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json10 = new JSONObject(bodyStr);

                boolean success = json10.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json10.getString("code");
                    result.setErrorCode(code);
                    String msg = json10.getString("msg");
                    String errorMsg = json10.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);

                } else {
                    JSONObject datas = json10.getJSONObject("datas");
                    // Both values must be present; a missing one throws and the handler marks the
                    // result failed, so the block below is skipped.
                    accessToken = datas.getString("token");
                    refreshTicket = datas.getString("refreshTicket");

                }
            } else {
                result.setMessage("登录失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("登录失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);
            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("登录失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);
            e.printStackTrace();
        }
        if (result.isSuccess()) {
            // After a successful login the caller receives fetchUserInfo's result instead of the
            // login result, so a failed profile load turns the whole call into a failure.
            result = fetchUserInfo(accessToken);
            if (result.isSuccess()) {
                // The token and ticket are stored only after the profile loaded, which keeps
                // LoginState.userInfo from holding a token without a user.
                LoginState.userInfo.setToken(accessToken);
                LoginState.userInfo.setTicket(refreshTicket);
            } else {
                String ss = result.getMessage();
                AsyncLog.logDebug("获取用户信息失败：" + ss);
                LoginState.userInfo.clear();
            }
            // Saved on both branches: a good login refreshes both timestamps, while a failed
            // profile load persists the cleared user.
            saveLoginState();
        }
        return result;
    }

    /**
     * 手机号登录
     *
     * @param phone
     * @param verifyCode
     * @param captchaVerification
     * @return
     */
    public ApiResult loginByPhone(final String phone, final String verifyCode,
                                  String captchaVerification, String nickName, String password) {

        // Logs in with a phone number and SMS code, optionally setting a nickname and password.
        // The sequence after the response is the same as loginByPassword: profile load, then token
        // storage or clearing, then save.
        String accessToken = "";
        String refreshTicket = "";

        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        ApiResult result = new ApiResult();
        String url = baseUrl + "/sso-service/" + apiPrefix + "phone/login";

        try {
            // The phone and code are sent in plain text; "source" carries the user id from
            // AppConfig.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("phoneNumber", phone)
                    .addFormDataPart("verifyCode", verifyCode)
                    .addFormDataPart("source",
                            AppConfig.getInstance().getUserId());

            if (!TextUtils.isEmpty(captchaVerification)) {
                builder.addFormDataPart("captchaVerification",
                        captchaVerification);
            }

            if (!TextUtils.isEmpty(nickName)) {
                builder.addFormDataPart("nickName", nickName);
            }

            // The key is parsed only when a password is supplied, because the password is the only
            // encrypted field here.
            if (!TextUtils.isEmpty(password)) {
                JSONObject json2 = new JSONObject(pubKeyResult.getBody());
                String publicKeyStr = json2.getString("publicKey");
                String pwdStr = RsaCipher.encrypt(password, publicKeyStr);
                builder.addFormDataPart("password", pwdStr);
            }

            MultipartBody body = builder.build();
            // The request is built directly with OkHttp's Request.Builder and carries the device
            // and appId headers.
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("Mapzone-Device", "Mobile")
                    .addHeader("appId",appId)
                    .build();

            Response response = httpClient.execute(request);

            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);
                } else {
                    JSONObject datas = json.getJSONObject("datas");
                    accessToken = datas.getString("token");
                    refreshTicket = datas.getString("refreshTicket");


                }
            } else {
                result.setMessage("手机号登录失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("手机号登录失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);

            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("手机号登录失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);

            e.printStackTrace();
        }

        if (result.isSuccess()) {
            // As in loginByPassword, the returned result comes from the profile load whenever the
            // login itself succeeded.
            result = fetchUserInfo(accessToken);
            if (result.isSuccess()) {
                LoginState.userInfo.setToken(accessToken);
                LoginState.userInfo.setTicket(refreshTicket);
            } else {
                String ss = result.getMessage();
                AsyncLog.logDebug("获取用户信息失败：" + ss);
                LoginState.userInfo.clear();
            }
            saveLoginState();
        }
        return result;
    }

    /**
     * 获取用户信息
     *
     * @param accessToken
     * @return
     */
    public ApiResult fetchUserInfo(String accessToken) {
        // Loads the profile for accessToken and writes it into LoginState.userInfo without storing
        // the token itself, which is why login callers set the token only after this succeeds.
        // With fetchRights on and productId set, a second request loads rights, and its status,
        // body, code and message replace those of the first in the returned result. The callback
        // is notified unless a request fails or a parse error occurs.
        ApiResult result = new ApiResult();
        String url = baseUrl + "/ops-service/resource/queryUserDetail";

        Request request = HttpConfig.getInstance().getClient().get(url)
                .addHeader("mapzonetoken", accessToken)
                .addHeader("Mapzone-Device", "Mobile")
                .build();
        try {
            Response response = httpClient.execute(request);

            int httpCode = response.code();
            result.setHttpCode(httpCode);
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);
                JSONObject json = new JSONObject(bodyStr);

                boolean success = json.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json.getString("code");
                    result.setErrorCode(code);
                    String msg = json.getString("msg");
                    String errorMsg = json.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);

                } else {
                    JSONObject datas = json.getJSONObject("datas");

                    // The raw profile JSON is kept alongside the split fields. Each getString
                    // below throws if its key is missing, which fails the call after some fields
                    // have already been written.
                    LoginState.userInfo.setUserInfoJson(datas.toString());
                    LoginState.userInfo.setUserId(datas.getString("id"));
                    LoginState.userInfo.setUser(datas.getString("account"));
                    LoginState.userInfo.setUserName(datas.getString("realname"));
                    LoginState.userInfo.setPhone(datas.getString("phone"));
                    LoginState.userInfo.setHeadAddr(datas.getString("headAddr"));
                    LoginState.userInfo.setBirthday(datas.getString("birthday"));
                    LoginState.userInfo.setSex(datas.getString("sex"));

                    // weChatAccount is optional; when it is absent the previous value in userInfo
                    // is left unchanged.
                    if(datas.has("weChatAccount")){
                        LoginState.userInfo.setWeChatAccount(datas.getString("weChatAccount"));
                    }

                    if (!TextUtils.isEmpty(productId) && fetchRights) {
                        // foss
                        String url3 = baseUrl
                                + "/foss/foss-service/access/getUserInfoAndRights?productId="
                                + productId;
                        Request request2 = HttpConfig.getInstance().getClient()
                                .get(url3).addHeader("mapzonetoken", accessToken)
                                .addHeader("Mapzone-Device", "Mobile")
                                .build();

                        Response response2 = httpClient.execute(request2);

                        int httpCode2 = response2.code();
                        // From here on, result describes the rights request: for example, a
                        // profile 200 followed by a rights 500 returns 500 with success false.
                        result.setHttpCode(httpCode2);
                        if (httpCode2 == 200) {
                            String bodyStr2 = response2.body().string();
                            AsyncLog.logDebug("获取用户信息："+bodyStr2);
                            result.setBody(bodyStr2);
                            JSONObject json2 = new JSONObject(bodyStr2);
                            String code2 = json2.getString("code");
                            String msg = json2.getString("msg");
                            result.setErrorCode(code2);
                            // msg becomes the message even on success, so a successful result here
                            // carries the server's short text instead of an empty message.
                            result.setMessage(msg);


                            boolean success2 = json2.getBoolean("success");
                            result.setSuccess(success2);
                            // A refusal on the rights request sets the failure message but does
                            // not return, so the callback below still fires.
                            if (!success2) {
                                result.setErrorCode(code2);
                                result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code2
                                        + "\nmsg=" + msg + "\nerrorMsg=" + json2.getString("errorMsg")
                                        +"\n地址："+url3);

                            } else {
                                JSONObject datas2 = json2.getJSONObject("datas");

                                List<RightsInfo> list = new ArrayList<>();
                                // Rights are replaced only when the list key is present; without
                                // it the previous rights in userInfo stay in place.
                                if (datas2.has("userRightsInfoDtoList")) {
                                    JSONArray arr = datas2.getJSONArray("userRightsInfoDtoList");
                                    LoginState.userInfo.setUserRightsJson(arr.toString());

                                    for (int i = 0; i < arr.length(); i++) {
                                        JSONObject item = arr.getJSONObject(i);

                                        RightsInfo rights = new RightsInfo();
                                        rights.setRawJson(item.toString());
                                        // Each entry needs rightsId, rightsName, needPay and
                                        // expirationDate; a missing one aborts the loop before
                                        // setRights, leaving earlier rights untouched.
                                        rights.setRightsId(item.getInt("rightsId"));
                                        rights.setRightsName(item.getString("rightsName"));
                                        rights.setNeedPay(item.getInt("needPay"));
                                        rights.setExpirationDate(item.getString("expirationDate"));

                                        list.add(rights);
                                    }

                                    LoginState.userInfo.setRights(list);
                                }


                            }
                        } else {
                            result.setSuccess(false);
                            result.setMessage("获取用户信息失败\n\n相关信息:\n" + "code=" + httpCode2
                                    +"\n地址："+url3);
                            // A non-200 on the rights request returns at once, skipping the
                            // callback while the profile fields written above stay in place.
                            return result;
                        }

                    }

                    // Reached after a successful profile load, and after the rights step when it
                    // ran without a non-200 or a parse error.
                    if (getCallback() != null) {
                        getCallback().loginComplete(ActivityNames.LOGIN_SUCCESS);
                    }

                }
            } else {
                result.setMessage("获取用户信息失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);
            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("获取用户信息失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);

            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("获取用户信息失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);

            e.printStackTrace();
        }
        return result;
    }

    /**
     * 注册
     *
     * @param registForm
     * @return
     */
    public ApiResult register(RegisterForm registForm) {
        // Creates an account. Account and password are RSA-encrypted, while verifyCode, realname
        // and phone go in plain text. The path uses the "/ops/sso-service/" prefix rather than
        // "/sso-service/".
        ApiResult pubKeyResult = getPublicKey();
        if (!pubKeyResult.isSuccess()) {
            return pubKeyResult;
        }

        ApiResult result = new ApiResult();
        String url = baseUrl + "/ops/sso-service/" + apiPrefix
                + "account/register";
        JSONObject json = new JSONObject();
        try {



            JSONObject json2 = new JSONObject(pubKeyResult.getBody());
            String publicKeyStr = json2.getString("publicKey");
            json.put("verifyCode", registForm.getVerifyCode());
            json.put("realname", registForm.getRealName());
            json.put("account", RsaCipher.encrypt(registForm.getAccount(), publicKeyStr));
            json.put("password", RsaCipher.encrypt(registForm.getPassword(), publicKeyStr));
            json.put("phone", registForm.getPhone());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                json.toString());

        Request request = HttpConfig.getInstance().getClient().buildPost(url, body);
        try {
            Response response = httpClient.execute(request);
            int httpCode = response.code();

            result.setHttpCode(httpCode);
            // Registration does not log in: no token is read and LoginState is not changed, so
            // callers must log in afterwards.
            if (httpCode == 200) {
                String bodyStr = response.body().string();
                result.setBody(bodyStr);

                JSONObject json2 = new JSONObject(bodyStr);

                boolean success = json2.getBoolean("success");
                result.setSuccess(success);
                if (!success) {
                    String code = json2.getString("code");
                    result.setErrorCode(code);
                    String msg = json2.getString("msg");
                    String errorMsg = json2.getString("errorMsg");
                    result.setMessage("服务器返回错误:" + msg + "\n\n相关信息:\n" + "code=" + code
                            + "\nmsg=" + msg + "\nerrorMsg=" + errorMsg
                            +"\n地址："+url);

                }
            } else {
                result.setMessage("注册失败\n\n相关信息:\n" + "code=" + httpCode
                        +"\n地址："+url);

            }
        } catch (IOException e) {
            result.setSuccess(false);
            result.setMessage("注册失败\n\n相关信息:\n" + "IOException=" + e.toString()
                    +"\n地址："+url);

            e.printStackTrace();
        } catch (JSONException e) {
            result.setSuccess(false);
            result.setMessage("注册失败\n\n相关信息:\n" + "JSONException=" + e.toString()
                    + "\nbody=" + result.getBody()
                    +"\n地址："+url);

            e.printStackTrace();
        }

        return result;

    }

    /**
     * 获取短信验证码
     *
     * @param account
     * @param captchaVerification
     * @return
     */
    public ApiResult requestVerifyCode(String account,
                                       String captchaVerification) {
        // Passes the fixed sign "0" to the captcha variant, which also falls back to the plain
        // endpoint when apiPrefix is empty.
        return sendVerifyCodeWithCaptcha(account, captchaVerification, "0");
    }

    public boolean isRightsEnabled() {
        return fetchRights;
    }

    /**
     * Takes effect on the next fetchUserInfo call, which then also loads rights when productId is
     * set.
     */
    public void setRightsEnabled(boolean fetchRights) {
        this.fetchRights = fetchRights;
    }

    public ApiResult loginByPasswordWithCaptcha(String account, String password, String captchaStr) {
        // Passes null for otpCode; TextUtils.isEmpty treats null as empty, so the OTP field is
        // left out of the request.
        return loginByPassword(account,password,captchaStr,null);
    }


}
