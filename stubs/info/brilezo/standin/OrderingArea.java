/* Stand-in for the restaurant's server program (another host, not available): what the ordering
 * screens change on dishes already ordered. Not part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashSet;
import java.util.Set;

/** Dishes in OrderStore; a dish of a paid order (its trade complete, tradeStatus 1) stays as it is. */
public class OrderingArea extends StandInArea {

    private static final String[] WEIGHT_KEYS = {"weight", "weightUnit", "basePrice", "timePrice", "isPickProduct", "baseDiscount", "baseCoupon"};

    private final OrderStore store;

    public OrderingArea(StandInState state) {
        super(state);
        store = new OrderStore(state);
    }

    /**
     * The weight (and unit price) of weighed dishes set after ordering, for an order at a table or a
     * pay-first order: the dish's amount follows. Answer: message.
     */
    @BrilezoReadLogic(2161)
    public void weight(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        Set<JSONObject> orders = new LinkedHashSet<>();
        String refused = null;
        for (JSONObject line : OrderStore.records(action.getJSONArray("orderDetailDataList"))) {
            JSONObject stored = state.find(OrderStore.DETAILS, line.getLongValue("id"));
            JSONObject order = stored == null ? null : store.order(stored.getLongValue("orderId"));
            JSONObject trade = order == null ? null : store.trade(order.getLongValue("tradeId"));
            if (order == null) {
                refused = "菜品不存在";
            } else if (trade != null && trade.getIntValue("tradeStatus") == 1) {
                refused = "订单已结账，不能修改重量";
            } else {
                for (String key : WEIGHT_KEYS) {
                    stored.put(key, line.get(key));
                }
                stored.put("trueAmount", amount(stored));
                stored.put("updateTime", state.now());
                orders.add(order);
            }
        }
        orders.forEach(store::totals);
        if (!orders.isEmpty()) {
            store.pushOrders(orders.toArray(new JSONObject[0]));
        }
        action.put("message", refused != null ? refused : orders.isEmpty() ? "请选择要修改的菜品" : "修改成功");
        reply(worker, request, action);
    }

    /** What the dish comes to: (basePrice x baseDiscount + methods + properties - baseCoupon) x count, not below 0. */
    private static BigDecimal amount(JSONObject dish) {
        BigDecimal discount = dish.getBigDecimal("baseDiscount") == null ? BigDecimal.ONE : dish.getBigDecimal("baseDiscount");
        BigDecimal unit = OrderStore.amount(dish, "basePrice").multiply(discount).add(OrderStore.amount(dish, "methodPrice"))
                .add(OrderStore.amount(dish, "propertyPrice")).subtract(OrderStore.amount(dish, "baseCoupon"));
        return unit.max(BigDecimal.ZERO).multiply(BigDecimal.valueOf(dish.getIntValue("count"))).setScale(2, RoundingMode.DOWN);
    }
}
