/*
 * Dialog controller for entering an ad-hoc product that is not on the menu and handing it back as
 * an order detail line. Each opening reloads the make-area choices and clears the inputs. Text
 * listeners installed in onControl revert any keystroke that breaks the numeric format or limit. A
 * checkbox switches between a fixed price and a weighed price, where the total is unit price times
 * weight. onConfirm validates the fields in order, builds the line through the restaurant worker,
 * passes it to the registered listener and closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class TempProductController extends BrilezoDialogController {

	public static String PANE_NAME="dialog/temp_product";
	
	/**
	 * Set by the opener through setBrilezoDialog; confirm and cancel do nothing while it is null.
	 */
	private BrilezoDialog dialog;
	
	@FXML
	private TextField tfTempName;
	
	@FXML
	private TextFieldLabelPane flPrice;
	
	@FXML
	private ComboBox<ProductMakeData> comBoboxArea;
	
	@FXML
	private RadioButton rbDiscount;
	
	@FXML
	private TextArea taRemark;
	
	/**
	 * Receives the built OrderDetailData; on confirm the dialog only closes once a listener has
	 * been registered through setTempProductConfirm.
	 */
	private TempProductListener listener;
	@FXML
	private Label labelPrice;

	@FXML
	private GridPane gridPaneWeigh;
	@FXML
	private CheckBox checkBoxIsWeigh;
	@FXML
	private TextFieldLabelPane tfWeighPrice;
	@FXML
	private BrilezoFieldDecimal tfWeigh;

	@FXML
	private RadioButton rbOne;
	@FXML
	private RadioButton rbTwo;
	@FXML
	private RadioButton rbThree;
	@FXML
	private RadioButton rbFour;
	/**
	 * Makes the four unit radio buttons mutually exclusive, so at most one unit text is picked in
	 * onConfirm.
	 */
	private ToggleGroup group;

	@Override
	protected void onCreate() {
		group=new ToggleGroup();

		rbOne.setToggleGroup(group);
		rbTwo.setToggleGroup(group);
		rbThree.setToggleGroup(group);
		rbFour.setToggleGroup(group);
	}
	
	@Override
	protected void onStartRepeat() {
		// The combo is rebuilt from the shared product-make list on every opening, so changes to
		// that list show up; the first entry is preselected when any exist.
		comBoboxArea.getItems().clear();
		for (ProductMakeData productMakeData: CateSerializableManager.getInstance().getProductMakeDataList()){
			comBoboxArea.getItems().add(productMakeData);
		}
		if(comBoboxArea.getItems().size()>0){
			comBoboxArea.getSelectionModel().select(0);
		}
		
		// Inputs are cleared but checkBoxIsWeigh keeps its previous state, so isWeighProduct
		// brings the visible fields back in line with it.
		tfTempName.clear();
		flPrice.getTextField().clear();
		taRemark.clear();
		tfWeigh.clear();
		tfWeighPrice.getTextField().clear();
		rbDiscount.setSelected(false);
		isWeighProduct();
	}

	protected void onStart(){
		// Defaults the weighing unit to the first radio button.
		rbOne.setSelected(true);
	}
	
	/**
	 * Shows either the weighing grid or the fixed price label and field, never both; setManaged
	 * follows setVisible so hidden nodes give up their layout space.
	 */
	private void isWeighProduct() {
		gridPaneWeigh.setManaged(checkBoxIsWeigh.isSelected());
		gridPaneWeigh.setVisible(checkBoxIsWeigh.isSelected());
		labelPrice.setManaged(!checkBoxIsWeigh.isSelected());
		labelPrice.setVisible(!checkBoxIsWeigh.isSelected());
		flPrice.setManaged(!checkBoxIsWeigh.isSelected());
		flPrice.setVisible(!checkBoxIsWeigh.isSelected());
	}

	@Override
	protected void onControl() {
		flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue!=null){
					// Reverts to the previous text when the new text is a lone dot or minus, fails
					// the signed pattern with at most two decimals, or exceeds 1000000; for
					// example 12.34 stays while 12.345 or 1000000.01 snaps back.
					if (newValue.equals(".")||newValue.equals("-")||!newValue.matches("^[-|+]?\\d*([.]\\d{0,2})?$")
							||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
						flPrice.getTextField().setText(oldValue);
					}
				}
			}
		});
		
		checkBoxIsWeigh.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				isWeighProduct();
			}
		});
		
		tfWeighPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Empty text is let through so the field can be cleared; unlike the fixed price,
				// no sign is accepted, so a leading minus or plus is reverted.
				if(newValue!=null&&!newValue.isEmpty()){
					if (newValue.equals(".")||newValue.equals("-")||!newValue.matches("\\d*([.]\\d{0,2})?$")
							||BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
						tfWeighPrice.getTextField().setText(oldValue);
					}
				}
			}
		});
		
		tfWeigh.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue!=null&&!newValue.isEmpty()){
					// Only the lone dot, the lone minus and the 1000000 ceiling are checked here,
					// without the two-decimal pattern used for the prices.
					if (newValue.equals(".")||newValue.equals("-")||
							BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000"))==1) {
						tfWeigh.setText(oldValue);
					}
				}
			}
		});
	}

	/**
	 * 获得窗体
	 * */
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	/**
	 * 设置窗体
	 * */
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * 确认
	 * */
	@FXML
	public void onConfirm() {
		if(dialog!=null){
			// Checks stop at the first failure, each showing a toast: name, then the fixed price
			// when not weighing, then weight and unit price both present and non-zero when
			// weighing.
			if(tfTempName.getText().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("菜品名称不能为空", 1);
				return;
			}
			if(!checkBoxIsWeigh.isSelected()&&flPrice.getTextField().getText().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("菜品价格不能为空", 1);
				return;
			}
			if (checkBoxIsWeigh.isSelected()) {
				if(tfWeigh.getText().trim().isEmpty()){
					CateDialogHelper.getInstance().showToastDialog("菜品重量不能为空", 1);
					return;
				}
				if(tfWeighPrice.getTextField().getText().trim().isEmpty()){
					CateDialogHelper.getInstance().showToastDialog("菜品单价不能为空", 1);
					return;
				}
				if (BrilezoUtilsBigDecimal.getBigDecimal(tfWeigh.getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0) {
					CateDialogHelper.getInstance().showToastDialog("菜品重量不能为0", 1);
					return;
				}
				if (BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==0) {
					CateDialogHelper.getInstance().showToastDialog("菜品单价不能为0", 1);
					return;
				}
			}
			
			if(listener!=null){
				// In fixed-price mode basePrice is the entered price, while timePrice stays zero
				// and weighUnit stays empty.
				BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				BigDecimal timePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				String weighUnit = "";
				if (!checkBoxIsWeigh.isSelected()) {
					basePrice = BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim());
				}else {
					// The weighed total is unit price times weight, rounded half up to cents, e.g.
					// 12.50 x 1.35 = 16.875 becomes 16.88; timePrice carries the unit price itself
					// at two decimals.
					basePrice = BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim())
							.multiply(BrilezoUtilsBigDecimal.getBigDecimal(tfWeigh.getText().trim()))
							.setScale(2, RoundingMode.HALF_UP);
					timePrice = BrilezoUtilsBigDecimal.getBigDecimal(tfWeighPrice.getTextField().getText().trim())
							.setScale(2, RoundingMode.HALF_UP);
					// The unit is the text of whichever radio button is selected; if none is,
					// weighUnit stays empty.
					if (rbOne.isSelected()) {
						weighUnit = rbOne.getText();
					}else if (rbTwo.isSelected()) {
						weighUnit = rbTwo.getText();
					}else if (rbThree.isSelected()) {
						weighUnit = rbThree.getText();
					}else if (rbFour.isSelected()) {
						weighUnit = rbFour.getText();
					}
				}
				// With no make area set up nothing is selected, and the line gets make id 0.
				listener.onConfirm(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTemp(
						tfTempName.getText().trim(), basePrice, comBoboxArea.getSelectionModel().getSelectedItem() == null ? 0 : comBoboxArea.getSelectionModel().getSelectedItem().getId(), rbDiscount.isSelected(),
						taRemark.getText().trim(),tfWeigh.getBigDecimal(),weighUnit,timePrice));
				// Closing happens only after the listener has received the line.
				dialog.close();
			}
		}
	}

	/**
	 * 取消
	 * */
	@FXML
	public void onCancel() {
		if(dialog!=null){
			dialog.close();
		}
	}
	
	/**
	 * Must be called before the user confirms; a later call replaces the earlier listener.
	 */
	public void setTempProductConfirm(TempProductListener listener){
		this.listener=listener;
	}
	
	public static interface TempProductListener{
		public void onConfirm(OrderDetailData orderDetailData);
	}
}
