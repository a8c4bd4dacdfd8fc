/*
 * Renders one order line for the dual-panel view: a 1-based row number, product name, unit price
 * after privilege, count and line total. A package line also gets a one-line summary of its
 * contents. Each bind then reads the current scene size of the "dual_panel_state" scene manager.
 * If a stylesheet file named after that size exists under data/css, it adds that stylesheet to the
 * cell's root pane.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class DualPanelOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {

    public static final String PANE_NAME = "listcell/dual_panel_order_detail_list_cell";

    @FXML
    private Label labelCode;
    @FXML
    private Label labelName;
    @FXML
    private Label labelPrice;
    @FXML
    private Label labelCount;
    @FXML
    private Label labelTotal;
    @FXML
    private Label labelPackageDetail;
    @FXML
    private GridPane rootPane;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        // The index is 0-based, so the first row shows 1.
        labelCode.setText(String.valueOf(index + 1));
        labelName.setText(item.getProductName());
        labelPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        labelCount.setText(String.valueOf(item.getCount()));
        // The line total is amountWithPrivilege times count, with the int count turned into a
        // BigDecimal through its string form. For example, 12.50 × 3 gives 37.50 before
        // formatting.
        labelTotal.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(item.getCount()))))));
        if (item.getIsPackage() == CateTableData.TRUE) {
            labelPackageDetail.setVisible(true);
            // Managed is toggled together with visible, so the hidden label in the else branch
            // also gives up its layout space.
            labelPackageDetail.setManaged(true);
            StringBuilder packageDetail = new StringBuilder();
            for (OrderDetailData packageOrderDetailData : item.getOrderDetailDatas()) {
                // Null children are skipped and add nothing to the summary.
                if (null != packageOrderDetailData)
                    packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(),
                            packageOrderDetailData.getCount()));
            }
            // Each entry is written as "namexcount,", so the trailing comma is removed. For
            // example, "Teax2,Cakex1," becomes "Teax2,Cakex1". With no children the text stays
            // empty and the label shows only its prefix.
            if (packageDetail.toString().endsWith(",")) {
                packageDetail.deleteCharAt(packageDetail.length() - 1);
            }
            labelPackageDetail.setText(String.format("套餐：%s", packageDetail.toString()));
        } else {
            labelPackageDetail.setVisible(false);
            labelPackageDetail.setManaged(false);
        }
        // Width and height are cast to int, which drops any fraction. For example, a 1920.0 ×
        // 1080.0 scene looks for s1920x1080.css.
        int x = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
        int y = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
        File file = new File(String.format("data/css/dual_panel/list_cell/s%dx%d.css", x, y));
        // The existence check uses a path relative to the working directory. The same name,
        // without ".css", is then passed to getDataCssURL.
        if (file.exists()) {
            rootPane.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/list_cell/s%dx%d", x, y)).toExternalForm());
        }
    }
}
