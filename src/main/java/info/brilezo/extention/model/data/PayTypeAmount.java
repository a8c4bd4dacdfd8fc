/*
 * Adds up one pay type in a work record as a running amount and a count.
 */
package info.brilezo.extention.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * Amount and count of one pay type in a work record.
 */
public class PayTypeAmount {
    private String type;
    /**
     * Starts at the shared zero constant rather than null, so sums can begin without a null check;
     * BigDecimal is immutable, so sharing that instance is harmless.
     */
    private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Defaults to 0 and is never raised here; callers update it through setCount.
     */
    private int count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
