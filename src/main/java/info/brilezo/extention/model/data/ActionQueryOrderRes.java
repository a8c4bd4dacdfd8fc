/*
 * Carries a trade id with a pay type, a trade-status text and a username string. Only username is
 * initialised, to empty; payType and tradeStatusZh are null and tradeId is 0 until their setters
 * run.
 */
package info.brilezo.extention.model.data;

public class ActionQueryOrderRes {
    private long tradeId;
    private String payType;
    private String tradeStatusZh;
    private String username = "";

    public void setTradeStatusZh(String tradeStatusZh) {
        this.tradeStatusZh = tradeStatusZh;
    }

    public String getTradeStatusZh() {
        return tradeStatusZh;
    }

    public void setUsername(String username) { this.username = username; }

    public String getUsername() { return username; }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getTradeId() {
        return tradeId;
    }
}
