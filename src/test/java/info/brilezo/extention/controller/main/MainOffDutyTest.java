/*
 * Drives the shift hand-over tab of the running terminal by calling its controllers' handlers
 * directly, in the order fixed by @Order: the shift's totals and stepping between shifts, the
 * product ranking and its print, checks on the hand-in amount, then two full hand-overs. All tests
 * share the harness session, its server data and one TestPrinter, which is opened before the first
 * test and closed after the last. The helpers open the tab, step back to the seeded earlier shift,
 * or open the confirm dialog, and each waits for the UI before it returns. Tests 4 and 5 each end
 * on the login pane, so test 5 logs in again before it starts.
 */
package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.alert;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.keypad;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.text;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.TerminalHarness.TestPrinter;
import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.dialog.OffDutyBusinessDetailController;
import info.brilezo.extention.controller.dialog.OffDutyConfirmController;
import info.brilezo.extention.controller.dialog.OffDutyProductSalesController;
import info.brilezo.extention.controller.dialog.PopupDialogController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The shift hand-over tab (totals and earlier shifts, product ranking, hand-over), as the
 * cashier whose shift the seed has on duty; her earlier shift (2026-12-11, 64.00 cash at A02) is
 * handed over. Ends logged in on duty as admin.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainOffDutyTest {

    /**
     * The exact duty-time label of the seeded earlier shift. Test 1 treats a label without " 至 "
     * as the current shift, which has no end time yet.
     */
    private static final String EARLIER_SHIFT = "当班时间:2026-12-11 09:00 至 2026-12-11 17:30";

    /**
     * Its address() is put into printer settings so that printed() can show what the terminal or
     * the server sent. Tests 2, 4 and 5 use it.
     */
    private static TestPrinter printer;

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        // The tab shows the shift of whoever is on duty, so the cashier must be logged in on duty
        // before any test runs.
        TerminalHarness.loginOnDuty(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
        printer = new TestPrinter();
    }

    @AfterAll
    static void end() throws Exception {
        printer.close();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
    }

    @Test
    @Order(1)
    void theTabShowsTheShiftsTotalsAndStepsToEarlierShifts() throws Exception {
        openTab();
        // The current shift's start time is not fixed, so only the prefix of the label is checked.
        assertTrue(text("lbDutyTime").startsWith("当班时间：2"), text("lbDutyTime"));
        assertEquals("交班人：张丽", text("lbOpreateName"));
        // The fixed figures below belong to the seeded earlier shift, so the tab is stepped back
        // to it first.
        stepBackToEarlierShift();
        assertEquals("当班时长：8小时30分", text("lbDutyDuration"));
        assertEquals("备用金：200元", text("lbSpareMoney"));
        // eat-in row: order amount, then the cash column of the pay grid; the total row the same
        assertEquals("64.00", amount("gpBusinessStatistics", 1, 1));
        assertEquals("64.00", amount("gpBusinessStatistics", 1, 4));
        assertEquals("0.00", amount("gpBusinessStatistics", 1, 2));
        assertEquals("64.00", amount("gpPayStatistics", 1, 1));

        // Handlers run inside fx(...), which hands back the lambda's value, so null is returned
        // where there is nothing to return.
        fx(() -> {
            BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onBusiness();
            return null;
        });
        // The detail dialog must agree with the grid: all 64.00 of the shift is eat-in income.
        OffDutyBusinessDetailController detail = BrilezoController.getController(OffDutyBusinessDetailController.class);
        assertEquals("64.00", text(detail, "lbEatinIncome"));
        assertEquals("0.00", text(detail, "lbTakeoutIncome"));
        // The dialog is closed so that the next handler acts on the tab.
        fx(() -> {
            detail.onCancel();
            return null;
        });

        // nothing before the earliest shift, nothing after the current one
        fx(() -> {
            BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onLastRecord();
            return null;
        });
        waitFor("the toast", () -> shows("没有更多记录了!"));
        assertEquals(EARLIER_SHIFT, text("lbDutyTime"));
        fx(() -> {
            // One step forward from the earliest shift reaches the current one, which leaves the
            // tab where the next test expects it.
            BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onNextRecord();
            return null;
        });
        waitFor("the current shift again", () -> !text("lbDutyTime").contains(" 至 "));
    }

    @Test
    @Order(2)
    void aShiftsDishesAreRankedByCountAndPrintedOnTheBranchPrinter() throws Exception {
        // The tab is shown anew so that this test does not depend on where test 1 left it.
        openTab();
        stepBackToEarlierShift();
        fx(() -> {
            BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onProductSales();
            return null;
        });
        OffDutyProductSalesController sales = BrilezoController.getController(OffDutyProductSalesController.class);
        GridPane rows = fx(() -> (GridPane) sales.getBrilezoDialog().getScene().lookup("#gdInfo"));
        assertEquals("1 青岛啤酒 3 24.00", fx(() -> row(rows, 1)));
        assertEquals("2 麻婆豆腐 2 36.00", fx(() -> row(rows, 2)));
        assertEquals("3 米饭 2 4.00", fx(() -> row(rows, 3)));

        // The first printer in the server data is pointed at the test printer. The swap and its
        // undo lock on the same server object that the lookups go through.
        JSONObject branchPrinter = server().list("printers").get(0);
        String ip;
        synchronized (server()) {
            ip = branchPrinter.getString("ip");
            branchPrinter.put("ip", printer.address());
        }
        try {
            fx(() -> {
                sales.onPrint();
                return null;
            });
            waitFor("the printed ranking", () -> printer.printed().contains("共7份  合计：64.00"));
            // Rank 1 must appear on the slip before rank 2, so the print keeps the count order.
            assertTrue(printer.printed().indexOf("1     青岛啤酒") < printer.printed().indexOf("2     麻婆豆腐"), printer.printed());
        } finally {
            // The ip is restored even when an assertion fails, so later prints on this printer do
            // not reach the test printer.
            synchronized (server()) {
                branchPrinter.put("ip", ip);
            }
            fx(() -> {
                sales.onCancel();
                return null;
            });
        }
    }

    @Test
    @Order(3)
    void theHandInAmountTakesOnlyMoneyAndAnEmptyAmountOrAnUnpaidOrderHoldsTheHandOverBack() throws Exception {
        OffDutyConfirmController confirm = openConfirmDialog();
        TextField amount = fx(() -> ((LabelTextFieldLabelPane) confirm.getBrilezoDialog().getScene().lookup("#tfAmount")).getTextField());
        // Each input is typed over "12.34", and the field must keep the previous text. So a third
        // decimal, a letter, the nine-digit number and a lone dot are each refused as a whole.
        for (String refused : new String[] {"12.345", "12a", "100000001", "."}) {
            assertEquals("12.34", fx(() -> {
                amount.setText("12.34");
                amount.setText(refused);
                return amount.getText();
            }), refused);
        }
        long shift = csm().getCurWorkRecordData().getId();

        fx(() -> {
            amount.setText("");
            confirm.onConfirm();
            return null;
        });
        waitFor("the toast", () -> shows("请输入应交现金"));
        // The status stays at 1, the value test 4 sees change to 2 after a hand-over.
        assertEquals(1, server().find("workRecords", shift).getIntValue("handoverStatus"));

        // An order of the current shift is put into the local map. The expected question counts
        // untreated orders over the whole map with the same untreatedOrder filter, so seeded
        // orders are counted too.
        OrderInfoData unpaid = new OrderInfoData();
        unpaid.setId(-18L);
        unpaid.setWorkRecordId(shift);
        csm().getOrderInfoDataHashMap().put(unpaid.getId(), unpaid);
        String question = String.format("当前班次还有%d个订单未结账，是否继续交班？",
                csm().getOrderInfoDataHashMap().values().stream().filter(OrderInfoData::untreatedOrder).count());
        try {
            fx(() -> {
                amount.setText("10");
                return null;
            });
            // The call is posted rather than awaited, because confirming opens the question and
            // the test has to answer it meanwhile.
            Platform.runLater(confirm::onConfirm);
            waitFor("the question", () -> shows(question));
            fx(() -> {
                // Cancel keeps the shift open, so the server's status must not change.
                alert(question).ifPresent(pane -> ((Button) pane.lookupButton(ButtonType.CANCEL)).fire());
                return null;
            });
            waitFor("the question to close", () -> !shows(question));
            assertEquals(1, server().find("workRecords", shift).getIntValue("handoverStatus"));
        } finally {
            // The order is taken out again so that later hand-overs do not count it.
            csm().getOrderInfoDataHashMap().remove(unpaid.getId());
            fx(() -> {
                confirm.onCancel();
                return null;
            });
        }
    }

    @Test
    @Order(4)
    void handingOverTakesTheCountedCashPrintsTheSlipAndLogsOut() throws Exception {
        // A printer row with id 18 points at the test printer so that the shift slip reaches it.
        // The finally block deletes the row by that id.
        PrinterDeviceData device = new PrinterDeviceData();
        device.setId(18L);
        device.setName("test");
        device.setIp(printer.address());
        CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().addData(device);
        try {
            OffDutyConfirmController confirm = openConfirmDialog();
            long shift = csm().getCurWorkRecordData().getId();
            // The expected cash is the label text without "元". The amount field opens already
            // filled with it.
            String shouldHandIn = text(confirm, "lbTotalCash").replace("元", "");
            TextField amount = fx(() -> ((LabelTextFieldLabelPane) confirm.getBrilezoDialog().getScene().lookup("#tfAmount")).getTextField());
            assertEquals(shouldHandIn, fx(amount::getText));
            fx(() -> {
                amount.setText("");
                // After the field is emptied, the keys 1, 9 and 0 add their digits in turn and
                // give "190".
                for (String key : new String[] {"1", "9", "0"}) {
                    keypad(confirm, key).fire();
                }
                return amount.getText();
            });
            assertEquals("190", fx(amount::getText));
            handOver(confirm);
            JSONObject record = server().find("workRecords", shift);
            assertEquals(2, record.getIntValue("handoverStatus"));
            // compareTo ignores scale, so 190 and 190.00 count as equal.
            assertEquals(0, record.getBigDecimal("handInAmount").compareTo(new BigDecimal("190")));
            // The slip prints the hand-in with two decimals, so 190 shows as 190.00.
            waitFor("the shift slip", () -> printer.printed().contains("实上交：190.00"));
            assertTrue(printer.printed().contains("交班单") && printer.printed().contains("应上交：" + shouldHandIn), printer.printed());
        } finally {
            CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().delete("id=?", new String[] {"18"});
        }
    }

    /** The hand-over with a printer locked as the main printer: the server prints the hand-over slip on it. */
    @Test
    @Order(5)
    void aLockedMainPrinterGetsTheHandOverSlipFromTheServer() throws Exception {
        // Test 4 ended on the login pane, so the cashier logs in on duty again to have a shift to
        // hand over.
        TerminalHarness.loginOnDuty(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
        String mainPrinter = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        printer.asMainPrinter();
        // Jobs left from test 4 would already hold the slip text, so they are cleared before this
        // hand-over.
        printer.jobs().clear();
        try {
            OffDutyConfirmController confirm = openConfirmDialog();
            String shouldHandIn = text(confirm, "lbTotalCash").replace("元", "");
            handOver(confirm);
            // The amount is left at its prefilled value, so the amount handed in equals the
            // expected cash.
            waitFor("the server's slip", () -> printer.printed().contains("实上交：" + shouldHandIn));
            assertTrue(printer.printed().contains("交班单") && printer.printed().contains("应上交：" + shouldHandIn), printer.printed());
        } finally {
            // The main printer setting saved at the start is put back.
            CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", mainPrinter);
        }
    }

    /**
     * Presses 确认交班, answers the question about the shift's unpaid orders (of the seed), when it
     * is asked, to hand over all the same, and waits for the login pane.
     */
    private static void handOver(OffDutyConfirmController confirm) throws Exception {
        // The question is read before confirming. When it is empty, no question is waited for.
        String question = fx(() -> CateAppManager.getInstance().getRestaurantWorker().getNotCheckoutOrderByOnduty());
        Platform.runLater(confirm::onConfirm);
        if (!question.isEmpty()) {
            waitFor("the question", () -> shows(question));
            fx(() -> {
                // OK goes on with the hand-over despite the unpaid orders.
                alert(question).ifPresent(pane -> ((Button) pane.lookupButton(ButtonType.OK)).fire());
                return null;
            });
        }
        // A finished hand-over logs out, so the helper returns once the login pane is the root.
        waitForRoot(LoginController.class);
    }

    /** Shows the hand-over tab anew and waits for the current shift's totals it asks for. */
    private static void openTab() throws Exception {
        fx(() -> {
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_off_duty")).setSelected(true);
            return null;
        });
        // Loading is done once the popup dialog no longer shows. Any exception on the way counts
        // as not loaded yet.
        waitFor("the shift's totals", () -> {
            try {
                return fx(() -> !BrilezoController.<PopupDialogController>getController(PopupDialogController.class).getBrilezoDialog().isShowing());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Opens the hand-over dialog once the current shift's totals are shown. */
    private static OffDutyConfirmController openConfirmDialog() throws Exception {
        openTab();
        fx(() -> {
            BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onConfirmOffDuty();
            return null;
        });
        OffDutyConfirmController confirm = BrilezoController.getController(OffDutyConfirmController.class);
        // The cash label is filled only after the dialog opens, and callers read it at once.
        waitFor("the shift's cash", () -> !text(confirm, "lbTotalCash").isEmpty());
        return confirm;
    }

    /** Steps back with 上一班 until the cashier's shift of 2026-12-11 is shown. */
    private static void stepBackToEarlierShift() throws Exception {
        // At most five steps are taken, so a missing shift fails at the assertion instead of
        // looping. Each step waits for the label to change before the next check.
        for (int step = 0; step < 5 && !text("lbDutyTime").equals(EARLIER_SHIFT); step++) {
            String shown = text("lbDutyTime");
            fx(() -> {
                BrilezoController.<MainOffDutyController>getController(MainOffDutyController.class).onLastRecord();
                return null;
            });
            waitFor("an earlier shift", () -> !text("lbDutyTime").equals(shown));
        }
        assertEquals(EARLIER_SHIFT, text("lbDutyTime"));
    }

    /** The amount label the controller put at (column, row) of the grid. */
    private static String amount(String grid, int column, int row) throws Exception {
        return fx(() -> {
            // Only children with the amount style class count. The result is null when no such
            // label sits at that cell.
            for (Node child : ((GridPane) node(grid)).getChildren()) {
                if (child.getStyleClass().contains("label-amount-style") && GridPane.getColumnIndex(child) == column
                        && GridPane.getRowIndex(child) == row) {
                    return ((Label) child).getText();
                }
            }
            return null;
        });
    }

    /** The texts of one row of the ranking, joined by blanks. */
    private static String row(GridPane grid, int row) {
        StringBuilder texts = new StringBuilder();
        for (Node child : grid.getChildren()) {
            // Children without a row index are skipped. Texts are joined in child order, which
            // gives, for example, "1 青岛啤酒 3 24.00".
            Integer index = GridPane.getRowIndex(child);
            if (index != null && index == row) {
                texts.append(texts.length() == 0 ? "" : " ").append(((Label) child).getText());
            }
        }
        return texts.toString();
    }
}
