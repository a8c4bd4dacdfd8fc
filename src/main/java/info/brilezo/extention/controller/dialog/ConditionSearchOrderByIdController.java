/*
 * Dialog with an on-screen keypad for entering an order number and requesting that order over the
 * socket connection. Keypad buttons edit the field through onClick, and onSure checks and parses
 * the number and sends the lookup. showData forwards results to the listener along with the typed
 * number and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

public class ConditionSearchOrderByIdController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/condition_search_order_by_id";

    private BrilezoDialog dialog = null;

    @FXML
    private BrilezoFieldInteger tfOrderId;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnClear;

    /**
     * Working copy of the field text while one keypad press is applied.
     */
    private String keyboardValue = "";

    /**
     * Sent with each lookup; set through setModuleKey before onSure runs.
     */
    private String moduleKey = "";

    private ConditionSearchOrderByIdListener listener;


    @Override
    protected void onStartRepeat() {
        tfOrderId.clear();
    }


    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }


    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Applies one keypad press to the trimmed field text. The delete button drops the last
     * character and does nothing on empty text, the clear button empties the text, and any other
     * button appends its own label, so "12" plus a button labelled 3 gives "123". Focus and caret
     * then move to the end of the field, so later presses and typing continue from there.
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = tfOrderId.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        tfOrderId.setText(keyboardValue.trim());
        tfOrderId.requestFocus();
        tfOrderId.selectEnd();
    }


    @FXML
    public void onSure() {
        if (tfOrderId.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入订单号!", 1);
        } else {
            ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
            try {
                // Non-numeric text, or a number beyond the range of long, makes Long.valueOf
                // throw; the format toast is shown and nothing is sent.
                Long orderId = Long.valueOf(tfOrderId.getText().trim());
                actionGetOrderInfo.setOrderId(orderId);
                actionGetOrderInfo.setModuleKey(moduleKey);
                // The request goes over the "cate" socket client as action 3016, carrying the
                // order id and module key; the dialog stays open here.
                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
            } catch (NumberFormatException e) {
                CateDialogHelper.getInstance().showToastDialog("订单号有误，请输入格式正确的订单号!", 1);
            }
        }


    }

    /**
     * The keyword passed on is the field text at the moment of this call. With no dialog set,
     * nothing happens, not even the listener call; with no listener, the dialog just closes.
     */
    public void showData(ArrayList<OrderTradeData> tradeDatas, ConcurrentHashMap<Long, OrderInfoData> orderHashMap) {
        if (dialog != null) {

            if (listener != null) {
                listener.onChoose(tfOrderId.getText().trim(), tradeDatas, orderHashMap);
            }

            dialog.close();
        }

    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setConditionSearchOrderByIdListener(ConditionSearchOrderByIdListener listener) {
        this.listener = listener;
    }

    public interface ConditionSearchOrderByIdListener {
        void onChoose(String keyword, ArrayList<OrderTradeData> tradeDatas,
                      ConcurrentHashMap<Long, OrderInfoData> orderHashMap);
    }

}
