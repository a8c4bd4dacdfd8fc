/* Stand-in for the restaurant's server program (another host, not available): the members, their
 * wallets and cards, and the debtors (credit users) with their repayments. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;
import com.weifrom.print.core.BrilezoPrintEngine;
import com.weifrom.print.data.BrilezoTranslateData;
import com.weifrom.print.printer.BrilezoNetworkPrinter;
import com.weifrom.print.translator.BrilezoPosTranslator;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;

import org.xml.sax.SAXException;

/**
 * Collections used: members (MemberInfoData keys; remainAmount, spentAmount, remainPoint are kept
 * by the server only), walletRecords (MemberWalletRecordData: recordType 1 recharge, 2 consume),
 * rechargeSettings, trades and tradeDetails (a top-up is a trade of module "member", a repayment
 * one of module "credit"), orders and orderDetails, creditUsers and creditRecords (recordType 1
 * credit, 2 repayment; isPay 0 while an online or wallet repayment is under way).
 */
public class MemberArea extends StandInArea {

    public MemberArea(StandInState state) {
        super(state);
    }

    /** A page of the members matching the search; every search field given must match. */
    @BrilezoReadLogic(3001)
    public void members(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject search = action.getJSONObject("search") == null ? new JSONObject() : action.getJSONObject("search");
        List<JSONObject> found = state.select("members", m -> m.getIntValue("isDelete") != 1
                && same(search, "cardNumber", m) && same(search, "chipNumber", m) && same(search, "oldCardNumber", m)
                && same(search, "number", m) && same(search, "memberLevelId", m) && same(search, "cardStatus", m)
                && contains(search, "name", m) && contains(search, "phone", m)
                && (blank(search, "isWxUser") || search.getString("isWxUser").equals("1") == (m.getLongValue("wxUserId") != 0))
                && (blank(search, "hasMoney") || money(m, "remainAmount").signum() > 0));
        found.sort(Comparator.comparingLong(m -> m.getLongValue("id")));
        JSONObject page = action.getJSONObject("page") == null ? new JSONObject() : action.getJSONObject("page");
        action.put("memberList", pageOf(found, page));
        action.put("page", page);
        reply(worker, request, action);
    }

    /**
     * Tops a wallet up by a recharge setting: base and gift cash go to the balance, the payment to a
     * trade. The slip is printed here on the printer at ip, or by the terminal when ip is empty.
     */
    @BrilezoReadLogic(3002)
    public void recharge(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject member = liveMember(action.getLongValue("memberId"));
        JSONObject setting = state.find("rechargeSettings", action.getLongValue("memberRechargeSettingId"));
        String error = member == null ? "会员不存在" : setting == null || setting.getIntValue("isDelete") == 1 ? "充值类型不存在"
                : setting.getLongValue("memberLevelId") != 0 && setting.getLongValue("memberLevelId") != member.getLongValue("memberLevelId")
                ? "该充值类型不适用于此会员等级" : member.getIntValue("cardStatus") == 3 ? "该会员卡已挂失" : null;
        if (error != null) {
            fail(worker, request, action, error);
            return;
        }
        BigDecimal base = money(setting, "baseCash");
        BigDecimal gift = money(setting, "giftCash");
        BigDecimal paid = base.multiply(money(setting, "discount").signum() == 0 ? BigDecimal.ONE : money(setting, "discount"))
                .setScale(2, RoundingMode.HALF_UP);
        member.put("remainAmount", money(member, "remainAmount").add(base).add(gift));
        JSONObject trade = addTrade(worker, "member", action.getString("payType"), paid, member.getLongValue("id"));
        JSONObject record = new JSONObject();
        record.put("memberId", member.getLongValue("id"));
        record.put("memberLevelId", member.getLongValue("memberLevelId"));
        record.put("memberRechargeSettingId", setting.getLongValue("id"));
        record.put("recordType", 1);
        record.put("fromType", 2);
        record.put("payCash", paid);
        record.put("baseCash", base);
        record.put("giftCash", gift);
        record.put("discount", setting.get("discount"));
        record.put("tradeId", trade.getLongValue("id"));
        record.put("userId", action.getLongValue("userId"));
        record.put("username", action.getString("username"));
        state.add("walletRecords", record);
        action.put("errCode", 0);
        action.put("errMsg", "充值成功");
        action.put("receiveAmount", paid.toPlainString());
        action.put("memberInfoData", member);
        action.put("rechargeSettingData", setting);
        action.put("tradeData", trade);
        action.put("cashDetailList", state.select("tradeDetails", d -> d.getLongValue("tradeId") == trade.getLongValue("id")));
        action.put("ip", action.getString("ip") == null ? "" : action.getString("ip"));
        if (!action.getString("ip").isEmpty()) {
            printSlip(action.getString("ip"), member, setting, trade);
        }
        reply(worker, request, action);
    }

