package app.login;

/**
 * What the user entered on the registration screen.
 */
public class RegisterForm {

    private final String phone;
    private final String verifyCode;
    private final String password;
    private final String account;
    private final String realName;

    public RegisterForm(String phone, String verifyCode, String password, String account,
                        String realName) {
        this.phone = phone;
        this.verifyCode = verifyCode;
        this.password = password;
        this.account = account;
        this.realName = realName;
    }

    public String getPhone() {
        return phone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getPassword() {
        return password;
    }

    public String getAccount() {
        return account;
    }

    public String getRealName() {
        return realName;
    }
}
