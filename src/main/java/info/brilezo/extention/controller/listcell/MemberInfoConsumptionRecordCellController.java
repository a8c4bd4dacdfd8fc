/*
 * Fills one row of a member's wallet consumption list with the row number, paid amount,
 * source-type label, diner count and creation time. The list cell framework calls initView for
 * each row shown. The diner count comes from the trade cached in CateSerializableManager under the
 * record's tradeId. The controller keeps no per-row state between calls.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MemberWalletRecordData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInfoConsumptionRecordCellController implements BrilezoListCellController<MemberWalletRecordData> {

    public static final String PANE_NAME = "listcell/member_info_consumption_record_list_cell";

    @FXML
    private Label labelConsumptionRecordListCode; //编号
    @FXML
    private Label labelConsumptionRecordListAmount; //金额
    @FXML
    private Label labelConsumptionRecordListType; //类型
    @FXML
    private Label labelConsumptionRecordListPeopleCount; //人数
    @FXML
    private Label labelConsumptionRecordListTime; //时间

    /**
     * Source-type labels, read at position fromType minus one, so fromType 1 shows the first entry
     * and 12 the last. Spaces and the embedded newline inside an entry are shown in the label as
     * written.
     */
    private String[] status = {"微信充值","收银系统充值","手机充值","网页充值"," 堂食消费","外卖消费","预约消费"," 排队消费"," 退款到余额 ","后台修改\n增加余额 ","后台修改\n减少余额 ","挂账还款"};


    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, MemberWalletRecordData item, boolean empty) {
        // index is zero-based, so the first row shows 1.
        labelConsumptionRecordListCode.setText(String.valueOf(index+1));
        // This list shows payCash; the recharge list shows baseCash instead.
        labelConsumptionRecordListAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayCash()));
        // Any fromType above the 12 labels shows the dash placeholder. For example, fromType 5
        // reads status[4].
        if(item.getFromType() <= status.length) {
            labelConsumptionRecordListType.setText(status[item.getFromType()-1]);
        } else {
            labelConsumptionRecordListType.setText("——");
        }
        // A record whose tradeId has no cached trade shows a dash; otherwise the row shows that
        // trade's peopleCount.
        if(CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(item.getTradeId())==null) {
            labelConsumptionRecordListPeopleCount.setText("——");
        } else {
            labelConsumptionRecordListPeopleCount.setText(String.valueOf(CateSerializableManager.getInstance().getOrderTradeDataHashMap().get(item.getTradeId()).getPeopleCount()));
        }

        // createTime is turned into epoch milliseconds and formatted down to the second.
        labelConsumptionRecordListTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(),"yyyy-MM-dd HH:mm:ss"));
    }
}
