/*
 * Dialog controller that applies one of three status values to the products currently selected in
 * the product management settings, and sends the change over the socket client. Each opening
 * refreshes the selection and shows its count. Pressing a status button sends the whole list and
 * closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class UpdateStateController extends BrilezoDialogController {

	public static String PANE_NAME="dialog/update_state_pane";
	
	private BrilezoDialog dialog=null;
	
	@FXML
	private Label labelCheckrdNum;
	
	private ArrayList<ProductData> productDatas;
	
	private String labelCheckrdNumFormat;
	
	@Override
	protected void onCreate() {
		// The label's initial FXML text is kept as the format string, because onStartRepeat
		// overwrites the label with the formatted count each time.
		labelCheckrdNumFormat=labelCheckrdNum.getText();
	}
	
	@Override
	protected void onStartRepeat() {
		productDatas=BrilezoController.getController(ProductManageSettingController.class).getSelectedDatas();
		labelCheckrdNum.setText(String.format(labelCheckrdNumFormat, productDatas.size()));
	}
	
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog=dialog;
	}

	@FXML
	public void buttonSaleing(){
		// The buttons map to status 1, 2 and 3 in this order; setStatus sends the chosen value
		// under action code 2112.
		setStatus(1);
	}
	 @FXML
	public void buttonSoldOut(){
		 setStatus(2);
	}
	 @FXML
	public void buttonShelves(){
		 setStatus(3);
	}
	 @FXML
	 public void buttonClose(){
		 if(dialog!=null){
			 dialog.close();
		 }
	 }
	 
	 private void setStatus(int status){
		 if(dialog!=null){
				ActionManageProduct actionManageProduct=new ActionManageProduct();
				actionManageProduct.setStatus(1);
				actionManageProduct.getProductDataArrayList().addAll(productDatas);
				actionManageProduct.setStatus(status);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2112).setData(actionManageProduct));
				dialog.close();
			}
	 }
	 
	 /**
	  * Unlike buttonClose, this also asks the settings controller to reset after closing.
	  */
	 public void closeDialog(){
		 if (dialog!=null) {
			dialog.close();
			BrilezoController.getController(ProductManageSettingController.class).setReset();
		}
	 }
}
