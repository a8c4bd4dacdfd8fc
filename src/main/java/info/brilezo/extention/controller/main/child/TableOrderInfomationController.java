/*
 * Shows one dine-in order in a JavaFX pane: its line items in a list, its header fields, and the
 * money figures taken from the trade record linked by the order's trade id. onCreate caches the
 * format strings and builds the select-all listener. onControl attaches that listener and the list
 * cell factory, so it relies on onCreate having run first. onStartRepeat reloads the order and
 * trade and decides which panels and buttons show. The discount and coupon actions check a
 * permission or ask another staff member to verify. They then change the selected lines, keep or
 * roll back the whole batch, and send accepted changes over the "cate" socket client before
 * redrawing through initCurrOrderData.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class TableOrderInfomationController extends BrilezoController {
    /**
     * Constants
     */
    public static String PANE_NAME = "main/child/table_order_infomation";

    /**
     * View Objects
     */
    @FXML
    private Label lbTotalAmount, lbIncomeAmount, lbCouponAmount, lbChangeAmount, lbPayableAmount, lbGuestUnit, lbZeroAmount,
            lbPaymentMethod, lbServerAmount, lbPeopleAmount, lbOrderDate, lbOrderCount;
    /**
     * Patterns read from the resource bundle in onCreate. Each is later passed to String.format
     * with a single argument, either a formatted amount or the placeholder "——".
     */
    private String fmtTotalAmount, fmtIncomeAmount, fmtCouponAmount, fmtChangeAmount, fmtPayableAmount, fmtGuestUnit,
            fmtZeroAmount, fmtPaymentMethod, fmtlbServerAmount, fmtlbPeopleAmount, fmtlbOrderDate, fmtlbOrderCount;

    @FXML
    private Label lbEatTableName, lbEatOrderCreateTime, lbEatOrderCheckoutTime;

    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private ResourceBundle rb;
    /**
     * Always the first entry of cateSM's current order list, reloaded on every onStartRepeat.
     */
    private OrderInfoData currOrderInfoData;
    /**
     * Looked up by the order's trade id and may be null when no trade exists. initCurrOrderData
     * also forces it to null when the trade id is 0.
     */
    private OrderTradeData selectedTradeData;

    @FXML
    private ListView<OrderDetailData> listviewEatOrderDetail;
    /**
     * Rebuilt on every initCurrOrderData call. The select-all listener iterates it, and
     * setIsAllSelect compares the selection size against it.
     */
    private ObservableList<OrderDetailData> orderDetailObList;
    @FXML
    private Label labelOrderNum, labelCreateTime;
    /**
     * The FXML label's original text, kept as a pattern. labelOrderNum's text is overwritten on
     * each redraw, so formatting from the label itself would reuse already-filled text.
     */
    private String labelOrderNumText;

    /**
     * Lines currently picked in the list. It is handed out live by getSelectedDatas, cleared on
     * each onStartRepeat, and read by discount and privilege as the batch to change.
     */
    private ArrayList<OrderDetailData> selectedOrderDetails;

    @FXML
    private CheckBox cbAllSelect;
    /**
     * Built in onCreate and attached in onControl. setIsAllSelect detaches it briefly so it can
     * change the checkbox without clearing the selection.
     */
    private ChangeListener<Boolean> listener;
    @FXML
    private Button buttonAllSelect, buttonOrderAgain, buttonCheckout, buttonPrint;
    @FXML
    private VBox vboxRight;

    /**
     * Methods
     */
    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = CateAppManager.getInstance().getResourceBundle();

        // format data
        fmtTotalAmount = rb.getString("label_eat_in_order_total");
        fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
        fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
        fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
        fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
        fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
        fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
        fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");
        fmtlbServerAmount = rb.getString("label_server_amount");
        fmtlbPeopleAmount = rb.getString("label_people_count");
        fmtlbOrderDate = rb.getString("label_order_date");
        fmtlbOrderCount = rb.getString("label_order_count");
        // Captured once here, before initCurrOrderData first overwrites the label.
        labelOrderNumText = labelOrderNum.getText();

        // 台位商品信息列表中选中的商品
        selectedOrderDetails = new ArrayList<OrderDetailData>();

        // Checked adds every row not already selected; the contains test keeps rows picked one by
        // one from being added twice. Unchecked empties the whole selection. In both cases the
        // button icon follows the state.
        listener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable,
                                Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // 全选
                    for (OrderDetailData orderDetailData : orderDetailObList) {
                        if (!selectedOrderDetails.contains(orderDetailData))
                            selectedOrderDetails.add(orderDetailData);
                    }
                    buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
                            BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
                } else {
                    // 取消全选
                    selectedOrderDetails.clear();
                    buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
                            BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
                }
                // Cells draw their checked state from the selection, so the list is refreshed
                // after each change.
                listviewEatOrderDetail.refresh();
            }
        };

    }

    @Override
    protected void onStartRepeat() {
        // 初始化选中的商品集合
        selectedOrderDetails.clear();

        // current order data
        currOrderInfoData = cateSM.getCurOrderInfoDatas().get(0);
        // Null when the trade id has no entry in the map, which the label code treats as "not
        // checked out".
        selectedTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
        initCurrOrderData();

        // 没有在岗等待中的订单时，隐藏右边的操作区域
        if (OrderInfoData.getOndutyByTableIdAndWait(cateSM.getCurOrderInfoDatas()) > 0) {
            // setManaged is toggled along with visibility so the hidden box also gives up its
            // layout space. The right panel shows only when getOndutyByTableIdAndWait reports more
            // than zero.
            this.vboxRight.setManaged(true);
            this.vboxRight.setVisible(true);
        } else {
            this.vboxRight.setManaged(false);
            this.vboxRight.setVisible(false);
        }

        // 配送状态为3或5时，隐藏底部的点餐等按钮
        if (currOrderInfoData.getDeliverStatus() == 5 || currOrderInfoData.getDeliverStatus() == 3) {
            // For delivery status 3 or 5 the three bottom buttons are hidden. In the else branch
            // only buttonOrderAgain is made visible again.
            this.buttonOrderAgain.setVisible(false);
            this.buttonCheckout.setVisible(false);
            this.buttonPrint.setVisible(false);
        } else {
            this.buttonOrderAgain.setVisible(true);
        }
    }

    @Override
    protected void onControl() {
        // Each row is built from the named cell layout bound to an OrderDetailData.
        listviewEatOrderDetail.setCellFactory(BrilezoListCell.forListView(
                OrderDetailData.class, "listcell/table_order_infomation_list_cell"
        ));
        cbAllSelect.selectedProperty().addListener(listener);

        buttonAllSelect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Only flips the checkbox; the listener does the selection work and sets the icon.
                cbAllSelect.setSelected(!cbAllSelect.isSelected());
            }
        });
    }

    /**
     * Resetting the box fires the listener only if it was checked, which then clears the
     * selection. The icon is also set directly so it is right even when no change event fires.
     */
    protected void onStart() {
        cbAllSelect.setSelected(false);
        buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
                BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
    }

    private void initCurrOrderData() {

        // order infomation data
        labelOrderNum.setText(String.format(labelOrderNumText, currOrderInfoData.getId()));
        // Full timestamp for the header, while the detail area below shows only HH:mm and the date
        // separately.
        labelCreateTime.setText(BrilezoUtilsDateTime.date2String(
                currOrderInfoData.getCreateTime().getTime(), "yyyy.MM.dd HH:mm:ss"));

        // order detail list
        orderDetailObList = FXCollections.observableArrayList(currOrderInfoData.getOrderDetailDatas());
        // The list gets a fresh observable copy of the order's details on every redraw.
        listviewEatOrderDetail.setItems(orderDetailObList);
        listviewEatOrderDetail.refresh();

        // order detail data
        lbEatTableName.setText(String.format(rb.getString("label_order_table_name"),
                currOrderInfoData.getTableName()));

        lbEatOrderCreateTime.setText(String.format(rb.getString("label_eat_in_food_order_time"),
                BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "HH:mm")));
        // Checkout time is the trade's creation time, or the "not checked out" text when no trade
        // was found.
        lbEatOrderCheckoutTime.setText(String.format(rb.getString("label_eat_in_food_invoicing"),
                (selectedTradeData == null) ? CateAppManager.getInstance().getResourceBundle().getString("label_not_check_out")
                        : BrilezoUtilsDateTime.date2String(selectedTradeData.getCreateTime().getTime(), "HH:mm")));

        lbOrderDate.setText(String.format(fmtlbOrderDate,
                BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd")));
        lbOrderCount.setText(String.format(fmtlbOrderCount, currOrderInfoData.getProductCount()));
        lbPeopleAmount.setText(String.format(fmtlbPeopleAmount, currOrderInfoData.getPeopleCount()));

        // trade data
        if (currOrderInfoData.getTradeId() != 0 && selectedTradeData != null) {
            // The trade's people count, turned into a BigDecimal so it can divide the income.
            BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));

            // With fewer than 2 guests the whole income is shown as the per-guest figure, so a
            // count of 0 never reaches divide. For example, income 100.00 with 3 guests gives
            // 100.00 / 3 = 33.33 at two places, rounded half up, while 1 or 0 guests shows 100.00.
            if (tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1) {
                lbGuestUnit.setText(String.format(fmtGuestUnit,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                selectedTradeData.getIncomeAmount())));
            } else {
                lbGuestUnit.setText(String.format(fmtGuestUnit,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
            }
            lbTotalAmount.setText(String.format(fmtTotalAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));
            // Coupon and discount amounts are shown as one combined figure, for example 5.00 +
            // 3.50 gives 8.50.
            lbCouponAmount.setText(String.format(fmtCouponAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(
                            selectedTradeData.getOrderCouponAmount().add(selectedTradeData.getOrderDiscountAmount()))));
            lbPayableAmount.setText(String.format(fmtPayableAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));
            lbZeroAmount.setText(String.format(fmtZeroAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())));
            lbIncomeAmount.setText(String.format(fmtIncomeAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
            lbChangeAmount.setText(String.format(fmtChangeAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));

            // A comma-separated list of pay type codes, turned into display names below.
            String typeList = selectedTradeData.getPayTypeList();
            if (!typeList.isEmpty()) {
                // 显示支付方式名称组，要先查找PayType对应的PayName
                StringBuilder stringBuilder = new StringBuilder();
                // Indexes the pay models by type code so each code needs one lookup. If two models
                // share a code, the one put last wins.
                HashMap<String, PayModelData> payModelHashMap = new HashMap<String, PayModelData>();
                for (PayModelData modelData : cateSM.getPayModelDataHashMap().values()) {
                    payModelHashMap.put(modelData.getPayType(), modelData);
                }

                // Each name is followed by a comma, so codes "1,3" with names A and B first build
                // "A,B,".
                for (String type : typeList.split(",")) {
                    // A code in getPayTypeList with no model here is shown as the raw code.
                    PayModelData payModel = payModelHashMap.get(type);
                    stringBuilder.append(payModel != null ? payModel.getPayName() : type).append(",");
                }

                stringBuilder.trimToSize();
                // Drops the trailing comma left by the loop. trimToSize only shrinks capacity and
                // does not change the text.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
            } else {
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            }

            lbServerAmount.setText(String.format(fmtlbServerAmount,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getServerAmount())));
        } else {
            // Reset so an order with trade id 0 never keeps a trade record that happened to be
            // found under that key.
            selectedTradeData = null;
            lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));
            if (currOrderInfoData != null) {
                // Without a trade, total and payable both show the sum of the detail lines after
                // privileges, so the two figures are equal.
                lbTotalAmount.setText(String.format(fmtTotalAmount,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                OrderInfoData.getAllAmountWithPrivilege(orderDetailObList))));
                lbPayableAmount.setText(String.format(fmtPayableAmount,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                OrderInfoData.getAllAmountWithPrivilege(orderDetailObList))));
            } else {
                lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));
                lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));
            }
            lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));
            lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));
            lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));
            lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));
            lbServerAmount.setText(String.format(fmtlbServerAmount, "——"));
        }

    }

    @FXML
    public void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * Returns the field itself, so callers that add or remove entries change the selection this
     * controller acts on.
     */
    public ArrayList<OrderDetailData> getSelectedDatas() {
        return selectedOrderDetails;
    }

    @FXML
    public void onFoodBack() {
        // A missing permission falls back to the verification dialog. Its listener gets the
        // verifier's permission list as a String, where contains is a substring match.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
            CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            // The listener is registered on the dialog's controller after show(), fetched through
            // BrilezoController.getController.
            BrilezoController.getController(PermissionVerificationController.class)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_order_cancel")) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                            }
                        }
                    });
        }
    }

    @FXML
    public void onDiscount() {
        // At least one line must be selected before any permission check or dialog.
        if (selectedOrderDetails.size() > 0) {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                // The logged-in staff account is used when it holds the permission. Otherwise the
                // verifying staff member from the dialog is passed to discount instead.
                discount(cateSM.getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class)
                        .setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                    discount(staffAccountData);
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                                }
                            }
                        });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有选择商品", 1);
        }
    }

    private void discount(StaffAccountData staffAccountData) {
        // Any selected line with coupon type 2, which the message calls gifted items, stops the
        // whole action before the dialog opens.
        for (OrderDetailData orderDetailData : selectedOrderDetails) {
            if (orderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("所选的菜品中含有赠送商品，已赠送的商品不能打折!", 2);
                return;
            }
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
        // The acting staff account is given to the dialog before its result listener is set.
        BrilezoController.getController(ProductDiscountDialogController.class)
                .getStaffAccount(staffAccountData);
        BrilezoController.getController(ProductDiscountDialogController.class)
                .setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
                    @Override
                    public void setProductDiscount(String t) {
                        // Empty input or a value over 100 is rejected with a toast. Otherwise the
                        // text is read as a percent, so "85" becomes 85 / 100 = 0.85 at two
                        // places, rounded half up.
                        if (!(t.isEmpty() || Integer.parseInt(t) > 100)) {
                            boolean isfalse = false;
                            ArrayList<BigDecimal> oldDiscounts = new ArrayList<BigDecimal>();
                            for (OrderDetailData orderDetailData : selectedOrderDetails) {
                                BigDecimal discount = orderDetailData.getBaseDiscount();
                                oldDiscounts.add(discount);
                                BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t)
                                        .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                                orderDetailData.setBaseDiscountTmp(discountTemp);
                                // The rate goes through the tmp field into the base discount.
                                // saveDefaultPrice is called before getAmountWithPrivilege is
                                // read, so the check sees the new rate.
                                orderDetailData.setBaseDiscount(orderDetailData.getBaseDiscountTmp());
                                orderDetailData.saveDefaultPrice();
                                // A line whose privileged amount would fall below zero gets its
                                // previous rate back and marks the whole batch as rejected. All
                                // lines are restored after the loop when the batch is rejected.
                                if (orderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                    orderDetailData.setBaseDiscount(discount);
                                    isfalse = true;
                                }
                            }

                            // When every line passes, the changed lines and the order go out with
                            // action 2104. The app then syncs and this pane redraws its labels
                            // from the same order object.
                            if (!isfalse) {
                                ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                                actionFastOperateOrder.getOrderDetailDataList().addAll(selectedOrderDetails);
                                actionFastOperateOrder.setOrderInfoData(currOrderInfoData);
                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                        new BrilezoSocketData().setAction(2104)
                                                .setData(actionFastOperateOrder));
                                cateApp.syncCurrentControl();
                                initCurrOrderData();
                            } else {
                                // oldDiscounts was filled in the same order as
                                // selectedOrderDetails, so index i restores line i. The selection
                                // must not change between the loop and this rollback.
                                for (int i = 0; i < oldDiscounts.size(); i++) {
                                    selectedOrderDetails.get(i).setBaseDiscount(oldDiscounts.get(i));
                                    selectedOrderDetails.get(i).saveDefaultPrice();
                                }
                                CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                            }
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                        }
                    }
                });
    }

    @FXML
    public void onConpon() {
        if (selectedOrderDetails.size() > 0) {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                privilege(cateSM.getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class)
                        .setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                    privilege(staffAccountData);
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                                }
                            }
                        });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有选择商品", 1);
        }
    }

    private void privilege(StaffAccountData staffAccountData) {
        for (OrderDetailData orderDetailData : selectedOrderDetails) {
            if (orderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("所选的菜品中含有赠送商品，已赠送的商品不能优惠!", 2);
                return;
            }
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductCouponDialogController.class)
                .getStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class)
                .setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
                    @Override
                    public void setProductCoupon(String t) {
                        // Unlike discount, the entered text is used directly as the coupon amount
                        // with no empty or range check here. The only guard is the negative-amount
                        // test below.
                        boolean isfalse = false;
                        ArrayList<BigDecimal> oldCoupons = new ArrayList<BigDecimal>();
                        for (OrderDetailData orderDetailData : selectedOrderDetails) {
                            BigDecimal baseCoupon = orderDetailData.getBaseCoupon();
                            oldCoupons.add(baseCoupon);
                            BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                            orderDetailData.setBaseCouponTmp(baseCouponTemp);
                            orderDetailData.setBaseCoupon(orderDetailData.getBaseCouponTmp());
                            orderDetailData.saveDefaultPrice();
                            // A line whose privileged amount drops below zero takes back its old
                            // coupon and marks the batch as rejected.
                            if (orderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                                orderDetailData.setBaseCoupon(baseCoupon);
                                isfalse = true;
                            }
                        }

                        // An accepted batch is sent with action 2103, then the pane syncs and
                        // redraws as in discount.
                        if (!isfalse) {
                            ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                            actionFastOperateOrder.getOrderDetailDataList().addAll(selectedOrderDetails);
                            actionFastOperateOrder.setOrderInfoData(currOrderInfoData);
                            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                    new BrilezoSocketData().setAction(2103)
                                            .setData(actionFastOperateOrder));
                            cateApp.syncCurrentControl();
                            initCurrOrderData();
                        } else {
                            // Rolls back every selected line by index from oldCoupons, calling
                            // saveDefaultPrice again on each.
                            for (int i = 0; i < oldCoupons.size(); i++) {
                                selectedOrderDetails.get(i).setBaseCoupon(oldCoupons.get(i));
                                selectedOrderDetails.get(i).saveDefaultPrice();
                            }
                            CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                        }

                    }
                });
    }

    @FXML
    public void goOrderAgain() {
        // Continuing the order is refused when getOndutyByTableIdAndWait reports zero for the
        // current orders.
        if (OrderInfoData.getOndutyByTableIdAndWait(cateSM.getCurOrderInfoDatas()) == 0) {
            CateDialogHelper.getInstance().showToastDialog("该订单不能做继续点餐操作", 1);
            return;
        }

        // Stores this order as the current one before the pane switch.
        cateSM.setCurrOrderInfoData(currOrderInfoData);

        // The user config switch picks the large order pane; when the key is absent the default
        // false selects the standard pane.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            cateApp.initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
            // Both panes are opened with null enter data.
            BrilezoController.getController(OrderPayEatLargePaneController.class)
                    .setEnterData(null);
        } else {
            cateApp.initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
            BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
        }
    }

    @FXML
    public void goCheckout() {
    }

    @FXML
    public void onPrint() {
    }

    /**
     * Keeps the checkbox in step with a selection made row by row. A partial selection unchecks
     * the box with the listener detached, because the listener would otherwise clear every
     * selected row. A full selection checks it with the listener attached, and the listener then
     * finds nothing to add and only refreshes.
     */
    public void setIsAllSelect(ArrayList<OrderDetailData> datas) {
        if (datas.size() != orderDetailObList.size()) {
            cbAllSelect.selectedProperty().removeListener(listener);
            cbAllSelect.setSelected(false);
            cbAllSelect.selectedProperty().addListener(listener);
            buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
                    BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));
        } else {
            buttonAllSelect.setStyle(String.format("-fx-background-image: url(%s)",
                    BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));
            cbAllSelect.setSelected(true);
        }
    }

}
