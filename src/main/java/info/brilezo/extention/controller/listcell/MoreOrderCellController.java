/*
 * Shows one pending-order group's name and count, and forwards a click to the takeout order
 * dialog. initView stores the item, and onCheck hands it to TakeoutMoreOrderController. The
 * hand-off happens only while that controller exists and its dialog is showing.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.TakeoutMoreOrderController;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MoreOrderCellController implements BrilezoListCellController<MoreOrderData> {

    public static final String PANE_NAME = "listcell/more_order_list_cell";

    @FXML
    private Label lbName;
    @FXML
    private Label lbCount;

    /**
     * Set by initView so that onCheck knows which group was clicked.
     */
    private MoreOrderData item;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, MoreOrderData item, boolean empty) {
        this.item = item;
        this.lbName.setText(item.getName());
        // The count is shown as plain decimal text.
        this.lbCount.setText(String.valueOf(item.getCount()));
    }

    @FXML
    public void onCheck() {
        // Both "takeOut" and "selfTake" route to the same dialog controller. Any other module key
        // does nothing.
        if (item.getModuleKey().equals("takeOut")) {
            // If the dialog is not registered or not showing, the click is ignored.
            if(BrilezoController.getController(TakeoutMoreOrderController.class) != null && BrilezoController.getController(TakeoutMoreOrderController.class).getBrilezoDialog().isShowing())
                BrilezoController.getController(TakeoutMoreOrderController.class).onCheck(item);
        } else if (item.getModuleKey().equals("selfTake")) {
            if(BrilezoController.getController(TakeoutMoreOrderController.class) != null && BrilezoController.getController(TakeoutMoreOrderController.class).getBrilezoDialog().isShowing())
                BrilezoController.getController(TakeoutMoreOrderController.class).onCheck(item);
        }
    }
}
