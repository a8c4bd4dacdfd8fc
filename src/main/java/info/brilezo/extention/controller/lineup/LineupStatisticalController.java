/*
 * Shows queue statistics grouped by date. Each time the page starts it asks the server for queue
 * orders through the "cate" socket client. showStatistics then turns each date's group of stored
 * orders into one LineupStatistical row and puts the rows in the list view. The back button
 * returns to the main pane.
 */
package info.brilezo.extention.controller.lineup;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.ActionGetQueueOrder;
import info.brilezo.extention.model.data.LineupStatistical;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class LineupStatisticalController extends BrilezoController {

	public static final String PANE_NAME="lineup/lineup_statistical";
	/**
	 * Reused for every rebuild and cleared before being filled again.
	 */
	private ArrayList<LineupStatistical> dateLists;
	@FXML
	private ListView<LineupStatistical> listViewStatisticalList;
	private ObservableList<LineupStatistical> statisticalObList;

	@Override
	protected void onCreate() {
		dateLists = new ArrayList<>();
	}

	@Override
	protected void onControl() {
		// Each row is drawn from the lineup_statistical_list_cell layout bound to a
		// LineupStatistical item.
		listViewStatisticalList.setCellFactory(BrilezoListCell.forListView(LineupStatistical.class, "listcell/lineup_statistical_list_cell"));
	}

	@Override
	protected void onStartRepeat() {
		/**请求数据*/
		ActionGetQueueOrder actionGetQueueOrder=new ActionGetQueueOrder();
		// The request for queue orders (action 22002) is sent first; its answer stores the orders
		// and then has the list rebuilt (showStatistics).
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
		.writeJsonData(new BrilezoSocketData().setAction(22002).setData(actionGetQueueOrder));
	}

	/** Rebuilds the list from the queue orders stored by the 22002 answer (FX thread). */
	public void showStatistics() {
		// Without clearing, every answer would append a second copy of all date rows.
		dateLists.clear();
		// Produces one row per date group, in the map's iteration order.
		for (ArrayList<QueueOrderData> queueOrderData : QueueOrderData.findQueueOrderCountByDate().values()) {
			dateLists.add(QueueOrderData.findLineupDataByDate(queueOrderData));
		}
		// A new observable list is built from dateLists and set on the view, replacing the
		// previous items rather than changing them.
		statisticalObList = FXCollections.observableArrayList(dateLists);
		listViewStatisticalList.setItems(statisticalObList);
	}

	@FXML
	public void buttonStatisticalBack() {
		CateAppManager.getInstance().go2MainPane();
	}
}
