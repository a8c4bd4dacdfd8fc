/* Stand-in for the restaurant's server program (another host, not available): the tables of the
 * eat-first branch (onlineMethod 1) and their orders: opening a table, ordering, what is done to the
 * dishes and tables afterwards, the kitchen slips, and the day's trades checked out again. Not part
 * of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.data.BrilezoTranslateData;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * A table's status: 1 free, 2 open (its order has no dishes yet), 3 eating; orderId is its order
 * (OrderStore). A combined table points at its group's main table (combineId); a shared table is a
 * virtual table (isVirtual 1) pointing at the table it shares (shareId), with an order of its own.
 * A trade checked out again puts its orders on virtual tables of the re-checkout floor ("10" +
 * branch number + "9999", a floor the terminal makes up) until they are checked out. Dishes:
 * status 3 held (叫起), 4 sent to the kitchen; couponType 2 given free. Dishes that are not held
 * go to the kitchen on kitchen slips ("kitchen_order" template, one per station) on the branch's
 * first receipt printer (printType 1); a dish the terminal marks 不打单 (printSplitOrder false)
 * shows 【免做】 there and on the total order, as on the terminal's own lists. The total order
 * ("total_order") is printed here when the terminal names a printer other than its own; a
 * trade's receipt again (24027) on the printer named, else on the receipt printer.
 */
public class EatFirstArea extends StandInArea {

    private static final String TABLES = "tables";
    private static final int FREE = 1, OPEN = 2, EATING = 3, HELD = 3, SENT = 4, GIFT = 2;

    private final OrderStore store;
    private final Random random = new Random();

