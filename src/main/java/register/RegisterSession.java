package register;

/**
 * State of one registration: the phone number the last verification code was sent to.
 */
public class RegisterSession {
    private static final RegisterSession INSTANCE = new RegisterSession();

    private String codePhone;

    public static RegisterSession getInstance() {
        return INSTANCE;
    }

    /**
     * Forgets any code sent before, so a new registration starts clean.
     */
    public void init() {
        codePhone = null;
    }

    public String getCodePhone() {
        return codePhone;
    }

    public void setCodePhone(String codePhone) {
        this.codePhone = codePhone;
    }
}
