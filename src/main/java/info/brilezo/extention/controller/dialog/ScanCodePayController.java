/*
 * Reads a customer payment code from scanner input into a pay dialog and reports it to a listener,
 * or hands off to a payment-status query. setData fills the title and an amount label formatted
 * from the template captured in onCreate. onStartRepeat attaches an input filter whose non-blank
 * values go to scan(). A code of valid length goes to the listener with confirm true and the
 * dialog closes, while cancel reports an empty code with false. buttonQuery instead closes the
 * dialog, opens the status record dialog and sends a query for the order over the socket client.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ScanCodePayController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_pay";
	private BrilezoDialog brilezoDialog;
	@FXML
	private Label labelTitle;
	private ScanLintener scanSuccessLintener;
	private String code = null;
	@FXML
	private Label labelPayAmount;
	private String labelPayAmountText;
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String payType = "";
	private long queryId;

	/**
	 * Accepted code lengths are inclusive: a 16- or 24-character code passes, while 15 or 25
	 * characters show the error toast.
	 */
	private int minLength = 16;// 正则性判断
	private int maxLength = 24;

	/**
	 * Epoch milliseconds of the last scan that passed the 2000 ms window; it is set before the
	 * length check, so a rejected code still blocks the next scan for 2 s.
	 */
	private long currentTime = 0;// 防止扫码过于频繁

	// 事件监听
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String value) {
			if (!value.trim().isEmpty()) {
				code = value;
				scan();
			}
		}
	};

	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {
		// The label's initial FXML text is kept as the String.format template, so this must run
		// before setData, and each setData formats from the template rather than from a previous
		// amount.
		labelPayAmountText = labelPayAmount.getText();
	}

	@Override
	protected void onStartRepeat() {
		brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	public void setData(BigDecimal payValue, String title, String payType, long queryId, String moduleKey) {
		this.queryId = queryId;
		this.payType = payType;
		payAmount = payValue;
		// The amount is shown through bigDecimal2String_2 while payAmount keeps the unformatted
		// value for the query.
		labelPayAmount.setText(String.format(labelPayAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(payValue)));
		labelTitle.setText(title);
	}

	// 扫码成功,调用监听器,关闭扫码窗口
	private void scan() {
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();
			if (code.length() >= minLength && code.length() <= maxLength) {
				scanSuccessLintener.onScanListener(code, true);
				brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
				brilezoDialog.close();
			} else {
				CateDialogHelper.getInstance().showToastDialog("扫码错误，请检查客户付款码或扫码枪是否正常!", 2);
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@FXML
	public void buttonQuery() {
		// Does nothing until setData has supplied a positive queryId.
		if (brilezoDialog != null && queryId > 0) {
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
			ActionWxPay curPayData = new ActionWxPay();
			OrderInfoData order = new OrderInfoData();
			order.setId(queryId);
			curPayData.setOrderInfoData(order);
			curPayData.setPayType(payType);
			curPayData.setAllPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
			// The status dialog is shown first and then given the order id, pay type and
			// two-decimal amount through its controller.
			CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
			BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(curPayData);

			ActionQueryPayRecord data = new ActionQueryPayRecord();
			data.setOrderId(queryId);
			data.setPayType(curPayData.getPayType());
			// The query carries the order id, the same pay type and the logged-in staff account,
			// and goes out as action 2162 on the client named cate.
			data.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
			BrilezoSocketMain.getInstance().getClient("cate").getWorker()
					.writeJsonData(new BrilezoSocketData().setAction(2162).setData(data));
		}
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			// Cancelling is reported to the listener as an empty code with confirm false, so
			// listeners can tell it apart from a scan.
			scanSuccessLintener.onScanListener("", false);
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
		}
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanLintener {
		void onScanListener(String code, boolean confirm);
	}

}
