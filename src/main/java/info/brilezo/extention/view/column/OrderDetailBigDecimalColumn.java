package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderDetailData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

/**
 * @Description:订单详情bigdecimal列
 */
public class OrderDetailBigDecimalColumn extends TableColumn<OrderDetailData, BigDecimal>{
}
