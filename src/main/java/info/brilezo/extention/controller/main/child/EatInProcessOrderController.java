/*
 * Drives the dine-in order screen: it fetches order lists for the current shift, for today, for a
 * chosen date or from search dialogs, then filters them by staff account, module key and status
 * into the list view. `orderInfoDatas` holds the unfiltered source, and `initOrderList` rebuilds
 * the visible `orderObList` from it, restores the previous selection by id and recomputes the
 * header totals. Selecting an order looks up its trade in the shared `CateSerializableManager`
 * cache and fills the detail list and amount labels. It also sets the bottom action buttons from
 * the order's deliver status and trade state. The buttons send order operations over the "cate"
 * socket client or switch to the order and checkout screens, some only after a permission check or
 * confirmation dialog.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderController;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.main.MainEatInController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.ActionOrderChangeTable;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPrintOrder;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.extention.model.data.orderQueryCondition;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Lifecycle order matters here: `onCreate` binds the toggles and builds the empty lists,
 * `onControl` installs the listeners, and `onStart` makes the first selection that triggers the
 * first load.
 */
public class EatInProcessOrderController extends BrilezoController {
    //用餐
    public static String PANE_NAME = "main/child/eat_in_process_order";
    /**
     * Groups the eight status radio buttons so exactly one filter can be chosen; its listener
     * writes the chosen status into `queryCD`.
     */
    private ToggleGroup radioGroup;
    /**
     * Resource bundle from `CateAppManager`; every label text on this screen comes from a pattern
     * in it filled by `String.format`.
     */
    private ResourceBundle rb;
    @FXML
    private Label labelEatInTime;
    @FXML
    private Label labelEatInAllOrder;
    @FXML
    private RadioButton radiobuttonAll;//全部
    @FXML
    private RadioButton radiobuttonWaitingList;//待处理
    @FXML
    private RadioButton radiobuttonWaitCashier;//待结账
    @FXML
    private RadioButton radiobuttonHasCashier;//已结账
    @FXML
    private RadioButton radiobuttonHasRefused;//已拒绝
    @FXML
    private RadioButton radiobuttonHasCancel;//已取消
    @FXML
    private RadioButton radiobuttonWaitingTakeFood;//待上菜
    @FXML
    private RadioButton radiobuttonHasTakeFood;//已上菜
    @FXML
    private ListView<OrderInfoData> listviewEatInOrder;//list订单
    //餐列表
    @FXML
    private ListView<OrderDetailData> listviewEatOrderDetail;
    @FXML
    private Label lbEatOrderCount;//订单数量
    @FXML
    private Label lbEatOrderAmount;//订单金额
    @FXML
    private Label lbEatTradeAmount;//流水金额
    /**
     * Header patterns for the order count, the order amount and the trade amount, filled by
     * `initTitleData`.
     */
    private String fmtEatOrderCount;
    private String fmtEatOrderAmount;
    private String fmtTradeAmount;
    //底部显示数据
    @FXML
    private Label lbTotalAmount;//消费金额
    @FXML
    private Label lbIncomeAmount;//实收
    @FXML
    private Label lbCouponAmount;//优惠金额 = 优惠券 + 自由折
    @FXML
    private Label lbChangeAmount;//找零
    @FXML
    private Label lbPayableAmount;//应收
    @FXML
    private Label lbGuestUnit;//客单价
    @FXML
    private Label lbZeroAmount;//抹零
    @FXML
    private Label lbPaymentMethod;//支付方式
    @FXML
    private Label lbServerAmount;//服务费
    @FXML
    private Label lbPeopleAmount;//用餐人数
    @FXML
    private Label lbOrderDate;//下单日期
    @FXML
    private Label lbOrderCount;//菜品数量统计
    /**
     * Patterns for the bottom detail labels, read once in `onCreate` and filled with either a
     * formatted amount or the "——" placeholder.
     */
    private String fmtTotalAmount;
    private String fmtIncomeAmount;
    private String fmtCouponAmount;
    private String fmtChangeAmount;
    private String fmtPayableAmount;
    private String fmtGuestUnit;
    private String fmtZeroAmount;
    private String fmtPaymentMethod;
    private String fmtlbServerAmount;
    private String fmtlbPeopleAmount;
    private String fmtlbOrderDate;
    private String fmtlbOrderCount;

    @FXML
    private Label lbEatTableName;//桌台名称
    @FXML
    private Label lbEatOrderCreateTime;//用餐时间
    @FXML
    private Label lbEatOrderCheckoutTime;
    /**
     * Filtered, sorted view of `orderInfoDatas` that is set as the items of the order list view;
     * `initOrderList` clears and refills it in place.
     */
    private ObservableList<OrderInfoData> orderObList;
    /**
     * Details of the selected order; it stays null until the first order is selected, which is why
     * `initNoneOrderSelected` checks it first.
     */
    private ObservableList<OrderDetailData> orderDetailObList;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    /**
     * Order whose details are shown; `initOrderList` uses its id to find the same order again
     * after a rebuild.
     */
    private OrderInfoData currOrderInfoData;
    /**
     * Trade of the selected order taken from the shared trade cache; null when the order has no
     * trade or the trade is not cached.
     */
    private OrderTradeData selectedTradeData;
    /**
     * Filter state; only its deliver status is used here, with -1 for all, 6 and 7 for orders with
     * and without a trade, and any other value matched against the order's deliver status.
     */
    private orderQueryCondition queryCD;
    //底部操作按钮
    @FXML
    private HBox hboxRightBottom;
    @FXML
    private VBox centerVbox;
    @FXML
    private Button btnCashier;//待结账
    @FXML
    private Button btnGoOnOrder;//继续点单
    @FXML
    private Button btnRefuseOrder;//拒绝订单
    @FXML
    private Button btnConfirmOrder;//确认订单
    @FXML
    private Button btnCancelOrder;//取消订单
    @FXML
    private Button btnUntiChecking;
    @FXML
    private Button btnChangeTable;
    @FXML
    private Button buttonPrintOrder;//重新打印
    @FXML
    private Button btnReturnFood;


