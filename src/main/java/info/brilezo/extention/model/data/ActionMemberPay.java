/*
 * Carries a member-balance payment for one trade: which member pays, the amount paid and the
 * balance left afterward. Amounts are kept as text, and nothing here parses or checks them. All
 * setters return void, so values are set one call at a time.
 */
package info.brilezo.extention.model.data;

/**
 * 消費(会员支付)
 */

public class ActionMemberPay extends SocketDetailData {
    private long tradeId;
    private long memberId;
    private String payAmount;
    private String username;
    private String remainAmount;


    /**
     * userAccount and moduleKey default to an empty string, while username and both amounts start
     * null until set.
     */
    private String userAccount = "";
    private String moduleKey = "";

    public long getMemberId() {
        return memberId;
    }

    public void setRemainAmount(String remainAmount) {
        this.remainAmount = remainAmount;
    }

    public String getRemainAmount() {
        return remainAmount;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }


}
