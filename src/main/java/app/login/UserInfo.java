/*
 * Holds the current user's profile, token and rights, and round-trips them through JSON. toString
 * writes the stored fields, and loadFromJson clears the object, reads the same keys back and
 * parses the rights array into RightsInfo objects. Setting the token also pushes it into
 * HttpConfig, so clear and loadFromJson change the token HttpConfig holds. Login status depends
 * only on whether the token is non-empty. Several profile setters turn the literal text "null"
 * into an empty string.
 */
package app.login;

import android.text.TextUtils;

import app.util.AsyncLog;

import core.JsonConfig;

import java.util.ArrayList;
import java.util.List;

import net.http.HttpConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息
 */
public class UserInfo {

    public static final String LOGIN_SUC_TIME = "LOGIN_SUC_TIME_2";
    public static final String LOGIN_LAST_TIME = "LOGIN_LAST_TIME_2";
    public static final String LOGIN_USER_INFO_JSON = "LOGIN_USER_INFO_JSON_2";

    private String token;
    private String ticket;
    private String userId;
    private String userName; // 真实姓名
    private String phone;
    private String user; // 登陆账号
    private String sex;
    private String weChatAccount;
    private String headAddr;
    private String birthday;
    private String userInfoJson;
    private String userRightsJson;
    private boolean bindDevice; // 是否绑定设备

    private Object extra;
    /**
     * Built from userRightsJson by loadFromJson; calling setUserRightsJson alone does not rebuild
     * it.
     */
    private List<RightsInfo> rights;

    public void setWeChatAccount(String weChatAccount) {
        // The text "null" is stored as an empty string, so isBound then treats the user as not
        // bound.
        this.weChatAccount = "null".equals(weChatAccount) ? "" : weChatAccount;
    }

    /**
     * 返回用户信息
     */
    public String toBasicJson() {
        // Writes only the account, real name, id and phone. A null field leaves its key out,
        // because JSONObject.put removes the key when the value is null.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("user", user);
            jsObj.put("userName", userName);
            jsObj.put("userID", userId);
            jsObj.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObj.toString();
    }

    public void clear() {
        // Goes through setToken so that HttpConfig's token is emptied as well.
        setToken("");
        ticket = "";
        userId = "";
        userName = "";
        phone = "";
        user = "";
        sex = "";
        weChatAccount = "";
        headAddr = "";
        birthday = "";
        userInfoJson = "";
        userRightsJson = "";
        rights = new ArrayList<>();
        extra = null;
        bindDevice = false;
    }

    /**
     * 从 json 对象载入用户信息
     *
     * @param jsonStr userInfo.toString() 生成的 json 字符串
     */
    public void loadFromJson(String jsonStr) {
        // Starting from clear means bindDevice, extra and rights never carry over from a
        // previously loaded user.
        clear();
        rights = new ArrayList<>();
        JsonConfig jsonConfig = new JsonConfig(jsonStr);
        token = jsonConfig.getString("token");
        // Passing the loaded token through setToken keeps HttpConfig in step with the loaded user.
        setToken(token);
        ticket = jsonConfig.getString("ticket");
        userId = jsonConfig.getString("userID");
        userName = jsonConfig.getString("userName");
        phone = jsonConfig.getString("phone");
        user = jsonConfig.getString("user");
        sex = jsonConfig.getString("sex");
        weChatAccount = jsonConfig.getString("weChatAccount");
        headAddr = jsonConfig.getString("headAddr");
        birthday = jsonConfig.getString("birthday");
        userInfoJson = jsonConfig.getString("userInfoJson");
        userRightsJson = jsonConfig.getString("userRightsJson");
        // bindDevice stays false, as set by clear, unless the JSON contains isBindDevice.
        if (jsonConfig.hasKey("isBindDevice")) {
            bindDevice = jsonConfig.getBoolean("isBindDevice");
        }

        // 解析权限
        try {
            // TextUtils.isEmpty is true for both null and empty text, and either one leaves rights
            // as an empty list.
            if (!TextUtils.isEmpty(userRightsJson)) {
                JSONArray rightsJson = new JSONArray(userRightsJson);
                for (int i = 0; i < rightsJson.length(); i++) {
                    // Each entry needs rightsId, rightsName, needPay and expirationDate; if any is
                    // missing or of the wrong type, the get call throws JSONException.
                    JSONObject item = rightsJson.getJSONObject(i);
                    RightsInfo rightsInfo = new RightsInfo();
                    rightsInfo.setRawJson(item.toString());
                    rightsInfo.setRightsId(item.getInt("rightsId"));
                    rightsInfo.setRightsName(item.getString("rightsName"));
                    rightsInfo.setNeedPay(item.getInt("needPay"));
                    rightsInfo.setExpirationDate(item.getString("expirationDate"));
                    rights.add(rightsInfo);
                }
            } else {
                rights = new ArrayList<>();
            }
        } catch (JSONException e) {
            // Any parse failure drops every right, including entries already added, but the other
            // fields loaded above stay set.
            AsyncLog.logException(e);
            rights = new ArrayList<>();
        }
    }

