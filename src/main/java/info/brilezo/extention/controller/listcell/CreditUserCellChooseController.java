/*
 * Renders a credit customer as a row in a selectable list: name, phone, total credited amount and
 * the amount still outstanding. A selection marker is set by swapping a style class on an image.
 * initView keeps the bound customer so that onEdit can open the edit-credit-user dialog for that
 * customer.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.UpdateCreditUserController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class CreditUserCellChooseController implements BrilezoListCellController<CreditUserData> {

    public static final String PANE_NAME = "listcell/credit_user_cell_choose";

    @FXML
    private Label lbName;
    @FXML
    private Label lbPhone;
    @FXML
    private Label lbRepaymentIncase;
    @FXML
    private Label lbRepaymentAllAmount;
    @FXML
    private ImageView imgSelected;
    /**
     * Holds the customer from the most recent initView call. It is null before the first bind, and
     * while it is null onEdit does nothing.
     */
    private CreditUserData curCreditUserData;


    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, CreditUserData data, boolean empty) {
        curCreditUserData = data;
        lbName.setText(data.getUsername());
        lbPhone.setText(data.getCellphone());
        lbRepaymentAllAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount())));
        // The outstanding amount is creditPayAmount minus creditBackAmount. For example, 500
        // credited and 120 repaid gives 380 before formatting and the ￥ prefix.
        lbRepaymentIncase.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getCreditPayAmount().subtract(data.getCreditBackAmount()))));

        // Clearing first means each bind leaves exactly one of the two marker classes on the image
        // instead of piling up both. It also removes any other style class set on the image.
        imgSelected.getStyleClass().clear();
        imgSelected.getStyleClass().add(data.isSelected() ? "img-selected" : "img-default");
    }

    @FXML
    public void onEdit() {
        // The dialog is loaded and shown before its controller is fetched and given the customer.
        if (curCreditUserData != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(UpdateCreditUserController.PANE_NAME)
                    .show();
            BrilezoController.getController(UpdateCreditUserController.class).initInfo(curCreditUserData);
        }
    }

}
