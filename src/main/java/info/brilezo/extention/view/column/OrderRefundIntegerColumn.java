package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderRefundData;

import javafx.scene.control.TableColumn;

/**
 * @Description:退货数据integer列
 */
public class OrderRefundIntegerColumn extends TableColumn<OrderRefundData, Integer>{
}
