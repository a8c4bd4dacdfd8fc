package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.data.WorkerOrderSumarry;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryBigDecimal;

/**
 * @Description:结账数据单元工厂BigDecimal类型
 *
 */
public class WorkerSumarryCellFactoryBigDecimal extends BrilezoTableCellFactoryBigDecimal<WorkerOrderSumarry>{
	
}
