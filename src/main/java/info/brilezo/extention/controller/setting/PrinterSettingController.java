/*
 * Runs the printer settings screen, which swaps its centre between a printer status pane and a
 * print cache pane and lets the user pick a printer when none is stored. The boolean flag records
 * which pane is showing and decides whether showing or refreshing the screen checks printers. A
 * check collects the stored devices and the serialized ones on the JavaFX thread, then queries
 * each one on its own cached thread. A latch holds the background thread until every query ends,
 * and the list then goes to PrinterStatusController while the progress dialog closes.
 */
package info.brilezo.extention.controller.setting;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.extention.controller.dialog.ChoosePrinterController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import javax.print.PrintService;

public class PrinterSettingController extends BrilezoController {
	public static String PANE_NAME="setting/printer_setting_pane";
	
	@FXML
	private BorderPane root;
	@FXML
	private Button buttonPrintSetting;
	@FXML
	private Label labelPrinterStatus;
	/**
	 * Initial text of the status label, kept and used as a format string with four integer
	 * placeholders.
	 */
	private String printerStatusFormat;
	
	/**
	 * True while the status pane is shown (the toggle button flips it); the status is checked
	 * when the screen is shown with it true.
	 */
	private boolean flag=true;
	/**
	 * Progress dialog of the latest check, closed on the JavaFX thread once every device has
	 * reported.
	 */
	private BrilezoDialog brilezoDialog;
	@FXML
	private Button buttonAddPrinter;
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	@Override
	protected void onCreate() {
		// User data starts as the status caption, so the first press shows the cache pane and
		// relabels the button to lead back to status.
		buttonPrintSetting.setUserData(BrilezoUtilsResources.getInstance().getDefaultResourceBundle().getString("button_printer_status"));
		printerStatusFormat=labelPrinterStatus.getText();
		// Fills all four placeholders with zero.
		labelPrinterStatus.setText(String.format(printerStatusFormat, 0,0,0,0));
		// The status pane starts as the centre, which matches flag starting as true.
		CateAppManager.getInstance().changePane("setting/printer_status_pane", pane->{
			root.setCenter(pane);
		});
	}
	@FXML
	public void buttonBack(){
		// leaving from the cache pane goes back to the status pane first
		if(!flag){
			// Firing the button sets flag back to true, so the next time the screen is shown it
			// checks printers.
			buttonPrintSetting.fire();
		}
		CateAppManager.getInstance().go2MainPane();
	}
	
