/*
 * Shows the orders of the current table, together with every table combined with it, and sends
 * changes to those orders as JSON messages through the "cate" socket client. Each time the pane is
 * entered, onStartRepeat rebuilds the order and detail lists from the table held by the shared
 * serializable manager, then refreshes the summary labels through initBottom. Most action handlers
 * filter the flattened detail list into one shared selection list and open a dialog with it. The
 * dialog's callback sends a message once the input passes a local check. Every send uses the table
 * resolved in onStartRepeat, so that method must run before any handler.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.dialog.ChooseCombineTableController;
import info.brilezo.extention.controller.dialog.OrderDetailActionController;
import info.brilezo.extention.controller.dialog.OrderDetailChooseController;
import info.brilezo.extention.controller.dialog.OrderDetailReturnController;
import info.brilezo.extention.controller.dialog.ProductTurnTableController;
import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller for the order detail pane. Its lists are created once and refilled on every entry, so
 * nothing shown is kept from a previous visit.
 */
public class OrderDetailController extends BrilezoController {
    /**
     * FXML path handed to the base constructor. The dialogs below are loaded the same way, through
     * each dialog controller's PANE_NAME.
     */
    public static String PANE_NAME = "main/child/order_detail_control";
    @FXML
    private ListView<OrderInfoData> listviewEatOrder;
    @FXML
    private VBox vbRight;
    @FXML
    private HBox hbCenter, hbBottomRight;
    @FXML
    private Button btnPrint, btnCallUp, btnPreCheckout;
    @FXML
    private Label tableName, cancelCount, giftCount, payableAmount;

    /**
     * One OrderInfoData per table in the combined table list, in the order that list returns them.
     */
    private ArrayList<OrderInfoData> orderInfoList;
    /**
     * Every detail row of every order in orderInfoList, flattened into one list. The action
     * handlers each filter this list.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    /**
     * Shared by the gift, cancel, discount, coupon and turn table handlers. Each one clears and
     * refills it, and the cancel dialog's confirm callback reads it again later.
     */
    private ArrayList<OrderDetailData> selectedDataCouldActionList;
    /**
     * Holds the rows from the latest cancel confirmation that have a requested cancel count above
     * zero.
     */
    private ArrayList<OrderDetailData> cancelDetailDataList;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    /**
     * After onStartRepeat this is the parent table when the current table belongs to a
     * combination, otherwise the current table. Every message sent from this pane carries it.
     */
    private SubbranchTableData tableData;
    private ResourceBundle rb;

    public OrderDetailController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        // Both managers are singletons, so the state staged on cateSM here is seen by the other
        // panes and dialogs that use it.
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();

        orderInfoList = new ArrayList<>();
        orderDetailDataArrayList = new ArrayList<>();
        selectedDataCouldActionList = new ArrayList<>();
        cancelDetailDataList = new ArrayList<>();
        rb = cateApp.getResourceBundle();

