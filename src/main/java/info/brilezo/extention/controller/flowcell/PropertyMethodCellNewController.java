/*
 * Drives one selectable option cell like the other flow cell controller, but uses
 * PropertyMethodCellNewGroup and ties selection to the package counter. Tapping a package item
 * whose count is zero also adds one unit, and stepping a package item down to zero deselects it.
 * After each change, the parent order line's method, property or package price is recomputed, and
 * freshOrderPane refreshes the order pane for the current order type. Package labels combine the
 * name with the quantity and show a plus-price only when it is above zero.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.controller.order.TakeoutOrderController;
import info.brilezo.extention.controller.order.TakeselfOrderController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class PropertyMethodCellNewController implements BrilezoFlowCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_flow_new_cell";

	@FXML
	private VBox propertyMethodFlowCell;

	@FXML
	private Label textChooseName;

	@FXML
	private Label textPlusPrice;

	@FXML
	private Label lbCount;

	@FXML
	private Button btnMinus;

	@FXML
	private Button btnPlus;

	@FXML
	private GridPane hbActions;

	private Background backgroundFalse;

	private Background backgroundTrue;

	/**
	 * Parent order line whose lists gain or lose this cell's item. It is set from params[1] in
	 * initView.
	 */
	private OrderDetailData orderDetailData = null;

	/**
	 * Item shown by this cell, held as Object so that one controller serves property, method and
	 * package items.
	 */
	private Object data;

	private PropertyMethodCellNewGroup propertyCellGroup = null;

	@Override
	public void initView(int index, CateTableData t, Object... params) {

		// params must hold the group at index 0 and the parent order line at index 1, or these
		// casts fail.
		propertyCellGroup = (PropertyMethodCellNewGroup) params[0];
		orderDetailData = (OrderDetailData) params[1];

		if (t instanceof OrderDetailPropertyData) {

			this.initData((OrderDetailPropertyData) t);

		} else if (t instanceof OrderDetailMethodData) {

			this.initData((OrderDetailMethodData) t);

		} else {

			this.initData((OrderDetailData) t);
		}
	}

	/**
	 * Handlers read propertyCellGroup and orderDetailData, which initView sets after this runs, so
	 * no tap can be handled before initView.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		backgroundFalse = new Background(new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY, Insets.EMPTY));
		backgroundTrue = new Background(new BackgroundFill(Color.KHAKI, CornerRadii.EMPTY, Insets.EMPTY));

		propertyMethodFlowCell.setBackground(backgroundFalse);

		propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				// The group toggles the item in the parent's list and returns whether it is now
				// selected.
				setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));

				if (propertyCellGroup.is4Method()) {

					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else if (propertyCellGroup.is4Property()) {

					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
				} else {

					// If the package item's count is 0 after the tap, onPlus adds a unit. If the
					// tap had left the cell unselected, onPlus also selects it again, because the
					// background is then the unselected one.
					if (((OrderDetailData) data).getCount() == 0) {
						// 加1
						onPlus();
					}

					// Package price is recomputed after the count step so that it includes the new
					// unit.
					orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
				}

				freshOrderPane();
			}
		});

		btnMinus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				// Count in package units after the group's bounded step down.
				int showCount = propertyCellGroup.minus(orderDetailData, PropertyMethodCellNewController.this);

				lbCount.setText(String.valueOf(showCount));
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
				// Reaching 0 needs an item min of 0, because the group steps down only while units
				// exceed min. For example, count 2, detail count 2 and min 0 gives 0. select then
				// toggles the item, which removes it when it is in the parent's list.
				if (showCount == 0) {
					// 减为0 取消选择
					setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));

					if (propertyCellGroup.is4Package()) {

						orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
					}
				}

				freshOrderPane();
			}
		});

		btnPlus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				// onPlus does the counting and selection, and the refresh follows it.
				onPlus();

				freshOrderPane();
			}
		});
	}

	/**
	 * Steps the count up through the group, then selects a package cell that still shows the
	 * unselected background. The check compares against the backgroundFalse instance by identity.
	 * That works because setBackground only ever assigns these two objects.
	 */
	protected void onPlus() {

		int showCount = propertyCellGroup.plus(orderDetailData, PropertyMethodCellNewController.this);

		if (propertyCellGroup.is4Package() && propertyMethodFlowCell.getBackground() == backgroundFalse) {

			setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellNewController.this));

			if (propertyCellGroup.is4Package()) {
				//打包商品从0增加1的时候，自行点击一次
				if (((OrderDetailData) data).getCount() == 0) {

					// If the count is still 0 after the plus step, firing btnPlus runs its
					// handler, which calls onPlus again. The cell is now selected, so the nested
					// call skips this block and then refreshes the pane.
					btnPlus.fire();
				}

				orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
			}
		}

		// Label and buttons use showCount from the first plus step. With max 2 and showCount 2,
		// plus is disabled because 3 > 2.
		lbCount.setText(String.valueOf(showCount));
		btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
		btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
	}

	/**
	 * Khaki marks a selected cell and light blue an unselected one. onPlus relies on these exact
	 * instances.
	 */
	public void setBackground(boolean isChecked) {

		if (isChecked) {

			propertyMethodFlowCell.setBackground(backgroundTrue);
		} else {

			propertyMethodFlowCell.setBackground(backgroundFalse);
		}
	}

	/**
	 * Unchecked cast to whatever type the caller assigns the result to. A wrong type fails with
	 * ClassCastException at that assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends CateTableData> T getData() {

		return (T) data;
	}

	/** 属性数据初始化 **/
	private PropertyMethodCellNewController initData(OrderDetailPropertyData propertyData) {

		data = propertyData;

		// Property cells have no count, so the action row is hidden and releases its layout space.
		hbActions.setVisible(false);
		hbActions.setManaged(false);

		textChooseName.setText(propertyData.getChooseName());
		textPlusPrice.setText(String.format("  +￥%.2f", propertyData.getPlusPrice().floatValue()));

		setBackground(orderDetailData.getPropertyDataList().contains(propertyData));

		return this;
	}

	/** 做法数据初始化 **/
	private PropertyMethodCellNewController initData(OrderDetailMethodData methodData) {

		hbActions.setVisible(false);
		hbActions.setManaged(false);

		data = methodData;

		textChooseName.setText(methodData.getChooseName());
		textPlusPrice.setText(String.format("  +￥%.2f", methodData.getPlusPrice().floatValue()));

		setBackground(orderDetailData.getMethodDataList().contains(methodData));

		return this;
	}

	private PropertyMethodCellNewController initData(OrderDetailData selecteOrderDetailData) {

		// Only re-selectable package items get the counter row, showing the count in package
		// units: a count of 4 with detail count 2 shows 2.
		if (selecteOrderDetailData.isPackageReSelect()) {

			hbActions.setVisible(true);
			hbActions.setManaged(true);

			btnPlus.setDisable(
					(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() + 1) > selecteOrderDetailData.getMax());
			btnMinus.setDisable(
					(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() - 1) < selecteOrderDetailData.getMin());
			lbCount.setText(String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));

		} else {

			hbActions.setVisible(false);
			hbActions.setManaged(false);
		}

		data = selecteOrderDetailData;

		// Name and per-unit quantity share one label, in the form "name x 2".
		textChooseName.setText(String.format("%s x %s", selecteOrderDetailData.getProductName(), selecteOrderDetailData.getPackageDetailCount()));
		// The price label stays empty unless the package price is above zero, because BigDecimal
		// compareTo returns 1 only in that case.
		textPlusPrice.setText(
				selecteOrderDetailData.getPackagePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
						? String.format("   +￥%.2f", selecteOrderDetailData.getPackagePrice().floatValue())
						: "");

		setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));

		return this;
	}

	/**
	 * Order types 1 to 4 each map to one order screen controller to refresh. Any other value
	 * refreshes nothing.
	 */
	private void freshOrderPane() {

		switch (CateSerializableManager.getInstance().getCurOrderType()) {

		case 1:
			BrilezoController.getController(OrderEatFirstController.class).refresh();
			break;

		case 2:
			BrilezoController.getController(OrderPayEatController.class).refresh();
			break;

		case 3:
			BrilezoController.getController(TakeoutOrderController.class).refresh();
			break;

		case 4:
			BrilezoController.getController(TakeselfOrderController.class).refresh();
			break;
		}
	}
}
