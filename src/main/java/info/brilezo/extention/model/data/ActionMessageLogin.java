/*
 * Carries a login attempt: a username, password or card goes in, and logined comes back with a
 * message. logined starts false, so a reply counts as a failed login until setLogined(true) is
 * called. The setters return this for chaining, except setCard.
 */
package info.brilezo.extention.model.data;

/**
 * 发送用户登录消息
 */

public class ActionMessageLogin extends SocketDetailData {
    private String username;
    private String password;
    private String message;
    private boolean logined = false;
    private String card;
    /**
     * Unlike the other setters, this one returns void and cannot be chained.
     */
    public void setCard(String card) {
        this.card = card;
    }
    public String getCard() {
        return card;
    }
    public String getMessage() {
        return message;
    }

    public ActionMessageLogin setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ActionMessageLogin setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ActionMessageLogin setUsername(String username) {
        this.username = username;
        return this;
    }

    public boolean isLogined() {
        return logined;
    }

    public ActionMessageLogin setLogined(boolean logined) {
        this.logined = logined;
        return this;
    }
}
