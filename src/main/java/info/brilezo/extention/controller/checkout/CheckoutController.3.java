package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.extention.controller.dialog.ProductPriceWarnController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.function.Consumer;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class CheckoutController extends BrilezoController {

    public static String PANE_NAME = "checkout/checkout";

    // view element
    @FXML
    private ListView<OrderDetailData>   listViewProduct;
    @FXML
    private Label       labelAllAmount;
    @FXML
    private Label       labelServer;
    @FXML
    private Label       labelCouponAmount;
    @FXML
    private Label       labelPaidAmount;
    @FXML
    private Label       labelRefundAmount;

    private String      fmtAllAmount;
    private String      fmtServerAmount;
    private String      fmtCouponAmount;
    private String      fmtPayableAmount;
    private String      fmtPaidAmount;
    private String      fmtRefundAmount;

    @FXML
    private CheckBox        cbUseMember;

    @FXML
    private Label labelPayableAmount;
    @FXML
    private Label labelRule;
    @FXML
    private Label lbNeedPay;

    @FXML
    private Label       lableChange;

    private String      lbNeedPayText;
    private String      lableChangeText;

    private PayModelData            curPayModelData = null;
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData>    currOrderInfoDataList;

    @FXML
    private Button  buttonMoling;

    // price
    private BigDecimal  allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal  discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private BigDecimal  couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal  curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    // price for need to pay
    private BigDecimal  havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal  shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private MemberInfoData      payMember;
    private HashMap<String, BigDecimal> paidDataMap;

    private int     peopleCount = 0;

    @FXML
    private CheckBox    checkBoxPay;

    private boolean     isRefreshProductPrice = false;
    /**
     * 实收金额&优惠金额
     */
    public void aboutPrice() {
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();

        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            if (orderInfoData.getOrderDetailDatas() != null) {
                detailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        }
        // first check price
        if (isRefreshProductPrice) {
            isRefreshProductPrice = false;
            ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker()
                    .checkProductPrivilege(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableId(), payMember, cbUseMember.isSelected(), true);
            if (needToAlertDetails.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
                for (OrderDetailData orderDetailData : needToAlertDetails) {
                    String defaultPrice = orderDetailData.getDefaultPrice();
                    if (defaultPrice != null && !defaultPrice.isEmpty()) {
                        HashMap<String, String> hashMap = JSON.parseObject(defaultPrice, HashMap.class);
                        if (hashMap != null) {
                            stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData.getProductName(),
                                    hashMap.get("truePrice"), hashMap.get("modifiedTruePrice")));
                        }
                    }
                }
                // A second warning dialog is not opened while one is already showing. If one is
                // showing, the warning text for this pass is dropped.
                if (getController(ProductPriceWarnController.class) == null
                        || !getController(ProductPriceWarnController.class).getBrilezoDialog().isShowing()) {
                    // show dialog
                    CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
                    getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
                    getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener() {
                        @Override
                        public void onListening(boolean isConfirm) {
                            // On cancel the rule prices are put back, and the changed lines of
                            // each sub-order are sent as action 2165. A table-based payload is
                            // used when onlineMethod is 1; otherwise an order-based payload is
                            // sent.
                            if (!isConfirm) {
                                // restore
                                for (OrderDetailData orderDetailData : needToAlertDetails) {
                                    CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData, true);
                                }
                                for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                                    // 普通子订单
                                    if (orderInfoData.getOrderDetailDatas().size() > 0) {
                                        // 修改购物车及订单中的某些菜品，需要上传到服务端
                                        ArrayList<OrderDetailData> changeDetailDatas = new ArrayList<>();
                                        // prepare data
                                        for (OrderDetailData data : needToAlertDetails) {
                                            // Lines are matched to their sub-order by id, so each
                                            // message carries only that order's restored lines. It
                                            // can be empty when none of the restored lines belong
                                            // to that order.
                                            if (data != null && data.getOrderId() == orderInfoData.getId()) {
                                                // add
                                                changeDetailDatas.add(data);
                                            }
                                        }

                                        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                                            SubbranchTableData tableData = CateSerializableManager.getInstance().getSubbranchTableMap().get(orderInfoData.getTableId());
                                            // If the table is no longer in the serialized table
                                            // map, nothing is sent for this order.
                                            if (tableData != null) {
                                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                                actionOperateDish.getOrderDetailDataList().addAll(changeDetailDatas);
                                                actionOperateDish.setTableData(tableData);
                                                // send to server
                                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                                        new BrilezoSocketData()
                                                                .setAction(2165)
                                                                .setData(actionOperateDish)
                                                );
                                            }
                                        } else {
                                            if (orderInfoData != null) {
                                                ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                                                actionFastOperateOrder.getOrderDetailDataList().addAll(changeDetailDatas);
                                                actionFastOperateOrder.setOrderInfoData(orderInfoData);

                                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                                        new BrilezoSocketData()
                                                        .setAction(2165)
                                                        .setData(actionFastOperateOrder)
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                            // recalculate
                            aboutPrice();
                        }
                    });
                }
            }
        }
        // refresh
        listViewProduct.refresh();
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
        }

        //计算优惠券和产品折扣
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        // change order info
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
        // This overwrites the per-order total from the loop above with the total over all
        // collected detail lines. Only orderDiscountBaseAmount keeps its per-order sum.
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        // The total paid starts from what was already paid and adds every amount in paidDataMap.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        // count member privilege
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        // Member discounts are skipped when the member box is off, when checkBoxPay is selected,
        // when no pay model is chosen, and for the "free" pay type. Both fields are reset first,
        // so a discount from an earlier pass never lingers.
        if (payMember != null && cbUseMember.isSelected() && !checkBoxPay.isSelected()
                && curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
            // count it
                boolean isNeedCount = false;
                // Member pricing is counted only when nothing is paid yet, or when the single
                // payment so far uses the current pay type. Any mix of pay types, or a payment in
                // a different type, drops the member discount.
                if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                    isNeedCount = true;
                }
                if (isNeedCount) {
                    ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
                    for (OrderInfoData data : currOrderInfoDataList) {
                        if (data.getOrderDetailDatas() != null) {
                            orderDeitalList.addAll(data.getOrderDetailDatas());
                        }
                    }
                    // Alipay earns the member discount only when the branch setting enables it.
                    // Pay types not listed here keep the discount at zero.
                    if (curPayModelData != null && (
                            curPayModelData.getPayType().equals("cash")
                                    || curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1
                                    || curPayModelData.getPayType().equals("wx")
                                    || curPayModelData.getPayType().equals("member_wallet")
                                    || curPayModelData.getPayType().equals("union")
                                    || curPayModelData.getPayType().equals("credit")
                    )) {
                        MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                                orderDiscountBaseAmount, payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(),
                                curPayModelData.getPayType(),
                                orderDeitalList
                        );
                        if (marketDiscountData != null) {
                            memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
                            curMemberDiscount = marketDiscountData.getDiscount();
                        } else {
                            memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        }
                    }
                }
        }
        // discount amount
        discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
                .multiply((orderDiscountBaseAmount.subtract(memberDiscountPrivilege)))
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // count card coupon 优惠券
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getDiscountList() != null) {
           for (BigDecimal discount: couponsData.getDiscountList()){
               // Each card discount applies to what is left after the manual discount, the member
               // discount and earlier card discounts, so the discounts compound. Example: with a
               // base of 100 and discounts 0.9 then 0.8, the first step takes 10, the second takes
               // 0.2 × 90 = 18, giving 28 in all and a combined rate of 0.72.
               BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
               // This sum is not rounded, so cardDiscountPrivilege can carry more than two
               // decimals until it is folded into shouldAmount, which is rounded later.
               cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
               // The displayed combined rate is rounded to two places at every step, so after
               // several discounts it can drift from the exact product.
               curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
           }
        }

        // 订单扫码享折扣
        if (currOrderInfoDataList.get(0).getCouponsData() != null ){
            CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
            if (coupons.getDiscountList() != null){
                for (BigDecimal discount: coupons.getDiscountList()){
                    BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }
        // discount amount
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        serverAmount =  OrderInfoData.getRealServerAmount(allAmount,
                OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()),
                couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // Eat-in uses the calculated service charge. Self-take uses the service amount stored on
        // the first order and hides the service label. For any other module key, shouldAmount
        // keeps the value from the previous pass. Dividing by 1 only rounds the result to two
        // decimals.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            labelServer.setManaged(true);
            labelServer.setVisible(true);
            labelServer.setManaged(true);
            labelServer.setVisible(true);
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege)
                    .add(serverAmount)  // server amount
                    .add(currOrderInfoDataList.get(0).getFreight())     // freight
                    .add(currOrderInfoDataList.get(0).getBookingAmount())   // booking
                    .add(currOrderInfoDataList.get(0).getLowestDifference())     // lowest
                    .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelServer.setManaged(false);
            labelServer.setVisible(false);
            labelServer.setManaged(false);
            labelServer.setVisible(false);
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }
        // refresh rule
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 如果订单为负数，优惠券抵扣
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount =BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));

        //退款金额
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        //找零
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));
        String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ?
                String.format("(会员已优惠￥%s)", memberDiscountPrivilege)
                :"";
        // The amount still payable excludes earlier payments and is never shown below 0.00.
        labelPayableAmount.setText(String.format(
                fmtPayableAmount,
                (shouldAmount.subtract(havePaid)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
                        : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))
        ));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));
        // The amount still to tender counts the new tender too, and is never shown below 0.00.
        lbNeedPay.setText(String.format(lbNeedPayText, (shouldAmount.subtract(allPayAmount)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1  ? "0.00" :
                BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))
        ));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        // The button label shows the rounding-off amount plus roundAmount, but only while
        // maLingPrivilege is nonzero.
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                "自动抹零"
                : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelServer.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    // Only lines with a positive count and packageId 0 go to the customer display.
                    // The list is sorted again after each addition.
                    if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                        String propertyIds = orderDetailData.getPropertyText();
                        if (propertyIds != null && !propertyIds.isEmpty() && !propertyIds.equals("null")) {
                        }
                        dualOrderDetailDatas.add(orderDetailData);
                        Collections.sort(dualOrderDetailDatas);
                    }
                }
            }
        });

        // dual
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList,
                currOrderInfoDataList.get(0).getTableName(), peopleCount,
                dualOrderDetailDatas);

        // The customer display gets the same clamped payable, the tender, the total discount and
        // the change shown on this screen.
        BigDecimal payableAmount = (shouldAmount.subtract(havePaid)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)
        );
    }
}
