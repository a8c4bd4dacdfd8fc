/*
 * Renders one credit-record row: its type, payment status, amount and creation time. The query
 * button is disabled once the record is paid. initView keeps the bound record so that the
 * queryPayRecord button handler can act on it. The handler first opens the online-payment status
 * dialog and fills it with an ActionWxPay built from the record. It then writes a query request
 * with action code 2162 through the worker of the socket client named "cate".
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreditRecordCellController implements BrilezoListCellController<CreditRecordData> {

    public static final String PANE_NAME = "listcell/credit_record_cell";

    @FXML
    private Label lbAMount;
    @FXML
    private Label lbType;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbstatus;
    @FXML
    private Button btnQuery;

    /**
     * Holds the record from the most recent initView call. It is null before the first bind, and
     * while it is null queryPayRecord does nothing.
     */
    private CreditRecordData crediRecordData;

    @Override
    public void initView(int index, CreditRecordData data, boolean empty) {
        crediRecordData = data;
        // A recordType of 1 shows as a credit entry ("挂账"). Every other value shows as a repayment
        // ("还款").
        lbType.setText(data.getRecordType() == 1 ? "挂账" : "还款");
        lbstatus.setText(data.getIsPay() == CateTableData.TRUE ? "支付完成" : "支付中");
        lbAMount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
        lbCreateTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
        // This uses the same isPay test as the status label, so a query can only be started for a
        // record that is still shown as paying.
        btnQuery.setDisable(data.getIsPay() == CateTableData.TRUE);
    }

    public void initialize(URL location, ResourceBundle resources) {

    }

    @FXML
    public void queryPayRecord() {
        if (crediRecordData != null) {
            // This object only feeds the status dialog. The socket request below is a separate
            // ActionQueryPayRecord that reuses its pay type.
            ActionWxPay payData = new ActionWxPay();
            payData.setCreditRecordData(crediRecordData);
            payData.setPayType(crediRecordData.getPayType());
            payData.setShouldAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(crediRecordData.getAmount()));
            // The dialog pane is loaded and shown first, and only then is its controller looked up
            // by class and handed payData.
            CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
            BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(payData);

            // The query is keyed by the record id and tagged with the module key "credit" and the
            // logged-in staff account name.
            ActionQueryPayRecord data = new ActionQueryPayRecord();
            data.setOrderId(crediRecordData.getId());
            data.setPayType(payData.getPayType());
            data.setModuleKey("credit");
            data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2162).setData(data));
        }
    }
}