    /**
     * Adds a member (id 0) or changes one: profile, level, pay password, card and card status, or
     * deletion (isDelete 1). Card number, chip and phone stay unique; the wallet is not changed here.
     */
    @BrilezoReadLogic(3003)
    public void updateMember(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject data = json(request);
        long id = data.getLongValue("id");
        JSONObject member = id == 0 ? null : liveMember(id);
        JSONObject answer = new JSONObject();
        String taken = taken(data, id, "cardNumber", "会员卡号已被使用");
        taken = taken != null ? taken : taken(data, id, "chipNumber", "该卡已被其他会员使用");
        taken = taken != null ? taken : taken(data, id, "phone", "手机号已被其他会员使用");
        if (id != 0 && member == null || taken != null && data.getIntValue("isDelete") != 1) {
            answer.put("errCode", 1);
            answer.put("errMsg", member == null && id != 0 ? "会员不存在" : taken);
        } else if (member == null) {
            for (String kept : new String[] {"remainAmount", "spentAmount", "remainPoint", "spentPoint", "wxUserId", "number"}) {
                data.remove(kept);
            }
            data.put("memberManagerId", 1);
            state.add("members", data);
            answer.put("errCode", 0);
            answer.put("errMsg", "添加会员成功");
        } else {
            String message = data.getIntValue("isDelete") == 1 ? "删除会员成功"
                    : data.getIntValue("cardStatus") == 3 && member.getIntValue("cardStatus") != 3 ? "挂失成功"
                    : data.getIntValue("cardStatus") == 2 && member.getIntValue("cardStatus") != 2 ? "发卡成功" : "修改成功";
            if (!member.getString("cardNumber").isEmpty() && !member.getString("cardNumber").equals(data.getString("cardNumber"))) {
                member.put("oldCardNumber", member.getString("cardNumber"));
            }
            for (String key : new String[] {"name", "phone", "birthday", "memberLevelId", "cardNumber", "chipNumber",
                    "cardStatus", "memberPayPwd", "sex", "isDelete"}) {
                if (data.containsKey(key)) {
                    member.put(key, data.get(key));
                }
            }
            member.put("updateTime", state.now());
            answer.put("errCode", 0);
            answer.put("errMsg", message);
        }
        reply(worker, request, answer);
    }

