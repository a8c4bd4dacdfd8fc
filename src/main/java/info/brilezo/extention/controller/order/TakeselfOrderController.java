/*
 * Runs the self-pickup ordering screen. A ListView holds the order lines, the BorderPane center
 * switches between a dish-picking pane and a shared property/method/package pane, and a bottom
 * label shows the line count, the total privilege and the amount after privilege. Lines come in
 * from the dish pane's click listener or from the barcode-scan dialogs. The selected line,
 * mirrored in curOrderDetailData, is the target of every count, gift, discount, coupon, price,
 * remark and property edit. onCommit sends the lines together with the order header that
 * setEnterData loads, so setEnterData has to run before a commit.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputTakeselfInfoController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionTakeoutOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoSceneManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;

/**
 * 自取的点餐界面
 */
public class TakeselfOrderController extends BrilezoController {
    /**
     * Layout path of this screen, in the same form as the pane names passed to
     * createPaneByFxmlName and changePane below.
     */
    public static String PANE_NAME = "order/takeself_order_pay_eat";
    //菜品Pane
    private Parent orderDishPane;
    /**
     * Shared pane that shows a line's properties, methods or package groups. It is built once in
     * onCreate, and handlers compare the BorderPane center to it by identity to tell whether it is
     * showing.
     */
    private Parent propertyMethodPane;
    /**
     * Controller of the dish pane; its item-click listener, set in onControl, is the main way
     * dishes enter the order list.
     */
    private TakeselfOrderDishController takeselforderDishController;
    /**
     * Controller behind propertyMethodPane. setType together with the init methods picks what it
     * shows, and isPropertyPane, isMethodPane and isPackagePane report which view is current.
     */
    private PropertyMethodController propertyMethodController;
    /**
     * Both singletons are cached in onCreate, and the listeners and handlers below read them, so
     * onCreate has to run before any of them fire.
     */
    private CateSerializableManager cateSM;
    private CateAppManager cateAM;
    @FXML
    private BorderPane rootPane;
    @FXML
    private ListView<OrderDetailData> listViewOrderInfo;
    @FXML
    private Label labelOrderDetail;
    @FXML
    private Label productName;
    /**
     * The list row currently selected, kept in step by the selection listener and null when
     * nothing is selected. Dialog callbacks read this field at the moment they run, not when the
     * dialog opened, so they act on whichever row is selected then.
     */
    private OrderDetailData curOrderDetailData = null;
    /**
     * Initial text of labelOrderDetail, used as a String.format pattern with three arguments: an
     * int line count and two strings that each have two decimals.
     */
    private String orderBottomFormat;
    /**
     * Order header sent by onCommit. initCurrOrder loads it from the current takeself order, and
     * it stays null until then.
     */
    private OrderInfoData curOrderInfoData;
    @FXML
    private Button buttonProperty, buttonMethod, buttonPackage;

