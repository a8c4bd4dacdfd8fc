package info.brilezo.extention.controller.checkout;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.flowcell.CheckoutPaymentController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
  * 结账界面
  *
 */
public class CheckoutController extends BrilezoController {

	public static String PANE_NAME = "checkout/checkout";
	/**
	 * These values select which product list is shown: items ordered or items canceled.
	 */
	public static int PRODUCT_TYPE_ORDERED = 0;
	public static int PRODUCT_TYPE_CANCELED = 1;

	@FXML
	private Label lbCheckOutTime;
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
	private ToggleGroup productGroup;
	@FXML
	private ListView<OrderDetailData> listViewProduct;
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
	private ToggleGroup memberGroup;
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
	private ArrayList<PayModelData> payModelDatas;
	private PayModelData curPayModelData = null;//当前使用的支付方式
	private PayModelData curPayModelDataTemp = null;//上一次支付方式
	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private ResourceBundle rb;
	@FXML
	private Button buttonMoling;
	@FXML
	private Button btnPreCheckout;
	/* 以下为结账需要的变量 */
	private int count = 0;//次数
	private long currentTime = 0;
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -合计金额
	private BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // -计算折扣时用于计算的基数
	/**
	 * curDiscount starts at 100, while curMemberDiscount and curCardDiscount start at 1. The two
	 * kinds of discount are kept on different scales.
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
	/**
	 * havePaid is the running total already collected in hybrid payment. The remaining amount due
	 * is shouldAmount minus havePaid.
	 */
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//混合支付已经收的钱
	private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//混合支付已经收的钱的临时变量
	private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//应退金额
	private String remark = "";
	private MemberInfoData payMember;
	/**
	 * The map is keyed by pay type such as "wx", "alipay", "member_wallet" or "credit". A
	 * non-empty map is what blocks choosing "free".
	 */
	private HashMap<String, BigDecimal> paidDataMap;//支付数据map，用于管理混合支付目前为止记录的各种明细
	private boolean isRecheckout = false;
	private CreditUserData curCreditUser;
	private PaidInfoData curPaidInfo;//当前已付款信息
	private boolean isTakeself = false;
	private int peopleCount = 0;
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
	private int curCouponPage = 1;
	private ArrayList<CouponData> couponDatas;
	@FXML
	private VBox vbPaperCoupon;

	@Override
	protected void onCreate() {
		// The label texts read below are format templates from the FXML. They must be captured
		// here, before any refresh overwrites the labels with real values.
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
		// The flow pane is filled with cells loaded from "flowcell/checkout_payment". The handler
		// below is the single place where a payment mode becomes current.
		flowCellManager = new BrilezoFlowCellManager<PayModelData>(
				flowPanePayment, "flowcell/checkout_payment",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Each payment cell stores its controller as the node's user data, so the
						// clicked item comes from there. Disabled payment modes ignore clicks and
						// leave the current selection unchanged.
						CheckoutPaymentController controller = (CheckoutPaymentController) ((Node) event
								.getSource()).getUserData();
						if (controller.getItem().isDisable()) {
							return;
						}
						// Keep the outgoing mode in curPayModelDataTemp so later branches (hybrid
						// rejection, wallet with nothing due, cancelled credit or free dialogs)
						// can return to it.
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
						// In hybrid mode, a mode that isNotAdaptHybridPay rejects is dropped and
						// the previous mode is re-selected. If the previous mode is also not
						// allowed, the first entry of payModelDatas is used, so that list must not
						// be empty here. When there is no previous mode, nothing is re-selected
						// and the method simply returns.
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
						// resetPayway must run before the type switch, because the switch branches
						// can return early or open dialogs.
						resetPayway();// 判断设置支付方式是否可用
						isHybridPay(checkBoxPay.isSelected());
						switch (curPayModelData.getPayType()) {
						case "wx": {
							if (curPayModelData.isCombine()) {
								wxOrAlipay();
							} else {
								wx();
							}
							break;
						}
						case "alipay": {
							// When getIsUseAlipay() is 0, alipay is treated as a plain amount
							// entry. The field is filled with the current amount, and the mode
							// returns before aboutPrice or any alipay flow runs.
							if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
								lfPayment
										.getTextField()
										.setText(
												getCurPayAmount(curPayModelData));
								// An entry is added only the first time this type is used and only
								// when the filled amount is above zero. A later click never
								// overwrites an amount already recorded.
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
										// The value stored is the mode's getPayAmount(), not the
										// parsed text of the field.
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
							// compareTo(...) != 1 means the remaining amount is zero or negative.
							// For example, shouldAmount 50.00 with havePaid 50.00 leaves 0, so
							// wallet payment is refused and the previous mode comes back.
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
							// Prices are recalculated before the debtor dialog opens, so
							// creditCheckout sees current amounts. Cancelling the dialog restores
							// the previous mode.
							aboutPrice();
							CateDialogHelper
									.getInstance()
									.loadDialogDataUrl(
											FindDebtorController.PANE_NAME)
									.show();
							((FindDebtorController) FindDebtorController
									.getController(FindDebtorController.class))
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

								// && binds tighter than ||, so an alipay entry counts as online
								// only when getIsUseAlipay() is 1. Otherwise alipay falls through
								// to the general warning.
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
							((PermissionVerificationController) PermissionVerificationController
									.getController(PermissionVerificationController.class))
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
							((PermissionVerificationController) PermissionVerificationController
									.getController(PermissionVerificationController.class))
									.setCancelListener(new PermissionVerificationController.PermissionCancelListener() {

										// Cancelling verification reverts to the previous mode, so
										// "free" never stays selected without approval.
										@Override
										public void onCancel() {
											selectOLdPayModel();
										}
									});
							break;
						}
						// Every other pay type only recalculates prices.
						default:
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
}
