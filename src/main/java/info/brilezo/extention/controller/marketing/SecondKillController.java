/*
 * Shows flash-sale activities in one list and, for the selected activity, its sale products that
 * still have a product record. onCreate sets the two cell factories; onControl adds the selection
 * listener and then fills the activity list, whose initial selection loads the first product list.
 * currActityData keeps the last selected activity so a reload of the activity list can re-select
 * it.
 */
package info.brilezo.extention.controller.marketing;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketSecondKillActivityData;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * 秒杀活动控制器
 */
public class SecondKillController extends BrilezoController {
    public static final String PANE_NAME = "marketing/second_kill";
    //活动列表
    @FXML
    private ListView<MarketSecondKillActivityData> listViewActivity;
    /**
     * Replaced by a new observable list on every activity reload.
     */
    private ObservableList<MarketSecondKillActivityData> obEventDatas;

    @FXML
    private ListView<MarketSecondKillProductData> listViewProductDetails;
    private ObservableList<MarketSecondKillProductData> obEventDetails;

    /**
     * Last non-null selected activity; unchanged when the selection is cleared, so
     * setMarketActivityList can restore it.
     */
    private MarketSecondKillActivityData currActityData;
    /**
     * Reused buffer, cleared and refilled per activity, then copied into a new observable list for
     * the view.
     */
    private ArrayList<MarketSecondKillProductData> killProductDatas;

    private CateSerializableManager cateSer;

    @Override
    protected void onCreate() {
        cateSer = CateSerializableManager.getInstance();
        killProductDatas = new ArrayList<>();
        listViewActivity.setCellFactory(BrilezoListCell.forListView(MarketSecondKillActivityData.class, "listcell/marketing_event_list_cell"));
        listViewProductDetails.setCellFactory(BrilezoListCell.forListView(MarketSecondKillProductData.class, "listcell/marketing_event_details_list_cell"));
    }

    @Override
    protected void onControl() {
        //活动列表
        listViewActivity.getSelectionModel().selectedItemProperty().addListener(new javafx.beans.value.ChangeListener<MarketSecondKillActivityData>() {
            @Override
            public void changed(ObservableValue<? extends MarketSecondKillActivityData> observable, MarketSecondKillActivityData oldValue, MarketSecondKillActivityData newValue) {
                // Null arrives when the items are cleared on reload; ignoring it keeps the shown
                // products and remembered activity.
                if (newValue != null) {
                    currActityData = newValue;
                    setMarketProductList(newValue.getId());
                }

            }
        });

        // Called after the listener is added so the selection made inside triggers the first
        // product load.
        setMarketActivityList();

    }

    private void setMarketActivityList() {
        //清空列表
        listViewActivity.getItems().clear();
        //重新填充活动列表
        obEventDatas = FXCollections.observableArrayList(CateAppManager.getInstance().
                getRestaurantWorker().changeHashMaP2ArrayList(cateSer.getMarketSecondKillActivityDataHashMap()));
        listViewActivity.setItems(obEventDatas);
        //恢复之前选中的活动
        if (currActityData != null) {
            // Restores the user's activity by matching it against the freshly built items.
            listViewActivity.getSelectionModel().select(currActityData);
        } else {
            //默认选择一个
            listViewActivity.getSelectionModel().select(0);
        }
    }

    /**
     * Receives the selected activity's id and passes it to
     * getMarketSecondKillProductDataByActivityID.
     */
    private void setMarketProductList(long productId) {
        //清空列表
        listViewProductDetails.getItems().clear();
        killProductDatas.clear();
        for (MarketSecondKillProductData secondKillProductData : cateSer.getMarketSecondKillProductDataByActivityID(productId)) {
            //如果产品在产品数据中存在才显示到产品抢购列表
            if (cateSer.getProductDataHashMap().get(secondKillProductData.getProductId()) != null) {
                killProductDatas.add(secondKillProductData);
            }
        }
        //重新填充产品列表
        obEventDetails = FXCollections.observableArrayList(killProductDatas);

        listViewProductDetails.setItems(obEventDetails);
    }

}
