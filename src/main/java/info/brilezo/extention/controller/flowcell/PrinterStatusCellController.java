/*
 * Fills one printer card in a flow list from a PrinterDeviceData row: name, IP, printed and
 * pending counts, and a background image picked by the device status. initView depends on
 * initialize having already stored the layout texts of the two count labels, because it uses them
 * as format patterns. The lock toggle reads and writes the user config key
 * "main_printer_device_ip" and then asks PrinterStatusController to refresh. Clicking the card of
 * a device whose inType is 2 opens ChoosePrinterController. On a choice, it stores the printer
 * name, rewrites the first non-deleted device row, rebuilds the status list and restarts the print
 * manager.
 */
package info.brilezo.extention.controller.flowcell;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.extention.controller.dialog.ChoosePrinterController;
import info.brilezo.extention.controller.setting.PrinterStatusController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import javax.print.PrintService;

/**
 * 设备列表流CellController
 * 
 */
public class PrinterStatusCellController implements BrilezoFlowCellController<PrinterDeviceData> {

	// 资源路径
	public static final String PANE_NAME = "flowcell/printer_status_flow_cell";
	/** 主界面控件 */
	// 打印机名
	@FXML
	private Label labelPrinterName;
	// IP
	@FXML
	private Label labelPrinterIP;
	// 已打印
	@FXML
	private Label labelPrinted;
	// 待打印
	@FXML
	private Label labelPrinting;
	// 状态面板
	@FXML
	private VBox printerStatusFlowCell;
	// 右打
	@FXML
	private Button btnRightPrint;
	/**
	 * Shown together with btnRightPrint only for printType 2 devices.
	 */
	@FXML
	private Button btnLinePrint;
	// 打印机锁定
	@FXML
	private ToggleButton tgIsLockMain;

	/** 存储参数 */
	// 已打印格式
	private String labelPrintedFormat;
	// 待打印格式
	private String labelPrintingFormat;
	// 设备数据类
	private PrinterDeviceData printerDeviceData;

