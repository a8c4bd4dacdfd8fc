/*
 * A category row that is also a tree node in memory. The synced fields (name, parentId, sort,
 * moduleList) are serialized to JSON, while children, categoryDatas, productDatas and the click
 * and selected flags have their getters marked serialize = false for fastjson, and parentCategory
 * has no getter at all. syncProductCategoryData refreshes the synced fields in place, so the tree
 * links and flags on this object survive a sync, and compareTo sets the order used to sort
 * categories.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.util.ArrayList;

/**
 * Product category. parentId 0 marks a top-level category. children holds the ids of the child
 * categories and stays null for a category without any, which callers take as a leaf. Sorted by
 * sort ascending, then by id.
 */
public class ProductCategoryData extends CateTableData implements Comparable<ProductCategoryData> {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(ProductCategoryData.class);

    private String name;
    private long parentId;
    private int sort;
    /** Modules (eatIn, takeOut, selfTake, ...) the category is shown in */
    private ArrayList<String> moduleList;
    @BrilezoNotReflection
    private ArrayList<Long> children;
    @BrilezoNotReflection
    private ProductCategoryData parentCategory;
    /**
     * Created eagerly, unlike children, so neither list is ever null on a new object; nothing in
     * this class fills them.
     */
    @BrilezoNotReflection
    private ArrayList<ProductCategoryData> categoryDatas = new ArrayList<>();
    @BrilezoNotReflection
    private ArrayList<ProductData> productDatas = new ArrayList<>();
    /** Selection state of the product management screen */
    @BrilezoNotReflection
    private boolean click;
    @BrilezoNotReflection
    private boolean selected;

    public ProductCategoryData() {
        super(reflection);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public ArrayList<String> getModuleList() {
        return moduleList;
    }

    public void setModuleList(ArrayList<String> moduleList) {
        this.moduleList = moduleList;
    }

    @JSONField(serialize = false)
    public ArrayList<Long> getChildren() {
        return children;
    }

    /**
     * Creates the list on the first id, so children stays null for a category that never receives
     * one. Duplicates are not filtered: adding id 5 twice stores it twice.
     */
    public void addChildren(Long id) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(id);
    }

    /**
     * Setter only; no getter exists in this class, so the parent link can be set but not read
     * through this type.
     */
    @JSONField(serialize = false)
    public void setParentCategory(ProductCategoryData parentCategory) {
        this.parentCategory = parentCategory;
    }

    @JSONField(serialize = false)
    public ArrayList<ProductCategoryData> getCategoryDatas() {
        return categoryDatas;
    }

    @JSONField(serialize = false)
    public ArrayList<ProductData> getProductDatas() {
        return productDatas;
    }

    @JSONField(serialize = false)
    public boolean isClick() {
        return click;
    }

    public void setClick(boolean click) {
        this.click = click;
    }

    @JSONField(serialize = false)
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Takes the synced values of the same category; children, sub-categories and products stay.
     */
    public void syncProductCategoryData(ProductCategoryData data) {
        // Updates this object field by field instead of replacing it, so anything already holding
        // it keeps a current copy; moduleList becomes the very list held by data, not a copy.
        setName(data.getName());
        setParentId(data.getParentId());
        setSort(data.getSort());
        setModuleList(data.getModuleList());
        setIsDelete(data.getIsDelete());
        setUpdateTime(data.getUpdateTime());
    }

    @Override
    public int compareTo(ProductCategoryData another) {
        // Integer.compare avoids the overflow a subtraction could hit. For example sort 1 against
        // 2 gives a negative result, and at equal sort 3 the ids 7 and 4 order as 4 then 7.
        if (sort != another.getSort()) {
            return Integer.compare(sort, another.getSort());
        }
        return Long.compare(getId(), another.getId());
    }
}
