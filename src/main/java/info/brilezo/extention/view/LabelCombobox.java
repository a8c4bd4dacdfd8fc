/*
 * Combobox with a text label laid over its left edge. The combobox's left padding tracks the
 * label's width so the selected value is never drawn under the label, and clicking the label opens
 * the dropdown.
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
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

public class LabelCombobox<E> extends AnchorPane {
	private Label label;
	private ComboBox<E> combobox;
	private SimpleStringProperty labelText;
	
	public LabelCombobox() {
		getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("label_combobox").toExternalForm());
		getStyleClass().add("label-combobox");
		
		label = new Label();
		combobox = new ComboBox<E>();
		
		getChildren().add(combobox);
		getChildren().add(label);
		
		combobox.getStyleClass().add("combobox");

		setBottomAnchor(combobox, 0.0);
		setLeftAnchor(combobox, 0.0);
		setRightAnchor(combobox, 0.0);
		setTopAnchor(combobox, 0.0);
		
		setBottomAnchor(label, 0.0);
		// The label is inset by the pane's left padding as read at construction.
		setLeftAnchor(label, getPadding().getLeft());
		setTopAnchor(label, 0.0);
		
		// The label has no width yet at construction, so at first the left inset equals only the
		// pane's left padding.
		combobox.setPadding(new Insets(getPadding().getTop(), getPadding().getRight(),
				getPadding().getBottom(), getPadding().getLeft() + label.getWidth()));
		
		label.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				combobox.show();
			}
			
		});
		
		// After layout gives the label a width, the padding becomes 0 on top and bottom, the
		// pane's right padding, and the label's width on the left. A label 60 wide gives a left
		// inset of 60.
		label.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				combobox.setPadding(new Insets(0, getPadding().getRight(), 0, label.getWidth()));
			}
			
		});
		
		labelText = new SimpleStringProperty(this, "labelText", "");
		// Binding makes the label text read-only except through labelText, so setLabelText is the
		// way to change it.
		label.textProperty().bind(labelText);
	}

	public final StringProperty LabelText() {
        return labelText;
    }

	public void setLabelText(String value) {
		LabelText().set(value);
	}

	public String getLabelText() {
		return labelText == null ? "" : labelText.getValue();
	}
	
	public ComboBox<E> getCombobox() {
		return combobox;
	}

	public void setCombobox(ComboBox<E> combobox) {
		this.combobox = combobox;
	}
	
}