	/**
	 * Each branch below sets both managed and visible, and both selected and text, so the card
	 * state is fully rewritten whatever item was shown before.
	 */
	@Override
	public void initView(int index, PrinterDeviceData item, Object... objects) {
		printerDeviceData = item;
		// 设置其值
		labelPrinterName.setText(item.getName());
		labelPrinterIP.setText(item.getIp());
		// The format patterns are the labels' original layout texts, stored by initialize; if
		// initialize has not run they are null and String.format fails.
		labelPrinted.setText(String.format(labelPrintedFormat, item.getPrinted()));// 已打印
		labelPrinting.setText(String.format(labelPrintingFormat, item.getPrinting()));// 待打印
		// 设置打印机状态
		printerStatusFlowCell.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("printer_status_flow_cell_" + item.getStatus() + ".png").toExternalForm()));

		// 设置显示隐藏
		if (printerDeviceData.getPrintType() == 2) {
			// In the else branch setManaged(false) removes the buttons from the layout, so they
			// take no space; the toggle is only hidden and keeps its space.
			btnRightPrint.setManaged(true);
			btnLinePrint.setManaged(true);
			btnRightPrint.setVisible(true);
			btnLinePrint.setVisible(true);
			tgIsLockMain.setVisible(false);
		} else {
			btnRightPrint.setManaged(false);
			btnLinePrint.setManaged(false);
			btnRightPrint.setVisible(false);
			btnLinePrint.setVisible(false);
			tgIsLockMain.setVisible(true);
		}

		// 读取打印机配置中主打印机ip
		String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");

		// 判断显示
		if (printerDeviceData.getIp().equals(mainIp) || (mainIp.equals("local_printer") && printerDeviceData.getInType() == 2)) {
			// The toggle is shown as locked when the stored value equals this device's IP, or when
			// it is the marker "local_printer" and this device has inType 2.
			tgIsLockMain.setSelected(true);
			tgIsLockMain.setText("\u5df2\u9501\u5b9a\u4e3a\u4e3b\u6253\u5370\u673a");
		} else {
			tgIsLockMain.setSelected(false);
			tgIsLockMain.setText("\u9501\u5b9a\u4e3b\u6253\u5370\u673a");
		}

		// mainIp is the value read when initView ran; the handler does not re-read the config, so
		// it compares against that snapshot.
		tgIsLockMain.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// 原已为主打印机，需取消改为默认(“”)
				if ((mainIp.equals("local_printer") && printerDeviceData.getInType() != 1) || mainIp.equals(printerDeviceData.getIp())) {
					// Clicking an already locked device clears the key, and saveConfig persists
					// the change at once.
					CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", "");
					CateXmlConfig.getUserConfig().saveConfig();
				} else {
					// Devices with inType 1 are stored by IP; any other device is stored as the
					// shared "local_printer" marker, so all such devices share one lock value.
					CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", printerDeviceData.getInType() == 1 ? printerDeviceData.getIp() : "local_printer");
					CateXmlConfig.getUserConfig().saveConfig();
				}

				// 重新刷新界面
				BrilezoController.getController(PrinterStatusController.class).freshStatus();

			}
		});

		// 改变打印机类型
		printerStatusFlowCell.setOnMouseClicked(new EventHandler<Event>() {

			// This handler uses the item parameter captured from initView, not the field.
			@Override
			public void handle(Event event) {

				// 仅当打印机为本地打印机时才更换打印机
				if (item.getInType() != 2) {
					// 弹出提示信息
					CateDialogHelper.getInstance().showToastDialog("\u8be5\u6253\u5370\u673a\u4e0d\u652f\u6301\u66f4\u6362\u6253\u5370\u7c7b\u578b", 1);
				} else {
					// 显示选择打印机界面
					CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterController.PANE_NAME).show();
					// Preselects in the chooser the IP of the first non-deleted device row, or an
					// empty string when the table has none.
					BrilezoController.getController(ChoosePrinterController.class).selectTure(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size() == 0 ? "" : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().get(0).getIp());
					// The listener is attached after show(); the chooser calls setChoocePrinter
					// with the chosen PrintService.
					BrilezoController.getController(ChoosePrinterController.class).setChoocePrinterListener(new ChoosePrinterController.ChoocePrinterListener() {

						@Override
						public void setChoocePrinter(PrintService service) {

							// The service name is saved under "printer_name" in the user config
							// before the device row is changed.
							CateXmlConfig.getUserConfig().setValue("printer_name", service.getName());
							CateXmlConfig.getUserConfig().saveConfig();

							// This local variable shadows the field. It is the first non-deleted
							// row, or a new object when there are none, and its ip column is set
							// to the service's printer name.
							PrinterDeviceData printerDeviceData = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size() == 0 ? new PrinterDeviceData() : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().get(0);
							printerDeviceData.setIp(service.getName());
							printerDeviceData.setPageType(1);

							// The row carries the new name and page type 1 into the device table.
							CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().update(printerDeviceData);

							// 刷新界面
							ArrayList<PrinterDeviceData> list = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
							// Table rows are merged with the devices held in
							// CateSerializableManager's printer map before the status list is
							// rebuilt.
							list.addAll(CateSerializableManager.getInstance().getPrinterDeviceMap().values());
							BrilezoController.getController(PrinterStatusController.class).initData(list);
							
							// Restarts printing with every device IP from the table, which now
							// includes the printer name stored above.
							BrilezoPrintManager.getInstance().restart(CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDeviceIp());
							
						}
					});
				}
			}
		});
	}

	/**
	 * Captures the labels' layout texts as format patterns before initView overwrites them; a call
	 * after initView would capture formatted text instead.
	 */
	public void initialize(URL location, ResourceBundle resources) {
		// 获取布局文字
		// 已打印格式
		labelPrintedFormat = labelPrinted.getText();
		// 待打印格式
		labelPrintingFormat = labelPrinting.getText();
	}

	/**
	 * Prints a test page for the device stored by the most recent initView.
	 */
	@FXML
	public void onPrintTest() {
		CateAppManager.getInstance().getCatePrinterManager().devicePrintTest(printerDeviceData);
	}

	@FXML
	public void onRightPrint() {
		
	}

	@FXML
	public void onLinePrint() {

	}
}
