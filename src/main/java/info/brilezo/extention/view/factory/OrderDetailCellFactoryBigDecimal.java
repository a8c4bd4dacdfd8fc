package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryBigDecimal;

/**
 * @Description:订单详情单元工厂BigDecimal类型
 *
 */
public class OrderDetailCellFactoryBigDecimal extends BrilezoTableCellFactoryBigDecimal<OrderDetailData>{
	
}
