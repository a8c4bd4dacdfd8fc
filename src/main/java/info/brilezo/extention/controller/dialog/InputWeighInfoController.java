/*
 * Collects the weight, or an approximate quantity, of one product in a JavaFX dialog and turns it
 * into an OrderDetailData handed to a ConfirmListener. The caller sets the dialog, the listener
 * and then the product through setProduct, which fills the labels, picks the unit radio buttons
 * and applies the auto-weigh switch saved in the user config. Focus listeners record which of
 * three fields the on-screen keypad in setButtonClick writes into. Text listeners check limits and
 * keep newUnitPrice, basePrice (unit price × weight) and finalPrice (basePrice × discount −
 * coupon) current. In auto mode, scale values stored in the config arrive through setAutoWeigh,
 * and onConfirm checks the active mode before building the order line, adding optional
 * cooking-method lines, calling the listener and closing.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

/**
 * Overrides the three BrilezoDialogController hooks: onCreate builds the toggle groups,
 * onStartRepeat resets per-use values, and onControl installs every listener.
 */
public class InputWeighInfoController extends BrilezoDialogController {

    /**
     * Name of the dialog layout this controller backs, in the same form that loadDialogDataUrl
     * takes for ProductMoreMethodController.PANE_NAME.
     */
    public static String PANE_NAME = "dialog/input_weigh_info";

    /**
     * Dialog closed by onConfirm and onCancel; while it is null, both buttons do nothing.
     */
    private BrilezoDialog BrilezoDialog = null;
    /**
     * Receives the built order line; onConfirm calls it without a null check, so it must be set
     * before any confirm succeeds.
     */
    private ConfirmListener confirmListener;
    /**
     * Set by setProduct; the price and weight text listeners read its discount and coupon, so it
     * has to be set before those fields produce a full price.
     */
    private ProductData product;
    /**
     * Text of the selected rbOne..rbFour button; shown in the unit-price label and passed into the
     * created order line, and empty until a button is first selected.
     */
    private String unit = "";
    /**
     * Bundle taken from CateAppManager; its "format_rmb" pattern formats every final-price label.
     */
    private ResourceBundle rb;

    //间接称重
    @FXML
    private RadioButton rbOne;
    @FXML
    private RadioButton rbTwo;
    @FXML
    private RadioButton rbThree;
    @FXML
    private RadioButton rbFour;
    @FXML
    private Label lbProductName;
    @FXML
    private Label lbProductUnitPrice;
    @FXML
    private Label lbProductWeighUnit;
    @FXML
    private Label lbFinalPrice;
    @FXML
    private BrilezoLabelFieldDecimal lfiNewBasePrice;
    @FXML
    private TextField lfiInputWeigh;
    @FXML
    private Button productPicture;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;
    @FXML
    private Button btnClear;
    /**
     * Holds the four indirect-weighing unit buttons, so only one of them can be selected at a
     * time.
     */
    private ToggleGroup group;
    /**
     * Working copy of the target field's text used by setButtonClick; emptied whenever focus moves
     * to another input field.
     */
    private String keyboardValue = "";
    /**
     * The focus listeners set exactly one of these three flags to name the field the keypad writes
     * into; until one field has gained focus, none is set and keypad presses change nothing.
     */
    private boolean isInputUnitPrice = false;
    private boolean isInputWeight = false;
    private boolean isInputWeightByPick = false;
    /**
     * Unit price shown in lbProductUnitPrice; starts as the product base price in initProduct and
     * is replaced when manual-mode price text is accepted.
     */
    private BigDecimal newUnitPrice;
    /**
     * When auto mode gets a nonzero unit price from the scale, this holds the scale's total price
     * instead.
     */
    private BigDecimal basePrice;//最新单价 * 称重
    /**
     * Equals basePrice × discount − coupon; e.g. price 20, weight 1.5, discount 0.9, coupon 2
     * gives base 30 and final 30 × 0.9 − 2 = 25. A manual-weigh confirm needs it above zero.
     */
    private BigDecimal finalPrice;
    /**
     * Module identifier from the caller; only "eatIn" shows the title toggle row, unless the
     * online method is 2. It is also passed on to order-line creation.
     */
    private String moduleKey;


