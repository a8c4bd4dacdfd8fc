/* Stand-in for the restaurant's server program (another host, not available): the takeout orders
 * (taken at the counter or on the phone, or online orders to accept), their status, tickets and
 * refunds. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.data.BrilezoTranslateData;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Orders in OrderStore, moduleKey "takeOut", with the customer (nickname, telephone, address), the
 * delivery time (bookingTime), freight and packageAmount. deliverStatus: 1 waiting for the shop to
 * accept (an online order), 2 accepted, 3 refused, 4 completed, 5 cancelled, 6 on its way. Every
 * takeout order has a paid trade (tradeId): online orders are paid when made, counter orders are
 * paid in cash on delivery. A shift counts an order's trade once the order is taken, accepted or
 * completed on it (workRecordId).
 */
public class TakeoutArea extends StandInArea {

    /** What the terminal sends of a counter order besides its dishes. */
    private static final String[] CUSTOMER = {"nickname", "telephone", "address", "bookingTime", "freight", "packageAmount", "remark"};

    private final OrderStore store;

    public TakeoutArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
        // seeded takeout orders without a delivery time are due an hour after they were made
        for (JSONObject order : state.select(OrderStore.ORDERS, o -> "takeOut".equals(o.getString("moduleKey")) && o.get("bookingTime") == null)) {
            order.put("bookingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(OrderStore.millis(order.getString("createTime")) + 3600000L)));
        }
    }

