/*
 * Shows lucky-draw activities in one list and the draw records of the selected activity in a
 * second list, filtered by two choice boxes. onCreate fills the filter boxes, picks their default
 * entries and sets both cell factories; onControl then adds the listeners and fills the activity
 * list, whose initial selection loads the first records. The selected activity is kept in
 * currActityData, so a change of either filter reloads records for it, and reloading activities
 * re-selects it. The two filters take part only as their selected indexes, which go straight to
 * the record query.
 */
package info.brilezo.extention.controller.marketing;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.MarketLuckyDrawActivityData;
import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;

/**
 * 抽奖活动控制器
 */
public class LuckyDrawController extends BrilezoController {
    public static final String PANE_NAME = "marketing/lucky_draw";
    //活动列表
    @FXML
    private ListView<MarketLuckyDrawActivityData> listViewActivity;
    /**
     * Replaced by a fresh observable list on each activity reload rather than updated in place.
     */
    private ObservableList<MarketLuckyDrawActivityData> obluckydrawActivityDatas;

    @FXML
    private ListView<MarketLuckyDrawRecordData> listViewRecordDetails;
    /**
     * Holds the draw records shown for the current activity and filters, rebuilt on every record
     * reload.
     */
    private ObservableList<MarketLuckyDrawRecordData> obEventDetails;

    @FXML
    private javafx.scene.control.ChoiceBox<String> chbStatus;
    @FXML
    private ChoiceBox<String> chbWin;

    /**
     * Last non-null activity selected; a cleared selection leaves it unchanged because the list
     * listener ignores null, so the filter listeners and setMarketActivityList can still use it.
     */
    private MarketLuckyDrawActivityData currActityData;
    /**
     * Reused buffer: cleared before each fill, then copied into a new observable list, so the list
     * view never holds this object itself.
     */
    private ArrayList<MarketLuckyDrawRecordData> luckyDrawRecordDatas;

    private CateSerializableManager cateSer;

    @Override
    protected void onCreate() {
        cateSer = CateSerializableManager.getInstance();
        luckyDrawRecordDatas = new ArrayList<>();
        // Both filters get their default selection here, before onControl adds their listeners, so
        // these initial picks do not trigger a record load.
        chbStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.LUCKY_DRAW_RECORD_STATUS));
        chbStatus.getSelectionModel().select(0);
        chbWin.setItems(FXCollections.observableArrayList(ApplicationConfig.LUCKY_DRAW_RECORD_WIN));
        // The win filter starts at index 1, not 0; whatever index is selected goes to
        // findRecordDataByCondition unchanged.
        chbWin.getSelectionModel().select(1);
        listViewActivity.setCellFactory(BrilezoListCell.forListView(MarketLuckyDrawActivityData.class, "listcell/marketing_luckydraw_activity_list_cell"));
        listViewRecordDetails.setCellFactory(BrilezoListCell.forListView(MarketLuckyDrawRecordData.class, "listcell/marketing_luck_draw_details_list_cell"));

    }

    @Override
    protected void onControl() {
        // Listens on the selected index, not the item, because only the index is used as a query
        // condition; changes before any activity is chosen are ignored.
        chbStatus.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                if (currActityData != null) {
                    setMarketRecordList(currActityData.getId());
                }
            }
        });
        chbWin.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                if (currActityData != null) {
                    setMarketRecordList(currActityData.getId());
                }
            }
        });

        //活动列表
        listViewActivity.getSelectionModel().selectedItemProperty().addListener(new javafx.beans.value.ChangeListener<MarketLuckyDrawActivityData>() {
            @Override
            public void changed(ObservableValue<? extends MarketLuckyDrawActivityData> observable, MarketLuckyDrawActivityData oldValue, MarketLuckyDrawActivityData newValue) {
                // A null value comes when the selection is cleared, as when the items are cleared
                // on reload; skipping it keeps the records and currActityData as they are.
                if (newValue != null) {
                    currActityData = newValue;
                    setMarketRecordList(newValue.getId());
                }

            }
        });

        // Must run after the listener above is added, otherwise the initial selection made inside
        // would not load any records.
        setMarketActivityList();

    }

    private void setMarketActivityList() {
        //清空列表
        listViewActivity.getItems().clear();
        //重新填充活动列表
        obluckydrawActivityDatas = FXCollections.observableArrayList(CateAppManager.getInstance().getRestaurantWorker().changeHashMaP2ArrayList(cateSer.getMarketLuckyDrawActivityDataHashMap()));
        listViewActivity.setItems(obluckydrawActivityDatas);
        //恢复之前选中的活动
        if (currActityData != null) {
            // Re-selects the remembered activity by matching it against the rebuilt items, keeping
            // the user's choice across reloads.
            listViewActivity.getSelectionModel().select(currActityData);
        } else {
            //默认选择一个
            listViewActivity.getSelectionModel().select(0);
        }
    }

    /**
     * Records depend on three inputs at once: the activity id and the two filter indexes read at
     * call time.
     */
    private void setMarketRecordList(long activityId) {
        //清空列表
        listViewRecordDetails.getItems().clear();
        luckyDrawRecordDatas.clear();
        //按状态和中奖条件重新填充记录列表
        luckyDrawRecordDatas.addAll(MarketLuckyDrawRecordData.findRecordDataByCondition(activityId, chbStatus.getSelectionModel().getSelectedIndex(), chbWin.getSelectionModel().getSelectedIndex()));
        obEventDetails = FXCollections.observableArrayList(luckyDrawRecordDatas);

        listViewRecordDetails.setItems(obEventDetails);
    }

}