    public EatFirstArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
    }

    /**
     * Opens a free table for the guests sent: a new order on it (of the shift sent, or the staff's)
     * and an opening code for the guests' phones. Answer: opened, message, tableData with its
     * orderInfoData.
     */
    @BrilezoReadLogic(2101)
    public void openTable(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("tableData");
        JSONObject table = sent == null ? null : live(sent.getLongValue("id"));
        int people = sent == null ? 0 : sent.getIntValue("peopleCount");
        String refused = table == null ? "餐桌不存在"
                : table.getIntValue("status") != FREE ? "开台失败，该餐桌已经在其他设备操作了！"
                : people < 1 ? "开台人数不能为0"
                : table.getIntValue("num") != 0 && people > table.getIntValue("num") ? "超过该餐桌的最大人数限制!" : null;
        if (refused == null) {
            table.put("peopleCount", people);
            open(table, action.getLongValue("workRecordId"), worker);
            store.pushOrders(orderOf(table));
            store.pushTables(table);
            sent = withOrder(table);
        }
        action.put("opened", refused == null);
        action.put("message", refused == null ? "开台成功" : refused);
        action.put("tableData", sent == null ? new JSONObject() : sent);
        reply(worker, request, action);
    }

    /**
     * Adds the dishes to the order of the open table sent or, for combined tables ordering
     * together, to the order of each table sent. Dishes not held go to the kitchen. Answer:
     * ordered, message, ip, tableData / tableDatas with their orders, newOrderDetailDataList (the
     * dishes as stored for the first table).
     */
    @BrilezoReadLogic(2102)
    public void orderDish(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> dishes = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        boolean combined = action.getBooleanValue("combineTableOrder");
        List<JSONObject> sent = combined ? OrderStore.records(action.getJSONArray("tableDatas")) : new ArrayList<>();
        if (!combined && action.getJSONObject("tableData") != null) {
            sent.add(action.getJSONObject("tableData"));
        }
        String refused = dishes.isEmpty() ? "您当前没有点任何菜品，不能提交！" : sent.isEmpty() ? "请先选择桌台" : null;
        List<JSONObject> tables = new ArrayList<>();
        for (JSONObject one : sent) {
            JSONObject table = live(one.getLongValue("id"));
            JSONObject order = table == null ? null : orderOf(table);
            if (refused == null) {
                refused = order == null ? "该桌台未开台"
                        : isPaid(order) ? "当前餐台已经结账了，不能提交！"
                        : mainOf(table).getIntValue("hasPreCheckout") == 1 ? "该餐桌已预结账，请先取消预结" : null;
            }
            tables.add(table);
        }
        List<JSONObject> orders = new ArrayList<>();
        List<List<JSONObject>> added = new ArrayList<>();
        if (refused == null) {
            for (JSONObject table : tables) {
                JSONObject order = orderOf(table);
                List<JSONObject> stored = store.addDetails(order, dishes, state.staffOf(worker));
                for (JSONObject dish : stored) {
                    // the terminal sends what a dish comes to; its price is that for one
                    if (OrderStore.amount(dish, "truePrice").signum() == 0 && dish.getIntValue("count") > 0) {
                        dish.put("truePrice", OrderStore.amount(dish, "trueAmount").divide(BigDecimal.valueOf(dish.getIntValue("count")), 2, RoundingMode.HALF_UP));
                    }
                }
                added.add(stored);
                order.put("orderCount", order.getIntValue("orderCount") + 1);
                table.put("status", EATING);
                table.put("updateTime", state.now());
                orders.add(order);
            }
            store.pushOrders(orders.toArray(new JSONObject[0]));
            store.pushTables(tables.toArray(new JSONObject[0]));
            for (int i = 0; i < orders.size(); i++) {
                List<JSONObject> cooked = new ArrayList<>(added.get(i));
                cooked.removeIf(d -> d.getIntValue("status") == HELD);
                kitchen(orders.get(i), cooked);
                if (!local(ip(action))) {
                    store.print(ip(action), totalOrder(orders.get(i), added.get(i)));
                }
            }
            List<JSONObject> shown = new ArrayList<>();
            tables.forEach(t -> shown.add(withOrder(t)));
            action.put("tableDatas", shown);
            action.put("tableData", shown.get(0));
        }
        action.put("ordered", refused == null);
        action.put("message", refused == null ? "下单成功" : refused);
        action.put("newOrderDetailDataList", added.isEmpty() ? new ArrayList<>() : added.get(0));
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /** A coupon (amount off each) on an ordered dish: its baseCoupon. Answer: message. */
    @BrilezoReadLogic(2103)
    public void coupon(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        operate(worker, request, "优惠成功", (dish, sent) -> {
            BigDecimal coupon = OrderStore.amount(sent, "baseCoupon");
            if (coupon.signum() < 0 || coupon.compareTo(listPrice(dish)) > 0) {
                return "优惠金额设置错误";
            }
            dish.put("baseCoupon", coupon);
            return null;
        });
    }

    /** A discount on an ordered dish: its baseDiscount (0.85 for 85%). Answer: message. */
    @BrilezoReadLogic(2104)
    public void discount(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        operate(worker, request, "打折成功", (dish, sent) -> {
            BigDecimal discount = sent.get("baseDiscount") == null ? BigDecimal.ONE : OrderStore.amount(sent, "baseDiscount");
            if (discount.signum() <= 0 || discount.compareTo(BigDecimal.ONE) > 0) {
                return "折扣设置错误";
            }
            dish.put("baseDiscount", discount);
            return null;
        });
    }

    /**
     * giveCount of an ordered dish given free: the dish itself when all of it is, else a dish of
     * that count split off it. Answer: message.
     */
    @BrilezoReadLogic(2105)
    public void give(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        operate(worker, request, "赠送成功", (dish, sent) -> {
            int give = sent.getIntValue("giveCount");
            int count = dish.getIntValue("count");
            if (give <= 0 || give > count || dish.getIntValue("couponType") == GIFT) {
                return "赠送数量不能大于菜品数量";
            }
            JSONObject gift = dish;
            if (give < count) {
                dish.put("count", count - give);
                reprice(dish);
                gift = dish.clone();
                gift.put("id", 0);
                gift.put("count", give);
                gift = state.add(OrderStore.DETAILS, gift);
            }
            gift.put("couponType", GIFT);
            gift.put("giveCount", give);
            gift.put("baseDiscount", BigDecimal.ONE);
            gift.put("baseCoupon", listPrice(gift));
            reprice(gift);
            return null;
        });
    }

    /** Held dishes sent to the kitchen now (起菜): status 4, and their kitchen slips. No answer. */
    @BrilezoReadLogic(2107)
    public void callUp(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        Map<Long, List<JSONObject>> released = new LinkedHashMap<>();
        for (JSONObject sent : OrderStore.records(json(request).getJSONArray("orderDetailDataList"))) {
            JSONObject dish = state.find(OrderStore.DETAILS, sent.getLongValue("id"));
            JSONObject order = dish == null ? null : store.order(dish.getLongValue("orderId"));
            if (order != null && !isPaid(order) && dish.getIntValue("status") == HELD) {
                dish.put("status", SENT);
                dish.put("updateTime", state.now());
                released.computeIfAbsent(order.getLongValue("id"), k -> new ArrayList<>()).add(dish);
            }
        }
        for (Map.Entry<Long, List<JSONObject>> entry : released.entrySet()) {
            JSONObject order = store.order(entry.getKey());
            order.put("updateTime", state.now());
            store.pushOrders(order);
            kitchen(order, entry.getValue());
        }
    }

    /**
     * The total order of the table (of its combined group) again: printed here on the printer
     * sent, else by the terminal. Answer: orderInfoDataList, addOrderDetailDataList (their dishes),
     * ip.
     */
    @BrilezoReadLogic(2108)
    public void printTotalOrder(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("tableData");
        JSONObject table = sent == null ? null : live(sent.getLongValue("id"));
        List<JSONObject> orders = new ArrayList<>();
        List<JSONObject> dishes = new ArrayList<>();
        for (JSONObject one : table == null ? List.<JSONObject>of() : group(table)) {
            JSONObject order = orderOf(one);
            if (order != null) {
                orders.add(order);
                dishes.addAll(store.details(order.getLongValue("id")));
                if (!local(ip(action))) {
                    store.print(ip(action), totalOrder(order, store.details(order.getLongValue("id"))));
                }
            }
        }
        action.put("orderInfoDataList", orders);
        action.put("addOrderDetailDataList", dishes);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * A notice for the table's order (the notices chosen): its dishes not yet done are reminded
     * (remindCount, remindLastTime). Answer: message.
     */
    @BrilezoReadLogic(2109)
    public void remind(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        List<String> notices = new ArrayList<>();
        OrderStore.records(action.getJSONArray("notifyDataArrayList")).forEach(n -> notices.add(OrderStore.text(n, "content")));
        String refused = order == null || isPaid(order) ? "该桌台没有可提醒的订单" : notices.isEmpty() ? "请选择提醒内容" : null;
        if (refused == null) {
            for (JSONObject dish : store.details(order.getLongValue("id"))) {
                if (dish.getIntValue("status") != 6) {
                    dish.put("remindCount", dish.getIntValue("remindCount") + 1);
                    dish.put("remindLastTime", state.now());
                }
            }
            order.put("updateTime", state.now());
            store.pushOrders(order);
        }
        action.put("message", refused == null ? "已通知：" + String.join("、", notices) : refused);
        reply(worker, request, action);
    }

    /**
     * Clears the table sent and every table combined with it: they are free again; their unpaid
     * orders are cancelled (orderStatus 3, deliverStatus 5, the reason sent) or, with no dishes,
     * deleted; a shared (virtual) table goes away. No answer.
     */
    @BrilezoReadLogic(2116)
    public void clearTable(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("tableData");
        JSONObject table = sent == null ? null : live(sent.getLongValue("id"));
        if (table == null) {
            return;
        }
        List<JSONObject> tables = group(table);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject one : tables) {
            JSONObject order = orderOf(one);
            if (order != null && !isPaid(order)) {
                order.put("deliverStatus", 5);
                if (store.details(order.getLongValue("id")).isEmpty()) {
                    order.put("isDelete", 1);
                } else {
                    order.put("orderStatus", 3);
                    order.put("reason", OrderStore.text(action, "clearReason"));
                    order.put("endTime", state.now());
                }
                order.put("updateTime", state.now());
                orders.add(order);
            }
            store.freeTable(one);
        }
        if (!orders.isEmpty()) {
            store.pushOrders(orders.toArray(new JSONObject[0]));
        }
        store.pushTables(tables.toArray(new JSONObject[0]));
        forgetGone();
    }

    /**
     * Table operations (action): 1 moves the party of curTable to the free table of the list, 2
     * combines the open tables of the list with curTable's group, 3 takes the tables of the list out
     * of their group (the group's main table: the whole group apart), 4 shares curTable with a new
     * party of shareCount guests on a virtual table. Answer: success, message.
     */
    @BrilezoReadLogic(2134)
    public void tableOperation(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("curTable");
        JSONObject table = sent == null ? null : live(sent.getLongValue("id"));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject one : OrderStore.records(action.getJSONArray("subbranchTableList"))) {
            JSONObject stored = live(one.getLongValue("id"));
            if (stored != null) {
                list.add(stored);
            }
        }
        String message;
        if (table == null) {
            message = "请先选择桌台";
        } else if (action.getIntValue("action") == 1) {
            message = turn(table, list);
        } else if (action.getIntValue("action") == 2) {
            message = combine(table, list);
        } else if (action.getIntValue("action") == 3) {
            message = split(list);
        } else if (action.getIntValue("action") == 4) {
            message = share(table, action, worker);
        } else {
            message = "未知的桌台操作";
        }
        action.put("success", message.endsWith("成功"));
        action.put("message", message);
        reply(worker, request, action);
    }

    /**
     * Moves the dishes sent (whole lines, of unpaid orders) to the order of the open target table.
     * A table left without dishes is open again, the target is eating. Answer: success.
     */
    @BrilezoReadLogic(2141)
    public void shiftProduct(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("targetTable");
        JSONObject target = sent == null ? null : live(sent.getLongValue("id"));
        JSONObject to = target == null ? null : orderOf(target);
        List<JSONObject> dishes = new ArrayList<>();
        boolean success = to != null && !isPaid(to);
        for (JSONObject one : OrderStore.records(action.getJSONArray("orderDetailDataArrayList"))) {
            JSONObject dish = state.find(OrderStore.DETAILS, one.getLongValue("id"));
            JSONObject from = dish == null ? null : store.order(dish.getLongValue("orderId"));
            success &= from != null && !isPaid(from) && from != to;
            dishes.add(dish);
        }
        success &= !dishes.isEmpty();
        if (success) {
            Set<JSONObject> orders = new LinkedHashSet<>();
            for (JSONObject dish : dishes) {
                orders.add(store.order(dish.getLongValue("orderId")));
                dish.put("orderId", to.getLongValue("id"));
                dish.put("updateTime", state.now());
            }
            orders.add(to);
            List<JSONObject> tables = new ArrayList<>();
            for (JSONObject order : orders) {
                store.totals(order);
                for (JSONObject one : state.select(TABLES, t -> t.getLongValue("orderId") == order.getLongValue("id") && t.getIntValue("isDelete") != 1)) {
                    one.put("status", store.details(order.getLongValue("id")).isEmpty() ? OPEN : EATING);
                    one.put("updateTime", state.now());
                    tables.add(one);
                }
            }
            store.pushOrders(orders.toArray(new JSONObject[0]));
            store.pushTables(tables.toArray(new JSONObject[0]));
        }
        action.put("success", success);
        reply(worker, request, action);
    }

    /**
     * Checks an eat-in trade out again: the trade is reversed (tradeStatus 4), its orders unpaid
     * again (isReCheckout) on tables of the re-checkout floor, to be checked out from there.
     * Answer: message.
     */
    @BrilezoReadLogic(24011)
    public void reCheckout(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderTradeData");
        JSONObject trade = sent == null ? null : store.trade(sent.getLongValue("id"));
        List<JSONObject> orders = trade == null ? List.of() : state.select(OrderStore.ORDERS, o -> o.getLongValue("tradeId") == trade.getLongValue("id"));
        String refused = trade == null ? "流水不存在"
                : !"eatIn".equals(trade.getString("moduleKey")) ? "该流水不能重新结账"
                : trade.getIntValue("tradeStatus") != 1 || orders.isEmpty() ? "该流水已重新结账" : null;
        if (refused == null) {
            long floor = Long.parseLong("10" + state.object("subbranch").getString("num") + "9999");
            List<JSONObject> tables = new ArrayList<>();
            for (JSONObject order : orders) {
                if (order.getIntValue("recheckoutCount") == 0) {
                    order.put("beforeFirstRecheckoutAmount", OrderStore.amount(trade, "incomeAmount"));
                }
                order.put("recheckoutCount", order.getIntValue("recheckoutCount") + 1);
                order.put("isReCheckout", 1);
                order.put("payStatus", 1);
                order.put("orderStatus", 2);
                JSONObject table = new JSONObject();
                table.put("floorId", floor);
                table.put("tableName", OrderStore.text(order, "tableName").isEmpty() ? order.getString("dailySerialNumber") : order.getString("tableName"));
                table.put("isVirtual", 1);
                table.put("status", EATING);
                table.put("orderId", order.getLongValue("id"));
                table.put("peopleCount", order.getIntValue("peopleCount"));
                table = state.add(TABLES, table);
                order.put("oldTableId", order.getLongValue("tableId"));
                order.put("tableId", table.getLongValue("id"));
                order.put("updateTime", state.now());
                tables.add(withOrder(table));
            }
            trade.put("tradeStatus", 4);
            trade.put("updateTime", state.now());
            store.pushTables(tables.toArray(new JSONObject[0]));
            store.pushOrders(orders.toArray(new JSONObject[0]));
            store.pushTrades(trade);
        }
        action.put("message", refused == null ? "已重新结账，请在【重新结账】楼层结账" : refused);
        reply(worker, request, action);
    }

    /** The receipt of the trade sent again, on the printer sent or the branch's receipt printer. No answer. */
    @BrilezoReadLogic(24027)
    public void printTradeAgain(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderTradeData");
        JSONObject trade = sent == null ? null : store.trade(sent.getLongValue("id"));
        if (trade != null) {
            store.print(local(ip(action)) ? receiptPrinter() : ip(action), store.receipt(trade));
        }
    }

    // ----------------------------------------------------------------------------------------

    private interface DishChange {
        /** Changes the stored dish as the dish sent asks; returns why it cannot, or null. */
        String apply(JSONObject stored, JSONObject sent);
    }

    /** 2103-2105: the change on each dish sent (of an unpaid order), the order's totals, 2212. */
    private void operate(BrilezoServerWorker worker, BrilezoSocketData<String> request, String done, DishChange change) {
        JSONObject action = json(request);
        List<JSONObject> sent = OrderStore.records(action.getJSONArray("orderDetailDataList"));
        String refused = sent.isEmpty() ? "请选择菜品" : null;
        Set<JSONObject> orders = new LinkedHashSet<>();
        for (JSONObject one : sent) {
            JSONObject dish = state.find(OrderStore.DETAILS, one.getLongValue("id"));
            JSONObject order = dish == null ? null : store.order(dish.getLongValue("orderId"));
            String why = order == null ? "菜品不存在" : isPaid(order) ? "订单已结账，不能修改" : change.apply(dish, one);
            if (why == null) {
                reprice(dish);
                dish.put("updateTime", state.now());
                orders.add(order);
            } else if (refused == null) {
                refused = why;
            }
        }
        orders.forEach(store::totals);
        if (!orders.isEmpty()) {
            store.pushOrders(orders.toArray(new JSONObject[0]));
        }
        action.put("message", refused == null ? done : refused);
        reply(worker, request, action);
    }

    private String turn(JSONObject table, List<JSONObject> list) {
        JSONObject target = list.isEmpty() ? null : list.get(0);
        JSONObject order = orderOf(table);
        if (order == null || isPaid(order)) {
            return "该桌台未开台";
        }
        if (table.getLongValue("combineId") != 0 || group(table).size() > 1) {
            return "并台餐桌不能换台";
        }
        if (target == null || target.getIntValue("status") != FREE || target.getIntValue("isVirtual") == 1) {
            return "请选择一张空闲的餐桌";
        }
        for (String key : new String[] {"status", "orderId", "peopleCount", "activeCode", "hasPreCheckout"}) {
            target.put(key, table.get(key));
        }
        target.put("updateTime", state.now());
        order.put("oldTableId", table.getLongValue("id"));
        order.put("tableId", target.getLongValue("id"));
        order.put("tableName", target.getString("tableName"));
        order.put("subbranchFloorId", target.getLongValue("floorId"));
        order.put("updateTime", state.now());
        store.freeTable(table);
        store.pushOrders(order);
        store.pushTables(table, target);
        forgetGone();
        return String.format("%s换台到%s成功", table.getString("tableName"), target.getString("tableName"));
    }

    private String combine(JSONObject table, List<JSONObject> list) {
        JSONObject main = mainOf(table);
        if (orderOf(main) == null) {
            return "该桌台未开台";
        }
        if (list.isEmpty()) {
            return "请选择并台的餐台";
        }
        for (JSONObject one : list) {
            if (one == main || orderOf(one) == null || one.getLongValue("combineId") != 0 || group(one).size() > 1
                    || one.getIntValue("isVirtual") == 1 || one.getLongValue("shareId") != 0) {
                return one.getString("tableName") + "不能并台";
            }
        }
        for (JSONObject one : list) {
            one.put("combineId", main.getLongValue("id"));
            one.put("updateTime", state.now());
        }
        store.pushTables(list.toArray(new JSONObject[0]));
        return "并台成功";
    }

    private String split(List<JSONObject> list) {
        Set<JSONObject> changed = new LinkedHashSet<>();
        List<JSONObject> mains = new ArrayList<>();
        for (JSONObject one : list) {
            List<JSONObject> group = group(one);
            List<JSONObject> parts = one.getLongValue("combineId") != 0 ? List.of(one) : group.subList(1, group.size());
            if (!parts.isEmpty()) {
                mains.add(group.get(0));
            }
            for (JSONObject part : parts) {
                part.put("combineId", 0);
                part.put("updateTime", state.now());
                changed.add(part);
            }
        }
        if (changed.isEmpty()) {
            return "该桌台不能拆台";
        }
        // the main tables too, so that their cells lose the combined mark
        changed.addAll(mains);
        store.pushTables(changed.toArray(new JSONObject[0]));
        return "拆台成功";
    }

    private String share(JSONObject table, JSONObject action, BrilezoServerWorker worker) {
        int people = action.getIntValue("shareCount");
        if (orderOf(table) == null) {
            return "该桌台未开台";
        }
        if (table.getIntValue("isVirtual") == 1 || table.getLongValue("shareId") != 0 || table.getLongValue("combineId") != 0 || group(table).size() > 1) {
            return "该桌台不能拼桌";
        }
        if (people < 1) {
            return "请选择拼桌人数";
        }
        int shares = state.select(TABLES, t -> t.getLongValue("shareId") == table.getLongValue("id")).size();
        JSONObject virtual = new JSONObject();
        for (String key : new String[] {"floorId", "num", "sort"}) {
            virtual.put(key, table.get(key));
        }
        virtual.put("tableName", table.getString("tableName") + "-" + (shares + 1));
        virtual.put("isVirtual", 1);
        virtual.put("shareId", table.getLongValue("id"));
        virtual.put("status", FREE);
        virtual.put("peopleCount", people);
        virtual = state.add(TABLES, virtual);
        open(virtual, action.getLongValue("workRecordId"), worker);
        store.pushTables(withOrder(virtual));
        store.pushOrders(orderOf(virtual));
        return String.format("拼桌成功：%s", virtual.getString("tableName"));
    }

    /** A new order on the table, now open (status 2) with an opening code. */
    private void open(JSONObject table, long workRecordId, BrilezoServerWorker worker) {
        JSONObject order = store.newOrder("eatIn", state.staffOf(worker), table);
        if (workRecordId != 0) {
            order.put("workRecordId", workRecordId);
        }
        table.put("status", OPEN);
        table.put("orderId", order.getLongValue("id"));
        table.put("activeCode", String.format("%04d", random.nextInt(10000)));
        table.put("updateTime", state.now());
    }

    /** Drops the shared (virtual) tables gone away, once the terminals were told. */
    private void forgetGone() {
        state.list(TABLES).removeIf(t -> t.getIntValue("isVirtual") == 1 && t.getIntValue("isDelete") == 1);
    }

    private JSONObject live(long id) {
        JSONObject table = state.find(TABLES, id);
        return table == null || table.getIntValue("isDelete") == 1 ? null : table;
    }

    private JSONObject orderOf(JSONObject table) {
        return table.getIntValue("status") == FREE ? null : store.order(table.getLongValue("orderId"));
    }

    /** A copy of the table carrying its order with the order's dishes. */
    private JSONObject withOrder(JSONObject table) {
        JSONObject copy = table.clone();
        JSONObject order = orderOf(table);
        copy.put("orderInfoData", order == null ? new JSONObject() : store.withDetails(order));
        return copy;
    }

    /** The main table of the table's combined group (the table itself when it is not combined). */
    private JSONObject mainOf(JSONObject table) {
        JSONObject main = table.getLongValue("combineId") == 0 ? null : live(table.getLongValue("combineId"));
        return main == null ? table : main;
    }

    /** The tables of the table's combined group, the main table first. */
    private List<JSONObject> group(JSONObject table) {
        JSONObject main = mainOf(table);
        List<JSONObject> group = new ArrayList<>();
        group.add(main);
        group.addAll(state.select(TABLES, t -> t.getLongValue("combineId") == main.getLongValue("id") && t.getIntValue("isDelete") != 1));
        return group;
    }

    /** Whether the order's checkout stands (a trade that is not reversed). */
    private boolean isPaid(JSONObject order) {
        JSONObject trade = store.trade(order.getLongValue("tradeId"));
        return trade != null && trade.getIntValue("tradeStatus") != 4;
    }

    /** One of the dish with its methods and properties, before discount and coupon. */
    private static BigDecimal listPrice(JSONObject dish) {
        return OrderStore.amount(dish, "basePrice").add(OrderStore.amount(dish, "propertyPrice"))
                .add(OrderStore.amount(dish, "methodPrice")).add(OrderStore.amount(dish, "packagePrice"));
    }

    /**
     * The dish's truePrice (list price less the discount on the parts the branch's
     * productDiscountBase names, less the coupon) and trueAmount (that times the count; nothing for
     * a dish given free).
     */
    private void reprice(JSONObject dish) {
        String base = OrderStore.text(state.object("setting"), "productDiscountBase") + "000";
        String[] parts = {"basePrice", "propertyPrice", "methodPrice"};
        BigDecimal discounted = BigDecimal.ZERO;
        for (int i = 0; i < parts.length; i++) {
            if (base.charAt(i) == '1') {
                discounted = discounted.add(OrderStore.amount(dish, parts[i]));
            }
        }
        BigDecimal discount = dish.get("baseDiscount") == null ? BigDecimal.ONE : OrderStore.amount(dish, "baseDiscount");
        BigDecimal price = listPrice(dish).subtract(discounted.multiply(BigDecimal.ONE.subtract(discount)))
                .subtract(OrderStore.amount(dish, "baseCoupon")).setScale(2, RoundingMode.FLOOR);
        dish.put("truePrice", price);
        dish.put("trueAmount", dish.getIntValue("couponType") == GIFT ? BigDecimal.ZERO : price.multiply(BigDecimal.valueOf(dish.getIntValue("count"))));
    }

    /** The kitchen slips of the order's dishes, one per station (productMakeId). */
    private void kitchen(JSONObject order, List<JSONObject> dishes) {
        Map<Long, ArrayList<BrilezoTranslateData>> stations = new LinkedHashMap<>();
        for (JSONObject dish : dishes) {
            if (dish.getLongValue("packageId") == 0 && dish.getIntValue("count") > 0) {
                stations.computeIfAbsent(dish.getLongValue("productMakeId"), k -> new ArrayList<>()).add(dishLine(dish));
            }
        }
        String printer = receiptPrinter();
        if (printer.isEmpty()) {
            return;
        }
        for (ArrayList<BrilezoTranslateData> lines : stations.values()) {
            HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
            lists.put("dishList", lines);
            store.print(printer, store.render("kitchen_order", orderValues(order), lists));
        }
    }

    /** The total order of these dishes of the order. */
    private String totalOrder(JSONObject order, List<JSONObject> dishes) {
        HashMap<String, String> values = orderValues(order);
        ArrayList<BrilezoTranslateData> lines = new ArrayList<>();
        int count = 0;
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject dish : dishes) {
            if (dish.getLongValue("packageId") == 0 && dish.getIntValue("count") > 0) {
                lines.add(dishLine(dish));
                count += dish.getIntValue("count");
                total = total.add(OrderStore.amount(dish, "trueAmount"));
            }
        }
        values.put("orderCount", String.valueOf(count));
        values.put("totalPrice", OrderStore.money(total));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        lists.put("dishList", lines);
        return store.render("total_order", values, lists);
    }

    private HashMap<String, String> orderValues(JSONObject order) {
        HashMap<String, String> values = new HashMap<>();
        values.put("tableName", OrderStore.text(order, "tableName"));
        values.put("orderNumber", order.getString("id"));
        values.put("sortTrade", OrderStore.text(order, "dailySerialNumber"));
        values.put("peopleCount", String.valueOf(order.getIntValue("peopleCount")));
        values.put("waiterName", OrderStore.text(order, "username"));
        try {
            values.put("createTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(order.getString("createTime")).getTime()));
        } catch (ParseException | NullPointerException e) {
            values.put("createTime", String.valueOf(System.currentTimeMillis()));
        }
        return values;
    }

    private static BrilezoTranslateData dishLine(JSONObject dish) {
        HashMap<String, String> line = new HashMap<>();
        List<String> ways = new ArrayList<>();
        for (String key : new String[] {"propertyText", "methodText"}) {
            if (!OrderStore.text(dish, key).isEmpty()) {
                ways.add(OrderStore.text(dish, key));
            }
        }
        line.put("dishName", OrderStore.text(dish, "productName") + (ways.isEmpty() ? "" : "(" + String.join(",", ways) + ")")
                + (dish.getIntValue("status") == HELD ? "【叫】" : "")
                + (dish.getIntValue("couponType") == GIFT ? "【送】" : "")
                + (dish.containsKey("printSplitOrder") && !dish.getBooleanValue("printSplitOrder") ? "【免做】" : ""));
        line.put("count", String.valueOf(dish.getIntValue("count")));
        line.put("dishUnit", OrderStore.text(dish, "unit"));
        line.put("price", OrderStore.money(OrderStore.amount(dish, "truePrice")));
        line.put("allPrice", OrderStore.money(OrderStore.amount(dish, "trueAmount")));
        line.put("remark", OrderStore.text(dish, "remark"));
        return new BrilezoTranslateData(line, null);
    }

    /** The ip of the branch's first receipt printer (printType 1), "" when it has none. */
    private String receiptPrinter() {
        List<JSONObject> printers = state.select("printers", p -> p.getIntValue("printType") == 1 && p.getIntValue("isDelete") != 1);
        return printers.isEmpty() ? "" : OrderStore.text(printers.get(0), "ip");
    }
}
