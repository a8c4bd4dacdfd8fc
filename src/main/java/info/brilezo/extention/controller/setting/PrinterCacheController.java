package info.brilezo.extention.controller.setting;

import info.brilezo.extention.model.data.PrinterCombobox;
import info.brilezo.extention.model.data.StateCombobox;
import info.brilezo.extention.model.data.TableNameCombobox;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;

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

/**
 * Pane listing cached print jobs, filtered by counter, state, printer and date, with rows marked
 * for printing again.
 */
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
	private ArrayList<PrinterCacheData> chooseDatas;
	/**
	 * flagImage marks an unchosen row and newImage a chosen one; the two are told apart by
	 * reference in the row listener.
	 */
	private Image flagImage = BrilezoResourcesManager.getInstance()
			.getDataImage("radio_default_icon.png");
	private Image newImage = BrilezoResourcesManager.getInstance()
			.getDataImage("radio_selected_icon.png");
	@FXML
	private Button buttonPrintAgain;

	public PrinterCacheController() {
		super(PANE_NAME);

		chooseDatas = new ArrayList<PrinterCacheData>();
	}

	@Override
	protected void onCreate() {
	}

	@Override
	protected void onControl() {
		this.tableviewPlaySingle.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue,
								Number newValue) {
				// Fractions of the table width per column: 1/24, 1/24, 5/24, 5/36, 5/36, 1/6, 1/18
				// and 5/24 add up to 1. The last loses 3 px, likely room for the border or
				// scrollbar. At 720 px wide that gives 30, 30, 150, 100, 100, 120, 40 and 147.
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
						// Null is skipped because a selection becomes null when the combo box
						// items are cleared or replaced.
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

		// The date picker fires on action rather than through a selection listener, and it
		// refreshes even when the value is cleared.
		this.datepickerDate.setOnAction(e -> {
			initCacheData();
		});

		this.tableviewPlaySingle.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		this.tableviewPlaySingle.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<PrinterCacheData>() {
					@Override
					public void changed(ObservableValue<? extends PrinterCacheData> observable,
										PrinterCacheData oldValue, PrinterCacheData newValue) {
						if (newValue != null) {
							// A click toggles the row between chosen and not chosen, swapping its
							// icon and its place in chooseDatas together so the two stay in step.
							newValue.getIcon().setImage(newValue.getIcon().getImage() == flagImage
									? newImage : flagImage);
							if (chooseDatas.contains(newValue)) {
								chooseDatas.remove(newValue);
							} else {
								chooseDatas.add(newValue);
							}
							// The selection is cleared later, outside this listener, so clicking
							// the same row again selects it anew and fires this listener again.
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
		// The list is reloaded each time the pane is shown, using the current filter values.
		this.initCacheData();
	}

	private void initCacheData() {
	}

	public void initData(ArrayList<PrinterDeviceData> printerDeviceDatas) {
	}
}
