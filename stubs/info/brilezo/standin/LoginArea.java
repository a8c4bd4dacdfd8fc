/* Stand-in for the restaurant's server program (another host, not available): logging a terminal
 * in and out. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.List;

/**
 * 3 (account and password hash, or the card of a stored card login sent again on reconnect) and
 * 9 (staff card) log the connection in; 4 logs it out; 2026 is the account logged in on it. The
 * request comes back with logined and message set.
 */
public class LoginArea extends StandInArea {

    public LoginArea(StandInState state) {
        super(state);
    }

    @BrilezoReadLogic(3)
    public void login(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        ActionMessageLogin login = JSON.parseObject(request.getData(), ActionMessageLogin.class);
        if (login.getUsername() == null && login.getCard() != null) {
            cardLogin(worker, request);
            return;
        }
        List<JSONObject> staff = state.select("staff", s -> s.getIntValue("isDelete") != 1
                && s.getString("account").equals(login.getUsername()));
        if (staff.isEmpty()) {
            answer(worker, request, login, null, "账号不存在");
        } else if (!staff.get(0).getString("pwd").equals(login.getPassword())) {
            answer(worker, request, login, null, "密码错误");
        } else {
            answer(worker, request, login, staff.get(0), "登录成功");
        }
    }

    @BrilezoReadLogic(9)
    public void cardLogin(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        ActionMessageLogin login = JSON.parseObject(request.getData(), ActionMessageLogin.class);
        List<JSONObject> staff = state.select("staff", s -> s.getIntValue("isDelete") != 1
                && login.getCard() != null && login.getCard().equals(s.getString("card")));
        answer(worker, request, login, staff.isEmpty() ? null : staff.get(0), staff.isEmpty() ? "不存在该员工卡" : "登录成功");
    }

    @BrilezoReadLogic(4)
    public void logout(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        state.logout(worker);
        ActionMessageLogin login = request.getData() == null ? new ActionMessageLogin()
                : JSON.parseObject(request.getData(), ActionMessageLogin.class);
        login.setLogined(false);
        login.setMessage("已退出登录");
        reply(worker, request, login);
    }

    @BrilezoReadLogic(2026)
    public void loggedInStaff(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        reply(worker, request, state.staffOf(worker));
    }

    /** The terminal's crash report (no answer). */
    @BrilezoReadLogic(10)
    public void crashReport(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        System.err.println("stand-in: terminal crash report " + request.getData());
    }

    private void answer(BrilezoServerWorker worker, BrilezoSocketData<String> request, ActionMessageLogin login,
            JSONObject staff, String message) {
        if (staff != null) {
            state.login(worker, staff);
        }
        login.setLogined(staff != null);
        login.setMessage(message);
        reply(worker, request, login);
    }
}
