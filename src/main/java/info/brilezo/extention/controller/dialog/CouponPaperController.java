/*
 * Shows one coupon in a dialog and decides whether it can be used here. `initData` fills the
 * labels from a `CouponData` and checks the coupon: sub-business module key, minimum spend,
 * stacking, branch, date and weekday/hour window, and available gift products. Each failed check
 * adds a reason to the status label, and the confirm button shows only when `isUseful` holds.
 * `onConfirm` closes the dialog and asks for confirmation, with wording that depends on the time
 * check. On OK it passes the listener a cash amount, a discount or the selected gift product,
 * according to the card type. `onCreate` must run before `initData`, because it creates the
 * flow-cell manager that `initData` fills.
 */
package info.brilezo.extention.controller.dialog;

import com.alibaba.fastjson.JSON;

import info.brilezo.extention.controller.flowcell.CouponProductCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.GiftProduct;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.UseTimeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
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

public class CouponPaperController extends BrilezoDialogController {
    /**
     * Layout identifier for this dialog; it is a mutable static, so any code can reassign it.
     */
    public static String PANE_NAME = "dialog/coupon_paper";

    /**
     * Dialog closed by `onConfirm` and `onCancel`; while it is null, both of them do nothing.
     */
    private BrilezoDialog dialog;

    public BrilezoDialog getBrilezoDialog() {
        return this.dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;

    }

    @FXML
    private Label lbCardMain; //主要文字

    @FXML
    private Label lbCardType;

    @FXML
    private Label lbCardTitle;

    @FXML
    private Label lbCardKeyWord;

    @FXML
    private Label lbVerifyAble;

    @FXML
    private Label lbChooseProduct;

    @FXML
    private Label lbDetailOne;

    @FXML
    private Label lbDetailTwo;

    @FXML
    private Label lbDetailThree;

    @FXML
    private Label lbDetailFour;

    @FXML
    private Button buttonConfirm;

    @FXML
    private ScrollPane sl_product;

    @FXML
    private FlowPane flowProduct;
    /**
     * Renders gift product cells into `flowProduct`; created in `onCreate` and filled in
     * `initData`.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Controller of the currently selected gift cell; null means no product is chosen, which
     * blocks a GIFT confirmation.
     */
    private CouponProductCellController curProduceCellcontroller;

    /**
     * Eligibility from every check except the time window; it alone decides whether the confirm
     * button is shown.
     */
    private boolean isUseful = true;

