/*
 * Lists order lines for return in a ListView whose cells are built from a layout by
 * BrilezoListCell. setDataList clears each line's cancel reason and then shows the lines. Confirm
 * notifies the listener and closes, while cancel sets every line's apply-cancel count back to 0
 * and closes. The view holds the caller's own OrderDetailData objects, so any change made to them
 * stays on the caller's items.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class OrderDetailReturnController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_return";

    @FXML
    private Button buttonConfirm;

    @FXML //  fx:id="lvOrderDetail"
    private ListView<OrderDetailData> lvOrderDetail; // Value injected by FXMLLoader
    private ObservableList<OrderDetailData> orderDetailDatas;

    private BrilezoDialog BrilezoDialog = null;

    private ArrayList<OrderDetailData> dataList;
    private ConfirmListener confirmListener;


    @Override
    protected void onCreate() {
        // The list starts empty until setDataList supplies items.
        lvOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_return_cell"));
        orderDetailDatas = FXCollections.observableArrayList();
        lvOrderDetail.setItems(orderDetailDatas);
    }

    private void initData() {
        // A new observable list is built from the caller's list each time, so items added to or
        // removed from that ArrayList later are not shown until setDataList runs again; refresh
        // redraws cells whose items kept the same identity.
        orderDetailDatas = FXCollections.observableArrayList(dataList);
        lvOrderDetail.setItems(orderDetailDatas);
        lvOrderDetail.refresh();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            // The listener is called before closing and receives no data, so it has to read the
            // shared items.
            confirmListener.onConfirm();
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            // Undoes any counts entered on the shared items, so a cancelled dialog leaves each of
            // them at 0.
            for (OrderDetailData orderDetailData : dataList) {
                orderDetailData.setApplyCancelCount(0);
            }
            BrilezoDialog.close();
        }
    }


    public void setDataList(ArrayList<OrderDetailData> dataList) {
        this.dataList = dataList;
        // Each opening starts with no reason picked; the cells keep a picked one while redrawn.
        for (OrderDetailData orderDetailData : dataList) {
            orderDetailData.setCancelReasonId(0L);
            orderDetailData.setCancelReasonText("");
        }
        initData();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
