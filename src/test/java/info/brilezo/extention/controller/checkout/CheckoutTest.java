/*
 * These tests drive the terminal's checkout screens end to end. Each test builds a new order
 * through order(), which sends message 2118 and waits until the checkout shows 61.00 due. The test
 * then works the screen's buttons and dialogs through act and fx, and checks the trade the server
 * stores through pay, paid and lines. Static state is shared across tests: lastPay spaces out
 * presses that the screens throttle, and mainPrinter is restored after every test. Call order
 * matters in a few places: tender must come before pay, and scan waits for its dialog and pauses
 * before typing.
 */
package info.brilezo.extention.controller.checkout;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.answer;
import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialog;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.money;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.send;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.text;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.TerminalHarness.TestPrinter;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.extention.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.extention.controller.dialog.CheckoutOrderFreeController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.CheckoutRemarkController;
import info.brilezo.extention.controller.dialog.ChooseRefundMethod;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.InputOnlineCheckoutAmountController;
import info.brilezo.extention.controller.dialog.MemberPayController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ScanCodeFindCardController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.controller.dialog.UpdateCreditUserController;
import info.brilezo.extention.controller.dialog.VerifyCouponsController;
import info.brilezo.extention.controller.dual_panel.DualMainPaneController;
import info.brilezo.extention.controller.flowcell.CheckoutPaymentController;
import info.brilezo.extention.controller.flowcell.CouponProductCellController;
import info.brilezo.extention.controller.listcell.CreditUserCellChooseController;
import info.brilezo.extention.controller.listcell.PayRecordCellController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.standin.OrderStore;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Checkout (checkout/checkout) in the pay-first branch: each test takes a new order as the
 * ordering screen sends it (2118), whose answer opens the checkout, and pays it as the cashier
 * does, against the stand-in server. 宫保鸡丁 x2 and 可乐 x1 come to 61.00.
 */
class CheckoutTest {

    /**
     * Time in milliseconds of the last press paced by pace(). It starts at 0, so the first pace()
     * computes a negative wait and sleeps 0.
     */
    private static long lastPay;
    /**
     * Main printer address as the user config holds it before any test runs, so mainPrinterBack
     * can write it back after each test.
     */
    private static String mainPrinter;

    @BeforeAll
    static void start() throws Exception {
        // The harness starts first, so the user config and the login below act on a running
        // terminal.
        TerminalHarness.start();
        // An empty string is the default, so a terminal without the key gets "" written back after
        // each test.
        mainPrinter = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        // Tests run as the admin account unless they log in otherwise; the cashier test logs back
        // in as admin in its finally block.
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        // The class runs with online method 2 and end() sets it back to 1.
        TerminalHarness.useOnlineMethod(2);
    }

    @AfterAll
    static void end() throws Exception {
        // The combined button switch goes back to "false" here as well as in the cashier test's
        // finally, so the config is left off whatever that test did.
        CateXmlConfig.getUserConfig().setValue("switch_wx_alia_combine", "false");
        // Leaves the checkout for the main pane before the online method is reset.
        act(() -> CateAppManager.getInstance().go2MainPane());
        TerminalHarness.useOnlineMethod(1);
    }

    /** The main printer a test made its own is the terminal's again. */
    @AfterEach
    void mainPrinterBack() {
        // @AfterEach runs after every test, failed ones included, so a printer a test set up never
        // outlives it.
        CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", mainPrinter);
    }

    /** Cash with change; the second screen shows the payment and the server prints the receipt. */
    @Test
    void cashIsPaidWithChangeShownOnTheSecondScreenAndPrinted() throws Exception {
        // A JavaFX Stage must be constructed on the application thread, so it is built through fx.
        Stage second = fx(Stage::new);
        // try-with-resources closes the test printer however the test ends.
        try (TestPrinter printer = new TestPrinter().asMainPrinter()) {
            act(() -> {
                // Registers the second stage as the dual panel state and loads the dual main pane
                // into it; the two labels read below come from that pane.
                CateAppManager.getInstance().getStateManager().addStage("dual_panel_state", second).initScene("dual_panel_scene")
                        .initRootPaneByFxmlName(DualMainPaneController.PANE_NAME);
                second.show();
            });
            long id = order();
            // Sets lastPay so that the press here and the one inside pay() are spaced apart by
            // pace().
            pace();
            // With no tender typed, pressing checkout must refuse rather than pay.
            act(() -> ((Button) node("btnCheckout")).fire()); // nothing tendered yet
            waitFor("the refusal", () -> shows("请输入支付金额"));
            // Tendering 100 against 61.00 due leaves 39.00 change (100 - 61), which the second
            // screen must mirror.
            tender("100");
            assertEquals("￥61.00", fx(() -> ((Label) second.getScene().lookup("#labelPayableAmount")).getText()));
            assertEquals("￥39.00", fx(() -> ((Label) second.getScene().lookup("#labelZhaolingAmount")).getText()));
            JSONObject trade = pay(id);
            // The pay line records only the 61.00 applied; the 100.00 received and 39.00 change
            // are kept on the trade itself.
            assertEquals(List.of("cash 61.00"), lines(trade));
            assertEquals("100.00", money(trade, "receiveAmount"));
            assertEquals("39.00", money(trade, "changeAmount"));
            // The terminal returns to the main pane after a completed checkout.
            waitForRoot(MainPaneController.class);
            // The terminal's own copy of the order must carry the same trade id the server stored.
            waitFor("the paid order on the terminal", () -> csm().getOrderInfoDataHashMap().get(id).getTradeId() == trade.getLongValue("id"));
            // The receipt is printed asynchronously, so its change line is waited for before the
            // rest of the text is checked.
            waitFor("the receipt", () -> printer.printed().contains("找零：39.00"));
            assertTrue(printer.printed().contains("宫保鸡丁"), printer.printed());
        } finally {
            // Closed in finally so later tests run without a mirrored second screen.
            act(() -> second.close());
        }
    }

