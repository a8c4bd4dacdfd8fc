/*
 * Shows printer devices as cells in a flow pane. initData stores the caller's list and renders it,
 * and freshStatus renders that same list again after its items have changed.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;

public class PrinterStatusController extends BrilezoController {
	public static final String PANE_NAME="setting/printer_status_pane";
	@FXML
	private FlowPane flowPaneContent;
	private BrilezoFlowCellManager<PrinterDeviceData> printerCellManager;
	/**
	 * Holds the same list object passed to initData, not a copy, so changes the caller makes show
	 * after freshStatus.
	 */
	private ArrayList<PrinterDeviceData> printerDeviceDatas;
	@FXML
	Button buttonAddPrinter;

	public PrinterStatusController() {
		super(PANE_NAME);
	}

	
	@Override
	protected void onCreate() {
		printerCellManager=new BrilezoFlowCellManager<PrinterDeviceData>(flowPaneContent, "flowcell/printer_status_flow_cell");
		// Empty until initData supplies a list.
		printerDeviceDatas=new ArrayList<PrinterDeviceData>();
	}
	
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}

	public void initData(ArrayList<PrinterDeviceData> printerDeviceDatas){
		this.printerDeviceDatas=printerDeviceDatas;
		printerCellManager.setDatas(printerDeviceDatas);
	}
	
	public ArrayList<PrinterDeviceData> getPrinterDeciceDatas(){
		return printerDeviceDatas;
	}
	
	public void freshStatus(){
		// The list is null only before onCreate runs or after initData(null).
		if(printerDeviceDatas!=null){
			printerCellManager.setDatas(printerDeviceDatas);
		}
	}

}
