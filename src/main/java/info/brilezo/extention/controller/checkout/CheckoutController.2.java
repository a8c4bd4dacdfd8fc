package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class CheckoutController extends BrilezoController {
    @FXML
    private Label lbCheckOutTime; // 结账时间label
    private String fmtCheckOutTime; // 结账时间label保存格式

    @FXML
    private Label labelTableName; // 餐桌Label
    @FXML
    private Label labelEatCount; // 用餐人数Label
    @FXML
    private Label labelOrderNum; // 订单号Label
    @FXML
    private Label labelOrderTime; // 下单时间Label

    private String fmtEatCount; // 用餐人数保存格式
    private String fmtOrderNum; // 订单号保存格式
    private String fmtOrderTime; // 下单时间保存格式

    @FXML
    private ImageView imageEdit;
    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelCouponAmount;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    private String fmtGiftCount;
    private String fmtAllAmount;
    private String fmtCouponAmount;


    @FXML
    private ToggleButton tbMemberPhone;
    @FXML
    private BrilezoFieldInteger lfMemberNum;
    @FXML
    private Label lbMemberLevel;
    @FXML
    private Label lbMemberName;
    @FXML
    private Label lbMemberCardNum;
    @FXML
    private Label lbMemberPhone;
    @FXML
    private Label lbMemberPoint;
    @FXML
    private Label lbMemberBalance;
    @FXML
    private Label lbMemberLevelName;
    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;
    @FXML
    private CheckBox cbUseMember;

    @FXML
    private HBox hboxReCheckout;
    @FXML
    private CheckBox chbRePay;
    @FXML
    private FlowPane flowPanePayment;
    @FXML
    private CheckBox checkboxInvoice;   //电子发票
    @FXML
    private LabelTextFieldLabelPane lfPayment;

    private ArrayList<PayModelData> payModelDatas;
    private PayModelData curPayModelData = null;

    private CateSerializableManager cateSM;
    /**
     * 餐桌，子订单
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    
    private ResourceBundle rb;

    @FXML
    private Button btnPreCheckout;

    private int count = 0;
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Percentage scale: 100 means full price. The member and card discounts below use a 1-based
     * ratio instead, so the two scales must not be mixed.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Ratio scale: 1 means no member discount, unlike curDiscount which is on a 0–100 scale.
     */
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";
    private MemberInfoData payMember;
    private HashMap<String, BigDecimal> paidDataMap;
    private boolean isRecheckout = false;
    private CreditUserData curCreditUser;
    private PaidInfoData curPaidInfo;
    private int peopleCount = 0;
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    @FXML
    private CheckBox checkBoxPay;
    @FXML
    private Button btnReMember;
    private boolean isRefreshProductPrice = false;
    private ArrayList<CouponData> couponDatas;

    @Override
    protected void onStartRepeat() {
        // The reset runs only once per flagged refresh; clearing the flag first means a later
        // onStartRepeat keeps the user's in-progress discount, member and payment input.
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);
            remark = "";

            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
            curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

            couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            lfMemberNum.clear();
            curCreditUser = null;
            curPayModelData = null;

            paidDataMap.clear();

            payModelDatas.clear();
            for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
                // When union pay is open, the "union" pay model is left out of this screen's list.
                if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                    continue;
                }
                try {
                    // Each pay model is cloned so that the disable flags set by aboutPaymentStatus
                    // change only this screen's copy, not the entries held in the shared map.
                    payModelDatas.add((PayModelData) payModelData.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());

            cbUseMember.setSelected(false);
            btnReMember.setManaged(false);
            btnReMember.setVisible(false);

            checkboxInvoice.setSelected(false);

            lfPayment.getTextField().setEditable(true);
            tbMemberPhone.setSelected(true);
            checkBoxPay.setSelected(false);
            clearPaymentDatas();

            payMember = null;
            showData();

            // 刷新商品价格
            isRefreshProductPrice = true;
            // Member id 0 means the order has no member attached.
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getMemberId() != 0) {
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    BrilezoSocketMain.getInstance()
                            .getClient("cate")
                            .getWorker()
                            .writeJsonData(new BrilezoSocketData()
                                    .setAction(3010)
                                    .setData(actionQueryMemberExactly));
                }
            }

            couponDatas.clear();
            for (CouponData data : cateSM.getCouponDataMap().values()) {
                couponDatas.add(data);
            }
            showCouponData();
        }

        // The table check runs only while this controller is the root view, so a background
        // refresh does not jump to the main pane.
        if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            // With online method 1, an eat-in order whose table is no longer in the table map
            // cannot be checked out and the screen goes back to the main pane.
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1 &&
                    currOrderInfoDataList != null &&
                    currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                // 堂食订单，对比餐桌数据
                if (cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
                    CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
                    CateAppManager.getInstance().go2MainPane();
                    return;
                }
            }
        }

        // Runs on every show, not only after a refresh, so an order checked out elsewhere is
        // caught before the user can pay it again.
        checkCheckoutStatus();

        checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
    }

    /**
     * Leaves the screen when the first order is already checked out; only acts while this
     * controller is the root view.
     */
    protected void checkCheckoutStatus(){
        if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0)) &&
                CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
            onBcak();
        }
    }

    /**
     * Rebuilds all totals and labels from currOrderInfoDataList. The first entry is treated as the
     * main order: its module key, trade id, table and checkout fields drive the whole screen.
     */
    private void showData() {
        // Member labels are cleared only when no member is set; an existing member's display is
        // kept.
        if (payMember == null) {
            lbMemberLevel.setText("");
            lbMemberName.setText("");
            lbMemberCardNum.setText("");
            lbMemberPhone.setText("");
            lbMemberPoint.setText("");
            lbMemberBalance.setText("");
            lbMemberLevelName.setText("暂无数据");
            lvMemberInfo.getItems().clear();
        }

        chbRePay.setSelected(false);
        orderDetailDataArrayList.clear();

        lbCheckOutTime.setText(String.format(fmtCheckOutTime, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));

        if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1 &&
                    currOrderInfoDataList != null &&
                    currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                // 堂食订单，对比餐桌数据
                if (cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
                    CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
                    CateAppManager.getInstance().go2MainPane();
                    return;
                }
            }
        }

        // An empty list or an order id of 0 cannot be checked out, so the screen returns to the
        // main pane before any amount is computed.
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0).getId() == 0) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_checkout_exception"), 2);
            CateAppManager.getInstance().go2MainPane();
            return;
        }

        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            // 堂食订单
            if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
                // 该订单已经被其他设备结账了
                CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);

                // 结束被结账终端的扫码界面
                if (BrilezoController.getController(ScanCodePayController.class) != null) {
                    ((ScanCodePayController) BrilezoController.getController(ScanCodePayController.class)).onCancel();
                }

                CateAppManager.getInstance().go2MainPane();
                return;
            }
        }
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            imageEdit.setManaged(false);
            imageEdit.setVisible(false);
        } else {
            imageEdit.setVisible(true);
            imageEdit.setManaged(true);
        }

        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            btnPreCheckout.setDisable(true);
            chbRePay.setDisable(true);
            flowPanePayment.setVisible(false);
            checkBoxPay.setVisible(false);
            checkBoxPay.setManaged(false);
        } else {
            btnPreCheckout.setDisable(false);
            chbRePay.setDisable(false);
            flowPanePayment.setVisible(true);
            checkBoxPay.setVisible(true);
            checkBoxPay.setManaged(true);
        }
        // Fills in the amount already entered for the selected pay type only when it is positive;
        // zero or a missing entry shows an empty field.
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null &&
                paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }
        // Derived amounts are zeroed before they are recomputed, so a repeated showData does not
        // add onto the previous pass.
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        int pCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Sums amounts, people and item counts over every sub-order. The discount base is summed
        // separately because the checkout discount applies only to that base, not to allAmount.
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
            pCount += orderInfoData.getPeopleCount();
            giveCount +=  OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
            count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
            orderDetailDataArrayList.addAll(orderInfoData.getOrderDetailDatas());
        }
        peopleCount = pCount;
        labelEatCount.setText(String.format(fmtEatCount, peopleCount));
        labelGiftCount.setText(String.format(fmtGiftCount, giveCount));
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        labelCouponAmount.setText(String.format(fmtCouponAmount, "0.00"));

        // Trade id 0 marks a first checkout; any other value means the order was settled before
        // and is being checked out again.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            // 首次结账
            isRecheckout = false;
            havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            labelPaidAmount.setVisible(false);
            labelRefundAmount.setVisible(false);

            hboxReCheckout.setManaged(false);
            hboxReCheckout.setVisible(false);
            chbRePay.setVisible(false);
            btnPreCheckout.setDisable(false);

            aboutPaymentStatus(isRecheckout, false, false);

            // Pre-paid info from the order locks mixed payment on and puts only positive wx,
            // alipay and wallet amounts into paidDataMap.
            curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if (curPaidInfo != null) {
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                if (curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                }
                if (curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                }
                if (curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                }
                // A pre-paid member is fixed to the payment, so the member choice is disabled.
                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();
                    initMemberData(payMember, true);
                    cbUseMember.setDisable(true);
                } else {
                    cbUseMember.setDisable(false);
                }

            } else {
                cbUseMember.setDisable(false);
                checkBoxPay.setDisable(false);
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
        } else {
            // 再次结账
            isRecheckout = true;
            // On a second checkout, the income of the earlier trade counts as already paid. This
            // needs the trade to be in the local trade map.
            OrderTradeData orderTradeDataOld = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            havePaidTemp = orderTradeDataOld.getIncomeAmount();
            labelPaidAmount.setVisible(true);
            labelRefundAmount.setVisible(true);

            chbRePay.setVisible(true);

            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);

            aboutPaymentStatus(isRecheckout, false, false);
            // Pre-checkout is not offered for a second checkout.
            btnPreCheckout.setDisable(true);
            curPaidInfo = null;

            cbUseMember.setDisable(false);
            checkBoxPay.setDisable(false);
            // 发送再次结账请求
            ActionReCheck actionReCheck = new ActionReCheck();
            actionReCheck.setReCheck(true);
            actionReCheck.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            BrilezoSocketMain
                    .getInstance()
                    .getClient("cate")
                    .getWorker()
                    .writeJsonData(new BrilezoSocketData()
                            .setAction(2143)
                            .setData(actionReCheck));
        }
        tbOrderedProduct.setSelected(true);
        initProduct();

        String floorTable;
        // Floor id 0 means the table has no floor, so only the table name is shown; otherwise the
        // name is shown as "floor_table".
        if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
            floorTable = currOrderInfoDataList.get(0).getTableName();
        } else {
            floorTable = String.format("%s_%s",
                    CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId()).getFloorName(),
                    currOrderInfoDataList.get(0).getTableName());
        }
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
            } else {
                // Outside online method 1, the daily serial number is appended to the table name.
                labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
            }
        }
        else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelTableName.setText(String.format("%s", "自取"));
        }

        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        // Keeps only the last 7 digits of the order id for display; an id shorter than 7 digits
        // makes the substring start index negative and throws.
        labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));
        labelOrderTime.setText(String.format(fmtOrderTime,
                BrilezoUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

        // Empty strings mean no saved discount, coupon or rounding-off amount. In that case
        // curDiscount and couponPrivilege keep their current values.
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            // Discount is stored as a percentage where 100 means no discount, so the privilege is
            // (100 - discount)% of the discount base, rounded half-up to 2 places. Example: base
            // 200.00 with discount 85 gives (15 * 200) / 100 = 30.00.
            discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        }
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
            couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
            maLingPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }

        // The card coupon total is rebuilt from the order's coupon-card JSON on every pass; a
        // missing or empty coupon list leaves it at 0.
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }

        // Prices are computed before the pay models are drawn, so the payment panel shows the
        // final amounts.
        aboutPrice();
        initPayModel();
    }

    //是否可再次结账的支付状态
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        for (PayModelData payModelData : payModelDatas) {
            if (isRechcekout) {
                if (isRePay) {
                    payModelData.setDisable(false);
                } else {
                    if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) { // 现金 银联
                        payModelData.setDisable(false);
                    } else {
                        payModelData.setDisable(true);
                    }
                }
            } else {
                if (isHybirdPay) { // 混合支付模式下不改变支付方式的可用状态
                    payModelData.getPayType().equals("free");
                } else {
                    payModelData.setDisable(false);
                }
            }
        }

        // Redraws the pay models so the new disable flags are shown.
        initPayModel();
    }
}
