/*
 * Search criteria for wallet records: a member id string that starts empty and an int record type
 * that stays 0 until set.
 */
package info.brilezo.extention.model.data;

public class ActionWalletRecordSearch {
    private String memberId = "";
    private int recordType;

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public int getRecordType() {
        return recordType;
    }
}
