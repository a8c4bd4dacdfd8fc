/*
 * Runs the eat-in ordering screen: a dish picker or a property/method/package editor fills the
 * center of rootPane, and a list view shows either the order's submitted lines or its pending, not
 * yet submitted ones. Lines arrive from the picker, the temporary-product dialog or the barcode
 * scan dialog, and most list edits run through the shared curOrderDetailData field. Each change to
 * the list's items calls setBottom, which recounts the footer, copies the visible items into
 * unSubmitOrderDetails while the new-lines tab is active (unless isChange is set), and sends
 * submitted plus pending lines to the restaurant worker's dual panel. go2back keeps a copy of the
 * pending lines in CateSerializableManager under the order id, setEnterData restores them, and
 * goCashier sends them over the "cate" socket client as action 2118.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ProductMoreMethodController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.controller.dialog.TempProductController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

/**
 * Count, give, discount, privilege, price and remark actions work only on pending lines: a line
 * with a non-zero orderId gets a toast and is left alone. Package sub-lines, those with a non-zero
 * packageId, are skipped by most of these actions.
 */
public class OrderPayEatController extends BrilezoController {
    /**
     * Layout name of this screen, in the same "folder/name" form as the names passed to
     * createPaneByFxmlName and changePane in this class.
     */
    public static String PANE_NAME = "order/order_pay_eat";
    /**
     * Both sub-panes are built once in onCreate and reused. The listeners compare
     * rootPane.getCenter() with propertyMethodPane by reference to decide whether the editor is
     * showing, so these fields must keep the same node instances.
     */
    private Parent orderDishPane;
    private Parent propertyMethodPane;
    /**
     * Controllers of the two sub-panes, taken from each pane's user data right after it is loaded.
     */
    private OrderDishNewController orderDishController;
    /**
     * Kept in a field so onStartRepeat can register this screen's click handler on the shared dish
     * controller again each time the screen returns.
     */
    private OrderDishNewController.ItemClickListener itemClickListener;
    private PropertyMethodNewController propertyMethodController;
    private CateSerializableManager cateSM;
    private CateAppManager cateAM;
    private ResourceBundle rb;
    @FXML
    private BorderPane rootPane;
    @FXML
    private Label labelOrderDetail, tableName, productName;
    /**
     * The line that edit actions work on. The selection listener sets it only when a new item is
     * selected, so it keeps the last line after the selection clears. setEnterData and onDelete
     * (on an empty list) set it to null, and so does setBottom whenever unSubmitOrderDetails is
     * empty.
     */
    private OrderDetailData curOrderDetailData = null;
    /**
     * Footer template, read from the label's text as loaded. It is formatted with an int line
     * count and two decimal strings (privilege total, then amount total), as in onStart and
     * setBottom.
     */
    private String orderBottomFormat;
    private SubbranchTableData curTableData;
    private OrderInfoData curOrderInfoData;

    @FXML
    private Button buttonProperty, buttonMethod, buttonPackage;
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;
    /**
     * Rebuilt before each dualPanelOrder call so it holds exactly one element, curOrderInfoData,
     * which is null when there is no current order.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    //区分静默属性还是界面属性
    private boolean isAutoProperty = false;
    @FXML
    private ToggleButton tbOrderedProduct, tbNewProduct;
    private ToggleGroup orderGroup;
    /**
     * Submitted lines come from the current order's details (package sub-lines included). Pending
     * lines are the new-tab list contents copied by setBottom. The dual panel always gets
     * submitted lines first, then pending ones.
     */
    private ArrayList<OrderDetailData> submintOrderDetails, unSubmitOrderDetails;
    /**
     * Stops setBottom from copying the list into unSubmitOrderDetails while the list is being
     * cleared in code. setBottom resets it to false on its first run, so it only covers the next
     * change event, which is the clear() that follows each place it is set.
     */
    private boolean isChange = false;

    @Override
    protected void onCreate() {
        // The two toggle buttons share one group, so picking one tab unselects the other. The
        // group listener in onControl reselects the old toggle if both end up unselected.
        orderGroup = new ToggleGroup();
        tbOrderedProduct.setToggleGroup(orderGroup);
        tbNewProduct.setToggleGroup(orderGroup);
        submintOrderDetails = new ArrayList<>();
        unSubmitOrderDetails = new ArrayList<>();
        orderInfoDatas = new ArrayList<>();
        cateSM = CateSerializableManager.getInstance();
        // Both sub-panes are loaded up front, so switching between picker and editor later only
        // changes rootPane's center and never reloads FXML.
        orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName(
                "order/order_dish_new_pane2");
        orderDishController = (OrderDishNewController) orderDishPane.getUserData();
        propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName(
                "order/property_method_new");
        propertyMethodController = (PropertyMethodNewController) propertyMethodPane.getUserData();
        // Must be read before anything formats the label: onStart and setBottom replace the label
        // text, and the template would then be gone.
        orderBottomFormat = labelOrderDetail.getText().trim();
        cateAM = CateAppManager.getInstance();
        rb = cateAM.getResourceBundle();
    }

