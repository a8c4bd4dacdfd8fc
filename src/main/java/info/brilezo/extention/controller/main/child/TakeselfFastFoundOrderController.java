/*
 * Runs a JavaFX screen that searches self-pickup orders by order date, pickup date, pickup time
 * window, phone, order id and status. onSearch packs the filters into an ActionGetOrderInfo and
 * writes it to the "cate" socket client as action 3016. Results come back through showData, which
 * stores the order map and clears isOnduty. Each onStartRepeat redraws the flow pane: while
 * isOnduty is true it loads the on-duty "selfTake" orders once, otherwise it re-filters the stored
 * map. Clicking a cell opens the details screen with that order; setTure and onReset switch back
 * to the on-duty list.
 */
package info.brilezo.extention.controller.main.child;

import info.brilezo.extention.controller.dialog.TakeselfTimeBucketController;
import info.brilezo.extention.controller.flowcell.TakeselfOrderCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class TakeselfFastFoundOrderController extends BrilezoController {

	public static String PANE_NAME = "main/child/takeself_fast_found_order";

	@FXML
	private DatePicker dpOrderTime;
	
	@FXML
	private DatePicker dpTakeTime;

	@FXML
	private TextField tfTime;

	@FXML
	private BrilezoFieldInteger tfPhone;

	@FXML
	private BrilezoFieldInteger tfOrderId;

	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbWaitPay;
	@FXML
	private RadioButton rbPaid;
	@FXML
	private RadioButton rbWaitTake;
	@FXML
	private RadioButton rbWaitList;
	@FXML
	private RadioButton rbCancel;
	@FXML
	private RadioButton rbRehuse;
	private ToggleGroup orderStatusGroup;

	@FXML
	private FlowPane flowContent;
	private BrilezoFlowCellManager<OrderInfoData> flowCellManager;

	/**
	 * Pickup window bounds as "HH:mm"; the defaults cover the whole day, and onSearch appends
	 * ":00", giving "00:00:00" and "24:00:00".
	 */
	private String startTime = "00:00";
	private String endTime = "24:00";
	
	/**
	 * True means the next onStartRepeat loads the on-duty list; that call or showData sets it
	 * false, so later repeats use orderHashMap instead.
	 */
	private boolean isOnduty = true;
	
	/**
	 * Set only by showData; while it is null and isOnduty is false, onStartRepeat leaves the flow
	 * pane as it is.
	 */
	private ConcurrentHashMap<Long, OrderInfoData> orderHashMap;

	@Override
	protected void onCreate() {
		// The cell's controller is read from the clicked node's userData. The details pane is
		// loaded first, then its controller is looked up and given the clicked order.
		flowCellManager = new BrilezoFlowCellManager<OrderInfoData>(flowContent,
				"flowcell/takeself_order_flow_cell", new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						TakeselfOrderCellController controller = (TakeselfOrderCellController) ((Node) event
								.getSource()).getUserData();
						OrderInfoData orderInfoData = controller.getItem();

						CateAppManager.getInstance().initRootPaneByFxmlName(
								TakeselfOrderDetailsController.PANE_NAME);
						getController(TakeselfOrderDetailsController.class)
								.setOrderInfoData(orderInfoData);
					}
				});

		// The order of these calls fixes each button's index in the group, which onSearch maps to
		// filters: All 0, WaitPay 1, Paid 2, Cancel 3, WaitList 4, WaitTake 5, Rehuse 6.
		// Reordering them changes the filter each button sends.
		orderStatusGroup = new ToggleGroup();
		rbAll.setToggleGroup(orderStatusGroup);
		rbWaitPay.setToggleGroup(orderStatusGroup);
		rbPaid.setToggleGroup(orderStatusGroup);
		rbCancel.setToggleGroup(orderStatusGroup);
		rbWaitList.setToggleGroup(orderStatusGroup);
		rbWaitTake.setToggleGroup(orderStatusGroup);
		rbRehuse.setToggleGroup(orderStatusGroup);
		
		dpOrderTime.setValue(LocalDate.now());
		dpTakeTime.setValue(LocalDate.now());
		rbAll.setSelected(true);
	}

	@Override
	protected void onControl() {
		// Opens the time-bucket dialog and then registers a listener on its controller; a
		// confirmed range is stored as "HH:mm" strings and echoed into the field.
		tfTime.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				CateDialogHelper.getInstance()
						.loadDialogDataUrl(TakeselfTimeBucketController.PANE_NAME).show();
				getController(TakeselfTimeBucketController.class)
						.setOnTimeBucketConfirmListener(
								new TakeselfTimeBucketController.TimeBucketConfirmListener() {

									@Override
									public void onGetTime(Calendar startCalendar,
											Calendar endCalendar) {
										startTime = BrilezoUtilsDateTime.date2String(startCalendar.getTime()
												.getTime(), "HH:mm");
										endTime = BrilezoUtilsDateTime.date2String(endCalendar.getTime()
												.getTime(), "HH:mm");
										tfTime.setText(String.format("%s 至 %s", startTime, endTime));
									}
								});
			}
		});
	}

	@FXML
	public void go2back() {
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	public void onSearch() {
		ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
		actionGetOrderInfo.setTakeSelfCondition(true);
		actionGetOrderInfo.setModuleKey("selfTake");
		if (dpOrderTime.getValue() != null) {
			actionGetOrderInfo.setCreateTime(dpOrderTime.getValue().toString());
		}
		if (dpTakeTime.getValue() != null) {
			actionGetOrderInfo.setBookingTime(dpTakeTime.getValue().toString());
		}
		actionGetOrderInfo.setTakeStartTime(String.format("%s:00", startTime));
		actionGetOrderInfo.setTakeEndTime(String.format("%s:00", endTime));

		// Index 0 (All), or -1 when nothing is selected, adds no status filter. Indexes 4 to 6
		// send a deliver status of index minus 3, e.g. rbWaitTake at 5 sends 2.
		switch (orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle())) {
			case 0:
				break;
			case 1:
				actionGetOrderInfo.setPayStatus(1);
				break;
			case 2:
				actionGetOrderInfo.setPayStatus(3);
				break;
			case 3:
				actionGetOrderInfo.setOrderStatus(3);
				break;
			case 4:
			case 5:
			case 6:
				actionGetOrderInfo.setDeliverStatus(orderStatusGroup.getToggles().indexOf(
						orderStatusGroup.getSelectedToggle()) - 3);
				break;
		}

		// The phone filter is always set, trimmed, and may be empty.
		actionGetOrderInfo.setPhone(tfPhone.getText().trim());
		// An empty or non-numeric order id throws NumberFormatException, which is swallowed, so no
		// order id filter is set.
		try {
			Long orderId = Long.valueOf(tfOrderId.getText().trim());
			actionGetOrderInfo.setOrderId(orderId);
		} catch (NumberFormatException e) {
		}

		BrilezoSocketMain.getInstance()
				.getClient("cate")
				.getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(3016)
						.setData(actionGetOrderInfo));
	}
	
	/**
	 * Makes the next onStartRepeat reload the on-duty list instead of the last search result.
	 */
	public void setTure(){
		isOnduty = true;
	}

	@Override
	protected void onStartRepeat() {
		ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
		if(isOnduty){
			orderInfoDatas = CateAppManager.getInstance().getRestaurantWorker().findOrderInfoDataByOnduty("selfTake");
			Collections.sort(orderInfoDatas);
			flowCellManager.setDatas(orderInfoDatas);
			isOnduty = false;
		} else {
			// Keeps only non-null "selfTake" entries and sorts them by OrderInfoData's natural
			// order before display.
			if(orderHashMap != null){
				for (OrderInfoData data : orderHashMap.values()) {
					if( data != null && data.getModuleKey().equals("selfTake") ){
						orderInfoDatas.add(data);
					}
				}
				Collections.sort(orderInfoDatas);
				flowCellManager.setDatas(orderInfoDatas);
				return ;
			}
		}
	}
	
	public void showData(ArrayList<OrderTradeData> tradeDatas,
			ConcurrentHashMap<Long, OrderInfoData> orderHashMap){
		
		// Shows the map values at once, unfiltered and unsorted; the next onStartRepeat filters
		// and sorts them. Clearing isOnduty keeps repeats from replacing the search result with
		// the on-duty list.
		this.orderHashMap = orderHashMap;
		isOnduty = false;
		flowCellManager.setDatas(new ArrayList<OrderInfoData>(orderHashMap.values()));
		
		// Trade records are cached by id in the shared map, where the details screen looks them up
		// by the order's tradeId.
		for (OrderTradeData data : tradeDatas) {
			CateSerializableManager.getInstance().getOrderTradeDataHashMap().put(data.getId(), data);
		}
		
	}
	
	@FXML
	public void onReset(){
		// Restores every filter to its default and re-enables on-duty listing, but sends no
		// search.
		isOnduty = true;
		dpOrderTime.setValue(LocalDate.now());
		dpTakeTime.setValue(LocalDate.now());
		rbAll.setSelected(true);
		tfPhone.clear();
		tfOrderId.clear();
		startTime = "00:00";
		endTime = "24:00";
		tfTime.setText(String.format("%s 至 %s", startTime, endTime));
	}

}
