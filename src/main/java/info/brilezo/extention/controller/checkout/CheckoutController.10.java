package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.OrderDetailReturnController;
import info.brilezo.extention.controller.dialog.PackagePaneController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ScanCodeFindCardController;
import info.brilezo.extention.controller.dialog.VerifyCouponsController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionGetCoupons;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionVerifyCard;
import info.brilezo.extention.model.table.CardInfoData;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;

public class CheckoutController extends BrilezoController {

    public static String PANE_NAME = "checkout/checkout";


    private ObservableList<OrderDetailData> orderDetailDatas;
    private CateSerializableManager cateSM;

    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;

    /*当前订单折扣*/
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    /*当前订单优惠券优惠*/
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /*当前订单抹零优惠*/
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /*当前订单应收金额*/
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /*当前订单支付的现金卡金额*/
    private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    private ArrayList<OrderDetailData> selectedDataCouldActionList;
    private ArrayList<OrderDetailData> cancelDetailDataList;
    private void sync2Server(OrderInfoData orderInfoData) {
        ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
        actionOrderOperate.setOrderInfoData(orderInfoData);
        actionOrderOperate.setShowMessage(false);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(
                        new BrilezoSocketData()
                                .setAction(24009)
                                .setData(actionOrderOperate)
                );
    }

