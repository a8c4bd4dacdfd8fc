/*
 * Carries the member recharge setting rows of one sync; the setter keeps the list reference it is
 * given and the getter returns that reference, or null if nothing was set.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberRechargeSettingData;

import java.util.ArrayList;

/**
 * Rows of MemberRechargeSettingData pushed by the server to sync.
 */
public class SyncRechargeSetting {
    private ArrayList<MemberRechargeSettingData> dataArrayList;

    public ArrayList<MemberRechargeSettingData> getDataArrayList() {
        return dataArrayList;
    }

    public void setDataArrayList(ArrayList<MemberRechargeSettingData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
