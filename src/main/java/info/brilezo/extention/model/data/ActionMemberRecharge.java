/*
 * Carries a member top-up: the member and user ids, the chosen recharge setting both by id and as
 * loaded data, the pay type, the amount received and the client IP. After processing it can also
 * hold the member record, the trade row and its cash detail lines. It extends SocketDetailData,
 * and every setter returns void, so fields are filled one call at a time.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;

import java.util.ArrayList;

/**
 * 会员充值
 */

public class ActionMemberRecharge extends SocketDetailData {
    private String userAccount = "";
    private long memberId;
    private long userId;
    /**
     * Id of the recharge setting; rechargeSettingData holds the setting itself, and nothing here
     * keeps the two in step.
     */
    private long memberRechargeSettingId;
    /**
     * payType and receiveAmount are plain text, with no parsing or checking in this class.
     */
    private String payType;
    private String receiveAmount;
    /**
     * ip and userAccount default to an empty string; the other text and object fields start null.
     */
    private String ip = "";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Fields declared between methods are still ordinary instance fields, and their position has
     * no effect.
     */
    private String username;
    private MemberInfoData memberInfoData;

    private MemberRechargeSettingData rechargeSettingData;

    public MemberRechargeSettingData getRechargeSettingData() {
        return rechargeSettingData;
    }

    public void setRechargeSettingData(MemberRechargeSettingData rechargeSettingData) {
        this.rechargeSettingData = rechargeSettingData;
    }
    public void setMemberInfoData(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;
    }

    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getMemberRechargeSettingId() {
        return memberRechargeSettingId;
    }

    public void setMemberRechargeSettingId(long memberRechargeSettingId) {
        this.memberRechargeSettingId = memberRechargeSettingId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getReceiveAmount() {
        return receiveAmount;
    }

    public void setReceiveAmount(String receiveAmount) {
        this.receiveAmount = receiveAmount;
    }
    private OrderTradeData tradeData;
    private ArrayList<OrderTradeDetailData> cashDetailList;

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
     * Keeps the given list itself, not a copy, so the caller and this object share it.
     */
    public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
        this.cashDetailList = cashDetailList;
    }
    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }
}
