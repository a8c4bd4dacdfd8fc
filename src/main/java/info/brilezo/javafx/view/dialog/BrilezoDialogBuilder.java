/*
 * A fluent builder that assembles a message-style dialog: a BrilezoDialog whose scene root is a
 * VBox styled by the mixundialog stylesheet. The VBox holds a body row (optional left image,
 * content node, optional right image) and, when buttons were added, a separator and a button row.
 * Setters only record parts or forward to the dialog, and preShowDialog lays everything out just
 * before showing. A static stack and name map track builders the same way BrilezoDialog tracks
 * dialogs, with closes queued through Platform.runLater.
 */
package info.brilezo.javafx.view.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.BrilezoButton;
import info.brilezo.javafx.view.BrilezoMessagePane;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Stack;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 对话框构建器
 */
public class BrilezoDialogBuilder {
	private BrilezoDialog brilezoDialog;
	private VBox contentPane;
	private HBox bodyBox;
	private HBox bottomBox;

	/**
	 * The images and content are only stored here and are turned into nodes at show time, so they
	 * can be replaced at any point before showing.
	 */
	private Image imageLeft = null;
	private Image imageRight = null;
	private Node content = null;

	private static HashMap<String, BrilezoDialogBuilder> builderMap = new HashMap<>();
	private static Stack<BrilezoDialogBuilder> builderStack = new Stack<>();

	public BrilezoDialogBuilder(Stage owner) {
		this.brilezoDialog = new BrilezoDialog(owner);
		contentPane = new VBox();

		// The stylesheet is attached to contentPane rather than the scene, so it styles that VBox
		// and its descendants, and clearStylesheet removes it as well.
		URL url = BrilezoResourcesManager.getInstance().getCssURL("mixundialog");
		contentPane.getStylesheets().add(url.toExternalForm());
		Scene scene = new Scene(contentPane);
		brilezoDialog.setScene(scene);

		bodyBox = new HBox();
		bottomBox = new HBox();

		// These ids give stylesheets a way to target the body row and the button row.
		bodyBox.setId("bodyBox");
		bottomBox.setId("bottomBox");
	}

	public static BrilezoDialogBuilder getNewBrilezoDialogBuilder(Stage owner) {
		return new BrilezoDialogBuilder(owner);
	}

