package info.brilezo.javafx.view.labelfield;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

/**
 * A label followed by a text field, for FXML: labelText and promptText can be set as attributes.
 */
public class BrilezoLabelField extends HBox {

	private final Label label = new Label();
	private final TextField textField;

	/**
	 * FXML needs this no-argument constructor.
	 */
	public BrilezoLabelField() {
		this(new TextField());
	}

	/**
	 * Subclasses pass their own field type here and narrow getTextField to it.
	 */
	protected BrilezoLabelField(TextField textField) {
		this.textField = textField;
		setAlignment(Pos.CENTER_LEFT);
		// The field takes the spare width while the label keeps its own size.
		setHgrow(textField, Priority.ALWAYS);
		getChildren().addAll(label, textField);
	}

	public TextField getTextField() {
		return textField;
	}

	public String getLabelText() {
		return label.getText();
	}

	public void setLabelText(String text) {
		label.setText(text);
	}

	public String getPromptText() {
		return textField.getPromptText();
	}

	/**
	 * This getter and setter pair is what lets FXML set promptText as an attribute.
	 */
	public void setPromptText(String text) {
		textField.setPromptText(text);
	}

	/** Shows the text as the field's tooltip. */
	public void setTooltip(String text) {
		// Each call replaces any earlier tooltip.
		textField.setTooltip(new Tooltip(text));
	}
}