    //标题
    @FXML
    private ToggleButton tbWeighProduct;
    @FXML
    private ToggleButton tbPickProduct;
    /**
     * Switches between the indirect-weighing page (tbWeighProduct) and the approximate-pick page
     * (tbPickProduct).
     */
    private ToggleGroup titleGroup;
    @FXML
    private Label labelTitle;

    //大约选择
    @FXML
    private GridPane gridPanePcik;
    @FXML
    private GridPane gridPaneWeigh;
    @FXML
    private Label lbProductNameByPick;
    @FXML
    private BrilezoLabelFieldDecimal lfiInputWeighByPick;
    @FXML
    private RadioButton rbOneByPick;
    @FXML
    private RadioButton rbTwoByPick;
    @FXML
    private RadioButton rbThreeByPick;
    @FXML
    private RadioButton rbFourByPick;
    /**
     * Unit buttons on the pick page; the selected button's text is copied into labelUnitByPick,
     * which onConfirm passes as the unit.
     */
    private ToggleGroup groupByPcik;
    @FXML
    private Label labelUnitByPick;
    @FXML
    private HBox hboxTitle;

    @FXML
    private CheckBox checkBoxAuto;
    @FXML
    private GridPane gridPaneKeyboard;

    // 增加多菜式
    @FXML
    private RadioButton rbMoreMethod;
    @FXML
    private Button buttonMoreMethod;
    /**
     * Cooking-method choices returned by ProductMoreMethodController; each confirmed non-empty
     * selection replaces this reference with the list passed back, and onStartRepeat clears it.
     */
    private ArrayList<OrderDetailMethodData> orderDetailMethodDatas;


    /**
     * Puts each set of radio buttons and the two title toggles into its own group, so the group
     * listeners installed in onControl have something to observe.
     */
    @Override
    protected void onCreate() {
        orderDetailMethodDatas = new ArrayList<>();
        titleGroup = new ToggleGroup();
        tbWeighProduct.setToggleGroup(titleGroup);
        tbPickProduct.setToggleGroup(titleGroup);
        //单选按钮
        group = new ToggleGroup();
        rbOne.setToggleGroup(group);
        rbTwo.setToggleGroup(group);
        rbThree.setToggleGroup(group);
        rbFour.setToggleGroup(group);
        rb = CateAppManager.getInstance().getResourceBundle();
        groupByPcik = new ToggleGroup();
        rbOneByPick.setToggleGroup(groupByPcik);
        rbTwoByPick.setToggleGroup(groupByPcik);
        rbThreeByPick.setToggleGroup(groupByPcik);
        rbFourByPick.setToggleGroup(groupByPcik);
        // The three scale services are started here only when BrilezoController has no
        // InputWeighPreController registered.
        if (BrilezoController.getController(InputWeighPreController.class) == null) {
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
            CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();

        }
    }

    /**
     * Zeroes the three prices and clears both inputs so a reused dialog starts blank. Selecting
     * tbWeighProduct runs the title listener, which shows the weighing page, only if the toggle
     * was not already selected. Setting checkBoxAuto from the saved switch runs autoWeigh and
     * getAutoWeighData only when that changes the box. That path reads product and moduleKey, so
     * those must already be set in that case.
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        newUnitPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        finalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        lfiInputWeigh.clear();
        lfiNewBasePrice.getTextField().clear();
        lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
        tbWeighProduct.setSelected(true);

        //重置多菜式
        rbMoreMethod.setSelected(false);
        // Empties the extra cooking-method choices so they do not carry over to the next product.
        orderDetailMethodDatas.clear();
        checkBoxAuto.setSelected(CateXmlConfig.getUserConfig().getBoolean("auto_weigh_switch", false));
    }

    /**
     * Reads the last scale weight, unit price and total price, stored as strings in the user
     * config, and forwards them only when all three are non-empty; setAutoWeigh then ignores them
     * unless auto mode is on and a product is set.
     */
    private void getAutoWeighData() {
        String weigh = CateXmlConfig.getUserConfig().getString("electronic_weight", "");
        String unitPrice = CateXmlConfig.getUserConfig().getString("electronic_unit_price", "");
        String totalPrice = CateXmlConfig.getUserConfig().getString("electronic_total_price", "");
        if (!weigh.isEmpty() && !unitPrice.isEmpty() && !totalPrice.isEmpty()) {
            setAutoWeigh(
                    BrilezoUtilsBigDecimal.getBigDecimal(weigh),
                    BrilezoUtilsBigDecimal.getBigDecimal(unitPrice),
                    BrilezoUtilsBigDecimal.getBigDecimal(totalPrice));
        }
    }

