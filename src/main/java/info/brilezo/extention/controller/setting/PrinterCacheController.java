/*
 * Lists cached print jobs filtered by table, print state, printer and date, and lets the user pick
 * rows to print again. onCreate fills the filters, each on its first "all" entry, with today's
 * date. Any filter change and each start of the screen run initCacheData, which queries the
 * printer cache table and replaces the rows. Clicking a row toggles it in chooseDatas and swaps
 * its icon. The reprint button marks each chosen job unprinted and restarts printing on its IP.
 * chooseDatas is shared by these paths and emptied on each reload, when every icon is also reset.
 */
package info.brilezo.extention.controller.setting;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PrinterCombobox;
import info.brilezo.extention.model.data.StateCombobox;
import info.brilezo.extention.model.data.TableNameCombobox;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;

public class PrinterCacheController extends BrilezoController {
	public final static String PANE_NAME = "setting/printer_cache_pane";

	@FXML
	private ComboBox<TableNameCombobox> comboboxCounter;
	@FXML
	private ComboBox<StateCombobox> comboboxState;
	@FXML
	private ComboBox<PrinterCombobox> comboboxPrinter;
	@FXML
	private DatePicker datepickerDate;
	@FXML
	private TableView<PrinterCacheData> tableviewPlaySingle;
	/**
	 * Rows picked for reprint; kept in step with the rows that show newImage.
	 */
	private ArrayList<PrinterCacheData> chooseDatas;
	/**
	 * Icon of an unpicked row; compared by reference when a row is toggled.
	 */
	private Image flagImage = BrilezoResourcesManager.getInstance()
			.getDataImage("radio_default_icon.png");
	private Image newImage = BrilezoResourcesManager.getInstance()
			.getDataImage("radio_selected_icon.png");
	@FXML
	private Button buttonPrintAgain;

	public PrinterCacheController() {
		super(PANE_NAME);

		// Created here so it exists before any handler or reload uses it.
		chooseDatas = new ArrayList<PrinterCacheData>();
	}

	@Override
	protected void onCreate() {
		// The filters start on every table, every state and every printer, today.
		comboboxCounter.getItems().add(new TableNameCombobox(true, getString("printer_cache_all")));
		// Tables are listed in the natural order defined by SubbranchTableData.
		ArrayList<SubbranchTableData> tables = CateSerializableManager.getInstance().getTableDatas();
		Collections.sort(tables);
		for (SubbranchTableData table : tables) {
			comboboxCounter.getItems().add(new TableNameCombobox(false, table.getTableName()));
		}
		comboboxCounter.getSelectionModel().select(0);
		// Each state entry carries a code, 2 for the all entry, 0 for unprinted and 1 for printed,
		// which initCacheData passes to the query unchanged.
		comboboxState.getItems().addAll(new StateCombobox(2, getString("printer_cache_all")),
				new StateCombobox(0, getString("printer_cache_unprinted")), new StateCombobox(1, getString("printer_cache_printed")));
		comboboxState.getSelectionModel().select(0);
		datepickerDate.setValue(LocalDate.now());
		// Printers offered are the non-deleted ones from the database plus those in the serialized
		// device map.
		ArrayList<PrinterDeviceData> devices = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
		devices.addAll(CateSerializableManager.getInstance().getPrinterDeviceMap().values());
		initData(devices);
	}

