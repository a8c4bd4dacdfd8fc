/*
 * Runs the dine-in business console. It groups stored order infos by trade id into
 * hashMapOrderInfoByTradeId, lists the paid trades (status 1) that have at least one grouped
 * order, and fills the right-hand labels with the selected trade's amounts, pay methods, timing
 * and price extremes. The toggle group picks the data source: current-shift data from
 * CateSerializableManager, a socket request for today's or a picked date's orders, or the results
 * of two search dialogs. Every source clears and rebuilds the grouping before the trade list is
 * rebuilt, because the list filter and statisticsTradeOrderDetail both read that map. Reprint and
 * re-checkout send socket actions for the trade held in selectedTradeData.
 */
package info.brilezo.extention.controller.main.child;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionEatinFirstPrintAgain;
import info.brilezo.extention.model.data.ActionEatinFirstReCheckout;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * 堂食营业员看到的对营业情况的控制台
 */
public class BusinessController extends BrilezoController {
    // pane地址
    public static String PANE_NAME = "main/child/business_control";

    /**
     * Resource bundle taken from CateAppManager in onCreate; it supplies the three summary format
     * patterns and the text of the re-checkout refusal toast.
     */
    private ResourceBundle rb;

    // 右侧参数控件
    @FXML
    private Label labelEatInTime;
    @FXML
    private Label labelEatInAllOrder;

    // 左侧状态切换btn
    @FXML
    private ToggleButton togglebuttonEatInOnDutyOrder;
    @FXML
    private ToggleButton togglebuttonEatInTodayOrder;
    @FXML
    private ToggleButton togglebuttonEatInYesterdayOrder;
    @FXML
    private ToggleButton togglebuttonEatInOrderSearch;
    @FXML
    private ToggleButton tbDate;

    // 右侧支付方式区域
    @FXML
    private GridPane gdPayMethod;
    // 日期
    @FXML
    private Label labelDate;
    // 左侧listview
    @FXML
    private ListView<OrderTradeData> listviewEatInTrade;
    // 右侧listview
    @FXML
    private ListView<OrderInfoData> listviewEatOrder;
    // 选择日期
    @FXML
    private DatePicker dpEatIn;

    // 交易订单数量
    @FXML
    private Label lbEatOrderCount;
    // 交易订单金额
    @FXML
    private Label lbEatOrderAmount;
    // 交易流水金额
    @FXML
    private Label lbEatTradeAmount;

    /**
     * Format patterns read from the bundle in onCreate; initTitleData passes them the trade count
     * and two summed amounts through String.format, so each pattern must hold exactly one matching
     * placeholder.
     */
    private String fmtEatOrderCount;
    private String fmtEatOrderAmount;
    private String fmtTradeAmount;

    // 订单金额
    @FXML
    private Label lbTotalAmount;
    // 实收
    @FXML
    private Label lbIncomeAmount;
    // 优惠金额
    @FXML
    private Label lbCouponAmount;
    // 找零
    @FXML
    private Label lbChangeAmount;
    // 应收
    @FXML
    private Label lbPayableAmount;
    // 客单价
    @FXML
    private Label lbGuestUnit;
    // 误差
    @FXML
    private Label lbZeroAmount;
    // 折扣
    @FXML
    private Label lbDiscountAmount;
    // 赠送金额
    @FXML
    private Label lbGiftAmount;
    // 免单金额
    @FXML
    private Label lbFreeAmount;
    // 服务费
    @FXML
    private Label lbServerAmount;
    // 点餐方式
    @FXML
    private Label lbOrderMethod;
    // 重新结账次数
    @FXML
    private Label lbReCheckoutTimce;
    // 修改前金额
    @FXML
    private Label lbPreReCheckoutAmount;
    // 修改后金额
    @FXML
    private Label lbAfterRecheckoutAMount;
    // 开始时间
    @FXML
    private Label lbStartTime;
    // 结账时间
    @FXML
    private Label lbCheckoutTime;
    // 累计时长
    @FXML
    private Label lbDurantion;
    // 商品数量
    @FXML
    private Label lbProductCount;
    // 就餐人数
    @FXML
    private Label lbPeopleCount;
    // 最高价
    @FXML
    private Label lbMostProduct;
    // 最高金额
    @FXML
    private Label lbMostAmount;
    // 最低价
    @FXML
    private Label lbLeastProduct;
    // 最低金额
    @FXML
    private Label lbLeastAmount;
    // 下单次数
    @FXML
    private Label lbOrderTimes;
    // 优惠卷
    @FXML
    private Label lbRealCouponAmount;
    // 流水列表
    private ObservableList<OrderTradeData> orderTradeObList;
    /**
     * Orders of the selected trade shown in the right list; a new list is built on every trade
     * selection from hashMapOrderInfoByTradeId.
     */
    private ObservableList<OrderInfoData> orderInfoObList;
    // 数据管理类
    private CateSerializableManager cateSM;
    /**
     * Source of the resource bundle and of the restaurant worker that turns pay type keys into
     * PayModelData for the pay method area.
     */
    private CateAppManager cateApp;
    // 选中的流水
    private OrderTradeData selectedTradeData;
    // toggle组
    private ToggleGroup group;
    // 按流水id分组的订单
    private HashMap<Long, ArrayList<OrderInfoData>> hashMapOrderInfoByTradeId;
    // 订单列表
    private ArrayList<OrderTradeData> orderTradeDatas;

