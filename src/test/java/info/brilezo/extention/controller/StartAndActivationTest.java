package info.brilezo.extention.controller;

import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateDatabaseManager;
import info.brilezo.extention.model.table.PrinterSwitchData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The start of a new terminal and its activation (by store number, and by the LAN address),
 * against the stand-in server. The last test leaves the terminal connected on the login pane.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartAndActivationTest {

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
    }

    @Test
    @Order(1)
    void aFirstStartCreatesTheDatabaseAndShowsActivationAndTheNextStartKeepsIt() throws Exception {
        // once the harness's start is through, as a new terminal: no database, no server address
        TerminalHarness.logout();
        // The test starts from the login pane the harness leaves.
        waitForRoot(LoginController.class);
        // The database is closed before its files are deleted, so the next start opens a new one.
        CateAppManager.getInstance().getCateTableManager().close();
        try (var paths = Files.walk(Path.of("db"))) {
            paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        // With an empty serverIp, the start shows the activation pane (asserted below).
        CateXmlConfig.getUserConfig().setValue("serverIp", "").saveConfig();
        startAgain();
        waitForRoot(ActivationController.class);
        CateDatabaseManager database = CateAppManager.getInstance().getCateTableManager();
        // The first start must have created each printer table: a select on it returns rows, not
        // null.
        for (String table : new String[] {"printer_cache", "printer_device", "printer_setting", "printer_switch", "printer_template"}) {
            ResultSet rows = database.select(table, null, null, null, null, null, null);
            assertNotNull(rows, table);
            database.closeResult(rows);
        }
        PrinterSwitchData switchData = new PrinterSwitchData();
        switchData.setActionName("checkout");
        // This row is written before the second start, which must keep the database rather than
        // create it again.
        database.getPrinterSwitchTable().addData(switchData);

        database.close();
        startAgain();
        // the start goes on on another thread with the same connection, so the row is looked for
        // until that is through
        waitFor("the row saved before the second start", () -> CateAppManager.getInstance().getCateTableManager()
                .getPrinterSwitchTable().findDataListByActionName("checkout").size() == 1);
    }

    @Test
    @Order(2)
    void aStoreNumberIsRefusedByTheSignInServiceAndAnEmptyOneIsAsked() throws Exception {
        fx(() -> {
            ((ToggleButton) node("tbNetworklActivation")).fire();
            ((Button) node("buttonNetworkSelect")).fire();
            return null;
        });
        // An empty store number is refused before any request.
        waitFor("the toast asking for the store number", () -> shows("请输入门店编号"));

        fx(() -> {
            ((BrilezoLabelFieldInteger) node("lfCode")).getTextField().setText("1001");
            ((Button) node("buttonNetworkSelect")).fire();
            return null;
        });
        waitFor("the refusal", () -> shows("激活失败，请检查门店编号是否正确"));
        // The refused number is still saved as appId, while serverIp stays empty.
        assertEquals("1001", CateXmlConfig.getUserConfig().getString("appId", ""));
        assertEquals("", CateXmlConfig.getUserConfig().getString("serverIp", ""));
    }

    @Test
    @Order(3)
    void theLastNumberOfTheLanAddressActivatesAndConnects() throws Exception {
        fx(() -> {
            ((ToggleButton) node("tbManualActivation")).fire();
            ((Button) node("buttonManualSelect")).fire();
            return null;
        });
        waitFor("the toast asking for the address", () -> shows("请输入完整IP地址"));

        // this machine's own address, as the stand-in server runs here
        String ip = BrilezoUtilsNetwork.getAreaIp();
        fx(() -> {
            ((BrilezoLabelFieldInteger) node("lfCode")).getTextField().setText(ip.substring(ip.lastIndexOf('.') + 1));
            ((Button) node("buttonManualSelect")).fire();
            return null;
        });
        assertEquals(ip, CateXmlConfig.getUserConfig().getString("serverIp", ""));
        waitForRoot(LoginController.class);
    }

    /**
     * The start after the launcher's update check (LauncherController.goNext): it runs on the
     * single pool, so once a later task there has run, the database is connected.
     */
    private static void startAgain() throws InterruptedException {
        BrilezoController.getController(LauncherController.class).goNext();
        CountDownLatch started = new CountDownLatch(1);
        // The single pool runs tasks in order. This one runs only after the start that goNext
        // queued.
        BrilezoThreadManager.getInstance().executeSingle(started::countDown);
        started.await();
    }
}