	@Override
	protected void onControl() {
		// Splits the table width over eight columns in 72nds: 3, 3, 15, 10, 10, 12, 4 and 15,
		// which add up to the whole width, less 3 pixels taken from the last column. At a width of
		// 720 that gives 30, 30, 150, 100, 100, 120, 40 and 147. Setting min as well as pref keeps
		// a column from shrinking below its share. The table needs at least eight columns, or get
		// throws.
		this.tableviewPlaySingle.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue,
								Number newValue) {
				tableviewPlaySingle.getColumns().get(0)
						.setMinWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(1)
						.setMinWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(2)
						.setMinWidth(newValue.doubleValue() * 5 / 24);
				tableviewPlaySingle.getColumns().get(3)
						.setMinWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(4)
						.setMinWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(5)
						.setMinWidth(newValue.doubleValue() / 6);
				tableviewPlaySingle.getColumns().get(6)
						.setMinWidth(newValue.doubleValue() / 18);
				tableviewPlaySingle.getColumns().get(7)
						.setMinWidth(newValue.doubleValue() * 5 / 24 - 3);
				tableviewPlaySingle.getColumns().get(0)
						.setPrefWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(1)
						.setPrefWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(2)
						.setPrefWidth(newValue.doubleValue() * 5 / 24);
				tableviewPlaySingle.getColumns().get(3)
						.setPrefWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(4)
						.setPrefWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(5)
						.setPrefWidth(newValue.doubleValue() / 6);
				tableviewPlaySingle.getColumns().get(6)
						.setPrefWidth(newValue.doubleValue() / 18);
				tableviewPlaySingle.getColumns().get(7)
						.setPrefWidth(newValue.doubleValue() * 5 / 24 - 3);
			}
		});

		comboboxCounter.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<TableNameCombobox>() {
					@Override
					public void changed(ObservableValue<? extends TableNameCombobox> observable,
										TableNameCombobox oldValue, TableNameCombobox newValue) {
						// Reloads only for a non-null choice; initCacheData would empty the table
						// anyway if a filter were null.
						if (newValue != null) {
							initCacheData();
						}

					}
				});

		comboboxState.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<StateCombobox>() {
					@Override
					public void changed(ObservableValue<? extends StateCombobox> observable,
										StateCombobox oldValue, StateCombobox newValue) {
						if (newValue != null) {
							initCacheData();
						}

					}
				});

		this.comboboxPrinter.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<PrinterCombobox>() {
					@Override
					public void changed(ObservableValue<? extends PrinterCombobox> observable,
										PrinterCombobox oldValue, PrinterCombobox newValue) {
						if (newValue != null) {
							initCacheData();
						}

					}
				});

		// The date picker fires its action when a date is committed, reloading the rows for that
		// day.
		this.datepickerDate.setOnAction(e -> {
			initCacheData();
		});

		// Single selection hands exactly one row to the listener below, which keeps the multi-row
		// pick itself.
		this.tableviewPlaySingle.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// The chosen rows are queued again: printed back to 0, and their printers' queues woken.
		buttonPrintAgain.setOnAction(e -> {
			// With nothing chosen, a short toast is shown and nothing is updated.
			if (chooseDatas.isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog(getString("tips_choose_print_cache"), 1);
				return;
			}
			for (PrinterCacheData data : chooseDatas) {
				CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().updatePrinted(data.getId(), false);
				BrilezoPrintManager.getInstance().startPrint(data.getIp());
			}
			// The reload shows the new printed state and also empties chooseDatas and resets every
			// icon.
			initCacheData();
		});

		this.tableviewPlaySingle.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<PrinterCacheData>() {
					@Override
					public void changed(ObservableValue<? extends PrinterCacheData> observable,
										PrinterCacheData oldValue, PrinterCacheData newValue) {
						// The null from the deferred clear below is ignored, so clearing toggles
						// nothing.
						if (newValue != null) {
							newValue.getIcon().setImage(newValue.getIcon().getImage() == flagImage
									? newImage : flagImage);
							if (chooseDatas.contains(newValue)) {
								chooseDatas.remove(newValue);
							} else {
								chooseDatas.add(newValue);
							}
							// Cleared after this event ends rather than inside it, so a later
							// click on the same row again changes the selection from null and
							// toggles the row back.
							Platform.runLater(new Runnable() {
								public void run() {
									tableviewPlaySingle.getSelectionModel().clearSelection();
								}
							});

						}
					}
				});
	}

	@Override
	protected void onStartRepeat() {
		this.initCacheData();
	}

	private void initCacheData() {
		chooseDatas.clear();
		TableNameCombobox counter = comboboxCounter.getValue();
		StateCombobox state = comboboxState.getValue();
		PrinterCombobox printer = comboboxPrinter.getValue();
		// Any filter without a value empties the table instead of querying.
		if (counter == null || state == null || printer == null || datepickerDate.getValue() == null) {
			tableviewPlaySingle.getItems().clear();
			return;
		}
		// The date is passed as LocalDate.toString, that is yyyy-MM-dd.
		ArrayList<PrinterCacheData> datas = CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable()
				.findDataByChooice(counter.isAll(), counter.getTableName(), state.getPrinted(), printer.isAll(),
						printer.getPrinterName(), datepickerDate.getValue().toString());
		for (int i = 0; i < datas.size(); i++) {
			// Row numbers start at 1, and every icon starts unpicked to match the emptied
			// chooseDatas.
			datas.get(i).setIndex(i + 1);
			datas.get(i).getIcon().setImage(flagImage);
		}
		tableviewPlaySingle.getItems().setAll(datas);
	}

	/**
	 * The printer filter: every printer, then each of these by name.
	 */
	public void initData(ArrayList<PrinterDeviceData> printerDeviceDatas) {
		// setAll replaces any earlier list, so a repeated call starts again from the all entry.
		comboboxPrinter.getItems().setAll(new PrinterCombobox(true, getString("printer_cache_all")));
		for (PrinterDeviceData printerDeviceData : printerDeviceDatas) {
			comboboxPrinter.getItems().add(new PrinterCombobox(false, printerDeviceData.getName()));
		}
		// The first entry stands for every printer.
		comboboxPrinter.getSelectionModel().select(0);
	}
}
