package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderRefundData;

import javafx.scene.control.TableColumn;

/**
 * @Description:退货数据string列
 */
public class OrderRefundStringColumn extends TableColumn<OrderRefundData, String>{
}
