package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.answer;
import static info.brilezo.extention.TerminalHarness.button;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.lookup;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.order;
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
import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.ConfirmTakeoutOrderDialog;
import info.brilezo.extention.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.TakeoutOrderFoodBackController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.order.TakeoutOrderController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.standin.OrderStore;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The takeout screen as admin on duty: orders listed and found, a phone order taken, online orders
 * accepted, printed, completed, refused and cancelled, dishes refunded. The online orders arrive
 * on the stand-in as the online shop would send them. The server prints on the test's network
 * printer (the main printer ip).
 */
class MainTakeoutTest {

    /**
     * Opened once for the class and closed in end; because it is registered as the main printer,
     * tickets, receipts and slips printed by the server all land in printed().
     */
    private static TestPrinter printer;

    @BeforeAll
    static void start() throws Exception {
        // The harness must be up and a shift open before the printer is registered, since
        // onlineOrder and several assertions read the current shift from csm().
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        printer = new TestPrinter().asMainPrinter();
    }

    /**
     * Runs after every test: it closes the printer and leaves the terminal on the home tab, with
     * takeout opened first so the main pane is the root.
     */
    @AfterAll
    static void end() throws Exception {
        printer.close();
        openTakeout();
        fx(() -> {
            ((ToggleButton) node("main_home")).setSelected(true);
            return null;
        });
    }

    /** Today's orders and a day's, by delivery status, and one found by the tail of its number. */
    @Test
    void ordersAreListedByDayAndStatusAndFoundByTheirNumber() throws Exception {
        openTakeout();
        // Keeps the first ten characters of the server clock, the date part that each order's
        // createTime is matched against with startsWith.
        String today = server().now().substring(0, 10);
        long count;
        synchronized (server()) {
            count = server().select("orders", o -> "takeOut".equals(o.getString("moduleKey")) && o.getString("createTime").startsWith(today)).size();
        }
        show("tbTodayOrder");
        waitFor("today's orders", () -> listed().size() == count);
        waitFor("today's count", () -> text("lbTodayOrder").equals(String.valueOf(count)));
        fx(() -> {
            ((ComboBox<?>) node("cbSendStatus")).getSelectionModel().select(4);
            return null;
        });
        assertFalse(listed().isEmpty());
        assertTrue(listed().stream().allMatch(o -> o.getDeliverStatus() == 4));
        // Index 0 clears the status filter again, so the date alone decides which orders the next
        // check sees.
        fx(() -> {
            ((ComboBox<?>) node("cbSendStatus")).getSelectionModel().select(0);
            ((DatePicker) node("pkTime")).setValue(LocalDate.of(2026, 12, 12));
            return null;
        });
        // the seed's one takeout order of a fixed day (the others are of today)
        waitFor("the day's order", () -> listed().size() == 1 && listed().get(0).getId() == 1005710018000180104L);

        show("tbSearch");
        // This controller is used straight away without waiting, so showing the search toggle must
        // have created the search dialog by the time fx returns.
        ConditionSearchOrderByIdController search = BrilezoController.getController(ConditionSearchOrderByIdController.class);
        fx(() -> {
            // Confirming with no number typed yields only the toast, and the list is left as it
            // was.
            search.onSure();
            return null;
        });
        waitFor("the empty number toast", () -> shows("请输入订单号!"));
        fx(() -> {
            ((TextField) dialogNode(search, "tfOrderId")).setText("0000102");
            search.onSure();
            return null;
        });
        waitFor("the order found", () -> listed().size() == 1 && listed().get(0).getId() == 1005710014000000102L);
        // Switches back to the on-duty list so the screen is left in its usual state for the next
        // test.
        show("tbOnduty");
    }

