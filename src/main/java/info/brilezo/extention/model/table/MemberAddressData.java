/*
 * Declares a member's delivery address row as four separate strings (province, city, district,
 * street address) on the CateTableData base, built with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

/**
 * Delivery address of a member.
 */
public class MemberAddressData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MemberAddressData.class);

    /**
     * The four parts are never joined in this class; any full address text must be assembled by
     * the caller, and each part is null until set.
     */
    private String province;
    private String city;
    private String district;
    private String address;

    public MemberAddressData() {
        super(reflection);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
