/*
 * Drives one selectable cell in a flow of options for an order line: a property choice, a method
 * choice, or a package sub-item. initView takes the shared PropertyMethodCellGroup and the parent
 * OrderDetailData from params, then fills the labels for whichever item type it gets. A tap on the
 * cell asks the group to toggle the item in the parent's matching list, recomputes a price on the
 * parent and refreshes the order pane for the current order type. The plus and minus buttons are
 * shown only for re-selectable package items and step the item's count through the group.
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

public class PropertyMethodCellController implements BrilezoFlowCellController<CateTableData> {

	public static final String PANE_NAME = "flowcell/property_method_flow_cell";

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

	/**
	 * Unselected look. setBackground switches between this and backgroundTrue, and initialize
	 * builds both once.
	 */
	private Background backgroundFalse;

	private Background backgroundTrue;

	/**
	 * Parent order line whose property, method and package lists gain or lose this cell's item. It
	 * is set from params[1] in initView.
	 */
	private OrderDetailData orderDetailData = null;

	/**
	 * Item shown by this cell, held as Object so that one controller serves all three item types.
	 * getData casts it to the type the caller expects.
	 */
	private Object data;

	private PropertyMethodCellGroup propertyCellGroup = null;

	@Override
	public void initView(int index, CateTableData t, Object... params) {

		// params must hold the group at index 0 and the parent order line at index 1, or these
		// casts fail. Property and method items are tested first, and any other item is cast to
		// OrderDetailData.
		propertyCellGroup = (PropertyMethodCellGroup) params[0];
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
	 * Runs after the FXML fields are injected, so the handlers can use them. The handlers also
	 * read propertyCellGroup and orderDetailData, which exist only after initView.
	 */
	public void initialize(URL location, ResourceBundle resources) {

		backgroundFalse = new Background(new BackgroundFill(Color.web("#ecf4fd"), CornerRadii.EMPTY, Insets.EMPTY));
		backgroundTrue = new Background(new BackgroundFill(Color.KHAKI, CornerRadii.EMPTY, Insets.EMPTY));

		propertyMethodFlowCell.setBackground(backgroundFalse);

		propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				// The group toggles the item in the parent's list and returns whether it is now
				// selected, and that result picks the background.
				setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodCellController.this));

				// Method groups reprice the parent's methods. Every other group type reprices the
				// properties here.
				if (propertyCellGroup.is4Method()) {

					orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
				} else {

					orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
				}

				// Order types 1 to 4 each map to one order screen controller to refresh. Any other
				// value refreshes nothing.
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
		});

		btnMinus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				// The group returns the count in package units, which is count divided by package
				// detail count. If the step was within bounds, the value is taken after the step.
				int showCount = propertyCellGroup.minus(orderDetailData, PropertyMethodCellController.this);

				lbCount.setText(String.valueOf(showCount));
				// Each button is disabled one step before its bound would be passed: with max 3,
				// showing 3 disables plus because 4 > 3. The cast holds because these buttons are
				// visible only for package items.
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
			}
		});

		btnPlus.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event e) {

				int showCount = propertyCellGroup.plus(orderDetailData, PropertyMethodCellController.this);

				lbCount.setText(String.valueOf(showCount));
				btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
				btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());
			}
		});
	}

	/**
	 * Khaki marks a selected cell and light blue an unselected one.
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
	private PropertyMethodCellController initData(OrderDetailPropertyData propertyData) {

		data = propertyData;

		// Property cells have no count, so the action row is hidden, and setManaged(false) also
		// releases its layout space.
		hbActions.setVisible(false);
		hbActions.setManaged(false);

		textChooseName.setText(propertyData.getChooseName());
		textPlusPrice.setText(String.format("￥%.2f", propertyData.getPlusPrice().floatValue()));

		// The cell shows as selected when the parent's property list already contains this item by
		// equals.
		setBackground(orderDetailData.getPropertyDataList().contains(propertyData));

		return this;
	}

	/** 做法数据初始化 **/
	private PropertyMethodCellController initData(OrderDetailMethodData methodData) {

		hbActions.setVisible(false);
		hbActions.setManaged(false);

		data = methodData;

		textChooseName.setText(methodData.getChooseName());
		textPlusPrice.setText(String.format("￥%.2f", methodData.getPlusPrice().floatValue()));

		setBackground(orderDetailData.getMethodDataList().contains(methodData));

		return this;
	}

	/**
	 * Counts are shown in package units. A count of 6 with package detail count 2 shows 3; with
	 * max 3 and min 1, plus is disabled (4 > 3) and minus stays enabled (2 >= 1).
	 */
	private PropertyMethodCellController initData(OrderDetailData selecteOrderDetailData) {

		// Only re-selectable package items get the counter row. Other items hide it and take no
		// space for it.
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

		textChooseName.setText(selecteOrderDetailData.getProductName());
		// For package items the price label shows the per-unit quantity, such as "x 2".
		textPlusPrice.setText(String.format("x %s", selecteOrderDetailData.getPackageDetailCount()));

		setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));

		return this;
	}
}
