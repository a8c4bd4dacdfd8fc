/*
 * Query form for queue orders. Two toggles choose a search by queue number or by phone and change
 * the field label to match. The field is capped at eleven characters. buttonQuery forwards the
 * search to either MainLineupManagementController or LineupSummaryController, depending on the
 * flag set through setMainOrStatistaical, and then clears the field.
 */
package info.brilezo.extention.controller.lineup;

import info.brilezo.extention.controller.main.MainLineupManagementController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class LineupQueryNumController extends BrilezoController {
	
	public static final String PANE_NAME="lineup/lineup_query_num";
	@FXML private ToggleButton togglebuttonQueueNoQuery;
	@FXML private ToggleButton togglebuttonPhoneNumQuery;
	@FXML private BrilezoLabelFieldInteger labelfiledQueueQuery;
	private ToggleGroup group;
	private ResourceBundle resourceBundle;
	/**
	 * Stays 0 (main panel) unless LineupSummaryController sets it to 1 when its page starts.
	 */
	private int flag=0;
	
	@Override
	protected void onCreate() {
		group=new ToggleGroup();
		togglebuttonQueueNoQuery.setToggleGroup(group);
		togglebuttonPhoneNumQuery.setToggleGroup(group);
		// Label texts come from the "application" bundle for the default locale, which is loaded
		// once at creation.
		resourceBundle=ResourceBundle.getBundle("application", Locale.getDefault());
	}
		
	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle toggle, Toggle new_toggle) {
				if (new_toggle != null) {
					// Only the label changes here. The chosen mode is read again from the toggle
					// state when buttonQuery runs.
					if(new_toggle==togglebuttonQueueNoQuery){
						labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_no"));
					}
					if(new_toggle==togglebuttonPhoneNumQuery){
						labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_phone_num"));
						
					}
				} else {
					// Clicking the selected toggle would leave neither selected, so the previous
					// one is restored.
					toggle.setSelected(true);
				}
				
			}
		});
		
		labelfiledQueueQuery.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(!newValue.isEmpty()){
					// Input longer than eleven characters is put back to the old text.
					if(newValue.length()>11){
						labelfiledQueueQuery.getTextField().setText(oldValue);
					}
				}
			
			}
		});
	}

	protected void onStart() {
		//初始化为排号查询
		togglebuttonQueueNoQuery.setSelected(true);
		labelfiledQueueQuery.setLabelText(resourceBundle.getString("labelfiled_queue_query_no"));
	}
	
	/**设置是主面板还是统计面板的排号树
	 * @param flag*/
	public void setMainOrStatistaical(int flag){
		this.flag=flag;
	}
	
	/** 0 主面板排队查询
	 *  1 统计面板排队查询  */
	@FXML
	public void buttonQuery(){
		// Mode codes sent to queryData: 0 lists everything when the field is empty, 1 searches by
		// number, 2 searches by phone. For example, number mode with "15" calls queryData(1, 15,
		// "").
		if(this.flag==0){
			if (labelfiledQueueQuery.getTextField().getText().isEmpty()) {
				getController(MainLineupManagementController.class).queryData(0, 0, "");
			} else if (togglebuttonQueueNoQuery.isSelected()) {
				// The text is parsed as a long, so in number mode a value that Long.parseLong
				// rejects throws before any query runs.
				getController(MainLineupManagementController.class).queryData(1,
						Long.parseLong(labelfiledQueueQuery.getTextField().getText()),  "");
			} else {
				getController(MainLineupManagementController.class).queryData(2, 0,
						labelfiledQueueQuery.getTextField().getText());
			}
		}else{
			if (labelfiledQueueQuery.getTextField().getText().isEmpty()) {
				getController(LineupSummaryController.class).queryData(0, 0, "");
			} else if (togglebuttonQueueNoQuery.isSelected()) {
				getController(LineupSummaryController.class).queryData(1,
						Long.parseLong(labelfiledQueueQuery.getTextField().getText()), "");
			} else {
				getController(LineupSummaryController.class).queryData(2, 0,
						labelfiledQueueQuery.getTextField().getText());
			}
		}
		// Cleared after every search, so pressing the button again with nothing typed lists all
		// orders.
		labelfiledQueueQuery.getTextField().setText("");
	}
}
