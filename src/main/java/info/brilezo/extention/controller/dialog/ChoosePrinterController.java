/*
 * Lets the user pick a system printer. Each opening copies the PrintService values from the
 * driver's printer map into printerList and renders one flow cell per printer. A click on a cell
 * reloads the list and then selects that cell's controller. Confirming passes the first entry of
 * selectDatas to the listener.
 */
package info.brilezo.extention.controller.dialog;

import com.weifrom.print.printer.BrilezoDriverPrinter;

import info.brilezo.extention.controller.flowcell.PrinterCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collection;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import javax.print.PrintService;

/**
 * 选择打印机
 * 
 */
public class ChoosePrinterController extends BrilezoDialogController {

	// 面板模板
	public static String PANE_NAME = "dialog/choose_printer";

	private BrilezoDialog BrilezoDialog;

	// 全部打印机列表流
	@FXML
	private FlowPane flowPanePrinter;

	//打印机单间内容控制器
	private BrilezoFlowCellManager<PrintService> printerCellManager;

	private ArrayList<PrintService> printerList;
	//选择的打印机
	private ArrayList<PrintService> selectDatas;

	private ChoocePrinterListener choocePrinterListener;
	
	private String selectValue;

	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	
	@Override
	protected void onCreate() {
		// Cells are built from the printer_flow_cell template inside flowPanePrinter. The click
		// handler reaches each cell's PrinterCellController through the clicked node's user data.
		printerCellManager = new BrilezoFlowCellManager<PrintService>(flowPanePrinter, "flowcell/printer_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				refresh();
				((PrinterCellController) ((Node) event.getSource()).getUserData()).select();
			}
		});
		printerList = new ArrayList<>();
		selectDatas = new ArrayList<>();
	}

	@Override
	protected void onStartRepeat() {
		// The list is rebuilt from the current printer map on each opening, so printers added or
		// removed since the last opening show up. The order follows the map's value iteration.
		printerList.clear();
		Collection<PrintService> services = BrilezoDriverPrinter.getInstance().getPrinterMap().values();
		for (PrintService printService : services) {
			printerList.add(printService);
		}
		printerCellManager.setDatas(printerList);
	}
	
	/**
	 * Stores value as selectValue only if some printer name contains it. For example, "Kitchen"
	 * matches a printer named "Kitchen-80". With no match, the earlier selectValue stays.
	 */
	public void selectTure(String value){
		
		Collection<PrintService> services = BrilezoDriverPrinter.getInstance().getPrinterMap().values();
		
		for (PrintService printService : services) {
			if(printService.getName().contains(value)){
				setSelectValue(value);
			}
		}
	}
	
	/**
	 * Reloads the printer list and cells exactly as an opening does.
	 */
	public void refresh() {
		onStartRepeat();
	}
	
	/**
	 * 	获取选择的打印机
	 * @return
	 */
	public ArrayList<PrintService> getSelectPrinter(){
		// Returns the field itself, not a copy.
		return selectDatas;
	}
	
	/** 确认修改 */
	@FXML
	public void onConfirm() {
		// An empty selection shows the tips_choose_printer_device toast. Only the first selected
		// printer reaches the listener, and without a listener the dialog stays open.
		if(selectDatas.size()<1){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_choose_printer_device"), 1);
		}else if (choocePrinterListener != null) {
			choocePrinterListener.setChoocePrinter(selectDatas.get(0));
			BrilezoDialog.close();
		}
	}

	@FXML
	public void onCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public void setChoocePrinterListener(ChoocePrinterListener choocePrinterListener) {
		this.choocePrinterListener = choocePrinterListener;
	}

	public interface ChoocePrinterListener {
		abstract void setChoocePrinter(PrintService selectDatas);
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}


	

}
