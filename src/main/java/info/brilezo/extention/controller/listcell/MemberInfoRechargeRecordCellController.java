/*
 * Fills one row of a member's recharge list with the row number, base amount, source-type label
 * and creation time, following the same pattern as the consumption row without the diner column.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.MemberWalletRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberInfoRechargeRecordCellController implements BrilezoListCellController<MemberWalletRecordData> {

    public static final String PANE_NAME = "listcell/member_info_recharge_record_list_cell";

    @FXML
    private Label labelRechargeRecordListCode; //编号
    @FXML
    private Label labelRechargeRecordListAmount; //金额
    @FXML
    private Label labelRechargeRecordListType; //类型
    @FXML
    private Label labelRechargeRecordListTime; //时间

    /**
     * Same positions as the consumption list's labels, except that the twelfth entry differs.
     */
    private String[] status = {"微信充值","收银系统充值","手机充值","网页充值"," 堂食消费","外卖消费","预约消费"," 排队消费"," 退款到余额 ","后台修改\n增加余额 ","后台修改\n减少余额 ","会员导入余额"};


    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, MemberWalletRecordData item, boolean empty) {
        labelRechargeRecordListCode.setText(String.valueOf(index+1));
        // Uses baseCash, where the consumption row uses payCash.
        labelRechargeRecordListAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBaseCash()));
        // fromType N shows status[N-1]. Values above 12 show the dash placeholder.
        if(item.getFromType() <= status.length) {
            labelRechargeRecordListType.setText(status[item.getFromType()-1]);
        } else {
            labelRechargeRecordListType.setText("——");
        }
        labelRechargeRecordListTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(),"yyyy-MM-dd HH:mm:ss"));
    }
}
