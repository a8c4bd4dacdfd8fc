/*
 * Shows one order in a list cell: its id, its creation time and a nested ListView of its detail
 * items, each drawn by BrilezoListCell with the order_detail_list_cell_eat layout.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class RealOrderInfoCellController implements BrilezoListCellController<OrderInfoData> {
	public static final String PANE_NAME = "listcell/real_order_info_list_cell";
	@FXML
	private Label orderNumber;
	@FXML
	private Label orderTime;
	@FXML
	private ListView<OrderDetailData> listViewOrderDetail;

	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		orderNumber.setText(String.format("订单号：%s", data.getId()));
		orderTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
		// The cell factory and items are set again on each initView call, and the items are a new
		// observable list built from the order's details, so a reused cell shows only its current
		// order.
		listViewOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell_eat"));
		listViewOrderDetail.setItems(FXCollections.observableArrayList(data.getOrderDetailDatas()));
	}

	public void initialize(URL location, ResourceBundle resources) {
	}

}
