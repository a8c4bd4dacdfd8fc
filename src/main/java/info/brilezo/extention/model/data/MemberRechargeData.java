/*
 * Holds a member's recharge summary as three text totals, remaining, base and gift, each starting
 * as an empty string. It also holds a list of RechargeDetial entries that stays null until
 * setRechargeDetialList is called.
 */
package info.brilezo.extention.model.data;

import java.util.ArrayList;

public class MemberRechargeData {
    private String remainTotal = "";
    private String baseTotal = "";
    private String giftTotal = "";
    private ArrayList<RechargeDetial> rechargeDetialList;

    public String getRemainTotal() {
        return remainTotal;
    }

    public void setRemainTotal(String remainTotal) {
        this.remainTotal = remainTotal;
    }

    public String getBaseTotal() {
        return baseTotal;
    }

    public void setBaseTotal(String baseTotal) {
        this.baseTotal = baseTotal;
    }

    public String getGiftTotal() {
        return giftTotal;
    }

    public void setGiftTotal(String giftTotal) {
        this.giftTotal = giftTotal;
    }

    /**
     * Returns null until a list is set; the setter keeps the caller's list, not a copy.
     */
    public ArrayList<RechargeDetial> getRechargeDetialList() {
        return rechargeDetialList;
    }

    public void setRechargeDetialList(ArrayList<RechargeDetial> rechargeDetialList) {
        this.rechargeDetialList = rechargeDetialList;
    }
}
