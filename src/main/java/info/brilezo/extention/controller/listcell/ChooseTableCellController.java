/*
 * Shows a floor's name in a row of a floor-choice list: initialize does nothing, and initView
 * copies getFloorName into the single label, so the item must not be null.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ChooseTableCellController implements BrilezoListCellController<SubbranchFloorData> {
    
    public static final String PANE_NAME = "listcell/choose_table_list_cell";

    private @FXML Label labelFloor;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, SubbranchFloorData item, boolean empty) {
        labelFloor.setText(item.getFloorName());
    }
}
