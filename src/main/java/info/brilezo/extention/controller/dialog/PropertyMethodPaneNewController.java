/*
 * Shows the property or method choices of one order line in a dialog: a left grid lists property
 * or method categories, and a right flow lists the choices of the selected category.
 * setProductDetails fires one of two tab buttons, and the tab listener loads the left list through
 * initPorperty or initMothed and builds its page of toggle buttons. Firing a left button makes the
 * left-group listener store curProperty or curMethod and call showData, which fills
 * flowCellManager through initDataProperty or initDataMethod and then sets the right pager.
 * position and flag are the start indices of the left and right pages, and isEnter makes the next
 * left build select its first entry. Confirm and cancel go to PropertyMothedListener and close the
 * attached dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.PropertyMethodDialogCellNewGroup;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class PropertyMethodPaneNewController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/property_method_new_pane";

    /**
     * setProductDetails opens the property tab only for TYPE_PROPERTY; every other value,
     * TYPE_PACKAGE included, opens the method tab. The pane's type is also set on the shared cell
     * group before each render.
     */
    public static final int TYPE_PROPERTY = 1;//属性
    public static final int TYPE_METHOD = 2;//做法
    public static final int TYPE_PACKAGE = 3;

    /**
     * The left grid is LEFT_MAX_SIZE by LEFT_MAX_SIZE, so one left page holds 3 × 3 = 9 entries
     * and position moves in steps of 9.
     */
    private static int LEFT_MAX_SIZE = 3;//左边每行最多显示多少个
    /**
     * One right page holds DATA_WIDTH_MAX_SIZE × DATA_HEIGHT_MAX_SIZE = 4 × 5 = 20 choices, the
     * step by which flag moves.
     */
    private static int DATA_WIDTH_MAX_SIZE = 4;//右边属性宽度
    private static int DATA_HEIGHT_MAX_SIZE = 5;//右边属性高度

    @FXML
    private FlowPane flowpaneTable;
    private BrilezoDialog dialog = null;

    @FXML
    private ToggleButton tbPorperty;
    @FXML
    private ToggleButton tbMothed;
    /**
     * Holds the two tab buttons; its listener reselects the old tab whenever the selection would
     * become empty.
     */
    private ToggleGroup group;

    /**
     * Read by every tab, list and cell build; setProductDetails assigns it before firing a tab
     * because the tab listener reads it at once.
     */
    private OrderDetailData orderDetailData;//单个商品信息

    @FXML
    private Label labelName;//商品名称or做法名称

    /*属性加载*/
    @FXML
    private GridPane gdLeft;//左边的gridpane
    /**
     * Holds the left buttons that have been built; its listener turns the selected button's user
     * data into curMethod or curProperty.
     */
    private ToggleGroup leftGroup;//左边的toggleGroup
    private ArrayList<ProductPropertyData> propertyDatas;//左边商品属性list
    private ArrayList<ProductMethodData> mothedDatas;//左边做法集合
    /**
     * Starts at 0 and changes only by steps of 9 or a clamp to 0, so it stays a multiple of 9.
     */
    private int position = 0;//当前加载的索引
    /**
     * Sentinel compared by identity in showData; initMothed inserts it first in mothedDatas, and
     * selecting it lists the choices of all methods together.
     */
    private ProductMethodData allMethod;//代表全部做法
    @FXML
    private Button btnLeft;
    @FXML
    private Button btnRight;
    @FXML
    private Label labelLeftPages;//左边总页数
    /**
     * Set by setProductDetails and by a tab change, cleared by the first left button built
     * afterwards, which it makes fire so that entry is selected on entry.
     */
    private boolean isEnter;
    @FXML
    private Button btnCenterLeft;
    @FXML
    private Button btnCenterRight;
    @FXML
    private Label labelCenterPages;//右边总页数
    private ProductMethodData curMethod;//当前选择的做法
    private ProductPropertyData curProperty;//当前选择后的属性
    /**
     * Buttons of the current left page only, in grid order; cleared on every rebuild.
     */
    private ArrayList<ToggleButton> leftTBs;
    /**
     * Reset to 0 on a tab change or a left selection, and moved by 20 with the center buttons.
     */
    private int flag = 0;//右侧当前加载的索引

    private PropertyMothedListener listener;

    /**
     * The property whose choices the right pane last rendered; set by the two-argument
     * initDataProperty and read by the no-argument one and by the getter.
     */
    private ProductPropertyData curProductPropertyData;
    private PackageGroupData curPackageGroup;
    /**
     * Pool of cell groups indexed by cellGroupIndex, grown on demand by
     * getPropertyMethodFlowCellGroup.
     */
    private ArrayList<PropertyMethodDialogCellNewGroup> propertyMethodCellGroups;


    @FXML
    private FlowPane flowContent;

    /**
     * Builds one flowContent cell per addData call from the named cell layout; each cell receives
     * the shared cell group and orderDetailData as extra arguments.
     */
    private BrilezoFlowCellManager<CateTableData> flowCellManager;

    private int cellGroupIndex = 0;
    /**
     * Non-deleted choices of the current method, or of every method for the sentinel; rebuilt by
     * each showData call and counted by the method pager.
     */
    private ArrayList<ProductMethodChooseData> productMethodChooseDatas;

    @FXML
    private Label labelTips;

    @Override
    protected void onCreate() {
        propertyMethodCellGroups = new ArrayList<>();
        productMethodChooseDatas = new ArrayList<>();
        propertyDatas = new ArrayList<>();
        mothedDatas = new ArrayList<>();
        leftTBs = new ArrayList<>();
        group = new ToggleGroup();
        tbPorperty.setToggleGroup(group);
        tbMothed.setToggleGroup(group);
        leftGroup = new ToggleGroup();

        // Created once, so the identity check curMethod == allMethod in showData keeps working
        // across rebuilds of mothedDatas.
        allMethod = new ProductMethodData();
        allMethod.setMethodName("全部");
        flowCellManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/property_method_dialog_flow_new_cell");
    }

    /**
     * Stores the order line and fires one tab, which through the tab listener loads the left list,
     * selects its first entry and fills the right pane. isEnter is set first so that the first
     * entry gets selected.
     */
    public void setProductDetails(int type, OrderDetailData orderDetailData) {
        isEnter = true;
        this.orderDetailData = orderDetailData;
        if (type == TYPE_PROPERTY) {
            tbPorperty.fire();
        } else {
            tbMothed.fire();
        }
    }

    @Override
    protected void onControl() {
        // Switching tabs resets both pagers and isEnter, then loads the list for the new tab. When
        // that tab has nothing to show, a toast appears and the old tab is reselected, which runs
        // this listener again for the old tab.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (newValue != oldValue) {
                        isEnter = true;
                        position = 0;
                        flag = 0;
                    }
                    if (newValue == tbPorperty) {//属性
                        // Product type 3 gets a toast and the previous tab back, when there is one.
                        if (orderDetailData.getProductType() == 3) {
                            CateDialogHelper.getInstance().showToastDialog("临时菜没有属性", 1);
                            if (oldValue != null) {
                                oldValue.setSelected(true);
                            }
                            return;
                        }
                        if (orderDetailData.getProductData().getProperties() != null && orderDetailData.getProductData().getProperties().size() > 0) {
                            initPorperty();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
                            if (oldValue != null) {
                                oldValue.setSelected(true);
                            }
                        }
                    } else {//做法
                        // Methods come from the store-wide list in CateSerializableManager, not
                        // from the product, so only an empty store list blocks the tab.
                        if (CateSerializableManager.getInstance().getProductMethodDataList().size() > 0) {
                            initMothed();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
                            if (oldValue != null) {
                                oldValue.setSelected(true);
                            }
                        }
                    }
                } else {
                    // A ToggleGroup lets the selected button be clicked off, leaving no selection;
                    // reselecting the old toggle keeps one tab active.
                    oldValue.setSelected(true);
                }
            }
        });
        // Every left selection restarts the right pane at its first page and redraws it for the
        // chosen entry; the active tab decides which field receives the user data.
        leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    flag = 0;
                    if (tbMothed.isSelected()) {//做法
                        curMethod = (ProductMethodData) newValue.getUserData();
                        showData();
                    } else {//属性
                        curProperty = (ProductPropertyData) newValue.getUserData();
                        showData();
                    }
                } else {
                    // Keeps one left entry selected when its button is clicked off.
                    oldValue.setSelected(true);
                }

            }
        });
    }

    /**
     * Rebuilds the left list for the active tab without touching position, so the current page
     * stays; with isEnter false, the current entry's button is fired again if it is on that page.
     */
    public void refresh() {
        if (tbMothed.isSelected()) {
            initMothed();
        }
        if (tbPorperty.isSelected()) {
            initPorperty();
        }
    }

    /**
     * Rebuilds the right pane from curMethod or curProperty, starting at flag, and then updates
     * the right pager; with nothing selected the pane stays empty and the pager hides.
     */
    private void showData() {
        flowCellManager.clear();
        productMethodChooseDatas.clear();
        if (tbMothed.isSelected()) {//做法
            if (curMethod != null) {
                // For the sentinel, the choices of every method are joined in sorted method order,
                // skipping null and deleted ones; for example, methods with 3 and 2 live choices
                // give a list of 5.
                if (curMethod == allMethod) {//全部做法
                    ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
                    // Collections.sort reorders the list the manager returned in place, using
                    // ProductMethodData's natural ordering.
                    Collections.sort(methodDatas);
                    for (ProductMethodData productMethodData : methodDatas) {
                        if (productMethodData.getChooseList() != null) {
                            productMethodData.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
                                @Override
                                public void accept(ProductMethodChooseData data) {
                                    if (data != null && data.getIsDelete() == CateTableData.FALSE) {
                                        productMethodChooseDatas.add(data);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    if (curMethod.getChooseList() != null) {
                        curMethod.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
                            @Override
                            public void accept(ProductMethodChooseData data) {
                                if (data != null && data.getIsDelete() == CateTableData.FALSE) {
                                    productMethodChooseDatas.add(data);
                                }
                            }
                        });
                    }
                }
                initDataMethod(productMethodChooseDatas, orderDetailData);
            }
        } else {//属性
            if (curProperty != null) {
                initDataProperty(curProperty, orderDetailData);
            }
        }
        setCenterButton();
    }

    /**
     * Copies the product's properties into propertyDatas and builds the current left page. A null
     * list closes the dialog through onCancel, and the toast shows only if a dialog is attached.
     */
    private void initPorperty() {
        labelName.setText(orderDetailData.getNamePropertyMethod());
        propertyDatas.clear();
        if (orderDetailData.getProductData().getProperties() == null) {
            onCancel();
            if (dialog != null) {
                CateDialogHelper.getInstance().showToastDialog("当前商品属性为空", 1);
            }
            return;
        }
        propertyDatas.addAll(orderDetailData.getProductData().getProperties());
        initPropertyData();
    }

    /**
     * Builds the left page that starts at position: 9 buttons when more entries follow the page,
     * otherwise the rest of the list. Each button shows the name wrapped by getStringLineFeed and
     * carries its ProductPropertyData as user data.
     */
    private void initPropertyData() {
        gdLeft.getChildren().clear();
        leftTBs.clear();
        // With 20 properties, position 0 and position 9 give full pages (9 < 20, 18 < 20), while
        // position 18 takes the else branch and builds 2 buttons.
        if ((this.position + LEFT_MAX_SIZE * LEFT_MAX_SIZE) < propertyDatas.size()) {
            for (int i = position; i < position + LEFT_MAX_SIZE * LEFT_MAX_SIZE; i++) {
                if (propertyDatas.get(i) != null) {
                    ToggleButton propertyTB = new ToggleButton();
                    propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
                    propertyTB.setUserData(propertyDatas.get(i));
                    propertyTB.setToggleGroup(leftGroup);
                    propertyTB.getStyleClass().add("toggle-button-left");
                    // Row and column are both taken relative to position, so each page fills
                    // the visible rows from the top.
                    gdLeft.add(propertyTB, (i - this.position) % LEFT_MAX_SIZE, (i - this.position) / LEFT_MAX_SIZE);
                    leftTBs.add(propertyTB);
                    // Only the first button built after entry fires, which selects it and, through
                    // the left-group listener, renders its choices.
                    if (isEnter) {
                        leftTBs.get(0).fire();
                        isEnter = false;
                    } else {
                        // Because position is a multiple of 9, i % 9 equals i - position, the
                        // index of this button in leftTBs when no null entry was skipped. Firing
                        // it restores the current selection on this page and, through the
                        // listener, resets flag.
                        if (curProperty != null && curProperty == propertyDatas.get(i)) {
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        } else {
            for (int i = position; i < propertyDatas.size(); i++) {
                if (propertyDatas.get(i) != null) {
                    ToggleButton propertyTB = new ToggleButton();
                    propertyTB.setText(getStringLineFeed(propertyDatas.get(i).getPropertyName()));
                    propertyTB.setUserData(propertyDatas.get(i));
                    propertyTB.setToggleGroup(leftGroup);
                    propertyTB.getStyleClass().add("toggle-button-left");
                    gdLeft.add(propertyTB, (i - this.position) % LEFT_MAX_SIZE, (i - this.position) / LEFT_MAX_SIZE);
                    leftTBs.add(propertyTB);
                    if (isEnter) {
                        leftTBs.get(0).fire();
                        isEnter = false;
                    } else {
                        if (curProperty != null && curProperty == propertyDatas.get(i)) {
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        }
        // Shows or hides the left pager and sets its buttons for the page just built.
        setLeftButton();
    }

    /**
     * Loads the store-wide methods, sorted, with allMethod put first on page one; an empty list
     * closes the dialog the same way initPorperty does.
     */
    private void initMothed() {
        labelName.setText(orderDetailData.getNamePropertyMethod());
        mothedDatas.clear();
        if (CateSerializableManager.getInstance().getProductMethodDataList().size() == 0) {
            onCancel();
            if (dialog != null) {
                CateDialogHelper.getInstance().showToastDialog("当前门店做法为空", 1);
            }
            return;
        }
        ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
        Collections.sort(methodDatas);
        mothedDatas.addAll(methodDatas);
        // The sentinel counts toward paging: 8 methods plus the sentinel make 9 entries and fit
        // one page, while 9 methods make 10 and need two.
        mothedDatas.add(0, allMethod);
        initMothedData();
    }

    /**
     * Same page-building rule as initPropertyData, applied to mothedDatas and curMethod.
     */
    private void initMothedData() {
        gdLeft.getChildren().clear();
        leftTBs.clear();
        if ((this.position + LEFT_MAX_SIZE * LEFT_MAX_SIZE) < mothedDatas.size()) {
            for (int i = position; i < position + LEFT_MAX_SIZE * LEFT_MAX_SIZE; i++) {
                if (mothedDatas.get(i) != null) {
                    ToggleButton propertyTB = new ToggleButton();
                    propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
                    propertyTB.setUserData(mothedDatas.get(i));
                    propertyTB.setToggleGroup(leftGroup);
                    propertyTB.getStyleClass().add("toggle-button-left");
                    gdLeft.add(propertyTB, (i - this.position) % LEFT_MAX_SIZE, (i - this.position) / LEFT_MAX_SIZE);
                    leftTBs.add(propertyTB);
                    if (isEnter) {
                        leftTBs.get(0).fire();
                        isEnter = false;
                    } else {
                        if (curMethod != null && curMethod == mothedDatas.get(i)) {
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        } else {
            for (int i = position; i < mothedDatas.size(); i++) {
                if (mothedDatas.get(i) != null) {
                    ToggleButton propertyTB = new ToggleButton();
                    propertyTB.setText(getStringLineFeed(mothedDatas.get(i).getMethodName()));
                    propertyTB.setUserData(mothedDatas.get(i));
                    propertyTB.setToggleGroup(leftGroup);
                    propertyTB.getStyleClass().add("toggle-button-left");
                    gdLeft.add(propertyTB, (i - this.position) % LEFT_MAX_SIZE, (i - this.position) / LEFT_MAX_SIZE);
                    leftTBs.add(propertyTB);
                    if (isEnter) {
                        leftTBs.get(0).fire();
                        isEnter = false;
                    } else {
                        if (curMethod != null && curMethod == mothedDatas.get(i)) {
                            leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
                        }
                    }
                }
            }
        }
        setLeftButton();
    }

    /**
     * Refreshes labelName from orderDetailData without rebuilding either pane.
     */
    public void setPropertyMethodName() {
        labelName.setText(orderDetailData.getNamePropertyMethod());
    }

    /**
     * The pager shows only for more than 9 entries. Right is disabled when the page reaches the
     * end and left on the first page; the label reads current/total, so 20 entries at position 9
     * give 2/3, since 9/9+1 = 2 and (20-1)/9+1 = 3.
     */
    private void setLeftButton() {
        btnLeft.setDisable(false);
        btnRight.setDisable(false);
        if (tbMothed.isSelected()) {
            if (mothedDatas.size() > LEFT_MAX_SIZE * LEFT_MAX_SIZE) {
                setLeft(true);
                // At position 18 with 20 entries, 18 + 9 = 27 >= 20, so btnRight is disabled.
                if ((position + LEFT_MAX_SIZE * LEFT_MAX_SIZE) >= mothedDatas.size()) {
                    btnRight.setDisable(true);
                }
                if ((position - LEFT_MAX_SIZE * LEFT_MAX_SIZE) < 0) {
                    btnLeft.setDisable(true);
                }
                labelLeftPages.setText(String.format("%d/%d", position / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (mothedDatas.size() - 1) / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1));
            } else {
                setLeft(false);
            }
        } else {
            if (propertyDatas.size() > LEFT_MAX_SIZE * LEFT_MAX_SIZE) {
                setLeft(true);
                if ((position + LEFT_MAX_SIZE * LEFT_MAX_SIZE) >= propertyDatas.size()) {
                    btnRight.setDisable(true);
                }
                if ((position - LEFT_MAX_SIZE * LEFT_MAX_SIZE) < 0) {
                    btnLeft.setDisable(true);
                }
                labelLeftPages.setText(String.format("%d/%d", position / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (propertyDatas.size() - 1) / (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1));
            } else {
                setLeft(false);
            }
        }
    }

    /**
     * Shows or hides both left pager buttons and the page label together.
     */
    private void setLeft(boolean isExist) {
        btnLeft.setVisible(isExist);
        btnRight.setVisible(isExist);
        labelLeftPages.setVisible(isExist);
    }

    /**
     * Moves back one left page, clamping at 0, and rebuilds it. isEnter is false here, so the
     * current entry is selected again only if it is on the new page.
     */
    @FXML
    public void onLeftLeft() {
        if (tbMothed.isSelected()) {
            if ((position - LEFT_MAX_SIZE * LEFT_MAX_SIZE) < 0) {
                position = 0;
                initMothedData();
            } else {
                position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
                initMothedData();
            }
        } else {
            if ((position - LEFT_MAX_SIZE * LEFT_MAX_SIZE) < 0) {
                position = 0;
                initPropertyData();
            } else {
                position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
                initPropertyData();
            }
        }
        setLeftButton();
    }

    /**
     * Advances one page without a bound check; it relies on setLeftButton having disabled btnRight
     * on the last page.
     */
    @FXML
    public void onLeftRight() {
        if (tbMothed.isSelected()) {
            position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
            initMothedData();
        } else {
            position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
            initPropertyData();
        }
        setLeftButton();
    }

    /**
     * The right pager shows only for more than 20 choices. With 45 method choices there are 45/20
     * + 1 = 3 pages because 45 % 20 = 5; at flag 20 right stays enabled (41 > 45 is false), and at
     * flag 40 it is disabled (61 > 45).
     */
    private void setCenterButton() {
        btnCenterLeft.setDisable(false);
        btnCenterRight.setDisable(false);
        int page = 0;
        if (tbMothed.isSelected()) {
            if (curMethod != null && productMethodChooseDatas.size() > DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) {
                setCenter(true);
                if ((flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) + 1 > productMethodChooseDatas.size()) {
                    btnCenterRight.setDisable(true);
                }
                if ((flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < 0) {
                    btnCenterLeft.setDisable(true);
                }
                // With exactly 40 choices the remainder is 0, so the count is 40/20 = 2, and flag
                // 20 already disables right since 41 > 40.
                if ((productMethodChooseDatas.size() % (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) != 0) {
                    page = (productMethodChooseDatas.size() / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) + 1;
                } else {
                    page = productMethodChooseDatas.size() / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE);
                }
                labelCenterPages.setText(String.format("%d/%d", flag / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) + 1, page));
            } else {
                setCenter(false);
            }
        } else {
            // The property pager counts the choices of curProperty that the pane actually shows.
            if (curProperty != null && curProperty.getChooseList().size() > DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) {
                setCenter(true);
                if ((flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) + 1 > curProperty.getChooseList().size()) {
                    btnCenterRight.setDisable(true);
                }
                if ((flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < 0) {
                    btnCenterLeft.setDisable(true);
                }
                // Same page count as the method branch, with the zero-remainder test written the
                // other way round.
                if ((curProperty.getChooseList().size() % (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) == 0) {
                    page = curProperty.getChooseList().size() / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE);
                } else {
                    page = (curProperty.getChooseList().size() / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)) + 1;
                }
                labelCenterPages.setText(String.format("%d/%d", flag / (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) + 1, page));
            } else {
                setCenter(false);
            }
        }
    }

    /**
     * Shows or hides both right pager buttons and the page label together.
     */
    private void setCenter(boolean isExist) {
        btnCenterLeft.setVisible(isExist);
        btnCenterRight.setVisible(isExist);
        labelCenterPages.setVisible(isExist);
    }

    /**
     * Moves back one right page, clamped at 0, and redraws through showData, which also refreshes
     * the pager.
     */
    @FXML
    public void onCenterLeft() {
        if ((flag - DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < 0) {
            flag = 0;
            showData();
        } else {
            flag -= DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE;
            showData();
        }
        setCenterButton();
    }

    /**
     * Advances 20 choices; like onLeftRight, it relies on the disabled btnCenterRight for the
     * upper bound.
     */
    @FXML
    public void onCenterRight() {
        flag += DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE;
        showData();
        setCenterButton();
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Notifies the listener and closes the dialog; without a listener the button does nothing.
     */
    @FXML
    public void onConfirm() {
        if (listener != null) {
            listener.onPropertyMothedConfrim();
            dialog.close();
        }
    }

    /**
     * Acts only when a dialog is attached and then calls the listener, so it expects a listener
     * whenever a dialog is set. initPorperty and initMothed also call it when there is nothing to
     * show.
     */
    @FXML
    public void onCancel() {
        if (dialog != null) {
            listener.onPropertyMothedCancel();
            dialog.close();
        }
    }

    public void setPropertyMothedListener(PropertyMothedListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the dialog's owner: confirm comes from onConfirm and cancel from onCancel,
     * each just before the dialog closes.
     */
    public interface PropertyMothedListener {
        void onPropertyMothedConfrim();

        void onPropertyMothedCancel();
    }

    /**
     * Wraps a name into lines of four characters for the left buttons. For "ABCDEFGHIJ" the first
     * insert makes the length 11 and index 9 falls after the first break, giving ABCD, EFGH, IJ;
     * the rest of a longer name stays on the third line. An 8-character name gets its second break
     * at the very end, and a null name throws from the StringBuffer constructor.
     */
    private String getStringLineFeed(String name) {
        StringBuffer name2 = new StringBuffer(name);
        if (name2.length() > 4) {
            name2.insert(4, "\n"); // 括号中第一个参数表示插入的位置，第二个参数表示插入的内容 
        }
        if (name2.length() > 8) {
            name2.insert(9, "\n"); // 括号中第一个参数表示插入的位置，第二个参数表示插入的内容 
        }
        return name2.toString();
    }

    /**
     * Redraws the current right page for curProductPropertyData, which only the two-argument
     * overload sets, so it needs a property to have been rendered first. It passes the product's
     * own entry from findOrderDetailPropertyData, not the order line's existing entry or a clone,
     * and leaves labelTips as it is.
     */
    public void initDataProperty() {
        flowCellManager.clear();
        cellGroupIndex = 0;
        PropertyMethodDialogCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        if (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < curProductPropertyData.getChooseList().size()) {
            for (int i = flag; i < (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)); i++) {
                if (curProductPropertyData.getChooseList().get(i) != null) {
                    flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(curProductPropertyData.getChooseList().get(i).getChooseId()), new Object[]{propertyCellGroup, orderDetailData});
                }
            }
        } else {
            for (int i = flag; i < curProductPropertyData.getChooseList().size(); i++) {
                if (curProductPropertyData.getChooseList().get(i) != null) {
                    flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(curProductPropertyData.getChooseList().get(i).getChooseId()), new Object[]{propertyCellGroup, orderDetailData});
                }
            }
        }
    }

    public PackageGroupData getCurPackageGroup() {
        return curPackageGroup;
    }

    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }


    // 做法布局
    private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {
        // Hides labelTips and, with setManaged(false), removes it from layout, so the method pane
        // has no header row.
        labelTips.setManaged(false);
        labelTips.setVisible(false);
        flowCellManager.clear();
        cellGroupIndex = 0;
        // Nothing is drawn for an empty list or a missing order line; flowCellManager has already
        // been cleared.
        if (methodChooseDatas.size() > 0 && orderDetailData != null) {
            // Only one group is requested per render, so the pooled group at index 0 is reused and
            // given the method type each time.
            PropertyMethodDialogCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
            propertyCellGroup.setType(TYPE_METHOD);
            // Window of at most 20 choices from flag: with 45 choices, flag 40 takes the else
            // branch and draws indices 40 to 44.
            if (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < methodChooseDatas.size()) {
                for (int i = flag; i < (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)); i++) {
                    boolean isContain = false;
                    OrderDetailMethodData addData = null;
                    // A choice already on the order line is shown with the order line's own
                    // OrderDetailMethodData, so its current state appears in the cell; the first
                    // entry with an equal chooseId wins.
                    for (OrderDetailMethodData data : orderDetailData.getMethodDataList()){
                        if (methodChooseDatas.get(i).getChooseId() == data.getChooseId()){
                            addData = data;
                            isContain = true;
                            break;
                        }
                    }
                    // Otherwise the cell gets a clone of the store's template from
                    // CateSerializableManager rather than the template itself; if there is no
                    // template or cloning fails, addData receives null.
                    if(!isContain){
                        if (methodChooseDatas.get(i) != null && CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()) != null){
                            try {
                                addData = CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()).clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    flowCellManager.addData(addData, new Object[]{propertyCellGroup, orderDetailData});
                }
            } else {
                for (int i = flag; i < methodChooseDatas.size(); i++) {
                    boolean isContain = false;
                    OrderDetailMethodData addData = null;
                    for (OrderDetailMethodData data : orderDetailData.getMethodDataList()){
                        if (methodChooseDatas.get(i).getChooseId() == data.getChooseId()){
                            addData = data;
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain){
                        if (methodChooseDatas.get(i) != null && CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()) != null){
                            try {
                                addData = CateSerializableManager.getInstance().findOrderDetailMethodData(methodChooseDatas.get(i).getChooseId()).clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    flowCellManager.addData(addData, new Object[]{propertyCellGroup, orderDetailData});
                }
            }
        }
    }

    // 属性布局
    private void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
        // setManaged(true) gives back the layout space that initDataMethod removed; the tip shows
        // the property name, its max and its min.
        labelTips.setManaged(true);
        labelTips.setVisible(true);
        labelTips.setText(String.format("%s:(最多可选 %s项，必选 %s项)", productPropertyData.getPropertyName(), productPropertyData.getMax(), productPropertyData.getMin()));
        flowCellManager.clear();
        cellGroupIndex = 0;
        // Stored so that the public getter and the no-argument initDataProperty refer to this same
        // property.
        curProductPropertyData = productPropertyData;
        PropertyMethodDialogCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        // The shared group gets this property's min and max, overwriting what an earlier render
        // set.
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);
        if (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE) < productPropertyData.getChooseList().size()) {
            for (int i = flag; i < (flag + (DATA_HEIGHT_MAX_SIZE * DATA_WIDTH_MAX_SIZE)); i++) {
                // Null choices are skipped, so a page that holds nulls draws fewer than 20 cells.
                if (productPropertyData.getChooseList().get(i) != null) {
                    boolean isContain = false;
                    OrderDetailPropertyData addData = null;
                    // Same lookup as the method pane: the order line's existing
                    // OrderDetailPropertyData first, else a clone of the product's entry, else
                    // null.
                    for (OrderDetailPropertyData data : orderDetailData.getPropertyDataList()){
                        if (productPropertyData.getChooseList().get(i).getChooseId() == data.getChooseId()){
                            addData = data;
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain){
                        if (orderDetailData.getProductData() != null && orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()) != null){
                            try {
                                addData = orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()).clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    flowCellManager.addData(addData, new Object[]{propertyCellGroup, orderDetailData});
                }
            }
        } else {
            for (int i = flag; i < productPropertyData.getChooseList().size(); i++) {
                if (productPropertyData.getChooseList().get(i) != null) {
                    boolean isContain = false;
                    OrderDetailPropertyData addData = null;
                    for (OrderDetailPropertyData data : orderDetailData.getPropertyDataList()){
                        if (productPropertyData.getChooseList().get(i).getChooseId() == data.getChooseId()){
                            addData = data;
                            isContain = true;
                            break;
                        }
                    }
                    if(!isContain){
                        if (orderDetailData.getProductData() != null && orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()) != null){
                            try {
                                addData = orderDetailData.getProductData().findOrderDetailPropertyData(productPropertyData.getChooseList().get(i).getChooseId()).clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    flowCellManager.addData(addData, new Object[]{propertyCellGroup, orderDetailData});
                }
            }
        }
    }

    /**
     * Returns the pooled group at cellGroupIndex, creating and appending one when the index equals
     * the pool size. A larger index would fail in ArrayList.get, so indices must be requested in
     * order from 0.
     */
    private PropertyMethodDialogCellNewGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        PropertyMethodDialogCellNewGroup propertyMethodCellGroup;
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodDialogCellNewGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
        }
        return propertyMethodCellGroup;
    }

}
