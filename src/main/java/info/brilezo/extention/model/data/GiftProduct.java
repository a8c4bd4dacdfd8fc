/*
 * Names a gift product by its long id and display name.
 */
package info.brilezo.extention.model.data;

/**
 * Gift product of a coupon.
 */
public class GiftProduct {
    /**
     * Defaults to 0 when never set.
     */
    private long productId;
    private String name;

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
