package info.brilezo.extention.controller.checkout;

import com.alibaba.fastjson.JSON;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ReadCardController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.PaidInfoData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.Consumer;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class CheckoutController extends BrilezoController {
	public static String PANE_NAME = "checkout/checkout";
	@FXML // fx:id="gridPaneOrderInfo"
	private GridPane gridPaneOrderInfo;
	private ToggleGroup productGroup;
	@FXML // fx:id="listViewProduct"
	private ListView<OrderDetailData> listViewProduct;
	@FXML // fx:id="tbMemberCard"
	private ToggleButton tbMemberCard;
	@FXML // fx:id="tbMemberPhone"
	private ToggleButton tbMemberPhone;
	@FXML // fx:id="tbMemberSwipingCard"
	private ToggleButton tbMemberSwipingCard;
	@FXML // fx:id="tbMemberWxScan"
	private ToggleButton tbMemberWxScan;
	@FXML // fx:id="lbSwipingCardText"
	private Label lbSwipingCardText;
	private ToggleGroup memberGroup;
	@FXML // fx:id="lfMemberNum"
	private BrilezoFieldInteger lfMemberNum;
	@FXML // fx:id="cbUseMember"
	private CheckBox cbUseMember;
	@FXML
	private HBox hboxReCheckout;
	@FXML
	private CheckBox chbRePay;
	@FXML
	private LabelTextFieldLabelPane lfPayment;
	private boolean isMemberFocus = false;
	private boolean isPayMemtFocus = false;
	private PayModelData curPayModelData = null;
	private CateSerializableManager cateSM;
	private ArrayList<OrderInfoData> currOrderInfoDataList;
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//需付总金额
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//已付总金额
	private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal havePaidTemp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//取消重新支付时用于恢复 havePaid
	private MemberInfoData payMember;
	private HashMap<String, BigDecimal> paidDataMap;
	private boolean isRecheckout=false;
	private PaidInfoData curPaidInfo;
	@FXML
	private CheckBox checkBoxPay;
	@FXML
	private Button btnClearPayModel;
	@FXML
	private Button btnReMember;
	private boolean isRefreshProductPrice=false;

	@Override
	protected void onControl() {
		/***********产品显示************/
		productGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
					// A null selection means the selected toggle was clicked off. Selecting it
					// again keeps one product toggle always selected.
					if (newValue != null) {
						initProduct();
					} else {
						oldValue.setSelected(true);
					}

			}
		});

		/***********会员信息查找************/
		memberGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					lfMemberNum.setText("");
					lfMemberNum.requestFocus();
					lfMemberNum.setPromptText("");
					if (newValue == tbMemberSwipingCard) {
						if (payMember != null) {
							// Switching to card swiping while a member is already loaded asks
							// first. On OK the member is dropped and member pricing is turned off;
							// on cancel the previous mode is selected again.
							CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {

								@Override
								public void accept(ButtonType t) {
									if (t == ButtonType.OK) {
										payMember = null;
										cbUseMember.setSelected(false);// 不使用会员
										lbSwipingCardText.setVisible(true);
										lbSwipingCardText.setManaged(true);
										lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
										lbSwipingCardText.setText("点击这里刷会员卡");
										showData();
									} else {
										if (oldValue != null) {
											oldValue.setSelected(true);
										}
									}
								}
							});
						} else {
							lbSwipingCardText.setVisible(true);
							lbSwipingCardText.setManaged(true);
							lbSwipingCardText.setStyle("-fx-background-color: #EA5994;");
							lbSwipingCardText.setText("点击这里请刷会员卡");
						}

					} else {
						lbSwipingCardText.setVisible(false);
						lbSwipingCardText.setManaged(false);
						if (newValue == tbMemberCard) {
							lfMemberNum.setPromptText("请输入实体卡号");
						} else if (newValue == tbMemberPhone) {
							lfMemberNum.setPromptText("请输入手机号码");
						} else if (newValue == tbMemberWxScan) {
							if (payMember != null) {
								// Scanning for a member also clears any loaded member first; on
								// cancel the previous mode is selected again.
								CateDialogHelper.getInstance().showConfirmDialog("你已经查找到会员数据，确定则会清除之前的会员数据重新查找！是否继续进行？", new Consumer<ButtonType>() {

									@Override
									public void accept(ButtonType t) {
										if (t == ButtonType.OK) {
											payMember = null;
											showData();
											scanFindMember();
										} else {
											if (oldValue != null) {
												oldValue.setSelected(true);
											}
										}
									}
								});
							} else {
								scanFindMember();
							}
						}
					}

				} else {
					if (oldValue != null) {
						oldValue.setSelected(true);
					}
				}
			}
		});

		lfMemberNum.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Input longer than the limit for the current mode is rolled back: 11 characters
				// for a phone number, 20 for a card number. Other modes are not limited.
				if (newValue != null && !newValue.isEmpty()) {
					if (tbMemberPhone.isSelected()) {
						if (newValue.length() > 11) {
							lfMemberNum.setText(oldValue);
						}
					} else if (tbMemberCard.isSelected()) {
						if (newValue.length() > 20) {
							lfMemberNum.setText(oldValue);
						}
					}
				}

			}
		});
		lbSwipingCardText.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
				((ReadCardController) BrilezoController.getController(ReadCardController.class))
						.setScanSuccessLintener(new ReadCardController.ScanLintener() {
							@Override
							public void onScanListener(String result, boolean isSuccess) {
								if (isSuccess) {
									ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
									actionQueryMemberExactly.getSearch().setChipNumber(result);
									actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
									// The query is sent only while the "cate" socket client has a
									// worker; otherwise the scan result is dropped without a
									// message.
									if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
										BrilezoSocketMain.getInstance().getClient("cate").getWorker()
												.writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
									}
								}
					
							}
						});
			}

		});
		/*
		 * 输入框获取焦点更改键盘输入类型
		 */

		lfMemberNum.focusedProperty().addListener(new ChangeListener<Boolean>() {

			// These two flags record which field last gained focus, for switching the on-screen
			// keyboard input type. Losing focus does not clear them.
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					isMemberFocus = true;
					isPayMemtFocus = false;
				}
			}
		});

		lfPayment.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					isMemberFocus = false;
					isPayMemtFocus = true;
				}
			}
		});

		lfPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue != null) {
					// Rolls the text back to the previous value unless it is digits with at most
					// two decimals and no more than 1000000. An empty string passes the pattern,
					// and is then stored through the zero-or-less branch below.
					if (newValue.equals("－") || newValue.equals(".") || !newValue.matches("\\d*([.]\\d{0,2})?$")
							|| BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
						lfPayment.getTextField().setText(oldValue);
					} else {

						if (curPayModelData == null) {
							return;
						}
						if (checkBoxPay.isSelected()) {
							BigDecimal addAmount=BrilezoUtilsBigDecimal.getBigDecimal(newValue);
							if(addAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO)==1){
								// The cap is what is still owed plus the amount this pay mode
								// already holds, since that amount is about to be replaced. For
								// example, 100.00 owed in total with 60.00 paid overall, 20.00 of
								// it by this mode, allows up to 100 - 60 + 20 = 60.00 here.
								BigDecimal receivable=shouldAmount.subtract(allPayAmount).add( curPayModelData.getPayAmount());
								if(addAmount.compareTo(receivable)==1 ){
									// Writing the capped value back fires this listener again with
									// the capped text, and that second pass stores the amount, so
									// this pass returns without storing anything.
									lfPayment.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(receivable));
									return;
								}
							}

						}
						// Reads the field again rather than using newValue, so the stored amount
						// is whatever text the field holds after any rollback.
						curPayModelData.setPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(lfPayment.getTextField().getText().toString().trim()));
						// Only positive amounts stay in paidDataMap. A zero entry is removed, so
						// the map's size counts pay modes actually in use.
						if (curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
							paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
						} else {
							paidDataMap.remove(curPayModelData.getPayType());
						}
						// Prices are recomputed before the pay mode list is redrawn, so the list
						// shows the new totals.
						aboutPrice();
						initPayModel();
					}
				}
			}
		});

		/* 堂食订单中修改订单的一些信息 */
		gridPaneOrderInfo.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// Only the first order in the list decides whether the order info can be edited,
				// and only eat-in orders can be. The list must not be empty.
				if (currOrderInfoDataList.get(0).getModuleKey().equals("eatIn")) {
					editOrderInfo();
				}
			}
		});

		/* 双屏服务 */
		listViewProduct.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue,
					OrderDetailData newValue) {
				CateAppManager.getInstance().getRestaurantWorker()
						.dualPanelSelect(listViewProduct.getSelectionModel().getSelectedIndex());
			}
		});
		/*重新支付提醒 */
		chbRePay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					// Re-paying needs the eat_re_checkout permission, either from the current
					// staff account or from another account checked in the verification dialog.
					// Cancelling or failing the check unticks the box.
					if (cateSM.getStaffAccount().getPermissionList().contains("eat_re_checkout")) {
						CateDialogHelper.getInstance().showConfirmDialog("勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？", new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if (t == ButtonType.OK) {
									goAllRecheckout();
								} else {
									chbRePay.setSelected(false);
								}
							}
						});
					} else {
						CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
								.show();
						((PermissionVerificationController) BrilezoController.getController(PermissionVerificationController.class))
								.setConfirmListener(new PermissionVerificationController.PermissionListener() {

									@Override
									public void onConfirm(String permissionList) {
										if (permissionList.contains("eat_re_checkout")) {
											CateDialogHelper.getInstance().showConfirmDialog(
													"勾选重新支付，提交结账时微信支付/支付宝支付和会员支付等支付金额会自动退款！是否继续进行？",
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															if (t == ButtonType.OK) {
																goAllRecheckout();
															} else {
																chbRePay.setSelected(false);
															}
														}
													});
										} else {
											CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
											chbRePay.setSelected(false);

										}

									}
								});

					}

				} else {
					if(currOrderInfoDataList.get(0).getTradeId() != 0){
						hboxReCheckout.setVisible(true);
						hboxReCheckout.setManaged(true);
					}
					aboutPaymentStatus(isRecheckout, false,true);
					havePaid=havePaidTemp;
					aboutPrice();
				}
			}
		});

		/*回车查找会员信息*/
		lfMemberNum.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if(event.getCode() == KeyCode.ENTER){
					onMemberQuery();
				}
			}
		});
		
		/*是否使用会员*/
		cbUseMember.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if(newValue && payMember == null){
					CateDialogHelper.getInstance().showToastDialog("您还没查找到会员，请先查找会员!", 1);
					cbUseMember.setSelected(false);
				}
				btnReMember.setManaged(cbUseMember.isSelected());
				btnReMember.setVisible(cbUseMember.isSelected());
				// A disabled member checkbox never shows the re-member button, even when it is
				// ticked.
				if(cbUseMember.isDisable()){
					btnReMember.setVisible(false);
					btnReMember.setManaged(false);
				}
				// Product prices are refreshed only when the member scan-pay dialog is not open.
				if(BrilezoController.getController(ScanCodeMemberPayController.class) != null 
						&& ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()){
					isRefreshProductPrice=false;
				}else{
					isRefreshProductPrice=true;
				}
				aboutPrice();
			}
		});
		
		
		checkBoxPay.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Any change to mixed payment clears the entered pay amounts first. The clear
				// button then shows only when mixed payment is on, at least one amount has been
				// entered, and the checkbox is enabled.
				clearPaymentDatas();
				aboutPaymentStatus(isRecheckout, chbRePay.isSelected(), newValue);
				aboutPrice();
				btnClearPayModel.setManaged(checkBoxPay.isSelected()&&paidDataMap.size()!=0);
				btnClearPayModel.setVisible(checkBoxPay.isSelected()&&paidDataMap.size()!=0);
				if(checkBoxPay.isDisable()){
					btnClearPayModel.setVisible(false);
					btnClearPayModel.setManaged(false);
				}
			}
		});
		
	}

	
	
	//全部重新结账
	private void goAllRecheckout() {
		// The paid total starts again from zero here. Unticking re-pay puts back the saved value
		// from havePaidTemp.
		havePaid=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		curPaidInfo=JSON.parseObject(currOrderInfoDataList.get(0).getPaidInfo(), PaidInfoData.class);
		if(curPaidInfo != null){
			checkBoxPay.setDisable(true);
			checkBoxPay.setSelected(true);
			
			if(curPaidInfo.getWxPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("wx", curPaidInfo.getWxPaidAmount());
			}
			if(curPaidInfo.getAliPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("alipay", curPaidInfo.getAliPaidAmount());
			}
			if(curPaidInfo.getWalletPaidAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1){
				paidDataMap.put("member_wallet", curPaidInfo.getWalletPaidAmount());
			}
			
			if(curPaidInfo.getMember() != null){
				payMember=curPaidInfo.getMember();
				initMemberData(payMember,true);
				cbUseMember.setDisable(true);
			}else{
				cbUseMember.setDisable(false);
			}
			aboutPaymentStatus(isRecheckout, true, true);
		}else{
			cbUseMember.setDisable(false);
			checkBoxPay.setDisable(false);
			if(payMember == null){
				btnReMember.setManaged(false);
				btnReMember.setVisible(false);
			}
			aboutPaymentStatus(isRecheckout, true, false);
		}
		aboutPrice();
	}
	
	//指定支付模块的哪一条支付项不支持混合支付
	protected boolean isNotAdaptHybridPay(PayModelData payData) {
		switch (payData.getPayType()) {
		case "member_wallet":
			if(paidDataMap.containsKey(curPayModelData.getPayType())){
				return true;
			}
			break;
		case "wx":
			if(paidDataMap.containsKey(curPayModelData.getPayType())){
				return true;
			}
			if(cateSM.getSubbranchSettingData().getIsUseAlipay()==1 && paidDataMap.containsKey("alipay")){
				return true;
			}
			break;
		case "alipay":
			if(cateSM.getSubbranchSettingData().getIsUseAlipay()==1 && ( paidDataMap.containsKey("wx") || paidDataMap.containsKey(curPayModelData.getPayType()))){
				return true;
			}
			break;

		default:
			return false;
		}
		return false;
	}
}