    @FXML
    private ToggleButton togglebuttonEatInOnDutyOrder;//点击按钮
    @FXML
    private ToggleButton togglebuttonEatInTodayOrder;//点击按钮
    @FXML
    private ToggleButton togglebuttonEatInYesterdayOrder;//点击按钮
    @FXML
    private ToggleButton togglebuttonEatInOrderSearch;
    /**
     * Groups the on-duty, today, other-date and search toggle buttons; the group listener loads
     * the list for whichever one is selected.
     */
    private ToggleGroup group;
    @FXML
    private DatePicker dpEatIn;
    @FXML
    private GridPane gpCondition;
    @FXML
    private Label lbName;
    @FXML
    private Label lbTips;
    /**
     * Unfiltered orders from the last load; `showData` and `showOnDutyData` replace its content,
     * and `initOrderList` only reads it.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;

    /**
     * One-shot request, set from outside through `setOnduty`, to reload the on-duty list the next
     * time `onStartRepeat` runs.
     */
    private boolean isOnduty = false;

    /**
     * Runs once when the pane is created.
     */
    @Override
    protected void onCreate() {
        orderInfoDatas = new ArrayList<OrderInfoData>();
        queryCD = new orderQueryCondition();
        group = new ToggleGroup();
        togglebuttonEatInOnDutyOrder.setToggleGroup(group);
        togglebuttonEatInTodayOrder.setToggleGroup(group);
        togglebuttonEatInYesterdayOrder.setToggleGroup(group);
        togglebuttonEatInOrderSearch.setToggleGroup(group);
        radioGroup = new ToggleGroup();
        radiobuttonAll.setToggleGroup(radioGroup);
        radiobuttonWaitingList.setToggleGroup(radioGroup);
        radiobuttonWaitCashier.setToggleGroup(radioGroup);
        radiobuttonHasCashier.setToggleGroup(radioGroup);
        radiobuttonHasRefused.setToggleGroup(radioGroup);
        radiobuttonHasCancel.setToggleGroup(radioGroup);
        radiobuttonWaitingTakeFood.setToggleGroup(radioGroup);
        radiobuttonHasTakeFood.setToggleGroup(radioGroup);

        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = cateApp.getResourceBundle();
        fmtTotalAmount = rb.getString("label_eat_in_order_total");
        fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
        fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
        fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
        fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
        fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
        fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
        fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");
        fmtEatOrderCount = rb.getString("label_eat_in_order_num1");
        fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
        fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");
        fmtlbServerAmount = rb.getString("label_server_amount");
        fmtlbPeopleAmount = rb.getString("label_people_count");
        fmtlbOrderDate = rb.getString("label_order_date");
        fmtlbOrderCount = rb.getString("label_order_count");

        // The action bar starts detached, so no buttons show until `changeButton` is called with
        // at least one button.
        centerVbox.getChildren().remove(hboxRightBottom);
        listviewEatInOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/order_list_cell"));
        listviewEatOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell"));
        // Must be created before `initOrderList`, which clears it; with `orderInfoDatas` still
        // empty, the first call shows no orders, zero totals and the placeholders.
        orderObList = FXCollections.observableArrayList();
        // Also sets `orderObList` as the list view's items, so later `getItems().clear()` calls
        // empty this same list.
        initOrderList();
    }

    /**
     * `ToggleButton.fire` flips the selection, so firing the selected button deselects it, and the
     * group listener's null branch selects it again. That re-runs its load, which makes firing a
     * refresh even when the button is already selected.
     */
    @Override
    protected void onStartRepeat() {
        // The flag is cleared after one use, so later repeats fall back to refreshing the current
        // toggle.
        if (isOnduty) {
            togglebuttonEatInOnDutyOrder.fire();
            isOnduty = false;
        } else {
            // Only the on-duty and today views reload on return; the other-date and search views
            // would reopen their dialogs, so they are left as they are.
            if (togglebuttonEatInOnDutyOrder.isSelected() ||
                    togglebuttonEatInTodayOrder.isSelected()) {
                ((ToggleButton) group.getSelectedToggle()).fire();
            }
        }
    }

    /**
     * Takes effect at the next `onStartRepeat`, which fires the on-duty toggle and then clears the
     * flag.
     */
    public void setOnduty(boolean isOnduty) {
        this.isOnduty = isOnduty;
    }

    /**
     * Loads the current shift's dine-in orders synchronously from the restaurant worker and hides
     * the search caption grid, which only the dialog-based views show.
     */
    private void showOnDutyData() {
        orderInfoDatas.clear();
        // Replaces the source list rather than appending, so orders from a previous view do not
        // remain.
        orderInfoDatas.addAll(CateAppManager.getInstance().getRestaurantWorker().findOrderInfoDataByOnduty("eatIn"));
        initOrderList();
        gpCondition.setManaged(false);
        gpCondition.setVisible(false);
    }

