package info.brilezo.extention.controller.checkout;

import info.brilezo.extention.controller.dialog.MemberPayController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMemberPay;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.MemberPayData;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

/**
 * Controller of the checkout pane: member wallet and online payment,
 * rounding of the payable amount, and the product list shown at checkout.
 */
public class CheckoutController extends BrilezoController{
    public static String PANE_NAME = "checkout/checkout";

    @FXML
    private ImageView imageNotData;

    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbCanceledProduct;

    @FXML
    private ListView<OrderDetailData> listViewProduct;
    private ObservableList<OrderDetailData> orderDetailDatas;

    @FXML
    private ToggleButton tbMemberPhone;
    @FXML
    private CheckBox cbUseMember;

    @FXML
    private CheckBox chbRePay;
    @FXML
    private CheckBox checkboxInvoice;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private String remark = "";
    private MemberInfoData payMember;
    private PaidInfoData curPaidInfo;

    // 钱包支付 混合支付的新模式
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // With no member bound yet, a scan dialog finds the member. Its callback supplies the
        // member discount and pays from there. get(0) needs currOrderInfoDataList to be non-empty.
        if (payMember == null){
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList){
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(ScanCodeMemberPayController.PANE_NAME)
                    .show();
            ((ScanCodeMemberPayController) getController(ScanCodeMemberPayController.class))
                    .initMemberInfoData(amount, isHybridPay,currOrderInfoDataList.get(0).getModuleKey(),currOrderInfoDataList,couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));

