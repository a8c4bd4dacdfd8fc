package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.extention.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.extention.controller.dialog.ChooseRefundMethod;
import info.brilezo.extention.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;

public class CheckoutController extends BrilezoController {
    public static String PANE_NAME = "checkout/checkout";

    @FXML
    private CheckBox chbRePay;

    @FXML
    private CheckBox checkboxInvoice;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    private PayModelData curPayModelData = null;
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private int count = 0;
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100"); //整单折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //支付金额
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //会员卡优惠
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); //会员折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); //会员卡折扣
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private String remark = "";
    private MemberInfoData payMember;    // 当前付款会员
    private HashMap<String, BigDecimal> paidDataMap;
    private CreditUserData curCreditUser;
    private PaidInfoData curPaidInfo;

    @FXML
    private CheckBox checkBoxPay;

    @SuppressWarnings("unchecked")
    private void nextCheckout() {
        // A negative amount due means the discount and privilege settings went below zero, so
        // checkout stops here.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }

        // Payment below the amount due is refused before the confirm dialog opens.
        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();
        // A trade id of 0 shows the full amounts. Otherwise the amount already paid is taken off
        // both due and paid. For example, due 120 and paid 150 with 50 already paid show as 70 and
        // 100.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            ((CheckoutInfoConfirmController) BrilezoController.getController(CheckoutInfoConfirmController.class))
                    .setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap);
        } else {
            ((CheckoutInfoConfirmController) BrilezoController.getController(CheckoutInfoConfirmController.class))
                    .setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap);
        }
        ((CheckoutInfoConfirmController) BrilezoController.getController(CheckoutInfoConfirmController.class))
                .setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
                    // Checkout only runs once the user confirms the dialog. Closing it without
                    // confirming leaves nothing sent.
                    @Override
                    public void onListening() {
                        checkout();
                    }
                });
    }

    /**
     * 现金结账
     */
    @SuppressWarnings("unchecked")
    protected void checkout() {
        // The checkout is refused only when nothing is due, nothing is refunded and the count is
        // 0. With items present, a zero-amount checkout still goes through.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0) {
            if (count == 0) {
                CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                return;
            }
        }
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }

        //根据订单明细记录支付类型
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        CreditRecordData creditRecordData = null;
        // With an empty pay map, a single cash entry with no amount set is recorded.
        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                // Entries of zero or below are skipped, so only positive amounts become trade
                // details.
                if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(payData.getKey());
                    orderTradeDetailData.setCashType(1);//结账
                    if (checkBoxPay.isSelected()) {
                        orderTradeDetailData.setAmount(payData.getValue());
                    } else {
                        // Without the pay checkbox, the change is taken off every positive pay
                        // entry, not just one. For example, 100 paid in with 12 change is recorded
                        // as 88.
                        orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                    }
                    // A credit entry also adds to the credit user's total and builds a credit
                    // record. The map holds one value per key, so there is at most one such
                    // record. Without a current credit user, no record is made.
                    if (payData.getKey().equals("credit") && curCreditUser != null) {
                        curCreditUser.plusCreditPayAmount(payData.getValue());
                        creditRecordData = new CreditRecordData();
                        creditRecordData.setCreditUserId(curCreditUser.getId());
                        creditRecordData.setIsPay(CateTableData.TRUE);
                        creditRecordData.setAmount(payData.getValue());
                        creditRecordData.setSubbranchId(cateSM.getCurSubbranchData().getId());
                        creditRecordData.setRecordType(1); //结账
                    }
                }
            }
        } else {
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("cash");
            orderTradeDetailData.setCashType(1); //  1结账
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

        // A blank or null remark leaves the order's existing remark untouched.
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }

        //服务费
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        }

        final ActionCash actionCash = new ActionCash();
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        actionCash.setCreditRecordData(creditRecordData);
        actionCash.setCouponType(1);//结账
        // The whole-order discount is a percentage (starts at 100), while the member and card
        // discounts are factors (start at 1). Their product is rounded half-up to a whole number.
        // For example, 90 × 0.95 × 1 = 85.5, which is sent as 86.
        actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        // Coupon and member card privileges are sent together as a single coupon figure.
        actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
        // Rounding is reported together with the maLing privilege as one figure.
        actionCash.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));

        actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
        actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
        actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
        actionCash.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionCash.setPayModelData(curPayModelData);
        actionCash.setPayMember(payMember);

        // Paid info exists only after a wx, alipay or member_wallet entry was added through
        // addPayType.
        if (curPaidInfo != null) actionCash.setPaidInfoData(curPaidInfo);
        actionCash.setReceipt(checkboxInvoice.isSelected());

        if (curCreditUser != null) actionCash.setCreditUrderId(curCreditUser.getId());
        if (payMember != null) {
            actionCash.setMemberId(payMember.getId());
        }

        // The existing trade id is attached only when re-pay is checked. Otherwise the trade id is
        // never set here.
        if (chbRePay.isSelected()) {
            actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        SubbranchTableData tableData;
        // Table id 0 gets a new empty table object. Any other id is looked up in the subbranch
        // table map and cast.
        if (currOrderInfoDataList.get(0).getTableId() != 0) {
            tableData = ((SubbranchTableData) cateSM.getSubbranchTableMap()
                    .get(currOrderInfoDataList.get(0).getTableId()));
        } else {
            tableData = new SubbranchTableData();
        }
        // The first order is attached to the table whether the table was looked up or newly made.
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        actionCash.setOrderDetailDataArrayList(
                currOrderInfoDataList.get(0).getOrderDetailDatas());
        // The order list is attached only when there is more than one order. A single order
        // travels through the table data.
        if (currOrderInfoDataList.size() > 1)
            actionCash.setOrderInfoDatas(currOrderInfoDataList);

        // A negative refund sends the checkout through the refund-method dialog. The chosen pay
        // model replaces the current one. The trade for the first order's trade id is read from
        // the trade map to list its details.
        if(shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
            ((ChooseRefundMethod) BrilezoController.getController(ChooseRefundMethod.class)).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                @Override
                public void onListening(PayModelData payModelData) {
                    actionCash.setPayModelData(payModelData);
                    sendCheckout(actionCash);
                }
            });
            ((ChooseRefundMethod) BrilezoController.getController(ChooseRefundMethod.class))
                    .show(((OrderTradeData)cateSM.getOrderTradeDataHashMap()
                                    .get(currOrderInfoDataList.get(0).getTradeId()))
                            .getTradeDetailList(), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        } else {
            // Without the eat_checkout permission, another staff member's permission list is
            // checked. Matching is a plain substring search on the returned string.
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                sendCheckout(actionCash);
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                ((PermissionVerificationController) BrilezoController.getController(PermissionVerificationController.class))
                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(String permissionList) {
                                if (permissionList.contains("eat_checkout")) {
                                    sendCheckout(actionCash);
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                                }
                            }
                        });
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void creditCheckout(final CreditUserData data) {
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0) {
            if (count == 0) {
                CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                return;
            }
        }
        if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        }
        // The hybrid mode and prices are recalculated first, so the amounts used below are
        // current.
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class))
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            ((InputOnlineCheckoutAmountController) BrilezoController.getController(InputOnlineCheckoutAmountController.class)).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    // After a hybrid credit amount is confirmed, the payment field is locked.
                    onCreditPayWithAmount(data, amount, true);
                    lfPayment.getTextField().setEditable(false);
                }

                @Override
                public void onCancel() {
                    // Cancelling goes back to the pay model selected before.
                    selectOLdPayModel();
                }
            });
        } else {
            // Without hybrid pay, credit covers everything due minus what was already paid.
            onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
        }
    }


    protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        if (isHybirdPay) {
            // In hybrid mode, credit is only added as another pay type, and nothing is sent yet.
            addPayType("credit", amount, payMember, 0);
        } else {
            // The same empty-order check as in checkout.
            if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0) {
                if (count == 0) {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }
            }
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            // This single credit entry carries no cash type, unlike the entries built in checkout.
            orderTradeDetailData.setAmount(amount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            final ActionCash actionCash = new ActionCash();
            actionCash.setCreditUrderId(data.getId());
            actionCash.setCouponType(1); //结账
            actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));

            // In this path, the total and the amount due are both set to the credit amount, not to
            // the order totals.
            actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
            actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
            // Card coupon privilege is not added here, unlike in checkout.
            actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
            actionCash.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
            actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
            actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
            actionCash.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));

            if (chbRePay.isSelected()) {
                actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            }

            actionCash.setReceipt(checkboxInvoice.isSelected());
            actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
            actionCash.setPayModelData(curPayModelData);

            // The order list is attached only when the online method is 1.
            if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1 ) {
                actionCash.setOrderInfoDatas(currOrderInfoDataList);
            }

            actionCash.setPayMember(payMember);
            SubbranchTableData tableData;
            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                tableData = ((SubbranchTableData) cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()));
            } else {
                tableData = new SubbranchTableData();
            }
            tableData.setOrderInfoData(currOrderInfoDataList.get(0));
            actionCash.setTableData(tableData);
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            actionCash.setOrderDetailDataArrayList(
                    currOrderInfoDataList.get(0).getOrderDetailDatas());
            // This refund and permission flow mirrors checkout.
            if(shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
                ((ChooseRefundMethod) BrilezoController.getController(ChooseRefundMethod.class)).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        actionCash.setPayModelData(payModelData);
                        sendCheckout(actionCash);
                    }
                });
                ((ChooseRefundMethod) BrilezoController.getController(ChooseRefundMethod.class))
                        .show(((OrderTradeData)cateSM.getOrderTradeDataHashMap()
                                .get(currOrderInfoDataList.get(0).getTradeId())).getTradeDetailList(),
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            } else {
                if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                    sendCheckout(actionCash);
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    ((PermissionVerificationController)BrilezoController.getController(PermissionVerificationController.class))
                            .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if(permissionList.contains("eat_checkout")) {
                                sendCheckout(actionCash);
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 添加支付类型
     */
    public void addPayType(String key, BigDecimal value, MemberInfoData member, long payTradeId) {
        // Putting an amount under a key that is already present replaces the earlier amount rather
        // than adding to it.
        paidDataMap.put(key, value);
        payMember = member;
        // Prices are recalculated after the map changes, so the totals include the new amount.
        aboutPrice();
        // 判断是否是微信支付
        if (key.equals("wx")) {
            // Paid info is created on the first online or wallet payment and reused after that.
            // Once such a payment exists, the pay checkbox is disabled. The info is stored as JSON
            // on the first order and synced.
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setWxPaidAmount(value);
            curPaidInfo.setPaidTradeId(payTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        // 判断是否支付宝
        if (key.equals("alipay") &&
                cateSM.getSubbranchSettingData().getIsUseAlipay() == 1) {
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            curPaidInfo.setAliPaidAmount(value);
            curPaidInfo.setPaidTradeId(payTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        // 判断是否会员钱包支付
        if (key.equals("member_wallet")) {
            if (curPaidInfo == null) curPaidInfo = new PaidInfoData();
            checkBoxPay.setDisable(true);
            // A wallet payment also records the paying member.
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(value);
            curPaidInfo.setPaidTradeId(payTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        // The previously selected pay model is restored after every addition.
        selectOLdPayModel();
    }
}