    /**
     * Installs the listeners for the status filter, the order selection, the view toggles and the
     * date picker.
     */
    @Override
    protected void onControl() {
        // Translates the chosen radio button into the status code kept in `queryCD`.
        radioGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Null can appear when the group's selection is cleared; the filter is then left
                // unchanged.
                if (newValue != null) {
                    if (newValue == radiobuttonAll) {
                        queryCD.setDelieverStatus(-1);
                    } else if (newValue == radiobuttonWaitingList) {
                        queryCD.setDelieverStatus(1);
                    } else if (newValue == radiobuttonWaitCashier) {
                        queryCD.setDelieverStatus(7);
                    } else if (newValue == radiobuttonHasCashier) {
                        queryCD.setDelieverStatus(6);
                    } else if (newValue == radiobuttonHasRefused) {
                        queryCD.setDelieverStatus(3);
                    } else if (newValue == radiobuttonHasCancel) {
                        queryCD.setDelieverStatus(5);
                    } else if (newValue == radiobuttonWaitingTakeFood) {
                        queryCD.setDelieverStatus(2);
                    } else if (newValue == radiobuttonHasTakeFood) {
                        queryCD.setDelieverStatus(4);
                    }
                    // The first selection, made by `onStart` with no previous toggle, only records
                    // the status; a rebuild happens only when the user switches from one filter to
                    // another.
                    if (oldValue != null) {
                        // The rebuild is deferred to a later pulse of the FX thread instead of
                        // running inside the selection change.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                initOrderList();
                            }
                        });
                    }
                }
            }
        });

        // Keeps the details, the buttons and `MainEatInController` in step with the selected
        // order.
        listviewEatInOrder.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
            @Override
            public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue, OrderInfoData newValue) {
                if (newValue != null) {
                    currOrderInfoData = newValue;
                    // An order without a trade carries trade id 0, and the lookup then returns
                    // whatever the cache holds for that key, normally nothing.
                    selectedTradeData = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
                    initCurrOrderData();

                    // Passes the selection on to the parent controller as well, so both
                    // controllers refer to the same order.
                    BrilezoController.getController(MainEatInController.class).setCurrOrderInfoData(newValue);
                } else {
                    // Only the order reference is cleared; `selectedTradeData` and the labels keep
                    // their last values until another order is chosen or the list is rebuilt.
                    currOrderInfoData = null;
                }

            }
        });

        // Loads the list for the chosen view; the items are cleared first, so the old orders
        // disappear while a dialog or a socket reply is pending.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // This empties `orderObList` but not `orderInfoDatas`, so a later `refresh`
                    // without new data would bring the previous orders back.
                    listviewEatInOrder.getItems().clear();
                    if (newValue == togglebuttonEatInOnDutyOrder) {
                        showOnDutyData();
                    } else if (newValue == togglebuttonEatInTodayOrder) {
                        gpCondition.setManaged(false);
                        gpCondition.setVisible(false);
                        // Today's date is formatted as yyyy-MM-dd, the same form the date picker
                        // produces.
                        getOrder(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
                    } else if (newValue == togglebuttonEatInYesterdayOrder) {
                        // Opens the condition search dialog and registers a listener that runs
                        // when the user picks an entry; until then the list stays empty.
                        CateDialogHelper.getInstance().loadDialogDataUrl(ConditionSearchOrderController.PANE_NAME).show();
                        BrilezoController.getController(ConditionSearchOrderController.class).setModuleKey("eatIn");
                        BrilezoController.getController(ConditionSearchOrderController.class).setConditionSearchOrderListener(new ConditionSearchOrderController.ConditionSearchOrderListener() {
                            @Override
                            public void onChoose(MoreOrderData moreOrderData, String date) {
                                gpCondition.setManaged(true);
                                gpCondition.setVisible(true);
                                lbName.setText(String.format("“%s” “%s”", moreOrderData.getName(), date));
                                lbTips.setText("的全部订单如下:");
                                // Rebuilds the orders as a map keyed by id to match `showData`;
                                // null entries are skipped, and with duplicate ids the last one
                                // wins.
                                ConcurrentHashMap<Long, OrderInfoData> hashMap = new ConcurrentHashMap<>();
                                for (OrderInfoData data : moreOrderData.getOrderInfoDatas()) {
                                    if (data != null) {
                                        hashMap.put(data.getId(), data);
                                    }
                                }
                                showData(moreOrderData.getTradeDatas(), hashMap);
                            }
                        });
                    } else if (newValue == togglebuttonEatInOrderSearch) {
                        // Opens the search-by-id dialog, whose listener already supplies trades
                        // and orders in the form `showData` expects.
                        CateDialogHelper.getInstance().loadDialogDataUrl(ConditionSearchOrderByIdController.PANE_NAME).show();
                        BrilezoController.getController(ConditionSearchOrderByIdController.class).setModuleKey("eatIn");
                        BrilezoController.getController(ConditionSearchOrderByIdController.class).setConditionSearchOrderByIdListener(new ConditionSearchOrderByIdController.ConditionSearchOrderByIdListener() {
                            @Override
                            public void onChoose(String id, ArrayList<OrderTradeData> tradeDatas,
                                                 ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
                                gpCondition.setManaged(true);
                                gpCondition.setVisible(true);
                                lbName.setText(String.format("“%s”", id));
                                lbTips.setText("订单编号的搜索如下:");
                                showData(tradeDatas, orderHashMap);
                            }
                        });
                    }
                } else {
                    // Reached when the selected toggle is clicked or fired again; re-selecting it
                    // keeps one view always selected and reloads that view through this listener.
                    oldValue.setSelected(true);
                }
            }
        });

        // Requests the orders of the picked date; a cleared picker value is ignored.
        dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dpEatIn.getValue() != null) {
                    listviewEatInOrder.getItems().clear();
                    gpCondition.setManaged(false);
                    gpCondition.setVisible(false);
                    ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
                    // `LocalDate.toString` gives ISO yyyy-MM-dd, so a picked date such as the
                    // fifth of March is sent as "…-03-05", in the same form that `getOrder`
                    // receives.
                    actionGetOrderInfo.setDate(dpEatIn.getValue().toString());
                    actionGetOrderInfo.setModuleKey("eatIn");
                    BrilezoSocketMain brilezoSocketMain = BrilezoSocketMain.getInstance();
                    brilezoSocketMain.getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
                }
            }
        });
    }

    /**
     * Rebuilds the visible list from the orders already held, applying the current filter and
     * account, without fetching again.
     */
    public void refresh() {
        initOrderList();
    }

    /**
     * Sends a dine-in order request for the given date to the "cate" socket client; only the
     * request is sent, and the cleared list is not refilled by this method.
     */
    private void getOrder(String date) {
        // Null or blank dates are ignored, and surrounding spaces are trimmed before sending.
        if (date != null && !date.trim().isEmpty()) {
            listviewEatInOrder.getItems().clear();
            ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
            actionGetOrderInfo.setDate(date.trim());
            actionGetOrderInfo.setModuleKey("eatIn");
            BrilezoSocketMain brilezoSocketMain = BrilezoSocketMain.getInstance();
            brilezoSocketMain.getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
        }

    }


    /**
     * Replaces the held orders with the values of the given map, merges the given trades and
     * orders into the shared caches by id and rebuilds the list; either argument may be null.
     */
    public void showData(ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
        orderInfoDatas.clear();
        if (orderHashMap != null) {
            // Order follows the map's iteration order here, but `initOrderList` sorts the visible
            // list anyway.
            orderInfoDatas.addAll(orderHashMap.values());
        }
        if (tradeDatas != null) {
            // Trades go into the shared cache so that the selection listener and `initTitleData`
            // can find them by the order's trade id.
            for (OrderTradeData data : tradeDatas) {
                cateSM.getOrderTradeDataHashMap().put(data.getId(), data);
            }
        }
        if (orderHashMap != null) {
            // Existing cache entries with the same ids are overwritten by these orders.
            cateSM.getOrderInfoDataHashMap().putAll(orderHashMap);
        }
        initOrderList();

    }

    /**
     * Rebuilds the visible list from `orderInfoDatas`, restores the selection, and refreshes the
     * buttons, details and header totals.
     */
    protected void initOrderList() {
        orderObList.clear();
        StaffAccountData staffAccountData = BrilezoController.getController(MainEatInController.class).
                getCurStaffAccountData();
        // Account rule: "all_staff_account" sees every order, "pc_staff_account" only orders with
        // origin 2, "phone_and_extention_staff_accont" only origin 3, and any other account only
        // orders whose user id equals its own id.
        for (OrderInfoData data : orderInfoDatas) {
            // Without a staff account every order passes the account filter
            if (staffAccountData == null ||
                    (!(staffAccountData.getAccount().equals("pc_staff_account") && data.getOrderFrom() != 2) &&
                    !(staffAccountData.getAccount().equals("phone_and_extention_staff_accont") && data.getOrderFrom() != 3) &&
                    !(!staffAccountData.getAccount().equals("all_staff_account") && !staffAccountData.getAccount().equals("pc_staff_account") &&
                            !staffAccountData.getAccount().equals("phone_and_extention_staff_accont") &&
                            data.getUserId() != staffAccountData.getId()))) {
                // Only orders whose module key is "eatIn" are shown, even if the source list holds
                // others.
                if (data.getModuleKey().equals("eatIn")) {
                    if (queryCD == null) {
                        queryCD = new orderQueryCondition();
                    }
                    // Guarded above because `queryCD` is read here, and a new condition object is
                    // used if the field was cleared.
                    switch (queryCD.getDelieverStatus()) {
                        case -1:
                            orderObList.add(data);
                            break;
                        // Code 6 is set by `radiobuttonHasCashier` and keeps orders with a trade
                        // id, whatever their deliver status.
                        case 6:
                            if (data.getTradeId() != 0) {
                                orderObList.add(data);
                            }
                            break;
                        // Code 7 is set by `radiobuttonWaitCashier` and keeps orders without a
                        // trade (trade id 0).
                        case 7:
                            if (data.getTradeId() == 0) {
                                orderObList.add(data);
                            }
                            break;
                        // All other codes compare directly with the order's deliver status; for
                        // example `radiobuttonWaitingList` sets 1 and keeps only orders whose
                        // deliver status is 1.
                        default:
                            if (data.getDeliverStatus() == queryCD.getDelieverStatus()) {
                                orderObList.add(data);
                            }
                            break;
                    }
                }
            }
        }
        // The list is set before sorting; since it is observable, the view follows the sort order
        // defined by `OrderInfoData`'s natural ordering.
        listviewEatInOrder.setItems(orderObList);
        // Sorting must come before the reselection below, because the index is taken from the
        // sorted list.
        Collections.sort(orderObList);
        // Reselects the same order by id, because a rebuild may hold a new object for it;
        // selecting it fires the selection listener, which reloads its details.
        if (currOrderInfoData != null) {
            boolean isNoOrderSelected = true;
            for (OrderInfoData order : orderObList) {
                if (currOrderInfoData.getId() == order.getId()) {
                    currOrderInfoData = order;
                    // The field is switched to the new object first, so `indexOf` finds it in the
                    // list.
                    listviewEatInOrder.getSelectionModel().select(orderObList.indexOf(
                            currOrderInfoData));
                    isNoOrderSelected = false;
                    break;
                }
            }
            // The previous order was filtered out or is gone, so the details and buttons are
            // reset, though `currOrderInfoData` itself is left as it was.
            if (isNoOrderSelected) {
                initNoneOrderSelected();
            }
        } else {
            initNoneOrderSelected();
        }
        // Totals are computed over the filtered list, so they change with the status filter and
        // the account.
        initTitleData();
    }

    /**
     * Sets only the field; the order is shown selected at the next `initOrderList`, which looks it
     * up by id.
     */
    public void setCurrentOrder(OrderInfoData currOrderInfoData) {
        this.currOrderInfoData = currOrderInfoData;
    }

    /**
     * Resets the detail list, hides the action bar, and puts placeholders in the table, time and
     * amount labels.
     */
    private void initNoneOrderSelected() {
        if (orderDetailObList != null) {
            orderDetailObList.clear();
            listviewEatOrderDetail.setItems(orderDetailObList);
        }
        // No arguments, so the action bar is removed from the layout.
        changeButton();
        lbEatTableName.setText(String.format(rb.getString("label_order_table_name"),
                "  ——"));
        lbEatOrderCreateTime.setText(String.format(rb.getString("label_eat_in_food_order_time")
                , "——"));
        lbPaymentMethod.setText(String.format(fmtPaymentMethod,
                "——"));
        lbGuestUnit.setText(String.format(fmtGuestUnit,
                "——"));
        lbTotalAmount.setText(String.format(fmtTotalAmount,
                "——"));
        lbPayableAmount.setText(String.format(fmtPayableAmount,
                "——"));
        lbCouponAmount.setText(String.format(fmtCouponAmount,
                "——"));
        lbZeroAmount.setText(String.format(fmtZeroAmount,
                "——"));
        lbIncomeAmount.setText(String.format(fmtIncomeAmount,
                "——"));
        lbChangeAmount.setText(String.format(fmtChangeAmount,
                "——"));
        lbServerAmount.setText(String.format(fmtlbServerAmount,
                "——"));
        lbPeopleAmount.setText(String.format(rb.getString("label_repast_count"),
                "  ——"));
        lbOrderDate.setText(String.format(fmtlbOrderDate, "——"));
        lbOrderCount.setText(String.format(rb.getString("label_order_count_none")
                , "  ——"));
    }

    /**
     * Publishes the selected order to the shared manager, chooses its buttons at once, then fills
     * the detail list and labels on a later FX pulse.
     */
    protected void initCurrOrderData() {
        if (currOrderInfoData == null) {
            return;
        }
        // The shared list is cleared first so it holds only this order.
        cateSM.getCurOrderInfoDatas().clear();
        cateSM.getCurOrderInfoDatas().add(currOrderInfoData);
        // Runs before the deferred block, so it sees `selectedTradeData` as set by the selection
        // listener.
        initOrderActionButton();
        // The runnable reads `currOrderInfoData` when it runs, not when it is posted, so a fast
        // second selection shows the newer order.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Copies the order's details into a new observable list and sorts them by their
                // natural order before showing them.
                orderDetailObList = FXCollections.observableArrayList(currOrderInfoData.getOrderDetailDatas());
                Collections.sort(orderDetailObList);
                listviewEatOrderDetail.setItems(orderDetailObList);
                lbEatTableName.setText(String.format(rb.getString("label_order_table_name"),
                        currOrderInfoData.getTableName()));
                lbEatOrderCreateTime.setText(String.format(rb.getString("label_eat_in_food_order_time")
                        , BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "HH:mm")));
                // The checkout time comes from the trade's creation time as HH:mm; without a
                // trade, the "not checked out" text is shown.
                lbEatOrderCheckoutTime.setText(String.format(rb.getString("label_eat_in_food_invoicing")
                        , selectedTradeData == null ?
                                CateAppManager.getInstance().getResourceBundle().getString("label_not_check_out") :
                                BrilezoUtilsDateTime.date2String(selectedTradeData.getCreateTime().getTime(), "HH:mm")));
                lbOrderDate.setText(String.format(fmtlbOrderDate, BrilezoUtilsDateTime.date2String
                        (currOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd")));
                lbOrderCount.setText(String.format(fmtlbOrderCount, currOrderInfoData.getProductCount()));
                lbPeopleAmount.setText(String.format(fmtlbPeopleAmount, currOrderInfoData.getPeopleCount()));
                // Amounts come from the trade only when the order has a trade id and the trade is
                // cached; otherwise the order's own price is shown.
                if (currOrderInfoData.getTradeId() != 0 && selectedTradeData != null) {
                    BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(
                            String.valueOf(selectedTradeData.getPeopleCount()));
                    // Guest unit: with fewer than 2 people, the whole income is shown; otherwise
                    // income divided by people, to 2 places, rounded half up.
                    if (tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2"))
                            == -1) {
                        lbGuestUnit.setText(String.format(fmtGuestUnit,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                        selectedTradeData.getIncomeAmount())));
                    } else {
                        // Example: an income of 100.00 shared by 3 people gives 33.33, and 0 or 1
                        // people show 100.00.
                        lbGuestUnit.setText(String.format(fmtGuestUnit,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                        selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));
                    }
                    lbTotalAmount.setText(String.format(fmtTotalAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getProductRealAmount())));
                    // The discount label is coupon plus free discount, for example 5.00 + 3.00
                    // shown as 8.00.
                    lbCouponAmount.setText(String.format(fmtCouponAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getOrderCouponAmount().add(selectedTradeData.getOrderDiscountAmount()))));
                    lbPayableAmount.setText(String.format(fmtPayableAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getPayableAmount())));

                    lbZeroAmount.setText(String.format(fmtZeroAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getOrderZeroAmount())));
                    lbIncomeAmount.setText(String.format(fmtIncomeAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getIncomeAmount())));

                    lbChangeAmount.setText(String.format(fmtChangeAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));
                    String typeList = selectedTradeData.getPayTypeList();
                    // Pay types are stored as a comma-separated list of type keys. Each key is
                    // mapped to its display name and duplicate names are dropped, so
                    // "cash,cash,wx" gives two names. A key with no PayModelData shows as the key.
                    if (!typeList.isEmpty()) {
                        StringBuilder stringBuilder = new StringBuilder();
                        HashMap<String, PayModelData> payModelHashMap = new HashMap<>();
                        for (PayModelData data : CateSerializableManager.getInstance().
                                getPayModelDataHashMap().values()) {
                            payModelHashMap.put(data.getPayType(), data);
                        }
                        // Keys are matched exactly against `PayModelData` pay types, which were
                        // first collected into a map.
                        for (String type : typeList.split(",")) {
                            PayModelData payModel = payModelHashMap.get(type);
                            String payName = payModel != null ? payModel.getPayName() : type;
                            // The duplicate test is a substring test on the text built so far, so
                            // a name contained in an already appended name is also skipped.
                            if (!stringBuilder.toString().contains(payName)) {
                                stringBuilder.append(payName).append(",");
                            }
                        }
                        // `trimToSize` only shrinks the buffer; it changes no text.
                        stringBuilder.trimToSize();
                        // Drops the trailing comma that each append leaves, so "A,B," is shown as
                        // "A,B".
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                        lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
                    } else {
                        lbPaymentMethod.setText(String.format(fmtPaymentMethod,
                                "——"));
                    }
                    lbServerAmount.setText(String.format(fmtlbServerAmount,
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                    selectedTradeData.getServerAmount())));
                } else {
                    // The trade is dropped for the no-trade case after the buttons were already
                    // chosen; later calls such as `untiChecking` see null and return early.
                    selectedTradeData = null;
                    lbPaymentMethod.setText(String.format(fmtPaymentMethod,
                            "——"));
                    lbGuestUnit.setText(String.format(fmtGuestUnit,
                            "——"));
                    // Without a trade, both the total and the payable amount show the order's true
                    // price, and the discount, rounding, income and change show placeholders.
                    if (currOrderInfoData != null) {
                        lbTotalAmount.setText(String.format(fmtTotalAmount,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                        currOrderInfoData.getAllTruePrice())));
                        lbPayableAmount.setText(String.format(fmtPayableAmount,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                        currOrderInfoData.getAllTruePrice())));
                    } else {
                        lbTotalAmount.setText(String.format(fmtTotalAmount,
                                "——"));
                        lbPayableAmount.setText(String.format(fmtPayableAmount,
                                "——"));
                    }
                    lbCouponAmount.setText(String.format(fmtCouponAmount,
                            "——"));
                    lbZeroAmount.setText(String.format(fmtZeroAmount,
                            "——"));
                    lbIncomeAmount.setText(String.format(fmtIncomeAmount,
                            "——"));
                    lbChangeAmount.setText(String.format(fmtChangeAmount,
                            "——"));
                }
            }
        });
    }

    /**
     * Chooses the bottom buttons from the order's deliver status, then from its trade and the
     * extension-checkout switch.
     */
    private void initOrderActionButton() {
        if (currOrderInfoData == null) {
            changeButton();
        } else {
            // The status codes are the ones used by the radio filter, for example 1 for
            // `radiobuttonWaitingList` and 4 for `radiobuttonHasTakeFood`.
            switch (currOrderInfoData.getDeliverStatus()) {
                // A pending order (status 1) can only be confirmed or refused.
                case 1:
                    changeButton(btnConfirmOrder, btnRefuseOrder);
                    break;
                // Refused (3) and cancelled (5) orders get no buttons, so the bar is hidden.
                case 3:
                case 5:
                    changeButton();
                    break;
                // Status 4 offers re-checkout, cancel, table change and reprint.
                case 4:
                    changeButton(btnUntiChecking, btnCancelOrder, btnChangeTable, buttonPrintOrder);
                    break;
                // Other statuses: with no trade, or a trade with status 4, the order counts as
                // open. It gets checkout when `isExtentionCheckout` is on, or return-food when it
                // is off. Otherwise it gets the re-checkout set.
                default:
                    if (selectedTradeData == null) {
                        if (cateSM.isExtentionCheckout()) {
                            changeButton(btnCashier, btnGoOnOrder, btnCancelOrder,
                                    btnChangeTable, buttonPrintOrder);
                        } else {
                            changeButton(btnGoOnOrder, btnCancelOrder, btnReturnFood, btnChangeTable,
                                    buttonPrintOrder);
                        }
                    } else {
                        // Trade status 4 is grouped with the no-trade case, so such an order gets
                        // the same open-order buttons.
                        if (selectedTradeData.getTradeStatus() == 4) {
                            if (cateSM.isExtentionCheckout()) {
                                changeButton(btnCashier, btnGoOnOrder, btnCancelOrder,
                                        btnChangeTable, buttonPrintOrder);
                            } else {
                                changeButton(btnGoOnOrder, btnCancelOrder, btnReturnFood, btnChangeTable,
                                        buttonPrintOrder);
                            }
                        } else {
                            changeButton(btnUntiChecking, btnCancelOrder,
                                    btnChangeTable, buttonPrintOrder);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * First selection on show: selecting the on-duty toggle triggers the group listener, which
     * loads the current shift's orders.
     */
    protected void onStart() {
        togglebuttonEatInOnDutyOrder.setSelected(true);
        // On the first start the radio listener has no previous toggle, so this only sets the
        // status to -1 without a second rebuild.
        radiobuttonAll.setSelected(true);
    }

    /**
     * Sums the header figures over the visible orders, counting each trade's income only once.
     */
    private void initTitleData() {
        BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        ArrayList<Long> tradeId = new ArrayList<>();
        OrderTradeData orderTradeData = null;
        // Example: orders A and B share trade 10 with income 50, and C has no trade and costs 20.
        // A adds 50 to both sums, B is skipped, and C adds 20 to the order amount only, giving 70
        // and 50.
        for (OrderInfoData data : orderObList) {
            if (data.getTradeId() > 0 && !tradeId.contains(data.getTradeId())
                    && (orderTradeData = cateSM.getOrderTradeDataHashMap().get(data.getTradeId())) != null) {
                tradeId.add(orderTradeData.getId());
                incomeAmount = incomeAmount.add(orderTradeData.getIncomeAmount());
                orderAmount = orderAmount.add(orderTradeData.getIncomeAmount());
            } else if (!tradeId.contains(data.getTradeId())) {
                orderAmount = orderAmount.add(OrderInfoData.getAllAmountWithPrivilege(data.getOrderDetailDatas()));
            }
        }
        // The count is every visible order, including those whose amounts were skipped as sharing
        // a trade.
        lbEatOrderCount.setText(String.format(fmtEatOrderCount, orderObList.size()));
        lbEatOrderAmount.setText(String.format(fmtEatOrderAmount,
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderAmount)));
        lbEatTradeAmount.setText(String.format(fmtTradeAmount,
                BrilezoUtilsBigDecimal.bigDecimal2String_2(incomeAmount)));
    }

    /**
     * Continues ordering on the selected order: it is stored as the shared current order, then the
     * large or normal ordering pane opens according to "switch_order_model".
     */
    @FXML
    private void goOrderAgain() {
        cateSM.setCurrOrderInfoData(currOrderInfoData);
        // The config switch defaults to false, which chooses `OrderPayEatController`.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
            BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
        } else {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
            BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
        }
    }

    /**
     * Opens checkout when the logged-in staff has "eat_checkout"; otherwise it shows a toast and
     * asks for another account's permissions through a dialog.
     */
    @FXML
    private void goCheckout() {
        // The permission test is a `contains` on the staff's permission list.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
            cateSM.setNeedRefreshCheckout(true);
            cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().
                    getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            // The listener receives the verified permission list as text and tests it with
            // `String.contains`.
            BrilezoController.getController(PermissionVerificationController.class).
                    setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            // The refresh flag is set before the pane switch in both paths, so
                            // checkout rebuilds its data when it opens.
                            if (permissionList.contains("eat_checkout")) {
                                cateSM.setNeedRefreshCheckout(true);
                                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().
                                        getString("dialog_not_check_out_permission"), 1);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the selected order with operation code 3 to the socket client and shows a waiting
     * message; nothing happens without a selection.
     */
    @FXML
    private void goConfirmTake() {
        if (currOrderInfoData != null) {
            CateAppManager.getInstance().showMessageDialog("确认取餐中...");
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            // The setters chain, returning the same operation object.
            actionOrderOperate.setActionCode(3).
                    setOrderInfoData(currOrderInfoData);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData
                    (new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
        }
    }

    /**
     * Asks for confirmation and then sends the selected order with operation code 2; the message
     * differs for orders that already have a trade.
     */
    @FXML
    private void goRefuseOrder() {
        String message;
        // Reads the selected order without a null test, so it relies on the refuse button only
        // being shown for a selected pending order.
        if (currOrderInfoData.getTradeId() != 0) {
            message = CateAppManager.getInstance().getResourceBundle().getString("tips_decline_order_wx");
        } else {
            message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order");
        }
        CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
                    CateAppManager.getInstance().showMessageDialog("拒绝订单中...");
                    ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                    // The operation is built only inside the OK branch, so a cancelled dialog
                    // sends nothing.
                    actionOrderOperate.setActionCode(2).setOrderInfoData(currOrderInfoData);
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
                }
            }
        });
    }

    /**
     * Sends the selected order with operation code 1, together with the current work record id and
     * the logged-in username.
     */
    @FXML
    private void goConfirmOrder() {
        if (currOrderInfoData != null) {
            CateAppManager.getInstance().showMessageDialog("确认订单中...");
            ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            // The work record id from the shared manager is sent with the confirmation.
            actionOrderOperate.setWorkRecordId(cateSM.getWorkRecordDataId());
            actionOrderOperate.setActionCode(1).setAccount(cateSM.getActionMessageLogin().getUsername()).
                    setOrderInfoData(currOrderInfoData);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
        }
    }

    /**
     * Replaces the action bar's buttons with the given ones and adds the bar to the layout or
     * removes it as needed; with no buttons, the bar is removed.
     */
    private void changeButton(Button... buttons) {
        // Clearing first removes buttons from the previous order before the new set is added.
        hboxRightBottom.getChildren().clear();
        if (buttons == null || buttons.length == 0) {
            // Guarded because the bar may already be detached, for example straight after
            // `onCreate`.
            if (centerVbox.getChildren().contains(hboxRightBottom)) {
                centerVbox.getChildren().remove(hboxRightBottom);
            }
        } else {
            for (Button button : buttons) {
                hboxRightBottom.getChildren().add(button);
                // Each button grows equally, so the buttons share the bar's width.
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            // The check keeps the bar from being added twice, which JavaFX would reject as a
            // duplicate child; it is appended as the last child of the centre box.
            if (!centerVbox.getChildren().contains(hboxRightBottom)) {
                centerVbox.getChildren().add(centerVbox.getChildren().size(), hboxRightBottom);
            }
        }
    }

    /**
     * Starts a new order: the shared current order is cleared before the ordering pane opens,
     * which sets it apart from `goOrderAgain`.
     */
    @FXML
    public void onOrder() {
        // Must run before the pane opens, so that the ordering screen does not pick up the last
        // selected order.
        cateSM.setCurrOrderInfoData(null);
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
            BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
        } else {
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
            BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
        }
    }

    /**
     * Cancels the selected order when the staff holds "eat_order_cancel"; otherwise it verifies
     * another account's permissions through a dialog first.
     */
    @FXML
    public void onCancelOrder() {
        // Same permission pattern as checkout: a list `contains` test, then a fallback
        // verification dialog.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
            cancelOrder();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_order_cancel")) {
                        cancelOrder();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
                    }
                }
            });
        }
    }

    /**
     * Checks whether the selected order may be cancelled, asks for confirmation, and sends
     * operation code 4 with the username.
     */
    private void cancelOrder() {
        if (currOrderInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }
        if (currOrderInfoData != null) {
            // An order without a trade but with non-empty paid info has been partly paid and
            // cannot be cancelled.
            if (currOrderInfoData.getTradeId() == 0 && !currOrderInfoData.getPaidInfo().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消", 2);
                return;
            }
            // Created once and filled inside whichever confirmation callback runs, so it is final
            // in order to be captured.
            final ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
            // Cancelled (5), pending (1) and refused (3) orders are refused with a toast.
            if (currOrderInfoData.getDeliverStatus() == 5 ||
                    currOrderInfoData.getDeliverStatus() == 1 ||
                    currOrderInfoData.getDeliverStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().
                        getString("tips_can_not_cancel_order"), 1);
            } else {
                // Both branches send the same operation; only the confirmation text differs, and
                // traded orders from origin 1 get their own warning.
                if (currOrderInfoData.getTradeId() == 0) {
                    CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType t) {
                            if (t == ButtonType.OK) {
                                cateApp.showMessageDialog("取消订单中...");
                                actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().
                                        getUsername()).
                                        setOrderInfoData(currOrderInfoData);
                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
                            }
                        }
                    });
                } else {
                    String message;
                    // Origin 1 selects the "tips_cancel_order_wx" text; any other origin gets the
                    // normal cancel text.
                    if (currOrderInfoData.getOrderFrom() == 1) {
                        message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
                    } else {
                        message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
                    }
                    CateDialogHelper.getInstance().showConfirmDialog(message, new
                            Consumer<ButtonType>() {
                                @Override
                                public void accept(ButtonType t) {
                                    if (t == ButtonType.OK) {
                                        cateApp.showMessageDialog("取消订单中...");
                                        actionOrderOperate.setActionCode(4).setAccount(cateSM.getActionMessageLogin().getUsername()).
                                                setOrderInfoData(currOrderInfoData);
                                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2120).setData(actionOrderOperate));
                                    } else if (t == ButtonType.CANCEL) {
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Re-checks out the selected order after a shift check and a confirmation; it needs both an
     * order and its trade.
     */
    @FXML
    public void untiChecking() {
        if (currOrderInfoData == null || selectedTradeData == null) {
            return;
        } else {
            // Shift test: the order's work record id, as text, must be contained in the current
            // work record id string.
            if (!cateSM.getCurWorkRecordId().contains(String.valueOf(currOrderInfoData.getWorkRecordId()))) {
                CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
                return;
            }
            // The "free" pay type gets a stronger warning that the trade records will be cleared;
            // both paths lead to `checkoutAgain`.
            if (selectedTradeData.getPayTypeList().equals("free")) {
                CateDialogHelper.getInstance().showConfirmDialog("该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？",
                        new Consumer<ButtonType>() {
                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    checkoutAgain();
                                }
                            }
                        });
            } else {
                CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账？",
                        new Consumer<ButtonType>() {
                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    checkoutAgain();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Runs a second shift check and then the "eat_anti_checkout" permission check before sending
     * the request.
     */
    private void checkoutAgain() {
        // In multi-shift mode, the order's work record id must equal the current one exactly,
        // stricter than the text test in `untiChecking`.
        if (cateSM.isMultiShif() && currOrderInfoData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
            return;
        }
        // Without the permission, the verification dialog can still allow it for another account.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_anti_checkout")) {
            untiCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_anti_checkout")) {
                        untiCheckout();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
                    }
                }
            });
        }
    }

    /**
     * Builds a re-check request for the selected order id with the re-check flag set.
     */
    private void untiCheckout() {
        ActionReCheck actionReCheck = new ActionReCheck();
        actionReCheck.setReCheck(true);
        actionReCheck.setOrderId(currOrderInfoData.getId());
        // Sent with action 2154 through `writeJsonDataSafe`, unlike the other requests here, which
        // use `writeJsonData`.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonDataSafe(new BrilezoSocketData().setAction(2154).setData(actionReCheck));
    }

    /**
     * Moves the selected order to another table chosen in a dialog; with no selection, a toast is
     * shown.
     */
    @FXML
    public void onChangeTable() {
        if (currOrderInfoData != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
            // The table dialog is opened without its bottom button, so choosing a table triggers
            // the listener directly.
            BrilezoController.getController(ChooseTableController.class).setBottomButton(false);
            BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData) {
                    if (tableData != null) {
                        ActionOrderChangeTable actionReCheck = new ActionOrderChangeTable();
                        // The request carries the main IP from
                        // `CateXmlConfig.getMainIpExceptLocalPrinter`, the order id and the new
                        // table id.
                        actionReCheck.setIp(CateXmlConfig.getMainIpExceptLocalPrinter());
                        actionReCheck.setOrderId(currOrderInfoData.getId());
                        actionReCheck.setTableId(tableData.getId());
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24013).setData(actionReCheck));
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog("请选择要转台的订单", 1);
        }
    }

    /**
     * Reprints the selected order after a printer is chosen; only orders with a trade can be
     * reprinted.
     */
    @FXML
    public void onPrintOrder() {
        if (currOrderInfoData != null) {
            // Trade id 0 means not checked out, and a toast is shown instead of the printer
            // dialog.
            if (currOrderInfoData.getTradeId() != 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                    @Override
                    public void onListening(PrinterDeviceData data) {
                        // A printer with an empty IP sends the request to "main_printer_device_ip"
                        // from the user config, which defaults to an empty string.
                        if (data.getIp().isEmpty()) {
                            ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
                            actionPrintOrder.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                            actionPrintOrder.getOrderInfoDataList().add(currOrderInfoData);
                            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2121).setData(actionPrintOrder));
                        } else {
                            // For in-type 2, a cached checkout print keyed by "checkout" and the
                            // trade id is reprinted locally; without one, the request asks the
                            // receiver to cache the print.
                            if (data.getInType() == 2) {
                                PrinterCacheData printerCacheData = CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().
                                        findDataByTypeNameKey("checkout", String.valueOf(currOrderInfoData.getTradeId()));
                                // No cache entry yet, so the request is sent with the print-cache
                                // flag on.
                                if (printerCacheData == null) {
                                    ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
                                    actionPrintOrder.setIp(data.getIp());
                                    actionPrintOrder.setNeedPritCache(true);
                                    actionPrintOrder.getOrderInfoDataList().add(currOrderInfoData);
                                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2121).setData(actionPrintOrder));
                                } else {
                                    // A cache entry exists, so the printer manager reprints it
                                    // without a socket request.
                                    CateAppManager.getInstance().getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()), "");
                                }
                            } else if (data.getInType() == 1) {
                                // For in-type 1, a plain print request is sent to that printer's
                                // IP.
                                ActionPrintOrder actionPrintOrder = new ActionPrintOrder();
                                actionPrintOrder.setIp(data.getIp());
                                actionPrintOrder.getOrderInfoDataList().add(currOrderInfoData);
                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2121).setData(actionPrintOrder));
                            } else {
                                // Other in-types cannot be used for reprinting.
                                CateDialogHelper.getInstance().showToastDialog("当前打印机不可选", 2);
                            }
                        }
                    }
                });
            } else {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().
                        getString("dialog_order_not_check_out"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("请选择要重打的订单", 1);
        }
    }

    /**
     * Opens the return-food dialog for an unpaid order; re-checked-out orders and orders with a
     * trade are refused first.
     */
    @FXML
    public void buttonReturnFood() {
        if (currOrderInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }
        // Re-checked-out orders are tested before the trade id, so they get their own message.
        if (currOrderInfoData.getIsReCheckout() == CateTableData.TRUE) {
            cateApp.showToastDialogInRunnable("重新结账的订单不能进行退菜操作.", 1);
        } else {
            // Any non-zero trade id means the order is already checked out.
            if (currOrderInfoData.getTradeId() != 0) {
                cateApp.showToastDialogInRunnable("已经结账的订单不能进行退菜操作.", 1);
            } else {
                // Returning food uses the same "eat_order_cancel" permission as cancelling an
                // order.
                if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_cancel")) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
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
        }
    }

    /**
     * Selects the on-duty view; unlike `fire`, this does nothing when the on-duty toggle is
     * already selected, so no reload happens then.
     */
    @FXML
    public void onReset() {
        togglebuttonEatInOnDutyOrder.setSelected(true);
    }
}
