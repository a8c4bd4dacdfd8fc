/*
 * Drives the queue tab of the terminal through its own controls and checks the result both in the
 * terminal's queue cache (`csm().getQueueOrderDataHashMap()`) and in the server's stored
 * `queueOrders`. UI work runs on the FX thread through `fx(...)`. Results that arrive later by the
 * server's push are polled with `waitFor`. The class logs in and creates one shared test printer
 * before any test runs. Before each test it puts the main pane's lineup tab in front, so every
 * test starts there. The helpers `take`, `query` and `press` fill and fire the forms and list
 * rows, while `shown`, `listed`, `today` and `order` read back what the list and the server hold.
 */
package info.brilezo.extention.controller.lineup;

import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.server;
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
import info.brilezo.extention.controller.main.MainLineupManagementController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.LineupStatistical;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.extention.view.LabelCombobox;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The queue tab (take a number, look one up, call / seat / skip, today's summary and
 * the statistics) as admin on duty, with the branch's printer on a free loopback port.
 */
class LineupTest {

    /**
     * One printer for the whole class; the ticket checks of every test read its output, and
     * `leave` closes it.
     */
    private static TestPrinter printer;

    @BeforeAll
    static void start() throws Exception {
        // Harness first, then the login, then the printer: the printer is only created once the
        // terminal is on duty.
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        printer = new TestPrinter().asMainPrinter();
    }

    @AfterAll
    static void leave() throws Exception {
        // Closes the printer, then leaves the terminal on the main pane with its home tab
        // selected.
        printer.close();
        fx(() -> {
            CateAppManager.getInstance().go2MainPane();
            ((ToggleButton) node("main_home")).setSelected(true);
            return null;
        });
    }

    @BeforeEach
    void onTheQueueTab() throws Exception {
        fx(() -> {
            // Only switches root when a test left another screen (summary or statistics) in front;
            // otherwise the current main pane is reused.
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            ((ToggleButton) node("main_lineup_manage")).setSelected(true);
            return null;
        });
        // The lineup controllers are looked up by class later, so the test waits until the tab's
        // query controller is registered.
        waitFor("the queue tab", () -> BrilezoController.getController(LineupQueryNumController.class) != null);
    }

    @Test
    void takingANumberPrintsItsTicketAndListsItUnderItsTableType() throws Exception {
        // Counts today's stored C numbers before taking one; the new number's code must follow on,
        // e.g. with 4 C numbers already taken today the new one is C5 and the label reads 5.
        int before = today("C").size();
        QueueOrderData order = take("C", "6", "13700001111");
        assertEquals(before + 1, order.getCode());
        // Six guests must land in C's table type, whose name is the text asserted next; status 1
        // is a waiting number.
        assertEquals(6, order.getPeopleCount());
        assertEquals("大桌(5人以上)", order.getTableType());
        assertEquals(1, order.getStatus());
        // the server printed the ticket on the main printer the terminal named
        waitFor("the ticket", () -> printer.printed().contains("C" + order.getCode()) && printer.printed().contains("13700001111"));
        waitFor("the number in the list of table type C", () -> listed().contains(order.getId()));
        assertEquals(String.format("今日已取号：%s", before + 1), text("labelQueueCenterHavedTakeNo"));
        // the terminal keeps only the numbers the server gave
        assertFalse(csm().getQueueOrderDataHashMap().containsKey(0L));
    }

