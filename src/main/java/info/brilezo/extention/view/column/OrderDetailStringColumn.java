package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderDetailData;

import javafx.scene.control.TableColumn;

/**
 * @Description:订单详情string列
 */
public class OrderDetailStringColumn extends TableColumn<OrderDetailData, String>{
}
