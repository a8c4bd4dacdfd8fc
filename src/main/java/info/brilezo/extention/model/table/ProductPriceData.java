/*
 * Declares one price rule row linking a product to a price type key, a member level, a floor and a
 * price, on the CateTableData base built with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.math.BigDecimal;

/**
 * Price rule of a product: its price for a price type (general or member, with a member
 * level, 0 for all levels), on one floor or, with floorId 0, on every floor.
 */
public class ProductPriceData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(ProductPriceData.class);

    /**
     * Several rules share one productId, one per combination of price type, member level and
     * floor.
     */
    private long productId;
    private String priceTypeKey;
    /**
     * Both ids are longs and start at 0, so a fresh rule already falls under the all-levels and
     * every-floor cases until it is narrowed.
     */
    private long memberLevelId;
    private long floorId;
    /**
     * Unlike the BigDecimal amounts in the other rows here, price has no default and stays null
     * until set.
     */
    private BigDecimal price;

    public ProductPriceData() {
        super(reflection);
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getPriceTypeKey() {
        return priceTypeKey;
    }

    public void setPriceTypeKey(String priceTypeKey) {
        this.priceTypeKey = priceTypeKey;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public long getFloorId() {
        return floorId;
    }

    public void setFloorId(long floorId) {
        this.floorId = floorId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
