/*
 * Presents the refund-method choice for an order. show() keeps the order's trade details whose
 * cash type is 1, titles the dialog with the refund amount, and fills a vertical box with one
 * radio button per usable pay model, with cash first and preselected. Selecting a button stores
 * its PayModelData through the toggle listener registered in onControl. onConfirm checks the
 * refund amount against what was paid by the chosen wallet-style method, then hands the choice to
 * the listener and closes the dialog. show() and that listener both use the toggle group built in
 * onCreate.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class ChooseRefundMethod extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/choose_refund_method";
	/**
	 * Pay model of the currently selected radio button. It is null until a button is selected and
	 * is reset by each show().
	 */
	private PayModelData curPayModelData;
	private RefundMethodSelectListener chooseListener;
	@FXML
	private VBox vbMethod;
	@FXML
	private Label chooseTableTitle;
	private ToggleGroup refundGroup;
	private BrilezoDialog dialog;
	/**
	 * Holds only the trade details with cash type 1, as filtered by show(). onConfirm compares the
	 * refund against these.
	 */
	private ArrayList<OrderTradeDetailData> orderTradeDetailDatas;
	/**
	 * Refund amount kept as text. onConfirm parses it and uses its absolute value, so "-30" counts
	 * as 30.
	 */
	private String shouldRefund;

	@Override
	protected void onCreate() {
		refundGroup = new ToggleGroup();
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
	}

	@Override
	protected void onControl() {
		// newValue is null when the group loses its selection. In that case the last pay model is
		// kept rather than cleared.
		refundGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					curPayModelData = (PayModelData) newValue.getUserData();
				}

			}
		});
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void setChooseListener(RefundMethodSelectListener chooseListener) {
		this.chooseListener = chooseListener;
	}

	@FXML
	public void onConfirm() {
		// Confirm does nothing until a method has been selected.
		if (curPayModelData == null) {
			return;
		} else {
			for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
				// The amount check applies only when the chosen type is wx, alipay or
				// member_wallet and matches this detail's pay type. Cash and every other type go
				// straight to the listener.
				if (orderTradeDetailData.getPayType().equals(
						curPayModelData.getPayType())
						&& (curPayModelData.getPayType().equals("wx")
								|| curPayModelData.getPayType().equals("alipay") || curPayModelData
									.getPayType().equals(
											"member_wallet"))) {
					// compareTo returns 1 when the refund exceeds this detail's amount. For
					// example, a refund of "-80" against a wx payment of 50 compares 80 with 50,
					// so the toast shows for 5 and confirm stops. Each matching detail is checked
					// on its own, so several wx payments are not added together.
					if (BrilezoUtilsBigDecimal.getBigDecimal(shouldRefund).abs()
							.compareTo(orderTradeDetailData.getAmount()) == 1) {
						CateDialogHelper
								.getInstance()
								.showToastDialog(
										String.format(
												"%s%s%s",
												"退款金额大于",
												curPayModelData
														.getPayName(),
												"支付金额,请重新选择退款方式!"),
										5);
						return;
					}
				}
			}
			// chooseListener must have been set through setChooseListener before confirm.
			chooseListener.onListening(curPayModelData);
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		dialog.close();
	}

	/**
	 * Does nothing unless setBrilezoDialog was called first. Rebuilds the whole option list on every
	 * call.
	 */
	public void show(ArrayList<OrderTradeDetailData> orderTradeDetailDatas,
			String shouldRefund) {
		if (dialog != null) {
			ArrayList<OrderTradeDetailData> tradeDetailDatas = new ArrayList<OrderTradeDetailData>();
			for (OrderTradeDetailData tradeDetailData : orderTradeDetailDatas) {
				if (tradeDetailData.getCashType() == 1) {
					tradeDetailDatas.add(tradeDetailData);
				}
			}
			this.orderTradeDetailDatas = tradeDetailDatas;
			this.shouldRefund = shouldRefund;
			// Cleared first. Selecting the cash button below fires the toggle listener, which sets
			// this back to the cash pay model.
			curPayModelData = null;
			chooseTableTitle.setText(String.format(CateAppManager.getInstance()
					.getResourceBundle().getString("format_refund_title"),
					shouldRefund));
			vbMethod.getChildren().clear();
			ArrayList<String> payTypeList = new ArrayList<String>();
			// Pay models re-keyed by pay type, so each trade detail can look up its display name
			// and data.
			HashMap<String, PayModelData> payModelHashmap = new HashMap<String, PayModelData>();
			for (PayModelData payModelData : CateSerializableManager
					.getInstance().getPayModelDataHashMap().values()) {
				if (payModelData != null) {
					payModelHashmap.put(payModelData.getPayType(), payModelData);
				}
			}
			// Cash is always offered first, whatever way the order was paid.
			PayModelData cashPayType = payModelHashmap
					.get("cash");
			payTypeList.add(cashPayType.getPayType());
			RadioButton radioButton = new RadioButton(cashPayType.getPayName());
			radioButton.setToggleGroup(refundGroup);
			radioButton.setStyle("-fx-font-size: 18.0");
			radioButton.setUserData(cashPayType);
			vbMethod.getChildren().add(radioButton);
			radioButton.setSelected(true);
			for (OrderTradeDetailData tradeDetailData : tradeDetailDatas) {
				// payTypeList prevents duplicate buttons when several details share a pay type.
				// Payments of type member_point never get a refund option.
				if (!payTypeList.contains(tradeDetailData.getPayType())
						&& !tradeDetailData.getPayType().equals(
								"member_point")) {
					payTypeList.add(tradeDetailData.getPayType());
					PayModelData data = payModelHashmap.get(tradeDetailData
							.getPayType());
					radioButton = new RadioButton(data.getPayName());
					radioButton.setToggleGroup(refundGroup);
					radioButton.setStyle("-fx-font-size: 18.0");
					radioButton.setUserData(data);
					vbMethod.getChildren().add(radioButton);
				}
			}
		}

	}

	public interface RefundMethodSelectListener {
		public void onListening(PayModelData payModelData);
	}

}
