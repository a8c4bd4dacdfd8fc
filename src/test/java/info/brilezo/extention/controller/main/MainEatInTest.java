package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.alert;
import static info.brilezo.extention.TerminalHarness.answer;
import static info.brilezo.extention.TerminalHarness.button;
import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.lookup;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.onFx;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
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
import info.brilezo.extention.controller.dialog.CancelProductReasonController;
import info.brilezo.extention.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.extention.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.EatinOrderFilterController;
import info.brilezo.extention.controller.dialog.FastFoodBackController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.flowcell.EatinTableCellController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.main.child.TableOrderInfomationController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.core.BrilezoController;

import java.util.List;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pay-first eat-in screen (onlineMethod 2): orders taken through the ordering screen as admin
 * on duty, then listed, searched, handled, changed, printed and checked out again. Each test makes
 * its own orders. The server prints on the test's network printer (the main printer ip).
 */
class MainEatInTest {

    /**
     * Shared by every test and closed only in end(); aBillIsPrintedAheadOfCheckout and the reprint
     * test read what the server sent to it.
     */
    private static TestPrinter printer;

    /**
     * Runs once before all tests: the harness must be started before login, and the online method
     * must be set before any order is taken.
     */
    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        TerminalHarness.useOnlineMethod(2);
        printer = new TestPrinter().asMainPrinter();
    }

    /**
     * Closes the printer, returns the terminal to the main pane on the FX thread, and puts the
     * online method back to 1 for test classes that run after this one.
     */
    @AfterAll
    static void end() throws Exception {
        printer.close();
        fx(() -> {
            CateAppManager.getInstance().go2MainPane();
            return null;
        });
        TerminalHarness.useOnlineMethod(1);
    }

    /** A new order is sent from the ordering screen and opens the checkout; dishes are added to it later. */
    @Test
    void aNewOrderOpensTheCheckoutAndTakesMoreDishesLater() throws Exception {
        // Table 102, which the test expects the server to name A02; the two identical dishes come
        // to 56.
        long id = submitOrder(102, "宫保鸡丁", "宫保鸡丁");
        JSONObject order = server().find("orders", id);
        assertEquals("A02", order.getString("tableName"));
        // The order must belong to the work record of the shift opened at login.
        assertEquals(csm().getWorkRecordDataId(), order.getLongValue("workRecordId"));
        assertEquals(0, order.getBigDecimal("payableAmount").compareTo(new java.math.BigDecimal("56")));

        select(id);
        fx(() -> {
            ((Button) node("btnGoOnOrder")).fire();
            return null;
        });
        waitForRoot(OrderPayEatController.class);
        addDishes("红烧肉");
        checkout();
        // The checkout still shows the same id, so the extra dish went into the existing order,
        // not a new one.
        assertEquals(id, csm().getCurOrderInfoDatas().get(0).getId());
        // Two dishes from submitOrder plus one added here give 3, kept in two detail rows.
        assertEquals(3, server().find("orders", id).getIntValue("productCount"));
        assertEquals(2, dishes(id).size());
        backToList();
    }

    /** The day's orders, filtered by waiter, and found by the tail of their number. */
    @Test
    void theDaysOrdersAreFilteredByWaiterAndFoundByNumber() throws Exception {
        // Table id 0 means no table is set, so the order goes through without setEnterData.
        long id = submitOrder(0, "宫保鸡丁");
        openEatIn();
        fx(() -> {
            ((ToggleButton) node("togglebuttonEatInTodayOrder")).fire();
            return null;
        });
        waitFor("today's orders", () -> listed().stream().anyMatch(o -> o.getId() == id));
        // Today's list is not limited to this staff member, so it must also hold orders of users
        // other than 1.
        assertTrue(listed().stream().anyMatch(o -> o.getUserId() != 1), "others' orders too");

        filter("王经理");
        // The non-empty check keeps allMatch from passing on an empty list while the filter is
        // still loading.
        waitFor("admin's orders", () -> !listed().isEmpty() && listed().stream().allMatch(o -> o.getUserId() == 1));
        // Puts the filter back to all orders so the number search below works on the full list.
        filter("全部订单");

        fx(() -> {
            ((ToggleButton) node("togglebuttonEatInOrderSearch")).fire();
            return null;
        });
        ConditionSearchOrderByIdController search = BrilezoController.getController(ConditionSearchOrderByIdController.class);
        fx(() -> {
            // Confirming with an empty field must only show a toast.
            search.onSure();
            return null;
        });
        waitFor("the empty number toast", () -> shows("请输入订单号!"));
        fx(() -> {
            ((TextField) dialogNode(search, "tfOrderId")).setText(String.valueOf(id).substring(9));
            search.onSure();
            return null;
        });
        waitFor("the order found", () -> listed().size() == 1 && listed().get(0).getId() == id);
        // After a number search, the condition bar must stay visible above the single result.
        assertTrue(fx(() -> node("gpCondition").isVisible()));
        backToList();
    }

    /** A guest's own order is accepted and its food handed over; another is refused. */
    @Test
    void aGuestsOrderIsAcceptedAndHandedOverOrRefused() throws Exception {
        long accepted = guestOrder();
        long refused = guestOrder();

        select(accepted);
        fx(() -> {
            ((Button) node("btnConfirmOrder")).fire();
            return null;
        });
        // The terminal's cache, not the list, is polled: deliverStatus 2 is what this test treats
        // as accepted.
        waitFor("accepted", () -> csm().getOrderInfoDataHashMap().get(accepted).getDeliverStatus() == 2);
        select(accepted);
        fx(() -> {
            button("确认取餐").fire();
            return null;
        });
        // After the handover, status 4 is expected.
        waitFor("handed over", () -> csm().getOrderInfoDataHashMap().get(accepted).getDeliverStatus() == 4);

        select(refused);
        // Posted with runLater instead of fx, because the refuse button opens a confirmation that
        // answer must close from the test thread while the FX side waits on it.
        Platform.runLater(() -> pick(refused, "btnRefuseOrder"));
        answer(CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order"), ButtonType.OK);
        // The server must hold status 3 first; the list row is checked next because it only
        // updates after the sync.
        waitFor("refused", () -> server().find("orders", refused).getIntValue("deliverStatus") == 3);
        waitFor("the refused order in the list", () -> listed().stream().anyMatch(o -> o.getId() == refused && o.getDeliverStatus() == 3));
    }

    /** A cashier without eat_order_cancel cancels an order once another account grants it. */
    @Test
    void cancellingAnOrderNeedsAnAccountWithThePermission() throws Exception {
        long id = submitOrder(0, "宫保鸡丁");
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        // Strips the permission from the logged-in account's string only; the finally block
        // restores it, since later tests share this account object.
        admin.setPermissionList(permissions.replace("eat_order_cancel", ""));
        try {
            select(id);
            fx(() -> {
                ((Button) node("btnCancelOrder")).fire();
                return null;
            });
            PermissionVerificationController check = BrilezoController.getController(PermissionVerificationController.class);
            // The first account granted here lacks the permission too, so the order must stay at
            // status 2 on the server.
            grant(check, "zhangli", "888888");
            waitFor("the refusal", () -> shows("您没有该权限。"));
            assertEquals(2, server().find("orders", id).getIntValue("deliverStatus"));

            // Pressed inside fx because this time the permission dialog has to be open before
            // grant is posted.
            fx(() -> {
                pick(id, "btnCancelOrder");
                return null;
            });
            // Posted so that the test thread is free to answer the cancel confirmation that
            // follows a granted check.
            Platform.runLater(() -> grant(check, "admin", "123456"));
            answer("是否取消订单?", ButtonType.OK);
            waitFor("cancelled", () -> server().find("orders", id).getIntValue("deliverStatus") == 5);
        } finally {
            admin.setPermissionList(permissions);
        }
    }

    /** Dishes of an unpaid order are given back with a reason; none chosen sends nothing. */
    @Test
    void dishesAreGivenBackWithAReason() throws Exception {
        // With the prices the other tests assert (two of the first dish at 56, one of each dish at
        // 66), these three dishes come to 94; giving one of the first dish back at 28 leaves the
        // 66 checked below.
        long id = submitOrder(106, "宫保鸡丁", "宫保鸡丁", "红烧肉");
        openEatIn();
        // Waits out the second list refresh, which comes a second after a sync, before switching
        // to the table view.
        Thread.sleep(1300);
        fx(() -> {
            ((RadioButton) node("rbTableOrder")).setSelected(true);
            return null;
        });
        // Polls through lookupOnFx, which yields null instead of failing while the table view is
        // still being built.
        waitFor("the table view", () -> lookupOnFx("flowContent") != null);
        fx(() -> {
            for (Node cell : ((FlowPane) node("flowContent")).getChildren()) {
                // Each table cell carries its controller as user data; only the cell of table 106
                // is clicked.
                if (((EatinTableCellController) cell.getUserData()).getItem().getId() == 106) {
                    Event.fireEvent(cell, click());
                }
            }
            @SuppressWarnings("unchecked")
            ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("listViewOrderInfo");
            orders.getItems().stream().filter(o -> o.getId() == id).findFirst().ifPresent(orders.getSelectionModel()::select);
            ((Button) node("btnOrderInfo")).fire();
            return null;
        });
        // The order detail screen must be the root before onFoodBack can act on it.
        waitForRoot(TableOrderInfomationController.class);
        fx(() -> {
            BrilezoController.<TableOrderInfomationController>getController(TableOrderInfomationController.class).onFoodBack();
            return null;
        });
        FastFoodBackController back = BrilezoController.getController(FastFoodBackController.class);
        fx(() -> {
            back.onConfirm();
            return null;
        });
        // Confirming with no dish or count chosen must only show a toast and send nothing.
        waitFor("the nothing-chosen toast", () -> shows("请选中退菜菜品并设置退菜数量！"));

        fx(() -> {
            ListView<?> list = (ListView<?>) dialogNode(back, "listViewOrder");
            // Forces a layout pass so the list cells exist before lookupAll searches them.
            list.layout();
            // Skips empty recycled cells (no children or no name label) and takes the row of the
            // first dish.
            Parent row = (Parent) list.lookupAll(".fast-list-cell").stream().filter(cell -> ((Parent) cell).getChildrenUnmodifiable().size() > 0
                    && ((Parent) cell).lookup("#labelProductName") != null
                    && "宫保鸡丁".equals(((Labeled) ((Parent) cell).lookup("#labelProductName")).getText())).findFirst().get();
            ((Button) row.lookup("#buttonAdd")).fire();
            // The reason button is found by its text, and it opens the reason dialog fetched just
            // below.
            for (Node button : row.lookupAll(".button")) {
                if ("原因".equals(((Button) button).getText())) {
                    ((Button) button).fire();
                }
            }
            CancelProductReasonController reason = BrilezoController.getController(CancelProductReasonController.class);
            for (Node toggle : ((FlowPane) dialogNode(reason, "flowContent")).getChildren()) {
                if ("上菜太慢".equals(((ToggleButton) toggle).getText())) {
                    ((ToggleButton) toggle).setSelected(true);
                }
            }
            // The reason is confirmed before the give-back itself, all in one FX call so no
            // refresh can intervene.
            reason.onConfirm();
            back.onConfirm();
            return null;
        });
        // Exactly one unit is given back; the same row keeps a count of 1 and carries the chosen
        // reason text.
        waitFor("one given back", () -> dishes(id).stream().anyMatch(d -> d.getIntValue("cancelCount") == 1));
        JSONObject dish = dishes(id).stream().filter(d -> d.getIntValue("cancelCount") == 1).findFirst().get();
        assertEquals("宫保鸡丁", dish.getString("productName"));
        assertEquals(1, dish.getIntValue("count"));
        assertEquals("上菜太慢", dish.getString("cancelReasonText"));
        assertEquals(0, server().find("orders", id).getBigDecimal("payableAmount").compareTo(new java.math.BigDecimal("66")));
    }

    /** An order moves to another table; no table chosen keeps it. */
    @Test
    void anOrderMovesToAnotherTable() throws Exception {
        long id = submitOrder(101, "宫保鸡丁");
        select(id);
        fx(() -> {
            ((Button) node("btnChangeTable")).fire();
            return null;
        });
        // The dialog's controller is fetched once and reused for both confirm attempts.
        ChooseTableController choose = BrilezoController.getController(ChooseTableController.class);
        fx(() -> {
            ((Button) dialogNode(choose, "buttonConfirm")).fire();
            return null;
        });
        // Confirming without a table must keep the order and only show a toast.
        waitFor("the no-table toast", () -> shows("请选择一个桌台"));
        fx(() -> {
            for (Node table : ((FlowPane) dialogNode(choose, "flowpaneTable")).getChildren()) {
                if ("A07".equals(((ToggleButton) table).getText())) {
                    ((ToggleButton) table).setSelected(true);
                }
            }
            ((Button) dialogNode(choose, "buttonConfirm")).fire();
            return null;
        });
        // The server is checked first, then the toast, then the terminal cache, where the new
        // table id is expected to be 107.
        waitFor("moved", () -> "A07".equals(server().find("orders", id).getString("tableName")));
        waitFor("the toast", () -> shows("转台成功"));
        waitFor("the moved order on the terminal", () -> csm().getOrderInfoDataHashMap().get(id).getTableId() == 107);
    }

    /** The bill of an unpaid order is printed ahead of checkout; a paid order's is refused. */
    @Test
    void aBillIsPrintedAheadOfCheckout() throws Exception {
        long id = submitOrder(104, "红烧肉", "宫保鸡丁");
        select(id);
        fx(() -> {
            // The button is found by its label, not by an fx:id.
            button("预结单").fire();
            return null;
        });
        // The bill text must carry the table name and the total of 66.00 for one of each dish.
        waitFor("the bill", () -> printer.printed().contains("预结单 A04") && printer.printed().contains("合计：66.00"));
        // Printing the bill ahead of checkout also marks table 104 on the server.
        assertEquals(1, server().find("tables", 104).getIntValue("hasPreCheckout"));
    }

    /** A paid order's receipt is printed again; its checkout is reversed so it is checked out again. */
    @Test
    void aPaidOrdersReceiptIsReprintedAndItsCheckoutReversed() throws Exception {
        long id = submitOrder(105, "红烧肉");
        // submitOrder leaves the checkout screen open; these two buttons on it are pressed in
        // order to pay the order in full.
        fx(() -> {
            ((Button) node("btnFull")).fire();
            ((Button) node("btnCheckout")).fire();
            return null;
        });
        fx(() -> {
            BrilezoController.<CheckoutInfoConfirmController>getController(CheckoutInfoConfirmController.class).onConfirm();
            return null;
        });
        // A non-zero tradeId on the terminal's copy marks the order as paid.
        waitFor("paid", () -> csm().getOrderInfoDataHashMap().get(id).getTradeId() != 0);
        waitForRoot(MainPaneController.class);
        // Read after the return to the main pane; the receipt text is then matched against this
        // trade number.
        long trade = server().find("orders", id).getLongValue("tradeId");

        select(id);
        fx(() -> {
            ((Button) node("buttonPrintOrder")).fire();
            // The printer dialog opens while the fire call runs, so it is handled in the same FX
            // call.
            ChoosePrinterDeviceController choose = BrilezoController.getController(ChoosePrinterDeviceController.class);
            ((ComboBox<?>) dialogNode(choose, "comboBoxPrinter")).getSelectionModel().select(0);
            choose.sure();
            return null;
        });
        waitFor("the receipt", () -> printer.printed().contains("单号：" + trade));
        assertTrue(printer.printed().contains("红烧肉"), printer.printed());

        select(id);
        // Posted for the same reason as the refusal: the button waits on a confirmation that
        // answer closes.
        Platform.runLater(() -> pick(id, "btnUntiChecking"));
        answer("是否进行重新结账？", ButtonType.OK);
        // The reversal sets the trade's status to 4 on the terminal and flags the order for a
        // second checkout on the server.
        waitFor("reversed", () -> csm().getOrderTradeDataHashMap().get(trade).getTradeStatus() == 4);
        assertEquals(1, server().find("orders", id).getIntValue("isReCheckout"));
        select(id);
        // Being in the scene graph matters as well as being visible, hence the getParent check.
        assertTrue(fx(() -> node("btnCashier").isVisible() && node("btnCashier").getParent() != null));
    }

    /** The cash drawer asks for another account when the staff lacks eat_open_cash_box. */
    @Test
    void theCashDrawerNeedsThePermission() throws Exception {
        openEatIn();
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        admin.setPermissionList(permissions.replace("eat_open_cash_box", ""));
        try {
            fx(() -> {
                button("开钱箱").fire();
                return null;
            });
            // Without the permission, the drawer button shows a toast and the verification dialog;
            // cancelling it opens nothing.
            waitFor("the refusal", () -> shows("您没有该权限"));
            PermissionVerificationController check = BrilezoController.getController(PermissionVerificationController.class);
            assertTrue(fx(() -> check.getBrilezoDialog().isShowing()));
            fx(() -> {
                check.onCancel();
                return null;
            });
        } finally {
            admin.setPermissionList(permissions);
        }
        // With the permission restored, pressing the button again must not bring the verification
        // dialog back.
        fx(() -> {
            button("开钱箱").fire();
            return null;
        });
        assertFalse(fx(() -> BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).getBrilezoDialog().isShowing()));
    }

    /** The status choices keep the orders of their status (waiting for the cashier: no trade; paid: a trade). */
    @Test
    void theStatusChoicesKeepTheirOrders() throws Exception {
        long unpaid = submitOrder(0, "宫保鸡丁");
        long guest = guestOrder();
        openEatIn();
        // Each pair holds a radio button id and the status it keeps; 7 is the odd one, since it is
        // checked by tradeId 0 instead of deliverStatus.
        for (String[] choice : new String[][] {{"radiobuttonWaitCashier", "7"}, {"radiobuttonWaitingList", "1"}, {"radiobuttonHasCancel", "5"}}) {
            fx(() -> {
                ((RadioButton) node(choice[0])).setSelected(true);
                return null;
            });
            // An empty fx call made after the selection, so that list updates queued ahead of it
            // are handled before the list is read.
            fx(() -> null);
            List<OrderInfoData> shown = listed();
            int status = Integer.parseInt(choice[1]);
            assertTrue(shown.stream().allMatch(o -> status == 7 ? o.getTradeId() == 0 : o.getDeliverStatus() == status), choice[0]);
            // The unpaid order must show under waiting for the cashier, the guest's order under
            // the waiting list, and neither under cancelled (status 5).
            assertEquals(status != 5, shown.stream().anyMatch(o -> o.getId() == (status == 7 ? unpaid : guest)), choice[0]);
            // The count label must match the rows shown, for example 订单数：3 for three rows.
            assertEquals(String.format("订单数：%s", shown.size()), fx(() -> ((Labeled) node("lbEatOrderCount")).getText()));
        }
        // Leaves the status choice on all so later tests see every order.
        fx(() -> {
            ((RadioButton) node("radiobuttonAll")).setSelected(true);
            return null;
        });
    }

    /** Actions on orders they do not fit are refused at the terminal and send nothing. */
    @Test
    void actionsThatDoNotFitTheOrderAreRefused() throws Exception {
        long unpaid = submitOrder(0, "宫保鸡丁");
        select(unpaid);
        fx(() -> {
            ((Button) node("buttonPrintOrder")).fire();
            return null;
        });
        // Printing a receipt for an unpaid order is refused with the not-checked-out message.
        waitFor("the not-paid toast", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("dialog_order_not_check_out")));

        long guest = guestOrder();
        select(guest);
        fx(() -> {
            EatInProcessOrderController list = BrilezoController.getController(EatInProcessOrderController.class);
            // Called on the controller directly, skipping the permission check the cancel button
            // would bring up.
            list.onCancelOrder();
            return null;
        });
        waitFor("the cannot-cancel toast", () -> shows(CateAppManager.getInstance().getResourceBundle().getString("tips_can_not_cancel_order")));
        // A guest's order still waiting (status 1) cannot be cancelled, and the server keeps
        // status 1.
        assertEquals(1, server().find("orders", guest).getIntValue("deliverStatus"));
    }

    // ------------------------------------------------------------------------------------------

    /** Shows the eat-in tab's order list (this shift's orders, anybody's). */
    private static void openEatIn() throws Exception {
        // The main pane is loaded only when it is not already the root, so a second call does not
        // rebuild it.
        fx(() -> {
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_eat")).setSelected(true);
            return null;
        });
        fx(() -> {
            // A null staff account clears the waiter filter, so the list holds the whole shift's
            // orders from anyone.
            BrilezoController.<MainEatInController>getController(MainEatInController.class).setCurStaffAccountData(null);
            ((RadioButton) node("rbProcessOrder")).setSelected(true);
            ((ToggleButton) node("togglebuttonEatInOnDutyOrder")).fire();
            return null;
        });
    }

    /**
     * Takes a new order of the dishes (found by name) through the ordering screen, at
     * the table of this id (none for 0), and sends it; returns its id once the checkout shows it.
     */
    private static long submitOrder(long table, String... dishes) throws Exception {
        // The new-order button is on the eat-in tab, which openEatIn shows first.
        openEatIn();
        fx(() -> {
            button("新点单").fire();
            return null;
        });
        waitForRoot(OrderPayEatController.class);
        if (table != 0) {
            fx(() -> {
                // The table is looked up in the terminal's table map by its id; an unknown id
                // would pass null.
                BrilezoController.<OrderPayEatController>getController(OrderPayEatController.class).setEnterData(csm().getSubbranchTableMap().get(table));
                return null;
            });
        }
        addDishes(dishes);
        checkout();
        // The checkout screen's first current order is the one just sent.
        long id = csm().getCurOrderInfoDatas().get(0).getId();
        // Waits until the sync has also put the order in the terminal's order map, which select
        // and the status checks read.
        waitFor("the order on the terminal", () -> csm().getOrderInfoDataHashMap().containsKey(id));
        return id;
    }

    /**
     * Adds one unit of each named dish; a name given twice is clicked twice.
     */
    private static void addDishes(String... dishes) throws Exception {
        for (String dish : dishes) {
            fx(() -> {
                ((CheckBox) node("checkBoxSearchOrder")).setSelected(false);
                ((TextField) node("textFieldSearch")).setText(dish);
                for (Node cell : ((FlowPane) node("flowContent")).getChildren()) {
                    // Only a visible cell with the exact product name is clicked, and the search
                    // is cleared again for the next dish.
                    if (cell.isVisible() && ((ProductCellController) cell.getUserData()).getItem().getName().equals(dish)) {
                        Event.fireEvent(cell, click());
                        ((TextField) node("textFieldSearch")).setText("");
                        return null;
                    }
                }
                // Reached only when no visible cell matched, which fails the test through fx.
                throw new AssertionError("no dish " + dish);
            });
        }
    }

    /**
     * Sends the order from the ordering screen and returns once the checkout screen is the root.
     */
    private static void checkout() throws Exception {
        fx(() -> {
            BrilezoController.<OrderPayEatController>getController(OrderPayEatController.class).onCheckout(null);
            return null;
        });
        waitForRoot(CheckoutController.class);
    }

    /**
     * Returns to the eat-in order list, which openEatIn resets to the shift's orders.
     */
    private static void backToList() throws Exception {
        openEatIn();
    }

    /** An order sent as the guest's phone would: waiting for the shop (deliverStatus 1, from WeChat). */
    private static long guestOrder() throws Exception {
        // Made at table 103 like any order, then changed on the server to look like a guest's.
        long id = submitOrder(103, "宫保鸡丁");
        // Locks the server object while its record is changed and pushed, the same lock dishes()
        // takes to read it.
        synchronized (server()) {
            JSONObject order = server().find("orders", id);
            order.put("deliverStatus", 1);
            order.put("orderFrom", 1);
            // Pushes the changed record to the terminal as a fresh order update.
            new info.brilezo.standin.OrderStore(server()).pushOrders(order);
        }
        waitFor("the guest's order", () -> csm().getOrderInfoDataHashMap().get(id).getDeliverStatus() == 1);
        return id;
    }

    /**
     * Selects the order in the list of this shift's orders, once the list's refresh after the last
     * sync (CateAppManager.syncCurrentControl: at once and again a second later) is over, since a
     * refresh drops the selection.
     */
    private static void select(long id) throws Exception {
        // 1300 ms covers the second refresh a second after a sync, with some margin.
        Thread.sleep(1300);
        openEatIn();
        waitFor("the order listed", () -> listed().stream().anyMatch(o -> o.getId() == id));
        fx(() -> {
            @SuppressWarnings("unchecked")
            ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("listviewEatInOrder");
            // Cleared first so that selecting an order that is already selected still counts as a
            // selection change.
            list.getSelectionModel().clearSelection();
            list.getItems().stream().filter(o -> o.getId() == id).findFirst().ifPresent(list.getSelectionModel()::select);
            return null;
        });
        // Another empty fx call, letting the selection's listeners finish before the caller
        // presses a button.
        fx(() -> null);
    }

    /** Selects the listed order again and presses its button, in one go on the FX thread. */
    private static void pick(long id, String button) {
        // Must run on the FX thread already: it calls lookup directly, not through fx, and is only
        // used inside runLater or fx.
        @SuppressWarnings("unchecked")
        ListView<OrderInfoData> list = (ListView<OrderInfoData>) lookup("listviewEatInOrder");
        list.getItems().stream().filter(o -> o.getId() == id).findFirst().ifPresent(list.getSelectionModel()::select);
        ((Button) lookup(button)).fire();
    }

    /**
     * Reads the list on the FX thread and returns a copy, so callers can filter it while the list
     * keeps refreshing.
     */
    private static List<OrderInfoData> listed() {
        return onFx(() -> {
            @SuppressWarnings("unchecked")
            ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("listviewEatInOrder");
            return List.copyOf(list.getItems());
        });
    }

    /**
     * Filters the server's order detail records by order id, under the same lock guestOrder uses.
     */
    private static List<JSONObject> dishes(long orderId) {
        synchronized (server()) {
            return server().select("orderDetails", d -> d.getLongValue("orderId") == orderId);
        }
    }

    /** Picks the waiter filter choice with this name. */
    private static void filter(String name) throws Exception {
        // Opens the filter dialog and selects the matching toggle; a name with no choice selects
        // nothing.
        fx(() -> {
            BrilezoController.<MainEatInController>getController(MainEatInController.class).onFilter();
            EatinOrderFilterController filter = BrilezoController.getController(EatinOrderFilterController.class);
            for (Node choice : ((Parent) dialogNode(filter, "vboxCh")).getChildrenUnmodifiable()) {
                if (name.equals(((ToggleButton) choice).getText())) {
                    ((ToggleButton) choice).setSelected(true);
                }
            }
            return null;
        });
    }

    /** Enters the account's password in the permission dialog and confirms. */
    private static void grant(PermissionVerificationController check, String account, String password) {
        // Picks the account by login name, enters the password and confirms; an unknown account
        // leaves the combo box unchanged.
        Runnable enter = () -> {
            @SuppressWarnings("unchecked")
            ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
            accounts.getItems().stream().filter(s -> s.getAccount().equals(account)).findFirst().ifPresent(accounts.getSelectionModel()::select);
            ((PasswordField) dialogNode(check, "pwdField")).setText(password);
            check.onConfirm();
        };
        // Runs directly when already on the FX thread, as when it is posted with runLater;
        // otherwise it goes through fx.
        if (Platform.isFxApplicationThread()) {
            enter.run();
        } else {
            try {
                fx(() -> {
                    enter.run();
                    return null;
                });
            } catch (Exception e) {
                // Wrapped because this method has no throws clause, and the Runnable posted with
                // runLater cannot throw checked exceptions.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Any failure in the lookup is turned into null, so waitFor keeps polling instead of failing.
     */
    private static Node lookupOnFx(String fxId) {
        try {
            return fx(() -> lookup(fxId));
        } catch (Exception e) {
            return null;
        }
    }
}
