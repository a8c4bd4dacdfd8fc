/*
 * Runs a point-of-sale checkout screen for one or more orders held in currOrderInfoDataList, whose
 * first entry is the main order. onCreate wires the payment flow cells once. onStartRepeat resets
 * state whenever the shared manager flags a refresh, then showData rebuilds totals from the order
 * lines and calls aboutPrice. aboutPrice recomputes every discount, the rounding, the service fee,
 * shouldAmount, change and refund, and almost every user action ends by calling it again.
 * paidDataMap holds the amount recorded per pay type and, added to havePaid from an earlier trade,
 * gives allPayAmount. Cash-like entries, scanned wx/alipay codes, member wallet, credit and free
 * settlement each end in a JSON message written to the "cate" socket client. Those messages are
 * gated by permission strings and chained through dialog listener callbacks.
 */
package info.brilezo.extention.controller.checkout;
import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.extention.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.extention.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.CheckoutRemarkController;
import info.brilezo.extention.controller.dialog.ChooseRefundMethod;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.MemberPayController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.OrderDetailReturnController;
import info.brilezo.extention.controller.dialog.PackagePaneController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.extention.controller.dialog.ProductPriceWarnController;
import info.brilezo.extention.controller.dialog.ReadCardController;
import info.brilezo.extention.controller.dialog.ScanCodeFindCardController;
import info.brilezo.extention.controller.dialog.ScanCodeFindMemberController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.controller.dialog.VerifyCouponsController;
import info.brilezo.extention.controller.flowcell.CheckoutPaymentController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionGetCoupons;
import info.brilezo.extention.model.data.ActionMemberPay;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.ActionVerifyCard;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.MemberPayData;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.CardInfoData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CouponsData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import static info.brilezo.frame.utils.BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;


/**
  * 结账界面
  *
 */
public class CheckoutController extends BrilezoController {

	public static String PANE_NAME = "checkout/checkout";
	/**
	 * Values returned by getProductType: 0 while the ordered-products tab is selected, 1 while the
	 * canceled-products tab is selected.
	 */
	public static int PRODUCT_TYPE_ORDERED = 0;
	public static int PRODUCT_TYPE_CANCELED = 1;

	/**
	 * Label showing today's date. Its FXML text is captured in onCreate and used as the
	 * String.format pattern for that date.
	 */
	@FXML
	private Label lbCheckOutTime;
	/**
	 * Holds the checkout-time label's original FXML text, captured in onCreate before any setText.
	 * showData formats into it each time; without the copy, the pattern would be lost after the
	 * first refresh.
	 */
	private String fmtCheckOutTime;
	// 单据信息
	@FXML
	private GridPane gridPaneOrderInfo;
	@FXML
	private Label labelTableName;
	@FXML
	private Label labelEatCount;
	@FXML
	private Label labelOrderNum;
	@FXML
	private Label labelOrderTime;
	/**
	 * The fmt* fields are all pattern strings taken from the matching labels' initial text in
	 * onCreate. Each refresh passes them to String.format, so the label text itself is never
	 * reused as a pattern.
	 */
	private String fmtEatCount;
	private String fmtOrderNum;
	private String fmtOrderTime;
	@FXML
	private ImageView imageEdit;

	// 产品列表
	@FXML
	private ImageView imageNotData;
	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbCanceledProduct;
	/**
	 * Groups the ordered and canceled tabs so only one is selected. The listener in onControl
	 * reselects the old toggle when the user clicks the active one, so the group never ends up
	 * empty.
	 */
	private ToggleGroup productGroup;
	//商品列表
	@FXML
	private ListView<OrderDetailData> listViewProduct;
	/**
	 * Backing list of listViewProduct, rebuilt by initProduct according to the selected tab.
	 * initCardInfo also scans it, so the cash-coupon product check sees only what the current tab
	 * shows.
	 */
	private ObservableList<OrderDetailData> orderDetailDatas;
	@FXML
	private Label labelAllAmount;
	@FXML
	private Label labelServer;
	@FXML
	private Label labelGiftCount;
	@FXML
	private Label labelCouponAmount;
	@FXML
	private Label labelPaidAmount;
	@FXML
	private Label labelRefundAmount;
	/**
	 * Formatting patterns for the summary labels. aboutPrice fills them with two-decimal strings
	 * from BrilezoUtilsBigDecimal.bigDecimal2String_2.
	 */
	private String fmtGiftCount;
	private String fmtAllAmount;
	private String fmtServerAmount;
	private String fmtCouponAmount;
	private String fmtPayableAmount;
	private String fmtPaidAmount;
	private String fmtRefundAmount;
	// 会员信息
	@FXML
	private ToggleButton tbMemberCard;
	@FXML
	private ToggleButton tbMemberPhone;
	@FXML
	private ToggleButton tbMemberSwipingCard;
	@FXML
	private ToggleButton tbMemberWxScan;
	/**
	 * Selects how a member is looked up: by card number, phone, card reader or scan. The listener
	 * in onControl resets the input field and prompt whenever the selection changes.
	 */
	private ToggleGroup memberGroup;
	//手机号输入
	@FXML
	private BrilezoFieldInteger lfMemberNum;
	@FXML
	private Label lbSwipingCardText;
	@FXML
	private Label lbMemberLevel;
	@FXML
	private Label lbMemberName;
	@FXML
	private Label lbMemberCardNum;
	@FXML
	private Label lbMemberPhone;
	@FXML
	private Label lbMemberPoint;
	@FXML
	private Label lbMemberBalance;
	@FXML
	private Label lbMemberLevelName;
	@FXML
	private ListView<MarketDiscountData> lvMemberInfo;
	/**
	 * Market discounts for the found member's level, filled by initMarketDiscount and shown in
	 * lvMemberInfo.
	 */
	private ObservableList<MarketDiscountData> marketDiscountDatas;
	@FXML
	private CheckBox cbUseMember;

	@FXML
	private HBox hboxReCheckout;
	@FXML
	private CheckBox chbRePay;

	// 支付方式
	@FXML
	private FlowPane flowPanePayment;
	//保存当前的 payModel 的list
	private BrilezoFlowCellManager<PayModelData> flowCellManager;
	@FXML
	private Label labelPayableAmount;
	@FXML
	private Label labelRule;
	@FXML
	private CheckBox checkboxInvoice;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	@FXML
	private Label lbNeedPay;
	@FXML
	private Label lableChange;
	/**
	 * Patterns for the "still to pay" and "change" labels, taken from their initial text in
	 * onCreate.
	 */
	private String lbNeedPayText;
	private String lableChangeText;
	// 操作
	@FXML
	private Button btnPoint;
	@FXML
	private Button btnDel;
	@FXML
	private Button btnFull;
	@FXML
	private Button btnCheckout;

	// 变量
	private String keyboardValue = "";
	private boolean isMemberFocus = false; //用来判断虚拟键盘是输入会员手机号还是找零
	private boolean isPayMemtFocus = false;//判断光标是否在实收金额输入状态
	//保存 paymodel 的list
	private ArrayList<PayModelData> payModelDatas;
	private PayModelData curPayModelData = null;//当前使用的支付方式
	/**
	 * selectOLdPayModel and the hybrid refusal path in the click handler restore this value. When
	 * it is one of the dialog-driven types, they fall back to payModelDatas.get(0).
	 */
	private PayModelData curPayModelDataTemp = null;//上一次支付方式
	//登录人data
	private CateSerializableManager cateSM;
	/**
	 * 餐桌，子订单
	 */
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private ResourceBundle rb;
	@FXML
	private Button buttonMoling;
	@FXML
	private Button btnPreCheckout;
	/* 以下为结账需要的变量 */
	private int count = 0;//次数
	/**
	 *  上次点击结算的时间，3秒内只能点击一次结算
	 */
	private long currentTime = 0;
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -合计金额
	private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -计算折扣时用于计算的基数
	/**
	 * Whole-order discount as a percentage out of 100, where 100 means no discount.
	 * curMemberDiscount and curCardDiscount are factors near 1. The product of the three, rounded
	 * to an integer, is sent as the order's discount; for example 90 × 0.9 × 1 = 81.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");//当前折扣
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//折扣优惠
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -优惠券优惠
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//自动抹零
	private BigDecimal roundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -舍零金额
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -应收金额
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -找零金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -实收金额
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -服务费
	private BigDecimal memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -会员折扣优惠金额
	private BigDecimal cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -会员卡折扣优惠金额
	private BigDecimal cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -会员优惠劵优惠金额
	private BigDecimal curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // -选中的价格折扣
	private BigDecimal curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1"); // -选中的会员卡折扣
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//混合支付已经收的钱
	private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//混合支付已经收的钱的临时变量
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//应退金额
	private String remark = "";
	//操作会员信息
	private MemberInfoData payMember;
	/**
	 * Keys are pay types such as "cash", "wx", "alipay", "member_wallet" and "credit". The payment
	 * text listener keeps only positive amounts here and removes a key when its amount drops to
	 * zero or below.
	 */
	private HashMap<String, BigDecimal> paidDataMap;//支付数据map，用于管理混合支付目前为止记录的各种明细
	/**
	 * True when the main order already has a trade id, meaning it was checked out before and is
	 * being settled again.
	 */
	private boolean isRecheckout = false;
	/**
	 * Debtor chosen in FindDebtorController. checkout turns a "credit" entry into a
	 * CreditRecordData for this user.
	 */
	private CreditUserData curCreditUser;
	/**
	 * Parsed from the main order's paidInfo JSON, or built by addPayType. While it is non-null,
	 * earlier wx, alipay or wallet payments are replayed into paidDataMap, and hybrid mode is
	 * forced on and locked.
	 */
	private PaidInfoData curPaidInfo;//当前已付款信息
	/**
	 * Chooses where onBcak returns: the self-order list when true, otherwise the main pane. onBcak
	 * clears it after use.
	 */
	private boolean isTakeself = false;
	private int peopleCount = 0;
	/**
	 * Flattened lines of all orders, collected by showData. goCancelDish picks the lines that
	 * still have a count from it.
	 */
	private ArrayList<OrderDetailData> orderDetailDataArrayList;
	private ArrayList<OrderDetailData> selectedDataCouldActionList;
	private ArrayList<OrderDetailData> cancelDetailDataList;
/*------------------------以上是结账得到的数据--------------------------------*/
/*------------------------以下是界面元素--------------------------------*/
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private Button btnClearPayModel;

	@FXML
	private Button btnReMember;

	/**
	 * One-shot flag. aboutPrice clears it before asking the restaurant worker to re-check product
	 * price rules, so the re-check runs at most once per setting.
	 */
	private boolean isRefreshProductPrice = false;// 是否刷新价格

	@FXML
	private FlowPane flowPaneCoupon;
	@FXML
	private Button buttonMainLeft;
	@FXML
	private Button buttonMainRight;
	@FXML
	private Button btnCleaPaperCoupon;
	private PageBean couponPageBean;
	/**
	 * Current page of the paper-coupon pager, starting at 1 and moved by mainLeft and mainRight.
	 */
	private int curCouponPage = 1;
	private ArrayList<CouponData> couponDatas;
	@FXML
	private VBox vbPaperCoupon;

