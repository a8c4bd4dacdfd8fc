/*
 * Carries a username and password together with the result of a permission check: a success flag,
 * a message and an authority string. setMessage, setPassword and setUsername return this for
 * chaining; setSuccess and setAuthority return void. All fields start null or false.
 */
package info.brilezo.extention.model.data;

public class ActionValidatePermission {
    private String message;
    private String username;
    private String password;
    private boolean isSuccess;
    /**
     * A plain string, null until setAuthority is called.
     */
    private String authority;

    public String getMessage() {
        return message;
    }

    public ActionValidatePermission setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionValidatePermission setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionValidatePermission setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }
}
