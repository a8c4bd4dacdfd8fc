/*
 * Cancels items from takeout orders and, when the customer has then paid more than is now due,
 * sends a refund receipt. Each opening gathers the detail items of every current order from
 * CateSerializableManager into the list the cells display. onConfirm lowers each item's count by
 * its applied cancel count, then reprices the first order against its trade record. If the amount
 * paid exceeds the new amount due, it writes an ActionCash with the refund to the "cate" socket
 * client. onCancel clears the applied counts and notifies the listener; both buttons act only
 * after setBrilezoDialog has been called.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * 外卖 退单 退菜
 */
public class TakeoutOrderFoodBackController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeout_order_food_back";
    private BrilezoDialog dialog;
    @FXML
    private ListView<OrderDetailData> listViewOrder;
    /**
     * Backing list of the ListView, created once in onCreate and refilled on each opening. It
     * holds the same OrderDetailData objects as the orders, so changes made through it show in the
     * orders too.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;
    /**
     * Orders of the current session; only the first one is used for the trade lookup and the
     * pricing, so it must not be empty when confirming.
     */
    private ArrayList<OrderInfoData> orderInforDataList;
    private FoodBackCancelListenner listenner;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
        listViewOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);

    }

    @Override
    public void onStartRepeat() {
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();

        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
        // Each opening starts with no reason picked; the cells keep a picked one while redrawn.
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            orderDetailData.setCancelReasonId(0L);
            orderDetailData.setCancelReasonText("");
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            //退单 退菜
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                // Example: count 3 with an applied cancel count of 1 becomes 2; items with no
                // applied count keep their count.
                if (orderDetailData.getApplyCancelCount() > 0) {
                    orderDetailData.setCount(orderDetailData.getCount() - orderDetailData.getApplyCancelCount());
                }
            }
            //判断是否有当前单的交易记录
            OrderTradeData orderTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(orderInforDataList.get(0).getTradeId());
            if (orderTradeData == null) {
                dialog.close();
                return;
            }
            //计算应退金额
            BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal privilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//优惠金额
            BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//应收金额
            BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            // Discount and coupon pass through a two-decimal string, so the values used below are
            // rounded to two places.
            String orderDiscount = BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderDiscount());
            String orderCouponAmount = BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount());

            havePaid = orderTradeData.getIncomeAmount();
            // Runs after the counts were lowered above and uses the first order's details only.
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInforDataList.get(0).getOrderDetailDatas()));
            BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInforDataList.get(0).getOrderDiscountBaseAmount());

            // Discount saving = (1 - discount rate) × discount base, rounded half-up to cents.
            // Example: rate 0.90 and base 80.00 give 0.10 × 80.00 = 8.00.
            discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(BrilezoUtilsBigDecimal.getBigDecimal(orderDiscount)).multiply(orderDiscountBaseAmount).setScale(2, BigDecimal.ROUND_HALF_UP);
            couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(orderCouponAmount);
            privilege = couponPrivilege.add(discountPrivilege);
            // Amount due = items - (coupon + discount saving) + packaging + freight + booking.
            // Example: items 90.00, coupon 5.00, saving 8.00, packaging 2.00, freight 3.00 and
            // booking 0 give 82.00.
            shouldAmount = allAmount.subtract(privilege).add(orderInforDataList.get(0).getPackageAmount()).add(orderInforDataList.get(0).getFreight()).add(orderInforDataList.get(0).getBookingAmount());

            // With 100.00 paid and 82.00 due the refund is 18.00; a zero or negative result sends
            // nothing.
            shouldRefund = havePaid.subtract(shouldAmount);
            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
                //匹配交易的支付方式
                PayModelData payModelData = new PayModelData();
                // Picks the pay mode whose type equals the trade's pay type list. If several
                // match, the last one met wins; if none match, the blank PayModelData stays.
                for (PayModelData payModelData1 : CateSerializableManager.getInstance().getPayModelDataHashMap().values()) {
                    if (payModelData1.getPayType().equals(orderTradeData.getPayTypeList())) {
                        payModelData = payModelData1;
                    }
                }
                //小票打印（退款小票）
                SubbranchTableData curTableData = new SubbranchTableData();
                curTableData.setOrderInfoData(orderInforDataList.get(0));

                ActionCash actionCash = new ActionCash();
                // The rate is sent as a percentage, so 0.90 becomes 90.
                actionCash.setCurDiscount(orderTradeData.getOrderDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")));
                actionCash.setTableData(curTableData);
                actionCash.setOrderTradeDetailDataArrayList(new ArrayList<>());
                actionCash.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
                actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
                actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                // This refund receipt carries no rounding-off, change, cash or union pay amounts,
                // so those fields are fixed at zero.
                actionCash.setMaLingPrivilege("0.00");
                actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
                actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
                actionCash.setChangeAmount("0.00");
                actionCash.setCashAmount("0.00");//现金
                actionCash.setUnionPayAmount("0.00");//银联
                actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
                actionCash.setPayModelData(payModelData);
                actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
                actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                actionCash.setOrderDetailDataArrayList(orderInforDataList.get(0).getOrderDetailDatas());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonDataSafe(new BrilezoSocketData().setAction(2117).setData(actionCash));
            }

            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        // Both a dialog handle and a listener are needed; otherwise the button does nothing and
        // the applied counts stay.
        if (dialog != null && listenner != null) {
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                if (orderDetailData.getApplyCancelCount() > 0) {
                    // The detail objects are shared with the orders, so this leaves them with no
                    // applied cancel count after a cancel.
                    orderDetailData.setApplyCancelCount(0);
                }
            }

            listenner.onCancel();
            dialog.close();
        }
    }

    /**
     * onCancel does nothing until this listener is set.
     */
    public void setFoodBackCancelListenner(FoodBackCancelListenner foodBackCancelListenner) {
        listenner = foodBackCancelListenner;
    }

    public interface FoodBackCancelListenner {
        void onCancel();
    }
}
