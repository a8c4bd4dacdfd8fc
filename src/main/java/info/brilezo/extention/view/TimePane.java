/*
 * Stacks a plus button, a centred text field starting at "00" and a minus button vertically, all
 * growing equally in height and styled from the "time_pane" stylesheet. A listener rejects any
 * non-empty text the integer check refuses by restoring the previous text, so the field is either
 * empty or an integer. No click handlers are attached here; the buttons and field are reachable
 * through getters.
 */
package info.brilezo.extention.view;

import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * @Description:时间面板
 */
public class TimePane extends VBox{
	//加号按钮
	private Button add;
	//文本框
	private TextField textField;
	//减号按钮
	private Button minus;

	public TimePane(){
		this.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL("time_pane").toExternalForm());
		this.getStyleClass().add("time-pane");
		//初始化变量
		add=new Button();
		textField=new TextField();
		minus=new Button();
		//初始化控件属性
		add.getStyleClass().add("button-add");
		minus.getStyleClass().add("button-minus");
		textField.setAlignment(Pos.CENTER);
		textField.setText("00");
		//文本面板设置元素以及高度比例
		this.getChildren().add(add);
		this.getChildren().add(textField);
		this.getChildren().add(minus);
		this.setVgrow(add, Priority.ALWAYS);
		this.setVgrow(textField, Priority.ALWAYS);
		this.setVgrow(minus, Priority.ALWAYS);
		//设置数据更改监听器
		textField.textProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (!newValue.isEmpty()&&!BrilezoUtilsMath.isInteger(newValue)) {
					// Restoring fires the listener again with the old value, which already passed,
					// so it settles after one round. For example, "12" typed to "12a" reverts to
					// "12".
					textField.setText(oldValue);
				}
			}
		});
	}

	public Button getAdd() {
		return add;
	}

	public void setAdd(Button add) {
		this.add = add;
	}

	public TextField getTextField() {
		return textField;
	}

	public void setTextField(TextField textField) {
		this.textField = textField;
	}

	public Button getMinus() {
		return minus;
	}

	public void setMinus(Button minus) {
		this.minus = minus;
	}
	
	
}
