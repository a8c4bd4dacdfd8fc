/*
 * Dialog controller that shows the products sold in a shift as a ranked table and can send that
 * list to be printed. showOrderDetails sorts the given list by count and rebuilds the grid rows
 * under four header labels. It also stores the list and the WorkRecordData, which onPrint reads
 * later. onPrint does nothing until showOrderDetails has stored both non-null values.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionPrintProductSaleData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class OffDutyProductSalesController extends BrilezoDialogController {
    public static final String PANE_NAME = "dialog/off_duty_product_sales";
    private BrilezoDialog dialog;
    @FXML
    private GridPane gdInfo;
    @FXML
    private Label lbOne, lbTwo, lbThree, lbFour;
    /**
     * Header texts, one per column, put on lbOne to lbFour in that order.
     */
    private String[] titleCollum1 = new String[]{"排名", "商品名称", "商品销量", "销售金额"};
    /**
     * The caller's own list, sorted in place by showOrderDetails, so onPrint sends it in ranked
     * order.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    private WorkRecordData workRecordData;

    public void showOrderDetails(ArrayList<OrderDetailData> productSumarryList, WorkRecordData workRecordData) {
        this.productSumarryList = productSumarryList;
        this.workRecordData = workRecordData;
        // Keeps the first four children and removes every row label added by an earlier call, so
        // calling this again replaces the rows instead of adding to them.
        if (gdInfo.getChildren().size() > 0) {
            gdInfo.getChildren().remove(4, gdInfo.getChildren().size());
        }
        // Sorts by count, highest first. Collections.sort is stable, so products with equal counts
        // keep their incoming order. For example, counts 3, 7, 5 become 7, 5, 3 with ranks 1, 2,
        // 3.
        Collections.sort(productSumarryList, new Comparator<OrderDetailData>() {
            @Override
            public int compare(OrderDetailData o1, OrderDetailData o2) {
                if (o1 == o2) {
                    return 0;
                }
                return Integer.compare(o2.getCount(), o1.getCount());
            }
        });
        lbOne.setText(titleCollum1[0]);
        lbTwo.setText(titleCollum1[1]);
        lbThree.setText(titleCollum1[2]);
        lbFour.setText(titleCollum1[3]);
        if (productSumarryList.size() != 0) {
            // Incremented before use, so data starts at grid row 1 and each rank equals its row
            // number, leaving row 0 free.
            int rowIndex = 0;
            for (OrderDetailData orderDetailData : productSumarryList) {
                rowIndex++;
                Label lb0 = new Label(String.valueOf(rowIndex));
                lb0.getStyleClass().add("gd-label-set");
                Label lb1 = new Label(orderDetailData.getProductName());
                lb1.getStyleClass().add("gd-label-set");
                Label lb2 = new Label(String.valueOf(orderDetailData.getCount()));
                lb2.getStyleClass().add("gd-label-set");
                // The amount is formatted to two decimals; the count is shown as a plain integer.
                Label lb3 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTotalAmount()));
                lb3.getStyleClass().add("gd-label-set");
                gdInfo.add(lb0, 0, rowIndex);
                gdInfo.add(lb1, 1, rowIndex);
                gdInfo.add(lb2, 2, rowIndex);
                gdInfo.add(lb3, 3, rowIndex);
            }
        } else {
            Label lbEmpty = new Label("暂无数据");
            lbEmpty.getStyleClass().add("gd-label-set");
            // A single placeholder label spanning all four columns of row 1.
            gdInfo.add(lbEmpty, 0, 1, 4, 1);
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onPrint() {
        // Ignored without any message unless the dialog, the record and the list are all set.
        if (dialog != null && workRecordData != null && productSumarryList != null) {
            if (productSumarryList.size() != 0) {
                // Printing needs an entry under this key in the stored printer templates; without
                // it, a toast is shown and nothing is sent.
                if (CateSerializableManager.getInstance().getPrinterTemplateDataHsahMap().containsKey("sales_statistics_name")) {
                    ActionPrintProductSaleData actionPrintProductSaleData = new ActionPrintProductSaleData();
                    actionPrintProductSaleData.setPrintDataList(productSumarryList);
                    // The record id is sent as a string with the sorted list, using action 4003.
                    actionPrintProductSaleData.setWorkrecordId(String.valueOf(workRecordData.getId()));
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                            new BrilezoSocketData().setAction(4003).setData(actionPrintProductSaleData));
                } else {
                    CateDialogHelper.getInstance().showToastDialog("商家后台没有设置商品销量打印设置", 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog("当前班次没有数据", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }
}
