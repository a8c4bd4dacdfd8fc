/* Stand-in for the restaurant's server program (another host, not available): checking orders out
 * (cash, bank card, WeChat Pay and Alipay through the billing stand-in, member wallet, credit, free),
 * re-checkout, order changes, members and coupon cards at checkout, debtors. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A checkout (2117 cash and the other offline pay models, 2150 once the billing stand-in says the
 * customer's code is paid or a staff confirms it by hand, 3011 member wallet) makes one new trade
 * with its pay lines (cashType 1; a refund line has cashType 4 and the amount paid back), marks the
 * orders paid (payStatus 3, tradeId) and frees their tables, and pushes 2212, 2211, 2214, 2203. An
 * order checked out again (its trade reversed, tradeStatus 4) gets a new trade (oldTradeId) that
 * takes over the reversed trade's pay lines, unless the staff chose to pay again. Orders and trades
 * are those of OrderStore; payRecords holds the online payments (trade id = record id) with their
 * 2150 request; couponCards the coupon cards with their couponQrcode. The debtors' repayments are
 * MemberArea's.
 */
public class CheckoutArea extends StandInArea {

    private final OrderStore store;

    public CheckoutArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
    }

    /**
     * Cash, bank card, other pay models, credit and free orders; also the refund of a paid order
     * (a negative refundAmount, the payModelData chosen to pay it back); a takeout order's dishes
     * given back are TakeoutArea's (a positive refundAmount). Answer: success, message,
     * ip, orderInfoData, orderDetailDataArrayList, orderTradeData, orderTradeDetailDataArrayList.
     */
    @BrilezoReadLogic(2117)
    public void cash(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        if (TakeoutArea.isRefund(store, action)) {
            new TakeoutArea(state).refund(worker, request, action);
            return;
        }
        List<JSONObject> lines = OrderStore.records(action.getJSONArray("orderTradeDetailDataArrayList"));
        String error = settleError(orders(action), decimal(action, "refundAmount").signum() < 0);
        if (error == null) {
            JSONObject trade = settle(worker, orders(action), action, lines, action.getJSONObject("payMember"), action.getJSONObject("dictReasonData"));
            credit(action, trade, lines);
            answer(action, trade, "结账成功");
            action.put("orderTradeDetailDataArrayList", trade.get("tradeDetailList"));
        } else {
            action.put("message", error);
        }
        action.put("success", error == null);
        action.put("ip", ip(action));
        reply(worker, request, action);
    }

    /**
     * WeChat Pay / Alipay with the customer's code, for orders or a debtor's repayment
     * (creditRecordData). The billing stand-in answers unpaid until a test marks the code paid; the
     * payment is kept as a pay record either way.
     */
    @BrilezoReadLogic(2150)
    public void onlinePay(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject credit = action.getJSONObject("creditRecordData");
        String error = credit != null ? null : settleError(orders(action), false);
        if (error != null) {
            action.put("success", false);
            action.put("message", error);
            action.put("ip", ip(action));
            reply(worker, request, action);
            return;
        }
        JSONObject record = new JSONObject();
        record.put("orderId", credit != null ? 0 : orders(action).get(0).getLongValue("id"));
        record.put("creditRecordId", credit == null ? 0 : credit.getLongValue("id"));
        record.put("payType", action.getString("payType"));
        record.put("payAmount", decimal(action, "shouldAmount"));
        record.put("code", action.getString("code"));
        record.put("request", action.clone());
        record = state.add("payRecords", record);
        record.put("tradeId", record.getLongValue("id"));
        if (state.isPaid(action.getString("code"))) {
            completePayment(worker, record);
        } else {
            action.put("success", false);
            action.put("message", "顾客尚未支付，请稍后查询支付结果");
            action.put("ip", ip(action));
            reply(worker, request, action);
        }
    }

    /** The pay records of an order, or of a credit record (moduleKey "credit"), with their state. */
    @BrilezoReadLogic(2162)
    public void payRecords(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        String key = "credit".equals(action.getString("moduleKey")) ? "creditRecordId" : "orderId";
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject record : state.select("payRecords", r -> r.getLongValue(key) == action.getLongValue("orderId"))) {
            JSONObject shown = new JSONObject();
            for (String field : new String[] {"id", "tradeId", "payType", "payAmount", "createTime"}) {
                shown.put(field, record.get(field));
            }
            shown.put("tipsStr", status(record));
            records.add(shown);
        }
        action.put("recordList", records);
        reply(worker, request, action);
    }

    /** Asks the billing stand-in again about one payment; one found paid completes its checkout. */
    @BrilezoReadLogic(2163)
    public void refreshPayRecord(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = state.find("payRecords", action.getLongValue("tradeId"));
        action.put("tradeStatusZh", record == null ? "没有该支付记录" : status(record));
        reply(worker, request, action);
        if (record != null && !record.getBooleanValue("completed") && state.isPaid(record.getString("code"))) {
            completePayment(worker, record);
        }
    }

    /** A staff allowed to confirms a payment by hand: it completes as a paid one (answered as 2150). */
    @BrilezoReadLogic(2164)
    public void confirmPayRecord(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject record = state.find("payRecords", json(request).getLongValue("tradeId"));
        if (record != null && !record.getBooleanValue("completed")) {
            record.put("confirmedBy", json(request).getString("username"));
            completePayment(worker, record);
        }
    }

    /** Prices of order lines changed at checkout (price rules kept or undone). */
    @BrilezoReadLogic(2165)
    public void productPrice(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        Set<JSONObject> orders = new LinkedHashSet<>();
        for (JSONObject line : OrderStore.records(action.getJSONArray("orderDetailDataList"))) {
            JSONObject stored = state.update(OrderStore.DETAILS, line);
            if (stored != null && store.order(stored.getLongValue("orderId")) != null) {
                orders.add(store.order(stored.getLongValue("orderId")));
            }
        }
        orders.forEach(store::totals);
        if (!orders.isEmpty()) {
            store.pushOrders(orders.toArray(new JSONObject[0]));
        }
        reply(worker, request, action);
    }

    /** The trade of an order checked out before, with its pay lines. */
    @BrilezoReadLogic(2143)
    public void recheck(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject trade = store.trade(action.getLongValue("tradeId"));
        if (trade != null) {
            action.put("orderTradeData", trade);
            action.put("orderTradeDetailDataArrayList", payLines(trade));
        }
        action.put("success", trade != null);
        reply(worker, request, action);
    }

    /**
     * Saves what checkout changes on an order: member, guest count, table, coupons, prepaid parts.
     * The answer's orderInfoData carries the table the order had before (checkout reloads when it
     * differs from the table it shows).
     */
    @BrilezoReadLogic(24009)
    public void updateOrder(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject sent = action.getJSONObject("orderInfoData");
        JSONObject order = sent == null ? null : store.order(sent.getLongValue("id"));
        if (order != null) {
            JSONObject before = new JSONObject();
            before.put("id", order.getLongValue("id"));
            before.put("tableId", order.getLongValue("tableId"));
            action.put("orderInfoData", before);
            for (String field : new String[] {"memberId", "peopleCount", "tableId", "tableName", "subbranchFloorId",
                    "paidInfo", "couponCardInfo", "checkoutDiscount", "checkoutCoupon", "checkoutZeroAmount"}) {
                if (sent.containsKey(field)) {
                    order.put(field, sent.get(field));
                }
            }
            order.put("updateTime", state.now());
            store.pushOrders(order);
        }
        action.put("message", order == null ? "订单不存在" : "修改成功");
        reply(worker, request, action);
    }

    /** The member whose pay code (the member number here) was scanned; memberData null when none. */
    @BrilezoReadLogic(2175)
    public void memberByBarcode(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> found = state.select("members", m -> m.getIntValue("isDelete") != 1 && !m.getString("number").isEmpty()
                && m.getString("number").equals(action.getString("barcode")));
        action.put("memberData", found.isEmpty() ? null : found.get(0));
        reply(worker, request, action);
    }

    /**
     * Pays from a member's wallet, refused when the balance is short or the card is lost: a whole
     * payment checks the orders out, one part of a hybrid payment is told to the terminals (2170).
     * A debtor's repayment (checkoutData.creditRecordData) is MemberArea's.
     */
    @BrilezoReadLogic(3011)
    public void memberPay(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject checkout = action.getJSONObject("checkoutData") == null ? new JSONObject() : action.getJSONObject("checkoutData");
        if (checkout.getJSONObject("creditRecordData") != null) {
            new MemberArea(state).memberPay(worker, request);
            return;
        }
        JSONObject pay = action.getJSONObject("actionMemberPay");
        JSONObject member = pay == null ? null : state.find("members", pay.getLongValue("memberId"));
        BigDecimal amount = decimal(pay, "payAmount");
        List<JSONObject> orders = orders(checkout);
        boolean succeed = member != null && member.getIntValue("cardStatus") != 3 && amount.signum() > 0
                && decimal(member, "remainAmount").compareTo(amount) >= 0 && settleError(orders, false) == null;
        if (succeed) {
            member.put("remainAmount", decimal(member, "remainAmount").subtract(amount));
            member.put("spentAmount", decimal(member, "spentAmount").add(amount));
            JSONObject consume = new JSONObject();
            consume.put("memberId", member.getLongValue("id"));
            consume.put("memberLevelId", member.getLongValue("memberLevelId"));
            consume.put("recordType", 2);
            consume.put("fromType", 5);
            consume.put("payCash", amount);
            consume.put("username", pay.getString("username"));
            consume = state.add("walletRecords", consume);
            JSONObject trade;
            if (checkout.getBooleanValue("hybridPay")) {
                trade = new JSONObject();
                trade.put("id", consume.getLongValue("id"));
                trade.put("moduleKey", store.order(orders.get(0).getLongValue("id")).getString("moduleKey"));
                partPaid(orders.get(0), "member_wallet", amount, member, consume.getLongValue("id"));
            } else {
                List<JSONObject> lines = OrderStore.records(checkout.getJSONArray("tradeDetailDatas"));
                trade = settle(worker, orders, checkout, lines, member, null);
                action.put("tradeDetailList", trade.get("tradeDetailList"));
            }
            consume.put("tradeId", trade.getLongValue("id"));
            action.put("orderTradeData", trade);
            action.put("payMember", member);
        }
        action.put("succeed", succeed);
        reply(worker, request, action);
    }

    /** A coupon card by its QR code, with its owner; errCode 0 and no couponData when unknown. */
    @BrilezoReadLogic(3012)
    public void cardInfo(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> cards = state.select("couponCards", c -> c.getString("couponQrcode").equals(action.getString("couponQrcode")));
        action.put("errCode", 0);
        if (!cards.isEmpty()) {
            action.put("couponData", cards.get(0));
            action.put("memberData", state.find("members", cards.get(0).getLongValue("memberId")));
        }
        reply(worker, request, action);
    }

    /** Redeems a coupon card for an order; a card used before is refused. */
    @BrilezoReadLogic(3013)
    public void verifyCard(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> cards = state.select("couponCards", c -> c.getString("couponRelationId").equals(action.getString("couponeRelationId")));
        if (cards.isEmpty()) {
            action.put("message", "卡券不存在");
        } else if (cards.get(0).getIntValue("couponStatus") != 1) {
            action.put("message", "该卡券已核销，不能再次使用");
        } else {
            cards.get(0).put("couponStatus", 2);
            cards.get(0).put("orderId", action.getLongValue("orderId"));
            cards.get(0).put("updateTime", state.now());
            action.put("message", "卡券核销成功");
        }
        reply(worker, request, action);
    }

    /** Debtors whose name and phone hold what was typed. */
    @BrilezoReadLogic(24014)
    public void queryCreditUsers(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        String name = action.getString("name") == null ? "" : action.getString("name");
        String phone = action.getString("phone") == null ? "" : action.getString("phone");
        action.put("queryDataList", state.select("creditUsers", u -> u.getIntValue("isDelete") != 1
                && u.getString("username").contains(name) && u.getString("cellphone").contains(phone)));
        reply(worker, request, action);
    }

    /** Adds a debtor; a name missing or a phone number another debtor has is refused. */
    @BrilezoReadLogic(24015)
    public void addCreditUser(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject user = action.getJSONObject("creditUser");
        String error = user == null || user.getString("username") == null || user.getString("username").isEmpty() ? "姓名不能为空"
                : !state.select("creditUsers", u -> u.getIntValue("isDelete") != 1 && u.getString("cellphone").equals(user.getString("cellphone"))).isEmpty()
                ? "该手机号已有挂账人员" : null;
        if (error == null) {
            user.put("id", 0);
            user.put("creditPayAmount", BigDecimal.ZERO);
            user.put("creditBackAmount", BigDecimal.ZERO);
            action.put("creditUser", state.add("creditUsers", user));
            pushAll(2239, sync(List.of(action.getJSONObject("creditUser"))));
        }
        action.put("addSuccess", error == null);
        action.put("message", error == null ? "添加挂账人员成功" : error);
        reply(worker, request, action);
    }

    /**
     * A payment the billing stand-in (or a staff) took: repays a debt, is told to the terminals as
     * one part of a hybrid payment (2170, no answer), or checks the orders out; answered as 2150.
     */
    private void completePayment(BrilezoServerWorker worker, JSONObject record) {
        record.put("completed", true);
        JSONObject action = record.getJSONObject("request").clone();
        BigDecimal amount = decimal(record, "payAmount");
        JSONObject credit = action.getJSONObject("creditRecordData");
        if (credit == null && action.getBooleanValue("hybridPay")) {
            partPaid(orders(action).get(0), record.getString("payType"), amount, action.getJSONObject("memberInfoData"), record.getLongValue("id"));
            return;
        }
        JSONObject debt = credit == null ? null : state.find("creditRecords", credit.getLongValue("id"));
        String error = credit != null ? (debt == null || debt.getIntValue("isPay") != 0 ? "还款记录不存在" : null)
                : settleError(orders(action), false);
        if (error == null && debt != null) {
            debt.put("payType", record.getString("payType"));
            JSONObject trade = new MemberArea(state).settleRepayment(worker, debt);
            action.put("orderTradeData", trade);
            action.put("creditRecordData", debt);
            action.put("message", "还款成功");
        } else if (error == null) {
            JSONObject line = new JSONObject();
            line.put("payType", record.getString("payType"));
            line.put("amount", amount);
            line.put("cashType", 1);
            action.put("allPayAmount", decimal(action, "allPayAmount").add(amount));
            JSONObject trade = settle(worker, orders(action), action, List.of(line), action.getJSONObject("memberInfoData"), null);
            answer(action, trade, "支付成功");
            action.put("tradeDetailList", trade.get("tradeDetailList"));
        } else {
            action.put("message", error);
        }
        action.put("success", error == null);
        action.put("ip", ip(action));
        worker.writeJsonData(new BrilezoSocketData<>().setAction(2150).setData(action));
    }

    /** One part of a hybrid payment taken: a terminal showing the order at checkout adds it (2170). */
    private void partPaid(JSONObject order, String payType, BigDecimal amount, JSONObject member, long tradeId) {
        JSONObject part = new JSONObject();
        JSONObject id = new JSONObject();
        id.put("id", order.getLongValue("id"));
        part.put("orderInfoData", id);
        part.put("payType", payType);
        part.put("shouldAmount", amount.toPlainString());
        part.put("memberInfoData", member);
        part.put("tradeId", tradeId);
        pushAll(2170, part);
    }

    /** Why the orders cannot be checked out (none, unknown, or paid but for a refund); null when they can. */
    private String settleError(List<JSONObject> sent, boolean refund) {
        if (sent.isEmpty()) {
            return "订单不存在";
        }
        for (JSONObject order : sent) {
            JSONObject stored = store.order(order.getLongValue("id"));
            if (stored == null) {
                return "订单不存在";
            }
            JSONObject trade = store.trade(stored.getLongValue("tradeId"));
            if (!refund && trade != null && trade.getIntValue("tradeStatus") == 1) {
                return "该订单已经结账了";
            }
        }
        return null;
    }

    /**
     * Checks the orders out as the request's amounts say (the keys of ActionCash, ActionWxPay and
     * VoidCheckoutData): a new trade with the pay lines, and a refund line when refundAmount is
     * negative. Prints the receipt when the terminal names a printer other than its own. Returns a
     * copy of the trade with its pay lines (tradeDetailList).
     */
    private JSONObject settle(BrilezoServerWorker worker, List<JSONObject> sent, JSONObject sums, List<JSONObject> lines,
                              JSONObject member, JSONObject reason) {
        JSONObject staff = state.staffOf(worker);
        List<JSONObject> orders = new ArrayList<>();
        for (JSONObject order : sent) {
            orders.add(store.order(order.getLongValue("id")));
        }
        JSONObject first = orders.get(0);
        JSONObject old = store.trade(first.getLongValue("tradeId"));
        BigDecimal should = decimal(sums, "shouldAmount");
        JSONObject shift = state.onDuty(staff);
        JSONObject trade = new JSONObject();
        trade.put("moduleKey", first.getString("moduleKey"));
        trade.put("tableName", first.getString("tableName") == null ? "" : first.getString("tableName"));
        trade.put("userId", staff == null ? 0 : staff.getLongValue("id"));
        trade.put("userName", staff == null ? "" : staff.getString("realName"));
        trade.put("memberId", member == null ? 0 : member.getLongValue("id"));
        trade.put("workRecordId", sums.getLongValue("workRecordId") != 0 ? sums.getLongValue("workRecordId")
                : shift == null ? first.getLongValue("workRecordId") : shift.getLongValue("id"));
        trade.put("tradeStatus", 1);
        trade.put("payStatus", 3);
        trade.put("productRealAmount", decimal(sums, "allAmount"));
        trade.put("orderDiscountAmount", decimal(sums, "discountPrivilege"));
        trade.put("orderCouponAmount", decimal(sums, "couponPrivilege"));
        trade.put("orderZeroAmount", decimal(sums, "maLingPrivilege"));
        trade.put("payableAmount", should);
        trade.put("incomeAmount", should);
        trade.put("receiveAmount", decimal(sums, "allPayAmount"));
        trade.put("changeAmount", decimal(sums, "changeAmount"));
        trade.put("paidAmount", decimal(sums, "paidAmount"));
        trade.put("orderDiscount", sums.get("curDiscount") == null ? BigDecimal.ONE : decimal(sums, "curDiscount").movePointLeft(2));
        trade.put("oldTradeId", old == null ? 0 : old.getLongValue("id"));
        if (reason != null) {
            trade.put("reasonId", reason.getLongValue("id"));
            trade.put("reason", reason.getString("reason"));
        }
        int people = 0;
        int products = 0;
        BigDecimal server = BigDecimal.ZERO;
        for (int i = 0; i < orders.size(); i++) {
            JSONObject order = orders.get(i);
            for (String field : new String[] {"remark", "serverAmount", "memberId", "peopleCount"}) {
                if (sent.get(i).containsKey(field)) {
                    order.put(field, sent.get(i).get(field));
                }
            }
            people += order.getIntValue("peopleCount");
            server = server.add(decimal(order, "serverAmount"));
            products += order.getIntValue("productCount");
        }
        trade.put("peopleCount", people);
        trade.put("productCount", products);
        trade.put("serverAmount", server);
        trade.put("remark", first.getString("remark") == null ? "" : first.getString("remark"));
        trade = state.add(OrderStore.TRADES, trade);

        List<JSONObject> paid = new ArrayList<>();
        if (old != null && sums.getLongValue("tradeId") == 0) {
            // checked out again: what the reversed trade took stays paid
            paid.addAll(payLines(old));
        } else if (old != null) {
            // paid again: the wallet part of the reversed trade goes back to the member
            for (JSONObject line : payLines(old)) {
                JSONObject payer = state.find("members", line.getLongValue("memberId"));
                if (line.getString("payType").equals("member_wallet") && line.getIntValue("cashType") == 1 && payer != null) {
                    payer.put("remainAmount", decimal(payer, "remainAmount").add(decimal(line, "amount")));
                }
            }
        }
        paid.addAll(lines);
        BigDecimal refund = decimal(sums, "refundAmount");
        JSONObject refundModel = sums.getJSONObject("payModelData");
        if (refund.signum() < 0 && refundModel != null) {
            JSONObject line = new JSONObject();
            line.put("payType", refundModel.getString("payType"));
            line.put("amount", refund.negate());
            line.put("cashType", 4);
            paid.add(line);
        }
        List<JSONObject> tradeLines = new ArrayList<>();
        Set<String> types = new LinkedHashSet<>();
        for (JSONObject line : paid) {
            if (decimal(line, "amount").signum() == 0 && !"free".equals(line.getString("payType"))) {
                continue;
            }
            JSONObject stored = new JSONObject();
            stored.put("tradeId", trade.getLongValue("id"));
            stored.put("payType", line.getString("payType"));
            stored.put("amount", decimal(line, "amount"));
            stored.put("cashType", line.getIntValue("cashType") == 0 ? 1 : line.getIntValue("cashType"));
            stored.put("memberId", line.getLongValue("memberId"));
            stored.put("moduleKey", trade.getString("moduleKey"));
            tradeLines.add(state.add(OrderStore.TRADE_DETAILS, stored));
            if (stored.getIntValue("cashType") == 1) {
                types.add(stored.getString("payType"));
            }
        }
        trade.put("payTypeList", String.join(",", types));

        List<JSONObject> tables = new ArrayList<>();
        for (JSONObject order : orders) {
            order.put("tradeId", trade.getLongValue("id"));
            order.put("payStatus", 3);
            order.put("orderStatus", 1);
            order.put("isReCheckout", 0);
            order.put("paidInfo", "");
            order.put("incomeAmount", should);
            order.put("endTime", state.now());
            order.put("updateTime", state.now());
            for (JSONObject table : state.select("tables", t -> t.getLongValue("orderId") == order.getLongValue("id"))) {
                store.freeTable(table);
                tables.add(table);
            }
        }
        store.pushOrders(orders.toArray(new JSONObject[0]));
        if (old != null) {
            old.put("tradeStatus", 4);
            store.pushTrades(trade, old);
        } else {
            store.pushTrades(trade);
        }
        pushAll(2214, sync(tradeLines));
        if (!tables.isEmpty()) {
            store.pushTables(tables.toArray(new JSONObject[0]));
        }
        String ip = ip(sums);
        if (!local(ip)) {
            String receipt = store.receipt(trade);
            if (receipt != null) {
                store.print(ip, receipt);
            }
        }
        JSONObject shown = trade.clone();
        shown.put("tradeDetailList", tradeLines);
        return shown;
    }

    /** A credit checkout adds to the debtor's total and writes a credit record. */
    private void credit(JSONObject action, JSONObject trade, List<JSONObject> lines) {
        JSONObject user = state.find("creditUsers", action.getLongValue("creditUrderId"));
        BigDecimal amount = BigDecimal.ZERO;
        for (JSONObject line : lines) {
            if ("credit".equals(line.getString("payType"))) {
                amount = amount.add(decimal(line, "amount"));
            }
        }
        if (user == null || amount.signum() == 0) {
            return;
        }
        user.put("creditPayAmount", decimal(user, "creditPayAmount").add(amount));
        user.put("updateTime", state.now());
        JSONObject record = new JSONObject();
        record.put("subbranchId", state.object("subbranch").getLongValue("id"));
        record.put("creditUserId", user.getLongValue("id"));
        record.put("tradeId", trade.getLongValue("id"));
        record.put("amount", amount);
        record.put("recordType", 1);
        record.put("isPay", 1);
        record.put("payType", "credit");
        pushAll(2239, sync(List.of(user)));
        pushAll(2240, sync(List.of(state.add("creditRecords", record))));
    }

    /** The answer of a checkout: the order (its lines apart, as the terminal adds them) and the trade. */
    private void answer(JSONObject action, JSONObject trade, String message) {
        List<JSONObject> lines = new ArrayList<>();
        for (JSONObject order : orders(action)) {
            lines.addAll(store.details(order.getLongValue("id")));
        }
        JSONObject order = store.order(orders(action).get(0).getLongValue("id")).clone();
        order.put("orderDetailDatas", new JSONArray());
        action.put("orderInfoData", order);
        action.put("orderDetailDataArrayList", lines);
        action.put("orderTradeData", trade);
        action.put("message", message);
        if (action.getString("refundAmount") == null) {
            action.put("refundAmount", "0.00");
        }
    }

    /** The orders a checkout request names: orderInfoDatas, else tableData.orderInfoData or orderInfoData. */
    private static List<JSONObject> orders(JSONObject action) {
        List<JSONObject> orders = OrderStore.records(action.getJSONArray("orderInfoDatas"));
        if (!orders.isEmpty()) {
            return orders;
        }
        JSONObject table = action.getJSONObject("tableData");
        JSONObject one = table != null && table.getJSONObject("orderInfoData") != null ? table.getJSONObject("orderInfoData")
                : action.getJSONObject("orderInfoData");
        if (one != null) {
            orders.add(one);
        }
        return orders;
    }

    private List<JSONObject> payLines(JSONObject trade) {
        return state.select(OrderStore.TRADE_DETAILS, d -> d.getLongValue("tradeId") == trade.getLongValue("id"));
    }

    /** What the billing stand-in says of a payment, or that a staff confirmed it. */
    private String status(JSONObject record) {
        return state.isPaid(record.getString("code")) || record.getString("confirmedBy") != null ? "支付成功" : "未支付";
    }

    /** The printer the terminal named (never null in an answer). */
    /** An amount of the record (a number or a string), zero when missing or empty. */
    private static BigDecimal decimal(JSONObject record, String key) {
        String value = record == null ? null : record.getString(key);
        return value == null || value.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.trim());
    }
}