    @Test
    void theFormKeepsThePartySizeToTwoDigitsAndRefusesABadPhone() throws Exception {
        // Counts the stored numbers so the end of the test can show that nothing reached the
        // server.
        int before = server().list("queueOrders").size();
        fx(() -> {
            ((ToggleButton) node("togglebuttonQueueArtificialTakeNo")).setSelected(true);
            LabelTextFieldLabelPane count = node("labeltextfieldlabelQueue");
            // The count field takes two digits at most and digits only: "123" and then "1a" both
            // leave the earlier "12" in place.
            count.getTextField().setText("12");
            count.getTextField().setText("123");
            assertEquals("12", count.getTextField().getText());
            count.getTextField().setText("1a");
            assertEquals("12", count.getTextField().getText());
            BrilezoLabelField phone = node("labelfieldQueuePhoneNum");
            phone.getTextField().setText("13712345678");
            // A twelfth digit is refused the same way, keeping the eleven-digit value.
            phone.getTextField().setText("137123456789");
            assertEquals("13712345678", phone.getTextField().getText());
            // Eleven digits pass the field, but `lineupTakeNo` refuses this value on submit, so no
            // request is sent.
            phone.getTextField().setText("12345678901");
            BrilezoController.<LineupArtificialTakeNoController>getController(LineupArtificialTakeNoController.class).lineupTakeNo();
            // refused: the form is not cleared
            assertEquals("12345678901", phone.getTextField().getText());
            // Empties the form again so that it does not carry these values into later tests.
            phone.getTextField().setText("");
            count.getTextField().setText("");
            return null;
        });
        // A fixed pause rather than `waitFor`, because the expectation is that nothing arrives; a
        // poll for "no change" would pass at once.
        Thread.sleep(500);
        assertEquals(before, server().list("queueOrders").size());
    }

    @Test
    void aNumberIsFoundByItsNumberOrByPhone() throws Exception {
        QueueOrderData first = take("A", "2", "13611112222");
        // The second number is taken without a phone, so only the first can be matched by phone.
        QueueOrderData second = take("A", "1", "");
        waitFor("both numbers in the list", () -> listed().contains(first.getId()) && listed().contains(second.getId()));
        // A search by number matches by substring, so the loop only requires each listed code to
        // contain the typed digits (typing 1 may also list 10 and 11).
        query(false, String.valueOf(second.getCode()));
        for (QueueOrderData found : shown()) {
            assertTrue(String.valueOf(found.getCode()).contains(String.valueOf(second.getCode())));
        }
        assertTrue(ids(shown()).contains(second.getId()));
        // The phone search must list the first number alone.
        query(true, "13611112222");
        assertEquals(List.of(first.getId()), ids(shown()));
        // no match: the list stays as it was
        query(true, "13699999999");
        assertEquals(List.of(first.getId()), ids(shown()));
        // an empty box lists every queuing number
        query(false, "");
        assertTrue(ids(shown()).containsAll(List.of(first.getId(), second.getId())));
    }

    @Test
    void aNumberIsCalledThenSeatedAndAnotherSkipped() throws Exception {
        QueueOrderData seated = take("B", "4", "13522223333");
        QueueOrderData skipped = take("B", "3", "");
        waitFor("both numbers in the list", () -> listed().contains(seated.getId()) && listed().contains(skipped.getId()));
        String number = "B" + seated.getCode();
        // Calling a number names it in the current-call label but leaves its stored status at 1,
        // as the next assertion checks.
        press(seated, "#buttonCallNo");
        waitFor("the called number", () -> text("labelQueueCenterCurrentTakeNo").equals("当前叫号：" + number));
        assertEquals(1, order(seated).getIntValue("status"));
        // The announcement text is built from the prefix and the code, e.g. B3 gives the sentence
        // for number B3.
        assertEquals("请" + number + "号顾客前来就餐",
                CateAppManager.getInstance().getRestaurantWorker().callNumber(seated.getCodePrefix(), String.valueOf(seated.getCode())));
        press(seated, "#buttonDining");
        // Seating sets status 2 and takes the row out of the waiting list; skipping below sets
        // status 3 the same way.
        waitFor("the seated number", () -> csm().getQueueOrderDataHashMap().get(seated.getId()).getStatus() == 2 && !listed().contains(seated.getId()));
        assertEquals(2, order(seated).getIntValue("status"));
        press(skipped, "#buttonPassNo");
        waitFor("the skipped number", () -> csm().getQueueOrderDataHashMap().get(skipped.getId()).getStatus() == 3 && !listed().contains(skipped.getId()));
        assertEquals(3, order(skipped).getIntValue("status"));
    }

