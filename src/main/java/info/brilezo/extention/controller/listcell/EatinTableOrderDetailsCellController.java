/*
 * Fills one row of the dine-in table's order-detail list with a 1-based index, the full item name,
 * the count and a yuan-prefixed total equal to amountWithPrivilege times count. The
 * method/property label is always hidden here. The weigh-edit box follows the same steps as the
 * order-detail cell: reset to hidden, shown for eatIn items of type 4 or of type 3 with a positive
 * time price, then hidden again by the cached order's trade or delivery state. A click opens the
 * weigh dialog for this row's item.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.EditWeighInfoController;
import info.brilezo.extention.core.CateDialogHelper;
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
 * 堂食：餐桌内订单详情列表的标签控制器
 */
public class EatinTableOrderDetailsCellController implements BrilezoListCellController<OrderDetailData> {

	// --------------------------- 常量定义 ---------------------------

	/**
	 * 样式资源：餐桌内订单详情
	 */
	public static final String PANE_NAME = "listcell/eatin_table_order_details_list_cell";

	// --------------------------- 属性 ---------------------------

	/**
	 * 标签：序号
	 */
	@FXML
	private Label labelIndex;

	/**
	 * 标签：菜名
	 */
	@FXML
	private Label labelName;

	/**
	 * 标签：做法属性
	 */
	@FXML
	private Label labelMethodProperty;

	/**
	 * 标签：数量
	 */
	@FXML
	private Label labelCount;

	/**
	 * 标签：合计金额
	 */
	@FXML
	private Label labelTotal;

	/**
	 * 样式资源：编辑称重信息
	 */
	@FXML
	private HBox hboxEdit;

	// --------------------------- 公开方法 ---------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {

		// 序号
		labelIndex.setText(String.valueOf(index + 1));

		// 做法属性
		labelMethodProperty.setManaged(false);
		// Hidden on every call, so it never appears in this list.
		labelMethodProperty.setVisible(false);
		
		// 类型 7 的菜品在菜名前添加空格
		if(item.getProductType() == 7) {
			// Type 7 items are indented by two spaces before the name.
			labelName.setText(String.format("  %s", item.getAllName()));
		} else {
			labelName.setText(item.getAllName());
		}

		// 数量
		labelCount.setText(String.valueOf(item.getCount()));

		// 合计金额
		labelTotal.setText(String.format("￥%s", BrilezoUtilsBigDecimal
				.bigDecimal2String_2(item.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount()))))));
		
		// The reset is needed because cells are reused. The checks below only switch the box on,
		// and the later order checks only switch it off.
		hboxEdit.setVisible(false);
		hboxEdit.setManaged(false);
		
		// A null moduleKey is checked first, so a row without a module never shows the edit box.
		if(item.getModuleKey() != null && item.getModuleKey().equals("eatIn") && item.getProductType() == 4) {
			hboxEdit.setVisible(true);
			hboxEdit.setManaged(true);
		}
		
		// A temporary item (type 3) qualifies only when compareTo returns 1, meaning its time
		// price is strictly above zero.
		if (item.getModuleKey() != null
				&& item.getModuleKey().equals("eatIn") && item.getProductType() == 3
				&& item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			hboxEdit.setVisible(true);
			hboxEdit.setManaged(true);
		}
		// 已结订单不能编辑称重信息
		OrderInfoData orderInfo = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(item.getOrderId());
		// An order missing from the shared cache leaves the box as decided above.
		if(orderInfo != null){
			// A settled order, meaning tradeId is non-zero, blocks editing unless isReCheckout
			// equals 1.
			if(orderInfo.getTradeId() != 0 && orderInfo.getIsReCheckout() != 1){
				hboxEdit.setVisible(false);
				hboxEdit.setManaged(false);
			}
		}
		
		// 以下配送状态的订单不能编辑称重信息
		if (orderInfo != null) {
			// Delivery statuses 5, 1 and 3 also block editing.
			if (orderInfo.getDeliverStatus() == 5|| orderInfo.getDeliverStatus() == 1 || orderInfo.getDeliverStatus() == 3) {
				hboxEdit.setVisible(false);
				hboxEdit.setManaged(false);
			}
		}

		// The handler is replaced on each call so that it holds this call's item.
		hboxEdit.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				// The dialog must be loaded before its controller is fetched by class. The item is
				// then handed to that controller.
				CateDialogHelper.getInstance().loadDialogDataUrl(EditWeighInfoController.PANE_NAME).show();
				EditWeighInfoController editWeighInfoController = BrilezoController
						.getController(EditWeighInfoController.class);
				editWeighInfoController.setOrderDetailData(item);
				
			}
		});

	}

}
