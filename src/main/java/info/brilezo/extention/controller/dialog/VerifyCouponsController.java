/*
 * Shows one coupon in a reusable dialog, decides whether it can be redeemed against the current
 * order, and reports the redemption to a listener. initData must run first: it stores the coupon,
 * fills the labels, collects a reason for each failed check into the availability label, and shows
 * the confirm button only when every check passes. For gift coupons, a click handler installed in
 * onCreate tracks the single selected product cell. onConfirm closes the dialog, asks for a second
 * confirmation, and passes a value to the listener chosen by the coupon's card type: the cash
 * amount, the discount, or the selected product.
 */
package info.brilezo.extention.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.flowcell.CouponProductCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.GiftProduct;
import info.brilezo.extention.model.table.CardInfoData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.UseTimeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class VerifyCouponsController extends BrilezoDialogController {
	
	public static String PANE_NAME = "dialog/verify_coupons";
	
	private BrilezoDialog brilezoDialog;
	
	@FXML
	private Label lbCardMain, lbCardType, lbCardTitle, lbCardKeyWord, lbCardCode;
	@FXML
	private Label lbVerifyStatus, lbVerifyAble, lbChooseProduct;
	@FXML
	private Label lbDetailOne, lbDetailTwo, lbDetailThree, lbDetailFour;
	@FXML
	private Label lbNickName, lbSex, lbBirthday, lbPhone, lbMemberNum, lbWalletAmount, lbMemberPoint;
	
	@FXML
	private Button buttonConfirm;
	@FXML
	private ScrollPane sl_product;
	@FXML
	private FlowPane flowProduct;
	/**
	 * Renders gift products into flowProduct, one cell per ProductData, using the named cell
	 * layout.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	/**
	 * The only highlighted product cell, or null when nothing is picked; onConfirm reads it for
	 * gift coupons.
	 */
	private CouponProductCellController curProduceCellcontroller;
	
	/**
	 * Starts true and is cleared by any failed check in initData; it decides whether the confirm
	 * button is shown.
	 */
	private boolean isUseful = true;
	
	private VerifyConfirmListener verifyConfirmListener;
	
	/**
	 * Set by initData and read later by onConfirm, so onConfirm depends on initData having run.
	 */
	private CardInfoData curCouponData;
	
	
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}
	
	@Override
	protected void onCreate() {
		sl_product.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		flowProduct.setOrientation(Orientation.HORIZONTAL);
		productFlowManager = new BrilezoFlowCellManager<>(flowProduct, 
				"flowcell/coupon_product_flow_cell", new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// Keeps single selection by clearing the old cell before marking the
						// clicked one.
						if(curProduceCellcontroller != null) {
							curProduceCellcontroller.initUnSelected();
						}
						// Each cell node carries its controller as user data, so the clicked node
						// leads back to its item.
						curProduceCellcontroller = (CouponProductCellController) ((Node) event.getSource()).getUserData();
						curProduceCellcontroller.initSelected();
					}
				});
	}

	@Override
	protected void onStartRepeat() {
		// Clears the previous showing's state when the dialog is shown again, so a stale selection
		// can't be confirmed.
		isUseful = true;
		curProduceCellcontroller = null;
	}
	
	@Override
	protected void onControl() {
	}
	
	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}
	
	@FXML
	public void onConfirm() {
		if(brilezoDialog != null) {
			// The dialog is closed before the irreversibility prompt appears, so the listener is
			// called from the prompt's callback.
			brilezoDialog.close();
			if(verifyConfirmListener != null) {
				CateDialogHelper.getInstance().showConfirmDialog("该卡券一经核销，无法撤回！", new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType buttonType) {
						if(buttonType == ButtonType.OK) {
							// Exactly one listener argument is non-null, chosen by card type.
							// Other types, such as MEMBER, reach no case, so the listener is not
							// called.
							switch(curCouponData.getCardType()) {
							case "DISCOUNT":
								verifyConfirmListener.onVerifyConfirm(null, curCouponData.getDiscount(), null);
								break;
								
							case "CASH":
								verifyConfirmListener.onVerifyConfirm(curCouponData.getCashAmount(), null, null);
								break;
								
							case "GIFT":
								// Without a picked product, only a toast is shown and the listener
								// is not called.
								if(curProduceCellcontroller == null) {
									CateDialogHelper.getInstance().showToastDialog("请选择兑换商品", 1);
									return;
								}
								
								ProductData product = curProduceCellcontroller.getItem();
								if(product != null) {
									verifyConfirmListener.onVerifyConfirm(null, null, product);
								}
								break;
							}
						}
					}
				});
			}
		}
	}
	
	@FXML
	public void onCancel() {
		if(brilezoDialog != null) {
			brilezoDialog.close();
		}
	}
	
	public void initData(String moduleKey, BigDecimal checkAmount, CardInfoData couponData, MemberInfoData memberData, boolean isUseCoupons) {
		curCouponData = couponData;
		
		// Usability starts from whether the coupon's module matches the caller's. Later checks can
		// only turn it off.
		isUseful = moduleKey.equals(couponData.getModuleKey());
		
		StringBuilder usefullLabel = new StringBuilder();
		
		lbCardTitle.setText(couponData.getTitle());
		lbCardCode.setText(String.valueOf(couponData.getCouponRelationId()));
		
		// A result above -1 means the threshold is zero or more, so a zero threshold still gets
		// the label.
		if(couponData.getLimitLeastCost().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
			lbCardKeyWord.setText(String.format("满%s元可用", couponData.getLimitLeastCost()));
		}
		
		switch(couponData.getCouponStatus()) {
		case 1:
			lbVerifyStatus.setText("未核销");
			lbVerifyStatus.setStyle("-fx-background-color: #EC7E4D;");
			break;
		
		case 2:
			lbVerifyStatus.setText("已核销");
			lbVerifyStatus.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
			isUseful = false;
			break;
			
		case 3:
			lbVerifyStatus.setText("已赠送");
			lbVerifyStatus.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
			isUseful = false;
			break;
		}
		
		// For example, checkAmount 80 with a limit of 100 gives -1, so the coupon is marked
		// unusable with the under-spend reason.
		if(checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {
			usefullLabel.append("不满消费 ");
			isUseful = false;
		}

		if(couponData != null) {
			switch(couponData.getCardType()) {
			case "MEMBER":
				
				break;
			
			case "CASH":
				lbCardType.setText("现金券");
				lbCardMain.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
				break;
				
			case "DISCOUNT":
				lbCardType.setText("折扣券");
				// A discount stored as a fraction is scaled for display: 0.85 × 100 prints as 85
				// with no decimals.
				lbCardMain.setText(String.format("%s折", BrilezoUtilsBigDecimal.bigDecimal2String_0(couponData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
				break;
				
			case "GIFT":
				lbCardType.setText("兑换券");
				// The gift list is a JSON array of ids and only its length is shown; for example
				// [3,7,9] shows 3.
				List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(), Long.class);
				lbCardMain.setText(String.format("%s选1", giftIdList.size()));
				break;
			}
			
			switch(couponData.getSystemType()) {
			case "COMMON":

				break;
				
			case "CHANGE":

				break;

			case "MEMBER":

				break;
			}

			switch(couponData.getModuleKey()) {
			case "eatIn":
				lbDetailOne.setText(String.format(" 1.可堂食使用"));
				break;
				
			case "takeOut":
				lbDetailOne.setText(String.format(" 1.可外卖使用"));
				break;

			case "appoint":
				lbDetailOne.setText(String.format(" 1.可自取使用"));
				break;
			}
			
			// Only checked when another coupon is already applied; a value of 1 for
			// limitSuperposed forbids combining.
			if(isUseCoupons) {
				if(couponData.getLimitSuperposed() == 1) {
					usefullLabel.append("不可叠加 ");
					isUseful = false;
				}
			}
			
			if(couponData.getLimitSubbranch() != null && !couponData.getLimitSubbranch().isEmpty()) {
				// This checks whether the current store id equals one of the ids listed in the
				// coupon's store-limit string.
				if(!Arrays.asList(couponData.getLimitSubbranch().split("\\D+")).contains(String.valueOf(CateSerializableManager.getInstance().getCurSubbranchData().getId()))) {
					usefullLabel.append("门店不适用 ");
					isUseful = false;
				}
			}
			
			lbDetailTwo.setText(couponData.getLimitSuperposed() == 1 ? " 2.不可叠加使用" : " 2.可叠加使用");
			lbDetailThree.setText(String.format(" 3.使用期限：%s至%s", couponData.getCouponStartTime(), couponData.getCouponExpireTime()));
			
			long curDate = System.currentTimeMillis() / 1000;
			boolean isDateUsefull = true;
			if(curDate < couponData.getStartTime().getTime() || curDate > couponData.getExpireTime().getTime()) {
				isDateUsefull = false;
			}
			
			boolean isTimeUsefull = true;
			// An empty use-time string means no weekday or clock limit, so the time check passes
			// and the fourth detail line is hidden.
			if(!couponData.getLimitUseTime().isEmpty()) {
				boolean checkTimeUsefull = false;
				
				StringBuilder useTime = new StringBuilder("  ");
				List<UseTimeData> useTimeList = JSON.parseArray(couponData.getLimitUseTime(), UseTimeData.class);
				
				int curWeekDay = getWeekOfDate(new Date());
				int curTime = getHourMinute();
				// The coupon fits if any one entry contains today's weekday index and the current
				// HHmm value lies within its inclusive range. For example, 1430 matches an entry
				// from 1100 to 1500.
				for(UseTimeData useTimeData : useTimeList) {
					if(useTimeData.getDate().contains(curWeekDay) && 
							curTime >= useTimeData.getStartTime() &&
							curTime <= useTimeData.getEndTime()) {
						checkTimeUsefull = true;
					}
				}
				
				for(String limitUseTime : couponData.getLimitUseTimeText()) {
					useTime.append(String.format(" %s\n", limitUseTime));
				}
				
				lbDetailFour.setText(useTime.toString());
				lbDetailFour.setVisible(true);
				
				isTimeUsefull = checkTimeUsefull;
			} else {
				lbDetailFour.setVisible(false);
			}
			
			if(!isDateUsefull || !isTimeUsefull) {
				isUseful = false;
				usefullLabel.append("使用期限不符 ");
			}
			
			if(couponData.getGiftList() != null && couponData.getGiftList().size() != 0) {
				sl_product.setVisible(true);
				lbChooseProduct.setVisible(true);
				ArrayList<ProductData> productist = new ArrayList<ProductData>();
				for(GiftProduct gp : couponData.getGiftList()) {
					// Products are looked up by id first, then by name. Only data found by name
					// gets its order-detail structures created here.
					ProductData data = CateSerializableManager.getInstance().getProductDataHashMap().get(gp.getProductId());
					if(data == null) {
						data = CateSerializableManager.getInstance().findDataByProductName(gp.getName());
						if(data!=null) {
							data.createOrderDetailPropertyData();
							data.createOrderDetailPackage();
						}
					}
					// Only products whose status is 1 are offered.
					if(data != null && data.getStatus() == 1) {
						productist.add(data);
					} 
				}
				
				productFlowManager.setDatas(productist);
				
				// A gift coupon with no product that can be offered cannot be redeemed.
				if(productist.size() == 0) {
					isUseful = false;
					usefullLabel.append("无可选商品 ");
				}
			} else {
				sl_product.setVisible(false);
				lbChooseProduct.setVisible(false);
			}
		}
		
		// Making the button unmanaged as well as invisible stops it from keeping its layout space.
		buttonConfirm.setManaged(isUseful);
		buttonConfirm.setVisible(isUseful);
		
		if(isUseful) {
			usefullLabel.append("可使用");
			lbVerifyAble.setStyle("-fx-background-color: #53B448;");
		} else {
			usefullLabel.append("不可使用");
			lbVerifyAble.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
		}
		
		lbVerifyAble.setText(usefullLabel.toString());
		
		// With no member, the member labels keep whatever text they already had.
		if(memberData != null) {
			lbNickName.setText(memberData.getName());
			lbSex.setText(memberData.getSex() == 1 ? "男" : "女");
			lbBirthday.setText(BrilezoUtilsDateTime.date2String(memberData.getBirthday().getTime(), "yyyy-MM-dd"));
			lbPhone.setText(memberData.getPhone());
			lbMemberNum.setText(memberData.getNumber());
			lbWalletAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(memberData.getRemainAmount())));
			lbMemberPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberData.getRemainPoint()));
		}
	}
	
	/**
	 * Turns Calendar's Sunday-first numbering (1–7) into 0–6, so Sunday is 0 and Saturday is 6,
	 * matching the weekday values checked against UseTimeData.getDate().
	 */
	public int getWeekOfDate(Date dt) {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(dt);
	    int w = cal.get(Calendar.DAY_OF_WEEK)-1;
	    if (w < 0)
	        w = 0;
	    return w;
	}
	
	// current time as an HHmm number, e.g. 9:05 -> 905
	public int getHourMinute(){
		Calendar calendar = new GregorianCalendar(); 
		// The minute is zero-padded to two digits but the hour is not, so times before 10:00 give
		// three-digit values that still compare correctly as integers.
		String hm = String.format("%s%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		
		return Integer.valueOf(hm);
	}
	
	public void setVerifyConfirmListener(VerifyConfirmListener verifyConfirmListener) {
		this.verifyConfirmListener = verifyConfirmListener;
	}
	
	/**
	 * Receives the redemption result; only the argument that fits the coupon's card type is
	 * non-null.
	 */
	public interface VerifyConfirmListener {
		void onVerifyConfirm(BigDecimal cashAmount, BigDecimal discount, ProductData product);
	}
}
