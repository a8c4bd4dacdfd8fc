/*
 * Row type for one branch record, holding its number, business name, address and telephone as
 * plain properties. Every instance hands the class's single shared reflection to the CateTableData
 * constructor, and each property stays null until its setter is called.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * The branch (restaurant) this terminal belongs to.
 */
public class SubbranchData extends CateTableData {
    /**
     * Built once when the class loads, before any constructor can run, so super(reflection) always
     * receives this value; being static, it is shared by all rows.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(SubbranchData.class);

    /** Branch number, part of the id head of local ids */
    private String num;
    private String businessName;
    private String address;
    private String telephone;

    public SubbranchData() {
        super(reflection);
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