    /**
     * A counter or phone order: the customer, delivery time, fees and remark of orderInfoData and
     * the dishes of orderDetailDataList, stored accepted (deliverStatus 2) under new ids, on the
     * shift sent or the staff's shift, with a cash trade for what the dishes, freight and package
     * fee come to. The ticket prints here when the terminal names a printer other than its own.
     * Answer: ordered, message, ip, orderInfoData (with its dishes), orderTrade.
     */
    @BrilezoReadLogic(2110)
    public void takeOrder(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject staff = state.staffOf(worker);
        JSONObject sent = action.getJSONObject("orderInfoData");
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        String refused = dishes.isEmpty() ? "请先点餐"
                : sent == null || blank(sent, "nickname") || blank(sent, "telephone") || blank(sent, "address") ? "客户信息不完整" : null;
        if (refused == null) {
            JSONObject order = store.newOrder("takeOut", staff, null);
            for (String key : CUSTOMER) {
                order.put(key, sent.get(key));
            }
            if (sent.getLongValue("workRecordId") != 0) {
                order.put("workRecordId", sent.getLongValue("workRecordId"));
            }
            store.addDetails(order, dishes, staff);
            BigDecimal total = OrderStore.amount(order, "payableAmount").add(OrderStore.amount(order, "freight"))
                    .add(OrderStore.amount(order, "packageAmount"));
            JSONObject trade = new JSONObject();
            trade.put("moduleKey", "takeOut");
            trade.put("workRecordId", order.getLongValue("workRecordId"));
            trade.put("userId", order.getLongValue("userId"));
            trade.put("userName", order.getString("username"));
            trade.put("tradeStatus", 1);
            trade.put("payStatus", 3);
            trade.put("productCount", order.getIntValue("productCount"));
            trade.put("productRealAmount", OrderStore.amount(order, "payableAmount"));
            trade.put("freight", OrderStore.amount(order, "freight"));
            trade.put("packageAmount", OrderStore.amount(order, "packageAmount"));
            for (String key : new String[] {"payableAmount", "incomeAmount", "receiveAmount", "paidAmount"}) {
                trade.put(key, total);
            }
            trade.put("payTypeList", "cash");
            trade = state.add(OrderStore.TRADES, trade);
            JSONObject line = new JSONObject();
            line.put("tradeId", trade.getLongValue("id"));
            line.put("payType", "cash");
            line.put("amount", total);
            line.put("cashType", 1);
            line.put("moduleKey", "takeOut");
            line = state.add(OrderStore.TRADE_DETAILS, line);
            order.put("tradeId", trade.getLongValue("id"));
            order.put("payStatus", 3);
            order.put("incomeAmount", total);
            store.pushOrders(order);
            store.pushTrades(trade);
            pushAll(2214, sync(List.of(line)));
            if (!local(ip(action))) {
                printTicket(ip(action), order, trade);
            }
            action.put("orderInfoData", store.withDetails(order));
            action.put("orderTrade", trade);
        }
        action.put("ordered", refused == null);
        action.put("message", refused == null ? "外卖下单成功" : refused);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * A takeout or self-pickup order's status: actionCode 1 accepts a waiting order (→ 2), 2
     * refuses it (→ 3), 4 cancels one that is not refused or cancelled (→ 5), 5 completes an
     * accepted or delivering one (→ 4). Accepting puts the order and its trade on the shift sent,
     * completing does when they have none; refusing and cancelling cancel the order (orderStatus 3) and
     * its trade (tradeStatus 5 refused, 3 cancelled), its payment going back. No answer: the
     * terminals get 2212 and 2211.
     */
    @BrilezoReadLogic(2115)
    public void status(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        int code = action.getIntValue("actionCode");
        int status = order == null ? 0 : order.getIntValue("deliverStatus");
        boolean allowed = order != null && (code == 1 || code == 2 ? status == 1
                : code == 4 ? status != 3 && status != 5 : code == 5 && (status == 2 || status == 6));
        if (!allowed) {
            System.err.println("stand-in: takeout status " + code + " refused for order " + (sent == null ? null : sent.get("id")));
            return;
        }
        JSONObject trade = store.trade(order.getLongValue("tradeId"));
        order.put("deliverStatus", code == 1 ? 2 : code == 2 ? 3 : code == 4 ? 5 : 4);
        if (code == 1 || code == 5) {
            long shift = action.getLongValue("workRecordId");
            if (shift != 0 && (code == 1 || order.getLongValue("workRecordId") == 0)) {
                order.put("workRecordId", shift);
            }
            if (shift != 0 && trade != null && (code == 1 || trade.getLongValue("workRecordId") == 0)) {
                trade.put("workRecordId", shift);
            }
            order.put("orderStatus", code == 5 ? 1 : order.getIntValue("orderStatus"));
        } else {
            order.put("orderStatus", 3);
            if (trade != null) {
                trade.put("tradeStatus", code == 2 ? 5 : 3);
            }
        }
        order.put("updateTime", state.now());
        store.pushOrders(order);
        if (trade != null) {
            trade.put("updateTime", state.now());
            store.pushTrades(trade);
        }
    }

    /**
     * Prints the ticket of a takeout order on the printer the terminal names, or on the branch's
     * first printer when it names none (the terminal gets no answer to print from).
     */
    @BrilezoReadLogic(2125)
    public void printOrder(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        JSONObject trade = order == null ? null : store.trade(order.getLongValue("tradeId"));
        List<JSONObject> printers = state.live("printers");
        String ip = !ip(action).isEmpty() ? ip(action) : printers.isEmpty() ? "" : printers.get(0).getString("ip");
        if (trade != null && !ip.isEmpty()) {
            printTicket(ip, order, trade);
        }
    }

    /** Today's orders of the module and those of it waiting to be accepted. Answer: moduleKey, todayCount, unDealWithCount. */
    @BrilezoReadLogic(3017)
    public void count(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        String module = action.getString("moduleKey") == null ? "" : action.getString("moduleKey");
        String today = state.now().substring(0, 10);
        action.put("moduleKey", module);
        action.put("todayCount", state.select(OrderStore.ORDERS, o -> module.equals(o.getString("moduleKey"))
                && OrderStore.text(o, module.equals("selfTake") ? "bookingTime" : "createTime").startsWith(today)).size());
        action.put("unDealWithCount", state.select(OrderStore.ORDERS, o -> module.equals(o.getString("moduleKey"))
                && (module.equals("selfTake") ? TakeSelfArea.undealt(o) : o.getIntValue("deliverStatus") == 1)).size());
        reply(worker, request, action);
    }

    /** Whether a 2117 request gives back dishes of a takeout order, refunding refundAmount (TakeoutOrderFoodBackController). */
    static boolean isRefund(OrderStore store, JSONObject action) {
        JSONObject table = action.getJSONObject("tableData");
        JSONObject sent = table == null ? null : table.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        return order != null && "takeOut".equals(order.getString("moduleKey")) && OrderStore.amount(action, "refundAmount").signum() > 0;
    }

    /**
     * 2117 for a takeout order (isRefund): its dishes' applyCancelCount are given back with their
     * reasons and refundAmount is paid back the way the order was paid (payModelData, else the
     * trade's first pay type), as a refund line (cashType 4) that lowers the trade's income. The
     * receipt prints here when the terminal names a printer other than its own. Answer as a
     * checkout: success, message, ip, orderInfoData, orderDetailDataArrayList, orderTradeData,
     * orderTradeDetailDataArrayList, refundAmount.
     */
    void refund(BrilezoServerWorker worker, BrilezoSocketData<String> request, JSONObject action) {
        JSONObject order = store.order(action.getJSONObject("tableData").getJSONObject("orderInfoData").getLongValue("id"));
        JSONObject trade = store.trade(order.getLongValue("tradeId"));
        BigDecimal refund = OrderStore.amount(action, "refundAmount");
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataArrayList"));
        dishes.removeIf(d -> d.getLongValue("orderId") != order.getLongValue("id"));
        int status = order.getIntValue("deliverStatus");
        String refused = trade == null || trade.getIntValue("tradeStatus") != 1 || status == 3 || status == 5 ? "该订单不能退款"
                : refund.compareTo(OrderStore.amount(trade, "incomeAmount")) > 0 ? "退款金额不能大于实收金额"
                : store.returnDishes(dishes) == 0 ? "请选择退菜菜品并设置退菜数量" : null;
        if (refused == null) {
            JSONObject model = action.getJSONObject("payModelData");
            JSONObject line = new JSONObject();
            line.put("tradeId", trade.getLongValue("id"));
            line.put("payType", model != null && !blank(model, "payType") ? model.getString("payType") : trade.getString("payTypeList").split(",")[0]);
            line.put("amount", refund);
            line.put("cashType", 4);
            line.put("moduleKey", "takeOut");
            line = state.add(OrderStore.TRADE_DETAILS, line);
            trade.put("incomeAmount", OrderStore.amount(trade, "incomeAmount").subtract(refund));
            trade.put("updateTime", state.now());
            order.put("incomeAmount", trade.get("incomeAmount"));
            store.pushOrders(order);
            store.pushTrades(trade);
            pushAll(2214, sync(List.of(line)));
            if (!local(ip(action))) {
                store.print(ip(action), store.receipt(trade));
            }
            JSONObject shown = order.clone();
            shown.put("orderDetailDatas", new ArrayList<>());
            action.put("orderInfoData", shown);
            action.put("orderDetailDataArrayList", store.details(order.getLongValue("id")));
            action.put("orderTradeData", trade);
            action.put("orderTradeDetailDataArrayList", state.select(OrderStore.TRADE_DETAILS, d -> d.getLongValue("tradeId") == trade.getLongValue("id")));
            action.put("refundAmount", OrderStore.money(refund));
        }
        action.put("success", refused == null);
        action.put("message", refused == null ? "退款成功" : refused);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /** The takeout ticket from the "take_out_total_order" print template (the keys of CatePrinterManager.printTakeOutOrder). */
    private void printTicket(String ip, JSONObject order, JSONObject trade) {
        JSONObject subbranch = state.object("subbranch");
        HashMap<String, String> values = new HashMap<>();
        values.put("takeoutType", "外卖");
        values.put("dailySerialNumber", OrderStore.text(order, "dailySerialNumber"));
        values.put("subbranchName", subbranch.getString("businessName"));
        values.put("orderNumber", order.getString("id"));
        values.put("createTime", String.valueOf(OrderStore.millis(order.getString("createTime"))));
        values.put("bookTime", String.valueOf(OrderStore.millis(order.getString("bookingTime"))));
        values.put("packageAmount", OrderStore.money(OrderStore.amount(order, "packageAmount")));
        values.put("freight", OrderStore.money(OrderStore.amount(order, "freight")));
        ArrayList<BrilezoTranslateData> dishes = new ArrayList<>();
        int count = 0;
        for (JSONObject detail : store.details(order.getLongValue("id"))) {
            if (detail.getLongValue("packageId") != 0 || detail.getIntValue("count") <= 0) {
                continue;
            }
            HashMap<String, String> dish = new HashMap<>();
            dish.put("dishName", OrderStore.text(detail, "productName"));
            dish.put("count", detail.getString("count"));
            dish.put("allPrice", OrderStore.money(OrderStore.amount(detail, "trueAmount")));
            dishes.add(new BrilezoTranslateData(dish, null));
            count += detail.getIntValue("count");
        }
        values.put("orderCount", String.valueOf(count));
        values.put("totalPrice", OrderStore.money(OrderStore.amount(order, "payableAmount").add(OrderStore.amount(order, "freight"))
                .add(OrderStore.amount(order, "packageAmount"))));
        values.put("payableAmount", OrderStore.money(OrderStore.amount(trade, "payableAmount")));
        List<String> payNames = new ArrayList<>();
        for (String type : OrderStore.text(trade, "payTypeList").split(",")) {
            payNames.add(state.payName(type, type));
        }
        values.put("payType", String.join(",", payNames));
        values.put("remark", OrderStore.text(order, "remark"));
        values.put("nickname", OrderStore.text(order, "nickname"));
        values.put("takeoutTelephone", OrderStore.text(order, "telephone"));
        values.put("takeoutAddress", OrderStore.text(order, "address"));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        lists.put("dishList", dishes);
        print(ip, "take_out_total_order", new BrilezoTranslateData(values, lists));
    }
}