    @Test
    void todaysSummaryListsTheNumbersOfATableTypeByStatus() throws Exception {
        QueueOrderData seated = take("C", "5", "");
        QueueOrderData waiting = take("C", "7", "");
        waitFor("both numbers in the list", () -> listed().contains(seated.getId()) && listed().contains(waiting.getId()));
        press(seated, "#buttonDining");
        waitFor("the seated number", () -> csm().getQueueOrderDataHashMap().get(seated.getId()).getStatus() == 2);
        fx(() -> {
            BrilezoController.<MainLineupManagementController>getController(MainLineupManagementController.class).buttonTodayCollect();
            return null;
        });
        waitForRoot(LineupSummaryController.class);
        // Walks the status combo by index: index 0 (status 1) must list the waiting number, index
        // 1 (status 2) the seated one, and every row must be a C row of that status.
        for (int status = 1; status <= 2; status++) {
            int index = status - 1;
            List<QueueOrderData> rows = fx(() -> {
                ComboBox<QueueTableData> types = node("comBoBoxLineupSummary");
                types.getItems().stream().filter(t -> t.getCodePrefix().equals("C")).findFirst().ifPresent(types.getSelectionModel()::select);
                ((ComboBox<?>) node("comBoBoxStatus")).getSelectionModel().select(index);
                // Copies the list's items on the FX thread, so the checks below read a fixed list.
                return new ArrayList<>(((ListView<QueueOrderData>) node("listViewLineupSummary")).getItems());
            });
            assertTrue(ids(rows).contains(status == 1 ? waiting.getId() : seated.getId()));
            for (QueueOrderData row : rows) {
                assertEquals("C", row.getCodePrefix());
                assertEquals(status, row.getStatus());
            }
        }
        // Goes back so the next test's setup finds the main pane again.
        fx(() -> {
            BrilezoController.<LineupSummaryController>getController(LineupSummaryController.class).buttonBack();
            return null;
        });
        waitForRoot(MainPaneController.class);
    }

    @Test
    void theStatisticsSumUpEachDayFromTheServersNumbers() throws Exception {
        fx(() -> {
            BrilezoController.<MainLineupManagementController>getController(MainLineupManagementController.class).buttonStatistical();
            return null;
        });
        waitForRoot(LineupStatisticalController.class);
        ListView<LineupStatistical> list = node("listViewStatisticalList");
        // The statistics rows fill in after the screen opens, so the test waits for the seed's day
        // to appear.
        waitFor("the day of the seed", () -> row(list, "2025-01-10") != null);
        // the seed's 2025-01-10: A1 seated at the terminal, A2 skipped by WeChat, B1 seated by phone
        LineupStatistical day = row(list, "2025-01-10");
        assertEquals(3, day.getTakeNoCount());
        assertEquals(2, day.getDiningCount());
        // Two of the three numbers were seated: 2 / 3 gives 66.67% at two decimals.
        assertEquals("66.67%", day.getDiningRate());
        assertEquals(1, day.getPcCount());
        assertEquals(1, day.getWeachatCount());
        assertEquals(1, day.getPhoneCount());
        // On the next seed day every number was seated, giving 100%.
        assertEquals("100%", row(list, "2025-01-11").getDiningRate());
        fx(() -> {
            BrilezoController.<LineupStatisticalController>getController(LineupStatisticalController.class).buttonStatisticalBack();
            return null;
        });
        waitForRoot(MainPaneController.class);
    }

