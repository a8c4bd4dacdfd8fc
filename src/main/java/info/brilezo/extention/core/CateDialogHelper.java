/*
 * Wraps the shared dialog library so callers can open alerts, input prompts, progress and toast
 * dialogs, and FXML-based custom dialogs without passing an owner each time. One instance is built
 * eagerly. It reads the main stage, resource bundle, a title, a confirm label and an icon once,
 * and most methods forward them along with the caller's arguments. The loadDialog family turns a
 * pane into a transparent, styled dialog. loadDialog also wires mouse handlers that drag the
 * dialog by its upper strip, using two offset fields held on the shared instance.
 */
package info.brilezo.extention.core;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.manager.BrilezoPaneManager;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;
import info.brilezo.javafx.view.dialog.BrilezoDialogHelper;

import java.io.InputStream;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class CateDialogHelper {

    /**
     * Built when the class is first touched, so the application manager must already hold its main
     * stage and resource bundle by then; the values are captured once, and later changes there are
     * not seen here.
     */
    private static CateDialogHelper instance = new CateDialogHelper();

    // 主窗口对象
    private Stage mainStage;
    // 获取资源文件
    private ResourceBundle resourceBundle;
    
    private String title;
    
    private String confirm;
    
    private InputStream icon;
    
    /**
     * getString throws MissingResourceException if "prompt" or "confirm" is absent, which fails
     * class initialisation and makes every later getInstance call fail as well.
     */
    private CateDialogHelper() {
        this.resourceBundle = CateAppManager.getInstance().getResourceBundle();
        mainStage = CateAppManager.getInstance().getMainStage();
        title = resourceBundle.getString("prompt");
        confirm = resourceBundle.getString("confirm");
        icon = BrilezoResourcesManager.getInstance().getDataImageInputStream("default_icon.png");
    }
    
    public void showInformationDialog(String message){
        BrilezoDialogHelper.showInformationDialog(mainStage, message);
    }
    
    public void showInformationDialogResource(String resource){
        BrilezoDialogHelper.showInformationDialogResource(mainStage, resource);
    }
    
    public void showWaringDialog(String message) {
        BrilezoDialogHelper.showWaringDialog(mainStage, message);
    }
    
    public void showWaringDialogResource(String resource) {
        BrilezoDialogHelper.showWaringDialogResource(mainStage, resource);
    }
    
    public void showErrorDialog(String message,Consumer<? super ButtonType> action){
        BrilezoDialogHelper.showErrorDialog(mainStage, message, action);
    }
    
    public void showErrorDialogResource(String resource,Consumer<? super ButtonType> action){
        BrilezoDialogHelper.showErrorDialogResource(mainStage, resource, action);
    }
    
    public void showConfirmDialog(String message,Consumer<? super ButtonType> action){
        BrilezoDialogHelper.showConfirmDialog(mainStage, message, action);
    }
    
    public void showConfirmDialogResource(String resource,Consumer<? super ButtonType> action){
        BrilezoDialogHelper.showConfirmDialogResource(mainStage, resource, action);
    }
    
    public Alert showNoneDialog(String message) {
        return BrilezoDialogHelper.showNoneDialog(mainStage, message);
    }
    
    public Alert showNoneDialogResource(String resource) {
        return BrilezoDialogHelper.showNoneDialogResource(mainStage, resource);
    }
    
    public void showToastDialog(String message,int duration) {
        BrilezoDialogHelper.showToastDialog(mainStage, message, duration);
    }
    
    public void showToastDialogResource(String resource,int duration) {
        BrilezoDialogHelper.showToastDialogResource(mainStage, resource, duration);
    }
    
    /**
     * showAndWait blocks until the alert closes, and the app exits only when the chosen button is
     * OK, so Cancel or closing the window leaves it running.
     */
    public void showExitDialog(){
        Alert alert=BrilezoDialogHelper.createAlertResource(mainStage, Alert.AlertType.WARNING,"if_exit");
        alert.getButtonTypes().add(ButtonType.CANCEL);
        alert.showAndWait().filter(buttonType -> buttonType==ButtonType.OK)
        .ifPresent(buttonType -> CateAppManager.getInstance().exit());
    }
    
    /**
     * Unlike the alert methods, these input prompts get no owner stage; here the title is a fixed
     * literal, while the Resource variants take keys for both title and message.
     */
    public void showTextInputDialog(String message,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showTextInputDialog("请输入", message, defaultMessage, action);
    }
    
    public void showTextInputDialogResource(String titleResource,String messageResource,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showTextInputDialogResource(titleResource, messageResource, defaultMessage, action);
    }
    
    public void showDecimaInputlDialog(String message,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showDecimalInputlDialog("请输入", message, defaultMessage, action);
    }
    
    public void showDecimaInputlDialogResource(String titleResource,String messageResource,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showDecimalInputlDialogResource(titleResource, messageResource, defaultMessage, action);
    }
    
    public void showIntegerInputlDialog(String message,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showIntegerInputlDialog("请输入", message, defaultMessage, action);
    }
    
    public void showIntegerInputlDialogResource(String titleResource,String messageResource,String defaultMessage,Consumer<? super String> action){
        BrilezoDialogHelper.showIntegerInputlDialogResource(titleResource, messageResource, defaultMessage, action);
    }
    
    @Deprecated
    public BrilezoDialogBuilder getBrilezoDialogBuilder() {
        return BrilezoDialogHelper.getBrilezoDialogBuilder(mainStage, title, icon);
    }
    
    @Deprecated
    private BrilezoDialogBuilder getMessageBuilder(String message) {
        return BrilezoDialogHelper.getMessageBuilder(mainStage, title, icon, message);
    }
    
    @Deprecated
    private BrilezoDialogBuilder getConfirmBuilder(String message, BrilezoDialogHelper.OnButtonClickListener onButtonClickListener) {
        return BrilezoDialogHelper.getConfirmBuilder(mainStage, title, icon, message, confirm, onButtonClickListener);
    }

    @Deprecated
    public BrilezoDialogBuilder getConfirmCloseBuilder(String message) {
        return getConfirmBuilder(message, null);
    }
    
    public BrilezoDialogBuilder getProgressIndicatorBuilder() {
        return BrilezoDialogHelper.getProgressIndicatorBuilder(mainStage);
    }
    
    public BrilezoDialogBuilder getProgressBarBuilder(String message) {
        return BrilezoDialogHelper.getProgressBarBuilder(mainStage, message);
    }
    
    @Deprecated
    public BrilezoDialogBuilder getToastBuilder(String message,boolean isCanClose){
        return BrilezoDialogHelper.getToastBuilder(mainStage, title, icon, message, isCanClose);
    }
    
    @Deprecated
    public BrilezoDialogBuilder getToastBuilderMessageRes(String messageRes,boolean isCanClose){
        return getToastBuilder(resourceBundle.getString(messageRes), isCanClose);
    }
    
    @Deprecated
    public void showToast(String message,int time){
        BrilezoDialogHelper.showToast(mainStage, title, icon, message, time);
    }
    
    @Deprecated
    public BrilezoDialogBuilder getMessageEidtBuilder(String hintText,BrilezoDialogHelper.OnEditCompleteListener onEditCompleteListener){
        return BrilezoDialogHelper.getMessageEidtBuilder(mainStage, hintText, onEditCompleteListener);
    }
    
    @Deprecated
    public void preExitDialog() {
        // The cancel handler captures the builder so it can close the very dialog it belongs to;
        // the confirm handler exits the app without closing the dialog first.
        BrilezoDialogBuilder builder = getMessageBuilder(resourceBundle.getString("if_exit"));
        builder.addButton(resourceBundle.getString("cancel"), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                builder.getBrilezoDialog().close();
            }
        }).addButton(resourceBundle.getString("confirm"), new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                CateAppManager.getInstance().exit();
            }
        }).showDialog();
    }

	/**
	 * These offsets belong to the shared instance, so every dialog loaded through loadDialog reads
	 * and writes the same pair; loadDialog zeroes them before wiring a new pane.
	 */
	private double xOffset = 0;
	private double yOffset = 0;

	public BrilezoDialog loadDialog(Parent pane) {

		xOffset = 0;
		yOffset = 0;

		// Inserted at index 0, so any stylesheets already on the pane come after it in the list
		// and win ties of equal specificity.
		pane.getStylesheets().add(0, BrilezoResourcesManager.getInstance().getDataCssURL("dialog_background")
				.toExternalForm());
		pane.getStyleClass().add("dialog-background");

		BrilezoDialog brilezoDialog = BrilezoDialog.loadDialog(mainStage, null, pane);

		// The scene is read only after the dialog has been built from the pane. Clearing its fill
		// together with the transparent stage style lets the pane's own background shape the
		// window. initStyle must run before the stage is first shown.
		pane.getScene().setFill(null);
		brilezoDialog.initStyle(StageStyle.TRANSPARENT);

		pane.setOnMousePressed(event -> {

			event.consume();

			// 记录拖移坐标
			xOffset = event.getSceneX();
			// Only presses within the top 68 scene units arm dragging; a lower press stores 0,
			// which the drag handler treats as not dragging. A press at exactly sceneY 0 also
			// stores 0 and so cannot start a drag.
			if (event.getSceneY() > 68) {
				yOffset = 0;
			} else {
				yOffset = event.getSceneY();
			}
		});
		pane.setOnMouseDragged(event -> {

			event.consume();

			if (yOffset != 0) {

				// Keeps the grabbed point under the cursor: with the press at scene (40, 20) and
				// the mouse at screen (500, 300), the dialog moves to (460, 280).
				brilezoDialog.setX(event.getScreenX() - xOffset);

				// With yOffset 20 and screen Y 10, the raw value -10 is clamped to 0, so the
				// dialog's top edge cannot go above the screen top.
				if (event.getScreenY() - yOffset < 0) {
					brilezoDialog.setY(0);
				} else {
					brilezoDialog.setY(event.getScreenY() - yOffset);
				}

			}

		});

		pane.setOnMouseMoved(event -> {

			event.consume();

			// Uses the same 68 threshold as the press handler. add runs on every move inside the
			// strip and can stack duplicate "sursor-move" entries, and removeAll clears every copy
			// once the pointer leaves.
			if (event.getSceneY() > 68) {
				pane.getStyleClass().removeAll("sursor-move");
			} else {
				pane.getStyleClass().add("sursor-move");
			}

		});

		return brilezoDialog;
	}

	/**
	 * Builds the pane from the named FXML with the shared bundle, then applies all of loadDialog's
	 * styling and drag handling.
	 */
	public BrilezoDialog loadDialogDataUrl(String fxml) {
		return loadDialog(
				BrilezoPaneManager.createPaneByFxmlName(fxml, resourceBundle));
	}

	public BrilezoDialog loadDialogDataUrlAndStage(String name, String fxml) {

		// The owner is the stage registered under name instead of the main stage; this path sets
		// no drag handlers and appends the stylesheet at the end of the list.
		Stage stage = CateAppManager
				.getInstance()
				.getStateManager().findStage(name);
		CateAppManager.getInstance()
				.getStateManager().findSceneManager(name).getCurrentRootManager();

		Parent pane = BrilezoPaneManager.createPaneByFxmlName(fxml, resourceBundle);

		BrilezoDialog brilezoDialog = BrilezoDialog.loadDialog(stage, null, pane);
		brilezoDialog.initStyle(StageStyle.TRANSPARENT);
		pane.getScene().setFill(null);

		pane.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("dialog_background")
				.toExternalForm());
		pane.getStyleClass().add("dialog-background");

		return brilezoDialog;
	}

	public static CateDialogHelper getInstance() {
        return instance;
    }
	
}
