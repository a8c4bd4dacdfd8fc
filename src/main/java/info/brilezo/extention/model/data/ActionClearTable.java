/*
 * Describes clearing a table: the table, a sub-nickname, the authorizing person, a reason, a
 * product amount and a result message. It implements Serializable without an explicit
 * serialVersionUID, so Java derives one from the class shape. Adding, removing or renaming fields
 * therefore changes that id, and older serialized forms can no longer be read.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.io.Serializable;
import java.math.BigDecimal;

public class ActionClearTable implements Serializable{

    private SubbranchTableData tableData;
    /**
     * This string and the next two start empty rather than null, so they can be concatenated or
     * compared before being set.
     */
    private String subNickname = "";
    private String authorizedPerson = "";
    private String clearReason = "";
    /**
     * Starts at the shared BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO constant instead of null, so
     * arithmetic on getProductAmount works before any set.
     */
    private BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private String message;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionClearTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getSubNickname() {
        return subNickname;
    }

    public void setSubNickname(String subNickname) {
        this.subNickname = subNickname;
    }

    public String getAuthorizedPerson() {
        return authorizedPerson;
    }

    public void setAuthorizedPerson(String authorizedPerson) {
        this.authorizedPerson = authorizedPerson;
    }

    public String getClearReason() {
        return clearReason;
    }

    public void setClearReason(String clearReason) {
        this.clearReason = clearReason;
    }

    public BigDecimal getProductAmount() {
        return productAmount;
    }

    public void setProductAmount(BigDecimal productAmount) {
        this.productAmount = productAmount;
    }

    public String getMessage() {
        return message;
    }

    public ActionClearTable setMessage(String message) {
        this.message = message;
        return this;
    }
}
