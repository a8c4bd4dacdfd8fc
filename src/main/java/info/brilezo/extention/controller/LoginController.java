/*
 * Drives the login screen, where a staff member signs in either by choosing an account and typing
 * a password or by entering a card code. Both requests go out as JSON over the socket client named
 * "cate". onCreate builds the toggle group and the title. onStartRepeat reloads the account list
 * each time the pane starts, and onControl wires the listeners that use loginGroup, so onCreate
 * has to run first. Each login path shows a progress dialog before writing its request, and
 * nothing here reads the reply.
 */
package info.brilezo.extention.controller;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.view.ImageComboboxPane;
import info.brilezo.extention.view.ImagePassTextFieldPane;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.function.BiConsumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class LoginController extends BrilezoController
{
	public static String PANE_NAME = "login_a";
	/**
	 * Shared source of branch data and staff accounts; it is set in onCreate and read in
	 * onStartRepeat.
	 */
	private CateSerializableManager csm;
	@FXML
	private ImageComboboxPane<StaffAccountData>userCombobox;
	@FXML
	private ImagePassTextFieldPane passTextField;
	@FXML
	private ToggleButton tbLoginByAccount,tbLoginByCard;
	@FXML
	private Label labelTitle;
	@FXML
	private VBox vbLoginByAccount,vbLoginByCard;
	private ToggleGroup loginGroup;
	@FXML
	private Button buttonManualSelect,buttonNetworkSelect;
	@FXML
	private TextField textFieldCode;
	@FXML
	private Button btnDel,btnClear;
	@Override
	protected void onCreate()
	{
		// Putting both mode buttons in one group makes them mutually exclusive, and the listener
		// added in onControl watches this group.
		loginGroup = new ToggleGroup();
		tbLoginByAccount.setToggleGroup( loginGroup );
		tbLoginByCard.setToggleGroup( loginGroup );
		csm = CateSerializableManager.getInstance();
		labelTitle.setText( csm.getCurSubbranchData().getBusinessName() );
		labelTitle.setGraphic( new ImageView( BrilezoResourcesManager.getInstance().getDataImage( "login_dashboard_icon.png" )));
	}
	@Override
	protected void onStartRepeat()
	{
		// Clearing first keeps repeated starts from adding the same accounts twice; accounts
		// appear in the map's iteration order.
		userCombobox.getCombobox().getItems().clear();
		csm.getAllStaffAccountHashMap().forEach(new BiConsumer<String,StaffAccountData>(){
			@Override
			public void accept(String t, StaffAccountData data )
			{
				userCombobox.getCombobox().getItems().add( data );
			}});
		// Preselecting the first account gives loginAction a user to send; with an empty map
		// nothing is selected and loginAction does nothing.
		userCombobox.getCombobox().getSelectionModel().selectFirst();
		passTextField.getTextField().requestFocus();
		super.onStartRepeat();
	}
	@Override
	protected void onControl()
	{
		super.onControl();
		// Enter in the password field sends the same request as the login button.
		passTextField.setOnKeyPressed( new EventHandler<KeyEvent>(){
			@Override
			public void handle( KeyEvent event )
			{
				if( event.getCode() == KeyCode.ENTER )
				{
					loginAction();
				}
			}});
		// Clearing the field inside cardLogin fires this listener again with an empty string,
		// which the length check ignores, so each code is sent once.
		textFieldCode.textProperty().addListener( new ChangeListener<String>(){
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// a complete card code has 10 characters; log in after a short delay
				if( !newValue.isEmpty() && newValue.length() == 10 )
					new Timeline(new KeyFrame(Duration.millis(1000.0),ae->cardLogin(newValue))).play(); 
			}});
		// setManaged(false) also takes the hidden panel and button out of layout, so they leave no
		// empty space.
		loginGroup.selectedToggleProperty().addListener( new ChangeListener<Toggle>(){
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null selection comes from clicking the button that is already selected;
				// reselecting oldValue keeps one mode always active.
				if( newValue != null )
				{
					if( newValue == tbLoginByAccount )
					{
						vbLoginByAccount.setVisible( true );
						vbLoginByAccount.setManaged( true );
						vbLoginByCard.setVisible( false );
						vbLoginByCard.setManaged( false );
						buttonManualSelect.setManaged( true );
						buttonNetworkSelect.setManaged( false );
						buttonManualSelect.setVisible( true );
						buttonNetworkSelect.setVisible( false );
						passTextField.requestFocus();
					}
					else
					{
						vbLoginByAccount.setVisible( false );
						vbLoginByAccount.setManaged( false );
						vbLoginByCard.setVisible( true );
						vbLoginByCard.setManaged( true );
						buttonManualSelect.setManaged( false );
						buttonNetworkSelect.setManaged( true );
						buttonManualSelect.setVisible( false );
						buttonNetworkSelect.setVisible( true );
						// Emptying the field on entering card mode keeps leftover text from an
						// earlier visit out of the next 10-character check.
						textFieldCode.setText( "" );
						textFieldCode.requestFocus();
					}
				}
				else
					oldValue.setSelected( true );
			}});
		// Selecting the account button last fires the listener above, so the screen opens in
		// account mode.
		tbLoginByAccount.setSelected( true );
	}
	/**
	 * Sends a card login as action 9 carrying only the card code; the field is cleared first so
	 * the next card starts from empty.
	 */
	private void cardLogin( String code )
	{
		textFieldCode.clear();

		CateAppManager.getInstance().showMessageDialog("登录中");

		ActionMessageLogin data = new ActionMessageLogin();
		data.setCard( code );
		BrilezoSocketMain.getInstance().getClient( "cate" ).getWorker().writeJsonData(
				new BrilezoSocketData().setData( data ).setAction( 9 ));
	}
	/**
	 * Returns the fixed suffix appended to the password before hashing; changing it changes every
	 * hash this screen sends.
	 */
	private String getMD5Key()
	{
		return "#&%@##%%^^&@$#%@$#^%&";
	}
	@FXML
	public void go2login( ActionEvent event )
	{
		loginAction();
	}

	/**
	 * Sends an account login as action 3 with the selected account name and the MD5 of the trimmed
	 * password followed by getMD5Key(); with no account selected it shows no dialog and sends
	 * nothing.
	 */
	private void loginAction()
	{
		if(userCombobox.getCombobox().getSelectionModel().getSelectedItem() != null)
		{

			CateAppManager.getInstance().showMessageDialog("登录中");
			String username = userCombobox.getCombobox().getSelectionModel().getSelectedItem().getAccount();
			String password = passTextField.getTextField().getText().trim();
			String passwordAfterEncrypt = BrilezoUtilsMD5.getMD5Code(password + getMD5Key());

			ActionMessageLogin data = new ActionMessageLogin();
			data.setUsername(username);
			data.setPassword(passwordAfterEncrypt);
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
					new BrilezoSocketData().setData(data).setAction(3));
		}
	}


	/**
	 * Working copy of the password for the on-screen keypad; onClick reloads it from the field
	 * each time, so text typed on a real keyboard is kept.
	 */
	private String keyboardValue="";
	/**
	 * Handles keypad buttons: btnDel drops the last character, btnClear empties the value, and any
	 * other button appends its own label text, e.g. a field holding "12" plus a button labelled
	 * "3" gives "123".
	 */
	@FXML
	public void onClick( ActionEvent btn )
	{
		keyboardValue = passTextField.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if( button == btnDel)
		{
			// The length guard keeps substring from failing when the value is already empty.
			if (keyboardValue.length() > 0)

			keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		}
		else if(button == btnClear)
		{
			keyboardValue = "";
		}
		else
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();



		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		// Moving the caret to the end lets further keypad or keyboard input continue after the
		// existing text.
		passTextField.getTextField().selectEnd();
	}


}
