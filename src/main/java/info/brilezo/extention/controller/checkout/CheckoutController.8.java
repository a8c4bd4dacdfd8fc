package info.brilezo.extention.controller.checkout;

import info.brilezo.extention.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

public class CheckoutController extends BrilezoController
{
    public static String PANE_NAME = "checkout/checkout";

    @FXML
    private ToggleButton tbMemberPhone;

    @FXML
    private ToggleButton tbMemberSwipingCard;

    @FXML
    private ToggleButton tbMemberWxScan;

    @FXML
    private BrilezoFieldInteger lfMemberNum;

    @FXML
    private Label lbSwipingCardText;

    @FXML
    private Label lbMemberLevel;

    @FXML
    private Label lbMemberName;

    @FXML
    private Label lbMemberCardNum;

    @FXML
    private Label lbMemberPhone;

    @FXML
    private Label lbMemberPoint;

    @FXML
    private Label lbMemberBalance;

    @FXML
    private Label lbMemberLevelName;

    @FXML
    private ListView<MarketDiscountData> lvMemberInfo;

    private ObservableList<MarketDiscountData> marketDiscountDatas;

    @FXML
    private CheckBox cbUseMember;

    @FXML
    private CheckBox chbRePay;

    @FXML
    private LabelTextFieldLabelPane lfPayment;

    @FXML
    private Button btnPoint;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnFull;

    @FXML
    private Button btnCheckout;

    //键盘输出的值
    private String keyboardValue = "";
    private boolean isMemberFocus = false; //会员卡号是否获得了焦点
    private boolean isPayMemtFocus = false; //付款金额是否获得了焦点

    //支付方式
    private ArrayList<PayModelData> payModelDatas;
    //当前支付方式
    private PayModelData curPayModelData = null;

    private CateSerializableManager cateSM;
    //订单信息
    private ArrayList<OrderInfoData> currOrderInfoDataList;
    private ResourceBundle rb;
    private int count=0;

    /**
     *  上次点击结算的时间，3秒内只能点击一次结算
     */
    private long currentTime = 0;

    private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //总金额
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100"); //当前选择层级的折扣
    private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //特权优惠
    private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //优惠券优惠
    private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //抹零优惠
    private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //应付款
    private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //找零

    //实付款事实上就是支付金额交易记录里的总金额
    private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO; //实付款
    private BigDecimal havePaid = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal shouldRefund = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private String remark = "";//订单备注信息

    private MemberInfoData payMember;
    private HashMap<String, BigDecimal> paidDataMap; //记录了每种支付方式的支付金额

    private boolean isTakeself = false; //是否是自助点餐

    @FXML
    private Button btnReMember;
    private boolean isRefreshProductPrice = false;

    /**
     * Returns the amount recorded for this pay type with two decimals; a missing entry or an
     * amount of exactly zero both give an empty string, so the field shows blank instead of
     * "0.00".
     */
    protected String getCurPayAmount(PayModelData selectPayModelData)
    {
        if(paidDataMap.containsKey(selectPayModelData.getPayType()))
        {
            return paidDataMap.get(selectPayModelData.getPayType()).
                    compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 ?
                    "" : BrilezoUtilsBigDecimal.bigDecimal2String_2(paidDataMap.get(selectPayModelData.getPayType()));
        }
        return "";
    }

