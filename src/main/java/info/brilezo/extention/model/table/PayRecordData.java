/*
 * Declares one online pay query record of a trade: the trade it belongs to, pay type, amount, a
 * tips text and the ip and username of whoever made the query, on the CateTableData base built
 * with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * Online pay query record of a trade.
 */
public class PayRecordData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(PayRecordData.class);

    private long tradeId;
    private String payType;
    /**
     * Starts at zero instead of null; the setter still accepts null.
     */
    private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Each text field is null until set; nothing here checks or formats it.
     */
    private String tipsStr;
    private String ip;
    private String username;

    public PayRecordData() {
        super(reflection);
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public BigDecimal getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        this.payAmount = payAmount;
    }

    public String getTipsStr() {
        return tipsStr;
    }

    public void setTipsStr(String tipsStr) {
        this.tipsStr = tipsStr;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
