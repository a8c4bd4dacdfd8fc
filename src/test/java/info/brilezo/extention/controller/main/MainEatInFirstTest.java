/*
 * Drives the eat-first table grid and its dialogs, as admin on duty with onlineMethod 1. Most
 * tests set up their tables by sending the terminal's own actions with `send`: 2101 opens a table,
 * 2102 orders dishes, 2116 clears a table and 2117 pays in cash. They then work the grid, the dish
 * screen and the dialogs through their controllers. Every table a test opens is recorded in the
 * static `used` list, which `free` avoids and `clearUsed` clears after each test. Checks compare
 * the server's stored records with the terminal cache from `csm()`. `status` returns -1 while the
 * two disagree, so a `waitFor` on a status keeps waiting until both sides show it. Setup points
 * printer record 71 and the terminal's main printer at one test printer, and `end` restores record
 * 71's address.
 */
package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.alert;
import static info.brilezo.extention.TerminalHarness.button;
import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialog;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.money;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.onFx;
import static info.brilezo.extention.TerminalHarness.send;
import static info.brilezo.extention.TerminalHarness.server;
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
import info.brilezo.extention.controller.dialog.ChangeTableController;
import info.brilezo.extention.controller.dialog.ChooseShareTableController;
import info.brilezo.extention.controller.dialog.ClearTableConfirmController;
import info.brilezo.extention.controller.dialog.CombineTableCheckboxController;
import info.brilezo.extention.controller.dialog.CombineTableOrderController;
import info.brilezo.extention.controller.dialog.EatinFirstTableOperationController;
import info.brilezo.extention.controller.dialog.OrderDetailActionController;
import info.brilezo.extention.controller.dialog.OrderDetailChooseController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PreCheckoutOrderController;
import info.brilezo.extention.controller.dialog.ProductTurnTableController;
import info.brilezo.extention.controller.dialog.ShareTableController;
import info.brilezo.extention.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.extention.controller.dialog.SplitTableController;
import info.brilezo.extention.controller.dialog.TableNotifyController;
import info.brilezo.extention.controller.flowcell.EatinTableCellController;
import info.brilezo.extention.controller.flowcell.OrderDetailActionCellController;
import info.brilezo.extention.controller.flowcell.OrderDetailCellController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.flowcell.ProductTurnCellController;
import info.brilezo.extention.controller.flowcell.ProductTurnTableCellController;
import info.brilezo.extention.controller.flowcell.TableCellController;
import info.brilezo.extention.controller.main.child.BusinessController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.main.child.OrderDetailController;
import info.brilezo.extention.controller.main.child.TableOrderInfomationController;
import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderPayEatController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionOpenTable;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The eat-first table grid (onlineMethod 1) as admin on duty: tables opened, ordered, changed and
 * cleared through the grid, the table's dish screen and their dialogs, against the stand-in. Each
 * test opens free tables of its own and clears them after. Kitchen slips (the branch's receipt
 * printer) and what the server prints for the terminal's main printer land on the test's printer.
 */
class MainEatInFirstTest {