	@Override
	protected void onCreate() {
		// Builds all per-screen collections and captures the label patterns once. Later code only
		// clears and refills these collections, never replaces them.
		doWithScreenSize();
		couponDatas = new ArrayList<>();
		orderDetailDataArrayList = new ArrayList<>();
		selectedDataCouldActionList = new ArrayList<>();
		cancelDetailDataList = new ArrayList<>();
		rb = CateAppManager.getInstance().getResourceBundle();
		cateSM = CateSerializableManager.getInstance();
		orderDetailDatas = FXCollections.observableArrayList();
		marketDiscountDatas = FXCollections.observableArrayList();
		currOrderInfoDataList = new ArrayList<OrderInfoData>();
		// The pattern strings must be read here, before showData or aboutPrice overwrite the
		// labels' text.
		fmtCheckOutTime = lbCheckOutTime.getText();
		fmtEatCount = labelEatCount.getText();
		fmtOrderNum = labelOrderNum.getText();
		fmtOrderTime = labelOrderTime.getText();
		fmtGiftCount = labelGiftCount.getText();
		fmtAllAmount = labelAllAmount.getText();
		fmtCouponAmount = labelCouponAmount.getText();
		fmtPayableAmount = labelPayableAmount.getText();
		fmtServerAmount = labelServer.getText();
		lbNeedPayText = lbNeedPay.getText();
		lableChangeText = lableChange.getText();
		fmtPaidAmount = labelPaidAmount.getText();
		fmtRefundAmount = labelRefundAmount.getText();
		// 产品列表选择
		productGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(productGroup);
		tbCanceledProduct.setToggleGroup(productGroup);
		// 会员信息选择
		memberGroup = new ToggleGroup();
		tbMemberCard.setToggleGroup(memberGroup);
		tbMemberPhone.setToggleGroup(memberGroup);
		tbMemberSwipingCard.setToggleGroup(memberGroup);
		tbMemberWxScan.setToggleGroup(memberGroup);
		// 支付方式管理器
		payModelDatas = new ArrayList<PayModelData>();
		paidDataMap = new HashMap<>();
		// Each click on a pay-mode cell runs this handler. It changes the selection, reloads the
		// amount field, and then either recomputes prices or opens the dialog flow for that pay
		// type.
		flowCellManager = new BrilezoFlowCellManager<PayModelData>(
				flowPanePayment, "flowcell/checkout_payment",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// The cell's controller is stored as the node's userData; it gives the
						// PayModelData the cell shows.
						CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event
								.getSource()).getUserData();
						// aboutPaymentStatus sets disable flags, for example limiting a
						// re-checkout to cash and union, and clicks on disabled types are ignored
						// here.
						if (controller.getItem().isDisable()) {
							return;
						}
						// Keeps the previous selection so a cancelled dialog or a refused hybrid
						// entry can return to it.
						if (curPayModelData != null) {
							curPayModelData.setSelected(false);
							curPayModelDataTemp = curPayModelData;
						}
						curPayModelData = controller.getItem();
						curPayModelData.setSelected(true);

						// 当前支付方式显示
						initPayModel();
						// LabelFieldPane值
						if (curPayModelData != null) {
							lfPayment.setLabelTitleText(String.format("%s: ",
									curPayModelData.getPayName()));
						}
						// In hybrid mode, a type that isNotAdaptHybridPay rejects is not taken:
						// the previous selection comes back, or the first pay model if the
						// previous one is also rejected, and the field shows that type's recorded
						// amount.
						if (checkBoxPay.isSelected()
								&& isNotAdaptHybridPay(curPayModelData)) {
							if (curPayModelDataTemp != null) {
								if (curPayModelData != null) {
									curPayModelData.setSelected(false);
								}
								if (isNotAdaptHybridPay(curPayModelDataTemp)) {
									curPayModelDataTemp = payModelDatas.get(0);
								}
								curPayModelDataTemp.setSelected(true);
								curPayModelData = curPayModelDataTemp;
								initPayModel();
								// 文本框的值判断
								if (paidDataMap.containsKey(curPayModelData
										.getPayType())) {
									lfPayment
											.getTextField()
											.setText(
													paidDataMap
															.get(curPayModelData
																	.getPayType())
															.compareTo(
																	BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
															: BrilezoUtilsBigDecimal
																	.bigDecimal2String_2(paidDataMap
																			.get(curPayModelData
																					.getPayType())));
									lfPayment.getTextField().selectEnd();
								} else {
									lfPayment.getTextField().clear();
								}
							}
							return;
						}
						// 文本框的值判断
						if (paidDataMap.containsKey(curPayModelData.getPayType())) {
							lfPayment
									.getTextField()
									.setText(
											paidDataMap
													.get(curPayModelData
															.getPayType())
													.compareTo(
															BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ? ""
													: BrilezoUtilsBigDecimal
															.bigDecimal2String_2(paidDataMap
																	.get(curPayModelData
																			.getPayType())));
						} else {
							lfPayment.getTextField().clear();
						}
						lfPayment.getTextField().requestFocus();// 焦点定位到输入框里
						lfPayment.getTextField().selectEnd();
						// resetPayway makes the amount field editable again; a completed scan
						// payment had locked it.
						resetPayway();// 判断设置支付方式是否可用
						// When hybrid mode is off, this clears the field and paidDataMap, so
						// switching pay type in single mode drops amounts entered under the
						// earlier type.
						isHybridPay(checkBoxPay.isSelected());
						switch (curPayModelData.getPayType()) {
						// isCombine is set by initPayModel when wx and alipay share one cell; a
						// combined cell opens the scan dialog that accepts either code.
						case "wx": {
							if (curPayModelData.isCombine()) {
								wxOrAlipay();
							} else {
								wx();
							}
							break;
						}
						case "alipay": {
							// When IsUseAlipay is 0, "alipay" is treated as a manually keyed
							// amount like cash: the field is refilled and no scan dialog is
							// opened.
							if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
								lfPayment
										.getTextField()
										.setText(
												getCurPayAmount(curPayModelData));
								if (!paidDataMap.containsKey(curPayModelData
										.getPayType())) {// 之前是否使用过
									// 是否此时应收金额为0
									if (!lfPayment.getTextField().getText()
											.trim().isEmpty()
											&& BrilezoUtilsBigDecimal
													.getBigDecimal(
															lfPayment
																	.getTextField()
																	.getText()
																	.trim())
													.compareTo(
															BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
										paidDataMap.put(curPayModelData
												.getPayType(), curPayModelData
												.getPayAmount());
									}
								}
								return;
							}
							if (curPayModelData.isCombine()) {
								wxOrAlipay();
							} else {
								alipay();
							}
							break;
						}
						case "member_wallet": {
							// The wallet is refused when nothing is outstanding; for example
							// shouldAmount 50 with havePaid 50 gives 0, so a toast appears and the
							// previous type is reselected.
							if (shouldAmount.subtract(havePaid).compareTo(
									BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) != 1) {
								CateDialogHelper
										.getInstance()
										.showToastDialog("应付金额为零，不能使用会员钱包支付", 1);
								selectOLdPayModel();
								return;
							}
							member();
							break;
						}
						case "credit": {
							// aboutPrice runs first so shouldAmount is current before the debtor
							// is chosen. Confirm continues to creditCheckout; cancel reselects the
							// previous type.
							aboutPrice();
							CateDialogHelper
									.getInstance()
									.loadDialogDataUrl(
											FindDebtorController.PANE_NAME)
									.show();
							FindDebtorController
									.getController(FindDebtorController.class)
									.setConfirmListener(new FindDebtorController.ConfirmListener() {
										@Override
										public void onConfirm(
												CreditUserData data) {
											curCreditUser = data;
											creditCheckout(curCreditUser);
										}

										@Override
										public void onCancel() {
											selectOLdPayModel();
										}
									});
							break;
						}
						case "free": {
							// 免单的权限验证
							if (paidDataMap.size() > 0) {
								selectOLdPayModel();

								if (paidDataMap.get("wx") != null
										|| paidDataMap.get("member_wallet") != null
										|| paidDataMap.get("credit") != null
										|| (cateSM.getSubbranchSettingData()
												.getIsUseAlipay() == 1)
										&& paidDataMap.get("alipay") != null) {
									CateDialogHelper
											.getInstance()
											.showWaringDialog(
													"您已经选择了其他的线上支付方式，不可用免单!");
									return;
								}
								CateDialogHelper
										.getInstance()
										.showWaringDialog(
												"您已经使用了其他的支付方式，请进行消除再进行免单!");
								return;
							}
							// 权限验证
							if (cateSM.getStaffAccount().getPermissionList()
									.contains("eat_order_free")) {
								free();
								return;
							}
							CateDialogHelper.getInstance().showToastDialog(
									"您没有该权限", 1);
							CateDialogHelper
									.getInstance()
									.loadDialogDataUrl(
											PermissionVerificationController.PANE_NAME)
									.show();
							PermissionVerificationController
									.getController(PermissionVerificationController.class)
									.setConfirmListener(new PermissionVerificationController.PermissionListener() {

										@Override
										public void onConfirm(
												String permissionList) {
											if (permissionList.contains("eat_order_free")) {
												free();
											} else {
												CateDialogHelper
														.getInstance()
														.showToastDialog(
																"您没有该权限", 1);
											}
										}

									});// 权限监听
							// Cancelling the permission dialog returns to the previous pay type,
							// so "free" does not stay selected.
							PermissionVerificationController
									.getController(PermissionVerificationController.class)
									.setCancelListener(new PermissionVerificationController.PermissionCancelListener() {

										@Override
										public void onCancel() {
											selectOLdPayModel();
										}
									});
							break;
						}
						default:
							// Cash, union and any other plain type only need the totals recomputed
							// for the new type.
							aboutPrice();
							break;
						}
					}
				});
		// listviewcell初始化
		listViewProduct.setCellFactory(BrilezoListCell.forListView(
				OrderDetailData.class, "listcell/checkout_order_detail_list_cell"));
		lvMemberInfo
				.setCellFactory(BrilezoListCell.forListView(
						MarketDiscountData.class,
						"listcell/checkout_market_discount_list_cell"));
	}

    /**
     * Runs each time the pane is shown again. The full reset happens only when cateSM flags it,
     * and the flag is cleared at once, so a later re-show without the flag keeps the entered
     * payments, member and discounts.
     */
    @Override
    protected void onStartRepeat() {
        if (cateSM.isNeedRefreshCheckout()) {
            cateSM.setNeedRefreshCheckout(false);
            remark = "";

            // Discount percentage and factors go back to neutral: 100 and 1.
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
            curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
            curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");

            couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

            lfMemberNum.clear();
            curCreditUser = null;
            curPayModelData = null;

            paidDataMap.clear();

            // Rebuilds the pay list from clones of the shared models. "union" is skipped when
            // isOpenUnionPay is true, so the shared objects never carry this screen's selection or
            // amounts.
            payModelDatas.clear();
            for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
                if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                    continue;
                }
                try {
                    payModelDatas.add(payModelData.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }

            currOrderInfoDataList.clear();
            currOrderInfoDataList.addAll(cateSM.getCurOrderInfoDatas());

            cbUseMember.setSelected(false);
            btnReMember.setManaged(false);
            btnReMember.setVisible(false);

            checkboxInvoice.setSelected(false);

            lfPayment.getTextField().setEditable(true);
            tbMemberPhone.setSelected(true);
            checkBoxPay.setSelected(false);
            // curPayModelData is already null, so clearPaymentDatas re-adds no amount and the map
            // starts empty.
            clearPaymentDatas();

            payMember = null;
            // showData runs before isRefreshProductPrice is set below, so its own aboutPrice call
            // skips the price-rule check; the next aboutPrice call performs it.
            showData();

            // 刷新商品价格
            isRefreshProductPrice = true;
            // When the order already carries a member id, the same member lookup request used by
            // memberQuery is sent, keyed by that id, and only if the socket worker exists.
            if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getMemberId() != 0) {
                ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(currOrderInfoDataList.get(0).getMemberId()));
                actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
                if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                    BrilezoSocketMain.getInstance()
                            .getClient("cate")
                            .getWorker()
                            .writeJsonData(new BrilezoSocketData()
                                    .setAction(3010)
                                    .setData(actionQueryMemberExactly));
                }
            }

            // Coupon data is copied from the shared map; showCouponData then hides the
            // paper-coupon box.
            couponDatas.clear();
            for (CouponData data : cateSM.getCouponDataMap().values()) {
                couponDatas.add(data);
            }
            showCouponData();
        }

        // Dine-in ("eatIn") orders in OnlineMethod 1 must still have their table in the table map.
        // Otherwise a toast is shown and the screen leaves for the main pane. The check applies
        // only while this controller is the root pane.
        if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1 &&
                    currOrderInfoDataList != null &&
                    currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                // 堂食订单，对比餐桌数据
                if (cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
                    CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
                    CateAppManager.getInstance().go2MainPane();
                    return;
                }
            }
        }

        // Leaves the screen when the order has meanwhile been checked out elsewhere.
        checkCheckoutStatus();

        // Runs after showData, so on a refresh the "switch_hybrid_pay" setting (default true)
        // decides the hybrid checkbox's visibility over what showData set.
        checkBoxPay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_hybrid_pay", true));
    }

    /**
     * Goes back through onBcak when the restaurant worker reports the main order as checked out
     * and this controller is the root pane.
     */
    protected void checkCheckoutStatus(){
        if (currOrderInfoDataList != null && currOrderInfoDataList.size() > 0 &&
                CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0)) &&
                CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            CateDialogHelper.getInstance().showToastDialog("当前订单已经结账了", 1);
            onBcak();
        }
    }

    /**
     * Rebuilds the whole screen from currOrderInfoDataList. Three guards each end at the main
     * pane: the table check, the empty or id-0 order check, and an eatIn order already checked
     * out. Otherwise it resets derived amounts, sums lines, sets up first-time or repeat checkout,
     * and ends with aboutPrice and initPayModel.
     */
    private void showData() {
        // Member labels are cleared only when no member is attached, so a refresh keeps a found
        // member's details.
        if (payMember == null) {
            lbMemberLevel.setText("");
            lbMemberName.setText("");
            lbMemberCardNum.setText("");
            lbMemberPhone.setText("");
            lbMemberPoint.setText("");
            lbMemberBalance.setText("");
            lbMemberLevelName.setText("暂无数据");
            lvMemberInfo.getItems().clear();
        }

        chbRePay.setSelected(false);
        orderDetailDataArrayList.clear();

        lbCheckOutTime.setText(String.format(fmtCheckOutTime, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));

        if (CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
            if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1 &&
                    currOrderInfoDataList != null &&
                    currOrderInfoDataList.size() > 0 &&
                    currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
                // 堂食订单，对比餐桌数据
                if (cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId()) == null) {
                    CateDialogHelper.getInstance().showToastDialog("餐桌异常，请检查!", 1);
                    CateAppManager.getInstance().go2MainPane();
                    return;
                }
            }
        }

        if (currOrderInfoDataList == null || currOrderInfoDataList.size() == 0 || currOrderInfoDataList.get(0).getId() == 0) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_checkout_exception"), 2);
            CateAppManager.getInstance().go2MainPane();
            return;
        }

        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            // 堂食订单
            if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0))) {
                // 该订单已经被其他设备结账了
                CateDialogHelper.getInstance().showToastDialog("当前订单刚刚被其他设备结账了，将自动返回到主界面", 2);

                // 结束被结账终端的扫码界面
                if (BrilezoController.getController(ScanCodePayController.class) != null) {
                    BrilezoController.getController(ScanCodePayController.class).onCancel();
                }

                CateAppManager.getInstance().go2MainPane();
                return;
            }
        }
        // In OnlineMethod 1 the edit icon is hidden; editOrderInfo also refuses to open in that
        // mode.
        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
            imageEdit.setManaged(false);
            imageEdit.setVisible(false);
        } else {
            imageEdit.setVisible(true);
            imageEdit.setManaged(true);
        }

        // selfTake orders allow no pre-checkout, no re-pay, no pay-mode panel and no hybrid
        // payment.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            btnPreCheckout.setDisable(true);
            chbRePay.setDisable(true);
            flowPanePayment.setVisible(false);
            checkBoxPay.setVisible(false);
            checkBoxPay.setManaged(false);
        } else {
            btnPreCheckout.setDisable(false);
            chbRePay.setDisable(false);
            flowPanePayment.setVisible(true);
            checkBoxPay.setVisible(true);
            checkBoxPay.setManaged(true);
        }
        // Shows the current type's recorded amount, if positive, in the input field.
        if (curPayModelData != null && paidDataMap.get(curPayModelData.getPayType()) != null &&
                paidDataMap.get(curPayModelData.getPayType()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
        } else {
            lfPayment.getTextField().setText("");
        }
        // Only derived amounts are reset here. curDiscount and couponPrivilege keep their values
        // unless the order's stored checkout fields below replace them.
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

        int pCount = 0;
        int giveCount = 0;
        count = 0;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // Sums over all orders. For example, two orders with line totals 80 and 40 give allAmount
        // 120, and their people and gift counts add up the same way.
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
            pCount += orderInfoData.getPeopleCount();
            giveCount +=  OrderInfoData.getAllGiveCount(orderInfoData.getOrderDetailDatas());
            count += OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas());
            orderDetailDataArrayList.addAll(orderInfoData.getOrderDetailDatas());
        }
        peopleCount = pCount;
        labelEatCount.setText(String.format(fmtEatCount, peopleCount));
        labelGiftCount.setText(String.format(fmtGiftCount, giveCount));
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        labelCouponAmount.setText(String.format(fmtCouponAmount, "0.00"));

        // Trade id 0 means a first checkout with nothing paid before; a non-zero id starts a
        // re-checkout against that trade.
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            // 首次结账
            isRecheckout = false;
            havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            labelPaidAmount.setVisible(false);
            labelRefundAmount.setVisible(false);

            hboxReCheckout.setManaged(false);
            hboxReCheckout.setVisible(false);
            chbRePay.setVisible(false);
            btnPreCheckout.setDisable(false);

            aboutPaymentStatus(isRecheckout, false, false);

            // Parsing the order's paidInfo JSON recovers earlier partial wx, alipay or wallet
            // payments. Hybrid mode is forced on and locked, and each positive amount is put back
            // into paidDataMap. A member stored there is re-attached and locks the "use member"
            // box.
            curPaidInfo = JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
            if (curPaidInfo != null) {
                checkBoxPay.setDisable(true);
                checkBoxPay.setSelected(true);
                if (curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
                }
                if (curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
                }
                if (curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
                }
                if (curPaidInfo.getMember() != null) {
                    payMember = curPaidInfo.getMember();
                    initMemberData(payMember, true);
                    cbUseMember.setDisable(true);
                } else {
                    cbUseMember.setDisable(false);
                }

            } else {
                cbUseMember.setDisable(false);
                checkBoxPay.setDisable(false);
                btnReMember.setManaged(false);
                btnReMember.setVisible(false);
            }
        } else {
            // 再次结账
            isRecheckout = true;
            // Re-checkout: havePaid starts as the old trade's income. aboutPaymentStatus leaves
            // only cash and union enabled, pre-checkout is disabled, and a re-check request with
            // the trade id is sent.
            OrderTradeData orderTradeDataOld = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());
            havePaid = orderTradeDataOld.getIncomeAmount();
            havePaidTemp = orderTradeDataOld.getIncomeAmount();
            labelPaidAmount.setVisible(true);
            labelRefundAmount.setVisible(true);

            chbRePay.setVisible(true);

            hboxReCheckout.setManaged(true);
            hboxReCheckout.setVisible(true);

            aboutPaymentStatus(isRecheckout, false, false);
            btnPreCheckout.setDisable(true);
            curPaidInfo = null;

            cbUseMember.setDisable(false);
            checkBoxPay.setDisable(false);
            // 发送再次结账请求
            ActionReCheck actionReCheck = new ActionReCheck();
            actionReCheck.setReCheck(true);
            actionReCheck.setTradeId(currOrderInfoDataList.get(0).getTradeId());
            BrilezoSocketMain
                    .getInstance()
                    .getClient("cate")
                    .getWorker()
                    .writeJsonData(new BrilezoSocketData()
                            .setAction(2143)
                            .setData(actionReCheck));
        }
        tbOrderedProduct.setSelected(true);
        initProduct();

        // With a floor id the label reads "floor_table", using the floor map; without one, only
        // the table name.
        String floorTable;
        if (currOrderInfoDataList.get(0).getSubbranchFloorId() == 0) {
            floorTable = currOrderInfoDataList.get(0).getTableName();
        } else {
            floorTable = String.format("%s_%s",
                    CateSerializableManager.getInstance().getSubbranchFloorDataMap().get(currOrderInfoDataList.get(0).getSubbranchFloorId()).getFloorName(),
                    currOrderInfoDataList.get(0).getTableName());
        }
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1) {
                labelTableName.setText(String.format("%s：%s", "堂食", floorTable));
            } else {
                labelTableName.setText(String.format("%s：%s(%s)", "堂食", floorTable, currOrderInfoDataList.get(0).getDailySerialNumber()));
            }
        }
        else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelTableName.setText(String.format("%s", "自取"));
        }

        // Shows the last seven digits of the order id, for example 1234567890 becomes "4567890".
        // substring needs at least seven digits.
        String idstr = String.valueOf(currOrderInfoDataList.get(0).getId());
        labelOrderNum.setText(String.format(fmtOrderNum, idstr.substring(idstr.length() - 7, idstr.length())));
        labelOrderTime.setText(String.format(fmtOrderTime,
                BrilezoUtilsDateTime.date2String(currOrderInfoDataList.get(0).getCreateTime().getTime(), "yyyy-MM-dd HH:mm")));

        // A stored checkout discount replaces curDiscount. discountPrivilege = (100 − d) × base /
        // 100 at two decimals, so d = 90 on a base of 200 gives 20.00. aboutPrice recomputes it
        // right after.
        if (!currOrderInfoDataList.get(0).getCheckoutDiscount().isEmpty()) {
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutDiscount());
            discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount).multiply(orderDiscountBaseAmount).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
        }
        if (!currOrderInfoDataList.get(0).getCheckoutCoupon().isEmpty()) {
            couponPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutCoupon());
        }
        if (!currOrderInfoDataList.get(0).getCheckoutZeroAmount().isEmpty()) {
            maLingPrivilege = BrilezoUtilsBigDecimal.getBigDecimal(currOrderInfoDataList.get(0).getCheckoutZeroAmount());
        }

        // Card coupon cash values from the order's couponCardInfo JSON are summed; for example
        // couponList [10, 5] gives 15.
        cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getCouponList() != null) {
            for (BigDecimal coupon : couponsData.getCouponList()) {
                cardCouponPrivilege = cardCouponPrivilege.add(coupon);
            }
        }

        aboutPrice();
        initPayModel();
    }

    //是否可再次结账的支付状态
    public void aboutPaymentStatus(boolean isRechcekout, boolean isRePay, boolean isHybirdPay) {
        // Sets the pay modes' disable flags. Re-checkout without re-pay enables only "cash" and
        // "union", and re-pay enables all. A first checkout enables all unless hybrid is on, in
        // which case the flags stay as they are. initPayModel then re-renders the cells.
        for (PayModelData payModelData : payModelDatas) {
            if (isRechcekout) {
                if (isRePay) {
                    payModelData.setDisable(false);
                } else {
                    if (payModelData.getPayType().equals("cash") || payModelData.getPayType().equals("union")) { // 现金 银联
                        payModelData.setDisable(false);
                    } else {
                        payModelData.setDisable(true);
                    }
                }
            } else {
                if (isHybirdPay) { // 混合支付模式下不改变支付方式的可用状态
                    payModelData.getPayType().equals("free");
                } else {
                    payModelData.setDisable(false);
                }
            }
        }

        initPayModel();
    }

    /**
     * 实收金额&优惠金额
     */
    public void aboutPrice() {
        // Central recalculation. It optionally re-checks price rules, then computes member,
        // whole-order and card discounts, the service fee, shouldAmount, rounding, refund and
        // change, and updates every label and the customer display. Callers rely on it to refresh
        // shouldAmount, allPayAmount, changeAmount and shouldRefund before reading them.
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();

        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            if (orderInfoData.getOrderDetailDatas() != null) {
                detailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        }
        // first check price
        if (isRefreshProductPrice) {
            isRefreshProductPrice = false;
            ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker()
                    .checkProductPrivilege(currOrderInfoDataList, currOrderInfoDataList.get(0).getTableId(), payMember, cbUseMember.isSelected(), true);
            if (needToAlertDetails.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
                for (OrderDetailData orderDetailData : needToAlertDetails) {
                    String defaultPrice = orderDetailData.getDefaultPrice();
                    if (defaultPrice != null && !defaultPrice.isEmpty()) {
                        HashMap<String, String> hashMap = JSON.parseObject(defaultPrice, HashMap.class);
                        if (hashMap != null) {
                            stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData.getProductName(),
                                    hashMap.get("truePrice"), hashMap.get("modifiedTruePrice")));
                        }
                    }
                }
                // The warning opens only when no price-warning dialog is already showing, so
                // repeated recalculations do not stack dialogs.
                if (getController(ProductPriceWarnController.class) == null
                        || !getController(ProductPriceWarnController.class).getBrilezoDialog().isShowing()) {
                    // show dialog
                    CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
                    getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
                    getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener() {
                        @Override
                        public void onListening(boolean isConfirm) {
                            // Declining restores the original prices and uploads the changed lines
                            // of each order. OnlineMethod 1 uses ActionOperateOrder with the
                            // table; otherwise ActionFastOperateOrder with the order. Both use
                            // action 2165, and the recalculation after that does not repeat the
                            // check because the flag is already cleared.
                            if (!isConfirm) {
                                // restore
                                for (OrderDetailData orderDetailData : needToAlertDetails) {
                                    CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData, true);
                                }
                                for (OrderInfoData orderInfoData : currOrderInfoDataList) {
                                    // 普通子订单
                                    if (orderInfoData.getOrderDetailDatas().size() > 0) {
                                        // 修改购物车及订单中的某些菜品，需要上传到服务端
                                        ArrayList<OrderDetailData> changeDetailDatas = new ArrayList<>();
                                        // prepare data
                                        for (OrderDetailData data : needToAlertDetails) {
                                            // Only lines belonging to this order, matched by order
                                            // id, go into its upload.
                                            if (data != null && data.getOrderId() == orderInfoData.getId()) {
                                                // add
                                                changeDetailDatas.add(data);
                                            }
                                        }

                                        if (cateSM.getSubbranchSettingData().getOnlineMethod() == 1) {
                                            SubbranchTableData tableData = CateSerializableManager.getInstance().getSubbranchTableMap().get(orderInfoData.getTableId());
                                            if (tableData != null) {
                                                ActionOperateOrder actionOperateDish = new ActionOperateOrder();
                                                actionOperateDish.getOrderDetailDataList().addAll(changeDetailDatas);
                                                actionOperateDish.setTableData(tableData);
                                                // send to server
                                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                                        new BrilezoSocketData()
                                                                .setAction(2165)
                                                                .setData(actionOperateDish)
                                                );
                                            }
                                        } else {
                                            if (orderInfoData != null) {
                                                ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
                                                actionFastOperateOrder.getOrderDetailDataList().addAll(changeDetailDatas);
                                                actionFastOperateOrder.setOrderInfoData(orderInfoData);

                                                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                                                        new BrilezoSocketData()
                                                        .setAction(2165)
                                                        .setData(actionFastOperateOrder)
                                                );
                                            }
                                        }
                                    }
                                }
                            }
                            // recalculate
                            aboutPrice();
                        }
                    });
                }
            }
        }
        // refresh
        listViewProduct.refresh();
        // Totals are recomputed here because the price check above may have changed line prices.
        orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderInfoData orderInfoData : currOrderInfoDataList) {
            allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
            orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
        }

        //计算优惠券和产品折扣
        BigDecimal productCouponAmount = OrderInfoData.getAllCouponAmount(detailDatas);
        BigDecimal productDiscountAmount = OrderInfoData.getAllDiscountAmount(detailDatas);
        // change order info
        currOrderInfoDataList.get(0).setProductCouponAmount(productCouponAmount);
        currOrderInfoDataList.get(0).setProductDiscountAmount(productDiscountAmount);
        allAmount = OrderInfoData.getAllAmountWithPrivilege(detailDatas);
        labelAllAmount.setText(String.format(fmtAllAmount, allAmount));
        // Received so far = earlier trade income plus every recorded type. For example havePaid
        // 30, cash 20 and wx 10 give 60.
        allPayAmount = havePaid;
        for (BigDecimal payAmount : paidDataMap.values()) {
            allPayAmount = allPayAmount.add(payAmount);
        }

        // count member privilege
        memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curMemberDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        // The member discount applies only with a found member, "use member" ticked, hybrid off,
        // and a selected type other than "free".
        if (payMember != null && cbUseMember.isSelected() && !checkBoxPay.isSelected()
                && curPayModelData != null && !curPayModelData.getPayType().equals("free")) {
            // count it
                boolean isNeedCount = false;
                // It is counted only when nothing is recorded yet, or the single recorded entry
                // belongs to the selected type.
                if (paidDataMap.size() == 0 || (paidDataMap.size() < 2 && paidDataMap.get(curPayModelData.getPayType()) != null)) {
                    isNeedCount = true;
                }
                if (isNeedCount) {
                    ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
                    for (OrderInfoData data : currOrderInfoDataList) {
                        if (data.getOrderDetailDatas() != null) {
                            orderDeitalList.addAll(data.getOrderDetailDatas());
                        }
                    }
                    // Eligible types are cash, wx, member_wallet, union and credit, plus alipay
                    // only when IsUseAlipay is 1; && binds tighter than ||, so that condition is
                    // scoped to alipay.
                    if (curPayModelData != null && (
                            curPayModelData.getPayType().equals("cash")
                                    || curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1
                                    || curPayModelData.getPayType().equals("wx")
                                    || curPayModelData.getPayType().equals("member_wallet")
                                    || curPayModelData.getPayType().equals("union")
                                    || curPayModelData.getPayType().equals("credit")
                    )) {
                        // The matching market discount for this member level, module, pay type and
                        // lines gives the privilege, floored to two decimals, and the factor used
                        // later in the combined discount.
                        MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(
                                orderDiscountBaseAmount, payMember.getMemberLevelId(),
                                currOrderInfoDataList.get(0).getModuleKey(),
                                curPayModelData.getPayType(),
                                orderDeitalList
                        );
                        if (marketDiscountData != null) {
                            memberDiscountPrivilege = BrilezoUtilsBigDecimal.bigDecimalFloor_2(marketDiscountData.getRealDiscountAmount());
                            curMemberDiscount = marketDiscountData.getDiscount();
                        } else {
                            memberDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                        }
                    }
                }
        }
        // discount amount
        discountPrivilege = BrilezoUtilsBigDecimal.getBigDecimal("100").subtract(curDiscount)
                .multiply((orderDiscountBaseAmount.subtract(memberDiscountPrivilege)))
                .divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);

        // count card coupon 优惠券
        cardDiscountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curCardDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
        CouponsData couponsData = JSON.parseObject(currOrderInfoDataList.get(0).getCouponCardInfo(), CouponsData.class);
        if (couponsData != null && couponsData.getDiscountList() != null) {
           for (BigDecimal discount: couponsData.getDiscountList()){
               BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
               cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
               curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
           }
        }

        // 订单扫码享折扣
        if (currOrderInfoDataList.get(0).getCouponsData() != null ){
            CouponsData coupons = currOrderInfoDataList.get(0).getCouponsData();
            if (coupons.getDiscountList() != null){
                for (BigDecimal discount: coupons.getDiscountList()){
                    BigDecimal newDiscountBaseAmount = orderDiscountBaseAmount.subtract(discountPrivilege).subtract(memberDiscountPrivilege).subtract(cardDiscountPrivilege);
                    cardDiscountPrivilege = cardDiscountPrivilege.add(newDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(discount)));
                    curCardDiscount = curCardDiscount.multiply(discount).setScale(2, BigDecimal.ROUND_HALF_UP);
                }
            }
        }
        // discount amount
        discountPrivilege = memberDiscountPrivilege.add(discountPrivilege).add(cardDiscountPrivilege);
        serverAmount =  OrderInfoData.getRealServerAmount(allAmount,
                OrderInfoData.getTeaSeatAmount(currOrderInfoDataList.get(0).getOrderDetailDatas()),
                couponPrivilege.add(discountPrivilege).add(cardCouponPrivilege));

        // eatIn adds the computed service fee, selfTake the order's stored one; both add freight,
        // booking and lowest-spend difference. Dividing by 1 at scale 2, HALF_UP, rounds to cents.
        // Only these two module keys set shouldAmount here.
        if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
            labelServer.setManaged(true);
            labelServer.setVisible(true);
            labelServer.setManaged(true);
            labelServer.setVisible(true);
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege)
                    .add(serverAmount)  // server amount
                    .add(currOrderInfoDataList.get(0).getFreight())     // freight
                    .add(currOrderInfoDataList.get(0).getBookingAmount())   // booking
                    .add(currOrderInfoDataList.get(0).getLowestDifference())     // lowest
                    .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        } else if (currOrderInfoDataList.get(0).getModuleKey().equals("selfTake")) {
            labelServer.setManaged(false);
            labelServer.setVisible(false);
            labelServer.setManaged(false);
            labelServer.setVisible(false);
            shouldAmount = allAmount.subtract(discountPrivilege).subtract(couponPrivilege.add(cardCouponPrivilege)).subtract(maLingPrivilege)
                    .add(currOrderInfoDataList.get(0).getFreight())
                    .add(currOrderInfoDataList.get(0).getServerAmount())
                    .add(currOrderInfoDataList.get(0).getBookingAmount())
                    .add(currOrderInfoDataList.get(0).getLowestDifference())
                    .divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
        }
        // refresh rule
        String ruleEnd = calculateShouldAmountByAccuracyType();
        // 如果订单为负数，优惠券抵扣
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 && shouldAmount.add(cardCouponPrivilege).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            if (cardCouponPrivilege.add(shouldAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
                cardCouponPrivilege = cardCouponPrivilege.add(shouldAmount);
            } else {
                shouldAmount = cardCouponPrivilege.add(shouldAmount);
                cardCouponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                cardDiscountPrivilege = cardDiscountPrivilege.add(shouldAmount);
            }
            shouldAmount =BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        // The discount label shows every privilege together: coupons, card coupons, discounts and
        // zeroing.
        labelCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege))));

        //退款金额
        shouldRefund = shouldAmount.subtract(havePaid);
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }

        //找零
        if (shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            changeAmount = allPayAmount.subtract(shouldAmount);
        } else {
            changeAmount = allPayAmount.subtract(havePaid);
        }
        if (changeAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        }
        labelRefundAmount.setText(String.format(fmtRefundAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund)));
        String couponEnd = memberDiscountPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ?
                String.format("(会员已优惠￥%s)", memberDiscountPrivilege)
                :"";
        labelPayableAmount.setText(String.format(
                fmtPayableAmount,
                (shouldAmount.subtract(havePaid)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
                        : BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(havePaid))
        ));
        labelRule.setText(String.format("%s%s", ruleEnd, couponEnd));
        lbNeedPay.setText(String.format(lbNeedPayText, (shouldAmount.subtract(allPayAmount)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1  ? "0.00" :
                BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(allPayAmount))
        ));
        lableChange.setText(String.format(lableChangeText, BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)));
        // The zeroing button shows the manual zeroing plus the rounding difference, so the
        // rounding is visible on it too.
        buttonMoling.setText(maLingPrivilege.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                "自动抹零"
                : String.format("自动抹零\n(-%s元)", maLingPrivilege.add(roundAmount)));
        labelServer.setText(String.format(fmtServerAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(serverAmount)));
        labelPaidAmount.setText(String.format(fmtPaidAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid)));

        // The customer display gets lines with a positive count that are not package children
        // (packageId 0), sorted by OrderDetailData's natural order.
        ArrayList<OrderDetailData> dualOrderDetailDatas = new ArrayList<>();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData.getCount() > 0 && orderDetailData.getPackageId() == 0) {
                        String propertyIds = orderDetailData.getPropertyText();
                        if (propertyIds != null && !propertyIds.isEmpty() && !propertyIds.equals("null")) {
                        }
                        dualOrderDetailDatas.add(orderDetailData);
                        Collections.sort(dualOrderDetailDatas);
                    }
                }
            }
        });

        // dual
        CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(currOrderInfoDataList,
                currOrderInfoDataList.get(0).getTableName(), peopleCount,
                dualOrderDetailDatas);

        // The customer display gets the payable amount net of havePaid, floored at zero, with
        // received, discount and change as two-decimal strings.
        BigDecimal payableAmount = (shouldAmount.subtract(havePaid)).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ?
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(havePaid);
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckout(
                BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount), BrilezoUtilsBigDecimal.bigDecimal2String_2(allPayAmount),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege).add(discountPrivilege).add(maLingPrivilege)),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(changeAmount)
        );
    }

    /**
     * Starts a combined wx/alipay scan. A re-checkout with re-pay ticked that finds earlier wx,
     * alipay or wallet trade details shows them for confirmation first. Declining closes the
     * customer-display guide and reselects the previous type. wx, alipay, member and goCheckout
     * use the same confirmation pattern.
     */
    public void wxOrAlipay() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWxOrAlipay();

                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }


                }
            });

        } else {
            nextWxOrAlipay();
        }
    }


    /**
     * In hybrid mode the amount dialog opens preset to what is still owed (shouldAmount −
     * allPayAmount, floored at zero, two decimals). Otherwise the full remainder after havePaid is
     * charged.
     */
    private void nextWxOrAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {

                public void onConfirm(BigDecimal amount) {
                    onWxOrAlipayWithAmount(amount, true);
                }

                public void onCancel() {

                    selectOLdPayModel();
                }
            });
        } else {
            onWxOrAlipayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }


    /**
     * Shows payment guide 2 on the customer display, then opens the scan dialog for the amount. A
     * successful scan goes to useWxOrAliPay; a failed or cancelled one closes the guide and
     * reselects the previous type.
     */
    private void onWxOrAlipayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(2);

        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        BrilezoController.getController(ScanCodePayController.class).setData(amount, "微信/支付宝扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                if (isSuccess) {

                    // pick the pay channel from the first two digits of the scanned code
                    String type = "wx";

                    // A code of two characters or fewer stays "wx". For example "281234…" becomes
                    // "alipay", and "134…" or any other prefix stays "wx".
                    if (code.length() > 2) {
                        if (code.substring(0, 2).matches("^((25)||(26)||(27)||(28)||(29)||(30))")) {

                            type = "alipay";
                        } else if (code.substring(0, 2).matches("^((10)||(11)||(12)||(13)||(14)||(15))")) {

                            type = "wx";
                        }
                    }

                    useWxOrAliPay(code, type, isHybirdPay, amount);
                    // The amount field is locked after a scan so the recorded amount cannot be
                    // edited; resetPayway unlocks it on the next pay-mode click.
                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }

            }
        });
    }

    /**
     * wx-only flow, with the same re-pay confirmation as wxOrAlipay.
     */
    public void wx() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextWx();
                    } else {
                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextWx();
        }
    }

    /**
     * Same amount rule as nextWxOrAlipay, leading to the wx-only scan.
     */
    private void nextWx() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();

        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onWxPayWithAmount(amount, true);
                }

                public void onCancel() {
                    selectOLdPayModel();
                }
            });
        } else {
            onWxPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Guide 0 on the customer display. The scan dialog is fixed to "wx", and any successful code
     * is charged as wx.
     */
    protected void onWxPayWithAmount(BigDecimal amount, boolean isHybirdPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(0);


        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        BrilezoController.getController(ScanCodePayController.class).setData(amount, "微信扫码支付", "wx", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                if (isSuccess) {
                    useWxOrAliPay(code, "wx", isHybirdPay, amount);

                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }

            }
        });
    }

    /**
     * alipay-only flow, with the same re-pay confirmation as wxOrAlipay.
     */
    public void alipay() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextAlipay();
                    } else {

                        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextAlipay();
        }
    }

    /**
     * Same amount rule as nextWxOrAlipay, leading to the alipay-only scan.
     */
    private void nextAlipay() {
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onAliPayWithAmount(amount, true);
                }

                public void onCancel() {

                    selectOLdPayModel();
                }
            });
        } else {
            onAliPayWithAmount(shouldAmount.subtract(havePaid), false);
        }
    }

    /**
     * Guide 1 on the customer display. The scan dialog is fixed to "alipay", and any successful
     * code is charged as alipay.
     */
    protected void onAliPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutPayGuide(1);


        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        BrilezoController.getController(ScanCodePayController.class).setData(amount, "支付宝扫码支付", "alipay", currOrderInfoDataList.get(0).getId(), "eatIn");
        BrilezoController.getController(ScanCodePayController.class).setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {

                if (isSuccess) {
                    useWxOrAliPay(code, "alipay", isHybridPay, amount);
                    lfPayment.getTextField().setEditable(false);

                } else {
                    CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();

                    selectOLdPayModel();

                }
            }
        });
    }

    /**
     * Wallet flow with the same re-pay confirmation. No customer-display guide is open at this
     * point, so declining only reselects the previous type.
     */
    private void member() {
        boolean isRefund = false;
        OrderTradeData orderTradeData;
        StringBuilder sb = new StringBuilder();
        if (currOrderInfoDataList.get(0).getTradeId() != 0) {
            orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId());

            if (orderTradeData != null) {
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
                sb.append("系统会自动退款");
                for (OrderTradeDetailData data : orderTradeDetailDatas) {
                    if (data.getPayType().equals("alipay")) {
                        isRefund = true;
                        sb.append(String.format("支付宝支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("wx")) {
                        isRefund = true;
                        sb.append(String.format("微信支付%s元", data.getAmount()));
                    } else if (data.getPayType().equals("member_wallet")) {
                        isRefund = true;
                        sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                    }
                }
                sb.append("（订单金额）！！");
            }
        }
        if (chbRePay.isSelected() && isRefund) {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>() {
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        nextMember();
                    } else {
                        selectOLdPayModel();
                    }
                }
            });

        } else {
            nextMember();
        }
    }

    /**
     * Chooses the wallet amount: the dialog value in hybrid mode, or shouldAmount − havePaid
     * otherwise, then hands it to onWalletPayWithAmount.
     */
    private void nextMember() {
        ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
        for (OrderInfoData data : currOrderInfoDataList) {
            if (data.getOrderDetailDatas() != null) {
                orderDeitalList.addAll(data.getOrderDetailDatas());
            }
        }

        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));

            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                public void onConfirm(BigDecimal amount) {
                    onWalletPayWithAmount(amount, true);
                }

                public void onCancel() {

                    selectOLdPayModel();
                }
            });
        } else {
            onWalletPayWithAmount(shouldAmount.subtract(havePaid), false);

        }
    }

    /**
     * Controller of the checkout pane: member wallet and online payment,
     * rounding of the payable amount, and the product list shown at checkout.
     */
    // 钱包支付 混合支付的新模式
    protected void onWalletPayWithAmount(BigDecimal amount, boolean isHybridPay) {
        // Without a found member, ScanCodeMemberPayController identifies the member and charges.
        // It gets the amount, the hybrid flag, the module, the orders, the coupon-plus-zeroing
        // total and the combined discount rounded to an integer. On success the returned member
        // discount factor is kept before useWalletPay.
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
            getController(ScanCodeMemberPayController.class)
                    .initMemberInfoData(amount, isHybridPay,currOrderInfoDataList.get(0).getModuleKey(),currOrderInfoDataList,couponPrivilege.add(cardCouponPrivilege).add(maLingPrivilege),curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0,BigDecimal.ROUND_HALF_UP));

                getController(ScanCodeMemberPayController.class).setScanMemberPaySuccessLintener(new ScanCodeMemberPayController.ScanMemberPayLintener() {
                    @Override
                    public void onScanSucceedListener(MemberInfoData member, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount,boolean isClose) {
                        if(isClose){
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
        // With a known member, the wallet needs "use member" ticked.
        if (!cbUseMember.isSelected()){
            CateDialogHelper.getInstance().showToastDialog("请先勾选【此使用会员结账】",1);
            selectOLdPayModel();
            return;
        }
        // The balance must cover the amount; for example 40 left against 50 due is refused with a
        // toast.
        if (this.payMember.getRemainAmount().compareTo(amount) == -1){
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"),1);
            selectOLdPayModel();
            return;
        }
        CateDialogHelper.getInstance()
                .loadDialogDataUrl(MemberPayController.PANE_NAME)
                .show();
        getController(MemberPayController.class).initMemberInfoData(this.payMember,amount);
        getController(MemberPayController.class).setConfirmListener(new MemberPayController.MemberPayConfirmListener() {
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
        // aboutPrice runs first so the checkout data carries current totals. One member_wallet
        // trade detail is built for payAmount, wrapped with the member charge and sent as action
        // 3011. The selection then returns to a non-dialog type.
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("member_wallet");
        orderTradeDetailData.setAmount(payAmount);
        orderTradeDetailData.setMemberId(member.getId());
        orderTradeDetailDatas.add(orderTradeDetailData);
        VoidCheckoutData checkoutData = new VoidCheckoutData();

        ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }

        // The service fee is written onto the main order before the order list is copied into the
        // request.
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
        checkoutData.setMaLingPrivilege(maLingPrivilege.add(roundAmount));
        // The checkout's shouldAmount is the wallet charge itself, not the order total.
        checkoutData.setShouldAmount(payAmount);
        checkoutData.setAllPayAmount(allPayAmount);
        checkoutData.setChangeAmount(changeAmount);
        checkoutData.setReceipt(checkboxInvoice.isSelected());
        checkoutData.setStaffAccountData(cateSM.getStaffAccount());
        checkoutData.setPaidAmount(havePaid);
        checkoutData.setPayMember(payMember);

        checkoutData.setHybridPay(isHybridPay);
        checkoutData.setPayType("member_wallet");
        // The old trade id is sent only when re-pay is ticked.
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
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3011).setData(memberPayData));
        selectOLdPayModel();
    }

    // 在线支付宝微信余额支付
    protected void useWxOrAliPay(String code, String payType, boolean isHybridPay, BigDecimal payAmount) {
        // Without a socket worker no online payment is possible; the selection and the customer
        // display are reset.
        if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null) {
            CateDialogHelper.getInstance().showToastDialog(String.format("与服务器的连接已经断开，不能进行%s支付！", payType.equals("wx") ? "微信" : "支付宝"), 1);
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            return;
        }
        // A zero or negative amount due cannot be charged by scan.
        if (shouldAmount.compareTo(BigDecimal.ZERO) <= 0) {
            selectOLdPayModel();
            CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
            CateDialogHelper.getInstance().showToastDialog("应付金额低于0元，不可以扫码支付！", 1);
            return;
        }
        onlinePayWithIp(code, payType, "", isHybridPay, payAmount);
    }

    /**
     * Packs the current totals as two-decimal strings into one ActionWxPay, together with the
     * code, pay type, member and paid info. It then shows the payment-status dialog and sends
     * action 2150. The ip parameter is not read; the printer ip comes from config.
     */
    protected void onlinePayWithIp(String code, String payType, String ip ,boolean isHybridPay, BigDecimal payAmount) {
        ActionWxPay actionWxPay = new ActionWxPay();
        actionWxPay.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        if (remark != null && !remark.trim().isEmpty()) {
            currOrderInfoDataList.get(0).setRemark(remark);
        }

        currOrderInfoDataList.get(0).setServerAmount(serverAmount);
        actionWxPay.setOrderInfoData(currOrderInfoDataList.get(0));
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

        // The full order list is attached only when several orders are settled together; otherwise
        // the main order alone is sent.
        if (currOrderInfoDataList.size() > 1) {
            actionWxPay.setOrderInfoDatas(currOrderInfoDataList);
        }

        // The work record id is added only with multiple shifts enabled.
        if (cateSM.isMultiShif()) {
            actionWxPay.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
        getController(OnlinePayStatusController.class).showPayInfo(actionWxPay);
        getController(OnlinePayStatusController.class).initPaying();

        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2150).setData(actionWxPay));
    }

    // 计算处理应收金额的金额
    public String calculateShouldAmountByAccuracyType(){
        // Rounds shouldAmount by AccuracyType: "01" to "03" to one decimal, "04" to "06" to whole
        // units, HALF_UP, UP or DOWN. roundAmount = old − new. "04" turns 23.56 into 24 and shows
        // "+0.44"; "06" gives 23 and "-0.56". "00" and unknown codes return "".
        BigDecimal oldShouldAmount = shouldAmount;
        String rule = "";
        switch (this.cateSM.getSubbranchSettingData().getAccuracyType()) {
            case "00"://不取整
                rule = "";
                break;
            case "01"://四舍五入到角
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
        // roundAmount is later added to maLingPrivilege in submissions, so the rounding is
        // reported as zeroing.
        roundAmount = oldShouldAmount.subtract(this.shouldAmount);
        if (rule.isEmpty()) {
            return rule;
        }
        // The label shows the customer's view of the change: positive when rounding raised the
        // amount, prefixed with "+".
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(roundAmount);
        if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            return String.format(rule, String.format("+%s", amount));
        } else {
            return String.format(rule, amount);
        }
    }

    // 初始化商品
    private void initProduct() {
        // Ordered tab: lines with a positive count, each followed by its package children, which
        // get the package name's first character. Canceled tab: lines with applied or completed
        // cancellations. The not-data image appears only for an empty canceled tab.
        orderDetailDatas.clear();
        currOrderInfoDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    if (orderDetailData != null) {
                        if (tbOrderedProduct.isSelected()) {
                            if (orderDetailData.getCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                                    for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                                        // substring(0,1) needs a non-empty product name on the
                                        // package line.
                                        detail.setPackageFirstName(orderDetailData.getProductName().substring(0,1));
                                    }
                                    orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                                }
                            }
                        } else if (tbCanceledProduct.isSelected()) {
                            if (orderDetailData.getApplyCancelCount() + orderDetailData.getCancelCount() > 0) {
                                orderDetailDatas.add(orderDetailData);
                            }
                        }
                    }
                }
            }
        });
        // Sorting relies on OrderDetailData being Comparable.
        Collections.sort(orderDetailDatas);
        listViewProduct.setItems(orderDetailDatas);

        if (tbCanceledProduct.isSelected()&&orderDetailDatas.size() == 0) {
            imageNotData.setManaged(true);
            imageNotData.setVisible(true);
        } else {
            imageNotData.setManaged(false);
            imageNotData.setVisible(false);
        }
    }

    /**
     * Falls back to the ordered type when neither tab is selected.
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
     * Each start selects phone lookup and the ordered-products tab; both toggle listeners react to
     * these selections.
     */
    protected void onStart() {
        tbMemberPhone.setSelected(true);
        tbOrderedProduct.setSelected(true);
    }

    /**
     * 初始化支付方式显示
     */
    private void initPayModel() {
        //先更新payModel,再显示
        ArrayList<PayModelData> modelDatas = new ArrayList<>();
        // Copies recorded amounts onto matching pay models. Models without an entry keep whatever
        // amount they had.
        for (PayModelData data : payModelDatas) {
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            // The combine flag is rebuilt on every pass, so it reflects only the current merge.
            data.setCombine(false);
            //总是现金支付放在第一
            if (data.getPayType().equals("cash")) {
                modelDatas.add(0, data);
            } else {
                // With "switch_wx_alia_combine" on, wx and alipay (when IsUseAlipay is not 0)
                // share one cell. The later one merges into the earlier, marking it combined and
                // passing its amount if the earlier has none. For example, wx added first with 0
                // and alipay with 30 leaves a single wx cell showing 30.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {
                        if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
                            modelDatas.add(data);
                        } else {
                            boolean needAdd = true;
                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                        payModelData.setPayAmount(data.getPayAmount());
                                    }
                                    payModelData.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                modelDatas.add(data);
                            }
                        }
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay")) {
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else {
                        modelDatas.add(data);
                    }
                } else {
                    //正常排队
                    modelDatas.add(data);
                }
            }
        }
        //初始化支付方式
        if (modelDatas.size() > 0) {
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                curPayModelData = modelDatas.get(0);
                curPayModelData.setSelected(true);
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {
                lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
            }
        }
        lfPayment.getTextField().selectEnd();
        flowCellManager.setDatas(modelDatas);
        // The clear button shows only in hybrid mode with at least one recorded amount.
        btnClearPayModel.setManaged(!(!checkBoxPay.isSelected() || paidDataMap.size() == 0));
        btnClearPayModel.setVisible(!(!checkBoxPay.isSelected() || paidDataMap.size() == 0));
    }

    /**
     * 是否是旧的支付方式
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        // Types whose selection starts a dialog or scan and records its amount through a callback.
        // selectOLdPayModel never returns to them.
        return payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free")
                || payModelData.getPayType().equals("member_wallet")
                || payModelData.getPayType().equals("credit")
                || (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1
                && payModelData.getPayType().equals("alipay"));
    }

    /**
     * Returns the selection to the previous type, or to the first pay model when the previous one
     * is dialog-driven. It refills the field and recomputes. It needs curPayModelData to be
     * non-null when it reaches the map lookup.
     */
    public void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            if (isOldPayModel(curPayModelDataTemp)) {
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType())
                    .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
                    ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 重新定义支付方式
     */
    public void setPayment() {
        // Rebuilds payModelDatas keyed by pay type in insertion order. Only "union" is reconciled
        // when isOpenUnionPay is true: a deleted union entry is removed, and a live one keeps the
        // old amount, selection and disable flags, with curPayModelData rebound to the new copy.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
            if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                //不操作
            } else {
                try {
                    payModelDatas.add(payModelData.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        for (PayModelData data : cateSM.getPayModelDataHashMap().values()) {
            try {
                PayModelData payModelData = data.clone();
                if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                    if (payMedelHashmap.get(payModelData.getPayType()) != null) {
                        if (payModelData.getIsDelete() == CateTableData.TRUE) {
                            payMedelHashmap.remove(payModelData.getPayType());
                            if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType())) {
                                curPayModelData = null;
                            }
                        } else {
                            payModelData.setPayAmount(payMedelHashmap.get(payModelData.getPayType()).getPayAmount());
                            payModelData.setSelected(payMedelHashmap.get(payModelData.getPayType()).isSelected());
                            payModelData.setDisable(payMedelHashmap.get(payModelData.getPayType()).isDisable());
                            payMedelHashmap.put(payModelData.getPayType(), payModelData);
                            if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType())) {
                                curPayModelData = payModelData;
                            }
                        }
                    } else if (payModelData.getIsDelete() == CateTableData.FALSE) {
                        payMedelHashmap.put(payModelData.getPayType(), payModelData);
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();
    }

	/**
	 * Registers all UI listeners once. Several of them call aboutPrice or showData, so
	 * programmatic setSelected or setText calls elsewhere also trigger those recalculations.
	 */
	@Override
	protected void onControl() {
		/***********产品显示************/
		productGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
					// Clicking the selected tab deselects it; reselecting the old one keeps a tab
					// always active.
					if (newValue != null) {
						initProduct();
					} else {
						oldValue.setSelected(true);
					}

			}
		});

		/***********会员信息查找************/
		memberGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Switching lookup mode clears the input. Card-swipe and scan modes ask before
				// discarding an already found member; declining selects the previous mode again.
				if (newValue != null) {
					lfMemberNum.setText("");
					lfMemberNum.requestFocus();
					lfMemberNum.setPromptText("");
					if (newValue == tbMemberSwipingCard) {
						if (payMember != null) {
							CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {

								@Override
								public void accept(ButtonType t) {
									if (t == ButtonType.OK) {
										payMember = null;
										cbUseMember.setSelected(false);// 不使用会员
										lbSwipingCardText.setVisible(true);
										lbSwipingCardText.setManaged(true);
										lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
										lbSwipingCardText.setText("点击这里刷会员卡");
										showData();
									} else {
										if (oldValue != null) {
											oldValue.setSelected(true);
										}
									}
								}
							});
						} else {
							lbSwipingCardText.setVisible(true);
							lbSwipingCardText.setManaged(true);
							lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
							lbSwipingCardText.setText("点击这里请刷会员卡");
						}

					} else {
						lbSwipingCardText.setVisible(false);
						lbSwipingCardText.setManaged(false);
						if (newValue == tbMemberCard) {
							lfMemberNum.setPromptText("请输入实体卡号");
						} else if (newValue == tbMemberPhone) {
							lfMemberNum.setPromptText("请输入手机号码");
						} else if (newValue == tbMemberWxScan) {
							if (payMember != null) {
								CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {

									@Override
									public void accept(ButtonType t) {
										if (t == ButtonType.OK) {
											payMember = null;
											showData();
											scanFindMember();
										} else {
											if (oldValue != null) {
												oldValue.setSelected(true);
											}
										}
									}
								});
							} else {
								scanFindMember();
							}
						}
					}

				} else {
					if (oldValue != null) {
						oldValue.setSelected(true);
					}
				}
			}
		});

		lfMemberNum.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Typed input beyond 11 characters for phone or 20 for card number is reverted to
				// the previous text.
				if (newValue != null && !newValue.isEmpty()) {
					if (tbMemberPhone.isSelected()) {
						if (newValue.length() > 11) {
							lfMemberNum.setText(oldValue);
						}
					} else if (tbMemberCard.isSelected()) {
						if (newValue.length() > 20) {
							lfMemberNum.setText(oldValue);
						}
					}
				}

			}
		});
		// A successful card read sends the same member lookup request, keyed by chip number, when
		// the socket worker exists.
		lbSwipingCardText.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
				BrilezoController.getController(ReadCardController.class)
						.setScanSuccessLintener(new ReadCardController.ScanLintener() {
							@Override
							public void onScanListener(String result, boolean isSuccess) {
								if (isSuccess) {
									ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
									actionQueryMemberExactly.getSearch().setChipNumber(result);
									actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
									if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
										BrilezoSocketMain.getInstance().getClient("cate").getWorker()
												.writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
									}
								}
					
							}
						});
			}

		});
		/*
		 * 输入框获取焦点更改键盘输入类型
		 */

		lfMemberNum.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// These two focus flags decide which field setKeyboardClick writes to.
				if (newValue) {
					isMemberFocus = true;
					isPayMemtFocus = false;
				}
			}
		});

		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					isMemberFocus = false;
					isPayMemtFocus = true;
				}
			}
		});

		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Rejects the full-width minus, a lone ".", text that is not digits with at most
				// two decimals, and values over 1000000, restoring the old text; for example
				// "12.345" is refused. The restored text fires this listener again with valid
				// input.
				if (newValue != null) {
					if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
							|| BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						lfPayment.getTextField().setText(oldValue);
					} else {

						if (curPayModelData == null) {
							return;
						}
						// In hybrid mode an entry is capped at what is still owed plus this type's
						// own current amount. For example shouldAmount 100 with 70 received, 20 of
						// it this type, caps it at 50. Writing the cap fires the listener again.
						if (checkBoxPay.isSelected()) {
							BigDecimal addAmount=BrilezoUtilsBigDecimal.getBigDecimal(newValue);
							if(addAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
								BigDecimal receivable=shouldAmount.subtract(allPayAmount).add( curPayModelData.getPayAmount());
								if(addAmount.compareTo(receivable)==1 ){
									lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(receivable));
									return;
								}
							}

						}
						// Positive amounts are recorded under the type and zero or less removes
						// it. Prices and cells are then recomputed.
						curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
						if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
						} else {
							paidDataMap.remove(curPayModelData.getPayType());
						}
						aboutPrice();
						initPayModel();
					}
				}
			}
		});

		/* 堂食订单中修改订单的一些信息 */
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Order details can be edited only for eatIn orders.
				if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					editOrderInfo();
				}
			}
		});

		/* 双屏服务 */
		listViewProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue,
					OrderDetailData newValue) {
				// Mirrors the selected product row on the customer display by its index.
				CateAppManager.getInstance().getRestaurantWorker()
						.dualPanelSelect(listViewProduct.getSelectionModel().getSelectedIndex());
			}
		});
		/*重新支付提醒 */
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Ticking re-pay needs "eat_re_checkout", directly or through the permission
				// dialog, and then confirmation. Refusal or decline unticks the box.
				if (newValue) {
					if (cateSM.getStaffAccount().getPermissionList().contains("eat_re_checkout")) {
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if (t == ButtonType.OK) {
									goAllRecheckout();
								} else {
									chbRePay.setSelected(false);
								}
							}
						});
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
								.show();
						BrilezoController.getController(PermissionVerificationController.class)
								.setConfirmListener(new PermissionVerificationController.PermissionListener() {

									@Override
									public void onConfirm(String permissionList) {
										if (permissionList.contains("eat_re_checkout")) {
											CateDialogHelper.getInstance().showConfirmDialog(
													"勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？",
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															if (t == ButtonType.OK) {
																goAllRecheckout();
															} else {
																chbRePay.setSelected(false);
															}
														}
													});
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
											chbRePay.setSelected(false);

										}

									}
								});

					}

				} else {
					// Unticking restores havePaid from havePaidTemp and re-shows the re-checkout
					// box when a trade exists. Pay modes are reset with hybrid treated as on.
					if(currOrderInfoDataList.get(0).getTradeId() != 0){
						hboxReCheckout.setVisible(true);
						hboxReCheckout.setManaged(true);
					}
					aboutPaymentStatus(isRecheckout, false,true);
					havePaid=havePaidTemp;
					aboutPrice();
				}
			}
		});

		/*回车查找会员信息*/
		lfMemberNum.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER){
					onMemberQuery();
				}
			}
		});
		
		/*是否使用会员*/
		cbUseMember.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// "Use member" cannot stay ticked without a found member. The price-rule check is
				// requested unless the scan member-pay dialog is showing.
				if(newValue && payMember == null){
					CateDialogHelper.getInstance().showToastDialog("您还没查找到会员，请先查找会员!", 1);
					cbUseMember.setSelected(false);
				}
				btnReMember.setManaged(cbUseMember.isSelected());
				btnReMember.setVisible(cbUseMember.isSelected());
				if(cbUseMember.isDisable()){
					btnReMember.setVisible(false);
					btnReMember.setManaged(false);
				}
				if(BrilezoController.getController(ScanCodeMemberPayController.class) != null 
						&& BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()){
					isRefreshProductPrice=false;
				}else{
					isRefreshProductPrice=true;
				}
				aboutPrice();
			}
		});
		
		
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Toggling hybrid discards recorded amounts, resets the disable flags for the new
				// mode and recomputes.
				clearPaymentDatas();
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				aboutPrice();
				btnClearPayModel.setManaged(checkBoxPay.isSelected()&&paidDataMap.size()!=0);
				btnClearPayModel.setVisible(checkBoxPay.isSelected()&&paidDataMap.size()!=0);
				if(checkBoxPay.isDisable()){
					btnClearPayModel.setVisible(false);
					btnClearPayModel.setManaged(false);
				}
			}
		});
		
	}

	
	
	//全部重新结账
	private void goAllRecheckout() {
		// Re-pay starts from nothing received, so the old trade's income no longer counts toward
		// the amount due. Earlier partial payments from paidInfo are replayed as in showData, and
		// all pay modes are enabled.
		havePaid=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curPaidInfo=JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
		if(curPaidInfo != null){
			checkBoxPay.setDisable(true);
			checkBoxPay.setSelected(true);
			
			if(curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
			}
			if(curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
			}
			if(curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
			}
			
			if(curPaidInfo.getMember() != null){
				payMember=curPaidInfo.getMember();
				initMemberData(payMember,true);
				cbUseMember.setDisable(true);
			}else{
				cbUseMember.setDisable(false);
			}
			aboutPaymentStatus(isRecheckout, true, true);
		}else{
			cbUseMember.setDisable(false);
			checkBoxPay.setDisable(false);
			if(payMember == null){
				btnReMember.setManaged(false);
				btnReMember.setVisible(false);
			}
			aboutPaymentStatus(isRecheckout, true, false);
		}
		aboutPrice();
	}
	
	//指定支付模块的哪一条支付项不支持混合支付
	protected boolean isNotAdaptHybridPay(PayModelData payData) {
		// Decides whether a type is refused in hybrid mode. member_wallet and wx are refused when
		// the current type is already recorded; wx also when alipay (IsUseAlipay 1) is recorded;
		// alipay when wx or the current type is. All other types are accepted. The lookup uses
		// curPayModelData's pay type.
		switch (payData.getPayType()) {
		case "member_wallet":
			if(paidDataMap.containsKey(curPayModelData.getPayType())){
				return true;
			}
			break;
		case "wx":
			if(paidDataMap.containsKey(curPayModelData.getPayType())){
				return true;
			}
			if(cateSM.getSubbranchSettingData().getIsUseAlipay()==1 && paidDataMap.containsKey("alipay")){
				return true;
			}
			break;
		case "alipay":
			if(cateSM.getSubbranchSettingData().getIsUseAlipay()==1 && ( paidDataMap.containsKey("wx") || paidDataMap.containsKey(curPayModelData.getPayType()))){
				return true;
			}
			break;

		default:
			return false;
		}
		return false;
	}

    /**
     * Returns the recorded amount as two decimals, or "" for no entry or zero.
     */
    protected String getCurPayAmount(PayModelData selectPayModelData)
    {
        if(paidDataMap.containsKey(selectPayModelData.getPayType()))
        {
            return paidDataMap.get(selectPayModelData.getPayType()).
                    compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        }
        return "";
    }

    /**
     * Recomputes, then asks for a free-order reason. Confirming without a reason shows a toast and
     * leaves the dialog's outcome open; cancelling returns to the previous type.
     */
    protected void free()
    {
        aboutPrice();
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
        CheckoutOrderFreeController freeController =
                BrilezoController.getController(CheckoutOrderFreeController.class);
        freeController.setTableChooseListener(new CheckoutOrderFreeController.OrderFreeSelectListener()
        {
            @Override
            public void onListening(DictReasonData dictReason, boolean isConfirm)
            {
                if(isConfirm)
                {
                    if(dictReason != null)
                    {
                        freeOrder(dictReason);
                    }
                    else
                    {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
                                .getString("dialog_choice_free_order_reason"), 1);
                    }
                }
                else
                {
                    selectOLdPayModel();
                }
            }
        });
    }

    /**
     * 免单
     * @param dictReasonData
     */
    protected void freeOrder(DictReasonData dictReasonData)
    {
        // Counts the whole total as coupon discount, with no discount percentage or zeroing, so
        // the recomputed shouldAmount reflects a comped order. For example allAmount 120 becomes
        // couponPrivilege 120. The submission then fixes payable, received and change at "0.00".
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        couponPrivilege = allAmount; //免单时总金额全部计为优惠
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        if(this.remark != null && !this.remark.trim().isEmpty())
        {
            currOrderInfoDataList.get(0).setRemark(this.remark);
        }
        ActionCash actionCash = new ActionCash();
        actionCash.setPayMember(payMember);
        actionCash.setCouponType(2); //优惠券类型
        actionCash.setCurDiscount(curDiscount); //折扣方案
        actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount)); //总金额
        actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
        actionCash.setMaLingPrivilege("0.00"); //抹零优惠
        actionCash.setShouldAmount("0.00"); //应付款
        actionCash.setAllPayAmount("0.00"); //收款金额
        actionCash.setChangeAmount("0.00");
        actionCash.setDictReasonData(dictReasonData);
        actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionCash.setPayModelData(curPayModelData);
        // Orders without a table (tableId 0) get a new empty SubbranchTableData as a carrier for
        // the order.
        SubbranchTableData tableData;
        if(currOrderInfoDataList.get(0).getTableId() != 0)
        {
            tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
        }
        else
        {
            tableData = new SubbranchTableData();
        }
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        //订单明细
        actionCash.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());
        // Sending needs "eat_checkout", directly or through the permission dialog.
        if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout"))
        {
            sendCheckout(actionCash);
        }
        else
        {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            PermissionVerificationController verificationController =
                    BrilezoController.getController(PermissionVerificationController.class);
            verificationController.setConfirmListener(new PermissionVerificationController.PermissionListener()
            {
                @Override
                public void onConfirm(String permissionList)
                {
                    if(permissionList.contains("eat_checkout"))
                    {
                        sendCheckout(actionCash);
                    }
                    else
                    {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Adds the work record when multiple shifts are enabled and the printer ip from config. A
     * blocking "order checking out" message is shown before action 2117 is sent.
     */
    private void sendCheckout(ActionCash actionCash)
    {
        if(cateSM.isMultiShif()){
            actionCash.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        actionCash.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        CateAppManager.getInstance().showMessageDialog("订单收银中");
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2117).setData(actionCash));
    }


    /**
     * 修改订单信息
     */
    private void editOrderInfo()
    {
        // Editing is offered only when OnlineMethod is not 1.
        if(cateSM.getSubbranchSettingData().getOnlineMethod() != 1)
        {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            CheckoutOrderInfoController infoController =
                    BrilezoController.getController(CheckoutOrderInfoController.class);
            infoController.setOrderInfo(currOrderInfoDataList.get(0));
        }
    }

    /**
     * Reloads the screen only when the order's table differs from the given one.
     */
    public void setTableId(long originalTableId){
        //桌台变化时才重新加载数据
        if(originalTableId != currOrderInfoDataList.get(0).getTableId()){

            showData();

        }
    }

    /**
     * 填充会员数据
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice)
    {

        //判断订单有没有被结算
        if(CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0)))
        {
            // When the order is already checked out elsewhere, the toast and the return run later
            // on the FX thread, and no member is attached.
            Platform.runLater(new Runnable()
            {
                @Override
                public void run()
                {
                    CateDialogHelper.getInstance().showToastDialog("当前订单已经在其他设备结账了", 3);
                    onBcak();
                }
            });
            return;
        }

        // A lost card (status 3) is refused. Otherwise the member id is written onto every order
        // whose orderFrom is neither 1 nor 4 and synced with action 24009, the member becomes
        // payMember, and the labels and market discounts are filled. A null member unticks "use
        // member".
        if(memberInfoData != null)
        {
            if(memberInfoData.getCardStatus() == 3)
            {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            else
            {
                //给订单设置会员信息
                for(OrderInfoData orderInfoData : currOrderInfoDataList)
                {
                    //订单来源不为1和4的订单，才会填入。
                    if(orderInfoData.getOrderFrom() != 4 && orderInfoData.getOrderFrom() != 1)
                    {
                        orderInfoData.setMemberId(memberInfoData.getId());
                        ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                        actionOrderOperate.setOrderInfoData(orderInfoData);
                        actionOrderOperate.setShowMessage(false);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24009).setData(actionOrderOperate));

                    }
                }
            }
            payMember = memberInfoData;
            // Ticking cbUseMember below fires its listener only if the box was unticked, and that
            // listener sets isRefreshProductPrice itself. The value given here survives only when
            // the box was already ticked.
            this.isRefreshProductPrice = isRefreshProductPrice;

            cbUseMember.setSelected(true);
            btnReMember.setManaged(true);
            btnReMember.setVisible(true);
            // After a scan lookup the mode returns to phone entry.
            if(tbMemberWxScan.isSelected())
            {
                tbMemberPhone.setSelected(true);
            }
            if(tbMemberSwipingCard.isSelected())
            {
                lbSwipingCardText.setText("会员查找成功");
                lbSwipingCardText.setStyle("-fx-background-color: #74F271;");
            }
            MemberLevelData memberLevelData = cateSM.getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId());
            if(memberLevelData != null)
            {
                lbMemberLevel.setText(memberLevelData.getLevelName());
            }
            lbMemberName.setText(memberInfoData.getName());
            lbMemberCardNum.setText(memberInfoData.getCardNumber());
            lbMemberPhone.setText(memberInfoData.getPhone());
            lbMemberPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            lbMemberBalance.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            initMarketDiscount();
        }
        else
        {
            cbUseMember.setSelected(false);
        }
    }

    /**
     * 初始化特权信息
     */
    public void initMarketDiscount()
    {
        // Loads the member level's market discounts into the list. The level name is shown, or
        // "暂无数据" when the level has no discounts. Prices are then recomputed so the member
        // discount applies.
        if(payMember != null)
        {
            marketDiscountDatas.clear();
            marketDiscountDatas.addAll(cateSM.getMarketDiscountDataByLevelId(payMember.getMemberLevelId()));
            lvMemberInfo.setItems(marketDiscountDatas);
            MemberLevelData memberLevelData = cateSM.getMemberLevelDataHashMap().get(payMember.getMemberLevelId());
            if(memberLevelData != null)
            {
                lbMemberLevelName.setText(memberLevelData.getLevelName());
            }
            if(marketDiscountDatas.size() == 0)
            {
                lbMemberLevelName.setText("暂无数据");
            }
            aboutPrice();
        }
        else
        {
            lbMemberLevelName.setText("暂无数据");
        }

    }

    public boolean isTakeself()
    {
        return isTakeself;
    }

    public void setTakeself(boolean takeself)
    {
        isTakeself = takeself;
    }

    /**
     * Returns to the self-order list when the screen was opened from there, otherwise to the main
     * pane.
     */
    @FXML
    public void onBcak()
    {
        //自助点餐来的，返回
        if(isTakeself)
        {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            isTakeself = false;
        }
        else
        {
            CateAppManager.getInstance().go2MainPane();
        }
    }
    /**
     * 事件处理
     *
     * @param btn
     */
    @FXML
    public void setKeyboardClick(ActionEvent btn)
    {
        // Keypad handler. It starts from the focused field's text, applies the pressed key and
        // writes the result back. The checkout key validates and starts goCheckout instead. The
        // full-amount key fills what is still owed for the current type.
        if(isMemberFocus)
        {
            keyboardValue = lfMemberNum.getText().trim();
        }
        else if(isPayMemtFocus)
        {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }
        Button button = (Button)btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if(button == btnCheckout)
        {
            //3S内只能点一次结算，防止重复生成订单
            if(System.currentTimeMillis() - currentTime > 3000)
            {
                // The timestamp is set before the checks, so even a refused press blocks another
                // checkout for three seconds.
                currentTime = System.currentTimeMillis();

                // An order with nothing due, nothing to refund and no items cannot be checked out.
                if(shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
                        && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
                        && count==0)

                {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }

                // Something must have been entered or recorded before checkout.
                if(allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 &&
                        lfPayment.getTextField().getText().isEmpty())
                {
                    CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
                    return;
                }

                goCheckout();
            }
        }
        else if(button == btnDel)
        {
            if(keyboardValue.length() > 0)
            {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        }
        else if(button == btnPoint)
        {
            // No check for an existing point is made here; the payment text listener rejects a
            // second decimal point.
            keyboardValue = sb.append(".").toString();
        }
        else if(button == btnFull)
        {
            if(curPayModelData != null)
            {
                isPayMemtFocus = true;
                isMemberFocus = false;
                //微信支付、启用的支付宝支付、钱包支付或挂账不能使用全额支付
                if(curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1)
                        ||curPayModelData.getPayType().equals("member_wallet")
                        ||curPayModelData.getPayType().equals("credit"))
                {
                    return;
                }
                // The full amount is what is still owed after havePaid and every other type. For
                // example shouldAmount 100 with wx 30 recorded fills cash with 70, and never less
                // than 0.00.
                BigDecimal otherPayAmount = havePaid;
                for(Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet())
                {
                    if(!payData.getKey().equals(curPayModelData.getPayType()))
                    {
                        otherPayAmount = otherPayAmount.add(payData.getValue());
                    }
                }
                keyboardValue = shouldAmount.subtract(otherPayAmount).
                        compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" :
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
            }
            else
            {
                CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
                return;
            }
        }
        else
        {
            keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
        }

        // Writes the result to the focused field. Online, wallet and credit types never take keyed
        // amounts, because their amount comes from dialogs.
        if(isMemberFocus)
        {
            lfMemberNum.setText(keyboardValue.trim());
        }
        else if(isPayMemtFocus)
        {
            if(curPayModelData == null)
            {
                return;
            }
            //微信支付、启用的支付宝支付、钱包支付或挂账 直接不显示支付金额
            if(!((curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1)||curPayModelData.getPayType().equals("wx")
                    ||curPayModelData.getPayType().equals("member_wallet") ||curPayModelData.getPayType().equals("credit")))
            {
                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }
    }

    /**
     * 清除结账页面的预设支付数据
     */
    private void clearPaymentDatas()
    {
        // Empties the field and the map and zeroes every model's amount. The current type's amount
        // is re-added afterwards if it is still positive, then the cells are re-rendered.
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for(PayModelData data : payModelDatas)
        {
            data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        if(curPayModelData != null && curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
        {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }

        initPayModel();
    }


    /**
     * Only unlocks the amount field; scan and wallet flows lock it after success.
     */
    private void resetPayway(){
        lfPayment.getTextField().setEditable(true);
    }
    /**
     * 已有在线支付需自动退款时先确认，再继续结账
     */
    private void goCheckout()
    {
        // Lists earlier wx, alipay and wallet trade details when the order has a trade. With
        // re-pay ticked and such details present, checkout waits for confirmation; otherwise it
        // continues directly.
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        if(currOrderInfoDataList.get(0).getTradeId() != 0 &&
                (orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId())) != null)
        {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for(OrderTradeDetailData data : orderTradeDetailDatas)
            {
                if(data.getPayType().equals("alipay"))
                {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }
                else if(data.getPayType().equals("wx"))
                {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }
                //会员钱包支付
                else if(data.getPayType().equals("member_wallet"))
                {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if(chbRePay.isSelected() && isRefund)
        {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>()
            {
                @Override
                public void accept(ButtonType t)
                {
                    if(t == ButtonType.OK)
                    {
                        nextCheckout();
                    }
                }
            });
        }
        else
        {
            nextCheckout();
        }
    }

    /**
     * Refuses a negative amount due, which happens when discounts exceed the total, and refuses
     * payment below the amount due. The confirmation dialog shows amounts net of havePaid on a
     * re-checkout, and confirming runs checkout.
     */
    @SuppressWarnings("unchecked")
    private void nextCheckout() {
        if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
            CateDialogHelper.getInstance().showToastDialog("整单折扣、点餐优惠设置不正确", 2);
            return;
        }

        if (allPayAmount.compareTo(shouldAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_amount_receivable_error"), 2);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutInfoConfirmController.PANE_NAME).show();
        if (currOrderInfoDataList.get(0).getTradeId() == 0) {
            BrilezoController.getController(CheckoutInfoConfirmController.class)
                    .setCheckoutConfirmInfo(shouldAmount, allPayAmount, changeAmount, paidDataMap);
        } else {
            BrilezoController.getController(CheckoutInfoConfirmController.class)
                    .setCheckoutConfirmInfo(shouldAmount.subtract(havePaid), allPayAmount.subtract(havePaid), changeAmount, paidDataMap);
        }
        BrilezoController.getController(CheckoutInfoConfirmController.class)
                .setCheckOutConfirmListener(new CheckoutInfoConfirmController.CheckOutConfirmListener() {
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
        // Opens the cash box when configured, builds one trade detail per positive recorded type,
        // and submits an ActionCash. A negative refund goes through ChooseRefundMethod without a
        // permission check; otherwise "eat_checkout" is required.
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
        if (paidDataMap.size() != 0) {
            for (Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet()) {
                if (payData.getValue().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                    OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                    orderTradeDetailDatas.add(orderTradeDetailData);
                    orderTradeDetailData.setPayType(payData.getKey());
                    orderTradeDetailData.setCashType(1);//结账
                    // In single-pay mode the change is taken off the recorded amount. For example
                    // cash 100 with change 5 records 95.
                    if (checkBoxPay.isSelected()) {
                        orderTradeDetailData.setAmount(payData.getValue());
                    } else {
                        orderTradeDetailData.setAmount(payData.getValue().subtract(changeAmount));
                    }
                    // A credit entry adds to the debtor's credit total and creates one credit
                    // record for it.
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
            // With nothing recorded, one cash detail without an amount stands for the payment.
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("cash");
            orderTradeDetailData.setCashType(1); //  1结账
            orderTradeDetailDatas.add(orderTradeDetailData);
        }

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
        actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));
        actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
        actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege.add(cardCouponPrivilege)));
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

        if (curPaidInfo != null) actionCash.setPaidInfoData(curPaidInfo);
        actionCash.setReceipt(checkboxInvoice.isSelected());

        if (curCreditUser != null) actionCash.setCreditUrderId(curCreditUser.getId());
        if (payMember != null) {
            actionCash.setMemberId(payMember.getId());
        }

        if (chbRePay.isSelected()) {
            actionCash.setTradeId(currOrderInfoDataList.get(0).getTradeId());
        }
        SubbranchTableData tableData;
        if (currOrderInfoDataList.get(0).getTableId() != 0) {
            tableData = cateSM.getSubbranchTableMap()
                    .get(currOrderInfoDataList.get(0).getTableId());
        } else {
            tableData = new SubbranchTableData();
        }
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        actionCash.setOrderDetailDataArrayList(
                currOrderInfoDataList.get(0).getOrderDetailDatas());
        if (currOrderInfoDataList.size() > 1)
            actionCash.setOrderInfoDatas(currOrderInfoDataList);

        // A refund asks which earlier payment to refund through. The chosen model replaces the pay
        // model before sending.
        if(shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
            actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
            BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                @Override
                public void onListening(PayModelData payModelData) {
                    actionCash.setPayModelData(payModelData);
                    sendCheckout(actionCash);
                }
            });
            BrilezoController.getController(ChooseRefundMethod.class)
                    .show(cateSM.getOrderTradeDataHashMap()
                                    .get(currOrderInfoDataList.get(0).getTradeId())
                            .getTradeDetailList(), BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        } else {
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                sendCheckout(actionCash);
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class)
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

    /**
     * Same empty-order guard and cash-box setting as checkout. The credit amount is the dialog
     * value in hybrid mode, or the remainder after havePaid otherwise.
     */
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
        isHybridPay(checkBoxPay.isSelected());
        aboutPrice();
        if (checkBoxPay.isSelected()) {
            CateDialogHelper.getInstance().loadDialogDataUrl(InputOnlineCheckoutAmountController.PANE_NAME).show();
            BrilezoController.getController(InputOnlineCheckoutAmountController.class)
                    .setData(shouldAmount.subtract(allPayAmount).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : shouldAmount.subtract(allPayAmount).setScale(2, BigDecimal.ROUND_HALF_UP));
            BrilezoController.getController(InputOnlineCheckoutAmountController.class).setConfirmListener(new InputOnlineCheckoutAmountController.InputAmountConfirmListener() {
                @Override
                public void onConfirm(BigDecimal amount) {
                    onCreditPayWithAmount(data, amount, true);
                    lfPayment.getTextField().setEditable(false);
                }

                @Override
                public void onCancel() {
                    selectOLdPayModel();
                }
            });
        } else {
            onCreditPayWithAmount(data, shouldAmount.subtract(havePaid), false);
        }
    }


    /**
     * In hybrid mode credit is only recorded locally through addPayType and nothing is sent.
     * Otherwise a single credit trade detail is submitted, with allAmount and shouldAmount both
     * set to the credit amount.
     */
    protected void onCreditPayWithAmount(CreditUserData data, BigDecimal amount, boolean isHybirdPay) {
        if (isHybirdPay) {
            addPayType("credit", amount, payMember, 0);
        } else {
            if (shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0 && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0) {
                if (count == 0) {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }
            }
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType("credit");
            orderTradeDetailData.setAmount(amount);
            orderTradeDetailDatas.add(orderTradeDetailData);

            final ActionCash actionCash = new ActionCash();
            actionCash.setCreditUrderId(data.getId());
            actionCash.setCouponType(1); //结账
            actionCash.setCurDiscount(curDiscount.multiply(curMemberDiscount).multiply(curCardDiscount).setScale(0, BigDecimal.ROUND_HALF_UP));

            actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
            actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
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

            // The order list is attached only in OnlineMethod 1.
            if(cateSM.getSubbranchSettingData().getOnlineMethod() == 1 ) {
                actionCash.setOrderInfoDatas(currOrderInfoDataList);
            }

            actionCash.setPayMember(payMember);
            SubbranchTableData tableData;
            if (currOrderInfoDataList.get(0).getTableId() != 0) {
                tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
            } else {
                tableData = new SubbranchTableData();
            }
            tableData.setOrderInfoData(currOrderInfoDataList.get(0));
            actionCash.setTableData(tableData);
            actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
            actionCash.setOrderDetailDataArrayList(
                    currOrderInfoDataList.get(0).getOrderDetailDatas());
            if(shouldRefund.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseRefundMethod.PANE_NAME).show();
                BrilezoController.getController(ChooseRefundMethod.class).setChooseListener(new ChooseRefundMethod.RefundMethodSelectListener() {
                    @Override
                    public void onListening(PayModelData payModelData) {
                        actionCash.setPayModelData(payModelData);
                        sendCheckout(actionCash);
                    }
                });
                BrilezoController.getController(ChooseRefundMethod.class)
                        .show(cateSM.getOrderTradeDataHashMap()
                                .get(currOrderInfoDataList.get(0).getTradeId()).getTradeDetailList(),
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
            } else {
                if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
                    sendCheckout(actionCash);
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationController.class)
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
        // Records a paid amount. For wx, alipay with IsUseAlipay 1, and member_wallet, it also
        // stores the amount and trade id in curPaidInfo, writes it as the order's paidInfo JSON,
        // syncs the order and locks hybrid mode. It ends on the previous type.
        paidDataMap.put(key, value);
        payMember = member;
        aboutPrice();
        // 判断是否是微信支付
        if (key.equals("wx")) {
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
            curPaidInfo.setMember(member);
            curPaidInfo.setWalletPaidAmount(value);
            curPaidInfo.setPaidTradeId(payTradeId);
            currOrderInfoDataList.get(0).setPaidInfo(JSON.toJSONString(curPaidInfo));
            sync2Server(currOrderInfoDataList.get(0));
        }
        selectOLdPayModel();
    }

    /**
     * Sends the order with action 24009 and showMessage false; initMemberData, verifyCardSucceed
     * and onReMember send the same action.
     */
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

    /**
     * Applies the coupon amount and the discount percentage from the dialog and clears manual
     * zeroing. A discount of 0 is refused and replaced by 100.
     */
    @FXML
    public void onConponDiscount() {
        CateDialogHelper.getInstance().loadDialogDataUrl(
                CheckoutDiscountCouponController.PANE_NAME
        ).show();
        BrilezoController.getController(CheckoutDiscountCouponController.class).showCouponDiscount(couponPrivilege,curDiscount);
        BrilezoController.getController(CheckoutDiscountCouponController.class).setCheckoutDiscountCouponControllerListener(new CheckoutDiscountCouponController.CheckoutDiscountCouponControllerListener() {
            @Override
            public void onConfirm(BigDecimal coupon, BigDecimal discount) {
                // 应用折扣金额
                maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                curDiscount = discount;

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

    /**
     * Zeroing removes the fractional part of shouldAmount, so 45.80 gives maLingPrivilege 0.80 and
     * 45.00 due. A second press finds no fraction, sets it back to zero and restores 45.80. Staff
     * need "eat_order_zero", directly or through the permission dialog.
     */
    @FXML
    public void onMoLing() {
        // 验证权限
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_order_zero")) {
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
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String str) {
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
        // A scanned coupon code is sent with action 3012. Codes containing Chinese characters are
        // refused with a warning about the input method, shown on the FX thread.
        CateDialogHelper.getInstance().loadDialogDataUrl(
                ScanCodeFindCardController.PANE_NAME
        ).show();
        BrilezoController.getController(ScanCodeFindCardController.class).setScanSuccessLintener(new ScanCodeFindCardController.ScanLintener() {
            @Override
            public void onScanListener(String data,boolean state) {
                if(state){
                    if(isContainChinese(data)){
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
        // Matches any character in the CJK range U+4E00 to U+9FA5.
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
        // A CASH card with a limitProduct id list can be used only if one of those product ids is
        // in orderDetailDatas. Any other card type, or an empty limit, is allowed.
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
            // The verification dialog gets the amount before card coupons and whether card info
            // already exists on the order.
            BrilezoController.getController(VerifyCouponsController.class).initData(
                    currOrderInfoDataList.get(0).getModuleKey(),
                    shouldAmount.add(cardCouponPrivilege),
                    couponData,
                    memberData,
                    !currOrderInfoDataList.get(0).getCouponCardInfo().isEmpty()
            );

            BrilezoController.getController(VerifyCouponsController.class).setVerifyConfirmListener(new VerifyCouponsController.VerifyConfirmListener() {
                @Override
                public void onVerifyConfirm(BigDecimal couponAmount, BigDecimal discount, ProductData giveProductData) {
                    // The verification request, action 3013, is sent first; the local coupon data
                    // is then updated according to what the dialog returned.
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
                    CouponsData couponsData = JSON.parseObject(
                            currOrderInfoDataList.get(0).getCouponCardInfo(),
                            CouponsData.class
                    );
                    if (couponsData == null ) {
                        couponsData = new CouponsData();
                    }
                    // A cash amount is added to couponList and cardCouponPrivilege. A discount
                    // rate goes to discountList, which aboutPrice then compounds. Each change is
                    // written back as the order's couponCardInfo JSON and synced.
                    if (couponAmount != null) {
                        couponsData.getCouponList().add(couponAmount);
                        currOrderInfoDataList.get(0).setCouponCardInfo(
                                JSON.toJSONString(couponsData)
                        );
                        cardCouponPrivilege = cardCouponPrivilege.add(couponAmount);
                        aboutPrice();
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

                    // A gift product is recorded, then turned into an order line through the
                    // dialog matching its type: 2, 4 and 8 each open their own input dialog,
                    // packages open the package pane, and anything else is created directly with
                    // count 1.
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
                            BrilezoController.getController(InputProductTimePriceController.class).setProduct(giveProductData, "eatIn");
                            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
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
                            BrilezoController.getController(InputWeighInfoController.class).setProduct(giveProductData, "eatIn");
                            BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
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
                            BrilezoController.getController(InputWeighPreController.class).setProduct(giveProductData, "eatIn");
                            BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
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
                            if (giveOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                CateDialogHelper.getInstance().loadDialogDataUrl(
                                        PackagePaneController.PANE_NAME
                                ).show();
                                ArrayList<OrderDetailData> packageDatas = new ArrayList<>();
                                packageDatas.clear();
                                for (OrderDetailData orderDetailData : giveOrderDetailData.getOrderDetailDatas()) {
                                    packageDatas.add(orderDetailData);
                                }
                                BrilezoController.getController(PackagePaneController.class).setProductDetails(giveOrderDetailData, true);
                                BrilezoController.getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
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
                    // The gift line is covered entirely by a coupon equal to its full amount, at
                    // discount 1 and couponType 2, and is tied to the main order.
                    giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                    giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                    giveOrderDetailData.setCouponType(2);
                    giveOrderDetailData.setPrintCount(1);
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

        // Without a gift line, only the updated order is synced with action 24009. A gift line is
        // submitted as a verified-card dish, with action 2102 and its table in OnlineMethod 1
        // (skipped without a table), or 2118 otherwise.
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
            SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());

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
        // Adds the gift line returned for the main order and rebuilds the screen.
        currOrderInfoDataList.get(0).getOrderDetailDatas().add(orderDetailData);

        showData();
    }

    /**
     * Needs "eat_product_cancel", directly or through the permission dialog. OnlineMethod 1 picks
     * lines here; otherwise FastFoodBackController handles the cancellation.
     */
    @FXML
    public void onFoodBack() {
        //此处判断权限
        if (CateSerializableManager.getInstance().getStaffAccount().
                getPermissionList().contains("eat_product_cancel")) {
            //自选商品退菜
            if (CateSerializableManager.getInstance().getSubbranchSettingData().
                    getOnlineMethod() == 1) {
                goCancelDish();
            } else {
                CateDialogHelper.getInstance().loadDialogDataUrl(
                        FastFoodBackController.PANE_NAME
                ).show();
                BrilezoController.getController(FastFoodBackController.class).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {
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
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String string) {
                    if (string.contains("eat_product_cancel")) {
                        //自选商品退菜
                        if (CateSerializableManager.getInstance().getSubbranchSettingData().
                                getOnlineMethod() == 1) {
                            goCancelDish();
                        } else {
                            CateDialogHelper.getInstance().loadDialogDataUrl(
                                    FastFoodBackController.PANE_NAME
                            ).show();
                            BrilezoController.getController(FastFoodBackController.class).setFoodBackCancelListenner(new FastFoodBackController.FoodBackCancelListenner() {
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

    /**
     * Offers every line with a positive count. After confirmation, lines with a positive
     * applyCancelCount go out with action 2123, flagged as a refund when the main order's
     * isReCheckout is 1.
     */
    private void goCancelDish() {
        selectedDataCouldActionList.clear();
        for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
            if (orderDetailData.getCount() > 0) {
                selectedDataCouldActionList.add(orderDetailData);
            }
        }
        if (selectedDataCouldActionList.size() > 0) {
            cateSM.setActionCode(4);
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    OrderDetailReturnController.PANE_NAME
            ).show();
            BrilezoController.getController(OrderDetailReturnController.class).setDataList(selectedDataCouldActionList);
            BrilezoController.getController(OrderDetailReturnController.class).setConfirmListener(new OrderDetailReturnController.ConfirmListener() {
                @Override
                public void onConfirm() {
                    cancelDetailDataList.clear();
                    for (OrderDetailData orderDetailData : selectedDataCouldActionList) {
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            cancelDetailDataList.add(orderDetailData);
                        }
                    }
                    if (cancelDetailDataList.size() > 0) {
                        ActionOperateOrder actionOperateOrder = new ActionOperateOrder();
                        actionOperateOrder.setRefund(currOrderInfoDataList.get(0).getIsReCheckout() == 1);
                        actionOperateOrder.setTableData(
                                cateSM.getSubbranchTableMap()
                                        .get(currOrderInfoDataList.get(0).getTableId())
                        );
                        actionOperateOrder.getOrderDetailDataList().addAll(cancelDetailDataList);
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

    /**
     * Pre-checkout needs "eat_pre_order", directly or through the permission dialog.
     */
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
        // After confirmation, an order with no trade gets a pre-checkout request (action 2158)
        // carrying the current discounts, and the screen returns to the main pane. An already
        // checked-out order only gets a toast.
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
                    actionPreCheckout.setMaLingPrivilege(maLingPrivilege.equals(BIG_DECIMAL_ZERO) ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(maLingPrivilege));
                    actionPreCheckout.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    actionPreCheckout.getOrderInfoDatas().addAll(currOrderInfoDataList);
                    actionPreCheckout.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));
                    //发送请求
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(2158)
                                    .setData(actionPreCheckout));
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

    /**
     * A found member is dropped only after confirmation; then the new query runs and the screen is
     * rebuilt.
     */
    @FXML
    //查询会员信息
    public void onMemberQuery() {
        if (payMember != null) {
            CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {
                        payMember = null;
                        cbUseMember.setSelected(false);
                        btnReMember.setManaged(false);
                        btnReMember.setVisible(false);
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

    /**
     * Empty input is refused. Card mode searches by card number and phone mode by phone; other
     * modes send nothing.
     */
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
     * After a failed lookup the price-rule check is requested again and prices are recomputed.
     */
    public void queryMemberFail() {
        this.isRefreshProductPrice = true;
        aboutPrice();
    }

    //扫码查找会员
    private void scanFindMember() {
        // A scanned member code is sent as a lookup (action 3010) when the socket worker exists.
        // Phone mode is selected afterwards in every case.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindMemberController.PANE_NAME).show();
        ScanCodeFindMemberController controller = BrilezoController.getController(ScanCodeFindMemberController.class);
        //回调
        controller.setScanMemberSuccessLintener(new ScanCodeFindMemberController.ScanMemberLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                if (isSuccess) {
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
                        if (BrilezoSocketMain.getInstance().getClient("cate")
                                .getWorker() != null) {
                            BrilezoSocketMain.getInstance().getClient("cate")
                                    .getWorker().writeJsonData(new BrilezoSocketData().setAction(3010)
                                            .setData(actionQueryMemberExactly));
                        }
                    }
                }
                tbMemberPhone.setSelected(true);
            }
        });
    }


    /**
     * Opening the drawer needs "eat_open_cash_box", directly or through the permission dialog.
     */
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
        // Rebuilds the screen, then shows the re-member button only while "use member" is ticked
        // and enabled.
        showData();
        btnReMember.setManaged(cbUseMember.isSelected());
        btnReMember.setVisible(cbUseMember.isSelected());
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
        // After confirmation, clears all recorded amounts and rebuilds the screen.
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除所有已经支付的选择！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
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

    /**
     * After confirmation, the member id is reset to 0 on orders whose orderFrom is neither 1 nor 4
     * and synced. The member and its discounts are then dropped, and the price check is requested
     * again.
     */
    @FXML
    public void onReMember() {
        CateDialogHelper.getInstance().showConfirmDialog("确定则会清除之前的会员数据,包括会员优惠！是否继续进行？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
                    for (OrderInfoData orderInfoData : currOrderInfoDataList) {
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
                    isRefreshProductPrice = true;
                    showData();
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
     * Turning hybrid off discards recorded amounts; turning it on keeps them.
     */
    private void isHybridPay(boolean isHybridPay) {
        if (!isHybridPay) {
            clearPaymentDatas();
        }
    }

    /**
     * Returns the live map, so callers' changes affect the next recalculation.
     */
    public HashMap<String, BigDecimal> getPaidDataMap() {
        return paidDataMap;
    }

    public boolean isRefreshProductPrice() {
        return isRefreshProductPrice;
    }

    public void setRefreshProductPrice(boolean isRefreshProductPrice) {
        this.isRefreshProductPrice = isRefreshProductPrice;
    }

    /**
     * Pager moves stop at page 1 and at the page bean's page count.
     */
    @FXML
    public void mainLeft() {
        if (curCouponPage > 1) {
            curCouponPage--;
            showCouponData();
        }
    }

    @FXML     //右
    public void mainRight() {
        if (curCouponPage < couponPageBean.getPageCount()) {
            curCouponPage++;
            showCouponData();
        }
    }

    /**
     * Recomputes card coupons from couponCardInfo alone, then drops scanned coupon data, used
     * coupon ids and coupon lines from the list before recomputing.
     */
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
            listViewProduct.getItems().removeAll(currOrderInfoDataList.get(0).getCouponOrderDetailDatas());
            currOrderInfoDataList.get(0).getCouponOrderDetailDatas().clear();
        }
        showCouponData();
        aboutPrice();
    }

    /**
     * Hides the paper-coupon box and removes it from layout.
     */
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
        // Records a used coupon on the main order, creating its coupon data if missing. DISCOUNT
        // adds a compounding rate; CASH adds to couponList and cardCouponPrivilege. Prices are
        // recomputed and the coupon id is remembered.
        CouponsData couponsData = currOrderInfoDataList.get(0).getCouponsData();
        if (couponsData == null) {
            couponsData = new CouponsData();
            currOrderInfoDataList.get(0).setCouponsData(couponsData);
        }
        switch (item.getCardType()) {
            case "DISCOUNT":
                couponsData.getDiscountList().add(item.getDiscount());
                break;
            case "CASH":
                couponsData.getCouponList().add(item.getCashAmount());
                cardCouponPrivilege = cardCouponPrivilege.add(item.getCashAmount());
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
