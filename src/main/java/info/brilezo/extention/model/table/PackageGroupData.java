/*
 * Plain holder for one choice group of a package product; unlike the table rows it does not extend
 * CateTableData and builds no reflection, so its id and productId are its own fields.
 */
package info.brilezo.extention.model.table;

import java.util.ArrayList;

/**
 * Choice group of a package product, holding its detail rows.
 */
public class PackageGroupData {
    private long id;
    /**
     * Id of the package product that owns this group.
     */
    private long productId;
    private String title;
    private int type;
    /**
     * Both bounds default to 0, and nothing here checks min against max or against the size of
     * detailList.
     */
    private int max;
    private int min;
    /**
     * Null until set, so code reading a group must handle a missing list.
     */
    private ArrayList<PackageDetailData> detailList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public ArrayList<PackageDetailData> getDetailList() {
        return detailList;
    }

    public void setDetailList(ArrayList<PackageDetailData> detailList) {
        this.detailList = detailList;
    }
}
