/*
 * Shows the statistics of one work record and lets the user browse earlier records, open detail
 * dialogs and confirm ending the duty. onCreate fills three GridPanes with amount labels and saves
 * the header label texts as format templates. onStartRepeat writes the header from the current
 * work record and asks the "cate" socket client for its statistics with action 4001.
 * showWorkRecordData then takes a record and its product list, remembers them, and writes every
 * grid cell. The previous and next buttons send action 4002 from the record last shown. The detail
 * and confirm dialogs receive the stored workRecordData, curWorkRecordData and productSumarryList.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.dialog.OffDutyBusinessDetailController;
import info.brilezo.extention.controller.dialog.OffDutyConfirmController;
import info.brilezo.extention.controller.dialog.OffDutyProductSalesController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetDutyData;
import info.brilezo.extention.model.data.PayTypeAmount;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class MainOffDutyController extends BrilezoController {
    /**
     * Public, static and not final, so any code can reassign the pane path.
     */
    public static String PANE_NAME = "main/main_off_duty";
    @FXML
    private Label lbCurTime;
    @FXML
    private Label lbOpreateName;
    @FXML
    private Label lbDutyTime;
    @FXML
    private Label lbSpareMoney;
    @FXML
    private Label lbDutyDuration;
    /**
     * The header labels' texts as loaded, kept as String.format templates; each refresh formats a
     * fresh value into them rather than into text already formatted.
     */
    private String lbOpreateNameText;
    private String lbDutyTimeText;
    private String lbSpareMoneyText;
    private String lbDutyDurationText;
    private CateSerializableManager cateSM;
    @FXML
    private GridPane gpBusinessStatistics;
    @FXML
    private GridPane gpPayStatistics;
    @FXML
    private GridPane gpOtherStatistics;
    /**
     * Record last passed to showWorkRecordData, which may be an older record reached by browsing;
     * null until the first call, and the last/next buttons and the detail dialogs read it.
     */
    private WorkRecordData workRecordData;
    /**
     * Set only when the record passed to showWorkRecordData has the current work record's id, so
     * browsing older records never replaces it; the confirm dialog gets this field, and it stays
     * null until such a record arrives.
     */
    private WorkRecordData curWorkRecordData;
    /**
     * Product list passed with the record last shown, handed as is to the product sales dialog.
     */
    private ArrayList<OrderDetailData> productSumarryList;
    /**
     * Value labels indexed [row][column] from 0, matching the GridPane cells shifted by one:
     * bsLabel[0][0] sits at grid column 1, row 1. The sizes must match the loops in onCreate and
     * showWorkRecordData (4x7, 4x8, 2x5).
     */
    private Label[][] bsLabel = new Label[4][7];
    private Label[][] psLabel = new Label[4][8];
    private Label[][] osLabel = new Label[2][5];

    /**
     * Reads the templates before anything else formats the labels; if onStartRepeat ran first, the
     * saved text would already hold a value and later formats would lose the placeholder. The
     * loops start at 1, so grid row 0 and column 0 get no value label.
     */
    @Override
    protected void onCreate() {
        lbOpreateNameText = lbOpreateName.getText();
        lbDutyTimeText = lbDutyTime.getText();
        lbSpareMoneyText = lbSpareMoney.getText();
        lbDutyDurationText = lbDutyDuration.getText();
        //初始化
        cateSM = CateSerializableManager.getInstance();
        // Rows 1..4 and columns 1..7 give 28 labels, each starting as "0.00" until
        // showWorkRecordData overwrites it.
        for (int i = 1; i < 5; i++) {
            for (int j = 1; j < 8; j++) {
                Label child = new Label("0.00");
                child.getStyleClass().add("label-amount-style");
                gpBusinessStatistics.add(child, j, i);
                bsLabel[i - 1][j - 1] = child;
            }
        }

        // Same layout with eight columns, the eighth holding the summed extra pay types.
        for (int i = 1; i < 5; i++) {
            for (int j = 1; j < 9; j++) {
                Label child = new Label("0.00");
                child.getStyleClass().add("label-amount-style");
                gpPayStatistics.add(child, j, i);
                psLabel[i - 1][j - 1] = child;
            }
        }
        // Two rows of five for the recharge and credit amounts.
        for (int i = 1; i < 3; i++) {
            for (int j = 1; j < 6; j++) {
                Label child = new Label("0.00");
                child.getStyleClass().add("label-amount-style");
                gpOtherStatistics.add(child, j, i);
                osLabel[i - 1][j - 1] = child;
            }
        }
    }

    /**
     * With a current work record, the header is filled at once from local data and the grids are
     * left as they are until statistics arrive; without one, every header field gets a placeholder
     * and no request is sent.
     */
    @Override
    protected void onStartRepeat() {
        lbCurTime.setText(BrilezoUtilsDateTime.getCurrentDate("yyyy年MM月dd日"));
        if (cateSM.getCurWorkRecordData() != null) {
            initWorkRecordData(cateSM.getCurWorkRecordData());
            //连接服务器，申请获得工作记录统计数据
            ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
            actionGetDutyData.setWorkrecordId(cateSM.getCurWorkRecordData().getId());
            startSumarring(actionGetDutyData);
        } else {
            // Placeholders go through the saved templates so the label prefixes stay; the spare
            // money shows "0.00" to match the grid labels.
            lbOpreateName.setText(String.format(lbOpreateNameText, "——"));
            lbDutyTime.setText(String.format(lbDutyTimeText, "——"));
            lbSpareMoney.setText(String.format(lbSpareMoneyText, "0.00"));
            lbDutyDuration.setText(String.format(lbDutyDurationText, "——"));
        }
    }

    /**
     * Shows the loading dialog before writing the 4001 request, so the timeout covers the wait for
     * the reply; 10000 is passed as the timeout. This method only sends the request, and
     * showWorkRecordData is the public method that fills the view from a record. On timeout a
     * confirm dialog offers to retry, which calls this method again with the same
     * ActionGetDutyData object. That shows a new loading dialog and resends, and this can repeat
     * any number of times.
     */
    private void startSumarring(ActionGetDutyData actionGetDutyData) {
        //开始loding
        CateAppManager.getInstance().showTimeoutLoadingDialog("统计中...", new CateAppManager.TimeoutListenner() {
            @Override
            public void onTimeout() {
                // The timeout listener is called from CateAppManager, and JavaFX dialogs must be
                // created on the FX application thread, so the confirm dialog is posted there.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().showConfirmDialog("交班统计失败，此时交班将导致全店统计错误，是否重新统计？", new Consumer<ButtonType>() {
                            @Override
                            public void accept(ButtonType t) {
                                // Any answer other than OK ends the retries and leaves the screen
                                // with whatever it last showed.
                                if (t == ButtonType.OK) {
                                    startSumarring(actionGetDutyData);
                                }

                            }
                        });
                    }
                });
            }
        }, 10000);
        //申请数据
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(4001).setData(actionGetDutyData));
    }

    /**
     * Stores the record and list first, so the dialogs and the last/next buttons start from this
     * record, and refreshes the header through initWorkRecordData. It then builds each grid as a
     * string array and copies it into the label array cell by cell. Rows 0..3 come from the EatIn,
     * TakeOut, SelfTake and Subbranch detail data in that order, for both the business and pay
     * grids.
     */
    public void showWorkRecordData(WorkRecordData workRecordData, ArrayList<OrderDetailData> productSumarryList) {
        // This also reads cateSM.getCurWorkRecordData(), so a current work record must be set
        // before this method is called.
        if (workRecordData.getId() == cateSM.getCurWorkRecordData().getId()) {
            curWorkRecordData = workRecordData;
        }
        this.workRecordData = workRecordData;
        this.productSumarryList = productSumarryList;
        initWorkRecordData(workRecordData);
        String[][] businessStatistics = new String[4][7];
        // Column 0 adds the cancel amount back onto the order amount. For example, an order amount
        // of 120.00 with a cancel amount of 30.00 shows 150.00, while column 2 shows the 30.00 on
        // its own.
        businessStatistics[0][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount()));
        businessStatistics[0][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCouponAmount());
        businessStatistics[0][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCancelAmount());
        businessStatistics[0][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getZeroAmount());
        businessStatistics[0][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
        businessStatistics[0][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
        businessStatistics[0][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
        businessStatistics[1][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount()));
        businessStatistics[1][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount());
        businessStatistics[1][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount());
        businessStatistics[1][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount());
        businessStatistics[1][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
        businessStatistics[1][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
        businessStatistics[1][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
        businessStatistics[2][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount()));
        businessStatistics[2][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount());
        businessStatistics[2][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount());
        businessStatistics[2][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount());
        businessStatistics[2][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
        businessStatistics[2][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
        businessStatistics[2][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
        businessStatistics[3][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getOrderAmount().add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount()));
        businessStatistics[3][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCouponAmount());
        businessStatistics[3][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount());
        businessStatistics[3][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getZeroAmount());
        businessStatistics[3][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
        businessStatistics[3][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
        businessStatistics[3][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
        // Each cell in bsLabel is overwritten; the loop bounds must equal the array sizes, or an
        // index goes out of range.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 7; j++) {
                bsLabel[i][j].setText(businessStatistics[i][j]);
            }
        }

        // Columns 0..6 are cash, union, free, credit, wxpay, alipay and member amounts. Free,
        // credit and member repeat values that the business grid also shows.
        String[][] payStatistics = new String[4][8];
        payStatistics[0][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCashAmount());
        payStatistics[0][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getUnionAmount());
        payStatistics[0][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
        payStatistics[0][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
        payStatistics[0][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getWxPayAmount());
        payStatistics[0][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getAlipayAmount());
        payStatistics[0][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
        // Column 7 sums every PayTypeAmount of the eat-in detail; an empty list leaves the sum at
        // BIG_DECIMAL_ZERO. The same pattern follows for the other three rows, each with its own
        // accumulator. For amounts 12.50 and 7.50 the cell gets 20.00.
        BigDecimal eatinOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getEatInWorkRecordDetailData().getPayTypeAmounts()) {
            eatinOtherAmount = eatinOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[0][7] = BrilezoUtilsBigDecimal.bigDecimal2String_2(eatinOtherAmount);
        payStatistics[1][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCashAmount());
        payStatistics[1][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getUnionAmount());
        payStatistics[1][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
        payStatistics[1][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
        payStatistics[1][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getWxPayAmount());
        payStatistics[1][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getAlipayAmount());
        payStatistics[1][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
        BigDecimal takeoutOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getTakeOutWorkRecordDetailData().getPayTypeAmounts()) {
            takeoutOtherAmount = takeoutOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[1][7] = BrilezoUtilsBigDecimal.bigDecimal2String_2(takeoutOtherAmount);
        payStatistics[2][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCashAmount());
        payStatistics[2][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getUnionAmount());
        payStatistics[2][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
        payStatistics[2][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
        payStatistics[2][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getWxPayAmount());
        payStatistics[2][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getAlipayAmount());
        payStatistics[2][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
        BigDecimal takeselfOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getSelfTakeWorkRecordDetailData().getPayTypeAmounts()) {
            takeselfOtherAmount = takeselfOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[2][7] = BrilezoUtilsBigDecimal.bigDecimal2String_2(takeselfOtherAmount);
        payStatistics[3][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCashAmount());
        payStatistics[3][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount());
        payStatistics[3][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
        payStatistics[3][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
        payStatistics[3][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount());
        payStatistics[3][5] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount());
        payStatistics[3][6] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
        BigDecimal subbranchOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (PayTypeAmount payTypeAmount : workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts()) {
            subbranchOtherAmount = subbranchOtherAmount.add(payTypeAmount.getAmount());
        }
        payStatistics[3][7] = BrilezoUtilsBigDecimal.bigDecimal2String_2(subbranchOtherAmount);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
                psLabel[i][j].setText(payStatistics[i][j]);
            }
        }

        // Row 0 holds recharge amounts and row 1 holds credit amounts, both read from the record
        // itself rather than from a per-channel detail.
        String[][] otherStatistics = new String[2][5];
        otherStatistics[0][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeCashAmount());
        otherStatistics[0][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeUnionAmount());
        otherStatistics[0][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeWxpayAmount());
        otherStatistics[0][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeOtherAmount());
        // The recharge row has no fifth value in the record, so this cell always gets a formatted
        // zero.
        otherStatistics[0][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        otherStatistics[1][0] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditCashAmount());
        otherStatistics[1][1] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditUnionAmount());
        otherStatistics[1][2] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditWxpayAmount());
        otherStatistics[1][3] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditAliAmount());
        otherStatistics[1][4] = BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditOtherAmount());
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 5; j++) {
                osLabel[i][j].setText(otherStatistics[i][j]);
            }
        }
    }

    /**
     * Does nothing for a null record, leaving the header as it was. The operator name comes from
     * the staff account in cateSM, not from the record, so it is the same for every browsed
     * record.
     */
    private void initWorkRecordData(WorkRecordData workRecordData) {
        if (workRecordData != null) {
            lbOpreateName.setText(String.format(lbOpreateNameText, cateSM.getStaffAccount().getRealName()));
            lbSpareMoney.setText(String.format(lbSpareMoneyText, workRecordData.getBackupAmount()));
            //如果是已经交班的数据，要改变文本样式
            if (workRecordData.getHandoverStatus() == 1) {
                // Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.f..."; the first 16 characters
                // keep the date, hours and minutes. With handover status 1 only the start time is
                // shown, and the duration is measured up to the current time, so it grows on each
                // refresh.
                lbDutyTime.setText(String.format(lbDutyTimeText, workRecordData.getStartTime().toString().substring(0, 16)));
                lbDutyDuration.setText(String.format(lbDutyDurationText, getTime(workRecordData.getStartTime(), BrilezoUtilsDateTime.getCurrentTimestamp())));
            } else {
                // For any other status the duty time uses its own literal format with start and
                // end time instead of the saved template, and the duration is the fixed span
                // between the two. getEndTime must not be null here.
                lbDutyTime.setText(String.format("当班时间:%s 至 %s", workRecordData.getStartTime().toString().substring(0, 16), workRecordData.getEndTime().toString().substring(0, 16)));
                lbDutyDuration.setText(String.format(lbDutyDurationText, getTime(workRecordData.getStartTime(), workRecordData.getEndTime())));
            }
        }
    }

    /**
     * Turns the span between two timestamps into days, hours and minutes, dropping seconds and
     * milliseconds. For example, a gap of 93,780 seconds gives day 1 (86,400), hour 7,380 / 3600 =
     * 2 and minute 180 / 60 = 3, which becomes "1天2小时3分".
     */
    private String getTime(Timestamp startTime, Timestamp endTime) {
        // Integer division truncates, so a 59.9 second span becomes 59 seconds and then 0 minutes.
        long between = (endTime.getTime() - startTime.getTime()) / 1000;
        long day = between / (24 * 3600);
        long hour = between % (24 * 3600) / 3600;
        long minute = between % 3600 / 60;
        //拼接
        StringBuffer sb = new StringBuffer();
        // Zero parts are skipped, so 2 hours exactly gives "2小时". A span under one minute, or an
        // end time before the start time, gives an empty string.
        if (day > 0) {
            sb.append(String.format("%s天", day));
        }
        if (hour > 0) {
            sb.append(String.format("%s小时", hour));
        }
        if (minute > 0) {
            sb.append(String.format("%s分", minute));
        }
        return sb.toString();
    }

    /**
     * Loads and shows the confirm dialog, then hands it curWorkRecordData: the latest statistics
     * of the current record, not the browsed one. If no statistics for the current record have
     * arrived yet, the dialog gets null.
     */
    @FXML
    public void onConfirmOffDuty() {
        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/off_duty_confirm").show();
        // Keep the load before getController; the data is set on the controller found after the
        // dialog has been loaded.
        BrilezoController.getController(OffDutyConfirmController.class).setWorkRecordData(curWorkRecordData);
    }

    /**
     * Passes the product list and record last shown by showWorkRecordData; both are null if no
     * statistics have been shown yet.
     */
    @FXML
    public void onProductSales() {
        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/off_duty_product_sales").show();
        BrilezoController.getController(OffDutyProductSalesController.class).showOrderDetails(productSumarryList, workRecordData);
    }

    /**
     * Asks for the record before the one shown (lastOrNext false) with action 4002. Unlike
     * startSumarring, no loading dialog or timeout is shown. Until a reply has set workRecordData,
     * the current work record is the one shown, so the step starts from it.
     */
    @FXML
    public void onLastRecord() {
        WorkRecordData shown = workRecordData != null ? workRecordData : cateSM.getCurWorkRecordData();
        //连接服务器，申请获得工作记录统计数据
        ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
        actionGetDutyData.setWorkrecordId(shown.getId());
        actionGetDutyData.setLastOrNext(false);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(4002).setData(actionGetDutyData));
    }

    @FXML
    public void onNextRecord() {
        // The current work record is the newest, so when it is the one shown there is nothing
        // after it and no request is sent. This reads cateSM.getCurWorkRecordData(), which must be
        // set.
        WorkRecordData shown = workRecordData != null ? workRecordData : cateSM.getCurWorkRecordData();
        if (shown.getId() == cateSM.getCurWorkRecordData().getId()) {
            CateDialogHelper.getInstance().showToastDialog("没有更多记录了!", 1);
        } else {
            //连接服务器，申请获得工作记录统计数据
            ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
            // lastOrNext true asks for the record after the shown one, the opposite of
            // onLastRecord. The request is sent without a loading dialog, so a missing reply
            // leaves the screen unchanged.
            actionGetDutyData.setWorkrecordId(shown.getId());
            actionGetDutyData.setLastOrNext(true);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(4002).setData(actionGetDutyData));
        }
    }

    /**
     * Unlike the last/next buttons, this goes through startSumarring, so it gets the loading
     * dialog, the timeout retry and action 4001 for the given id.
     */
    public void showWorkRecordId(long id) {
        //连接服务器，申请获得工作记录统计数据
        ActionGetDutyData actionGetDutyData = new ActionGetDutyData();
        actionGetDutyData.setWorkrecordId(id);
        startSumarring(actionGetDutyData);
    }

    /**
     * Passes the record last shown to the business detail dialog; this is null before the first
     * showWorkRecordData call.
     */
    @FXML
    public void onBusiness() {
        CateDialogHelper.getInstance().loadDialogDataUrl(OffDutyBusinessDetailController.PANE_NAME).show();
        BrilezoController.getController(OffDutyBusinessDetailController.class).showBusinessData(workRecordData);
    }
}
