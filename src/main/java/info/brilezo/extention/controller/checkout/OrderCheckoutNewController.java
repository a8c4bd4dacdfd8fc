/*
 * Drives the checkout screen for one or more orders. startRepeat loads the orders held by
 * CateSerializableManager, fills the item list and the returned-item list and the labels, and
 * seeds the discount, coupon and zero-off values from the first order. Most edits then lead to
 * aboutPrice, which reprices the items and recomputes the payable, refund and change figures that
 * later steps read; this covers the discount, coupon and payment fields, toggle changes, the
 * hybrid box and a chosen member. Committing runs goCheckout, a confirm dialog, checkAction, then
 * checkout or freeOrder, and sendCheckout writes the ActionCash to the "cate" socket client; scan
 * payments, member wallet and credit each take their own dialog path. onCreate must run before
 * onControl, which attaches listeners to what it creates, and onStart must capture the label
 * formats before the first startRepeat.
 */
package info.brilezo.extention.controller.checkout;

import info.brilezo.extention.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.extention.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.ChooseRefundMethod;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.FindMemberInfoController;
import info.brilezo.extention.controller.dialog.MemberPayController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.OrderDetailReturnController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionMemberPay;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.MemberPayData;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * All checkout state lives in instance fields rather than being passed between methods. checkout,
 * freeOrder, creditCheckout, useWalletPay and onlinePayWithIp read those fields as they stand, so
 * what they send reflects only what the last aboutPrice call computed.
 */
public class OrderCheckoutNewController extends BrilezoController {

    /**
     * Resource path of this pane, in the same "folder/name" form as the list-cell layouts and the
     * dialog PANE_NAME constants handed to CateDialogHelper.loadDialogDataUrl.
     */
    public static String PANE_NAME = "checkout/order_checkout_new";
    @FXML
    private Label labelCheckOutTime;
    @FXML
    private Label labelTableName;
    @FXML
    private Label labelEatCount;
    @FXML
    private Label labelOrderNum;
    @FXML
    private Label labelOrderTime;
    @FXML
    private Label labelAllAmount;
    @FXML
    private Label labelServerAmount;
    @FXML
    private Label labelGiftCount;
    @FXML
    private Label labelPaidAmount;
    @FXML
    private Label labelRefundAmount;
    @FXML
    private Label labelCouponAmount;
    @FXML
    private Label labelPayableAmount;

    /**
     * Each fmt string keeps a label's original text from onStart and serves as a String.format
     * pattern. Once a label has been filled its text no longer holds placeholders, so the formats
     * must be read before the first fill. fmtPayableAmount receives two arguments: the amount
     * still due and the rounding suffix from calculateShouldAmountByAccuracyType.
     */
    private String fmtCheckOutTime;
    private String fmtEatCount;
    private String fmtOrderNum;
    private String fmtOrderTime;
    private String fmtGiftCount;
    private String fmtAllAmount;
    private String fmtServerAmount;
    private String fmtCouponAmount;
    private String fmtPayableAmount;
    private String fmtPaidAmount;
    private String fmtRefundAmount;

    @FXML
    private LabelTextFieldLabelPane lfDiscount;
    @FXML
    private LabelTextFieldLabelPane lfCoupon;
    @FXML
    private LabelTextFieldLabelPane lfPayment;
    @FXML
    private LabelTextFieldLabelPane lfChange;
    @FXML
    private Button buttonMoling;

    /**
     * Shared singleton that supplies the current orders, the store settings, the staff account,
     * and the trade, table and pay-mode maps.
     */
    private CateSerializableManager cateSerializableManager;
    /**
     * Orders being checked out together. Amounts, people and item counts are summed over all of
     * them. The module key, trade id, table, floor, saved discount fields, freight and other
     * extras are read from element 0 only, and ActionCash and ActionWxPay carry only element 0's
     * detail list.
     */
    private ArrayList<OrderInfoData> currOrderInfoDataList;

    /**
     * Time in milliseconds of the last accepted commit press; setButtonClick ignores commit
     * presses that come within 3000 ms of it.
     */
    private long currentTime = 0;

    /**
     * allAmount is the priced item total. aboutPrice derives shouldAmount as allAmount minus
     * discountPrivilege, couponPrivilege and maLingPrivilege, plus service fee, freight, booking
     * amount and lowest difference, then rounds it by the store's accuracy type. curDiscount is a
     * percent, where 100 means no discount, and orderDiscountBaseAmount is the part of the orders
     * that percent applies to. allPayAmount is cash plus union plus havePaid plus thirdPayAmount;
     * changeAmount is the overpayment, floored at zero.
     */
    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Holds shouldAmount before the accuracy rounding minus shouldAmount after it, so it is
     * positive when rounding lowered the amount. Every outgoing action adds it to maLingPrivilege,
     * so the reported zero-off covers both the manual and the automatic rounding.
     */
    private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Service fee from OrderInfoData.getRealServerAmount; for dine-in orders checkout writes it
     * back into the first order.
     */
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * One amount shared by all modes that are neither cash nor union; curPayModelData records
     * which mode it belongs to.
     */
    private BigDecimal thirdPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Income already taken by the order's earlier trade, and zero for an order without a trade id.
     * havePaidTemp keeps that value so that unticking re-pay can restore havePaid after ticking it
     * set havePaid to zero.
     */
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Equals shouldAmount minus havePaid when that difference is negative, otherwise zero. For
     * example, 120 due after 150 paid gives -30, and any negative value routes checkout through
     * the refund-method dialog.
     */
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Last mode whose amount was typed into thirdPayAmount. Reselecting the same mode brings the
     * typed amount back, and checkout uses this mode's pay type for the third-party trade line.
     */
    private PayModelData curPayModelData;
    /**
     * Reason picked in the free-order dialog; checkAction refuses a free checkout while it is
     * null.
     */
    private DictReasonData curDictReasonData;

    /**
     * Sum of OrderInfoData.getAllCount over all orders. When it is zero and shouldAmount and
     * shouldRefund are both zero, checkout is refused as an empty order.
     */
    private int count = 0;

    @FXML
    private ListView<OrderDetailData> listViewOrderDetails;
    private ObservableList<OrderDetailData> orderDetailDatas;

    @FXML
    private FlowPane flowPanePayment;

    /**
     * Each toggle's user data is the PayModelData it stands for, and the listeners cast
     * getUserData back to that type.
     */
    private ToggleGroup paymentGroup;

    /**
     * Pay modes shown as toggles, rebuilt by setPayment with cash modes placed first. Toggle 0 is
     * therefore a cash mode whenever one exists, and it serves as the fallback when a payment
     * dialog is cancelled.
     */
    private ArrayList<PayModelData> payModelDatas;

    /**
     * Mode of the currently selected toggle; aboutPrice reads its pay type to choose which member
     * discount applies.
     */
    private PayModelData selectPayModelData;

    @FXML
    private HBox hboxPayment;

    @FXML
    private Label labelPaidTitle;
    @FXML
    private Label labelRefundTitle;
    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private Button btnCommit;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnOpenCash;
    @FXML
    private Button btnKeyFull;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnPoint;

    /**
     * Text the on-screen keypad is building. setButtonClick reloads it from the target field
     * before every press, and focusing a field resets it to empty.
     */
    private String keyboardValue = "";

    /**
     * Keypad target flags. setAllNotFocused clears all three before a focus listener sets one of
     * them, so at most one is true at a time.
     */
    private boolean discount;
    private boolean coupon;
    private boolean pay;
    /**
     * Mode flags, set by the payment-toggle listener after setPayway has cleared them. The
     * payment-field listener stores the typed amount in cashAmount, unionPayAmount or
     * thirdPayAmount according to isCash, isUnion and isThird. The keypad does not type into the
     * payment field while isFree, isWx, isAliPay or isMemberWallet is set.
     */
    private boolean isFree;
    private boolean isCash;
    private boolean isMemberWallet;
    private boolean isUnion;
    private boolean isWx;
    private boolean isAliPay;
    private boolean isThird;

    @FXML
    private FlowPane flowPanePayway;

    /**
     * Modes used in this checkout, listed with their amounts by setHybridPay. The toggle listener
     * keeps at most one entry that is either non-system or a tally-style Alipay, so thirdPayAmount
     * is always shown against a single mode.
     */
    private ArrayList<PayModelData> paymentDatas;

    @FXML
    private TextArea textAreaRemark;
    @FXML
    private CheckBox checkboxInvoice;

    @FXML
    private GridPane gridPaneRefund;
    @FXML
    private GridPane gridPaneOrderInfo;
    @FXML
    private Button buttonEdit;

    @FXML
    private CheckBox chbRePay;

    @FXML
    private ListView<OrderDetailData> listViewBackDetails;

    private ObservableList<OrderDetailData> backDetailDatas;

    @FXML
    private Button buttonPerCheckOut;

    /**
     * When a caller sets this, onBcak returns to the self-take order list instead of the main
     * pane.
     */
    private boolean isTakeself = false;

    @FXML
    private Label labelServer;

    private ResourceBundle rb;

    /**
     * Member chosen through the find-member dialog. While it is set, aboutPrice prices the items
     * at the member's level and looks up member-only pay-mode discounts.
     */
    private MemberInfoData memberInfoData;

    @FXML
    private Label labelMemberDiscount;

    /**
     * When false, the next startRepeat keeps memberInfoData. startRepeat then sets it back to
     * true, so it spares the member for one refresh only.
     */
    private boolean isClearMember = true;

    /**
     * The part of discountPrivilege that comes from the member discount of the selected pay mode;
     * aboutPrice adds it on top of the percent discount.
     */
    private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Table id passed to productPriceData as the previous table. aboutPrice overwrites it with the
     * first order's table after pricing; setTableId can set a different table for the next pass.
     */
    private long tableId = 0;

    /**
     * Marks a member-wallet payment that is waiting for a member lookup. toggle holds the previous
     * selection to fall back on if the lookup is closed.
     */
    private boolean isUesMember = false;

    private Toggle toggle = null;

