/* Stand-in for the restaurant's server program (another host, not available): the data a terminal
 * loads before and after logging in, up to 2021. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start-up chain (1001, 1003, 1006, then 2002 ... 2021 after the login), each answer read from
 * the state's collections. Collections used: floors, tables, orders, orderDetails (orderId),
 * trades, tradeDetails (tradeId), workRecords, queueOrders, and the plain lists named below.
 */
public class StartupArea extends StandInArea {

    public StartupArea(StandInState state) {
        super(state);
    }

    @BrilezoReadLogic(1001)
    public void subbranch(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.object("subbranch"));
    }

    @BrilezoReadLogic(1003)
    public void setting(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.object("setting"));
    }

    @BrilezoReadLogic(1006)
    public void staff(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("staff"));
    }

    @BrilezoReadLogic(2002)
    public void floors(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("floors"));
    }

    @BrilezoReadLogic(24028)
    public void coupons(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("coupons"));
    }

    @BrilezoReadLogic(2001)
    public void reasons(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("reasons"));
    }

    /** Tables in pages, each with its open order (orderId), and the details of those orders. */
    @BrilezoReadLogic(2003)
    public void tables(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject page = page(state.live("tables"), json(d), "subbranchTableDataArrayList");
        List<JSONObject> tables = new ArrayList<>();
        List<JSONObject> details = new ArrayList<>();
        for (JSONObject table : page.getJSONArray("subbranchTableDataArrayList").toJavaList(JSONObject.class)) {
            JSONObject order = state.find("orders", table.getLongValue("orderId"));
            if (order != null) {
                table = table.clone();
                table.put("orderInfoData", order);
                details.addAll(state.select("orderDetails", r -> r.getLongValue("orderId") == order.getLongValue("id")));
            }
            tables.add(table);
        }
        page.put("subbranchTableDataArrayList", tables);
        page.put("orderDetailDataArrayList", details);
        reply(w, d, page);
    }

    @BrilezoReadLogic(2006)
    public void categories(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("categories"));
    }

    @BrilezoReadLogic(2005)
    public void products(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, page(state.live("products"), json(d), "productDataArrayList"));
    }

    @BrilezoReadLogic(2004)
    public void productMethods(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("productMethods"));
    }

    @BrilezoReadLogic(2008)
    public void productMakes(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("productMakes"));
    }

    @BrilezoReadLogic(2007)
    public void buyers(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("buyers"));
    }

    @BrilezoReadLogic(2016)
    public void payModels(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("payModels"));
    }

    @BrilezoReadLogic(23001)
    public void memberLevels(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("memberLevels"));
    }

    @BrilezoReadLogic(23003)
    public void rechargeSettings(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("rechargeSettings"));
    }

    @BrilezoReadLogic(2011)
    public void notifies(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("notifies"));
    }

    @BrilezoReadLogic(2027)
    public void notices(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("notices"));
    }

    @BrilezoReadLogic(2028)
    public void queueTables(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("queueTables"));
    }

    /** The logged-in account's shift on duty, or null. */
    @BrilezoReadLogic(1005)
    public void workRecord(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.onDuty(state.staffOf(w)));
    }

    /** Orders in pages: those of the shift asked for, or all without one. */
    @BrilezoReadLogic(21001)
    public void orders(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject request = json(d);
        long workRecordId = request.getLongValue("workrecordId");
        JSONObject page = page(state.select("orders", o -> workRecordId == 0 || o.getLongValue("workRecordId") == workRecordId),
                request, "orderlist");
        page.put("workrecordId", workRecordId);
        page.put("detailMapList", detailMap(page.getJSONArray("orderlist").toJavaList(JSONObject.class), "orderDetails", "orderId"));
        reply(w, d, page);
    }

    @BrilezoReadLogic(21002)
    public void trades(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject answer = new JSONObject();
        answer.put("tradeDatas", state.list("trades"));
        answer.put("detailMapList", detailMap(state.list("trades"), "tradeDetails", "tradeId"));
        reply(w, d, answer);
    }

    /** The trades of the given orders (those on the re-checkout floor). */
    @BrilezoReadLogic(24010)
    public void recheckoutTrades(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject request = json(d);
        Set<Long> tradeIds = new HashSet<>();
        if (request.getJSONArray("orderInfoDatas") != null) {
            for (JSONObject order : request.getJSONArray("orderInfoDatas").toJavaList(JSONObject.class)) {
                tradeIds.add(order.getLongValue("tradeId"));
            }
        }
        List<JSONObject> trades = state.select("trades", t -> tradeIds.contains(t.getLongValue("id")));
        request.put("tradeDatas", trades);
        request.put("detailMapList", detailMap(trades, "tradeDetails", "tradeId"));
        reply(w, d, request);
    }

    /** The queue numbers of the date asked for, of one prefix or of all ("%"). */
    @BrilezoReadLogic(22001)
    public void queueOrders(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject request = json(d);
        String date = request.getString("date");
        String prefix = request.getString("codePrefix");
        request.put("queueOrderDataArrayList", state.select("queueOrders", q -> q.getString("createTime").startsWith(date)
                && ("%".equals(prefix) || q.getString("codePrefix").equals(prefix))));
        reply(w, d, request);
    }

    @BrilezoReadLogic(24001)
    public void secondKillActivities(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("secondKillActivities"));
    }

    @BrilezoReadLogic(24002)
    public void secondKillProducts(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("secondKillProducts"));
    }

    @BrilezoReadLogic(24003)
    public void secondKillRecords(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("secondKillRecords"));
    }

    @BrilezoReadLogic(24004)
    public void luckyDrawActivities(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("luckyDrawActivities"));
    }

    @BrilezoReadLogic(24005)
    public void luckyDrawProducts(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("luckyDrawProducts"));
    }

    @BrilezoReadLogic(24006)
    public void luckyDrawRecords(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("luckyDrawRecords"));
    }

    @BrilezoReadLogic(2034)
    public void printers(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("printers"));
    }

    /** The print templates by type name. */
    @BrilezoReadLogic(24007)
    public void printTemplates(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject templateMap = new JSONObject();
        for (JSONObject template : state.live("printTemplates")) {
            templateMap.put(template.getString("typeName"), template);
        }
        JSONObject answer = new JSONObject();
        answer.put("templateMap", templateMap);
        reply(w, d, answer);
    }

    @BrilezoReadLogic(2035)
    public void productPrices(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, page(state.live("productPrices"), json(d), "dataArrayList"));
    }

    @BrilezoReadLogic(2036)
    public void marketDiscounts(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("marketDiscounts"));
    }

    @BrilezoReadLogic(2038)
    public void creditUsers(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("creditUsers"));
    }

    @BrilezoReadLogic(2039)
    public void creditRecords(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.live("creditRecords"));
    }

    /**
     * Second-screen settings, their pictures (paths under files/) given as addresses on the HTTP
     * side; the terminal downloads them before it goes on.
     */
    @BrilezoReadLogic(24016)
    public void cashRegisterSettings(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        List<JSONObject> settings = new ArrayList<>();
        for (JSONObject setting : state.live("cashRegisterSettings")) {
            setting = setting.clone();
            if (!setting.getString("viceScreenLogo").isEmpty()) {
                setting.put("viceScreenLogo", StandInServer.fileUrl(setting.getString("viceScreenLogo")));
            }
            List<String> pictures = new ArrayList<>();
            for (String path : JSON.parseArray(setting.getString("viceScreenBg"), String.class)) {
                pictures.add(StandInServer.fileUrl(path));
            }
            setting.put("viceScreenBg", JSON.toJSONString(pictures));
            settings.add(setting);
        }
        reply(w, d, settings);
    }

    /** {workRecordId} of the logged-in account's shift on duty; {} when it has none. */
    @BrilezoReadLogic(24025)
    public void workRecordId(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        JSONObject record = state.onDuty(state.staffOf(w));
        JSONObject answer = new JSONObject();
        if (record != null) {
            answer.put("workRecordId", record.getLongValue("id"));
        }
        reply(w, d, answer);
    }

    /** The branch's checkout mode switches; the terminal opens its main pane on this answer. */
    @BrilezoReadLogic(2021)
    public void fastModel(BrilezoServerWorker w, BrilezoSocketData<String> d) {
        reply(w, d, state.object("fastModel"));
    }
}
