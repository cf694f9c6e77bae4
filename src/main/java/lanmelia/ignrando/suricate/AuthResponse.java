/*
 * Holds the reply type shared by the authentication, account-creation and report-sending calls: a
 * success flag, a user id, and an optional nested error object.
 */
package lanmelia.ignrando.suricate;

public class AuthResponse {

    Boolean code_ok;
    ErrorMsg error;
    String id_user;
    String check;
    String message;

    public Boolean getCode_ok() {
        return code_ok;
    }

    public ErrorMsg getError() {
        return error;
    }

    public String getId_user() {
        return id_user;
    }

    public String getCheck() {
        return check;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The error arrives as an object carrying both a text message and a numeric code.
     */
    public class ErrorMsg
    {
        String message;
        int code;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }
    }
}