                ((ScanCodeMemberPayController)getController(ScanCodeMemberPayController.class)).setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                    @Override
                    public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount,boolean isClose) {
                        // isClose true means the payment was confirmed. Any other result falls
                        // back to the earlier pay mode, so the pay-mode selection does not stay on
                        // wallet.
                        if(isClose){
                            // This is set before useWalletPay because that method reads
                            // curMemberDiscount when it builds curDiscount for the checkout.
                            curMemberDiscount = memberDiscount;
                            useWalletPay(member,payAmount,isHybridPay,memberDiscountAmount);
                            lfPayment.getTextField().setEditable(false);
                        }else {
                            selectOLdPayModel();
                        }
                    }
                });
            return;
        }
        // A bound member is only charged when the "use member" box is ticked. Every rejection path
        // here restores the earlier pay mode.
        if (!cbUseMember.isSelected()){
            CateDialogHelper.getInstance().showToastDialog("请先勾选【此使用会员结账】",1);
            selectOLdPayModel();
            return;
        }
        // Refuses when the remaining balance is strictly less than amount. An exactly equal
        // balance is allowed.
        if (this.payMember.getRemainAmount().compareTo(amount) == -1){
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"),1);
            selectOLdPayModel();
            return;
        }
        CateDialogHelper.getInstance()
                .loadDialogDataUrl(MemberPayController.PANE_NAME)
                .show();
        ((MemberPayController)getController(MemberPayController.class)).initMemberInfoData(this.payMember,amount);
        ((MemberPayController)getController(MemberPayController.class)).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
            @Override
            public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {
                if(isClose){
                    useWalletPay(member,payAmount,isHybridPay, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                    lfPayment.getTextField().setEditable(false);
                }else {
                    selectOLdPayModel();
                }
            }
        });
    }

    // 使用会员支付
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount, boolean isHybridPay, BigDecimal memberDiscountAmount) {
        // Prices are recomputed first, so the amount fields copied below hold current values.
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();

        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        // The remark and server amount are written onto the first order only. Other merged orders
        // are sent unchanged.
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }

        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        tempOrderInfoDatas.addAll(currOrderInfoDataList);

        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        checkoutData.setWorkRecordId(cateSM.getWorkRecordDataId());
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege.add(cardCouponPrivilege));
        // Rounding difference is reported together with the ma-ling privilege, not as a separate
        // field.
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // For wallet pay the should-amount is the amount actually charged, not the field
        // shouldAmount.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getStaffAccount());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);

        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        // For a re-payment, the first order's trade id is reused.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSM.getStaffAccount().getRealName());
        actionMemberPay.setUserAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());

        MemberPayData memberPayData = new MemberPayData();
        if (curPaidInfo != null) {
            memberPayData.setPaidInfoData(curPaidInfo);
        }
        memberPayData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        memberPayData.setActionMemberPay(actionMemberPay);
        memberPayData.setCheckoutData(checkoutData);
        memberPayData.setOrderDetailDatas(currOrderInfoDataList.get(0).getOrderDetailDatas());
        // Action 3011 sends the member payment to the "cate" server. Unlike useWxOrAliPay, there
        // is no null check on getWorker() here.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3011).setData(memberPayData));
        // The pay mode is reset right after sending. The result arrives separately from the
        // server.
        selectOLdPayModel();
    }

    // 在线支付宝微信余额支付
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // With no server connection, online payment is refused. The guide on the dual panel is
        // closed so the customer display does not stay on the payment prompt.
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx") ? "微信" : "支付宝"), 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            return;
        }
        // Scan payment needs a positive amount due. It uses the field shouldAmount here, not
        // payAmount.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            return;
        }
        onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
    }

    /**
     * The ip parameter is not read. The device ip always comes from user config.
     */
    protected void onlinePayWithIp(String code, String payType, String ip ,boolean isHybridPay, BigDecimal payAmount) {
        ActionWxPay actionWxPay = new ActionWxPay();
        actionWxPay.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }

        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        actionWxPay.setOrderInfoData(currOrderInfoDataList.get(0));
        // Amounts go out as strings through bigDecimal2String_2, apart from curDiscount, which
        // stays a BigDecimal.
        actionWxPay.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionWxPay.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionWxPay.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionWxPay.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
        actionWxPay.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
        actionWxPay.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
        actionWxPay.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        actionWxPay.setAccount(cateSM.getStaffAccount().getAccount());
        actionWxPay.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionWxPay.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionWxPay.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));
        actionWxPay.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());
        actionWxPay.setPayType(payType);
        actionWxPay.setCode(code);
        actionWxPay.setReceipt(checkboxInvoice.isSelected());
        actionWxPay.setMemberInfoData(payMember);
        actionWxPay.setHybridPay(isHybridPay);

        if (curPaidInfo != null) {
            actionWxPay.setPaidInfoData(curPaidInfo);
        }

        if (chbRePay.isSelected()) {
            actionWxPay.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }

        // The full order list is attached only when orders are merged. A single order travels in
        // OrderInfoData alone.
        if (currOrderInfoDataList.size() > 1) {
            actionWxPay.setOrderInfoDatas(currOrderInfoDataList);
        }

        // The work record id is sent only in multi-shift mode. Wallet pay always sends it.
        if (cateSM.isMultiShif()) {
            actionWxPay.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        // The status dialog is shown before the request is written, so it is ready to receive the
        // pay result.
        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
        ((OnlinePayStatusController) getController(OnlinePayStatusController.class)).showPayInfo(actionWxPay);
        ((OnlinePayStatusController) getController(OnlinePayStatusController.class)).initPaying();

        // Action 2150 sends the WeChat or Alipay online payment request.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2150).setData(actionWxPay));
    }

    // 计算处理应收金额的金额
    public String calculateShouldAmountByAccuracyType(){
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (this.cateSM.getSubbranchSettingData().getAccuracyType()) {
            case "00"://不取整
                rule = "";
                break;
            case "01"://四舍五入到角
                // divide by 1 only changes the scale; the rounding mode picks the step. With "01",
                // 12.34 becomes 12.3 and 12.35 becomes 12.4. "00" and any unlisted code leave
                // shouldAmount as it is.
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02"://近位取整到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03"://舍尾取整到角
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04"://四舍五入到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05"://近位取整到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "06"://舍尾取整到元
                this.shouldAmount = this.shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
        }
        // roundAmount is the amount taken off by rounding: positive when rounded down, negative
        // when rounded up. For 12.34 under "05" it is 12.34 - 13 = -0.66. It is later added to
        // maLingPrivilege in both payment payloads, so this method has to run before either
        // payment is sent.
        roundAmount = oldShouldAmount.subtract(this.shouldAmount);
        // An empty rule means no rounding was applied. roundAmount is still set above, so it is
        // zero in that case.
        if (rule.isEmpty()) {
            return rule;
        }
        // The label shows the change from the customer's side, so the sign is flipped: -0.66 taken
        // off becomes "+0.66" (amount went up). A decrease prints with its own minus sign, for
        // example "-0.04".
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        } else {
            return String.format(rule, amount);
        }
    }

    // 初始化商品
    private void initProduct() {
        orderDetailDatas.clear();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        if (tbOrderedProduct.isSelected()) {
                            // The ordered view keeps lines with a positive count. Package children
                            // are added right after their parent line and tagged with the first
                            // character of the parent's name. substring(0,1) requires a non-empty
                            // product name.
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                    for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                                        detail.setPackageFirstName(orderDetailData.getProductName().substring(0,1));
                                    }
                                    orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                                }
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            // The canceled view keeps lines that have any applied or completed
                            // cancellation. Package children are not expanded here.
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        // Sorting uses OrderDetailData's natural order, so the positions of parents and children
        // come from compareTo.
        Collections.sort(orderDetailDatas);
        listViewProduct.setItems(orderDetailDatas);

        // The empty-state image appears only for an empty canceled list. setManaged is set
        // together with visibility so the hidden image takes no layout space.
        if (tbCanceledProduct.isSelected()&&orderDetailDatas.size() == 0) {
            imageNotData.setManaged(true);
            imageNotData.setVisible(true);
        } else {
            imageNotData.setManaged(false);
            imageNotData.setVisible(false);
        }
    }

    public static int PRODUCT_TYPE_ORDERED = 0;
    public static int PRODUCT_TYPE_CANCELED = 1;

    /**
     * If neither toggle is selected, this defaults to the ordered view.
     */
    public int getProductType() {
        if (tbOrderedProduct.isSelected()) {
            return PRODUCT_TYPE_ORDERED;
        } else if (tbCanceledProduct.isSelected()) {
            return PRODUCT_TYPE_CANCELED;
        }
        return PRODUCT_TYPE_ORDERED;
    }

    /**
     * On start, member phone lookup and the ordered product view are preselected.
     */
    protected void onStart() {
        tbMemberPhone.setSelected(true);
        tbOrderedProduct.setSelected(true);
    }
}
