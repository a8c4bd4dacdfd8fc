/*
 * Renders an order line for the eat-first view. It shows the product name with any package
 * contents and the count, and it toggles a set of tag labels from flags on the line. It also shows
 * weighing price and weight, method and property notes and a remark. The method and property notes
 * use the FXML text of their labels as format templates, which initialize captures, so initialize
 * has to run before initView. An edit box that opens the weighing-info dialog is shown by the
 * module-key and product-type rules, and it is hidden again when the line's order sits on a table
 * as a checked-out order. Each optional element sets managed and visible together, so hidden parts
 * take no layout space.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.EditWeighInfoController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class EatFirstOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/eat_first_order_detail_list_cell";

    @FXML
    private Label lbEatODProductName;
    @FXML
    private Label lbEatODCount;
    @FXML
    private Label lbIsPaclage;
    @FXML
    private Label lbIsGift;
    @FXML
    private Label lbIsHage;
    @FXML
    private Label lbIsTemp;
    @FXML
    private Label lbIsTimePrice;
    @FXML
    private Label lbIsUndo; //是否不打印分单
    @FXML
    private Label lbWeightPrice;
    @FXML
    private Label lbWeight;
    @FXML
    private Label lbMothod;
    @FXML
    private Label lbProperty;
    @FXML
    private Label lbRemark;
    @FXML
    private HBox hboxEdit;

    /**
     * These are the format templates read from the FXML label texts in initialize. Each is
     * expected to contain a %s for the note text; a template without %s drops the value, because
     * String.format ignores extra arguments.
     */
    private String lbMothodText;
    private String lbPropertyText;

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        StringBuilder allName = new StringBuilder();
        // Product type 7 gets a two-space indent in front of its name.
        if (data.getProductType() == 7) {
            allName.append( String.format("  %s", data.getProductName()));
        } else {
            allName.append(data.getProductName());
        }
        // Each package child is added on a new line with a two-space indent as name, "x" and
        // count, for example "Sidex2". A null child list skips this loop.
        if (data.getIsPackage() == ProductData.TRUE&&data.getOrderDetailDatas()!=null) {
            for (OrderDetailData packageOrderDetailData : data.getOrderDetailDatas()) {
                allName.append("\n" + "  ").append(packageOrderDetailData.getProductName()).append("x").append(String.valueOf(packageOrderDetailData.getCount()));
            }
        }
        lbEatODProductName.setText(allName.toString());
        lbEatODCount.setText(String.valueOf(data.getCount()));

        // A couponType of 2 shows the gift tag.
        lbIsGift.setManaged(data.getCouponType() == 2);
        lbIsGift.setVisible(data.getCouponType() == 2);

        lbIsPaclage.setManaged(data.getIsPackage() == ProductData.TRUE);
        lbIsPaclage.setVisible(data.getIsPackage() == ProductData.TRUE);

        // Product type 3 shows the temp tag and type 2 the time-price tag. A line can show at most
        // one of these two tags.
        lbIsTemp.setManaged(data.getProductType() == 3);
        lbIsTemp.setVisible(data.getProductType() == 3);

        lbIsTimePrice.setManaged(data.getProductType() == 2);
        lbIsTimePrice.setVisible(data.getProductType() == 2);

        // The hage tag shows when status is 3.
        lbIsHage.setManaged(data.getStatus() == 3);
        lbIsHage.setVisible(data.getStatus() == 3);

        lbIsUndo.setManaged(!data.isPrintSplitOrder());
        lbIsUndo.setVisible(!data.isPrintSplitOrder());

        // Both weight labels are hidden on every bind and shown again below only when their
        // conditions hold.
        lbWeightPrice.setManaged(false);
        lbWeightPrice.setVisible(false);

        lbWeight.setManaged(false);
        lbWeight.setVisible(false);

        // BigDecimal.compareTo returns 1 only when timePrice is greater than zero. For example, a
        // timePrice of 28 with unit kg and weight 1.5 shows "28元/kg" and "1.5kg".
        if (data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);

            lbWeight.setManaged(true);
            lbWeight.setVisible(true);

            lbWeightPrice.setText(String.format("%s元/%s", data.getTimePrice(), data.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", data.getWeight(), data.getWeightUnit()));
        }

        // A picked product shows the weight as approximate inside brackets, for example
        // "【约1.5kg】". This replaces any weight text set just above, while the unit-price label is
        // left as it was.
        if (data.getIsPickProduct() == 1) {
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeight.setText(String.format("【约%s%s】", data.getWeight(), data.getWeightUnit()));
        }
        // The note shows only when it is non-blank after trimming. Lines with a nonzero packageId
        // get four extra leading spaces so they line up under a package.
        if (!data.getMethodText().trim().equals("")) {
            String methodText = String.format(lbMothodText, data.getMethodText());
            if (data.getPackageId() != 0) {
                methodText = String.format("    %s", methodText);
            }
            lbMothod.setText(methodText);
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        } else {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        }

        if (!data.getPropertyText().trim().equals("")) {
            String propertyText = String.format(lbPropertyText, data.getPropertyText());
            if (data.getPackageId() != 0) {
                propertyText = String.format("    %s", propertyText);
            }
            lbProperty.setText(propertyText);
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        } else {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        }

        // The edit box starts hidden on every bind. It is shown for an eatIn line of product type
        // 4, or for an eatIn line of type 3 whose timePrice is above zero.
        hboxEdit.setVisible(false);
        hboxEdit.setManaged(false);
        // "eatIn".equals tolerates a null module key in the same way the explicit null check below
        // does.
        if ("eatIn".equals(data.getModuleKey())) {
            if (data.getProductType() == 4) {
                hboxEdit.setVisible(true);
                hboxEdit.setManaged(true);
            }
        }

        if (data.getModuleKey() != null
                && data.getModuleKey().equals("eatIn")
                && data.getProductType() == 3
                && data.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            hboxEdit.setVisible(true);
            hboxEdit.setManaged(true);
        }

        // The map is rebuilt on every bind from every table's current order, keyed by order id, so
        // the lookup below only finds orders attached to a table.
        HashMap<Long, OrderInfoData> orderInfoHashMap = new HashMap<>();
        for (SubbranchTableData table : CateSerializableManager.getInstance().getSubbranchTableMap().values()) {
            if (table.getOrderInfoData() != null) {
                orderInfoHashMap.put(table.getOrderInfoData().getId(), table.getOrderInfoData());
            }
        }
        //已结账的后付款订单不能修改称重单价和称重重量
        if (orderInfoHashMap.get(data.getOrderId()) != null && orderInfoHashMap.get(data.getOrderId()).getTradeId() != 0
                && orderInfoHashMap.get(data.getOrderId()).getIsReCheckout() != 1) {
            // This overrides both show rules above. A line whose order is not found in the map
            // keeps the visibility decided earlier.
            hboxEdit.setVisible(false);
            hboxEdit.setManaged(false);
        }

        // The handler is replaced on every bind and captures this bind's data. It is attached even
        // while the box is hidden. The dialog is shown before its controller receives the line.
        hboxEdit.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(EditWeighInfoController.PANE_NAME).show();
                BrilezoController.getController(EditWeighInfoController.class).setOrderDetailData(data);
            }
        });

        lbRemark.setText(String.format("备注：%s", data.getRemark()));
        // The remark is hidden only when it is the empty string. A remark of spaces still shows.
        lbRemark.setVisible(!data.getRemark().isEmpty());
        lbRemark.setManaged(!data.getRemark().isEmpty());
    }

    /**
     * This must run before any initView, because the method and property templates come only from
     * here.
     */
    public void initialize(URL location, ResourceBundle resources) {
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
    }

}
