/*
 * Lays a unit label over the right end of a text field inside an AnchorPane. The field is anchored
 * to the pane's padding, and the label is anchored top, bottom and 10 px from the right. Two
 * string properties drive the label text and the field's prompt through bindings made in the
 * constructor. Each layout pass widens the field's right padding so typed text stops before the
 * label. Clicking the label passes focus to the field.
 */
package info.brilezo.extention.view;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

/**
 *@Description:文本框单位面板类
 */
public class TextFieldLabelPane extends AnchorPane{
	//label单位的值
	private Label labelUnit;
	//文本框的值
	private TextField textField;
	//单位字符串属性
	private StringProperty labelUnitText;
	//提示语字符串属性
	private StringProperty textFieldPromptText;
	//文本框内边距
	protected Insets textFieldPadding;
	
	public TextFieldLabelPane(){
		labelUnit=new Label();
		textField=new TextField();
		getChildren().add(textField);
		getChildren().add(labelUnit);
		// The padding is read once here, so a later change to the pane's padding does not move the
		// field.
		AnchorPane.setBottomAnchor(textField, this.getPadding().getBottom());
		AnchorPane.setLeftAnchor(textField, this.getPadding().getLeft());
		AnchorPane.setRightAnchor(textField, this.getPadding().getRight());
		AnchorPane.setTopAnchor(textField, this.getPadding().getTop());
		AnchorPane.setBottomAnchor(labelUnit, 0.0);
		AnchorPane.setTopAnchor(labelUnit, 0.0);
		AnchorPane.setRightAnchor(labelUnit, 10.0);
		labelUnit.setOnMouseClicked(new EventHandler<Event>() {
			public void handle(Event event) {
				textField.requestFocus();
			}
		});
		
		labelUnitText=new SimpleStringProperty(this, "labelUnitText","");
		// While bound, the label's text can only change through labelUnitText; calling setText on
		// the label directly throws.
		labelUnit.textProperty().bind(labelUnitText);
		textFieldPromptText=new SimpleStringProperty(this, "textFieldPromptText","");
		textField.promptTextProperty().bind(textFieldPromptText);
	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Kept in the protected field and overwritten on every layout pass.
		textFieldPadding=textField.getPadding();
		// Grows the padding only while it is smaller than the label width, so repeated layouts do
		// not keep adding to it. For example, right padding 7 and label width 30 become 37, and on
		// the next pass 37 is not less than 30, so nothing changes.
		if (textField.getPadding().getRight()<labelUnit.getWidth()) {
			textField.setPadding(new Insets(textFieldPadding.getTop(), textFieldPadding.getRight()+labelUnit.getWidth(), textFieldPadding.getBottom(), textFieldPadding.getLeft()));
		}
	};
	
	public StringProperty LabelUnitText(){
		return labelUnitText;
	}
	
	public final void setLabelUnitText(String labelUnitText){
		LabelUnitText().set(labelUnitText);
	}
	
	public String getLabelUnitText(){
		return labelUnitText==null?"":labelUnitText.getValue();
	}

	public StringProperty TextFieldPromptText(){
		return textFieldPromptText;
	}
	
	public final void setTextFieldPromptText(String promptText){
		TextFieldPromptText().set(promptText);
	}
	
	public String getTextFieldPromptText(){
		return textFieldPromptText==null?"":textFieldPromptText.getValue();
	}

	public TextField getTextField() {
		return textField;
	}

	/**
	 * Only the stored reference changes; the field already in the children keeps its anchors and
	 * its prompt binding.
	 */
	public void setTextField(TextField textField) {
		this.textField = textField;
	}
}
