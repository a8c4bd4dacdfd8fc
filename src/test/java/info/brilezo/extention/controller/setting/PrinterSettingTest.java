/*
 * Tests the printer settings pane against three kinds of printer. Two driver printers are
 * registered through javax.print in start and keep each job's bytes in jobs. The server's network
 * printers are reached through SettingTests, and a TestPrinter serves as the pin printer. Jobs are
 * started either by buttons in the settings or by totalOrder, which pushes message 2108 through
 * StandInServer; cached then finds the order's row in the local print cache. Local printer rows
 * are deleted before the tests that need none and after all tests, and back presses the pane's
 * back button after each test. Job bytes are decoded as GBK to search their text.
 */
package info.brilezo.extention.controller.setting;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static info.brilezo.extention.controller.setting.SettingTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.TerminalHarness.TestPrinter;
import info.brilezo.extention.controller.dialog.ChoosePrinterController;
import info.brilezo.extention.controller.flowcell.PrinterCellController;
import info.brilezo.extention.controller.flowcell.PrinterStatusCellController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.database.table.PrinterDeviceTable;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.standin.StandInServer;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The printer settings of the home screen: a local (driver) printer added and changed, the
 * server's network printers at the stand-in printer, the local print cache and the
 * receipt switches. The machine has no driver printers, so two are registered with javax.print
 * that keep what they are sent.
 */
class PrinterSettingTest {

