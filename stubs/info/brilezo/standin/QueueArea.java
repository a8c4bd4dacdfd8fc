/* Stand-in for the restaurant's server program (another host, not available): the queue (lineup)
 * numbers of walk-in parties. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.data.BrilezoTranslateData;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;


/**
 * Collection queueOrders (QueueOrderData: codePrefix, code, tableType, peopleCount, phone, status 1
 * queuing / 2 seated / 3 skipped, fromType 1 terminal / 2 phone / 3 WeChat), numbered per table
 * type (queueTables) and day. Every change is pushed as 2223 {dataArrayList}. 22001 (today's
 * numbers) is answered by StartupArea.
 */
public class QueueArea extends StandInArea {

    public QueueArea(StandInState state) {
        super(state);
    }

    /** All queue numbers, or those of the date and prefix asked for ("%" or none: any). */
    @BrilezoReadLogic(22002)
    public void allQueueOrders(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        String date = action.getString("date");
        String prefix = action.getString("codePrefix");
        action.put("queueOrderDataArrayList", state.select("queueOrders", q -> (date == null || q.getString("createTime").startsWith(date))
                && (prefix == null || "%".equals(prefix) || prefix.equals(q.getString("codePrefix")))));
        action.put("success", true);
        reply(worker, request, action);
    }

    /**
     * Takes the next number of the table type named curTableType for a party of count, and prints
     * its ticket on the printer at ip when print is set and ip is not empty (else the terminal
     * prints, by the ip convention).
     */
    @BrilezoReadLogic(22003)
    public void takeNumber(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> types = state.select("queueTables", t -> t.getIntValue("isDelete") != 1
                && t.getString("tableType").equals(action.getString("curTableType")));
        if (types.isEmpty()) {
            action.put("success", false);
            action.put("message", "没有该排队餐台类型");
            reply(worker, request, action);
            return;
        }
        String prefix = types.get(0).getString("codePrefix");
        List<JSONObject> today = today(prefix);
        int code = 0;
        int waiting = 0;
        for (JSONObject order : today) {
            code = Math.max(code, order.getIntValue("code"));
            waiting += order.getIntValue("status") == 1 ? 1 : 0;
        }
        JSONObject order = new JSONObject();
        order.put("id", 0);
        order.put("subbranchId", state.object("subbranch").getLongValue("id"));
        order.put("codePrefix", prefix);
        order.put("code", code + 1);
        order.put("tableType", types.get(0).getString("tableType"));
        order.put("peopleCount", action.getIntValue("count"));
        order.put("phone", action.getString("phone") == null ? "" : action.getString("phone"));
        order.put("status", 1);
        order.put("fromType", 1);
        order = state.add("queueOrders", order);
        pushAll(2223, sync(List.of(order)));
        String ip = action.getString("ip") == null ? "" : action.getString("ip");
        if (action.getBooleanValue("print") && !ip.isEmpty()) {
            printTicket(ip, order, waiting);
        }
        action.put("ip", ip);
        action.put("success", true);
        action.put("message", String.format("取号成功：%s%s", prefix, code + 1));
        reply(worker, request, action);
    }

    /**
     * Action 1 calls a queuing number (no change), 2 seats it, 3 skips it. A number that is not
     * queuing any more comes back with action 0 and the reason in message.
     */
    @BrilezoReadLogic(2140)
    public void operate(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("queueOrderData");
        JSONObject order = sent == null ? null : state.find("queueOrders", sent.getLongValue("id"));
        int code = action.getIntValue("action");
        if (order == null || order.getIntValue("status") != 1 || code < 1 || code > 3) {
            action.put("action", 0);
            action.put("success", false);
            action.put("message", order == null ? "该排队号不存在" : "该排队号已不在排队中");
            reply(worker, request, action);
            return;
        }
        String number = order.getString("codePrefix") + order.getIntValue("code");
        if (code != 1) {
            order.put("status", code);
            order.put("updateTime", state.now());
            pushAll(2223, sync(List.of(order)));
        }
        action.put("queueOrderData", order);
        action.put("success", true);
        action.put("message", String.format(code == 1 ? "正在叫号：%s" : code == 2 ? "%s号已入座" : "%s号已过号", number));
        reply(worker, request, action);
    }

    /** Today's numbers of the prefix. */
    private List<JSONObject> today(String prefix) {
        String date = state.now().substring(0, 10);
        return state.select("queueOrders", q -> q.getString("createTime").startsWith(date) && prefix.equals(q.getString("codePrefix")));
    }

    /** The ticket from the "queue" print template (the keys of CatePrinterManager.startQueue). */
    private void printTicket(String ip, JSONObject order, int waitCount) {
        JSONObject subbranch = state.object("subbranch");
        HashMap<String, String> values = new HashMap<>();
        values.put("subbranchName", subbranch.getString("businessName"));
        values.put("code", order.getString("codePrefix") + order.getIntValue("code"));
        values.put("tableType", order.getString("tableType"));
        values.put("peopleCount", order.getString("peopleCount"));
        values.put("phone", order.getString("phone"));
        values.put("waiteCount", String.valueOf(waitCount));
        values.put("address", subbranch.getString("address"));
        values.put("telephone", subbranch.getString("telephone"));
        try {
            values.put("createTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("createTime")).getTime()));
        } catch (ParseException e) {
            System.err.println("stand-in: queue ticket without its time: " + e);
        }
        print(ip, "queue", new BrilezoTranslateData(values, null));
    }
}
