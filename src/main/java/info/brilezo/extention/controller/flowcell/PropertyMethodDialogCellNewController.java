/*
 * Drives one cell in a dialog flow that shows a product property option, a method option or a
 * package item, and lets the user toggle it or, for re-selectable package items, change its
 * quantity. initView takes the shared PropertyMethodDialogCellNewGroup and the OrderDetailData
 * being edited from its varargs, then picks an initData overload by the item's runtime type. A
 * click on the cell asks the group to add or remove the item in the order detail's lists and uses
 * the group's boolean answer to highlight the cell. It then recomputes the matching price on the
 * order detail and refreshes the large order pane. The minus and plus buttons go through the
 * group's minus and plus, which change the package item's count and the package price, then set
 * the count label and the enabled state of both buttons again.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class PropertyMethodDialogCellNewController implements BrilezoFlowCellController<CateTableData> {

    public static final String PANE_NAME = "flowcell/property_method_dialog_flow_new_cell";
    
    @FXML
    private VBox propertyMethodFlowCell;
    @FXML
    private Label textChooseName;
    @FXML
    private Label textPlusPrice;
    @FXML
    private Label lbCount;
    @FXML
    private Button btnMinus;
    @FXML
    private Button btnPlus;
    @FXML
    private GridPane hbActions;
    /**
     * Order detail the dialog edits; its property, method and package lists are what the group
     * changes and what decides each cell's highlight.
     */
    private OrderDetailData orderDetailData = null;
    /**
     * Item shown in this cell, set by whichever initData overload ran and handed to the group
     * through getData; the button handlers cast it to OrderDetailData, and the buttons sit in
     * hbActions, which only the package overload makes visible.
     */
    private Object data;
    /**
     * Group shared by the cells of one kind; its type and min/max decide how a click changes the
     * order detail.
     */
    private PropertyMethodDialogCellNewGroup propertyCellGroup = null;
    
    @Override
    public void initView(int index, CateTableData item, Object... objects) {
        // attach(product property | product method) cell to the group
        this.propertyCellGroup = (PropertyMethodDialogCellNewGroup) objects[0];
        // The varargs order is fixed: index 0 must be the group and index 1 the order detail, both
        // cast without checks; both must be set before initData, because every overload reads
        // orderDetailData.
        this.orderDetailData = (OrderDetailData) objects[1];
        
        // show current data
        if (item instanceof OrderDetailPropertyData) {
            // Property and method types are tested first; any other item is cast to
            // OrderDetailData, so another CateTableData type would throw ClassCastException here.
            this.initData((OrderDetailPropertyData) item);
        } else if (item instanceof OrderDetailMethodData) {
            this.initData((OrderDetailMethodData) item);
        } else {
            this.initData((OrderDetailData) item);
        }
        // The tooltip copies the text that initData just set, so it must come after the overload
        // call.
        this.textChooseName.setTooltip(new Tooltip(this.textChooseName.getText()));
    }
    
    /**
     * The handlers read propertyCellGroup, orderDetailData and data only when an event fires, so
     * they depend on initView having filled those fields.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // clear background image
        this.propertyMethodFlowCell.getStyleClass().removeAll("root-pane");
        // init cell click listener
        this.propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
            
            // Order matters: select first changes the order detail's list, the price is then
            // recomputed from that updated list, and the pane refresh comes last. The highlight
            // follows select's return value, e.g. a single-choice property group returns true even
            // when the clicked cell is already chosen, so that cell stays highlighted.
            @Override
            public void handle(Event event) {
                // group click event
                PropertyMethodDialogCellNewController.this
                        .setBackground(PropertyMethodDialogCellNewController.this.propertyCellGroup
                                .select(PropertyMethodDialogCellNewController.this.orderDetailData,
                                        PropertyMethodDialogCellNewController.this));
                // calculate price
                if (PropertyMethodDialogCellNewController.this.propertyCellGroup.is4Method()) {
                    // Group type 2 recomputes only the method price, type 1 only the property
                    // price.
                    PropertyMethodDialogCellNewController.this.orderDetailData
                            .setMethodPrice(PropertyMethodDialogCellNewController.this.orderDetailData
                                    .calculateMethodPrice());
                } else if (PropertyMethodDialogCellNewController.this.propertyCellGroup.is4Property()) {
                    PropertyMethodDialogCellNewController.this.orderDetailData
                            .setPropertyPrice(PropertyMethodDialogCellNewController.this.orderDetailData
                                    .calculatePropertyPrice());
                } else {
                    // Any other type, package groups included, recomputes the package price.
                    PropertyMethodDialogCellNewController.this.orderDetailData
                            .setPackagePrice(PropertyMethodDialogCellNewController.this.orderDetailData
                                    .calculatePackagePrice());
                }
                
                PropertyMethodDialogCellNewController.this.freshOrderPane();
            }
            
        });
        // btnMinus click listener
        this.btnMinus.setOnMouseClicked(new EventHandler<Event>() {
            
            // group.minus lowers the count by one package step only while count /
            // packageDetailCount is above the item's min. Example: count 6, packageDetailCount 2,
            // min 1, max 4 gives 3 steps, so the count becomes 4 and 2 is shown; plus stays
            // enabled since 3 > 4 is false, and minus stays enabled since 1 < 1 is false.
            @Override
            public void handle(Event event) {
                // group click event
                int showCount = PropertyMethodDialogCellNewController.this.propertyCellGroup
                        .minus(PropertyMethodDialogCellNewController.this.orderDetailData,
                                PropertyMethodDialogCellNewController.this);
                PropertyMethodDialogCellNewController.this.lbCount.setText(String.valueOf(showCount));
                // A button is disabled when one more step would cross the item's max or min; the
                // group refuses such a step anyway.
                PropertyMethodDialogCellNewController.this.btnPlus
                        .setDisable((showCount + 1) > ((OrderDetailData) PropertyMethodDialogCellNewController.this.data)
                                .getMax());
                PropertyMethodDialogCellNewController.this.btnMinus.setDisable(
                        (showCount - 1) < ((OrderDetailData) PropertyMethodDialogCellNewController.this.data).getMin());
                PropertyMethodDialogCellNewController.this.freshOrderPane();
            }
            
        });
        // btnPlus click listener
        this.btnPlus.setOnMouseClicked(new EventHandler<Event>() {
            
            // Example: count 6, packageDetailCount 2, max 4 gives 3 < 4, so the count becomes 8
            // and 4 is shown; plus is then disabled since 5 > 4.
            @Override
            public void handle(Event event) {
                // group click event
                int showCount = PropertyMethodDialogCellNewController.this.propertyCellGroup
                        .plus(PropertyMethodDialogCellNewController.this.orderDetailData,
                                PropertyMethodDialogCellNewController.this);
                PropertyMethodDialogCellNewController.this.lbCount.setText(String.valueOf(showCount));
                PropertyMethodDialogCellNewController.this.btnPlus
                        .setDisable((showCount + 1) > ((OrderDetailData) PropertyMethodDialogCellNewController.this.data)
                                .getMax());
                PropertyMethodDialogCellNewController.this.btnMinus.setDisable(
                        (showCount - 1) < ((OrderDetailData) PropertyMethodDialogCellNewController.this.data).getMin());
                PropertyMethodDialogCellNewController.this.freshOrderPane();
            }
            
        });
    }
    
    /**
     * removeAll drops every copy of the class, so it still clears a cell that was passed true more
     * than once.
     */
    public void setBackground(boolean flag) {
        if (flag) {
                this.propertyMethodFlowCell.getStyleClass().add("root-pane");
        } else {
                this.propertyMethodFlowCell.getStyleClass().removeAll("root-pane");
        }
    }
    
    /**
     * Unchecked cast: the caller's assignment picks the type, e.g. the group reads
     * OrderDetailPropertyData or OrderDetailData, and a mismatch throws ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    public <T extends CateTableData> T getData() { return (T) this.data; }
    
    /**
     * set property data to the cell
     * 
     * @param orderDetailPropertyData property data
     */
    private PropertyMethodDialogCellNewController initData(OrderDetailPropertyData orderDetailPropertyData) {
        this.data = orderDetailPropertyData;
        // Property cells never show the quantity row; setManaged(false) also takes it out of
        // layout so it uses no space.
        this.hbActions.setVisible(false);
        this.hbActions.setManaged(false);
        this.textChooseName.setText(orderDetailPropertyData.getChooseName());
        // compareTo rather than equals treats 0 and 0.00 alike, so any zero price shows "免费";
        // other prices show two decimals, e.g. 3.5 as ￥3.50.
        if (orderDetailPropertyData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            this.textPlusPrice.setText("免费");
        } else {
            this.textPlusPrice.setText(String.format("￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
        }
        
        // Highlight is on when the order detail already holds this item; contains relies on the
        // data class's equals.
        this.setBackground(this.orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
        
        return this;
    }
    
    /**
     * set method data to the cell
     * 
     * @param orderDetailMethodData
     */
    private PropertyMethodDialogCellNewController initData(OrderDetailMethodData orderDetailMethodData) {
        // Method cells hide the quantity row just as property cells do.
        this.hbActions.setVisible(false);
        this.hbActions.setManaged(false);
        this.data = orderDetailMethodData;
        this.textChooseName.setText(orderDetailMethodData.getChooseName());
        if (orderDetailMethodData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            this.textPlusPrice.setText("免费");
        } else {
            this.textPlusPrice.setText(String.format("￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
        }
        
        // Highlight is based on the order detail's method list.
        this.setBackground(this.orderDetailData.getMethodDataList().contains(orderDetailMethodData));
        
        return this;
    }
    
    /**
     * set package data to the cell
     * 
     * @param selecteOrderDetailData
     */
    private PropertyMethodDialogCellNewController initData(OrderDetailData selecteOrderDetailData) {
        if (selecteOrderDetailData.isPackageReSelect()) {
            this.hbActions.setVisible(true);
            this.hbActions.setManaged(true);
            // The stored count is the total units, so dividing by packageDetailCount gives the
            // steps shown. Example: count 6, packageDetailCount 2, min 1, max 3 shows 3, plus
            // disabled since 4 > 3, minus enabled since 2 < 1 is false. A packageDetailCount of
            // zero throws ArithmeticException.
            this.btnPlus.setDisable((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() + 1) > selecteOrderDetailData.getMax());
            this.btnMinus.setDisable((selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() - 1) < selecteOrderDetailData.getMin());
            lbCount.setText(String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));
        } else {
            // Items that cannot be re-selected show no quantity controls.
            this.hbActions.setVisible(false);
            this.hbActions.setManaged(false);
        }
        this.data = selecteOrderDetailData;
        // Name joins the product name and the units per step, e.g. "Tea x 2".
        this.textChooseName.setText(String.format("%s x %s", 
                selecteOrderDetailData.getProductName(),
                selecteOrderDetailData.getPackageDetailCount()));
        // Only a price above zero is shown; zero or less leaves the label empty rather than
        // showing the free text.
        this.textPlusPrice.setText(selecteOrderDetailData.getPackagePrice()
                .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String.format("￥%.2f",
                selecteOrderDetailData.getPackagePrice().floatValue()) : "");

        // Highlight is based on the order detail's package item list.
        this.setBackground(this.orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));
        
        return this;
    }
    
    /**
     * fresh order pane
     */
    private void freshOrderPane() {
        // Current order type 1 refreshes the eat-first pane, type 2 the pay-eat pane; any other
        // type refreshes nothing.
        switch (CateSerializableManager.getInstance().getCurOrderType()) {
            case 1:
                BrilezoController.getController(OrderEatFirstLargePaneController.class).refresh();
                break;
            case 2:
                BrilezoController.getController(OrderPayEatLargePaneController.class).refresh();
                break;
            default:
                break;
        }
    }
    
}
