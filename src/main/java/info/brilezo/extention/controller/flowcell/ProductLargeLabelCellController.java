/*
 * Renders one product tile in a large-label layout with name, short code, price text by product
 * type, stop-sale and offer-time markers, and a count of this product in the current order. The
 * order lines come from one of two order pane controllers, picked by the subbranch's online method
 * setting. Code and offer-time controls are taken out of layout when not needed. getPaneHeight
 * exposes the root pane's preferred height.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

/**
 * 产品cell(大标签)
 * 
 * 
 */
public class ProductLargeLabelCellController extends BrilezoController implements BrilezoFlowCellController<ProductData> {

	/** 常量 */
	// 主布局定义路径
	public static final String PANE_NAME = "flowcell/product_large_label_flow_cell";

	/** 界面控件 */
	// 菜品名称
	@FXML
	private Label labelName;
	// 菜品简码
	@FXML
	private Label labelCode;
	// 菜品价格
	@FXML
	private Label labelPrice;

	/** 存储参数 */
	// 产品数据类
	private ProductData item;

	// 售卖状态
	@FXML
	private Button buttonSellStatus;

	// 根布局
	@FXML
	private AnchorPane rootPane;

	// 点菜数量
	@FXML
	private Label labelCount;

	// 售卖时间
	@FXML
	private Button buttonOfferTime;

	@Override
	public void initView(int index, ProductData item, Object... objects) {
		// Stored so getItem can return the product shown by the last initView.
		this.item = item;

		// 菜品数量
		ObservableList<OrderDetailData> list = CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1 ? BrilezoController.getController(OrderEatFirstLargePaneController.class).getSelectProductDatas() : BrilezoController.getController(OrderPayEatLargePaneController.class).getSelectProductDatas();
		// The list is read from OrderEatFirstLargePaneController when the online method is 1, and
		// from OrderPayEatLargePaneController otherwise.
		int count = 0;
		for (OrderDetailData data : list) {
			// A line counts only if it is non-null, its productType is not 3, its product has this
			// item's id, and its packageId is 0. Example: two such lines with counts 2 and 1 give
			// 3.
			if (data != null && data.getProductType() != 3 && data.getProductData() != null && item.getId() == data.getProductData().getId() && data.getPackageId() == 0) {
				count += data.getCount();
			}
		}
		if (count > 0) {
			labelCount.setText(String.valueOf(count));
			// removeAll in the else branch clears every copy of this class that earlier calls
			// added.
			labelCount.getStyleClass().add("label-count-num");
		} else {
			labelCount.setText("");
			labelCount.getStyleClass().removeAll("label-count-num");
		}

		// 设置cell中菜名
		labelName.setText(item.getName());
		// 设置简码
		if (item.getCode().equals("") || item.getCode().equals("null")) {
			// An empty or "null" code hides the label and takes it out of layout, so the name and
			// price close up.
			labelCode.setManaged(false);
			labelCode.setVisible(false);
		} else {
			labelCode.setManaged(true);
			labelCode.setVisible(true);
			labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());
		}

		// 判断是否为临时价
		if (item.getType() == 2) {// 菜品类型为临时价
			// Type 2 shows a fixed label text in place of a price.
			labelPrice.setText("\u3010\u4e34\u65f6\u4ef7\u3011");// 显示临时价
		} else {

			// 判断类型
			if (item.getType() == 4) {// 称重产品

				// Types 4 and 8 use the base price; all other types use ProductData.getRealPrice.
				labelPrice.setText(String.format("%s\u5143/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()), item.getWeightUnit()));// 显示为xx元/单位

			} else if (item.getType() == 8) {// 串串产品

				labelPrice.setText(String.format("%s\u5143/\u4e32", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));// 显示为xx元/串

			} else {
				// 设置价格
				labelPrice.setText(String.format("\uffe5%s", ProductData.getRealPrice(item)));// 显示为￥xx
			}

		}

		// 判断售卖状态
		if (item.getStatus() == 2) {// 停售
			// 设置可见
			buttonSellStatus.setVisible(true);

		} else {// 在售
			// 设置不可见
			buttonSellStatus.setVisible(false);
		}

		// 判断售卖时间
		if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item)) {

			// 设置不可见
			buttonOfferTime.setManaged(false);
			// When productOfferTime is true the offer-time button is hidden and takes no layout
			// space.
			buttonOfferTime.setVisible(false);
		} else {
			// 设置可见
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}

	}

	public ProductData getItem() {
		return item;
	}

	public double getPaneHeight() {
		// Returns the layout's preferred height, not the height actually rendered.
		return rootPane.getPrefHeight();
	}

}
