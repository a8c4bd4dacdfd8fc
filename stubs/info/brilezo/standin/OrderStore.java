/* Stand-in for the restaurant's server program (another host, not available): the orders, their
 * dishes and the trades, shared by the areas that take, change and check out orders. Not part of
 * the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.core.BrilezoPrintEngine;
import com.weifrom.print.data.BrilezoTranslateData;
import com.weifrom.print.printer.BrilezoNetworkPrinter;
import com.weifrom.print.translator.BrilezoPosTranslator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Collections: orders (OrderInfoData), orderDetails (OrderDetailData, by orderId), trades
 * (OrderTradeData; an order points at its trade by tradeId) and tradeDetails (by tradeId), with
 * the keys of the terminal's model classes. Seeded records without a createTime are of today.
 * Every change reaches the terminals as a sync push: 2212 (orders with their dishes), 2203
 * (tables), 2211 (trades); push before answering, since the terminal's answer handlers read what
 * the push stored.
 */
public class OrderStore {

    public static final String ORDERS = "orders", DETAILS = "orderDetails", TRADES = "trades", TRADE_DETAILS = "tradeDetails";

    private final StandInState state;

    public OrderStore(StandInState state) {
        this.state = state;
        for (String name : List.of(ORDERS, DETAILS, TRADES, TRADE_DETAILS)) {
            for (JSONObject record : state.list(name)) {
                if (record.getString("createTime") == null) {
                    record.put("createTime", state.now());
                    record.put("updateTime", state.now());
                }
            }
        }
    }

    public JSONObject order(long id) {
        return id == 0 ? null : state.find(ORDERS, id);
    }

    public JSONObject trade(long id) {
        return id == 0 ? null : state.find(TRADES, id);
    }

    /** The dishes of the order, in id order. */
    public List<JSONObject> details(long orderId) {
        List<JSONObject> details = state.select(DETAILS, d -> d.getLongValue("orderId") == orderId && d.getIntValue("isDelete") != 1);
        details.sort((a, b) -> Long.compare(a.getLongValue("id"), b.getLongValue("id")));
        return details;
    }

    /**
     * Stores a new order of the module for the staff (the shift on duty, the waiter's name), at the
     * table when one is given (its name and guest count), with today's next serial number.
     */
    public JSONObject newOrder(String moduleKey, JSONObject staff, JSONObject table) {
        JSONObject order = new JSONObject();
        order.put("id", 0);
        order.put("moduleKey", moduleKey);
        JSONObject shift = state.onDuty(staff);
        order.put("workRecordId", shift == null ? 0 : shift.getLongValue("id"));
        order.put("userId", staff == null ? 0 : staff.getLongValue("id"));
        order.put("username", staff == null ? "" : staff.getString("realName"));
        order.put("tableId", table == null ? 0 : table.getLongValue("id"));
        order.put("tableName", table == null ? "" : table.getString("tableName"));
        order.put("subbranchFloorId", table == null ? 0 : table.getLongValue("floorId"));
        order.put("peopleCount", table == null ? 1 : Math.max(1, table.getIntValue("peopleCount")));
        order.put("orderFrom", 2);
        order.put("deviceType", 5);
        order.put("orderStatus", 2);
        order.put("payStatus", 1);
        order.put("deliverStatus", 2);
        String today = state.now().substring(0, 10);
        long sameDay = state.select(ORDERS, o -> moduleKey.equals(o.getString("moduleKey")) && o.getString("createTime").startsWith(today)).size();
        order.put("dailySerialNumber", String.format("%04d", sameDay + 1));
        return state.add(ORDERS, order);
    }