    @FXML
    private VBox vboxEatInleft;
    // 全部订单条件搜索
    @FXML
    private GridPane gpCondition;
    // 条件区域显示内容
    @FXML
    private Label lbName;
    @FXML
    private Label lbTips;

    /**
     * One-shot request flag, set by setOnduty or by a confirmed re-checkout; onStartRepeat
     * consumes it by firing the on-duty button and then clears it.
     */
    private boolean isOnduty = false;

    public BusinessController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {


        // The map and list are created once here and reused later: every loader calls clear on
        // them instead of replacing them.
        hashMapOrderInfoByTradeId = new HashMap<>();
        orderTradeDatas = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        this.cateApp = CateAppManager.getInstance();
        rb = cateApp.getResourceBundle();

        fmtEatOrderCount = rb.getString("label_eat_in_order_num");
        fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
        fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");

        // One ToggleGroup holds all five buttons, so at most one view is selected at a time, and
        // the group's selectedToggle property drives the listener installed in onControl.
        group = new ToggleGroup();
        togglebuttonEatInOnDutyOrder.setToggleGroup(group);
        togglebuttonEatInTodayOrder.setToggleGroup(group);
        togglebuttonEatInYesterdayOrder.setToggleGroup(group);
        togglebuttonEatInOrderSearch.setToggleGroup(group);
        tbDate.setToggleGroup(group);

        // Initial grouping over every stored order. Orders with trade id 0 and orders whose
        // isReCheckout is 1 are skipped; each remaining order is appended to its trade's list, and
        // the list is created the first time that trade id is seen. For example, orders A (trade
        // 7), B (trade 7) and C (trade 0) give {7: [A, B]}.
        hashMapOrderInfoByTradeId.clear();
        for (OrderInfoData data : cateSM.getOrderInfoDataHashMap().values()) {
            if (data.getTradeId() != 0 && data.getIsReCheckout() != 1) {
                if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                    hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                } else {
                    ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                    orderInfoDatas.add(data);
                    hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                }
            }
        }

