package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.data.PropertyMethodData;

import java.util.ArrayList;

/**
 * Property of a product (size, spiciness, ...) with its options; between min and max options are
 * chosen. Like its options it is a plain part of the product, identified by propertyId, which
 * getId gives under the interface's name.
 */
public class ProductPropertyData implements PropertyMethodData {
    /**
     * Identity of the property; getId returns this same value.
     */
    private long propertyId;
    private String propertyName;
    private int type;
    private int max;
    /**
     * Plain ints, 0 until set; nothing here keeps min at or below max.
     */
    private int min;
    /**
     * Null until set; held as given and returned without copying.
     */
    private ArrayList<ProductPropertyChooseData> chooseList;

    public long getPropertyId() {
        return propertyId;
    }

    public void setPropertyId(long propertyId) {
        this.propertyId = propertyId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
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

    @Override
    public ArrayList<ProductPropertyChooseData> getChooseList() {
        return chooseList;
    }

    public void setChooseList(ArrayList<ProductPropertyChooseData> chooseList) {
        this.chooseList = chooseList;
    }

    /**
     * Left out of JSON so the output carries propertyId once, not again as id.
     */
    @Override
    @JSONField(serialize = false)
    public long getId() {
        return propertyId;
    }

    /**
     * Same for the name: JSON output holds only propertyName.
     */
    @Override
    @JSONField(serialize = false)
    public String getName() {
        return propertyName;
    }
}
