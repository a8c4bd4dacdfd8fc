package info.brilezo.extention.controller.checkout;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

public class CheckoutController extends BrilezoController {

    @FXML
    private CheckBox checkBoxPay;

    @FXML
    private Button btnClearPayModel;
    
    private CateSerializableManager cateSM;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    //保存 paymodel 的list
    private ArrayList<PayModelData> payModelDatas;
    //保存当前的 payModel 的list
    private BrilezoFlowCellManager<PayModelData> flowCellManager;

    private PayModelData curPayModelData = null;
    private PayModelData curPayModelDataTemp = null;

    //之前已经付过款的list(key 是之前选择的payModelType，mapvalue是之前选择的paymodel付的金额)
    private HashMap<String, BigDecimal> paidDataMap;

    /**
     * 初始化支付方式显示
     */
    private void initPayModel() {
        //先更新payModel,再显示
        ArrayList<PayModelData> modelDatas = new ArrayList<>();
        // Rebuilds the displayed list on every call; entries of payModelDatas are mutated in place
        // (amount, combine flag), so the same objects are shown and later reused.
        for (PayModelData data : payModelDatas) {
            // Copies any previously paid amount back onto its matching pay type; types never paid
            // keep whatever amount they already hold.
            for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
                if (data.getPayType().equals(payModelData.getKey())) {
                    data.setPayAmount(payModelData.getValue());
                }
            }
            data.setCombine(false);
            //总是现金支付放在第一
            if (data.getPayType().equals("cash")) {
                // Inserting at index 0 keeps cash first regardless of its position in
                // payModelDatas.
                modelDatas.add(0, data);
            } else {
                // With the combine switch on, wx and alipay collapse into one cell: whichever of
                // them comes second is dropped and the first one kept is flagged combined.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false)) {
                    if (data.getPayType().equals("alipay")) {
                        // An alipay setting of 0 keeps alipay as its own cell even when combining
                        // is switched on.
                        if (cateSM.getSubbranchSettingData().getIsUseAlipay() == 0) {
                            modelDatas.add(data);
                        } else {
                            boolean needAdd = true;
                            for (PayModelData payModelData : modelDatas) {
                                if (payModelData.getPayType().equals("wx")) {
                                    // The dropped entry's paid amount is carried over only when it
                                    // is positive and the kept entry has none, so an existing
                                    // amount on the kept entry is never overwritten.
                                    if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                        payModelData.setPayAmount(data.getPayAmount());
                                    }
                                    payModelData.setCombine(true);
                                    needAdd = false;
                                    break;
                                }
                            }
                            if (needAdd) {
                                modelDatas.add(data);
                            }
                        }
                    } else if (data.getPayType().equals("wx")) {
                        boolean needAdd = true;
                        for (PayModelData payModelData : modelDatas) {
                            if (payModelData.getPayType().equals("alipay")) {
                                if (data.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 && payModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
                                    payModelData.setPayAmount(data.getPayAmount());
                                }
                                payModelData.setCombine(true);
                                needAdd = false;
                                break;
                            }
                        }
                        if (needAdd) {
                            modelDatas.add(data);
                        }
                    } else {
                        modelDatas.add(data);
                    }
                } else {
                    //正常排队
                    modelDatas.add(data);
                }
            }
        }
        //初始化支付方式
        if (modelDatas.size() > 0) {
            // Only the first build picks a default; afterwards the current selection is kept even
            // if it is no longer in modelDatas.
            if (curPayModelData == null) {
                lfPayment.getTextField().requestFocus();
                // Defaults to the first displayed entry, which is cash whenever cash is present.
                curPayModelData = modelDatas.get(0);
                curPayModelData.setSelected(true);
                curPayModelDataTemp = curPayModelData;
            }
            if (curPayModelData != null) {
                lfPayment.setLabelTitleText(String.format("%s: ", curPayModelData.getPayName()));
            }
        }
        lfPayment.getTextField().selectEnd();
        flowCellManager.setDatas(modelDatas);
        // The clear button is shown only when paying is ticked and at least one earlier payment
        // exists; managed mirrors visible so the hidden button takes no layout space.
        btnClearPayModel.setManaged(!(!checkBoxPay.isSelected() || paidDataMap.size() == 0));
        btnClearPayModel.setVisible(!(!checkBoxPay.isSelected() || paidDataMap.size() == 0));
    }

    /**
     * 是否是旧的支付方式
     */
    private boolean isOldPayModel(PayModelData payModelData) {
        // Alipay counts here only when its setting is 1, matching the case in which it can be
        // merged with wx.
        return payModelData.getPayType().equals("wx") || payModelData.getPayType().equals("free")
                || payModelData.getPayType().equals("member_wallet")
                || payModelData.getPayType().equals("credit")
                || (cateSM.getSubbranchSettingData().getIsUseAlipay() == 1
                && payModelData.getPayType().equals("alipay"));
    }

    /**
     * Restores the remembered selection, falling back to the first entry of payModelDatas when the
     * remembered one is one of the types listed in isOldPayModel.
     */
    public void selectOLdPayModel() {
        if (curPayModelDataTemp != null) {
            if (curPayModelData != null) {
                curPayModelData.setSelected(false);
            }
            if (isOldPayModel(curPayModelDataTemp)) {
                // Throws when payModelDatas is empty.
                curPayModelDataTemp = payModelDatas.get(0);
            }
            curPayModelDataTemp.setSelected(true);
            curPayModelData = curPayModelDataTemp;
            initPayModel();
        }
        // Runs even when nothing was restored, so curPayModelData must already be non-null here.
        if (paidDataMap.containsKey(curPayModelData.getPayType())) {
            // A stored amount of zero leaves the field empty rather than showing a zero value.
            lfPayment.getTextField().setText(paidDataMap.get(curPayModelData.getPayType())
                    .compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0
                    ? "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(curPayModelData.getPayType())));
            lfPayment.getTextField().selectEnd();
        } else {
            lfPayment.getTextField().clear();
        }
        aboutPrice();
    }

    /**
     * 重新定义支付方式
     */
    public void setPayment() {
        // Snapshot keyed by pay type in current order; a later duplicate type replaces the earlier
        // entry but keeps its position.
        LinkedHashMap<String, PayModelData> payMedelHashmap = new LinkedHashMap<>();
        for (PayModelData data : payModelDatas) {
            payMedelHashmap.put(data.getPayType(), data);
        }
        // Appends fresh clones of every manager entry except union when union pay is open; these
        // are discarded by the clear below, and only the map is kept.
        for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
            if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                //不操作
            } else {
                try {
                    payModelDatas.add(payModelData.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        for (PayModelData data : cateSM.getPayModelDataHashMap().values()) {
            try {
                PayModelData payModelData = data.clone();
                // Only the union entry is refreshed from the manager, and only when union pay is
                // open; every other type keeps its existing object and amount.
                if (cateSM.isOpenUnionPay() && payModelData.getPayType().equals("union")) {
                    if (payMedelHashmap.get(payModelData.getPayType()) != null) {
                        if (payModelData.getIsDelete() == CateTableData.TRUE) {
                            // A deleted union entry is removed and the current selection is reset
                            // when it pointed at union, so initPayModel picks a new default.
                            payMedelHashmap.remove(payModelData.getPayType());
                            if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType())) {
                                curPayModelData = null;
                            }
                        } else {
                            // The fresh clone inherits amount, selection and disabled state so a
                            // refresh does not lose input already entered.
                            payModelData.setPayAmount(payMedelHashmap.get(payModelData.getPayType()).getPayAmount());
                            payModelData.setSelected(payMedelHashmap.get(payModelData.getPayType()).isSelected());
                            payModelData.setDisable(payMedelHashmap.get(payModelData.getPayType()).isDisable());
                            payMedelHashmap.put(payModelData.getPayType(), payModelData);
                            if (curPayModelData != null && curPayModelData.getPayType().equals(payModelData.getPayType())) {
                                curPayModelData = payModelData;
                            }
                        }
                    } else if (payModelData.getIsDelete() == CateTableData.FALSE) {
                        payMedelHashmap.put(payModelData.getPayType(), payModelData);
                    }
                }
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Rebuilds the list from the map, which removes duplicates and drops deleted types.
        payModelDatas.clear();
        for (PayModelData data : payMedelHashmap.values()) {
            payModelDatas.add(data);
        }
        initPayModel();
    }

}
