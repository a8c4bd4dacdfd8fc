/*
 * Static helpers that build and show JavaFX alerts, text-input dialogs and
 * BrilezoDialogBuilder-based custom windows. Most Alert paths go through createAlert, which sets
 * owner, modality and content text; each *Resource variant first turns a key into text through the
 * default ResourceBundle. Blocking helpers call showAndWait and hand the result to a caller
 * callback. Toast helpers show without blocking, then sleep on a BrilezoThreadManager thread and
 * close the window through Platform.runLater, because JavaFX UI calls must run on the application
 * thread.
 */
package info.brilezo.javafx.view.dialog;

import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.frame.utils.BrilezoUtilsResources;
import info.brilezo.javafx.view.BrilezoMessagePane;

import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogEvent;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/*
 * 封装各种对话框
 * Dialog
 * Alert
 * BrilezoDialog
 */
public class BrilezoDialogHelper {

    public static Alert createAlert(Stage mainStage, AlertType alertType, String msg) {
        // Defaults to APPLICATION_MODAL, so the alert blocks input to every other window of the
        // application while it is open.
        return createAlert(mainStage, alertType, Modality.APPLICATION_MODAL, msg);
    }

    public static Alert createAlert(Stage mainStage, AlertType alertType, Modality modality, String msg) {
        // The button array is empty, so JavaFX installs the default buttons for the alert type;
        // for AlertType.NONE that means no buttons, and such an alert cannot be dismissed by the
        // user.
        Alert alert =  new Alert(alertType, "", new ButtonType[] {});
        // initModality and initOwner must be called before the alert is first shown, which is why
        // they are set here at construction time rather than by callers.
        alert.initModality(modality);
        alert.initOwner(mainStage);
        alert.getDialogPane().setContentText(msg);
        // A null header removes the header area, so only the content text and the type's graphic
        // and buttons remain.
        alert.getDialogPane().setHeaderText(null);
        return alert;
    }
    public static Alert createAlertResource(Stage mainStage, AlertType alertType, String msgKey) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key, so every
        // *Resource method fails before any window is created if msgKey is absent.
        return createAlert(mainStage, alertType, BrilezoUtilsResources.getInstance().getDefaultResourceBundle().getString(msgKey));
    }
    /**
     * 信息对话框
     * @param mainStage
     * @param msg
     */
    public static void showInformationDialog(Stage mainStage, String msg) {
        // Blocks the calling FX event handler until the user dismisses the alert; the pressed
        // button is ignored.
        createAlert(mainStage, AlertType.INFORMATION, msg).showAndWait();
    }
    public static void showInformationDialogResource(Stage mainStage, String msgKey) {
        createAlertResource(mainStage, AlertType.INFORMATION, msgKey).showAndWait();
    }
    /**
     * 警告对话框
     * @param mainStage
     * @param msg
     */
    public static void showWaringDialog(Stage mainStage, String msg) {
        createAlert(mainStage, AlertType.WARNING, msg).showAndWait();
    }
    public static void showWaringDialogResource(Stage mainStage, String msgKey) {
        createAlertResource(mainStage, AlertType.WARNING, msgKey).showAndWait();
    }
    /**
     * 错误对话框
     * @param mainStage
     * @param msg
     */
    public static void showErrorDialog(Stage mainStage, String msg, Consumer<? super ButtonType> onClick) {
        // With a callback, a close-request handler is attached; without one, the alert is just
        // shown and waited on.
        if (onClick != null) {
            Alert alert = createAlert(mainStage, AlertType.ERROR, msg);
            alert.setOnCloseRequest(new EventHandler<DialogEvent>() {

                @Override
                public void handle(DialogEvent event) {
                    // Reports ButtonType.OK however the close request came about, including the
                    // window's close box, so the callback cannot tell which way the alert was
                    // closed.
                    onClick.accept(ButtonType.OK);
                }
            });
            // showAndWait blocks until the alert closes; onClick is called once by the close
            // request handler.
            alert.showAndWait();
        } else {
            createAlert(mainStage, AlertType.ERROR, msg).showAndWait();
        }
    }
    public static void showErrorDialogResource(Stage mainStage, String msgKey, Consumer<? super ButtonType> onClick) {
        if (onClick != null) {
            // Same flow as showErrorDialog, except that the message text is first looked up by
            // key.
            Alert alert = createAlertResource(mainStage, AlertType.ERROR, msgKey);
            alert.setOnCloseRequest(new EventHandler<DialogEvent>() {

                @Override
                public void handle(DialogEvent event) {
                    onClick.accept(ButtonType.OK);
                }
            });
            alert.showAndWait();
        } else {
            createAlertResource(mainStage, AlertType.ERROR, msgKey).showAndWait();
        }
    }
    /**
     * 确认对话框
     * @param mainStage
     * @param msg
     */
    public static void showConfirmDialog(Stage mainStage, String msg, Consumer<? super ButtonType> onClick)  {
        // showAndWait returns the pressed ButtonType, OK or CANCEL for a CONFIRMATION alert;
        // ifPresent calls onClick only when a result exists, so a dialog closed with no result
        // never reaches the callback.
        createAlert(mainStage, AlertType.CONFIRMATION, msg).showAndWait().ifPresent(onClick);
    }
    public static void showConfirmDialogResource(Stage mainStage, String msgKey, Consumer<? super ButtonType> onClick)  {
        createAlertResource(mainStage, AlertType.CONFIRMATION, msgKey).showAndWait().ifPresent(onClick);
    }
    /**
     * 自定义消息框
     * @param mainStage
     * @param msg
     */
    public static Alert showNoneDialog(Stage mainStage, String msg) {
        // AlertType.NONE gives an alert with no buttons; show returns at once, and the alert is
        // handed back so the caller can close it later, for example by setting a result.
        Alert alert = createAlert(mainStage, AlertType.NONE, msg);
        alert.show();
        return alert;
    }
    public static Alert showNoneDialogResource(Stage mainStage, String msgKey) {
        // Same as showNoneDialog but the content text comes from the resource bundle.
        Alert alert = createAlertResource(mainStage, AlertType.NONE, msgKey);;
        alert.show();
        return alert;
    }
        /**
         * 土司窗口
         * @param alert 消息框
         * @param showSeconds 显示秒数
         * @param textStyle 文本样式
         */
    private static void createToastDialog(Alert alert, int showSeconds, String textStyle){
        // initStyle must precede show; TRANSPARENT together with the null scene fill below lets
        // the rounded, half-transparent background show with no window frame around it.
        alert.initStyle(StageStyle.TRANSPARENT);
        alert.getDialogPane().getScene().setFill(null);
        // Fill is a dark gray at 50% opacity with 10-pixel rounded corners and no insets.
        alert.getDialogPane().setBackground(new Background(new BackgroundFill(Color.gray(0.1,0.5),new CornerRadii(10),null)));
        // Relies on the dialog pane's child order: the second child is styled, which this code
        // treats as the content text node, so the text style applies there.
        alert.getDialogPane().getChildren().get(1).setStyle(textStyle);
        alert.show();
        // Runs after show because the alert's position is only known once it is on screen; it
        // moves down by a third of the owner's height. The owner must be non-null, so mainStage
        // cannot be null here.
        alert.setY(alert.getY() + alert.getOwner().getHeight() / 3);
        // The wait happens off the FX thread so the UI stays responsive; the method itself returns
        // immediately after the alert is shown.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {

            @Override
            public void run() {
                try {
                    // For showSeconds = 3 the alert closes about three seconds after it appears;
                    // zero or a negative value closes it almost at once.
                    TimeUnit.SECONDS.sleep(showSeconds);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short; the close below still runs.
                    e.printStackTrace();
                }
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        // Setting a result is the way a button-less NONE alert is closed, and it
                        // must happen on the FX thread, hence runLater.
                        alert.setResult(ButtonType.CLOSE);
                    }
                });
            }
        });
    }
    /**
     * 土司窗口
     * @param mainStage 父窗口
     * @param msg 消息内容
     * @param showSeconds 显示秒数
     * @param textStyle 文本样式
     */
    public static void showToastDialog(Stage mainStage, String msg, int showSeconds, String textStyle){
        Alert alert = createAlert(mainStage, AlertType.NONE, msg);
        createToastDialog(alert, showSeconds, textStyle);
    }
    /**
     * 土司窗口
     * @param mainStage 父窗口
     * @param msgKey 消息内容
     * @param showSeconds 显示秒数
     * @param textStyle 文本样式
     */
    public static void showToastDialogResource(Stage mainStage, String msgKey, int showSeconds, String textStyle){
        Alert alert = createAlertResource(mainStage, AlertType.NONE, msgKey);
        createToastDialog(alert, showSeconds, textStyle);
    }
    /**
     * 土司窗口 默认居中样式
     * @param mainStage 父窗口
     * @param msg 消息内容
     * @param showSeconds 显示秒数
     */
    public static void showToastDialog(Stage mainStage, String msg, int showSeconds){
        // Default toast style: white text centered in the content area.
        showToastDialog(mainStage, msg, showSeconds, "-fx-text-fill: rgb(255,255,255); -fx-alignment: CENTER;");
    }
    /**
     * 土司窗口 默认居中样式
     * @param mainStage 父窗口
     * @param msgKey 消息内容
     * @param showSeconds 显示秒数
     */
    public static void showToastDialogResource(Stage mainStage, String msgKey, int showSeconds){
        // Resource-key form of the default-styled toast; the same white, centered style is used.
        showToastDialogResource(mainStage, msgKey, showSeconds, "-fx-text-fill: rgb(255,255,255); -fx-alignment: CENTER;");
    }
    /**
     * 文本输入框
     * @param title
     * @param headerText
     * @param contentText
     * @return
     */
    public static TextInputDialog getTextInputDialog(String title, String headerText, String contentText, Consumer<? super String> onClick)  {
        // contentText is the editor's initial value, not a label; headerText is placed as the
        // dialog pane's content text, beside the editor.
        TextInputDialog textInput = new TextInputDialog(contentText);
        textInput.setTitle(title);
        textInput.getDialogPane().setContentText(headerText);
        return textInput;
    }
    /**
     * 文本输入框
     * @param title
     * @param headerText
     * @param contentText
     * @return
     */
    public static TextInputDialog showTextInputDialog(String title, String headerText, String contentText, Consumer<? super String> onClick)  {
        TextInputDialog textInput = getTextInputDialog(title, headerText, contentText, onClick);
        // showAndWait yields the editor text when OK is pressed and an empty result when the
        // dialog is cancelled, so onClick runs only on OK; the closed dialog is then returned.
        textInput.showAndWait().ifPresent(onClick);;
        return textInput;
    }
    public static TextInputDialog showTextInputDialogResource(String titleKey, String contentTextKey, String contentText, Consumer<? super String> onClick)  {
        // Both keys are looked up before anything is shown; the third argument is used as-is as
        // the editor's initial text.
        ResourceBundle resourceBundle = BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
        return showTextInputDialog(resourceBundle.getString(titleKey), resourceBundle.getString(contentTextKey), contentText, onClick);
    }
    /**
     * 输入小数
     * @param title
     * @param headerText
     * @param contentText
     * @return
     */
    public static TextInputDialog showDecimalInputlDialog(String title, String headerText, String contentText, Consumer<? super String> onClick)  {
        TextInputDialog textInputDialog = getTextInputDialog(title, headerText, contentText, onClick);
        // The listener fires on every edit; rejecting a value puts back the previous text, which
        // fires the listener again with that older text, which then passes the check.
        textInputDialog.getEditor().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Empty text is allowed so the user can clear the field; the initial contentText
                // is not checked, only later edits are.
                if(!BrilezoUtilsMath.isNumericOrEmpty(newValue)) {
                    textInputDialog.getEditor().setText(oldValue);
                }
            }
        });
        // Blocks until the dialog closes; onClick receives the accepted text as a String, not a
        // parsed number.
        textInputDialog.showAndWait().ifPresent(onClick);
        return textInputDialog;
    }
    public static TextInputDialog showDecimalInputlDialogResource(String titleKey, String contentTextKey, String contentText, Consumer<? super String> onClick)  {
        ResourceBundle resourceBundle = BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
        return showDecimalInputlDialog(resourceBundle.getString(titleKey), resourceBundle.getString(contentTextKey), contentText, onClick);
    }
    /**
     * 输入整数
     * @param title
     * @param headerText
     * @param contentText
     * @return
     */
    public static TextInputDialog showIntegerInputlDialog(String title, String headerText, String contentText, Consumer<? super String> onClick)  {
        TextInputDialog textInputDialog = getTextInputDialog(title, headerText, contentText, onClick);
        textInputDialog.getEditor().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Unlike the decimal check, both the previous and the new text are passed, so the
                // decision may depend on the change and not only on the result.
                if(BrilezoUtilsMath.isNotInteger(oldValue, newValue)) {
                    textInputDialog.getEditor().setText(oldValue);
                }
            }
        });
        // Blocks until the dialog closes and hands the text to onClick only when OK was pressed.
        textInputDialog.showAndWait().ifPresent(onClick);
        return textInputDialog;
    }
    public static TextInputDialog showIntegerInputlDialogResource(String titleKey, String contentTextKey, String contentText, Consumer<? super String> onClick)  {
        // Looks up the title and the prompt by key; the initial editor text is passed through
        // unchanged.
        ResourceBundle resourceBundle = BrilezoUtilsResources.getInstance().getDefaultResourceBundle();
        return showIntegerInputlDialog(resourceBundle.getString(titleKey), resourceBundle.getString(contentTextKey), contentText, onClick);
    }






    /*******************************自定义消息框开始************************************/
    @Deprecated
    public static BrilezoDialogBuilder getBrilezoDialogBuilder(Stage mainStage, String title, InputStream icon) {
        // Each call starts a fresh builder bound to mainStage; setTitle returns the builder, so
        // setIcon can be chained.
        BrilezoDialogBuilder builder = BrilezoDialogBuilder.getNewBrilezoDialogBuilder(mainStage);
        builder.setTitle(title).setIcon(icon);
        return builder;
    }
    @Deprecated
    public static BrilezoDialogBuilder getMessageBuilder(Stage mainStage, String title, InputStream icon, String message) {
        // Adds the message with a minimum message area of 250 by 40 so short messages still get a
        // usable window.
        return getBrilezoDialogBuilder(mainStage, title, icon).setMessage(message).setMessageMinWidth(250).setMessageMinHeight(40);
    }
    /**
     * 显示消息确认 被调用后关闭消息框
     * @param mainStage
     * @param title
     * @param icon
     * @param message
     * @param confirm
     * @return
     */
    @Deprecated
    public static BrilezoDialogBuilder getConfirmBuilder(Stage mainStage, String title, InputStream icon, String message, String confirm, OnButtonClickListener onButtonClickListener) {
        BrilezoDialogBuilder builder = getMessageBuilder(mainStage, title, icon, message);
        // The button handler closes the dialog first and then calls the listener, so the listener
        // runs after the window is gone.
        builder.addButton(confirm, new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                builder.getBrilezoDialog().close();
                // A null listener is allowed; the button then only closes the dialog.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(event);
                }
            }
        });
        return builder;
    }
    /**
     * 显示消息确认 被调用后关闭消息框
     * @param mainStage
     * @param title
     * @param icon
     * @param message
     * @param confirm
     * @return
     */
    @Deprecated
    public static BrilezoDialogBuilder getConfirmCloseBuilder(Stage mainStage, String title, InputStream icon, String message, String confirm) {
        // Passes a null listener, so the confirm button does nothing but close the dialog.
        return getConfirmBuilder(mainStage, title, icon, message, confirm, null);
    }
    /**
     * 显示等待窗口
     * @param mainStage
     * @return
     */
    public static BrilezoDialogBuilder getProgressIndicatorBuilder(Stage mainStage) {
        // A ProgressIndicator built with -1 is indeterminate and spins until the caller closes the
        // dialog through the returned builder.
        return BrilezoDialogBuilder.getNewBrilezoDialogBuilder(mainStage).transparentMode().setContentPane(new ProgressIndicator(-1));
    }
    /**
     * 显示进度窗口
     * @param mainStage
     * @param message
     * @return
     */
    public static BrilezoDialogBuilder getProgressBarBuilder(Stage mainStage, String message) {
        // The message sits on top with 10-pixel padding in 32-point blue text, left-aligned.
        BrilezoMessagePane messagePane = new BrilezoMessagePane(message, TextAlignment.LEFT);
        messagePane.setPadding(new Insets(10));
        messagePane.setFont(Font.font(32));
        messagePane.setTextFill(Color.BLUE);

        // -1 makes the bar indeterminate; the maximum width of 1024 lets the VBox stretch it
        // beyond its preferred width, up to that limit.
        ProgressBar bar = new ProgressBar(-1);
        bar.setMaxWidth(1024);

        VBox vBox = new VBox();
        vBox.getChildren().add(messagePane);
        vBox.getChildren().add(bar);
        // A white fill is needed because the window style below is TRANSPARENT and would otherwise
        // show through.
        vBox.setBackground(new Background(new BackgroundFill(Color.WHITE,null,null)));

        return BrilezoDialogBuilder.getNewBrilezoDialogBuilder(mainStage).initStyle(StageStyle.TRANSPARENT).setContentPane(vBox);
    }
    /**
     * 显示消息编辑窗口
     * @param mainStage
     * @param message
     * @return
     */
    @Deprecated
    public static BrilezoDialogBuilder getMessageEidtBuilder(Stage mainStage, String message, OnEditCompleteListener onEditCompleteListener) {
        Label messagePane = new Label();
        messagePane.setPadding(new Insets(10));
        messagePane.setFont(Font.font(32));
        messagePane.setTextFill(Color.BLUE);
        messagePane.setText(message);

        TextField textField = new TextField();

        VBox vBox = new VBox();
        vBox.getChildren().add(messagePane);
        vBox.getChildren().add(textField);
        vBox.setBackground(new Background(new BackgroundFill(Color.WHITE,null,null)));

        // The message label and the text field are stacked in a white VBox inside a frameless
        // window.
        BrilezoDialogBuilder builder = BrilezoDialogBuilder.getNewBrilezoDialogBuilder(mainStage).initStyle(StageStyle.TRANSPARENT).setContentPane(vBox);
        // Cancel only closes the dialog; the edit listener is not called.
        builder.addButton("取消", new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                builder.getBrilezoDialog().close();
            }
        }).addButton("确定", new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // The listener gets the TextField itself while the dialog is still open, so it can
                // read the entered text; the dialog closes afterwards.
                if (onEditCompleteListener != null) {
                    onEditCompleteListener.onEditComplete(event, textField);
                }
                builder.getBrilezoDialog().close();
            }
        });
        return builder;
    }
    /**
     * 土司窗口
     * @param mainStage
     * @param title
     * @param icon
     * @param message
     * @param isCanClose 是否手动关闭
     * @return
     */
    @Deprecated
    public static BrilezoDialogBuilder getToastBuilder(Stage mainStage, String title, InputStream icon, String message, boolean isCanClose) {
        BrilezoDialogBuilder builder = getMessageBuilder(mainStage, title, icon, message);
        // When closing by hand is wanted, the builder keeps its default window style; otherwise
        // TRANSPARENT removes the frame and its close controls.
        if (isCanClose) {
            return builder;
        } else {
            return builder.initStyle(StageStyle.TRANSPARENT);
        }
    }
    /**
     * 显示消息 一段时间后被关闭
     * @param mainStage
     * @param title
     * @param icon
     * @param message
     */
    @Deprecated
    public static void showToast(Stage mainStage, String title, InputStream icon, String message, int seconds) {
        BrilezoDialogBuilder builder = getMessageBuilder(mainStage, title, icon, message);
        // Shown without blocking; the caller returns at once while the timer below runs.
        builder.transparentMode().showDialog();
        // Same timed-close pattern as createToastDialog: sleep on a pooled thread, then close on
        // the FX thread.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {

            @Override
            public void run() {
                try {
                    TimeUnit.SECONDS.sleep(seconds);
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the stack trace is printed and the dialog is
                    // closed early.
                    e.printStackTrace();
                }
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        // Closes the dialog through the builder that created it; this runs on the
                        // FX thread because it is posted with Platform.runLater.
                        builder.getBrilezoDialog().close();
                    }
                });
            }
        });
    }

    /**
     * Callback used by getConfirmBuilder, called with the button's ActionEvent after the dialog
     * has closed.
     */
    public interface OnButtonClickListener {
        void onClick(ActionEvent event);
    }
    /**
     * Callback used by getMessageEidtBuilder when the confirm button is pressed, before the dialog
     * closes.
     */
    public interface OnEditCompleteListener {
        void onEditComplete(ActionEvent event, TextField textField);
    }
    /*******************************自定义消息框结束************************************/

}
