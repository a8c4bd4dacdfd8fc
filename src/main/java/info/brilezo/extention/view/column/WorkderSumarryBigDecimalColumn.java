package info.brilezo.extention.view.column;

import info.brilezo.extention.model.data.WorkerOrderSumarry;

import java.math.BigDecimal;

import javafx.scene.control.TableColumn;

/**
 * @Description:人员结帐数据bigdecimal列
 *
 */
public class WorkderSumarryBigDecimalColumn extends TableColumn<WorkerOrderSumarry, BigDecimal>{
}
