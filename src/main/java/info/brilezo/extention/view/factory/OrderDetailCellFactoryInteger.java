package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryInteger;

/**
 * @Description:订单详情单元工厂integer类型
 *
 */
public class OrderDetailCellFactoryInteger extends BrilezoTableCellFactoryInteger<OrderDetailData>{

}
