/*
 * Drives a device activation pane that has two modes, chosen by toggle buttons. In manual mode,
 * the local LAN prefix plus up to three typed characters form a server IP, which is saved and
 * connected to. In network mode, a store number is saved as appId and sent together with a daily
 * MD5 key to the restaurant worker. The lifecycle runs in this order: onCreate builds the toggle
 * groups, onControl attaches listeners, onStart selects manual mode, and onStartRepeat focuses the
 * input. The on-screen keypad edits the same text field through onClick.
 */
package info.brilezo.extention.controller;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class ActivationController extends BrilezoController {

    public static String PANE_NAME = "activation/activation";
    @FXML
    private Label labelType;
    @FXML
    private BrilezoLabelFieldInteger lfCode;
    @FXML
    private Button buttonManualSelect;
    @FXML
    private Button buttonNetworkSelect;
    @FXML
    private ToggleButton tbManualActivation;
    @FXML
    private ToggleButton tbNetworklActivation;



    private ToggleGroup groupActivationType;

    //键盘相关
    private String keyboardValue = "";
    @FXML
    private Button btnDel, btnClear;
    @FXML
    private VBox vboxActivition;
    @FXML
    private GridPane gridPaneActivition, gridPaneCode, gridPaneKeyboard;
    @FXML
    private ScrollPane scrollPane;
    @FXML
    private VBox vboxUser;

    private ToggleGroup groupLogin;
    /**
     * While false, onLogin runs activation instead of login.
     */
    private boolean loginType = false;

    @Override
    protected void onCreate() {
        //激活类型按钮
        groupActivationType = new ToggleGroup();
        groupLogin = new ToggleGroup();

        tbManualActivation.setToggleGroup(groupActivationType);
        tbNetworklActivation.setToggleGroup(groupActivationType);
    }

    @Override
    protected void onControl() {
        //选项按钮变动事件
        groupActivationType.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null selection means the user clicked the selected toggle off. Reselecting
                // oldValue keeps one mode always active.
                if (newValue != null) {
                    if (newValue == tbManualActivation) {
                        buttonManualSelect.setManaged(true);
                        buttonNetworkSelect.setManaged(false);
                        buttonManualSelect.setVisible(true);
                        buttonNetworkSelect.setVisible(false);
                        // Shows the LAN prefix; a local address a.b.c.d displays as "IP地址:a.b.c.".
                        labelType.setText(String.format("%s%s", "IP地址:", getIP()));
                        // Clearing the field stops input from one mode carrying over into the
                        // other.
                        lfCode.getTextField().setText("");
                    } else {
                        buttonManualSelect.setManaged(false);
                        buttonNetworkSelect.setManaged(true);
                        buttonManualSelect.setVisible(false);
                        buttonNetworkSelect.setVisible(true);
                        labelType.setText("门店编号:");
                        lfCode.getTextField().setText("");
                    }

                } else {
                    oldValue.setSelected(true);
                }
            }
        });

        lfCode.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Manual mode caps input at three characters for the last address part. A fourth
                // character reverts to oldValue, and that setText fires this listener again with a
                // short value, so it does not loop.
                if (newValue != null && tbManualActivation.isSelected()) {
                    if (newValue.length() > 3) {
                        lfCode.getTextField().setText(oldValue);
                    }
                }
            }


        });
        //登陆方式变动事件
        groupLogin.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue == null) {
                    // Same rule as the mode group: a group can never be left with nothing
                    // selected.
                    oldValue.setSelected(true);
                }
            }
        });
    }

    protected void onStart() {
        // Selecting this toggle fires the mode listener, which sets up the manual layout and
        // label.
        tbManualActivation.setSelected(true);

    }

    @Override
    protected void onStartRepeat() {
        //默认聚焦到输入框
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                lfCode.getTextField().requestFocus();
            }
        });
    }

    //点击确定登陆
    @FXML
    public void onLogin() {
        if (!loginType) {
            //激活
            goActivation();
        } else {
            //登陆账号
            goLogin();
        }
    }

    //执行激活操作
    private void goActivation() {

        if (tbManualActivation.isSelected()) {
            //手动激活
            if (lfCode.getTextField().getText().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("请输入完整IP地址", 1);
            } else {
                // serverIp is the LAN prefix plus the typed part, for example prefix a.b.c. and
                // input 5 give a.b.c.5. The value is read back from config and connected on port
                // 23688.
                CateXmlConfig.getUserConfig().setValue("serverIp", String.format("%s%s",getIP(),lfCode.getTextField().getText().trim()));
                CateXmlConfig.getUserConfig().saveConfig();
                CateAppManager.getInstance().getRestaurantWorker().connectServer(CateXmlConfig.getUserConfig().getString("serverIp", ""), 23688);
            }
        } else if (tbNetworklActivation.isSelected() && lfCode.getTextField().getText().isEmpty()) {
            //网络激活
            CateDialogHelper.getInstance().showToastDialog("请输入门店编号", 1);
        } else {
            //执行激活
            CateXmlConfig.getUserConfig().setValue("appId", lfCode.getTextField().getText().trim());
            CateXmlConfig.getUserConfig().saveConfig();
            String subbranchNumber = CateXmlConfig.getUserConfig().getString("appId", "");
            // The key is the MD5 of the store number followed by today's date as yyyyMMdd, so the
            // same store sends a different key each day.
            String key = BrilezoUtilsMD5.getMD5Code(String.format("%s%s", subbranchNumber, BrilezoUtilsDateTime.getCurrentDate("yyyyMMdd")));
            CateAppManager.getInstance().getRestaurantWorker().activateDeviceWithInternet(subbranchNumber, key);
        }
    }

    //执行登陆操作
    private void goLogin() {
    }

    //数字键盘点击
    @FXML
    public void onClick(ActionEvent btn) {
        // Starts from the field's current trimmed text, so typing on a physical keyboard and
        // clicking keypad buttons edit the same value.
        keyboardValue = lfCode.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        // The builder is taken before Del or Clear change the value, and only the digit branch
        // uses it.
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // Writing the text back passes through the three-character limit listener in manual mode.
        lfCode.getTextField().setText(keyboardValue.trim());
    }

    public void setActivition(boolean isSucceed) {
        // Clears the user box whatever isSucceed says.
        vboxUser.getChildren().clear();
    }

    //获取局域网ip地址的前缀（保留最后一个点）
    private String getIP() {
        // Keeps everything up to and including the last dot. If the address has no dot,
        // lastIndexOf gives -1 and the result is an empty string.
        String ip = BrilezoUtilsNetwork.getAreaIp();
        int point = ip.lastIndexOf(".");
        return ip.substring(0, point+1);
    }
}