    /**
     * Stores the dishes under new ids as dishes of the order (a gift, couponType 2, charged
     * nothing) and updates its totals; returns them stored.
     */
    public List<JSONObject> addDetails(JSONObject order, List<JSONObject> details, JSONObject staff) {
        List<JSONObject> added = new ArrayList<>();
        for (JSONObject detail : details) {
            JSONObject copy = detail.clone();
            copy.put("id", 0);
            copy.put("orderId", order.getLongValue("id"));
            copy.put("moduleKey", order.getString("moduleKey"));
            copy.put("userId", staff == null ? 0 : staff.getLongValue("id"));
            copy.put("applyCancelCount", 0);
            if (copy.getIntValue("couponType") == 2) {
                copy.put("trueAmount", BigDecimal.ZERO); // a gift is charged nothing
            }
            added.add(state.add(DETAILS, copy));
        }
        totals(order);
        return added;
    }

    /**
     * Takes applyCancelCount (at most the count) of each dish off the stored dish of the same id,
     * as cancelled with its reason, and updates the totals of the orders touched. Returns the
     * number of dishes taken off.
     */
    public int returnDishes(List<JSONObject> dishes) {
        int returned = 0;
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject dish : dishes) {
            JSONObject stored = state.find(DETAILS, dish.getLongValue("id"));
            int count = stored == null ? 0 : Math.min(dish.getIntValue("applyCancelCount"), stored.getIntValue("count"));
            if (count <= 0) {
                continue;
            }
            int left = stored.getIntValue("count") - count;
            BigDecimal amount = amount(stored, "trueAmount");
            stored.put("trueAmount", amount.multiply(BigDecimal.valueOf(left)).divide(BigDecimal.valueOf(left + count), 2, RoundingMode.HALF_UP));
            stored.put("count", left);
            stored.put("cancelCount", stored.getIntValue("cancelCount") + count);
            stored.put("cancelReasonId", dish.getLongValue("cancelReasonId"));
            stored.put("cancelReasonText", dish.getString("cancelReasonText") == null ? "" : dish.getString("cancelReasonText"));
            stored.put("updateTime", state.now());
            returned += count;
            JSONObject order = order(stored.getLongValue("orderId"));
            if (order != null && !orders.contains(order)) {
                orders.add(order);
            }
        }
        orders.forEach(this::totals);
        return returned;
    }

    /**
     * The order's totals from its dishes (package parts aside): productCount, productAmount (list
     * price with methods and properties), productCouponAmount (baseCoupon), productDiscountAmount
     * (the rest of the privilege) and payableAmount (what the dishes come to).
     */
    public void totals(JSONObject order) {
        int count = 0;
        BigDecimal list = BigDecimal.ZERO, coupon = BigDecimal.ZERO, paid = BigDecimal.ZERO;
        for (JSONObject detail : details(order.getLongValue("id"))) {
            if (detail.getLongValue("packageId") != 0 || detail.getIntValue("count") <= 0) {
                continue;
            }
            BigDecimal n = BigDecimal.valueOf(detail.getIntValue("count"));
            count += detail.getIntValue("count");
            list = list.add(amount(detail, "basePrice").add(amount(detail, "methodPrice")).add(amount(detail, "propertyPrice")).multiply(n));
            coupon = coupon.add(amount(detail, "baseCoupon").multiply(n));
            paid = paid.add(amount(detail, "trueAmount"));
        }
        order.put("productCount", count);
        order.put("productAmount", list);
        order.put("productCouponAmount", coupon);
        order.put("productDiscountAmount", list.subtract(coupon).subtract(paid).max(BigDecimal.ZERO));
        order.put("payableAmount", paid);
        order.put("updateTime", state.now());
    }

    /** A copy of the order carrying its dishes (orderDetailDatas). */
    public JSONObject withDetails(JSONObject order) {
        JSONObject copy = order.clone();
        copy.put("orderDetailDatas", details(order.getLongValue("id")));
        return copy;
    }

    /** 2212 to every terminal: the orders with their dishes. */
    public void pushOrders(JSONObject... orders) {
        JSONObject sync = StandInArea.sync(Arrays.asList(orders));
        List<List<JSONObject>> details = new ArrayList<>();
        for (JSONObject order : orders) {
            details.add(details(order.getLongValue("id")));
        }
        sync.put("orderDetailDataListList", details);
        StandInServer.pushAll(2212, sync);
    }

    /** 2203 to every terminal: the tables, marked updated (the table grid redraws their cells). */
    public void pushTables(JSONObject... tables) {
        List<JSONObject> changed = new ArrayList<>();
        for (JSONObject table : tables) {
            JSONObject copy = table.clone();
            copy.put("updated", true);
            changed.add(copy);
        }
        StandInServer.pushAll(2203, StandInArea.sync(changed));
    }

    /** 2211 to every terminal: the trades. */
    public void pushTrades(JSONObject... trades) {
        StandInServer.pushAll(2211, StandInArea.sync(Arrays.asList(trades)));
    }

    /**
     * The checkout receipt of the trade, from the "checkout" print template: the print file the
     * terminal keeps in its print cache, or null without a template. A refund line (cashType 4)
     * prints as the pay type's refund, a negative amount.
     */
    public String receipt(JSONObject trade) {
        JSONObject subbranch = state.object("subbranch");
        HashMap<String, String> values = new HashMap<>();
        values.put("subbranchName", subbranch.getString("businessName"));
        values.put("title", "结账单");
        values.put("tableName", text(trade, "tableName").isEmpty() ? "" : "（" + text(trade, "tableName") + "）");
        values.put("tradeNumber", trade.getString("id"));
        values.put("peopleCount", String.valueOf(trade.getIntValue("peopleCount")));
        values.put("createTime", String.valueOf(millis(trade.getString("createTime"))));
        values.put("waiterName", text(trade, "userName"));
        values.put("couponAmount", money(amount(trade, "orderCouponAmount").add(amount(trade, "orderDiscountAmount")).add(amount(trade, "orderZeroAmount"))));
        values.put("serverAmount", money(amount(trade, "serverAmount")));
        values.put("payableAmount", money(amount(trade, "payableAmount")));
        values.put("receiveAmount", money(amount(trade, "receiveAmount")));
        values.put("backAmount", money(amount(trade, "changeAmount")));
        values.put("address", subbranch.getString("address"));
        values.put("telephone", subbranch.getString("telephone"));
        List<JSONObject> orders = state.select(ORDERS, o -> o.getLongValue("tradeId") == trade.getLongValue("id"));
        values.put("sortTrade", orders.isEmpty() ? "" : text(orders.get(0), "dailySerialNumber"));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        values.put("totalPrice", money(dishes(orders, lists)));
        ArrayList<BrilezoTranslateData> payments = new ArrayList<>();
        for (JSONObject payment : state.select(TRADE_DETAILS, d -> d.getLongValue("tradeId") == trade.getLongValue("id"))) {
            HashMap<String, String> pay = new HashMap<>();
            boolean refund = payment.getIntValue("cashType") == 4;
            pay.put("payName", state.payName(payment.getString("payType"), payment.getString("payType")) + (refund ? "退款" : ""));
            pay.put("payAmount", money(refund ? amount(payment, "amount").negate() : amount(payment, "amount")));
            payments.add(new BrilezoTranslateData(pay, null));
        }
        lists.put("payList", payments);
        return render("checkout", values, lists);
    }

    /**
     * The bill of unpaid orders ahead of checkout, from the "pre_checkout" print template (the keys
     * of the terminal's own pre-checkout print), or null without a template.
     */
    public String preCheckoutBill(List<JSONObject> orders, BigDecimal all, BigDecimal privileges, BigDecimal should) {
        JSONObject first = orders.get(0);
        HashMap<String, String> values = new HashMap<>();
        values.put("tableName", text(first, "tableName").isEmpty() ? "未选择餐桌" : text(first, "tableName"));
        values.put("orderNumber", first.getString("id"));
        values.put("createTime", String.valueOf(millis(first.getString("createTime"))));
        values.put("peopleCount", String.valueOf(first.getIntValue("peopleCount")));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        dishes(orders, lists);
        values.put("orderCount", String.valueOf(orders.stream().mapToInt(o -> o.getIntValue("productCount")).sum()));
        values.put("totalPrice", money(all));
        values.put("couponAmount", money(privileges));
        values.put("payableAmount", money(should));
        return render("pre_checkout", values, lists);
    }

    /** dishList of the orders' dishes (package parts aside) into lists; returns what they come to. */
    private BigDecimal dishes(List<JSONObject> orders, HashMap<String, ArrayList<BrilezoTranslateData>> lists) {
        ArrayList<BrilezoTranslateData> dishes = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JSONObject order : orders) {
            for (JSONObject detail : details(order.getLongValue("id"))) {
                if (detail.getLongValue("packageId") != 0 || detail.getIntValue("count") <= 0) {
                    continue;
                }
                HashMap<String, String> dish = new HashMap<>();
                dish.put("dishName", text(detail, "productName"));
                dish.put("count", detail.getString("count"));
                dish.put("price", money(amount(detail, "truePrice")));
                dish.put("allPrice", money(amount(detail, "trueAmount")));
                dish.put("remark", text(detail, "remark"));
                dishes.add(new BrilezoTranslateData(dish, null));
                total = total.add(amount(detail, "trueAmount"));
            }
        }
        lists.put("dishList", dishes);
        return total;
    }

    /** The print file of the print template of this type with these values, or null. */
    String render(String typeName, HashMap<String, String> values, HashMap<String, ArrayList<BrilezoTranslateData>> lists) {
        List<JSONObject> templates = state.select("printTemplates", t -> typeName.equals(t.getString("typeName")));
        if (templates.isEmpty()) {
            System.err.println("stand-in: no print template \"" + typeName + "\"");
            return null;
        }
        File file = null;
        try {
            file = File.createTempFile(typeName, ".xml");
            BrilezoPrintEngine.createInstance().translate2File(new ByteArrayInputStream(templates.get(0).getString("styleXML")
                    .getBytes(StandardCharsets.UTF_8)), new BrilezoTranslateData(values, lists), file);
            return Files.readString(file.toPath());
        } catch (IOException | SAXException e) {
            System.err.println("stand-in: " + typeName + " print not made: " + e);
            return null;
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** Prints a print file (as made by receipt; none when null) on the network printer at ip. */
    public void print(String ip, String xml) {
        if (xml == null) {
            return;
        }
        File file = null;
        try {
            file = File.createTempFile("print", ".xml");
            Files.writeString(file.toPath(), xml);
            BrilezoPosTranslator translator = new BrilezoPosTranslator();
            BrilezoPrintEngine.createInstance().printXmlFile(file.getPath(), translator);
            BrilezoNetworkPrinter.getInstance().newSend2Printer(ip, translator.takeBytes());
        } catch (IOException | SAXException e) {
            System.err.println("stand-in: not printed on " + ip + ": " + e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** The records of a JSON array (an empty list for none). */
    public static List<JSONObject> records(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(JSONObject.class);
    }

    static BigDecimal amount(JSONObject record, String key) {
        BigDecimal value = record.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A time of the records ("yyyy-MM-dd HH:mm:ss") in milliseconds; now when it is none. */
    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return System.currentTimeMillis();
        }
    }

    static String text(JSONObject record, String key) {
        return record.getString(key) == null ? "" : record.getString(key);
    }

    /** The table free again (status 1), out of its combined group; a shared (virtual) table goes away. */
    public void freeTable(JSONObject table) {
        table.put("status", 1);
        table.put("orderId", 0);
        table.put("peopleCount", 0);
        table.put("activeCode", "");
        table.put("hasPreCheckout", 0);
        table.put("combineId", 0);
        table.put("isDelete", table.getIntValue("isVirtual"));
        table.put("updateTime", state.now());
    }
}
