/*
 * Hosts the main screen: a column of toggle buttons in one group, each holding in its user data
 * the name of the pane it opens, beside a BorderPane whose center shows that pane. onCreate fills
 * in the user data from the branch settings and hides the take-self and off-duty rows when
 * multi-shift is 0. onControl listens for selection changes and asks CateAppManager to load the
 * chosen pane. Selecting a button from code, as onStart, goHome or the init methods do, acts like
 * a click once the listener is in place.
 */
package info.brilezo.extention.controller;

import info.brilezo.extention.controller.main.MainEatInController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.controller.main.MainLineupManagementController;
import info.brilezo.extention.controller.main.MainLockScreenController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.controller.main.MainOffDutyController;
import info.brilezo.extention.controller.main.MainTakeoutController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

public class MainPaneController extends BrilezoController
{
	public static String PANE_NAME = "main_pane";
	@FXML
	private BorderPane rootPane;
	@FXML
	private ToggleButton main_home,main_eat,main_take_out,main_take_self
		,main_lineup_manage,main_member_manage,main_lock_screen
		,main_off_duty;
	private ToggleGroup group;

	@Override
	protected void onCreate()
	{
		group = new ToggleGroup();
		main_home.setToggleGroup( group );
		main_eat.setToggleGroup( group );
		main_take_out.setToggleGroup( group );
		main_take_self.setToggleGroup( group );
		main_lineup_manage.setToggleGroup( group );
		main_member_manage.setToggleGroup( group );
		main_lock_screen.setToggleGroup( group );
		main_off_duty.setToggleGroup( group );
		main_home.setUserData( MainHomeController.PANE_NAME );
		// Online method 1 maps the eat-in button to a pane name other than the default eat-in
		// controller's.
		if(CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1){
			main_eat.setUserData("main/main_eat_in_first_new");
		}else main_eat.setUserData( MainEatInController.PANE_NAME );
		main_take_out.setUserData( MainTakeoutController.PANE_NAME );
		main_lineup_manage.setUserData( MainLineupManagementController.PANE_NAME );
		main_member_manage.setUserData( MainMemberManageController.PANE_NAME );
		main_lock_screen.setUserData( MainLockScreenController.PANE_NAME );
		// With multi-shift 0 both rows are hidden and given 0% height, so the remaining buttons
		// share the column.
		if (CateSerializableManager.getInstance().getSubbranchSettingData().getIsMultiShift() == 0) {
			//0 关闭
			main_take_self.setUserData( "main/main_take_self" );
			main_off_duty.setUserData( MainOffDutyController.PANE_NAME );

			GridPane parent = (GridPane) main_home.getParent();
			ObservableList<Node> children = parent.getChildren();
			ObservableList<RowConstraints> rows = parent.getRowConstraints();
			main_take_self.setVisible(false);
			// The row index is taken from the button's position in the grid's children, so this
			// relies on each child's index matching its row.
			RowConstraints takeselfRow = rows.get(children.indexOf(main_take_self));
			takeselfRow.setPercentHeight(0);
			main_off_duty.setVisible(false);
			RowConstraints offdutyRow = rows.get(children.indexOf(main_off_duty));
			offdutyRow.setPercentHeight(0);
		}
		else if(CateSerializableManager.getInstance().getSubbranchSettingData().getIsMultiShift() == 1){
			main_take_self.setUserData( "main/main_take_self" );
			main_off_duty.setUserData( MainOffDutyController.PANE_NAME );
		}
	}

	public void initHome() {
		main_home.setSelected(true);
	}
	public void initTakeout() {
		main_take_out.setSelected(true);
	}
	public void initEat() {
		main_eat.setSelected(true);
	}
	/**
	 * Queries that report which section is currently selected.
	 */
	public boolean isTakeSelfSelect(){
		return main_take_self.isSelected();
	}
	public boolean isTakeOutSelect(){
		return main_take_out.isSelected();
	}
	public boolean isEatinSelect(){
		return main_eat.isSelected();
	}

	public boolean isOffDutySelect(){
		return main_off_duty.isSelected();
	}


	@Override
	protected void onControl()
	{
		group.selectedToggleProperty().addListener( (observable, oldValue, newValue ) -> {
			// A null selection comes from clicking the active button; reselecting oldValue keeps
			// exactly one section selected.
			if( newValue != null )
			{
				if( newValue == main_lock_screen )
				{
					// Lock screen replaces the whole root pane, and the previous button is then
					// reselected, so the lock button does not stay selected.
					CateAppManager.getInstance().initRootPaneByFxmlName( MainLockScreenController.PANE_NAME );
					oldValue.setSelected( true );
				}
				else
				{
					// The member flag is set before the pane loads so that its data is refreshed.
					if( newValue == main_member_manage )
						CateSerializableManager.getInstance().setNeedRefreshMember( true );
					// The callback puts the loaded node in the center, replacing the section shown
					// before.
					CateAppManager.getInstance().changePane(
							(String) newValue.getUserData(), ( Node node ) -> {
								rootPane.setCenter( node );
								});
				}
			}
			else
				oldValue.setSelected( true );});
	}
	protected void onStart()
	{
		main_home.setSelected( true );
	}
	public void goHome()
	{
		main_home.setSelected( true );
	}
	@Override
	protected void onStartRepeat()
	{
		super.onStartRepeat();
	}
	@Override
	public void onShow()
	{
		super.onShow();
		// Passes onShow on to the selected section's controller, looked up by the pane name stored
		// in the toggle's user data; the null check skips a section for which no controller is
		// found.
		BrilezoController controller = BrilezoController.getController( group.getSelectedToggle().getUserData().toString() );
		if( controller != null )
			controller.onShow();
	}
}
