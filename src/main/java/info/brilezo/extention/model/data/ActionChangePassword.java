/*
 * Carries a password change request (username, original and new password) with a result message
 * and flag; every setter except setSuccess returns this for chaining.
 */
package info.brilezo.extention.model.data;

public class ActionChangePassword {
    private String originalPassword;
    private String newPassword;
    private String username;
    private String message;

    public Boolean getSuccess() {
        return isSuccess;
    }

    public void setSuccess(Boolean success) {
        isSuccess = success;
    }

    /**
     * Boxed Boolean that stays null until setSuccess runs, so unboxing getSuccess() in a condition
     * before then throws NullPointerException.
     */
    private Boolean isSuccess;

    public String getMessage() {
        return message;
    }

    public ActionChangePassword setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getOriginalPassword() {
        return originalPassword;
    }

    public ActionChangePassword setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public ActionChangePassword setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionChangePassword setUsername(String username) {
        this.username = username;
        return this;
    }
}
