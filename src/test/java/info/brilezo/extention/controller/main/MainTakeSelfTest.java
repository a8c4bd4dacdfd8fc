/*
 * Drives the self-pickup screen of the running terminal end to end, through its JavaFX UI and
 * through the server's order, trade and trade-detail records. Each test seeds orders with
 * pickupOrder, opens the screen with openTakeSelf, chooses a list with show, acts on a listed
 * order with press or pick, and then waits for the server record or a toast. Every server access
 * in the class locks on server(), and every UI read or write goes through act, fx or onFx so that
 * it runs on the FX thread. The class setup logs in an admin on duty and routes the first printer
 * to a TestPrinter whose printed text the tests search. Tests don't reset the UI, so a toggle,
 * date or filter left by one test is still in place when the next one starts.
 */
package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.answer;
import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.lookup;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.onFx;
import static info.brilezo.extention.TerminalHarness.order;
import static info.brilezo.extention.TerminalHarness.rootController;
import static info.brilezo.extention.TerminalHarness.send;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.settled;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.text;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.TerminalHarness.TestPrinter;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.controller.dialog.DateTimePickerController;
import info.brilezo.extention.controller.dialog.InputTakeselfInfoController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.TakeselfFoundTheOrderController;
import info.brilezo.extention.controller.dialog.TakeselfRefundMethodsController;
import info.brilezo.extention.controller.dialog.TakeselfScanFoundOrderController;
import info.brilezo.extention.controller.dialog.TakeselfTimeBucketController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.flowcell.TakeselfOrderCellController;
import info.brilezo.extention.controller.main.child.TakeselfFastFoundOrderController;
import info.brilezo.extention.controller.main.child.TakeselfOrderDetailsController;
import info.brilezo.extention.controller.order.TakeselfOrderController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.extention.view.TimePane;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.standin.OrderStore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The self-pickup screen as admin on duty: orders listed, taken at the counter, accepted, printed,
 * checked out (again), picked up, refused, cancelled with a refund, found by their pickup code,
 * extended and quick-found by pickup time. The online orders arrive on the stand-in as the online
 * shop would send them; the server prints on the test's network printer (the branch's first).
 */
class MainTakeSelfTest {

    /**
     * ISO yyyy-MM-dd text, fixed once at class load; bookingTime strings are matched against it by
     * prefix and by lexical order, and that order follows date order because the format is
     * zero-padded.
     */
    private static final String TODAY = LocalDate.now().toString();
    /**
     * Receives the jobs the server sends to the first printer once its ip is swapped; printed() is
     * searched for "单号：" followed by an order or trade id.
     */
    private static TestPrinter printer;
    /**
     * Kept so that end can write the saved address back into this same record.
     */
    private static JSONObject firstPrinter;
    /**
     * The first printer's address before start, put back by end.
     */
    private static String printerIp;

