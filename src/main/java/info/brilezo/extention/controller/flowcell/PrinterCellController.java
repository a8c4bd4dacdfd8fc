/*
 * Shows one printer in the ChoosePrinterController dialog, with a name and a checkbox. Checking or
 * unchecking the box adds the PrintService to, or removes it from, the selected-printer list owned
 * by that dialog controller, and toggles a marker button. onCreate must run before initView,
 * because initView attaches the listener that onCreate builds. The dialog's getSelectValue name is
 * matched on a later FX pulse to pre-check the printer.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.ChoosePrinterController;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import javax.print.PrintService;

public class PrinterCellController extends BrilezoController implements BrilezoFlowCellController<PrintService> {

    public static final String PANE_NAME = "flowcell/printer_flow_cell";

    @FXML
    private Label labelPrinterName;

    @FXML
    private CheckBox checkBox;

    private PrintService item;

    /**
     * One listener per cell, reattached to the checkbox on each initView. It reads the current
     * item field, so it always acts on the printer bound most recently.
     */
    private ChangeListener<Boolean> changeListener;

    @FXML
    private Button buttonSelected;


    @Override
    protected void onCreate() {
        ArrayList<PrintService> selectedDatas = new ArrayList<>();

        changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // The list comes from the dialog controller on each change, so all cells edit one
                // shared list.
                ArrayList<PrintService> selectedDatas = BrilezoController.getController(ChoosePrinterController.class).getSelectPrinter();

                if (newValue) {
                    // ArrayList.add does not check for duplicates. Checking an already listed
                    // printer again would add it twice.
                    selectedDatas.add(item);
                    buttonSelected.setVisible(true);

                } else {
                    // remove drops only the first equal entry.
                    selectedDatas.remove(item);
                    buttonSelected.setVisible(false);

                }

            }
        };
    }

    @Override
    public void initView(int index, PrintService item, Object... objects) {
        ArrayList<PrintService> selectedDatas = BrilezoController.getController(ChoosePrinterController.class).getSelectPrinter();

        // Set while the old listener and item are still attached, so a previously checked cell
        // first removes its old item from the list.
        checkBox.setSelected(false);
        this.item = item;

        //刷新名称
        labelPrinterName.setText(item.getName());

        //添加监听
        checkBox.selectedProperty().removeListener(changeListener);
        checkBox.setSelected(selectedDatas.contains(item));
        checkBox.selectedProperty().addListener(changeListener);

        //名称与已选打印机一致时自动选中
        Platform.runLater(new Runnable() {
            @Override
            public void run() {

                String selectPrinter = BrilezoController.getController(ChoosePrinterController.class).getSelectValue();

                if (selectPrinter != null) {
                    if (selectPrinter.equals(item.getName())) {
                        checkBox.setSelected(true);
                        // After a match, the dialog is told through selectTure with an empty
                        // string.
                        BrilezoController.getController(ChoosePrinterController.class).selectTure("");
                    }
                }
            }
        });
    }

    /**
     * The dialog is refreshed before the toggle. Flipping the checkbox then triggers the listener,
     * which updates the shared list and the button.
     */
    public void select() {
        BrilezoController.getController(ChoosePrinterController.class).refresh();
        checkBox.setSelected(!checkBox.isSelected());
    }

    /**
     * FXML click handler that delegates to select.
     */
    @FXML
    public void onClick() {
        select();
    }


}
