/* Stand-in for the restaurant's server program (another host, not available): the self-pickup
 * orders (taken at the counter, or online orders to accept), their checkout, pickup, extension,
 * cancellation with refund, and tickets. Not part of the POS. */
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
 * Orders in OrderStore, moduleKey "selfTake", with the customer (nickname, telephone), the pickup
 * time (bookingTime, "yyyy-MM-dd HH:mm:ss"; a seeded "HH:mm:ss" is of today) and printCount; no
 * box fee (packageAmount), as the terminal leaves it out of what a self-pickup order comes to.
 * deliverStatus: 1 waiting for the shop to accept (an online order), 2 accepted and waiting to be
 * picked up, 3 refused, 4 picked up, 5 cancelled; payStatus 1 pay on pickup, 3 paid (tradeId).
 * Refusing, and cancelling an order that has no trade, are TakeoutArea's 2115; the lists are
 * EatInArea's 3016 (through matches) and the counts TakeoutArea's 3017. A shift (workRecordId)
 * counts an order's trade once it is checked out, accepted or picked up on it.
 */
public class TakeSelfArea extends StandInArea {

    private static final String MODULE = "selfTake";

    private final OrderStore store;

    public TakeSelfArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
        String today = state.now().substring(0, 10);
        for (JSONObject order : state.select(OrderStore.ORDERS, o -> MODULE.equals(o.getString("moduleKey")))) {
            if (OrderStore.text(order, "bookingTime").length() <= 8) {
                order.put("bookingTime", today + " " + OrderStore.text(order, "bookingTime"));
            }
        }
    }

    /**
     * A counter order: the customer, pickup time and remark of orderInfoData and the
     * dishes of orderDetailDataList, stored accepted (deliverStatus 2) and unpaid under new ids,
     * on the shift sent or the staff's shift. Its ticket prints here when the terminal names a
     * printer other than its own. Answer: ordered, message, ip, orderInfoData (with its dishes),
     * orderDetailDataList.
     */
    @BrilezoReadLogic(21003)
    public void takeOrder(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject staff = state.staffOf(worker);
        JSONObject sent = action.getJSONObject("orderInfoData");
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        String refused = dishes.isEmpty() ? "请先点餐"
                : sent == null || blank(sent, "nickname") || blank(sent, "telephone") || sent.get("bookingTime") == null ? "取餐人信息不完整" : null;
        if (refused == null) {
            JSONObject order = store.newOrder(MODULE, staff, null);
            for (String key : new String[] {"nickname", "telephone", "remark"}) {
                order.put(key, sent.get(key));
            }
            order.put("bookingTime", time(sent.get("bookingTime")));
            order.put("printCount", 0);
            if (sent.getLongValue("workRecordId") != 0) {
                order.put("workRecordId", sent.getLongValue("workRecordId"));
            }
            store.addDetails(order, dishes, staff);
            store.pushOrders(order);
            if (!local(ip(action))) {
                printTicket(ip(action), order);
            }
            action.put("orderInfoData", store.withDetails(order));
            action.put("orderDetailDataList", store.details(order.getLongValue("id")));
        }
        action.put("ordered", refused == null);
        action.put("message", refused == null ? "自取下单成功" : refused);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * The self-pickup orders of the date asked for: timeType 0 those of the staff's shift, 1 made
     * on it, 2 to be picked up on it. Answer: the request with orderlist, detailMapList, tradeList
     * and tradeDetailMapList.
     */
    @BrilezoReadLogic(21004)
    public void load(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        int type = action.getIntValue("timeType");
        String date = OrderStore.text(action, "date");
        JSONObject shift = state.onDuty(state.staffOf(worker));
        List<JSONObject> orders = state.select(OrderStore.ORDERS, o -> MODULE.equals(o.getString("moduleKey")) && (type == 0
                ? shift != null && o.getLongValue("workRecordId") == shift.getLongValue("id")
                : OrderStore.text(o, type == 1 ? "createTime" : "bookingTime").startsWith(date)));
        List<JSONObject> trades = new ArrayList<>();
        for (JSONObject order : orders) {
            JSONObject trade = store.trade(order.getLongValue("tradeId"));
            if (trade != null && !trades.contains(trade)) {
                trades.add(trade);
            }
        }
        action.put("orderlist", orders);
        action.put("detailMapList", detailMap(orders, OrderStore.DETAILS, "orderId"));
        action.put("tradeList", trades);
        action.put("tradeDetailMapList", detailMap(trades, OrderStore.TRADE_DETAILS, "tradeId"));
        reply(worker, request, action);
    }

    /**
     * An operation on a self-pickup order (orderInfoData), refused (and logged) when its status
     * does not allow it. actionCode 1 checks an unpaid accepted order out in cash on the shift
     * sent (a trade of its dishes), its receipt printing; 2 cancels an order paid
     * (deliverStatus 2 or 4), paying amount back the way it was paid (refuondType 1) or in cash
     * (2) as a refund line; 3 moves the pickup time of an order not yet picked up to the
     * bookingTime sent; 4 prints its ticket and counts it (printCount); 5 prints its receipt;
     * 6 accepts a waiting order; 7 hands a paid accepted order over (picked up). Accepting and
     * picking up put the order and its trade on the staff's shift when they have none. Printing is
     * on the printer named (ip), else on the branch's first. No answer: the terminals get 2212,
     * 2211 and 2214.
     */
    @BrilezoReadLogic(24024)
    public void operate(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        int code = action.getIntValue("actionCode");
        JSONObject trade = order == null ? null : store.trade(order.getLongValue("tradeId"));
        if (order == null || !MODULE.equals(order.getString("moduleKey")) || !allowed(code, order, trade, action)) {
            System.err.println("stand-in: self-pickup operation " + code + " refused for order " + (sent == null ? null : sent.get("id")));
            return;
        }
        JSONObject duty = state.onDuty(state.staffOf(worker));
        long shift = action.getLongValue("workRecordId") != 0 ? action.getLongValue("workRecordId") : duty == null ? 0 : duty.getLongValue("id");
        List<JSONObject> printers = state.live("printers");
        String ip = !ip(action).isEmpty() ? ip(action) : printers.isEmpty() ? "" : printers.get(0).getString("ip");
        if (code == 1) {
            trade = checkout(order, shift, worker);
            store.print(ip, store.receipt(trade));
        } else if (code == 2) {
            cancel(order, trade, action);
        } else if (code == 3) {
            order.put("bookingTime", time(sent.get("bookingTime")));
        } else if (code == 4) {
            order.put("printCount", order.getIntValue("printCount") + 1);
            printTicket(ip, order);
        } else if (code == 5) {
            store.print(ip, store.receipt(trade));
            return;
        } else {
            order.put("deliverStatus", code == 6 ? 2 : 4);
            if (code == 7) {
                order.put("orderStatus", 1);
            }
            for (JSONObject record : trade == null ? List.of(order) : List.of(order, trade)) {
                if (record.getLongValue("workRecordId") == 0) {
                    record.put("workRecordId", shift);
                }
            }
        }
        order.put("updateTime", state.now());
        store.pushOrders(order);
        if (trade != null) {
            trade.put("updateTime", state.now());
            store.pushTrades(trade);
        }
    }

    /** Whether the operation (24024's actionCode) is open to the order in its status. */
    private static boolean allowed(int code, JSONObject order, JSONObject trade, JSONObject action) {
        int status = order.getIntValue("deliverStatus");
        boolean paid = order.getIntValue("payStatus") == 3 && trade != null;
        switch (code) {
            case 1:
                return status == 2 && !paid;
            case 2:
                BigDecimal amount = OrderStore.amount(action, "amount");
                return (status == 2 || status == 4) && paid && trade.getIntValue("tradeStatus") == 1 && amount.signum() > 0
                        && amount.compareTo(OrderStore.amount(trade, "incomeAmount")) <= 0;
            case 3:
                JSONObject sent = action.getJSONObject("orderInfoData");
                return (status == 1 || status == 2) && order.getIntValue("orderStatus") != 3 && sent.get("bookingTime") != null;
            case 4:
                return status != 3;
            case 5:
                return trade != null;
            case 6:
                return status == 1;
            case 7:
                return status == 2 && paid;
            default:
                return false;
        }
    }

    /** A cash trade on the shift for what the order's dishes come to; the order paid by it. */
    private JSONObject checkout(JSONObject order, long shift, BrilezoServerWorker worker) {
        JSONObject staff = state.staffOf(worker);
        BigDecimal total = OrderStore.amount(order, "payableAmount");
        JSONObject trade = new JSONObject();
        trade.put("moduleKey", MODULE);
        trade.put("workRecordId", shift);
        trade.put("userId", staff == null ? 0 : staff.getLongValue("id"));
        trade.put("userName", staff == null ? "" : staff.getString("realName"));
        trade.put("tradeStatus", 1);
        trade.put("payStatus", 3);
        trade.put("productCount", order.getIntValue("productCount"));
        trade.put("productRealAmount", OrderStore.amount(order, "payableAmount"));
        for (String key : new String[] {"payableAmount", "incomeAmount", "receiveAmount", "paidAmount"}) {
            trade.put(key, total);
        }
        trade.put("payTypeList", "cash");
        trade = state.add(OrderStore.TRADES, trade);
        pushLine(trade, "cash", total, 1);
        order.put("tradeId", trade.getLongValue("id"));
        order.put("payStatus", 3);
        order.put("incomeAmount", total);
        order.put("workRecordId", shift);
        return trade;
    }

    /**
     * The order cancelled (deliverStatus 5, orderStatus 3) and amount paid back as a refund line
     * (cashType 4) that lowers the trade's income; a trade paid back in full is cancelled
     * (tradeStatus 3).
     */
    private void cancel(JSONObject order, JSONObject trade, JSONObject action) {
        BigDecimal amount = OrderStore.amount(action, "amount");
        String payType = action.getIntValue("refuondType") == 1 ? OrderStore.text(trade, "payTypeList").split(",")[0] : "cash";
        pushLine(trade, payType, amount, 4);
        trade.put("incomeAmount", OrderStore.amount(trade, "incomeAmount").subtract(amount));
        if (OrderStore.amount(trade, "incomeAmount").signum() == 0) {
            trade.put("tradeStatus", 3);
        }
        order.put("incomeAmount", trade.get("incomeAmount"));
        order.put("deliverStatus", 5);
        order.put("orderStatus", 3);
    }

    /** Stores a pay line of the trade (cashType 1 paid, 4 refunded) and pushes it (2214). */
    private void pushLine(JSONObject trade, String payType, BigDecimal amount, int cashType) {
        JSONObject line = new JSONObject();
        line.put("tradeId", trade.getLongValue("id"));
        line.put("payType", payType);
        line.put("amount", amount);
        line.put("cashType", cashType);
        line.put("moduleKey", MODULE);
        pushAll(2214, sync(List.of(state.add(OrderStore.TRADE_DETAILS, line))));
    }

    /**
     * Whether the order answers a 3016 request for self-pickup orders: its id ends with orderId
     * (when given), and it is undealt (takeSelfUndeal); or it was made on createTime, is picked
     * up on bookingTime between takeStartTime and takeEndTime, and has the payStatus,
     * orderStatus, deliverStatus and phone asked for (each when given) (takeSelfCondition); or
     * else it is picked up on date.
     */
    static boolean matches(JSONObject request, JSONObject order) {
        long id = request.getLongValue("orderId");
        if (!MODULE.equals(order.getString("moduleKey")) || id != 0 && !order.getString("id").endsWith(String.valueOf(id))) {
            return false;
        }
        if (request.getBooleanValue("takeSelfUndeal")) {
            return undealt(order);
        }
        String booking = OrderStore.text(order, "bookingTime");
        if (!request.getBooleanValue("takeSelfCondition")) {
            return booking.startsWith(OrderStore.text(request, "date"));
        }
        String time = booking.length() > 11 ? booking.substring(11) : "";
        String end = OrderStore.text(request, "takeEndTime");
        return OrderStore.text(order, "createTime").startsWith(OrderStore.text(request, "createTime"))
                && booking.startsWith(OrderStore.text(request, "bookingTime"))
                && time.compareTo(OrderStore.text(request, "takeStartTime")) >= 0 && (end.isEmpty() || time.compareTo(end) <= 0)
                && same(request, order, "payStatus") && same(request, order, "orderStatus") && same(request, order, "deliverStatus")
                && OrderStore.text(order, "telephone").contains(OrderStore.text(request, "phone"));
    }

    /**
     * An undealt order (as OrderInfoData.takeSelfDataByUnDeal): to be picked up before today and
     * not picked up; an online (WeChat) order waiting or accepted, a counter order accepted.
     */
    static boolean undealt(JSONObject order) {
        int status = order.getIntValue("deliverStatus");
        int from = order.getIntValue("orderFrom");
        return MODULE.equals(order.getString("moduleKey")) && OrderStore.text(order, "bookingTime").compareTo(
                new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0
                && (from == 1 ? status == 1 || status == 2 : from == 2 && status == 2);
    }

    private static boolean same(JSONObject request, JSONObject order, String key) {
        return request.getIntValue(key) == 0 || request.getIntValue(key) == order.getIntValue(key);
    }

    /** The order's ticket from the "self_take_order" print template. */
    private void printTicket(String ip, JSONObject order) {
        HashMap<String, String> values = new HashMap<>();
        values.put("dailySerialNumber", OrderStore.text(order, "dailySerialNumber"));
        values.put("subbranchName", state.object("subbranch").getString("businessName"));
        values.put("orderNumber", order.getString("id"));
        values.put("createTime", String.valueOf(OrderStore.millis(order.getString("createTime"))));
        values.put("bookTime", String.valueOf(OrderStore.millis(order.getString("bookingTime"))));
        values.put("packageAmount", OrderStore.money(OrderStore.amount(order, "packageAmount")));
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
        BigDecimal total = OrderStore.amount(order, "payableAmount");
        values.put("totalPrice", OrderStore.money(total));
        JSONObject trade = store.trade(order.getLongValue("tradeId"));
        values.put("payState", order.getIntValue("payStatus") == 3 && trade != null ? "已付：" + OrderStore.money(OrderStore.amount(trade, "incomeAmount"))
                : "到付：" + OrderStore.money(total));
        values.put("remark", OrderStore.text(order, "remark"));
        values.put("nickname", OrderStore.text(order, "nickname"));
        values.put("telephone", OrderStore.text(order, "telephone"));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        lists.put("dishList", dishes);
        print(ip, "self_take_order", new BrilezoTranslateData(values, lists));
    }

    /** A time the terminal sends (milliseconds, or text) as the records' text. */
    private static String time(Object time) {
        return time instanceof Number ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(((Number) time).longValue()))
                : String.valueOf(time);
    }
}
