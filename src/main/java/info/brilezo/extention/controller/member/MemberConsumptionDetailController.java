/*
 * Shows the details of one member order, using the order and trade records and the detail list
 * that CateSerializableManager holds. onCreate keeps each label's FXML text as a format template,
 * and onStartRepeat fills those templates again each time the pane is shown. onControl sets the
 * cell layout for the detail list once. buttonBack returns to the member information pane.
 */
package info.brilezo.extention.controller.member;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class MemberConsumptionDetailController extends BrilezoController {
	public static String PANE_NAME = "member/member_consumption_detail";
	/**
	 * 序号
	 */
	@FXML
	private Label labelOrderNo;
	/**
	 * 创建的时间
	 */
	@FXML
	private Label labelOrderCreateTime;
	/**
	 * 结束的时间
	 */
	@FXML
	private Label labelOrderEndTime;
	/**
	 * 订单金额
	 */
	@FXML
	private Label labelOrderTotal;
	/**
	 * 优惠金额
	 */
	@FXML
	private Label labelPrivilegeTotal;
	/**
	 * 应付金额
	 */
	@FXML
	private Label labelCope;
	/**
	 * 抹零金额
	 */
	@FXML
	private Label labelMoLing;
	/**
	 * 实收金额
	 */
	@FXML
	private Label labelReceived;
	/**
	 * 找零
	 */
	@FXML
	private Label labelZhaoLing;
	/**
	 * 人数
	 */
	@FXML
	private Label labelPeopleCount;
	/**
	 * 支付方式
	 */
	@FXML
	private Label labelPayment;
	/**
	 * 消费总额
	 */
	@FXML
	private Label labelConsumptionTotal;
	/**
	 * 序号文本
	 */
	private String labelOrderNoText;
	/**
	 * 创建订单的时间文本
	 */
	private String labelOrderCreateTimeText;
	/**
	 * 结束订单的文本
	 */
	private String labelOrderEndTimeText;
	/**
	 * 订单金额文本
	 */
	private String labelOrderTotalText;
	/**
	 * 优惠文本
	 */
	private String labelPrivilegeTotalText;
	/**
	 * 应付文本
	 */
	private String labelCopeText;
	/**
	 * 抹零文本
	 */
	private String labelMoLingText;
	/**
	 * 实收文本
	 */
	private String labelReceivedText;
	/**
	 * 找零文本
	 */
	private String labelZhaoLingText;
	/**
	 * 人数文本
	 */
	private String labelPeopleCountText;
	/**
	 * 支付方式文本
	 */
	private String labelPaymentText;
	/**
	 * 消费总额文本
	 */
	private String labelConsumptionTotalText;
	/**
	 * 消费详情列表
	 */
	@FXML
	private ListView<OrderDetailData> listViewDetail;
	/**
	 * 订单基础信息
	 */
	private OrderInfoData orderInfoData;
	/**
	 * 订单交易信息
	 */
	private OrderTradeData orderTradeData;
	/**
	 * 存放序列化管理对象
	 */
	private CateSerializableManager cateSm;

	/**
	 * Passes the pane name to BrilezoController so this controller is bound to its FXML.
	 */
	public MemberConsumptionDetailController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// The manager singleton is cached, since onStartRepeat reads three values from it on every
		// display.
		cateSm = CateSerializableManager.getInstance();

		// The templates must be captured before any setText; otherwise a second display would
		// format text that had already been formatted.
		labelOrderNoText = labelOrderNo.getText();
		labelOrderCreateTimeText = labelOrderCreateTime.getText();
		labelOrderEndTimeText = labelOrderEndTime.getText();
		labelOrderTotalText = labelOrderTotal.getText();
		labelPrivilegeTotalText = labelPrivilegeTotal.getText();
		labelCopeText = labelCope.getText();
		labelMoLingText = labelMoLing.getText();
		labelReceivedText = labelReceived.getText();
		labelZhaoLingText = labelZhaoLing.getText();
		labelPeopleCountText = labelPeopleCount.getText();
		labelPaymentText = labelPayment.getText();
		labelConsumptionTotalText = labelConsumptionTotal.getText();
	}

	/**
	 * 刷新数据
	 */
	@Override
	protected void onStartRepeat() {
		// Both records are read fresh on each display and must be set in the manager before the
		// pane is shown, because the lines below dereference them without checks.
		orderInfoData = cateSm.getMemberOrder();
		orderTradeData = cateSm.getMemberTrade();
		labelOrderNo.setText(String.format(labelOrderNoText, orderInfoData.getDailySerialNumber()));
		// The creation time comes from the order record, while the end time on the next line is
		// the trade record's creation time.
		labelOrderCreateTime.setText(String.format(labelOrderCreateTimeText, BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
		labelOrderEndTime.setText(String.format(labelOrderEndTimeText, BrilezoUtilsDateTime.date2String(orderTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
		labelOrderTotal.setText(String.format(labelOrderTotalText, orderTradeData.getProductRealAmount()));
		// The discount shown is the coupon amount plus the discount amount; for example, 5 and 3
		// display as 8.
		labelPrivilegeTotal.setText(String.format(labelPrivilegeTotalText, orderTradeData.getOrderCouponAmount().add(orderTradeData.getOrderDiscountAmount())));
		labelCope.setText(String.format(labelCopeText, orderTradeData.getPayableAmount()));
		labelMoLing.setText(String.format(labelMoLingText, orderTradeData.getOrderZeroAmount()));
		labelReceived.setText(String.format(labelReceivedText, orderTradeData.getIncomeAmount()));
		labelZhaoLing.setText(String.format(labelZhaoLingText, orderTradeData.getChangeAmount()));
		labelPeopleCount.setText(String.format(labelPeopleCountText, orderTradeData.getPeopleCount()));

		// Pay types are comma-separated codes, each mapped to its display name; for example "1,3"
		// becomes "name1,name3". A code with no pay model shows as the code.
		String typeList = orderTradeData.getPayTypeList();
		StringBuilder stringBuilder = new StringBuilder();
		// split always returns at least one element (an empty string gives one empty entry), so at
		// least one comma is appended. That keeps deleteCharAt from running on an empty builder. A
		// null list would throw here.
		for(String type : typeList.split(",")){
			PayModelData payModel = CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type);
			stringBuilder.append(payModel != null ? payModel.getPayName() : type).append(",");
		}
		// trimToSize only frees spare capacity; the next line removes the trailing comma.
		stringBuilder.trimToSize();
		stringBuilder.deleteCharAt(stringBuilder.length() - 1);

		labelPayment.setText(String.format(labelPaymentText, stringBuilder.toString()));
		// The consumption total shows the income amount, the same value as the received label.
		labelConsumptionTotal.setText(String.format(labelConsumptionTotalText, orderTradeData.getIncomeAmount()));

		// The detail list is replaced on each display from the manager's stored list.
		listViewDetail.setItems(FXCollections.observableArrayList(cateSm.getMemberOrderDeitalList()));
	}

	@Override
	protected void onControl() {
		// The cell factory is set once here, while items change on each onStartRepeat.
		listViewDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/member_consumption_detail_list_cell"));
	}

	/**
	 * 返回按钮
	 */
	@FXML
	public void buttonBack() {
		// Goes back by loading the member information pane by its FXML name.
		CateAppManager.getInstance().initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
	}
}