    /** A phone order for a known customer, changed before it goes; the server prints its ticket. */
    @Test
    void aPhoneOrderForAKnownCustomerIsTakenAndItsTicketPrints() throws Exception {
        openTakeout();
        fx(() -> {
            button("新建外卖单").fire();
            return null;
        });
        InputTakeoutInfoDialog info = BrilezoController.getController(InputTakeoutInfoDialog.class);
        fx(() -> {
            // onLoadExist looks the typed phone up, and the wait below only passes once the
            // customer name field holds the known member's name.
            field(info, "lfiCustomerPhone").setText("13800138000");
            info.onLoadExist();
            return null;
        });
        waitFor("the member's name", () -> "张三".equals(field(info, "lfiCustomerName").getText()));
        fx(() -> {
            // The first confirm has no shipping address, so the dialog stays open with the
            // incomplete-information toast and no order is started.
            info.onConfirm();
            return null;
        });
        waitFor("the missing address toast", () -> shows("请输入完整信息"));
        fx(() -> {
            field(info, "lfiShippingAddress").setText("文三路18号");
            field(info, "lfiShippingFee").setText("5");
            info.onConfirm();
            return null;
        });
        // After a full confirm, the takeout order page replaces the main pane as root, and its
        // header joins name and phone with a colon.
        waitForRoot(TakeoutOrderController.class);
        assertEquals("张三:13800138000", text("lbCustomerAndPhone"));
        addDishes("宫保鸡丁", "米饭");
        TakeoutOrderController order = BrilezoController.getController(TakeoutOrderController.class);
        fx(() -> {
            // changeTakeoutInfo reopens the same InputTakeoutInfoDialog, so the info reference
            // from above still reaches its fields, and only the remark is changed before
            // confirming.
            order.changeTakeoutInfo();
            field(info, "lfiRemark").setText("少放辣");
            info.onConfirm();
            return null;
        });
        assertEquals("少放辣", text("lbRemark"));
        fx(() -> {
            // Checkout is followed at once by confirmation in the same FX call, and the terminal
            // returns to the main pane once the order has gone.
            order.onCheckout(null);
            BrilezoController.<ConfirmTakeoutOrderDialog>getController(ConfirmTakeoutOrderDialog.class).onConfirm();
            return null;
        });
        waitForRoot(MainPaneController.class);
        JSONObject taken;
        synchronized (server()) {
            List<JSONObject> orders = server().select("orders", o -> "少放辣".equals(o.getString("remark")) && "张三".equals(o.getString("nickname")));
            // Several runs can leave orders with the same remark and name, so the last match, the
            // one just added, is the one checked.
            taken = orders.get(orders.size() - 1);
        }
        // A phone order is stored as accepted (2) on the current shift right away, and its trade
        // is a cash one.
        assertEquals(2, taken.getIntValue("deliverStatus"));
        assertEquals(csm().getWorkRecordDataId(), taken.getLongValue("workRecordId"));
        JSONObject trade = server().find("trades", taken.getLongValue("tradeId"));
        assertEquals("cash", trade.getString("payTypeList"));
        // compareTo is used rather than equals so that a stored scale such as 35.00 still matches
        // 35.
        assertEquals(0, trade.getBigDecimal("incomeAmount").compareTo(new BigDecimal("35")));
        // The ticket is recognised by the order number line and the address typed into the dialog,
        // both printed by the server on the main printer.
        waitFor("the ticket", () -> printer.printed().contains("单号：" + taken.getString("id")) && printer.printed().contains("文三路18号"));
    }

    /** An online order is accepted onto this shift, printed and completed. */
    @Test
    void anOnlineOrderIsAcceptedPrintedAndCompleted() throws Exception {
        // Status 1 puts the order on no shift, so it shows under the self-help list, where it
        // waits for the shop.
        long id = onlineOrder(1);
        openTakeout();
        show("tbSelfHelpOrder");
        pressOn(id, "btnTakeoutLeft");
        settled(id, 2);
        assertEquals(csm().getWorkRecordDataId(), order(id).getLongValue("workRecordId"));
        assertEquals(csm().getWorkRecordDataId(), server().find("trades", order(id).getLongValue("tradeId")).getLongValue("workRecordId"));

        show("tbOnduty");
        // On the on-duty list the same left button prints the ticket, and the centre button then
        // completes the order, giving deliverStatus 4 and orderStatus 1.
        pressOn(id, "btnTakeoutLeft");
        waitFor("the ticket", () -> printer.printed().contains("单号：" + id));
        pressOn(id, "btnTakeoutCenter");
        settled(id, 4);
        assertEquals(1, order(id).getIntValue("orderStatus"));
    }