    private static final String PRINTER_A = "测试打印机A", PRINTER_B = "测试打印机B";
    /**
     * One list per printer name, created in driverPrinter; the map and lists are thread-safe
     * because waitFor reads their sizes while jobs are appended.
     */
    private static final Map<String, List<byte[]>> jobs = new ConcurrentHashMap<>();
    /**
     * Job bytes are decoded with this charset before their text is searched.
     */
    private static final Charset GBK = Charset.forName("GBK");

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        // Registered before any test, so the printer chooser can list both names.
        PrintServiceLookup.registerService(driverPrinter(PRINTER_A));
        PrintServiceLookup.registerService(driverPrinter(PRINTER_B));
    }

    /** Back to the main pane as the settings' back button does (from the cache pane too). */
    @AfterEach
    void back() throws Exception {
        act(() -> BrilezoController.<PrinterSettingController>getController(PrinterSettingController.class).buttonBack());
    }

    /** No local printer for the other tests. */
    @AfterAll
    static void end() {
        devices().delete("ip=? OR ip=?", new String[] {PRINTER_A, PRINTER_B});
    }

    @Test
    void theAddedDriverPrinterBecomesTheLocalPrinterAndCanBeChanged() throws Exception {
        // Starts with no local printer, so the add button is visible.
        devices().delete("ip=? OR ip=?", new String[] {PRINTER_A, PRINTER_B});
        openPrinters();
        Button add = node("buttonAddPrinter");
        assertTrue(add.isVisible());
        act(add::fire);
        ChoosePrinterController choose = BrilezoController.getController(ChoosePrinterController.class);
        // Confirming before any printer is chosen must only show a toast.
        act(choose::onConfirm);
        waitFor("the toast", () -> shows("请选择打印机"));
        chooseAndConfirm(choose, PRINTER_A);
        waitFor("the local printer", () -> devices().getAllDataListNotDelete().size() == 1);
        PrinterDeviceData device = devices().getAllDataListNotDelete().get(0);
        assertEquals(PRINTER_A, device.getIp());
        // An added driver printer is stored with inType 2, the value localPrinter also uses.
        assertEquals(2, device.getInType());
        assertEquals(PRINTER_A, saved("printer_name"));
        waitFor("its cell, and no add button", () -> cell(PRINTER_A) != null && !add.isVisible());

        // a click on its cell changes it to another printer of the machine
        act(() -> cell(PRINTER_A).fireEvent(click()));
        chooseAndConfirm(choose, PRINTER_B);
        waitFor("the changed printer", () -> PRINTER_B.equals(devices().getAllDataListNotDelete().get(0).getIp()));
        // Changing the printer updates the one row in place; no second row is added.
        assertEquals(1, devices().getAllDataListNotDelete().size());
        int printed = jobs.get(PRINTER_B).size();
        act(() -> ((PrinterStatusCellController) cell(PRINTER_B).getUserData()).onPrintTest());
        waitFor("the test page", () -> jobs.get(PRINTER_B).size() == printed + 1
                && new String(jobs.get(PRINTER_B).get(printed), GBK).contains("打印功能正常"));
    }

    @Test
    void theServerPrintersShowTheirStatusLockTheMainPrinterAndPrintATestPage() throws Exception {
        SettingTests.startPrinter();
        // Kept and put back in the finally block, whatever the lock clicks leave in the config.
        String mainPrinter = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        openPrinters();
        // status gives -1 for a name not yet in the status list, so this also waits for the list
        // to be filled.
        waitFor("both online", () -> status("前台打印机") == 0 && status("标签打印机") == 0);
        Node front = cell("127.0.0.1");
        ToggleButton lock = (ToggleButton) front.lookup("#tgIsLockMain");
        try {
            act(() -> {
                // Trace: if the lock is already on, the first click turns it off and the second on
                // again; if it is off, the one click turns it on. Either way the printer ends up
                // locked.
                if (lock.isSelected()) {
                    lock.fireEvent(click());
                }
                lock.fireEvent(click());
            });
            assertEquals("127.0.0.1", CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            waitFor("the locked text", () -> "已锁定为主打印机".equals(lock.getText()));
            act(() -> lock.fireEvent(click()));
            // The third click unlocks it, clearing the saved main printer ip to "".
            assertEquals("", CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        } finally {
            CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", mainPrinter).saveConfig();
        }
        long before = SettingTests.RECEIVED.length();
        act(() -> ((PrinterStatusCellController) front.getUserData()).onPrintTest());
        waitFor("the test page", () -> SettingTests.printed(before).contains("打印机名字：前台打印机"));
    }

    @Test
    void thePrintCacheListsTheLocalJobsByTableStatePrinterAndDayAndPrintsThemAgain() throws Exception {
        localPrinter();
        int printed = jobs.get(PRINTER_A).size();
        totalOrder(9190001, "A03");
        // Both the new job on printer A and the cache row marked printed (1) are waited for before
        // the cache pane is opened.
        waitFor("the printed total order", () -> jobs.get(PRINTER_A).size() == printed + 1 && cached(9190001) != null
                && cached(9190001).getPrinted() == 1);

        openPrinters();
        act(() -> ((Button) node("buttonPrintSetting")).fire());
        TableView<PrinterCacheData> rows = node("tableviewPlaySingle");
        DatePicker day = node("datepickerDate");
        waitFor("the job in the list", () -> row(rows, 9190001) != null);
        // Filtering by table A03 must still list the job and list only A03 rows.
        act(() -> select(node("comboboxCounter"), "A03"));
        assertTrue(row(rows, 9190001) != null && rows.getItems().stream().allMatch(r -> r.getTableName().equals("A03")));
        act(() -> select(node("comboboxState"), "未打印"));
        // With the state filter set to this item, the printed job is no longer listed.
        assertNull(row(rows, 9190001));
        act(() -> {
            select(node("comboboxState"), "全部");
            // The state filter is set back to its first item, and with yesterday's date no rows
            // are listed.
            day.setValue(LocalDate.now().minusDays(1));
        });
        assertTrue(rows.getItems().isEmpty());

        // nothing chosen, then the job chosen (a click on its row) and printed again
        Button again = node("buttonPrintAgain");
        act(() -> {
            // Today's date again, but with no row selected pressing print again only shows a
            // toast.
            day.setValue(LocalDate.now());
            again.fire();
        });
        waitFor("the toast", () -> shows("请选择要重新打印的记录"));
        act(() -> rows.getSelectionModel().select(row(rows, 9190001)));
        act(again::fire);
        waitFor("the job printed again", () -> jobs.get(PRINTER_A).size() == printed + 2);
        // The reprint is the second new job, at index printed + 1, and carries the same total
        // order text.
        assertTrue(new String(jobs.get(PRINTER_A).get(printed + 1), GBK).contains("总单 A03"));
    }

    @Test
    void aJobForAPinPrinterIsPrintedOnIt() throws Exception {
        // Removes the driver printer rows so that the pin printer is the only local printer.
        devices().delete("ip=? OR ip=?", new String[] {PRINTER_A, PRINTER_B});
        try (TestPrinter printer = new TestPrinter()) {
            PrinterDeviceData device = new PrinterDeviceData();
            device.setIp(printer.address());
            device.setName("针式打印机");
            device.setInType(1);
            device.setPrintType(3);
            device.setPageType(1);
            // The device is added straight to the table and deleted in the finally block even when
            // the wait fails.
            devices().addData(device);
            try {
                totalOrder(9190003, "A05");
                waitFor("the printed total order", () -> printer.printed().contains("总单 A05") && cached(9190003) != null
                        && cached(9190003).getPrinted() == 1);
            } finally {
                devices().delete("ip=?", new String[] {printer.address()});
            }
        }
    }

    @Test
    void aReceiptTypeSwitchedOffIsNoLongerPrinted() throws Exception {
        localPrinter();
        openPrinters();
        act(() -> BrilezoController.<PrinterSettingController>getController(PrinterSettingController.class).printSwitch());
        waitForRoot(PrintSwitchPaneController.class);
        ToggleButton totalOrder = node("tgbIsPrintTotalOrder");
        try {
            act(() -> {
                if (totalOrder.isSelected()) {
                    totalOrder.fire();
                }
            });
            assertEquals("关闭", totalOrder.getText());
            assertEquals("false", saved("print_switch_total_order"));
            int printed = jobs.get(PRINTER_A).size();
            totalOrder(9190002, "A04");
            // Nothing can be waited for when a print should not happen, so the test sleeps a fixed
            // 1.5 s, then checks for no cache row and no new job.
            Thread.sleep(1500);
            assertNull(cached(9190002));
            assertEquals(printed, jobs.get(PRINTER_A).size());
        } finally {
            // Puts the total order switch back on for the other tests, even after a failed assert.
            CateXmlConfig.getUserConfig().setValue("print_switch_total_order", true).saveConfig();
        }
    }

    /** A driver printer of this name: each job's bytes are kept in jobs. */
    private static PrintService driverPrinter(String name) {
        // The list exists before the printer can take a job, so the print handler can always add
        // to it.
        jobs.put(name, new CopyOnWriteArrayList<>());
        DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(PrintService.class.getClassLoader(), new Class<?>[] {DocPrintJob.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) {
                        // Only print records data, the Doc's print data cast to byte[]; any other
                        // method of the job returns null.
                        jobs.get(name).add((byte[]) ((Doc) args[0]).getPrintData());
                    }
                    return null;
                });
        return (PrintService) Proxy.newProxyInstance(PrintService.class.getClassLoader(), new Class<?>[] {PrintService.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName", "toString" -> name;
                    case "hashCode" -> name.hashCode();
                    case "equals" -> proxy == args[0];
                    case "createPrintJob" -> job;
                    default -> method.getReturnType() == boolean.class ? false : null;
                });
    }

    private static PrinterDeviceTable devices() {
        return CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable();
    }

    /** Printer A as the local printer, as the add button leaves it. */
    private static void localPrinter() {
        // Replaces any rows of either test printer with one row for printer A, stored the way the
        // add button stores it.
        devices().delete("ip=? OR ip=?", new String[] {PRINTER_A, PRINTER_B});
        PrinterDeviceData device = new PrinterDeviceData();
        device.setIp(PRINTER_A);
        device.setName("分机打印机");
        device.setInType(2);
        device.setPrintType(1);
        device.setPageType(1);
        devices().addData(device);
    }

    /** The printer settings from the home screen, once their status check is done. */
    private static void openPrinters() throws Exception {
        PrinterStatusController status = BrilezoController.getController(PrinterStatusController.class);
        // The status list as it was before opening; with no status controller yet, before is null.
        List<PrinterDeviceData> before = status == null ? null : status.getPrinterDeciceDatas();
        act(() -> BrilezoController.<MainHomeController>getController(MainHomeController.class).onPrintSetting());
        waitForRoot(PrinterSettingController.class);
        // Compares references, so the wait ends once a new check has put a different list object
        // in place.
        waitFor("the status check", () -> BrilezoController.<PrinterStatusController>getController(PrinterStatusController.class)
                .getPrinterDeciceDatas() != before);
    }

    /** Checks the installed printer of this name in the chooser, as a click does, and confirms. */
    private static void chooseAndConfirm(ChoosePrinterController choose, String name) throws Exception {
        // The chooser is opened by an earlier click or fire, so the test waits until its dialog is
        // showing.
        waitFor("the chooser", () -> choose.getBrilezoDialog().isShowing());
        act(() -> {
            // Every visible cell whose name label matches is selected through its controller.
            for (Node cell : ((FlowPane) choose.getBrilezoDialog().getScene().lookup("#flowPanePrinter")).getChildren()) {
                if (cell.isVisible() && name.equals(((Label) cell.lookup("#labelPrinterName")).getText())) {
                    ((PrinterCellController) cell.getUserData()).select();
                }
            }
        });
        act(choose::onConfirm);
    }

    /** The status cell of the printer with this address. */
    private static Node cell(String ip) {
        try {
            // Any exception during the lookup gives null, so waitFor callers poll again.
            return fx(() -> ((FlowPane) node("flowPaneContent")).getChildren().stream().filter(cell -> cell.isVisible()
                    && ip.equals(((Label) cell.lookup("#labelPrinterIP")).getText())).findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }

    private static int status(String name) {
        // -1 when no device of that name is in the status list yet.
        return BrilezoController.<PrinterStatusController>getController(PrinterStatusController.class).getPrinterDeciceDatas()
                .stream().filter(device -> device.getName().equals(name)).findFirst().map(PrinterDeviceData::getStatus).orElse(-1);
    }

    /** The server's answer to a reprint of a table's total order (2108): printed here, as its ip is "". */
    private static void totalOrder(long orderId, String tableName) {
        OrderInfoData order = new OrderInfoData();
        order.setId(orderId);
        order.setTableName(tableName);
        order.setDailySerialNumber("0001");
        order.setCreateTime(new Timestamp(System.currentTimeMillis()));
        OrderDetailData detail = new OrderDetailData();
        detail.setProductName("红烧肉");
        // One line of 2 at 38, so its true amount is 2 × 38 = 76.
        detail.setCount(2);
        detail.setTruePrice(new BigDecimal("38"));
        detail.setTrueAmount(new BigDecimal("76"));
        JSONObject answer = new JSONObject();
        answer.put("ip", "");
        answer.put("orderInfoDataList", List.of(order));
        answer.put("addOrderDetailDataList", List.of(detail));
        // Sent as a 2108 message through StandInServer, the way the server would answer a reprint.
        StandInServer.pushAll(2108, answer);
    }

    private static PrinterCacheData cached(long orderId) {
        // The cache row of type "total_order" keyed by the order id as a string, or null when
        // there is none.
        return CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable()
                .findDataByTypeNameKey("total_order", String.valueOf(orderId));
    }

    private static PrinterCacheData row(TableView<PrinterCacheData> rows, long orderId) {
        // Matches the row whose cache key is the order id as text, or gives null.
        return rows.getItems().stream().filter(r -> String.valueOf(orderId).equals(r.getCacheKey())).findFirst().orElse(null);
    }

    private static <T> void select(ComboBox<T> box, String text) {
        // Selects the first item whose toString equals the text; with no match the selection stays
        // as it was.
        box.getItems().stream().filter(item -> item.toString().equals(text)).findFirst().ifPresent(box.getSelectionModel()::select);
    }
}
