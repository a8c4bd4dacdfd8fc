/*
 * Offers eight table operations as buttons and reports the one pressed through a listener.
 * onCreate tags each button with its operation code, 0 to 7, in its user data. onClick reads the
 * code back from the clicked button, passes it to the listener and closes the dialog. Both the
 * dialog and the listener must be set beforehand, or a click has no effect.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

public class EatinFirstTableOperationController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/eatin_first_table_operation";

    /**
     * These codes are what onConfirm receives, so a listener switches on these constants.
     */
    public static final int TABLE_OPERATION_PRINT_ALL_ORDER = 0;//全单打印
    public static final int TABLE_OPERATION_MARK_NOTIFY = 1;//挂起提醒
    public static final int TABLE_OPERATION_CLEAR_TABLE = 2;//清台
    public static final int TABLE_OPERATION_CANCEL_RECHECKOUT = 3;//取消并结
    public static final int TABLE_OPERATION_CHANGE_TABLE = 4;//换台
    public static final int TABLE_OPERATION_SHARE_TABLE = 5;//拼台
    public static final int TABLE_OPERATION_COMBINE_TABLE = 6;//并台
    public static final int TABLE_OPERATION_SPLIT_TABLE = 7;//拆台

    private BrilezoDialog dialog;
    @FXML
    private HBox hboxTop;
    @FXML
    private HBox hboxBottom;
    @FXML
    private Button btnPrintAllOrder;
    @FXML
    private Button btnMarkNotify;
    @FXML
    private Button btnClearTable;
    @FXML
    private Button btnCancelReCheckout;
    @FXML
    private Button btnChangeTable;
    @FXML
    private Button btnShareTable;
    @FXML
    private Button btnCombineTable;
    @FXML
    private Button btnSplitTable;


    private EatinFirstTableOperationListener listener;


    @Override
    protected void onCreate() {
        // Every button wired to onClick needs user data from this block; one without it would fail
        // in onClick's toString call.
        btnPrintAllOrder.setUserData(TABLE_OPERATION_PRINT_ALL_ORDER);
        btnMarkNotify.setUserData(TABLE_OPERATION_MARK_NOTIFY);
        btnClearTable.setUserData(TABLE_OPERATION_CLEAR_TABLE);
        btnCancelReCheckout.setUserData(TABLE_OPERATION_CANCEL_RECHECKOUT);
        btnChangeTable.setUserData(TABLE_OPERATION_CHANGE_TABLE);
        btnShareTable.setUserData(TABLE_OPERATION_SHARE_TABLE);
        btnCombineTable.setUserData(TABLE_OPERATION_COMBINE_TABLE);
        btnSplitTable.setUserData(TABLE_OPERATION_SPLIT_TABLE);
    }

    public void setTableOperation(SubbranchTableData table) {
        table.getStatus();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void cancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Example: pressing the change-table button gives user data 4, which is turned to text and
     * parsed back to the int 4 for onConfirm. If the dialog or listener is missing, nothing
     * happens and the dialog stays open.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        Button button = (Button) btn.getSource();
        if (dialog != null && listener != null) {
            listener.onConfirm(Integer.valueOf(button.getUserData().toString()));
            dialog.close();
        }
    }


    public void setEatinFirstTableOperationListener(EatinFirstTableOperationListener listener) {
        this.listener = listener;
    }


    public interface EatinFirstTableOperationListener {
        void onConfirm(int operation);
    }

}