	public BrilezoDialogBuilder transparentMode() {
		brilezoDialog.transparentMode();
		// Besides the dialog's transparent style and scene fill, each of the three boxes gets a
		// transparent background so none of them paints over it. Like
		// BrilezoDialog.transparentMode, this must run before showing.
		contentPane.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, null, null)));
		bodyBox.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, null, null)));
		bottomBox.setBackground(new Background(new BackgroundFill(Color.TRANSPARENT, null, null)));
		return this;
	}

	public BrilezoDialogBuilder initStyle(StageStyle style) {
		// initStyle and initModality are Stage init calls and throw IllegalStateException once the
		// dialog has been shown.
		brilezoDialog.initStyle(style);
		return this;
	}

	public BrilezoDialogBuilder initCss(String path) {
		contentPane.getStylesheets().add(path);
		return this;
	}

	public BrilezoDialogBuilder initModality(Modality modality) {
		brilezoDialog.initModality(modality);
		return this;
	}

	public BrilezoDialogBuilder setTitle(String title) {
		brilezoDialog.setTitle(title);
		return this;
	}

	public BrilezoDialogBuilder setIcon(InputStream iconStream) {
		// Existing icons are cleared first, so the dialog keeps only the icon set here.
		if (brilezoDialog.getIcons().size() > 0) {
			brilezoDialog.getIcons().clear();
		}
		brilezoDialog.getIcons().add(new Image(iconStream));
		return this;
	}

	public BrilezoDialogBuilder setImageViewLeft(InputStream imageStream) {
		imageLeft = new Image(imageStream);
		return this;
	}

	public BrilezoDialogBuilder setImageViewRight(InputStream imageStream) {
		imageRight = new Image(imageStream);
		return this;
	}

	public BrilezoDialogBuilder setMessage(String message, double wrappingWidth) {
		// Each setMessage overload replaces content with a new BrilezoMessagePane and uses
		// wrappingWidth as its preferred width. The one-argument form uses left alignment and sets
		// no width.
		content = new BrilezoMessagePane(message, TextAlignment.LEFT, wrappingWidth);
		return this;
	}

	public BrilezoDialogBuilder setMessage(String message, double wrappingWidth, TextAlignment textAlignment) {
		content = new BrilezoMessagePane(message, textAlignment, wrappingWidth);
		return this;
	}

	public BrilezoDialogBuilder setMessageText(String text) {
		// Casts to BrilezoMessagePane, so after setContentPane with another node type this throws
		// ClassCastException.
		if (content != null) {
			((BrilezoMessagePane) content).setText(text);
		}
		return this;
	}

	public BrilezoDialogBuilder setMessage(String message) {
		content = new BrilezoMessagePane(message, TextAlignment.LEFT);
		return this;
	}

	/**
	 * Requires content to have been set by a setMessage overload; if content is still null, this
	 * throws NullPointerException.
	 */
	public BrilezoDialogBuilder setMessageMinWidth(double minWidth) {
		((BrilezoMessagePane) content).setMinWidth(minWidth);
		return this;
	}

	/**
	 * Has the same requirement as setMessageMinWidth: content must be a BrilezoMessagePane and
	 * must not be null.
	 */
	public BrilezoDialogBuilder setMessageMinHeight(double minHeight) {
		((BrilezoMessagePane) content).setMinHeight(minHeight);
		return this;
	}
	
	/**
	 * Any Node can replace the message pane here. The cast-based message setters then no longer
	 * apply.
	 */
	public BrilezoDialogBuilder setContentPane(Node content) {
		this.content = content;
		return this;
	}
	
	public Node getContent() {
		return content;
	}
	
	public VBox getContentPane() {
		return contentPane;
	}

	public BrilezoDialogBuilder addButton(Button button) {
		bottomBox.getChildren().add(button);
		return this;
	}

	public BrilezoDialogBuilder addButton(String name, EventHandler<ActionEvent> event) {
		// Buttons appear in the order they are added, and adding any button makes preShowDialog
		// include the separator and the button row.
		BrilezoButton button = new BrilezoButton(name);
		button.setOnAction(event);
		this.addButton(button);
		button.requestFocus();
		return this;
	}
	
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	public void addStylesheet(String path) {
		contentPane.getStylesheets().add(path);
	}

	public void clearStylesheet() {
		contentPane.getStylesheets().clear();
	}

	public void showDialog() {
		preShowDialog();
		brilezoDialog.showDialog();
	}

	public void showDialogWait() {
		preShowDialog();
		brilezoDialog.showDialogWait();
	}
	
	private void preShowDialog() {
		// The body row is filled from the stored fields in order: left image, content, right
		// image. Each image is wrapped in a fresh ImageView.
		bodyBox.getChildren().clear();
		if (imageLeft != null) {
			bodyBox.getChildren().add(new ImageView(imageLeft));
		}
		// content must be non-null here, because a JavaFX child list rejects null with
		// NullPointerException. A message or content pane has to be set before showing.
		bodyBox.getChildren().add(content);
		if (imageRight != null) {
			bodyBox.getChildren().add(new ImageView(imageRight));
		}
		contentPane.getChildren().add(bodyBox);

		// With no buttons added, neither the separator nor the button row is added, leaving only
		// the body row.
		if (bottomBox.getChildren().size() > 0) {
			Separator separator = new Separator();
			contentPane.getChildren().add(separator);
			contentPane.getChildren().add(bottomBox);
		}
	}

	public static final void pushBuilder(BrilezoDialogBuilder builder) {
		builderStack.push(builder);
	}

	public static final BrilezoDialogBuilder getBuilder() {
		// Returns the top builder without removing it, or null when the stack is empty.
		if (builderStack.isEmpty()) {
			return null;
		} else {
			return builderStack.peek();
		}
	}

	public static final void popCloseBuilder() {
		// The stack is checked on the calling thread, but the builder is popped and its dialog
		// closed later, inside the queued FX task.
		if (!builderStack.isEmpty()) {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					builderStack.pop().getBrilezoDialog().close();
				}
			});
		}
	}

	public static final void closeAllBuilder() {
		// All builders are popped immediately on the calling thread. Their dialogs close later on
		// the FX thread, most recently pushed first.
		while (!builderStack.isEmpty()) {
			final BrilezoDialogBuilder builder = builderStack.pop();
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					builder.getBrilezoDialog().close();
				}
			});
		}
	}

	public static final void putBuilder(String name, BrilezoDialogBuilder builder) {
		// A second put under the same name replaces the earlier builder.
		builderMap.put(name, builder);
	}

	public static final BrilezoDialogBuilder getBuilder(String name) {
		return builderMap.get(name);
	}

	public static final void removeBuilder(String name) {
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// Only the dialog is closed; the builder stays in builderMap under its name.
				builderMap.get(name).getBrilezoDialog().close();
			}
		});
	}
}
