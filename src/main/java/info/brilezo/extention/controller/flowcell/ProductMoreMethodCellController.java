/*
 * Drives one choice cell in the product options dialog, showing a property option, a method option
 * or a package sub-item of the order detail being edited. initView takes the shared
 * ProductMoreMethodCellGroup and that order detail from objects[0] and objects[1], then picks an
 * initData overload by the runtime type of the item, which sets the name, price text and
 * highlight. Clicking the cell lets the group decide the new selection state and then recomputes
 * the matching price on the order detail; the plus and minus buttons, shown only for re-selectable
 * package items, step the package count through the group.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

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

/**
 * @see {@link ProductMoreMethodCellGroup}
 */
public class ProductMoreMethodCellController implements BrilezoFlowCellController<CateTableData> {

    public static final String PANE_NAME = "flowcell/product_more_method_flow_cell";

    @FXML
    private VBox propertyMethodFlowCell;
    @FXML
    private Label textChooseName;
    @FXML
    private Label textPlusPrice;
    @FXML
    private Label lbCount;
    @FXML
    private Button btnMinus, btnPlus;
    @FXML
    private GridPane hbActions;

    private OrderDetailData orderDetailData = null;
    private Object data;
    private ProductMoreMethodCellGroup propertyCellGroup = null;

    @Override
    public void initView(int index, CateTableData item, Object... objects) {
        // The handlers wired in initialize read these two fields, so a cell must pass through
        // initView before it is clicked.
        propertyCellGroup = (ProductMoreMethodCellGroup) objects[0];
        orderDetailData = (OrderDetailData) objects[1];
        // OrderDetailPropertyData and OrderDetailMethodData are tested first; anything else is
        // cast to OrderDetailData and treated as a package item.
        if (item instanceof OrderDetailPropertyData) {
            initData((OrderDetailPropertyData) item);
        } else if (item instanceof OrderDetailMethodData) {
            initData((OrderDetailMethodData) item);
        } else {
            initData((OrderDetailData) item);
        }
        // Built after initData so the tooltip copies the name just written.
        textChooseName.setTooltip(new Tooltip(textChooseName.getText()));
    }

    public void initialize(URL location, ResourceBundle resources) {

        // Starts the cell unhighlighted; the root-pane style class is what marks a cell as
        // selected.
        propertyMethodFlowCell.getStyleClass().removeAll("root-pane");

        propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // The group returns whether this cell's option is selected after the click, and
                // the highlight follows that answer rather than simply toggling.
                setBackground(propertyCellGroup.select(orderDetailData, ProductMoreMethodCellController.this));

                // Only the price matching the group's type is recomputed; a group that is neither
                // method nor property updates the package price.
                if (propertyCellGroup.is4Method()) {
                    orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice());
                } else if (propertyCellGroup.is4Property()) {
                    orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice());
                } else {
                    orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
                }

                freshOrderPane();

            }

        });

        btnMinus.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                int showCount = propertyCellGroup.minus(orderDetailData, ProductMoreMethodCellController.this);
                lbCount.setText(String.valueOf(showCount));
                // Plus is disabled when one more unit would pass getMax and minus when one fewer
                // would fall below getMin, e.g. showing 3 with max 3 and min 1 leaves only minus
                // enabled.
                btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
                btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

                freshOrderPane();
            }
        });

        btnPlus.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                int showCount = propertyCellGroup.plus(orderDetailData, ProductMoreMethodCellController.this);
                lbCount.setText(String.valueOf(showCount));
                btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
                btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

                freshOrderPane();
            }
        });
    }

    public void setBackground(boolean b) {
        if (b) {
            // add can put the class on again with each call; removeAll in the other branch clears
            // every copy at once.
            propertyMethodFlowCell.getStyleClass().add("root-pane");
        } else {
            propertyMethodFlowCell.getStyleClass().removeAll("root-pane");
        }
    }

    /**
     * Unchecked cast: the caller picks T, and a mismatched type surfaces as a ClassCastException
     * where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends CateTableData> T getData() {
        return (T) data;
    }

    // OrderDetailPropertyData
    private ProductMoreMethodCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
        this.data = orderDetailPropertyData;
        hbActions.setVisible(false);
        hbActions.setManaged(false);

        textChooseName.setText(orderDetailPropertyData.getChooseName());
        // compareTo ignores scale, so 0 and 0.00 both get the fixed text instead of a price; other
        // prices are formatted to two decimals, e.g. 3.5 becomes ￥3.50.
        if (orderDetailPropertyData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            textPlusPrice.setText("免费");
        } else {
            textPlusPrice.setText(String.format("￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));
        }

        // Highlighted when the edited order detail already holds this option, so existing choices
        // show as selected.
        setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData));
        return this;
    }

    private ProductMoreMethodCellController initData(OrderDetailMethodData orderDetailMethodData) {
        hbActions.setVisible(false);
        hbActions.setManaged(false);
        this.data = orderDetailMethodData;
        textChooseName.setText(orderDetailMethodData.getChooseName());
        if (orderDetailMethodData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
            textPlusPrice.setText("免费");
        } else {
            textPlusPrice.setText(String.format("￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));
        }

        setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData));
        return this;
    }

    private ProductMoreMethodCellController initData(OrderDetailData selecteOrderDetailData) {
        // Counts are shown in units of packageDetailCount using integer division, e.g. count 6
        // with packageDetailCount 2 shows 3.
        if (selecteOrderDetailData.isPackageReSelect()) {
            hbActions.setVisible(true);
            hbActions.setManaged(true);

            btnPlus.setDisable(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() + 1 > selecteOrderDetailData.getMax());
            btnMinus.setDisable(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() - 1 < selecteOrderDetailData.getMin());
            lbCount.setText(String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));
        } else {
            hbActions.setVisible(false);
            hbActions.setManaged(false);
        }
        this.data = selecteOrderDetailData;
        // Product name followed by the per-unit quantity, e.g. Cola x 2.
        textChooseName.setText(String.format("%s x %s", selecteOrderDetailData.getProductName(), selecteOrderDetailData.getPackageDetailCount()));
        // compareTo == 1 means only a positive package price is shown; zero or less leaves the
        // text empty.
        textPlusPrice.setText(selecteOrderDetailData.getPackagePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? String
                .format("￥%.2f", selecteOrderDetailData.getPackagePrice().floatValue()) : "");
        setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));
        return this;
    }

    private void freshOrderPane() {

    }

}