	@Override
	protected void onControl() {
		buttonPrintSetting.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// the button's user data holds the caption to show after the next toggle
				String text=(String) buttonPrintSetting.getUserData();
				// Swaps caption and user data: with caption A and user data B, a press leaves
				// caption B and user data A, and the next press restores them.
				buttonPrintSetting.setUserData(buttonPrintSetting.getText());
				buttonPrintSetting.setText(text);
				// A true flag means the status pane is showing, so this press moves to the cache
				// pane.
				if(flag){
					CateAppManager.getInstance().changePane("setting/printer_cache_pane", pane->{
						root.setCenter(pane);
					});
				}else{
					CateAppManager.getInstance().changePane("setting/printer_status_pane", pane->{
						root.setCenter(pane);
					});
				}
				flag=!flag;
			}
		});
		
		buttonAddPrinter.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterController.PANE_NAME).show();
				// Preselects the printer name saved in the user config, or an empty name when none
				// is saved.
				BrilezoController.getController(ChoosePrinterController.class).selectTure(CateXmlConfig.getUserConfig().getString("printer_name", ""));
				BrilezoController.getController(ChoosePrinterController.class).setChoocePrinterListener(new ChoosePrinterController.ChoocePrinterListener() {

					@Override
					public void setChoocePrinter(PrintService printService) {
						CateXmlConfig.getUserConfig().setValue("printer_name", printService.getName());
						CateXmlConfig.getUserConfig().saveConfig();
						
						ArrayList<PrinterDeviceData> printerDeviceDatas=new ArrayList<PrinterDeviceData>();
						PrinterDeviceData printerDeviceData=new PrinterDeviceData();
						// The print service name goes into the ip field, because the status and
						// cache lookups key on getIp.
						printerDeviceData.setIp(printService.getName());
						printerDeviceData.setStatus(0);
						printerDeviceData.setInType(2);
						printerDeviceData.setPrintType(1);
						printerDeviceData.setPageType(1);
						printerDeviceData.setName("分机打印机");
						printerDeviceDatas.add(printerDeviceData);
						CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().addData(printerDeviceData);
						
						// Builds the same combination that checkPrinter uses: stored devices that
						// are not deleted, plus those in the serializable manager's map.
						ArrayList<PrinterDeviceData>	deviceList=CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
						deviceList.addAll(CateSerializableManager.getInstance().getPrinterDeviceMap().values());
						BrilezoController.getController(PrinterStatusController.class).initData(deviceList);
						// Restarts printing with every device address held in the table, now
						// including the new one.
						BrilezoPrintManager.getInstance().restart(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDeviceIp());
						// Queries statuses again and reapplies the add button's visibility.
						checkPrinter();
					}
				});
			}
		});
	}
	@Override
	protected void onStartRepeat() {
		// Only runs while the status pane is shown, so refreshing on the cache pane checks
		// nothing.
		if(flag){
			checkPrinter();
			BrilezoController.getController(PrinterStatusController.class).onShow();
		}
	}
	
	private void checkPrinter(){
		final ArrayList<PrinterDeviceData> printerDeviceDatas=CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
		// Only devices in the table decide the add button. Serialized devices are appended
		// afterwards and do not count.
		if(printerDeviceDatas.size()>0){
			buttonAddPrinter.setVisible(false);
		}else{
			buttonAddPrinter.setVisible(true);
		}
		printerDeviceDatas.addAll(CateSerializableManager.getInstance().getPrinterDeviceMap().values());
		final BrilezoDialogBuilder builder=CateDialogHelper.getInstance().getProgressIndicatorBuilder();
		brilezoDialog=builder.getBrilezoDialog();
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {
				
				@Override
				public void run() {
					// wait until every printer has reported its status before refreshing the view
					CountDownLatch countDown=new CountDownLatch(printerDeviceDatas.size());
					// This runs on a background thread, so the dialog is shown through runLater.
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							builder.showDialog();
						}
					});
					for(PrinterDeviceData printerDeviceData:printerDeviceDatas){
						checkPrinterStatus(printerDeviceData, countDown);
					}
					try {
						countDown.await();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Platform.runLater(new Runnable() {
						
						@Override
						public void run() {
							// Guards against the status pane's controller not being available.
							if(BrilezoController.getController(PrinterStatusController.class)!=null){
								BrilezoController.getController(PrinterStatusController.class).initData(printerDeviceDatas);
							}
							brilezoDialog.close();
						}
					});
				}
			});

	}
	
	/**
	 * Runs on its own cached thread. The count is lowered even when a call here throws, so the
	 * waiting thread is always released.
	 */
	private void checkPrinterStatus(final PrinterDeviceData printerDeviceData,final CountDownLatch countDown){
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Fills status, printed count and printing count for the device address. The
					// printed and printing counts come from the cache table.
					printerDeviceData.setStatus(CateAppManager.getInstance().getCatePrinterManager().getPrinterStatus(printerDeviceData.getIp()));
					printerDeviceData.setPrinted(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintedCountByIp(printerDeviceData.getIp()));
					printerDeviceData.setPrinting(CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findPrintingCountByIp(printerDeviceData.getIp()));
				} finally {
					countDown.countDown();
				}
			}
		});
	}
	
	@FXML
	public void buttonRefresh(){
		// Also asks the status controller to redraw through onShow.
		onStartRepeat();
	}
	
	@FXML
	public void printSwitch()
	{
		// Replaces the whole root pane and leaves this screen.
		CateAppManager.getInstance().initRootPaneByFxmlName(PrintSwitchPaneController.PANE_NAME);
	}
}
