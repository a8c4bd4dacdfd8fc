/*
 * Mirrors the product result holder, but for ProductPriceData. It pairs the list with a message, a
 * success flag, isMore, isFistData and lastId.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.ProductPriceData;

import java.util.ArrayList;

public class GetProductPriceData {
    /**
     * Starts empty, not null, so a fresh instance's getter can be looped over directly; the setter
     * stores the given reference, including null.
     */
    private ArrayList<ProductPriceData> dataArrayList = new ArrayList<>();
    private String message;
    private boolean success,isMore,isFistData;
    /**
     * Defaults to 0 like any unset long field, so an unset value and an explicit 0 look the same.
     */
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

    public ArrayList<ProductPriceData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<ProductPriceData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }

    public GetProductPriceData setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public GetProductPriceData setSuccess(boolean success) {
        this.success = success;
        return this;
    }
}
