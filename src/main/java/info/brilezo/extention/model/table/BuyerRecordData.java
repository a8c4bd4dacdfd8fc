/*
 * Describes one buyer record row on top of CateTableData, which receives this class's reflection
 * descriptor when built. The record keeps trade, user and reason ids as BigInteger, the reason
 * text, the consumer's name and phone, a type code and an amount. The ids start at zero, type at 1
 * and amount at zero, so their getters return non-null until a setter stores null; the string
 * fields start null. Apart from the constructor passing the descriptor up, every method is a plain
 * getter or setter.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsBigInteger;

import java.math.BigDecimal;
import java.math.BigInteger;

public class BuyerRecordData extends CateTableData {
    /**
     * Built once when the class loads and shared with every instance through the constructor's
     * super call.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(BuyerRecordData.class);

    public BuyerRecordData() {
        super(reflection);
    }


    /**
     * Zero rather than null by default, so comparing or adding to a new record's ids does not
     * throw.
     */
    private BigInteger tradeId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
    private BigInteger userId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
    private BigInteger reasonId = BrilezoUtilsBigInteger.BIG_INTEGER_ZERO;
    private String moduleKey;
    private String reason;
    private String consumerName;
    private String consumerPhone;
    /**
     * Starts at 1; the meaning of type codes is not defined in this class.
     */
    private int type=1;
    /**
     * Starts at the shared zero constant, which stays unchanged because BigDecimal arithmetic
     * returns new objects.
     */
    private BigDecimal amount=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public BigInteger getTradeId() {
        return tradeId;
    }

    public void setTradeId(BigInteger tradeId) {
        this.tradeId = tradeId;
    }

    public BigInteger getUserId() {
        return userId;
    }

    public void setUserId(BigInteger userId) {
        this.userId = userId;
    }

    public BigInteger getReasonId() {
        return reasonId;
    }

    public void setReasonId(BigInteger reasonId) {
        this.reasonId = reasonId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getConsumerName() {
        return consumerName;
    }

    public void setConsumerName(String consumerName) {
        this.consumerName = consumerName;
    }

    public String getConsumerPhone() {
        return consumerPhone;
    }

    public void setConsumerPhone(String consumerPhone) {
        this.consumerPhone = consumerPhone;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
}
