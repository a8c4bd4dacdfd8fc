/*
 * Looks up orders in a dialog, either for a chosen day or for a single order number. Both lookups
 * send socket action 3016 on the "cate" client: picking a date sends that date, and the search
 * button sends the parsed order id. showData then fills the view, taking trades and their orders.
 * With its flag true, it groups the orders into one list by staff member and another by table
 * name. With the flag false, it shows the status, id and table of one found order.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class EatInFirstMoreOrderController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/eat_in_first_more_order";

    private BrilezoDialog dialog;

    @FXML
    private ListView<MoreOrderData> lvOpreator;
    @FXML
    private ListView<MoreOrderData> lvTable;
    @FXML
    private DatePicker dpTime;
    @FXML
    private BrilezoFieldInteger tfOrderId;
    @FXML
    private Label lbStatus;
    @FXML
    private Label lbOrderId;
    @FXML
    private Label lbTableName;

    /**
     * Both lists share one cell layout, each row being a MoreOrderData with a name, a count and
     * its orders.
     */
    @Override
    protected void onCreate() {
        lvOpreator.setCellFactory(BrilezoListCell.forListView(MoreOrderData.class, "listcell/more_order_list_cell"));
        lvTable.setCellFactory(BrilezoListCell.forListView(MoreOrderData.class, "listcell/more_order_list_cell"));
        initOpreatorOrder();
    }

    @Override
    protected void onControl() {
        dpTime.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Clearing the date in onStartRepeat can fire this action, and the null check
                // keeps that from sending a request.
                if (null != dpTime.getValue()) {
                    getOrder();
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        addAllListener();

        lvOpreator.getItems().clear();
        lvTable.getItems().clear();
        dpTime.setValue(null);
    }

    private void initOpreatorOrder() {

    }

    /**
     * Clears both lists before sending, so results for an earlier date never mix with the new
     * ones; the DatePicker's LocalDate is sent in its ISO year-month-day text form.
     */
    private void getOrder() {
        if (dpTime.getValue() == null || dpTime.getValue().toString().trim().isEmpty()) {
            return;
        }
        lvOpreator.getItems().clear();
        lvTable.getItems().clear();

        ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
        actionGetOrderInfo.setDate(dpTime.getValue().toString().trim());
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
    }

    private void addAllListener() {

    }

    private void removeAllListener() {
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closes only when a dialog has been set; listener removal runs first, so it happens before
     * the dialog goes away.
     */
    @FXML
    public void onClose() {
        if (dialog != null) {
            removeAllListener();
            dialog.close();
        }
    }

    /**
     * Blank input and text that Long.valueOf cannot parse each end in a toast without sending
     * anything; only a valid long reaches the socket.
     */
    @FXML
    public void onSearch() {
        if (tfOrderId.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入订单号!", 1);
        } else {
            ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
            //如果订单号有误则，输入的订单号格式不正确
            try {
                Long orderId = Long.valueOf(tfOrderId.getText().trim());
                actionGetOrderInfo.setOrderId(orderId);
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));

            } catch (NumberFormatException e) {
                CateDialogHelper.getInstance().showToastDialog("订单号有误，请输入格式正确的订单号!", 1);
            }
        }
    }

    @FXML
    public void onMore() {

    }

    /**
     * type true rebuilds both grouped lists; type false fills the single-order labels and expects
     * orderHashMap to hold at least one entry, since get(0) on an empty list throws.
     */
    public void showData(boolean type, ArrayList<OrderTradeData> tradeDatas, HashMap<Long, OrderInfoData> orderHashMap) {
        if (type) {
            lvOpreator.getItems().clear();
            lvTable.getItems().clear();
            //所有员工
            HashMap<Long, String> staffName = new HashMap<>();
            for (StaffAccountData data : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
                if (data != null)
                    staffName.put(data.getId(), data.getRealName());
            }

            HashMap<Long, ArrayList<OrderInfoData>> staffOrderHash = new HashMap<>();
            HashMap<String, ArrayList<OrderInfoData>> tableOrderHash = new HashMap<>();

            // Each trade is compared with every order, so the cost grows as trades times orders;
            // an order joins a group only when its tradeId equals the trade's id.
            for (OrderTradeData data : tradeDatas) {
                for (OrderInfoData orderInfo : orderHashMap.values()) {
                    // Trades with user id 0 have no staff member, so their orders go only into the
                    // table grouping.
                    if (data.getUserId() != 0 && orderInfo.getTradeId() == data.getId()) {
                        if (staffOrderHash.get(data.getUserId()) == null) {
                            ArrayList<OrderInfoData> arrayList = new ArrayList<>();
                            arrayList.add(orderInfo);
                            staffOrderHash.put(data.getUserId(), arrayList);
                        } else {
                            staffOrderHash.get(data.getUserId()).add(orderInfo);
                        }
                    }
                    if (orderInfo.getTradeId() == data.getId()) {
                        // Orders whose trade has a null or empty table name appear in no table
                        // row.
                        if (data.getTableName() != null && !data.getTableName().isEmpty()) {
                            if (tableOrderHash.get(data.getTableName()) == null) {
                                ArrayList<OrderInfoData> arrayList = new ArrayList<>();
                                arrayList.add(orderInfo);
                                tableOrderHash.put(data.getTableName(), arrayList);
                            } else {
                                tableOrderHash.get(data.getTableName()).add(orderInfo);
                            }
                        }
                    }
                }
            }

            for (Map.Entry<Long, ArrayList<OrderInfoData>> data : staffOrderHash.entrySet()) {
                MoreOrderData moreOrderData = new MoreOrderData();
                // A user id with no matching staff account gives a row with a null name; rows come
                // out in HashMap order, not sorted.
                moreOrderData.setName(staffName.get(data.getKey()));
                moreOrderData.setCount(data.getValue().size());
                moreOrderData.setOrderInfoDatas(data.getValue());
                lvOpreator.getItems().add(moreOrderData);
            }

            for (Map.Entry<String, ArrayList<OrderInfoData>> data : tableOrderHash.entrySet()) {
                MoreOrderData moreOrderData = new MoreOrderData();
                moreOrderData.setName(data.getKey());
                moreOrderData.setCount(data.getValue().size());
                moreOrderData.setOrderInfoDatas(data.getValue());
                lvTable.getItems().add(moreOrderData);
            }
        } else {
            lbStatus.setText("状态:查找成功");
            // With several entries, which order is shown depends on HashMap iteration order.
            OrderInfoData orderInfoData = new ArrayList<>(orderHashMap.values()).get(0);
            lbOrderId.setText(String.format("订单号:%s", orderInfoData.getId()));
            if (orderInfoData.getTableName() != null && !orderInfoData.getTableName().isEmpty()) {
                lbTableName.setText(String.format("餐桌:%s", orderInfoData.getTableName()));
            } else {
                // A missing or empty table name is shown as "none".
                lbTableName.setText("餐桌:无");
            }
        }
    }
}
