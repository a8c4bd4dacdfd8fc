/*
 * Renders one OrderDetailData as a named checkbox row and mirrors its checked state into the
 * selection list owned by ProductTurnTableController. onCreate attaches the listener that adds or
 * removes the current item from that list, so it must run before initView. initView writes the
 * product name and sets the checkbox from the list with the listener detached, so redrawing a
 * reused cell leaves the list untouched.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.ProductTurnTableController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class ProductTurnCellController extends BrilezoController implements BrilezoFlowCellController<OrderDetailData> {

    public static final String PANE_NAME = "flowcell/product_turn_flow_cell";
    private OrderDetailData item = null;

    @FXML
    private CheckBox checkboxFoodChooce;
    @FXML
    private Label labelFoodName;

    private ChangeListener<Boolean> changeListener;

    @Override
    protected void onCreate() {

        changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Fetched on every change so the current item goes into the list the controller
                // returns at that moment.
                ArrayList<OrderDetailData> selectedDatas = BrilezoController.getController(ProductTurnTableController.class).getSelectedDatas();
                if (newValue) {
                	selectedDatas.add(item);
                } else {
                	selectedDatas.remove(item);
                }
            }
        };
        checkboxFoodChooce.selectedProperty().addListener(changeListener);
    }

    @Override
    public void initView(int index, OrderDetailData item, Object... objects) {
        this.item = item;
        ArrayList<OrderDetailData> selectedDatas = BrilezoController.getController(ProductTurnTableController.class).getSelectedDatas();
        labelFoodName.setText(item.getProductName());

        // Detaching the listener keeps setSelected from adding the item again or removing it while
        // the cell is only redrawn.
        checkboxFoodChooce.selectedProperty().removeListener(changeListener);
        checkboxFoodChooce.setSelected(selectedDatas.contains(item));
        checkboxFoodChooce.selectedProperty().addListener(changeListener);
    }

    public OrderDetailData getItem() {
        return item;
    }

    /**
     * Flips the checkbox with the listener attached, so the selection list is updated too.
     */
    public void select() {
        checkboxFoodChooce.setSelected(!checkboxFoodChooce.isSelected());
    }

}
