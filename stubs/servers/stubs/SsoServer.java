// Stand-in for the SSO server (sso_base_url): public key, password login (with the one-time code when the call sends
// one), first login by phone code (hands out the TOTP key), SMS codes gated by the captcha stand-in, phone login
// (which registers a new phone given a name and password), registration, password reset, user info, its update and
// rights, WeChat login and binding, account cancelling, token refresh and logout, and the device binding of each user
// (list, bind, unbind, counts). Passwords travel encrypted with its own RSA key pair. Users and tokens live in the
// shared Accounts store.
package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SsoServer extends StubServer {

    public static final int PORT = 18081;
    /** Wrong passwords or codes in a row after which a login needs the slider captcha (code 1101). */
    public static final int FAILURES_BEFORE_CAPTCHA = 3;
    /** Days after which a password login asks for a new password (code 1103). */
    public static final int PASSWORD_MAX_AGE_DAYS = 90;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static class User {
        public final String id;
        public final String phone;
        public volatile String account;
        public volatile String name;
        public volatile String headAddr = "";
        public volatile String weChatAccount = "";
        /** The user's region: province (sheng) and city (shi). */
        public volatile String province = "";
        public volatile String city = "";
        volatile String password;
        volatile byte[] totpSecret;
        int failures;
        /** Set by an administrator's initial password: the next password login asks for a new one (code 1106). */
        public volatile boolean initialPassword;
        public volatile long passwordChangedAt = System.currentTimeMillis();
        /** product id -> expiration date of the user's right to use it */
        public final Map<String, String> rights = new ConcurrentHashMap<>();
        public int maxDevices = 2;
        public int unbindLimit = 3;
        public int unbindsLeft = 3;
        final List<JSONObject> devices = new ArrayList<>();

        User(String id, String phone, String name, String password) {
            this.id = id;
            this.phone = phone;
            this.account = phone;
            this.name = name;
            this.password = password;
        }

        void setPassword(String password) {
            this.password = password;
            initialPassword = false;
            passwordChangedAt = System.currentTimeMillis();
            failures = 0;
        }

        /** Gives the user a new TOTP key, as a first two-factor login does; returns it in Base32. */
        public String issueTotpKey() {
            totpSecret = new byte[20];
            RANDOM.nextBytes(totpSecret);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 160; i += 5) {
                int bits = 0;
                for (int b = i; b < i + 5; b++) {
                    bits = bits << 1 | (totpSecret[b / 8] >> (7 - b % 8) & 1);
                }
                text.append(BASE32.charAt(bits));
            }
            return text.toString();
        }
    }

    private final CaptchaServer captcha;
    private final Accounts accounts;
    private final KeyPair keys;
    private final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    private final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private final Map<String, User> tickets = new ConcurrentHashMap<>();
    /** one-time WeChat authorisation code -> the WeChat account that granted it */
    private final Map<String, String> wechatCodes = new ConcurrentHashMap<>();
    private final Set<String> wechatStates = ConcurrentHashMap.newKeySet();
    private long nextDeviceId = 100;

    public SsoServer(CaptchaServer captcha, Accounts accounts) throws Exception {
        super(PORT);
        this.captcha = captcha;
        this.accounts = accounts;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        route("/", request -> answer(request, request.path.replaceAll("/+", "/").replaceFirst("^/mobileapp", "")));
    }

    public User addUser(String phone, String name, String password) {
        return accounts.add(phone, name, password);
    }

    public User user(String phone) {
        return accounts.byPhone(phone);
    }

    public boolean passwordIs(String phone, String password) {
        return password.equals(user(phone).password);
    }

    /** What WeChat hands the app when the WeChat account grants the login: a one-time code. */
    public String wechatCode(String wechatAccount) {
        String code = UUID.randomUUID().toString();
        wechatCodes.put(code, wechatAccount);
        return code;
    }

    /** Binds a device to the user for the product, as an earlier login on that device did. */
    public synchronized void bindDevice(String phone, String productId, String deviceCode, String deviceName) throws Exception {
        User user = user(phone);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        user.devices.add(new JSONObject().put("id", nextDeviceId++).put("userId", Long.parseLong(user.id))
                .put("productId", productId).put("deviceType", "2").put("deviceCode", deviceCode)
                .put("deviceName", deviceName).put("deviceModel", "").put("deviceBrand", "")
                .put("bindingTime", now).put("lastLoginTime", now).put("lastLoginIp", "").put("lastLoginAddr", ""));
    }

    /** Codes of the devices bound to the user for the product. */
    public synchronized List<String> deviceCodes(String phone, String productId) {
        List<String> codes = new ArrayList<>();
        for (JSONObject device : user(phone).devices) {
            if (device.optString("productId").equals(productId)) {
                codes.add(device.optString("deviceCode"));
            }
        }
        return codes;
    }

    /** The last SMS code sent to the phone, as the user reads it on the phone. */
    public String lastSms(String phone) {
        return sentCodes.get(phone);
    }

    private Object answer(Request request, String path) throws Exception {
        switch (path) {
            case "/sso-service/v1/getPublicKey":
                return ok(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            case "/sso-service/v1/login":
                return login(new JSONObject(request.text()));
            case "/sso-service/v1/phone/getSecurityKey":
                return securityKey(request);
            case "/sso-service/v1/account/getVerifyCode":
                if (!captcha.verify(request.param("captchaVerification"))) {
                    return fail("1101", "请先完成滑块验证");
                }
                return sendCode(decrypt(request.param("account")));
            case "/sso-service/phone/getVerifyCode":
                return sendCode(request.param("phoneNumber"));
            case "/sso-service/v1/phone/check":
                return ok(user(request.param("phoneNumber")) != null);
            case "/sso-service/v1/phone/verifyCode/check":
                String sent = sentCodes.get(String.valueOf(request.param("phoneNumber")));
                return ok(sent != null && sent.equals(request.param("verifyCode")));
            case "/sso-service/v1/phone/login":
                return phoneLogin(request);
            case "/ops/sso-service/v1/account/register":
                return register(new JSONObject(request.text()));
            case "/sso-service/v1/wx/getValidateCode":
                String state = UUID.randomUUID().toString();
                wechatStates.add(state);
                return ok(state);
            case "/sso-service/v1/wx/mobileLoginCallback":
                return wechatLogin(new JSONObject(request.text()));
            case "/sso-service/v1/token/refresh":
                User refreshed = tickets.remove(new JSONObject(request.text()).optString("ticket"));
                return refreshed == null ? fail("1401", "登录已失效") : ok(session(refreshed));
            case "/sso-service/v1/logout":
                return accounts.signOut(request.header("mapzonetoken")) ? ok(true) : fail("1401", "登录已失效");
            case "/ops-service/sso/account/pwd/phone/exchange":
                return resetPassword(new JSONObject(request.text()));
            default:
                break;
        }
        User user = accounts.byToken(request.header("mapzonetoken"));
        if (user == null) {
            return fail("1401", "登录已失效");
        }
        String product = request.param("productId");
        synchronized (this) {
            switch (path) {
                case "/ops-service/resource/queryUserDetail":
                    return ok(new JSONObject().put("id", user.id).put("account", user.account).put("realname", user.name)
                            .put("phone", user.phone).put("headAddr", user.headAddr).put("birthday", "").put("sex", "")
                            .put("weChatAccount", user.weChatAccount).put("sheng", user.province).put("shi", user.city));
                case "/ops-service/account/updateUserInfo":
                    JSONObject update = new JSONObject(request.text());
                    user.name = update.optString("realname", user.name);
                    user.headAddr = update.optString("headAddr", user.headAddr);
                    return ok(true);
                case "/sso-service/v1/account/cancel":
                    accounts.remove(user);
                    return ok(true);
                case "/foss/foss-service/access/getUserInfoAndRights":
                    JSONArray rights = new JSONArray();
                    String expiration = user.rights.get(String.valueOf(product));
                    if (expiration != null) {
                        rights.put(new JSONObject().put("rightsId", 1).put("rightsName", product).put("needPay", 0)
                                .put("expirationDate", expiration));
                    }
                    return ok(new JSONObject().put("userRightsInfoDtoList", rights));
                case "/foss/foss-service/device/checkBindStatus":
                    return ok(deviceCodes(user.phone, product).contains(request.param("deviceCode")));
                case "/foss/foss-service/device/getDeviceBindCount":
                    return ok(counts(user.maxDevices, user.maxDevices - deviceCodes(user.phone, product).size()));
                case "/foss/foss-service/device/getDeviceOperationCount":
                    return ok(counts(user.unbindLimit, user.unbindsLeft));
                case "/foss/foss-service/device/getBindList":
                    JSONArray list = new JSONArray();
                    for (JSONObject device : user.devices) {
                        if (device.optString("productId").equals(product)) {
                            list.put(device);
                        }
                    }
                    return ok(list);
                case "/foss/foss-service/device/bind":
                    return bind(user, new JSONObject(request.text()));
                default:
                    break;
            }
            if (path.startsWith("/foss/foss-service/device/unBind/")) {
                long id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
                if (user.unbindsLeft <= 0) {
                    return fail("1202", "本月解绑次数已用完");
                }
                if (!user.devices.removeIf(device -> device.optLong("id") == id)) {
                    return fail("1203", "设备不存在");
                }
                user.unbindsLeft--;
                return ok(true);
            }
        }
        throw new IllegalArgumentException("no such path: " + path);
    }

    /** Password login; a call that sends a one-time code (the two-factor login) is checked against the TOTP key. */
    private String login(JSONObject body) throws Exception {
        User user = accounts.byLogin(decrypt(body.getString("account")));
        if (user == null) {
            return fail("1102", "账号或密码错误");
        }
        if (user.failures >= FAILURES_BEFORE_CAPTCHA && !captcha.verify(body.optString("captchaVerification"))) {
            return fail("1101", "请完成滑块验证");
        }
        if (!user.password.equals(decrypt(body.getString("pwd")))) {
            user.failures++;
            return fail("1102", "账号或密码错误");
        }
        if (body.has("otpCode") && user.totpSecret == null) {
            return fail("1107", "首次登录需要手机验证码");
        }
        if (body.has("otpCode") && !totpMatches(user.totpSecret, body.getString("otpCode"))) {
            return fail("1108", "口令码错误");
        }
        user.failures = 0;
        if (user.initialPassword) {
            return fail("1106", "初始密码需要修改");
        }
        if (System.currentTimeMillis() - user.passwordChangedAt > PASSWORD_MAX_AGE_DAYS * 86_400_000L) {
            return fail("1103", "密码长时间未修改");
        }
        return ok(session(user));
    }

    /** Login by SMS code; an unregistered phone that sends a name and password is registered by it. */
    private String phoneLogin(Request request) throws Exception {
        String phone = String.valueOf(request.param("phoneNumber"));
        User user = user(phone);
        String password = request.param("password");
        if (user == null && (request.param("nickName") == null || password == null)) {
            return fail("1102", "手机号未注册");
        }
        if (user != null && user.failures >= FAILURES_BEFORE_CAPTCHA
                && !captcha.verify(request.param("captchaVerification"))) {
            return fail("1101", "请完成滑块验证");
        }
        if (!takeCode(phone, request.param("verifyCode"))) {
            if (user != null) {
                user.failures++;
            }
            return fail("1104", "验证码错误");
        }
        if (user == null) {
            user = addUser(phone, request.param("nickName"), decrypt(password));
        }
        user.failures = 0;
        return ok(session(user));
    }

    private String register(JSONObject body) throws Exception {
        String phone = body.optString("phone");
        String account = decrypt(body.getString("account"));
        if (user(phone) != null) {
            return fail("1110", "手机号已注册");
        }
        if (accounts.byLogin(account) != null) {
            return fail("1111", "账号已存在");
        }
        if (!takeCode(phone, body.optString("verifyCode"))) {
            return fail("1104", "验证码错误");
        }
        addUser(phone, body.optString("realname"), decrypt(body.getString("password"))).account = account;
        return ok(true);
    }

    /**
     * WeChat login (wechatStatus 1): flag 1 with a session when the WeChat account is bound to a user, flag 3 when
     * not. Binding (wechatStatus 2) gives the WeChat account to the user of the phone.
     */
    private String wechatLogin(JSONObject body) throws Exception {
        if (!wechatStates.remove(body.optString("state"))) {
            return fail("1112", "校验码无效");
        }
        String wechat = wechatCodes.remove(body.optString("code"));
        if (wechat == null) {
            return fail("1113", "微信授权码无效");
        }
        User bound = accounts.byWechat(wechat);
        if (body.optInt("wechatStatus") == 1) {
            return bound == null ? ok(new JSONObject().put("flag", "3"))
                    : ok(new JSONObject().put("flag", "1").put("clientToken", session(bound)));
        }
        User user = user(body.optString("phone"));
        if (user == null) {
            return fail("1102", "手机号未注册");
        }
        if ((bound != null && bound != user) || (!user.weChatAccount.isEmpty() && !user.weChatAccount.equals(wechat))) {
            return fail("1114", "微信已绑定其他账号");
        }
        user.weChatAccount = wechat;
        return ok(new JSONObject().put("flag", "4"));
    }

    private String securityKey(Request request) throws Exception {
        User user = accounts.byLogin(decrypt(request.param("account")));
        if (user == null || !user.password.equals(decrypt(request.param("password")))) {
            return fail("1102", "账号或密码错误");
        }
        if (!takeCode(user.phone, request.param("phoneCode"))) {
            return fail("1104", "验证码错误");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
        byte[] key = cipher.doFinal(user.issueTotpKey().getBytes(StandardCharsets.UTF_8));
        return ok(Base64.getEncoder().encodeToString(key));
    }

    private String sendCode(String phone) throws Exception {
        Long last = sentAt.get(phone);
        if (last != null && System.currentTimeMillis() - last < 60_000) {
            return fail("1105", "验证码发送频繁");
        }
        sentAt.put(phone, System.currentTimeMillis());
        sentCodes.put(phone, String.format("%06d", RANDOM.nextInt(1_000_000)));
        return ok(true);
    }

    private boolean takeCode(String phone, String code) {
        return code != null && sentCodes.remove(phone, code);
    }

    private String resetPassword(JSONObject body) throws Exception {
        User user = user(body.optString("phoneNumber"));
        if (user == null || !takeCode(user.phone, body.optString("verifyCode"))) {
            return fail("1104", "验证码错误");
        }
        user.setPassword(decrypt(body.getString("pwd")));
        return ok(true);
    }

    private String bind(User user, JSONObject device) throws Exception {
        String product = device.optString("productId");
        if (deviceCodes(user.phone, product).contains(device.optString("deviceCode"))) {
            return ok(true);
        }
        if (deviceCodes(user.phone, product).size() >= user.maxDevices) {
            return fail("1201", "绑定设备数量已达上限");
        }
        bindDevice(user.phone, product, device.optString("deviceCode"), device.optString("deviceName"));
        user.devices.get(user.devices.size() - 1).put("deviceModel", device.optString("deviceModel"))
                .put("deviceBrand", device.optString("deviceBrand")).put("lastLoginIp", device.optString("lastLoginIp"))
                .put("lastLoginAddr", device.optString("lastLoginAddr"));
        return ok(true);
    }

    private JSONObject session(User user) throws Exception {
        String token = UUID.randomUUID().toString();
        String ticket = UUID.randomUUID().toString();
        accounts.signIn(token, user.id);
        tickets.put(ticket, user);
        return new JSONObject().put("token", token).put("refreshTicket", ticket);
    }

    private static JSONObject counts(int max, int available) throws Exception {
        return new JSONObject().put("maxCount", max).put("availableCount", available);
    }

    private String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] data = Base64.getMimeDecoder().decode(base64);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < data.length; i += 128) {
            text.append(new String(cipher.doFinal(data, i, Math.min(128, data.length - i)), StandardCharsets.UTF_8));
        }
        return text.toString();
    }

    /** RFC 6238 (HmacSHA1, 30 s steps, 6 digits); the step before and after count too. */
    private static boolean totpMatches(byte[] secret, String code) throws Exception {
        long step = System.currentTimeMillis() / 30_000;
        for (long counter = step - 1; counter <= step + 1; counter++) {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int value = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1_000_000;
            if (String.format("%06d", value).equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static String ok(Object datas) throws Exception {
        return new JSONObject().put("success", true).put("code", "0").put("msg", "成功").put("errorMsg", "")
                .put("datas", datas).toString();
    }

    private static String fail(String code, String msg) throws Exception {
        return new JSONObject().put("success", false).put("code", code).put("msg", msg).put("errorMsg", msg).toString();
    }
}
