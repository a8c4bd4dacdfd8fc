package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderTradeData;

import javafx.scene.control.TableColumn;

/**
 * @Description:订单交易string列
 */
public class OrderTradeStringColumn extends TableColumn<OrderTradeData, String>{
}