    @Override
    protected void onCreate() {
        sl_product.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowProduct.setOrientation(Orientation.HORIZONTAL);
        productFlowManager = new BrilezoFlowCellManager<ProductData>(flowProduct,
                "flowcell/coupon_product_flow_cell",
                new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // The previous cell is deselected first, so only one product is
                        // highlighted at a time.
                        if (curProduceCellcontroller != null) {
                            curProduceCellcontroller.initUnSelected();
                        }
                        // The cell's controller is read from the clicked node's user data, so each
                        // cell node must carry its `CouponProductCellController` there or this
                        // cast fails.
                        curProduceCellcontroller = (CouponProductCellController)((Node) event.getSource()).getUserData();
                        curProduceCellcontroller.initSelected();
                    }
                });

    }

    @Override
    protected void onStartRepeat() {
        // Clears the eligibility flag and the product selection left by a previous showing of the
        // dialog.
        isUseful = true;
        curProduceCellcontroller = null;
    }

    /**
     * Receives the confirmed result; if it is null, `onConfirm` only closes the dialog.
     */
    private CouponPaperConfirmListener listener;

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // The dialog closes before the confirmation appears, so answering No, or confirming a
            // GIFT coupon without a product, leaves it closed.
            dialog.close();
            if (listener != null) {
                String message = "";
                // A false value means the date or weekday/hour window failed. The user may still
                // force use, because the button depends only on `isUseful`.
                if (isUesTimeFull) {
                    message = "是否使用该优惠券？";
                } else {
                    message = "当前时间不能核实，是否强制使用？";
                }
                CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {
                            // Each branch passes exactly one non-null argument. MEMBER and any
                            // other card type match no case, so nothing is reported.
                            switch (curCouponData.getCardType()) {
                                case "CASH":
                                    listener.onCouponPaperConfirm(curCouponData.getCashAmount(), null, null);
                                    break;
                                case "DISCOUNT":
                                    listener.onCouponPaperConfirm(null, curCouponData.getDiscount(), null);
                                    break;
                                case "GIFT":
                                    if (curProduceCellcontroller == null) {
                                        CateDialogHelper.getInstance().showToastDialog("请选择兑换商品", 1);
                                        return;
                                    }
                                    ProductData product = curProduceCellcontroller.getItem();
                                    if (product != null) {
                                        listener.onCouponPaperConfirm(null, null, product);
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
        if (dialog != null) {
            dialog.close();
        }
    }

    private CouponData curCouponData;
    boolean isDateUsefull = true;
    boolean isTimeUsefull = true;
    boolean isUesTimeFull = true;

    /***
     * 消费总额 checkAmount, 优惠券 couponData, 当前使用的 moduleKey 与优惠券需要的 moduleKey 比较
     */

    public void initData(String moduleKey, BigDecimal checkAmount, CouponData couponData,boolean isUseCoupons,ArrayList<OrderDetailData> detailDatas) {
        // Each call recomputes the state. `isUseful` starts from the module-key match, and each
        // later check can only clear it while appending its reason to `usefullLabel`.
        curCouponData = couponData;
        // `moduleKey` is dereferenced here, so it must not be null.
        isUseful = moduleKey.equals(couponData.getModuleKey());//优惠券适用哪个子业态
        StringBuilder usefullLabel = new StringBuilder();
        lbCardTitle.setText(couponData.getTitle());
        // The keyword label is set when the minimum cost is zero or more (compareTo above -1). A
        // negative limit leaves its earlier text.
        if (couponData.getLimitLeastCost().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > -1) {
            lbCardKeyWord.setText(String.format("满%s元可用", couponData.getLimitLeastCost()));
        }
        // With a check amount of 80 and a limit of 100, compareTo gives -1, so the coupon becomes
        // unusable; an equal amount passes.
        if (checkAmount.compareTo(couponData.getLimitLeastCost()) == -1) {
            usefullLabel.append("不满消费 ");
            isUseful = false;
        }

        if (couponData != null) {
            switch (couponData.getCardType()) {
                case "CASH":
                    lbCardType.setText("现金券");
                    lbCardMain.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponData.getCashAmount())));
                    break;
                case "DISCOUNT":
                    lbCardType.setText("折扣券");
                    // The discount is multiplied by 100 before formatting; for example, 0.85
                    // becomes 85 and shows as "85折".
                    lbCardMain.setText(String.format("%s折",
                            BrilezoUtilsBigDecimal.bigDecimal2String_0(couponData.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));

                    break;
                case "GIFT":
                    lbCardType.setText("兑换券");
                    // The gift list is a JSON array of IDs, and only its size is shown; for
                    // example, three IDs give "3选1".
                    List<Long> giftIdList = JSON.parseArray(couponData.getGiftProductList(), Long.class);
                    lbCardMain.setText(String.format("%s选1", giftIdList.size()));
                    break;
                case "MEMBER":
                    break;
            }

            switch (couponData.getSystemType()) {//优惠券系统类型

                case "COMMON":
                    break;
                case "CHANGE":
                    break;
                case "MEMBER":
                    break;
            }

            // Any other module key leaves `lbDetailOne` with its earlier text.
            switch (couponData.getModuleKey()) {//使用子业态 堂吃  自提 外卖 的一个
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

            // A `limitSuperposed` of 1 marks a non-stackable coupon. It becomes unusable when
            // another coupon is already in use (`isUseCoupons`).
            if (isUseCoupons&&couponData.getLimitSuperposed()==1) {
                usefullLabel.append("不可叠加 ");
                isUseful = false;
            }


            // A null or empty branch restriction allows every branch. Otherwise the current branch
            // ID, as a string, must be contained in it.
            if (couponData.getLimitSubbranch() != null
                    && !couponData.getLimitSubbranch().isEmpty()
                    && !couponData.getLimitSubbranch().contains(
                    String.valueOf(CateSerializableManager
                            .getInstance().getCurSubbranchData()
                            .getId()))) {
                usefullLabel.append("门店不适用 ");
                isUseful = false;
            }

            lbDetailTwo.setText(couponData.getLimitSuperposed() == 1 ? " 2.不可叠加使用" : " 2.可叠加使用");
            lbDetailThree.setText(String.format(" 3.使用期限：%s至%s", couponData.getCouponStartTime(), couponData.getCouponExpireTime()));
            // The start time is parsed with the helper's default pattern. The end is moved to
            // 23:59:59 of the expiry day, so the whole last day counts.
            long curDate = System.currentTimeMillis();
            long startTime = BrilezoUtilsDateTime.string2LongDate(couponData.getCouponStartTime());
            long endTime = BrilezoUtilsDateTime.string2LongDate(String.format("%s 23:59:59", couponData.getCouponExpireTime()),
                    "yyyy-MM-dd HH:mm:ss");
            isDateUsefull = true;
            if (curDate < startTime || curDate > endTime) {
                isDateUsefull = false;
            }


            isTimeUsefull = true;
            // An empty restriction means no weekday/hour limit. Otherwise any one matching window
            // makes the time check pass.
            if (!couponData.getLimitUseTime().isEmpty()) {

                boolean checkTimeUsefull = false;
                StringBuilder useTime = new StringBuilder("  ");
                List<UseTimeData> useTimeList =
                        JSON.parseArray(couponData.getLimitUseTime(), UseTimeData.class);
                // Weekdays run from 0 (Sunday) to 6. The time is an HHmm integer, and both window
                // bounds are inclusive.
                int curWeekDay = getWeekOfDate(new Date());
                int curTime = getHourMinute();
                for (UseTimeData useTimeData : useTimeList) {
                    if (useTimeData.getDate().contains(curWeekDay)) {
                        if (curTime >= useTimeData.getStartTime() && curTime <= useTimeData.getEndTime()) {
                            checkTimeUsefull = true;
                        }
                    }
                }
                // The label shows the coupon's ready-made text lines, not the parsed windows.
                for (String limitUseTime : couponData.getLimitUseTimeText()) {
                    useTime.append(String.format(" %s\n", limitUseTime));
                }
                lbDetailFour.setText(useTime.toString());
                lbDetailFour.setVisible(true);
                isTimeUsefull = checkTimeUsefull;
            } else {
                lbDetailFour.setVisible(false);
            }


            isUesTimeFull = true;
            // A time failure does not clear `isUseful`, so the button stays visible while the
            // status turns grey.
            if (!isDateUsefull || !isTimeUsefull) {
                isUesTimeFull = false;
                usefullLabel.append("使用期限不符 ");
            }
            // Only gifts found in the product cache with status 1 are offered.
            if (couponData.getGiftList() != null &&
                    couponData.getGiftList().size() != 0) {
                sl_product.setVisible(true);
                lbChooseProduct.setVisible(true);
                ArrayList<ProductData> productist = new ArrayList<ProductData>();
                ProductData data;
                for (GiftProduct gp : couponData.getGiftList()) {
                    data = CateSerializableManager.getInstance().getProductDataHashMap().get(gp.getProductId());
                    if (data != null && data.getStatus() == 1) {
                        productist.add(data);
                    }
                }
                productFlowManager.setDatas(productist);
                // A coupon that has gifts but none available cannot be used.
                if (productist.size() == 0) {
                    isUseful = false;
                    usefullLabel.append("无可选商品 ");
                }
            } else {
                sl_product.setVisible(false);
                lbChooseProduct.setVisible(false);
            }
        }

        // Setting managed as well as visible means a hidden button also takes no layout space.
        buttonConfirm.setManaged(isUseful);
        buttonConfirm.setVisible(isUseful);

        // The status is green only when every check, including the time window, passed; otherwise
        // it is grey with "不可使用".
        if (isUseful && isUesTimeFull) {
            usefullLabel.append("可使用");
            lbVerifyAble.setStyle("-fx-background-color: #53B448;");
        } else {
            usefullLabel.append("不可使用");
            lbVerifyAble.setStyle("-fx-background-color: rgb(118.0,118.0,118.0);");
        }

        lbVerifyAble.setText(usefullLabel.toString());

    }

    /**
     * 当前星期几
     */
    public int getWeekOfDate(Date dt) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dt);
        // `DAY_OF_WEEK` runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives Sunday 0 and
        // Saturday 6.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return w;
    }

    public int getHourMinute() {
        Calendar calendar = new GregorianCalendar();
        // The hour is unpadded and the minute is zero-padded, so 14:07 gives 1407 and 0:30 gives
        // "030", which is 30.
        String hm = String.format("%d%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        return Integer.valueOf(hm);
    }


    /**
     * Must be set before confirmation, or confirming only closes the dialog.
     */
    public void setCouponPaperConfirmListener(CouponPaperConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * `onConfirm` calls this with exactly one non-null argument: the cash amount, the discount or
     * the chosen product.
     */
    public interface CouponPaperConfirmListener {
        public void onCouponPaperConfirm(BigDecimal cashAmount, BigDecimal discount, ProductData product);
    }

}
