/*
 * Switches between the queue-query pane and the manual take-number pane. Each toggle button
 * carries a pane path as user data. Selecting a toggle loads that pane into the centre of the
 * root. Deselecting the current toggle is undone, and onStart opens the query pane first.
 */
package info.brilezo.extention.controller.lineup;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class LineupQueryAndTakeNoController extends BrilezoController{
	public static final String PANE_NAME="lineup/lineup_query_and_take_no";
	
	@FXML private ToggleButton togglebuttonQueueQueryNum;
	@FXML private ToggleButton togglebuttonQueueArtificialTakeNo;
	/**
	 * These paths equal the PANE_NAME values of LineupQueryNumController and
	 * LineupArtificialTakeNoController.
	 */
	public static String LINEUP_QUERY_NUM="lineup/lineup_query_num";
	public static String LINEUP_ARTIFICIAL_TAKE_NO="lineup/lineup_artificial_take_no";
	private ToggleGroup group;
	@FXML private BorderPane lineupQueryAndTakeNoRoot;
	
	@Override
	protected void onCreate() {
		group=new ToggleGroup();
		togglebuttonQueueQueryNum.setToggleGroup(group);
		togglebuttonQueueArtificialTakeNo.setToggleGroup(group);
		togglebuttonQueueQueryNum.setUserData(LINEUP_QUERY_NUM);
		togglebuttonQueueArtificialTakeNo.setUserData(LINEUP_ARTIFICIAL_TAKE_NO);
	}
		
	@Override
	protected void onControl() {
		group.selectedToggleProperty().addListener((observable, toggle, new_toggle)->{
			   if(new_toggle!=null){
				   // The pane path is read back from the toggle's user data. The loaded node
				   // replaces whatever was in the centre.
				   CateAppManager.getInstance().changePane((String)new_toggle.getUserData(), node->lineupQueryAndTakeNoRoot.setCenter(node));
			   }else{
				   // keep one toggle always selected
				   toggle.setSelected(true);
			   }
		});
		
	}
	
	protected void onStart() {
      // Selecting the toggle fires the group listener, which loads the query pane.
      togglebuttonQueueQueryNum.setSelected(true);
	}
}
