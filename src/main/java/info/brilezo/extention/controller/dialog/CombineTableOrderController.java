/*
 * Asks whether a combined table group should be handled with the current table's order alone or
 * with the orders of every table in the group. onStartRepeat collects the group's tables, writes
 * their names into one label and gathers their orders, putting the current table's own order first
 * when it is found. onSingleOrder hands the listener only that first order, onMuchOrder hands it
 * all of them, and both close the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CombineTableOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/combine_table_order";

    private BrilezoDialog dialog = null;

    private SubbranchTableData currTableData;
    private ArrayList<SubbranchTableData> currTableDataList;

    @FXML
    private Label labelSingleTable;

    @FXML
    private Label labelMuchTable;
    private CombineTableOrderConfirmListener listener;
    private ArrayList<OrderInfoData> orderInfoDatas;


    @Override
    protected void onCreate() {
        currTableDataList = new ArrayList<>();
        orderInfoDatas = new ArrayList<>();


    }

    @Override
    protected void onStartRepeat() {
        orderInfoDatas.clear();
        currTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        labelSingleTable.setText(currTableData.getTableName());
        currTableDataList.clear();

        // A main table carries the whole group in its combine list, and a child (combine id not 0)
        // reaches that list through its parent. A table that is neither leaves the list empty, so
        // no names or orders are shown.
        if (currTableData.getCombineTableDataList().size() > 1) {
            currTableDataList.addAll(currTableData.getCombineTableDataList());
        } else {
            if (currTableData.getCombineId() != 0) {
                currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
            }
        }

        StringBuilder sb = new StringBuilder();

        // Example: a group of A (order o1), B (current, order o2) and C (no order) gives the label
        // "A; B; C; " and the orders [o2, o1]. o1 is appended, o2 matches the current order by
        // identity and goes to index 0, and C is skipped.
        for (SubbranchTableData data : currTableDataList) {
            sb.append(String.format("%s; ", data.getTableName()));

            if (data.getOrderInfoData() != null) {
                if (currTableData.getOrderInfoData() != null && data.getOrderInfoData() == currTableData
                        .getOrderInfoData()) {
                    orderInfoDatas.add(0, data.getOrderInfoData());
                } else {
                    orderInfoDatas.add(data.getOrderInfoData());
                }
            }
        }
        labelMuchTable.setText(sb.toString());
    }


    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }


    public void setCombineTableOrderConfirm(CombineTableOrderConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Sends only index 0, wrapped in a fresh list; if no orders were gathered, get(0) throws
     * IndexOutOfBoundsException.
     */
    @FXML
    public void onSingleOrder() {

        if (dialog != null && listener != null) {
            ArrayList<OrderInfoData> infoDatas = new ArrayList<>();
            infoDatas.add(orderInfoDatas.get(0));

            listener.onCombineTableOrder(infoDatas);
            dialog.close();
        }
    }

    @FXML
    public void onMuchOrder() {

        if (dialog != null && listener != null) {
            // Passes the controller's own list, which the next onStartRepeat clears.
            listener.onCombineTableOrder(orderInfoDatas);
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public interface CombineTableOrderConfirmListener {
        void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas);
    }
}
