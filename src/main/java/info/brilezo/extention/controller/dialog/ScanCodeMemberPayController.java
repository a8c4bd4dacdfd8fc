/*
 * Runs a dialog that reads a member's payment code from a scanner, looks the member up through the
 * "cate" socket client, and works out what the member's wallet should pay for the given orders.
 * The caller fills the dialog with initMemberInfoData and sets a listener. The input filter added
 * in onStartRepeat hands each scanned code to scan. All-digit codes are sent as a barcode lookup
 * (action 2175), and other codes are checked as a signed QR payload and sent as a member query
 * (action 3010). A shared timer closes the verification dialog if no reply arrives, and
 * scanCodeSucceed or scanCodeFail carry the reply onward. On success the amount is recomputed with
 * member discounts, the balance is checked, and the listener gets the result before the dialog
 * closes.
 */
package info.brilezo.extention.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionGetMemberByBarcode;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ScanCodeMemberPayController extends BrilezoDialogController
{
	public static String PANE_NAME = "dialog/scan_code_member_pay";
	private BrilezoDialog dialog;
	private String barCode = null;// 扫码内容
	private ScanMemberPayLintener listener;
	/**
	 * When true, checkout leaves payAmount as passed in and skips all discount work, going
	 * straight to the balance check.
	 */
	private boolean isHybridPay = false;
	/**
	 * One timer serves both lookup paths; each new lookup cancels and replaces it, so only the
	 * latest request can time out.
	 */
	private Timer verifyTimer; // 验证超时计时器
	/**
	 * Passed to findUsefulMarketDiscount to choose which market discount applies.
	 */
	private String moduleKey = "";
	/**
	 * The first element supplies the table id, the checked-out test, freight, booking amount and
	 * lowest difference, so the list is expected to be non-empty.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas;
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 应付金额
	private BigDecimal otherPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; // 其他优惠价
	/**
	 * A percentage: 100 means no discount, and checkout divides it by 100 (for example 95 becomes
	 * 0.95).
	 */
	private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	
	@FXML
	private Label lbAmount;

	public ScanCodeMemberPayController()
	{
		super();
	}

	public BrilezoDialog getBrilezoDialog()
	{
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat()
	{
		barCode = "";
		
		// Every close path in this class removes this same handler object, so the filter is only
		// active while the dialog is in use.
		dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	/**
	 * 初始化支付数据
	 * @param payAmount 应付金额
	 * @param isHybridPay 是否混合支付
	 * @param moduleKey 权限key
	 * @param orderInfoDatas 订单数据
	 * @param discountPrivilege 优惠金额
	 * @param discount 折扣
	 */
	public void initMemberInfoData(BigDecimal payAmount, boolean isHybridPay, String moduleKey, ArrayList<OrderInfoData> orderInfoDatas, BigDecimal discountPrivilege, BigDecimal discount)
	{
		this.payAmount = payAmount;
		this.isHybridPay = isHybridPay;
		this.moduleKey = moduleKey;
		this.orderInfoDatas = orderInfoDatas;
		this.otherPrivilege = discountPrivilege;
		this.discount = discount;
		
		// Shows the amount passed in; checkout may later change payAmount without updating this
		// label.
		lbAmount.setText(String.format("应付金额：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
	}

	/**
	 * Time in milliseconds of the last accepted scan; starting at 0 lets the first scan through.
	 */
	private long currentTime = 0;

	private void scan()
	{
		// A scan within 2 seconds of the last accepted one only shows a toast; currentTime moves
		// only when a scan is accepted, so rejected scans don't extend the wait.
		if (System.currentTimeMillis() - currentTime > 2000)
		{
			currentTime = System.currentTimeMillis();
			// A scanner typing through a Chinese input method yields CJK characters, so such input
			// is refused and the buffer cleared on the FX thread.
			if (isContainChinese(barCode))
			{
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						CateDialogHelper.getInstance().showWaringDialog("由于扫码设备在中文输入法下无法扫码，请切换成英文输入法再进行扫码");
						barCode = "";
					}
				});
			}
			else if (barCode.matches("[0-9]*"))
			{
				// A code of only digits, such as 6901234, is treated as a member barcode.
				barCodePay(barCode);
			}
			else
			{
				// Any other code is treated as a QR payload that must pass the format, signature
				// and age checks.
				checkMemberScanPay(barCode);
			}
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}
	
	private boolean isContainChinese(String str) {
		// The range U+4E00 to U+9FA5 covers the common CJK ideographs; one match anywhere is
		// enough.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()){
			return true;
		}
		return false;
	}
	
	/**
	 * 用户输入条形码进行支付
	 */
	private void barCodePay(String barCode)
	{
		// The verify dialog is shown before sending, because the timeout and the reply handlers
		// decide what to do by whether it is still showing.
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
		
		ActionGetMemberByBarcode actionGetMemberByBarcode = new ActionGetMemberByBarcode();
		actionGetMemberByBarcode.setBarcode(barCode);
		actionGetMemberByBarcode.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
		
		// With no worker nothing is sent, but the timer still starts and closes the verify dialog
		// after 30 seconds.
		if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null)
		{
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2175).setData(actionGetMemberByBarcode));
		}
		
		if (verifyTimer != null)
		{
			verifyTimer.cancel();
		}
		verifyTimer = new Timer();
		// The first run comes after 30000 ms and then repeats every 1000 ms until cancelled; the
		// task closes the dialog and cancels the timer only while the verify dialog is showing.
		verifyTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// Timer tasks run on the timer's own thread, so the dialog work is posted to the
				// JavaFX application thread.
				Platform.runLater(new Runnable()
				{
					@Override
					public void run()
					{
						if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing())
						{
							CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
							BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
							
							if (verifyTimer != null)
							{
								verifyTimer.cancel();
							}
						}
					}
				});
			}
		}, 30000L, 1000);
	}
	
	/**
	 * 确认二维码
	 * 
	 * @param code
	 */
	private void checkMemberScanPay(String code)
	{
		// An empty string means the code passed; any other value is the message to show.
		String errMsg = codeIsPass(code);
		if (errMsg.isEmpty())
		{
			String[] split = code.split("&");
			// codeIsPass has already ensured three '&' parts each holding '=', so the member id is
			// the text after the first '=' of the first part, for example "42" from "id=42".
			String mId = split[0];
			mId = mId.substring(mId.indexOf("=") + 1, mId.length());
			try
			{
				// Fails for a value such as "abc" or one too large for a long, which leads to the
				// invalid-QR toast below.
				long memberId = Long.valueOf(mId);

				CateDialogHelper.getInstance().loadDialogDataUrl(MemberPayVerifyController.PANE_NAME).show();
				// 向后台请求会员信息
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setMemberId(String.valueOf(memberId));
				actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());

				if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null)
				{
					BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
				}
				
				if (verifyTimer != null)
				{
					verifyTimer.cancel();
				}
				verifyTimer = new Timer();
				verifyTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Platform.runLater(new Runnable()
						{
							@Override
							public void run()
							{
								if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing())
								{
									CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
									BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
									
									if (verifyTimer != null)
									{
										verifyTimer.cancel();
									}
								}
							}
						});
					}
				}, 30000L, 1000);
			}
			catch (NumberFormatException e)
			{
				CateDialogHelper.getInstance().showToastDialog("二维码无效，请重扫！", 2);
			}
		}
		else
		{
			CateDialogHelper.getInstance().showToastDialog(errMsg, 2);
		}
		
		// Cleared on every outcome of this method, whether it passed, failed validation, or failed
		// to parse.
		barCode = "";
	}

	/**
	 * 二维码是否合法
	 * 
	 * @param code
	 * @return 合法时返回空字符串，否则返回错误提示
	 */
	private String codeIsPass(String code)
	{
		// A valid payload looks like "id=42&t=100&sign=<hex>": exactly three parts, each with a
		// non-empty value after its first '='.
		String[] split = code.split("&");
		if (split != null && split.length == 3)
		{
			String mId = "";// 会员ID
			String cTime = ""; // 当前时间
			String md5 = ""; // MD5验证码
			mId = split[0];
			cTime = split[1];
			md5 = split[2];
			if (mId.contains("=") && cTime.contains("=") && md5.contains("="))
			{
				// 截取各字段的值
				if (mId.length() > mId.indexOf("=") + 1 && cTime.length() > cTime.indexOf("=") + 1 && md5.length() > md5.indexOf("=") + 1)
				{
					mId = mId.substring(mId.indexOf("=") + 1, mId.length());
					cTime = cTime.substring(cTime.indexOf("=") + 1, cTime.length());
					md5 = md5.substring(md5.indexOf("=") + 1, md5.length());
					// 验证码验证
					if (!md5.equals(BrilezoUtilsMD5.getMD5Code(mId + cTime + "mxwl")))
					{
						return "无效的二维码，请重扫！";
					}
					try
					{
						long timeStamp = Long.valueOf(cTime);
						// The timestamp is in seconds. For t=100, 100*1000 = 100000 ms; a clock at
						// 350000 gives 250000 ≤ 300000 and passes, while 450000 gives 350000 and
						// fails. A timestamp ahead of the local clock gives a negative difference
						// and always passes.
						if (System.currentTimeMillis() - timeStamp * 1000 <= 300000L)
						{
							return "";
						}
						return "支付超时，请客户刷新二维码信息！或者检查收银系统时间！";
					}
					catch (NumberFormatException e)
					{
						return "无效的二维码，请重扫！";
					}
				}
				return "无效的二维码，请重扫！";
			}
			return "无效的二维码，请重扫！";
		}
		return "无效的二维码，请重扫！";
	}
	
	/***
	 * 查询成功返回数据处理
	 * @param memberInfoData 返回的会员数据
	 * */
	public void scanCodeSucceed(MemberInfoData memberInfoData)
	{
		// 判断验证弹框是否存在
		if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing())
		{
			// A reply has arrived, so the waiting dialog is closed and the timeout below is
			// stopped.
			BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
		}
		if (verifyTimer != null)
		{
			verifyTimer.cancel();
		}
		
		// If the first order is already paid, the dialog just closes without calling the listener.
		if (CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(orderInfoDatas.get(0)))
		{
			// 判断是否已经买单
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}

		// 会员卡已挂失
		if (memberInfoData.getCardStatus() == 3)
		{
			// Card status 3 is the lost-card case; the listener gets all nulls with false, the
			// same as a cancel.
			CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
			if (listener != null)
			{
				listener.onScanSucceedListener(null, null, null, null, false);
			}

			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}
		
		// Returns the order details whose price, after the member's price rules, should be brought
		// to the cashier's attention; an empty list lets checkout run at once.
		ArrayList<OrderDetailData> needToAlertDetails = CateAppManager.getInstance().getRestaurantWorker().checkProductPrivilege(orderInfoDatas, orderInfoDatas.get(0).getTableId(), memberInfoData, true, true);
		if (needToAlertDetails.size() > 0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("以下商品由于价格规则设定后高于商品原价，是否继续修改？");
			for (OrderDetailData orderDetailData : needToAlertDetails)
			{
				String defaultPrice = orderDetailData.getDefaultPrice();
				if (defaultPrice != null && !defaultPrice.isEmpty())
				{
					// defaultPrice holds JSON with "trueAmount" and "modifiedTruePrice" keys;
					// details without it are left out of the message but still counted above.
					HashMap<String, String> hashMap = JSON.parseObject(defaultPrice, new HashMap<String, String>().getClass());
					if (hashMap != null)
					{
						stringBuilder.append(String.format("\n%s，原价：￥%s，价格规则设定后价格：￥%s", orderDetailData.getProductName(), hashMap.get("trueAmount"), hashMap.get("modifiedTruePrice")));
					}
				}
			}
			
			// Checkout waits for the warning dialog's answer; the return below keeps it from
			// running twice.
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductPriceWarnController.PANE_NAME).show();
			BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnInfo(stringBuilder.toString());
			BrilezoController.getController(ProductPriceWarnController.class).setProductPriceWarnCancelListener(new ProductPriceWarnController.ProductPriceWarnCancelListener()
			{
				@Override
				public void onListening(boolean isConfirm)
				{
					// Declining restores the flagged details to prices without member privilege
					// and pushes those details to the server, one request per order; confirming
					// keeps the new prices. Checkout runs in both cases.
					if (!isConfirm)
					{
						for (OrderDetailData orderDetailData : needToAlertDetails)
						{
							CateAppManager.getInstance().getRestaurantWorker().restoreNotHasProductPrivilege(orderDetailData, true);
						}
						
						for (OrderInfoData orderInfoData : orderInfoDatas)
						{
							// Orders with no details are skipped, so no request is sent for them.
							if (orderInfoData.getOrderDetailDatas().size() > 0)
							{
								ArrayList<OrderDetailData> changeDetailDatas = new ArrayList<OrderDetailData>();
								for (OrderDetailData data : needToAlertDetails)
								{
									if (data != null && data.getOrderId() == orderInfoData.getId())
									{
										changeDetailDatas.add(data);
									}
								}

								// 判断是否是联机
								if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1)
								{
									// In the mode where getOnlineMethod is 1, the change is sent
									// with the table's data, and is skipped if the table is not in
									// the local map.
									SubbranchTableData tableData = CateSerializableManager.getInstance().getSubbranchTableMap().get(orderInfoData.getTableId());
									if (tableData != null)
									{
										ActionOperateOrder actionOperateDish = new ActionOperateOrder();
										actionOperateDish.getOrderDetailDataList().addAll(changeDetailDatas);
										actionOperateDish.setTableData(tableData);
										BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2165).setData(actionOperateDish));
									}
								}
								else
								{
									if (orderInfoData != null)
									{
										ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
										actionFastOperateOrder.getOrderDetailDataList().addAll(changeDetailDatas);
										actionFastOperateOrder.setOrderInfoData(orderInfoData);
										// The other mode sends the same action code 2165 but
										// carries the order itself instead of table data.
										BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2165).setData(actionFastOperateOrder));
									}
								}
							}
						}
					}
					checkout(memberInfoData);
				}
			});
			return;
		}
		checkout(memberInfoData);
	}
	
	
	/**
	 * 买单处理
	 * @param memberInfoData 会员信息
	 */
	private void checkout(MemberInfoData memberInfoData)
	{
		// Hybrid payments keep the amount passed in and pay with no member discount (amount 0,
		// rate 1).
		if (!isHybridPay)
		{
			ArrayList<OrderDetailData> orderDeitalList = new ArrayList<OrderDetailData>();
			BigDecimal orderDiscountBaseAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderInfoData orderInfoData : orderInfoDatas)
			{
				if (orderInfoData != null && orderInfoData.getOrderDetailDatas() != null)
				{
					orderDeitalList.addAll(orderInfoData.getOrderDetailDatas());
					orderDiscountBaseAmount = orderDiscountBaseAmount.add(orderInfoData.getOrderDiscountBaseAmount());
					allAmount = allAmount.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
				}
			}
			// Amount due = sum of discounted detail amounts − other privilege + freight + booking
			// amount + lowest difference, rounded half-up to 2 decimals (divide by 1 only sets the
			// scale).
			payAmount = allAmount.subtract(this.otherPrivilege).add(orderInfoDatas.get(0).getFreight()).add(orderInfoDatas.get(0).getBookingAmount()).add(orderInfoDatas.get(0).getLowestDifference()).divide(BrilezoUtilsBigDecimal.getBigDecimal("1"), 2, BigDecimal.ROUND_HALF_UP);
			
			BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			// Looks for a market discount that fits this member's level and the "member_wallet"
			// payment; it is used only when its real discount amount is above zero.
			MarketDiscountData marketDiscountData = CateAppManager.getInstance().getRestaurantWorker().findUsefulMarketDiscount(orderDiscountBaseAmount, memberInfoData.getMemberLevelId(), this.moduleKey, "member_wallet", orderDeitalList);
			if (marketDiscountData != null && marketDiscountData.getRealDiscountAmount().compareTo(BigDecimal.ZERO) == 1)
			{
				BigDecimal memberDiscountAmount = marketDiscountData.getRealDiscountAmount();
				// The two rates are combined: discount 100 and market rate 0.9 give 100 × 0.9 /
				// 100 = 0.9.
				BigDecimal allDiscount = this.discount.multiply(marketDiscountData.getDiscount()).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
				// With a base of 200.00 and a rate of 0.9, the privilege is 200 × (1 − 0.9) =
				// 20.00; rounding mode 4 is half-up.
				discountPrivilege = (orderDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount))).setScale(2, 4);// 点单金额 * (1 - 折扣)
				serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);

				// The service amount is worked out after the privilege, then added while the
				// privilege is taken off the amount due.
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
				// The prompt shows the market rate × 10 as the "折" figure, so 0.9 reads as 9;
				// paying waits for OK, and anything else ends as a cancel.
				CateDialogHelper.getInstance().showConfirmDialog(String.format("该会员享受%s折优惠，应付金额为%s元，是否继续支付？", BrilezoUtilsBigDecimal.bigDecimal2String_1(marketDiscountData.getDiscount().multiply(BigDecimal.TEN)), BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)), (t) -> {
					if (t == ButtonType.OK)
					{
						goCheckout(memberInfoData, memberDiscountAmount, marketDiscountData.getDiscount());
					}
					else
					{
						if (listener != null)
						{
							listener.onScanSucceedListener(null, null, null, null, false);
						}
						dialog.removeEventFilter(InputEvent.ANY, eventHandler);
						dialog.close();
						
						if (verifyTimer == null)
						{
							return;
						}
						verifyTimer.cancel();
					}
				});
			}
			else
			{
				// Without a market discount only the dialog's own rate applies; at 100 the rate is
				// 1 and the privilege is 0.00, and the member discount sent on is 0 at rate 1.
				BigDecimal allDiscount = this.discount.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"));
				discountPrivilege = (orderDiscountBaseAmount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(allDiscount))).setScale(2, 4);// 点单金额 * (1 - 折扣)
				serverAmount = OrderInfoData.getRealServerAmount(allAmount, OrderInfoData.getTeaSeatAmount(orderDeitalList), discountPrivilege);
				payAmount = payAmount.add(serverAmount).subtract(discountPrivilege);
				goCheckout(memberInfoData, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.getBigDecimal("1"));
			}
			return;
		}
		goCheckout(memberInfoData, BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, BrilezoUtilsBigDecimal.getBigDecimal("1"));
	}
	
	/**
	 * 去支付
	 * @param memberInfoData 会员数据
	 * @param memberDiscountAmount
	 * @param memberDiscount 会员折扣
	 */
	private void goCheckout(MemberInfoData memberInfoData, BigDecimal memberDiscountAmount, BigDecimal memberDiscount)
	{
		// compareTo returns −1 only when the balance is strictly lower, so a balance equal to the
		// amount due still pays.
		if (memberInfoData.getRemainAmount().compareTo(this.payAmount) == -1)
		{
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
			// On insufficient funds the listener still receives the member and amount, but with
			// false.
			listener.onScanSucceedListener(memberInfoData, this.payAmount, memberDiscountAmount, memberDiscount, false);
			
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			return;
		}
		
		// Success hands the member, final amount and discount figures to the caller, which does
		// the actual payment.
		listener.onScanSucceedListener(memberInfoData, this.payAmount, memberDiscountAmount, memberDiscount, true);
		
		dialog.removeEventFilter(InputEvent.ANY, eventHandler);
		dialog.close();
	}

	/**
	 * 扫码失败
	 */
	public void scanCodeFail()
	{
		// 判断验证弹框是否存在
		if (BrilezoController.getController(MemberPayVerifyController.class) != null && BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().isShowing())
		{
			CateDialogHelper.getInstance().showToastDialog("验证失败，请重新扫客户支付码", 1);
			BrilezoController.getController(MemberPayVerifyController.class).getBrilezoDialog().close();
		}
		// Unlike scanCodeSucceed, a failure leaves this dialog open so the cashier can scan again.
		if (verifyTimer == null)
		{
			return;
		}
		verifyTimer.cancel();
	}

	@FXML
	public void onCancel()
	{
		if (dialog != null)
		{
			if (listener != null)
			{
				// A cancel is reported as all nulls with false, the same as the lost-card and
				// declined-discount cases.
				listener.onScanSucceedListener(null, null, null, null, false);
			}
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
			
			if (verifyTimer == null)
			{
				return;
			}
			verifyTimer.cancel();
		}
	}

	/**
	 * Filled in by the input filter; each non-blank code it hands over becomes barCode and goes to
	 * scan.
	 */
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler()
	{
		@Override
		public void isEnd(String code)
		{
			if (!code.trim().isEmpty())
			{
				ScanCodeMemberPayController.this.barCode = code;
				ScanCodeMemberPayController.this.scan();
			}
		}
	};
	
	/**
	 * The member argument is null when nothing was paid, and the last flag is true only when the
	 * balance covers the amount due.
	 */
	public interface ScanMemberPayLintener
	{
		void onScanSucceedListener(MemberInfoData memberInfoData, BigDecimal payAmount, BigDecimal memberDiscountAmount, BigDecimal memberDiscount, boolean isPaySucceed);
	}

	/**
	 * @param lintener 设置扫码支付监听
	 */
	public void setScanMemberPaySuccessLintener(ScanMemberPayLintener lintener)
	{
		this.listener = lintener;
	}
	
}
