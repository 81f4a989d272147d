package account;

/**
 * The account being verified: the email of a forgot-password, register or settings flow and the
 * mail code the server sent for it. One instance, so every page of a flow reads what the page
 * before it stored.
 */
public class ForgetPwdSession {
    private static ForgetPwdSession instance;

    private String email = "";
    private String code = "";

    public static synchronized ForgetPwdSession getInstance() {
        if (instance == null) {
            instance = new ForgetPwdSession();
        }
        return instance;
    }

    public void reset() {
        email = "";
        code = "";
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
