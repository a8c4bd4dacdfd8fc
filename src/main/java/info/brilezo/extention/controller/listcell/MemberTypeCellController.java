/*
 * Shows the name of one member type in a list row.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.MemberTypeName;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTypeCellController implements BrilezoListCellController<MemberTypeName> {

    public static final String PANE_NAME = "listcell/member_type_list_cell";

    @FXML
    private Label labelMembersType;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, MemberTypeName item, boolean empty) {
        // The label text comes straight from the item's name.
        labelMembersType.setText(item.getName());
    }
}
