package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryBigDecimal;

/**
 * @Description:订单交易单元工厂BigDecimal类型
 *
 */
public class OrderTradeCellFactoryBigDecimal extends BrilezoTableCellFactoryBigDecimal<OrderTradeData>{
	
}
