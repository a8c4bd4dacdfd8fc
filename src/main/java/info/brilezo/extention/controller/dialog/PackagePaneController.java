/*
 * Shows the package groups of one ordered product in a dialog. On the left is a paged 3-by-3 grid
 * of toggle buttons listing the product's groups behind a leading "全部" entry. The centre list view
 * shows either the selected group or, for "全部", a page of three groups. Selecting a toggle stores
 * its group in curPackage and calls showData, which fills the list and then the centre paging
 * controls, while the left paging buttons rebuild the grid through initPackageData. Callers set
 * the dialog and listener before setProductDetails, because a product missing from
 * CateSerializableManager makes initPackage notify the listener and close the dialog at once.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class PackagePaneController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/package_pane";
    public static final int CANCEL_TYPE_CLOSE = 0;
    public static final int CANCEL_TYPE_DELETE = 1;
    public static final int TYPE_PROPERTY = 1;
    public static final int TYPE_METHOD = 2;
    public static final int TYPE_PACKAGE = 3;
    /**
     * Used both as the grid width and height, so one left page holds LEFT_MAX_SIZE * LEFT_MAX_SIZE
     * = 9 buttons, and as the number of groups per centre page.
     */
    private static int LEFT_MAX_SIZE = 3;
    private BrilezoDialog dialog = null;
    @FXML
    private GridPane gdLeft;
    @FXML
    private Button btnLeft;
    @FXML
    private Button btnRight;
    @FXML
    private Label labelLeftPages;
    /**
     * Index in packageDatas of the first button on the current left page; the paging handlers move
     * it in steps of 9, so it stays a multiple of 9, and refresh keeps it, so the same page is
     * rebuilt.
     */
    private int position = 0;
    private ToggleGroup leftGroup;
    /**
     * Group whose toggle is selected; compared by identity with allPackage and with packageDatas
     * entries to decide what to show and which rebuilt button to reselect.
     */
    private PackageGroupData curPackage;
    @FXML
    private ListView<PMPData> listView;
    @FXML
    private Button btnCenterLeft;
    @FXML
    private Button btnCenterRight;
    @FXML
    private Label labelCenterPages;
    /**
     * Index in the product's group list of the first group shown in the centre list while "全部" is
     * selected; the centre paging handlers move it in steps of LEFT_MAX_SIZE.
     */
    private int flag = 0;
    /**
     * Set by setProductDetails so that the next grid build fires the first button on the page
     * once, after which it is cleared.
     */
    private boolean isEnter;
    private OrderDetailData orderDetailData;
    private CateSerializableManager cateSM;
    private ArrayList<PackageGroupData> packageDatas;
    /**
     * Sentinel entry inserted at index 0 of packageDatas; selecting it lists the real groups page
     * by page instead of a single group.
     */
    private PackageGroupData allPackage;
    private ArrayList<ToggleButton> leftTBs;
    @FXML
    private Label labelPackageName;
    @FXML
    private Button buttonCancel;
    private OrderPackageListener listener;

    /**
     * Callbacks to the dialog's owner; onOrderPackageCancel receives CANCEL_TYPE_CLOSE when the
     * user cancels and CANCEL_TYPE_DELETE when the product can no longer be found.
     */
    public interface OrderPackageListener {
        void onOrderPackageConfirm();

        void onOrderChooseProperty();

        void onOrderPackageCancel(int cancelType);
    }

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        packageDatas = new ArrayList<>();
        allPackage = new PackageGroupData();
        allPackage.setTitle("全部");
        leftTBs = new ArrayList<>();
        leftGroup = new ToggleGroup();
        // Each list row is rendered from a PMPData through the
        // listcell/property_method_dialog_list_cell layout.
        listView.setCellFactory(BrilezoListCell.forListView(PMPData.class, "listcell/property_method_dialog_list_cell"));
    }


    /**
     * isEnter must be set before initPackage builds the grid so the first button gets selected;
     * with isOnlyConfirm true the cancel button is hidden and setManaged(false) also takes it out
     * of the layout.
     */
    public void setProductDetails(OrderDetailData orderDetailData, boolean isOnlyConfirm) {
        isEnter = true;
        this.orderDetailData = orderDetailData;
        initPackage();
        buttonCancel.setVisible(!isOnlyConfirm);
        buttonCancel.setManaged(!isOnlyConfirm);
    }


    /**
     * 设置套餐名称
     */
    public void setPackageName() {
        labelPackageName.setText(orderDetailData.getPackageDetailName());
    }

    @Override
    protected void onControl() {
        leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Clicking the selected toggle again deselects it and yields a null new value;
                // reselecting the old toggle keeps one group selected at all times.
                if (newValue != null) {
                    curPackage = (PackageGroupData) newValue.getUserData();
                    showData();
                } else {
                    oldValue.setSelected(true);
                }
            }
        });
    }

    public void refresh() {
        initPackage();
    }

    /**
     * Rebuilds the centre list from curPackage and then refreshes the centre paging controls. For
     * "全部" it lists at most LEFT_MAX_SIZE groups starting at flag: with 5 groups and flag 3, 3 + 3
     * < 5 fails, so the second loop adds groups 3 and 4.
     */
    private void showData() {
        listView.getItems().clear();
        if (curPackage != null) {
            if (curPackage == allPackage) {
                ArrayList<PMPData> pmpDataList = new ArrayList<>();
                if (flag + LEFT_MAX_SIZE < cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList().size()) {
                    for (int i = flag; i < flag + LEFT_MAX_SIZE; i++) {
                        pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, cateSM.getProductDataHashMap().get((orderDetailData.getProductId())).getGroupList().get(i), null));
                    }
                } else {
                    for (int i = flag; i < cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList().size(); i++) {
                        pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, cateSM.getProductDataHashMap().get((orderDetailData.getProductId())).getGroupList().get(i), null));
                    }
                }
                listView.setItems(FXCollections.observableArrayList(pmpDataList));
            } else {
                // A real group is shown as one row and needs no centre paging.
                ArrayList<PMPData> pmpDataList = new ArrayList<>();
                pmpDataList.add(new PMPData(TYPE_PACKAGE, orderDetailData, null, curPackage, null));
                listView.setItems(FXCollections.observableArrayList(pmpDataList));
                setCenter(false);
            }
        }
        setCenterButton();
    }


    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    /**
     * 初始化套餐
     */
    private void initPackage() {
        // 得到已点菜品对象
        ProductData productData = cateSM.getProductDataHashMap().get(orderDetailData.getProductId());

        // 判断菜品是否存在
        if (productData == null) {
            // The listener hears CANCEL_TYPE_DELETE before the dialog closes; dialog must already
            // have been set through setBrilezoDialog, since close is called on it here.
            if (listener != null) {
                listener.onOrderPackageCancel(CANCEL_TYPE_DELETE);
            }
            dialog.close();
            return;
        }
        labelPackageName.setText(orderDetailData.getPackageDetailName());
        // 得到菜品套餐集合
        packageDatas.clear();
        packageDatas.addAll(cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList());
        // The sentinel goes first so "全部" is the first button of the first page.
        packageDatas.add(0, allPackage);
        // 初始化套餐
        initPackageData();
    }

    /**
     * 初始化对应套餐
     */
    private void initPackageData() {
        // Old buttons are removed and the grid is rebuilt for the page starting at position.
        gdLeft.getChildren().clear();
        leftTBs.clear();
        // A full page of 9 buttons is built when more entries follow it; otherwise the second loop
        // stops at the last entry.
        if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE < packageDatas.size()) {
            for (int i = position; i < position + LEFT_MAX_SIZE * LEFT_MAX_SIZE; i++) {
                ToggleButton propertyTB = new ToggleButton();

                propertyTB.setText(getStringLineFeed(packageDatas.get(i).getTitle()));
                propertyTB.setUserData(packageDatas.get(i));
                propertyTB.setToggleGroup(leftGroup);

                propertyTB.getStyleClass().add("toggle-button-left");

                // Buttons fill row by row: the entry at page offset 4 lands in column 1 of row 1.
                gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
                leftTBs.add(propertyTB);

                // On the first build only the first button is fired, which selects it and, through
                // the toggle listener, shows its data; later builds fire the button whose group
                // matches curPackage so the selection survives the rebuild.
                if (isEnter) {
                    leftTBs.get(0).fire();
                    isEnter = false;
                } else {
                    if (curPackage != null) {
                        if (curPackage == packageDatas.get(i)) {
                            // Because position is a multiple of 9, i % 9 equals the page offset of
                            // the button just added.
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        } else {
            for (int i = position; i < packageDatas.size(); i++) {
                ToggleButton propertyTB = new ToggleButton();

                propertyTB.setText(getStringLineFeed(packageDatas.get(i).getTitle()));
                propertyTB.setUserData(packageDatas.get(i));
                propertyTB.setToggleGroup(leftGroup);

                propertyTB.getStyleClass().add("toggle-button-left");

                gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE, (i - position) / LEFT_MAX_SIZE);
                leftTBs.add(propertyTB);
                if (isEnter) {
                    leftTBs.get(0).fire();
                    isEnter = false;
                } else {
                    if (curPackage != null) {
                        if (curPackage == packageDatas.get(i)) {
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        }

        // 设置按钮是否可用
        setLeftButton();
    }

    /**
     * 套餐按钮设置
     */
    private void setLeftButton() {
        btnLeft.setDisable(false);
        btnRight.setDisable(false);
        // Paging controls appear only with more than 9 entries, counting "全部". With 12 entries at
        // position 0, 0 + 9 > 12 fails so right stays enabled, left is disabled and the label
        // reads 1/2; at position 9 it reads 2/2 with right disabled.
        if (packageDatas.size() > 9) {
            setLeft(true);
            if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE > packageDatas.size()) {
                btnRight.setDisable(true);
            }
            if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
                btnLeft.setDisable(true);
            }
            labelLeftPages.setText(String.format("%d/%d", position / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, packageDatas.size() / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1));

        } else {
            setLeft(false);
        }
    }

    /**
     * 左侧按钮是否显示
     */
    private void setLeft(boolean isExist) {
        btnLeft.setVisible(isExist);
        btnRight.setVisible(isExist);
        labelLeftPages.setVisible(isExist);
    }

    /**
     * 点击左侧向左的按钮
     */
    @FXML
    public void onLeftLeft() {
        // Stepping back clamps position at 0 instead of letting it go negative.
        if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
            position = 0;
            initPackageData();
        } else {
            position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
            initPackageData();
        }
        setLeftButton();
    }

    /**
     * 点击左侧向右的按钮
     */
    @FXML
    public void onLeftRight() {
        // Relies on setLeftButton having disabled the right button on the last page.
        position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
        initPackageData();
        setLeftButton();
    }

    private void setCenterButton() {
        btnCenterLeft.setDisable(false);
        btnCenterRight.setDisable(false);

        if (curPackage != null) {
            if (curPackage == allPackage) {
                // Centre paging shows only for "全部" with more than LEFT_MAX_SIZE groups. With 7
                // groups and flag 3 the label reads 2/3 and both buttons are enabled; at flag 6, 6
                // + 3 > 7 disables the right button.
                if (cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList().size() > (LEFT_MAX_SIZE)) {
                    setCenter(true);
                    if (flag + LEFT_MAX_SIZE > cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList().size()) {
                        btnCenterRight.setDisable(true);
                    }
                    if (flag - LEFT_MAX_SIZE < 0) {
                        btnCenterLeft.setDisable(true);
                    }
                    labelCenterPages.setText(String.format("%d/%d", flag / (LEFT_MAX_SIZE) + 1, cateSM.getProductDataHashMap().get(orderDetailData.getProductId()).getGroupList().size() / (LEFT_MAX_SIZE) + 1));

                } else {
                    setCenter(false);
                }
            } else {
                setCenter(false);
            }
        } else {
            setCenter(false);
        }

    }

    /**
     * 中间按钮是否显示
     */
    private void setCenter(boolean isExist) {
        btnCenterLeft.setVisible(isExist);
        btnCenterRight.setVisible(isExist);
        labelCenterPages.setVisible(isExist);
    }

    /**
     * 点击中间向左的按钮
     */
    @FXML
    public void onCenterLeft() {
        // Clamps flag at 0 when stepping back from the first page.
        if (flag - LEFT_MAX_SIZE < 0) {
            flag = 0;
            showData();
        } else {
            flag -= LEFT_MAX_SIZE;
            showData();
        }
        setCenterButton();
    }


    /**
     * 点击中间向右的按钮
     */
    @FXML
    public void onCenterRight() {
        flag += LEFT_MAX_SIZE;
        showData();
        setCenterButton();
    }


    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 套餐确定
     */
    @FXML
    public void onConfirm() {
        // The worker checks take a list, so the single order line is wrapped in one.
        ObservableList<OrderDetailData> datas = FXCollections.observableArrayList();
        datas.clear();
        datas.add(orderDetailData);
        // A package exception leaves the dialog open without notifying the listener.
        if (CateAppManager.getInstance().getRestaurantWorker().isExistPackageExceptionOrderDetail(datas)) {
            return;
        }
        // A property exception asks the owner to let the user pick properties and closes the
        // dialog.
        if (CateAppManager.getInstance().getRestaurantWorker().isExistPropertyExceptionOrderDetail(datas)) {
            if (listener != null) {
                listener.onOrderChooseProperty();
            }
            dialog.close();
        }

        if (listener != null) {
            listener.onOrderPackageConfirm();
            dialog.close();
        }
    }


    @FXML
    public void onCancel() {
        // Nothing happens unless both the dialog and the listener are set.
        if (dialog != null && listener != null) {
            listener.onOrderPackageCancel(CANCEL_TYPE_CLOSE);
            dialog.close();
        }
    }


    public void setOrderPackageListener(OrderPackageListener listener) {
        this.listener = listener;
    }


    /**
     * Breaks a button title into lines of four characters: "ABCDEFGHIJ" becomes "ABCD\nEFGHIJ"
     * after the first insert, and since that is 11 characters long a second break goes at index 9,
     * giving the lines ABCD, EFGH and IJ. Titles of four characters or fewer are returned
     * unchanged.
     */
    private String getStringLineFeed(String str) {
        StringBuffer name = new StringBuffer(str);
        if (name.length() > 4) {
            name.insert(4, "\n");
        }
        if (name.length() > 8) {
            name.insert(9, "\n");
        }
        return name.toString();
    }

}