    protected void onStart() {
        // Same argument types as setBottom uses (int, string, string), so the footer shows zero
        // lines and 0.00 totals until a list change recomputes it.
        labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
        // If the tab was not already selected, this fires the toggle listener, which refills the
        // list from submintOrderDetails.
        tbOrderedProduct.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        // Reloads the current order and table from the shared manager each time the screen comes
        // back, because other screens may have changed them.
        initCurrOrder();
        CateSerializableManager.getInstance().setOrderType(2);
        cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
        // The dish pane is shared by both eat-in order screens: its clicks come to this one while it shows.
        orderDishController.setOnItemClickListener(itemClickListener);
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        // The dual panel is refreshed on re-entry with submitted lines followed by pending ones.
        // The people count falls back to 0 when there is no current order.
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateAM.getRestaurantWorker().dualPanelOrder(
                orderInfoDatas, tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
                dualPaneOrderDetails);
        // getController can return null if the dialog was never loaded, so null is checked before
        // isShowing. The open dialog is then re-initialised against the current state.
        if (BrilezoController.getController(ProductMoreMethodController.class) != null && BrilezoController.
                getController(ProductMoreMethodController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductMoreMethodController.class).initMothed();
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void onControl() {
        listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
                "listcell/order_info_list_cell"));
        // Runs on every selection change. It updates the product label and current line, keeps an
        // open editor in step with the new line, scrolls to it and mirrors the selection on the
        // dual panel.
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                // When the selection clears (newValue null), curOrderDetailData keeps the old
                // line, so the label shows the old name and the edit buttons still act on that
                // line.
                if (newValue != null) {
                    curOrderDetailData = newValue;
                    productName.setText(newValue.getProductName());
                } else if (oldValue != null) {
                    productName.setText(oldValue.getProductName());
                } else {
                    productName.setText("");
                }
                // Only when the editor is showing: each branch either reloads the editor for the
                // new line or, if the line doesn't fit the open editor, clears all three button
                // highlights and puts the dish picker back.
                if (rootPane.getCenter() == propertyMethodPane) {
                    if (curOrderDetailData != null) {
                        if (propertyMethodController.isPropertyPane()) {
                            // Lines of product type 3 cannot be shown in the property editor
                            // (onProperty refuses them too). Lines whose product has a null
                            // property list also send the center back to the picker.
                            if (curOrderDetailData.getProductType() == 3) {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
                            } else if (curOrderDetailData.getProductData().getProperties() != null) {
                                propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(),
                                        curOrderDetailData);
                            } else {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
                            }
                        } else if (propertyMethodController.isPackagePane()) {
                            // The package editor is filled from the product's group list, looked
                            // up in the shared product map by the line's productId, not from the
                            // line itself.
                            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                propertyMethodController.initDataPackage(
                                        cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(),
                                        curOrderDetailData);
                            } else {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
                            }
                        } else {
                            // The method editor uses the store-wide method list and is kept only
                            // for non-package lines. Package lines fall back to the picker.
                            if (curOrderDetailData.getIsPackage() == 0) {
                                propertyMethodController.initDataMethod(CateSerializableManager.getInstance().getProductMethodDataList(),
                                        curOrderDetailData);
                            } else {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
                            }
                        }
                    } else {
                        // No line was ever selected, so there is nothing to edit: the editor is
                        // closed.
                        buttonProperty.getStyleClass().removeAll("button-selected");
                        buttonMethod.getStyleClass().removeAll("button-selected");
                        buttonPackage.getStyleClass().removeAll("button-selected");
                        cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
                    }
                }
                // Scrolls only when the list has items and a real index is selected;
                // getSelectedIndex gives -1 when nothing is selected.
                if (listViewOrderInfo.getItems().size() > 0) {
                    int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
                    if (index >= 0) {
                        listViewOrderInfo.scrollTo(index);
                    }
                }
                // The worker matches the current line against submitted and pending lines. A
                // result of -1 leaves the dual panel's selection unchanged.
                int index = cateAM.getRestaurantWorker().getTrueSelect(curOrderDetailData,
                        submintOrderDetails, unSubmitOrderDetails);
                if (index != -1) {
                    cateAM.getRestaurantWorker().dualPanelSelect(index);
                }
            }
        });
        // Handles a dish chosen in the picker: it adds the new line and any child lines to the
        // list, selects the last top-level line, and may open the method or property editor on its
        // own.
        orderDishController.setOnItemClickListener(itemClickListener = new OrderDishNewController.ItemClickListener() {
            @Override
            public void onClick(OrderDetailData com_curOrderDetailData) {
                //下单菜单
                if (tbOrderedProduct.isSelected()) {
                    // New lines always belong on the pending tab. Switching first makes the toggle
                    // listener reload the pending lines, so the new line is added after them and
                    // setBottom then copies it into unSubmitOrderDetails.
                    tbNewProduct.setSelected(true);
                }
                // Each add fires the list listener, so setBottom runs once per added item,
                // including each detail and package sub-line below.
                listViewOrderInfo.getItems().add(com_curOrderDetailData);
                if (com_curOrderDetailData.getDetailDatas() != null && com_curOrderDetailData.getDetailDatas().size() > 0) {
                    listViewOrderInfo.getItems().addAll(com_curOrderDetailData.getDetailDatas());
                }
                // Each package sub-line is tagged with the first character of the package's name
                // and placed right after the package line.
                if (com_curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                    for (OrderDetailData detail : com_curOrderDetailData.getOrderDetailDatas()) {
                        detail.setPackageFirstName(com_curOrderDetailData.getProductName().substring(0, 1));
                        listViewOrderInfo.getItems().add(detail);
                    }
                }
                // Scans backwards for the last top-level line (packageId 0). Example: items [A, P,
                // p1, p2], where p1 and p2 belong to package P; i starts at 4, skips p2 and p1,
                // and selects P at index 1.
                for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
                    if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                        listViewOrderInfo.getSelectionModel().select(i - 1);
                        break;
                    }
                }
                //菜品做法自动弹出
                if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
                    // The method switch is checked before the property switch, so with both on
                    // only the method editor opens. Package products get neither.
                    if (com_curOrderDetailData.getProductData() == null ||
                            com_curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
                        onMethod();
                    }
                } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
                    if (com_curOrderDetailData.getProductData() == null ||
                            com_curOrderDetailData.getProductData().getIsPackage() != ProductData.TRUE) {
                        isAutoProperty = true;
                        onProperty();
                    }
                }
            }
        });
        // Every add, remove or clear on the visible list recomputes the footer and the pending
        // copy through setBottom.
        listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(Change<? extends OrderDetailData> change) {
                setBottom();
            }
        });
        // Swaps the visible list between submitted and pending lines when the tab changes.
        orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // isChange covers only the clear() below. setBottom resets it on that event, and
                // the later addAll on the pending tab copies back the same filtered items.
                if (newValue != null) {
                    isChange = true;
                    ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
                    // The ordered tab shows only submitted entries with a non-zero orderId; the
                    // new tab shows only pending entries whose orderId is 0.
                    if (newValue == tbOrderedProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : submintOrderDetails) {
                            if (data.getOrderId() != 0) {
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    } else if (newValue == tbNewProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : unSubmitOrderDetails) {
                            if (data.getOrderId() == 0) {
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    }
                    isChange = false;
                } else {
                    // A ToggleGroup lets the user unselect the active toggle; reselecting the old
                    // one keeps exactly one tab active at all times.
                    oldValue.setSelected(true);
                }
            }
        });
    }

    /**
     * 判断是否是套餐明细
     */
    public boolean isPackageDetial(OrderDetailData orderDetailData) {
        // Package sub-lines carry their parent's id in packageId; top-level lines have 0.
        // setBottom counts only the latter, and the selection loops look for them.
        if (orderDetailData.getPackageId() != 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化当前订单及餐桌
     */
    protected void initCurrOrder() {
        // Both values come from the shared manager. The table label is only updated here when an
        // order exists, and setEnterData clears it when there is none.
        curOrderInfoData = CateSerializableManager.getInstance().getCurrOrderInfoData();
        curTableData = CateSerializableManager.getInstance().getCurrSubbranchTableData();
        if (curOrderInfoData != null) {
            tableName.setText(curOrderInfoData.getTableName());
        }
    }

    /**
     * 数据传入
     *
     * @param tableData
     */
    public void setEnterData(SubbranchTableData tableData) {
        // Resets the screen for a new entry: it loads the order's submitted lines, restores
        // pending lines saved by go2back, then applies a passed table or opens the table chooser
        // depending on configuration.
        curOrderDetailData = null;
        productName.setText("");
        // Set before clear() so that the clear event's setBottom does not copy an empty list over
        // unSubmitOrderDetails.
        isChange = true;
        listViewOrderInfo.getItems().clear();
        submintOrderDetails.clear();
        if (curOrderInfoData != null) {
            // While the ordered tab is selected, setBottom never copies into the pending list, so
            // the adds below only change the view.
            tbOrderedProduct.setSelected(true);
            //历史订单
            for (OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
                //套餐
                data.getId();
                listViewOrderInfo.getItems().add(data);
                if (data.getIsPackage() != 0 && data.getOrderDetailDatas() != null) {
                    for (OrderDetailData detail : data.getOrderDetailDatas()) {
                        detail.setPackageFirstName(data.getProductName().substring(0, 1));
                        listViewOrderInfo.getItems().add(detail);
                    }
                }
            }
            // The submitted list is built from the view, so it holds package sub-lines too, in
            // display order.
            submintOrderDetails.addAll(listViewOrderInfo.getItems());
            unSubmitOrderDetails.clear();
            //等于新下商品
            if (curOrderInfoData != null && cateSM.getOrderDetailDataHsahMap().
                    get(curOrderInfoData.getId()) != null) {
                unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
            }
            // If restored pending lines exist, a toast says they were recovered and the view
            // switches to the new tab to show them.
            if (unSubmitOrderDetails.size() > 0) {
                CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复",
                        1);
                tbNewProduct.setSelected(true);
            }
        } else {
            unSubmitOrderDetails.clear();
            tbNewProduct.setSelected(true);
        }
        // Called directly because the tab may not change and no item event may fire, for example
        // with no order and an already empty list.
        setBottom();
        if (curOrderInfoData == null) {
            curTableData = null;
            tableName.setText("");
        }
        // Without an order, with table-order mode off and the pre-choose switch on, the table
        // chooser opens with its bottom button not hidden.
        if (curOrderInfoData == null && !CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)
                && CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)) {
            showTableCoose(false);
        }
        // A passed table is copied onto the current order (id, people count, name, floor). Without
        // an order, the table's own people count goes to the dual panel instead.
        if (tableData != null) {
            curTableData = tableData;
            CateSerializableManager.getInstance().setCurSubbranchTableId(tableData.getId());
            tableName.setText(tableData.getTableName());
            if (curOrderInfoData != null) {
                curOrderInfoData.setTableId(tableData.getId());
                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                curOrderInfoData.setTableName(tableData.getTableName());
                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
            }
            orderInfoDatas.clear();
            orderInfoDatas.add(curOrderInfoData);
            ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
            dualPaneOrderDetails.addAll(submintOrderDetails);
            dualPaneOrderDetails.addAll(unSubmitOrderDetails);
            cateAM.getRestaurantWorker().dualPanelOrder(
                    orderInfoDatas, tableName.getText().trim(),
                    curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                    dualPaneOrderDetails);
        } else if (curOrderInfoData == null && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
            // In table-order mode, with no order and no table passed in, the chooser is opened
            // with its bottom button hidden.
            showTableCoose(true);
        }
    }

    /**
     * 设置底部文字
     */
    private void setBottom() {
        // Counts top-level lines, not quantities. Example: [A with count 3, P, p1, p2] gives 2,
        // because A and P have packageId 0 and p1 and p2 do not.
        int count = 0;
        for (OrderDetailData data : listViewOrderInfo.getItems()) {
            if (data.getPackageId() == 0) {
                count++;
            }
        }
        if (count == 0) {
            productName.setText("");
        }
        // A list change can drop the selection, so the current line is selected again if it is
        // still in the list. This re-runs the selection listener.
        if (curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)) {
            listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
        }
        // Both totals are computed by OrderInfoData over the visible items only and shown with two
        // decimals.
        labelOrderDetail.setText(String.format(orderBottomFormat,
                count,
                BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))
        ));
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        // Only the new tab feeds the pending list, and only when the change was not a clear() done
        // in code. The view's contents replace unSubmitOrderDetails entirely.
        if (tbNewProduct.isSelected() && !isChange) {
            unSubmitOrderDetails.clear();
            unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
        }
        isChange = false;
        // With no pending lines, the current line is cleared even on the ordered tab, so edit
        // actions have nothing to act on.
        if (unSubmitOrderDetails.size() == 0) {
            curOrderDetailData = null;
        }
        // The dual panel always gets a fresh combined list, submitted lines first and then pending
        // ones.
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateAM.getRestaurantWorker().dualPanelOrder(
                orderInfoDatas, tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
                dualPaneOrderDetails);
    }

    /**
     * 刷新下单界面
     */
    public void refresh() {
        // Rebuilds the list from its top-level lines, expanding each package again from its own
        // detail list, so sub-lines follow their parent and get the current first-character tag.
        ArrayList<OrderDetailData> dataList = new ArrayList<>();
        for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
            if (orderDetailData.getPackageId() == 0) {
                dataList.add(orderDetailData);
            }
        }
        // Guards only the clear() event. Each re-add then fires setBottom normally, and on the new
        // tab that copies the rebuilt list back into unSubmitOrderDetails.
        isChange = true;
        listViewOrderInfo.getItems().clear();
        for (OrderDetailData orderDetailData : dataList) {
            listViewOrderInfo.getItems().add(orderDetailData);
            // Package sub-lines come from the package line's getOrderDetailDatas, not from the
            // sub-lines filtered out above.
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                    detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                    listViewOrderInfo.getItems().add(detail);
                }
            }
        }
        // A final pass after the rebuild, so the footer and dual panel match the finished list and
        // isChange is reset.
        setBottom();
    }

    @FXML
    public void go2back(ActionEvent event) {
        // Keeps a shallow copy of the pending lines under the order id (ArrayList.clone copies the
        // list, not its elements) for setEnterData to restore. Without an order, nothing is kept.
        if (curOrderInfoData != null) {
            cateSM.getOrderDetailDataHsahMap().put(curOrderInfoData.getId(),
                    (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
        }
        // After switching to the main pane, the dish controller's timer is cancelled if that
        // controller exists.
        CateAppManager.getInstance().go2MainPane();
        if (BrilezoController.getController(OrderDishNewController.class) != null) {
            BrilezoController.getController(OrderDishNewController.class).timerCancel();
        }
    }

    @FXML
    public void onChooseTable(ActionEvent event) {
        showTableCoose(false);
    }

    private void showTableCoose(boolean isHide) {
        // Returns early if the chooser is already open, so a second dialog and listener are not
        // stacked.
        if (BrilezoController.getController(ChooseTableController.class) != null &&
                BrilezoController.getController(ChooseTableController.class).isShowing()) {
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
        // isHide is passed straight to the dialog's setBottomButton. setEnterData passes true only
        // in table-order mode.
        BrilezoController.getController(ChooseTableController.class).setBottomButton(isHide);
        BrilezoController.getController(ChooseTableController.class).setTableChooseListener(
                new ChooseTableController.TableSelectListener() {
                    @Override
                    public void onListening(SubbranchTableData tableData) {
                        if (tableData != null) {
                            curTableData = tableData;
                            CateSerializableManager.getInstance().setCurSubbranchTableId(tableData.getId());
                            tableName.setText(tableData.getTableName());
                            if (curOrderInfoData != null) {
                                curOrderInfoData.setTableId(tableData.getId());
                                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                                curOrderInfoData.setTableName(tableData.getTableName());
                                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                            }
                            orderInfoDatas.clear();
                            orderInfoDatas.add(curOrderInfoData);
                            // Unlike setBottom, this sends the visible list to the dual panel
                            // rather than the combined submitted and pending lines.
                            cateAM.getRestaurantWorker().dualPanelOrder(
                                    orderInfoDatas, tableName.getText().trim(),
                                    curOrderInfoData == null ? tableData.getPeopleCount() :
                                            curOrderInfoData.getPeopleCount(),
                                    new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()));
                        }
                    }
                });
    }

    @FXML
    public void onAdd(ActionEvent event) {
        // Does nothing without a current line. Submitted lines get a toast; package sub-lines are
        // ignored without one.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }
            // The count changes on the same object, which fires no list event, so the cells are
            // redrawn by hand and setBottom is called directly.
            curOrderDetailData.plusCount();
            listViewOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }
            // Only counts above zero are reduced. Example: count 1 becomes 0, and the line is
            // removed along with any package sub-lines.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    // Sub-lines are removed before their parent, so no orphan sub-line stays in
                    // the list.
                    if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                        listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
                    }
                    listViewOrderInfo.getItems().remove(curOrderDetailData);
                }
                listViewOrderInfo.refresh();
                // Removal already triggers setBottom; this call covers the case where the count
                // only dropped and no list event fired.
                setBottom();
            }
        }
    }

    @FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }
            // The callback reads curOrderDetailData when it fires, so it updates whichever line is
            // current at that moment.
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
            BrilezoController.getController(ProductCountDialogController.class).setProductCountListener(new ProductCountDialogController.productCountListener() {
                @Override
                public void setProductCount(int count) {
                    // refresh() rebuilds the list so the new count shows and the totals are
                    // recomputed.
                    curOrderDetailData.setCount(count);
                    refresh();
                }
            });
        }
    }

    @FXML
    public void onDelete(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                return;
            }
            // A package line takes its sub-lines with it. Each removal fires setBottom.
            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
            }
            listViewOrderInfo.getItems().remove(curOrderDetailData);
            // Once the list is empty, the current line is cleared and the center goes back to the
            // dish picker.
            if (listViewOrderInfo.getItems().size() == 0) {
                curOrderDetailData = null;
                goOnOrder();
            }
        }
    }

    @FXML
    public void onPackage() {
        // All three highlights are cleared first; each branch below sets the one that should
        // remain.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                return;
            }
            // Pressing the button while the package editor shows closes it again.
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPackagePane()) {
                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
            } else {
                // Needs the product's group list from the shared product map. setType(3) sets the
                // editor's mode before it is shown.
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    propertyMethodController.initDataPackage(
                            cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(),
                            curOrderDetailData);
                    propertyMethodController.setType(3);
                    cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
                    buttonPackage.getStyleClass().add("button-selected");
                } else {
                    // For a non-package line, the highlight of whichever editor is still open
                    // (method or property) is put back.
                    CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                        buttonMethod.getStyleClass().add("button-selected");
                    } else if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                        buttonProperty.getStyleClass().add("button-selected");
                    }
                }
            }
        }

    }

    @FXML
    public void onProperty() {
        // Works like onPackage, but with no current line it also returns the center to the dish
        // picker.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            // A second press while the property editor shows closes it.
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
            } else {
                // Product types 3 and 7 are refused with a toast, and nothing else changes.
                if (curOrderDetailData.getProductType() == 3) {
                    CateDialogHelper.getInstance().showToastDialog("临时菜不能设置属性", 1);
                    return;
                } else if (curOrderDetailData.getProductType() == 7) {
                    CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
                    return;
                }
                ProductData productData = curOrderDetailData.getProductData();
                // The editor opens only for a non-empty property list; setType(1) sets property
                // mode.
                if (productData.getProperties() != null && productData.getProperties().size() > 0) {
                    propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(),
                            curOrderDetailData);
                    propertyMethodController.setType(1);
                    cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
                    buttonProperty.getStyleClass().add("button-selected");
                } else {
                    // An automatic call (isAutoProperty true) skips the toast, and the flag is
                    // reset so the next button press shows it again.
                    if (isAutoProperty == false) {
                        CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
                    }
                    isAutoProperty = false;
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                        buttonMethod.getStyleClass().add("button-selected");
                    }
                }
            }
        } else {
            cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
        }
    }

    @FXML
    public void onMethod() {
        // Only the property and method highlights are cleared here; the package highlight is left
        // as it is.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
            } else {
                // Package lines are refused. For other lines, the method editor uses the
                // store-wide method list from the shared manager.
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                } else {
                    ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
                    // The method highlight is added before the list is checked, so it stays on
                    // even when the store has no methods.
                    buttonMethod.getStyleClass().add("button-selected");
                    // setType(2) sets method mode. With an empty list, a toast is shown and the
                    // property highlight comes back if that editor is still showing.
                    if (methodDatas.size() > 0) {
                        propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
                        propertyMethodController.setType(2);
                        cateAM.changePane("order/property_method_new", node -> rootPane.setCenter(node));
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
                        if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                            buttonProperty.getStyleClass().add("button-selected");
                        }
                    }
                }
            }
        } else {
            cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
        }
    }

    @FXML
    public void onGive() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
                return;
            }
            // The logged-in staff's permission list is checked first. Without "eat_product_gift",
            // a verification dialog asks for another account.
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_gift")) {
                give();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                // The dialog reports a permission string; contains on it is a substring test on
                // that string.
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                        new PermissionVerificationController.PermissionListener() {
                            @Override
                            public void onConfirm(String permissionList) {
                                // Giving goes ahead only if the verified permissions include the
                                // gift permission; otherwise the same toast appears again.
                                if (permissionList.contains("eat_product_gift")) {
                                    give();
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                                }
                            }
                        }
                );
            }
        }
    }

    private void give() {
        // Coupon type 2 marks a line that was already given, and give sets it on the copy it
        // creates, so a given line cannot be given twice.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
            BrilezoController.getController(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                @Override
                public void setProductGive(int count) {
                    // The count must be between 1 and the line's count. Example: count 5, give 2
                    // leaves the original at 3 and adds a copy with count 2. Giving 5 removes the
                    // original and adds a copy with count 5.
                    if (count > 0 && count <= curOrderDetailData.getCount()) {
                        try {
                            // clone is used so the given line carries the same product data. If
                            // cloning fails, the trace is printed and the list stays unchanged.
                            OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                            if (curOrderDetailData.getCount() > count) {
                                curOrderDetailData.minusCount(count);
                                giveOrderDetailData.setCount(count);
                            } else {
                                giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                listViewOrderInfo.getItems().remove(curOrderDetailData);
                            }
                            //赠送、优惠、折扣状态
                            giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                            // The given copy gets discount 1 and a coupon equal to its
                            // pre-privilege amount, so its privilege covers the whole amount.
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            listViewOrderInfo.getItems().add(giveOrderDetailData);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        // After giving, the first item in the list is selected, whatever line was
                        // current.
                        listViewOrderInfo.getSelectionModel().select(0);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onDiscount(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
                return;
            }
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                discount(CateSerializableManager.getInstance().getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                        new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                    discount(staffAccountData);
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                                }
                            }
                        });
            }
        }
    }

    private void discount(StaffAccountData staffAccountData) {
        // Given lines and lines of product type 2 cannot be discounted.
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能折扣！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductDiscountDialogController.class).getStaffAccount(staffAccountData);
        BrilezoController.getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
            @Override
            public void setProductDiscount(String t) {
                // Input is a whole-number percentage up to 100, and an empty string is refused.
                // Example: "85" divided by 100 at scale 2, HALF_UP, becomes 0.85.
                if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
                    BigDecimal discount = curOrderDetailData.getBaseDiscount();
                    // The old discount is held in discount so it can be put back if the new one
                    // makes the amount negative.
                    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(
                            BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                    curOrderDetailData.setBaseDiscount(discountTemp);
                    // A negative amount after privilege undoes the change. Otherwise
                    // saveDefaultPrice stores the new pricing and refresh redraws the list.
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseDiscount(discount);
                        CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                    } else {
                        curOrderDetailData.saveDefaultPrice();
                        refresh();
                    }
                } else {
                    CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                }
            }
        });
    }

    @FXML
    public void onPrivilege(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
                return;
            }
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                privilege(CateSerializableManager.getInstance().getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                        new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {
                                if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                    privilege(staffAccountData);
                                } else {
                                    CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                                }
                            }
                        });
            }
        }
    }

    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductCouponDialogController.class).getStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
            @Override
            public void setProductCoupon(String t) {
                // The coupon is a flat amount. Example: a line worth 30 with a coupon of 40 goes
                // negative, so the old coupon is restored and a toast asks for new input.
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                curOrderDetailData.setBaseCoupon(baseCouponTemp);
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    curOrderDetailData.saveDefaultPrice();
                    refresh();
                }
            }
        });
    }

    @FXML
    public void onRemark(ActionEvent event) {
        // Remarks need a current pending line. Package sub-lines are not excluded here, so they
        // can take a remark.
        if (curOrderDetailData == null) {
            return;
        }
        if (curOrderDetailData.getOrderId() != 0) {
            CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
            return;
        }
        // The input dialog starts empty. The callback writes to whichever line is current when it
        // fires, then rebuilds the list.
        CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
            @Override
            public void accept(String t) {
                curOrderDetailData.setRemark(t);
                refresh();
            }
        });
    }

    /**
     * Sets the remark with no redraw or footer update and expects curOrderDetailData to be
     * non-null.
     */
    public void setRemark(String remark) {
        curOrderDetailData.setRemark(remark);
    }

    @FXML
    public void onCheckout(ActionEvent event) {
        // Without "eat_checkout", the localised message is shown and verification by another
        // account is offered, as with gifts.
        if (cateSM.getStaffAccount().getPermissionList().contains(
                "eat_checkout")) {
            goCashier();
        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
                    1);
            CateDialogHelper.getInstance().loadDialogDataUrl(
                    PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(
                    new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_checkout")) {
                                goCashier();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(
                                        CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
                                        1);
                            }
                        }
                    });
        }
    }

    private void goCashier() {
        // Nothing to send if there are no pending lines and the order is missing or has no
        // details; the user gets a localised toast.
        if (unSubmitOrderDetails.size() <= 0 && (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() <= 0)) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_order_detail"), 1);
        } else if (unSubmitOrderDetails.size() > 0 && cateAM.getRestaurantWorker().isExistExceptionPackageDetailGroup(
                FXCollections.observableArrayList(unSubmitOrderDetails))) {
            // When the worker reports a problem in a pending package's groups, nothing is sent;
            // the pending lines are wrapped in a new observable list for that check.
            return;
        } else {
            // A message dialog is shown before the socket write. Its closing is not handled in
            // this class.
            CateAppManager.getInstance().showMessageDialog("提交订单中");
            SubbranchTableData holeTable = curTableData;
            // The worker combines the pending lines into the list that is sent;
            // unSubmitOrderDetails itself is not cleared here.
            ArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance().
                    getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);
            ActionOrderDish actionPEOrderDish = new ActionOrderDish();
            actionPEOrderDish.setOrderDetailDataList(orderDetailDataArrayList).setTableData(holeTable).setOrderInfoData(curOrderInfoData);
            // The printer IP comes from user config and defaults to an empty string.
            actionPEOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            // The action object is sent as JSON through the socket client named "cate" with action
            // code 2118.
            BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                    .writeJsonData(new BrilezoSocketData().setAction(2118)
                    .setData(actionPEOrderDish));
        }
    }

    @FXML
    public void onSearch() {
        // Turns off the picker's temporary-product mode first.
        BrilezoController.getController(OrderDishNewController.class).tempProduct(false);
        // Passes the negation of the dish controller's managed flag, so repeated presses alternate
        // the argument given to search.
        BrilezoController.getController(OrderDishNewController.class).search(
                !BrilezoController.getController(OrderDishNewController.class).isManaged());
    }

    public void goOnOrder() {
        // Clears all three highlights and shows the dish picker; onDelete calls this once the list
        // is empty.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        cateAM.changePane("order/order_dish_new_pane2", node -> rootPane.setCenter(node));
    }

    @FXML
    public void onTemp() {
        // Search is turned off before the temporary-product dialog opens.
        BrilezoController.getController(OrderDishNewController.class).search(false);
        CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
        BrilezoController.getController(TempProductController.class).setTempProductConfirm(new TempProductController.TempProductListener() {
            @Override
            public void onConfirm(OrderDetailData curOrderDetailData) {
                if (tbOrderedProduct.isSelected()) {
                    tbNewProduct.setSelected(true);
                }
                // The confirmed line goes onto the pending tab and the last item is selected,
                // which makes it the current line through the selection listener.
                listViewOrderInfo.getItems().add(curOrderDetailData);
                listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);
            }
        });
    }

    @FXML
    public void onScanFind() {
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                // Each scanned product type opens its own input dialog tagged "eatIn", and every
                // confirm path ends in afterCreateOrderDetail with the scanned product.
                if (productData.getType() == 2) {
                    //时价商品
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                    BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            // The scanned ProductData goes along too, so afterCreateOrderDetail
                            // can check whether the product is a package.
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == 4) {
                    //称量
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == 8) {
                    //预先称重
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else {
                    //找到了普通商品
                    CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
                    BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "eatIn");
                    BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(
                            new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                                @Override
                                public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
                }
            }
        });
    }

    /**
     * 生成orderDetail和packageDetail之后的操作
     *
     * @param orderDetailData
     * @param productData
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        //下单菜单
        if (tbOrderedProduct.isSelected()) {
            // Same add-and-select steps as the picker's click handler: switch to the new tab, add
            // the line, its details and its package sub-lines, then select the last top-level
            // line.
            tbNewProduct.setSelected(true);
        }
        listViewOrderInfo.getItems().add(orderDetailData);
        if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
            for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                listViewOrderInfo.getItems().add(detail);
            }
        }
        // Scans backwards to the last line with packageId 0, so a package line is selected instead
        // of its sub-lines.
        for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
            if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                listViewOrderInfo.getSelectionModel().select(i - 1);
                break;
            }
        }
        //跳转至套餐，或属性做法
        if (productData.getIsPackage() == ProductData.TRUE) {
            // Unlike the picker path, a scanned package opens the package editor right away; other
            // products follow the method-then-property config switches.
            onPackage();
        } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
            onMethod();
        } else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
            isAutoProperty = true;
            onProperty();
        }
    }

    @FXML
    public void onChangePrice() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if (isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价", 1);
                return;
            }
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            } else {
                if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                    changePrice(CateSerializableManager.getInstance().getStaffAccount());
                } else {
                    CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                    BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(
                            new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                                @Override
                                public void onConfirm(StaffAccountData staffAccountData) {
                                    if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                                        changePrice(staffAccountData);
                                    } else {
                                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                                    }
                                }
                            });
                }
            }
        }
    }

    private void changePrice(StaffAccountData staffAccountData) {
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
        BrilezoController.getController(ProductChangePriceDialogController.class).setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
            @Override
            public void setProductNewPrice(String price) {
                // Discount is reset to 1 and coupon to zero before the new base price is set, so a
                // changed price replaces any earlier discount or coupon on the line.
                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                curOrderDetailData.setBasePrice(newBasePrice);
                refresh();
            }
        });
    }

}
