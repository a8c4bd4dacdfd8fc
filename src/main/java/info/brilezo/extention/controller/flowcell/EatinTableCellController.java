/*
 * Shows one dine-in table tile: the selection radio icon, the table name, an idle or to-do status
 * and the number of orders. Order data comes from CateSerializableManager's map of order lists
 * keyed by table id. initialize must run before initView, because it captures the order-count
 * label's FXML text, which initView uses as the String.format pattern.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

/**
 * @Description 堂食桌台组件
 *
 */
public class EatinTableCellController implements BrilezoFlowCellController<SubbranchTableData> {

	public static final String PANE_NAME = "flowcell/eatin_table_flow_cell";
	// toggle button 选择
	@FXML
	private ToggleButton tbIsSelected;

	//桌台名称
	@FXML
	private Label labelTableName;

	//桌台状态
	@FXML
	private Label labelStatus;

	//订单数量
	@FXML
	private Label labelOrderCount;
	/**
	 * Format pattern taken from the label's initial text. It must accept one integer argument.
	 */
	private String labelOrderCountText;

	@FXML
	private ImageView ivIsSelected;

	private SubbranchTableData item;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The text is read once, before any initView call replaces it with a formatted count.
		labelOrderCountText = this.labelOrderCount.getText();
	}

	@Override
	public void initView(int index, SubbranchTableData item, Object... args) {
		this.item = item;
		// 刷新选中按钮的状态
		tbIsSelected.setSelected(item.isSelected());

		// Both classes are removed before one is added, so a reused cell carries exactly one of
		// label-normal or label-selected.
		labelTableName.getStyleClass().removeAll(
				"label-normal"
				);
		labelTableName.getStyleClass().removeAll(
				"label-selected"
				);
		if (item.isSelected()) {
			// 是选中
			ivIsSelected.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
			labelTableName.getStyleClass().add(
					"label-selected"
					);
		} else {
			// 没有选中
			ivIsSelected.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
			labelTableName.getStyleClass().add(
					"label-normal"
					);
		}

		// 刷新名字
		labelTableName.setText(item.getTableName());

		labelStatus.getStyleClass().removeAll(
				"label-status-idle"
				);
		labelStatus.getStyleClass().removeAll(
				"label-status-todo"
				);
		// A table with no entry in the map is treated as idle with zero orders.
		if (CateSerializableManager.getInstance().getOrderInfoDatasByTableId().get(item.getId()) != null) {

			// When getOndutyByTableIdAndWait counts more than zero orders in the table's list, the
			// table is shown as 待完成 (to do). Otherwise it is shown as idle, even though the table
			// has orders.
			if (OrderInfoData.getOndutyByTableIdAndWait(CateSerializableManager
					.getInstance().getOrderInfoDatasByTableId().get(item.getId())) > 0) {
				labelStatus.setText("待完成");
				labelStatus.getStyleClass().add(
						"label-status-todo"
						);

			}else{

				// 刷新桌台状态
				labelStatus.setText("闲桌");
				labelStatus.getStyleClass().add(
						"label-status-idle"
						);
			}

			//更新订单数量
			labelOrderCount.setText(String.format(labelOrderCountText,
					CateSerializableManager
					.getInstance().getOrderInfoDatasByTableId().get(item.getId()).size()));

		} else {

			// 刷新桌台状态
			labelStatus.setText("闲桌");
			labelStatus.getStyleClass().add(
					"label-status-idle"
					);

			//更新订单数量
			labelOrderCount.setText(String.format(labelOrderCountText, 0));
		}
	}

	public SubbranchTableData getItem() {
		return item;
	}

}