    /** A member's wallet records of one type, newest first, by page. */
    @BrilezoReadLogic(3004)
    public void walletRecords(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject search = action.getJSONObject("search");
        long memberId = search.getLongValue("memberId");
        int recordType = search.getIntValue("recordType");
        List<JSONObject> records = state.select("walletRecords", r -> r.getIntValue("isDelete") != 1
                && r.getLongValue("memberId") == memberId && r.getIntValue("recordType") == recordType);
        records.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue("id")).reversed());
        JSONObject page = action.getJSONObject("page") == null ? new JSONObject() : action.getJSONObject("page");
        action.put("walletRecordList", pageOf(records, page));
        action.put("page", page);
        reply(worker, request, action);
    }

    /** The trade of a consumption with its orders, their dishes and its payments. */
    @BrilezoReadLogic(3005)
    public void consumption(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        long tradeId = action.getLongValue("tradeId");
        JSONObject trade = state.find("trades", tradeId);
        List<JSONObject> orders = trade == null ? List.of() : state.select("orders", o -> o.getLongValue("tradeId") == tradeId);
        List<JSONObject> details = new ArrayList<>();
        for (JSONObject order : orders) {
            details.addAll(state.select("orderDetails", d -> d.getLongValue("orderId") == order.getLongValue("id")));
        }
        action.put("tradeData", trade);
        action.put("orderData", orders.isEmpty() ? null : orders.get(0));
        action.put("orderDetailList", details);
        action.put("cashDetailList", state.select("tradeDetails", d -> d.getLongValue("tradeId") == tradeId));
        reply(worker, request, action);
    }

    /** Reverses a top-up: its base and gift cash leave the balance and its trade is refunded. */
    @BrilezoReadLogic(3006)
    public void cancelRecharge(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = state.find("walletRecords", action.getLongValue("recordId"));
        JSONObject member = record == null ? null : liveMember(record.getLongValue("memberId"));
        BigDecimal amount = record == null ? BigDecimal.ZERO : money(record, "baseCash").add(money(record, "giftCash"));
        String error = record == null || record.getIntValue("isDelete") == 1 || member == null ? "充值记录不存在"
                : record.getIntValue("recordType") != 1 ? "只能撤销充值记录"
                : money(member, "remainAmount").compareTo(amount) < 0 ? "会员余额不足，不能撤销该笔充值" : null;
        if (error != null) {
            fail(worker, request, action, error);
            return;
        }
        member.put("remainAmount", money(member, "remainAmount").subtract(amount));
        record.put("isDelete", 1);
        JSONObject trade = state.find("trades", record.getLongValue("tradeId"));
        if (trade != null) {
            trade.put("afterSaleStatus", 2);
            trade.put("updateTime", state.now());
            pushAll(2211, sync(List.of(trade)));
        }
        action.put("errCode", 0);
        action.put("errMsg", "撤销充值成功");
        action.put("refundFee", money(record, "payCash").toPlainString());
        action.put("memberInfoData", member);
        action.put("tradeData", trade);
        reply(worker, request, action);
    }

    /** Binds a physical card (number and chip) to a member, or re-issues it. */
    @BrilezoReadLogic(3008)
    public void bindCard(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject member = liveMember(action.getLongValue("memberId"));
        String taken = taken(action, action.getLongValue("memberId"), "cardNumber", "会员卡号已被使用");
        taken = taken != null ? taken : taken(action, action.getLongValue("memberId"), "chipNumber", "该卡已被其他会员使用");
        if (member == null || taken != null || blank(action, "cardNumber") || blank(action, "chipNumber")) {
            fail(worker, request, action, member == null ? "会员不存在" : taken != null ? taken : "卡号和芯片号不能为空");
            return;
        }
        member.put("cardNumber", action.getString("cardNumber"));
        member.put("chipNumber", action.getString("chipNumber"));
        member.put("cardStatus", 2);
        member.put("updateTime", state.now());
        action.put("errCode", 0);
        action.put("errMsg", "绑定实体卡成功");
        action.put("memberData", member);
        reply(worker, request, action);
    }

    /**
     * Merges the physical-card member with this card number and chip into the member given: card,
     * balance, spending, points and wallet records move over, and the card member is deleted.
     */
    @BrilezoReadLogic(3009)
    public void mergeCard(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject member = liveMember(action.getLongValue("memberId"));
        List<JSONObject> cards = state.select("members", m -> m.getIntValue("isDelete") != 1 && m.getLongValue("wxUserId") == 0
                && !blank(action, "chipNumber") && action.getString("cardNumber").equals(m.getString("cardNumber"))
                && action.getString("chipNumber").equals(m.getString("chipNumber")));
        if (member == null || cards.isEmpty() || cards.get(0) == member) {
            fail(worker, request, action, member == null ? "会员不存在" : cards.isEmpty() ? "实体卡会员不存在" : "不能与自己合并");
            return;
        }
        JSONObject card = cards.get(0);
        for (String key : new String[] {"remainAmount", "spentAmount", "remainPoint"}) {
            member.put(key, money(member, key).add(money(card, key)));
        }
        member.put("cardNumber", card.getString("cardNumber"));
        member.put("chipNumber", card.getString("chipNumber"));
        member.put("cardStatus", card.getIntValue("cardStatus"));
        member.put("updateTime", state.now());
        for (JSONObject record : state.select("walletRecords", r -> r.getLongValue("memberId") == card.getLongValue("id"))) {
            record.put("memberId", member.getLongValue("id"));
        }
        card.put("isDelete", 1);
        card.put("updateTime", state.now());
        action.put("errCode", 0);
        action.put("errMsg", "合并会员成功");
        action.put("memberData", member);
        reply(worker, request, action);
    }

    /** The members matching every field given (id, number, card number, chip or phone) exactly. */
    @BrilezoReadLogic(3010)
    public void exactMember(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject search = action.getJSONObject("search") == null ? new JSONObject() : action.getJSONObject("search");
        boolean any = !blank(search, "memberId") || !blank(search, "number") || !blank(search, "cardNumber")
                || !blank(search, "chipNumber") || !blank(search, "phone");
        action.put("memberList", !any ? List.of() : state.select("members", m -> m.getIntValue("isDelete") != 1
                && (blank(search, "memberId") || search.getLongValue("memberId") == m.getLongValue("id"))
                && same(search, "number", m) && same(search, "cardNumber", m) && same(search, "chipNumber", m)
                && same(search, "phone", m)));
        reply(worker, request, action);
    }

    /** A debtor's repayment in cash or by bank card: the trade and the record are stored, the debt lowered. */
    @BrilezoReadLogic(3014)
    public void creditCash(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = action.getJSONObject("creditRecordData");
        JSONObject user = record == null ? null : state.find("creditUsers", record.getLongValue("creditUserId"));
        String error = repaymentError(user, record);
        action.put("success", error == null);
        action.put("message", error == null ? "还款成功" : error);
        if (error == null) {
            record.put("id", 0);
            record.put("isPay", 0);
            settleRepayment(worker, state.add("creditRecords", record));
        }
        reply(worker, request, action);
    }

    /**
     * A debtor's repayment by WeChat, Alipay or member wallet: the record is stored unpaid and comes
     * back with its id; the terminal then pays it (2150 or 3011).
     */
    @BrilezoReadLogic(3015)
    public void addCreditRecord(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject record = action.getJSONObject("creditRecordData");
        JSONObject user = record == null ? null : state.find("creditUsers", record.getLongValue("creditUserId"));
        boolean success = repaymentError(user, record) == null;
        if (success) {
            record.put("id", 0);
            record.put("isPay", 0);
            record.put("recordType", 2);
            record = state.add("creditRecords", record);
            action.put("creditRecordData", record);
            pushAll(2240, sync(List.of(record)));
        }
        action.put("success", success);
        reply(worker, request, action);
    }

    /**
     * A debtor's repayment from a member wallet (3011 with checkoutData.creditRecordData, handed on
     * by CheckoutArea): the wallet pays the unpaid record that 3015 stored.
     */
    public void memberPay(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject data = json(request);
        JSONObject pay = data.getJSONObject("actionMemberPay");
        JSONObject checkout = data.getJSONObject("checkoutData");
        JSONObject record = checkout == null || checkout.getJSONObject("creditRecordData") == null ? null
                : state.find("creditRecords", checkout.getJSONObject("creditRecordData").getLongValue("id"));
        JSONObject member = pay == null ? null : liveMember(pay.getLongValue("memberId"));
        BigDecimal amount = record == null ? BigDecimal.ZERO : money(record, "amount");
        boolean success = record != null && record.getIntValue("isPay") == 0 && member != null
                && member.getIntValue("cardStatus") != 3 && money(member, "remainAmount").compareTo(amount) >= 0;
        if (success) {
            member.put("remainAmount", money(member, "remainAmount").subtract(amount));
            member.put("spentAmount", money(member, "spentAmount").add(amount));
            record.put("payType", "member_wallet");
            JSONObject trade = settleRepayment(worker, record);
            JSONObject consume = new JSONObject();
            consume.put("memberId", member.getLongValue("id"));
            consume.put("memberLevelId", member.getLongValue("memberLevelId"));
            consume.put("recordType", 2);
            consume.put("fromType", 12);
            consume.put("payCash", amount);
            consume.put("tradeId", trade.getLongValue("id"));
            consume.put("username", pay.getString("username"));
            state.add("walletRecords", consume);
            data.put("orderTradeData", trade);
            data.put("payMember", member);
        }
        data.put("succeed", success);
        reply(worker, request, data);
    }

    /**
     * Changes a debtor's name, phone and remark; the phone stays unique among the debtors. The
     * terminals get the debtor as stored.
     */
    @BrilezoReadLogic(24021)
    public void updateCreditUser(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        JSONObject data = action.getJSONObject("creditUser");
        JSONObject user = data == null ? null : state.find("creditUsers", data.getLongValue("id"));
        String error = user == null || user.getIntValue("isDelete") == 1 ? "挂账人员不存在"
                : blank(data, "username") || blank(data, "cellphone") ? "姓名和手机号不能为空"
                : !state.select("creditUsers", u -> u != user && u.getIntValue("isDelete") != 1
                        && data.getString("cellphone").equals(u.getString("cellphone"))).isEmpty() ? "该手机号已有挂账人员" : null;
        if (error == null) {
            user.put("username", data.getString("username"));
            user.put("cellphone", data.getString("cellphone"));
            user.put("remark", data.getString("remark") == null ? "" : data.getString("remark"));
            user.put("updateTime", state.now());
        }
        if (user != null) {
            // also when refused: the terminal changed its copy before asking
            pushAll(2239, sync(List.of(user)));
        }
        action.put("updateSuccess", error == null);
        action.put("message", error == null ? "修改成功" : error);
        reply(worker, request, action);
    }

    /**
     * Marks a repayment record paid: a trade of module "credit" with its payment is stored, the
     * debtor's repaid amount rises, and the terminals get the debtor, the record and the trade.
     * Also for the area answering 2150, when an online repayment is paid. Returns the trade.
     */
    public JSONObject settleRepayment(BrilezoServerWorker worker, JSONObject record) {
        JSONObject user = state.find("creditUsers", record.getLongValue("creditUserId"));
        JSONObject trade = addTrade(worker, "credit", record.getString("payType"), money(record, "amount"), 0);
        record.put("tradeId", trade.getLongValue("id"));
        record.put("recordType", 2);
        record.put("isPay", 1);
        record.put("updateTime", state.now());
        user.put("creditBackAmount", money(user, "creditBackAmount").add(money(record, "amount")));
        user.put("updateTime", state.now());
        pushAll(2239, sync(List.of(user)));
        pushAll(2240, sync(List.of(record)));
        return trade;
    }

    /** The top-up slip from the "recharge" print template (the keys of CatePrinterManager.printMemberRecharge). */
    private void printSlip(String ip, JSONObject member, JSONObject setting, JSONObject trade) {
        List<JSONObject> templates = state.select("printTemplates", t -> "recharge".equals(t.getString("typeName")));
        if (templates.isEmpty()) {
            System.err.println("stand-in: no print template \"recharge\"");
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        values.put("subbranchName", state.object("subbranch").getString("businessName"));
        values.put("cardNumber", member.getString("cardNumber"));
        values.put("memberName", member.getString("name"));
        values.put("baseAmount", money(setting, "baseCash").setScale(2, RoundingMode.HALF_UP).toPlainString());
        values.put("giftAmount", money(setting, "giftCash").setScale(2, RoundingMode.HALF_UP).toPlainString());
        values.put("payAmount", money(trade, "paidAmount").toPlainString());
        values.put("payType", state.payName(trade.getString("payTypeList"), trade.getString("payTypeList")));
        values.put("remainAmount", money(member, "remainAmount").setScale(2, RoundingMode.HALF_UP).toPlainString());
        values.put("waiterName", trade.getString("userName"));
        values.put("ip", ip);
        File file = null;
        try {
            values.put("createTime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(trade.getString("createTime")).getTime()));
            file = File.createTempFile("recharge", ".xml");
            BrilezoPrintEngine engine = BrilezoPrintEngine.createInstance();
            engine.translate2File(new ByteArrayInputStream(templates.get(0).getString("styleXML").getBytes(StandardCharsets.UTF_8)),
                    new BrilezoTranslateData(values, null), file);
            BrilezoPosTranslator translator = new BrilezoPosTranslator();
            engine.printXmlFile(file.getPath(), translator);
            BrilezoNetworkPrinter.getInstance().newSend2Printer(ip, translator.takeBytes());
        } catch (IOException | SAXException | ParseException e) {
            System.err.println("stand-in: top-up slip not printed on " + ip + ": " + e);
        } finally {
            if (file != null) {
                file.delete();
            }
        }
    }

    /** Null when the record is a repayment the debtor can make: more than 0 and at most what is owed. */
    private String repaymentError(JSONObject user, JSONObject record) {
        if (user == null || user.getIntValue("isDelete") == 1) {
            return "挂账人员不存在";
        }
        BigDecimal amount = money(record, "amount");
        BigDecimal owed = money(user, "creditPayAmount").subtract(money(user, "creditBackAmount"));
        return amount.signum() <= 0 ? "请输入还款金额" : amount.compareTo(owed) > 0 ? "还款金额不能大于待还款金额" : null;
    }

    /** Stores a paid trade of the module, with one payment, for the logged-in account's shift; pushes both. */
    private JSONObject addTrade(BrilezoServerWorker worker, String moduleKey, String payType, BigDecimal amount, long memberId) {
        JSONObject staff = state.staffOf(worker);
        JSONObject shift = state.onDuty(staff);
        JSONObject trade = new JSONObject();
        trade.put("moduleKey", moduleKey);
        trade.put("memberId", memberId);
        trade.put("userId", staff == null ? 0 : staff.getLongValue("id"));
        trade.put("userName", staff == null ? "" : staff.getString("realName"));
        trade.put("workRecordId", shift == null ? 0 : shift.getLongValue("id"));
        trade.put("payTypeList", payType);
        for (String key : new String[] {"payableAmount", "incomeAmount", "receiveAmount", "paidAmount"}) {
            trade.put(key, amount);
        }
        trade.put("tradeStatus", 3);
        trade.put("payStatus", 3);
        trade = state.add("trades", trade);
        JSONObject detail = new JSONObject();
        detail.put("tradeId", trade.getLongValue("id"));
        detail.put("payType", payType);
        detail.put("amount", amount);
        detail.put("cashType", 1);
        detail.put("moduleKey", moduleKey);
        detail.put("memberId", memberId);
        detail = state.add("tradeDetails", detail);
        pushAll(2211, sync(List.of(trade)));
        pushAll(2214, sync(List.of(detail)));
        return trade;
    }

    private JSONObject liveMember(long id) {
        JSONObject member = state.find("members", id);
        return member == null || member.getIntValue("isDelete") == 1 ? null : member;
    }

    /** The message when another live member already has the (non-empty) value of key, else null. */
    private String taken(JSONObject data, long id, String key, String message) {
        Predicate<JSONObject> other = m -> m.getIntValue("isDelete") != 1 && m.getLongValue("id") != id
                && data.getString(key).equals(m.getString(key));
        return blank(data, key) || state.select("members", other).isEmpty() ? null : message;
    }

    private void fail(BrilezoServerWorker worker, BrilezoSocketData<String> request, JSONObject action, String message) {
        action.put("errCode", 1);
        action.put("errMsg", message);
        reply(worker, request, action);
    }

    /** The records of page pageCurrent (from 1) of pageNum each; sets pageTotal in page. */
    private static List<JSONObject> pageOf(List<JSONObject> records, JSONObject page) {
        int size = Math.max(1, page.getIntValue("pageNum") == 0 ? records.size() : page.getIntValue("pageNum"));
        int from = (Math.max(1, page.getIntValue("pageCurrent")) - 1) * size;
        page.put("pageTotal", (records.size() + size - 1) / size);
        return new ArrayList<>(records.subList(Math.min(from, records.size()), Math.min(from + size, records.size())));
    }

    /** {dataArrayList: records}, the form of the sync pushes. */
    private static boolean same(JSONObject search, String key, JSONObject record) {
        return blank(search, key) || search.getString(key).trim().equals(record.getString(key));
    }

    private static boolean contains(JSONObject search, String key, JSONObject record) {
        return blank(search, key) || record.getString(key) != null && record.getString(key).contains(search.getString(key).trim());
    }

    private static BigDecimal money(JSONObject record, String key) {
        return record.getBigDecimal(key) == null ? BigDecimal.ZERO : record.getBigDecimal(key);
    }
}
