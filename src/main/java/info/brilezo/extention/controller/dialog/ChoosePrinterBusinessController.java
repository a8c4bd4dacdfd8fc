/*
 * Sets up a printer for business use: the paper width (58 mm or 80 mm radio buttons) and which
 * receipts to print (all orders, checkout orders). On each opening, the checkboxes are read from
 * user config and the width comes from the first non-deleted printer device. Confirming hands the
 * given PrintService, a width code and both flags to the listener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import javax.print.PrintService;

/**
 * 选择打印机
 * 
 */
public class ChoosePrinterBusinessController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/choose_printer_business";

	private BrilezoDialog dialog;
	
	@FXML
	private RadioButton rb58MM;
	
	@FXML
	private RadioButton rb80MM;
	
	private ToggleGroup group;
	
	@FXML
	private CheckBox checkBoxAllOrder;
	
	@FXML
	private CheckBox checkBoxCheckoutOrder;
	
	private ChoocePrinterBusinessListener listener;
	
	private PrintService printService;
	@Override
	protected void onCreate() {
		// The group makes the two width radios exclusive, with 58 mm as the starting choice.
		group = new ToggleGroup();
		rb58MM.setToggleGroup(group);
		rb80MM.setToggleGroup(group);
		rb58MM.setSelected(true);
		
		
	}

	@Override
	protected void onStartRepeat() {
		// When the keys are absent, all-order defaults to off and checkout-order defaults to on.
		checkBoxAllOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_all_order", false));
		checkBoxCheckoutOrder.setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_checkout_order", true));
		CateXmlConfig.getUserConfig().saveConfig();
		if(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size()>0){
			// Page type 1 selects 58 mm and any other value selects 80 mm. With no device at all,
			// 58 mm is used.
			if(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().get(0).getPageType()==1){
				rb58MM.setSelected(true);
			}else{
				rb80MM.setSelected(true);
			}
		}else{
			rb58MM.setSelected(true);
		}
		
	}
	
	/**
	 *设置打印机 
	 * @param printService
	 */
	public void setPrinservice(PrintService printService){
		// Stored as given and passed to the listener unchanged on confirm; it stays null if never
		// set.
		this.printService = printService;
	}

	/**
	 * 获取当前Dialog
	 * 
	 * @return BrilezoDialog
	 */
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	/**
	 * 设置当前Dialog
	 * 
	 * @param dialog
	 */
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	/** 确认修改 */
	@FXML
	public void onConfirm() {
		if(checkBoxAllOrder.isSelected()||checkBoxCheckoutOrder.isSelected()){
			if (listener != null) {
				// The width code is 1 for 58 mm and 2 for 80 mm. At least one flag is true here.
				// The dialog closes only when a listener is set.
				listener.setChoocePrinter(printService, rb58MM.isSelected()?1:2,checkBoxAllOrder.isSelected(),checkBoxCheckoutOrder.isSelected());
				dialog.close();
			}
		}else{
			CateDialogHelper.getInstance().showToastDialog("业务功能至少选择一个", 1);
		}
		
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setChoocePrinterListener(ChoocePrinterBusinessListener listener) {
		this.listener = listener;
	}

	public interface ChoocePrinterBusinessListener {
		abstract void setChoocePrinter(PrintService selectDatas, int rbType,boolean allOrder,boolean checkoutOrder);
	}

}