        // Each list gets a BrilezoListCell factory bound to its item type and to the listcell
        // layout path passed here.
        listviewEatInTrade.setCellFactory(BrilezoListCell.forListView(OrderTradeData.class, "listcell/order_trade_list_cell"));
        listviewEatOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/business_order_info_list_cell"));

    }

    /**
     * Runs on each later start: it refreshes the date label and reruns the loader of the selected
     * view. The on-duty view is rebuilt from local data and the today view is requested again;
     * search and date views keep their current lists.
     */
    @Override
    protected void onStartRepeat() {
        // 日期
        labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());
        if (togglebuttonEatInOnDutyOrder.isSelected()) {
            showOnDutyData();
        } else if (togglebuttonEatInTodayOrder.isSelected()) {
            showTodayOrder();
        }

        // When a caller asked for the on-duty view, fire toggles that button. If it was
        // unselected, this selects it and the group listener loads shift data. The flag is then
        // cleared, so this happens once per request.
        if (isOnduty) {
            togglebuttonEatInOnDutyOrder.fire();
            isOnduty = false;
        }
    }

    /**
     * Lets other code ask for the on-duty view to be forced on the next onStartRepeat.
     */
    public void setOnduty(boolean isOnduty) {
        this.isOnduty = isOnduty;
    }

    /**
     * Rebuilds the grouping from stored orders of the current shift only, with the same trade id 0
     * and isReCheckout 1 exclusions as onCreate. It then rebuilds the trade list and hides the
     * search-condition strip.
     */
    private void showOnDutyData() {
        hashMapOrderInfoByTradeId.clear();
        // When the multi-shift setting is 0, each order's work record id is turned into a String
        // and tested with contains against getCurWorkRecordId(). Otherwise only orders whose work
        // record id equals the current work record's id are kept, compared as numbers.
        if (cateSM.getSubbranchSettingData().getIsMultiShift() == 0) {
            for (OrderInfoData data : cateSM.getOrderInfoDataHashMap().values()) {
                if (data.getTradeId() != 0 && data.getIsReCheckout() != 1 && cateSM.getCurWorkRecordId().contains(String.valueOf(data.getWorkRecordId()))) {
                    if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                        hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                    } else {
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        orderInfoDatas.add(data);
                        hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                    }
                }
            }
        } else {
            for (OrderInfoData data : cateSM.getOrderInfoDataHashMap().values()) {
                if (data.getTradeId() != 0 && data.getIsReCheckout() != 1 && cateSM.getCurWorkRecordData().getId() == data.getWorkRecordId()) {
                    if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                        hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                    } else {
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        orderInfoDatas.add(data);
                        hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                    }
                }
            }
        }
        initTradeList();
        // Both calls are needed: an invisible node that is still managed keeps its layout space,
        // so clearing managed removes the gap left by the strip.
        gpCondition.setManaged(false);
        gpCondition.setVisible(false);
    }

    /**
     * Selecting the on-duty button goes through the group listener, so the first view is loaded
     * along the same path as a user click.
     */
    protected void onStart() {
        // 按钮选中，选中触发，刷新所有页面数据
        togglebuttonEatInOnDutyOrder.setSelected(true);
    }

    @Override
    protected void onControl() {

        // Each new trade selection is stored in selectedTradeData, which printAgain and reCheckout
        // read, and the right side is refilled for it. A null selection, such as after noSelect
        // empties the list, resets the field, so those actions show the choose-an-order toast.
        listviewEatInTrade.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderTradeData>() {
            @Override
            public void changed(ObservableValue<? extends OrderTradeData> observable, OrderTradeData oldValue, OrderTradeData newValue) {
                if (newValue != null) {
                    selectedTradeData = newValue;
                    initCurrOrderTradeData();
                } else {
                    selectedTradeData = null;
                }
            }
        });

        // Maps the chosen toggle to its loader. The on-duty view loads local data and the today
        // view sends a request; the yesterday and order-search buttons open dialogs whose
        // callbacks load results. tbDate has no branch here because the date picker handler does
        // its own loading.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (newValue == togglebuttonEatInOnDutyOrder) {
                        showOnDutyData();
                    } else if (newValue == togglebuttonEatInTodayOrder) {
                        showTodayOrder();
                    } else if (newValue == togglebuttonEatInYesterdayOrder) {
                        // 全部订单，搜索条件筛选
                        CateDialogHelper.getInstance().loadDialogDataUrl(ConditionSearchOrderController.PANE_NAME).show();
                        // The dialog is shown first, and its listener is then attached to the
                        // controller returned by getController. onChoose shows the condition strip
                        // with the chosen name and date, regroups only the orders from the dialog
                        // result, and lists that result's trades.
                        BrilezoController.getController(ConditionSearchOrderController.class).setConditionSearchOrderListener(new ConditionSearchOrderController.ConditionSearchOrderListener() {
                            @Override
                            public void onChoose(MoreOrderData moreOrderData, String date) {
                                gpCondition.setManaged(true);
                                gpCondition.setVisible(true);
                                lbName.setText(String.format("“%s” “%s”", moreOrderData.getName(), date));
                                lbTips.setText("的全部订单如下:");

                                // Regrouping uses the same exclusions as every other loader: trade
                                // id 0 and isReCheckout 1 orders never enter the map, so trades
                                // made only of such orders drop out of the list.
                                hashMapOrderInfoByTradeId.clear();
                                for (OrderInfoData data : moreOrderData.getOrderInfoDatas()) {
                                    if (data.getTradeId() != 0 && data.getIsReCheckout() != 1) {
                                        if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                                            hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                                        } else {
                                            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                                            orderInfoDatas.add(data);
                                            hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                                        }
                                    }
                                }
                                // Condition results go through initConditionTradeList, which also
                                // selects the first trade so the right side fills at once.
                                initConditionTradeList(moreOrderData.getTradeDatas());
                            }
                        });
                    } else if (newValue == togglebuttonEatInOrderSearch) {
                        // 订单编号搜索
                        CateDialogHelper.getInstance().loadDialogDataUrl(ConditionSearchOrderByIdController.PANE_NAME).show();
                        // Same flow as the condition search, but the strip shows the searched
                        // order number, and the orders come from the dialog's ConcurrentHashMap
                        // values.
                        BrilezoController.getController(ConditionSearchOrderByIdController.class).setConditionSearchOrderByIdListener(new ConditionSearchOrderByIdController.ConditionSearchOrderByIdListener() {
                            @Override
                            public void onChoose(String id, ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
                                gpCondition.setManaged(true);
                                gpCondition.setVisible(true);
                                lbName.setText(String.format("“%s”", id));
                                lbTips.setText("订单编号的搜索如下:");

                                hashMapOrderInfoByTradeId.clear();
                                for (OrderInfoData data : orderHashMap.values()) {
                                    if (data.getTradeId() != 0 && data.getIsReCheckout() != 1) {
                                        if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                                            hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                                        } else {
                                            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                                            orderInfoDatas.add(data);
                                            hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                                        }
                                    }
                                }
                                initConditionTradeList(tradeDatas);
                            }
                        });
                    }
                } else {
                    // A null new value means the group lost its selection, for example when the
                    // selected button is clicked again. The old toggle is reselected so one view
                    // always stays chosen, and that reselection runs this listener again, which
                    // reloads that view.
                    oldValue.setSelected(true);
                }
            }
        });


        // Picking a date selects tbDate, which is one of the two toggles showTodayOrderDatas
        // accepts data under. It then empties both lists and sends action 3016 with the date as
        // LocalDate.toString gives it (yyyy-MM-dd), the same form showTodayOrder uses. A cleared
        // picker does nothing.
        dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dpEatIn.getValue() != null) {
                    tbDate.setSelected(true);
                    noSelect();
                    ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
                    actionGetOrderInfo.setDate(dpEatIn.getValue().toString());
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
                }
            }
        });
    }

    /**
     * Builds the left list from every stored trade with trade status 1 that has an entry in the
     * grouping, so the grouping decides which trades appear. The trades are sorted by
     * OrderTradeData's own compareTo, get their orders attached, are shown, and the summary labels
     * are recomputed. Unlike initConditionTradeList, this method selects no row.
     */
    protected void initTradeList() {
        orderTradeDatas.clear();
        for (OrderTradeData data : cateSM.getOrderTradeDataHashMap().values()) {
            if (data.getTradeStatus() == 1 && hashMapOrderInfoByTradeId.get(data.getId()) != null) {
                orderTradeDatas.add(data);
            }
        }
        orderTradeObList = FXCollections.observableArrayList(orderTradeDatas);
        // Sorting the observable copy leaves orderTradeDatas in map iteration order; only the copy
        // is shown and summed.
        Collections.sort(orderTradeObList);

        statisticsTradeOrderDetail(orderTradeObList);
        listviewEatInTrade.setItems(orderTradeObList);
        initTitleData();
    }

    /**
     * Same status-1 and has-grouped-orders filter as initTradeList, but applied to a supplied
     * trade list instead of the stored map. Selecting index 0 at the end fires the selection
     * listener, so the first trade's details appear without a click.
     */
    private void initConditionTradeList(ArrayList<OrderTradeData> tradeDatas) {
        orderTradeDatas.clear();
        for (OrderTradeData data : tradeDatas) {
            if (data.getTradeStatus() == 1 && hashMapOrderInfoByTradeId.get(data.getId()) != null) {
                orderTradeDatas.add(data);
            }
        }
        orderTradeObList = FXCollections.observableArrayList(orderTradeDatas);
        Collections.sort(orderTradeObList);

        statisticsTradeOrderDetail(orderTradeObList);
        listviewEatInTrade.setItems(orderTradeObList);
        initTitleData();
        listviewEatInTrade.getSelectionModel().select(0);
    }

    /**
     * Empties both lists and sends action 3016 for today's date formatted as yyyy-MM-dd. The lists
     * stay empty until showTodayOrderDatas is called with data while the today or date toggle is
     * selected.
     */
    private void showTodayOrder() {
        noSelect();
        ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
        actionGetOrderInfo.setDate(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
    }

    /**
     * Loads passed trade and order data only while the today or date toggle is selected, so a call
     * made after switching to another view leaves that view alone. The grouping is rebuilt from
     * the passed map with the usual exclusions, then the passed trades are listed and the first
     * one is selected.
     */
    public void showTodayOrderDatas(ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
        if (togglebuttonEatInTodayOrder.isSelected() || tbDate.isSelected()) {

            hashMapOrderInfoByTradeId.clear();


            for (OrderInfoData data : orderHashMap.values()) {
                if (data.getTradeId() != 0 && data.getIsReCheckout() != 1) {
                    if (hashMapOrderInfoByTradeId.containsKey(data.getTradeId())) {
                        hashMapOrderInfoByTradeId.get(data.getTradeId()).add(data);
                    } else {
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        orderInfoDatas.add(data);
                        hashMapOrderInfoByTradeId.put(data.getTradeId(), orderInfoDatas);
                    }
                }
            }
            initConditionTradeList(tradeDatas);
        }
    }

    // 清空左右两侧列表
    private void noSelect() {
        listviewEatInTrade.getItems().clear();
        listviewEatOrder.getItems().clear();
    }

    /**
     * Fills the right side for selectedTradeData. The order list comes from the grouping map,
     * while the detail labels use cateSM.getOrderInfoDatasByTradeId. The first stored order
     * supplies order-level data such as the coupon card, start time, counts and price extremes,
     * while amounts come from the trade. When no stored order exists, the order-based labels get
     * placeholders.
     */
    protected void initCurrOrderTradeData() {
        orderInfoObList = FXCollections.observableArrayList(hashMapOrderInfoByTradeId.get(selectedTradeData.getId()));
        for (OrderInfoData orderInfoData : orderInfoObList) {
            getCurrOrderDetail(orderInfoData);
        }
        listviewEatOrder.setItems(orderInfoObList);

        if (selectedTradeData != null) {
            ArrayList<OrderInfoData> orderInfoDatas = cateSM.getOrderInfoDatasByTradeId(selectedTradeData.getId());
            // Only the first stored order of the trade feeds the order-level labels; it is null
            // when the trade has no stored orders.
            OrderInfoData order = orderInfoDatas.size() > 0 ? orderInfoDatas.get(0) : null;
            // 订单金额：
            lbTotalAmount.setText(String.format(
                    "订单金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())
            ));
            // 优惠金额
            if (selectedTradeData.getOrderCouponType() != 2) {
                // When the trade's coupon type is 2, this label shows 0.00, and getPrivilege is
                // shown on the free-amount label further down instead.
                lbCouponAmount.setText(String.format(
                        "优惠金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount())
                ));
            } else {
                lbCouponAmount.setText("优惠金额：0.00元");
            }
            // 折扣金额
            if (selectedTradeData.getOrderDiscountAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                // Shown only when the discount amount is above zero. The rate is multiplied by 10
                // for the Chinese 折 notation, so a rate of 0.85 prints as 8.5折 with one decimal.
                lbDiscountAmount.setText(String.format(
                        "折扣金额：%s元(%s折)", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderDiscountAmount()),
                        BrilezoUtilsBigDecimal.bigDecimal2String_1(selectedTradeData.getOrderDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
            } else {
                lbDiscountAmount.setText("折扣金额：0.00元");
            }
            // 赠送金额
            BigDecimal giftAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Gift amount sums getBaseCoupon of every detail line with coupon type 2 across all
            // stored orders of the trade. For example, lines of 12.00 and 8.00 give 20.00.
            for (OrderInfoData orderInfoData : orderInfoDatas) {
                for (OrderDetailData detail : orderInfoData.getOrderDetailDatas()) {
                    if (detail.getCouponType() == 2) {
                        giftAmount = giftAmount.add(detail.getBaseCoupon());
                    }
                }
            }
            lbGiftAmount.setText(String.format(
                    "赠送金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(giftAmount)
            ));
            // 误差
            lbZeroAmount.setText(String.format(
                    "损益金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(selectedTradeData.getOrderZeroAmount()))
            ));
            // 免单金额
            BigDecimal freeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // The free amount is the trade's privilege only for coupon type 2, and 0.00 otherwise.
            // This mirrors the coupon label above, so the amount appears on exactly one of the two
            // labels.
            if (selectedTradeData.getOrderCouponType() == 2) {
                freeAmount = selectedTradeData.getPrivilege();
            }
            lbFreeAmount.setText(String.format(
                    "免单金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(freeAmount)
            ));
            // 服务费
            lbServerAmount.setText(String.format(
                    "服务费：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getServerAmount())
            ));
            // 优惠券
            BigDecimal coupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (order != null) {
                // The first order's coupon card text is parsed with fastjson into CouponsData. A
                // null result skips the whole coupon sum, and the label shows 0.00.
                CouponsData couponsData = JSON.parseObject(order.getCouponCardInfo(), CouponsData.class);
                if (couponsData != null) {
                    // All discount rates multiply into one combined rate, and the coupon value is
                    // allTruePrice × (1 − rate). For example, a price of 100 with rates 0.9 and
                    // 0.8 gives 0.72, so 28.00; a listed 5.00 coupon then makes 33.00.
                    BigDecimal realDiscout = BrilezoUtilsBigDecimal.getBigDecimal("1");
                    for (BigDecimal discount : couponsData.getDiscountList()) {
                        realDiscout = realDiscout.multiply(discount);
                    }
                    coupon = coupon.add(order.getAllTruePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(realDiscout)));
                    for (BigDecimal privilege : couponsData.getCouponList()) {
                        coupon = coupon.add(privilege);
                    }
                    // Gift ids add the base price of their product; ids missing from the product
                    // map add nothing.
                    for (Long id : couponsData.getGiftIdList()) {
                        ProductData product = cateSM.getProductDataHashMap().get(id);
                        if (product != null) {
                            coupon = coupon.add(product.getBasePrice());
                        }
                    }
                }
            }
            lbRealCouponAmount.setText(String.format(
                    "优惠券：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(coupon)
            ));
            // 应收
            lbPayableAmount.setText(String.format(
                    "应付：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())
            ));
            lbIncomeAmount.setText(String.format(
                    "实付：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getReceiveAmount())
            ));
            lbChangeAmount.setText(String.format(
                    "找零：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())
            ));


            // Totals the real trade detail amounts per pay type; null entries and empty pay types
            // are skipped. For example, two rows of the same type for 30 and 20 give one entry of
            // 50.
            HashMap<String, BigDecimal> payMethod = new HashMap<>();
            for (OrderTradeDetailData tradeDetail : cateSM.getRealTradeDetailDataByTradeId(selectedTradeData.getId())) {
                if (tradeDetail == null || tradeDetail.getPayType().isEmpty()) {

                } else if (payMethod.containsKey(tradeDetail.getPayType())) {
                    payMethod.put(tradeDetail.getPayType(), payMethod.get(tradeDetail.getPayType()).add(tradeDetail.getAmount()));
                } else {
                    payMethod.put(tradeDetail.getPayType(), tradeDetail.getAmount());
                }
            }
            // 加载数据
            gdPayMethod.getChildren().clear();
            // One label per pay type that the restaurant worker resolves to a PayModelData, placed
            // in column 0. Unresolved types take no row, so rows stay contiguous; HashMap
            // iteration means row order is not fixed.
            int rowIndex = 0;
            for (Map.Entry<String, BigDecimal> data : payMethod.entrySet()) {
                PayModelData paymodel = cateApp.getRestaurantWorker().findPayModelByType(data.getKey());
                if (paymodel != null) {
                    String payDetail = String.format(
                            "%s：%s元", paymodel.getPayName(), BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getValue())
                    );
                    Label lb = new Label(payDetail);
                    lb.getStyleClass().add("label-right-bottom");
                    gdPayMethod.add(lb, 0, rowIndex);
                    rowIndex = rowIndex + 1;
                }
            }
            // Without a stored order, the labels fall back to an empty order method, zero
            // re-checkouts, and the trade's income amount as the pre-re-checkout amount.
            if (order == null) {
                lbOrderMethod.setText("点餐方式：");
                lbReCheckoutTimce.setText(String.format(
                        "重新结账：%s次", 0
                ));
                lbPreReCheckoutAmount.setText(String.format(
                        "重新结账前金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())
                ));
            } else {
                lbReCheckoutTimce.setText(String.format(
                        "重新结账：%s次", order.getRecheckoutCount()
                ));
                lbPreReCheckoutAmount.setText(String.format(
                        "重新结账前金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(order.getBeforeFirstRecheckoutAmount())
                ));
                // getOrderFrom 1 selects the scan-code ordering text; any other value selects the
                // cashier-system text.
                lbOrderMethod.setText(String.format(
                        "点餐方式：%s", order.getOrderFrom() == 1 ? "微信扫码点餐" : "收银系统点餐"
                ));
            }
            // The after-re-checkout amount always comes from the trade's income amount, with or
            // without a stored order.
            lbAfterRecheckoutAMount.setText(String.format(
                    "重新结账后金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())
            ));
            lbStartTime.setText(String.format(
                    "开始时间：%s", order == null ? "" : order.getCreateTime().toString()
            ));
            lbCheckoutTime.setText(String.format(
                    "结账时间：%s", selectedTradeData.getCreateTime().toString()
            ));

            if (order == null) {
                lbDurantion.setText("累计时长：0分钟");
            } else {
                // Milliseconds from the first order's creation to the trade's creation. Above
                // 86400000 ms (24 h) it shows the over-24-hours text; otherwise it is split into
                // hours, minutes and seconds. For example, 5,430,000 ms is 5430 s, which is 1 h 30
                // min 30 s.
                long duration = selectedTradeData.getCreateTime().getTime() - order.getCreateTime().getTime();
                String durationStr;
                if (duration > 86400000) {
                    durationStr = "大于24小时";
                } else {
                    duration = duration / 1000;
                    int hour = (int) (duration / 3600);
                    int min = (int) ((duration % 3600) / 60);
                    int sec = (int) ((duration % 3600) % 60);
                    durationStr = String.format(
                            "%s小时%s分钟%s秒", hour, min, sec
                    );
                }
                lbDurantion.setText(String.format(
                        "累计时长：%s", durationStr
                ));
            }

            // With no stored order, the order-count and product-count labels print their text with
            // an empty value.
            lbOrderTimes.setText(String.format(
                    "下单次数：%s次", order == null ? "" : order.getOrderCount()
            ));
            lbProductCount.setText(String.format(
                    "商品数量：%s个", order == null ? "" : order.getProductCount()
            ));
            lbPeopleCount.setText(String.format(
                    "就餐人数：%s人", selectedTradeData.getPeopleCount()
            ));
            // People count is converted through its decimal string so it can divide the BigDecimal
            // income.
            BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));

            // Below 2 diners (0 or 1), the per-person price is the whole income, which also avoids
            // dividing by zero. Otherwise income is divided by people and rounded half-up to 2
            // places, so 100.00 for 3 people gives 33.33.
            if (tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1) {
                lbGuestUnit.setText(String.format(
                        "人均价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())
                ));
            } else {
                lbGuestUnit.setText(String.format(
                        "人均价格：%s元",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP)
                        )
                ));
            }
            // 最高，最低价格
            if (order != null) {
                // Scans the first order's detail lines for the highest and lowest true price.
                // While maxAmount is still the shared zero constant, the current line seeds both
                // names and prices. Later lines replace the max only when strictly higher and the
                // min only when strictly lower, so ties keep the earlier product. With no lines,
                // the names stay empty and both prices stay at zero.
                BigDecimal maxAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                BigDecimal minAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                String maxName = "";
                String minName = "";
                for (OrderDetailData detail : order.getOrderDetailDatas()) {
                    if (maxAmount == BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) {
                        maxName = detail.getProductName();
                        minName = detail.getProductName();
                        maxAmount = detail.getTruePrice();
                        minAmount = detail.getTruePrice();

                    } else {
                        if (detail.getTruePrice().compareTo(maxAmount) == 1) {
                            maxName = detail.getProductName();
                            maxAmount = detail.getTruePrice();
                        }
                        if (detail.getTruePrice().compareTo(minAmount) == -1) {
                            minName = detail.getProductName();
                            minAmount = detail.getTruePrice();
                        }
                    }
                }
                lbMostProduct.setText(String.format(
                        "最高价商品：%s", maxName
                ));
                lbMostAmount.setText(String.format(
                        "价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(maxAmount)
                ));
                lbLeastProduct.setText(String.format(
                        "最低价商品：%s", minName
                ));
                lbLeastAmount.setText(String.format(
                        "价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(minAmount)
                ));
            }
        } else {
            // With no selected trade, the main amount labels are blanked.
            lbGuestUnit.setText("");
            lbTotalAmount.setText("");
            lbPayableAmount.setText("");
            lbCouponAmount.setText("");
            lbZeroAmount.setText("");
            lbIncomeAmount.setText("");
            lbChangeAmount.setText("");
        }
    }

    private void  getCurrOrderDetail(OrderInfoData currOrderInfoData) {
        // 为套餐添加子商品信息
        if (currOrderInfoData != null && currOrderInfoData.getOrderDetailDatas().size() == 0) {
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();
            for (OrderDetailData data : currOrderInfoData.getOrderDetailDatas()) {
                if (data.getPackageId() == 0) {
                    currOrderInfoData.getOrderDetailDatas().add(data);
                    if (data.getIsPackage() == 1) {
                        orderDetailDataMap.put(data.getId(), data);
                    }
                } else {
                    orderDetailDatas.add(data);
                }
            }
            for (OrderDetailData data : orderDetailDatas) {
                if (orderDetailDataMap.get(data.getParentId()) != null) {
                    orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
                }
            }
        }
    }

    /**
     * Over the shown trades, payable amounts are summed as the order amount and income amounts as
     * the flow amount. These and the trade count go into the bundle formats; an empty list gives a
     * count of 0 and zero sums. It must run after orderTradeObList is replaced, because it reads
     * that field.
     */
    private void initTitleData() {
        BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderTradeData data : orderTradeObList) {
            orderAmount = orderAmount.add(data.getPayableAmount());
            incomeAmount = incomeAmount.add(data.getIncomeAmount());
        }

        lbEatOrderCount.setText(String.format(
                fmtEatOrderCount, orderTradeObList.size()
        ));
        lbEatOrderAmount.setText(String.format(
                fmtEatOrderAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(orderAmount)
        ));
        lbEatTradeAmount.setText(String.format(
                fmtTradeAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(incomeAmount)
        ));
    }


    @FXML
    private void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    // 重新打印
    @FXML
    private void printAgain() {
        // The main printer IP comes from the user config, with "" when unset. The selected trade
        // is sent with that IP as action 24027 through writeJsonDataSafe; without a selection only
        // a toast appears and the IP is unused.
        String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        if (selectedTradeData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
        } else {
            ActionEatinFirstPrintAgain actionEatinFirstPrintAgain = new ActionEatinFirstPrintAgain();
            actionEatinFirstPrintAgain.setOrderTradeData(selectedTradeData);
            actionEatinFirstPrintAgain.setIp(mainIp);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonDataSafe(new BrilezoSocketData().setAction(24027).setData(actionEatinFirstPrintAgain));
        }
    }

    /**
     * Needs a selected trade. Staff whose permission list contains eat_anti_checkout go straight
     * to checkOutAgain; others see a toast and a permission dialog whose listener checks the
     * returned permissions before going on.
     */
    @FXML
    private void reCheckout() {
        if (selectedTradeData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
        } else {
            if (selectedTradeData != null) {
                if (cateSM.getStaffAccount().getPermissionList().contains("eat_anti_checkout")) {
                    checkOutAgain();
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(
                            PermissionVerificationController.class
                    ).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            // permissionList is a String here, so contains is a substring test on
                            // the text the dialog returns.
                            if (permissionList.contains("eat_anti_checkout")) {
                                checkOutAgain();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            }
                        }
                    });
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_anti_check_out"), 2
                );
            }
        }
    }

    /**
     * In multi-shift mode, only trades of the current work record may be re-checked out; others
     * get a toast, and nothing is sent.
     */
    private void checkOutAgain() {
        // 多班次时只能重新结账当班订单
        if (cateSM.isMultiShif()) {
            if (selectedTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
                CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
                return;
            }
        }
        // Only trades whose module key equals eatIn are handled here; others get the bundle's
        // cannot-re-checkout tip. A pay type list exactly equal to "free" switches to a warning
        // that the order returns to unpaid and its flow records are cleared.
        if (selectedTradeData.getModuleKey().equals("eatIn")) {
            // 堂食
            String message = "";
            if (selectedTradeData.getPayTypeList().equals("free")) {
                message = "该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？";
            } else {
                message = "是否进行重新结账?";
            }
            CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        // The flag is set only on OK and before the request is sent, so the next
                        // onStartRepeat fires the on-duty toggle. The request carries the selected
                        // trade as action 24011 through writeJsonDataSafe.
                        isOnduty = true;
                        ActionEatinFirstReCheckout actionEatinFirstReCheckout = new ActionEatinFirstReCheckout();
                        actionEatinFirstReCheckout.setOrderTradeData(selectedTradeData);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonDataSafe(new BrilezoSocketData().setAction(24011).setData(actionEatinFirstReCheckout));
                    }
                }
            });

        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_can_not_re_checkout"), 1);
        }
    }

    /**
     * Stores each trade's grouped order list on the trade object itself. Both list builders only
     * pass trades present in the grouping, so every trade they show receives a non-null list.
     */
    public void statisticsTradeOrderDetail(ObservableList<OrderTradeData> orderTradeDatas) {
        for (OrderTradeData orderTradeData: orderTradeDatas) {
            orderTradeData.setOrderInfoDataArrayList(hashMapOrderInfoByTradeId.get(orderTradeData.getId()));
        }
    }

    // 重置
    @FXML
    public void onReset() {
        showOnDutyData();
    }

}
