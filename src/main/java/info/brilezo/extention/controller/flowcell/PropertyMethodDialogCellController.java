/*
 * Drives one clickable cell in a property, method or package dialog. The cell shows a choice's
 * name and price, colours itself by whether the choice is in the current order detail, and for
 * adjustable package items shows minus and plus buttons with a quantity. initialize builds the
 * backgrounds and wires the handlers, but those handlers use the group and order detail that
 * initView sets, so initView must run before any click. Each click hands the cell to
 * PropertyMethodDialogCellGroup, which changes the order detail. The cell then recomputes prices,
 * refreshes the dialog's name text and refreshes the order pane for the current order type.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.PackagePaneController;
import info.brilezo.extention.controller.dialog.PropertyMethodPaneController;
import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.controller.order.TakeoutOrderController;
import info.brilezo.extention.controller.order.TakeselfOrderController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

public class PropertyMethodDialogCellController implements BrilezoFlowCellController<CateTableData> {

    public static final String PANE_NAME = "flowcell/property_method_dialog_flow_cell";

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
     * The unselected and selected fills, built once in initialize and swapped by setBackground.
     */
    private Background backgroundFalse;
    private Background backgroundTrue;

    /**
     * The order detail being edited. Next to it is the item this cell shows: an
     * OrderDetailPropertyData, OrderDetailMethodData or OrderDetailData, set by the matching
     * initData.
     */
    private OrderDetailData orderDetailData = null;
    private Object data;

    /**
     * The shared selection rules for this cell's group, taken from initView's first extra
     * argument.
     */
    private PropertyMethodDialogCellGroup propertyCellGroup = null;

    public void initialize(URL location, ResourceBundle resources) {
        // Both fills are solid with no corner radius or insets. The cell starts unselected until
        // an initData call sets its real state.
        backgroundFalse = new Background(new BackgroundFill(Color.web("rgb(96,125,155)"), CornerRadii.EMPTY, Insets.EMPTY));
        backgroundTrue = new Background(new BackgroundFill(Color.web("rgb(133,177,56)"), CornerRadii.EMPTY, Insets.EMPTY));

        propertyMethodFlowCell.setBackground(backgroundFalse);
        propertyMethodFlowCell.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // select changes the order detail first, so the prices below are computed from the
                // updated lists. Its result is the cell's new selected state.
                setBackground(propertyCellGroup.select(orderDetailData, PropertyMethodDialogCellController.this));
                // Only method groups recompute the method price. Property and package groups both
                // recompute the property price here.
                if (propertyCellGroup.is4Method()) {
                    orderDetailData.setMethodPrice(orderDetailData.calculateMethodPrice()); // 做法加价计算
                } else {
                    orderDetailData.setPropertyPrice(orderDetailData.calculatePropertyPrice()); // 属性加价计算
                }

                // Package orders also recompute the package price and refresh the package dialog's
                // name text. All other orders refresh the property/method dialog's name text
                // instead.
                if (orderDetailData.getIsPackage() == ProductData.TRUE) {
                    orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice()); // 套餐加价计算
                    BrilezoController.getController(PackagePaneController.class).setPackageName();
                } else {
                    BrilezoController.getController(PropertyMethodPaneController.class).setPropertyMethodName();
                }

                freshOrderPane();
            }
        });

        // 套餐单品数量
        btnMinus.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // The group steps the quantity within the item's bounds and returns the shown
                // quantity. data is cast to OrderDetailData because the buttons are shown only for
                // package items.
                int showCount = propertyCellGroup.minus(orderDetailData, PropertyMethodDialogCellController.this);

                lbCount.setText(String.valueOf(showCount));
                // Each button is disabled once one more step would pass the item's bounds.
                // Example: min 1, max 3 and a shown quantity of 3 disable plus (4 > 3) and leave
                // minus on (2 is not below 1). A quantity of 1 disables minus.
                btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
                btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

                freshOrderPane();
            }
        });

        btnPlus.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // Same flow as the minus handler, with the group stepping the quantity up.
                int showCount = propertyCellGroup.plus(orderDetailData, PropertyMethodDialogCellController.this);

                lbCount.setText(String.valueOf(showCount));
                btnPlus.setDisable(showCount + 1 > ((OrderDetailData) data).getMax());
                btnMinus.setDisable(showCount - 1 < ((OrderDetailData) data).getMin());

                freshOrderPane();
            }
        });
    }

    @Override
    public void initView(int index, CateTableData item, Object... objects) {
        // The extra arguments are positional: the group comes first, then the order detail. Both
        // must be present with these types, or the casts fail.
        propertyCellGroup = (PropertyMethodDialogCellGroup) objects[0];
        orderDetailData = (OrderDetailData) objects[1];

        // The item's runtime type picks the overload. Any item that is neither property nor method
        // data must be an OrderDetailData.
        if (item instanceof OrderDetailPropertyData) {
            initData((OrderDetailPropertyData) item);
        } else if (item instanceof OrderDetailMethodData) {
            initData((OrderDetailMethodData) item);
        } else {
            initData((OrderDetailData) item);
        }
    }

    // ****************************************************** 单元格刷新 ******************************************************

    public void setBackground(boolean b) {
        // true means the choice is in the order detail.
        if (b) {
            propertyMethodFlowCell.setBackground(backgroundTrue);
        } else {
            propertyMethodFlowCell.setBackground(backgroundFalse);
        }
    }

    /**
     * Unchecked cast to whatever type the caller expects. Asking for a type other than the item
     * given to initView fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends CateTableData> T getData() {
        return (T) data;
    }

    // ****************************************************** 数据初始化操作 ******************************************************

    private PropertyMethodDialogCellController initData(OrderDetailPropertyData orderDetailPropertyData) {
        // Keeps the item for getData. The price label below shows 免费 (free) for a zero price and
        // otherwise ￥ with two decimals, so 3.5 becomes ￥3.50.
        data = orderDetailPropertyData;

        // The quantity buttons are hidden, unmanaged and removed from the cell so they take no
        // space, since the package overload may have added them to this same cell earlier.
        hbActions.setVisible(false);
        hbActions.setManaged(false);
        if (propertyMethodFlowCell.getChildren().contains(hbActions)) {
            propertyMethodFlowCell.getChildren().remove(hbActions);
        }

        // 属性名
        textChooseName.setText(orderDetailPropertyData.getChooseName());
        // 属性加价
        textPlusPrice.setText(
                orderDetailPropertyData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
                        ? "免费"
                        : String.format("￥%.2f", orderDetailPropertyData.getPlusPrice().floatValue()));

        // The initial colour comes from list membership, decided by the item's equals through
        // contains.
        setBackground(orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)); // 背景色

        return this;
    }

    /**
     * Same layout as the property overload, with the price label following the same free-or-￥ rule
     * and membership read from the method list.
     */
    private PropertyMethodDialogCellController initData(OrderDetailMethodData orderDetailMethodData) {
        hbActions.setVisible(false);
        hbActions.setManaged(false);
        if (propertyMethodFlowCell.getChildren().contains(hbActions)) {
            propertyMethodFlowCell.getChildren().remove(hbActions);
        }

        data = orderDetailMethodData;

        // 做法名
        textChooseName.setText(orderDetailMethodData.getChooseName());
        // 做法加价
        textPlusPrice.setText(
                orderDetailMethodData.getPlusPrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
                        ? "免费"
                        : String.format("￥%.2f", orderDetailMethodData.getPlusPrice().floatValue()));

        setBackground(orderDetailData.getMethodDataList().contains(orderDetailMethodData)); // 背景色

        return this;
    }

    /**
     * Package items show the quantity buttons only when isPackageReSelect is true. The shown
     * quantity is count divided by package detail count, so count 4 with detail count 2 shows 2.
     * The name reads as the product name, then x, then the detail count. The price label shows +￥
     * with two decimals only when the package price is above zero, and is blank otherwise.
     */
    private PropertyMethodDialogCellController initData(OrderDetailData selecteOrderDetailData) {
        // 套餐单品可调整数量时显示加减按钮
        if (selecteOrderDetailData.isPackageReSelect()) {
            hbActions.setVisible(true);
            hbActions.setManaged(true);
            if (!propertyMethodFlowCell.getChildren().contains(hbActions)) {
                // Appended as the last child, and only if absent, so the button row is never added
                // twice.
                propertyMethodFlowCell.getChildren().add(propertyMethodFlowCell.getChildren().size(), hbActions);
            }
            // 已经到达最大值或最小值时不可用
            btnPlus.setDisable(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() + 1 > selecteOrderDetailData.getMax());
            btnMinus.setDisable(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount() - 1 < selecteOrderDetailData.getMin());
            // 设置数量
            lbCount.setText(String.valueOf(selecteOrderDetailData.getCount() / selecteOrderDetailData.getPackageDetailCount()));
        } else {
            hbActions.setVisible(false);
            hbActions.setManaged(false);
            if (propertyMethodFlowCell.getChildren().contains(hbActions)) {
                propertyMethodFlowCell.getChildren().remove(hbActions);
            }
        }

        // 套餐
        data = selecteOrderDetailData;
        // 套餐名
        textChooseName.setText(String.format("%s x %s", selecteOrderDetailData.getProductName(), selecteOrderDetailData.getPackageDetailCount()));
        // 套餐加价
        textPlusPrice.setText(
                selecteOrderDetailData.getPackagePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1
                        ? String.format("   +￥%.2f", selecteOrderDetailData.getPackagePrice().floatValue())
                        : "");

        // Selected when the parent order detail's package item list holds this item.
        setBackground(orderDetailData.getOrderDetailDatas().contains(selecteOrderDetailData));

        return this;
    }

    /**
     * Refreshes the order pane for the current order type. Types 1 to 4 each map to one pane
     * controller, and any other value refreshes nothing.
     */
    private void freshOrderPane() {
        switch (CateSerializableManager.getInstance().getCurOrderType()) {
            case 1:
                BrilezoController.getController(OrderEatFirstLargePaneController.class).refresh();
                break;
            case 2:
                BrilezoController.getController(OrderPayEatLargePaneController.class).refresh();
                break;
            case 3:
                BrilezoController.getController(TakeoutOrderController.class).refresh();
                break;
            case 4:
                BrilezoController.getController(TakeselfOrderController.class).refresh();
                break;
            default:
                break;
        }
    }
}
