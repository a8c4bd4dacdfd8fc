/*
 * Carries the cancellation of a member balance payment. It names the record, user, trade and
 * member, and holds the trade row with its cash detail lines. It also holds the amounts involved
 * as text, split into refundFee, bashCash, giftCash and payCash; none of these are summed or
 * checked against one another here. It extends SocketDetailData, and all setters return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

/**
 * 消兑余额
 */
public class ActionMemberPayCancel  extends SocketDetailData{
    /**
     * Only userAccount starts as an empty string; the other text and object fields start null, and
     * the ids start at 0 until set.
     */
    private String userAccount = "";
    private long recordId;
    private long userId;
    private long tradeId;
    private String username;
    private MemberInfoData memberInfoData;
    private OrderTradeData tradeData;
    private ArrayList<OrderTradeDetailData> cashDetailList;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getRecordId() {
        return recordId;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    public String getUsername() {
        return username;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public OrderTradeData getTradeData() {
        return tradeData;
    }

    public void setTradeData(OrderTradeData tradeData) {
        this.tradeData = tradeData;
    }

    public ArrayList<OrderTradeDetailData> getCashDetailList() {
        return cashDetailList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show through here.
     */
    public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
        this.cashDetailList = cashDetailList;
    }
    /**
     * These four amount fields are declared after the methods but are ordinary instance fields
     * like the rest, and each starts null.
     */
    private String refundFee;
    private String bashCash;
    private String giftCash;
    private String payCash;

    public String getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(String refundFee) {
        this.refundFee = refundFee;
    }

    public String getBashCash() {
        return bashCash;
    }

    public void setBashCash(String bashCash) {
        this.bashCash = bashCash;
    }

    public String getGiftCash() {
        return giftCash;
    }

    public void setGiftCash(String giftCash) {
        this.giftCash = giftCash;
    }

    public String getPayCash() {
        return payCash;
    }

    public void setPayCash(String payCash) {
        this.payCash = payCash;
    }
}
