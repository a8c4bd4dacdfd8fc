/*
 * Row type for one floor of a branch, holding a name, a sort key and the tables placed on it.
 * Floors order by sort and then by id, which gives a sorted list a fixed display order. The table
 * list carries BrilezoNotReflection and its getter is left out of JSON serialization, so the list
 * is filled on the client through addTable.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.util.ArrayList;

/**
 * Floor (dining area) of the branch, holding its tables. Sorted by sort ascending, then by id.
 */
public class SubbranchFloorData extends CateTableData implements Comparable<SubbranchFloorData> {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(SubbranchFloorData.class);

    private String floorName;
    private int sort;
    /** Filled on the client with addTable */
    @BrilezoNotReflection
    private ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();

    public SubbranchFloorData() {
        super(reflection);
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in this floor.
     */
    @JSONField(serialize = false)
    public ArrayList<SubbranchTableData> getTableDatas() {
        return tableDatas;
    }

    /**
     * Appends in call order with no check for duplicates.
     */
    public void addTable(SubbranchTableData tableData) {
        tableDatas.add(tableData);
    }

    @Override
    public int compareTo(SubbranchFloorData another) {
        // Integer.compare avoids the overflow a subtraction could give. Example: sort 1 id 9 comes
        // before sort 2 id 3, and with equal sort 1, id 4 comes before id 7.
        if (sort != another.getSort()) {
            return Integer.compare(sort, another.getSort());
        }
        return Long.compare(getId(), another.getId());
    }
}