        // Each order in the list is drawn with the real_order_info_list_cell layout.
        listviewEatOrder
                .setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/real_order_info_list_cell"));
    }

    @Override
    protected void onControl() {
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // Both lists are cleared first because this runs on every entry. Without the clear, a
        // second visit would append the same orders again.
        orderInfoList.clear();
        orderDetailDataArrayList.clear();

        tableData = cateSM.getCurrSubbranchTableData();

        // A nonzero combine id marks a table joined to another, so the view switches to the parent
        // to cover the whole combination.
        if (tableData.getCombineId() != 0) {
            tableData = tableData.getParentData();
        }

        // Each table in the combined list contributes its order and all of that order's detail
        // rows.
        for (SubbranchTableData data : tableData.getCombineTableDataList()) {
            OrderInfoData orderInfoData = data.getOrderInfoData();

            orderInfoList.add(orderInfoData);
            orderDetailDataArrayList.addAll(orderInfoData.getOrderDetailDatas());
        }

        // A fresh observable list is set each time. The refresh redraws cells whose items may be
        // the same objects carrying changed values.
        listviewEatOrder.setItems(FXCollections.observableArrayList(orderInfoList));
        listviewEatOrder.refresh();

        initBottom();

        // The pre-checkout button shows only for status 3. Status 5 below also hides the right
        // panel and the print and call buttons.
        btnPreCheckout.setVisible(tableData.getStatus() == 3);

        if (tableData.getStatus() == 5) {
            // Removing vbRight from hbCenter, rather than only hiding it, frees its layout space.
            // The contains check prevents a second removal.
            if (hbCenter.getChildren().contains(vbRight)) {
                hbCenter.getChildren().remove(vbRight);
            }

            btnPrint.setVisible(false);
            btnCallUp.setVisible(false);

            hbBottomRight.setVisible(false);
            vbRight.setVisible(false);
        } else {
            // The contains check stops vbRight from being added twice, which JavaFX rejects as a
            // duplicate child. The panel is appended after hbCenter's other children.
            if (!hbCenter.getChildren().contains(vbRight)) {
                hbCenter.getChildren().add(vbRight);
            }

            btnPrint.setVisible(true);
            btnCallUp.setVisible(true);

            hbBottomRight.setVisible(true);
            vbRight.setVisible(true);
        }
    }

    /**
     * Fills the summary labels from orderInfoList. The local list shadows the field, but it holds
     * the same rows because it is rebuilt from the same orders.
     */
    private void initBottom() {
        ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();

        for (OrderInfoData data : orderInfoList) {
            orderDetailDataArrayList.addAll(data.getOrderDetailDatas());

            // Each name is added with a leading underscore, and the first character is dropped
            // afterwards. Tables A1 and A2 give "_A1_A2", which becomes "A1_A2". With no orders
            // the builder stays empty and the label is cleared.
            sb.append("_").append(data.getTableName());
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }

        sb.trimToSize();

        tableName.setText(sb.toString());

        // The payable amount comes from getAllAmountWithPrivilege over every row. The cancel and
        // gift labels show counts summed over the same rows.
        payableAmount
                .setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDataArrayList)));
        cancelCount.setText(String.valueOf(OrderInfoData.getAllCancelCount(orderDetailDataArrayList)));
        giftCount.setText(String.valueOf(OrderInfoData.getAllGiveCount(orderDetailDataArrayList)));
    }

    @FXML
    private void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    private void printAgain() {
        // Nothing is sent while no order is loaded. Otherwise the whole table goes out with action
        // 2108, along with the printer IP from the user config, which defaults to an empty string.
        if (orderInfoList.size() > 0) {
            ActionOperateOrder actionOperatePrint = new ActionOperateOrder();
            actionOperatePrint.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            actionOperatePrint.setTableData(tableData);

            BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(new BrilezoSocketData().setAction(2108)
                            .setData(actionOperatePrint));
        }
    }

    @FXML
    private void callIn() {
        if (orderInfoList.size() > 0) {
            ArrayList<OrderDetailData> handUpOrDownDetailDataList = new ArrayList<>();

            // Only rows with status 3 are offered in the choose dialog.
            for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
                if (orderDetailData.getStatus() == 3) {
                    handUpOrDownDetailDataList.add(orderDetailData);

                }
            }

            if (handUpOrDownDetailDataList.size() > 0) {
                // The dialog is shown first, then given its rows and listener. The listener fires
                // later with the rows the user picked, which are sent with action 2107.
                CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();

                getController(OrderDetailChooseController.class)
                        .setDataList(handUpOrDownDetailDataList);
                getController(OrderDetailChooseController.class)
                        .setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                            @Override
                            public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                actionOperateDish.getOrderDetailDataList().addAll(dataList);
                                actionOperateDish.setTableData(tableData);

                                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new BrilezoSocketData().setAction(2107)
                                                .setData(actionOperateDish));
                            }
                        });
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_call_up"), 1);
            }
        }
    }

    @FXML
    private void goGift() {
        // 赠菜

        selectedDataCouldActionList.clear();

        // Gift candidates exclude only coupon type 2. Unlike the discount and coupon filters, this
        // one keeps rows whose count is zero.
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCouponType() != 2) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }

        if (selectedDataCouldActionList.size() > 0) {
            // Action code 1 is stored on the shared manager before the dialog loads, and is also
            // passed to the dialog with the rows. Discount uses 2, coupon uses 3 and cancel uses
            // 4.
            cateSM.setActionCode(1);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();

            getController(OrderDetailActionController.class)
                    .setDataList(selectedDataCouldActionList, 1);
            getController(OrderDetailActionController.class)
                    .setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                        @Override
                        public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                            // parseInt needs the decimal's string to be a plain integer such as
                            // "2". A value such as "2.5" makes it throw NumberFormatException.
                            int giveCount = Integer.parseInt(actionValue.toString());

                            // A gift may equal the row's count but not exceed it. With a count of
                            // 3, a gift of 3 is accepted and 4 is rejected, which leaves the row
                            // unchanged.
                            if (selectedData.getCount() < giveCount) {
                                // 赠菜太多，则提示
                                CateDialogHelper.getInstance()
                                        .showToastDialog(rb.getString("tips_give_can_not_more_than_count"), 1);
                            } else {
                                // The row object is changed in place, so the same object in the
                                // shared lists carries the new gift count before the message with
                                // action 2105 is sent.
                                selectedData.setGiveCount(giveCount);

                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                actionOperateDish.getOrderDetailDataList().add(selectedData);
                                actionOperateDish.setTableData(tableData);

                                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new BrilezoSocketData().setAction(2105)
                                                .setData(actionOperateDish));
                            }
                        }
                    });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_gift"), 1);
        }
    }

    @FXML
    private void goCancelDish() {
        // 退菜
        // 0.未选择菜提示
        // 1.选择菜-》退菜

        selectedDataCouldActionList.clear();

        // Cancel candidates are the rows with a count above zero, whatever their coupon type.
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }

        if (selectedDataCouldActionList.size() > 0) {
            cateSM.setActionCode(4);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailReturnController.PANE_NAME).show();

            getController(OrderDetailReturnController.class)
                    .setDataList(selectedDataCouldActionList);
            getController(OrderDetailReturnController.class)
                    .setConfirmListener(new OrderDetailReturnController.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The earlier result is cleared, then the rows with applyCancelCount
                            // above zero are kept from the shared selection list. This depends on
                            // that list still holding the rows given to the dialog.
                            cancelDetailDataList.clear();

                            // 这里是为了清除没有填退单数量的数据
                            for (OrderDetailData orderDetailData : selectedDataCouldActionList) {
                                if (orderDetailData.getApplyCancelCount() > 0) {
                                    cancelDetailDataList.add(orderDetailData);
                                }
                            }

                            // Nothing is sent if no row got a cancel count. Unlike the other
                            // actions, this message with action 2123 also carries every order
                            // shown.
                            if (cancelDetailDataList.size() > 0) {
                                ActionOperateOrder actionOperateOrder = new ActionOperateOrder();

                                actionOperateOrder.setTableData(tableData);
                                actionOperateOrder.getOrderDetailDataList().addAll(cancelDetailDataList);
                                actionOperateOrder.getOrderInfoDataList().addAll(orderInfoList);

                                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new BrilezoSocketData().setAction(2123)
                                                .setData(actionOperateOrder));
                            }
                        }
                    });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_emty_to_return"), 1);
        }
    }

    @FXML
    private void goDiscount() {
        // 折扣
        selectedDataCouldActionList.clear();

        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            // Discount and coupon offer the rows with a positive count that are not coupon type 2.
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }

        if (selectedDataCouldActionList.size() > 0) {
            cateSM.setActionCode(2);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();

            getController(OrderDetailActionController.class)
                    .setDataList(selectedDataCouldActionList, 2);
            getController(OrderDetailActionController.class)
                    .setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                        @Override
                        public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                            // 比较大小，不允许出现折扣和优惠额之间为负的情况
                            selectedData.setBaseDiscountTmp(
                                    actionValue.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, 4));

                            // The entered percentage is divided by 100 to two decimals, and
                            // rounding mode 4 is HALF_UP, so 85 gives 0.85 and 87.5 gives 0.88.
                            // The discounted price minus the current coupon must not fall below
                            // zero. At a price of 20 and a discount of 0.10 the price is 2.00, and
                            // a coupon of 5 leaves -3, so the entry is rejected.
                            if (selectedData.getBaseDiscountTmp()
                                    .multiply(selectedData.getBasePrice())
                                    .subtract(selectedData.getBaseCoupon())
                                    .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
                                CateDialogHelper.getInstance()
                                        .showToastDialog(rb.getString("tips_discount_set_err"), 1);
                            } else {
                                // The entry waits in the Tmp field until it passes, so a rejected
                                // value leaves baseDiscount as it was. Only here is it copied over
                                // and sent with action 2104.
                                selectedData.setBaseDiscount(selectedData.getBaseDiscountTmp());

                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                actionOperateDish.getOrderDetailDataList().add(selectedData);
                                actionOperateDish.setTableData(tableData);

                                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new BrilezoSocketData().setAction(2104)
                                                .setData(actionOperateDish));
                            }
                        }
                    });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_dicount"), 1);
        }
    }

    @FXML
    private void goCoupon() {
        // 优惠额
        selectedDataCouldActionList.clear();

        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }

        if (selectedDataCouldActionList.size() > 0) {
            cateSM.setActionCode(3);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();

            getController(OrderDetailActionController.class)
                    .setDataList(selectedDataCouldActionList, 3);
            getController(OrderDetailActionController.class)
                    .setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                        @Override
                        public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                            selectedData.setBaseCouponTmp(actionValue);

                            // The new coupon may not exceed the discounted price, baseDiscount
                            // times basePrice, though it may equal it. At a price of 20 and a
                            // discount of 0.85 the limit is 17, so 17 passes and 18 is rejected.
                            if (selectedData.getBaseDiscount()
                                    .multiply(selectedData.getBasePrice()).compareTo(selectedData.getBaseCouponTmp()) == -1) {
                                CateDialogHelper.getInstance()
                                        .showToastDialog(rb.getString("tips_coupon_set_err"), 1);
                            } else {
                                // As with the discount, the Tmp field holds the entry until it
                                // passes. Then baseCoupon is set and the row is sent with action
                                // 2103.
                                selectedData.setBaseCoupon(selectedData.getBaseCouponTmp());

                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                actionOperateDish.getOrderDetailDataList().add(selectedData);
                                actionOperateDish.setTableData(tableData);

                                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                                        .writeJsonData(new BrilezoSocketData().setAction(2103)
                                                .setData(actionOperateDish));
                            }
                        }
                    });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_coupon"), 1);
        }
    }

    /**
     * 去下单界面
     */
    @FXML
    private void goOrder() {
        // 点单
        // 核实是否是合台点单
        if (orderInfoList.size() > 1) {
            // With more than one order, all of them are staged on the shared manager and a dialog
            // asks which ones to order for. The user's pick then replaces the staged list.
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().addAll(orderInfoList);

            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseCombineTableController.PANE_NAME).show();
            getController(ChooseCombineTableController.class)
                    .setChooseCombineTableListner(new ChooseCombineTableController.ChooseCombineTableListner() {
                        @Override
                        public void onChooseListener(ArrayList<OrderInfoData> dataList) {
                            cateSM.getCurOrderInfoDatas().clear();
                            cateSM.getCurOrderInfoDatas().addAll(dataList);
                            // 检测是否开启极速点单模式
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                                // 使用极速点单
                                CateAppManager.getInstance()
                                        .initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);

                                // The user config flag switch_order_model, false by default,
                                // chooses between the two ordering panes. The root pane is
                                // replaced first, so getController reaches the newly loaded
                                // controller when setEnterData is called.
                                getController(OrderEatFirstLargePaneController.class)
                                        .setEnterData();
                            } else {
                                // 使用普通点单
                                CateAppManager.getInstance()
                                        .initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                                getController(OrderEatFirstController.class).setEnterData();
                            }
                        }
                    });
        } else {
            // A single order becomes the only current order, and the ordering pane opens at once
            // without a dialog.
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(orderInfoList.get(0));

            // 检测是否开启极速点单模式
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                // 使用极速点单
                // 初始化界面
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                // Same choice between the two panes as in the combined branch, made from the same
                // config flag.
                getController(OrderEatFirstLargePaneController.class)
                        .setEnterData();
            } else {
                // 使用普通点单
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                getController(OrderEatFirstController.class).setEnterData();
            }
        }
    }

    @FXML
    public void goTurnTable() {
        // 转台
        selectedDataCouldActionList.clear();
        // Turn table offers the same rows as discount and coupon. It opens its dialog even when no
        // row qualifies, and passes the table along with the rows.
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductTurnTableController.PANE_NAME).show();
        getController(ProductTurnTableController.class)
                .setDataList(selectedDataCouldActionList, tableData);
    }

    @FXML
    public void preCheckout() {
        // 预结
        ActionPreCheckout actionPreCheckout = new ActionPreCheckout();
        // The printer IP comes from the same config key as reprinting, with an empty string when
        // it is unset.
        actionPreCheckout.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        // Every order shown on this screen is pre-checked out. The total is formatted to two
        // decimals with the same helper used for the payable label.
        actionPreCheckout.getOrderInfoDatas().addAll(orderInfoList);
        // The total adds getAllTruePrice from each order, starting from zero, so an empty order
        // list sends a zero total. The payable label uses getAllAmountWithPrivilege instead, so
        // the two can differ.
        BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData data : orderInfoList) {
            allAmount = allAmount.add(data.getAllTruePrice());
        }
        actionPreCheckout
                .setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));

        // The pre-checkout data is sent with action 2158. No dialog is opened and no local state
        // changes.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(new BrilezoSocketData().setAction(2158)
                        .setData(actionPreCheckout));
    }
}
