package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.extention.controller.dialog.CheckoutRemarkController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.extention.controller.dialog.ScanCodeFindMemberController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;

import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

public class CheckoutController extends BrilezoController {

    public static String PANE_NAME = "checkout/checkout";

    //商品列表
    @FXML
    private ListView<OrderDetailData> listViewProduct;

    //使用会员
    @FXML
    private ToggleButton tbMemberCard;

    @FXML
    private ToggleButton tbMemberPhone;

    @FXML
    private ToggleButton tbMemberSwipingCard;

    //手机号输入
    @FXML
    private BrilezoFieldInteger lfMemberNum;

    @FXML
    private CheckBox cbUseMember;

    //支付方式
    private ArrayList<PayModelData> payModelDatas;

    //登录人data
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;

    private BigDecimal allAmount = BIG_DECIMAL_ZERO;        //总计金额
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");    //整单打折金额
    private BigDecimal discountPrivilege = BIG_DECIMAL_ZERO;;    //整单打折优惠
    private BigDecimal couponPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BIG_DECIMAL_ZERO;
    private BigDecimal cardCouponPrivilege = BIG_DECIMAL_ZERO;        //含卡优惠券的折扣
    private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); //会员折扣
    private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
    private String remark = "";

    //操作会员信息
    private MemberInfoData payMember;

    //已支付自动反显
    private HashMap<String, BigDecimal> paidDataMap;

    @FXML
    private Button btnReMember;

    private boolean isRefreshProductPrice = false;

    @FXML
    //预结账功能
    public void onPreCheckout() {
        //根据权限走流程
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_pre_order")) {
            preCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            PermissionVerificationController controller = BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class);
            controller.setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    // The permission string returned by the dialog is tested with a substring
                    // match, so any permission containing "eat_pre_order" also passes.
                    if (permissionList.contains("eat_pre_order")) {
                        //复用预结账代码
                        preCheckout();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    //预结账功能
    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        PreCheckOutConfirmController controller = BrilezoController.<PreCheckOutConfirmController>getController(PreCheckOutConfirmController.class);
        controller.setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {
            @Override
            public void onListening() {
                //如果是已经结账的，就不能进行预结账操作
                if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                    ActionPreCheckout actionPreCheckout = new ActionPreCheckout();
                    actionPreCheckout.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
                    actionPreCheckout.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
                    //修改会员折扣
                    actionPreCheckout.setDiscount(BrilezoUtilsBigDecimal.bigDecimal2String_2(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP)));//去掉小数部分
                    // A zero rounding-off amount is sent as an empty string rather than "0.00", so
                    // the request can tell the server that no rounding-off was applied.
                    actionPreCheckout.setMaLingPrivilege(maLingPrivilege.equals(BIG_DECIMAL_ZERO) ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                    actionPreCheckout.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    actionPreCheckout.getOrderInfoDatas().add(currOrderInfoDataList.get(0));
                    actionPreCheckout.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
                    //发送请求
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(2158)
                                    .setData(actionPreCheckout));
                    // Leaves the checkout screen right after the request is written, without
                    // waiting for a reply; a failure on the server side is not reported here.
                    CateAppManager.getInstance().go2MainPane();
                } else {
                    CateAppManager.getInstance().showToastDialogInRunnable("已经结账的订单不能进行预结账操作.", 1);
                }
            }
        });
    }

    @FXML
    //结账备注
    public void onRemark() {
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutRemarkController.PANE_NAME).show();
        CheckoutRemarkController controller = BrilezoController.<CheckoutRemarkController>getController(CheckoutRemarkController.class);
        controller.setRemark(remark);
        controller.setCheckoutRemarkListenerListener(new CheckoutRemarkController.CheckoutRemarkListener() {
            @Override
            public void onConfirm(String remarkText) {
                if (remarkText != null) {
                    remark = remarkText;
                }
            }
        });
    }

    @FXML
    //查询会员信息
    public void onMemberQuery() {
        if (payMember != null) {
            // Starting a new search while a member is already loaded discards that member and
            // member-only options first, so prices are not worked out with two members mixed
            // together.
            CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        payMember = null;
                        cbUseMember.setSelected(false);
                        btnReMember.setManaged(false);
                        btnReMember.setVisible(false);
                        // Sends the new query before showData so the screen is redrawn without the
                        // old member while the reply is still pending.
                        memberQuery();
                        showData();
                    } else {
                        return;
                    }
                }
            });
            return;
        }
        memberQuery();
    }

    private void memberQuery() {
        //查询会员
        if (lfMemberNum.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("查询不能空，请输入查询条件", 1);
            return;
        }
        if (tbMemberCard.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setCardNumber(lfMemberNum.getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance().getClient("cate")
                    .getWorker().writeJsonData(new BrilezoSocketData().setAction(3010)
                            .setData(actionQueryMemberExactly));

        } else if (tbMemberPhone.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(lfMemberNum.getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance().getClient("cate")
                    .getWorker().writeJsonData(new BrilezoSocketData().setAction(3010)
                            .setData(actionQueryMemberExactly));

        }
    }

    /**
     * When a member lookup fails, the product prices are marked for refresh and recalculated, so
     * prices computed for a previous member do not remain on screen.
     */
    public void queryMemberFail() {
        this.isRefreshProductPrice = true;
        aboutPrice();
    }

    //扫码查找会员
    private void scanFindMember() {
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindMemberController.PANE_NAME).show();
        ScanCodeFindMemberController controller = BrilezoController.getController(ScanCodeFindMemberController.class);
        //回调
        controller.setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
                    // Input containing Chinese characters means the scanner typed through a
                    // Chinese input method, so the code is not sent; the warning is posted to the
                    // JavaFX thread because this callback may run off it.
                    if (isContainChinese(code)) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    } else {
                        ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                        actionQueryMemberExactly.getSearch().setNumber(code);
                        actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                        // Only sends when a socket worker exists; with no connection the scan is
                        // silently dropped.
                        if (BrilezoSocketMain.getInstance().getClient("cate")
                                .getWorker() != null) {
                            BrilezoSocketMain.getInstance().getClient("cate")
                                    .getWorker().writeJsonData(new BrilezoSocketData().setAction(3010)
                                            .setData(actionQueryMemberExactly));
                        }
                    }
                }
                // Runs whether or not the scan succeeded, so the lookup mode always returns to
                // phone search after a scan.
                tbMemberPhone.setSelected(true);
            }
        });
    }


    @FXML
    public void onOpenCashBox() {
        //根据权限走流程
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            PermissionVerificationController controller = BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class);
            controller.setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_open_cash_box")) {
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    /**
     * toolbar刷新
     */
    public void refresh() {
        showData();
        btnReMember.setManaged(cbUseMember.isSelected());
        btnReMember.setVisible(cbUseMember.isSelected());
        // A disabled member checkbox overrides its checked state, so the re-select member button
        // stays hidden even when the box is still ticked.
        if (cbUseMember.isDisable()) {
            btnReMember.setVisible(false);
            btnReMember.setManaged(false);
        }
    }

    /**
     * 重选支付方式
     */
    @FXML
    public void onClearPayModel() {
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
                    // Both the amounts already entered and each payment method's amount have to be
                    // reset; clearing only one of them would let stale figures show again on
                    // redraw.
                    paidDataMap.clear();
                    for (PayModelData data : payModelDatas) {
                        data.setPayAmount(BIG_DECIMAL_ZERO);
                    }
                    showData();
                } else {
                    return;
                }
            }
        });
    }

    @FXML
    public void onReMember() {
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除之前的会员数据,包括会员优惠！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
                    for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                        // Orders whose origin is 4 or 1 keep their member; all other orders are
                        // unlinked and each update is sent to the server without showing a
                        // message.
                        if (orderInfoData.getOrderFrom() != 4 && orderInfoData.getOrderFrom() != 1) {
                            orderInfoData.setMemberId(0);
                            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                            actionOrderOperate.setOrderInfoData(orderInfoData);
                            actionOrderOperate.setShowMessage(false);
                            BrilezoSocketMain.getInstance().getClient("cate")
                                    .getWorker()
                                    .writeJsonData(new BrilezoSocketData().setAction(24009)
                                            .setData(actionOrderOperate));
                        }
                    }
                    payMember = null;
                    lfMemberNum.clear();
                    cbUseMember.setSelected(false);
                    btnReMember.setManaged(false);
                    btnReMember.setVisible(false);
                    // Marks prices for recalculation because member prices no longer apply once
                    // the member is removed.
                    isRefreshProductPrice = true;
                    showData();
                    // Card-swipe mode depends on a member being present, so the lookup mode falls
                    // back to phone search.
                    if (tbMemberSwipingCard.isSelected()) {
                        tbMemberPhone.setSelected(true);
                    }

                } else {
                    return;
                }
            }
        });
    }

    /**
     * Only a non-hybrid (single) payment clears the payment data; with a hybrid payment the
     * existing entries are kept.
     */
    private void isHybridPay(boolean isHybridPay) {
        if (!isHybridPay) {
            clearPaymentDatas();
        }
    }

    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    public boolean isRefreshProductPrice() {
        return isRefreshProductPrice;
    }

    public void setRefreshProductPrice(boolean isRefreshProductPrice) {
        this.isRefreshProductPrice = isRefreshProductPrice;
    }

    private PageBean couponPageBean;

    private int curCouponPage = 1;

    @FXML
    public void mainLeft() {
        if (curCouponPage > 1) {
            curCouponPage--;
            showCouponData();
        }
    }

    @FXML     //右
    public void mainRight() {
        // couponPageBean must already be set before this handler runs, otherwise it throws a
        // NullPointerException.
        if (curCouponPage < couponPageBean.getPageCount()) {
            curCouponPage++;
            showCouponData();
        }
    }

    @FXML
    public void clearPaperCoupon() {
        //删除优惠券
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        cardCouponPrivilege = BIG_DECIMAL_ZERO;
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }
        currOrderInfoDataList.get(0).setCouponsData(null);
        currOrderInfoDataList.get(0).getUsedCouponIdList().clear();
        if (currOrderInfoDataList.get(0).getCouponOrderDetailDatas() != null) {
            // Coupon line items are removed from the list view before the stored list is cleared;
            // doing it the other way round would leave nothing to remove.
            listViewProduct.getItems().removeAll(currOrderInfoDataList.get(0).getCouponOrderDetailDatas());
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
        }
        showCouponData();
        aboutPrice();
    }


    @FXML
    private VBox vbPaperCoupon;

    private void showCouponData() {
        vbPaperCoupon.setVisible(false);
        vbPaperCoupon.setManaged(false);
    }

    /**
     * 使用后的优惠券
     *
     * @param item
     */
    public void plusCoupon(CouponData item) {
        // Coupons always attach to the first order; an empty holder is created the first time a
        // coupon is applied.
        CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
        if (couponsData == null) {
            couponsData = new CouponsData();
            currOrderInfoDataList.get(0).setCouponsData(couponsData);
        }
        // Discount coupons are only recorded; cash coupons also add their amount to
        // cardCouponPrivilege. Any other card type records nothing in the lists but its id is
        // still logged as used.
        switch (item.getCardType()) {
            case "DISCOUNT":
                couponsData.getDiscountList().add(item.getDiscount());
                break;
            case "CASH":
                couponsData.getCouponList().add(item.getCashAmount());
                cardCouponPrivilege = cardCouponPrivilege.add(item.getCashAmount());
                // For cash coupons the price is recalculated twice, once here and once after the
                // switch.
                aboutPrice();
                break;
        }
        aboutPrice();
        //记录使用的优惠券id
        currOrderInfoDataList.get(0).getUsedCouponIdList().add(item.getId());
        showCouponData();
    }

    private void doWithScreenSize() {
    }
}
