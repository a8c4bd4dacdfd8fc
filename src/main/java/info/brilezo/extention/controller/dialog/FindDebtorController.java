/*
 * Runs a dialog where the user either searches credit users by name and phone or adds a new one,
 * then confirms a chosen user. The toggle group switches between query and add mode, which changes
 * which fields show and what onFindOrSave sends over the "cate" socket client. Search results
 * reach the list only through initQueryList, and picking a row stores it in selectCreditUser.
 * onSure passes that user to the ConfirmListener and closes the dialog, so setBrilezoDialog and
 * setConfirmListener must be called before the buttons have any effect. onStartRepeat resets the
 * fields, list and selection each time the dialog is reused.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionCreditUser;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class FindDebtorController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/find_debtor";
	
	private BrilezoDialog dialog;
	
	@FXML private ToggleButton tbQuery;
	@FXML private ToggleButton tbAdd;
	/**
	 * Created in code rather than injected, so onCreate must add both toggles before the listener
	 * in onControl can enforce one active mode.
	 */
	private ToggleGroup group;
	@FXML private BrilezoLabelFieldInteger lfPhone;
	@FXML private BrilezoLabelField lfName;
	@FXML private BrilezoLabelField lfMark;
	@FXML private Button buttonFindOrSave;
	@FXML private Label lbMark;
	
	//查询挂账列表
	@FXML private ListView<CreditUserData> lvDebtor;	
	//查询选中结果
	private CreditUserData selectCreditUser;
	//回调
	private ConfirmListener confirmListener;
	
	@Override
	protected void onCreate() {		
		group = new ToggleGroup();
		tbQuery.setToggleGroup(group);
		tbAdd.setToggleGroup(group);
		
		lvDebtor.setCellFactory(BrilezoListCell.forListView(CreditUserData.class, "listcell/credit_user_cell_choose"));
		// Starts with an empty observable list so that onStartRepeat and initQueryList can always
		// clear and refill it in place.
		lvDebtor.setItems(FXCollections.observableArrayList());
	}

	@Override
	protected void onStartRepeat() {
		// Selecting tbQuery fires the group listener, which hides the remark field and sets the
		// button text, so every reuse opens in query mode.
		tbQuery.setSelected(true);
		lfPhone.getTextField().clear();
		lfMark.getTextField().clear();
		lfName.getTextField().clear();
		lvDebtor.getItems().clear();
		// Without this, onSure could confirm a user picked the last time the dialog was open.
		selectCreditUser = null;
	}

	@Override
	protected void onControl() {
		//单选
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// Clicking the already selected toggle deselects it and reports null, so the old
				// toggle is selected again and one mode always stays active.
				if(newValue != null) {
					if(newValue == tbQuery) {
						// Turning off managed as well as visible removes the remark row from
						// layout, so it leaves no empty gap.
						lbMark.setVisible(false);
						lbMark.setManaged(false);
						lfMark.setVisible(false);
						lfMark.setManaged(false);
						
						buttonFindOrSave.setText("查询");
					} else if(newValue == tbAdd) {
						lbMark.setVisible(true);
						lbMark.setManaged(true);
						lfMark.setVisible(true);
						lfMark.setManaged(true);
						
						buttonFindOrSave.setText("保存");
					}
				} else {
					oldValue.setSelected(true);
				}
			
			}
		});
		//电话号码不超过11位
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Caps the phone text at 11 characters by restoring the previous text, so typing a
				// 12th digit after "13812345678" leaves "13812345678".
				if(newValue != null && !newValue.isEmpty() && newValue.length() > 11) {
					lfPhone.getTextField().setText(oldValue);
				}
			}
		});
		//选中查询结果
		lvDebtor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<CreditUserData>() {

			@Override
			public void changed(ObservableValue<? extends CreditUserData> observable, CreditUserData oldValue,
					CreditUserData newValue) {
				// A cleared selection is ignored, so selectCreditUser keeps the last chosen user.
				if(newValue != null) {
					if(oldValue != null) {
						oldValue.setSelected(false);
					}
					selectCreditUser = newValue;
					selectCreditUser.setSelected(true);
					// Redraws the cells so they show the changed selected flags on the old and new
					// items.
					lvDebtor.refresh();
					
					// Only in query mode is the chosen user copied into the fields; in add mode
					// the typed input is left alone.
					if(tbQuery.isSelected()) {
						lfName.getTextField().setText(selectCreditUser.getUsername());
						lfPhone.getTextField().setText(selectCreditUser.getCellphone());
					}
				}
			}
		});
	}

	public void refresh() {
		lvDebtor.refresh();
	}
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	//确认选中
	@FXML
	public void onSure() {
		if(selectCreditUser == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择挂账用户", 1);
		} else {
			// Without a dialog set with setBrilezoDialog, confirming does nothing, and the listener
			// is not called either.
			if(dialog != null) {
				//设置值
				confirmListener.onConfirm(selectCreditUser);
				dialog.close();
			}
		}	
	}
	//取消
	@FXML
	public void onCancel() {
		if(dialog != null) {
			dialog.close();
			confirmListener.onCancel();
		}	
	}
	//查询或保存
	@FXML
	public void onFindOrSave() {
		// One of name or phone is enough to search; only both empty is refused.
		if(lfName.getTextField().getText().isEmpty() && lfPhone.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("查询内容不能为空", 1);
			return;
		}
		//名称、手机号码和备注
		final String name = lfName.getTextField().getText().trim();
		final String phone = lfPhone.getTextField().getText().trim();
		final String mark = lfMark.getTextField().getText().trim();
		
		final ActionCreditUser actionCreditUser = new ActionCreditUser();
		actionCreditUser.setPhone(phone);
		actionCreditUser.setName(name);
		actionCreditUser.setRemark(mark);
		
		// Query mode only sends the request with action 24014; the list is filled separately, when
		// initQueryList is called.
		if(tbQuery.isSelected()) {
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24014).setData(actionCreditUser));
		} else if(tbAdd.isSelected()) {
			//新增挂账用户
			if(name.isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("姓名不能为空", 1);
				return;
			}
			// The phone must be 11 digits with a listed prefix, so "13812345678" passes and
			// "12012345678" fails.
			if(phone.isEmpty() || !lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")) {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
				return;
			}
			
			//查询是否存在电话号码
			ArrayList<CreditUserData> isExitDatas = CateSerializableManager.getInstance().findCreditUserDataByPhone(phone);
			if(isExitDatas != null && isExitDatas.size() > 0) {
				CateDialogHelper.getInstance().showToastDialog("电话号码已经存在", 1);
				return;
			}
			// If the user confirms with OK, the user is built and sent just as in the else branch;
			// any other button drops the add.
			if(CateSerializableManager.getInstance().existCreditUserByName(name)) {				
				CateDialogHelper.getInstance().showConfirmDialog("您输入的姓名已经存在，是否继续添加？", new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType t) {
						if(t == ButtonType.OK) {
							CreditUserData newData = new CreditUserData();
							newData.setUsername(name);
							newData.setCellphone(phone);
							newData.setRemark(mark);
							newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
							
							actionCreditUser.setCreditUser(newData);						
							//新增
							BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24015).setData(actionCreditUser));
						} 
					}					
				});
			} else {			
				// Mirrors the confirmed branch above, so a change to the fields sent must be made
				// in both places.
				CreditUserData newData = new CreditUserData();
				newData.setUsername(name);
				newData.setCellphone(phone);
				newData.setRemark(mark);
				newData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
				
				actionCreditUser.setCreditUser(newData);						
				//新增
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24015).setData(actionCreditUser));
			}
			
			
		}
	}

	//初始化查询列表
	public void initQueryList(ArrayList<CreditUserData> dataList) {
		// Replaces the previous results rather than appending, and an empty result shows a toast
		// instead of leaving the list silently blank.
		lvDebtor.getItems().clear();
		lvDebtor.getItems().addAll(dataList);
		if(lvDebtor.getItems().size() == 0) {
			CateDialogHelper.getInstance().showToastDialog("没有找到挂账人", 1);
		}
	}
	
	//回调设置
	public void setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
	}
	//选中挂账人
	public interface ConfirmListener {
		void onConfirm(CreditUserData newData);
		void onCancel();
	}
}
