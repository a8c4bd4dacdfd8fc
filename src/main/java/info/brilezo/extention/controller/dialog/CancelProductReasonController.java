/*
 * Shows the stored reasons of type 1 as mutually exclusive toggle buttons and passes the chosen
 * DictReasonData to a listener the caller sets. onStartRepeat rebuilds two parallel lists in the
 * same order: the filtered reasons and their buttons. A listener on the toggle group maps the
 * selected button back to its reason by index. Confirm needs both a selection and a listener.
 * Otherwise it shows a toast and leaves the dialog open.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CancelProductReasonController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/cancel_product_reason";
    private BrilezoDialog dialog;
    @FXML
    private FlowPane flowContent;
    /**
     * Shared across rebuilds, so at most one reason button is selected at a time.
     */
    private final ToggleGroup reasonGroup = new ToggleGroup();
    /**
     * reasonButtonList.get(i) is the button for dictReasonDatas.get(i). Both are filled in the
     * same loop and cleared together.
     */
    private ArrayList<ToggleButton> reasonButtonList;
    private ArrayList<DictReasonData> dictReasonDatas;
    private DictReasonData selectedDictReason;
    private CancelProductSelectListener cancelProductSelectListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        reasonButtonList = new ArrayList<>();
        dictReasonDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        super.onRepeat();
        flowContent.getChildren().clear();
        // Resets the selection so a reason chosen in an earlier opening is not confirmed again.
        selectedDictReason = null;
        reasonButtonList.clear();
        dictReasonDatas.clear();
        for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
            // Only reasons whose type is 1 are offered.
            if (dictReasonData.getReasonType() == 1)
                dictReasonDatas.add(dictReasonData);
        }
        for (DictReasonData e : dictReasonDatas) {
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }

        // With no type-1 reasons, a level-2 toast is shown and the pane stays empty, so confirm
        // can only show its toast.
        if (dictReasonDatas.size() == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前门店没有设置退款原因，请前往后台《字典管理》添加退款原因!", 2);
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        reasonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null newValue, which is a deselection, leaves selectedDictReason as it was.
                if (newValue != null) {
                    for (ToggleButton tgb : reasonButtonList) {
                        if (newValue == tgb) {
                            // The matched button's index picks the reason. For example, the third
                            // button maps to dictReasonDatas.get(2).
                            selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                        }
                    }
                }
            }
        });
    }

    /**
     * Lets a caller preset the reason that confirm will pass on.
     */
    public void setSelectedDictReason(DictReasonData selectedDictReason) {
        this.selectedDictReason = selectedDictReason;
    }

    public DictReasonData getSelectedDictReason() {
        return selectedDictReason;
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // The dialog closes only after the listener has been called with the selected reason.
            if (selectedDictReason != null && cancelProductSelectListener != null) {
                cancelProductSelectListener.onListening(selectedDictReason);
                dialog.close();
            } else {
                CateDialogHelper.getInstance().showToastDialog("请选择退款原因!", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        // Closes without calling the listener.
        if (dialog != null) {
            dialog.close();
        }
    }

    public interface CancelProductSelectListener {
        void onListening(DictReasonData reason);
    }

    /**
     * Sets the listener that onConfirm calls with the chosen reason.
     */
    public void setReasonChooseListener(CancelProductSelectListener cancelProductSelectListener) {
        this.cancelProductSelectListener = cancelProductSelectListener;
    }

}
