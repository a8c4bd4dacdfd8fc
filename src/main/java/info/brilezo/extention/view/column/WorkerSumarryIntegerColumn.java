package info.brilezo.extention.view.column;

import info.brilezo.extention.model.data.WorkerOrderSumarry;

import javafx.scene.control.TableColumn;

/**
 * @Description:人员结帐数据integer列
 *
 */
public class WorkerSumarryIntegerColumn extends TableColumn<WorkerOrderSumarry, Integer>{
}
