/*
 * Lets staff take a queue number by hand. The table-type combo box is filled from the cached queue
 * table types. Each choice is reported to MainLineupManagementController, and onStart restores the
 * selection from it. Listeners keep the party size to at most two digits and the phone to at most
 * eleven characters. lineupTakeNo checks the phone format and the selection, sends an action 22003
 * request built from the form to the "cate" socket client, then clears the fields and shows a
 * toast.
 */
package info.brilezo.extention.controller.lineup;

import info.brilezo.extention.controller.main.MainLineupManagementController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionStartQueue;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelCombobox;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;

/**
 * Form for taking a queue number by hand: picks a queue table type, a party size of at most two
 * digits and an optional phone of at most eleven characters, then sends it to the "cate" socket
 * client; the server's 2223 push brings the new number into the cache.
 */
public class LineupArtificialTakeNoController extends BrilezoController{
	public static final String PANE_NAME="lineup/lineup_artificial_take_no";
	
	@FXML private LabelCombobox<QueueTableData> labelcomboboxQueueTableType;
	@FXML private LabelTextFieldLabelPane labeltextfieldlabelQueue;
	@FXML private BrilezoLabelFieldInteger labelfieldQueuePhoneNum;
	/**
	 * One order object for the life of the controller; each submission overwrites its fields.
	 */
	private QueueOrderData queueOrderDate;
	private CateSerializableManager cateSer;
		
	@Override
	protected void onCreate() {
		cateSer=CateSerializableManager.getInstance();
		queueOrderDate=new QueueOrderData();
		initData();
	}
	
	/**初始化餐台**/
	private void initData(){
	    // Cleared first so that repeated calls do not add duplicates. The order follows HashMap
	    // iteration, not insertion.
	    labelcomboboxQueueTableType.getCombobox().getItems().clear();
		HashMap<Long,QueueTableData> queueOrderHashMap=cateSer.getQueueTableDataHashMap();
		for (QueueTableData queueTableData : queueOrderHashMap.values()) {
			labelcomboboxQueueTableType.getCombobox().getItems().add(queueTableData);
		} 
	}

	@Override
	protected void onControl() {
		labeltextfieldlabelQueue.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(!newValue.isEmpty()){
					// Any non-empty value that fails the isInteger check or is longer than two
					// characters is put back to the old text, so the party size is capped at 99.
					// An empty field is allowed and later counts as 0.
					if(!BrilezoUtilsMath.isInteger(newValue)||newValue.length()>2){
						labeltextfieldlabelQueue.getTextField().setText(oldValue);
					}
				}
			}
		});
		labelfieldQueuePhoneNum.getTextField().textProperty().addListener(new ChangeListener<String>() {  
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Typing a twelfth character reverts to the previous text, so the phone never
				// exceeds eleven characters.
				if(newValue.length()>11){
					labelfieldQueuePhoneNum.getTextField().setText(oldValue);
				}	
			}	
		});
		labelfieldQueuePhoneNum.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue.length()>11){
					labelfieldQueuePhoneNum.getTextField().setText(oldValue);
				}
			}
		});
		labelcomboboxQueueTableType.getCombobox().getSelectionModel().selectedItemProperty().addListener(new ChangeListener<QueueTableData>() {

			@Override
			public void changed(ObservableValue<? extends QueueTableData> observable, QueueTableData oldValue,
					QueueTableData newValue) {			
				// Passes the selected index rather than the item, so the main controller and this
				// combo box must list the table types in the same order.
				getController(MainLineupManagementController.class).
				     selectTable(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedIndex());
			}		
		});
	}

	protected void onStart() {
		// Re-selects whatever index the main controller last recorded, so the form shows the same
		// table type when it is opened again.
		labelcomboboxQueueTableType.getCombobox().getSelectionModel().select(getController(MainLineupManagementController.class).getSelectTable());
	}
	

	/**提交排队*/
	@FXML
	public void lineupTakeNo(){
		/**未设置排队餐台*/
		if(cateSer.getQueueTableDataHashMap().size()<1){
            // Without any queue table types no number can be taken, so the method stops here and
            // shows only the message.
            CateDialogHelper.getInstance().showToastDialog("\u60a8\u5f53\u524d\u6ca1\u6709\u8bbe\u7f6e\u6392\u961f\u9910\u53f0\uff0c\u8bf7\u4e8e\u540e\u53f0\u6dfb\u52a0\u6392\u961f\u9910\u53f0\u7c7b\u578b\u3002", 1);
            return;
		}
		/**手机号码验证*/       
		if (!labelfieldQueuePhoneNum.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$") && !labelfieldQueuePhoneNum.getTextField().getText().isEmpty()) {
			// The trimmed phone must be eleven digits: a 1, a second digit from the allowed set,
			// any required third digit, then eight digits. An empty field skips the check. Spaces
			// alone are not empty before trimming but match nothing after it, so they are
			// rejected.
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
		}else{
			
			// An empty party size becomes 0. The field listener already limits it to two digits,
			// so the parse cannot overflow.
			queueOrderDate.setPeopleCount(labeltextfieldlabelQueue.getTextField().getText().isEmpty()?0:Integer.parseInt(labeltextfieldlabelQueue.getTextField().getText()));
            queueOrderDate.setFromType(1);
            // The new code is one past the number of orders already holding this prefix, e.g. 4
            // existing orders give code 5. A table type must be selected before a number is taken.
            if(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem()==null){
                CateDialogHelper.getInstance().showToastDialog("请选择排队餐台类型", 1);
                return;
            }
            queueOrderDate.setCode(QueueOrderData.getQueueOrderCountByCodePrefix(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getCodePrefix())+1);
            queueOrderDate.setTableType(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getTableType());
            queueOrderDate.setPhone(labelfieldQueuePhoneNum.getTextField().getText());
            queueOrderDate.setCodePrefix(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getCodePrefix());
			//提交
			ActionStartQueue actionStartQueue=new ActionStartQueue();
			// The request is filled straight from the form fields and the selected item, not from
			// queueOrderDate.
			actionStartQueue.setIp(CateXmlConfig.getMainIpExceptLocalPrinter());
			actionStartQueue.setCurTableType(labelcomboboxQueueTableType.getCombobox().getSelectionModel().getSelectedItem().getTableType());
			actionStartQueue.setPhone(labelfieldQueuePhoneNum.getTextField().getText());
			actionStartQueue.setCount(labeltextfieldlabelQueue.getTextField().getText().isEmpty()?0:Integer.parseInt(labeltextfieldlabelQueue.getTextField().getText()));
			actionStartQueue.setPrint(true);
			// Writes the request as JSON with action 22003 through the socket client registered
			// under "cate".
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
			.writeJsonData(new BrilezoSocketData().setAction(22003).setData(actionStartQueue));
			//清空页面
			this.labelfieldQueuePhoneNum.getTextField().setText("");
			this.labeltextfieldlabelQueue.getTextField().setText("");
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_take_no_succeed"), 1);
		}
	} 
	
	/**
	 * Lets other controllers drive this form's table-type selection by index, which in turn fires
	 * the selection listener.
	 */
	public void selectTableType(int index){
		this.labelcomboboxQueueTableType.getCombobox().getSelectionModel().select(index);
	}
}