    /**
     * The printer is opened before the swap so that its address exists; the swap is made under the
     * same server() lock that every other server access here takes.
     */
    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        printer = new TestPrinter();
        synchronized (server()) {
            // Only the first printer record is rerouted, so only jobs for that printer reach the
            // TestPrinter.
            firstPrinter = server().live("printers").get(0);
            printerIp = firstPrinter.getString("ip");
            firstPrinter.put("ip", printer.address());
        }
    }

    /**
     * Restores the address before closing the printer, then leaves the terminal on its home tab.
     */
    @AfterAll
    static void end() throws Exception {
        synchronized (server()) {
            firstPrinter.put("ip", printerIp);
        }
        printer.close();
        // openTakeSelf first puts the main pane back as root when a test ended on another screen,
        // such as a checkout, so that the main_home node can be found.
        openTakeSelf();
        act(() -> {
            ((ToggleButton) node("main_home")).setSelected(true);
        });
    }

    /** Today's orders by pickup day and status, the undealt ones (picked up before today), another day's. */
    @Test
    void ordersAreListedByPickupDayStatusAndUndealt() throws Exception {
        openTakeSelf();
        show("tbTodayOrder");
        // Expected count: selfTake orders whose bookingTime starts with today's date; the wait
        // needs both the list size and the today label to agree with it.
        long today = count(o -> String.valueOf(o.get("bookingTime")).startsWith(TODAY));
        waitFor("today's orders", () -> listed().size() == today && text("lbTodayOrder").equals(String.valueOf(today)));
        // Only the result of index 5 is checked: every listed order has deliverStatus 2, and the
        // selected order is one of those listed.
        act(() -> {
            ((ComboBox<?>) node("cbOrderStatus")).getSelectionModel().select(5);
        });
        assertFalse(listed().isEmpty());
        assertTrue(listed().stream().allMatch(o -> o.getDeliverStatus() == 2));
        assertTrue(listed().contains(fx(() -> main().getSelectionModel().getSelectedItem())), "the order shown is one listed");
        // Put back to index 0 because the combo selection carries over into the lists of later
        // tests.
        act(() -> {
            ((ComboBox<?>) node("cbOrderStatus")).getSelectionModel().select(0);
        });
        show("tbUndealOrder");
        // Undealt: booked before today, by lexical compare. orderFrom 1 counts at deliverStatus
        // 0–2, orderFrom 2 only at exactly 2, and any other orderFrom is not counted; a from-2
        // order from yesterday at status 1 is left out.
        long undealt = count(o -> String.valueOf(o.get("bookingTime")).compareTo(TODAY) < 0 && (o.getIntValue("orderFrom") == 1
                ? o.getIntValue("deliverStatus") <= 2 : o.getIntValue("orderFrom") == 2 && o.getIntValue("deliverStatus") == 2));
        // Also requires one seeded order id, so the wait can't pass just because both the expected
        // count and the list are empty.
        waitFor("the undealt orders", () -> listed().size() == undealt && listed().stream().anyMatch(o -> o.getId() == 1005710015000000105L));
        assertEquals(String.valueOf(undealt), text("lbUndealOrder"));
        // A date picked 30 days ahead reloads the list by itself. The list is left on that day,
        // which the next test's waitListed deals with.
        act(() -> {
            ((DatePicker) node("datePickerOrder")).setValue(LocalDate.now().plusDays(30));
        });
        waitFor("no orders that day", () -> listed().isEmpty());
    }

    /** A counter order for tomorrow with its customer changed on the ordering screen; the list goes to its day. */
    @Test
    void aCounterOrderIsTakenForItsPickupDay() throws Exception {
        openTakeSelf();
        // Used both to type the pickup time and to check the stored bookingTime and the date
        // picker.
        String tomorrow = LocalDate.now().plusDays(1).toString();
        act(() -> {
            // onOrder opens the customer dialog; confirming it empty must raise the
            // incomplete-information toast, whose text is read from the app's resource bundle
            // rather than written out.
            controller().onOrder();
        });
        InputTakeselfInfoController info = BrilezoController.getController(InputTakeselfInfoController.class);
        act(() -> {
            info.onConfirm();
        });
        waitFor("the missing name toast", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("tips_full_information_please")));
        // The time field takes "yyyy-MM-dd HH:mm"; the server stores it with ":00" appended, as
        // asserted below.
        act(() -> {
            field(info, "textFieldName").setText("林娜");
            field(info, "textFieldPhone").setText("13912345678");
            field(info, "textFieldTime").setText(tomorrow + " 12:30");
            info.onConfirm();
        });
        waitForRoot(TakeselfOrderController.class);
        // addDishes taps category toggles and dish cells as a user would, so the dish prices reach
        // the order the same way.
        addDishes("宫保鸡丁", "米饭");
        TakeselfOrderController order = BrilezoController.getController(TakeselfOrderController.class);
        // The name is changed after the dishes; the order is looked up below by the new name only,
        // so the change must reach the server.
        act(() -> {
            order.onChangInfo();
            field(info, "textFieldName").setText("林娜娜");
            info.onConfirm();
            order.onCommit();
        });
        waitForRoot(MainPaneController.class);
        JSONObject taken;
        // The last match is the newest order with that name; clone takes a copy that the wait
        // lambda below reads without the lock.
        synchronized (server()) {
            List<JSONObject> orders = server().select("orders", o -> "林娜娜".equals(o.getString("nickname")));
            taken = orders.get(orders.size() - 1).clone();
        }
        assertEquals(tomorrow + " 12:30:00", taken.getString("bookingTime"));
        assertEquals(2, taken.getIntValue("deliverStatus"));
        assertEquals(1, taken.getIntValue("payStatus"));
        assertEquals(csm().getWorkRecordDataId(), taken.getLongValue("workRecordId"));
        // compareTo, not equals, so a stored 30.00 matches 30 whatever its scale.
        assertEquals(0, taken.getBigDecimal("payableAmount").compareTo(new BigDecimal("30")));
        // After the commit, the main pane must switch to the date toggle on tomorrow and select
        // the new order.
        waitFor("the order shown on its day", () -> onFx(() -> main().getSelectionModel().getSelectedItem() != null
                && main().getSelectionModel().getSelectedItem().getId() == taken.getLongValue("id")
                && ((ToggleButton) node("tbDate")).isSelected() && ((DatePicker) node("datePickerOrder")).getValue().toString().equals(tomorrow)));
    }

    /** An online order is accepted onto this shift, its ticket printed and counted, and picked up; another is refused. */
    @Test
    void anOnlineOrderIsAcceptedPrintedAndPickedUpAnotherRefused() throws Exception {
        // Online (from 1), waiting (deliverStatus 1), paid by "wx" on work record 0, pushed to the
        // terminal.
        long id = pickupOrder(1, 1, "wx", 0, "11:10", true);
        openTakeSelf();
        show("tbSelfHelpOrder");
        // Accepting on the self-help list gives deliverStatus 2 and moves the trade from work
        // record 0 onto the current shift.
        press(id, "buttonTakeSelfLeft");
        settled(id, 2);
        assertEquals(csm().getWorkRecordDataId(), server().find("trades", order(id).getLongValue("tradeId")).getLongValue("workRecordId"));
        show("tbTodayOrder");
        // The right button prints the ticket; the wait needs the order id in the printed text and
        // printCount at 1.
        press(id, "buttonTakeSelfRight");
        waitFor("the ticket", () -> printer.printed().contains("单号：" + id) && order(id).getIntValue("printCount") == 1);
        // Pressing the left button again on the accepted order ends at deliverStatus 4 with
        // orderStatus 1.
        press(id, "buttonTakeSelfLeft");
        settled(id, 4);
        assertEquals(1, order(id).getIntValue("orderStatus"));

        long refused = pickupOrder(1, 1, "wx", 0, "11:20", true);
        show("tbSelfHelpOrder");
        waitListed(refused);
        // The click is queued with runLater rather than act, so that the test thread can go on to
        // answer the confirmation the click raises.
        Platform.runLater(() -> pick(refused, "buttonTakeSelfRight"));
        answer(CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx"), ButtonType.OK);
        // Refusing ends at deliverStatus 3, and the order's trade at tradeStatus 5.
        settled(refused, 3);
        assertEquals(5, server().find("trades", order(refused).getLongValue("tradeId")).getIntValue("tradeStatus"));
    }

    /**
     * An unpaid order is checked out in cash onto this shift (its receipt prints) and then
     * opens the checkout to be checked out again; one paid on another shift is not.
     */
    @Test
    void anOrderIsCheckedOutAndOpensForCheckingOutAgain() throws Exception {
        // A counter order, unpaid, on the current shift: pickup is refused until it is checked
        // out.
        long id = pickupOrder(2, 2, null, csm().getWorkRecordDataId(), "12:10", true);
        openTakeSelf();
        show("tbTodayOrder");
        press(id, "buttonTakeSelfLeft");
        waitFor("the unpaid toast", () -> shows("未结账不能进行取餐操作，请先结账。"));
        // No dialog is answered, yet the trade comes out as cash with income 40, the seeded dish
        // total, on the current shift.
        press(id, "buttonTakeSelfCenter");
        waitFor("the checkout", () -> order(id).getIntValue("payStatus") == 3);
        JSONObject trade = server().find("trades", order(id).getLongValue("tradeId"));
        assertEquals("cash", trade.getString("payTypeList"));
        assertEquals(csm().getWorkRecordDataId(), trade.getLongValue("workRecordId"));
        assertEquals(0, trade.getBigDecimal("incomeAmount").compareTo(new BigDecimal("40")));
        waitFor("the receipt", () -> printer.printed().contains("单号：" + trade.getString("id")));
        // Once the order is paid, the center button reads 重新结账; the node is checked for null
        // before it is cast.
        waitFor("checking out again offered", () -> onFx(() -> node("buttonTakeSelfCenter") != null
                && ((Button) node("buttonTakeSelfCenter")).getText().equals("重新结账")));
        press(id, "buttonTakeSelfCenter");
        waitForRoot(CheckoutController.class);
        // Waits 1.5 s and checks the root again, so a checkout screen that opened and closed at
        // once would fail.
        Thread.sleep(1500);
        assertTrue(rootController() instanceof CheckoutController, "the paid order stays open for checking out again");

        // Paid in cash on work record 1801 rather than on the current one; pressing the center
        // button must give the toast instead of a checkout.
        long other = pickupOrder(2, 2, "cash", 1801, "12:20", true);
        openTakeSelf();
        show("tbTodayOrder");
        press(other, "buttonTakeSelfCenter");
        waitFor("the other shift toast", () -> shows("不是当班订单，不能重新结账"));
    }

    /** A paid order is cancelled with eat_order_cancel and part of it refunded in cash; an unpaid one once confirmed. */
    @Test
    void ordersAreCancelledAPaidOneWithARefund() throws Exception {
        // Paid by "wx" on the current shift; the trade id is read before cancelling so that the
        // trade can be checked afterwards.
        long id = pickupOrder(2, 2, "wx", csm().getWorkRecordDataId(), "13:10", true);
        long tradeId = order(id).getLongValue("tradeId");
        openTakeSelf();
        show("tbTodayOrder");
        // Removing eat_order_cancel from the admin's account makes the cancel ask for
        // verification. String.replace drops every occurrence, and the finally block restores the
        // full list even when the dialog steps throw.
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        admin.setPermissionList(permissions.replace("eat_order_cancel", ""));
        try {
            press(id, "buttonCancel");
            PermissionVerificationController check = BrilezoController.getController(PermissionVerificationController.class);
            act(() -> {
                @SuppressWarnings("unchecked")
                ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
                // If no account is named admin, the select is skipped and the confirm runs with
                // whatever account is selected.
                accounts.getItems().stream().filter(s -> s.getAccount().equals("admin")).findFirst().ifPresent(accounts.getSelectionModel()::select);
                ((PasswordField) dialogNode(check, "pwdField")).setText("123456");
                check.onConfirm();
            });
        } finally {
            admin.setPermissionList(permissions);
        }
        TakeselfRefundMethodsController refund = BrilezoController.getController(TakeselfRefundMethodsController.class);
        TextField amount = ((TextFieldLabelPane) dialogNode(refund, "flAmount")).getTextField();
        // The refund dialog opens prefilled with the paid amount, 40.00.
        assertEquals("40.00", fx(amount::getText));
        act(() -> {
            amount.setText("");
            refund.onConfirm();
        });
        waitFor("the missing amount toast", () -> shows("请输入退款金额"));
        act(() -> {
            // The field itself empties on "-5", and the dialog stays open: no refund is sent, and
            // the toast asks for a value with two decimals.
            amount.setText("-5");
            refund.onConfirm();
        });
        assertEquals("", fx(amount::getText), "a negative amount is not taken");
        assertTrue(fx(() -> refund.getBrilezoDialog().isShowing()), "no refund of -5 is sent");
        waitFor("the two decimals toast", () -> shows("只能输入保留两位数的数值"));
        // Refunding 15 of 40 in cash: deliverStatus 5, orderStatus 3, trade income 40 − 15 = 25,
        // and exactly one cashType 4 detail with payType cash.
        act(() -> {
            amount.setText("15");
            ((ToggleButton) dialogNode(refund, "tbCashRefund")).setSelected(true);
            refund.onConfirm();
        });
        settled(id, 5);
        assertEquals(3, order(id).getIntValue("orderStatus"));
        JSONObject trade = server().find("trades", tradeId);
        assertEquals(0, trade.getBigDecimal("incomeAmount").compareTo(new BigDecimal("25")));
        List<JSONObject> refunds;
        synchronized (server()) {
            refunds = server().select("tradeDetails", d -> d.getLongValue("tradeId") == tradeId && d.getIntValue("cashType") == 4);
        }
        assertEquals(1, refunds.size());
        assertEquals("cash", refunds.get(0).getString("payType"));

        // Unpaid, so cancelling skips the refund dialog and asks only for a yes/no confirmation,
        // answered with the same runLater pattern.
        long unpaid = pickupOrder(2, 2, null, csm().getWorkRecordDataId(), "13:20", true);
        waitListed(unpaid);
        Platform.runLater(() -> pick(unpaid, "buttonCancel"));
        answer("是否取消订单?", ButtonType.OK);
        settled(unpaid, 5);
    }

    /**
     * A scanned pickup code of an order the terminal does not hold opens it; it is checked out,
     * its pickup moved to tomorrow, then picked up. A code that is no number is refused.
     */
    @Test
    void aScannedPickupCodeOpensItsOrder() throws Exception {
        // Not pushed, so the order exists only on the server; finding it by scan can't rely on the
        // terminal's order map.
        long id = pickupOrder(2, 2, null, 0, "14:10", false);
        openTakeSelf();
        act(() -> {
            controller().scanFound();
        });
        TakeselfScanFoundOrderController scan = BrilezoController.getController(TakeselfScanFoundOrderController.class);
        // Non-numeric text is refused with the rescan toast.
        scan(scan, "abc");
        waitFor("the bad code toast", () -> shows("扫码错误，请重扫!"));
        Thread.sleep(2100);
        scan(scan, String.valueOf(id));
        // getController can be null before the found dialog opens, hence the null check before
        // isShowing.
        waitFor("the order found", () -> onFx(() -> BrilezoController.getController(TakeselfFoundTheOrderController.class) != null
                && BrilezoController.<TakeselfFoundTheOrderController>getController(TakeselfFoundTheOrderController.class).getBrilezoDialog().isShowing()));
        TakeselfFoundTheOrderController found = BrilezoController.getController(TakeselfFoundTheOrderController.class);
        // The label shows the last seven digits of the id: for 1005710015000000105 it would read
        // 订单号：0000105.
        assertEquals("订单号：" + String.valueOf(id).substring(String.valueOf(id).length() - 7), fx(() -> ((Label) dialogNode(found, "labelOrderNumber")).getText()));
        act(() -> {
            found.onCheckOut();
        });
        // Both the server's payStatus 3 and the dialog's status label must change.
        waitFor("the checkout shown", () -> order(id).getIntValue("payStatus") == 3
                && "已收银".equals(onFx(() -> ((Label) dialogNode(found, "labelCheckOutStatus")).getText())));
        // The date picker opens on the current pickup; one press of the day's add moves it to
        // tomorrow.
        act(() -> {
            found.onExtension();
            TimePane day = (TimePane) dialogNode(BrilezoController.getController(DateTimePickerController.class), "timePnaeDay");
            day.getAdd().fire();
            BrilezoController.<DateTimePickerController>getController(DateTimePickerController.class).onSure();
        });
        waitFor("the pickup moved", () -> order(id).getString("bookingTime").startsWith(LocalDate.now().plusDays(1).toString()));
        act(() -> {
            // Confirming the pickup gives deliverStatus 4 and closes the dialog.
            found.onConfirmTake();
        });
        settled(id, 4);
        assertFalse(fx(() -> found.getBrilezoDialog().isShowing()));
    }

    /**
     * An accepted order's pickup is moved to tomorrow, its year typed whole before; a waiting one
     * can't be.
     */
    @Test
    void anAcceptedOrdersPickupIsExtended() throws Exception {
        // A waiting online order, refused for extension, and an accepted counter order that is
        // extended.
        long waiting = pickupOrder(1, 1, "wx", 0, "15:10", true);
        long id = pickupOrder(2, 2, null, csm().getWorkRecordDataId(), "15:20", true);
        openTakeSelf();
        show("tbSelfHelpOrder");
        press(waiting, "buttonExtension");
        waitFor("the refusal toast", () -> shows("该订单不能进行延期操作"));
        show("tbTodayOrder");
        press(id, "buttonExtension");
        DateTimePickerController picker = BrilezoController.getController(DateTimePickerController.class);
        // The year field is selected whole, then typed digit by digit, so the first digit replaces
        // the old year and the rest append. The assertion checks that the full next year was
        // taken; minus then brings it back to this year, so only the day's add moves the pickup,
        // to tomorrow.
        String nextYear = String.valueOf(LocalDate.now().getYear() + 1);
        act(() -> {
            TimePane year = (TimePane) dialogNode(picker, "timePnaeYear");
            year.getTextField().selectAll();
            for (char digit : nextYear.toCharArray()) {
                year.getTextField().replaceSelection(String.valueOf(digit));
            }
            assertEquals(nextYear, year.getTextField().getText());
            year.getMinus().fire();
            ((TimePane) dialogNode(picker, "timePnaeDay")).getAdd().fire();
            picker.onSure();
        });
        waitFor("the pickup moved", () -> order(id).getString("bookingTime").startsWith(LocalDate.now().plusDays(1).toString()));
        // The refused extension left the waiting order at deliverStatus 1.
        assertEquals(1, order(waiting).getIntValue("deliverStatus"));
    }

    /**
     * The quick search by pickup time slot and paid status; an order's details, its split
     * ticket and receipt printed, and the new checkout screen to check it out again.
     */
    @Test
    void ordersAreQuickFoundByTimeSlotAndCheckedOutAgain() throws Exception {
        // Three orders on the current shift: paid at 16:40, unpaid at 16:50, paid at 17:40.
        long paid = pickupOrder(2, 2, "cash", csm().getWorkRecordDataId(), "16:40", true);
        long unpaid = pickupOrder(2, 2, null, csm().getWorkRecordDataId(), "16:50", true);
        long later = pickupOrder(2, 2, "cash", csm().getWorkRecordDataId(), "17:40", true);
        openTakeSelf();
        act(() -> {
            controller().onFound();
        });
        waitForRoot(TakeselfFastFoundOrderController.class);
        TakeselfFastFoundOrderController search = BrilezoController.getController(TakeselfFastFoundOrderController.class);
        act(() -> {
            // Clicking the time field opens the slot dialog.
            Event.fireEvent(node("tfTime"), click());
        });
        TakeselfTimeBucketController slot = BrilezoController.getController(TakeselfTimeBucketController.class);
        act(() -> {
            // 16:30 to 16:30 is rejected: the start must be earlier than the end.
            for (String[] time : new String[][] {{"tpStartHour", "16"}, {"tpStartMinute", "30"}, {"tpEndHour", "16"}, {"tpEndMinute", "30"}}) {
                ((TimePane) dialogNode(slot, time[0])).getTextField().setText(time[1]);
            }
            slot.onSure();
        });
        waitFor("the empty slot toast", () -> shows("开始时间必须小于结束时间"));
        act(() -> {
            ((TimePane) dialogNode(slot, "tpEndHour")).getTextField().setText("17");
            slot.onSure();
            search.onSearch();
        });
        waitFor("the slot's orders", () -> found().contains(paid) && found().contains(unpaid) && !found().contains(later));
        act(() -> {
            ((RadioButton) node("rbPaid")).setSelected(true);
            search.onSearch();
        });
        waitFor("the paid one", () -> found().contains(paid) && !found().contains(unpaid));
        act(() -> {
            // Each flow cell keeps its cell controller in its userData; only visible cells are
            // considered.
            Event.fireEvent(((FlowPane) node("flowContent")).getChildren().stream()
                    .filter(c -> c.isVisible() && ((TakeselfOrderCellController) c.getUserData()).getItem().getId() == paid).findFirst().orElseThrow(), click());
        });
        waitForRoot(TakeselfOrderDetailsController.class);
        TakeselfOrderDetailsController details = BrilezoController.getController(TakeselfOrderDetailsController.class);
        act(() -> {
            // The split-ticket button then counts one print, and the printer text holds both the
            // order id and its trade id.
            details.onPrintSpitOrder();
            details.onPrintCheckout();
        });
        waitFor("the split ticket counted", () -> onFx(() -> ((Button) node("btnSpitOrderCount")).getText()).equals("打印拆单(1次)"));
        waitFor("both printed", () -> printer.printed().contains("单号：" + paid) && printer.printed().contains("单号：" + order(paid).getString("tradeId")));
        act(() -> {
            // Opens the new checkout screen to check the paid order out again.
            details.onReCheckout();
        });
        waitForRoot(OrderCheckoutNewController.class);
    }

    /**
     * The server takes no counter order without the customer or dishes, and no operation that
     * does not fit the order's status: no pickup or refund before it is paid, no second checkout,
     * no refund above what was paid, no accepting or refusing an accepted order.
     */
    @Test
    void theServerRefusesWhatDoesNotFitTheOrder() throws Exception {
        openTakeSelf();
        // A copy of a seeded dish row, so the request body doesn't share the server's record.
        JSONObject dish = server().find("orderDetails", 1005710015000000201L).clone();
        JSONObject customer = new JSONObject();
        customer.put("nickname", "");
        customer.put("telephone", "13912345678");
        // Sent here as epoch milliseconds, unlike the date strings used elsewhere.
        customer.put("bookingTime", System.currentTimeMillis());
        // An empty nickname brings the customer toast; then a full customer with no dishes brings
        // the dishes toast.
        send(21003, counterOrder(customer, List.of(dish)));
        waitFor("the customer toast", () -> shows("取餐人信息不完整"));
        customer.put("nickname", "林娜");
        send(21003, counterOrder(customer, List.of()));
        waitFor("the dishes toast", () -> shows("请先点餐"));

        // Unpushed, unpaid counter order on the current shift.
        long id = pickupOrder(2, 2, null, csm().getWorkRecordDataId(), "18:10", false);
        // Four action codes are sent in this order, each with amount "5"; afterwards only the
        // checkout, payStatus 3, is awaited.
        for (int code : new int[] {7, 2, 6, 1}) {
            send(24024, operation(id, code, "5"));
        }
        waitFor("the checkout", () -> order(id).getIntValue("payStatus") == 3);
        long tradeId = order(id).getLongValue("tradeId");
        // Further requests on the paid order, among them an amount of 999 and one sent with 2115.
        send(24024, operation(id, 1, ""));
        send(24024, operation(id, 2, "999"));
        send(2115, operation(id, 2, ""));
        // operation puts only the id into orderInfoData; the new bookingTime is added to that
        // nested object.
        JSONObject moved = operation(id, 3, "");
        moved.getJSONObject("orderInfoData").put("bookingTime", TODAY + " 18:40:00");
        send(24024, moved);
        // The bookingTime change is the only request awaited. The asserts after it check that the
        // other requests left the order and its trade unchanged: statuses 2 and 2, the same trade,
        // income 40, and one trade detail.
        waitFor("the pickup moved", () -> order(id).getString("bookingTime").equals(TODAY + " 18:40:00"));
        JSONObject order = order(id);
        assertEquals(2, order.getIntValue("deliverStatus"));
        assertEquals(2, order.getIntValue("orderStatus"));
        assertEquals(tradeId, order.getLongValue("tradeId"));
        assertEquals(0, server().find("trades", tradeId).getBigDecimal("incomeAmount").compareTo(new BigDecimal("40")));
        synchronized (server()) {
            assertEquals(1, server().select("tradeDetails", d -> d.getLongValue("tradeId") == tradeId).size());
        }
    }

    /**
     * A self-pickup order (红烧肉 and 米饭, 40.00) to be picked up today at the time, from the
     * online shop (from 1) or the counter (2), with deliverStatus, paid by payType (a trade on the
     * shift) or unpaid (null); pushed to the terminals (and waited for) or not.
     */
    private static long pickupOrder(int from, int deliverStatus, String payType, long shift, String time, boolean push) throws Exception {
        // The order and its trade are built under the server lock, like every other server access
        // here.
        long id;
        synchronized (server()) {
            OrderStore store = new OrderStore(server());
            JSONObject order = store.newOrder("selfTake", null, null);
            order.put("orderFrom", from);
            order.put("deliverStatus", deliverStatus);
            // The work record is stored on the order, and on the trade when there is one; callers
            // pass 0, the current shift or another id.
            order.put("workRecordId", shift);
            order.put("nickname", "测试");
            order.put("telephone", "13977770008");
            order.put("bookingTime", TODAY + " " + time + ":00");
            // The same two seeded detail rows every time; the trade below records payable and
            // income of 40.
            store.addDetails(order, List.of(server().find("orderDetails", 1005710015000000201L), server().find("orderDetails", 1005710015000000202L)), null);
            // With null payType no trade is made, and tradeId and payStatus stay as newOrder set
            // them.
            if (payType != null) {
                JSONObject trade = new JSONObject();
                trade.put("moduleKey", "selfTake");
                trade.put("workRecordId", shift);
                trade.put("tradeStatus", 1);
                trade.put("payStatus", 3);
                trade.put("payTypeList", payType);
                trade.put("payableAmount", 40);
                trade.put("incomeAmount", 40);
                trade = server().add("trades", trade);
                order.put("tradeId", trade.getLongValue("id"));
                order.put("payStatus", 3);
                // When pushing, the trade goes out before the order.
                if (push) {
                    store.pushTrades(trade);
                }
            }
            if (push) {
                store.pushOrders(order);
            }
            id = order.getLongValue("id");
        }
        // The wait runs after the lock is released, until the terminal's order map holds the id.
        if (push) {
            waitFor("the order on the terminal", () -> csm().getOrderInfoDataHashMap().containsKey(id));
        }
        return id;
    }

    /**
     * The body sent for a counter order: customer fields under orderInfoData, the dish rows, and
     * an empty ip.
     */
    private static JSONObject counterOrder(JSONObject customer, List<JSONObject> dishes) {
        JSONObject action = new JSONObject();
        action.put("orderInfoData", customer);
        action.put("orderDetailDataList", dishes);
        action.put("ip", "");
        return action;
    }

    /**
     * The body for an order operation: only the order id, the action code and amount, refuondType
     * fixed at 1, and the current work record.
     */
    private static JSONObject operation(long id, int code, String amount) {
        JSONObject order = new JSONObject();
        order.put("id", id);
        JSONObject action = new JSONObject();
        action.put("orderInfoData", order);
        action.put("actionCode", code);
        action.put("amount", amount);
        action.put("refuondType", 1);
        action.put("workRecordId", csm().getWorkRecordDataId());
        return action;
    }

    /** Types the code into the scan dialog as a scanner does, ending with its Enter. */
    private static void scan(TakeselfScanFoundOrderController scan, String code) throws Exception {
        // Each character goes as a KEY_TYPED event to the dialog's scene root, and the trailing
        // "\r" stands for the Enter key.
        act(() -> {
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(scan.getBrilezoDialog().getScene().getRoot(),
                        new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
        });
    }

    /**
     * Counts only orders whose moduleKey is selfTake, so orders of other modules are never
     * counted.
     */
    private static long count(Predicate<JSONObject> filter) {
        synchronized (server()) {
            return server().select("orders", o -> "selfTake".equals(o.getString("moduleKey")) && filter.test(o)).size();
        }
    }

    /**
     * The main pane is opened only when it isn't already root. Home is selected before take-self,
     * so the take-self selection is a real change and its listeners fire even when it was already
     * the selected tab.
     */
    private static void openTakeSelf() throws Exception {
        act(() -> {
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_take_self")).setSelected(true);
        });
    }

    private static MainTakeSelfController controller() {
        return BrilezoController.getController(MainTakeSelfController.class);
    }

    @SuppressWarnings("unchecked")
    private static ListView<OrderInfoData> main() {
        // Found by its id in the scene; the cast assumes the view holds OrderInfoData.
        return (ListView<OrderInfoData>) lookup("listViewTakeSelfOrder");
    }

    /** Chooses the list of this toggle (tbTodayOrder, tbSelfHelpOrder, tbUndealOrder), or loads it again. */
    private static void show(String toggle) throws Exception {
        act(() -> {
            if (((ToggleButton) node(toggle)).isSelected()) {
                controller().refresh();
            }
            ((ToggleButton) node(toggle)).setSelected(true);
        });
    }

    /** Selects the listed order and presses the button, once the order is listed. */
    private static void press(long id, String button) throws Exception {
        // Waits first, because a pushed order reaches the list only after a reload.
        waitListed(id);
        act(() -> {
            pick(id, button);
        });
    }

    /**
     * Waits until the order is listed. A push reloads the filter then chosen (another day's, left
     * by an earlier test), and its answer can still arrive after the toggle changed and replace
     * the list; the list is then loaded again each second, as a user taps the toggle again.
     */
    private static void waitListed(long id) throws Exception {
        // The deadline sits in an array so the lambda can move it; the first reload comes after
        // one second, then one each second, queued with runLater and not waited on.
        long[] reload = {System.currentTimeMillis() + 1000};
        waitFor("the order listed", () -> {
            if (listed().stream().anyMatch(o -> o.getId() == id)) {
                return true;
            }
            if (System.currentTimeMillis() > reload[0]) {
                reload[0] += 1000;
                Platform.runLater(() -> controller().refresh());
            }
            return false;
        });
    }

    /**
     * If the id isn't listed, nothing new is selected and the button still fires on the current
     * selection.
     */
    private static void pick(long id, String button) {
        main().getItems().stream().filter(o -> o.getId() == id).findFirst().ifPresent(main().getSelectionModel()::select);
        ((Button) lookup(button)).fire();
    }

    /**
     * A copy is taken on the FX thread so callers iterate a fixed list; checked exceptions become
     * AssertionError so that it can be used inside wait lambdas.
     */
    private static List<OrderInfoData> listed() {
        try {
            return fx(() -> List.copyOf(main().getItems()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The ids of the quick search's flow cells. */
    private static List<Long> found() {
        // Hidden cells are skipped, so only the visible cells' ids count.
        try {
            return fx(() -> ((FlowPane) node("flowContent")).getChildren().stream().filter(Node::isVisible)
                    .map(c -> ((TakeselfOrderCellController) c.getUserData()).getItem().getId()).toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the dishes as a user does: opens the dish's category (and sub-category) and taps the dish. */
    private static void addDishes(String... dishes) throws Exception {
        for (String dish : dishes) {
            // The product is found by exact name, and orElseThrow fails the test if none matches.
            // The category is read with "eatIn", and a sub-category means the parent toggle is
            // tapped first, then the child.
            ProductData product = csm().getProductDataHashMap().values().stream().filter(p -> p.getName().equals(dish)).findFirst().orElseThrow();
            ProductCategoryData category = csm().getCategoryData(product.getCategoryId(), "eatIn");
            act(() -> {
                for (String name : category.getParentId() == 0 ? List.of(category.getName())
                        : List.of(csm().getCategoryData(category.getParentId(), "eatIn").getName(), category.getName())) {
                    // If no visible toggle has that text, nothing is fired and the wait for the
                    // dish below fails.
                    CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".toggle-button").stream()
                            .filter(t -> t.isVisible() && name.equals(((ToggleButton) t).getText())).findFirst()
                            .ifPresent(t -> ((ToggleButton) t).fire());
                }
            });
            // One-slot array so that the wait lambda can hand out the cell it found.
            Node[] cell = new Node[1];
            waitFor("the dish " + dish, () -> (cell[0] = onFx(() -> ((FlowPane) node("flowContent")).getChildren().stream()
                    .filter(c -> c.isVisible() && ((ProductCellController) c.getUserData()).getItem().getName().equals(dish))
                    .findFirst().orElse(null))) != null);
            act(() -> {
                Event.fireEvent(cell[0], click());
            });
        }
    }

    /**
     * Casts the dialog node; used only for fx ids that are text fields.
     */
    private static TextField field(BrilezoDialogController dialog, String fxId) {
        return (TextField) dialogNode(dialog, fxId);
    }
}