    /** With hybrid pay each pay model takes its part (2117 with two pay lines). */
    @Test
    void aSplitPaymentTakesEachPayModelItsPart() throws Exception {
        long id = order();
        // Selecting this box lets several pay models share one checkout.
        act(() -> ((CheckBox) node("checkBoxPay")).setSelected(true));
        // 40.00 in cash leaves 21.00 of the 61.00.
        tender("40");
        // Choosing this pay model opens the amount dialog used below.
        choose("wx");
        act(() -> {
            InputOnlineCheckoutAmountController amount = BrilezoController.getController(InputOnlineCheckoutAmountController.class);
            ((BrilezoLabelField) dialogNode(amount, "lfAmount")).getTextField().setText("0");
            // A zero amount must keep the dialog open; cancel then drops this pay model, so the
            // order is not charged to it.
            amount.sure();
            assertTrue(amount.getBrilezoDialog().isShowing(), "a zero amount is asked again");
            amount.cancel();
        });
        choose("union");
        // The tender is trimmed to the 21.00 still due (61.00 - 40.00), and that trimmed value is
        // what the field shows.
        tender("30"); // more than the 21.00 left: cut down to it
        assertEquals("21.00", fx(() -> payment().getText()));
        // Sorted so the check does not depend on the order in which the server returns pay lines.
        assertEquals(List.of("cash 40.00", "union 21.00"), lines(pay(id)).stream().sorted().toList());
    }

    /**
     * WeChat Pay stays unpaid until the billing service says otherwise: the status shows it, the
     * payment records are queried again, and refreshing the record once the code is paid completes
     * the checkout.
     */
    @Test
    void anUnpaidCodeShowsItsStatusAndCompletesWhenPaidOnRefresh() throws Exception {
        long id = order();
        // The server marks this code paid only when setPaid is called below.
        String code = "134500001111222233";
        choose("wx");
        // The code is typed as a scanner would type it, once the scan dialog is showing.
        scan(ScanCodePayController.class, code);
        OnlinePayStatusController status = BrilezoController.getController(OnlinePayStatusController.class);
        // Until the server is told otherwise, the status dialog reports the code as unpaid.
        waitFor("the unpaid status", () -> text(status, "dialogBottom").contains("尚未支付"));
        server().setPaid(code);
        // Queries the payment records again; the record list it opens supplies the cell fetched
        // next.
        act(() -> status.blueButtonAction()); // 查询支付结果
        PayRecordCellController record = cell(OnlinePayStatusRecord.class, PayRecordCellController.class);
        // The record's own label must turn to paid before the record is refreshed.
        waitFor("the paid status", () -> "支付成功".equals(text(BrilezoController.getController(OnlinePayStatusRecord.class), "lbPayStatus")));
        // Refreshing a paid record is what completes the checkout; paid() then waits for the
        // trade.
        act(() -> record.freshStatus());
        assertEquals(List.of("wx 61.00"), lines(paid(id)));
        waitForRoot(MainPaneController.class);
    }

