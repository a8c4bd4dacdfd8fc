/*
 * Drives the terminal's session flows end to end through its real panes: shift start with the
 * opening cash, the lock screen by password and by card, hand-over, closing the window, the update
 * check and the home screen's notice list. All tests share one terminal started in start() and one
 * server whose records are read and changed only inside synchronized (server()) blocks. UI work
 * runs through fx(...), which runs a block and hands back its value, and asynchronous outcomes are
 * polled with waitFor. Tests that change shared records or settings undo them in finally blocks.
 * The exit is checked in a separate JVM through ExitProbe, since confirming it ends the process.
 */
package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.ADMIN;
import static info.brilezo.extention.TerminalHarness.ADMIN_CARD;
import static info.brilezo.extention.TerminalHarness.ADMIN_PASSWORD;
import static info.brilezo.extention.TerminalHarness.CASHIER;
import static info.brilezo.extention.TerminalHarness.CASHIER_CARD;
import static info.brilezo.extention.TerminalHarness.CASHIER_PASSWORD;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.keypad;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.text;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.LauncherController;
import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.CloseWarningController;
import info.brilezo.extention.controller.dialog.FindNewVersionController;
import info.brilezo.extention.controller.dialog.OnDutySettingController;
import info.brilezo.extention.controller.dialog.UpdateLogController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.ImagePassTextFieldPane;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoPaneManager;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.standin.StandInServer;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The session jobs: shift start, lock screen, hand-over to another staff member,
 * exit, update check and the home screen's notices. Ends logged in on duty as
 * admin on the main pane.
 */
class SessionJobsTest {

