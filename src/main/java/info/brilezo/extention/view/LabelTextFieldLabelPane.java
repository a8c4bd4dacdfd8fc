/*
 * Text field with a title label pinned inside its left edge and a unit label inside its right
 * edge. Clicking either label focuses the field. On every layout pass, the field's padding is
 * widened when it is too small to clear the labels.
 */
package info.brilezo.extention.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 * 带有左右label的输入框面板
 * Label Title + TextField + Label Unit
 * 
 */
public class LabelTextFieldLabelPane extends AnchorPane {
	private Label labelTitle;
	private Label labelUnit;
	private TextField textField;
	
	// StringProperty
	private StringProperty labelTitleText;
	private StringProperty labelUnitText;
	
	/**
	 * The field's padding as read at the start of the last layout pass, before any widening, kept
	 * for subclasses.
	 */
	protected Insets textFieldPadding;
	
	public LabelTextFieldLabelPane() {
		labelTitle = new Label();
		labelUnit = new Label();
		textField = new TextField();
		
		getChildren().add(textField);
		getChildren().add(labelTitle);
		getChildren().add(labelUnit);
		
		// The field's anchors come from the pane's padding at construction; later padding changes
		// do not move it.
		setBottomAnchor(textField, getPadding().getBottom());
		setLeftAnchor(textField, getPadding().getLeft());
		setRightAnchor(textField, getPadding().getRight());
		setTopAnchor(textField, getPadding().getTop());
		
		setBottomAnchor(labelTitle, 0.0);
		setTopAnchor(labelTitle, 0.0);
		setLeftAnchor(labelTitle, 10.0);
		
		setBottomAnchor(labelUnit, 0.0);
		setTopAnchor(labelUnit, 0.0);
		setRightAnchor(labelUnit, 10.0);
		
		labelTitle.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				textField.requestFocus();
			}
		});
		labelUnit.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				textField.requestFocus();
			}
		});
		
		labelTitleText = new SimpleStringProperty(this, "labelTitleText", "");
		labelTitle.textProperty().bind(labelTitleText);
		
		labelUnitText = new SimpleStringProperty(this, "labelUnitText", "");
		labelUnit.textProperty().bind(labelUnitText);
		
	}

	/**
	 * Runs after the normal layout so both labels have real widths. If either side of the field's
	 * padding is narrower than its label, the label widths are added to the current padding on
	 * both sides. With padding 5/5, a title 40 wide and a unit 20 wide, this gives left 45 and
	 * right 25. The next pass then finds 45 ≥ 40 and 25 ≥ 20 and changes nothing.
	 */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		
		textFieldPadding = textField.getPadding();
		
		if(textField.getPadding().getLeft() < labelTitle.getWidth()
				|| textField.getPadding().getRight() < labelUnit.getWidth()){
			this.textField.setPadding(new Insets(
					textFieldPadding.getTop(), 
					textFieldPadding.getRight() + labelUnit.getWidth(),
					textFieldPadding.getBottom(),
					textFieldPadding.getLeft() + labelTitle.getWidth()));
		}
	}

	/**
	 * Both label texts are bound to these properties, so the setters below are the way to change
	 * them.
	 */
	public final StringProperty LabelTitleText() {
        return labelTitleText;
    }

	public void setLabelTitleText(String value) {
		LabelTitleText().set(value);
	}

	public String getLabelTitleText() {
		return labelTitleText == null ? "" : labelTitleText.getValue();
	}
	
	public StringProperty LabelUnitText() {
        return labelUnitText;
    }

	public final void setLabelUnitText(String value) {
		LabelUnitText().set(value);
	}

	public String getLabelUnitText() {
		return labelUnitText == null ? "" : labelUnitText.getValue();
	}
	
	public TextField getTextField() {
		return textField;
	}

	public void setTextField(TextField textField) {
		this.textField = textField;
	}
	
}