    /**
     * Prices are recalculated before the free-order dialog opens; cancelling the dialog falls back
     * to the previously chosen pay type.
     */
    protected void free()
    {
        aboutPrice();
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderFreeController.PANE_NAME).show();
        CheckoutOrderFreeController freeController =
                (CheckoutOrderFreeController)BrilezoController.getController(CheckoutOrderFreeController.class);
        freeController.setTableChooseListener(new CheckoutOrderFreeController.OrderFreeSelectListener()
        {
            @Override
            public void onListening(DictReasonData dictReason, boolean isConfirm)
            {
                if(isConfirm)
                {
                    if(dictReason != null)
                    {
                        freeOrder(dictReason);
                    }
                    else
                    {
                        // Confirming without a reason only shows a toast, and the order is not
                        // freed.
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
                                .getString("dialog_choice_free_order_reason"), 1);
                    }
                }
                else
                {
                    selectOLdPayModel();
                }
            }
        });
    }

    /**
     * 免单
     * @param dictReasonData
     */
    protected void freeOrder(DictReasonData dictReasonData)
    {
        changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
        // The whole total goes into the coupon privilege so that owed, paid and change all stay at
        // 0.00 for a free order.
        couponPrivilege = allAmount; //免单时总金额全部计为优惠
        aboutPrice();
        ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
        OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
        // A free order is recorded as a single trade line of type "free" carrying the full total.
        orderTradeDetailData.setPayType("free");
        orderTradeDetailData.setAmount(allAmount);
        orderTradeDetailDatas.add(orderTradeDetailData);
        // The remark is copied onto the first order only, and only when it is not blank.
        if(this.remark != null && !this.remark.trim().isEmpty())
        {
            currOrderInfoDataList.get(0).setRemark(this.remark);
        }
        ActionCash actionCash = new ActionCash();
        actionCash.setPayMember(payMember);
        actionCash.setCouponType(2); //优惠券类型
        actionCash.setCurDiscount(curDiscount); //折扣方案
        actionCash.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount)); //总金额
        actionCash.setDiscountPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(discountPrivilege));
        actionCash.setCouponPrivilege(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponPrivilege));
        actionCash.setMaLingPrivilege("0.00"); //抹零优惠
        actionCash.setShouldAmount("0.00"); //应付款
        actionCash.setAllPayAmount("0.00"); //收款金额
        actionCash.setChangeAmount("0.00");
        actionCash.setDictReasonData(dictReasonData);
        actionCash.setAccount(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        actionCash.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldRefund));
        actionCash.setPaidAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(havePaid));
        actionCash.setPayModelData(curPayModelData);
        SubbranchTableData tableData;
        // Table id 0 means the order has no table, so an empty table object is used only to carry
        // the order.
        if(currOrderInfoDataList.get(0).getTableId() != 0)
        {
            tableData = cateSM.getSubbranchTableMap().get(currOrderInfoDataList.get(0).getTableId());
        }
        else
        {
            tableData = new SubbranchTableData();
        }
        tableData.setOrderInfoData(currOrderInfoDataList.get(0));
        actionCash.setTableData(tableData);
        actionCash.setOrderTradeDetailDataArrayList(orderTradeDetailDatas);
        //订单明细
        actionCash.setOrderDetailDataArrayList(currOrderInfoDataList.get(0).getOrderDetailDatas());
        // Without the eat_checkout permission a second staff member must verify; the same
        // actionCash is sent once their permission list contains eat_checkout.
        if(cateSM.getStaffAccount().getPermissionList().contains("eat_checkout"))
        {
            sendCheckout(actionCash);
        }
        else
        {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            PermissionVerificationController verificationController =
                    (PermissionVerificationController)BrilezoController.getController(PermissionVerificationController.class);
            verificationController.setConfirmListener(new PermissionVerificationController.PermissionListener()
            {
                @Override
                public void onConfirm(String permissionList)
                {
                    if(permissionList.contains("eat_checkout"))
                    {
                        sendCheckout(actionCash);
                    }
                    else
                    {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Attaches the shift record only when multiple shifts are in use, then sends the checkout with
     * action 2117 on the "cate" client.
     */
    private void sendCheckout(ActionCash actionCash)
    {
        if(cateSM.isMultiShif()){
            actionCash.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        // Falls back to an empty IP when no main printer is configured.
        actionCash.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        CateAppManager.getInstance().showMessageDialog("订单收银中");
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2117).setData(actionCash));
    }


    /**
     * 修改订单信息
     */
    private void editOrderInfo()
    {
        // The order info dialog opens only when the online method is not 1.
        if(cateSM.getSubbranchSettingData().getOnlineMethod() != 1)
        {
            CateDialogHelper.getInstance().loadDialogDataUrl(CheckoutOrderInfoController.PANE_NAME).show();
            CheckoutOrderInfoController infoController =
                    (CheckoutOrderInfoController)BrilezoController.getController(CheckoutOrderInfoController.class);
            infoController.setOrderInfo(currOrderInfoDataList.get(0));
        }
    }

    /**
     * Data is reloaded only when the table of the first order differs from the given id.
     */
    public void setTableId(long originalTableId){
        //桌台变化时才重新加载数据
        if(originalTableId != currOrderInfoDataList.get(0).getTableId()){

            showData();

        }
    }

    /**
     * 填充会员数据
     */
    public void initMemberData(MemberInfoData memberInfoData, boolean isRefreshProductPrice)
    {

        //判断订单有没有被结算
        if(CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(currOrderInfoDataList.get(0)))
        {
            Platform.runLater(new Runnable()
            {
                @Override
                public void run()
                {
                    CateDialogHelper.getInstance().showToastDialog("当前订单已经在其他设备结账了", 3);
                    onBcak();
                }
            });
            return;
        }

        if(memberInfoData != null)
        {
            // Card status 3 is treated as reported lost; the member is rejected before any order
            // is changed.
            if(memberInfoData.getCardStatus() == 3)
            {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
                return;
            }
            else
            {
                //给订单设置会员信息
                for(OrderInfoData orderInfoData : currOrderInfoDataList)
                {
                    //订单来源不为1和4的订单，才会填入。
                    if(orderInfoData.getOrderFrom() != 4 && orderInfoData.getOrderFrom() != 1)
                    {
                        orderInfoData.setMemberId(memberInfoData.getId());
                        ActionOrderOperate actionOrderOperate = new ActionOrderOperate();
                        actionOrderOperate.setOrderInfoData(orderInfoData);
                        actionOrderOperate.setShowMessage(false);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(24009).setData(actionOrderOperate));

                    }
                }
            }
            payMember = memberInfoData;
            this.isRefreshProductPrice = isRefreshProductPrice;

            cbUseMember.setSelected(true);
            btnReMember.setManaged(true);
            btnReMember.setVisible(true);
            // A member found by scanning switches the lookup mode to phone.
            if(tbMemberWxScan.isSelected())
            {
                tbMemberPhone.setSelected(true);
            }
            if(tbMemberSwipingCard.isSelected())
            {
                lbSwipingCardText.setText("会员查找成功");
                lbSwipingCardText.setStyle("-fx-background-color: #74F271;");
            }
            MemberLevelData memberLevelData = cateSM.getMemberLevelDataHashMap().get(memberInfoData.getMemberLevelId());
            if(memberLevelData != null)
            {
                lbMemberLevel.setText(memberLevelData.getLevelName());
            }
            lbMemberName.setText(memberInfoData.getName());
            lbMemberCardNum.setText(memberInfoData.getCardNumber());
            lbMemberPhone.setText(memberInfoData.getPhone());
            lbMemberPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
            lbMemberBalance.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
            initMarketDiscount();
        }
        else
        {
            // A null member only unticks "use member"; any earlier payMember is kept.
            cbUseMember.setSelected(false);
        }
    }

    /**
     * 初始化特权信息
     */
    public void initMarketDiscount()
    {
        if(payMember != null)
        {
            marketDiscountDatas.clear();
            marketDiscountDatas.addAll(cateSM.getMarketDiscountDataByLevelId(payMember.getMemberLevelId()));
            lvMemberInfo.setItems(marketDiscountDatas);
            MemberLevelData memberLevelData = cateSM.getMemberLevelDataHashMap().get(payMember.getMemberLevelId());
            if(memberLevelData != null)
            {
                lbMemberLevelName.setText(memberLevelData.getLevelName());
            }
            if(marketDiscountDatas.size() == 0)
            {
                lbMemberLevelName.setText("暂无数据");
            }
            aboutPrice();
        }
        else
        {
            lbMemberLevelName.setText("暂无数据");
        }

    }

    public boolean isTakeself()
    {
        return isTakeself;
    }

    public void setTakeself(boolean takeself)
    {
        isTakeself = takeself;
    }

    @FXML
    public void onBcak()
    {
        //自助点餐来的，返回
        if(isTakeself)
        {
            CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
            isTakeself = false;
        }
        else
        {
            CateAppManager.getInstance().go2MainPane();
        }
    }
    /**
     * 事件处理
     *
     * @param btn
     */
    @FXML
    public void setKeyboardClick(ActionEvent btn)
    {
        // The buffer is reloaded from whichever field has focus, so edits typed directly into the
        // field are kept; with neither focused, the last keyboardValue is reused.
        if(isMemberFocus)
        {
            keyboardValue = lfMemberNum.getText().trim();
        }
        else if(isPayMemtFocus)
        {
            keyboardValue = lfPayment.getTextField().getText().trim();
        }
        Button button = (Button)btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if(button == btnCheckout)
        {
            //3S内只能点一次结算，防止重复生成订单
            if(System.currentTimeMillis() - currentTime > 3000)
            {
                currentTime = System.currentTimeMillis();

                // Checkout is blocked only when nothing is owed, nothing is due back and count is
                // still 0; an order that owes 0 but has a refund pending can still go through.
                if(shouldAmount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
                        && shouldRefund.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("0.00")) == 0
                        && count==0)

                {
                    CateDialogHelper.getInstance().showToastDialog("当前菜品为空，不能结账！", 1);
                    return;
                }

                if(allPayAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 &&
                        lfPayment.getTextField().getText().isEmpty())
                {
                    CateDialogHelper.getInstance().showToastDialog("请输入支付金额", 1);
                    return;
                }

                goCheckout();
            }
        }
        else if(button == btnDel)
        {
            if(keyboardValue.length() > 0)
            {
                // Delete on an empty buffer leaves it empty instead of throwing.
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        }
        else if(button == btnPoint)
        {
            // A point is appended each time it is pressed; repeated points are not filtered here.
            keyboardValue = sb.append(".").toString();
        }
        else if(button == btnFull)
        {
            if(curPayModelData != null)
            {
                isPayMemtFocus = true;
                isMemberFocus = false;
                //微信支付、启用的支付宝支付、钱包支付或挂账不能使用全额支付
                if(curPayModelData.getPayType().equals("wx") || (curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1)
                        ||curPayModelData.getPayType().equals("member_wallet")
                        ||curPayModelData.getPayType().equals("credit"))
                {
                    return;
                }
                // Starts from havePaid so money paid before this screen also counts against the
                // full amount.
                BigDecimal otherPayAmount = havePaid;
                for(Map.Entry<String, BigDecimal> payData : paidDataMap.entrySet())
                {
                    if(!payData.getKey().equals(curPayModelData.getPayType()))
                    {
                        otherPayAmount = otherPayAmount.add(payData.getValue());
                    }
                }
                // Full amount = amount owed minus everything already paid (havePaid plus the other
                // pay types in paidDataMap, but not the current type's own entry). Example: owed
                // 100.00, havePaid 20.00, cash entry 30.00, current type card gives 50.00; a
                // negative result is shown as "0.00".
                keyboardValue = shouldAmount.subtract(otherPayAmount).
                        compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" :
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount.subtract(otherPayAmount));
            }
            else
            {
                CateDialogHelper.getInstance().showToastDialog("请选择一种支付方式", 1);
                return;
            }
        }
        else
        {
            // Any other keypad button appends its own label text, so digit buttons must carry the
            // digit as their text.
            keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
        }

        if(isMemberFocus)
        {
            lfMemberNum.setText(keyboardValue.trim());
        }
        else if(isPayMemtFocus)
        {
            // With no pay type chosen, typed digits update keyboardValue but are not shown in the
            // payment field.
            if(curPayModelData == null)
            {
                return;
            }
            //微信支付、启用的支付宝支付、钱包支付或挂账 直接不显示支付金额
            if(!((curPayModelData.getPayType().equals("alipay") && cateSM.getSubbranchSettingData().getIsUseAlipay() == 1)||curPayModelData.getPayType().equals("wx")
                    ||curPayModelData.getPayType().equals("member_wallet") ||curPayModelData.getPayType().equals("credit")))
            {
                lfPayment.getTextField().setText(keyboardValue.trim());
            }
        }
    }

    /**
     * 清除结账页面的预设支付数据
     */
    private void clearPaymentDatas()
    {
        lfPayment.getTextField().clear();
        paidDataMap.clear();
        for(PayModelData data : payModelDatas)
        {
            data.setPayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        }
        if(curPayModelData != null && curPayModelData.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1)
        {
            paidDataMap.put(curPayModelData.getPayType(), curPayModelData.getPayAmount());
        }

        initPayModel();
    }


    private void resetPayway(){
        lfPayment.getTextField().setEditable(true);
    }
    /**
     * 已有在线支付需自动退款时先确认，再继续结账
     */
    private void goCheckout()
    {
        boolean isRefund = false;
        StringBuilder sb = new StringBuilder();
        OrderTradeData orderTradeData;
        // Trade id 0 means no earlier trade; a trade id that is missing from the map is treated
        // the same way.
        if(currOrderInfoDataList.get(0).getTradeId() != 0 &&
                (orderTradeData = cateSM.getOrderTradeDataHashMap().get(currOrderInfoDataList.get(0).getTradeId())) != null)
        {
            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateSM.getTradeDetailDataByTradeId(orderTradeData.getId());
            sb.append("系统会自动退款");
            for(OrderTradeDetailData data : orderTradeDetailDatas)
            {
                if(data.getPayType().equals("alipay"))
                {
                    isRefund = true;
                    sb.append(String.format("支付宝支付%s元", data.getAmount()));
                }
                else if(data.getPayType().equals("wx"))
                {
                    isRefund = true;
                    sb.append(String.format("微信支付%s元", data.getAmount()));
                }
                //会员钱包支付
                else if(data.getPayType().equals("member_wallet"))
                {
                    isRefund = true;
                    sb.append(String.format("会员钱包支付%s元", data.getAmount()));
                }
            }
            sb.append("（订单金额）！！");
        }
        if(chbRePay.isSelected() && isRefund)
        {
            CateDialogHelper.getInstance().showConfirmDialog(sb.toString(), new Consumer<ButtonType>()
            {
                @Override
                public void accept(ButtonType t)
                {
                    // Any answer other than OK cancels the checkout.
                    if(t == ButtonType.OK)
                    {
                        nextCheckout();
                    }
                }
            });
        }
        else
        {
            nextCheckout();
        }
    }

}
