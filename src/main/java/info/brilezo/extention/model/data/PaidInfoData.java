/*
 * Records what an external payment component deducted, as one BigDecimal each in wxPaidAmount,
 * aliPaidAmount and walletPaidAmount, each starting from BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.
 * It also keeps a member reference and a trade id. MemberPayData holds one of these objects. The
 * fields are plain values with no checks.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class PaidInfoData {
    /** 微信扣款 */
    private BigDecimal wxPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 支付宝扣款 */
    private BigDecimal aliPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 企业钱包扣款 */
    private BigDecimal walletPaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 扩展属性 */
    private MemberInfoData member;
    /** 扩展属性 */
    private long paidTradeId;

    /**
     * paidTradeId is a primitive long, so an unset id reads 0 rather than null.
     */
    public void setPaidTradeId(long paidTradeId) {
        this.paidTradeId = paidTradeId;
    }

    public long getPaidTradeId() {
        return paidTradeId;
    }

    public BigDecimal getWxPaidAmount() {
        return wxPaidAmount;
    }

    public void setWxPaidAmount(BigDecimal wxPaidAmount) {
        this.wxPaidAmount = wxPaidAmount;
    }

    public BigDecimal getAliPaidAmount() {
        return aliPaidAmount;
    }

    public void setAliPaidAmount(BigDecimal aliPaidAmount) {
        this.aliPaidAmount = aliPaidAmount;
    }

    public MemberInfoData getMember() {
        return member;
    }

    public void setMember(MemberInfoData member) {
        this.member = member;
    }

    /**
     * Stores the value as given, null included, replacing the starting value.
     */
    public void setWalletPaidAmount(BigDecimal walletPaidAmount) {
         this.walletPaidAmount = walletPaidAmount;
    }

    public BigDecimal getWalletPaidAmount() {
        return walletPaidAmount;
    }
}
