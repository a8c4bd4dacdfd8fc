package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderRefundData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryBigDecimal;

/**
 * @Description:订单退货单元工厂BigDecimal类型
 *
 */
public class OrderRefundCellFactoryBigDecimal extends BrilezoTableCellFactoryBigDecimal<OrderRefundData>{
	
}
