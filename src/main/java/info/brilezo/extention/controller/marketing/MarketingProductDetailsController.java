/*
 * Lists flash-sale purchase records for one product picked on the main marketing pane, filtered by
 * toggle buttons or by an order number. onCreate registers an item-check listener with
 * MainMarketingController; each pick fills the product, status and activity labels from the
 * manager's hash maps and loads the records. The toggle group's user data holds the current
 * verification filter, copied from the selected button; tbRefunded has no such data and instead
 * switches to the refund query, leaving the stored filter untouched. onStart selects tbAll, which
 * through the group listener stores that button's filter.
 */
package info.brilezo.extention.controller.marketing;

import info.brilezo.extention.controller.dialog.MarketingScanFoundOrderController;
import info.brilezo.extention.controller.main.MainMarketingController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * 产品销售
 */
public class MarketingProductDetailsController extends BrilezoController {
    public static String PANE_NAME = "marketing/marketing_product_details";
    @FXML
    private javafx.scene.control.ToggleButton tbAll;
    @FXML
    private javafx.scene.control.ToggleButton tbUnDestroy;
    @FXML
    private javafx.scene.control.ToggleButton tbDestroyed;
    @FXML
    private javafx.scene.control.ToggleButton tbRefunded;
    /**
     * Created here, not in FXML, so the four buttons act as one exclusive choice; its user data
     * carries the active filter.
     */
    private ToggleGroup group;

    @FXML
    private ListView<MarketSecondKillRecordData> listViewProductDetails;
    private ObservableList<MarketSecondKillRecordData> obProductDatas;

    /**
     * Set only by the item-check listener; the toggle listener skips reloading while it is still
     * null.
     */
    private MarketSecondKillProductData item;

    @FXML
    private Label labelProduct;
    @FXML
    private Label labelActivityStatus;
    @FXML
    private Label labelActivityName;
    /**
     * Original label text kept as a format pattern, so each product name is put into the original
     * text and not into the previous result.
     */
    private String labelProductText;

    @FXML
    private TextField textFieldOrderNum;
    private CateSerializableManager cateSer;

    @Override
    protected void onCreate() {
        cateSer = CateSerializableManager.getInstance();
        group = new ToggleGroup();
        tbAll.setToggleGroup(group);
        tbUnDestroy.setToggleGroup(group);
        tbDestroyed.setToggleGroup(group);
        tbRefunded.setToggleGroup(group);
        // These strings are what getDataByVerify receives as its condition; tbRefunded gets no
        // user data.
        tbAll.setUserData("%");
        tbUnDestroy.setUserData(String.valueOf(0));
        tbDestroyed.setUserData(String.valueOf(1));
        labelProductText = labelProduct.getText();
        BrilezoController.getController(MainMarketingController.class).setOnItemCheckListener(new MainMarketingController.ItemCheckListener() {
            @Override
            public void onClick(MarketSecondKillProductData marketSecondKillProductData) {
                item = marketSecondKillProductData;
                // Looks up the product by the record's productId and formats its name into the
                // stored pattern.
                labelProduct.setText(String.format(labelProductText, cateSer.getProductDataHashMap().get(item.getProductId()).getName()));

                //判断当前产品的活动状态
                if (cateSer.getMarketSecondKillActivityDataHashMap().get(item.getActivityId()).getStatus()
                        == 1) {
                    labelActivityStatus.setText("抢购中");
                    // Adds one style class and removes the other, so moving between products never
                    // leaves both classes on the label.
                    labelActivityStatus.getStyleClass().add("label-buy-status-doing");
                    labelActivityStatus.getStyleClass().removeAll("label-buy-status-stop");
                } else {
                    labelActivityStatus.setText("停止抢购");
                    labelActivityStatus.getStyleClass().add("label-buy-status-stop");
                    labelActivityStatus.getStyleClass().removeAll("label-buy-status-doing");
                }
                labelActivityName.setText(cateSer.getMarketSecondKillActivityDataHashMap().get(item.getActivityId()).getActivityName());
                setMarketProductDetails(marketSecondKillProductData);
            }
        });
    }

    /**
     * Chooses the query by the refund button alone; the stored verification filter applies only
     * when refund is not selected.
     */
    private void setMarketProductDetails(MarketSecondKillProductData marketSecondKillProductData) {
        //清空列表
        listViewProductDetails.getItems().clear();

        //如果退款按钮被选中
        if (tbRefunded.isSelected()) {
            obProductDatas = FXCollections.observableArrayList(MarketSecondKillRecordData.getDataIsRefund(marketSecondKillProductData.getActivityId(), marketSecondKillProductData.getId()));
        } else {
            // Relies on the group listener having stored a button's user data, as happens when
            // tbAll is selected in onStart.
            obProductDatas = FXCollections.observableArrayList(MarketSecondKillRecordData.getDataByVerify(marketSecondKillProductData.getActivityId(), marketSecondKillProductData.getId()
                    , group.getUserData().toString()));
        }

        listViewProductDetails.setItems(obProductDatas);
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // Example: tbDestroyed stores "1"; then tbRefunded keeps "1" while the refund
                    // query runs; then tbAll stores "%".
                    if (newValue != tbRefunded)//退款按钮不进行分类，其他按钮记录其核销状态作为查询条件
                        group.setUserData(newValue.getUserData());
                    //直接调用方法设置数据
                    if (item != null)
                        setMarketProductDetails(item);
                } else {
                    // A null value means the selected button was clicked again and deselected;
                    // re-selecting it keeps exactly one filter active.
                    oldValue.setSelected(true);
                }
            }
        });

        listViewProductDetails.setCellFactory(BrilezoListCell.forListView(MarketSecondKillRecordData.class, "listcell/marketing_product_details_list_cell"));
    }

    /**
     * Selecting tbAll fires the group listener, which stores its filter before any non-refund
     * query needs it.
     */
    protected void onStart() {
        tbAll.setSelected(true);
    }

    @FXML
    public void onBack() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    public void onFound() {
        // Opens the order-lookup dialog registered under that pane name.
        CateDialogHelper.getInstance().loadDialogDataUrl(MarketingScanFoundOrderController.PANE_NAME).show();
    }

    @FXML
    public void onSearch() {
        // Empty input only shows a toast; the list is left as it was.
        if (textFieldOrderNum.getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入订单号", 1);
        } else {
            // Runs the order query once to test for results and again to fill the list; with no
            // match the previous list stays shown.
            if (MarketSecondKillRecordData.getDataByOrder(item.getActivityId(), item.getId(), textFieldOrderNum.getText()).size() < 1) {
                CateDialogHelper.getInstance().showToastDialog("查询结果为空，请重新输入订单号查询！", 1);
            } else {
                obProductDatas = FXCollections.observableArrayList(MarketSecondKillRecordData.getDataByOrder(item.getActivityId(), item.getId(), textFieldOrderNum.getText()));
                listViewProductDetails.setItems(obProductDatas);
            }
        }
        // Clears the field in every branch, including after an empty or unmatched search.
        textFieldOrderNum.setText("");
    }
}
