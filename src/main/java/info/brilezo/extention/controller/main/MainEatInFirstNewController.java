/*
 * Drives a JavaFX screen that lists a branch's tables floor by floor and acts on the selected
 * table. Floors come from CateSerializableManager, plus one built-in re-checkout floor. Picking a
 * floor toggle loads its tables through initCurrFloorData, and showTable pages them into the flow
 * pane. initCurrTableData then fills the side panel with either a people-count keypad or an order
 * summary with buttons that depend on the table's status. Handlers write the current order list
 * and table id into the shared manager before switching screens or opening dialogs, and send open,
 * clear, print and cancel-pre-checkout requests as JSON socket messages.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.ChangeTableController;
import info.brilezo.extention.controller.dialog.ChooseShareTableController;
import info.brilezo.extention.controller.dialog.ClearTableConfirmController;
import info.brilezo.extention.controller.dialog.CombineTableCheckboxController;
import info.brilezo.extention.controller.dialog.CombineTableOrderController;
import info.brilezo.extention.controller.dialog.EatinFirstTableOperationController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.PreCheckoutOrderController;
import info.brilezo.extention.controller.dialog.ShareTableController;
import info.brilezo.extention.controller.dialog.SplitTableController;
import info.brilezo.extention.controller.dialog.TableNotifyController;
import info.brilezo.extention.controller.flowcell.TableCellController;
import info.brilezo.extention.controller.main.child.BusinessController;
import info.brilezo.extention.controller.main.child.OrderDetailController;
import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionClearTable;
import info.brilezo.extention.model.data.ActionOpenTable;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MainEatInFirstNewController extends BrilezoController {
    public static final String PANE_NAME = "main/main_eat_in_first_new";
    @FXML
    private VBox vboxInputPeople, vboxOrder;// 开台界面和订单菜单操作界面
    @FXML
    private Label labelFreeTableName;// 空台名称
    @FXML
    private BrilezoLabelFieldInteger lfPeopleCount;// 输入人数框
    // 小键盘
    @FXML
    private Button btnDel, btnClear;

    /**
     * Working copy of the people-count text. onClick rebuilds it from the field on every key
     * press, so typed and tapped digits combine.
     */
    private String keyboardValue = "";
    // 楼层
    @FXML
    private HBox hbFloor;
    /**
     * Floor toggles in display order, kept in step with the panes in hbFloor. The first entry is
     * fired when the previously selected floor is gone after a refresh.
     */
    private ArrayList<ToggleButton> floorTBlist;
    // 餐桌
    @FXML
    private FlowPane flowTable;
    /**
     * Draws one page of tables into flowTable from the table cell FXML. It is created in onControl
     * together with the click handler that changes the selection.
     */
    private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;
    /**
     * Sorted tables of the current floor. initCurrFloorData clears and refills this same list in
     * place, so paging and selection read from it.
     */
    private ArrayList<SubbranchTableData> tableDataList;

    private ResourceBundle rb;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private ToggleGroup floorGroup;
    private SubbranchFloorData currFloorData;
    /**
     * Selected table. showTable swaps it for the newest instance with the same id, so its status
     * and order follow the latest reload.
     */
    private SubbranchTableData currTableData;
    /**
     * Order of the selected table, set by initCurrTableData when the table's status is not 1.
     */
    private OrderInfoData currOrderInfoData;

    // 标题区域1
    @FXML
    private Label labelTableAllCount, labelTableUsingCount, labelTableEmptyCount;
    // 标题区域2
    @FXML
    private Label lbTableName, lbOpenCode, labelOrderId, labelCreateTime, lbOrderData, lbAmount;
    /**
     * Original texts of labelOrderId and labelCreateTime, captured in onCreate. Each is used as a
     * String.format pattern with one argument, so the labels can be rewritten for every table
     * without losing the pattern.
     */
    private String labelOrderIdText, labelCreateTimeText;

    @FXML
    private BrilezoLabelFieldInteger tfEatCount;
    @FXML
    private ListView<OrderDetailData> listViewOrderDetail;
    @FXML
    private Button btnOrder, btnCheckout, btnProductOperation;

    @FXML
    private HBox hboxBtn;
    @FXML
    private GridPane gpData;

    @FXML
    private ImageView ivNoSelect;
    @FXML
    private Button btnLast, btnNext;
    /**
     * 1-based page index. showTable clamps it into 1..maxPage, and a floor change resets it to 1.
     */
    private int curPage = 1;
    private int maxPage = 1;
    /**
     * Tables per page. onCreate chooses it from the screen size before any page is drawn by the
     * controller's own methods.
     */
    private int pageSize = 30;

    /**
     * Parallel caches indexed by floor position: entry i of each list holds the pane, toggle and
     * badge label built for the i-th sorted floor. Refreshes update these nodes instead of
     * creating new ones, and trimming hbFloor does not shrink the caches.
     */
    private List<AnchorPane> paneCache = new ArrayList<>();
    private List<ToggleButton> buttonCache = new ArrayList<>();
    private List<Label> labelCache = new ArrayList<>();

    public MainEatInFirstNewController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        tableDataList = new ArrayList<>();
        floorTBlist = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = cateApp.getResourceBundle();

        floorGroup = new ToggleGroup();

        // The FXML texts must be read here, before initCurrTableData overwrites the labels with
        // formatted values.
        labelOrderIdText = labelOrderId.getText();
        labelCreateTimeText = labelCreateTime.getText();

        // 已点菜品列表初始化
        listViewOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/eat_first_order_detail_list_cell"));

        // Builds the floor toggles once here; onStartRepeat rebuilds them whenever the screen is
        // shown again.
        initFloorData();

        // Display only: initCurrTableData writes the table's people count into this field.
        tfEatCount.getTextField().setEditable(false);

        // 设置单页显示行数
        int x = (int) BrilezoAppManager.getScreenWidth();
        int y = (int) BrilezoAppManager.getScreenHeight();
        // Width and height are cast to int and matched as text. For example, 1366 by 768 gives
        // "s1366x768" and 20 tables per page, and any unlisted size falls back to 30.
        switch (String.format("s%sx%s", x, y)) {
            case "s1280x800":
                pageSize = 20;
                break;
            case "s1680x1050":
                pageSize = 30;
                break;
            case "s1280x1024":
                pageSize = 20;
                break;
            case "s1024x768":
                pageSize = 15;
                break;
            case "s1360x768":
                pageSize = 20;
                break;
            case "s1366x768":
                pageSize = 20;
                break;
            case "s1920x1080":
                pageSize = 35;
                break;
            default:
                pageSize = 30;
                break;
        }
    }

    @Override
    protected void onStartRepeat() {
        // Reloads floors and badges from the manager, so status changes made elsewhere show when
        // the screen returns.
        initFloorData();
    }

    @Override
    protected void onControl() {
        // A newly chosen floor becomes currFloorData and is reloaded from page 1.
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null new value means the selected toggle was clicked off. Reselecting the old
                // toggle keeps one floor selected.
                if (newValue != null) {
                    currFloorData = (SubbranchFloorData) newValue.getUserData();
                    curPage = 1;
                    initCurrFloorData();
                } else {
                    // 禁止取消选择
                    oldValue.setSelected(true);
                }
            }
        });

        // 餐桌选择监听
        tableFlowManager = new BrilezoFlowCellManager<>(flowTable, "flowcell/table_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its TableCellController as user data, and that controller
                // gives the clicked table.
                TableCellController controller = (TableCellController) ((Node) event.getSource()).getUserData();
                // 设置上次选择的餐桌状态
                if (currTableData != null) {
                    currTableData.setSelected(false);
                }
                currTableData = controller.getItem();
                currTableData.setSelected(true);

                // Redraws the current page from the already loaded list without refetching, so the
                // highlight and the side panel follow the click.
                showTable(tableDataList);
            }
        });

        // 就餐人数输入
        lfPeopleCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Caps the people count at the table's seat count when that count is non-zero, and
                // at 99 otherwise. For example, with 8 seats, typing "12" becomes "8" with a
                // toast. Writing the cap back fires this listener again, but the capped value is
                // not above the limit, so it stops there.
                if (newValue != null && !newValue.trim().isEmpty() && currTableData != null) {
                    if (currTableData.getNum() != 0) {
                        if (Integer.valueOf(newValue) > currTableData.getNum()) {
                            // 超过餐桌的最大人数
                            lfPeopleCount.getTextField().setText(String.valueOf(currTableData.getNum()));
                            CateDialogHelper.getInstance().showToastDialog("超过该餐桌的最大人数限制!", 1);
                        }
                    } else {
                        if (Integer.valueOf(newValue) > 99) {
                            lfPeopleCount.getTextField().setText("99");
                            CateDialogHelper.getInstance().showToastDialog("就餐人数过大", 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Selects the first floor toggle, and the floorGroup listener then loads that floor.
     */
    protected void onStart() {
        // 默认选择第一个楼层
        if (floorGroup.getToggles().get(0) != null) {
            floorGroup.getToggles().get(0).setSelected(true);
        }
    }

    /**
     * Rebuilds the floor bar from the manager's floors plus a virtual re-checkout floor, sorted by
     * their natural order. Each floor becomes a toggle with a badge that counts its tables whose
     * status is above 1. At the end it reloads the current floor if an equal one is still present,
     * and otherwise fires the first toggle.
     */
    private void initFloorData() {
        ArrayList<SubbranchFloorData> datas = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());
        // 重结账虚拟楼层
        SubbranchFloorData reCheckoutFloorData = new SubbranchFloorData();
        reCheckoutFloorData.setId(cateSM.getRecheckoutFloorId());
        reCheckoutFloorData.setFloorName("重新结账");
        ArrayList<SubbranchTableData> reCheckoutTables = new ArrayList<>();
        reCheckoutTables.addAll(
                CateSerializableManager.getInstance().findSubbranchTableDataByFloorId(cateSM.getRecheckoutFloorId())
        );
        for (SubbranchTableData table : reCheckoutTables) {
            reCheckoutFloorData.addTable(table);
        }
        datas.add(reCheckoutFloorData);


        // 排序后展示
        Collections.sort(datas);

        for (SubbranchFloorData data : datas) {
            AnchorPane anchorPane;
            ToggleButton tb;
            Label label;

            // When the caches already hold a slot at a floor's position, the existing pane,
            // button and label are reused, and put back into hbFloor if they were removed. This
            // means a refresh does not add duplicate toggles to hbFloor. The position comes from
            // indexOf, which relies on the floors' equals.
            if (datas.indexOf(data) < paneCache.size()) {
                anchorPane = paneCache.get(datas.indexOf(data));
                tb = buttonCache.get(datas.indexOf(data));
                label = labelCache.get(datas.indexOf(data));
                if (!hbFloor.getChildren().contains(anchorPane)) {
                    floorTBlist.add(tb);
                    hbFloor.getChildren().add(anchorPane);
                }
            } else {
                anchorPane = new AnchorPane();
                paneCache.add(anchorPane);

                tb = new ToggleButton();
                buttonCache.add(tb);

                label = new Label();
                labelCache.add(label);

                anchorPane.getChildren().add(tb);
                anchorPane.getChildren().add(label);

                AnchorPane.setBottomAnchor(tb, 0.0);
                AnchorPane.setLeftAnchor(tb, 0.0);
                AnchorPane.setRightAnchor(tb, 10.0);
                AnchorPane.setTopAnchor(tb, 10.0);

                AnchorPane.setRightAnchor(label, 0.0);
                AnchorPane.setTopAnchor(label, 0.0);

                label.getStyleClass().add("label-table-uesing-count");

                floorTBlist.add(tb);
                hbFloor.getChildren().add(anchorPane);
            }
            // 多余楼层，进行删除
            if (datas.size() < hbFloor.getChildren().size()) {
                // Drops toggles and panes beyond the floor count. For example, 5 panes left from
                // an earlier refresh with 4 floors now leaves 4. This check runs on every pass of
                // the loop, and the dropped nodes stay in the caches for reuse.
                floorTBlist.removeAll(floorTBlist.subList(datas.size(), hbFloor.getChildren().size()));
                hbFloor.getChildren().remove(datas.size(), hbFloor.getChildren().size());
            }

            // 当前楼层使用中餐桌数量
            int count = 0;
            // Tables with a status above 1 count toward the badge, which is hidden when the count
            // is 0.
            if (data.getTableDatas() != null) {
                for (SubbranchTableData tableData : data.getTableDatas()) {
                    if (tableData.getStatus() > 1) {
                        count++;
                    }
                }
            }

            label.setText(String.valueOf(count));
            if (count > 0) {
                label.setVisible(true);
            } else {
                label.setVisible(false);
            }

            // The floor data travels on the toggle as user data, and the floorGroup listener reads
            // it back into currFloorData.
            tb.setToggleGroup(floorGroup);
            tb.setText(data.getFloorName());
            tb.setUserData(data);
        }

        // 顺序不变，默认界面还是选中的楼层和餐桌
        if (currFloorData != null && datas.indexOf(currFloorData) != -1) {
            // The selection does not change here, so the floorGroup listener does not fire and the
            // reload is called directly. It only uses the id of the old currFloorData to fetch
            // fresh tables.
            initCurrFloorData();
        } else if (floorTBlist.size() > 0) {
            // fire flips the first toggle's selection; when that selects it, the floorGroup
            // listener loads the floor.
            floorTBlist.get(0).fire();
        }
    }

    /**
     * Fetches the current floor's tables from the manager, sorts them, updates the header counts
     * and draws the current page. It does nothing before a floor has been chosen.
     */
    protected void initCurrFloorData() {
        if (currFloorData != null) {
            tableDataList.clear();
            tableDataList.addAll(
                    CateSerializableManager.getInstance().findSubbranchTableDataByFloorId(currFloorData.getId())
            );
            // 排序后展示
            Collections.sort(tableDataList);

            initTitleData(tableDataList);

            showTable(tableDataList);
        }
    }

    /**
     * maxPage is the ceiling of size divided by pageSize. For example, 45 tables with pageSize 30
     * give 45/30 = 1, plus 1 for the remainder of 15, so 2 pages; page 2 shows indexes 30 to 44.
     * An empty list gives maxPage 0, curPage is clamped to 1, and the range 0 to 0 empties the
     * flow pane.
     */
    private void showTable(ArrayList<SubbranchTableData> tableDataList) {
        maxPage = tableDataList.size() / pageSize;
        maxPage = tableDataList.size() % pageSize > 0 ? maxPage + 1 : maxPage;
        if (curPage > maxPage) {
            curPage = Math.max(maxPage, 1);
        }

        int startIndex = (curPage - 1) * pageSize;
        int endIndex = curPage * pageSize;
        endIndex = endIndex > tableDataList.size() ? tableDataList.size() : endIndex;
        // curPage is kept within maxPage above, so the page start does not pass the end after the
        // list has shrunk. If it did, the flow pane, the paging buttons and the detail area would
        // keep their previous state.
        if (startIndex > endIndex) {
            return;
        }

        initPageAction();

        tableFlowManager.setDatas(tableDataList.subList(startIndex, endIndex));

        if (currTableData != null) {
            // 取最新的餐桌数据
            for (SubbranchTableData data : tableDataList) {
                // Matches by id because the list was rebuilt from the manager, so the old
                // selection may be a stale instance.
                if (currTableData.getId() == data.getId()) {
                    currTableData = data;
                    break;
                }
            }
            // Fills the side panel first; the check below then hides it again when the selected
            // table is not on this floor. This order decides what stays visible.
            initCurrTableData();

            // 选中餐桌不在当前楼层时隐藏详情
            if (!tableDataList.contains(currTableData)) {
                vboxInputPeople.setManaged(false);
                vboxInputPeople.setVisible(false);

                vboxOrder.setManaged(false);
                vboxOrder.setVisible(false);

                ivNoSelect.setManaged(true);
                ivNoSelect.setVisible(true);
            }
        } else {
            // With no selection, only the placeholder image is shown.
            vboxInputPeople.setManaged(false);
            vboxInputPeople.setVisible(false);

            vboxOrder.setManaged(false);
            vboxOrder.setVisible(false);
            ivNoSelect.setManaged(true);
            ivNoSelect.setVisible(true);
        }
    }

    /**
     * Hides the three side panels, then shows one of them. Any status other than 1 shows the order
     * summary. Status 1 shows the open-table keypad, except on the re-checkout floor, where the
     * placeholder image shows instead. The manager's current order list is replaced with this
     * table's order.
     */
    protected void initCurrTableData() {
        // 每次刷新当前选中餐桌
        cateSM.getCurOrderInfoDatas().clear();
        cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());

        vboxInputPeople.setManaged(false);
        vboxInputPeople.setVisible(false);
        vboxOrder.setManaged(false);
        vboxOrder.setVisible(false);
        ivNoSelect.setManaged(false);
        ivNoSelect.setVisible(false);

        if (currTableData.getStatus() != 1) {
            vboxOrder.setManaged(true);
            vboxOrder.setVisible(true);

            listViewOrderDetail.getItems().clear();
            currOrderInfoData = currTableData.getOrderInfoData();
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(currOrderInfoData);

            // 排序
            ArrayList<OrderDetailData> showOrderDetailData = currOrderInfoData.getOrderDetailDatas();
            // Sorts the list returned by getOrderDetailDatas in place, then copies it. Only lines
            // with a count above 0 are listed, so the item count and the total cover listed lines
            // only: counts of 2, 0 and 1 give 2 items.
            Collections.sort(showOrderDetailData);

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            orderDetailDatas.addAll(showOrderDetailData);

            for (OrderDetailData data : orderDetailDatas) {
                if (data.getCount() > 0) {
                    listViewOrderDetail.getItems().add(data);
                }
            }

            // An active code that is blank after trimming is shown as "--".
            if (currTableData.getActiveCode().trim().isEmpty()) {
                lbOpenCode.setText("--");
            } else {
                lbOpenCode.setText(String.valueOf(currTableData.getActiveCode()));
            }
            lbTableName.setText(currTableData.getTableName());
            tfEatCount.getTextField().setText(String.valueOf(currTableData.getPeopleCount()));
            lbOrderData.setText(String.format("共%s项，金额:", listViewOrderDetail.getItems().size()));
            // The amount is computed from the listed items with privileges applied, then formatted
            // by bigDecimal2String_2.
            lbAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderDetail.getItems()))));

            labelOrderId.setText(String.format(labelOrderIdText, String.valueOf(currOrderInfoData.getId())));
            labelCreateTime.setText(String.format(labelCreateTimeText, BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));

            // 桌台对应按钮
            switch (currTableData.getStatus()) {
                // Status 2 offers only ordering. Statuses 3 and 4 add product operations, plus
                // checkout when the extension checkout flag is set. Status 5 removes the button
                // row. Any other status leaves the previous row as it was.
                case 2:
                    changeButton(btnOrder);
                    break;
                case 3:
                case 4:
                    if (cateSM.isExtentionCheckout()) {
                        changeButton(btnOrder, btnCheckout, btnProductOperation);
                    } else {
                        changeButton(btnOrder, btnProductOperation);
                    }
                    break;
                case 5:
                    changeButton();
                    break;
            }
        } else {
            // 开台
            labelFreeTableName.setText(currTableData.getTableName());
            // Clearing the field fires the people-count listener with an empty value, which it
            // ignores.
            lfPeopleCount.getTextField().clear();
            // 重新结账虚拟楼层不展示开台界面
            if (currTableData.getFloorId() != cateSM.getRecheckoutFloorId()) {
                vboxInputPeople.setManaged(true);
                vboxInputPeople.setVisible(true);
            } else {
                ivNoSelect.setManaged(true);
                ivNoSelect.setVisible(true);
            }
        }
    }

    /**
     * Replaces the row's buttons with the given ones, each growing to share the width. With no
     * buttons, the row is removed from gpData; with some, it is appended as gpData's last child if
     * missing. A JavaFX node has one parent, so adding the FXML buttons here moves them into the
     * row.
     */
    private void changeButton(Button... buttons) {
        hboxBtn.getChildren().clear();
        if (buttons == null || buttons.length == 0) {
            if (gpData.getChildren().contains(hboxBtn)) {
                gpData.getChildren().remove(hboxBtn);
            }
        } else {
            for (Button button : buttons) {
                hboxBtn.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            if (!gpData.getChildren().contains(hboxBtn)) {
                gpData.getChildren().add(gpData.getChildren().size(), hboxBtn);
            }
        }
    }

    /**
     * Counts tables with a status above 1 as in use and the rest as empty. For example, 12 tables
     * with 5 in use show 12, 5 and 7. A null list shows zeros.
     */
    private void initTitleData(ArrayList<SubbranchTableData> tableDataList) {
        if (tableDataList != null) {
            int usingCount = 0;
            for (SubbranchTableData tableData : tableDataList) {
                if (tableData.getStatus() > 1) {
                    usingCount++;
                }
            }
            labelTableAllCount.setText(String.valueOf(tableDataList.size()));
            labelTableUsingCount.setText(String.valueOf(usingCount));
            labelTableEmptyCount.setText(String.valueOf(tableDataList.size() - usingCount));
        } else {
            labelTableAllCount.setText("0");
            labelTableUsingCount.setText("0");
            labelTableEmptyCount.setText("0");
        }
    }

    @FXML
    public void onOpenCashBox() {
        // Staff holding eat_open_cash_box open the drawer at once. Otherwise a verification dialog
        // returns a permission string, and String.contains checks it for the same key, so any
        // string that contains the key passes.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_open_cash_box")) {
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void goBusiness() {
        CateAppManager.getInstance().initRootPaneByFxmlName(BusinessController.PANE_NAME);
    }

    /**
     * 小键盘监听
     *
     * @param btn 按钮事件
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // Each press starts from the field's current text. btnDel drops the last character,
        // btnClear empties the value, and any other key appends its own text. Writing the value
        // back runs the people-count listener: "9" followed by "1" on an 8-seat table becomes
        // "91", which the listener resets to "8".
        keyboardValue = lfPeopleCount.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        lfPeopleCount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * 点菜
     */
    @FXML
    public void onOrder() {
        if (currTableData != null) {
            // Statuses 2 to 4 can order; status 1, status 5 and any other value only show a toast.
            switch (currTableData.getStatus()) {
                case 1:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_open"), 1);
                    break;
                case 2:
                case 3:
                case 4: {
                    // 返回orderInfo为0时，补填order信息
                    if (currTableData.getOrderInfoData().getId() == 0) {
                        // An order with id 0 is replaced by the manager's order keyed by the
                        // table's orderId before anything reads it.
                        currTableData.setOrderInfoData(cateSM.getOrderInfoDataHashMap().get(currTableData.getOrderId()));
                    }

                    SubbranchTableData mainTable;
                    // The pre-checkout flag is read from the main table. That is the table itself
                    // when it is not combined or has no parent, and its parent otherwise.
                    if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) {
                        // 非并台
                        mainTable = currTableData;
                    } else if (currTableData.getParentData() != null) {
                        // 子桌
                        mainTable = currTableData.getParentData();
                    } else {
                        // 无子桌
                        mainTable = currTableData;
                    }

                    // A pre-checked-out main table blocks ordering. The dialog's confirm runs
                    // cancelPreCheckout and does not go on to ordering.
                    if (mainTable.getHasPreCheckout() == 1) {
                        // 已经预结账
                        CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckoutOrderController.PANE_NAME).show();
                        BrilezoController.<PreCheckoutOrderController>getController(PreCheckoutOrderController.class)
                                .setPreCheckoutOrderListener(new PreCheckoutOrderController.PreCheckoutOrderListener() {
                                    @Override
                                    public void onConfirm() {
                                        cancelPreCheckout();
                                    }
                                });
                        return;
                    }

                    combineOrder(currTableData);
                }
                break;
                case 5:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_has_been_checkouted"), 1);
                    break;
                default:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_table_err"), 1);
                    break;
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    /**
     * 并台点菜
     *
     * @param tableData 餐桌
     */
    private void combineOrder(SubbranchTableData tableData) {
        // 并台情况且未生成总订单（单订单直接进入点菜）
        if (tableData.getOrderInfoData().getTradeId() == 0 && (tableData.getCombineId() != 0 || tableData.getCombineTableDataList().size() > 1) && tableData.getShareTableDataList().size() == 1) {
            // A combined table with trade id 0 and a share list of one first chooses which orders
            // to take in a dialog. The table id is stored in the manager before the dialog opens.
            cateSM.setCurSubbranchTableId(tableData.getId());
            CateDialogHelper.getInstance().loadDialogDataUrl(CombineTableOrderController.PANE_NAME).show();
            BrilezoController.<CombineTableOrderController>getController(CombineTableOrderController.class)
                    .setCombineTableOrderConfirm(new CombineTableOrderController.CombineTableOrderConfirmListener() {
                        @Override
                        public void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas) {
                            // The chosen orders replace the shared current-order list before the
                            // order screen opens.
                            cateSM.getCurOrderInfoDatas().clear();
                            cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);

                            // User config switch_order_model, false by default, selects the
                            // large-pane order screen. setEnterData is called after the pane has
                            // been set as root.
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                                BrilezoController.<OrderEatFirstLargePaneController>getController(OrderEatFirstLargePaneController.class).setEnterData();
                            } else {
                                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                                BrilezoController.<OrderEatFirstController>getController(OrderEatFirstController.class).setEnterData();
                            }
                        }
                    });
        } else {
            // Every other table orders on its own order only.
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());

            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                BrilezoController.<OrderEatFirstLargePaneController>getController(OrderEatFirstLargePaneController.class).setEnterData();
            } else {
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                BrilezoController.<OrderEatFirstController>getController(OrderEatFirstController.class).setEnterData();
            }
        }
    }

    /**
     * 收银
     */
    @FXML
    public void onCheckOut() {
        // Follows the same permission pattern as onOpenCashBox, using the eat_checkout key.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {
            cashier();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        cashier();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
                    }
                }
            });
        }
    }

    protected void cashier() {
        // Only statuses 3 and 4 can check out; any other status, or no selection, shows a toast.
        if (currTableData != null && (currTableData.getStatus() == 3 || currTableData.getStatus() == 4)) {
            if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {
                // 并台收银
                cateSM.getCurOrderInfoDatas().clear();

                SubbranchTableData mainTable;
                // The main table is the table itself when it has no parent, and its parent
                // otherwise. Each table in the main table's combine list adds its order to the
                // shared list.
                if (currTableData.getParentData() == null) {
                    // 主桌
                    mainTable = currTableData;
                } else {
                    // 子桌
                    mainTable = currTableData.getParentData();
                }
                // 获取并台餐桌对应的订单
                for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
                    cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
                }

                // If existPickProduct finds a match in the collected orders, checkout is blocked
                // with a toast. Otherwise checkout is flagged for refresh and its screen opens.
                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateSM.setNeedRefreshCheckout(true);
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                } else {
                    CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
                }
            } else {
                cateSM.getCurOrderInfoDatas().clear();
                cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());

                if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                    cateSM.setNeedRefreshCheckout(true);
                    cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                } else {
                    CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
                }
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_or_no_admission_to_checkout"), 1);
        }
    }


    @FXML
    public void onProductOperation() {
        if (currTableData != null) {
            // A table split into more than one share chooses the share first. A plain table needs
            // a status other than 1 or 2. A combined table is handled through its main table.
            if (currTableData.getShareTableDataList().size() > 1) {
                // 分单餐桌
                cateSM.setCurSubbranchTableId(currTableData.getId());
                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseShareTableController.PANE_NAME).show();
                BrilezoController.<ChooseShareTableController>getController(ChooseShareTableController.class).setChooseShareTableListner(new ChooseShareTableController.ChooseShareTableListner() {
                    @Override
                    public void onChooseListener(SubbranchTableData data) {
                        // The chosen share's id replaces the stored table id before the detail
                        // screen opens.
                        cateSM.setCurSubbranchTableId(data.getId());
                        CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
                    }
                });
            } else if (currTableData.getCombineTableDataList().size() <= 1 && currTableData.getCombineId() == 0) {
                // 非并台普通派单
                if (currTableData.getStatus() == 1 || currTableData.getStatus() == 2) {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_open_or_not_order"), 1);
                } else {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
                }
            } else {
                // 并台餐桌
                SubbranchTableData mainTable;
                if (currTableData.getParentData() == null) {
                    // 主桌
                    mainTable = currTableData;
                } else {
                    // 子桌
                    mainTable = currTableData.getParentData();
                }

                // When the main table's status is not 3, a combined table with status 3 lets the
                // detail screen open, still using the selected table's id. If no table has status
                // 3, a toast is shown. The return keeps the navigation below from running.
                if (mainTable.getStatus() != 3) {
                    // 桌台状态影响派单
                    List<SubbranchTableData> tableDatas = mainTable.getCombineTableDataList();
                    boolean isNotEating = true;
                    for (SubbranchTableData data : tableDatas) {
                        if (data.getStatus() == 3) {
                            cateSM.setCurSubbranchTableId(currTableData.getId());
                            CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
                            isNotEating = false;
                            break;
                        }
                    }

                    if (isNotEating) {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_order"), 1);
                    }
                    return;
                }
                cateSM.setCurSubbranchTableId(currTableData.getId());

                CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void onOpenTable() {
        if (currTableData != null) {
            // Checks run in this order: a blank count, a count below 1, then a status other than 1
            // in the local copy. Any of them stops the request.
            if (lfPeopleCount.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("请输入开台人数", 1);
                return;
            }
            if (Integer.valueOf(lfPeopleCount.getTextField().getText().trim()) < 1) {
                CateDialogHelper.getInstance().showToastDialog("开台人数不能为0", 1);
                return;
            }

            if (currTableData.getStatus() != 1) {
                CateDialogHelper.getInstance().showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
                return;
            }

            ActionOpenTable data = new ActionOpenTable();
            data.setUserId(cateSM.getUserId());

            // A non-empty main IP is sent with the request, and the value local_printer also turns
            // printing off.
            String mainIp = CateXmlConfig.getMainIpExceptLocalPrinter();
            if (!mainIp.isEmpty()) {
                data.setIp(mainIp);
                if (mainIp.equals("local_printer")) {
                    data.setPrint(false);
                }
            }

            // The count is written onto currTableData itself, which then travels as the request's
            // table data.
            currTableData.setPeopleCount(Integer.valueOf(lfPeopleCount.getTextField().getText().trim()));
            data.setTableData(currTableData);
            if (cateSM.isMultiShif()) {
                data.setWorkRecordId(cateSM.getWorkRecordDataId());
            }

            // Sent as action 2101 over the "cate" socket client; this method makes no local status
            // change.
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2101).setData(data));
        } else {
            CateDialogHelper.getInstance().showToastDialog("请先选择一张餐台", 1);
        }
    }

    @FXML
    public void onOtherOperation() {
        if (currTableData != null) {
            // The dialog receives the table first, then a listener in which type 0 to 7 selects
            // print, notify, clear, cancel pre-checkout, change, share, combine or split. Any
            // other value does nothing.
            CateDialogHelper.getInstance().loadDialogDataUrl(EatinFirstTableOperationController.PANE_NAME).show();
            BrilezoController.<EatinFirstTableOperationController>getController(EatinFirstTableOperationController.class).setTableOperation(currTableData);
            BrilezoController.<EatinFirstTableOperationController>getController(EatinFirstTableOperationController.class).setEatinFirstTableOperationListener(new EatinFirstTableOperationController.EatinFirstTableOperationListener() {
                @Override
                public void onConfirm(int type) {
                    switch (type) {
                        case 0:
                            printTotalOrder();
                            break;
                        case 1:
                            markNotify();
                            break;
                        case 2:
                            clearTable();
                            break;
                        case 3:
                            cancelPreCheckout();
                            break;
                        case 4:
                            changeTable();
                            break;
                        case 5:
                            shareTable();
                            break;
                        case 6:
                            combineTalbe();
                            break;
                        case 7:
                            splitTable();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    private void printTotalOrder() {
        if (currTableData != null) {
            ActionOperateOrder actionOperatePrint = new ActionOperateOrder();
            // The printer IP comes from user config main_printer_device_ip and is empty when
            // unset. The request is sent as action 2108.
            actionOperatePrint.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            actionOperatePrint.setTableData(currTableData);
            // 请求打印
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2108).setData(actionOperatePrint));
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void markNotify() {
        if (currTableData != null) {
            // Any status other than 1 may open the notify dialog, after the table id is stored in
            // the manager.
            if (currTableData.getStatus() != 1) {
                cateSM.setCurSubbranchTableId(currTableData.getId());
                CateDialogHelper.getInstance().loadDialogDataUrl(TableNotifyController.PANE_NAME).show();
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_table_can_not_notify"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void clearTable() {
        if (currTableData != null) {
            // Status 5 needs only a confirmation, which sends action 2116 with the table. The
            // third setConfirmInfo argument is false here and true in the permission-checked path.
            if (currTableData.getStatus() == 5) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ClearTableConfirmController.PANE_NAME).show();
                BrilezoController.<ClearTableConfirmController>getController(ClearTableConfirmController.class).setConfirmInfo(currTableData.getTableName(), "是否对当前餐台进行消台操作？", false);
                BrilezoController.<ClearTableConfirmController>getController(ClearTableConfirmController.class).setConfirmListener(new ClearTableConfirmController.ConfirmListener() {
                    @Override
                    public void onListening(String reasonText) {
                        ActionClearTable actionClearTable = new ActionClearTable();
                        actionClearTable.setTableData(currTableData);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2116).setData(actionClearTable));
                    }
                });
            } else {
                // Other statuses need an order id; an id of 0 stops with a restart hint.
                if (currTableData.getOrderId() == 0) {
                    CateDialogHelper.getInstance().showToastDialog("餐桌数据异常，请重启收银系统", 2);
                    return;
                }
                // A re-checkout order is cleared only when its product count is 0; otherwise a
                // toast stops it.
                if (currTableData.getOrderInfoData().getIsReCheckout() == CateTableData.TRUE) {
                    if (currTableData.getOrderInfoData().getIsReCheckout() == CateTableData.TRUE && currTableData.getOrderInfoData().getProductCount() == 0) {
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("重新结账餐桌不能消台", 1);
                        return;
                    }
                }

                // 未结账情况
                clearTableNotPaid();
                // Floors are rebuilt from the manager right after the clear request is sent or the
                // confirmation dialog is opened.
                initFloorData();
            }

        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    /**
     * 未结账消台
     */
    private void clearTableNotPaid() {
        // Status 3 goes through the permission-checked forced clear. Status 2 marks the order
        // deleted locally and sends action 2116 at once. Other statuses do nothing.
        if (currTableData.getStatus() == 3) {
            forceClearTable(currTableData);
        } else if (currTableData.getStatus() == 2) {
            currTableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);

            ActionClearTable actionClearTable = new ActionClearTable();
            actionClearTable.setTableData(currTableData);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2116).setData(actionClearTable));
        }
    }

    /**
     * 强制清台，没有权限时需授权，由上级进行消台
     */
    private void forceClearTable(SubbranchTableData clearTable) {
        // The eat_clear_table key is checked on the logged-in staff, or on the account returned by
        // the verification dialog. That account is passed on as the authorizer.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_clear_table")) {
            clearTable(clearTable, cateSM.getStaffAccount());
        } else {
            // 无权限 - 需授权
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
                        clearTable(clearTable, staffAccountData);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有消台权限！", 1);
                    }
                }
            });
        }
    }

    private void clearTable(SubbranchTableData clearTable, StaffAccountData staffAccountData) {
        CateDialogHelper.getInstance().loadDialogDataUrl(ClearTableConfirmController.PANE_NAME).show();

        // The warning text names the combined case when the table has a combine id or more than
        // one combine entry.
        if (clearTable.getCombineId() == 0 && clearTable.getCombineTableDataList().size() <= 1) {
            BrilezoController.<ClearTableConfirmController>getController(ClearTableConfirmController.class).setConfirmInfo(clearTable.getTableName(), "当前餐桌为【就餐】状态，清台将清除桌子的点单数据(数据不可恢复)，是否确定消台？", true);
        } else {
            BrilezoController.<ClearTableConfirmController>getController(ClearTableConfirmController.class).setConfirmInfo(clearTable.getTableName(), "当前餐桌为并台餐桌且为【就餐】状态，清台将清除与该桌子并台的所有餐桌的点单数据(数据不可恢复)，是否确定消台？", true);
        }
        BrilezoController.<ClearTableConfirmController>getController(ClearTableConfirmController.class).setConfirmListener(new ClearTableConfirmController.ConfirmListener() {
            @Override
            public void onListening(String reasonText) {
                // The request carries currTableData, the logged-in staff's real name, the clear
                // table's total with privileges, the authorizer's real name and the typed reason,
                // and is sent as action 2116.
                ActionClearTable actionClearTable = new ActionClearTable();
                actionClearTable.setTableData(currTableData);
                actionClearTable.setSubNickname(cateSM.getStaffAccount().getRealName());
                actionClearTable.setProductAmount(OrderInfoData.getAllAmountWithPrivilege(clearTable.getOrderInfoData().getOrderDetailDatas()));
                actionClearTable.setAuthorizedPerson(staffAccountData.getRealName());
                actionClearTable.setClearReason(reasonText);
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2116).setData(actionClearTable));
            }
        });
    }

    private void cancelPreCheckout() {
        // Uses the eat_pre_order_cancel key, with the same fallback as forceClearTable: a
        // verification dialog that returns a staff account.
        if (cateSM.getStaffAccount().getPermissionList().contains("eat_pre_order_cancel")) {
            goCancelPreCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有取消预结账权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                        goCancelPreCheckout();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有取消预结账权限！", 1);
                    }
                }
            });
        }
    }

    private void goCancelPreCheckout() {
        if (currTableData != null) {
            SubbranchTableData mainTable;
            // The main table is chosen as in onOrder. Both the flag check and the request use it,
            // so cancelling from a combined child table acts on its parent.
            if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) {
                // 非并台
                mainTable = currTableData;
            } else if (currTableData.getParentData() != null) {
                // 子桌
                mainTable = currTableData.getParentData();
            } else {
                // 无子桌
                mainTable = currTableData;
            }
            if (mainTable.getHasPreCheckout() == 0) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_pre_chckout"), 1);
            } else {
                ActionOperateOrder cancelPreCheckout = new ActionOperateOrder();
                cancelPreCheckout.setTableData(mainTable);
                // Sent as action 2155 with the main table.
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2155).setData(cancelPreCheckout));
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void changeTable() {
        if (currTableData != null) {
            // Only tables with trade id 0 and status 2 or 3 that are not combined can move. The
            // combine list must have exactly one entry, so an empty list is refused here, although
            // onOrder treats it as not combined.
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // 非并台
                if ((currTableData.getStatus() == 2 || currTableData.getStatus() == 3)
                        && currTableData.getCombineId() == 0
                        && currTableData.getCombineTableDataList().size() == 1) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    CateDialogHelper.getInstance().loadDialogDataUrl(ChangeTableController.PANE_NAME).show();
                    BrilezoController.<ChangeTableController>getController(ChangeTableController.class).setTableChooseListener(new ChangeTableController.TableSelectListener() {
                        @Override
                        public void onListening(SubbranchTableData tableData) {
                            // turnTable receives the current table and the chosen target.
                            cateApp.getRestaurantWorker().turnTable(currTableData, tableData);
                        }
                    });
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_change"), 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_change"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void shareTable() {
        if (currTableData != null) {
            // Applies the same conditions as changeTable plus share id 0. The table id is stored
            // before the dialog opens.
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // 非并台且未分单
                if ((currTableData.getStatus() == 2 || currTableData.getStatus() == 3)
                        && currTableData.getCombineId() == 0
                        && currTableData.getCombineTableDataList().size() == 1
                        && currTableData.getShareId() == 0) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    CateDialogHelper.getInstance().loadDialogDataUrl(ShareTableController.PANE_NAME).show();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_share"), 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_share"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void combineTalbe() {
        if (currTableData != null) {
            // Requires trade id 0, status 2 or 3, a share list of exactly one and share id 0. A
            // null selection from the dialog is ignored.
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // 未分单
                if ((currTableData.getStatus() == 2 || currTableData.getStatus() == 3)
                        && currTableData.getShareTableDataList().size() == 1
                        && currTableData.getShareId() == 0) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    CateDialogHelper.getInstance().loadDialogDataUrl(CombineTableCheckboxController.PANE_NAME).show();
                    BrilezoController.<CombineTableCheckboxController>getController(CombineTableCheckboxController.class).setCombineTableChooseListener(new CombineTableCheckboxController.CombineTableCheckboxSelectListener() {
                        @Override
                        public void onListening(ArrayList<SubbranchTableData> tableDatas) {
                            if (tableDatas != null) {
                                cateApp.getRestaurantWorker().combineTable(currTableData, tableDatas);
                            }
                        }
                    });
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_combine"), 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_combine"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void splitTable() {
        if (currTableData != null) {
            // Requires trade id 0, a combined table and a share list of exactly one.
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // 并台且未分单
                if ((currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1)
                        && currTableData.getShareTableDataList().size() == 1) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());
                    CateDialogHelper.getInstance().loadDialogDataUrl(SplitTableController.PANE_NAME).show();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_split"), 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_split"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void onLast() {
        // Paging stops at 1 and at maxPage; showTable redraws from the loaded list without
        // refetching.
        if (curPage <= 1) return;
        curPage--;
        showTable(tableDataList);
    }

    @FXML
    public void onNext() {
        if (curPage >= maxPage) return;
        curPage++;
        showTable(tableDataList);
    }

    private void initPageAction() {
        // Paging buttons are shown only when there is more than one page, each disabled at its
        // end. For example, page 1 of 3 disables only btnLast.
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            if (curPage > 1) {
                btnLast.setDisable(false);
            } else {
                btnLast.setDisable(true);
            }
            if (curPage < maxPage) {
                btnNext.setDisable(false);
            } else {
                btnNext.setDisable(true);
            }
        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
        }
    }
}
