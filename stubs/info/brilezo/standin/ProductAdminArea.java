/* Stand-in for the restaurant's server program (another host, not available): the dish
 * management of the terminal's settings (sale status, amount off, discount, reset, labels). Not
 * part of the POS. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.weifrom.print.printer.BrilezoNetworkPrinter;
import com.weifrom.utils.BrilezoPrintHelper;

import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * ActionManageProduct{productDataArrayList, status / coupon / discount, ...}: 2112 sets the status
 * (1 on sale, 2 sold out, 3 off the shelf), 2113 the amount off (baseCoupon), 2114 the discount
 * sent in percent (85 is stored as baseDiscount 0.85), 2133 resets coupon, discount and status to
 * the values sent. The changed products are pushed to every terminal (2205) before the request
 * comes back with a message. 2172 prints count labels of each product on the branch's label
 * printers (printers of printType 2).
 */
public class ProductAdminArea extends StandInArea {

    private static final String[] STATUS_NAMES = {"", "在售", "售罄", "下架"};

    public ProductAdminArea(StandInState state) {
        super(state);
    }

    @BrilezoReadLogic(2112)
    public void status(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        int status = action.getIntValue("status");
        if (status < 1 || status > 3) {
            answer(worker, request, action, "无效的菜品状态");
            return;
        }
        int count = change(action, p -> p.put("status", status));
        answer(worker, request, action, String.format("%s个菜品已设为%s", count, STATUS_NAMES[status]));
    }

    @BrilezoReadLogic(2113)
    public void coupon(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        BigDecimal coupon = action.getBigDecimal("coupon").setScale(2, RoundingMode.FLOOR);
        int count = change(action, p -> p.put("baseCoupon", coupon));
        answer(worker, request, action, String.format("%s个菜品已设置优惠%s元", count, coupon.toPlainString()));
    }

    @BrilezoReadLogic(2114)
    public void discount(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        BigDecimal percent = action.getBigDecimal("discount");
        if (percent.signum() <= 0 || percent.compareTo(BigDecimal.valueOf(100)) > 0) {
            answer(worker, request, action, "折扣须在1到100之间");
            return;
        }
        BigDecimal discount = percent.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_UP);
        int count = change(action, p -> p.put("baseDiscount", discount));
        answer(worker, request, action, String.format("%s个菜品已设置%s折", count,
                percent.divide(BigDecimal.TEN).stripTrailingZeros().toPlainString()));
    }

    @BrilezoReadLogic(2133)
    public void reset(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        int count = change(action, p -> {
            p.put("baseCoupon", action.getBigDecimal("coupon"));
            p.put("baseDiscount", action.getBigDecimal("discount"));
            p.put("status", action.getIntValue("status"));
        });
        answer(worker, request, action, String.format("%s个菜品的优惠、折扣和状态已重置", count));
    }

    @BrilezoReadLogic(2172)
    public void labels(BrilezoServerWorker worker, BrilezoSocketData<String> request) {
        JSONObject action = json(request);
        List<JSONObject> printers = state.select("printers", p -> p.getIntValue("isDelete") != 1 && p.getIntValue("printType") == 2);
        List<JSONObject> products = products(action);
        int count = action.getIntValue("count");
        if (printers.isEmpty()) {
            answer(worker, request, action, "未设置标签打印机");
            return;
        }
        String message = String.format("已打印%s个菜品的标签，共%s张", products.size(), products.size() * count);
        for (JSONObject printer : printers) {
            try {
                for (JSONObject product : products) {
                    ArrayList<String> lines = new ArrayList<>();
                    lines.add(product.getString("name") + "  " + product.getBigDecimal("basePrice").toPlainString() + "元");
                    lines.add("生产日期：" + action.getString("productionDate"));
                    lines.add("保质期：" + action.getString("shelfLife"));
                    byte[] label = BrilezoPrintHelper.getInstance().printLabelTextBytes(lines);
                    for (int i = 0; i < count; i++) {
                        BrilezoNetworkPrinter.getInstance().newSend2Printer(printer.getString("ip"), label);
                    }
                }
            } catch (IOException e) {
                message = String.format("标签打印机%s（%s）未连接", printer.getString("name"), printer.getString("ip"));
            }
        }
        answer(worker, request, action, message);
    }

    /** The stored products named in the request (unknown ids are left out). */
    private List<JSONObject> products(JSONObject action) {
        List<JSONObject> products = new ArrayList<>();
        JSONArray sent = action.getJSONArray("productDataArrayList");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject product = state.find("products", sent.getJSONObject(i).getLongValue("id"));
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    /** Changes the products of the request, pushes them (2205) and returns how many there were. */
    private int change(JSONObject action, Consumer<JSONObject> edit) {
        List<JSONObject> changed = new ArrayList<>();
        for (JSONObject product : products(action)) {
            edit.accept(product);
            product.put("updateTime", state.now());
            changed.add(product);
        }
        if (!changed.isEmpty()) {
            pushAll(2205, sync(changed));
        }
        return changed.size();
    }

    private void answer(BrilezoServerWorker worker, BrilezoSocketData<String> request, JSONObject action, String message) {
        action.put("message", message);
        reply(worker, request, action);
    }
}
