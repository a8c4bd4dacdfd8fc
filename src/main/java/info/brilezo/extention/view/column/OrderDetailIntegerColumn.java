package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderDetailData;

import javafx.scene.control.TableColumn;

/**
 * @Description:订单详情integer列
 */
public class OrderDetailIntegerColumn extends TableColumn<OrderDetailData, Integer>{
}
