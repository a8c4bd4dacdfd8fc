package info.brilezo.extention.view.column;

import info.brilezo.extention.model.data.WorkerOrderSumarry;

import javafx.scene.control.TableColumn;

/**
 * @Description:人员结帐数据string列
 *
 */
public class WorkerSumarryStringColumn extends TableColumn<WorkerOrderSumarry, String>{
}
