/*
 * Holds one recharge entry: a payList text that starts empty, plus base and gift cash totals that
 * start from BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO. MemberRechargeData keeps a list of these
 * entries.
 */
package info.brilezo.extention.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class RechargeDetial {
    private String payList = "";
    private BigDecimal baseCashTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal giftCashTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public String getPayList() {
        return payList;
    }

    /**
     * payList is stored as plain text; nothing here parses or checks it.
     */
    public void setPayList(String payList) {
        this.payList = payList;
    }

    public BigDecimal getBaseCashTotal() {
        return baseCashTotal;
    }

    public void setBaseCashTotal(BigDecimal baseCashTotal) {
        this.baseCashTotal = baseCashTotal;
    }

    public BigDecimal getGiftCashTotal() {
        return giftCashTotal;
    }

    public void setGiftCashTotal(BigDecimal giftCashTotal) {
        this.giftCashTotal = giftCashTotal;
    }
}
