/* Stand-in for the restaurant's server program (another host, not available): the shifts (work
 * records) of the staff. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

/**
 * 24022 starts the shift of the account logged in on the connection: the work record the
 * terminal sends is stored on duty (handoverStatus 1) and comes back with success set.
 */
public class ShiftArea extends StandInArea {

    public ShiftArea(StandInState state) {
        super(state);
    }

    @BrilezoReadLogic(24022)
    public void onDuty(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject staff = state.staffOf(worker);
        JSONObject record = action.getJSONObject("workRecordData");
        boolean success = staff != null && record != null && state.onDuty(staff) == null;
        if (success) {
            record.put("id", 0);
            record.put("userId", staff.getLongValue("id"));
            record.put("handoverStatus", 1);
            action.put("workRecordData", state.add("workRecords", record));
        }
        action.put("success", success);
        action.put("message", success ? "上班成功" : "当前账号已在班上或未登录");
        reply(worker, request, action);
    }
}
