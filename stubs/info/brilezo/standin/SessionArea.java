/* Stand-in for the restaurant's server program (another host, not available): the store notices of
 * the home screen. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.List;

/**
 * 2137 marks a notice (collection notices, sent to the terminal by 2027) handled by the account
 * logged in on the connection: read, with that account's id and name. There is no answer; every
 * logged-in terminal gets the stored notice in a 2222 sync, also when someone had handled it
 * already, so the terminal that asked shows who did.
 */
public class SessionArea extends StandInArea {

    public SessionArea(StandInState state) {
        super(state);
    }

    @BrilezoReadLogic(2137)
    public void noticeHandled(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject sent = json(request).getJSONObject("noticeData");
        JSONObject staff = state.staffOf(worker);
        JSONObject notice = sent == null ? null : state.find("notices", sent.getLongValue("id"));
        if (staff == null || notice == null) {
            return;
        }
        if (notice.getLongValue("userId") == 0) {
            JSONObject handled = new JSONObject();
            handled.put("id", notice.getLongValue("id"));
            handled.put("isRead", 1);
            handled.put("userId", staff.getLongValue("id"));
            handled.put("userName", staff.getString("realName"));
            state.update("notices", handled);
        }
        pushAll(2222, sync(List.of(notice)));
    }
}