    /**
     * Ids of the tables the running test opened. Filled by `opened` and by tests that open tables
     * another way, read by `free`, and emptied after each test.
     */
    private static final List<Long> used = new ArrayList<>();
    private static TestPrinter printer;
    /**
     * Record 71's own address, held so that `end` can restore it.
     */
    private static String receiptPrinter;

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        // Switches the method only when the branch is not already on it.
        if (csm().getSubbranchSettingData().getOnlineMethod() != 1) {
            TerminalHarness.useOnlineMethod(1);
        }
        eatTab(MainEatInFirstNewController.PANE_NAME);
        printer = new TestPrinter().asMainPrinter();
        // Points record 71 at the test printer while holding the server's monitor, so that kitchen
        // slips land with the main printer's output.
        synchronized (server()) {
            receiptPrinter = server().find("printers", 71).getString("ip");
            server().find("printers", 71).put("ip", printer.address());
        }
    }

    @AfterAll
    static void end() throws Exception {
        synchronized (server()) {
            server().find("printers", 71).put("ip", receiptPrinter);
        }
        printer.close();
        act(() -> CateAppManager.getInstance().go2MainPane());
    }

    /** Clears the tables the test opened (2116, as the grid's clear does). */
    @AfterEach
    void clearUsed() throws Exception {
        try {
            // Each table is cleared with only its id in the body, then awaited until it reads free
            // (status 1, or its record is gone or deleted).
            for (long id : used) {
                send(2116, JSONObject.parseObject("{\"tableData\":{\"id\":" + id + "}}"));
                waitFor("table " + id + " free", () -> status(id) == 1);
            }
        } finally {
            // Emptied even if a wait fails; a table left open is no longer offered by `free`,
            // because that filters on status 1.
            used.clear();
        }
        act(() -> CateAppManager.getInstance().go2MainPane());
    }

    /** The grid shows a floor's tables with their state; an open table shows its dishes, a free one the keypad. */
    @Test
    void theGridShowsTheFloorsTablesAndATablesDishes() throws Exception {
        // Product 302 is 宫保鸡丁 and 312 is 可乐. With 可乐 at 5.00 (its 80% is the 4.00 asserted in the
        // discount test), the 33.00 below is 28.00 plus 5.00.
        long open = ordered(302, 312);
        long free = free();
        select(open);
        SubbranchTableData table = csm().getSubbranchTableMap().get(open);
        // Counts only visible cells: the grid must show exactly as many as the floor has tables.
        long shown = fx(() -> ((FlowPane) node("flowTable")).getChildren().stream().filter(Node::isVisible).count());
        assertEquals(csm().findSubbranchTableDataByFloorId(table.getFloorId()).size(), shown);
        assertTrue(fx(() -> node("vboxOrder").isVisible()));
        int dishes = fx(() -> ((ListView<?>) node("listViewOrderDetail")).getItems().size());
        assertEquals(2, dishes);
        assertEquals("￥33.00", text("lbAmount"));
        select(free);
        // A free table shows the guest keypad instead of the order pane.
        assertTrue(fx(() -> node("vboxInputPeople").isVisible() && !node("vboxOrder").isVisible()));
        assertFalse(fx(() -> node("btnNext").isVisible()), "one page");
    }

    /** Pay-first: the table view shows a floor's tables, a table's orders and its order information. */
    @Test
    void thePayFirstTableViewShowsATablesOrders() throws Exception {
        // Switches to pay-first for this test only; the `finally` block restores the main pane,
        // method 1 and the grid tab, in that order.
        TerminalHarness.useOnlineMethod(2);
        try {
            eatTab(MainEatInController.PANE_NAME);
            act(() -> ((RadioButton) node("rbTableOrder")).setSelected(true));
            // the table view's cells are in a scroll pane, looked up once its skin is made
            waitFor("the table view", () -> onFx(() -> node("flowContent") != null));
            // the first table of the floor shown that has orders
            long table = fx(() -> {
                for (Node cell : ((FlowPane) node("flowContent")).getChildren()) {
                    SubbranchTableData item = ((EatinTableCellController) cell.getUserData()).getItem();
                    if (cell.isVisible() && csm().getOrderInfoDatasByTableId().containsKey(item.getId())) {
                        Event.fireEvent(cell, click());
                        return item.getId();
                    }
                }
                throw new AssertionError("no table with orders");
            });
            // The listed orders must be all of that table's cached orders, and only its own.
            List<OrderInfoData> orders = fx(() -> List.copyOf(((ListView<OrderInfoData>) node("listViewOrderInfo")).getItems()));
            assertEquals(csm().getOrderInfoDatasByTableId().get(table).size(), orders.size());
            assertTrue(orders.stream().allMatch(o -> o.getTableId() == table));
            // Selects the first order and opens its information screen, which must become the
            // root.
            act(() -> {
                ((ListView<?>) node("listViewOrderInfo")).getSelectionModel().select(0);
                ((Button) node("btnOrderInfo")).fire();
            });
            waitForRoot(TableOrderInfomationController.class);
        } finally {
            act(() -> CateAppManager.getInstance().go2MainPane());
            TerminalHarness.useOnlineMethod(1);
            eatTab(MainEatInFirstNewController.PANE_NAME);
        }
    }

    /** A free table is opened for the guests typed on the keypad; no guests, or none typed, is refused. */
    @Test
    void aFreeTableIsOpenedForItsGuests() throws Exception {
        long id = free();
        used.add(id);
        select(id);
        // With nothing typed, opening is refused with a toast.
        act(() -> eat().onOpenTable());
        waitFor("the no-guests toast", () -> shows("请输入开台人数"));
        act(() -> {
            ((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText("0");
            eat().onOpenTable();
        });
        waitFor("the zero-guests toast", () -> shows("开台人数不能为0"));
        act(() -> {
            // Clears the keypad, then types 3 with its buttons, so the field reads 3 when opening.
            button("清空").fire();
            button("3").fire();
            eat().onOpenTable();
        });
        // Status 2 is an open table without dishes; the first dishes turn it to 3.
        waitFor("the table open", () -> status(id) == 2);
        ShowAndConfirmInfoController opened = shown(ShowAndConfirmInfoController.class);
        synchronized (server()) {
            // The opening dialog shows the table's stored active code, and the new order stores
            // the 3 guests.
            assertEquals(server().find("tables", id).getString("activeCode"), text(opened, "messageValue"));
            assertEquals(3, server().find("orders", server().find("tables", id).getLongValue("orderId")).getIntValue("peopleCount"));
        }
        // Closing the dialog lets the grid show the opened table's order pane.
        act(opened::cancel);
        waitFor("the order shown", () -> onFx(() -> node("vboxOrder").isVisible()));
    }

    /**
     * Dishes are ordered for an open table, one of them held, one marked 不打单; the kitchen
     * gets the others, the main printer the total order; the 不打单 dish shows 【免做】 on both.
     */
    @Test
    void dishesAreOrderedWithOneHeldAndGoToTheKitchen() throws Exception {
        long id = opened();
        select(id);
        act(() -> eat().onOrder());
        waitForRoot(OrderEatFirstController.class);
        tap("宫保鸡丁");
        tap("红烧肉");
        OrderEatFirstController ordering = BrilezoController.getController(OrderEatFirstController.class);
        // Holds 红烧肉, stored below as status 3 (the status `ordered` also gives to held dishes),
        // and marks 宫保鸡丁 not to be printed.
        act(() -> ordering.onCallUp(null));
        OrderDetailChooseController hold = dialog(OrderDetailChooseController.class);
        act(() -> {
            cell(hold, "flowpaneTable", c -> ((OrderDetailCellController) c).getItem().getProductName().equals("红烧肉"));
            hold.onConfirm();
        });
        act(() -> ordering.onNotPrintDetail(null));
        OrderDetailChooseController notPrinted = dialog(OrderDetailChooseController.class);
        act(() -> {
            cell(notPrinted, "flowpaneTable", c -> ((OrderDetailCellController) c).getItem().getProductName().equals("宫保鸡丁"));
            notPrinted.onConfirm();
        });
        // Emptied right before the submit, so that only this order's jobs are checked.
        printer.jobs().clear();
        act(() -> ordering.onSubmit(null));
        waitFor("two dishes stored", () -> dishes(id).size() == 2);
        assertEquals(3, dishes(id).stream().filter(d -> d.getString("productName").equals("红烧肉")).findFirst().get().getIntValue("status"));
        // Waits for at least one total-order job (containing 总单) and at least one kitchen job
        // (without it).
        waitFor("the slips", () -> printer.jobs().stream().anyMatch(j -> j.contains("总单")) && printer.jobs().stream().anyMatch(j -> !j.contains("总单")));
        // Every job, kitchen and total alike, must name 宫保鸡丁 with the 【免做】 mark.
        assertTrue(printer.jobs().stream().allMatch(j -> j.contains("宫保鸡丁【免做】")), printer.printed());
        // The held 红烧肉 must be missing from every kitchen job.
        assertTrue(printer.jobs().stream().filter(j -> !j.contains("总单")).noneMatch(j -> j.contains("红烧肉")));
        assertEquals(3, status(id));
    }

    /** The dish picker is shared by both eat-in order screens; a tap orders on the one that shows. */
    @Test
    void aTapOrdersOnTheOrderScreenThatShows() throws Exception {
        // The pay-first screen is opened first, then the eat-first one, then pay-first again; each
        // tap must land only in the cart of the screen in front.
        payFirstOrdering();
        long id = opened();
        select(id);
        act(() -> eat().onOrder());
        waitForRoot(OrderEatFirstController.class);
        tap("宫保鸡丁");
        assertEquals(List.of("宫保鸡丁"), cart());
        payFirstOrdering();
        tap("红烧肉");
        // The second pay-first screen is for a new order, so its cart holds the new tap alone.
        assertEquals(List.of("红烧肉"), cart());
    }

    /** Opens the pay-first order screen for a new order, as its eat-in tab does. */
    private static void payFirstOrdering() throws Exception {
        // Uses the pay-first pane without changing the branch's onlineMethod.
        eatTab(MainEatInController.PANE_NAME);
        act(() -> BrilezoController.<EatInProcessOrderController>getController(EatInProcessOrderController.class).onOrder());
        waitForRoot(OrderPayEatController.class);
    }

    /** The dish names of the order screen's list. */
    private static List<String> cart() {
        // Reads the order list of whichever screen is in front.
        return onFx(() -> ((ListView<?>) node("listViewOrderInfo")).getItems().stream().map(d -> ((OrderDetailData) d).getProductName()).toList());
    }

    /** Held dishes are released to the kitchen from the table's dishes; with none held there is nothing to release. */
    @Test
    void heldDishesAreReleasedToTheKitchen() throws Exception {
        // One unheld dish: releasing is refused with the nothing-held toast.
        long plain = ordered(302);
        dishScreen(plain);
        act(() -> ((Button) node("btnCallUp")).fire());
        waitFor("the nothing-held toast", () -> shows("没有可叫起的菜品"));
        // -301 orders 红烧肉 held (status 3) beside 宫保鸡丁, so the chooser lists only 红烧肉.
        long id = ordered(-301, 302);
        dishScreen(id);
        act(() -> ((Button) node("btnCallUp")).fire());
        OrderDetailChooseController choose = dialog(OrderDetailChooseController.class);
        printer.jobs().clear();
        act(() -> {
            // Any visible cell matches, so the first one, the only held dish, is picked.
            cell(choose, "flowpaneTable", c -> true);
            choose.onConfirm();
        });
        // A released dish gets status 4, and its own kitchen job names it without the other dish.
        waitFor("released", () -> dish(id, "红烧肉").getIntValue("status") == 4);
        waitFor("its kitchen slip", () -> printer.jobs().stream().anyMatch(j -> j.contains("红烧肉") && !j.contains("宫保鸡丁")));
    }

    /** An ordered dish is given free in part, another discounted (within the staff's limit) and couponed. */
    @Test
    void orderedDishesAreGivenDiscountedAndCouponed() throws Exception {
        // Three ids make two lines: 宫保鸡丁 ×2 and 可乐 ×1, since `ordered` merges repeated ids.
        long id = ordered(302, 302, 312);
        dishScreen(id);
        // Giving one of the two splits off a gift line (couponType 2, count 1). `action` skips
        // gift lines, so later picks hit the charged line.
        action("赠送", "宫保鸡丁", "1");
        waitFor("one given", () -> dishes(id).stream().anyMatch(d -> d.getIntValue("couponType") == 2 && d.getIntValue("count") == 1)
                && onFx(() -> text("giftCount").equals("1")));
        // One 宫保鸡丁 at 28.00 plus 可乐 at 5.00 gives 33.00.
        assertEquals("33.00", money(order(id), "payableAmount")); // the one given is charged nothing
        // 40 is below the staff's limit of 50, so a toast is shown and the dialog stays open. The
        // value is then retyped as 80 in that same dialog and confirmed.
        action("打折", "可乐", "40");
        waitFor("the limit toast", () -> shows("当前员工整单最低优惠折扣为50折"));
        act(() -> {
            OrderDetailActionController discount = dialog(OrderDetailActionController.class);
            ((BrilezoLabelFieldDecimal) dialogNode(discount, "inputValue")).getTextField().setText("80");
            discount.onConfirm();
        });
        action("优惠", "宫保鸡丁", "5");
        // 宫保鸡丁 28.00 minus the 5.00 coupon, plus 可乐 at 80% of 5.00: 23.00 + 4.00 = 27.00.
        waitFor("the order's total", () -> money(order(id), "payableAmount").equals("27.00"));
        assertEquals("4.00", money(dish(id, "可乐"), "trueAmount"));
    }

    /** A dish moves to another open table; a free table does not take it. */
    @Test
    void aDishMovesToAnotherOpenTable() throws Exception {
        long from = ordered(302, 312);
        long to = ordered(301);
        long free = free();
        dishScreen(from);
        // Tries the free table first (refused), then the open one, opening the move dialog again
        // for each try.
        for (long target : new long[] {free, to}) {
            act(() -> button("转菜").fire());
            ProductTurnTableController turn = dialog(ProductTurnTableController.class);
            act(() -> {
                // Marks 可乐 through its cell controller's `select`; the table cell is then clicked.
                for (Node cell : ((Pane) dialogNode(turn, "flowProduct")).getChildren()) {
                    if (cell.isVisible() && ((ProductTurnCellController) cell.getUserData()).getItem().getProductName().equals("可乐")) {
                        ((ProductTurnCellController) cell.getUserData()).select();
                    }
                }
                cell(turn, "flowTable", c -> ((ProductTurnTableCellController) c).getItem().getId() == target);
                turn.onConfirm();
            });
            waitFor("the answer", () -> shows(target == free ? "转菜失败！" : "转菜成功！"));
        }
        // The refused move kept 可乐; the accepted one took it, leaving 宫保鸡丁 alone at the source.
        assertEquals(List.of("宫保鸡丁"), names(from));
        assertTrue(names(to).contains("可乐"));
    }

    /** The dish-move dialog opened again after a cancel keeps no target; confirmed so, it moves nothing. */
    @Test
    void aDishMoveOpenedAgainAfterACancelHasNoTarget() throws Exception {
        long from = ordered(302, 312);
        long to = ordered(301);
        dishScreen(from);
        act(() -> button("转菜").fire());
        ProductTurnTableController turn = dialog(ProductTurnTableController.class);
        // Clicks the target table, then cancels; the reopened dialog is the same controller
        // object, `turn`.
        act(() -> {
            cell(turn, "flowTable", c -> ((ProductTurnTableCellController) c).getItem().getId() == to);
            turn.onCancel();
        });
        act(() -> button("转菜").fire());
        act(() -> {
            for (Node cell : ((Pane) dialogNode(turn, "flowProduct")).getChildren()) {
                if (cell.isVisible() && ((ProductTurnCellController) cell.getUserData()).getItem().getProductName().equals("可乐")) {
                    ((ProductTurnCellController) cell.getUserData()).select();
                }
            }
            turn.onConfirm();
        });
        // Checked right after the confirm: the dialog is still showing, so nothing was sent.
        assertTrue(fx(() -> turn.getBrilezoDialog().isShowing()), "nothing is sent without a target chosen");
        waitFor("the no-table toast", () -> shows("请选择一个桌台"));
        act(turn::onCancel);
        // Neither table changed: 可乐 stays at the source and the target keeps only 红烧肉.
        assertTrue(names(from).contains("可乐"));
        assertEquals(List.of("红烧肉"), names(to));
    }

    /** A party moves to a free table; a free table has no party to move. */
    @Test
    void aPartyMovesToAFreeTable() throws Exception {
        long from = ordered(302);
        long to = free();
        // Recorded up front because the move opens this table, and it must be cleared after.
        used.add(to);
        select(to);
        operation("btnChangeTable");
        waitFor("the not-open toast", () -> shows("该桌台不能换桌"));
        select(from);
        operation("btnChangeTable");
        ChangeTableController change = dialog(ChangeTableController.class);
        act(() -> {
            // Selects the target's floor in the dialog's floor list, then toggles the target's
            // button among the tables shown.
            ListView<SubbranchFloorData> floors = (ListView<SubbranchFloorData>) dialogNode(change, "listviewFloor");
            floors.getItems().stream().filter(f -> f.getId() == csm().getSubbranchTableMap().get(to).getFloorId()).findFirst()
                    .ifPresent(floors.getSelectionModel()::select);
            ((FlowPane) dialogNode(change, "flowpaneTable")).getChildren().stream().filter(t -> ((SubbranchTableData) t.getUserData()).getId() == to)
                    .forEach(t -> ((ToggleButton) t).setSelected(true));
            change.onConfirm();
        });
        // The source is freed (1) and the target holds the dishes (3).
        waitFor("moved", () -> status(from) == 1 && status(to) == 3);
        assertEquals(List.of("宫保鸡丁"), names(to));
    }

    /** Two tables are combined and order together, then split; a table is shared by a new party. */
    @Test
    void tablesAreCombinedOrderedTogetherSplitAndShared() throws Exception {
        long main = ordered(302);
        long other = ordered(301);
        select(main);
        operation("btnCombineTable");
        CombineTableCheckboxController combine = dialog(CombineTableCheckboxController.class);
        // Confirming with no table chosen is refused; the other table is then toggled and
        // confirmed.
        act(combine::onConfirm);
        waitFor("the nothing-chosen toast", () -> shows("请选择并台的餐台"));
        act(() -> {
            ((FlowPane) dialogNode(combine, "flowpaneTable")).getChildren().stream().filter(t -> ((SubbranchTableData) t.getUserData()).getId() == other)
                    .forEach(t -> ((ToggleButton) t).setSelected(true));
            combine.onConfirm();
        });
        // A combined table stores the main table's id as its `combineId`.
        waitFor("combined", () -> server().find("tables", other).getLongValue("combineId") == main);

        select(main);
        act(() -> eat().onOrder());
        // Ordering on a combined table first asks which way to order; `onMuchOrder` must place the
        // tapped dish at both tables.
        act(() -> dialog(CombineTableOrderController.class).onMuchOrder());
        waitForRoot(OrderEatFirstController.class);
        tap("宫保鸡丁");
        act(() -> BrilezoController.<OrderEatFirstController>getController(OrderEatFirstController.class).onSubmit(null));
        // Each table ends with two lines: 宫保鸡丁 twice at the main table, and 红烧肉 plus 宫保鸡丁 at the
        // other.
        waitFor("ordered at both", () -> names(main).size() == 2 && names(other).size() == 2);

        select(main);
        operation("btnSplitTable");
        SplitTableController split = dialog(SplitTableController.class);
        act(() -> {
            ((FlowPane) dialogNode(split, "flowpaneTable")).getChildren().stream().filter(t -> ((SubbranchTableData) t.getUserData()).getId() == other)
                    .forEach(t -> ((ToggleButton) t).setSelected(true));
            split.onConfirm();
        });
        // Splitting sets the other table's `combineId` back to 0.
        waitFor("split", () -> server().find("tables", other).getLongValue("combineId") == 0);

        select(main);
        operation("btnShareTable");
        ShareTableController share = dialog(ShareTableController.class);
        act(() -> {
            ((ToggleButton) ((FlowPane) dialogNode(share, "flowpaneCount")).getChildren().get(1)).setSelected(true);
            share.onConfirm();
        });
        waitFor("a second party", () -> csm().getSubbranchTableMap().get(main).getShareTableDataList().size() == 2);
        // The new party is its own table with its own id, recorded so that `clearUsed` frees it
        // too.
        SubbranchTableData party = csm().getSubbranchTableMap().get(main).getShareTableDataList().get(1);
        used.add(party.getId());
        assertEquals(2, party.getPeopleCount());
        assertEquals(2, status(party.getId()));
        // The dish screen of a shared table first asks which party: the original one or the new
        // one.
        act(() -> eat().onProductOperation());
        int parties = fx(() -> ((FlowPane) dialogNode(dialog(ChooseShareTableController.class), "flowpaneTable")).getChildren().size());
        assertEquals(2, parties);
        act(() -> dialog(ChooseShareTableController.class).onCancel());
    }

    /** An open table without dishes is cleared at once; one with dishes behind an authorising account and a reason. */
    @Test
    void tablesAreClearedAndAnUnpaidOneOnlyWithAReason() throws Exception {
        long empty = opened();
        select(empty);
        long emptyOrder = orderId(empty);
        operation("btnClearTable");
        // A table without dishes is cleared at once: the table goes free and its order is marked
        // deleted.
        waitFor("cleared", () -> status(empty) == 1 && server().find("orders", emptyOrder).getIntValue("isDelete") == 1);

        long id = ordered(302);
        long order = orderId(id);
        StaffAccountData admin = csm().getStaffAccount();
        String permissions = admin.getPermissionList();
        // Takes the clear permission out of the cached account so that the check dialog appears.
        // The `finally` block puts the list back even if the dialog fails.
        admin.setPermissionList(permissions.replace("eat_clear_table", ""));
        try {
            select(id);
            operation("btnClearTable");
            PermissionVerificationByCheckoutController check = dialog(PermissionVerificationByCheckoutController.class);
            act(() -> {
                ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
                // Authorises with the admin account and its password.
                accounts.getItems().stream().filter(s -> s.getAccount().equals("admin")).findFirst().ifPresent(accounts.getSelectionModel()::select);
                ((PasswordField) dialogNode(check, "pwdField")).setText("123456");
                check.onConfirm();
            });
        } finally {
            admin.setPermissionList(permissions);
        }
        ClearTableConfirmController confirm = dialog(ClearTableConfirmController.class);
        act(confirm::onConfirm);
        // An empty reason is refused; the reason typed next is stored on the order, which gets
        // orderStatus 3.
        waitFor("the no-reason toast", () -> shows("消台理由不能为空！！！"));
        act(() -> {
            ((TextArea) dialogNode(confirm, "taClearReason")).setText("客人离开");
            confirm.onConfirm();
        });
        waitFor("cleared", () -> status(id) == 1);
        assertEquals(3, server().find("orders", order).getIntValue("orderStatus"));
        assertEquals("客人离开", server().find("orders", order).getString("reason"));
    }

    /** A notice is sent for an open table's order; a free table takes none. */
    @Test
    void aNoticeIsSentForATable() throws Exception {
        long free = free();
        select(free);
        operation("btnMarkNotify");
        // A free table has no order to send a notice for.
        waitFor("the free-table toast", () -> shows("该桌台没有呼叫"));
        long id = ordered(302);
        select(id);
        operation("btnMarkNotify");
        TableNotifyController notify = dialog(TableNotifyController.class);
        act(() -> {
            ((FlowPane) dialogNode(notify, "flowpaneNotify")).getChildren().stream().filter(t -> ((ToggleButton) t).getText().equals("加水"))
                    .forEach(t -> ((ToggleButton) t).setSelected(true));
            notify.onConfirm();
        });
        waitFor("the answer", () -> shows("已通知：加水"));
        assertEquals(1, dishes(id).get(0).getIntValue("remindCount"));
    }

    /** The bill is printed ahead and cancelled before ordering more; the total order is printed again. */
    @Test
    void aTablesBillIsPrintedAheadAndItsTotalOrderAgain() throws Exception {
        long id = ordered(302, 312);
        String name = csm().getSubbranchTableMap().get(id).getTableName();
        select(id);
        operation("btnCancelReCheckout");
        // Cancelling is refused on a table that was not pre-checked-out.
        waitFor("the not-pre-checked-out toast", () -> shows("该桌台未预结账"));
        printer.jobs().clear();
        operation("btnPrintAllOrder");
        // The reprinted total order names the table and both dishes.
        waitFor("the total order", () -> printer.jobs().stream().anyMatch(j -> j.contains("总单 " + name) && j.contains("宫保鸡丁") && j.contains("可乐")));

        dishScreen(id);
        act(() -> ((Button) node("btnPreCheckout")).fire());
        // Pre-checkout prints the 预结单 job and sets the table's `hasPreCheckout` to 1.
        waitFor("the bill", () -> printer.jobs().stream().anyMatch(j -> j.contains("预结单")) && server().find("tables", id).getIntValue("hasPreCheckout") == 1);
        select(id);
        act(() -> eat().onOrder());
        // Ordering on a pre-checked-out table asks first; cancelling the pre-checkout there sets
        // the flag back to 0.
        act(() -> dialog(PreCheckoutOrderController.class).onCancelPreCheckout());
        waitFor("cancelled", () -> server().find("tables", id).getIntValue("hasPreCheckout") == 0);
    }

    /** A paid trade is listed, printed again and checked out again from the re-checkout floor. */
    @Test
    void theDaysTradesAreListedReprintedAndCheckedOutAgain() throws Exception {
        long id = ordered(302, 312);
        long order = orderId(id);
        pay(id);
        long trade = server().find("orders", order).getLongValue("tradeId");
        act(() -> eat().goBusiness());
        waitForRoot(BusinessController.class);
        ListView<OrderTradeData> trades = node("listviewEatInTrade");
        // With no trade selected, re-checkout is refused with a toast.
        act(() -> {
            trades.getSelectionModel().clearSelection();
            button("重新结账").fire();
        });
        waitFor("the nothing-chosen toast", () -> shows("请选择一条订单"));
        // The trade list fills after the screen opens, so the test waits for the paid trade.
        waitFor("the trade listed", () -> onFx(() -> trades.getItems().stream().anyMatch(t -> t.getId() == trade)));
        act(() -> trades.getItems().stream().filter(t -> t.getId() == trade).findFirst().ifPresent(trades.getSelectionModel()::select));
        int orders = fx(() -> ((ListView<?>) node("listviewEatOrder")).getItems().size());
        assertEquals(1, orders);
        printer.jobs().clear();
        act(() -> button("重新打印").fire());
        // The reprinted receipt shows the 33.00 paid for 宫保鸡丁 and 可乐.
        waitFor("the receipt", () -> printer.jobs().stream().anyMatch(j -> j.contains("结账单") && j.contains("33.00")));
        Platform.runLater(() -> button("重新结账").fire()); // the question waits for its answer
        waitFor("the question", () -> shows("是否进行重新结账?"));
        act(() -> alert("是否进行重新结账?").ifPresent(pane -> ((Button) pane.lookupButton(ButtonType.OK)).fire()));
        // The reversed trade gets tradeStatus 4, and its order reappears, flagged `isReCheckout`,
        // at a table of the re-checkout floor.
        waitFor("reversed", () -> server().find("trades", trade).getIntValue("tradeStatus") == 4);
        waitFor("on the re-checkout floor", () -> csm().findSubbranchTableDataByFloorId(csm().getRecheckoutFloorId()).stream()
                .anyMatch(t -> t.getOrderId() == order && t.getOrderInfoData().getIsReCheckout() == 1));
        // The order now sits at that re-checkout table; paying it there must give the order a new
        // trade id.
        long again = server().find("orders", order).getLongValue("tableId");
        pay(again);
        waitFor("checked out again", () -> server().find("orders", order).getLongValue("tradeId") != trade);
    }

    // ------------------------------------------------------------------------------------------

    private static MainEatInFirstNewController eat() {
        return BrilezoController.getController(MainEatInFirstNewController.class);
    }

    /** Shows the eat-in tab, with this pane (the main pane chose it by the onlineMethod it first saw). */
    private static void eatTab(String pane) throws Exception {
        // Sets the pane name on the eat toggle before selecting it. Home is selected first so that
        // selecting eat is a change even when eat was already selected.
        act(() -> {
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            node("main_eat").setUserData(pane);
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_eat")).setSelected(true);
        });
    }

    /** Shows the grid at the table's floor and clicks the table. */
    private static void select(long id) throws Exception {
        // Shows the grid tab again on every call, so `select` also works from another screen.
        eatTab(MainEatInFirstNewController.PANE_NAME);
        long floor = csm().getSubbranchTableMap().get(id).getFloorId();
        act(() -> {
            // Each floor toggle is the first child of its anchor pane; the one carrying the
            // table's floor is selected before the table's cell is clicked.
            for (Node anchor : ((Pane) node("hbFloor")).getChildren()) {
                ToggleButton toggle = (ToggleButton) ((Pane) anchor).getChildren().get(0);
                if (((SubbranchFloorData) toggle.getUserData()).getId() == floor) {
                    toggle.setSelected(true);
                }
            }
            cell(null, "flowTable", c -> ((TableCellController) c).getItem().getId() == id);
        });
    }

    /** Opens the table's dish screen (菜品操作). */
    private static void dishScreen(long id) throws Exception {
        select(id);
        act(() -> eat().onProductOperation());
        waitForRoot(OrderDetailController.class);
    }

    /** Opens the other-operations dialog of the selected table and presses this button of it. */
    private static void operation(String button) throws Exception {
        act(() -> {
            // Opens the dialog and presses its button in the same FX call.
            eat().onOtherOperation();
            ((Button) dialogNode(dialog(EatinFirstTableOperationController.class), button)).fire();
        });
    }

    /** Presses the dish screen's gift / discount / coupon button, picks the dish and confirms the value. */
    private static void action(String button, String dish, String value) throws Exception {
        act(() -> {
            button(button).fire();
            OrderDetailActionController action = dialog(OrderDetailActionController.class);
            cell(action, "flowpaneTable", c -> {
                OrderDetailData item = ((OrderDetailActionCellController) c).getItem();
                // Skips gift lines (couponType 2), so that after a gift the charged line of the
                // dish is picked.
                return item.getProductName().equals(dish) && item.getCouponType() != 2;
            });
            ((BrilezoLabelFieldDecimal) dialogNode(action, "inputValue")).getTextField().setText(value);
            action.onConfirm();
        });
    }

    /** A free table (not one the test uses already). */
    private static long free() {
        // The lowest-id free table that is not virtual, not on the re-checkout floor, not combined
        // and not already used. It throws `NoSuchElementException` when none is left.
        return csm().getSubbranchTableMap().values().stream().filter(t -> t.getStatus() == 1 && t.getIsVirtual() == 0
                && t.getFloorId() != csm().getRecheckoutFloorId() && !used.contains(t.getId()) && t.getCombineId() == 0)
                .mapToLong(SubbranchTableData::getId).sorted().findFirst().orElseThrow();
    }

    /** Opens a free table for 2 guests as the grid does (2101) and closes the opening dialog. */
    private static long opened() throws Exception {
        long id = free();
        used.add(id);
        ActionOpenTable open = new ActionOpenTable();
        SubbranchTableData table = csm().getSubbranchTableMap().get(id);
        // Sets 2 guests on the cached table object, which the open action then carries.
        table.setPeopleCount(2);
        open.setTableData(table);
        open.setWorkRecordId(csm().getWorkRecordDataId());
        send(2101, open);
        // Waits until the table reads open on both sides and the cache holds its order's non-zero
        // id.
        waitFor("the table open", () -> status(id) == 2 && csm().getSubbranchTableMap().get(id).getOrderInfoData().getId() != 0);
        // The server's answer shows the opening dialog; it is closed so that later steps reach the
        // grid.
        act(shown(ShowAndConfirmInfoController.class)::cancel);
        return id;
    }

    /**
     * An open table with these dishes (product ids; a negative id held; an id given n times one
     * line of n) ordered as the ordering screen sends them.
     */
    private static long ordered(long... products) throws Exception {
        long id = opened();
        // Merges repeated ids in first-seen order, e.g. (-301, 302, 302) gives 红烧肉 ×1 held and
        // 宫保鸡丁 ×2. -301 and 301 stay separate lines.
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (long product : products) {
            counts.merge(product, 1, Integer::sum);
        }
        ArrayList<OrderDetailData> lines = new ArrayList<>();
        for (Map.Entry<Long, Integer> product : counts.entrySet()) {
            OrderDetailData line = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderDetailDataByProduct(csm().getProductDataHashMap().get(Math.abs(product.getKey())), "eatIn", product.getValue());
            if (product.getKey() < 0) {
                line.setStatus(3);
            }
            lines.add(line);
        }
        ActionOrderDish order = new ActionOrderDish();
        order.setTableData(csm().getSubbranchTableMap().get(id)).setOrderDetailDataList(lines);
        order.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        send(2102, order);
        // Done once the table reads 3 on both sides and the cache lists as many lines as were
        // sent.
        waitFor("the dishes on the table", () -> status(id) == 3 && csm().getSubbranchTableMap().get(id).getOrderInfoData().getOrderDetailDatas().size() == lines.size());
        return id;
    }

    /** Checks the table's order out in cash as the checkout sends it (2117). */
    private static void pay(long table) throws Exception {
        OrderInfoData order = csm().getSubbranchTableMap().get(table).getOrderInfoData();
        // Pays exactly the payable amount, e.g. 33 becomes "33.00". `setScale(2)` without a
        // rounding mode throws `ArithmeticException` if the amount has more than two decimals.
        String due = order.getPayableAmount().setScale(2).toPlainString();
        ActionCash cash = new ActionCash();
        cash.setOrderInfoDatas(new ArrayList<>(List.of(order)));
        // Total, due, paid and cash are all the same amount, with 0 change, and one cash line
        // carries it.
        cash.setAllAmount(due).setShouldAmount(due).setAllPayAmount(due).setChangeAmount("0").setCashAmount(due);
        OrderTradeDetailData line = new OrderTradeDetailData();
        line.setPayType("cash");
        line.setAmount(new BigDecimal(due));
        cash.setOrderTradeDetailDataArrayList(new ArrayList<>(List.of(line)));
        cash.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        cash.setWorkRecordId(csm().getWorkRecordDataId());
        // The order's trade id before paying; a new one proves that the payment was stored.
        long before = server().find("orders", order.getId()).getLongValue("tradeId");
        send(2117, cash);
        waitFor("paid", () -> server().find("orders", order.getId()).getLongValue("tradeId") != before && status(table) == 1);
        waitFor("the answer shown", () -> shows("结账成功"));
    }

    /** Clicks the first visible cell of the flow pane (of the dialog, or the main window) whose controller matches. */
    private static void cell(BrilezoDialogController dialog, String pane, Predicate<Object> matches) {
        // With no dialog, the pane is looked up by id in the main window's scene.
        Parent parent = (Parent) (dialog == null ? CateAppManager.getInstance().getMainStage().getScene().lookup("#" + pane) : dialogNode(dialog, pane));
        for (Node cell : parent.getChildrenUnmodifiable()) {
            if (cell.isVisible() && matches.test(cell.getUserData())) {
                // Fires a click on the first visible cell whose user data (its cell controller)
                // matches.
                Event.fireEvent(cell, click());
                return;
            }
        }
        throw new AssertionError("no such cell in " + pane);
    }

    /** Taps the dish on the ordering screen. */
    private static void tap(String dish) throws Exception {
        act(() -> cell(null, "flowContent", c -> ((ProductCellController) c).getItem().getName().equals(dish)));
    }

    private static int status(long table) {
        synchronized (server()) {
            JSONObject stored = server().find("tables", table);
            SubbranchTableData shown = csm().getSubbranchTableMap().get(table);
            // Returns 1 for a missing or deleted record. Returns -1 while the cache lacks the
            // table or its status differs from the server's, so that, e.g., server 2 with cache 1
            // keeps `waitFor(status == 2)` polling. Otherwise it returns the status both sides
            // agree on.
            return stored == null || stored.getIntValue("isDelete") == 1 ? 1 : shown == null || shown.getStatus() != stored.getIntValue("status") ? -1 : shown.getStatus();
        }
    }

    private static long orderId(long table) {
        synchronized (server()) {
            return server().find("tables", table).getLongValue("orderId");
        }
    }

    private static JSONObject order(long table) {
        synchronized (server()) {
            return server().find("orders", orderId(table));
        }
    }

    private static List<JSONObject> dishes(long table) {
        synchronized (server()) {
            long order = orderId(table);
            // Lists the order's lines whose count is above 0; a line whose count dropped to 0 is
            // left out.
            return server().select("orderDetails", d -> d.getLongValue("orderId") == order && d.getIntValue("count") > 0);
        }
    }

    private static JSONObject dish(long table, String name) {
        // Throws `NoSuchElementException` when the table has no line with that product name.
        return dishes(table).stream().filter(d -> d.getString("productName").equals(name)).findFirst().orElseThrow();
    }

    private static List<String> names(long table) {
        return dishes(table).stream().map(d -> d.getString("productName")).toList();
    }

    /** The dialog of this controller once the terminal shows it (on an answer of the server). */
    private static <C extends BrilezoDialogController> C shown(Class<C> type) throws InterruptedException {
        // Waits until the dialog's controller exists and its window is showing, then returns it.
        waitFor(type.getSimpleName(), () -> dialog(type) != null && dialog(type).getBrilezoDialog().isShowing());
        return dialog(type);
    }
}
