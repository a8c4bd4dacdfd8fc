/*
 * Dialog controller that finds a member by physical card number, phone number, or a swiped card
 * chip, and shows that member's details with the market discounts available for each payment way.
 * Each search only sends an action-3010 query through the "cate" socket client; the member it
 * returns is shown through initMemberInfo. The discount rows depend on the order list and payable
 * amount stored by show(), so that call should come before initMemberInfo. onSure hands the
 * accepted member to the registered listener with isCancel false and closes the dialog; onCancel
 * does the same with isCancel true.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class FindMemberInfoController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/find_member_info";
    /**
     * Dialog that wraps this controller; onSure and onCancel close it only when it and the
     * listener are both set.
     */
    private BrilezoDialog dialog;
    @FXML
    private ToggleButton tbEntityCard, tbTelPhone, tbSwipingCard;
    /**
     * Created in onCreate over the three search-mode buttons, so only one mode is selected at a
     * time.
     */
    private ToggleGroup group;
    @FXML
    private BrilezoLabelFieldInteger lfInput;
    @FXML
    private Button buttonFind;

    @FXML
    private Label lbMemberLevel, lbMemberName, lbEntityNumber, lbPhone, lbPoint, lbBalance;

    private ResourceBundle rb;
    /**
     * Orders stored by show(); their details and the first order's module key feed the discount
     * lookups in initMemberInfo.
     */
    private ArrayList<OrderInfoData> curOrderList;
    private BigDecimal payableAmount;

    @FXML
    private TextField tfSwingCard;
    /**
     * Member accepted by initMemberInfo; onStartRepeat clears it to null on every showing, and
     * onSure refuses to confirm while it is null.
     */
    private MemberInfoData memberInfoData;
    private FindMemberInfoConfirmListener listener;

    @FXML
    private Label lbDiscountPayWayNone, lbDiscountMinNone, lbDiscountPriceNone, lbDiscountPayWayWx, lbDiscountMinWx, lbDiscountPriceWx,
            lbDiscountPayWayAlia, lbDiscountMinAlia, lbDiscountPriceAlia, lbDiscountPayWayMember, lbDiscountMinMember, lbDiscountPriceMember,
            lbDiscountPayWayCash, lbDiscountMinCash, lbDiscountPriceCash;

    /**
     * 重写MixunDialogController类中的方法，只在第一次创建controller时执行
     */
    @Override
    protected void onCreate() {
        // Runs once, so the toggle group and bundle set here are shared by every later showing of
        // the dialog.
        rb = CateAppManager.getInstance().getResourceBundle();
        group = new ToggleGroup();
        tbEntityCard.setToggleGroup(group);
        tbTelPhone.setToggleGroup(group);
        tbSwipingCard.setToggleGroup(group);
    }

    /**
     * 重写MixunDialogController类中的方法，每次显示窗口前执行
     */
    @Override
    protected void onStartRepeat() {
        // Resets the dialog to card-number mode and clears the previous member, so a reopened
        // dialog never confirms a member from the last use.
        tbEntityCard.setSelected(true);
        lbMemberName.setText("");
        lbEntityNumber.setText("");
        lbPhone.setText("");
        lbPoint.setText("");
        lbBalance.setText("");
        lbMemberLevel.setText("");
        memberInfoData = null;

        // Also resets the discount rows, so only the "none" row shows until a member is loaded.
        discount();
    }

    /**
     * Restores the default discount layout: the three "none" labels visible and the wx, alipay,
     * member-wallet and cash rows hidden; initMemberInfo calls it before turning on the rows that
     * actually have a discount.
     */
    private void discount() {
        setManagedAndVisible(lbDiscountPayWayNone, true);
        setManagedAndVisible(lbDiscountMinNone, true);
        setManagedAndVisible(lbDiscountPriceNone, true);

        setManagedAndVisible(lbDiscountPayWayWx, false);
        setManagedAndVisible(lbDiscountMinWx, false);
        setManagedAndVisible(lbDiscountPriceWx, false);

        setManagedAndVisible(lbDiscountPayWayAlia, false);
        setManagedAndVisible(lbDiscountMinAlia, false);
        setManagedAndVisible(lbDiscountPriceAlia, false);

        setManagedAndVisible(lbDiscountPayWayMember, false);
        setManagedAndVisible(lbDiscountMinMember, false);
        setManagedAndVisible(lbDiscountPriceMember, false);

        setManagedAndVisible(lbDiscountPayWayCash, false);
        setManagedAndVisible(lbDiscountMinCash, false);
        setManagedAndVisible(lbDiscountPriceCash, false);
    }

    private void setManagedAndVisible(Label label, boolean isManaged) {
        // Managed and visible are switched together so a hidden label also gives up its layout
        // space instead of leaving a blank gap.
        label.setManaged(isManaged);
        label.setVisible(isManaged);
    }

    /**
     * 重写MixunDialogController类中的方法，注册各控件的监听事件
     */
    @Override
    protected void onControl() {
        // 根据所选查询方式切换输入框；刷卡方式隐藏输入框并聚焦刷卡框
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            // Switches the input to suit the chosen search mode, and clears the typed text on
            // every switch so a card number is never sent as a phone number.
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // newValue is null when the user clicks the already-selected button; re-selecting
                // oldValue below keeps one mode always selected.
                if (newValue != null) {
                    lfInput.setVisible(true);
                    lfInput.setManaged(true);
                    buttonFind.setDisable(false);
                    if (newValue == tbEntityCard) {
                        lfInput.getTextField().setPromptText("请输入实体卡号");
                        lfInput.getTextField().requestFocus();
                    } else if (newValue == tbTelPhone) {
                        lfInput.getTextField().setPromptText("请输入手机号码");
                        lfInput.getTextField().requestFocus();
                    } else {
                        lfInput.setVisible(false);
                        lfInput.setManaged(false);
                        buttonFind.setDisable(true);
                        tfSwingCard.requestFocus();
                    }
                    lfInput.getTextField().setText("");
                    lfInput.getTextField().selectEnd();
                } else {
                    oldValue.setSelected(true);
                }
            }
        });

        tfSwingCard.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // A query is sent as soon as the swipe field holds exactly 10 characters; shorter
                // or longer text sends nothing.
                if(newValue.length() == 10){
                    ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
                    actionQueryMemberExactly.getSearch().setChipNumber(newValue);
                    actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance()
                            .getStaffAccount().getAccount());
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                            new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly)
                    );

                    // The field is cleared later, not inside the listener, so the next swipe
                    // starts empty; that clear fires this listener again with an empty string,
                    // which sends nothing.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            tfSwingCard.setText("");
                        }
                    });
                }
            }
        });

        lfInput.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // In phone mode, input longer than 11 characters is rolled back to the previous
                // text; for example a 12th typed digit is removed and the 11-digit value stays.
                // Card-number mode has no length limit.
                if (newValue != null && !newValue.isEmpty()) {
                    if (tbTelPhone.isSelected()) {
                        if (newValue.length() > 11) {
                            lfInput.getTextField().setText(oldValue);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only stores the amount and the order list for later discount lookups; it neither opens the
     * dialog nor changes any label.
     */
    public void show(BigDecimal memberAmount, ArrayList<OrderInfoData> orderList) {
        curOrderList = orderList;
        payableAmount = memberAmount;
    }

    /**
     * Fills the member panel from a query result; a null result focuses the swipe field and shows
     * the bundle's "dialog_member_card_inexistence" toast.
     */
    public void initMemberInfo(MemberInfoData memberInfoData) {
        if (memberInfoData != null) {
            // Card status 3 shows a lost-card toast and leaves memberInfoData and the labels as
            // they were, so that card can never be confirmed.
            if (memberInfoData.getCardStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
            } else {
                this.memberInfoData = memberInfoData;
                lbMemberName.setText(memberInfoData.getName());
                lbEntityNumber.setText(memberInfoData.getCardNumber());
                lbPhone.setText(memberInfoData.getPhone());
                lbPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
                lbBalance.setText(String.format(rb.getString("format_rmb"),
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
                // The level name comes from the cached level map; if the member's level id is not
                // in the map, lbMemberLevel keeps its current text.
                MemberLevelData memberLevelData = CateSerializableManager.getInstance().getMemberLevelDataHashMap()
                        .get(memberInfoData.getMemberLevelId());
                if (memberLevelData != null) {
                    lbMemberLevel.setText(memberLevelData.getLevelName());
                }

                discount();
                // Without a stored order list the discount rows are skipped and the default "none"
                // row set just above stays on screen.
                if (curOrderList != null) {
                    // Details from every stored order are merged into one list, so each lookup
                    // sees the whole bill.
                    ArrayList<OrderDetailData> orderDeitalList = new ArrayList<>();
                    for (OrderInfoData order : curOrderList) {
                        orderDeitalList.addAll(order.getOrderDetailDatas());
                    }

                    // Counts how many payment ways found a discount; it decides whether the "none"
                    // row is shown at the end.
                    int discountCount = 0;
                    // curOrderList must hold at least one order, because the module key is read
                    // from its first entry; the same four-way lookup pattern repeats for wx,
                    // alipay, member_wallet and cash.
                    MarketDiscountData wxDiscountData = CateAppManager.getInstance().getRestaurantWorker()
                            .findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(),
                                    curOrderList.get(0).getModuleKey(), "wx", orderDeitalList);
                    if (wxDiscountData != null) {
                        discountCount++;
                        setManagedAndVisible(lbDiscountPayWayWx, true);
                        setManagedAndVisible(lbDiscountMinWx, true);
                        setManagedAndVisible(lbDiscountPriceWx, true);

                        lbDiscountMinWx.setText(String.format(rb.getString("format_rmb"),
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(wxDiscountData.getLimitLeastCost())));
                        // compareTo ignores scale, so both 1 and 1.00 count as a full price and
                        // show "无折扣"; any other rate is shown as tenths, e.g. 0.85 × 10 = 8.5,
                        // shown as "8.5折".
                        if (wxDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                            lbDiscountPriceWx.setText("无折扣");
                        } else {
                            lbDiscountPriceWx.setText(String.format("%s折",
                                    BrilezoUtilsBigDecimal.bigDecimal2String_1(wxDiscountData
                                            .getDiscount().multiply(BrilezoUtilsBigDecimal
                                                    .getBigDecimal("10")))));
                        }
                    }

                    MarketDiscountData aliaDiscountData = CateAppManager.getInstance().getRestaurantWorker()
                            .findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(),
                                    curOrderList.get(0).getModuleKey(), "alipay", orderDeitalList);
                    if (aliaDiscountData != null) {
                        discountCount++;
                        setManagedAndVisible(lbDiscountPayWayAlia, true);
                        setManagedAndVisible(lbDiscountMinAlia, true);
                        setManagedAndVisible(lbDiscountPriceAlia, true);

                        lbDiscountMinAlia.setText(String.format(rb.getString("format_rmb"),
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(aliaDiscountData.getLimitLeastCost())));
                        if (aliaDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                            lbDiscountPriceAlia.setText("无折扣");
                        } else {
                            lbDiscountPriceAlia.setText(String.format("%s折",
                                    BrilezoUtilsBigDecimal.bigDecimal2String_1(aliaDiscountData
                                            .getDiscount().multiply(BrilezoUtilsBigDecimal
                                                    .getBigDecimal("10")))));
                        }
                    }

                    MarketDiscountData memberDiscountData = CateAppManager.getInstance().getRestaurantWorker()
                            .findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(),
                                    curOrderList.get(0).getModuleKey(), "member_wallet", orderDeitalList);
                    if (memberDiscountData != null) {
                        discountCount++;
                        setManagedAndVisible(lbDiscountPayWayMember, true);
                        setManagedAndVisible(lbDiscountMinMember, true);
                        setManagedAndVisible(lbDiscountPriceMember, true);

                        lbDiscountMinMember.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal
                                .bigDecimal2String_2(memberDiscountData.getLimitLeastCost())));
                        if (memberDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                            lbDiscountPriceMember.setText("无折扣");
                        } else {
                            lbDiscountPriceMember.setText(String.format("%s折",
                                    BrilezoUtilsBigDecimal.bigDecimal2String_1(memberDiscountData.getDiscount().multiply
                                            (BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                        }
                    }

                    MarketDiscountData cashDiscountData = CateAppManager.getInstance().getRestaurantWorker()
                            .findUsefulMarketDiscount(payableAmount, memberInfoData.getMemberLevelId(),
                                    curOrderList.get(0).getModuleKey(), "cash", orderDeitalList);
                    if (cashDiscountData != null) {
                        discountCount++;
                        setManagedAndVisible(lbDiscountPayWayCash, true);
                        setManagedAndVisible(lbDiscountMinCash, true);
                        setManagedAndVisible(lbDiscountPriceCash, true);

                        lbDiscountMinCash.setText(String.format(rb.getString("format_rmb"),
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(cashDiscountData.getLimitLeastCost())));
                        if (cashDiscountData.getDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0) {
                            lbDiscountPriceCash.setText("无折扣");
                        } else {
                            lbDiscountPriceCash.setText(String.format("%s折",
                                    BrilezoUtilsBigDecimal.bigDecimal2String_1(cashDiscountData.getDiscount()
                                            .multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
                        }
                    }

                    // With no discount for any payment way, the "none" row is shown again;
                    // otherwise it is hidden so only the real rows remain.
                    if (discountCount == 0) {
                        setManagedAndVisible(lbDiscountPayWayNone, true);
                        setManagedAndVisible(lbDiscountMinNone, true);
                        setManagedAndVisible(lbDiscountPriceNone, true);
                    } else {
                        setManagedAndVisible(lbDiscountPayWayNone, false);
                        setManagedAndVisible(lbDiscountMinNone, false);
                        setManagedAndVisible(lbDiscountPriceNone, false);
                    }
                }
            }
        } else {
            tfSwingCard.requestFocus();
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance()
                    .getResourceBundle().getString("dialog_member_card_inexistence"), 1);
        }
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Confirms the loaded member; with no member it only shows a toast, and in swipe mode it
     * returns focus to the swipe field for another swipe.
     */
    @FXML
    public void onSure() {
        if (memberInfoData != null) {
            if (dialog != null && listener != null) {
                listener.onFindMemberInfoConfirm(memberInfoData, false);
                dialog.close();
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("查找不到会员信息，请查找会员！", 1);
            if (tbSwipingCard.isSelected()) {
                tfSwingCard.requestFocus();
            }
        }
    }

    /**
     * Reports a cancel to the listener, passing whatever member is currently loaded (which may be
     * null), then closes the dialog.
     */
    @FXML
    public void onCancel() {
        if (dialog != null && listener != null) {
            listener.onFindMemberInfoConfirm(memberInfoData, true);
            dialog.close();
        }
    }

    /**
     * Sends a query for the typed card number or phone number; the empty check runs on the
     * untrimmed text and the value sent is trimmed. Swipe mode matches neither branch, so nothing
     * is sent then.
     */
    @FXML
    public void onFind() {
        if (lfInput.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("查询内容不能为空", 1);
            return;
        }
        if (tbEntityCard.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setCardNumber(lfInput.getTextField().getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance()
                    .getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                    new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly)
            );
        } else if (tbTelPhone.isSelected()) {
            ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
            actionQueryMemberExactly.getSearch().setPhone(lfInput.getTextField().getText().trim());
            actionQueryMemberExactly.setUsername(CateSerializableManager.getInstance()
                    .getStaffAccount().getAccount());
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                    new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly)
            );
        }
    }

    public void setFindMemberInfoConfirmListener(FindMemberInfoConfirmListener listener) {
        this.listener = listener;
    }


    /**
     * Callback with the chosen member; isCancel tells a confirm (false) from a cancel (true).
     */
    public interface FindMemberInfoConfirmListener {
        void onFindMemberInfoConfirm(MemberInfoData info, boolean isCancel);
    }
}
