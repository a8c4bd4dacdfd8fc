/* Stand-in for the restaurant's server program (another host, not available): the eat-in orders of
 * the pay-first branch (onlineMethod 2), taken at the terminal or by the guests' phones. Not part
 * of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orders in OrderStore. deliverStatus: 1 waiting for the shop to accept (a guest's own order), 2
 * accepted, the guest to fetch the food, 3 refused, 4 fetched, 5 cancelled. An order is paid when
 * its trade (tradeId) is complete (tradeStatus 1); a reversed checkout leaves the trade at
 * tradeStatus 4 and the order to be checked out again. Tables are not held by pay-first orders;
 * hasPreCheckout marks a table whose bill was printed ahead.
 */
public class EatInArea extends StandInArea {

    private final OrderStore store;

    public EatInArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
    }

    /**
     * Takes the dishes as a new order (at the table sent, if any) or, when the order sent is a
     * stored unpaid one, adds them to it. Answer: ordered, message, tableData{orderInfoData},
     * orderDetailDataList (all the order's dishes), newOrderDetailDataList.
     */
    @BrilezoReadLogic(2118)
    public void orderDish(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject staff = state.staffOf(worker);
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        JSONObject table = action.getJSONObject("tableData");
        String refused = dishes.isEmpty() ? "请先点餐"
                : sent != null && order == null ? "订单不存在"
                : order != null && (order.getIntValue("deliverStatus") == 3 || order.getIntValue("deliverStatus") == 5) ? "订单已取消，不能加菜"
                : order != null && isPaid(order) ? "订单已结账，不能加菜" : null;
        if (refused == null) {
            if (order == null) {
                JSONObject stored = table == null ? null : state.find("tables", table.getLongValue("id"));
                if (stored != null) {
                    stored = stored.clone();
                    stored.put("peopleCount", table.getIntValue("peopleCount"));
                }
                order = store.newOrder("eatIn", staff, stored);
            }
            List<JSONObject> added = store.addDetails(order, dishes, staff);
            store.pushOrders(order);
            action.put("newOrderDetailDataList", added);
        }
        action.put("ordered", refused == null);
        action.put("message", refused == null ? "下单成功" : refused);
        if (table == null) {
            table = new JSONObject();
        }
        table.put("orderInfoData", order == null ? new JSONObject() : order);
        action.put("tableData", table);
        action.put("orderDetailDataList", order == null ? List.of() : store.details(order.getLongValue("id")));
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * A guest's or the counter's order: actionCode 1 accepts a waiting order (onto the shift sent),
     * 2 refuses it, 3 hands the food over, 4 cancels it (not waiting, refused or cancelled ones);
     * refusing or cancelling a paid order cancels its trade. Answer: success, message.
     */
    @BrilezoReadLogic(2120)
    public void operate(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        int code = action.getIntValue("actionCode");
        int status = order == null ? 0 : order.getIntValue("deliverStatus");
        String refused = order == null ? "订单不存在"
                : (code == 1 || code == 2) && status != 1 ? "订单不是待接单状态"
                : code == 3 && status != 2 ? "订单不是待取餐状态"
                : code == 4 && (status == 1 || status == 3 || status == 5) ? "该订单不能取消"
                : code < 1 || code > 4 ? "未知操作" : null;
        if (refused == null) {
            order.put("deliverStatus", new int[] {0, 2, 3, 4, 5}[code]);
            if (code == 1 && action.getLongValue("workRecordId") != 0) {
                order.put("workRecordId", action.getLongValue("workRecordId"));
            }
            if (code == 2 || code == 4) {
                order.put("orderStatus", 3);
                JSONObject trade = store.trade(order.getLongValue("tradeId"));
                if (trade != null) {
                    trade.put("tradeStatus", code == 2 ? 5 : 3);
                    trade.put("updateTime", state.now());
                    store.pushTrades(trade);
                }
            }
            order.put("updateTime", state.now());
            store.pushOrders(order);
        }
        action.put("success", refused == null);
        action.put("message", refused == null ? new String[] {"", "已接单", "已拒绝订单", "已确认取餐", "订单已取消"}[code] : refused);
        reply(worker, request, action);
    }

    /** Dishes of an unpaid (or reopened) order given back: their applyCancelCount. Answer: success, message. */
    @BrilezoReadLogic(2132)
    public void returnDishes(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        dishes.removeIf(d -> order == null || d.getLongValue("orderId") != order.getLongValue("id"));
        String refused = order == null ? "订单不存在" : isPaid(order) ? "已经结账的订单不能退菜" : null;
        if (refused == null && store.returnDishes(dishes) == 0) {
            refused = "请选中退菜菜品并设置退菜数量";
        }
        if (refused == null) {
            store.pushOrders(order);
        }
        action.put("success", refused == null);
        action.put("message", refused == null ? "退菜成功" : refused);
        reply(worker, request, action);
    }

    /**
     * Dishes of the orders sent given back, at the checkout: their applyCancelCount. The table
     * sent gets the first order (with its dishes) as its order. Answer: message, tableData{id}.
     */
    @BrilezoReadLogic(2123)
    public void returnOrderDishes(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject sent : OrderStore.records(action.getJSONArray("orderInfoDataList"))) {
            JSONObject order = store.order(sent.getLongValue("id"));
            if (order != null) {
                orders.add(order);
            }
        }
        Set<Long> ids = new HashSet<>();
        orders.forEach(o -> ids.add(o.getLongValue("id")));
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        dishes.removeIf(d -> !ids.contains(d.getLongValue("orderId")));
        boolean paid = orders.stream().anyMatch(this::isPaid);
        int returned = paid ? 0 : store.returnDishes(dishes);
        JSONObject table = action.getJSONObject("tableData");
        if (returned > 0) {
            store.pushOrders(orders.toArray(new JSONObject[0]));
            JSONObject stored = table == null ? null : state.find("tables", table.getLongValue("id"));
            if (stored != null) {
                JSONObject sync = stored.clone();
                sync.put("orderInfoData", store.withDetails(orders.get(0)));
                store.pushTables(sync);
            }
        }
        action.put("success", returned > 0);
        action.put("message", paid ? "已经结账的订单不能退菜" : returned > 0 ? "退菜成功" : "请设置退菜数量");
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /** Moves an order that is not refused or cancelled to the table sent. Answer: success. */
    @BrilezoReadLogic(24013)
    public void changeTable(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject order = store.order(action.getLongValue("orderId"));
        JSONObject table = state.find("tables", action.getLongValue("tableId"));
        boolean success = order != null && table != null && table.getIntValue("isDelete") != 1
                && order.getIntValue("deliverStatus") != 3 && order.getIntValue("deliverStatus") != 5
                && order.getLongValue("tableId") != table.getLongValue("id");
        if (success) {
            order.put("oldTableId", order.getLongValue("tableId"));
            order.put("tableId", table.getLongValue("id"));
            order.put("tableName", table.getString("tableName"));
            order.put("subbranchFloorId", table.getLongValue("floorId"));
            order.put("updateTime", state.now());
            store.pushOrders(order);
        }
        action.put("success", success);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * The bill ahead of checkout of unpaid orders: their dishes (detailListMap), allAmount (what
     * the dishes come to), the privileges and rounding sent, shouldAmount; their tables are marked
     * hasPreCheckout. The terminal prints it when ip is empty or local_printer; this server prints
     * it on any other ip.
     */
    @BrilezoReadLogic(2158)
    public void preCheckout(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> orders = new ArrayList<>();
        JSONObject details = new JSONObject();
        BigDecimal all = BigDecimal.ZERO;
        for (JSONObject sent : OrderStore.records(action.getJSONArray("orderInfoDatas"))) {
            JSONObject order = store.order(sent.getLongValue("id"));
            if (order != null && !isPaid(order)) {
                store.totals(order);
                orders.add(order);
                details.put(order.getString("id"), store.details(order.getLongValue("id")));
                all = all.add(OrderStore.amount(order, "payableAmount"));
            }
        }
        BigDecimal privileges = OrderStore.amount(action, "couponPrivilege").add(OrderStore.amount(action, "discountPrivilege"))
                .add(action.getString("maLingPrivilege") == null || action.getString("maLingPrivilege").isEmpty() ? BigDecimal.ZERO
                        : OrderStore.amount(action, "maLingPrivilege"));
        action.put("orderInfoDatas", orders);
        action.put("detailListMap", details);
        action.put("allAmount", OrderStore.money(all));
        action.put("shouldAmount", OrderStore.money(all.subtract(privileges).max(BigDecimal.ZERO)));
        action.put("success", !orders.isEmpty());
        action.put("message", orders.isEmpty() ? "没有可预结的订单" : "预结成功");
        action.put("ip", ip(action));
        markPreCheckout(orders, 1);
        if (!orders.isEmpty() && !local(ip(action))) {
            store.print(ip(action), store.preCheckoutBill(orders, all, privileges, all.subtract(privileges).max(BigDecimal.ZERO)));
        }
        reply(worker, request, action);
    }

    /** Takes the pre-checkout mark off the table sent (no answer). */
    @BrilezoReadLogic(2155)
    public void cancelPreCheckout(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject sent = json(request).getJSONObject("tableData");
        JSONObject table = sent == null ? null : state.find("tables", sent.getLongValue("id"));
        if (table != null && table.getIntValue("hasPreCheckout") == 1) {
            table.put("hasPreCheckout", 0);
            table.put("updateTime", state.now());
            store.pushTables(table);
        }
    }

    /**
     * The checkout receipt again, of the first order's trade. With needPritCache the receipt comes
     * back as a print cache (printerCacheData, printCacheXML) for the printer at ip; else the
     * terminal prints from its own cache when ip is empty or local_printer, and this server
     * prints on any other ip.
     */
    @BrilezoReadLogic(2121)
    public void printAgain(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> sent = OrderStore.records(action.getJSONArray("orderInfoDataList"));
        JSONObject order = sent.isEmpty() ? null : store.order(sent.get(0).getLongValue("id"));
        JSONObject trade = order == null ? null : store.trade(order.getLongValue("tradeId"));
        if (trade == null) {
            return;
        }
        String ip = ip(action);
        String receipt = action.getBooleanValue("needPritCache") || !local(ip) ? store.receipt(trade) : null;
        if (action.getBooleanValue("needPritCache") && receipt != null) {
            JSONObject cache = new JSONObject();
            cache.put("actionName", "checkout");
            cache.put("typeName", "checkout");
            cache.put("cacheKey", trade.getString("id"));
            cache.put("ip", ip);
            cache.put("printerName", ip);
            cache.put("tableName", trade.getString("tableName") == null ? "" : trade.getString("tableName"));
            cache.put("content", String.format("data/cache/print/%s/%s.xml", state.now().substring(0, 10).replace("-", ""), trade.getString("id")));
            action.put("printerCacheData", cache);
            action.put("printCacheXML", receipt);
        } else {
            action.put("needPritCache", false);
            store.print(ip, receipt);
        }
        action.put("orderInfoDataList", List.of(order));
        action.put("success", true);
        action.put("ip", ip);
        reply(worker, request, action);
    }

    /**
     * Reverses the checkout of a paid order: its trade goes to tradeStatus 4 and the order is
     * unpaid again, marked isReCheckout. Answer: success, orderId.
     */
    @BrilezoReadLogic(2154)
    public void reverseCheckout(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject order = store.order(action.getLongValue("orderId"));
        JSONObject trade = order == null ? null : store.trade(order.getLongValue("tradeId"));
        boolean success = trade != null && trade.getIntValue("tradeStatus") == 1 && order.getIntValue("deliverStatus") != 3
                && order.getIntValue("deliverStatus") != 5;
        if (success) {
            trade.put("tradeStatus", 4);
            trade.put("updateTime", state.now());
            order.put("payStatus", 1);
            order.put("isReCheckout", 1);
            order.put("recheckoutCount", order.getIntValue("recheckoutCount") + 1);
            order.put("updateTime", state.now());
            store.pushOrders(order);
            store.pushTrades(trade);
        }
        action.put("success", success);
        action.put("message", success ? "反结账成功" : "该订单不能反结账");
        reply(worker, request, action);
    }

    /**
     * Orders with their dishes and trades: those of the module (any when empty), of the day
     * (yyyy-MM-dd, any when empty) and whose id ends with orderId (the number the terminal shows
     * is the id's tail; any when 0), in one page. Answer: the request
     * with succeed, first, more, orderHashMap, detailMapList, tradeDatas.
     */
    @BrilezoReadLogic(3016)
    public void orders(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        String module = action.getString("moduleKey") == null ? "" : action.getString("moduleKey");
        String date = action.getString("date") == null ? "" : action.getString("date");
        long id = action.getLongValue("orderId");
        JSONObject orders = new JSONObject();
        JSONObject details = new JSONObject();
        List<JSONObject> trades = new ArrayList<>();
        for (JSONObject order : state.select(OrderStore.ORDERS, o -> module.equals("selfTake") ? TakeSelfArea.matches(action, o)
                : (module.isEmpty() || module.equals(o.getString("moduleKey")))
                && o.getString("createTime").startsWith(date) && (id == 0 || o.getString("id").endsWith(String.valueOf(id))))) {
            orders.put(order.getString("id"), order);
            details.put(order.getString("id"), store.details(order.getLongValue("id")));
            JSONObject trade = store.trade(order.getLongValue("tradeId"));
            if (trade != null && !trades.contains(trade)) {
                trades.add(trade);
            }
        }
        action.put("orderHashMap", orders);
        action.put("detailMapList", details);
        action.put("tradeDatas", trades);
        action.put("moduleKey", module);
        action.put("date", date);
        action.put("succeed", true);
        action.put("first", true);
        action.put("more", false);
        reply(worker, request, action);
    }

    /** Whether the order's checkout stands (a trade that is not reversed). */
    private boolean isPaid(JSONObject order) {
        JSONObject trade = store.trade(order.getLongValue("tradeId"));
        return trade != null && trade.getIntValue("tradeStatus") != 4;
    }

    private void markPreCheckout(List<JSONObject> orders, int mark) {
        for (JSONObject order : orders) {
            JSONObject table = state.find("tables", order.getLongValue("tableId"));
            if (table != null && table.getIntValue("hasPreCheckout") != mark) {
                table.put("hasPreCheckout", mark);
                table.put("updateTime", state.now());
                store.pushTables(table);
            }
        }
    }
}
