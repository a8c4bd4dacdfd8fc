package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderRefundData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryInteger;

/**
 * @Description:订单退货单元工厂integer类型
 *
 */
public class OrderRefundCellFactoryInteger extends BrilezoTableCellFactoryInteger<OrderRefundData>{

}
