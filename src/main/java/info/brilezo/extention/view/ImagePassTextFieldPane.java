/*
 * Password field with a lock-style icon drawn over its left edge. Clicking the icon focuses the
 * field, and the field's prompt text follows the promptText property.
 */
package info.brilezo.extention.view;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.PasswordField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

public class ImagePassTextFieldPane extends AnchorPane {
	private ImageView imageView;
	private PasswordField textField;
	private StringProperty promptText;
	
	public ImagePassTextFieldPane() {
		getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("image_combobox").toExternalForm());
		getStyleClass().add("image-combobox");
		
		imageView = new ImageView();
		textField = new PasswordField();
		
		imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("login_pw_icon.png"));
		
		// The image is added second, so it is drawn above the field and gets the mouse clicks.
		getChildren().add(textField);
		getChildren().add(imageView);
		
		textField.getStyleClass().add("combobox");

		setBottomAnchor(textField, 0.0);
		setLeftAnchor(textField, 0.0);
		setRightAnchor(textField, 0.0);
		setTopAnchor(textField, 0.0);
		
		setBottomAnchor(imageView, 10.0);
		setLeftAnchor(imageView, 10.0);
		setTopAnchor(imageView, 10.0);
		
		// The initial left padding is the pane's left padding plus 50, so the typed text starts to
		// the right of the icon.
		textField.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(),
				getPadding().getBottom(), getPadding().getLeft() + 50));
		
		imageView.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				textField.requestFocus();
			}
			
		});
		
		// Once the icon's fit width changes, the padding is rebuilt with top and bottom at 0 and a
		// left inset equal to that fit width, which replaces the +50 rule. For example, a fit
		// width of 40 gives a left inset of 40.
		imageView.fitWidthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				textField.setPadding(new Insets(0, getPadding().getRight(), 0, imageView.getFitWidth()));
			}
			
		});
		
		promptText = new SimpleStringProperty(this, "textFieldPromptText", "");
		// The field's promptTextProperty is bound here, so a direct set on it throws; change it
		// through setTextFieldPromptText instead.
		textField.promptTextProperty().bind(promptText);
	}

	public PasswordField getTextField() {
		return textField;
	}

	public void setTextField(PasswordField textField) {
		this.textField = textField;
	}
	
	public StringProperty TextFieldPromptText() {
        return promptText;
    }

	public void setTextFieldPromptText(String value) {
		TextFieldPromptText().set(value);
	}

	public String getTextFieldPromptText() {
		return promptText == null ? "" : promptText.getValue();
	}
	
}