    /**
     * WeChat Pay and the checkout's permissions: a cashier confirms an unpaid payment by hand
     * only with another account's confirm_pay_result; a free order or an order coupon above the
     * cashier's limit asks for another account too. The combined WeChat/Alipay button takes the
     * channel from the code (25-30: Alipay).
     */
    @Test
    void aCashierNeedsAnotherAccountToConfirmAPaymentOrGoBeyondTheLimits() throws Exception {
        // Everything below runs as the cashier; the finally block restores the admin session and
        // the combine switch.
        TerminalHarness.loginOnDuty(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
        try {
            // With this switch on, the "wx" cell is the single button for both channels, and the
            // code picks the channel.
            CateXmlConfig.getUserConfig().setValue("switch_wx_alia_combine", "true");
            long id = order();
            choose("free");
            // A free order needs a permission the cashier lacks; the dialog is cancelled so the
            // order stays unpaid.
            waitFor("the permission check", () -> showing(PermissionVerificationController.class));
            act(() -> {
                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).onCancel();
                CheckoutController checkout = BrilezoController.getController(CheckoutController.class);
                // Opens the order discount and coupon dialog to give a 30.00 coupon, above what
                // the cashier may grant.
                checkout.onConponDiscount();
                CheckoutDiscountCouponController coupon = BrilezoController.getController(CheckoutDiscountCouponController.class);
                ((TextField) dialogNode(coupon, "lfCoupon")).setText("30"); // zhangli may give 20
            });
            // Queued with Platform.runLater so this call returns and answer() can reply to the
            // permission question that onSure raises.
            Platform.runLater(() -> BrilezoController.<CheckoutDiscountCouponController>getController(CheckoutDiscountCouponController.class).onSure());
            answer("您权限不足，是否申请授权？", ButtonType.OK);
            // The admin's password authorises the coupon for this one action.
            grant(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
            // 61.00 less the 30.00 coupon leaves 31.00 due.
            assertEquals("31.00", due());

            choose("wx"); // the one WeChat/Alipay button
            // This code makes the combined button pay by the alipay pay type, as the pay line
            // below shows.
            scan(ScanCodePayController.class, "281200003333444455");
            OnlinePayStatusController status = BrilezoController.getController(OnlinePayStatusController.class);
            waitFor("the unpaid status", () -> text(status, "dialogBottom").contains("尚未支付"));
            act(() -> status.blueButtonAction());
            PayRecordCellController record = cell(OnlinePayStatusRecord.class, PayRecordCellController.class);
            // Confirming an unpaid record by hand opens the checkout permission dialog.
            act(() -> record.confirmPay());
            waitFor("the permission check", () -> showing(PermissionVerificationByCheckoutController.class));
            // The cashier's own account is refused: the check is on the account entered, not on
            // who is logged in.
            grant(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD); // lacks it
            waitFor("the refusal", () -> shows("您没有确定支付权限！"));
            // A tradeId of 0 means the refused confirmation left the order unpaid on the server.
            assertEquals(0, server().find("orders", id).getLongValue("tradeId"));
            // A second confirm reopens the permission dialog, and the admin grant that follows
            // completes the payment.
            act(() -> record.confirmPay());
            grant(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
            JSONObject trade = paid(id);
            assertEquals(List.of("alipay 31.00"), lines(trade));
            // The 30.00 coupon granted earlier is stored on the trade as the order coupon.
            assertEquals("30.00", money(trade, "orderCouponAmount"));
        } finally {
            CateXmlConfig.getUserConfig().setValue("switch_wx_alia_combine", "false");
            TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        }
    }

    /**
     * A lost card is refused; a member's pay code scanned (2175) finds the member, whose
     * 50.00 are too little for 57.95 (9.5折 on the wallet); once cleared, a member found by phone gets the member price (金卡 9折:
     * 54.90) and pays from the wallet with the pay password, a wrong one refused.
     */
    @Test
    void aMemberGetsTheMemberPriceAndPaysFromTheWallet() throws Exception {
        // Server data is edited while holding server()'s lock, as every read in this class does.
        synchronized (server()) {
            // The pay password is stored as the MD5 digest of "6666" with a fixed suffix appended,
            // to match what is typed later.
            server().find("members", 4102).put("memberPayPwd", BrilezoUtilsMD5.getMD5Code("6666" + "MD5_KEY_PLACEHOLDER"));
            // A balance of 50.00 is below this member's discounted 57.95, which forces the
            // insufficient funds refusal.
            server().find("members", 4103).put("remainAmount", 50);
        }
        long id = order();
        // The lookup by phone is refused because this member's card is reported lost.
        findMember("13600136000"); // 赵六's card is lost
        waitFor("the refusal", () -> shows("该会员卡已被挂失，如果拾获，请您归还"));
        choose("member_wallet");
        // Scanning a member's pay code attaches that member to the order before wallet payment.
        scan(ScanCodeMemberPayController.class, "88001"); // 王五's pay code
        // 61.00 at 9.5折 is 57.95 (61 × 0.95), which the cashier accepts before the balance check.
        answer("该会员享受9.5折优惠，应付金额为57.95元，是否继续支付？", ButtonType.OK);
        waitFor("the refusal", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds")));
        // The refused payment leaves the member attached to the checkout.
        assertEquals("王五", text("lbMemberName"));
        // Queued with runLater so answer() can accept the warning that clearing the member raises.
        Platform.runLater(() -> BrilezoController.<CheckoutController>getController(CheckoutController.class).onReMember());
        answer("确定则会清除之前的会员数据,包括会员优惠！是否继续进行？", ButtonType.OK);
        // Clearing the member sets memberId back to 0 on the server, and with it the discount.
        waitFor("the member cleared", () -> server().find("orders", id).getLongValue("memberId") == 0);
        assertEquals("61.00", due());

        findMember("13900139000");
        waitFor("the member price", () -> due().equals("54.90"));
        // Balance is read before paying so the deduction can be checked exactly.
        BigDecimal before = balance(4102);
        choose("member_wallet");
        MemberPayController wallet = BrilezoController.getController(MemberPayController.class);
        act(() -> {
            ((BrilezoLabelField) dialogNode(wallet, "lfInputPassWord")).getTextField().setText("1234");
            // The first password typed is wrong and must be refused without paying.
            wallet.onConfirm();
        });
        waitFor("the refusal", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("dialog_pay_pwd_error")));
        act(() -> {
            ((BrilezoLabelField) dialogNode(wallet, "lfInputPassWord")).getTextField().setText("6666");
            // The password matching the stored digest completes the wallet payment.
            wallet.onConfirm();
        });
        JSONObject trade = paid(id);
        assertEquals(List.of("member_wallet 54.90"), lines(trade));
        assertEquals(4102, trade.getLongValue("memberId"));
        // The wallet loses exactly the 54.90 paid, that is 61.00 at 9折 (61 × 0.9).
        assertEquals(before.subtract(new BigDecimal("54.90")), balance(4102));
    }

    /** Credit charged to a debtor added on the spot (a phone already used is refused) and edited there. */
    @Test
    void creditIsChargedToADebtorAddedAndEditedOnTheSpot() throws Exception {
        long id = order();
        // Choosing credit opens the debtor dialog driven below.
        choose("credit");
        FindDebtorController debtors = BrilezoController.getController(FindDebtorController.class);
        act(() -> {
            ((ToggleButton) dialogNode(debtors, "tbAdd")).setSelected(true);
            ((BrilezoLabelField) dialogNode(debtors, "lfName")).getTextField().setText("吴先生");
            ((BrilezoLabelField) dialogNode(debtors, "lfPhone")).getTextField().setText("13811112222");
            debtors.onFindOrSave();
        });
        // This phone belongs to an existing debtor on the server, so the save is refused.
        waitFor("the refusal", () -> shows("电话号码已经存在"));
        act(() -> {
            ((BrilezoLabelField) dialogNode(debtors, "lfPhone")).getTextField().setText("13655556666");
            debtors.onFindOrSave();
        });
        // The first cell in the debtor list is taken to be the one just added.
        CreditUserCellChooseController added = cell(FindDebtorController.class, CreditUserCellChooseController.class);
        // The new debtor's id is read from the server by its unique phone.
        long debtor = server().select("creditUsers", u -> u.getString("cellphone").equals("13655556666")).get(0).getLongValue("id");
        act(() -> {
            // Editing goes through the cell's own edit action and the update dialog it opens.
            added.onEdit();
            UpdateCreditUserController edit = BrilezoController.getController(UpdateCreditUserController.class);
            ((TextField) dialogNode(edit, "tfName")).setText("吴总");
            edit.onSure();
        });
        // The new name must reach the server before the debtor is charged.
        waitFor("the edited debtor", () -> server().find("creditUsers", debtor).getString("username").equals("吴总"));
        act(() -> {
            @SuppressWarnings("unchecked")
            ListView<Object> list = (ListView<Object>) dialogNode(debtors, "lvDebtor");
            // The first row is selected so onSure has a debtor to charge.
            list.getSelectionModel().select(0);
            debtors.onSure();
        });
        JSONObject trade = paid(id);
        assertEquals(List.of("credit 61.00"), lines(trade));
        // The whole 61.00 goes on the debtor's running credit amount.
        assertEquals("61.00", money(server().find("creditUsers", debtor), "creditPayAmount"));
        // Exactly one credit record must tie this debtor to this trade.
        assertEquals(1, server().select("creditRecords", r -> r.getLongValue("creditUserId") == debtor && r.getLongValue("tradeId") == trade.getLongValue("id")).size());
    }

    /** The whole order is free once a reason is chosen. */
    @Test
    void theWholeOrderIsFreeWithAReason() throws Exception {
        long id = order();
        choose("free");
        CheckoutOrderFreeController free = BrilezoController.getController(CheckoutOrderFreeController.class);
        act(() -> {
            // With no reason selected, confirming must be refused.
            free.setSelectedDictReason(null);
            free.onConfirm();
        });
        waitFor("the refusal", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("tips_choose_free_reason")));
        act(() -> {
            ((ToggleButton) ((FlowPane) dialogNode(free, "flowContent")).getChildren().get(0)).setSelected(true);
            free.onConfirm();
        });
        JSONObject trade = paid(id);
        assertEquals(List.of("free 61.00"), lines(trade));
        // A free order records its 61.00 as a free pay line while the payable amount drops to
        // 0.00.
        assertEquals("0.00", money(trade, "payableAmount"));
        assertEquals("老板请客", trade.getString("reason"));
    }

    /**
     * Coupon cards are verified once: the 9折 card lowers the price, the gift card adds its
     * product as a gift, and a card verified before shows it and cannot be used again.
     */
    @Test
    void couponCardsAreVerifiedOnceAndApplied() throws Exception {
        // This printer captures the receipt checked at the end and is closed there.
        TestPrinter printer = new TestPrinter().asMainPrinter();
        long id = order();
        verify("9001002");
        VerifyCouponsController card = BrilezoController.getController(VerifyCouponsController.class);
        // Queued with runLater so answer() can accept the warning that verification cannot be
        // undone.
        Platform.runLater(card::onConfirm);
        answer("该卡券一经核销，无法撤回！", ButtonType.OK);
        // The server stores card 7102 with couponStatus 2 once it is used.
        waitFor("the card used", () -> server().find("couponCards", 7102).getIntValue("couponStatus") == 2);
        // The 9折 card makes 61.00 into 54.90 (61 × 0.9).
        waitFor("the card's price", () -> due().equals("54.90"));
        // The card's rate is kept on the order itself as part of couponCardInfo.
        waitFor("the card kept on the order", () -> server().find("orders", id).getString("couponCardInfo").contains("0.9"));

        // Querying the same code again must show it as already used and hide the confirm button.
        verify("9001002");
        assertEquals("已核销", text(card, "lbVerifyStatus"));
        assertFalse(fx(() -> dialogNode(card, "buttonConfirm").isVisible()));
        act(() -> card.onCancel());

        verify("9001003");
        CouponProductCellController product = cell(VerifyCouponsController.class, CouponProductCellController.class);
        // Clicking the product cell picks it as the card's gift before confirming.
        act(() -> Event.fireEvent(root(product), click()));
        Platform.runLater(card::onConfirm);
        answer("该卡券一经核销，无法撤回！", ButtonType.OK);
        // The gift is added as a single order detail whose couponType is 2.
        waitFor("the gift", () -> server().select("orderDetails", d -> d.getLongValue("orderId") == id && d.getIntValue("couponType") == 2).size() == 1);
        waitFor("the gift listed", () -> {
            // fx can throw while the list is being rebuilt; such a failure counts as not yet, so
            // waitFor keeps polling.
            try {
                // Three rows are expected: the two ordered products plus the gift.
                return fx(() -> ((ListView<?>) node("listViewProduct")).getItems().size()) == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // The exact amount due is tendered, so no change is given.
        tender("54.90");
        assertEquals(List.of("cash 54.90"), lines(pay(id)));
        // the gift is charged nothing: the receipt's total less its privileges is what is due
        waitFor("the receipt", () -> printer.printed().contains("应收：54.90"));
        // The receipt total 61.00 less 6.10 of privileges (10% of 61.00) gives the 54.90 due.
        assertTrue(printer.printed().contains("合计：61.00") && printer.printed().contains("优惠：6.10"), printer.printed());
        printer.close();
    }

    /** A card limited to stores 11 and 12 cannot be used at this store (id 1). */
    @Test
    void aCouponCardLimitedToOtherStoresCannotBeUsedHere() throws Exception {
        synchronized (server()) {
            // Limits card 7101 to stores 11 and 12, so this store may not use it.
            server().find("couponCards", 7101).put("limitSubbranch", "11,12");
        }
        try {
            order();
            verify("9001001");
            VerifyCouponsController card = BrilezoController.getController(VerifyCouponsController.class);
            assertEquals("门店不适用 不可使用", text(card, "lbVerifyAble"));
            // A card that cannot be used here offers no confirm button.
            assertFalse(fx(() -> dialogNode(card, "buttonConfirm").isVisible()));
            act(() -> card.onCancel());
        } finally {
            synchronized (server()) {
                // The limit is cleared in finally so later use of card 7101 is unaffected by this
                // test.
                server().find("couponCards", 7101).put("limitSubbranch", "");
            }
        }
    }

    /** An order discount and coupon, then round-off, make the amount paid. */
    @Test
    void anOrderDiscountCouponAndRoundOffLowerTheAmount() throws Exception {
        long id = order();
        act(() -> {
            BrilezoController.<CheckoutController>getController(CheckoutController.class).onConponDiscount();
            CheckoutDiscountCouponController dialog = BrilezoController.getController(CheckoutDiscountCouponController.class);
            ((TextField) dialogNode(dialog, "lfCoupon")).setText("5");
            ((TextField) dialogNode(dialog, "lfDiscount")).setText("90");
            dialog.onSure();
        });
        assertEquals("49.90", due()); // 61.00 - 6.10 - 5.00
        // Round-off drops the 0.90 below whole units, making 49.90 into 49.00.
        act(() -> BrilezoController.<CheckoutController>getController(CheckoutController.class).onMoLing());
        assertEquals("49.00", due());
        tender("49");
        JSONObject trade = pay(id);
        assertEquals("6.10", money(trade, "orderDiscountAmount"));
        assertEquals("5.00", money(trade, "orderCouponAmount"));
        // The 0.90 removed by round-off is stored as the order's zero amount.
        assertEquals("0.90", money(trade, "orderZeroAmount"));
    }

    /**
     * The table and guest count are changed at checkout (24009), an emptied count kept, and the
     * remark goes with the checkout.
     */
    @Test
    void theTableGuestsAndRemarkAreChangedAtCheckout() throws Exception {
        long id = order();
        // Table A04 is stored on the server with tableId 104, and the guest count becomes 4.
        editTableAndGuests("A04", "4");
        waitFor("the new table", () -> server().find("orders", id).getLongValue("tableId") == 104);
        assertEquals(4, server().find("orders", id).getIntValue("peopleCount"));
        waitFor("the table shown", () -> text("labelTableName").contains("A04"));
        // An empty guest count keeps the previous 4 while the table still moves.
        editTableAndGuests("A05", "");
        waitFor("the next table", () -> server().find("orders", id).getLongValue("tableId") == 105);
        assertEquals(4, server().find("orders", id).getIntValue("peopleCount"));
        waitFor("the table shown", () -> text("labelTableName").contains("A05"));
        act(() -> {
            // The remark is set through its dialog before paying and must be saved with the
            // checkout.
            BrilezoController.<CheckoutController>getController(CheckoutController.class).onRemark();
            CheckoutRemarkController remark = BrilezoController.getController(CheckoutRemarkController.class);
            ((TextArea) dialogNode(remark, "taRemark")).setText("少放辣");
            remark.onSure();
        });
        tender("61");
        pay(id);
        // The remark reaches the server only through the checkout that was just paid.
        assertEquals("少放辣", server().find("orders", id).getString("remark"));
    }

    /**
     * A reversed order is checked out again: what was paid stays, the lower amount (an 11.00
     * coupon) is paid back in the refund method chosen, and the reversed trade is replaced.
     */
    @Test
    void aReversedOrderIsCheckedOutAgainWithTheDifferenceRefunded() throws Exception {
        // This printer captures the refund receipt and is closed at the end.
        TestPrinter printer = new TestPrinter().asMainPrinter();
        long id = order();
        tender("61");
        // The first trade's id is kept to check it is replaced and linked later.
        long first = pay(id).getLongValue("id");
        ActionReCheck reverse = new ActionReCheck();
        reverse.setReCheck(true);
        reverse.setOrderId(id);
        // Message 2154 with reCheck set reverses the paid order.
        send(2154, reverse);
        // The terminal must mark its copy of the order as reversed before the checkout is
        // reopened.
        waitFor("the reversed order", () -> csm().getOrderInfoDataHashMap().get(id).getIsReCheckout() == 1);
        act(() -> {
            // The reversed order is made the only current order, with the refresh flag set, before
            // the checkout pane is loaded.
            csm().getCurOrderInfoDatas().clear();
            csm().getCurOrderInfoDatas().add(csm().getOrderInfoDataHashMap().get(id));
            csm().setNeedRefreshCheckout(true);
            CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
        });
        // The earlier trade's pay lines must be loaded, or the paid amount would not be shown yet.
        waitFor("the earlier trade's pay lines", () -> csm().getOrderTradeDataHashMap().get(first).getTradeDetailList() != null);
        assertEquals("已付：61.00", text("labelPaidAmount"));
        act(() -> {
            BrilezoController.<CheckoutController>getController(CheckoutController.class).onConponDiscount();
            CheckoutDiscountCouponController dialog = BrilezoController.getController(CheckoutDiscountCouponController.class);
            ((TextField) dialogNode(dialog, "lfCoupon")).setText("11");
            dialog.onSure();
        });
        // The press follows one paced earlier in this test, so it waits out the throttle.
        pace();
        act(() -> {
            ((Button) node("btnCheckout")).fire();
            BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).onConfirm();
            // Confirming the refund method dialog as it opens takes cash.
            BrilezoController.<ChooseRefundMethod>getController(ChooseRefundMethod.class).onConfirm(); // cash
        });
        // A new trade id on the order means the reversal was replaced.
        waitFor("the new trade", () -> server().find("orders", id).getLongValue("tradeId") != first);
        JSONObject trade = server().find("trades", server().find("orders", id).getLongValue("tradeId"));
        assertEquals(first, trade.getLongValue("oldTradeId"));
        // The replaced first trade is stored with tradeStatus 4.
        assertEquals(4, server().find("trades", first).getIntValue("tradeStatus"));
        // The new trade carries the earlier 61.00 cash and an 11.00 cash refund line (cashType 4),
        // leaving 50.00.
        assertEquals(List.of("cash 61.00", "cash 11.00 refund"), lines(trade));
        assertEquals("50.00", money(trade, "payableAmount"));
        waitFor("the receipt", () -> printer.printed().contains("应收：50.00"));
        // The receipt prints the refund as a negative cash refund line.
        assertTrue(printer.printed().contains("现金退款：-11.00"), printer.printed());
        printer.close();
    }

    /** The second checkout screen (self-pickup) shows a pickup order opened as its details screen does, and checks it out in cash. */
    @Test
    void theNewCheckoutScreenChecksOutAPickupOrder() throws Exception {
        long id;
        synchronized (server()) {
            // The order is built on the server and pushed to the terminal, not sent as an ordering
            // message.
            OrderStore store = new OrderStore(server());
            JSONObject staff = server().find("staff", 1);
            // A self-pickup order taken by staff 1.
            JSONObject order = store.newOrder("selfTake", staff, null);
            ArrayList<JSONObject> lines = new ArrayList<>();
            // Two of product 311 are made into a detail on the terminal and turned into JSON with
            // fastjson for the server.
            lines.add((JSONObject) JSON.toJSON(CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderDetailDataByProduct(csm().getProductDataHashMap().get(311L), "selfTake", 2)));
            store.addDetails(order, lines, staff);
            // Pushing the order is what makes it appear in the terminal's order map, which is
            // awaited next.
            store.pushOrders(order);
            id = order.getLongValue("id");
        }
        waitFor("the pickup order", () -> csm().getOrderInfoDataHashMap().containsKey(id));
        act(() -> {
            csm().getCurOrderInfoDatas().clear();
            csm().getCurOrderInfoDatas().add(csm().getOrderInfoDataHashMap().get(id));
            csm().setNeedRefreshCheckout(true);
            // The pickup order opens in the second checkout screen rather than the standard one.
            CateAppManager.getInstance().initRootPaneByFxmlName(OrderCheckoutNewController.PANE_NAME);
        });
        waitForRoot(OrderCheckoutNewController.class);
        assertEquals("自取", text("labelTableName"));
        // Two of product 311 total 36.00.
        assertEquals("合计：36.00", text("labelAllAmount"));
        // Paces the commit press, which may come soon after the previous test's presses.
        pace();
        act(() -> {
            ((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText("50");
            ((Button) node("btnCommit")).fire();
            BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).onConfirm();
        });
        JSONObject trade = paid(id);
        assertEquals(List.of("cash 36.00"), lines(trade));
        assertEquals("14.00", money(trade, "changeAmount"));
        // The trade keeps the order's selfTake module key.
        assertEquals("selfTake", trade.getString("moduleKey"));
    }

    /** Picks this table of the first floor and this guest count in the order's info dialog and confirms. */
    private static void editTableAndGuests(String table, String guests) throws Exception {
        act(() -> {
            // Clicking the order info grid opens the table and guest dialog used below.
            Event.fireEvent(node("gridPaneOrderInfo"), click());
            CheckoutOrderInfoController info = BrilezoController.getController(CheckoutOrderInfoController.class);
            @SuppressWarnings("unchecked")
            ListView<SubbranchFloorData> floors = (ListView<SubbranchFloorData>) dialogNode(info, "listViewFloor");
            // Floor 11 is selected if listed; otherwise the selection stays as it was.
            floors.getItems().stream().filter(f -> f.getId() == 11).findFirst().ifPresent(floors.getSelectionModel()::select);
            ((FlowPane) dialogNode(info, "flowContent")).getChildren().stream().filter(t -> ((ToggleButton) t).getText().equals(table))
                    .findFirst().ifPresent(t -> ((ToggleButton) t).setSelected(true));
            ((BrilezoLabelField) dialogNode(info, "lfPeopleCount")).getTextField().setText(guests);
            info.onConfirm();
        });
    }

    /** Takes 宫保鸡丁 x2 and 可乐 x1 as the ordering screen sends them; returns the order's id once its checkout shows. */
    private static long order() throws Exception {
        ArrayList<OrderDetailData> lines = new ArrayList<>();
        // Each row is a product id and a quantity.
        for (Object[] dish : new Object[][] {{302L, 2}, {312L, 1}}) {
            ProductData product = csm().getProductDataHashMap().get((Long) dish[0]);
            // Lines are built as eatIn details from the terminal's product data.
            lines.add(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(product, "eatIn", (Integer) dish[1]));
        }
        // The terminal returns to the main pane first, so the checkout awaited below is the one
        // this order opens.
        act(() -> CateAppManager.getInstance().go2MainPane());
        ActionOrderDish submit = new ActionOrderDish();
        submit.setOrderDetailDataList(lines);
        submit.setIp("");
        // The 2118 answer is what opens the checkout for this order.
        send(2118, submit);
        waitForRoot(CheckoutController.class);
        // The current order must be unpaid and already known to the terminal before its id is
        // used.
        waitFor("the order's checkout", () -> csm().getCurOrderInfoDatas().get(0).getTradeId() == 0
                && csm().getOrderInfoDataHashMap().containsKey(csm().getCurOrderInfoDatas().get(0).getId()));
        long id = csm().getCurOrderInfoDatas().get(0).getId();
        // The checkout must show the full 61.00 before a test changes anything.
        waitFor("61.00 due", () -> due().equals("61.00"));
        return id;
    }

    /**
     * Confirms the checkout (tender typed before) and returns the order's trade once stored. The
     * checkout button takes one press in 3 seconds, its confirmation one in 5.
     */
    private static JSONObject pay(long id) throws Exception {
        pace();
        act(() -> {
            ((Button) node("btnCheckout")).fire();
            BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).onConfirm();
        });
        // Waits for the server to store the trade and returns it.
        return paid(id);
    }

    private static void pace() throws InterruptedException {
        // Sleeps until 5100 ms after the last paced press, covering the 5-second confirmation
        // limit with 100 ms to spare: a press at 1000 with now at 3000 sleeps 3100.
        Thread.sleep(Math.max(0, lastPay + 5100 - System.currentTimeMillis()));
        // Records the time after sleeping, so the next press is measured from this one.
        lastPay = System.currentTimeMillis();
    }

    private static JSONObject paid(long id) throws InterruptedException {
        // A non-zero tradeId means the server has stored the trade.
        waitFor("the order paid", () -> server().find("orders", id).getLongValue("tradeId") != 0);
        synchronized (server()) {
            // The order is read again under the lock to fetch the trade its tradeId now names.
            return server().find("trades", server().find("orders", id).getLongValue("tradeId"));
        }
    }

    /** The trade's pay lines as "payType amount", a refund line marked. */
    private static List<String> lines(JSONObject trade) {
        List<String> lines = new ArrayList<>();
        synchronized (server()) {
            // Selects every pay line whose tradeId matches the trade.
            for (JSONObject line : server().select("tradeDetails", d -> d.getLongValue("tradeId") == trade.getLongValue("id"))) {
                // Builds entries like "cash 11.00 refund"; cashType 4 marks a refund line, and
                // money gives the amount with two decimals.
                lines.add(line.getString("payType") + " " + money(line, "amount") + (line.getIntValue("cashType") == 4 ? " refund" : ""));
            }
        }
        return lines;
    }

    /** Clicks the pay model cell of this pay type. */
    private static void choose(String payType) throws Exception {
        act(() -> {
            // Each pay model cell keeps its CheckoutPaymentController as user data, which gives
            // its pay type.
            for (Node cell : ((FlowPane) node("flowPanePayment")).getChildren()) {
                if (((CheckoutPaymentController) cell.getUserData()).getItem().getPayType().equals(payType)) {
                    Event.fireEvent(cell, click());
                    // Only the first matching cell is clicked, and the lambda stops there.
                    return;
                }
            }
            // An unknown pay type fails the test instead of doing nothing.
            throw new AssertionError("no pay model " + payType);
        });
    }

    private static void tender(String amount) throws Exception {
        // Typing into the payment field is the tender; nothing is confirmed until pay() or a
        // button press.
        act(() -> payment().setText(amount));
    }

    private static TextField payment() throws Exception {
        return ((LabelTextFieldLabelPane) node("lfPayment")).getTextField();
    }

    /** The amount due as the checkout shows it, from its pattern "应付：¥%s". */
    private static String due() {
        // Strips the label's prefix; if the label does not start with it, the whole text comes
        // back and comparisons fail.
        return text("labelPayableAmount").replace("应付：¥", "");
    }

    private static void findMember(String phone) throws Exception {
        act(() -> {
            ((ToggleButton) node("tbMemberPhone")).setSelected(true);
            ((TextField) node("lfMemberNum")).setText(phone);
            BrilezoController.<CheckoutController>getController(CheckoutController.class).onMemberQuery();
        });
    }

    /** Opens the coupon card dialog and types the card's code. */
    private static void verify(String code) throws Exception {
        act(() -> {
            BrilezoController.<CheckoutController>getController(CheckoutController.class).onVerifyCoupon();
            ScanCodeFindCardController find = BrilezoController.getController(ScanCodeFindCardController.class);
            ((ToggleButton) dialogNode(find, "tgbInput")).setSelected(true);
            ((TextField) dialogNode(find, "lfCouponCode")).setText(code);
            find.onQuery();
        });
        // Returns only once the verification dialog shows the card.
        waitFor("the card", () -> showing(VerifyCouponsController.class));
    }

    /** Types the code into the open dialog as a scanner does (characters, then Enter). */
    private static void scan(Class<? extends BrilezoDialogController> dialog, String code) throws Exception {
        waitFor("the scan dialog", () -> showing(dialog));
        Thread.sleep(2100); // the dialogs take one scan in two seconds
        act(() -> {
            Scene scene = dialog(dialog).getBrilezoDialog().getScene();
            // A carriage return after the code acts as the scanner's Enter.
            for (char c : (code + "\r").toCharArray()) {
                // Each character goes as a KEY_TYPED event to the dialog scene's root.
                Event.fireEvent(scene.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    /** The controller of the first list or flow cell of the dialog showing this cell controller. */
    private static <C> C cell(Class<? extends BrilezoDialogController> dialog, Class<C> cell) throws Exception {
        // Waits until the cell exists, then looks it up once more to return it.
        waitFor("the " + cell.getSimpleName(), () -> find(dialog, cell).isPresent());
        return find(dialog, cell).get();
    }

    private static <C> Optional<C> find(Class<? extends BrilezoDialogController> dialog, Class<C> cell) {
        try {
            // lookupAll("*") walks every node of the dialog's scene; the first user data of the
            // wanted cell class is returned.
            return fx(() -> dialog(dialog).getBrilezoDialog().getScene().getRoot()
                    .lookupAll("*").stream().map(Node::getUserData).filter(cell::isInstance).map(cell::cast).findFirst());
        } catch (Exception e) {
            // Any failure, such as a dialog not yet built, yields empty so the caller keeps
            // polling.
            return Optional.empty();
        }
    }

    /** The cell node of this flow cell controller in the coupon dialog. */
    private static Node root(CouponProductCellController product) {
        // Matches the node whose user data is this very controller; none found throws from
        // orElseThrow.
        return dialog(VerifyCouponsController.class).getBrilezoDialog().getScene().getRoot().lookupAll("*").stream()
                .filter(n -> n.getUserData() == product).findFirst().orElseThrow();
    }

    private static boolean showing(Class<? extends BrilezoDialogController> dialog) {
        try {
            // False while the controller is not yet registered or its dialog is hidden.
            return fx(() -> BrilezoController.getController(dialog) != null
                    && dialog(dialog).getBrilezoDialog().isShowing());
        } catch (Exception e) {
            // A failed lookup counts as not showing, so waitFor keeps polling.
            return false;
        }
    }

    /** Enters the account's password in the open permission dialog (either kind) and confirms. */
    private static void grant(String account, String password) throws Exception {
        act(() -> {
            // Prefers the checkout permission dialog when it is showing, otherwise the general
            // permission dialog.
            BrilezoDialogController check = dialog(showing(PermissionVerificationByCheckoutController.class)
                    ? PermissionVerificationByCheckoutController.class : PermissionVerificationController.class);
            @SuppressWarnings("unchecked")
            ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
            // The account is selected by its login name; if none matches, the selection is left
            // unchanged.
            accounts.getItems().stream().filter(s -> s.getAccount().equals(account)).findFirst().ifPresent(accounts.getSelectionModel()::select);
            ((PasswordField) dialogNode(check, "pwdField")).setText(password);
            // Called by reflection, as check is typed only as BrilezoDialogController; getMethod
            // finds the public onConfirm or throws.
            check.getClass().getMethod("onConfirm").invoke(check);
        });
    }

    /** A member's wallet balance on the server. */
    private static BigDecimal balance(long member) {
        synchronized (server()) {
            // Read under the server lock, like every other server read in this class.
            return server().find("members", member).getBigDecimal("remainAmount");
        }
    }
}
