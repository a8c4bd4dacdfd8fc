/*
 * Renders a credit customer with the total credited, the amount still owed, a remark and the
 * creation date. It offers two actions on the most recently bound customer: a repayment dialog and
 * the edit-credit-user dialog. Both handlers load and show their dialog first, then pass the
 * stored customer to that dialog's controller through initInfo.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.RepaymentController;
import info.brilezo.extention.controller.dialog.UpdateCreditUserController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreditUserCellController implements BrilezoListCellController<CreditUserData> {

    public static final String PANE_NAME = "listcell/credit_user_cell";

    @FXML
    private Label lbName;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbDebtAllAmount;
    @FXML
    private Label lbDebtPayInNeed;
    @FXML
    private Label lbRemark;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Button btnRepayment;

    /**
     * Holds the customer from the latest initView call. Both handlers return without action while
     * it is null.
     */
    private CreditUserData curData;


    @Override
    public void initView(int index, CreditUserData data, boolean empty) {
        curData = data;
        lbName.setText(data.getUsername());
        lbPhone.setText(data.getCellphone());
        lbDebtAllAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
        // The amount owed is creditPayAmount minus creditBackAmount. For example, 800 credited and
        // 300 repaid shows ￥ plus the formatted 500.
        lbDebtPayInNeed.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));
        lbRemark.setText(data.getRemark());
        // The creation time is passed as epoch milliseconds, with a year-month-day pattern that
        // uses Chinese unit characters.
        lbCreateTime.setText(BrilezoUtilsDateTime.date2String((data.getCreateTime()).getTime(), "yyyy年MM月dd日"));
    }

    @FXML
    public void repayment() {
        // The RepaymentController is looked up only after its pane has been loaded and shown.
        if (curData != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(RepaymentController.PANE_NAME).show();
            BrilezoController.getController(RepaymentController.class).initInfo(curData);
        }
    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void onEdit() {
        if (curData != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(UpdateCreditUserController.PANE_NAME)
                    .show();
            BrilezoController.getController(UpdateCreditUserController.class).initInfo(curData);
        }
    }
}