    @FXML
    public void onConponDiscount() {
        CateDialogHelper.getInstance().loadDialogDataUrl(
                CheckoutDiscountCouponController.PANE_NAME
        ).show();
        ((CheckoutDiscountCouponController) (Object) BrilezoController.getController(
                CheckoutDiscountCouponController.class
        )).showCouponDiscount(couponPrivilege,curDiscount);
        ((CheckoutDiscountCouponController) (Object) BrilezoController.getController(
                CheckoutDiscountCouponController.class
        )).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // 应用折扣金额
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                curDiscount = discount;

                // A zero discount would make the order cost nothing, so it is reset to 100 (no
                // discount) and the staff member is told the input was rejected.
                if (curDiscount.compareTo(
                        BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                ) == 0) {
                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
                    CateDialogHelper.getInstance().showToastDialog(
                            CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"),
                            2
                    );
                }

                // 应用优惠券金额
                couponPrivilege = coupon;

                aboutPrice();
            }
        });
    }

    @FXML
    public void onMoLing() {
        // 验证权限
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_zero")) {
            // Rounding-off keeps only the fractional part of the amount due as a privilege, so
            // aboutPrice can drop it; e.g. 37.65 gives 0.65 and leaves 37.00. A whole amount gives
            // zero and changes nothing.
            maLingPrivilege = shouldAmount.remainder(
                    BrilezoUtilsBigDecimal.getBigDecimal("1")
            );
            aboutPrice();
        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"),
                    2
            );
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    PermissionVerificationController.PANE_NAME
            ).show();
            ((PermissionVerificationController) (Object) BrilezoController.getController(
                    PermissionVerificationController.class
            )).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String str) {
                    // The verification dialog returns the permissions of the staff member who
                    // authorised the action; rounding-off is applied only if that list contains
                    // the same key checked for the logged-in account.
                    if(str.contains("eat_order_zero")){
                        maLingPrivilege = shouldAmount.remainder(
                                BrilezoUtilsBigDecimal.getBigDecimal("1")
                        );
                        aboutPrice();
                    }
                    else{
                        CateDialogHelper.getInstance().showToastDialog(
                                rb.getString("dialog_moling_permission_denied"),
                                2
                        );
                    }
                }
            });
        }

    }

    /**
     * 使用优惠券
     */
    @FXML
    public void onVerifyCoupon() {
        CateDialogHelper.getInstance().loadDialogDataUrl(
                ScanCodeFindCardController.PANE_NAME
        ).show();
        ((ScanCodeFindCardController) (Object) BrilezoController.getController(
                ScanCodeFindCardController.class
        )).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String data,boolean state) {
                if(state){
                    // A scanner typing under a Chinese input method produces Chinese characters
                    // instead of the code, so such input is rejected with a warning instead of
                    // being sent to the server.
                    if(isContainChinese(data)){
                        // The scan callback may not arrive on the JavaFX application thread, so
                        // the dialog is shown through Platform.runLater.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
                            }
                        });
                    }else{
                        ActionGetCoupons actionGetCoupons = new ActionGetCoupons();
                        actionGetCoupons.setCouponQrcode(data);
                        actionGetCoupons.setUsername(cateSM.getStaffAccount().getAccount());
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                .writeJsonData(
                                        new BrilezoSocketData()
                                                .setAction(3012)
                                                .setData(actionGetCoupons)
                                );
                    }
                }
            }
        });
    }

    /**
     * 判断是否包含中文
     */
    private boolean isContainChinese(String str) {
        // Matches any single character in the common CJK ideograph range; one such character
        // anywhere in the string is enough to return true.
        Pattern p = Pattern.compile("[\u4E00-\u9FA5]");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 验证卡券信息成功返回卡券内容和会员信息
     */
    public void initCardInfo(CardInfoData couponData, MemberInfoData memberData) {
        // 此处判断现金券所有的商品否包含店内的商品

        boolean canVerify = false;
        // Only cash cards can be limited to products. An empty limit list means no limit;
        // otherwise the card is accepted only if at least one line of the current order has a
        // product id in the parsed JSON array of ids. Non-cash cards are always accepted.
        if(couponData.getCardType().equals("CASH")){
            if(!couponData.getLimitProduct().isEmpty()){
                List<Long> limitIdList;
                limitIdList = JSON.parseArray(couponData.getLimitProduct(),Long.class);

                for (OrderDetailData detailData : orderDetailDatas) {
                    if(limitIdList.contains(detailData.getProductId())){
                        canVerify = true;
                        break;
                    }
                }
            }else{
                canVerify = true;
            }
        }else{
            canVerify = true;
        }

        if(canVerify){
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    VerifyCouponsController.PANE_NAME
            ).show();
            ((VerifyCouponsController) (Object) BrilezoController.getController(
                    VerifyCouponsController.class
            )).initData(
                    currOrderInfoDataList.get(0).getModuleKey(),
                    shouldAmount.add(cardCouponPrivilege),
                    couponData,
                    memberData,
                    !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
            );

            ((VerifyCouponsController) (Object) BrilezoController.getController(
                    VerifyCouponsController.class
            )).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData giveProductData) {
                    // The card is reported to the server as used before the local order data is
                    // updated, whichever kind of benefit the dialog returned.
                    ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
                    actionVerifyCard.setCouponeRelationId(String.valueOf(couponData.getCouponRelationId()));
                    actionVerifyCard.setOrderId(String.valueOf(currOrderInfoDataList.get(0).getId()));
                    actionVerifyCard.setMemberId(String.valueOf(couponData.getMemberId()));
                    actionVerifyCard.setUsername(cateSM.getStaffAccount().getAccount());
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                            .writeJsonData(
                                    new BrilezoSocketData()
                                            .setData(actionVerifyCard)
                                            .setAction(3013)
                            );
                    // Card data is kept on the first order as JSON, and each confirmed benefit is
                    // appended to its list. If the field holds no parsed object, an empty
                    // CouponsData is used so the first card can still be recorded.
                    CouponsData couponsData = JSON.parseObject(
                            currOrderInfoDataList.get(0).getCouponCardInfo(),
                            CouponsData.class
                    );
                    if (couponsData == null ) {
                        couponsData = new CouponsData();
                    }
                    if (couponAmount != null) {
                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(
                                JSON.toJSONString(couponsData)
                        );
                        // Cash card amounts add up across several cards, so the amount due is
                        // recomputed after each one.
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
                        // Passing null only syncs the updated order to the server; nothing is
                        // printed.
                        verifyCardSucceed(null);
                    }

                    if (discount != null) {
                        couponsData.getDiscountList().add(discount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(
                                JSON.toJSONString(couponsData)
                        );

                        aboutPrice();
                        verifyCardSucceed(null);
                    }

                    if (giveProductData != null) {
                        couponsData.getGiftIdList().add(giveProductData.getId());
                        currOrderInfoDataList.get(0).setCouponCardInfo(
                                JSON.toJSONString(couponsData)
                        );
                        // 赠送类型赠送商品
                        if (giveProductData.getType() == 2) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(
                                    InputProductTimePriceController.PANE_NAME
                            ).show();
                            ((InputProductTimePriceController) (Object) BrilezoController.getController(
                                    InputProductTimePriceController.class
                            )).setProduct(giveProductData, "eatIn");
                            ((InputProductTimePriceController) (Object) BrilezoController.getController(
                                    InputProductTimePriceController.class
                            )).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(
                                            orderDetailData,
                                            giveProductData
                                    );
                                }
                            });
                        } else if (giveProductData.getType() == 4) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(
                                    InputWeighInfoController.PANE_NAME
                            ).show();
                            ((InputWeighInfoController) (Object) BrilezoController.getController(
                                    InputWeighInfoController.class
                            )).setProduct(giveProductData, "eatIn");
                            ((InputWeighInfoController) (Object) BrilezoController.getController(
                                    InputWeighInfoController.class
                            )).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(
                                            orderDetailData,
                                            giveProductData
                                    );
                                }
                            });
                        } else if (giveProductData.getType() == 8) {
                            CateDialogHelper.getInstance().loadDialogDataUrl(
                                    InputWeighPreController.PANE_NAME
                            ).show();
                            ((InputWeighPreController) (Object) BrilezoController.getController(
                                    InputWeighPreController.class
                            )).setProduct(giveProductData, "eatIn");
                            ((InputWeighPreController) (Object) BrilezoController.getController(
                                    InputWeighPreController.class
                            )).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(
                                            orderDetailData,
                                            giveProductData
                                    );
                                }
                            });
                        } else {
                            final OrderDetailData giveOrderDetailData = CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(
                                    giveProductData,
                                    "eatIn",
                                    1

                            );
                            // A package product needs its contents confirmed in the package pane,
                            // and the gift line is created only after that confirmation.
                            // Cancelling the pane adds no gift.
                            if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(
                                        PackagePaneController.PANE_NAME
                                ).show();
                                ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                packageDatas.clear();
                                for (OrderDetailData orderDetailData : giveOrderDetailData.getOrderDetailDatas()) {
                                    packageDatas.add(orderDetailData);
                                }
                                ((PackagePaneController) (Object) BrilezoController.getController(
                                        PackagePaneController.class
                                )).setProductDetails(giveOrderDetailData, true);
                                ((PackagePaneController) (Object) BrilezoController.getController(
                                        PackagePaneController.class
                                )).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
                                    @Override
                                    public void onOrderPackageConfirm() {
                                        afterCreateOrderDetail(
                                                giveOrderDetailData,
                                                giveProductData
                                        );
                                    }

                                    @Override
                                    public void onOrderPackageCancel(int status) {

                                    }

                                    @Override
                                    public void onOrderChooseProperty() {

                                    }
                                });
                            } else {
                                afterCreateOrderDetail(
                                        giveOrderDetailData,
                                        giveProductData
                                );
                            }
                        }
                    }
                }

                /**
                 * 创建完订单之后再进行打印和同步服务器的操作
                 */
                private void afterCreateOrderDetail(OrderDetailData giveOrderDetailData, ProductData giveProductData) {
                    // A discount factor of 1 with the whole undiscounted amount as the coupon
                    // makes the gifted line cost nothing. Coupon type 2 marks the line as a card
                    // gift.
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);
                    // The gifted line is tied to the first order, which is the order every card
                    // action in this controller uses.
                    giveOrderDetailData.setOrderId(currOrderInfoDataList.get(0).getId());
                    verifyCardSucceed(giveOrderDetailData);
                }
            });
        }else {
            CateDialogHelper.getInstance().showToastDialog("当前订单菜品不满足使用现金券的条件",2);

        }
    }

    /**
     * 赠送完菜品之后的打印
     */
    private void verifyCardSucceed(OrderDetailData orderDetailData) {

        // A null argument means no gifted line exists, so the whole first order is only synced
        // without printing. Otherwise the single gifted line is sent to be added to the order and
        // printed.
        if(orderDetailData == null){
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            actionOrderOperate.setOrderInfoData(currOrderInfoDataList.get(0));
            actionOrderOperate.setShowMessage(false);

            BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(new BrilezoSocketData()
                            .setAction(24009)
                                    .setData(actionOrderOperate)
                    );
        }else{

            ArrayList<OrderDetailData> submitOrderDetailDatas = new ArrayList<>();
            submitOrderDetailDatas.add(orderDetailData);
            SubbranchTableData tableData = ((SubbranchTableData) cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()));

            // Online method 1 adds the dish against a table and is sent only when the order's
            // table is found in the table map. The other mode sends the line even when the table
            // is null.
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                if (tableData != null) {
                    ActionOrderDish actionOrderDish = new ActionOrderDish();
                    actionOrderDish.setIp(CateXmlConfig.getUserConfig().getString(
                            "main_printer_device_ip", ""
                    ));
                    actionOrderDish.setTableData(tableData)
                            .setOrderDetailDataList(submitOrderDetailDatas);
                    actionOrderDish.setVerifyCard(true);
                    actionOrderDish.setOrderInfoData(currOrderInfoDataList.get(0));

                    BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                            .writeJsonData(
                                    new BrilezoSocketData()
                                            .setAction(2102)
                                            .setData(actionOrderDish)
                            );
                }
            } else {
                ActionOrderDish actionPEOrderDish = new ActionOrderDish();
                actionPEOrderDish.setIp(CateXmlConfig.getUserConfig().getString(
                        "main_printer_device_ip", ""
                ));
                actionPEOrderDish.setOrderDetailDataList(submitOrderDetailDatas).setTableData(tableData)
                        .setOrderInfoData(currOrderInfoDataList.get(0)).setVerifyCard(true);

                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(
                                new BrilezoSocketData()
                                        .setAction(2118)
                                        .setData(actionPEOrderDish)
                        );
            }
        }

    }

    /**
     * 服务器产生完赠送的菜品之后,进行数据刷新
     * @param orderDetailData 赠送的菜品
     */
    public void verifyCardReresh(OrderDetailData orderDetailData) {
        // The server sends back the gifted line after creating it; only then is it added to the
        // first order and the view refreshed.
        currOrderInfoDataList.get(0).getOrderDetailDatas().add(orderDetailData);

        showData();
    }

    @FXML
    public void onFoodBack() {
        //此处判断权限
        if (CateSerializableManager.getInstance().getStaffAccount().
                getPermissionList().contains("eat_product_cancel")) {
            //自选商品退菜
            if (CateSerializableManager.getInstance().getSubbranchSettingData().
                    getOnlineMethod() == 1) {
                // In online method 1, dishes are returned per order line. Any other mode opens the
                // fast-food return dialog, and its cancel callback does nothing here.
                goCancelDish();
            } else {
                CateDialogHelper.getInstance().loadDialogDataUrl(
                        FastFoodBackController.PANE_NAME
                ).show();
                ((FastFoodBackController) (Object) BrilezoController.getController(
                        FastFoodBackController.class
                )).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {
                    @Override
                    public void onCancel() {

                    }
                });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！",
                    1);
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    PermissionVerificationController.PANE_NAME
            ).show();
            ((PermissionVerificationController) (Object) BrilezoController.getController(
                    PermissionVerificationController.class
            )).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String string) {
                    // Return is allowed if the staff member who authorised it holds the cancel
                    // permission, even when the logged-in account does not.
                    if (string.contains("eat_product_cancel")) {
                        //自选商品退菜
                        if (CateSerializableManager.getInstance().getSubbranchSettingData().
                                getOnlineMethod() == 1) {
                            goCancelDish();
                        } else {
                            CateDialogHelper.getInstance().loadDialogDataUrl(
                                    FastFoodBackController.PANE_NAME
                            ).show();
                            ((FastFoodBackController) (Object) BrilezoController.getController(
                                    FastFoodBackController.class
                            )).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {
                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！",
                                1);
                    }
                }
            });
        }
    }

    private void goCancelDish() {
        selectedDataCouldActionList.clear();
        // Only lines with a positive count can be returned; an order with none of them shows a tip
        // instead of the dialog.
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }
        if (selectedDataCouldActionList.size() > 0) {
            // The action code is set before the return dialog opens, and it applies to this return
            // action.
            cateSM.setActionCode(4);
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    OrderDetailReturnController.PANE_NAME
            ).show();
            ((OrderDetailReturnController) (Object) BrilezoController.getController(
                    OrderDetailReturnController.class
            )).setDataList(selectedDataCouldActionList);
            ((OrderDetailReturnController) (Object) BrilezoController.getController(
                    OrderDetailReturnController.class
            )).setConfirmListener(new OrderDetailReturnController.ConfirmListener() {
                @Override
                public void onConfirm() {
                    cancelDetailDataList.clear();
                    for (OrderDetailData orderDetailData : selectedDataCouldActionList) {
                        // Only lines where the staff member entered a return count above zero are
                        // sent. If none were entered, no request is made.
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);
                        }
                    }
                    if (cancelDetailDataList.size() > 0) {
                        ActionOperateOrder actionOperateOrder = new ActionOperateOrder();
                        // An order that is checked out again is flagged as a refund, so the server
                        // treats the return as money going back, not as a plain cancel.
                        actionOperateOrder.setRefund(currOrderInfoDataList.get(0).getIsReCheckout() == 1);
                        actionOperateOrder.setTableData(
                                (SubbranchTableData) cateSM.getSubbranchTableMap()
                                        .get(currOrderInfoDataList.get(0).getTableId())
                        );
                        actionOperateOrder.getOrderDetailDataList().addAll(cancelDetailDataList);
                        // All current orders are sent with the returned lines, not only the first
                        // one.
                        actionOperateOrder.getOrderInfoDataList().addAll(currOrderInfoDataList);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                .writeJsonData(
                                        new BrilezoSocketData()
                                                .setAction(2123)
                                                .setData(actionOperateOrder)
                                );
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    rb.getString("tips_emty_to_return"),
                    1
            );
        }
    }

}