    public void setBirthday(String birthday) {
        this.birthday = "null".equals(birthday) ? "" : birthday;
    }

    public void setHeadAddr(String headAddr) {
        this.headAddr = "null".equals(headAddr) ? "" : headAddr;
    }

    public void setPhone(String phone) {
        this.phone = "null".equals(phone) ? "" : phone;
    }

    public void setSex(String sex) {
        this.sex = "null".equals(sex) ? "" : sex;
    }

    /**
     * 序列化
     *
     * @return json 字符串
     */
    @Override
    public String toString() {
        // The keys match the ones loadFromJson reads, so this string can be loaded back. The
        // rights list itself is not written; it is rebuilt from userRightsJson on load.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("ticket", ticket);
            jsonObject.put("userID", userId);
            jsonObject.put("userName", userName);
            jsonObject.put("phone", phone);
            jsonObject.put("user", user);
            jsonObject.put("sex", sex);
            jsonObject.put("weChatAccount", weChatAccount);
            jsonObject.put("headAddr", headAddr);
            jsonObject.put("birthday", birthday);
            jsonObject.put("userInfoJson", userInfoJson);
            jsonObject.put("userRightsJson", userRightsJson);
            jsonObject.put("isBindDevice", bindDevice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void setToken(String token) {
        this.token = token;
        HttpConfig.getInstance().setToken(token); // httpconfig 存了另一份基本信息
    }

    public void setUserRightsJson(String userRightsJson) {
        this.userRightsJson = userRightsJson;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeadAddr() {
        return headAddr;
    }

    public String getPhone() {
        return phone;
    }

    public String getSex() {
        return sex;
    }

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserInfoJson() {
        return userInfoJson;
    }

    public String getUserName() {
        return userName;
    }

    public String getWeChatAccount() {
        return weChatAccount;
    }

    public boolean isLoggedIn() {
        // After clear the token is empty, so this returns false; any non-empty token returns true.
        return !TextUtils.isEmpty(token);
    }

    /**
     * Whether the logged-in user has a WeChat account bound.
     */
    public boolean isBound() {
        // A non-empty weChatAccount counts only while the token is non-empty.
        return isLoggedIn() && !TextUtils.isEmpty(weChatAccount);
    }

    public void setBindDevice(boolean bindDevice) {
        this.bindDevice = bindDevice;
    }

    public void setRights(List<RightsInfo> rights) {
        this.rights = rights;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserInfoJson(String userInfoJson) {
        this.userInfoJson = userInfoJson;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Same as getUserId (callers in the portal use this name).
     */
    public String getId() {
        return userId;
    }

    /**
     * Same as getUser: the login account.
     */
    public String getAccount() {
        return user;
    }

    /**
     * Same as getUserName: the real name.
     */
    public String getRealName() {
        return userName;
    }

    /**
     * The user's detail JSON from the server (e.g. keys "sheng", "shi"), as getUserInfoJson.
     */
    public String getValue() {
        return userInfoJson;
    }

}
