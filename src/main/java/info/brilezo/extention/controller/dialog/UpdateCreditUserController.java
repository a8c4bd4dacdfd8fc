/*
 * Dialog controller that edits a credit user's name, phone and remark and sends the change over
 * the socket client. initInfo must be called first to load the record and fill the fields. onSure
 * validates the input, writes the values back into that same object and sends it. The phone field
 * is capped at 11 characters as the user types.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.ActionCreditUser;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * @ClassName:  UpdateCreditUserController   
 * @Description:修改和我付信息的Dialog
 */
public class UpdateCreditUserController extends BrilezoDialogController{
	//信息编辑视图
	public static String PANE_NAME="dialog/update_credit_user";
	private BrilezoDialog dialog;
	@FXML
	private TextField tfName;
	@FXML
	private TextField tfRemark;
	@FXML
	private BrilezoFieldInteger tfPhone;
	/**
	 * Record loaded by initInfo; onSure edits this instance in place, so the caller's object sees
	 * the new values.
	 */
	private CreditUserData curCreditUserData;
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	protected void onControl() {
		tfPhone.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				// Typing past 11 characters reverts to the previous text, matching the 11-digit
				// length that the pattern in onSure requires.
				if (newValue != null && !newValue.isEmpty() && newValue.length()>11) {
					tfPhone.setText(oldValue);
				}
			}
		});
	}
	
	/**
	 * 
	 * @Title: initInfo
	 * @Description: 刷新信息
	 * @param creditUserData    
	 * @return void  
	 */
	public void initInfo(CreditUserData creditUserData){
		curCreditUserData = creditUserData;
		tfName.setText(curCreditUserData.getUsername());
		tfPhone.setText(curCreditUserData.getCellphone());
		tfRemark.setText(curCreditUserData.getRemark());
		// Focus with the caret at the end lets the name be edited straight away.
		tfName.requestFocus();
		tfName.selectEnd();
	}
	
	/**
	 * @Title: onSure
	 * @Description:  更新信息
	 * @return void  
	 */
	@FXML
	public void onSure(){
		String name = tfName.getText().trim();
		String phone = tfPhone.getText().trim();
		String remark = tfRemark.getText().trim();
		if(name.isEmpty()){
			CateDialogHelper.getInstance().showToastDialog("姓名不能为空!", 1);
			tfName.requestFocus();
			tfName.selectEnd();
			return;
		}

		if(phone.isEmpty()){
			CateDialogHelper.getInstance().showToastDialog("手机号码不能为空!",1);
			tfPhone.requestFocus();
			tfPhone.selectEnd();
			return;
		}
		// Accepts a listed three-digit prefix followed by eight digits; 13812345678 passes, while
		// 15412345678 fails because 154 is excluded from the 15 range.
		if(!phone.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
			tfPhone.requestFocus();
			tfPhone.selectEnd();
			return;
		}
		// Fields are copied back only after every check passes, so rejected input leaves the
		// record untouched.
		curCreditUserData.setCellphone(phone);
		curCreditUserData.setUsername(name);
		curCreditUserData.setRemark(remark);

		ActionCreditUser actionCreditUser = new ActionCreditUser();

		actionCreditUser.setCreditUser(curCreditUserData);

		// The edited record goes out wrapped in ActionCreditUser under action code 24021 on the
		// cate client, and the dialog closes without waiting for a reply.
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24021).setData(actionCreditUser));

		dialog.close();
	}
	
	/**
	 * @Title: onCancel
	 * @Description: 取消
	 * @return void  
	 */
	@FXML
	public void onCancel(){
		if(dialog != null){
			dialog.close();
		}
	}

}
