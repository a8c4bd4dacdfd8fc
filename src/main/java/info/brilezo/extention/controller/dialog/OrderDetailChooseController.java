/*
 * Shows order lines in a flow pane and lets the user toggle any number of them, then returns every
 * flagged line to a listener. The caller sets the dialog and the listener, and supplies the list
 * through setDataList, which needs the pane manager built in onControl. Selection is stored only
 * in each item's selected flag, and onConfirm rebuilds selectedDataList from those flags. Each
 * repeated start empties that list and forgets the last clicked item.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.OrderDetailCellController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class OrderDetailChooseController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_choose";

    @FXML
    private FlowPane flowpaneTable;
    private BrilezoFlowCellManager<OrderDetailData> tableFlowManager;

    @FXML
    private Button buttonConfirm;
    @FXML
    private Label mainTable;

    private BrilezoDialog BrilezoDialog = null;

    private OrderDetailData selectedData;
    /**
     * Created once in onCreate and reused; the listener is handed this same object, which is
     * cleared on the next confirm or repeated start.
     */
    private ArrayList<OrderDetailData> selectedDataList;
    private ArrayList<OrderDetailData> dataList;
    private DataChooseListener dataChooseListener;

    @Override
    protected void onCreate() {
        selectedDataList = new ArrayList<>();
    }

    private void initData() {
        selectedDataList.clear();
        selectedData = null;
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        initData();
    }

    @Override
    protected void onControl() {
        tableFlowManager = new BrilezoFlowCellManager<OrderDetailData>(flowpaneTable,
                "flowcell/order_detail_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                OrderDetailCellController controller = (OrderDetailCellController) ((Node) event.getSource())
                        .getUserData();
                // toggle the clicked item's selection
                selectedData = controller.getItem();
                selectedData.setSelected(!selectedData.isSelected());

                // Redraws all cells so the flipped flag shows.
                tableFlowManager.setDatas(dataList);
            }
        });
    }


    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        // Rebuilt from the flags rather than tracked per click, so it matches what the cells show.
        selectedDataList.clear();
        for (OrderDetailData orderDetailData : dataList) {
            if (orderDetailData.isSelected()) {
                selectedDataList.add(orderDetailData);
            }
        }
        // With nothing flagged, the dialog stays open and the listener is not called.
        if (BrilezoDialog != null && selectedDataList.size() >0) {
            dataChooseListener.onChooseListenner(selectedDataList);
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    /**
     * tableFlowManager must already exist here, so this has to run after onControl.
     */
    public void setDataList(ArrayList<OrderDetailData> dataList) {
        this.dataList = dataList;
        tableFlowManager.setDatas(dataList);
    }

    public void setDataChooseListener(DataChooseListener dataChooseListener) {
        this.dataChooseListener = dataChooseListener;
    }

    public interface DataChooseListener {

        void onChooseListenner(ArrayList<OrderDetailData> dataList);
    }

}
