/*
 * An application-modal, non-resizable JavaFX Stage used as a dialog, plus static registries of
 * dialogs. loadDialog wraps an existing Parent, takes its controller from the pane's user data,
 * links controller and dialog both ways, and runs the controller's first-time or repeat hook. A
 * static stack tracks nested dialogs and a static name map holds named ones. The close helpers
 * queue Stage.close on the FX application thread through Platform.runLater.
 */
package info.brilezo.javafx.view.dialog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * BrilezoDialog 自定义对话框
 * 
 * @see Stage
 */
public class BrilezoDialog extends Stage {

	/**
	 * 对话框结果回复
	 */
	public enum Response {
		NO, YES, CANCEL
	}

	private static HashMap<String, BrilezoDialog> dialogMap = new HashMap<>();
	private static Stack<BrilezoDialog> dialogStack = new Stack<>();

	private BrilezoDialogController controller = null;

	public BrilezoDialog(Stage owner) {
		// Stage's initStyle, initModality and initOwner throw IllegalStateException once the stage
		// has been shown, so they are set here in the constructor.
		initStyle(StageStyle.DECORATED);
		initModality(Modality.APPLICATION_MODAL);
		initOwner(owner);
		setResizable(false);
	}

	public BrilezoDialog(Stage owner, InputStream iconStream) {
		this(owner);
		if (iconStream != null) {
			getIcons().add(new Image(iconStream));
		}
	}

	public BrilezoDialog(Stage owner, InputStream iconStream, String title, Scene scene) {
		this(owner, iconStream);
		setTitle(title);
		setScene(scene);
	}

	/**
	 * 透明样式对话框
	 */
	public void transparentMode() {
		// This calls initStyle again, so it must run before the dialog is shown. It also needs a
		// scene to be set already, since getScene() is dereferenced.
		initStyle(StageStyle.TRANSPARENT);
		getScene().setFill(Color.TRANSPARENT);
	}

	/**
	 * 显示对话框
	 */
	public void showDialog() {
		centerOnScreen();
		show();
	}

	/**
	 * 显示对话框，并等待回复
	 */
	public void showDialogWait() {
		centerOnScreen();
		// showAndWait blocks the caller until the dialog is hidden and must be called on the FX
		// application thread; showDialog returns immediately.
		showAndWait();
	}

	/**
	 * 加载自定义面板对话框
	 */
	public static BrilezoDialog loadDialog(Stage owner, InputStream iconStream, Parent pane) {
		// The pane's user data must be a BrilezoDialogController, otherwise the cast fails with
		// ClassCastException.
		BrilezoDialog brilezoDialog = new BrilezoDialog(owner, iconStream);
		// A pane that already sits inside a scene brings that whole scene along; a new Scene is
		// built only for a detached pane.
		if (pane.getScene() != null) {
			brilezoDialog.setScene(pane.getScene());
		} else {
			brilezoDialog.setScene(new Scene(pane));
		}
		BrilezoDialogController controller = (BrilezoDialogController) pane.getUserData();
		controller.setBrilezoDialog(brilezoDialog);
		brilezoDialog.setController(controller);
		// The controller's isFirst flag picks the hook. The first load calls onComplete and clears
		// the flag, and each later load with the same controller calls onShow instead.
		if (controller.isFirst()) {
			controller.onComplete();
			controller.setFirst(false);
		} else {
			controller.onShow();
		}
		return brilezoDialog;
	}

	public BrilezoDialogController getController() {
		return controller;
	}

	public void setController(BrilezoDialogController controller) {
		this.controller = controller;
	}

	public static final void pushDialog(BrilezoDialog dialog) {
		dialogStack.push(dialog);
	}

	public static final BrilezoDialog getDialog() {
		// Peeks without removing, and returns null when no dialog has been pushed.
		return dialogStack.isEmpty() ? null : dialogStack.peek();
	}

	public static final void popCloseDialog() {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// The emptiness check and the pop both run inside the queued task on the FX
				// thread, not when popCloseDialog is called.
				if (!dialogStack.isEmpty()) {
					dialogStack.pop().close();
				}
			}
		});
	}

	public static final void closeAllDialog() {
		// The stack is emptied at once on the calling thread, while each close is queued for the
		// FX thread in pop order, topmost dialog first.
		while (!dialogStack.isEmpty()) {
			final BrilezoDialog dialog = dialogStack.pop();
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					dialog.close();
				}
			});
		}
	}

	public static final void putDialog(String name, BrilezoDialog dialog) {
		// Putting a dialog under an existing name replaces the earlier one.
		dialogMap.put(name, dialog);
	}

	public static final BrilezoDialog getDialog(String name) {
		return dialogMap.get(name);
	}

	public static final void removeDialog(String name) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// Only closes the named dialog. The map entry is kept, so getDialog(name) still
				// returns it afterwards.
				dialogMap.get(name).close();
			}
		});
	}
}
