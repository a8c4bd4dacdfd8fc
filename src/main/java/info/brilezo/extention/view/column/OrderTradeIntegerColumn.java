package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderTradeData;

import javafx.scene.control.TableColumn;

/**
 * @Description:交易详情integer列
 */
public class OrderTradeIntegerColumn extends TableColumn<OrderTradeData, Integer>{
}
