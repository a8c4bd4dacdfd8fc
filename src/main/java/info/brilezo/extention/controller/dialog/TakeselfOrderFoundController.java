/*
 * Search dialog for self-pickup orders. Each time it starts, it requests the current day's orders
 * over the socket, rebuilds the staff combo and resets the filters. Listeners registered in
 * onControl keep the selected staff member, the time-of-day window and the order data for the
 * creation date in fields. onSure runs the local query with those fields and passes the results to
 * the registered FoundSuccessLintener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.LoadTakeSelfOrderData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class TakeselfOrderFoundController extends BrilezoDialogController{

	/**
	 * fx布局文件对应java对象 path
	 */
	public static String PANE_NAME = "dialog/takeself_order_found";
	
	
	private BrilezoDialog brilezoDialog;
	
	@FXML
	private ToggleButton tbAllDay;
	@FXML
	private ToggleButton tbAtnight;
	@FXML
	private ToggleButton tbAfternoon;
	@FXML
	private ToggleButton tbMorning;
	/**
	 * Holds the four time-of-day toggles, so at most one is selected at a time.
	 */
	private ToggleGroup group;
	@FXML
	private ComboBox<String> cbStaff;
	@FXML
	private TextField tfOrderNo;
	@FXML
	private DatePicker dpCreateTime;
	@FXML
	private TextField lfPhone;
	
	@FXML
	private DatePicker dpTakeTime;
	/**
	 * Must be set before onSure finds results, since it is called without a null check.
	 */
	private FoundSuccessLintener foundSuccessLintener;
	
	/**
	 * Time-of-day bounds as "HH:mm:ss" strings, set by the toggle-group listener and passed to the
	 * query.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Parallel to the combo items shifted by one: combo index i maps to element i-1, because index
	 * 0 is the "all orders" entry.
	 */
	private ArrayList<StaffAccountData> staffAccountDatas;
	/**
	 * The staff member picked last in the combo. It is not cleared when index 0 is selected again,
	 * but onSure ignores it then.
	 */
	private StaffAccountData item;
	private ResourceBundle rb;
	@Override
	protected void onCreate() {
		rb = CateAppManager.getInstance().getResourceBundle();		
		group = new ToggleGroup();
		tbAllDay.setToggleGroup(group);
		tbAtnight.setToggleGroup(group);
		tbAfternoon.setToggleGroup(group);
		tbMorning.setToggleGroup(group);
		tbAllDay.setSelected(true);
		
		staffAccountDatas = new ArrayList<>();
	}
	
	
	@Override
	protected void onStartRepeat() {
		/**
		 * 获取订单数据，填写查询条件查询时用到。目前用的是当天的订单数据。
		 */
		getCurrDayOrderData(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
		/**
		 * 获取员工信息，下拉框。
		 */
		cbStaff.getItems().clear();
		staffAccountDatas.clear();
		// Fills the list in the map's value-iteration order, and the combo below is filled in that
		// same order, keeping the index mapping aligned.
		for (StaffAccountData  staffAccountData : CateSerializableManager.getInstance().getAllStaffAccountHashMap().values()) {
			staffAccountDatas.add(staffAccountData);
		}
		//0为默认全部单
		cbStaff.getItems().add(rb.getString("label_all_order"));//"全部单"
		for (StaffAccountData  staffAccountData : staffAccountDatas) {
			cbStaff.getItems().add(staffAccountData.getSubNickname());
		}
		
		/**
		 * 初始化界面的数据
		 */
		
		cbStaff.getSelectionModel().select(0);
		// Goes through the group listener, which sets startTime and endTime to the full day once
		// that listener is registered.
		tbAllDay.fire();		
		dpCreateTime.setValue(LocalDate.now());
		dpTakeTime.setValue(LocalDate.now());
		tfOrderNo.setText("");
		lfPhone.setText("");
	}
	
	@Override
	protected void onControl() {
		cbStaff.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				// Index 0 means all staff, so only other indexes map into staffAccountDatas.
				if(newValue != null && cbStaff.getSelectionModel().getSelectedIndex()!=0 ){
					item = staffAccountDatas.get(cbStaff.getSelectionModel().getSelectedIndex()-1);
				}
			}
		});
		
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					if(newValue == tbAllDay){
						startTime = "00:00:00";
						endTime = "23:59:59";
					}else if(newValue == tbMorning){
						startTime = "06:00:00";
						endTime = "12:00:00";
					}else if(newValue == tbAfternoon){
						startTime = "12:00:00";
						endTime = "18:00:00";
					}else{
						startTime = "18:00:00";
						endTime = "23:59:59";
					}
				}else{
					// A null selection means the user clicked the selected toggle off, so the old
					// one is reselected and one window always stays active.
					oldValue.setSelected(true);
				}
			}
		});
		
		dpCreateTime.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Each valid change of the creation date fetches that day's orders from the
				// server.
				if(isValidDate(dpCreateTime.getValue().toString())){
					getCurrDayOrderData(dpCreateTime.getValue().toString());
				}
			}
		});
		
	}

	
	/***
	 * 获取指定日期的订单数据信息
	 * @param date
	 */
	private void getCurrDayOrderData(String date) {
		LoadTakeSelfOrderData loadTakeSelfOrderData = new LoadTakeSelfOrderData();
		// Time type 1 is sent together with a "yyyy-MM-dd" date under socket action 21004.
		loadTakeSelfOrderData.setTimeType(1);
		loadTakeSelfOrderData.setDate(date);
		
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().
				setAction(21004).setData(loadTakeSelfOrderData));
	
	}


	/**
	 * With lenient parsing off, out-of-range fields are rejected. parse(String) reads from the
	 * start and does not need to consume the whole string, so trailing text still passes.
	 * LocalDate.toString gives "yyyy-MM-dd", so picker values normally pass.
	 */
	public  static boolean isValidDate(String dateString) {
        boolean convertSuccess=true;
        //指定日期格式为四位年-两位月份-两位日期，注意yyyy-MM-dd区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            //设置lenient为false. 否则SimpleDateFormat会比较宽松地验证日期，比如2007-02-29会被接受，并转换成2007-03-01
            format.setLenient(false);
            format.parse(dateString);
        } catch (ParseException e) {
            // 解析失败说明格式不对
            convertSuccess=false;
        } 
        return convertSuccess;
    }


	@FXML
	public void onSure(){
		//点击查询的时候要判断查询的当前日期
		if(isValidDate(dpCreateTime.getValue().toString()) && isValidDate(dpTakeTime.getValue().toString())){
			// For the all-orders entry, "%" is passed in place of a staff id; otherwise the
			// selected staff member's id is passed as a string.
			ArrayList<OrderInfoData> orderInfoDatas = OrderInfoData.getTakeSelfOrderByFast(cbStaff.getSelectionModel().getSelectedIndex() == 0 ? "%":String.valueOf(item.getId()), tfOrderNo.getText(), dpCreateTime
					.getValue().toString(),lfPhone.getText(),dpTakeTime.getValue().toString(),startTime,endTime);
			// Only a non-empty result is delivered and closes the dialog; an empty one leaves the
			// dialog open with a retry hint.
			if(orderInfoDatas.size()!=0){
				foundSuccessLintener.onFoundSuccess(orderInfoDatas );
				brilezoDialog.close();
			}else{
				CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_search_empty_try_again"), 1);
			}	
		}else{
			CateDialogHelper.getInstance().showToastDialog("日期的格式不正确，请正确填写日期!", 1);
		}
				
	}
	
	
	@FXML
	public void onCancel(){
		if(brilezoDialog != null)
			brilezoDialog.close();
		
	}
	
	/**
	 * Receives the non-empty result list from onSure.
	 */
	public interface FoundSuccessLintener{
		void onFoundSuccess(ArrayList<OrderInfoData> orderInfoDatas );
	}

	public void setFoundSuccessLintener(FoundSuccessLintener foundSuccessLintener) {
		this.foundSuccessLintener = foundSuccessLintener;
	}


	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}


	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		this.brilezoDialog = brilezoDialog;
	}
}