    /**
     * orderDetailDataArrayList holds every detail row of the current orders; startRepeat gathers
     * it and goCancelDish scans it. The other two lists are scratch lists for the return dialog.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList;
    private ArrayList<OrderDetailData> selectedDataCouldActionList;
    private ArrayList<OrderDetailData> cancelDetailDataList;

    /**
     * Sum of people over all current orders; aboutPrice sends it to the customer display.
     */
    private int peopleCount = 0;

    /**
     * Creates the lists and the toggle group that onControl attaches listeners to, so it must run
     * first; setPayment builds the toggles themselves later, during startRepeat. setPayway leaves
     * the payment field editable with no mode flag set.
     */
    @Override
    protected void onCreate() {
        orderDetailDataArrayList = new ArrayList<>();
        selectedDataCouldActionList = new ArrayList<>();
        cancelDetailDataList = new ArrayList<>();
        rb = CateAppManager.getInstance().getResourceBundle();

        orderDetailDatas = FXCollections.observableArrayList();
        backDetailDatas = FXCollections.observableArrayList();

        cateSerializableManager = CateSerializableManager.getInstance();

        this.setAllNotFocused();

        listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_info_list_cell"));
        Collections.sort(orderDetailDatas);
        listViewOrderDetails.setItems(orderDetailDatas);

        listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_back_details_list_cell"));
        Collections.sort(backDetailDatas);
        listViewBackDetails.setItems(backDetailDatas);

        paymentGroup = new ToggleGroup();

        payModelDatas = new ArrayList<>();
        paymentDatas = new ArrayList<>();

        this.setPayway();
    }

    /**
     * Reads each label's design-time text once, as its format string. startRepeat formats these
     * strings, so this must run before the first refresh and not again after the labels have been
     * filled.
     */
    protected void onStart() {
        this.fmtCheckOutTime = labelCheckOutTime.getText();
        this.fmtEatCount = labelEatCount.getText();
        this.fmtOrderNum = labelOrderNum.getText();
        this.fmtOrderTime = labelOrderTime.getText();
        this.fmtGiftCount = labelGiftCount.getText();
        this.fmtAllAmount = labelAllAmount.getText();
        this.fmtCouponAmount = labelCouponAmount.getText();
        this.fmtPayableAmount = labelPayableAmount.getText();
        this.fmtPaidAmount = labelPaidAmount.getText();
        this.fmtRefundAmount = labelRefundAmount.getText();
        this.fmtServerAmount = labelServerAmount.getText();
    }

    /**
     * Rebuilds the screen only when the manager's refresh flag is set. It clears the flag before
     * rebuilding, so one request causes one rebuild.
     */
    @Override
    protected void onStartRepeat() {
        if (cateSerializableManager.isNeedRefreshCheckout()) {
            cateSerializableManager.setNeedRefreshCheckout(false);
            startRepeat();
        }
    }

    /**
     * Resets and reloads the whole screen from the current orders. onFindMember also calls it to
     * drop a member together with that member's discounts.
     */
    private void startRepeat() {
        // editOrderInfo and onFoodBack set isClearMember to false beforehand so that the chosen
        // member survives this one refresh.
        isUesMember = false;
        if (isClearMember) {
            memberInfoData = null;
        }
        isClearMember = true;
        this.chbRePay.setSelected(false);

        paymentDatas.clear();
        orderDetailDataArrayList.clear();

        currOrderInfoDataList = cateSerializableManager.getCurOrderInfoDatas();

        // With no orders there is nothing to check out, so the screen shows a tip and returns to
        // the main pane.
        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_checkout_exception"), 2);
            CateAppManager.getInstance().go2MainPane();
        } else {

            // With online method 1 the edit button is hidden, and editOrderInfo also does nothing
            // in that mode.
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                buttonEdit.setManaged(false);
                buttonEdit.setVisible(false);

            } else {
                buttonEdit.setManaged(true);
                buttonEdit.setVisible(true);
            }

