/*
 * Shows a member lookup screen whose center area switches between a card-swipe pane and a shared
 * number/phone pane, chosen by four toggle buttons in one group. initData, run from onCreate,
 * stores a pane name on each button as user data, groups the buttons and selects the card button.
 * onStart loads the card pane. onControl listens to the group: each new selection loads the pane
 * named in its user data, and the three number-type buttons also set the query mode (1, 2 or 4) on
 * the number/phone controller. The group is created in initData, so onControl must run after
 * onCreate.
 */
package info.brilezo.extention.controller.member;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class MemberQueryController extends BrilezoController {

	/**
	 * Pane name that other code passes to changePane to load this screen.
	 */
	public static String PANE_NAME = "member/member_query";

	@FXML
	private BorderPane borderpanequeryMembers;// 容器
	@FXML
	private ToggleButton togglebuttonCreditCard;
	@FXML
	private ToggleButton togglebuttonMembersNo;
	@FXML
	private ToggleButton togglebuttonPhoneNumber;
	@FXML
	private ToggleButton togglebuttonnNumber;

	/**
	 * Created in initData; it allows at most one of the four buttons to be selected at a time.
	 */
	private ToggleGroup group;

	protected void onCreate() {
		initData();
	}

	@Override
	protected void onControl() {

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// The user data is the pane name stored by initData, so every button leads to
					// a pane without a switch on the button itself.
					CateAppManager.getInstance().changePane(newValue.getUserData().toString(), (pane) -> {
						borderpanequeryMembers.setCenter(pane);
					});
					// Three buttons share one pane, so only this mode value tells that pane
					// whether the text is a card number (1), a phone number (2) or a WeChat member
					// number (4). The card button sets no mode.
					if (togglebuttonMembersNo.isSelected()) {
						BrilezoController
								.getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(1);
					}
					if (togglebuttonPhoneNumber.isSelected()) {
						BrilezoController
								.getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(2);
					}
					if (togglebuttonnNumber.isSelected()) {
						BrilezoController
								.getController(MemberQueryNumberOrPhoneController.class).setNumberOrPhone(4);
					}
				} else {
					// A ToggleGroup lets the user deselect the current button by clicking it
					// again, which gives a null new value. Reselecting the old button keeps one
					// search type always active.
					oldValue.setSelected(true);
				}
			}
		});

	}

	protected void onStart() {
		// Loads the card pane directly, because the default selection made in initData happens
		// before onControl adds the group listener.
		CateAppManager.getInstance().changePane(togglebuttonCreditCard.getUserData().toString(), (pane) -> {
			borderpanequeryMembers.setCenter(pane);
		});
	}

	private void initData() {
		// Each button stores the name of the pane it opens; getUserData().toString() in the
		// listener relies on these values.
		togglebuttonCreditCard.setUserData(MemberQueryCreditCardController.PANE_NAME);// 卡密查询
		togglebuttonMembersNo.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);// 会员卡号
		togglebuttonPhoneNumber.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);// 绑定手机号
		togglebuttonnNumber.setUserData(MemberQueryNumberOrPhoneController.PANE_NAME);// 微信会员编号

		group = new ToggleGroup();

		togglebuttonCreditCard.setToggleGroup(group);
		togglebuttonMembersNo.setToggleGroup(group);
		togglebuttonPhoneNumber.setToggleGroup(group);
		togglebuttonnNumber.setToggleGroup(group);

		// 默认卡密
		togglebuttonCreditCard.setSelected(true);
	}

}
