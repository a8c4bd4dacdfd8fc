/*
 * Renders one member summary row and opens that member's detail view from its button. initialize
 * copies the wallet and cumulative labels' FXML text into format templates. initView later
 * overwrites those labels, so the templates must be read first. initView stores the shown member
 * so the button handler can forward it to MainMemberManageController.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInformationCellController implements BrilezoListCellController<MemberInfoData> {

    public static final String PANE_NAME = "listcell/member_information_list_cell";

    @FXML
    private Label labelMembersiInformationListCode;
    @FXML
    private Label labelMembersiInformationListNo;
    @FXML
    private Label labelMembersiInformationListName;
    @FXML
    private Label labelMembersiInformationListPhoneNum;
    @FXML
    private Label labelMembersiInformationListWallet;
    @FXML
    private Label labelMembersiInformationListCumulative;
    @FXML
    private Label labelMembersiInformationType;

    /**
     * Format templates taken from the labels' initial FXML text. Each template needs a specifier
     * that accepts a BigDecimal argument.
     */
    private String labelMembersiInformationListWalletText,labelMembersiInformationListCumulativeText;
    /**
     * Set by initView, and read by buttonMemberCheck to know which member the row shows.
     */
    private MemberInfoData item;

    public void initialize(URL location, ResourceBundle resources) {
        // Must run before any initView call, because initView replaces these labels' text with
        // formatted values.
        labelMembersiInformationListWalletText = labelMembersiInformationListWallet.getText();
        labelMembersiInformationListCumulativeText = labelMembersiInformationListCumulative.getText();
    }

    @Override
    public void initView(int index, MemberInfoData item, boolean empty) {
        this.item=item;
        labelMembersiInformationListCode.setText(String.valueOf(index+1));
        // An empty card number or phone number shows "--".
        labelMembersiInformationListNo.setText(item.getCardNumber().isEmpty() ? "--" : item.getCardNumber());
        labelMembersiInformationListName.setText(item.getName());
        // wxUserId 0 picks the physical-card member label; any other value picks the WeChat member
        // label.
        labelMembersiInformationType.setText(item.getWxUserId()==0?"实体卡会员":"微信会员");
        labelMembersiInformationListPhoneNum.setText(item.getPhone().isEmpty() ? "--" : item.getPhone());
        // compareTo ignores scale, so 0, 0.0 and 0.00 all show "--". Only a nonzero amount goes
        // through the template.
        labelMembersiInformationListWallet.setText(item.getRemainAmount().compareTo(new BigDecimal("0.00"))==0?"--":String.format(labelMembersiInformationListWalletText,item.getRemainAmount()));
        labelMembersiInformationListCumulative.setText(item.getSpentAmount().compareTo(new BigDecimal("0.00"))==0?"--":String.format(labelMembersiInformationListCumulativeText,item.getSpentAmount()));
    }

    @FXML
    public void buttonMemberCheck() {
        //会员查看
        MainMemberManageController mainMemberManageController = BrilezoController.getController(MainMemberManageController.class);
        // Passes the member from the most recent initView call.
        mainMemberManageController.go2Information(item);
    }
}
