/* Stand-in for the restaurant's server program (another host, not available): the shifts (work
 * records) of the staff. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.data.BrilezoTranslateData;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 24022 starts the shift of the account logged in on the connection: the work record the
 * terminal sends is stored on duty (handoverStatus 1) and comes back with success set. 24023 hands
 * it over (handoverStatus 2) and answers the record with its totals. 4001 sums a shift from its
 * completed trades (workRecordId, moduleKey, tradeStatus 1) with their pay lines (tradeDetails),
 * its cancelled orders (orderStatus 3) and the dishes of its paid orders; 4002 steps to the same
 * account's shift before or after; 4003 prints a product ranking on the branch's printer. Starting
 * or handing over pushes 2217, and 24026 then names the account's shift on duty.
 */
public class ShiftArea extends StandInArea {

    /** Pay type → the pay column and count of WorkRecordDetailData; other types go to payTypeAmounts. */
    private static final Map<String, String[]> PAY_COLUMNS = Map.of(
            "cash", new String[] {"cashAmount", "cashCount"},
            "union", new String[] {"unionAmount", "unionCount"},
            "wx", new String[] {"wxPayAmount", "wxCount"},
            "alipay", new String[] {"alipayAmount", "aliCount"},
            "member_wallet", new String[] {"memberAmount", "walletCount"},
            "credit", new String[] {"creditAmount", "creditCount"},
            "free", new String[] {"freeAmount", "freeCount"});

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
        if (success) {
            pushAll(2217, null);
        }
    }

    /**
     * Hands the shift on duty over with the end time, cash handed in and hand-over account the
     * terminal sends. A terminal that names no printer or its own ("local_printer") prints the slip
     * itself, so the answer's ip is "local_printer"; another printer's address is echoed, and the
     * slip is printed here on that printer.
     */
    @BrilezoReadLogic(24023)
    public void offDuty(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("workRecordData");
        JSONObject record = sent == null ? null : state.find("workRecords", sent.getLongValue("id"));
        boolean success = state.staffOf(worker) != null && record != null && record.getIntValue("handoverStatus") == 1;
        if (success) {
            JSONObject handOver = new JSONObject();
            for (String key : new String[] {"id", "endTime", "handInAmount", "handoverUserId", "handoverUsername", "remark"}) {
                handOver.put(key, sent.get(key));
            }
            handOver.put("handoverStatus", 2);
            action.put("workRecordData", summed(state.update("workRecords", handOver)));
        }
        String ip = ip(action);
        if (success && !local(ip)) {
            printSlip(ip, action.getJSONObject("workRecordData"));
        }
        action.put("ip", ip.isEmpty() ? "local_printer" : ip);
        action.put("success", success);
        action.put("message", success ? "交班成功" : "该班次不存在或已交班");
        reply(worker, request, action);
        if (success) {
            pushAll(2217, null);
        }
    }

    /** {workRecordId} of the logged-in account's shift on duty; {} when it has none. */
    @BrilezoReadLogic(24026)
    public void workRecordId(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject record = state.onDuty(state.staffOf(worker));
        JSONObject answer = new JSONObject();
        if (record != null) {
            answer.put("workRecordId", record.getLongValue("id"));
        }
        reply(worker, request, answer);
    }

    /** The totals of the shift asked for (woRecordData) and the dishes sold in it (productSumarryList). */
    @BrilezoReadLogic(4001)
    public void summary(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = state.find("workRecords", action.getLongValue("workrecordId"));
        action.put("successfull", record != null);
        if (record != null) {
            action.put("woRecordData", summed(record));
            action.put("productSumarryList", productSales(record));
        } else {
            action.put("message", "该班次不存在");
        }
        reply(worker, request, action);
    }

    /** The id of the same account's shift before (lastOrNext false) or after (true) the one given. */
    @BrilezoReadLogic(4002)
    public void lastOrNext(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = state.find("workRecords", action.getLongValue("workrecordId"));
        boolean next = action.getBooleanValue("lastOrNext");
        JSONObject found = null;
        if (record != null) {
            long id = record.getLongValue("id");
            for (JSONObject other : state.select("workRecords", r -> r.getLongValue("userId") == record.getLongValue("userId"))) {
                long otherId = other.getLongValue("id");
                if (next ? otherId > id && (found == null || otherId < found.getLongValue("id"))
                        : otherId < id && (found == null || otherId > found.getLongValue("id"))) {
                    found = other;
                }
            }
        }
        action.put("successfull", found != null);
        if (found != null) {
            action.put("workrecordId", found.getLongValue("id"));
        } else {
            action.put("message", "没有更多记录了!");
        }
        reply(worker, request, action);
    }

    /**
     * Prints the ranking the terminal sends, in its order, with the template sales_statistics_name
     * on the branch's first printer (no answer).
     */
    @BrilezoReadLogic(4003)
    public void printProductSales(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = state.find("workRecords", action.getLongValue("workrecordId"));
        List<JSONObject> printers = state.live("printers");
        JSONArray rows = action.getJSONArray("printDataList");
        if (record == null || printers.isEmpty() || rows == null) {
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        values.put("subbranchName", state.object("subbranch").getString("businessName"));
        values.put("username", record.getString("username"));
        values.put("startTime", record.getString("startTime"));
        values.put("printTime", state.now());
        ArrayList<BrilezoTranslateData> list = new ArrayList<>();
        int totalCount = 0;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            HashMap<String, String> line = new HashMap<>();
            line.put("rank", String.valueOf(i + 1));
            line.put("productName", row.getString("productName"));
            line.put("count", String.valueOf(row.getIntValue("count")));
            line.put("amount", amount(row, "totalAmount").setScale(2, RoundingMode.HALF_UP).toPlainString());
            list.add(new BrilezoTranslateData(line, null));
            totalCount += row.getIntValue("count");
            totalAmount = totalAmount.add(amount(row, "totalAmount"));
        }
        values.put("totalCount", String.valueOf(totalCount));
        values.put("totalAmount", totalAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        lists.put("productList", list);
        print(printers.get(0).getString("ip"), "sales_statistics_name", new BrilezoTranslateData(values, lists));
    }

    /**
     * The hand-over slip of the handed-over record with its totals (summed), with the template
     * shift_records and the values of the terminal's own slip, on the printer at ip.
     */
    private void printSlip(String ip, JSONObject sum) {
        JSONObject all = sum.getJSONObject("subbranchWorkRecordDetailData");
        HashMap<String, String> values = new HashMap<>();
        int totalCount = 0;
        BigDecimal totalAmount = BigDecimal.ZERO;
        for (Map.Entry<String, String[]> pay : PAY_COLUMNS.entrySet()) {
            String name = pay.getKey().equals("member_wallet") ? "memberWallet" : pay.getKey();
            values.put(name + "OrderCount", String.valueOf(all.getIntValue(pay.getValue()[1])));
            values.put(name + "Receipts", OrderStore.money(amount(all, pay.getValue()[0])));
            totalCount += all.getIntValue(pay.getValue()[1]);
            totalAmount = totalAmount.add(amount(all, pay.getValue()[0]));
        }
        ArrayList<BrilezoTranslateData> others = new ArrayList<>();
        for (JSONObject other : OrderStore.records(all.getJSONArray("payTypeAmounts"))) {
            HashMap<String, String> line = new HashMap<>();
            line.put("thirdpartyPayName", state.payName(other.getString("type"), ""));
            line.put("relevanceOrderCount", String.valueOf(other.getIntValue("count")));
            line.put("receipts", OrderStore.money(amount(other, "amount")));
            others.add(new BrilezoTranslateData(line, null));
            totalCount += other.getIntValue("count");
            totalAmount = totalAmount.add(amount(other, "amount"));
        }
        values.put("totalOrderCount", String.valueOf(totalCount));
        values.put("totalReceipts", OrderStore.money(totalAmount));
        BigDecimal orders = amount(all, "orderAmount").subtract(amount(all, "zeroAmount")).subtract(amount(all, "couponAmount"))
                .subtract(amount(all, "freeAmount"));
        int orderCount = sum.getIntValue("orderCount");
        values.put("waiterName", OrderStore.text(sum, "handoverUsername"));
        values.put("orderTotalCount", String.valueOf(orderCount));
        values.put("orderTotalAmount", OrderStore.money(orders));
        values.put("orderAveragePrice", OrderStore.money(orderCount > 0 ? orders.divide(BigDecimal.valueOf(orderCount), 2, RoundingMode.HALF_UP) : orders));
        values.put("productCount", String.valueOf(sum.getIntValue("productCount")));
        values.put("startTime", String.valueOf(sum.getDate("startTime").getTime()));
        values.put("endTime", String.valueOf(sum.getDate("endTime").getTime()));
        String[][] keys = {{"cashRecharge", "rechargeCashAmount"}, {"unionRecharge", "rechargeUnionAmount"}, {"wxRecharge", "rechargeWxpayAmount"},
                {"alipayRecharge", "rechargeOtherAmount"}, {"rechargeAmount", "rechargeIncome"}, {"realHandInRMB", "handInAmount"}};
        for (String[] key : keys) {
            values.put(key[0], OrderStore.money(amount(sum, key[1])));
        }
        values.put("rechargeTimes", String.valueOf(sum.getIntValue("rechargeCount")));
        values.put("couponAmount", OrderStore.money(amount(all, "onlyCouponAmount")));
        values.put("discountAmount", OrderStore.money(amount(all, "onlyDiscountAmount")));
        values.put("giftAmount", OrderStore.money(amount(all, "giftAmount")));
        values.put("freeAmount", OrderStore.money(amount(all, "freeAmount")));
        values.put("zeroAmount", OrderStore.money(amount(all, "zeroAmount").negate()));
        values.put("serviceAmount", OrderStore.money(amount(all, "serverAmount")));
        values.put("couponCardAmount", OrderStore.money(amount(all, "realCouponAmount")));
        BigDecimal cash = BigDecimal.ZERO;
        for (String key : new String[] {"eatInCashAmount", "takeOutCashAmount", "selfTakeCashAmount", "bookCashAmount", "rechargeCashAmount",
                "creditCashAmount", "backupAmount"}) {
            cash = cash.add(amount(sum, key));
        }
        values.put("needHandInRMB", OrderStore.money(cash));
        HashMap<String, ArrayList<BrilezoTranslateData>> lists = new HashMap<>();
        lists.put("thirdpartyStatistics", others);
        print(ip, "shift_records", new BrilezoTranslateData(values, lists));
    }

    /**
     * A copy of the record with its totals: per module (eatIn, takeOut, selfTake; "%" all) the
     * order amount before coupons and rounding, coupons, rounding, cancelled orders and each pay
     * type's amount and count (refund lines, cashType 4, subtract); the cash of each module, the
     * counts of orders, dishes and cancelled orders. Recharge and credit repayment totals are the
     * record's own.
     */
    private JSONObject summed(JSONObject record) {
        long id = record.getLongValue("id");
        Map<String, JSONObject> parts = new LinkedHashMap<>();
        for (String module : new String[] {"%", "eatIn", "takeOut", "selfTake"}) {
            JSONObject part = new JSONObject();
            part.put("moduleKey", module);
            part.put("workRecordId", id);
            part.put("payTypeAmounts", new JSONArray());
            parts.put(module, part);
        }
        JSONObject sum = record.clone();
        int productCount = 0;
        for (JSONObject trade : state.select("trades", t -> t.getLongValue("workRecordId") == id && t.getIntValue("tradeStatus") == 1)) {
            BigDecimal coupon = amount(trade, "orderCouponAmount").add(amount(trade, "orderDiscountAmount"));
            BigDecimal zero = amount(trade, "orderZeroAmount");
            List<JSONObject> lines = state.select("tradeDetails", d -> d.getLongValue("tradeId") == trade.getLongValue("id"));
            for (JSONObject part : partsOf(parts, trade.getString("moduleKey"))) {
                plus(part, "orderAmount", amount(trade, "payableAmount").add(coupon).add(zero));
                plus(part, "couponAmount", coupon);
                plus(part, "onlyCouponAmount", amount(trade, "orderCouponAmount"));
                plus(part, "onlyDiscountAmount", amount(trade, "orderDiscountAmount"));
                plus(part, "zeroAmount", zero);
                plus(part, "serverAmount", amount(trade, "serverAmount"));
                plus(part, "incomeAmount", amount(trade, "incomeAmount"));
                part.put("orderCount", part.getIntValue("orderCount") + 1);
                for (JSONObject line : lines) {
                    BigDecimal paid = line.getIntValue("cashType") == 4 ? amount(line, "amount").negate() : amount(line, "amount");
                    String[] column = PAY_COLUMNS.get(line.getString("payType"));
                    if (column != null) {
                        plus(part, column[0], paid);
                        part.put(column[1], part.getIntValue(column[1]) + 1);
                    } else {
                        otherPay(part.getJSONArray("payTypeAmounts"), line.getString("payType"), paid);
                    }
                }
            }
            productCount += trade.getIntValue("productCount");
        }
        for (JSONObject order : state.select("orders", o -> o.getLongValue("workRecordId") == id && o.getIntValue("orderStatus") == 3)) {
            for (JSONObject part : partsOf(parts, order.getString("moduleKey"))) {
                plus(part, "cancelAmount", amount(order, "payableAmount"));
            }
            sum.put("cancelCount", sum.getIntValue("cancelCount") + 1);
        }
        sum.put("subbranchWorkRecordDetailData", parts.get("%"));
        sum.put("eatInWorkRecordDetailData", parts.get("eatIn"));
        sum.put("takeOutWorkRecordDetailData", parts.get("takeOut"));
        sum.put("selfTakeWorkRecordDetailData", parts.get("selfTake"));
        sum.put("cashAmount", amount(parts.get("%"), "cashAmount"));
        sum.put("eatInCashAmount", amount(parts.get("eatIn"), "cashAmount"));
        sum.put("takeOutCashAmount", amount(parts.get("takeOut"), "cashAmount"));
        sum.put("selfTakeCashAmount", amount(parts.get("selfTake"), "cashAmount"));
        sum.put("orderCount", parts.get("%").getIntValue("orderCount"));
        sum.put("productCount", productCount);
        return sum;
    }

    /**
     * The dishes of the shift's paid orders (those of its completed trades that are not
     * cancelled), one line a dish with its count and amount (trueAmount); set meal parts left out.
     */
    private List<JSONObject> productSales(JSONObject record) {
        long id = record.getLongValue("id");
        Set<Long> tradeIds = state.select("trades", t -> t.getLongValue("workRecordId") == id && t.getIntValue("tradeStatus") == 1)
                .stream().map(t -> t.getLongValue("id")).collect(Collectors.toSet());
        Set<Long> orderIds = state.select("orders", o -> tradeIds.contains(o.getLongValue("tradeId")) && o.getIntValue("orderStatus") != 3)
                .stream().map(o -> o.getLongValue("id")).collect(Collectors.toSet());
        Map<String, JSONObject> lines = new LinkedHashMap<>();
        for (JSONObject detail : state.select("orderDetails", d -> orderIds.contains(d.getLongValue("orderId")) && d.getLongValue("parentId") == 0)) {
            JSONObject line = lines.computeIfAbsent(detail.getLongValue("productId") + detail.getString("productName"), k -> {
                JSONObject sold = new JSONObject();
                sold.put("productId", detail.getLongValue("productId"));
                sold.put("productName", detail.getString("productName"));
                sold.put("unit", detail.getString("unit"));
                return sold;
            });
            line.put("count", line.getIntValue("count") + detail.getIntValue("count"));
            plus(line, "totalAmount", amount(detail, "trueAmount"));
        }
        return new ArrayList<>(lines.values());
    }

    /** The total and, for a known module, that module's part. */
    private static List<JSONObject> partsOf(Map<String, JSONObject> parts, String module) {
        List<JSONObject> result = new ArrayList<>(List.of(parts.get("%")));
        if (module != null && !module.equals("%") && parts.containsKey(module)) {
            result.add(parts.get(module));
        }
        return result;
    }

    private static void otherPay(JSONArray payTypeAmounts, String type, BigDecimal paid) {
        for (int i = 0; i < payTypeAmounts.size(); i++) {
            JSONObject entry = payTypeAmounts.getJSONObject(i);
            if (Objects.equals(entry.getString("type"), type)) {
                plus(entry, "amount", paid);
                entry.put("count", entry.getIntValue("count") + 1);
                return;
            }
        }
        JSONObject entry = new JSONObject();
        entry.put("type", type);
        entry.put("amount", paid);
        entry.put("count", 1);
        payTypeAmounts.add(entry);
    }

    private static BigDecimal amount(JSONObject record, String key) {
        BigDecimal value = record.getBigDecimal(key);
        return value == null ? BigDecimal.ZERO : value;
    }

    private static void plus(JSONObject record, String key, BigDecimal value) {
        record.put(key, amount(record, key).add(value));
    }
}
