package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryInteger;

/**
 * @Description:交易详情单元工厂integer类型
 *
 */
public class OrderTradeCellFactoryInteger extends BrilezoTableCellFactoryInteger<OrderTradeData>{

}
