/*
 * Holds the payload of a captcha check reply, the type that checkAsync in each API interface
 * returns inside BaseResponse: whether the check passed, the captcha type, a token and an opAdmin
 * flag.
 */
package cn.dradavo.mapzone.verification.model;

public class CaptchaCheckIt {

    private boolean result;

    private String captchaType;

    private String token;

    private boolean opAdmin;

    public String getCaptchaType() {
        return captchaType;
    }

    public String getToken() {
        return token;
    }

    public boolean isOpAdmin() {
        return opAdmin;
    }

    public boolean isResult() {
        return result;
    }


    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public void setOpAdmin(boolean opAdmin) {
        this.opAdmin = opAdmin;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
