/*
 * Declares one payment line of a trade, tying a trade id and a member id to a pay type key, an
 * amount and a cash type, on the CateTableData base built with this class's reflection. A trade
 * paid in several ways yields one row per way.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * One payment line of a trade: pay type and amount.
 */
public class OrderTradeDetailData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderTradeDetailData.class);

    /**
     * Links the line to its trade; several lines may share one tradeId.
     */
    private long tradeId;
    private long memberId;
    /** Pay type key, as in PayModelData.payType */
    private String payType;
    /**
     * Starts at zero rather than null, so a new line adds nothing to a sum until its amount is
     * set.
     */
    private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /** 1 is a checkout payment */
    private int cashType;
    /**
     * Null until set; its allowed values are not defined in this class.
     */
    private String moduleKey;

    public OrderTradeDetailData() {
        super(reflection);
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCashType() {
        return cashType;
    }

    public void setCashType(int cashType) {
        this.cashType = cashType;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }
}