    /** A waiting order is refused once confirmed; an accepted one is cancelled only with eat_order_cancel. */
    @Test
    void ordersAreRefusedAndCancelledWithThePermission() throws Exception {
        String question = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
        long waiting = onlineOrder(1);
        openTakeout();
        show("tbSelfHelpOrder");
        // The press raises a modal question, so it is posted with Platform.runLater instead of fx.
        // This leaves the test thread free to answer the question.
        Platform.runLater(() -> pick(waiting, "btnTakeoutRight"));
        // Cancelling the question leaves the order waiting, so the same press is posted again and
        // confirmed with OK.
        answer(question, ButtonType.CANCEL);
        Platform.runLater(() -> pick(waiting, "btnTakeoutRight"));
        answer(question, ButtonType.OK);
        settled(waiting, 3);
        // A refused order ends with deliverStatus 3, and its trade is given tradeStatus 5.
        assertEquals(5, server().find("trades", order(waiting).getLongValue("tradeId")).getIntValue("tradeStatus"));

        long accepted = onlineOrder(2);
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        // Taking eat_order_cancel out of the admin's own permission string forces the cancel
        // button through the permission dialog. The finally block puts the string back so later
        // tests keep full rights.
        admin.setPermissionList(permissions.replace("eat_order_cancel", ""));
        try {
            show("tbOnduty");
            pressOn(accepted, "buttonCancel");
            PermissionVerificationController check = BrilezoController.getController(PermissionVerificationController.class);
            // Confirming with an account that lacks the permission shows the refusal toast and
            // cancels nothing, and the second press then reopens the same dialog controller.
            fx(() -> grant(check, "zhangli", "888888"));
            waitFor("the refusal", () -> shows("您没有该权限"));
            pressOn(accepted, "buttonCancel");
            // Posted rather than run through fx, because granting with the admin account goes
            // straight on to the blocking cancel question, which is answered below.
            Platform.runLater(() -> grant(check, "admin", "123456"));
            answer(question, ButtonType.OK);
            // A cancelled accepted order ends with deliverStatus 5 and orderStatus 3, and its
            // trade with tradeStatus 3.
            settled(accepted, 5);
            assertEquals(3, order(accepted).getIntValue("orderStatus"));
            assertEquals(3, server().find("trades", order(accepted).getLongValue("tradeId")).getIntValue("tradeStatus"));
        } finally {
            admin.setPermissionList(permissions);
        }
    }

    /** A dish of a paid order is refunded with its reason (with takeout_product_cancel); none chosen sends nothing. */
    @Test
    void aDishOfAPaidOrderIsRefundedWithItsReason() throws Exception {
        long id = onlineOrder(2);
        // Read before the refund, so the trade can still be found after the order's dishes change.
        long tradeId = order(id).getLongValue("tradeId");
        openTakeout();
        show("tbOnduty");
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        // The permission is removed only while the return button opens the checkout permission
        // dialog; it is restored before the refund dialog is used.
        admin.setPermissionList(permissions.replace("takeout_product_cancel", ""));
        try {
            pressOn(id, "buttonReturn");
            PermissionVerificationByCheckoutController check = BrilezoController.getController(PermissionVerificationByCheckoutController.class);
            fx(() -> grant(check, "admin", "123456"));
        } finally {
            admin.setPermissionList(permissions);
        }
        TakeoutOrderFoodBackController back = BrilezoController.getController(TakeoutOrderFoodBackController.class);
        fx(() -> {
            // Confirming with no dish given a cancel count sends nothing, and the later check that
            // exactly one refund detail exists relies on this.
            back.onConfirm();
            return null;
        });
        pressOn(id, "buttonReturn");
        fx(() -> {
            @SuppressWarnings("unchecked")
            OrderDetailData dish = ((ListView<OrderDetailData>) dialogNode(back, "listViewOrder")).getItems().get(0);
            dish.setApplyCancelCount(1);
            dish.setCancelReasonId(21L);
            dish.setCancelReasonText("客人不要了");
            back.onConfirm();
            return null;
        });
        // The order was paid 56 for two dishes, so returning one of them leaves 56 - 28 = 28 of
        // income, and the detail's count drops from 2 to 1.
        waitFor("the refund", () -> server().find("trades", tradeId).getBigDecimal("incomeAmount").compareTo(new BigDecimal("28")) == 0);
        JSONObject dish = details(id).get(0);
        assertEquals(1, dish.getIntValue("count"));
        assertEquals("客人不要了", dish.getString("cancelReasonText"));
        List<JSONObject> refunds;
        synchronized (server()) {
            // cashType 4 marks the trade detail of the refund, and it keeps the order's WeChat pay
            // type.
            refunds = server().select("tradeDetails", d -> d.getLongValue("tradeId") == tradeId && d.getIntValue("cashType") == 4);
        }
        assertEquals(1, refunds.size());
        assertEquals("wx", refunds.get(0).getString("payType"));
        // The refund receipt carries the trade number, not the order number as the tickets do.
        waitFor("the receipt", () -> printer.printed().contains("单号：" + tradeId));
    }

