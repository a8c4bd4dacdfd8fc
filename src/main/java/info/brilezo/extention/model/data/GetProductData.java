/*
 * Carries a list of ProductData with a message and success flag, plus isMore, isFistData and
 * lastId. The class only stores these values; their meaning is set by the code that fills and
 * reads them.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductData;

import java.util.ArrayList;

public class GetProductData {
    /**
     * Starts as an empty list rather than null, so iterating the getter's result on a fresh
     * instance is fine; setProductDataArrayList(null) replaces it with null.
     */
    private ArrayList<ProductData> productDataArrayList = new ArrayList<>();
    private String message;
    /**
     * All three flags default to false; only setMessage and setSuccess return this for chaining.
     */
    private boolean success,isMore,isFistData;
    private long lastId;

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isMore() {
        return isMore;
    }

    public void setMore(boolean more) {
        isMore = more;
    }

    public boolean isFistData() {
        return isFistData;
    }

    public void setFistData(boolean fistData) {
        isFistData = fistData;
    }

    public String getMessage() {
        return message;
    }

    public void setProductDataArrayList(ArrayList<ProductData> productDataArrayList) {
        this.productDataArrayList = productDataArrayList;
    }

    public ArrayList<ProductData> getProductDataArrayList() {
        return productDataArrayList;
    }

    public GetProductData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetProductData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
