/*
 * Shows one option group of the property/method dialog: a property group, a method group or a
 * package group, chosen by PMPData.getType(). initView sets the title and tips, decides whether
 * the paging buttons appear, then calls the matching initData method. That method clears the flow
 * pane and adds one flow cell per choice. A choice appears as the order line's existing entry when
 * one has the same choose id, otherwise as a default entry. Property and method groups page four
 * choices at a time via position, and cell groups are pooled and reused by index.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.flowcell.PropertyMethodDialogCellGroup;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.PackageDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class PropertyMethodDialogListCellController implements BrilezoListCellController<PMPData> {

    /**
     * Page size for property and method groups. A group with more choices than this shows the
     * paging buttons.
     */
    private static final int COUNT_MAX_SIZE = 4;

    /**
     * Compared against PMPData.getType() when drawing, and against typeName in the is...Pane
     * checks.
     */
    public static final int TYPE_PROPERTY = 1, TYPE_METHOD = 2, TYPE_PACKAGE = 3;

    public static final String PANE_NAME = "listcell/property_method_dialog_list_cell";

    /**
     * Builds the flow cells in flowContent from the named FXML. clear() empties it before each
     * redraw.
     */
    private BrilezoFlowCellManager<CateTableData> flowCellManager;

    /**
     * Pool of cell groups addressed by cellGroupIndex; see getPropertyMethodFlowCellGroup.
     */
    private ArrayList<PropertyMethodDialogCellGroup> propertyMethodCellGroups;
    private int cellGroupIndex = 0;
    /**
     * Changed only through setTypeName. initView never sets it, so the is...Pane checks reflect
     * whatever the caller last set.
     */
    private int typeName;
    private ProductPropertyData curProductPropertyData;
    private PackageGroupData curPackageGroup;
    private OrderDetailData curOrderDetailData;

    @FXML
    private Label groupTitle;
    @FXML
    private Label groupTips;
    @FXML
    private FlowPane flowContent;

    @FXML
    private Button btnPageUp, btnPageDown;

    /**
     * Index of the first choice on the current page. It is reset in initView, so a recycled cell
     * starts again from the first page.
     */
    private int position = 0;

    /**
     * Runs after FXML injection, so flowContent exists when the manager is built. initView relies
     * on both fields already being set.
     */
    public void initialize(URL location, ResourceBundle resources) {
        flowCellManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/property_method_dialog_flow_cell");
        propertyMethodCellGroups = new ArrayList<>();
    }

    @Override
    public void initView(int index, PMPData data, boolean isSelected) {
        position = 0;
        if (data.getType() == TYPE_PROPERTY) {
            groupTitle.setText(String.format("%s:", data.getPropertyData().getPropertyName()));
            groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPropertyData().getMax(), data.getPropertyData().getMin()));
            // Example: 4 choices hide the buttons, while 5 show them.
            if (data.getPropertyData().getChooseList().size() <= COUNT_MAX_SIZE) {
                setButton(false);
            } else {
                setButton(true);
            }
            initDataProperty(data.getPropertyData(), data.getOrderDetailData());
        } else if (data.getType() == TYPE_METHOD){
            groupTitle.setText(String.format("%s:", data.getMethodyData().getMethodName()));
            groupTips.setText("");
            if (data.getMethodyData().getChooseList().size() <= COUNT_MAX_SIZE) {
                setButton(false);
            } else {
                setButton(true);
            }
            initDataMethod(data.getMethodyData(), data.getOrderDetailData());
        } else {
            groupTitle.setText(data.getPackageData().getTitle());
            if (data.getPackageData().getType() == 1) {
                groupTips.setText(String.format("（固定套餐）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
            } else {
                groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
            }
            // Package groups always show every detail at once. Paging is hidden, and neither
            // button handler has a branch for this type.
            setButton(false);
            initDataPackage(data.getPackageData(), data.getOrderDetailData());
        }

        // page through the choices COUNT_MAX_SIZE at a time
        btnPageUp.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Steps back one page. Because position moves only in page-size steps from 0, the
                // guard keeps it from going negative.
                if (position > 0) {
                    position = position - COUNT_MAX_SIZE;
                    if (data.getType() == TYPE_PROPERTY) {
                    initDataProperty(data.getPropertyData(), data.getOrderDetailData());
                    } else if (data.getType() == TYPE_METHOD){
                        initDataMethod(data.getMethodyData(), data.getOrderDetailData());
                    }
                }
            }
        });

        // setOnAction replaces the previous handler, so a reused cell's buttons always act on the
        // data from its latest initView call.
        btnPageDown.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (data.getType() == TYPE_PROPERTY) {
                    // Advances only when at least one choice lies past the current page. With 9
                    // choices, position goes 0, 4, 8 and then stops, because 8 + 4 is not below 9.
                    if (position + COUNT_MAX_SIZE < data.getPropertyData().getChooseList().size()) {
                        position = position + COUNT_MAX_SIZE;
                        initDataProperty(data.getPropertyData(), data.getOrderDetailData());
                    }
                } else if (data.getType() == TYPE_METHOD){
                    if (position + COUNT_MAX_SIZE < data.getMethodyData().getChooseList().size()) {
                        position = position + COUNT_MAX_SIZE;
                        initDataMethod(data.getMethodyData(), data.getOrderDetailData());
                    }
                }

            }
        });
    }

    /**
     * Setting managed to false also removes the buttons from layout, so hidden buttons take no
     * space.
     */
    private void setButton(boolean isShow) {
        btnPageDown.setManaged(isShow);
        btnPageDown.setVisible(isShow);
        btnPageUp.setManaged(isShow);
        btnPageUp.setVisible(isShow);
    }

    /**
     * Redraws the current page of a property group and saves the group and order line for the
     * no-argument overload. The whole page shares a single cell group, which carries the group's
     * min and max.
     */
    public void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
        flowCellManager.clear();
        cellGroupIndex = 0;
        curProductPropertyData = productPropertyData;
        curOrderDetailData = orderDetailData;

        PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        btnPageDown.setDisable(false);
        btnPageUp.setDisable(false);

        // Adds a full page when more choices follow it, otherwise only the rest. With 6 choices
        // and position 4, only indexes 4 and 5 are added.
        if (position + COUNT_MAX_SIZE < productPropertyData.getChooseList().size()) {
            for (int i = position; i < position + COUNT_MAX_SIZE; ++i) {
                addPropertyData2FlowCell(productPropertyData.getChooseList().get(i), propertyCellGroup, orderDetailData);
            }
        } else{
            for (int i = position; i < productPropertyData.getChooseList().size(); ++i) {
                addPropertyData2FlowCell(productPropertyData.getChooseList().get(i), propertyCellGroup, orderDetailData);
            }
        }


        // Page down is disabled once this page reaches the last choice: 6 choices at position 4
        // gives 9 > 6. Page up is disabled on the first page, where position is below the page
        // size.
        if (position + COUNT_MAX_SIZE + 1 > productPropertyData.getChooseList().size()) {
            btnPageDown.setDisable(true);
        }

        if (position - COUNT_MAX_SIZE < 0) {
            btnPageUp.setDisable(true);
        }
    }

    /**
     * Searches the order line's chosen properties by choose id. The first match is shown as it is,
     * so it keeps the order's current state. Without a match, the product supplies its entry for
     * that id.
     */
    private void addPropertyData2FlowCell(ProductPropertyChooseData chooseData, PropertyMethodDialogCellGroup propertyCellGroup, OrderDetailData orderDetailData) {
        boolean isContain = false;
        OrderDetailPropertyData addData = null;
        for (OrderDetailPropertyData data : orderDetailData.getPropertyDataList()) {
            if (chooseData.getChooseId() == data.getChooseId()) {
                addData = data;
                isContain = true;
                break;
            }
        }

        if (isContain) {
            flowCellManager.addData(addData, propertyCellGroup, orderDetailData);
        } else {
            flowCellManager.addData(orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()), propertyCellGroup, orderDetailData);
        }
    }

    /**
     * Same as the two-argument version, but it reuses the group and order line saved by that
     * version's last call and does not change them. It therefore needs that call to have run
     * first.
     */
    public void initDataProperty() {
        flowCellManager.clear();
        cellGroupIndex = 0;

        PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
        propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
        propertyCellGroup.setType(TYPE_PROPERTY);

        btnPageDown.setDisable(false);
        btnPageUp.setDisable(false);

        if (position + COUNT_MAX_SIZE < curProductPropertyData.getChooseList().size()) {
            for (int i = position; i < position + COUNT_MAX_SIZE; ++i) {
                addPropertyData2FlowCell(curProductPropertyData.getChooseList().get(i), propertyCellGroup, curOrderDetailData);
            }
        } else{
            for (int i = position; i < curProductPropertyData.getChooseList().size(); ++i) {
                addPropertyData2FlowCell(curProductPropertyData.getChooseList().get(i), propertyCellGroup, curOrderDetailData);
            }
        }


        if (position + COUNT_MAX_SIZE + 1 > curProductPropertyData.getChooseList().size()) {
            btnPageDown.setDisable(true);
        }

        if (position - COUNT_MAX_SIZE < 0) {
            btnPageUp.setDisable(true);
        }
    }

    /**
     * Unlike the property version, this one saves neither argument. A null method group or order
     * line leaves the pane empty without touching the buttons.
     */
    public void initDataMethod(ProductMethodData productMethodData, OrderDetailData orderDetailData) {
        flowCellManager.clear();
        cellGroupIndex = 0;

        if (productMethodData != null && orderDetailData != null) {
            PropertyMethodDialogCellGroup methodCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
            methodCellGroup.setType(TYPE_METHOD);

            if (productMethodData.getChooseList() != null) {
                btnPageDown.setDisable(false);
                btnPageUp.setDisable(false);
                if (position + COUNT_MAX_SIZE < productMethodData.getChooseList().size()) {
                    for (int i = position; i < position + COUNT_MAX_SIZE; ++i) {
                        addMethodData2FlowCell(productMethodData.getChooseList().get(i), methodCellGroup, orderDetailData);
                    }
                } else{
                    for (int i = position; i < productMethodData.getChooseList().size(); ++i) {
                        addMethodData2FlowCell(productMethodData.getChooseList().get(i), methodCellGroup, orderDetailData);
                    }
                }
                if (position + COUNT_MAX_SIZE + 1 > productMethodData.getChooseList().size()) {
                    btnPageDown.setDisable(true);
                }

                if (position - COUNT_MAX_SIZE < 0) {
                    btnPageUp.setDisable(true);
                }
            }
        }
    }

    /**
     * Works like addPropertyData2FlowCell, but an unselected method choice is looked up in
     * CateSerializableManager instead of on the product.
     */
    private void addMethodData2FlowCell(ProductMethodChooseData chooseData, PropertyMethodDialogCellGroup methodCellGroup, OrderDetailData orderDetailData) {
        boolean isContain = false;
        OrderDetailMethodData addData = null;
        for (OrderDetailMethodData data : orderDetailData.getMethodDataList()) {
            if (chooseData.getChooseId() == data.getChooseId()) {
                addData = data;
                isContain = true;
                break;
            }
        }

        if (isContain) {
            flowCellManager.addData(addData, methodCellGroup, orderDetailData);
        } else {
            flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(chooseData.getChooseId()), methodCellGroup, orderDetailData);
        }
    }

    /**
     * Package groups get one cell group per shown detail rather than one per page, and they are
     * never paged.
     */
    public void initDataPackage(PackageGroupData packageGroup, OrderDetailData orderDetailData) {
        curPackageGroup = packageGroup;
        curOrderDetailData = orderDetailData;
        flowCellManager.clear();
        cellGroupIndex = 0;

        if (packageGroup.getType() == 1) {
            // fixed package: show the order's details that belong to this group
            for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
                for (PackageDetailData pacDetail : packageGroup.getDetailList()) {
                    // Order details are matched to the group's details by id. The break adds each
                    // order detail at most once, and order details outside this group are skipped.
                    // Fixed entries get min and max 0.
                    if (pacDetail.getId() == data.getChooseId()) {
                        PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
                        propertyCellGroup.setType(TYPE_PACKAGE);
                        propertyCellGroup.setMin(0);
                        propertyCellGroup.setMax(0);
                        flowCellManager.addData(data, propertyCellGroup, orderDetailData);
                        break;
                    }
                }
            }
        } else {
            // Any other package type lists every detail of the group. It prefers the order's
            // existing detail with the same choose id.
            for (PackageDetailData chooseData : packageGroup.getDetailList()) {
                boolean isContain = false;
                OrderDetailData addData = null;
                for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
                    if (chooseData.getId() == data.getChooseId()) {
                        addData = data;
                        isContain = true;
                        break;
                    }
                }

                // An unselected detail is copied from the product's template order detail. The
                // template's property entries are cloned one by one into the copy's list. A
                // missing template leaves addData null, and the detail is then skipped.
                if (!isContain) {
                    try {
                        ProductData productData = CateSerializableManager.getInstance().getProductDataHashMap().get(packageGroup.getProductId());
                        OrderDetailData data = productData.getPackageOrderDetailMap().get(chooseData.getId());
                        if (data != null) {
                            addData = data.clone();
                            addData.getPropertyDataList().clear();
                            for (OrderDetailPropertyData addChildPropertyData : data.getPropertyDataList()) {
                                addData.getPropertyDataList().add(addChildPropertyData.clone());
                            }
                        }
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                if (addData != null) {
                    PropertyMethodDialogCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
                    propertyCellGroup.setType(TYPE_PACKAGE);
                    propertyCellGroup.setMin(packageGroup.getMin());
                    propertyCellGroup.setMax(packageGroup.getMax());
                    flowCellManager.addData(addData, propertyCellGroup, orderDetailData);
                }
            }
        }
    }

    /**
     * Returns the pooled group at this index, creating one when the index equals the pool size.
     * Callers start at 0 and count up by one, so the index never skips past the end. The pool only
     * grows, and a reused group keeps the type, min and max last set on it.
     */
    private PropertyMethodDialogCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
        PropertyMethodDialogCellGroup propertyMethodCellGroup;
        if (propertyMethodCellGroups.size() == cellGroupIndex) {
            propertyMethodCellGroup = new PropertyMethodDialogCellGroup(this);
            propertyMethodCellGroups.add(propertyMethodCellGroup);
        } else {
            propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
        }

        return propertyMethodCellGroup;
    }

    public int getTypeName() {
        return typeName;
    }

    public void setTypeName(int typeName) {
        this.typeName = typeName;
    }

    /**
     * True only when setTypeName was last given TYPE_PROPERTY. The two checks below work the same
     * way for their own types.
     */
    public boolean isPropertyPane() {
        if(typeName == TYPE_PROPERTY){
            return true;
        }
        return false;
    }

    public boolean isMethodPane() {
        if(typeName == TYPE_METHOD){
            return true;
        }
        return false;
    }

    public boolean isPackagePane() {
        if(typeName == TYPE_PACKAGE){
            return true;
        }
        return false;
    }

    /**
     * Set only by initDataPackage. If the cell is later reused for another type, this still holds
     * the last package group shown.
     */
    public PackageGroupData getCurPackageGroup() {
        return curPackageGroup;
    }

    /**
     * Set only by the two-argument initDataProperty.
     */
    public ProductPropertyData getCurProductPropertyData() {
        return curProductPropertyData;
    }
}
