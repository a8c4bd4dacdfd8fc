package info.brilezo.extention.view.column;

import info.brilezo.extention.model.table.BuyerAccountData;

import javafx.scene.control.TableColumn;

/**
 * @Description:买家账户string列
 */
public class BuyerAccountStringColumn extends TableColumn<BuyerAccountData, String>{
}
