/*
 * Carries the outcome of an operation: a success flag, a message that starts as the empty string,
 * an int code and an optional table object that starts null.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchTableData;

public class CallBackResult {

    private boolean success;
    private String message = "";
    private int what;
    private SubbranchTableData tableData = null;

    public boolean isSuccess() {
        return success;
    }

    /**
     * setSuccess and setMessage return this, so they chain as new
     * CallBackResult().setSuccess(false).setMessage("..."); setWhat and setTableData return void
     * and end a chain.
     */
    public CallBackResult setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public CallBackResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public int getWhat() {
        return what;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
    }
}
