/*
 * Looks up takeout orders either by date (all orders of that day) or by a single order number, and
 * lets staff pick one operator's batch of orders. Choosing a date runs getOrder, and pressing
 * Enter or the search button runs onSearch; both write an ActionGetOrderInfo carrying moduleKey to
 * the "cate" socket client under the same action code. showData fills either the operator list or
 * the single-order labels from a result map passed in, searchFail resets those labels, and onCheck
 * hands a picked MoreOrderData to the registered listener and closes. onStartRepeat resets the
 * list, date, order field and labels each time the dialog opens.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.MoreOrderData;
import info.brilezo.extention.model.table.OrderInfoData;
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
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * 外卖订单查询
 */
public class TakeoutMoreOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeout_more_order";
    private BrilezoDialog dialog;
    //外卖多词列表
    @FXML
    private ListView<MoreOrderData> lvOpreator;   //外卖多词集合
    //时段
    @FXML
    private DatePicker dpTime;      //时段
    //订单号
    @FXML
    private BrilezoFieldInteger tfOrderId;       //订单号
    //状态提示
    @FXML
    private Label lbStatus;     //“状态：（未查找,查找成功,查找失败）”
    //当前订单号
    @FXML
    private Label lbOrderId;    //订单号

    /**
     * Notified by onCheck; while it is null, a check only closes the dialog.
     */
    private TakeoutMoreOrderController.TakeoutMoreOrderCheckListener listener = null;
    /**
     * Sent with every query; it stays empty until setModuleKey is called.
     */
    private String moduleKey = "";
    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;
    /**
     * Working copy of the order-number text, used by the on-screen keypad in onClick.
     */
    private String keyboardValue = "";
    /**
     * Order found by the last single-order search; reset on each opening and by searchFail, and
     * checked by onMore.
     */
    private OrderInfoData curOrderInfoData = null;

    @Override
    protected void onCreate() {
        lvOpreator.setCellFactory(BrilezoListCell.forListView(MoreOrderData.class, "listcell/more_order_list_cell"));
    }

    @Override
    protected void onControl() {
        dpTime.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // A cleared picker has a null value, and no query is sent for it.
                if (dpTime.getValue() != null) {
                    getOrder();
                }
            }
        });

        tfOrderId.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    onSearch();
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {

        addAllListener();

        lvOpreator.getItems().clear();
        //清空dpTime

        dpTime.setValue(null);
        //清空tfOrderId
        tfOrderId.clear();
        //清空lbStatus
        lbStatus.setText("状态:未查找");
        //清空lbOrderId
        lbOrderId.setText("订单号:0");

        // Without this reset, onMore would treat an order found in an earlier opening as the
        // current one.
        curOrderInfoData = null;
    }


    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    private void getOrder() {
        // LocalDate.toString gives the ISO year-month-day form, and that text is what gets sent as
        // the date.
        if (dpTime.getValue() == null || dpTime.getValue().toString().trim().isEmpty()) {
            return;
        }
        //清空lvOpreator
        lvOpreator.getItems().clear();
        // The list is emptied before the request so rows from an earlier date do not stay while
        // the new result is awaited.
        ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
        actionGetOrderInfo.setModuleKey(moduleKey);
        actionGetOrderInfo.setDate(dpTime.getValue().toString().trim());

        // Same action code as onSearch, but a date request sets only moduleKey and the date, with
        // no order id.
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

    @FXML
    public void onClose() {

        if (dialog != null) {

            removeAllListener();
            dialog.close();
        }
    }

    @FXML
    public void onSearch() {
        // A field holding only whitespace counts as empty and shows a toast instead of sending.
        if (tfOrderId.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入订单号!", 1);
        } else {
            ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
            try {
                // Trimmed text such as " 42 " parses to 42. Text such as "12a", or a number beyond
                // the long range, throws NumberFormatException and shows the format toast instead.
                Long orderId = Long.valueOf(tfOrderId.getText().trim());
                actionGetOrderInfo.setOrderId(orderId);
                actionGetOrderInfo.setModuleKey(moduleKey);

                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
            } catch (NumberFormatException e) {
                CateDialogHelper.getInstance().showToastDialog("订单号有误，请输入格式正确的订单号!", 1);
            }
        }
    }

    public void showData(boolean isAll, HashMap<Long, OrderInfoData> orderHashMap) {
        // isAll selects the per-operator display used for date queries; otherwise the map is read
        // as a single-order result.
        if (isAll) {
            //显示所有查询到的订单
            lvOpreator.getItems().clear();

            //创建一个存储userID和员工名字之间的映射
            HashMap<Long, String> staffName = new HashMap<>();
            // Builds a map from user id to the staff member's real name; null entries in the staff
            // map are skipped.
            for (StaffAccountData data : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
                if (data != null) {
                    staffName.put(data.getId(), data.getRealName());
                }
            }

            //创建一个存储userID和订单之间的映射
            HashMap<Long, ArrayList<OrderInfoData>> staffOrderHash = new HashMap<>();
            // Groups orders by user id. Example: orders A and B by user 5, C by user 0, and D by a
            // user missing from staffName give one bucket, user 5 holding A and B; C and D are
            // dropped.
            for (OrderInfoData orderInfo : orderHashMap.values()) {
                //过滤掉userId为0、没有姓名的账号数据
                if (orderInfo.getUserId() != 0 && staffName.get(orderInfo.getUserId()) != null) {
                    if (staffOrderHash.get(orderInfo.getUserId()) == null) {
                        ArrayList<OrderInfoData> arrayList = new ArrayList<>();
                        arrayList.add(orderInfo);
                        staffOrderHash.put(orderInfo.getUserId(), arrayList);
                    } else {
                        staffOrderHash.get(orderInfo.getUserId()).add(orderInfo);
                    }
                }
            }

            //每个操作员包含：姓名、单量
            for (Map.Entry<Long, ArrayList<OrderInfoData>> data : staffOrderHash.entrySet()) {
                // One row per operator holding the name, the order count (2 in the example above),
                // the orders themselves and moduleKey; row order follows HashMap iteration, so it
                // is not sorted.
                MoreOrderData moreOrderData = new MoreOrderData();
                moreOrderData.setName(staffName.get(data.getKey()));
                moreOrderData.setCount(data.getValue().size());
                moreOrderData.setOrderInfoDatas(data.getValue());
                moreOrderData.setModuleKey(moduleKey);
                lvOpreator.getItems().add(moreOrderData);
            }
        } else {
            //显示查询到的订单信息
            lbStatus.setText("状态:查找成功");
            // Takes the first value in the map's iteration order, so the map must hold at least
            // one order; any further orders are ignored.
            OrderInfoData orderInfoData = new ArrayList<>(orderHashMap.values()).get(0);

            lbOrderId.setText(String.format("订单号:%s", orderInfoData.getId()));
            curOrderInfoData = orderInfoData;
        }
    }

    //查找失败
    public void searchFail() {
        // Clearing curOrderInfoData makes onMore warn again until a search succeeds.
        curOrderInfoData = null;
        lbStatus.setText("状态:查找失败");
        lbOrderId.setText("订单号:0");
    }

    public void onCheck(MoreOrderData moreOrderData) {
        // Without a dialog handle nothing happens, and the listener is not called either.
        if (dialog != null) {
            if (listener != null) {
                listener.onTakeCheckOrder(moreOrderData);
            }
            dialog.close();
        }
    }

    @FXML
    public void onMore() {
        if (curOrderInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("当前还没查找到订单，请先查找订单", 1);
        }
    }

    public void setTakeoutMoreOrderCheckListener(TakeoutMoreOrderController.TakeoutMoreOrderCheckListener listener) {
        this.listener = listener;
    }


    @FXML
    public void onClick(ActionEvent btn) {
        // Re-read from the field on every press, so text typed on a physical keyboard and keypad
        // presses combine.
        keyboardValue = tfOrderId.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        // Example with "12" in the field: btnDel gives "1", btnClear gives "", and a button
        // labelled 3 gives "123".
        if (button == btnDel) {
            //删除
            if (keyboardValue.length() > 0) {
                // The length check lets a delete on an empty field leave it empty instead of
                // throwing.
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            //重置
            keyboardValue = "";
        } else {
            // Any other button appends its own label text.
            keyboardValue = sb.append((((Button) btn.getSource()).getText())).toString();
        }

        tfOrderId.setText(keyboardValue.trim());
        // Focus and the caret go back to the end of the field, so Enter there triggers onSearch
        // and typing continues after the last character.
        tfOrderId.requestFocus();
        tfOrderId.selectEnd();
    }

    //TakeoutMoreOrderCheckListener外卖点击查看订单事件
    public interface TakeoutMoreOrderCheckListener {
        //点击查看订单
        void onTakeCheckOrder(MoreOrderData moreOrderData);
    }
}
