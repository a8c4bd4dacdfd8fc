/*
 * Drives a JavaFX screen that lists self-pickup orders, filters them by shift or day, status and
 * time range, and shows the details and trade amounts of the order the user picks. Choosing a
 * shift or day sends a load request with action 21004 over the "cate" socket client. initOrderList
 * then rebuilds the list from OrderInfoData queries, applies the status filter, sorts it, restores
 * the earlier selection by id and refreshes the totals at the bottom. Selecting a row stores it in
 * currOrderInfoData, looks up its trade in the CateSerializableManager cache and fills the detail
 * labels through initCurrOrderData. Label texts read in onCreate serve as format templates, so
 * onCreate must run before any method that formats them.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.TakeselfTimeBucketController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.data.LoadTakeSelfOrderData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TakeselfMoreOrderController extends BrilezoController {

    /**
     * Pane path passed to the BrilezoController constructor.
     */
    public final static String PANE_NAME = "order/takeself_more_order";

    @FXML
    private ImageView imgStatus;
    @FXML
    private ToggleButton tbOndutyOrder, tbTodayOrder, tbYestodayOrder, tbMoreOrder;
    /**
     * Groups the four time toggles so only one is selected at a time; the listener in onControl
     * keeps one always selected.
     */
    private ToggleGroup group;
    @FXML
    private DatePicker dpTimeMore;
    @FXML
    private ComboBox<String> comboBoxStatus;
    @FXML
    private ListView<OrderInfoData> listViewOrderInfo;
    /**
     * Rebuilt as a new list on every initOrderList run, so rows held from an earlier run are
     * different objects and the selection is restored by id.
     */
    private ObservableList<OrderInfoData> obOrderInfo;
    @FXML
    private Label labelOrderCount, labelOrderAccount, lableTradeAccount;
    /**
     * Original FXML texts of the labels, used as String.format templates so each refresh formats
     * from the pattern rather than from a value already formatted.
     */
    private String labelOrderCountText, labelOrderAccountText, lableTradeAccountText;

    // 选中的订单
    @FXML
    private Label labelTakeNumber, labelOrderNumber;
    private String labelTakeNumberText, labelOrderNumberText;
    @FXML
    private ListView<OrderDetailData> listViewDetails;
    private ObservableList<OrderDetailData> obOrderDetails;
    // 选中交易单的信息
    @FXML
    private Label labelOrderInfoAccount, labelShoundPay, labelPayment, labelCreateTime,
            labelCouponAccount, labelReceived, labelTakeUser, labelTakeTime,
            labelMoling, labelZhaoling, labelPhone;
    private String labelOrderInfoAccountText, labelShoundPayText, labelPaymentText, labelCreateTimeText,
            labelCouponAccountText, labelReceivedText, labelTakeUserText, labelTakeTimeText,
            labelMolingText, labelZhaolingText, labelPhoneText;

    private CateSerializableManager cateSM;

    /**
     * Day in yyyy-MM-dd form, set by the toggle listener or the date picker, sent to the server
     * and passed to getTakeSelfMoreByCreateTime.
     */
    private String createTime;
    /**
     * Time-of-day bounds in HH:mm; they stay empty until the time bucket dialog sets them and are
     * passed as they are to both list queries.
     */
    private String startTime = "", endTime = "";

    /**
     * Selected order, kept across reloads so initOrderList can reselect the same order by id in
     * the new list.
     */
    private OrderInfoData currOrderInfoData;
    /**
     * Cached trade of the selected order; initCurrOrderData sets it to null when the order has no
     * trade id or no cached trade.
     */
    private OrderTradeData selectedTradeData;

    @FXML
    private VBox vboxInfo;
    @FXML
    private HBox hboxBtn;
    @FXML
    private Button btnTimeScreen, btnRight;

    /**
     * Time type sent with the request: 0 for the on-duty toggle, 1 for today, yesterday and a
     * picked day.
     */
    private int timeType;

    public TakeselfMoreOrderController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        comboBoxStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.TAKESELF_ORDER_STATUS));
        // Index 0 is selected first, so the list starts with no status filter.
        comboBoxStatus.getSelectionModel().select(0);

        group = new ToggleGroup();
        tbOndutyOrder.setToggleGroup(group);
        tbTodayOrder.setToggleGroup(group);
        tbYestodayOrder.setToggleGroup(group);
        tbMoreOrder.setToggleGroup(group);

        // label text
        labelOrderCountText = labelOrderCount.getText();
        // Templates must be read here, before initNoneOrderSelected below overwrites these labels
        // with formatted values.
        labelOrderAccountText = labelOrderAccount.getText();
        lableTradeAccountText = lableTradeAccount.getText();
        labelTakeNumberText = labelTakeNumber.getText();
        labelOrderNumberText = labelOrderNumber.getText();
        labelOrderInfoAccountText = labelOrderInfoAccount.getText();
        labelShoundPayText = labelShoundPay.getText();
        labelPaymentText = labelPayment.getText();
        labelCreateTimeText = labelCreateTime.getText();
        labelCouponAccountText = labelCouponAccount.getText();
        labelReceivedText = labelReceived.getText();
        labelTakeUserText = labelTakeUser.getText();
        labelTakeTimeText = labelTakeTime.getText();
        labelMolingText = labelMoling.getText();
        labelZhaolingText = labelZhaoling.getText();
        labelPhoneText = labelPhone.getText();

        // Starts with dash placeholders, a hidden status image and no button row.
        initNoneOrderSelected();

        // initOrderList defers its work with Platform.runLater, so the list fills after onCreate
        // returns.
        initOrderList();
        updateTakeoutInfoView();

        // The picker defaults to today for when the more-orders toggle opens it.
        dpTimeMore.setValue(LocalDate.now());
    }

    /**
     * Resets the detail panel to the no-selection state: empties the detail list, removes the
     * button row and puts the dash placeholder in every detail label. It leaves currOrderInfoData
     * and selectedTradeData as they are.
     */
    private void initNoneOrderSelected() {
        // obOrderDetails is null until the first order is selected, so there is nothing to clear
        // before that.
        if (obOrderDetails != null) {
            obOrderDetails.clear();
            listViewDetails.setItems(obOrderDetails);
        }
        if (vboxInfo.getChildren().contains(hboxBtn)) vboxInfo.getChildren().remove(hboxBtn);

        // 订单信息
        labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText, "\u2014\u2014"));
        labelShoundPay.setText(String.format(labelShoundPayText, "\u2014\u2014"));
        labelPayment.setText(String.format(labelPaymentText, "\u2014\u2014"));
        labelCreateTime.setText(String.format(labelCreateTimeText, "\u2014\u2014"));
        labelCouponAccount.setText(String.format(labelCouponAccountText, "\u2014\u2014"));
        labelReceived.setText(String.format(labelReceivedText, "\u2014\u2014"));
        labelTakeUser.setText(String.format(labelTakeUserText, "\u2014\u2014"));
        labelTakeTime.setText(String.format(labelTakeTimeText, "\u2014\u2014"));
        labelMoling.setText(String.format(labelMolingText, "\u2014\u2014"));
        labelZhaoling.setText(String.format(labelZhaolingText, "\u2014\u2014"));
        labelPhone.setText(String.format(labelPhoneText, "\u2014\u2014"));
        labelTakeNumber.setText(String.format(labelTakeNumberText, "\u2014\u2014"));
        labelOrderNumber.setText(String.format(labelOrderNumberText, "\u2014\u2014"));
        imgStatus.setVisible(false);

    }

    @Override
    protected void onControl() {

        // Any status change reloads the list with the new filter.
        comboBoxStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                initOrderList();
            }
        });

        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (newValue == tbOndutyOrder) {
                        // On-duty and today both use today's date; they differ only in the time
                        // type sent.
                        createTime = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd");
                        timeType = 0;
                    } else if (newValue == tbTodayOrder) {
                        createTime = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd");
                        timeType = 1;
                    } else if (newValue == tbMoreOrder) {
                        // The day is not known yet, so the request waits for the date picker's
                        // action handler.
                        dpTimeMore.show();
                        timeType = 1;
                    } else {
                        // Yesterday is the current time minus 86,400,000 ms (24 × 60 × 60 × 1000,
                        // within int range), formatted as a day.
                        createTime = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() - 24 * 60 * 60 * 1000, "yyyy-MM-dd");
                        timeType = 1;
                    }

                    if (newValue != tbMoreOrder) {
                        send2Service(timeType, createTime);
                    }

                } else {
                    // Clicking the selected toggle deselects it and gives null; reselecting the
                    // old toggle keeps one time range always active.
                    oldValue.setSelected(true);
                }

            }
        });

        dpTimeMore.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // LocalDate.toString gives yyyy-MM-dd for four-digit years, the form isValidDate
                // checks and createTime holds.
                if (isValidDate(dpTimeMore.getValue().toString())) {
                    createTime = dpTimeMore.getValue().toString();
                    // Sends the time type left by the last toggle, which is 1 after the
                    // more-orders toggle.
                    send2Service(timeType, createTime);
                }
            }
        });

        listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/takeself_more_order_list_cell"));
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
            @Override
            public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue, OrderInfoData newValue) {
                if (newValue != null) {
                    // currOrderInfoData must be set before the trade lookup, which reads its trade
                    // id.
                    currOrderInfoData = newValue;
                    // 更新当前选中交易单信息
                    selectedTradeData = cateSM.getTakeSelfOrderTradeDataHashMap().get(currOrderInfoData.getTradeId());
                    initCurrOrderData();
                }
            }
        });

        listViewDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell"));

    }

    /**
     * Asks the server to load self-pickup orders for a time type and day, then shows a progress
     * indicator. This method pushes the progress dialog but does not pop it.
     */
    private void send2Service(int timeType, String createTime) {
        LoadTakeSelfOrderData loadTakeSelfOrderData = new LoadTakeSelfOrderData();
        loadTakeSelfOrderData.setTimeType(timeType);
        loadTakeSelfOrderData.setDate(createTime);
        // Action code 21004 marks the request on the "cate" client, and the payload is written as
        // JSON.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(new BrilezoSocketData().setAction(21004).setData(loadTakeSelfOrderData));

        // 显示加载
        BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
        BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
        progressBarDialog.showDialog();
    }

    @Override
    protected void onStartRepeat() {
        // Each return to the screen rebuilds the list from current local data with the same
        // filters.
        initOrderList();
    }

    protected void onStart() {
        // Selecting the on-duty toggle fires the group listener, which sends an on-duty request
        // for today.
        tbOndutyOrder.setSelected(true);
    }

    /**
     * Rebuilds the order list and totals from local order data for the current toggle, status and
     * time range. The progress dialog is pushed first and popped at the end of the deferred task,
     * so each call pairs one push with one pop.
     */
    private void initOrderList() {
        // 显示加载
        BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
        BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
        progressBarDialog.showDialog();

        // Deferring the work lets the progress dialog appear before the list is rebuilt on the
        // JavaFX thread.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                if (tbOndutyOrder.isSelected()) {
                    obOrderInfo = FXCollections.observableArrayList(OrderInfoData.getTakeSelfMoreByOnduty(startTime, endTime));
                } else {
                    obOrderInfo = FXCollections.observableArrayList(OrderInfoData.getTakeSelfMoreByCreateTime(
                            createTime, startTime, endTime));
                }
                // The status box lists TAKESELF_ORDER_STATUS, whose index is the deliver status;
                // 0 keeps every status.
                final int status = comboBoxStatus.getSelectionModel().getSelectedIndex();
                if (status > 0) obOrderInfo.removeIf(order -> order.getDeliverStatus() != status);

                // Setting the items before sorting works because the ListView observes this list
                // and picks up the in-place sort.
                listViewOrderInfo.setItems(obOrderInfo);

                // 排序
                Collections.sort(obOrderInfo);

                if (currOrderInfoData != null) {

                    boolean isNoOrderSelected = true;
                    for (OrderInfoData order : obOrderInfo) {
                        // Matching by id finds the same order in the new list; selecting it fires
                        // the selection listener, which refreshes the detail panel from the new
                        // object.
                        if (currOrderInfoData.getId() == order.getId()) {
                            currOrderInfoData = order;
                            listViewOrderInfo.getSelectionModel().select(obOrderInfo.indexOf(currOrderInfoData));
                            isNoOrderSelected = false;
                            break;
                        }
                    }
                    // The earlier order is filtered out or gone, so the panel goes back to
                    // placeholders.
                    if (isNoOrderSelected) initNoneOrderSelected();
                } else {
                    initNoneOrderSelected();
                }


                // Totals cover only the rows left after the status filter.
                initBottomData();

                // 关闭加载
                BrilezoDialog.popCloseDialog();
            }
        });
    }

    /**
     * 验证日期字符串是否是yyyy-MM-dd格式
     *
     * @param dateString 要验证的日期字符串
     * @return 如果能按yyyy-MM-dd严格解析为日期则返回true, 反之返回false
     */
    public static boolean isValidDate(String dateString) {
        boolean convertSuccess = true;
        // 指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 设置lenient为false.
            // 否则SimpleDateFormat会比较宽松地验证日期，比如2007-02-29会被接受，并转换成2007-03-01
            format.setLenient(false);
            // parse reads from the start of the string and, with lenient off, rejects out-of-range
            // fields such as month 13.
            format.parse(dateString);
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * Fills the detail panel for currOrderInfoData, which must be non-null. It makes the order the
     * only entry in cateSM's current order list and fills the detail list and labels. Amounts and
     * pay types come from the cached trade when there is one, and otherwise from the order's own
     * price.
     */
    protected void initCurrOrderData() {
        cateSM.getCurOrderInfoDatas().clear();
        cateSM.getCurOrderInfoDatas().add(currOrderInfoData);
        getCurrOrderDetail();

        obOrderDetails = FXCollections.observableArrayList(currOrderInfoData.getOrderDetailDatas());
        listViewDetails.setItems(obOrderDetails);

        // The take number is the last six characters of the id, e.g. id 1234567890 gives "567890";
        // the id needs at least six digits for this substring.
        labelTakeNumber.setText(String.format(labelTakeNumberText,
                String.valueOf(currOrderInfoData.getId()).substring(String.valueOf(
                        currOrderInfoData.getId()).length() - 6,
                        String.valueOf(currOrderInfoData.getId()).length())));
        labelOrderNumber.setText(String.format(labelOrderNumberText, currOrderInfoData.getId()));
        labelCreateTime.setText(String.format(labelCreateTimeText,
                BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
        labelTakeUser.setText(String.format(labelTakeUserText, currOrderInfoData.getNickname()));
        labelPhone.setText(String.format(labelPhoneText, currOrderInfoData.getTelephone()));
        labelTakeTime.setText(String.format(labelTakeTimeText,
                BrilezoUtilsDateTime.date2String(currOrderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));

        imgStatus.setVisible(true);

        // Deliver statuses 1, 2 and 4 each show their own image; any other status hides it.
        switch (currOrderInfoData.getDeliverStatus()) {
            case 1:
                imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_daijiedan.png"));
                break;
            case 2:
                imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_daiqucan.png"));
                break;
            case 4:
                imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_yiqucan.png"));
                break;
            default:
                imgStatus.setVisible(false);
                break;
        }

        // Trade amounts are used only when the order has a trade id and that trade is in the
        // cache.
        if (currOrderInfoData.getTradeId() != 0 && selectedTradeData != null) {


            labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));
            // The coupon label shows coupon plus discount, e.g. coupon 3 and discount 2 show a
            // total of 5.
            labelCouponAccount.setText(String.format(labelCouponAccountText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount().add(
                            selectedTradeData.getOrderDiscountAmount()))));
            labelShoundPay.setText(String.format(labelShoundPayText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));
            labelMoling.setText(String.format(labelMolingText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())));
            labelReceived.setText(String.format(labelReceivedText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
            labelZhaoling.setText(String.format(labelZhaolingText,
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));


            String typeList = selectedTradeData.getPayTypeList();

            // Re-keys the cached pay models by pay type so each code in the trade's list can be
            // looked up directly; a later model with the same pay type replaces an earlier one.
            HashMap<String, PayModelData> payModelHashMap = new HashMap<>();
            for (PayModelData data : cateSM.getPayModelDataHashMap().values())
                payModelHashMap.put(data.getPayType(), data);

            // An empty type list shows the dash placeholder; a code with no pay model shows as the
            // code.
            if (typeList.isEmpty()) {
                labelPayment.setText(String.format(labelPaymentText, "\u2014\u2014"));
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                // Example: list "1,3" where only code 1 has a model named Cash builds "Cash,3,"
                // before the last comma is removed.
                for (String type : typeList.split(",")) {
                    PayModelData payModel = payModelHashMap.get(type);
                    stringBuilder.append(payModel != null ? payModel.getPayName() : type).append(",");
                }

                stringBuilder.trimToSize();
                // Drops the comma appended after the last name.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);

                labelPayment.setText(String.format(labelPaymentText, stringBuilder.toString()));
            }
        } else {
            // Also clears a trade that was found for an order whose trade id is 0.
            selectedTradeData = null;
            labelPayment.setText(String.format(labelPaymentText, "\u2014\u2014"));

            if (currOrderInfoData != null) {
                // Without a trade, both the order total and the payable amount show the order's
                // true price.
                labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(currOrderInfoData.getAllTruePrice())));
                labelShoundPay.setText(String.format(labelShoundPayText,
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(currOrderInfoData.getAllTruePrice())));
            } else {
                labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText, "\u2014\u2014"));
                labelShoundPay.setText(String.format(labelShoundPayText, "\u2014\u2014"));
            }

            labelCouponAccount.setText(String.format(labelCouponAccountText, "\u2014\u2014"));
            labelMoling.setText(String.format(labelMolingText, "\u2014\u2014"));
            labelReceived.setText(String.format(labelReceivedText, "\u2014\u2014"));
            labelZhaoling.setText(String.format(labelZhaolingText, "\u2014\u2014"));
        }

        // Adds the button row now that an order is selected.
        updateTakeoutInfoView();

        // The right button shows how many times the order has been printed.
        btnRight.setText(String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));
    }

    /**
     * Returns early when no order is selected or the order already has detail rows. Otherwise it
     * splits rows by packageId: rows with packageId 0 are appended to the order's detail list, and
     * package rows (isPackage 1) are indexed by id. In the second pass each other row is attached
     * to its package through parentId.
     */
    private void getCurrOrderDetail() {

        if (currOrderInfoData == null
                || currOrderInfoData.getOrderDetailDatas().size() != 0) return;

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
            if (orderDetailDataMap.get(data.getParentId()) != null)
                orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
        }
    }

    /**
     * Sums the filtered list into the three bottom labels: order count, order amount and received
     * amount.
     */
    private void initBottomData() {
        BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO,
                incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        ArrayList<Long> tradeId = new ArrayList<>();
        OrderTradeData orderTradeData = null;
        for (OrderInfoData data : obOrderInfo) {
            // Per order: product amount minus discount minus coupon plus package amount, e.g. 30 −
            // 5 − 2 + 1 = 24.
            orderAmount = orderAmount.add(
                    data.getProductAmount().subtract(data.getProductDiscountAmount())
                            .subtract(data.getProductCouponAmount()).add(data.getPackageAmount()));
            // Each trade's income counts once even when several orders share it, e.g. two orders
            // on trade 7 with income 50 add 50; trades missing from the cache add nothing.
            if (data.getTradeId() > 0 && !tradeId.contains(data.getTradeId())) {
                if ((orderTradeData = cateSM.getTakeSelfOrderTradeDataHashMap().get(data.getTradeId())) != null) {
                    tradeId.add(orderTradeData.getId());
                    incomeAmount = incomeAmount.add(orderTradeData.getIncomeAmount());
                }
            }
        }

        labelOrderCount.setText(String.format(labelOrderCountText, obOrderInfo.size()));
        // The BigDecimal totals go straight into the template, not through bigDecimal2String_2.
        labelOrderAccount.setText(String.format(labelOrderAccountText, orderAmount));
        lableTradeAccount.setText(String.format(lableTradeAccountText, incomeAmount));
    }

    /**
     * 更新外带信息展示的视图
     *
     */
    private void updateTakeoutInfoView() {
        // Shows the button row only while an order is selected; adding it only when absent and
        // removing it only when present keeps it from appearing twice.
        if (currOrderInfoData == null) {
            if (vboxInfo.getChildren().contains(hboxBtn)) vboxInfo.getChildren().remove(hboxBtn);
        } else if (!vboxInfo.getChildren().contains(hboxBtn)) {
            // Inserts the row before the last child of vboxInfo, so vboxInfo needs at least one
            // child.
            vboxInfo.getChildren().add(vboxInfo.getChildren().size() - 1, hboxBtn);
        }
    }

    @FXML
    public void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onButtonRight() {
        // TODO 打印拆单
    }

    @FXML
    public void onTimeBucket() {

        // The dialog is loaded and shown first, and its controller is then fetched to attach the
        // listener.
        CateDialogHelper.getInstance()
                .loadDialogDataUrl(TakeselfTimeBucketController.PANE_NAME)
                .show();

        BrilezoController.<TakeselfTimeBucketController>getController(TakeselfTimeBucketController.class)
                .setOnTimeBucketConfirmListener(new TakeselfTimeBucketController.TimeBucketConfirmListener() {

                    @Override
                    public void onGetTime(Calendar startCalendar, Calendar endCalendar) {
                        // Only the HH:mm part of each calendar is kept, e.g. 08:00 and 10:30 make
                        // the button read 08:00~10:30.
                        startTime = BrilezoUtilsDateTime.date2String(startCalendar.getTime().getTime(), "HH:mm");
                        endTime = BrilezoUtilsDateTime.date2String(endCalendar.getTime().getTime(), "HH:mm");

                        btnTimeScreen.setText(String.format("%s~%s", startTime, endTime));

                        // Reloads the local list with the new range; no server request is sent.
                        initOrderList();
                    }
                });
    }

    @FXML
    public void onPrintOrder() {
        // TODO 打印拆单
    }

    @FXML
    public void onReCheckOut() {
        // TODO 重新结账
    }
}
