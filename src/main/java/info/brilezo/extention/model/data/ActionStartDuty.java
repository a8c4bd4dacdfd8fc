/*
 * Records the start of a duty shift: the cashbox record, the work record, a back amount and an
 * account string, plus a success flag and a message. setSubbranchCashboxData, setSuccess and
 * setMessage return this for chaining; the others return void.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.SubbranchCashboxData;
import info.brilezo.extention.model.table.WorkRecordData;

public class ActionStartDuty {
    private SubbranchCashboxData subbranchCashboxData;
    private WorkRecordData workRecordData;
    /**
     * False until setSuccess is called.
     */
    private boolean success;
    private String message;
    /**
     * Kept as a string rather than a number and null until set, unlike the "0.00" defaults in
     * ActionPreCheckout.
     */
    private String backAmount;
    private String account;

    public SubbranchCashboxData getSubbranchCashboxData() {
        return subbranchCashboxData;
    }

    public ActionStartDuty setSubbranchCashboxData(SubbranchCashboxData subbranchCashboxData) {
        this.subbranchCashboxData = subbranchCashboxData;
        return this;
    }

    public WorkRecordData getWorkRecordData() {
        return workRecordData;
    }

    public void setWorkRecordData(WorkRecordData workRecordData) {
        this.workRecordData = workRecordData;
    }


    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionStartDuty setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionStartDuty setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
