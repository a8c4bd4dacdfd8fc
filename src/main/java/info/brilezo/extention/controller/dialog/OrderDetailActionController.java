/*
 * Shows a dialog in which the user picks one order line from a flow pane and types a number, by
 * keyboard or by on-screen buttons, for one of four actions chosen by actionCode. The caller sets
 * the dialog and listener, then calls setDataList, which stores the code and list, sets the titles
 * from the resource bundle loaded in onCreate, and fills the pane built in onControl. A click on a
 * cell makes it the single selected line. onConfirm checks the input against the limits for the
 * code and, when it passes, hands the line and the parsed value to the listener and closes. Each
 * repeated start clears the selection and the input.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.OrderDetailActionCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class OrderDetailActionController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_action";

    @FXML
    private FlowPane flowpaneTable;
    private BrilezoFlowCellManager<OrderDetailData> tableFlowManager;

    private ResourceBundle rb;

    @FXML
    private Button buttonConfirm;
    @FXML // fx:id="btnDel"
    private Button btnDel; // Value injected by FXMLLoader
    @FXML // fx:id="btnPoint"
    private Button btnPoint; // Value injected by FXMLLoader

    @FXML
    private Label actionTitle;
    @FXML
    private Label inputTitle;

    @FXML
    private BrilezoLabelFieldDecimal inputValue;


    /**
     * Set by the caller through setBrilezoDialog; while it is null, onConfirm and onCancel do
     * nothing.
     */
    private BrilezoDialog BrilezoDialog = null;

    /**
     * The single chosen line; its own selected flag is kept in step, so only this item is drawn as
     * selected.
     */
    private OrderDetailData selectedData;
    private ArrayList<OrderDetailData> dataList;
    private ActionDataChooseListener actionDataChooseListener;

    private int actionCode =0; //1赠送数量2整单折扣3单品优惠4退货
    /**
     * Working copy of the field text for onClick; it is re-read from the field on every click, so
     * keys typed directly and button presses stay in step.
     */
    private String keyboardValue = "";

    @Override
    protected void onCreate() {
        // initData and onConfirm read rb, so they rely on onCreate having run first.
        rb = CateAppManager.getInstance().getResourceBundle();
    }

    private void initData() {
            // Picks the title and prompt resource keys by code; a code outside 1 to 4 leaves both
            // labels as they were.
            switch (actionCode) {
                case 1: //赠送
                    actionTitle.setText(rb.getString("label_gift"));
                    inputTitle.setText(rb.getString("label_input_gift_count"));
                    break;
                case 2:
                    actionTitle.setText(rb.getString("label_discount"));
                    inputTitle.setText(rb.getString("label_input_discount"));
                    break;
                case 3:
                    actionTitle.setText(rb.getString("label_coupon"));
                    inputTitle.setText(rb.getString("label_input_coupon"));
                    break;
                case 4:
                    actionTitle.setText(rb.getString("label_return"));
                    inputTitle.setText(rb.getString("label_input_return"));
                    break;
            }


        // Redraws the pane from the list each time data is set; this needs tableFlowManager from
        // onControl.
        tableFlowManager.setDatas(dataList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // The flag lives on the item itself, so it must be cleared here or the item would still
        // draw as selected when shown again.
        if (selectedData!=null){
            selectedData.setSelected(false);
            selectedData = null;
        }

        inputValue.getTextField().clear();
    }

    @Override
    protected void onControl() {
        tableFlowManager = new BrilezoFlowCellManager<OrderDetailData>(flowpaneTable,
                "flowcell/order_detail_action_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The cell's root node carries its controller as user data, which is how the
                // clicked item is found.
                OrderDetailActionCellController controller = (OrderDetailActionCellController) ((Node) event.getSource())
                        .getUserData();

                // Deselects the old item first so at most one line is flagged; clicking the same
                // line again leaves it selected.
                if (selectedData != null){
                    selectedData.setSelected(false);
                }

                selectedData = controller.getItem();
                selectedData.setSelected(true);
                // Setting the whole list again makes the cells redraw with the new flags.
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

        String vale = inputValue.getTextField().getText();

        // Without a dialog set, confirm does nothing; a missing line or empty input shows a toast
        // and keeps the dialog open.
        if (BrilezoDialog != null) {
            if (selectedData==null){
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_select_product_please"),1);
            }else if (vale.isEmpty()){
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_input_count_amount"),1);
            }else {
                // Case 1 rejects any decimal point and then falls through to the common
                // send-and-close below, as do 4 and any other code. Cases 2 and 3 send and return
                // on their own. All values are parsed by BrilezoUtilsBigDecimal.getBigDecimal.
                switch (actionCode) {
                    case 1: //赠送
                        if (vale.contains(".")) {
                            CateDialogHelper.getInstance().showToastDialog("输入异常",1);
                            return;
                        }
                        break;
                    case 2:
                        // The discount is a whole-number percent, so anything above 100 is
                        // refused; compareTo returning exactly 1 means greater than.
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100"))==1){
                            CateDialogHelper.getInstance().showToastDialog("当前员工整单最高优惠折扣为100折",1);
                            return;
                        }
                        // The lower bound is the staff account's minimum discount times 100: a
                        // minimum of 0.8 gives 80, so 75 is refused and 85 passes; a value equal
                        // to either bound passes.
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).
                                compareTo(CateSerializableManager.getInstance().getStaffAccount().
                                        getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))==-1){
                            CateDialogHelper.getInstance().showToastDialog(String.
                                            format("当前员工整单最低优惠折扣为%s折",
                                                    BrilezoUtilsBigDecimal.bigDecimal2String_0(
                                                            CateSerializableManager.getInstance().getStaffAccount().
                                                                    getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))),
                                    1);
                            return;
                        }
                        actionDataChooseListener.onChooseListenner(selectedData,BrilezoUtilsBigDecimal.getBigDecimal(vale));
                        BrilezoDialog.close();
                        return;
                    case 3:
                        // An amount above the staff's maximum coupon is replaced in the field by
                        // that maximum and the dialog stays open, so a second confirm sends the
                        // capped value.
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).
                                compareTo(CateSerializableManager.getInstance().getStaffAccount().getProductMaxCoupon())==1){
                            inputValue.getTextField().setText(
                                    BrilezoUtilsBigDecimal.bigDecimal2String_0(
                                            CateSerializableManager.getInstance().getStaffAccount().getProductMaxCoupon())
                            );
                            CateDialogHelper.getInstance().showToastDialog(String.
                                            format("当前员工单品最大优惠金额为%s元",
                                                    BrilezoUtilsBigDecimal.bigDecimal2String_0(
                                                            CateSerializableManager.getInstance().getStaffAccount().getProductMaxCoupon()
                                                    )),
                                    1);
                            return;
                        }
                        actionDataChooseListener.onChooseListenner(selectedData,BrilezoUtilsBigDecimal.getBigDecimal(vale));
                        BrilezoDialog.close();
                        return;
                    default:
                        break;
                }
                // Reached by code 1 without a decimal point, by code 4 and by any other code; no
                // range check applies to these.
                actionDataChooseListener.onChooseListenner(selectedData,BrilezoUtilsBigDecimal.getBigDecimal(vale));
                BrilezoDialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        // Closes without calling the listener, so the caller receives no value.
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    /**
     *
     * @param actionCode 1赠送数量2整单折扣3单品优惠4退货
     */
    public void setDataList(ArrayList<OrderDetailData> dataList,int actionCode) {
        // The code is stored before initData runs so the matching titles are shown.
        this.actionCode = actionCode;
        this.dataList = dataList;

        initData();
    }

    public void setDataChooseListener(ActionDataChooseListener dataChooseListener) {
        this.actionDataChooseListener = dataChooseListener;
    }

    /**
     * Called once per successful confirm, before the dialog closes, with the selected line and the
     * parsed input.
     */
    public interface ActionDataChooseListener {
        void onChooseListenner(OrderDetailData orderDetailData, BigDecimal value);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the field's current text so keys typed directly are kept; for example, text
        // 12 plus the point button gives 12., then the delete button gives 12 again.
        keyboardValue = inputValue.getTextField().getText().trim();
        Button button = (Button) btn.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            // Code 1 takes whole counts only, so the point button does nothing; onConfirm still
            // refuses a point typed by keyboard.
            if (actionCode ==1){
                return;
            }
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Focus and caret move to the end so the next key typed on the keyboard appends.
        inputValue.getTextField().setText(keyboardValue.trim());
        inputValue.getTextField().requestFocus();
        inputValue.getTextField().selectEnd();
    }
}
