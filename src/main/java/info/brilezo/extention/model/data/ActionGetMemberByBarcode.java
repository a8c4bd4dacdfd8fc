/*
 * Pairs the barcode and username strings of a member lookup with the member row found for them.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;

/**
 * Request and reply of a member lookup by payment barcode.
 */
public class ActionGetMemberByBarcode {
    private String barcode;
    private String username;
    /**
     * Null until setMemberData is called, so reading it before the reply is filled gives null.
     */
    private MemberInfoData memberData;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }
}
