/*
 * Carries a credit user action: name, phone and remark inputs, the affected CreditUserData, a list
 * of query results, separate flags for add and update success, and a message.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CreditUserData;

import java.util.ArrayList;

public class ActionCreditUser {

    /**
     * These four strings start empty rather than null, so reads before any set return "".
     */
    private String name = "";
    private String phone = "";
    private String remark = "";
    private String message = "";
    private CreditUserData creditUser;
    /**
     * Null until setQueryDataList runs, so a caller that iterates it has to check for null first.
     */
    private ArrayList<CreditUserData> queryDataList;

    public boolean isUpdateSuccess() {
        return isUpdateSuccess;
    }

    public void setUpdateSuccess(boolean updateSuccess) {
        isUpdateSuccess = updateSuccess;
    }

    /**
     * Set to false explicitly; isAddSuccess below gets the same false from Java's default for
     * boolean.
     */
    private boolean isUpdateSuccess=false;

    private boolean isAddSuccess;

    public void setAddSuccess(boolean isAddSuccess) {
        this.isAddSuccess = isAddSuccess;
    }

    public boolean isAddSuccess() {
        return isAddSuccess;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CreditUserData getCreditUser() {
        return creditUser;
    }

    public void setCreditUser(CreditUserData creditUser) {
        this.creditUser = creditUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public ArrayList<CreditUserData> getQueryDataList() {
        return queryDataList;
    }

    public void setQueryDataList(ArrayList<CreditUserData> queryDataList) {
        this.queryDataList = queryDataList;
    }
}
