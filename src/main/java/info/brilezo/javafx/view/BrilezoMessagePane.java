/*
 * A Label preset for dialog message text. It gets the id "message" for stylesheet rules, the
 * caller's alignment, word wrapping, and an ellipsis when text still overflows. The second
 * constructor also fixes the preferred width, which sets where wrapping happens.
 */
package info.brilezo.javafx.view;

import javafx.scene.control.Label;
import javafx.scene.control.OverrunStyle;
import javafx.scene.text.TextAlignment;

/**
 * BrilezoMessagePane 信息面板
 * 
 * @see Label
 */
public class BrilezoMessagePane extends Label {

	public BrilezoMessagePane(String message, TextAlignment value) {
		super(message);
		setId("message");
		setTextAlignment(value);
		setWrapText(true);
		setTextOverrun(OverrunStyle.ELLIPSIS);
	}

	public BrilezoMessagePane(String message, TextAlignment value, double width) {
		this(message, value);
		setPrefWidth(width);
	}
}
