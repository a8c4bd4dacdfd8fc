/*
 * Pairs an option name with its price. The price starts at BigDecimal.ZERO and the name stays null
 * until set.
 */
package info.brilezo.extention.model.data;

import java.math.BigDecimal;

public class PropertyMethodPriceData {
    private String PropertyMethodName;
    private BigDecimal price = BigDecimal.ZERO;

    public String getPropertyMethodName() {
        return PropertyMethodName;
    }

    public void setPropertyMethodName(String propertyMethodName) {
        // The field name starts with a capital P, so this assignment needs no "this." prefix.
        PropertyMethodName = propertyMethodName;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