    /**
     * Registers the focus, toggle and text listeners. A text listener that refuses an edit writes
     * oldValue back, which runs the same listener again with the earlier text.
     */
    @Override
    protected void onControl() {
        //单位价格数字输入监听
        lfiNewBasePrice.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // 如果获得焦点
                if (newValue) {
                    isInputUnitPrice = true;
                    // add can put the class on more than once after repeated focus; removeAll on
                    // the other field strips every copy.
                    lfiNewBasePrice.getTextField().getStyleClass().add("text-field-foused");
                    lfiInputWeigh.getStyleClass().removeAll("text-field-foused");
                    isInputWeight = false;
                    isInputWeightByPick = false;
                    keyboardValue = "";
                }
            }
        });

        //重量数字输入监听
        lfiInputWeigh.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // 如果获得焦点
                if (newValue) {
                    isInputWeight = true;
                    lfiInputWeigh.getStyleClass().add("text-field-foused");
                    lfiNewBasePrice.getTextField().getStyleClass().removeAll("text-field-foused");
                    isInputUnitPrice = false;
                    isInputWeightByPick = false;
                    keyboardValue = "";
                }
            }
        });

        //重量选择监听
        lfiInputWeighByPick.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // 如果获得焦点
                if (newValue) {
                    isInputWeight = false;
                    isInputUnitPrice = false;
                    isInputWeightByPick = true;
                    keyboardValue = "";
                }
            }
        });
        //单选按钮监听
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (newValue == rbOne) {
                        unit = rbOne.getText();
                    } else if (newValue == rbTwo) {
                        unit = rbTwo.getText();
                    } else if (newValue == rbThree) {
                        unit = rbThree.getText();
                    } else if (newValue == rbFour) {
                        unit = rbFour.getText();
                    }
                    lbProductUnitPrice.setText(String.format("￥%s/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
                }
            }
        });
        // The cast holds because onCreate puts only RadioButtons into this group.
        groupByPcik.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    labelUnitByPick.setText(((RadioButton) newValue).getText());
                }
            }
        });
        //单位价格数字输入监听
        lfiNewBasePrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (newValue.equals("-") || newValue.equals(".")) {
                        lfiNewBasePrice.getTextField().setText(oldValue);
                    } else {
                        if (checkBoxAuto.isSelected()) {
                            // compareTo returns 1 only when the value is strictly greater, so
                            // 9999999.99 itself is accepted.
                            if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                                lfiNewBasePrice.getTextField().setText(oldValue);
                                CateDialogHelper.getInstance().showToastDialog("单价设置不能超过9999999.99元", 1);
                            } else {
                                if (!lfiInputWeigh.getText().trim().isEmpty()) {
                                    if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                            BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim())
                                    ).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                                        lfiNewBasePrice.getTextField().setText(oldValue);
                                        CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
                                    }
                                }
                            }
                        } else {
                            if (lfiNewBasePrice.getTextField().getText().equals(".") || lfiNewBasePrice.getTextField().getText().equals("-")) {
                                lfiNewBasePrice.getTextField().setText("");
                            } else {
                                if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                                    lfiNewBasePrice.getTextField().setText(oldValue);
                                    CateDialogHelper.getInstance().showToastDialog("单价设置不能超过9999999.99元", 1);
                                } else {
                                    // With a weight present, the product of price and weight must
                                    // stay within 9999999.99 before the new price is taken.
                                    if (!lfiInputWeigh.getText().trim().isEmpty()) {
                                        if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                                BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim())
                                        ).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                                            lfiNewBasePrice.getTextField().setText(oldValue);
                                            CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
                                        } else {
                                            newUnitPrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
                                            lbProductUnitPrice.setText(String.format("￥%s/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
                                            if (lfiInputWeigh.getText().trim().isEmpty()) {
                                                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                                            } else {
                                                basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                                        BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText()));
                                                // The coupon is subtracted once from the whole line,
                                                // not per unit; e.g. price 12.5, weight 2, discount
                                                // 1, coupon 0 gives 25.00.
                                                finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
                                                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
                                            }
                                        }
                                    } else {
                                        // With no weight entered, only newUnitPrice and its label
                                        // change, and the final label shows zero.
                                        newUnitPrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue);
                                        lbProductUnitPrice.setText(String.format("￥%s/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
                                        if (lfiInputWeigh.getText().trim().isEmpty()) {
                                            lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                                        } else {
                                            basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                                    BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText()));
                                            finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
                                            lbFinalPrice.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Clearing the price zeroes only the label; newUnitPrice, basePrice and
                    // finalPrice keep their earlier values.
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                }
            }
        });
        //称重重量数字输入监听
        lfiInputWeigh.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.isEmpty()) {
                    lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                } else {
                    if (newValue.equals("-") || newValue.equals(".")) {
                        lfiInputWeigh.setText(oldValue);
                    } else {
                        if (checkBoxAuto.isSelected()) {
                        } else {
                            if (lfiInputWeigh.getText().equals(".") || lfiInputWeigh.getText().equals("-")) {
                                lfiInputWeigh.setText("");
                            } else {
                                // Allows digits with an optional point and at most three decimals;
                                // "1.2345" fails and is reverted, and newValue is reread so the
                                // checks below use the restored text.
                                if (!newValue.matches("\\d*([.]\\d{0,3})?$")) {
                                    lfiInputWeigh.setText(oldValue);
                                    newValue = lfiInputWeigh.getText().trim();
                                }
                                // Weights strictly above 9999.999 are reverted with a toast, e.g.
                                // "10000".
                                if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999.999")) == 1) {
                                    CateDialogHelper.getInstance().showToastDialog("重量设置不能超过9999.999单位值", 1);
                                    lfiInputWeigh.setText(oldValue);
                                } else {
                                    // Without a unit price the label shows zero, and basePrice and
                                    // finalPrice keep their previous values.
                                    if (!lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
                                        if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                                BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())
                                        ).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("9999999.99")) == 1) {
                                            lfiInputWeigh.setText(oldValue);
                                            CateDialogHelper.getInstance().showToastDialog("最终金额不能超过9999999.99元", 1);
                                        } else {
                                            basePrice = BrilezoUtilsBigDecimal.getBigDecimal(newValue).multiply(
                                                    BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText()));
                                            finalPrice = basePrice.multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon());
                                            lbFinalPrice.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(finalPrice)));
                                        }
                                    } else {
                                        lbFinalPrice.setText(String.format(rb.getString("format_rmb"), "0.00"));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        //大约重量输入监听
        lfiInputWeighByPick.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (lfiInputWeighByPick.getTextField().getText().equals(".") || lfiInputWeighByPick.getTextField().getText().equals("-")) {
                        lfiInputWeighByPick.getTextField().setText("");
                    } else {
                        if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000")) == 1) {
                            CateDialogHelper.getInstance().showToastDialog("重量设置不能超过1000", 1);
                            lfiInputWeighByPick.getTextField().setText(oldValue);
                        }
                    }
                }
            }
        });

        //创建标题页面监听
        titleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    if (newValue == tbWeighProduct) {
                        gridPanePcik.setVisible(false);
                        gridPaneWeigh.setVisible(true);
                        checkBoxAuto.setVisible(true);
                        lfiInputWeigh.requestFocus();
                        lfiInputWeigh.clear();
                    } else if (newValue == tbPickProduct) {
                        gridPanePcik.setVisible(true);
                        gridPaneWeigh.setVisible(false);
                        checkBoxAuto.setVisible(false);
                        lfiInputWeighByPick.getTextField().requestFocus();
                        lfiInputWeighByPick.getTextField().clear();
                    }
                } else {
                    oldValue.setSelected(true);
                }

            }
        });

        //多种方式监听
        rbMoreMethod.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                buttonMoreMethod.setManaged(newValue);
                buttonMoreMethod.setVisible(newValue);
            }
        });
        // Applies and saves the mode, then loads the stored scale reading so auto mode shows the
        // latest values at once.
        checkBoxAuto.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                autoWeigh(newValue);
                getAutoWeighData();
            }
        });

    }


    /**
     * Saves the switch to the user config at once. Auto mode hides the title row, forces the first
     * unit, disables the others, locks the weight field, hides the keypad and adds "(KG)" to the
     * unit label. If none of the three scale port names is configured, it shows a warning toast.
     * Manual mode restores the title row, resets the price field to the product base price, clears
     * the weight and focuses it.
     */
    private void autoWeigh(boolean isAuto) {
        CateXmlConfig.getUserConfig().setValue("auto_weigh_switch", isAuto).saveConfig();
        if (isAuto) {
            hboxTitle.setVisible(false);
            rbOne.setSelected(true);
            if (CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty() &&
                    CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty() &&
                    CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("您还没设置电子秤，【自动称重】功能将不能使用，请往【堂食设置】进行设置", 2);
            }
        } else {
            // Same visibility rule as setProduct: the row shows only for "eatIn" when the online
            // method is not 2.
            if (moduleKey.equals("eatIn")) {
                hboxTitle.setVisible(true);
            } else {
                hboxTitle.setVisible(false);
            }
            if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 2) {
                hboxTitle.setVisible(false);
            }
        }
        rbTwo.setDisable(isAuto);
        rbThree.setDisable(isAuto);
        rbFour.setDisable(isAuto);
        lfiInputWeigh.setEditable(!isAuto);
        if (isAuto) {
            lbProductUnitPrice.setText(String.format("￥%s/%s(KG)", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
        } else {
            lbProductUnitPrice.setText(String.format("￥%s/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), unit));
            // Setting this text runs the price listener, which resets newUnitPrice; the weight is
            // cleared next, so the final label ends at zero.
            lfiNewBasePrice.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));
            lfiInputWeigh.clear();
            lfiInputWeigh.requestFocus();
        }
        gridPaneKeyboard.setVisible(!isAuto);
    }

    /**
     * Applies a scale reading only when auto mode is on and a product is set. A negative weight is
     * clamped to zero, and the weight is shown rounded half-up to three decimals.
     */
    public void setAutoWeigh(BigDecimal weight, BigDecimal unitPrice, BigDecimal totalPrice) {
        //判断是否开启了自动称重
        if (checkBoxAuto.isSelected() && product != null) {
            if (weight.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1) {
                weight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            }
            lfiInputWeigh.setText(weight.setScale(3, BigDecimal.ROUND_HALF_UP).toString());
            //单价为0的情况
            if (unitPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                lfiNewBasePrice.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(product.getBasePrice()));
                finalPrice = product.getBasePrice().multiply(product.getBaseDiscount()).subtract(product.getBaseCoupon()).multiply(weight);
                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), finalPrice.setScale(2, BigDecimal.ROUND_HALF_UP)));
                basePrice = product.getBasePrice().multiply(weight);
            } else {
                lfiNewBasePrice.getTextField().setText(String.valueOf(unitPrice));
                lbFinalPrice.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(totalPrice)));
                basePrice = totalPrice;
            }
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    /**
     * Must be set before confirm or cancel has any effect.
     */
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    /**
     * Checks the inputs for the active mode and shows a toast, leaving the dialog open, on the
     * first failed check. Auto mode needs a non-empty, nonzero weight and a price. Manual weighing
     * needs a price, a weight and finalPrice above zero. The pick page needs an approximate
     * quantity. On success, the created line goes to the listener and then the dialog closes.
     */
    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            //自动称重
            if (checkBoxAuto.isSelected()) {
                if (lfiInputWeigh.getText().trim().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("商品重量不能为空!", 1);
                } else if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("商品最新价格不能为空!", 1);
                } else if (BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                    CateDialogHelper.getInstance().showToastDialog("商品重量不能为0!", 1);
                } else {
                    OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createAutoWeighProduct(
                            product, moduleKey, BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim()), unit,
                            basePrice, BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim())),
                            1
                    );
                    // Cooking-method lines are appended to the new line's detail list only while
                    // rbMoreMethod is checked.
                    if (rbMoreMethod.isSelected()) {
                        orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas));
                    }
                    confirmListener.onConfirm(orderDetailData);
                    BrilezoDialog.close();
                }
            } else {
                if (tbWeighProduct.isSelected()) { //间接称重
                    if (lfiNewBasePrice.getTextField().getText().trim().isEmpty()) {
                        CateDialogHelper.getInstance().showToastDialog("最新单价不能为空!", 1);
                    } else if (lfiInputWeigh.getText().trim().isEmpty()) {
                        CateDialogHelper.getInstance().showToastDialog("菜品重量不能为空!", 1);
                    } else if (finalPrice.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                        OrderDetailData orderDetailData =
                                CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByProduct(
                                        product, moduleKey, BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeigh.getText().trim()),
                                        unit, basePrice, BrilezoUtilsBigDecimal.bigDecimalFloor_2(BrilezoUtilsBigDecimal.getBigDecimal(lfiNewBasePrice.getTextField().getText().trim()).multiply(product.getBaseDiscount())));

                        if (rbMoreMethod.isSelected()) {
                            orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas));
                        }
                        confirmListener.onConfirm(orderDetailData);
                        BrilezoDialog.close();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("商品总额不能为零!", 1);
                    }
                } else {//大约重量
                    if (lfiInputWeighByPick.getTextField().getText().trim().isEmpty()) {
                        CateDialogHelper.getInstance().showToastDialog("商品大约重量不能为空!", 1);
                    } else {
                        // The unit comes from labelUnitByPick, which the pick-page radio listener
                        // fills.
                        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker().createTimeOrderDetailDataByPickProduct(
                                product, moduleKey, BrilezoUtilsBigDecimal.getBigDecimal(lfiInputWeighByPick.getTextField().getText().trim()), labelUnitByPick.getText());

                        if (rbMoreMethod.isSelected()) {
                            orderDetailData.getDetailDatas().addAll(methodDataToOrderDetails(orderDetailMethodDatas));
                        }

                        confirmListener.onConfirm(orderDetailData);
                        BrilezoDialog.close();
                    }
                }
            }
        }
    }

    /**
     * Closes without calling the confirm listener.
     */
    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Stores the product and module, sets the title row, then fills the dialog. moduleKey must be
     * non-null because equals is called on it.
     */
    public void setProduct(ProductData productData, String moduleKey) {
        this.product = productData;
        this.moduleKey = moduleKey;
        if (moduleKey.equals("eatIn")) {
            hboxTitle.setVisible(true);
        } else {
            hboxTitle.setVisible(false);
        }
        if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 2) {
            hboxTitle.setVisible(false);
        }

        initProduct(product);
    }

    /**
     * A null product is ignored. Fills the name labels and the discount and coupon badge, and sets
     * the price field, which runs its listener. Selects the unit buttons on both pages whose text
     * matches the product weight unit; with no match, the earlier selection stays. Ends by
     * reapplying the auto mode and reading the stored scale data.
     */
    private void initProduct(final ProductData data) {
        if (data != null) {
            newUnitPrice = data.getBasePrice();
            lbProductName.setText(data.getName());
            lbProductNameByPick.setText(data.getName());
            lbProductUnitPrice.setText(String.format("￥%s/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(newUnitPrice), data.getWeightUnit()));
            StringBuilder sb = new StringBuilder();
            // The discount badge appears only when the discount is below 1; 0.85 × 100 shows as
            // 85.
            if (data.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == -1) {
                sb.append(String.format("【%s折】", BrilezoUtilsBigDecimal.bigDecimal2String_0(data.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
            }
            // The coupon badge appears only for a coupon above zero.
            if (data.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
                sb.append(String.format("【优惠%s元】", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getBaseCoupon())));
            }
            lbProductWeighUnit.setText(sb.toString());
            lfiNewBasePrice.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getBasePrice()));

            if (data.getWeightUnit().equals(rbOne.getText())) {
                rbOne.setSelected(true);
                rbOneByPick.setSelected(true);
            } else if (data.getWeightUnit().equals(rbTwo.getText())) {
                rbTwo.setSelected(true);
                rbTwoByPick.setSelected(true);
            } else if (data.getWeightUnit().equals(rbThree.getText())) {
                rbThree.setSelected(true);
                rbThreeByPick.setSelected(true);
            } else if (data.getWeightUnit().equals(rbFour.getText())) {
                rbFour.setSelected(true);
                rbFourByPick.setSelected(true);
            }

            // The string "null" counts as no thumbnail. A named thumbnail is applied only if its
            // cached file exists; otherwise the button style is left unchanged.
            if (data.getThumbnail() != null && !data.getThumbnail().equals("") && !data.getThumbnail().equals("null")) {
                File sf = new File("data/cache/image/" + "/" + data.getThumbnail());
                if (sf.exists()) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            productPicture.setStyle(String.format("-fx-background-image: url(%s)",
                                    BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm() + "/cache/image/" + data.getThumbnail()));
                        }
                    });
                }
            } else {
                // With no thumbnail name, the product picture falls back to a bundled placeholder
                // image.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        productPicture.setStyle(String.format("-fx-background-image: url(%s)",
                                BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
                    }
                });
            }

            //自动赋值
            autoWeigh(checkBoxAuto.isSelected());
            getAutoWeighData();

        }
    }

    /**
     * Shared handler for every keypad key. It rereads the target field's current text, so typed
     * edits are kept, then applies the key: point appends ".", del drops the last character, clear
     * empties, and any other key appends its own text. For example, "12" plus "5" gives "125", and
     * del returns "12". The result goes back into the target, whose text listener may refuse it.
     */
    @FXML
    private void setButtonClick(ActionEvent btn) {
        if (isInputUnitPrice) {
            keyboardValue = lfiNewBasePrice.getTextField().getText().trim();
        } else if (isInputWeight) {
            keyboardValue = lfiInputWeigh.getText().trim();
        } else if (isInputWeightByPick) {
            keyboardValue = lfiInputWeighByPick.getTextField().getText().trim();
        }

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        if (isInputUnitPrice) {
            lfiNewBasePrice.getTextField().setText(keyboardValue.trim());
        } else if (isInputWeight) {
            lfiInputWeigh.setText(keyboardValue.trim());
        } else if (isInputWeightByPick) {
            lfiInputWeighByPick.getTextField().setText(keyboardValue.trim());
        }

    }


    /**
     * Shows the method dialog, then looks up its controller to register the callback; a non-empty
     * result replaces the stored choices, while null or empty keeps the previous ones.
     */
    @FXML
    public void onMoreMethod() {
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductMoreMethodController.PANE_NAME).show();
        BrilezoController.getController(ProductMoreMethodController.class).setProductMoreMethodConfirmListener(
                new ProductMoreMethodController.ProductMoreMethodConfirmListener() {
                    @Override
                    public void onConfirm(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
                        if (orderDetailMethodDatas != null && orderDetailMethodDatas.size() > 0) {
                            initOrderDetailMethodData(orderDetailMethodDatas);
                        }
                    }
                }
        );
    }

    private void initOrderDetailMethodData(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
        this.orderDetailMethodDatas = orderDetailMethodDatas;
    }

    /**
     * Groups the choices by method id and makes one order line per group. Its price is the sum of
     * plusPrice, its name joins the product name and the first entry's method name, and its remark
     * lists the choice names separated by commas. Two choices for one method at +1 and +2 give one
     * line priced 3. HashMap iteration gives no fixed line order, and empty input returns an empty
     * list.
     */
    private ArrayList<OrderDetailData> methodDataToOrderDetails(ArrayList<OrderDetailMethodData> orderDetailMethodDatas) {
        //先处理一下数据
        HashMap<Long, ArrayList<OrderDetailMethodData>> hashMap = new HashMap<>();
        ArrayList<OrderDetailData> detailDatas = new ArrayList<>();
        for (OrderDetailMethodData data : orderDetailMethodDatas) {
            // Finds or creates the bucket for this method id.
            if (hashMap.get(data.getMethodId()) != null) {
                hashMap.get(data.getMethodId()).add(data);
            } else {
                ArrayList<OrderDetailMethodData> methodDatas = new ArrayList<>();
                methodDatas.add(data);
                hashMap.put(data.getMethodId(), methodDatas);
            }
        }

        for (ArrayList<OrderDetailMethodData> data : hashMap.values()) {
            BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            StringBuilder sb = new StringBuilder();
            for (OrderDetailMethodData orderDetailMethodData : data) {
                sb.append(orderDetailMethodData.getChooseName());
                sb.append(",");
                basePrice = basePrice.add(orderDetailMethodData.getPlusPrice());
            }
            sb.trimToSize();
            // Drops the trailing comma; each group has at least one entry, so the builder is never
            // empty here.
            sb.deleteCharAt(sb.length() - 1);
            String name = String.format("【%s】%s", product.getName(), data.get(0).getMethodName());
            String remark = sb.toString();
            detailDatas.add(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByMoreMethodProduct(
                    basePrice, name, product.getCategoryId(), product.getProductMakeId(), remark
            ));
        }

        return detailDatas;
    }


    /**
     * Callback that onConfirm invokes once per successful confirm, before closing the dialog.
     */
    public interface ConfirmListener {
        public void onConfirm(OrderDetailData orderDetailData);
    }
}
