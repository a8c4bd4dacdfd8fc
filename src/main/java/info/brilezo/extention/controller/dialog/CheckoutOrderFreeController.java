/*
 * Lets the user pick one free-order reason from the stored reasons of type 4, shown as toggle
 * buttons in a single group. showData rebuilds the parallel button and reason lists each time the
 * dialog is shown again. A selection listener maps the chosen button back to its reason by list
 * index. Confirm passes the selected reason to the listener, and cancel reports that none was
 * chosen.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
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

/**
 * 免单原因界面控制器
 */
public class CheckoutOrderFreeController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_order_free";
    private BrilezoDialog dialog;
    @FXML
    private FlowPane flowContent;
    /**
     * A single group allows at most one reason to be selected; it outlives the rebuilt buttons, so
     * its listener is registered only once, in onControl.
     */
    private final ToggleGroup reasonGroup = new ToggleGroup();
    /**
     * Index-aligned with dictReasonDatas: button i shows reason i, which the selection listener
     * relies on.
     */
    private ArrayList<ToggleButton> reasonButtonList;
    private ArrayList<DictReasonData> dictReasonDatas;
    private DictReasonData selectedDictReason;
    private OrderFreeSelectListener orderFreeSelectListener;

    @Override
    protected void onCreate() {
        super.onCreate();
        reasonButtonList = new ArrayList<>();
        dictReasonDatas = new ArrayList<>();
    }

    /**
     * Clears any earlier choice and reloads the reasons on each show, warning with a toast when
     * none of type 4 exist.
     */
    @Override
    protected void onStartRepeat() {
        super.onRepeat();
        selectedDictReason = null;
        showData();
        if (dictReasonDatas.size() == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前门店没有设置免单原因，请前往后台《字典管理》添加免单原因!", 2);
        }
    }

    //最新原因列表刷新
    public void showData() {
        flowContent.getChildren().clear();
        reasonButtonList.clear();
        dictReasonDatas.clear();
        for (DictReasonData dictReasonData : CateSerializableManager.getInstance().getDictReasonDatas()) {
            if (dictReasonData.getReasonType() == 4) {
                dictReasonDatas.add(dictReasonData);
            }
        }
        for (DictReasonData e : dictReasonDatas) {
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        // Finds the reason at the selected button's index; a null new value, as when the selection
        // is cleared, leaves the last choice in place.
        reasonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    for (ToggleButton tgb : reasonButtonList) {
                        if (newValue == tgb) {
                            selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                        }
                    }
                }
            }
        });
    }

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

    /**
     * Without a selected reason or without a listener, a localized toast asks for a reason and the
     * dialog stays open.
     */
    @FXML
    public void onConfirm() {
        if (dialog != null) {
            if (selectedDictReason != null && orderFreeSelectListener != null) {
                orderFreeSelectListener.onListening(selectedDictReason, true);
                dialog.close();
            } else {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("tips_choose_free_reason"), 1);
            }
        }
    }

    /**
     * Reports a null reason with false; with no listener set the dialog is not closed.
     */
    @FXML
    public void onCancel() {
        if (dialog != null && orderFreeSelectListener != null) {
            orderFreeSelectListener.onListening(null, false);
            dialog.close();
        }
    }


    /**
     * Sets the listener that both onConfirm and onCancel need before they act.
     */
    public void setTableChooseListener(OrderFreeSelectListener orderFreeSelectListener) {
        this.orderFreeSelectListener = orderFreeSelectListener;
    }

    public interface OrderFreeSelectListener {
        public void onListening(DictReasonData selectedReason, boolean isSelected);
    }
}
