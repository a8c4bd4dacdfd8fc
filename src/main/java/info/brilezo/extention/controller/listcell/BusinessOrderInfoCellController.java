/*
 * Fills one row of an order list with header labels for the order id, creation time and table
 * name. It also fills a nested ListView whose rows are drawn by BusinessOrderDetailCellController
 * from the order's detail records.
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

public class BusinessOrderInfoCellController implements BrilezoListCellController<OrderInfoData> {

	public static final String PANE_NAME = "listcell/business_order_info_list_cell";

	@FXML
	private Label tableName;
	@FXML
	private Label orderNumber;
	@FXML
	private Label orderTime;
	@FXML
	private Label checkoutTime;
	@FXML
	private ListView<OrderDetailData> listViewOrderDetail;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, OrderInfoData data, boolean empty) {
		// The id, time and table labels are built with fixed Chinese prefixes rather than
		// resource-bundle patterns.
		orderNumber.setText(String.format("订单号：%s", data.getId()));
		orderTime.setText(String.format("下单时间:%s", BrilezoUtilsDateTime.date2String(data.getCreateTime())));
		tableName.setText(String.format("餐台:%s", data.getTableName()));
		// The cell factory is installed again on every bind, so each nested row uses the layout
		// named by BusinessOrderDetailCellController.PANE_NAME.
		listViewOrderDetail
				.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, BusinessOrderDetailCellController.PANE_NAME));
		// observableArrayList(Collection) copies the details into a new list, so the nested list
		// shows the order bound at this call; later changes to the source collection do not appear
		// in it.
		listViewOrderDetail.setItems(FXCollections.observableArrayList(data.getOrderDetailDatas()));
	}

}