    /**
     * Builds the two child panes once and pulls each controller from its pane's userData. The
     * casts depend on each layout storing its controller there.
     */
    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/takeself_order_dish_pane");
        takeselforderDishController = (TakeselfOrderDishController) orderDishPane.getUserData();
        propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/property_method_pane");
        propertyMethodController = (PropertyMethodController) propertyMethodPane.getUserData();
        // Captures the layout's label text as the format pattern. This read has to happen before
        // onStart or setBottom overwrite the label with formatted text.
        orderBottomFormat = labelOrderDetail.getText().trim();
        cateAM = CateAppManager.getInstance();
    }

    protected void onStart() {
        // Starts the footer at zero lines and 0.00 for both amounts.
        labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    protected void onControl() {
        // Each row is drawn from the order_info_list_cell layout bound to an OrderDetailData.
        listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));
        // Keeps curOrderDetailData and the product name label in step with the selection. While
        // the shared pane is showing, it also refills that pane for the new row or falls back to
        // the dish pane.
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                curOrderDetailData = newValue;
                if (newValue != null) {
                    productName.setText(newValue.getProductName());
                } else {
                    //有可能点单列表被删空了但是propertyPane一直还在
                    productName.setText("");
                }
                // Nothing more happens while the dish pane is showing. While the shared pane is
                // showing, it follows the selection: it is refilled for the new row, or the three
                // highlights are cleared and the dish pane returns.
                if (rootPane.getCenter() == propertyMethodPane) {
                    if (curOrderDetailData != null) {
                        if (propertyMethodController.isPropertyPane()) {
                            //属性pane
                            if (curOrderDetailData.getProductData().getProperties() != null) {
                                propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
                            } else {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/takeself_order_dish_pane", (node) -> rootPane.setCenter(node));
                            }
                        } else if (propertyMethodController.isPackagePane()) {
                            if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                                // Package groups are looked up in the cached product map by
                                // productId rather than taken from the line itself.
                                propertyMethodController.initDataPackage(cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
                            } else {
                                buttonProperty.getStyleClass().removeAll("button-selected");
                                buttonMethod.getStyleClass().removeAll("button-selected");
                                buttonPackage.getStyleClass().removeAll("button-selected");
                                cateAM.changePane("order/takeself_order_dish_pane", (node) -> rootPane.setCenter(node));
                            }
                        } else {
                            //做法pane
                            propertyMethodController.initDataMethod(CateSerializableManager.getInstance().getProductMethodDataList(), curOrderDetailData);
                        }
                    } else {
                        buttonProperty.getStyleClass().removeAll("button-selected");
                        buttonMethod.getStyleClass().removeAll("button-selected");
                        buttonPackage.getStyleClass().removeAll("button-selected");
                        // No row is selected, so the shared pane has nothing to show and the dish
                        // pane returns.
                        cateAM.changePane("order/takeself_order_dish_pane", (node) -> rootPane.setCenter(node));
                    }
                }

            }
        });
        //菜品的点击事件
        takeselforderDishController.setOnItemClickListener(new TakeselfOrderDishController.ItemClickListener() {
            @Override
            public void onClick(OrderDetailData curOrderDetailData) {
                // Adding to the items fires the list listener, which updates the footer.
                listViewOrderInfo.getItems().add(curOrderDetailData);
                if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
                    //是套餐的话把套餐里面的详情一起添加进去
                    for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
                        //这些套餐菜品要标记说明是套餐内的
                        detail.setPackageFirstName(curOrderDetailData.getProductName().substring(0, 1));
                        listViewOrderInfo.getItems().add(detail);
                    }
                }
                //添加完以后，默认选中最后一个不属于套餐内的菜品
                for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
                    if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
                        listViewOrderInfo.getSelectionModel().select(i - 1);
                        break;
                    }
                }
            }
        });
        //listView的列表发生改变的时候也需要刷新底部
        listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
            @Override
            public void onChanged(Change<? extends OrderDetailData> c) {
                setBottom();
            }
        });
    }

    /**
     * Loads the current takeself order header into curOrderInfoData for the next commit.
     */
    protected void initCurrOrder() {
        curOrderInfoData = CateSerializableManager.getInstance().getCurrTakeselfOrderInfoData();
    }

    /**
     * Each time the screen starts again, it sets the session order type, shows the dish pane and
     * clears the property and method highlights.
     */
    @Override
    protected void onStartRepeat() {
        CateSerializableManager.getInstance().setOrderType(4);
        cateAM.changePane("order/takeself_order_dish_pane", (node) -> rootPane.setCenter(node));
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
    }

    /**
     * Clearing the items fires the list listener and resets the footer, then the current order
     * header is loaded. Callers use this when entering the screen for a new order.
     */
    public void setEnterData() {
        listViewOrderInfo.getItems().clear();
        initCurrOrder();
    }

    protected void onRepeat() {

    }

    /**
     * The footer gets the row count, including package child rows, plus the total privilege and
     * the amount after privilege. Both amounts are computed over all rows by OrderInfoData and
     * formatted with two decimals.
     */
    private void setBottom() {
        labelOrderDetail.setText(
                String.format(orderBottomFormat, listViewOrderInfo.getItems().size(),
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(
                                OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))));
    }

    /**
     * ListView.refresh redraws the cells after a line's fields change in place, which the list
     * listener does not see, and setBottom recomputes the totals.
     */
    public void refresh() {
        listViewOrderInfo.refresh();
        setBottom();
    }

    @FXML
    public void go2back(ActionEvent event) {
        // Drops the current takeself order header before returning to the main pane.
        CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(null);
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onAdd(ActionEvent event) {
        // The count grows in place, so the list does not change; the redraw and the footer update
        // are done here by hand.
        if (curOrderDetailData != null) {
            curOrderDetailData.plusCount();
            listViewOrderInfo.refresh();
            setBottom();
        }
    }

    @FXML
    public void onMinus(ActionEvent event) {
        if (curOrderDetailData != null) {
            // Only a positive count is decreased. When it reaches 0 the row is removed, which
            // fires the list and selection listeners, and then the remaining rows are redrawn.
            if (curOrderDetailData.getCount() > 0) {
                curOrderDetailData.minusCount();
                if (curOrderDetailData.getCount() <= 0) {
                    listViewOrderInfo.getItems().remove(curOrderDetailData);
                }
                listViewOrderInfo.refresh();
                setBottom();
            }
        }
    }

    @FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            // Opens the count dialog and then looks up its controller to attach the callback. The
            // new count is applied to the selected row when the dialog reports it.
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
            //添加加载完对话框的监听
            BrilezoController.<ProductCountDialogController>getController(ProductCountDialogController.class).setProductCountListener(new ProductCountDialogController.productCountListener() {
                @Override
                public void setProductCount(int count) {
                    // The count is taken as the dialog returns it; this callback does no range
                    // check.
                    curOrderDetailData.setCount(count);
                    refresh();
                }
            });
        }
    }

    @FXML
    public void onDelete(ActionEvent event) {
        if (curOrderDetailData != null) {
            // Removing the row fires the selection listener. Once the list is empty, the selection
            // is cleared and the dish pane returns, so no edit pane stays open for a row that no
            // longer exists.
            listViewOrderInfo.getItems().remove(curOrderDetailData);
            if (listViewOrderInfo.getItems().size() == 0) {
                //如果一个菜都没有了，那么返回到菜品的pane中，不让他往下走了
                curOrderDetailData = null;
                goOnOrder();
            }
        }
    }

    @FXML
    public void onPackage() {
        // All three highlights are cleared first; each branch below re-adds the one that matches
        // what stays on screen.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            // Pressing the button while the package view is showing acts as a toggle and returns
            // to the dish pane.
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPackagePane()) {
                //需要切换回点餐界面
                cateAM.changePane("order/takeself_order_dish_pane", (node) -> {
                    rootPane.setCenter(node);
                });
            } else {
                //是套餐
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    propertyMethodController.initDataPackage(cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(), curOrderDetailData);
                    // The package data is loaded before the pane is swapped in, so it appears
                    // already filled.
                    propertyMethodController.setType(3);
                    cateAM.changePane("order/property_method_pane", (node) -> rootPane.setCenter(node));
                    buttonPackage.getStyleClass().add("button-selected");
                } else {
                    CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
                    // The line is not a package, so the view on screen stays. The highlight that
                    // was just cleared is put back on the property or method button if that view
                    // is still showing.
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
    public void onProperty(ActionEvent event) {
        // Only the property and method highlights are cleared here. Pressing the button while the
        // property view is showing returns to the dish pane.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                //需要切换回点餐界面
                cateAM.changePane("order/takeself_order_dish_pane", (node) -> {
                    rootPane.setCenter(node);
                });
            } else {
                ProductData productData = curOrderDetailData.getProductData();
                // The property view opens only for a non-empty property list; otherwise a toast is
                // shown and the method highlight is restored if that view is still up.
                if (productData.getProperties() != null && productData.getProperties().size() > 0) {
                    propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
                    propertyMethodController.setType(1);
                    cateAM.changePane("order/property_method_pane", (node) -> rootPane.setCenter(node));
                    buttonProperty.getStyleClass().add("button-selected");

                } else {
                    CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
                    if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                        buttonMethod.getStyleClass().add("button-selected");
                    }

                }
            }
        } else {
            // With no row selected, the button just brings back the dish pane.
            cateAM.changePane("order/takeself_order_dish_pane", (node) -> {
                rootPane.setCenter(node);
            });
        }
    }

    @FXML
    public void onMethod(ActionEvent event) {
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        if (curOrderDetailData != null) {
            // Pressing the button while the method view is showing toggles back to the dish pane;
            // package lines are refused before any options are loaded.
            if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isMethodPane()) {
                //需要切换回点餐界面
                cateAM.changePane("order/takeself_order_dish_pane", (node) -> {
                    rootPane.setCenter(node);
                });
            } else {
                if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                } else {
                    // The options are the store-wide method list, not tied to the product.
                    ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
                    buttonMethod.getStyleClass().add("button-selected");
                    if (methodDatas.size() > 0) {
                        propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
                        propertyMethodController.setType(2);
                        cateAM.changePane("order/property_method_pane", (node) -> rootPane.setCenter(node));
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
                        // With no methods configured, the view does not change, and the property
                        // highlight is restored if the property view is still showing.
                        if (rootPane.getCenter() == propertyMethodPane && propertyMethodController.isPropertyPane()) {
                            buttonProperty.getStyleClass().add("button-selected");
                        }
                    }
                }
            }
        } else {
            cateAM.changePane("order/takeself_order_dish_pane", (node) -> {
                rootPane.setCenter(node);
            });
        }
    }


    @FXML
    public void onGive(ActionEvent event) {
        if (curOrderDetailData != null) {
            // The gift path runs right away when the logged-in staff's permission list contains
            // the gift key. Otherwise a verification dialog repeats the same check on the
            // permissions it returns.
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_gift")) {
                //拥有权限
                give();
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(String permissionList) {
                        // Here the returned permissions arrive as one String, so contains is a
                        // substring test on that text.
                        if (permissionList.contains("eat_product_gift")) {
                            give();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Gifting splits the selected line. The gifted part becomes a separate row marked with
     * couponType 2, which is why a line with that marker is refused here and in the other price
     * edits.
     */
    private void give() {
        //首先判断是不是已经赠送的，如果赠送过的就应该不能再赠送了
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
            BrilezoController.<ProductGiveDialogController>getController(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {
                @Override
                public void setProductGive(int count) {
                    // The count must lie in 1..current count. For example, with a count of 5,
                    // gifting 2 leaves the original at 3 and adds a clone with count 2, while
                    // gifting 5 removes the original and adds a clone with 5. In both cases the
                    // first row is selected afterwards.
                    if (count > 0 && count <= curOrderDetailData.getCount()) {
                        try {
                            OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
                            if (curOrderDetailData.getCount() > count) {
                                //如果赠送一部分
                                curOrderDetailData.minusCount(count);
                                giveOrderDetailData.setCount(count);
                            } else {
                                //如果全部赠送
                                giveOrderDetailData.setCount(curOrderDetailData.getCount());
                                //从列表中去掉
                                listViewOrderInfo.getItems().remove(curOrderDetailData);
                            }
                            // The gifted clone gets a discount of 1 and a coupon equal to its full
                            // amount before privilege, so its privilege covers that whole amount.
                            giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                            giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
                            giveOrderDetailData.setCouponType(2);
                            listViewOrderInfo.getItems().add(giveOrderDetailData);
                        } catch (CloneNotSupportedException e) {
                            // If cloning fails, the stack trace is printed and no gifted row is
                            // added, but the first row is still selected.
                            e.printStackTrace();
                        }
                        //然后选中列表第一项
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
            // Discount and coupon share one permission key. The verification dialog used here
            // returns the whole staff account, which is passed on so the dialog knows who
            // approved.
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                //拥有权限
                discount(CateSerializableManager.getInstance().getStaffAccount());
            } else {
                //没有权限
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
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
        //首先判断是不是已经赠送的，如果赠送过的就不能再打折了
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
        } else if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能折扣！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
            // The approving staff account is passed to the dialog before the callback is attached.
            BrilezoController.<ProductDiscountDialogController>getController(ProductDiscountDialogController.class).getStaffAccount(staffAccountData);
            BrilezoController.<ProductDiscountDialogController>getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
                @Override
                //t是折扣的值
                public void setProductDiscount(String t) {
                    // t is a whole-number percentage no greater than 100. For example, "85"
                    // becomes 85 / 100 = 0.85, rounded half-up to two decimals.
                    if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
                        BigDecimal discount = curOrderDetailData.getBaseDiscount();
                        BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
                        curOrderDetailData.setBaseDiscount(discountTemp);
                        // If the new discount would make the amount after privilege negative, the
                        // previous discount is put back and a toast is shown; otherwise the row
                        // and footer are updated.
                        if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                            curOrderDetailData.setBaseDiscount(discount);
                            CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
                        } else {
                            refresh();
                        }
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onPrivilege(ActionEvent event) {
        if (curOrderDetailData != null) {
            if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                //拥有权限
                privilege(CateSerializableManager.getInstance().getStaffAccount());
            } else {
                //没有权限
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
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
        //首先判断是不是已经赠送的，如果赠送过的就不能再优惠了
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
        } else if (curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
            BrilezoController.<ProductCouponDialogController>getController(ProductCouponDialogController.class).getStaffAccount(staffAccountData);
            BrilezoController.<ProductCouponDialogController>getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
                @Override
                public void setProductCoupon(String t) {
                    // The old coupon is saved first so it can be restored when the new one would
                    // drive the amount after privilege below zero.
                    BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                    BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                    curOrderDetailData.setBaseCoupon(baseCouponTemp);
                    if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                        curOrderDetailData.setBaseCoupon(baseCoupon);
                        CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                    } else {
                        refresh();
                    }
                }
            });
        }
    }

    @FXML
    public void onRemark(ActionEvent event) {
        // Without a selected row there is nothing to annotate, so no dialog opens.
        if (curOrderDetailData == null) {
            return;
        }
        // Opens a text dialog with an empty default; the entered text replaces the row's remark.
        CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {
            @Override
            public void accept(String t) {
                curOrderDetailData.setRemark(t);
                refresh();
            }
        });
    }

    /**
     * Sets the remark on the selected row without redrawing the list, and expects a row to be
     * selected.
     */
    public void setRemark(String remark) {
        curOrderDetailData.setRemark(remark);
    }

    @FXML
    public void onChangInfo() {
        // Opens the dialog for editing the takeself order details; this method attaches no
        // callback.
        CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeselfInfoController.PANE_NAME).show();
    }

    @FXML
    public void onCommit() {
        //检查是不是没有菜
        if (listViewOrderInfo.getItems().size() > 0) {

            //检查是套餐不完整
            if(cateAM.getRestaurantWorker().isExistExceptionPackageDetailGroup(listViewOrderInfo.getItems())){
                // The restaurant worker decides whether a package is incomplete. When it says so,
                // the commit stops here before the progress message is shown.
                return;
            }
            // Progress message shown while the order is sent; this method does not close it.
            CateAppManager.getInstance().showMessageDialog("提交订单中");
            //向服务器提交订单
            //这里把套餐中的菜品和套餐本身合并到一起，方便提交订单
            ArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance().getRestaurantWorker().combineOrderDetailList4Order(new ArrayList<>(listViewOrderInfo.getItems()));
            ActionTakeoutOrderDish actionTakeoutOrderDish = new ActionTakeoutOrderDish();
            // Printer IP comes from the user config, with an empty string when the key is missing.
            actionTakeoutOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            actionTakeoutOrderDish
                    .setOrderInfoData(curOrderInfoData)
                    .setOrderDetailDataList(orderDetailDataArrayList);
            // Sends the order as JSON over the "cate" socket client with action code 21003. The
            // reply is not handled in this method.
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(21003).setData(actionTakeoutOrderDish));
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有点任何菜品，不能提交", 1);
        }
    }

    //搜索框
    @FXML
    public void onSearch() {
        // Search and temp-price modes exclude each other: temp mode is turned off, then search is
        // toggled based on whether the dish controller is currently managed.
        BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).tempProduct(false);
        BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).search(!BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).isManaged());
    }

    public void goOnOrder() {
        // Clears all three highlights and shows the dish pane; onDelete calls this when the list
        // becomes empty.
        buttonProperty.getStyleClass().removeAll("button-selected");
        buttonMethod.getStyleClass().removeAll("button-selected");
        buttonPackage.getStyleClass().removeAll("button-selected");
        cateAM.changePane("order/takeself_order_dish_pane", (node) -> rootPane.setCenter(node));
    }

    //临时价
    @FXML
    public void onTemp() {
        // Mirror of onSearch: search is turned off, then temp-price mode is toggled.
        BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).search(false);
        BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).tempProduct(!BrilezoController.<TakeselfOrderDishController>getController(TakeselfOrderDishController.class).isTemp());
    }

    @FXML
    public void onScanFind() {
        // Once a scanned product is found, it goes to a follow-up dialog by product type. Every
        // route ends in afterCreateOrderDetail with the line that dialog built.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
        //添加加载完对话框的监听
        BrilezoController.<ScanCodeFindProductController>getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
            @Override
            public void onScanSucceedListener(ProductData productData) {
                // Types 2, 4 and 8 each get their own input dialog; every other type falls through
                // to the generic found-product dialog.
                if (productData.getType() == 2) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                    BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setProduct(productData, "selfTake");
                    BrilezoController.<InputProductTimePriceController>getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == 4) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                    BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setProduct(productData, "selfTake");
                    BrilezoController.<InputWeighInfoController>getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if (productData.getType() == 8) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                    BrilezoController.<InputWeighPreController>getController(InputWeighPreController.class).setProduct(productData, "selfTake");
                    BrilezoController.<InputWeighPreController>getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else {
                    // Fallback for all other product types; the dialog adds the line through its
                    // add-to-cart callback.
                    CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
                    BrilezoController.<ScanBarCodeFoundTheOrderController>getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "selfTake");
                    BrilezoController.<ScanBarCodeFoundTheOrderController>getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
                        @Override
                        public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                }
            }
        });
    }

    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        // Adds the scanned line and any child lines it carries, then selects the last row, which
        // fires the selection listener.
        listViewOrderInfo.getItems().add(orderDetailData);
        if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
            //处理套餐
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);
        //是否套餐
        if (productData.getIsPackage() == ProductData.TRUE) {
            //如果是套餐就马上进入套餐选择界面
            onPackage();
        }
    }

    @FXML
    public void onChangePrice() {
        // Gifted lines are refused before the permission check, so an unauthorized user is not
        // asked to verify for a line that cannot change anyway.
        if (curOrderDetailData != null) {
            //如果这道菜已经被赠送了就不能改价了
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
            } else {//切记先检查权限
                // Price changes use the same discount permission key as discount and coupon.
                if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                    //具有权限
                    changePrice(CateSerializableManager.getInstance().getStaffAccount());
                } else {
                    //没有权限
                    CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！", 1);
                    CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                    BrilezoController.<PermissionVerificationByCheckoutController>getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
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
        // The dialog receives the approving staff account and the line's current base price.
        BrilezoController.<ProductChangePriceDialogController>getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
        //改价，把优惠清零、折扣恢复为1，然后用返回的新价格替换原价
        BrilezoController.<ProductChangePriceDialogController>getController(ProductChangePriceDialogController.class).setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
            @Override
            public void setProductNewPrice(String price) {
                // The new price resets the discount to 1 and the coupon to 0 before replacing the
                // base price. For example, a base price of 20 with a 0.8 discount and a coupon of
                // 2 becomes a base price of 18 with a discount of 1 and a coupon of 0 after
                // entering "18".
                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                curOrderDetailData.setBasePrice(newBasePrice);
                refresh();
            }
        });
    }
}
