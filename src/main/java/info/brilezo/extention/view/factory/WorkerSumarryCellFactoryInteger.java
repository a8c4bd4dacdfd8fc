package info.brilezo.extention.view.factory;

import info.brilezo.extention.model.data.WorkerOrderSumarry;
import info.brilezo.javafx.view.table.BrilezoTableCellFactoryInteger;

/**
 * @Description:结账数据单元工厂integer类型
 *
 */
public class WorkerSumarryCellFactoryInteger extends BrilezoTableCellFactoryInteger<WorkerOrderSumarry>{

}