    /**
     * The server takes no order without a customer or dishes, no status change that does not fit
     * the order's status, and no refund above what was paid.
     */
    @Test
    void theServerRefusesWhatDoesNotFitTheOrder() throws Exception {
        openTakeout();
        // A copy of a seed dish, so that the order sent below has at least one dish while the
        // customer's name is still empty.
        JSONObject dish = details(1005710014000000102L).get(0);
        JSONObject customer = new JSONObject();
        customer.put("nickname", "");
        customer.put("telephone", "13900139000");
        customer.put("address", "教工路55号");
        // The same customer object is changed after this send, which is why takeout clones it
        // before putting it into the message.
        send(2110, takeout(customer, List.of(dish)));
        waitFor("the customer toast", () -> shows("客户信息不完整"));
        customer.put("nickname", "李四");
        // With a name but an empty dish list, the server answers with the order-first toast
        // instead.
        send(2110, takeout(customer, List.of()));
        waitFor("the dishes toast", () -> shows("请先点餐"));

        long id = onlineOrder(1);
        // Of this sequence only the changes that fit the order's status at that moment are
        // applied, and the order ends completed (4) with its trade still at tradeStatus 1.
        for (int code : new int[] {5, 1, 1, 2, 5}) {
            send(2115, status(id, code));
        }
        settled(id, 4);
        assertEquals(1, server().find("trades", order(id).getLongValue("tradeId")).getIntValue("tradeStatus"));

        JSONObject back = details(id).get(0);
        back.put("applyCancelCount", 1);
        JSONObject table = new JSONObject();
        // Reuses the id-only order object built by status, so the refund names the order just as
        // the status changes did.
        table.put("orderInfoData", status(id, 0).getJSONObject("orderInfoData"));
        JSONObject refund = new JSONObject();
        refund.put("tableData", table);
        // 999.00 is more than the 56 paid for the order, so the server refuses, and the dish count
        // stays at 2.
        refund.put("refundAmount", "999.00");
        refund.put("orderDetailDataArrayList", List.of(back));
        refund.put("ip", "");
        send(2117, refund);
        waitFor("the refund toast", () -> shows("退款金额不能大于实收金额"));
        assertEquals(2, details(id).get(0).getIntValue("count"));
    }

    /**
     * An online takeout order paid by WeChat (李四, two 宫保鸡丁), as the online shop sends it:
     * waiting for the shop (1, on no shift) or accepted on this shift (2).
     */
    private static long onlineOrder(int deliverStatus) throws Exception {
        long id;
        synchronized (server()) {
            OrderStore store = new OrderStore(server());
            // A waiting order belongs to no shift (0), and an accepted one to the admin's current
            // shift, on both the order and its trade.
            long shift = deliverStatus == 1 ? 0 : csm().getWorkRecordDataId();
            JSONObject order = store.newOrder("takeOut", null, null);
            order.put("orderFrom", 1);
            order.put("deliverStatus", deliverStatus);
            order.put("workRecordId", shift);
            order.put("nickname", "李四");
            order.put("telephone", "13900139000");
            order.put("address", "教工路55号");
            order.put("bookingTime", server().now());
            // Cloned so that setting count 2 and an amount of 56 does not alter the seed detail it
            // is copied from.
            JSONObject dish = server().find("orderDetails", 1005710014000000203L).clone();
            dish.put("count", 2);
            dish.put("trueAmount", 56);
            store.addDetails(order, List.of(dish), null);
            JSONObject trade = new JSONObject();
            trade.put("moduleKey", "takeOut");
            trade.put("workRecordId", shift);
            trade.put("tradeStatus", 1);
            trade.put("payStatus", 3);
            trade.put("payTypeList", "wx");
            trade.put("payableAmount", 56);
            trade.put("incomeAmount", 56);
            // add returns the stored record with its new id, which the order then refers to
            // through tradeId.
            trade = server().add("trades", trade);
            order.put("tradeId", trade.getLongValue("id"));
            order.put("payStatus", 3);
            // The trade is pushed before the order that refers to it.
            store.pushTrades(trade);
            store.pushOrders(order);
            id = order.getLongValue("id");
        }
        // The method returns only once the terminal holds the order in its map, so the caller can
        // open a list and find it there.
        waitFor("the order on the terminal", () -> csm().getOrderInfoDataHashMap().containsKey(id));
        return id;
    }

    /**
     * Builds the message that creates a takeout order from the terminal. The customer is cloned so
     * that later changes to the caller's object do not reach a message already sent, and the
     * printer address is sent as the print target.
     */
    private static JSONObject takeout(JSONObject customer, List<JSONObject> dishes) {
        JSONObject order = customer.clone();
        order.put("bookingTime", server().now());
        JSONObject action = new JSONObject();
        action.put("orderInfoData", order);
        action.put("orderDetailDataList", dishes);
        action.put("ip", printer.address());
        return action;
    }