            checkBoxPay.setSelected(false);
            // Self-take orders get no pre-checkout, no re-pay, no pay-mode toggles and no hybrid
            // box.
            if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                buttonPerCheckOut.setManaged(false);
                buttonPerCheckOut.setVisible(false);
                chbRePay.setDisable(true);
                flowPanePayment.setVisible(false);
                checkBoxPay.setVisible(false);
                checkBoxPay.setManaged(false);
            } else {
                buttonPerCheckOut.setManaged(true);
                buttonPerCheckOut.setVisible(true);
                chbRePay.setDisable(false);
                flowPanePayment.setVisible(true);
                checkBoxPay.setVisible(true);
                checkBoxPay.setManaged(true);
            }

            // Rebuilding the toggles selects the cash toggle, which can fire the toggle listener
            // and its cash branch before the amounts below are reset.
            this.setPayment();

            // Setting these texts fires the discount and coupon listeners. The values they compute
            // are overwritten just below and then rebuilt from the same order fields further down,
            // so the fields and the amounts end up agreeing.
            this.lfDiscount.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutDiscount());
            this.lfCoupon.getTextField().setText(currOrderInfoDataList.get(0).getCheckoutCoupon());
            this.lfPayment.getTextField().setText("");
            this.textAreaRemark.setText("");
            this.checkboxInvoice.setSelected(false);

            // Clears every amount left over from the previous order before the totals are summed.
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
            discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            thirdPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            cateSerializableManager.getSubbranchSettingData().getOnlineMethod();

            int peopleCount = 0;
            int giveCount = 0;
            count = 0;
            allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            // Sums the priced amount, discount base, people, gift count and item count over all
            // orders, and gathers the detail rows for goCancelDish.
            for (OrderInfoData orderInfoData : currOrderInfoDataList) {

                allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
                orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
                peopleCount += orderInfoData.getPeopleCount();
                giveCount += OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
                count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
                orderDetailDataArrayList.addAll(orderInfoData.getOrderDetailDatas());
            }

            this.peopleCount = peopleCount;
            // A trade id of 0 means nothing has been paid yet, so the paid and refund figures are
            // hidden and all modes are enabled. Otherwise this is a re-checkout: havePaid comes
            // from the earlier trade, pre-checkout is hidden, only cash and union stay enabled,
            // and the discount and coupon fields are reloaded from the trade.
            if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                labelPaidTitle.setVisible(false);
                labelPaidAmount.setVisible(false);
                labelRefundTitle.setVisible(false);
                labelRefundAmount.setVisible(false);

                gridPaneRefund.setManaged(false);
                chbRePay.setVisible(false);

                this.aboutPaymentStatus(false, false);
            } else {

                OrderTradeData orderTradeDataOld = CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

                havePaid = orderTradeDataOld.getIncomeAmount();
                havePaidTemp = orderTradeDataOld.getIncomeAmount();

                labelPaidTitle.setVisible(true);
                labelPaidAmount.setVisible(true);
                labelRefundTitle.setVisible(true);
                labelRefundAmount.setVisible(true);

                gridPaneRefund.setManaged(true);
                chbRePay.setVisible(true);
                buttonPerCheckOut.setVisible(false);
                buttonPerCheckOut.setManaged(false);
                this.aboutPaymentStatus(true, false);

                // The trade stores the discount as a fraction, so it is scaled by 100 into the
                // percent form the field uses; for example, 0.88 becomes 88.
                lfDiscount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(orderTradeDataOld.getOrderDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))));
                lfCoupon.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeDataOld.getOrderCouponAmount()));

                // Sends an ActionReCheck for the earlier trade to the "cate" client with action
                // 2143.
                ActionReCheck actionReCheck = new ActionReCheck();
                actionReCheck.setReCheck(true);
                actionReCheck.setTradeId(currOrderInfoDataList.get(0).getTradeId());

                BrilezoSocketMain.getInstance()
                        .getClient("cate")
                        .getWorker()
                        .writeJsonData(new BrilezoSocketData()
                                .setAction(2143)
                                .setData(actionReCheck));
            }
            // A table on a floor is shown as floor name, underscore, table name; floor id 0 means
            // the table name is shown alone.
            String floorTable;
            if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
                floorTable = currOrderInfoDataList.get(0).getTableName();
            } else {
                floorTable = String.format("%s_%s", CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId()).getFloorName(), currOrderInfoDataList.get(0).getTableName());
            }

            // Dine-in orders show the table, followed by the daily serial number unless online
            // method is 1. Self-take orders show only their label. Any other module key leaves the
            // label unchanged.
            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                    labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
                } else {
                    labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
                }
            } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
                labelTableName.setText(String.format("%s", "自取"));
            }

            // Shows the last seven digits of the first order's id, so 9876543210 shows 6543210;
            // the id needs at least seven digits for the substring.
            String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
            labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));
            labelOrderTime.setText(String.format(fmtOrderTime, BrilezoUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

            orderDetailDatas.clear();
            backDetailDatas.clear();

            listViewOrderDetails.getItems().clear();
            listViewBackDetails.getItems().clear();

            ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
            infoDatas.addAll(currOrderInfoDataList);

            // Places each detail row according to its remaining count and its
            // cancelled-plus-applied count. Nothing left but something cancelled goes to the
            // returned list only. Some left with some cancelled goes to both lists. Some left with
            // none cancelled goes to the order list only. A row with neither is shown nowhere.
            infoDatas.forEach(new Consumer<OrderInfoData>() {

                @Override
                public void accept(OrderInfoData orderInfoData) {
                    for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                        if (orderDetailData.getCount() == 0 && orderDetailData.getCancelCount() + orderDetailData.getApplyCancelCount() > 0) {
                            backDetailDatas.add(orderDetailData);
                        } else if (orderDetailData.getCount() > 0 && orderDetailData.getCancelCount() + orderDetailData.getApplyCancelCount() > 0) {
                            backDetailDatas.add(orderDetailData);
                            orderDetailDatas.add(orderDetailData);
                        } else if (orderDetailData.getCount() > 0 && orderDetailData.getCancelCount() + orderDetailData.getApplyCancelCount() == 0) {
                            orderDetailDatas.add(orderDetailData);
                        }

                    }
                }
            });

            // Reinstalls the cell layouts and sorts both lists by OrderDetailData's natural order
            // before showing them.
            listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_order_info_list_cell"));
            Collections.sort(orderDetailDatas);
            listViewOrderDetails.setItems(orderDetailDatas);
            listViewBackDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_back_details_list_cell"));
            Collections.sort(backDetailDatas);
            listViewBackDetails.setItems(backDetailDatas);

            // The checkout date is today's date. The coupon label starts at 0 until aboutPrice
            // fills it.
            labelCheckOutTime.setText(String.format(fmtCheckOutTime, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
            labelEatCount.setText(String.format(fmtEatCount, peopleCount));
            labelGiftCount.setText(String.format(fmtGiftCount, giveCount));
            labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
            labelCouponAmount.setText(String.format(fmtCouponAmount, 0));

            // Restores the order's saved percent. For example, a saved 90 on a base of 200 gives
            // (100 - 90) * 200 / 100 = 20.00 off, rounded half-up to cents.
            if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
                curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
                discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
            }

            // Restores the saved coupon and zero-off amounts exactly as stored, when present.
            if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
                couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
            }

            if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
                maLingPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
            }

            // Prices everything once the base values are in place.
            this.aboutPrice();

            // If the refund-method dialog is already open during a re-checkout, it is refreshed
            // with the earlier trade's lines and the new refund amount.
            if (currOrderInfoDataList.get(0).getTradeId() != 0 && BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class) != null && BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).getBrilezoDialog().isShowing()) {

                BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).show(cateSerializableManager.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId()).getTradeDetailList(), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            }

            // An open free-order dialog is refreshed in the same way.
            if (BrilezoController.<CheckoutOrderFreeController>getController(CheckoutOrderFreeController.class) != null && BrilezoController.<CheckoutOrderFreeController>getController(CheckoutOrderFreeController.class).getBrilezoDialog().isShowing()) {
                BrilezoController.<CheckoutOrderFreeController>getController(CheckoutOrderFreeController.class).showData();
            }
        }
    }

    /**
     * Attaches the listeners once. They assume startRepeat has already loaded
     * currOrderInfoDataList.
     */
    @Override
    protected void onControl() {
        // Shows or hides the split-payment pane and reprices, since member pay-mode discounts
        // apply only while the hybrid box is unticked.
        checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    hboxPayment.setVisible(true);
                } else {
                    hboxPayment.setVisible(false);
                }

                aboutPrice();
            }
        });

        // Ticking re-pay enables every mode and treats nothing as paid, so the whole amount is due
        // again. Unticking restores the earlier trade's income and limits the choice to cash and
        // union.
        chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {

                    aboutPaymentStatus(true, true);

                    havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    aboutPrice();
                } else {
                    aboutPaymentStatus(true, false);

                    havePaid = havePaidTemp;
                    aboutPrice();
                }
            }
        });

        // Runs on every pay-mode change. Each branch either ends in a dialog flow and returns, or
        // falls through to the bookkeeping after the switch.
        paymentGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    selectPayModelData = (PayModelData) newValue.getUserData();
                    // In a re-checkout without re-pay, only cash, union and member wallet are
                    // accepted; any other choice shows a toast and reverts to the previous toggle.
                    if (!chbRePay.isSelected() && currOrderInfoDataList.get(0).getTradeId() != 0 && !selectPayModelData.getPayType().equals("cash") && !selectPayModelData.getPayType().equals("union") && !selectPayModelData.getPayType().equals("member_wallet")) {
                        CateDialogHelper.getInstance().showToastDialog("该支付方式不可用", 1);
                        oldValue.setSelected(true);
                        return;
                    }

                    // Retitles the payment field with the mode's name and focuses it. setPayway
                    // then clears all mode flags, so only the branch below sets one.
                    lfPayment.setLabelTitleText(String.format("%s：", selectPayModelData.getPayName()));

                    lfPayment.getTextField().requestFocus();

                    setPayway();

                    switch (selectPayModelData.getPayType()) {
                        case "alipay":
                            // When the store setting says Alipay is not in use, the Alipay mode is
                            // handled like a tally mode: its amount is typed into the payment
                            // field instead of being scanned.
                            if (cateSerializableManager.getSubbranchSettingData().getIsUseAlipay() == 0) {
                                isThird = true;

                                // Reselecting the mode that last held thirdPayAmount shows that
                                // amount again; any other mode starts empty.
                                if (curPayModelData != null && selectPayModelData.getId() == curPayModelData.getId()) {
                                    lfPayment.getTextField().setText(thirdPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
                                } else {
                                    lfPayment.getTextField().setText("");
                                }

                                // Keeps a single tally-style entry in paymentDatas, using the same
                                // rule as the bookkeeping after the switch.
                                if (selectPayModelData.getIsSystem() == CateTableData.FALSE || (cateSerializableManager.getSubbranchSettingData().getIsUseAlipay() == 0 && selectPayModelData.getPayType().equals("alipay"))) {
                                    ArrayList<PayModelData> delList = new ArrayList<>();
                                    for (PayModelData payModelData : paymentDatas) {
                                        if (payModelData.getIsSystem() == CateTableData.FALSE || (cateSerializableManager.getSubbranchSettingData().getIsUseAlipay() == 0 && payModelData.getPayType().equals("alipay"))) {
                                            delList.add(payModelData);
                                        }
                                    }
                                    paymentDatas.removeAll(delList);
                                }
                                if (!paymentDatas.contains(selectPayModelData)) {
                                    paymentDatas.add(selectPayModelData);
                                }
                                return;
                            }

                            // A discount below the staff member's minimum, compared as a percent,
                            // needs another staff member's approval; for example, a field of 80
                            // against a minimum of 0.85 (85). A coupon above the staff member's
                            // maximum needs approval too. The approver is checked against their
                            // own limits, and any refusal reverts the toggle.
                            if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                    || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {

                                CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {

                                    @Override
                                    public void accept(ButtonType t) {
                                        if (t == ButtonType.OK) {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                                            BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                                @Override
                                                public void onConfirm(StaffAccountData staffAccountData) {
                                                    if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                            || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {
                                                        CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                        if (oldValue != null) {
                                                            oldValue.setSelected(true);
                                                        }
                                                    } else {
                                                        alipay(oldValue);
                                                    }
                                                }
                                            });
                                        } else {
                                            if (oldValue != null) {
                                                oldValue.setSelected(true);
                                            }
                                        }
                                    }
                                });

                                return;
                            }

                            // Within the staff member's limits, the Alipay scan starts directly.
                            alipay(oldValue);
                            return;
                        case "wx":
                            // Applies the same approval check as the Alipay case before the WeChat
                            // scan starts.
                            if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                    || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {

                                CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {

                                    @Override
                                    public void accept(ButtonType t) {
                                        if (t == ButtonType.OK) {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                                            BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                                @Override
                                                public void onConfirm(StaffAccountData staffAccountData) {
                                                    if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                            || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {
                                                        CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                        if (oldValue != null) {
                                                            oldValue.setSelected(true);
                                                        }
                                                    } else {
                                                        wx(oldValue);
                                                    }

                                                }
                                            });
                                        } else {
                                            if (oldValue != null) {
                                                oldValue.setSelected(true);
                                            }
                                        }
                                    }
                                });

                                return;
                            }

                            wx(oldValue);
                            return;
                        case "credit"://赊账支付

                            // A debtor must be chosen, and confirming runs creditCheckout.
                            // Cancelling reselects the previous mode, or the first toggle when
                            // there was no previous mode or it was member wallet or free.
                            CateDialogHelper.getInstance().loadDialogDataUrl(FindDebtorController.PANE_NAME).show();
                            BrilezoController.<FindDebtorController>getController(FindDebtorController.class).setConfirmListener(new FindDebtorController.ConfirmListener() {

                                @Override
                                public void onConfirm(CreditUserData data) {
                                    creditCheckout(data);
                                }

                                @Override
                                public void onCancel() {
                                    if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("free"))) {
                                        paymentGroup.getToggles().get(0).setSelected(true);
                                    } else if (oldValue != null) {
                                        oldValue.setSelected(true);
                                    } else {
                                        paymentGroup.getToggles().get(0).setSelected(true);
                                    }
                                }
                            });
                            return;
                        case "free":
                            // Waiving an order needs eat_order_free. Confirming in the reason
                            // dialog stores the reason, fills the payment field with the full due
                            // amount and locks the field. Cancelling reverts the toggle, to the
                            // first toggle if the previous mode was member wallet or WeChat.
                            if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_order_free")) {

                                isFree = true;
                                // Clears the split amounts, because a free checkout takes no
                                // payment.
                                OrderCheckoutNewController.this.isHybridPay(false);

                                CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
                                BrilezoController.<CheckoutOrderFreeController>getController(CheckoutOrderFreeController.class).setTableChooseListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {

                                    @Override
                                    public void onListening(DictReasonData dictReason, boolean isConfirm) {
                                        if (isConfirm) {

                                            OrderCheckoutNewController.this.curDictReasonData = dictReason;

                                            OrderCheckoutNewController.this.lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
                                            OrderCheckoutNewController.this.lfPayment.getTextField().setEditable(false);
                                            OrderCheckoutNewController.this.aboutPrice();
                                        } else {
                                            if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                                                paymentGroup.getToggles().get(0).setSelected(true);
                                            } else if (oldValue != null) {
                                                oldValue.setSelected(true);
                                            }
                                        }
                                    }
                                });
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                // Without the permission, another staff member can authorise it;
                                // the approved path repeats the flow above.
                                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                                    @Override
                                    public void onConfirm(String permissionList) {

                                        if (permissionList.contains("eat_order_free")) {

                                            isFree = true;
                                            OrderCheckoutNewController.this.isHybridPay(false);

                                            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
                                            BrilezoController.<CheckoutOrderFreeController>getController(CheckoutOrderFreeController.class).setTableChooseListener(new CheckoutOrderFreeController.OrderFreeSelectListener() {

                                                @Override
                                                public void onListening(DictReasonData dictReason, boolean isConfirm) {
                                                    if (isConfirm) {

                                                        OrderCheckoutNewController.this.curDictReasonData = dictReason;

                                                        OrderCheckoutNewController.this.lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
                                                        OrderCheckoutNewController.this.lfPayment.getTextField().setEditable(false);
                                                        OrderCheckoutNewController.this.aboutPrice();
                                                    } else {
                                                        if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                                                            paymentGroup.getToggles().get(0).setSelected(true);
                                                        } else if (oldValue != null) {
                                                            oldValue.setSelected(true);
                                                        }

                                                    }
                                                }
                                            });
                                        } else {
                                            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                        }
                                    }
                                });
                                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setCancelListener(new PermissionVerificationController.PermissionCancelListener() {

                                    @Override
                                    public void onCancel() {
                                        if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                                            paymentGroup.getToggles().get(0).setSelected(true);
                                        } else if (oldValue != null) {
                                            oldValue.setSelected(true);
                                        }
                                    }
                                });
                            }
                            return;

                        // Cash, union and the other modes just reprice here and continue below.
                        default:
                            aboutPrice();
                            break;
                    }

                    // Non-system modes and a tally-style Alipay share thirdPayAmount, so any
                    // earlier entry of that kind is dropped before this one is added; at most one
                    // such entry remains.
                    if (selectPayModelData.getIsSystem() == CateTableData.FALSE || (cateSerializableManager.getSubbranchSettingData().getIsUseAlipay() == 0 && selectPayModelData.getPayType().equals("alipay"))) {
                        ArrayList<PayModelData> delList = new ArrayList<>();
                        for (PayModelData payModelData : paymentDatas) {
                            if (payModelData.getIsSystem() == CateTableData.FALSE || (cateSerializableManager.getSubbranchSettingData().getIsUseAlipay() == 0 && payModelData.getPayType().equals("alipay"))) {
                                delList.add(payModelData);
                            }
                        }
                        paymentDatas.removeAll(delList);
                    }
                    if (!paymentDatas.contains(selectPayModelData)) {
                        paymentDatas.add(selectPayModelData);
                    }

                    // Outside hybrid mode, switching modes wipes the split amounts, so only the
                    // new mode's amount counts.
                    isHybridPay(checkBoxPay.isSelected());
                    // Cash and union show their kept amounts again, or an empty field when the
                    // amount is zero.
                    if (selectPayModelData.getPayType().equals("cash")) {
                        isCash = true;
                        lfPayment.getTextField().setText(cashAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(cashAmount));
                    } else if (selectPayModelData.getPayType().equals("union")) {
                        isUnion = true;
                        lfPayment.getTextField().setText(unionPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
                    } else if (selectPayModelData.getPayType().equals("member_wallet")) {
                        // With nothing left to pay there is nothing to draw from the wallet, for
                        // example 50 due with 50 already paid; the toggle reverts.
                        if (shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) != 1) {
                            CateDialogHelper.getInstance().showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
                            if (oldValue != null) {
                                oldValue.setSelected(true);
                            }
                            return;
                        }

                        // Applies the same staff-limit approval as the scan modes before the
                        // wallet flow starts.
                        if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {

                            CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {

                                @Override
                                public void accept(ButtonType t) {
                                    if (t == ButtonType.OK) {
                                        CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                                        BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                            @Override
                                            public void onConfirm(StaffAccountData staffAccountData) {
                                                if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                        || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {
                                                    CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                                    if (oldValue != null) {
                                                        oldValue.setSelected(true);
                                                    }
                                                } else {
                                                    member(oldValue);
                                                }

                                            }
                                        });
                                    } else {
                                        if (oldValue != null) {
                                            oldValue.setSelected(true);
                                        }
                                    }
                                }
                            });

                        } else {
                            member(oldValue);
                        }
                    } else {
                        // Any other mode is a tally mode sharing thirdPayAmount.
                        isThird = true;

                        if (curPayModelData != null && selectPayModelData.getId() == curPayModelData.getId()) {
                            lfPayment.getTextField().setText(thirdPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
                        } else {
                            lfPayment.getTextField().setText("");
                        }
                    }

                } else {
                    // A cleared selection re-selects the previous toggle, so a mode stays chosen.
                    oldValue.setSelected(true);
                }
            }
        });

        lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue != null) {
                    // Accepts at most two decimals and values up to 1000000. Input such as
                    // "12.345" or a lone "." puts back the previous text, which fires this
                    // listener again with that older value.
                    if (newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                        lfPayment.getTextField().setText(oldValue);
                    }

                    // Outside hybrid mode the other split amounts are cleared, so allPayAmount
                    // counts only the current mode.
                    isHybridPay(checkBoxPay.isSelected());
                    // An empty field counts as zero for cash and for union.
                    if (isCash) {
                        if (!lfPayment.getTextField().getText().toString().trim().isEmpty()) {
                            cashAmount = BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim());
                        } else {
                            cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        }
                        aboutPrice();
                    } else if (isUnion) {
                        if (!newValue.isEmpty()) {
                            unionPayAmount = BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim());
                        } else {
                            unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        }

                        // Caps the union amount at what is still due before repricing; aboutThrid
                        // does the same for tally modes below.
                        aboutUnion();

                        aboutPrice();
                    } else if (isThird) {

                        // Records which mode this amount belongs to, so that reselecting the mode
                        // restores the figure.
                        curPayModelData = selectPayModelData;
                        thirdPayAmount = BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().trim());
                        aboutThrid();

                        aboutPrice();
                    }

                    // Keeps the caret at the end, so further keypad or typed input appends.
                    lfPayment.getTextField().selectEnd();
                }

            }
        });

        lfDiscount.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // The discount is a whole percent no greater than 100. A dot, a non-digit or a
                // value over 100 restores the previous text.
                if (newValue.contains(".") || !newValue.matches("[0-9]*") || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100")) == 1) {
                    lfDiscount.getTextField().setText(oldValue);
                }
                // Any discount or coupon change drops the zero-off, since it was taken from the
                // old due amount.
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                // An empty field means no discount (100). A 0 is rejected: the field is cleared,
                // the discount resets to 100 and an error toast is shown.
                if (lfDiscount.getTextField().getText().toString().trim().isEmpty()) {
                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
                } else {
                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().toString().trim());

                    if (curDiscount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                        lfDiscount.getTextField().setText("");
                        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_discount_error"), 2);
                    }

                }
                // aboutDiscount recomputes discountPrivilege at once, and aboutPrice recomputes it
                // again along with everything else.
                aboutDiscount();
                aboutPrice();
            }
        });

        lfCoupon.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // The coupon field accepts the same amounts as the payment field: two decimals at
                // most and no more than 1000000.
                if (newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$") || BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                    lfCoupon.getTextField().setText(oldValue);
                }
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                if (!lfCoupon.getTextField().getText().toString().trim().isEmpty()) {
                    couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().toString().trim());
                } else {
                    couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
                aboutPrice();
            }
        });

        // Zero-off takes the fractional part of the due amount. With exact accuracy, 58.70 gives
        // 0.70 off and 58.00 due; a second press takes 0.00 from 58.00 and restores 58.70. It
        // needs eat_order_zero, and without it another staff member can authorise.
        buttonMoling.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {

                if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_order_zero")) {
                    maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));

                    aboutPrice();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_order_zero")) {
                                maLingPrivilege = shouldAmount.remainder(BrilezoUtilsBigDecimal.getBigDecimal("1"));

                                aboutPrice();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_moling_permission_denied"), 2);
                            }
                        }
                    });
                }
            }
        });

        // On focus, the field becomes the keypad target, is highlighted and starts with an empty
        // keypad buffer.
        lfDiscount.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    setAllNotFocused();
                    discount = true;
                    lfDiscount.getTextField().getStyleClass().add("text-field-foused");
                    keyboardValue = "";
                }

            }
        });

        lfCoupon.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    setAllNotFocused();
                    coupon = true;
                    lfCoupon.getTextField().getStyleClass().add("text-field-foused");
                    keyboardValue = "";
                }

            }
        });

        lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    setAllNotFocused();
                    pay = true;
                    lfPayment.getTextField().getStyleClass().add("text-field-foused");
                    keyboardValue = "";
                }

            }
        });

        // Clicking the order-info area edits the order only for dine-in orders.
        this.gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {

            @Override
            public void handle(Event event) {
                if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                    editOrderInfo();
                }
            }
        });

        // Mirrors the selected row index to the customer display.
        listViewOrderDetails.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {

                CateAppManager.getInstance().getRestaurantWorker().dualPanelSelect(listViewOrderDetails.getSelectionModel().getSelectedIndex());
            }
        });
    }

    /**
     * Clears the split amounts and reprices, so shouldAmount includes any WeChat member discount,
     * then asks the scan dialog for shouldAmount minus havePaid. A successful scan hands the code
     * to useWxOrAliPay and locks the payment field. A failed or cancelled scan closes the display
     * guide and reverts the toggle, falling back to the first toggle as the credit path does.
     */
    public void wx(Toggle oldValue) {
        isWx = true;
        this.isHybridPay(false);
        aboutPrice();

        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        BrilezoController.<ScanCodePayController>getController(ScanCodePayController.class)
                .setData(shouldAmount.subtract(havePaid), "微信扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController.<ScanCodePayController>getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            useWxOrAliPay(code, "wx");
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("free"))) {
                                paymentGroup.getToggles().get(0).setSelected(true);
                            } else if (oldValue != null) {
                                oldValue.setSelected(true);
                            } else {
                                paymentGroup.getToggles().get(0).setSelected(true);
                            }
                        }
                    }
                });

    }

    /**
     * Follows the same flow as wx, showing guide 1 on the customer display and using pay type
     * "alipay".
     */
    public void alipay(Toggle oldValue) {
        isAliPay = true;
        this.isHybridPay(false);
        aboutPrice();

        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        BrilezoController.<ScanCodePayController>getController(ScanCodePayController.class)
                .setData(shouldAmount.subtract(havePaid), "支付宝扫码支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController.<ScanCodePayController>getController(ScanCodePayController.class)
                .setScanSuccessLintener(new ScanCodePayController.ScanLintener() {

                    @Override
                    public void onScanListener(String code, boolean isSuccess) {
                        if (isSuccess) {
                            useWxOrAliPay(code, "alipay");
                            lfPayment.getTextField().setEditable(false);
                        } else {
                            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
                            if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("member_wallet") || ((PayModelData) oldValue.getUserData()).getPayType().equals("free"))) {
                                paymentGroup.getToggles().get(0).setSelected(true);
                            } else if (oldValue != null) {
                                oldValue.setSelected(true);
                            } else {
                                paymentGroup.getToggles().get(0).setSelected(true);
                            }
                        }
                    }
                });

    }

    /**
     * Without a member, it records the previous toggle, flags the pending wallet payment and opens
     * the member search, whose confirm calls back into this method. With a member, the wallet
     * dialog gets the amount still due; a confirm with isClose true pays through useWalletPay, and
     * otherwise the toggle reverts.
     */
    private void member(Toggle oldValue) {
        isMemberWallet = true;
        this.isHybridPay(false);
        aboutPrice();

        if (memberInfoData != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayController.PANE_NAME).show();
            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }
            BrilezoController.<MemberPayController>getController(MemberPayController.class).initMemberInfoData(memberInfoData, shouldAmount.subtract(havePaid));
            BrilezoController.<MemberPayController>getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {

                @Override
                public void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose) {

                    if (isClose) {
                        useWalletPay(member, payAmount);
                        lfPayment.getTextField().setEditable(false);
                    } else if (oldValue != null && (((PayModelData) oldValue.getUserData()).getPayType().equals("free") || ((PayModelData) oldValue.getUserData()).getPayType().equals("wx"))) {
                        paymentGroup.getToggles().get(0).setSelected(true);
                    } else if (oldValue != null) {
                        oldValue.setSelected(true);
                    }
                }
            });
        } else {
            isUesMember = true;
            toggle = oldValue;
            onFindMember();
        }
    }

    /**
     * Books the whole due amount as one credit line for the chosen debtor. It is sent the same way
     * as checkout: through the refund dialog when money is owed back, otherwise after the
     * eat_checkout permission check.
     */
    private void creditCheckout(CreditUserData data) {//支付方式

        // Refuses an order with no items and nothing due or refundable.
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
        } else {

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(shouldAmount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            ActionCash actionCash = new ActionCash();
            actionCash.setCreditUrderId(data.getId());
            actionCash.setCouponType(1);
            actionCash.setCurDiscount(curDiscount);
            actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
            actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
            actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
            actionCash.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
            actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
            actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
            actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
            actionCash.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
            actionCash.setCashAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(cashAmount));
            actionCash.setUnionPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
            actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            actionCash.setThirdTallyAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
            actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
            actionCash.setPayModelData(curPayModelData);
            // An order without a table (id 0) sends a new, empty SubbranchTableData; in both cases
            // the first order is attached to the table data.
            SubbranchTableData tableData;
            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                tableData = cateSerializableManager.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
            } else {
                tableData = new SubbranchTableData();
            }
            tableData.setOrderInfoData(currOrderInfoDataList.get(0));
            actionCash.setTableData(tableData);
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            actionCash.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());

            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {//需要退款
                actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
                // The refund mode chosen in the dialog replaces the action's pay mode before
                // sending; the dialog lists the earlier trade's lines.
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
                BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {

                    @Override
                    public void onListening(PayModelData payModelData) {
                        actionCash.setPayModelData(payModelData);
                        sendCheckout(actionCash);
                    }
                });

                BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).show(cateSerializableManager.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId()).getTradeDetailList(), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));

            } else {

                if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                    sendCheckout(actionCash);
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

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
    }

    /**
     * Wraps the full checkout in a VoidCheckoutData inside a MemberPayData, together with an
     * ActionMemberPay for the amount the wallet dialog confirmed, and sends it with action 3011.
     * The trade line records shouldAmount as a single member-wallet payment.
     */
    private void useWalletPay(MemberInfoData member, BigDecimal payAmount) {

        OrderTradeData orderTradeData = new OrderTradeData();

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(shouldAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        tempOrderInfoDatas.addAll(currOrderInfoDataList);
        // The main printer IP comes from the user config, with an empty-string default.
        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        checkoutData.setMemberId(member.getId());
        checkoutData.setOrderTradeData(orderTradeData);
        checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
        checkoutData.setCouponType(1);
        checkoutData.setCurDiscount(curDiscount);
        checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
        checkoutData.setAllAmount(allAmount);
        checkoutData.setDiscountPrivilege(discountPrivilege);
        checkoutData.setCouponPrivilege(couponPrivilege);
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        checkoutData.setShouldAmount(shouldAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSerializableManager.getStaffAccount());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(memberInfoData);

        // Passes the trade id only when re-pay is ticked.
        if (chbRePay.isSelected()) {
            checkoutData.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }

        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
        actionMemberPay.setUsername(cateSerializableManager.getStaffAccount().getRealName());
        actionMemberPay.setTradeId(orderTradeData.getId());
        actionMemberPay.setUserAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());

        MemberPayData memberPayData = new MemberPayData();
        memberPayData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        memberPayData.setActionMemberPay(actionMemberPay);
        memberPayData.setCheckoutData(checkoutData);
        memberPayData.setOrderDetailDatas(currOrderInfoDataList.get(0).getOrderDetailDatas());

        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new BrilezoSocketData()
                        .setAction(3011)
                        .setData(memberPayData));
    }

    /**
     * Computes (100 - curDiscount) * base / 100, rounded half-up to cents. For example,
     * curDiscount 85 on a base of 123.45 gives 15 * 123.45 / 100 = 18.5175, stored as 18.52.
     */
    private void aboutDiscount() {
        discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Caps the union amount at shouldAmount minus havePaid; with 100 due, 30 paid and 80 typed, it
     * becomes 70.00. Cash is not counted in the cap. While a refund is pending, union payment is
     * forced to 0. Writing the capped text fires the payment listener again.
     */
    private void aboutUnion() {
        if (!lfPayment.getTextField().getText().toString().trim().isEmpty()) {
            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                if (unionPayAmount.compareTo(shouldAmount.subtract(havePaid)) > 0) {
                    unionPayAmount = shouldAmount.subtract(havePaid);
                    lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
                }
            } else {
                unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
            }
        }
    }

    /**
     * Applies the same cap and refund rule to thirdPayAmount.
     */
    private void aboutThrid() {
        if (!lfPayment.getTextField().getText().toString().trim().isEmpty()) {
            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                if (thirdPayAmount.compareTo(shouldAmount.subtract(havePaid)) > 0) {
                    thirdPayAmount = shouldAmount.subtract(havePaid);
                    lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
                }
            } else {
                thirdPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
            }
        }
    }

    /**
     * Rebuilds the pay-mode toggles from the cached pay modes.
     */
    private void setPayment() {
        flowPanePayment.getChildren().clear();
        // Iterates over a copy, because detaching a toggle removes it from the group's own list.
        for (Toggle oldToggle : new ArrayList<>(paymentGroup.getToggles())) {
            oldToggle.setToggleGroup(null);
        }
        if (payModelDatas != null) {
            payModelDatas.clear();
        }

        for (PayModelData payModelData : cateSerializableManager.getPayModelDataHashMap().values()) {
            // When the manager reports union pay as open, the union mode gets no toggle.
            if (cateSerializableManager.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                continue;
            }

            // Cash modes are inserted at the front, so toggle 0 is a cash mode.
            if (payModelData.getPayType().equals("cash")) {
                payModelDatas.add(0, payModelData);
            } else {
                payModelDatas.add(payModelData);
            }

        }

        for (PayModelData payModelData : payModelDatas) {
            ToggleButton toggleButton = new ToggleButton();
            toggleButton.setText(payModelData.getPayName());
            toggleButton.setToggleGroup(paymentGroup);
            toggleButton.setUserData(payModelData);

            // Selecting cash makes it the default mode.
            if (payModelData.getPayType().equals("cash")) {
                toggleButton.setSelected(true);
            }

            flowPanePayment.getChildren().add(toggleButton);
        }
    }

    /**
     * Final check after the confirm dialog. A free checkout needs a reason. Otherwise the due
     * amount must be at least zero and the money taken at least the due amount: 88.00 due with
     * 90.00 taken passes, while 80.00 taken shows an error.
     */
    private void checkAction() {
        if (isFree) {
            if (curDictReasonData != null) {
                freeOrder(curDictReasonData);
            } else {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_choice_free_order_reason"), 1);
            }
        } else if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1 && allPayAmount.compareTo(shouldAmount) > -1) {
            checkout();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
        }
    }

    /**
     * After confirmation, only an order without a trade is pre-checked out: the first order and
     * allAmount are sent with action 2158, and the screen returns to the main pane.
     */
    protected void preCheckout() {
        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckOutConfirmController.PANE_NAME).show();
        BrilezoController.<PreCheckOutConfirmController>getController(PreCheckOutConfirmController.class).setPreCheckOutConfirmListener(new PreCheckOutConfirmController.PreCheckOutConfirmListener() {

            @Override
            public void onListening() {
                if (currOrderInfoDataList.get(0).getTradeId() == 0) {

                    ActionPreCheckout actionPreCheckout = new ActionPreCheckout();
                    actionPreCheckout.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    actionPreCheckout.getOrderInfoDatas().add(currOrderInfoDataList.get(0));
                    actionPreCheckout.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));

                    BrilezoSocketMain.getInstance()
                            .getClient("cate")
                            .getWorker()
                            .writeJsonData(new BrilezoSocketData()
                                    .setAction(2158)
                                    .setData(actionPreCheckout));

                    CateAppManager.getInstance().go2MainPane();
                } else {
                    CateAppManager.getInstance().showToastDialogInRunnable("已经结账的订单不能进行预结账操作.", 1);
                }
            }
        });
    }

    /**
     * Zeroes the payments, discount and zero-off, and sets the coupon to allAmount so the items
     * are fully offset; repricing then recomputes shouldAmount. The trade line records allAmount
     * as free, the action uses coupon type 2, and sending needs eat_checkout.
     */
    protected void freeOrder(DictReasonData dictReasonData) {
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        thirdPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount;
        aboutPrice();

        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);

        // A non-empty remark is written into the first order before sending.
        if (!textAreaRemark.getText().trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
        }

        ActionCash actionCash = new ActionCash();
        actionCash.setCouponType(2);
        actionCash.setCurDiscount(curDiscount);
        actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
        actionCash.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
        actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
        actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
        actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
        actionCash.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        actionCash.setDictReasonData(dictReasonData);
        actionCash.setCashAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(cashAmount));
        actionCash.setUnionPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
        actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionCash.setThirdTallyAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
        actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionCash.setPayModelData(curPayModelData);
        SubbranchTableData tableData;
        if (currOrderInfoDataList.get(0).getTableId() != 0) {
            tableData = cateSerializableManager.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
        } else {
            tableData = new SubbranchTableData();
        }
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        actionCash.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());

        if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_checkout")) {
            sendCheckout(actionCash);
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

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

    /**
     * Builds trade lines from the split amounts and sends the ActionCash, through the refund
     * dialog when money is owed back.
     */
    protected void checkout() {
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
        } else {

            // Opens the cash box first when the user config switch is on.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_checkout_open_cash_box", false)) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            }

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            // Cash is recorded net of change, so 100.00 taken with 12.50 change records 87.50.
            // Each mode gets a line only when its amount is positive.
            if (cashAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType("cash");
                orderTradeDetailData.setCashType(1);
                orderTradeDetailData.setAmount(cashAmount.subtract(changeAmount));
                orderTradeDetailDatas.add(orderTradeDetailData);
            }
            if (unionPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType("union");
                orderTradeDetailData.setCashType(1);
                orderTradeDetailData.setAmount(unionPayAmount);
                orderTradeDetailDatas.add(orderTradeDetailData);
            }
            // The third-party line uses curPayModelData's pay type and is skipped when no tally
            // mode was used.
            if (thirdPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && curPayModelData != null) {
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType(curPayModelData.getPayType());
                orderTradeDetailData.setCashType(1);
                orderTradeDetailData.setAmount(thirdPayAmount);
                orderTradeDetailDatas.add(orderTradeDetailData);
            }

            if (!textAreaRemark.getText().trim().isEmpty()) {
                currOrderInfoDataList.get(0).setRemark(textAreaRemark.getText());
            }
            // Dine-in orders store the service fee computed by aboutPrice.
            if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                currOrderInfoDataList.get(0).setServerAmount(serverAmount);
            }
            ActionCash actionCash = new ActionCash();
            actionCash.setCouponType(1);
            actionCash.setCurDiscount(curDiscount);
            actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
            actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
            actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
            actionCash.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
            actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
            actionCash.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
            actionCash.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
            actionCash.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
            actionCash.setCashAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(cashAmount));
            actionCash.setUnionPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionPayAmount));
            actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            actionCash.setThirdTallyAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(thirdPayAmount));
            actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
            actionCash.setPayModelData(curPayModelData);
            SubbranchTableData tableData;
            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                tableData = cateSerializableManager.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
            } else {
                tableData = new SubbranchTableData();
            }
            tableData.setOrderInfoData(currOrderInfoDataList.get(0));
            actionCash.setTableData(tableData);
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            actionCash.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());

            if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {//需要退款
                actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
                BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {

                    @Override
                    public void onListening(PayModelData payModelData) {
                        actionCash.setPayModelData(payModelData);
                        sendCheckout(actionCash);
                    }
                });

                BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).show(cateSerializableManager.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId()).getTradeDetailList(), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));

            } else {

                if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                    sendCheckout(actionCash);
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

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
    }

    /**
     * Recomputes every derived amount and redraws the labels and the customer display. Callers
     * rely on it after any change to amounts, member, mode or hybrid state.
     */
    private void aboutPrice() {

        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                detailDatas.addAll(data.getOrderDetailDatas());
            }
        }

        // Reprices the detail rows at the member's level, or level 0 without a member, passing the
        // previous table id; the first order's table then becomes the previous table for the next
        // pass.
        if (memberInfoData != null) {
            CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, memberInfoData.getMemberLevelId(), currOrderInfoDataList.get(0).getTableId(), detailDatas, tableId);
        } else {
            CateAppManager.getInstance().getRestaurantWorker().productPriceData(currOrderInfoDataList, 0, currOrderInfoDataList.get(0).getTableId(), detailDatas, tableId);
        }

        tableId = currOrderInfoDataList.get(0).getTableId();
        this.listViewOrderDetails.refresh();

        // Writes the item-level coupon and discount totals into the first order.
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);

        // allAmount is taken again from the repriced rows, so member prices flow into every figure
        // below.
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);

        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        // Counts havePaid as money taken, so in a re-checkout the earlier income already covers
        // part of the due amount.
        allPayAmount = cashAmount.add(unionPayAmount).add(havePaid).add(thirdPayAmount);

        // Base amount for the member discount lookups: items plus freight, booking amount and
        // lowest difference, set to two decimals.
        BigDecimal amount = allAmount.add(currOrderInfoDataList.get(0).getFreight()).add(currOrderInfoDataList.get(0).getBookingAmount()).add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);

        discountPrivilege = discountPrivilege.subtract(memberDiscountPrivilege);

        // Builds the member-only discount label from four lookups, one each for Alipay, WeChat,
        // member wallet and cash.
        if (memberInfoData != null) {
            labelMemberDiscount.setManaged(true);
            labelMemberDiscount.setVisible(true);

            StringBuffer sb = new StringBuffer();

            ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
            for (OrderInfoData data : currOrderInfoDataList) {
                if (data.getOrderDetailDatas() != null) {
                    orderDeitalList.addAll(data.getOrderDetailDatas());
                }
            }

            int discountCount = 0;

            MarketDiscountData aliaDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(amount, memberInfoData.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), "alipay", orderDeitalList);
            if (aliaDiscount != null) {
                discountCount++;
                sb.append(String.format("支付宝-￥%s、", BrilezoUtilsBigDecimal.bigDecimal2String_2(aliaDiscount.getRealDiscountAmount())));
            }

            MarketDiscountData wxDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(amount, memberInfoData.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), "wx", orderDeitalList);

            if (wxDiscount != null) {
                discountCount++;
                sb.append(String.format("微信-￥%s、", BrilezoUtilsBigDecimal.bigDecimal2String_2(wxDiscount.getRealDiscountAmount())));
            }

            MarketDiscountData memberDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(amount, memberInfoData.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), "member_wallet", orderDeitalList);

            if (memberDiscount != null) {
                discountCount++;
                sb.append(String.format("会员钱包-￥%s、", BrilezoUtilsBigDecimal.bigDecimal2String_2(memberDiscount.getRealDiscountAmount())));
            }

            MarketDiscountData cashDiscount = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(amount, memberInfoData.getMemberLevelId(), currOrderInfoDataList.get(0).getModuleKey(), "cash", orderDeitalList);
            if (cashDiscount != null) {
                discountCount++;
                sb.append(String.format("现金-￥%s、", BrilezoUtilsBigDecimal.bigDecimal2String_2(cashDiscount.getRealDiscountAmount())));
            }

            // Prefixes the label and drops the trailing separator. With more than one hit, a note
            // is appended saying only one pay mode can be chosen.
            if (sb.length() > 0) {
                sb.insert(0, "会员专享：");

                if (discountCount > 1) {
                    sb.deleteCharAt(sb.length() - 1).insert(sb.length(), "(只能选一种支付方式)");
                } else {
                    sb.deleteCharAt(sb.length() - 1);
                }
            }

            // With all four hits, a line break goes in at four fifths of the text; a 60-character
            // label breaks before character 48.
            if (discountCount > 3) {
                sb.insert(sb.length() * 4 / 5, "\n");
            }

            labelMemberDiscount.setText(sb.toString());

            if (discountCount == 0) {
                labelMemberDiscount.setManaged(false);
                labelMemberDiscount.setVisible(false);
            }

            // A pay-mode member discount applies only outside hybrid mode and only for the
            // selected mode, floored to cents; other modes get none.
            memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            if (memberInfoData != null && checkBoxPay.isSelected() != true && selectPayModelData != null && selectPayModelData.getPayType().equals("cash")) {
                if (cashDiscount != null) {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(cashDiscount.getRealDiscountAmount());
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
            if (memberInfoData != null && checkBoxPay.isSelected() != true && selectPayModelData != null && selectPayModelData.getPayType().equals("member_wallet")) {
                if (memberDiscount != null) {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(memberDiscount.getRealDiscountAmount());
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
            if (memberInfoData != null && checkBoxPay.isSelected() != true && selectPayModelData != null && selectPayModelData.getPayType().equals("wx")) {
                if (wxDiscount != null) {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(wxDiscount.getRealDiscountAmount());
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
            if (memberInfoData != null && checkBoxPay.isSelected() != true && selectPayModelData != null && selectPayModelData.getPayType().equals("alipay")) {
                if (aliaDiscount != null) {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(aliaDiscount.getRealDiscountAmount());
                } else {
                    memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                }
            }
        } else {
            labelMemberDiscount.setManaged(false);
            labelMemberDiscount.setVisible(false);
        }

        // aboutDiscount rebuilds discountPrivilege from the percent, and the member pay-mode
        // discount is added on top, so both feed the service fee and shouldAmount.
        aboutDiscount();
        discountPrivilege = discountPrivilege.add(memberDiscountPrivilege);
        // The service fee is computed from allAmount, the first order's tea-seat amount and the
        // total of coupon and discount.
        serverAmount = OrderInfoData.getRealServerAmount(
                allAmount,
                OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()),
                couponPrivilege.add(discountPrivilege));

        // Dine-in example: 200 items, 20 discount, 10 coupon, no zero-off, 5 fee and no extras
        // give 175.00. Any module key other than eatIn or selfTake leaves shouldAmount unchanged.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            labelServerAmount.setManaged(true);
            labelServerAmount.setVisible(true);
            labelServer.setManaged(true);
            labelServer.setVisible(true);
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege)
                    .subtract(maLingPrivilege)
                    .add(serverAmount)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelServerAmount.setManaged(false);
            labelServerAmount.setVisible(false);
            labelServer.setManaged(false);
            labelServer.setVisible(false);
            shouldAmount = allAmount
                    .subtract(discountPrivilege)
                    .subtract(couponPrivilege)
                    .subtract(maLingPrivilege)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }
        // May round shouldAmount further and sets roundAmount; it returns the suffix shown beside
        // the payable amount.
        String ruleEnd = calculateShouldAmountByAccuracyType();

        // The coupon label shows the total reduction: coupon plus discount plus zero-off.
        labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(discountPrivilege).add(maLingPrivilege))));

        // Keeps only negative differences as a refund, so 120 due after 150 paid gives -30.
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        // Without a refund, change is money taken minus the due amount. With a refund, change is
        // money taken minus havePaid, which is the new money entered. Either way it is floored at
        // zero.
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }

        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        labelRefundAmount.setText(String.format(fmtRefundAmount, shouldRefund));

        // The payable label shows the due amount minus havePaid, floored at 0.00, followed by the
        // rounding suffix.
        labelPayableAmount.setText(String.format(fmtPayableAmount, shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : shouldAmount.subtract(havePaid), ruleEnd));
        lfChange.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        // The zero-off button shows the manual zero-off plus roundAmount whenever a manual
        // zero-off is set.
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? "自动抹零" : String.format("自动抹零(-%s元)", maLingPrivilege.add(roundAmount)));
        labelServerAmount.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, havePaid));

        setHybridPay();
        // The customer display lists items with a remaining count and package id 0, sorted.
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {

            @Override
            public void accept(OrderInfoData orderInfoData) {

                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                        if (orderDetailData.getPropertyText() != null && !orderDetailData.getPropertyText().isEmpty()) {
                            orderDetailData.getPropertyText().equals("null");
                        }
                        dualOrderDetailDatas.add(orderDetailData);
                        Collections.sort(dualOrderDetailDatas);
                    }

                }
            }
        });
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableName(), peopleCount, dualOrderDetailDatas);
        BigDecimal payableAmount = shouldAmount.subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        // The customer display shows the payable amount floored at zero, the money taken, the
        // total reduction and the change text.
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(discountPrivilege).add(maLingPrivilege)), lfChange.getTextField().getText().trim());
    }

    /**
     * Lists each used mode that has a non-zero amount. Member wallet is never listed, and every
     * mode other than cash and union shows the single thirdPayAmount.
     */
    private void setHybridPay() {
        flowPanePayway.getChildren().clear();
        for (PayModelData payModelData : paymentDatas) {
            Label label = new Label();
            if (payModelData.getPayType().equals("cash")) {
                if (cashAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                    label.setText(String.format("%s:%s元;", payModelData.getPayName(), cashAmount));
                    flowPanePayway.getChildren().add(label);
                }
            } else if (payModelData.getPayType().equals("union")) {
                if (unionPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                    label.setText(String.format("%s:%s元;", payModelData.getPayName(), unionPayAmount));
                    flowPanePayway.getChildren().add(label);
                }
            } else {
                if (!payModelData.getPayType().equals("member_wallet")) {
                    if (thirdPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) != 0) {
                        label.setText(String.format("%s:%s元;", payModelData.getPayName(), thirdPayAmount));
                        flowPanePayway.getChildren().add(label);
                    }
                }
            }
        }
    }

    /**
     * Outside hybrid mode, clears the cash, union and tally amounts so a single mode pays; a true
     * argument changes nothing.
     */
    private void isHybridPay(boolean isHybridPay) {
        if (!isHybridPay) {
            cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            unionPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            thirdPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
    }

    /**
     * Unlocks the payment field and clears every mode flag; it leaves the keypad target flags
     * untouched.
     */
    private void setPayway() {
        lfPayment.getTextField().setEditable(true);
        isCash = false;
        isFree = false;
        isMemberWallet = false;
        isThird = false;
        isUnion = false;
        isWx = false;
        isAliPay = false;

    }

    /**
     * Attaches the configured printer IP, shows a progress message and writes the action to the
     * "cate" client with action 2117.
     */
    private void sendCheckout(ActionCash actionCash) {

        actionCash.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        CateAppManager.getInstance().showMessageDialog("订单收银中");

        BrilezoSocketMain.getInstance()
                .getClient("cate")
                .getWorker()
                .writeJsonData(new BrilezoSocketData()
                        .setAction(2117)
                        .setData(actionCash));
    }

    /**
     * Refuses the scan when the "cate" worker is gone or nothing is due. The disconnect message
     * names WeChat for both scan modes.
     */
    protected void useWxOrAliPay(String text, String payType) {

        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            CateDialogHelper.getInstance().showToastDialog("与服务器的连接已经断开，不能进行微信支付！", 1);
            return;
        }

        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            return;
        }

        onlinePayWithIp(text, payType);
    }

    /**
     * Sends an ActionWxPay for both WeChat and Alipay, distinguished by payType and carrying the
     * scanned code. It shows the payment-status dialog before writing the action with code 2150.
     */
    protected void onlinePayWithIp(String text, String payType) {
        ActionWxPay actionWxPay = new ActionWxPay();
        actionWxPay.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        actionWxPay.setOrderInfoData(currOrderInfoDataList.get(0));
        actionWxPay.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));
        actionWxPay.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionWxPay.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionWxPay.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
        actionWxPay.setMaLingPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege.add(roundAmount)));
        actionWxPay.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount));
        actionWxPay.setChangeAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount));
        actionWxPay.setAccount(cateSerializableManager.getStaffAccount().getAccount());
        actionWxPay.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionWxPay.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionWxPay.setCurDiscount(curDiscount);
        actionWxPay.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());
        actionWxPay.setPayType(payType);
        actionWxPay.setCode(text);

        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
        BrilezoController.<OnlinePayStatusController>getController(OnlinePayStatusController.class).showPayInfo(actionWxPay);
        BrilezoController.<OnlinePayStatusController>getController(OnlinePayStatusController.class).initPaying();
        BrilezoSocketMain.getInstance()
                .getClient("cate")
                .getWorker()
                .writeJsonData(new BrilezoSocketData()
                        .setAction(2150)
                        .setData(actionWxPay));
    }

    /**
     * Rounds shouldAmount per the store's accuracy type and returns a label suffix. A code outside
     * "00" to "06" changes nothing and returns an empty string, as "00" does.
     */
    public String calculateShouldAmountByAccuracyType() {

        String rule = "";

        BigDecimal oldShouldAmount = shouldAmount;

        switch (cateSerializableManager.getSubbranchSettingData().getAccuracyType()) {
            case "00"://精准
                rule = "";
                break;
            case "01"://四舍五入(到角、隐藏分，比如：3.55->3.6)
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "02"://近位取整(到角、隐藏分，比如：3.51->3.6)
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            case "03"://舍尾取整(到角、隐藏分，比如：3.55->3.5)
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 1, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
            case "04"://四舍五入(到元、隐藏角和分，比如：3.55->4)
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_HALF_UP);
                rule = "(四舍五入 %s元)";
                break;
            case "05"://近位取整(到元、隐藏角和分，比如：3.51->4)
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_UP);
                rule = "(近位取整 %s元)";
                break;
            // Drops the jiao and fen toward zero; for example, 3.99 becomes 3.
            case "06":
                shouldAmount = shouldAmount.divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 0, BigDecimal.ROUND_DOWN);
                rule = "(舍尾取整 %s元)";
                break;
        }

        // roundAmount is positive when rounding went down and negative when it went up.
        roundAmount = oldShouldAmount.subtract(shouldAmount);

        if (rule.isEmpty()) {
            return rule;
        }

        // Shows the adjustment as a signed amount. Mode "04" turns 12.50 into 13, giving +0.50;
        // mode "03" turns 12.57 into 12.5, giving -0.07.
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);

        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        } else {
            return String.format(rule, amount);
        }
    }

    public boolean isTakeself() {
        return isTakeself;
    }

    /**
     * Callers set this before showing the pane, so that back leads to the self-take list.
     */
    public void setTakeself(boolean isTakeself) {
        this.isTakeself = isTakeself;
    }

    /**
     * Self-take returns to the self-take order list and clears the flag, so the next visit
     * defaults to the main pane.
     */
    @FXML
    public void onBcak() {

        if (isTakeself) {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            isTakeself = false;
        } else {
            CateAppManager.getInstance().go2MainPane();
        }
    }

    /**
     * Only when online method is not 1: keeps the member through the refresh that follows and
     * opens the order-info dialog for the first order.
     */
    private void editOrderInfo() {
        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() != 1) {
            isClearMember = false;
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            BrilezoController.<CheckoutOrderInfoController>getController(CheckoutOrderInfoController.class).setOrderInfo(currOrderInfoDataList.get(0));
        }
    }

    /**
     * Reached through FXML; edits the order only for dine-in orders.
     */
    @FXML
    public void onOrderInfo() {
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            editOrderInfo();
        }
    }

    /**
     * Cancels dishes and keeps the member through the refresh that follows; cancelling the
     * fast-food dialog re-arms member clearing. It needs eat_product_cancel, and otherwise another
     * staff member can authorise. Online method 1 uses goCancelDish, and other modes use the
     * fast-food return dialog.
     */
    @FXML
    public void onFoodBack() {
        isClearMember = false;
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_cancel")) {
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                goCancelDish();
            } else {
                CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
                BrilezoController.<FastFoodBackController>getController(FastFoodBackController.class).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {

                    @Override
                    public void onCancel() {
                        isClearMember = true;
                    }
                });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_cancel")) {

                        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                            goCancelDish();
                        } else {
                            CateDialogHelper.getInstance().loadDialogDataUrl(FastFoodBackController.PANE_NAME).show();
                            BrilezoController.<FastFoodBackController>getController(FastFoodBackController.class).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {

                                @Override
                                public void onCancel() {
                                    isClearMember = true;
                                }
                            });
                        }
                    } else {
                        //无退菜权限
                        CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Offers every detail row that still has a count for return. When none is left, it shows a tip
     * instead.
     */
    private void goCancelDish() {

        selectedDataCouldActionList.clear();
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }

        if (selectedDataCouldActionList.size() > 0) {

            // Sets action code 4 on the manager before the return dialog opens.
            cateSerializableManager.setActionCode(4);
            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailReturnController.PANE_NAME).show();
            BrilezoController.<OrderDetailReturnController>getController(OrderDetailReturnController.class).setDataList(selectedDataCouldActionList);
            BrilezoController.<OrderDetailReturnController>getController(OrderDetailReturnController.class).setConfirmListener(new OrderDetailReturnController.ConfirmListener() {

                @Override
                public void onConfirm() {
                    // After the dialog, rows whose applied cancel count is above zero are sent
                    // with the orders and the first order's table using action 2123; if there are
                    // none, nothing is sent.
                    cancelDetailDataList.clear();
                    for (OrderDetailData orderDetailData : selectedDataCouldActionList) {
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);
                        }
                    }
                    if (cancelDetailDataList.size() > 0) {
                        ActionOperateOrder actionOperateOrder = new ActionOperateOrder();
                        actionOperateOrder.setTableData(cateSerializableManager.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()));
                        actionOperateOrder.getOrderDetailDataList().addAll(cancelDetailDataList);
                        actionOperateOrder.getOrderInfoDataList().addAll(currOrderInfoDataList);
                        BrilezoSocketMain.getInstance()
                                .getClient("cate")
                                .getWorker()
                                .writeJsonData(new BrilezoSocketData()
                                        .setAction(2123)
                                        .setData(actionOperateOrder));
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_emty_to_return"), 1);
        }
    }

    /**
     * Pre-checkout needs eat_pre_order; otherwise another staff member can authorise.
     */
    @FXML
    public void onPrint() {

        if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_pre_order")) {
            preCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_pre_order")) {
                        preCheckout();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * On-screen keypad. The buffer starts from the target field's text, each key edits it, and the
     * result is written back to the same field. The field's listener then validates it, so "12.."
     * is rejected and the previous text returns.
     */
    public void setButtonClick(ActionEvent btn) {

        if (discount) {
            keyboardValue = lfDiscount.getTextField().getText().trim();
        } else if (coupon) {
            keyboardValue = lfCoupon.getTextField().getText().trim();
        } else if (pay) {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // The full key fills the rest of the due amount for the current mode, floored at 0.00.
        // With 100 due and 30 paid by union in cash mode, it fills 70.00.
        if (button == btnKeyFull) {
            if (isCash) {
                lfPayment.getTextField().setText(shouldAmount.subtract(unionPayAmount).subtract(thirdPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(unionPayAmount).subtract(thirdPayAmount).subtract(havePaid)));
            } else if (isUnion) {
                lfPayment.getTextField().setText(shouldAmount.subtract(cashAmount).subtract(thirdPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(cashAmount).subtract(thirdPayAmount).subtract(havePaid)));
            } else if (isThird) {
                lfPayment.getTextField().setText(shouldAmount.subtract(cashAmount).subtract(unionPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(cashAmount).subtract(unionPayAmount).subtract(havePaid)));
            }
        } else if (button == btnCommit) {
            // Commit is ignored within 3000 ms of the last accepted press. After that it checks
            // for an empty order, requires a payment entry unless the order is free, applies the
            // staff-limit approval, then runs goCheckout.
            if (System.currentTimeMillis() - currentTime > 3000) {
                currentTime = System.currentTimeMillis();
                if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && count == 0) {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                } else {
                    if (!isFree && lfPayment.getTextField().getText().isEmpty()) {
                        CateDialogHelper.getInstance().showToastDialog("应付金额不能为空", 1);
                        return;
                    }
                    if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                            || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(CateSerializableManager.getInstance().getStaffAccount().getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {
                        CateDialogHelper.getInstance().showConfirmDialog("您权限不足，是否申请授权？", new Consumer<ButtonType>() {

                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                                    BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                                        @Override
                                        public void onConfirm(StaffAccountData staffAccountData) {
                                            if ((BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1 && !lfDiscount.getTextField().getText().trim().isEmpty())
                                                    || (BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getTextField().getText().trim()).compareTo(staffAccountData.getOrderMaxCoupon()) == 1 && !lfCoupon.getTextField().getText().trim().isEmpty())) {
                                                CateDialogHelper.getInstance().showToastDialog("您的权限不足", 1);
                                            } else {
                                                goCheckout();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        goCheckout();
                    }
                }
            }
        } else if (button == btnPoint) {
            // Appends a dot; the field listener rejects a second dot or a third decimal.
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else if (button == btnOpenCash) {
            // Opening the cash box needs eat_open_cash_box; otherwise another staff member can
            // authorise.
            if (cateSerializableManager.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {
                CateAppManager.getInstance().getCatePrinterManager().openCashBox();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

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
        } else {
            // Any other button appends its own text, which means the digit keys.
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        // Scan, wallet and free modes keep the payment field out of the keypad's reach.
        if (discount) {
            lfDiscount.getTextField().setText(keyboardValue.trim());
        } else if (coupon) {
            lfCoupon.getTextField().setText(keyboardValue.trim());
        } else if (pay) {
            if (!isFree && !isWx && !isAliPay && !isMemberWallet) {
                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }
    }

    /**
     * For a non-free order, a negative due amount or money taken below it shows an error.
     * Otherwise the confirm dialog opens, and confirming runs checkAction, which checks again.
     */
    private void goCheckout() {
        if ((!isFree) && (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) <= -1 || allPayAmount.compareTo(shouldAmount) <= -1)) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();
            // A re-checkout shows the due amount and money taken net of havePaid, so only the new
            // part appears.
            if (currOrderInfoDataList.get(0).getTradeId() == 0) {
                BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, null);
            } else {
                BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, null);
            }
            BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {

                @Override
                public void onListening() {
                    checkAction();
                }
            });
        }
    }

    /**
     * Clears the keypad target and the highlight on all three fields.
     */
    private void setAllNotFocused() {
        discount = false;
        coupon = false;
        pay = false;

        lfDiscount.getTextField().getStyleClass().removeAll(Arrays.asList("text-field-foused"));
        lfCoupon.getTextField().getStyleClass().removeAll(Arrays.asList("text-field-foused"));
        lfPayment.getTextField().getStyleClass().removeAll(Arrays.asList("text-field-foused"));
    }

    /**
     * No re-checkout, or re-checkout with re-pay, enables every mode; re-checkout without re-pay
     * enables only cash and union. It casts each toggle to ToggleButton, which is what setPayment
     * creates.
     */
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay) {
        for (Toggle tgPayMent : paymentGroup.getToggles()) {
            PayModelData payData = (PayModelData) tgPayMent.getUserData();
            if (isRechcekout) {
                if (isRePay) {
                    ((ToggleButton) tgPayMent).setDisable(false);
                    continue;
                }

                if (payData.getPayType().equals("cash") || payData.getPayType().equals("union")) {
                    ((ToggleButton) tgPayMent).setDisable(false);
                } else {
                    ((ToggleButton) tgPayMent).setDisable(true);
                }
            } else {
                ((ToggleButton) tgPayMent).setDisable(false);
            }
        }
    }

    /**
     * Reached through FXML; fills the rest of the due amount in the same way as the keypad's full
     * key.
     */
    @FXML
    public void onFull() {

        if (isCash) {
            lfPayment.getTextField().setText(shouldAmount.subtract(unionPayAmount).subtract(thirdPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(unionPayAmount).subtract(thirdPayAmount).subtract(havePaid)));
        } else if (isUnion) {
            lfPayment.getTextField().setText(shouldAmount.subtract(cashAmount).subtract(thirdPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(cashAmount).subtract(thirdPayAmount).subtract(havePaid)));
        } else if (isThird) {
            lfPayment.getTextField().setText(shouldAmount.subtract(cashAmount).subtract(unionPayAmount).subtract(havePaid).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(cashAmount).subtract(unionPayAmount).subtract(havePaid)));
        }
    }

    /**
     * With a member already chosen, a confirmed prompt runs startRepeat, which drops the member
     * unless isClearMember is false, and then reopens the search. Otherwise the search opens
     * directly. A chosen member is applied, and a pending wallet payment continues through
     * member(toggle). Closing the search reverts the toggle, to the first toggle when it was free
     * or WeChat.
     */
    @FXML
    public void onFindMember() {

        if (memberInfoData != null) {
            CateDialogHelper.getInstance().showConfirmDialog("已经查找到相应会员数据了，继续将会清除之前查找会员的数据以及优惠信息，是否继续？", new Consumer<ButtonType>() {

                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        startRepeat();
                        CateDialogHelper.getInstance().loadDialogDataUrl(FindMemberInfoController.PANE_NAME).show();
                        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).show(shouldAmount, currOrderInfoDataList);
                        BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).setFindMemberInfoConfirmListener(new FindMemberInfoController.FindMemberInfoConfirmListener() {

                            @Override
                            public void onFindMemberInfoConfirm(MemberInfoData memberInfoData, boolean isClose) {
                                if (!isClose) {
                                    setMember(memberInfoData);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(FindMemberInfoController.PANE_NAME).show();
            BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).show(shouldAmount, currOrderInfoDataList);
            BrilezoController.<FindMemberInfoController>getController(FindMemberInfoController.class).setFindMemberInfoConfirmListener(new FindMemberInfoController.FindMemberInfoConfirmListener() {

                @Override
                public void onFindMemberInfoConfirm(MemberInfoData memberInfoData, boolean isClose) {
                    if (!isClose) {
                        setMember(memberInfoData);
                        if (isUesMember && toggle != null) {
                            member(toggle);
                        }
                        isUesMember = false;
                    } else {
                        if (toggle != null && (((PayModelData) toggle.getUserData()).getPayType().equals("free") || ((PayModelData) toggle.getUserData()).getPayType().equals("wx"))) {
                            paymentGroup.getToggles().get(0).setSelected(true);
                        } else if (toggle != null) {
                            toggle.setSelected(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the member and reprices, so member-level prices and member discounts apply at once.
     */
    private void setMember(MemberInfoData memberInfoData) {
        this.memberInfoData = memberInfoData;

        aboutPrice();
    }

    /**
     * Keeps the given table only when it differs from the first order's table; the next aboutPrice
     * passes it to productPriceData and then replaces it.
     */
    public void setTableId(long originalTableId) {
        if (originalTableId != currOrderInfoDataList.get(0).getTableId()) {
            tableId = originalTableId;
        }
    }
}
