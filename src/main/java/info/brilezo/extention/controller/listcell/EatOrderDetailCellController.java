/*
 * Fills one row of the online order-detail list from an OrderDetailData and decides which tag
 * labels, price lines and the weigh-edit box appear. A row with packageId 0 is treated as a single
 * item and shows its cancel count, discount and total, each per-unit value times count. Any other
 * row is a package detail: it is indented, shows the package name and leaves the money labels
 * blank. Each optional label has visible and managed set together, so a hidden label takes no
 * space, and every call resets them because cells are reused. initialize must run before initView,
 * because it keeps the FXML method and property texts as format patterns that initView later
 * fills.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.EditWeighInfoController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * 折叠列表：在线消费：订单详情
 */
public class EatOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

	// ---------------------------- 常量定义 ----------------------------

	/** 界面资源：列表样式-订单详情 */
	public static final String PANE_NAME = "listcell/order_detail_list_cell";

	// ---------------------------- 属性 ----------------------------

	/**
	 * 界面标签：空位
	 */
	@FXML
	private Label lbSpace;

	/**
	 * 界面标签：是否套餐明细
	 */
	@FXML
	private Label lbIsPackageDetail;

	/**
	 * 界面标签：菜品名称
	 */
	@FXML
	private Label lbEatODProductName;

	/**
	 * 界面标签：数量
	 */
	@FXML
	private Label lbEatODCount;

	/**
	 * 界面标签：退菜
	 */
	@FXML
	private Label lbEatODQuit;

	/**
	 * 界面标签：优惠
	 */
	@FXML
	private Label lbEatODCoupon;

	/**
	 * 界面标签：金额
	 */
	@FXML
	private Label lbEatODTotal;

	/**
	 * 界面标签：是否赠菜
	 */
	@FXML
	private Label lbIsGift;

	/**
	 * 界面标签：是否多扣
	 */
	@FXML
	private Label lbIsHage;

	/**
	 * 界面标签：是否临时菜品
	 */
	@FXML
	private Label lbIsTemp;

	/**
	 * 界面标签：是否计时计价
	 */
	@FXML
	private Label lbIsTimePrice;

	/**
	 * 界面标签：是否未结
	 */
	@FXML
	private Label lbIsUndo;

	/**
	 * 界面标签：单位时间计价
	 */
	@FXML
	private Label lbWeightPrice;

	/**
	 * 界面标签：重量
	 */
	@FXML
	private Label lbWeight;

	/**
	 * 界面标签：做法
	 */
	@FXML
	private Label lbMothod;

	/**
	 * 界面标签：属性
	 */
	@FXML
	private Label lbProperty;

	/**
	 * 界面标签：菜品备注
	 */
	@FXML
	private Label lbRemark;

	/**
	 * 文本资源
	 */
	private ResourceBundle resourceBundle;

	/**
	 * 界面标签：做法文本
	 */
	private String lbMothodText;

	/**
	 * 界面标签：属性文本
	 */
	private String lbPropertyText;

	/**
	 * 样式资源：编辑称重信息
	 */
	@FXML
	private HBox hboxEdit;

	// ---------------------------- 公开方法 ----------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		
		// 类型 7 的菜品在菜名前添加空格
		if(data.getProductType() == 7) {
			// Product type 7 gets two leading spaces before its name; other types show the name
			// unchanged.
			lbEatODProductName.setText(String.format("  %s", data.getProductName()));
		} else {
			lbEatODProductName.setText(data.getProductName());
		}

		// 普通单品
		if (data.getPackageId() == 0) {

			// 普通单品，不添加空格
			lbSpace.setManaged(false);

			// 普通单品，字体颜色黑色
			lbEatODProductName.setStyle("-fx-text-fill: rgb(0,0,0); ");

			// 退菜数量
			lbEatODQuit.setText(String.valueOf(data.getCancelCount()));

			// 优惠金额
			lbEatODCoupon.setText(String.format(resourceBundle.getString("label_rmb_"),
					BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPrivilege()
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));

			// 合计金额
			lbEatODTotal.setText(String.format(resourceBundle.getString("label_rmb_"), BrilezoUtilsBigDecimal
					.bigDecimal2String_2(data.getAmountWithPrivilege()
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount()))))));

		} else {

			// 套餐明细，添加空格
			lbSpace.setManaged(true);

			// 套餐明细，字体颜色紫色
			lbIsPackageDetail.setText(data.getPackageFirstName());
			
			// Purple marks package details. Single items instead multiply per-unit value by count,
			// so privilege 1.50 with count 3 shows 4.50 in the label_rmb_ pattern. lbSpace is
			// managed only in this branch, which creates the indent.
			lbEatODProductName.setStyle("-fx-text-fill: #ac21e0; ");

			// 退菜数量
			lbEatODQuit.setText("");

			// 优惠金额
			lbEatODCoupon.setText("");

			// 合计金额
			lbEatODTotal.setText("");

		}

		// 数量
		lbEatODCount.setText(String.valueOf(data.getCount()));

		// The edit box is hidden first on every call. The two type checks below can only switch it
		// on, and the order-state checks after them can only switch it off, so those checks win.
		hboxEdit.setVisible(false);
		hboxEdit.setManaged(false);

		// 是否赠菜
		lbIsGift.setManaged(data.getCouponType() == 2);
		// Coupon type 2 shows the gift tag.
		lbIsGift.setVisible(data.getCouponType() == 2);

		// 是否套餐明细
		lbIsPackageDetail.setManaged(data.getPackageId() != 0);
		// Package-detail tag shows for any non-zero packageId, matching the else branch above.
		lbIsPackageDetail.setVisible(data.getPackageId() != 0);

		// 是否临时菜品
		lbIsTemp.setManaged(data.getProductType() == 3);
		lbIsTemp.setVisible(data.getProductType() == 3);

		// 是否计时菜品
		lbIsTimePrice.setManaged(data.getProductType() == 2);
		lbIsTimePrice.setVisible(data.getProductType() == 2);

		// 是否多扣
		lbIsHage.setManaged(data.getStatus() == 3);
		lbIsHage.setVisible(data.getStatus() == 3);

		// 是否未结
		lbIsUndo.setManaged(!data.isPrintSplitOrder());
		// The undo tag shows whenever the row is not marked isPrintSplitOrder.
		lbIsUndo.setVisible(!data.isPrintSplitOrder());

		// 定价计价
		lbWeightPrice.setManaged(false);
		// Both weight labels start hidden so that a reused cell does not keep values from an
		// earlier row.
		lbWeightPrice.setVisible(false);

		// 重量
		lbWeight.setManaged(false);
		lbWeight.setVisible(false);

		// 单位时间计价
		if (data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// compareTo returning 1 means strictly above zero, so a time price of zero leaves both
			// labels hidden.
			lbWeightPrice.setManaged(true);
			lbWeightPrice.setVisible(true);

			// 重量
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);

			// A time price of 12.5 with unit kg reads "12.5元/kg", and the weight label shows the
			// weight followed by the same unit.
			lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
			lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
		}
		
		// 称重商品
		if(data.getIsPickProduct() == 1) {
			// 重量
			lbWeight.setManaged(true);
			lbWeight.setVisible(true);
			// Weighed products (isPickProduct 1) show the weight in brackets with a prefix. When a
			// time price also applies, this text replaces the text set just above.
			lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
		}

		// 做法
		if (!data.getMethodText().trim().equals("")) {
			// lbMothodText is the pattern captured in initialize, and its %s receives the method
			// text. Whitespace-only text counts as empty and hides the label.
			String methodText = String.format(lbMothodText, data.getMethodText());
			lbMothod.setText(methodText);
			lbMothod.setManaged(true);
			lbMothod.setVisible(true);
		} else {
			lbMothod.setManaged(false);
			lbMothod.setVisible(false);
		}

		// 属性
		if (!data.getPropertyText().trim().equals("")) {
			// Uses the same pattern approach as the method label, with the pattern captured in
			// initialize.
			String propertyText = String.format(lbPropertyText, data.getPropertyText());
			lbProperty.setText(propertyText);
			lbProperty.setManaged(true);
			lbProperty.setVisible(true);
		} else {
			lbProperty.setManaged(false);
			lbProperty.setVisible(false);
		}

		// 堂食：类型 4 的菜品可编辑称重信息
		if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn")
				&& data.getProductType() == 4) {
			// The eatIn module with product type 4 allows weigh editing.
			hboxEdit.setVisible(true);
			hboxEdit.setManaged(true);
		}

		// 堂食-临时菜
		if (data.getModuleKey() != null && data.getModuleKey().equals("eatIn")
				&& data.getProductType() == 3
				&& data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			// An eatIn temporary item (type 3) is editable only when its time price is above zero.
			hboxEdit.setVisible(true);
			hboxEdit.setManaged(true);
		}
		// 已结订单不能编辑称重信息
		OrderInfoData orderInfo = CateSerializableManager.getInstance().getOrderInfoDataHashMap()
				.get(data.getOrderId());
		// The order comes from the shared serializable cache keyed by orderId. If the order is not
		// cached, the edit box keeps the state chosen above.
		if (orderInfo != null) {
			// A non-zero tradeId hides the edit box, unless isReCheckout is 1.
			if (orderInfo.getTradeId() != 0 && orderInfo.getIsReCheckout() != 1) {
				hboxEdit.setVisible(false);
				hboxEdit.setManaged(false);
			}
		}
		
		// 以下配送状态的订单不能编辑称重信息
		if (orderInfo != null) {
			// Delivery statuses 1, 3 and 5 hide the edit box whatever was decided above.
			if (orderInfo.getDeliverStatus() == 5 || orderInfo.getDeliverStatus() == 1 || orderInfo.getDeliverStatus() == 3) {
				hboxEdit.setVisible(false);
				hboxEdit.setManaged(false);
			}
		}

		// 编辑称重信息
		hboxEdit.setOnMouseClicked(new EventHandler<Event>() {

			// A new handler is set on every call so that a click always refers to this call's data
			// and not to a row the cell showed earlier.
			@Override
			public void handle(Event event) {
				// The dialog is loaded and shown first, and only then is its controller looked up
				// by class and given the row data.
				CateDialogHelper.getInstance().loadDialogDataUrl(EditWeighInfoController.PANE_NAME).show();
				EditWeighInfoController editWeighInfoController = BrilezoController
						.getController(EditWeighInfoController.class);
				editWeighInfoController.setOrderDetailData(data);
			}
		});

		// 备注
		lbRemark.setText(String.format("备注：%s", data.getRemark()));
		// The label text is always set, but an empty remark hides the label and removes it from
		// layout.
		lbRemark.setVisible(!data.getRemark().isEmpty());
		lbRemark.setManaged(!data.getRemark().isEmpty());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// Text resources come from CateAppManager, not from the resources argument, and supply the
		// label_rmb_ currency pattern.
		resourceBundle = CateAppManager.getInstance().getResourceBundle();
		// Runs before any initView call rewrites these labels, so the stored strings stay usable
		// as format patterns for every row.
		lbMothodText = lbMothod.getText();
		lbPropertyText = lbProperty.getText();
	}

}