    /** Takes a number on the take-number form and returns it once the server's push brought it. */
    private static QueueOrderData take(String prefix, String count, String phone) throws Exception {
        // Snapshot of the known ids; the new number is the one id missing from it once the push
        // has arrived.
        Set<Long> known = new HashSet<>(csm().getQueueOrderDataHashMap().keySet());
        fx(() -> {
            ((ToggleButton) node("togglebuttonQueueArtificialTakeNo")).setSelected(true);
            LabelCombobox<QueueTableData> types = node("labelcomboboxQueueTableType");
            // Picks the first table type with the prefix; with none, the combo keeps its earlier
            // selection.
            types.getCombobox().getItems().stream().filter(t -> t.getCodePrefix().equals(prefix)).findFirst()
                    .ifPresent(types.getCombobox().getSelectionModel()::select);
            ((LabelTextFieldLabelPane) node("labeltextfieldlabelQueue")).getTextField().setText(count);
            ((BrilezoLabelField) node("labelfieldQueuePhoneNum")).getTextField().setText(phone);
            BrilezoController.<LineupArtificialTakeNoController>getController(LineupArtificialTakeNoController.class).lineupTakeNo();
            return null;
        });
        // Passes as soon as the cache holds an id that the snapshot lacks.
        waitFor("the new number", () -> !known.containsAll(csm().getQueueOrderDataHashMap().keySet()));
        // Returns the first unknown order after checking that it carries the prefix and phone that
        // were typed.
        for (QueueOrderData order : csm().getQueueOrderDataHashMap().values()) {
            if (!known.contains(order.getId())) {
                assertEquals(prefix, order.getCodePrefix());
                assertEquals(phone, order.getPhone());
                return order;
            }
        }
        throw new AssertionError("no new number");
    }

    /** Looks numbers up on the query form, by phone or by number. */
    private static void query(boolean byPhone, String text) throws Exception {
        // Switches to the query form, picks phone or number mode, types the text and fires the
        // query in a single FX call.
        fx(() -> {
            ((ToggleButton) node("togglebuttonQueueQueryNum")).setSelected(true);
            ((ToggleButton) node(byPhone ? "togglebuttonPhoneNumQuery" : "togglebuttonQueueNoQuery")).setSelected(true);
            ((BrilezoLabelField) node("labelfiledQueueQuery")).getTextField().setText(text);
            BrilezoController.<LineupQueryNumController>getController(LineupQueryNumController.class).buttonQuery();
            return null;
        });
    }

    /** Presses a button of the number's row in the queue list. */
    private static void press(QueueOrderData order, String button) throws Exception {
        fx(() -> {
            // Only rendered cells are found by the style class, so the number's row must be on
            // screen; empty cells have a null item and are skipped.
            for (Node cell : ((ListView<?>) node("listviewQueueTakeNo")).lookupAll(".fast-list-cell")) {
                Object item = ((ListCell<?>) cell).getItem();
                if (item != null && ((QueueOrderData) item).getId() == order.getId()) {
                    ((Button) ((ListCell<?>) cell).getGraphic().lookup(button)).fire();
                    return null;
                }
            }
            // Reached when no rendered row holds the number.
            throw new AssertionError("no row for " + order.getCodePrefix() + order.getCode());
        });
    }

    private static List<QueueOrderData> shown() throws Exception {
        return fx(() -> new ArrayList<>(((ListView<QueueOrderData>) node("listviewQueueTakeNo")).getItems()));
    }

    private static List<Long> listed() {
        // Returns an empty list on any failure, so that `waitFor` predicates simply retry instead
        // of failing.
        try {
            return ids(shown());
        } catch (Exception e) {
            return List.of();
        }
    }

    private static List<Long> ids(List<QueueOrderData> orders) {
        List<Long> ids = new ArrayList<>();
        orders.forEach(order -> ids.add(order.getId()));
        return ids;
    }

    private static List<JSONObject> today(String prefix) {
        // Takes the date part of the server's clock (e.g. 2025-01-10) and keeps the records
        // created on that day with the prefix.
        String date = server().now().substring(0, 10);
        // Reads while holding the server object's monitor, as `order` below also does.
        synchronized (server()) {
            return server().select("queueOrders", q -> q.getString("createTime").startsWith(date) && prefix.equals(q.getString("codePrefix")));
        }
    }

    private static JSONObject order(QueueOrderData order) {
        synchronized (server()) {
            return server().find("queueOrders", order.getId());
        }
    }

    private static LineupStatistical row(ListView<LineupStatistical> list, String date) {
        try {
            // Yields null both when the date has no row and when the read fails, so that `waitFor`
            // keeps polling.
            return fx(() -> list.getItems().stream().filter(day -> date.equals(day.getTime())).findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }
}
