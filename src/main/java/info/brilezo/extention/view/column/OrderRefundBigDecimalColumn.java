package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.OrderRefundData;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

/**
 * @Description:退货数据bigdecimal列
 */
public class OrderRefundBigDecimalColumn extends TableColumn<OrderRefundData, BigDecimal>{
}
