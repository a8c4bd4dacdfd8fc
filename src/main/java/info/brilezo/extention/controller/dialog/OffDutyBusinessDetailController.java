/*
 * Shows a shift's business figures in a dialog, split into three channels: eat-in, take-out and
 * self-take. showBusinessData reads one detail object per channel from a WorkRecordData and writes
 * eight labels for each channel. Each channel shows a computed income, an order total that adds
 * back the cancelled amount, and the raw coupon, cancel, zero, free, credit and member amounts.
 * The hosting dialog is set from outside and onCancel closes it.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * The 24 label fields come in three groups of eight, one per channel, each group in the same
 * order.
 */
public class OffDutyBusinessDetailController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/off_duty_business_detail";	

	private BrilezoDialog dialog;
	
	@FXML
	private Label lbEatinIncome;
	@FXML
	private Label lbEatinOrder;
	@FXML
	private Label lbEatinCoupon;
	@FXML
	private Label lbEatinCancel;
	@FXML
	private Label lbEatinZero;
	@FXML
	private Label lbEatinFree;
	@FXML
	private Label lbEatinCredit;
	@FXML
	private Label lbEatinMember;
	@FXML
	private Label lbTakeoutIncome;
	@FXML
	private Label lbTakeoutOrder;
	@FXML
	private Label lbTakeoutCoupon;
	@FXML
	private Label lbTakeoutCancel;
	@FXML
	private Label lbTakeoutZero;
	@FXML
	private Label lbTakeoutFree;
	@FXML
	private Label lbTakeoutCredit;
	@FXML
	private Label lbTakeoutMember;
	@FXML
	private Label lbTakeselfIncome;
	@FXML
	private Label lbTakeselfOrder;
	@FXML
	private Label lbTakeselfCoupon;
	@FXML
	private Label lbTakeselfCancel;
	@FXML
	private Label lbTakeselfZero;
	@FXML
	private Label lbTakeselfFree;
	@FXML
	private Label lbTakeselfCredit;
	@FXML
	private Label lbTakeselfMember;

	
	/**
	 * A null record leaves every label as it was; with a record, the three channel detail objects
	 * are read without null checks, so each must be present.
	 */
	public void showBusinessData(WorkRecordData workRecordData) {
		if(workRecordData != null) {
			// 堂食统计
			BigDecimal eatinIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 收入
			// The cancel amount is added and then subtracted, so income is the order amount minus
			// coupon, zero, free, credit and member amounts; for order 100, cancel 10, coupon 5,
			// zero 1, free 2, credit 3 and member 20 this gives 69.
			eatinIncome = workRecordData.getEatInWorkRecordDetailData().getOrderAmount()
					.add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getCouponAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getZeroAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getFreeAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getCreditAmount())
					.subtract(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
			// Income is written first, and the order label that follows shows order plus cancel,
			// which is 110 for the example above.
			lbEatinIncome.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(eatinIncome));
			// 订单金额
			lbEatinOrder.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getOrderAmount().add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount())));
			// 优惠券金额
			lbEatinCoupon.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getCouponAmount()));
			// 取消单
			lbEatinCancel.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getCancelAmount()));
			// The zero amount is displayed as stored, using the same two-place formatting as the
			// other amounts.
			lbEatinZero.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getZeroAmount()));
			// 免单金额
			lbEatinFree.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getFreeAmount()));
			// 挂账
			lbEatinCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getCreditAmount()));
			// 会员消费
			lbEatinMember.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getEatInWorkRecordDetailData()
					.getMemberAmount()));
			// 外卖统计
			BigDecimal takeoutIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 收入
			// Take-out income uses the same formula as eat-in, reading from the take-out detail
			// object.
			takeoutIncome = workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount()
					.add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount())
					.subtract(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
			// Take-out labels follow the eat-in order: income, then order plus cancel, then the
			// six raw amounts.
			lbTakeoutIncome.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(takeoutIncome));
			// 订单金额
			lbTakeoutOrder.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getOrderAmount().add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount())));
			// 优惠券金额
			lbTakeoutCoupon.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getCouponAmount()));
			// 取消单
			lbTakeoutCancel.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getCancelAmount()));
			// The take-out zero amount is shown as stored, with no derivation.
			lbTakeoutZero.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getZeroAmount()));
			// 免单金额
			lbTakeoutFree.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getFreeAmount()));
			// 挂账
			lbTakeoutCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getCreditAmount()));
			// 会员消费
			lbTakeoutMember.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getTakeOutWorkRecordDetailData()
					.getMemberAmount()));
			// 自取统计
			BigDecimal takeoselfIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 收入
			// Self-take income repeats the eat-in formula on the self-take detail object, whose
			// values feed the lbTakeself labels.
			takeoselfIncome = workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount()
					.add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount())
					.subtract(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
			// Self-take labels are written in the same order as the other two channels.
			lbTakeselfIncome.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(takeoselfIncome));
			// 订单金额
			lbTakeselfOrder.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getOrderAmount().add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount())));
			// 优惠券金额
			lbTakeselfCoupon.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getCouponAmount()));
			// 取消单
			lbTakeselfCancel.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getCancelAmount()));
			// The self-take zero amount is shown raw, like the zero labels of the other channels.
			lbTakeselfZero.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getZeroAmount()));
			// 免单金额
			lbTakeselfFree.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getFreeAmount()));
			// 挂账
			lbTakeselfCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getCreditAmount()));
			// 会员消费
			lbTakeselfMember.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getSelfTakeWorkRecordDetailData()
					.getMemberAmount()));
		}
	};
	
	/**
	 * @return the dialog
	 */
	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	/**
	 * @param dialog the dialog to set
	 */
	public void setBrilezoDialog(BrilezoDialog dialog) {
		// Must be set for onCancel to close anything; while it is null the cancel action does
		// nothing.
		this.dialog = dialog;
	}

	@FXML
	public void onCancel() {
		// The null check makes cancel a no-op when no dialog has been attached.
		if (dialog != null) {
			dialog.close();
		}
	}
}