    /**
     * Runs once for the class, so every test starts from the admin logged in on duty and leaves
     * the terminal there for the next one.
     */
    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(ADMIN, ADMIN_PASSWORD);
    }

    /**
     * Sets the admin's open work records to handoverStatus 2 so the next login finds no shift and
     * shows the on-duty dialog. An empty amount must raise a toast and keep the dialog open, and
     * cancel must log out. On a second login, keypad entry 8, 8, ., 5 must open a server shift
     * with backupAmount 88.5 whose id matches the terminal's current record.
     */
    @Test
    void aShiftStartsWithTheOpeningCashAndCancelLogsOut() throws Exception {
        // the admin's shift was handed over elsewhere: the next login asks for a new one
        synchronized (server()) {
            server().select("workRecords", r -> r.getLongValue("userId") == 1 && r.getIntValue("handoverStatus") == 1)
                    .forEach(r -> r.put("handoverStatus", 2));
        }
        TerminalHarness.logout();
        OnDutySettingController onDuty = loginUntilShiftAsked();
        TextField amount = fx(() -> ((LabelTextFieldLabelPane) onDuty.getBrilezoDialog().getScene().lookup("#tfAmount")).getTextField());
        fx(() -> {
            amount.setText("");
            onDuty.onConfirm();
            return null;
        });
        // The toast is matched by its exact message text through alerts(), which counts open
        // DialogPane windows.
        waitFor("the toast", () -> alerts("请输入备用金") > 0);
        assertTrue(fx(() -> onDuty.getBrilezoDialog().isShowing()));
        fx(() -> {
            onDuty.onCancel();
            return null;
        });
        waitForRoot(LoginController.class);
        // The root switch and the login state change separately, so both are awaited before
        // logging in again.
        waitFor("the logout", () -> !csm().getActionMessageLogin().isLogined());

        OnDutySettingController again = loginUntilShiftAsked();
        fx(() -> {
            for (String key : new String[] {"8", "8", ".", "5"}) {
                keypad(again, key).fire();
            }
            amount.setText("88.555"); // more than two decimals is refused
            again.onConfirm();
            return null;
        });
        // Waits for the terminal's own record, because the confirm reaches the server
        // asynchronously.
        waitFor("the shift on duty", () -> csm().getCurWorkRecordData() != null && csm().getCurWorkRecordData().getHandoverStatus() == 1);
        JSONObject shift;
        synchronized (server()) {
            shift = server().onDuty(server().find("staff", 1));
        }
        // compareTo is used because BigDecimal.equals also compares scale: 88.5 and 88.50 are
        // equal by compareTo but not by equals.
        assertEquals(0, new BigDecimal("88.5").compareTo(shift.getBigDecimal("backupAmount")));
        assertEquals(shift.getLongValue("id"), csm().getCurWorkRecordData().getId());
        waitFor("the dialog to close", () -> !isShowing(again));
    }

    /**
     * A wrong six-digit password must show the error, clear the field after the alert is closed
     * and keep the lock screen. Typing the admin password on the on-screen digits must then return
     * to the main pane.
     */
    @Test
    void theLockScreenOpensWithThePasswordOfTheStaffOnDutyAndRefusesAWrongOne() throws Exception {
        lock();
        fx(() -> {
            ((ImagePassTextFieldPane) node("passTextField")).getTextField().setText("000000");
            return null;
        });
        // Queued with Platform.runLater rather than run through fx, so the test thread does not
        // wait for the click handler before it starts polling for the error.
        Platform.runLater(() -> ((Button) CateAppManager.getInstance().getMainStage().getScene().lookup("#buttonManualSelect")).fire());
        waitFor("the error", () -> alerts("密码错误") > 0);
        fx(() -> {
            closeAlert("密码错误");
            return null;
        });
        // fx can throw while the pane is changing; that counts as not yet cleared, and polling
        // goes on.
        waitFor("the field to be cleared", () -> {
            try {
                return fx(() -> ((ImagePassTextFieldPane) node("passTextField")).getTextField().getText().isEmpty());
            } catch (Exception e) {
                return false;
            }
        });
        assertInstanceOf(MainLockScreenController.class, TerminalHarness.rootController());

        fx(() -> {
            // Each password character presses the button in vbLoginByAccount whose text is that
            // digit; orElseThrow fails the test if no such button exists.
            for (char digit : ADMIN_PASSWORD.toCharArray()) {
                node("vbLoginByAccount").lookupAll(".button").stream().map(b -> (Button) b)
                        .filter(b -> b.getText().equals(String.valueOf(digit))).findFirst().orElseThrow().fire();
            }
            ((Button) node("buttonManualSelect")).fire();
            return null;
        });
        waitForRoot(MainPaneController.class);
    }

    /**
     * With card login chosen, the cashier's card must raise the wrong-card toast and leave the
     * screen locked. The admin's card, who is on duty, must unlock.
     */
    @Test
    void onlyTheCardOfTheStaffOnDutyUnlocksOnceSwiped() throws Exception {
        lock();
        fx(() -> {
            ((ToggleButton) node("tbLoginByCard")).fire();
            ((TextField) node("textFieldCode")).setText(CASHIER_CARD);
            return null;
        });
        waitFor("the toast", () -> alerts("请使用当班员工卡") > 0);
        Thread.sleep(300);
        long toasts = alerts("请使用当班员工卡");
        assertInstanceOf(MainLockScreenController.class, TerminalHarness.rootController());
        fx(() -> {
            ((TextField) node("textFieldCode")).setText(ADMIN_CARD);
            return null;
        });
        waitForRoot(MainPaneController.class);
        assertEquals(1, toasts, "one check per swipe");
    }

    /**
     * Hand-over from the home screen must log out to the login pane. Logging in as the cashier
     * must show the cashier's name in the info label. The admin then logs back in to restore the
     * shared state.
     */
    @Test
    void handingOverLogsOutForAnotherStaffMember() throws Exception {
        fx(() -> {
            ((ToggleButton) node("main_home")).setSelected(true);
            BrilezoController.<MainHomeController>getController(MainHomeController.class).onHandover();
            return null;
        });
        waitForRoot(LoginController.class);
        assertFalse(csm().getActionMessageLogin().isLogined());
        TerminalHarness.loginOnDuty(CASHIER, CASHIER_PASSWORD);
        assertEquals("当前员工：张丽", fx(() -> ((Label) node("labelInformationName")).getText()));
        TerminalHarness.loginOnDuty(ADMIN, ADMIN_PASSWORD);
    }

    @Test
    void theCloseBoxAsksFirstAndCancelKeepsTheTerminalRunning() throws Exception {
        fx(() -> {
            Stage main = CateAppManager.getInstance().getMainStage();
            // Firing WINDOW_CLOSE_REQUEST, rather than closing the stage, runs the stage's close
            // handler, and because fireEvent is synchronous the warning can be checked right
            // after.
            main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST));
            return null;
        });
        // Cancelling the warning must hide it and keep the main stage showing and the session
        // logged in.
        CloseWarningController warning = BrilezoController.getController(CloseWarningController.class);
        assertTrue(isShowing(warning));
        fx(() -> {
            warning.onCancel();
            return null;
        });
        assertFalse(isShowing(warning));
        assertTrue(fx(() -> CateAppManager.getInstance().getMainStage().isShowing()));
        assertTrue(csm().getActionMessageLogin().isLogined());
    }

    /** Confirming the close warning ends the program (in a JVM of its own: the exit ends it). */
    @Test
    void confirmingTheExitClosesTheLinkAndEndsTheProgram() throws Exception {
        // Builds the path to the running JRE's java binary; the child gets the same classpath,
        // software rendering (prism.order=sw) and the server port as its only argument.
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process probe = new ProcessBuilder(java, "-Dprism.order=sw", "-cp", System.getProperty("java.class.path"),
                ExitProbe.class.getName(), String.valueOf(StandInServer.getPort())).redirectErrorStream(true).start();
        // The 60 s limit is well above the probe's own 20 s fallback, which exits with status 3.
        // Requiring status 0 therefore means the program's own exit ended the probe, after it
        // printed both markers.
        assertTrue(probe.waitFor(60, TimeUnit.SECONDS), "the program did not end");
        String output = new String(probe.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, probe.exitValue(), output);
        assertTrue(output.contains("linked") && output.contains("asked"), output);
    }

    /**
     * With an empty updateLog the check must toast that the terminal is current. With a two-line
     * log it must open the update-log dialog showing version 1 and one vbInfo row per line, so two
     * rows here. The finally block resets the setting so later checks see an empty log.
     */
    @Test
    void theUpdateCheckSaysTheTerminalIsCurrentOrShowsTheStoredLog() throws Exception {
        checkUpdate();
        waitFor("the toast", () -> alerts("当前已是最新版本") > 0);

        CateXmlConfig.getLauncher().setValue("updateLog", "新增顾客副屏\n交班单增加挂账统计");
        try {
            checkUpdate();
            UpdateLogController log = waitForDialog(UpdateLogController.class);
            assertEquals("版本号:1", text(log, "lvNewVersion"));
            assertEquals(2, fx(() -> ((VBox) log.getBrilezoDialog().getScene().lookup("#vbInfo")).getChildren().size()));
            fx(() -> {
                log.onClose();
                return null;
            });
        } finally {
            CateXmlConfig.getLauncher().setValue("updateLog", "");
        }
    }

    /**
     * Adds a program record with versionCode 2. With updateLevel 2 the new-version dialog offers a
     * visible close button, and closing it leaves the main pane. With updateLevel 1 the close
     * button is hidden, so the dialog is closed directly. The finally block removes the record so
     * later update checks find nothing newer.
     */
    @Test
    void aNewerVersionIsOfferedAndAForcedOneCannotBePutOff() throws Exception {
        JSONObject program = new JSONObject();
        program.put("appType", "extention");
        program.put("versionCode", 2);
        program.put("versionName", "1.1.0");
        program.put("apkName", "extention_1.1.0.zip");
        program.put("description", "顾客副屏显示轮播图\n修复外卖单打印");
        program.put("updateLevel", 2);
        synchronized (server()) {
            program = server().add("programs", program);
        }
        try {
            checkUpdate();
            FindNewVersionController found = waitForDialog(FindNewVersionController.class);
            assertEquals("版本号:1.1.0", text(found, "lvNewVersion"));
            assertEquals(2, fx(() -> ((VBox) found.getBrilezoDialog().getScene().lookup("#vbInfo")).getChildren().size()));
            assertTrue(fx(() -> found.getBrilezoDialog().getScene().lookup("#btnClose").isVisible()));
            fx(() -> {
                found.onClose();
                return null;
            });
            assertInstanceOf(MainPaneController.class, TerminalHarness.rootController());

            program.put("updateLevel", 1);
            checkUpdate();
            waitForDialog(FindNewVersionController.class);
            assertFalse(fx(() -> found.getBrilezoDialog().getScene().lookup("#btnClose").isVisible()));
            fx(() -> {
                found.getBrilezoDialog().close();
                return null;
            });
        } finally {
            synchronized (server()) {
                server().list("programs").remove(program);
            }
        }
    }

    /**
     * Takes an unread notice that no staff member has handled yet (userId 0) and presses its
     * action button. The notice must leave the unread list. The server must store it as read with
     * the admin's id and name, and the terminal's notice map must carry the same name.
     */
    @Test
    void markingANoticeHandledRecordsTheStaffAndEveryTerminalDropsItFromTheUnread() throws Exception {
        ListView<AppNoticeData> list = homeNotices("togglebuttonUnreaded");
        AppNoticeData notice = fx(() -> list.getItems().stream().filter(n -> n.getUserId() == 0).findFirst().orElseThrow());
        fx(() -> {
            // The cell is matched by identity with the chosen notice among the rendered
            // .fast-list-cell nodes; this relies on homeNotices having laid the list out.
            Node action = list.lookupAll(".fast-list-cell").stream().map(c -> (BrilezoListCell<?>) c)
                    .filter(c -> c.getItem() == notice).findFirst().orElseThrow().getGraphic().lookup("#buttonNoticeAction");
            action.getOnMouseClicked().handle(null);
            return null;
        });
        // fx can throw while the list is being refilled; that counts as not yet synced.
        waitFor("the 2222 sync", () -> {
            try {
                return fx(() -> !list.getItems().contains(notice));
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject stored;
        synchronized (server()) {
            stored = server().find("notices", notice.getId());
        }
        assertEquals(1, stored.getIntValue("isRead"));
        assertEquals(1, stored.getLongValue("userId"));
        assertEquals("王经理", stored.getString("userName"));
        assertEquals("王经理", csm().getNoticeDataHashMap().get(notice.getId()).getUserName());
    }

    /**
     * The terminal holds 10 notices at 8 per page, so page 1 shows 8 items ("1/2") and page 2
     * shows 10 - 8 = 2 ("2/2"). A second page-down past the last page must change nothing.
     * Selecting the first unread notice marks it read. The read filter must refuse to be switched
     * off, and it must then show a single page that includes that notice, with every item read.
     */
    @Test
    void theNoticesShowEightAPageFilteredByReadStateAndReadOnceSelected() throws Exception {
        ListView<AppNoticeData> list = homeNotices("togglebuttonAll");
        int all = csm().getNoticeDataHashMap().size();
        assertEquals(10, all);
        assertEquals(8, fx(() -> list.getItems().size()));
        assertEquals("1/2", fx(() -> ((Label) node("labelPage")).getText()));
        MainHomeController home = BrilezoController.getController(MainHomeController.class);
        fx(() -> {
            home.onPageDown();
            home.onPageDown(); // there is no third page
            return null;
        });
        assertEquals(2, fx(() -> list.getItems().size()));
        assertEquals("2/2", fx(() -> ((Label) node("labelPage")).getText()));

        AppNoticeData unread = fx(() -> {
            ((ToggleButton) node("togglebuttonUnreaded")).setSelected(true);
            AppNoticeData first = list.getItems().get(0);
            list.getSelectionModel().select(first);
            return first;
        });
        // The notice object itself now reports isRead 1; the selection alone changed it.
        assertEquals(1, unread.getIsRead());
        fx(() -> {
            ToggleButton read = node("togglebuttonReaded");
            read.setSelected(true);
            read.setSelected(false); // a filter cannot be switched off
            return null;
        });
        assertTrue(fx(() -> ((ToggleButton) node("togglebuttonReaded")).isSelected()));
        assertEquals("1/1", fx(() -> ((Label) node("labelPage")).getText()));
        assertTrue(fx(() -> list.getItems().contains(unread) && list.getItems().stream().allMatch(n -> n.getIsRead() == 1)));
    }

    /**
     * The exit as the program runs it, in a JVM of its own: the main window with the launcher's
     * close handler, the terminal's link to the stand-in (port in args[0]), a close request, and
     * 确认 in the close warning. Prints what it did; ends with the status the exit gives.
     */
    public static class ExitProbe {
        public static void main(String[] args) throws Exception {
            Platform.startup(() -> {
            });
            BrilezoSocketMain.initialize();
            BrilezoSocketMain.getInstance().createClient("cate", "127.0.0.1", Integer.parseInt(args[0]),
                    new BrilezoReadInject<BrilezoClientWorker>() {
                    }, null, null, null);
            long end = System.currentTimeMillis() + 20000;
            while (BrilezoSocketMain.getInstance().getClient("cate").getWorker() == null && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
                System.out.println("linked");
            }
            Platform.runLater(() -> {
                Stage main = new Stage();
                CateAppManager.getInstance().getStateManager().addMainStage(main).initMainScene();
                BrilezoPaneManager.createPaneByFxmlName(LauncherController.PANE_NAME, CateAppManager.getInstance().getResourceBundle());
                main.show();
                main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST));
                CloseWarningController warning = BrilezoController.getController(CloseWarningController.class);
                if (warning.getBrilezoDialog().isShowing()) {
                    System.out.println("asked");
                }
                warning.onConfirm();
            });
            Thread.sleep(20000);
            System.exit(3);
        }
    }

    /**
     * The login must succeed; the shift dialog is awaited because it opens after the login
     * completes.
     */
    private static OnDutySettingController loginUntilShiftAsked() throws Exception {
        assertTrue(TerminalHarness.login(ADMIN, ADMIN_PASSWORD).isLogined());
        waitFor("the shift dialog", () -> isShowing(BrilezoController.getController(OnDutySettingController.class)));
        return BrilezoController.getController(OnDutySettingController.class);
    }

    /**
     * Returns only once the lock screen is the root, so callers can look up its nodes at once.
     */
    private static void lock() throws Exception {
        fx(() -> {
            ((ToggleButton) node("main_lock_screen")).setSelected(true);
            return null;
        });
        waitForRoot(MainLockScreenController.class);
    }

    private static void checkUpdate() throws Exception {
        fx(() -> {
            BrilezoController.<MainHomeController>getController(MainHomeController.class).onCheckUpdate();
            return null;
        });
    }

    /** The home screen's notice list with this filter chosen, on its first page. */
    private static ListView<AppNoticeData> homeNotices(String filter) throws Exception {
        // Choosing togglebuttonAll before the requested filter makes the filter's selection a
        // state change even if it was already chosen. The layout() call creates the cells that
        // lookupAll needs.
        return fx(() -> {
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("togglebuttonAll")).setSelected(true);
            ((ToggleButton) node(filter)).setSelected(true);
            ListView<AppNoticeData> list = node("listview");
            list.layout();
            return list;
        });
    }

    /**
     * Polls until the controller for this class has a showing dialog, then returns that
     * controller.
     */
    private static <C extends BrilezoDialogController> C waitForDialog(Class<C> dialog) throws InterruptedException {
        waitFor(dialog.getSimpleName(), () -> isShowing(BrilezoController.getController(dialog)));
        return BrilezoController.getController(dialog);
    }

    private static boolean isShowing(BrilezoDialogController dialog) {
        try {
            // A missing controller, a missing dialog or an exception from fx all count as not
            // showing, which suits polling.
            return dialog != null && fx(() -> dialog.getBrilezoDialog() != null && dialog.getBrilezoDialog().isShowing());
        } catch (Exception e) {
            return false;
        }
    }

    /** The number of open alerts (toasts, errors) with this message. */
    private static long alerts(String message) {
        // A failing fx call counts as zero alerts, so waitFor simply polls again.
        try {
            return fx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
                    && message.equals(((DialogPane) w.getScene().getRoot()).getContentText())).count());
        } catch (Exception e) {
            return 0;
        }
    }

    private static void closeAlert(String message) {
        Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
                && message.equals(((DialogPane) w.getScene().getRoot()).getContentText())).findFirst()
                .ifPresent(w -> ((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(ButtonType.OK)).fire());
    }
}