    /**
     * Builds a status-change message for the order with this id, tagged with the current shift;
     * the order inside carries only the id.
     */
    private static JSONObject status(long id, int code) {
        JSONObject order = new JSONObject();
        order.put("id", id);
        JSONObject action = new JSONObject();
        action.put("orderInfoData", order);
        action.put("actionCode", code);
        action.put("workRecordId", csm().getWorkRecordDataId());
        return action;
    }

    private static List<JSONObject> details(long orderId) {
        synchronized (server()) {
            return new OrderStore(server()).details(orderId).stream().map(d -> d.clone()).toList();
        }
    }

    /**
     * Returns to the main pane only when another page is root, as after an order page. Home is
     * selected first so that take-out is newly selected each time and not left as it was.
     */
    private static void openTakeout() throws Exception {
        fx(() -> {
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_take_out")).setSelected(true);
            return null;
        });
    }

    /** Chooses the list of this toggle (tbOnduty, tbTodayOrder, tbSelfHelpOrder, tbSearch). */
    private static void show(String toggle) throws Exception {
        fx(() -> {
            ((ToggleButton) node(toggle)).setSelected(true);
            return null;
        });
    }

    /** Selects the listed order and presses the button, once the order is listed. */
    private static void pressOn(long id, String button) throws Exception {
        // Waiting first matters because pick does nothing to the selection when the order is not
        // yet listed, and it would then press the button for whatever order is selected.
        waitFor("the order listed", () -> listed().stream().anyMatch(o -> o.getId() == id));
        fx(() -> {
            pick(id, button);
            return null;
        });
    }

    /** Selects the listed order and presses its button, in one go on the FX thread. */
    private static void pick(long id, String button) {
        // Uses lookup and not node, and needs no fx wrapper, because it is always called on the FX
        // thread, either inside fx or through Platform.runLater.
        @SuppressWarnings("unchecked")
        ListView<OrderInfoData> list = (ListView<OrderInfoData>) lookup("lvTakoutOrder");
        list.getItems().stream().filter(o -> o.getId() == id).findFirst().ifPresent(list.getSelectionModel()::select);
        ((Button) lookup(button)).fire();
    }

    /**
     * Returns a copy of the list's items read on the FX thread. Failures are wrapped in
     * AssertionError so the method can be used inside waitFor conditions, which take no checked
     * exceptions.
     */
    private static List<OrderInfoData> listed() {
        try {
            return fx(() -> {
                @SuppressWarnings("unchecked")
                ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("lvTakoutOrder");
                return List.copyOf(list.getItems());
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the dishes as a user does: types the name in the search field and taps the dish found. */
    private static void addDishes(String... dishes) throws Exception {
        // One dish at a time: the search field filters the product cells, the matching cell is
        // clicked, and the field is then cleared so the next name starts from the full list.
        for (String dish : dishes) {
            fx(() -> {
                ((TextField) node("textFieldSearch")).setText(dish);
                return null;
            });
            waitFor("the dish " + dish, () -> dishCell(dish) != null);
            fx(() -> {
                // A primary single click built with stillSincePress set, fired straight at the
                // cell, as a tap on the dish would be.
                Event.fireEvent(dishCell(dish), new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
                ((TextField) node("textFieldSearch")).setText("");
                return null;
            });
        }
    }

    /**
     * Only visible cells count, since the search hides the cells that do not match. The method
     * returns null while no such cell exists, and waitFor polls on that.
     */
    private static Node dishCell(String dish) {
        try {
            return fx(() -> ((FlowPane) node("flowContent")).getChildren().stream().filter(cell -> cell.isVisible()
                    && ((ProductCellController) cell.getUserData()).getItem().getName().equals(dish)).findFirst().orElse(null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Enters the account's password in a permission dialog and confirms; returns null. */
    private static Void grant(BrilezoDialogController check, String account, String password) {
        // Selects the account by its login name and types the password. The method returns null so
        // it can be passed to fx as a callable, or run through Platform.runLater.
        @SuppressWarnings("unchecked")
        ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
        accounts.getItems().stream().filter(s -> s.getAccount().equals(account)).findFirst().ifPresent(accounts.getSelectionModel()::select);
        ((PasswordField) dialogNode(check, "pwdField")).setText(password);
        // The two permission dialogs have no shared confirm method here, so the call is made on
        // the concrete type.
        if (check instanceof PermissionVerificationController) {
            ((PermissionVerificationController) check).onConfirm();
        } else {
            ((PermissionVerificationByCheckoutController) check).onConfirm();
        }
        return null;
    }

    /** The text field of a label field of the dialog (read on the test thread only once it settled). */
    private static TextField field(BrilezoDialogController dialog, String fxId) {
        return ((BrilezoLabelField) dialogNode(dialog, fxId)).getTextField();
    }
}
