/*
 * Bundles a list of products with the values an operation applies to them (status, discount,
 * coupon, count, production date, shelf life) and a message string; no field is checked or
 * converted here.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductData;

import java.util.ArrayList;

/**
 * Request and reply of product management (status, discount, coupon, ...).
 */
public class ActionManageProduct {
    /**
     * Starts as an empty list so callers can add to it at once, but setProductDataArrayList can
     * still replace it with null.
     */
    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();
    /**
     * An int with no range check, left at 0 when never set.
     */
    private int status;
    /**
     * Discount is kept as text; nothing here parses it.
     */
    private String discount;
    private String coupon;
    /**
     * Left at 0 when never set, so a reader cannot tell an unset count from a real zero.
     */
    private int count;
    /**
     * Production date and shelf life are kept as unparsed strings, in whatever form the sender
     * used.
     */
    private String productionDate;
    private String shelfLife;
    private String message;

    public ArrayList<ProductData> getProductDataArrayList() {
        return productDataArrayList;
    }

    public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getShelfLife() {
        return shelfLife;
    }

    public void setShelfLife(String shelfLife) {
        this.shelfLife = shelfLife;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
