/*
 * Lets the user pick a printer device by name from a combo box. A default entry with an empty IP
 * is always item 0. On each opening, the items after it are removed and refilled with devices of
 * print type 1, first from the serialized device cache and then from the printer device table.
 * printerDeviceMap maps each shown name to its device, and the combo box listener turns the
 * selected name into SelectedPrinterDevice, which confirming passes to the listener.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public class ChoosePrinterDeviceController extends BrilezoDialogController {
	
	public static String PANE_NAME = "dialog/choose_printer_device";
	
	private BrilezoDialog BrilezoDialog ;
	
	@FXML
	private ComboBox<String> comboBoxPrinter ;
	
	private PrinterDeviceData SelectedPrinterDevice = null ;
	
	private HashMap<String, PrinterDeviceData> printerDeviceMap ;
	
	private PrinterDeviceSelectListener printerDeviceSelectListener ;
	
	private PrinterDeviceData defaultPrinter ;

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@Override
	protected void onCreate() {
		printerDeviceMap = new HashMap<>();
		// The default device is created once and re-added on every opening, so it is the same
		// object each time.
		defaultPrinter = new PrinterDeviceData();
		defaultPrinter.setIp("");
		defaultPrinter.setName("默认打印机");
		printerDeviceMap.put(defaultPrinter.getName(), defaultPrinter);
		comboBoxPrinter.getItems().add(defaultPrinter.getName());
		super.onCreate();
	}

	@Override
	protected void onControl() {
		comboBoxPrinter.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(newValue != null){
					SelectedPrinterDevice = printerDeviceMap.get(newValue);
				}
			}
		});
	}
	
	@Override
	protected void onStartRepeat() {
		// The map is rebuilt so devices no longer present drop out; the default is put back first.
		printerDeviceMap.clear();
		printerDeviceMap.put(defaultPrinter.getName(), defaultPrinter);
		if(comboBoxPrinter.getItems().size()>1){
			// remove(1, size) drops every item from index 1 to the end, keeping only the default
			// at index 0.
			comboBoxPrinter.getItems().remove(1, comboBoxPrinter.getItems().size());
		}
		ArrayList<PrinterDeviceData> printerDeviceDatas = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
		for (PrinterDeviceData data : CateSerializableManager.getInstance().getPrinterDeviceMap().values()) {
			if(data.getPrintType() == 1){
				printerDeviceMap.put(data.getName(), data);
				comboBoxPrinter.getItems().add(data.getName());
			}
		}
		for (PrinterDeviceData data : printerDeviceDatas) {
			if(data.getPrintType() == 1){
				// A name found in both sources appears twice in the combo box. The map keeps the
				// table's device for that name, since it is put last.
				printerDeviceMap.put(data.getName(), data);
				comboBoxPrinter.getItems().add(data.getName());
			}
		}
		// Leaves the default entry chosen until the user picks another.
		comboBoxPrinter.getSelectionModel().select(0);
	}
	
	/**
	 * Item 0 always exists after onCreate, so this selects the default entry.
	 */
	protected void onStart() {
		if(comboBoxPrinter.getItems().size() > 0){
			comboBoxPrinter.getSelectionModel().select(0);
		}
	}
	
	@FXML
	public void sure(){
		// Shows a toast and keeps the dialog open. The listener must be set before confirm,
		// because it is called without a null check.
		if(SelectedPrinterDevice == null){
			CateDialogHelper.getInstance().showToastDialog("请选择打印机！", 1);
			return ;
		}
		
		printerDeviceSelectListener.onListening(SelectedPrinterDevice);
		BrilezoDialog.close();
	}
	
	public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
		this.printerDeviceSelectListener = printerDeviceSelectListener;
	}

	public interface PrinterDeviceSelectListener{
		public abstract void onListening(PrinterDeviceData printerDeviceData);
	}

}
