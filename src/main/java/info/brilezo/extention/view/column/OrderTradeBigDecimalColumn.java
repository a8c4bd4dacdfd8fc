package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderTradeData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

/**
 * @Description:交易详情bigdecimal列
 */
public class OrderTradeBigDecimalColumn extends TableColumn<OrderTradeData, BigDecimal>{
}
