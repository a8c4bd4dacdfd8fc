/*
 * Renders one ProductData in a flow cell of the product management screen and keeps its checkbox
 * in step with the selection list owned by ProductManageSettingController. onCreate must run
 * before initView: it saves the FXML label texts as format templates and attaches the checkbox
 * listener that adds or removes the current item from that shared list. initView fills the labels
 * for whichever item the cell is given and sets the checkbox with the listener detached, so
 * redrawing a reused cell does not change the shared list; user clicks and select() do.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.text.DecimalFormat;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class ProductManageCellController extends BrilezoController implements BrilezoFlowCellController<ProductData> {

    public static final String PANE_NAME = "flowcell/product_manage_flow_cell";
    private ProductData item = null;

    @FXML
    private Label labelFoodName, labelFoodFavorable, labelFoodOriginalPrice, labelFoodDiscount, labelFoodState, labelFoodPrice;
    /**
     * Original label texts from the FXML, kept as String.format templates because initView
     * overwrites the labels themselves.
     */
    private String labelFoodFavorableText, labelFoodOriginalPriceText, labelFoodDiscountText, labelFoodPriceText;
    @FXML
    public CheckBox checkboxFoodChooce;

    /**
     * Two fixed decimals for the final price, e.g. 11 becomes 11.00; oneDigit below shows the
     * discount factor as tenths, e.g. 0.85 times 10 gives 8.5.
     */
    private DecimalFormat doubleDigit = new DecimalFormat("######0.00");
    private DecimalFormat oneDigit = new DecimalFormat("######0.0");

    private ChangeListener<Boolean> changeListener;

    @Override
    protected void onCreate() {
        labelFoodFavorableText = labelFoodFavorable.getText();
        labelFoodOriginalPriceText = labelFoodOriginalPrice.getText();
        labelFoodDiscountText = labelFoodDiscount.getText();
        labelFoodPriceText = labelFoodPrice.getText();

        changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The list is looked up on each change, so the cell writes into whatever list the
                // settings controller returns at that moment.
                ArrayList<ProductData> selectedDatas = BrilezoController.getController(ProductManageSettingController.class).getSelectedDatas();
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
    public void initView(int index, ProductData item, Object... objects) {
        this.item = item;
        ArrayList<ProductData> selectedDatas = BrilezoController.getController(ProductManageSettingController.class).getSelectedDatas();

        labelFoodName.setText(item.getName());
        // A zero coupon here, or a discount factor of exactly 1 two lines below, shows -- instead
        // of a filled template.
        labelFoodFavorable.setText(item.getBaseCoupon().doubleValue() == 0 ? "--" : String.format(labelFoodFavorableText, item.getBaseCoupon()));
        labelFoodOriginalPrice.setText(String.format(labelFoodOriginalPriceText, item.getBasePrice()));
        labelFoodDiscount.setText(item.getBaseDiscount().doubleValue() == 1 ? "--" : String.format(labelFoodDiscountText, oneDigit.format(item.getBaseDiscount().doubleValue() * 10)));

        // Only statuses 1 to 3 set the badge; any other value leaves the label's style and text
        // unchanged.
        switch (item.getStatus()) {
            case 1:
                labelFoodState.setStyle("-fx-background-color: rgb(130,192,21);");
                labelFoodState.setText(CateAppManager.getInstance().getResourceBundle().getString("button_saleing"));
                break;
            case 2:
                labelFoodState.setStyle("-fx-background-color: rgb(255,69,95);");
                labelFoodState.setText(CateAppManager.getInstance().getResourceBundle().getString("button_sold_out"));
                break;
            case 3:
                labelFoodState.setStyle("-fx-background-color: rgb(174,179,184);");
                labelFoodState.setText(CateAppManager.getInstance().getResourceBundle().getString("button_shelves"));
                break;
        }

        // Final price is base price times discount factor minus coupon, e.g. 20 x 0.8 - 5 = 11.00;
        // a negative result such as 10 x 1 - 15 is shown as 0.00.
        double price = item.getBasePrice().doubleValue() * item.getBaseDiscount().doubleValue() - item.getBaseCoupon().doubleValue();
        labelFoodPrice.setText(String.format(labelFoodPriceText, price < 0 ? "0.00" : doubleDigit.format(price)));

        // Removing the listener first keeps setSelected from adding or removing the item in the
        // shared list while the cell is only being redrawn.
        checkboxFoodChooce.selectedProperty().removeListener(changeListener);
        checkboxFoodChooce.setSelected(selectedDatas.contains(item));
        checkboxFoodChooce.selectedProperty().addListener(changeListener);

    }

    public ProductData getItem() {
        return item;
    }

    /**
     * Toggles the checkbox with the listener attached, so the shared selection list follows.
     */
    public void select() {
        checkboxFoodChooce.setSelected(!checkboxFoodChooce.isSelected());
    }

}
