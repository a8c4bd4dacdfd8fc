package info.brilezo.extention;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.application.MainApplication;
import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.OnDutySettingController;
import info.brilezo.extention.controller.main.MainEatInController;
import info.brilezo.extention.controller.main.MainEatInFirstNewController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.ImageComboboxPane;
import info.brilezo.extention.view.ImagePassTextFieldPane;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.standin.StandInServer;
import info.brilezo.standin.StandInState;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Runs the terminal the way MainApplication does, once per test JVM, against the stand-in
 * restaurant server started in-process on the terminal's port 23688 (HTTP side 23689) with the
 * seed of stubs/. Tests run in target/test-work, a copy of data/ (see the pom).
 */
public final class TerminalHarness {

    /** Seed accounts: account, password and staff card. */
    public static final String ADMIN = "admin", ADMIN_PASSWORD = "123456", ADMIN_CARD = "8800000001";
    /**
     * These are seed accounts too; the cashier's limits are lower than the admin's (see
     * CheckoutTest).
     */
    public static final String CASHIER = "zhangli", CASHIER_PASSWORD = "888888", CASHIER_CARD = "8800000002";

    /**
     * One limit, 30 s, serves both an FX task in fx and a condition in waitFor.
     */
    private static final long TIMEOUT_MILLIS = 30000;
    /**
     * It is read and set only inside start, under the class lock.
     */
    private static boolean started;

    private TerminalHarness() {
    }

    /**
     * Starts the stand-in and the terminal (once); the terminal then connects and shows the login
     * pane. Called again (by the next test class), it starts that class as fresh: the windows left
     * open are closed, the stand-in is loaded anew from the seed, the settings are the shipped ones,
     * and the terminal connects anew and shows the login pane.
     */
    public static synchronized void start() throws Exception {
        // On a later test class, the terminal is reset instead of being started again.
        if (started) {
            fx(() -> {
                // The list is copied because closing a stage removes it from Window.getWindows()
                // while it is being walked.
                for (Window window : new ArrayList<>(Window.getWindows())) {
                    if (window instanceof Stage && window != CateAppManager.getInstance().getMainStage()) {
                        ((Stage) window).close();
                    }
                }
                return null;
            });
            logout();
            StandInServer.start(23688, 23689, seed());
            // The shipped user_config from the project root replaces what earlier classes saved in
            // the working copy.
            Files.copy(new File(System.getProperty("project.root"), "data/xml/user_config.xml").toPath(),
                    new File("data/xml/user_config.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
            BrilezoXmlConfig.getNewXmlConfig("user_config").setValue("serverIp", "127.0.0.1").saveConfig();
            connectAnew();
            return;
        }
        // new File("") resolves to the working directory. Its name is checked because the db
        // folder there is deleted next.
        File work = new File("").getAbsoluteFile();
        if (!work.getName().equals("test-work")) {
            throw new IllegalStateException("the tests run in target/test-work, not in " + work);
        }
        // Without a database left from an earlier run, the first start behaves like a new
        // terminal.
        deleteTree(new File(work, "db"));
        StandInServer.start(23688, 23689, seed());
        // This is saved before the application starts, so its first connection goes to loopback.
        CateXmlConfig.getUserConfig().setValue("serverIp", "127.0.0.1").saveConfig();
        // With implicit exit off, the FX runtime survives when every window is closed.
        Platform.setImplicitExit(false);
        CountDownLatch toolkit = new CountDownLatch(1);
        // Platform.startup may run only once per JVM; the started flag keeps later calls out of
        // this branch.
        Platform.startup(toolkit::countDown);
        // The wait lets runLater in fx reach a running toolkit.
        toolkit.await();
        fx(() -> {
            new MainApplication().start(new Stage());
            return null;
        });
        // The flag is set only after MainApplication.start returned without throwing.
        started = true;
    }

    private static File seed() {
        return new File(System.getProperty("project.root"), "stubs/info/brilezo/standin/seed.json");
    }

    /** The stand-in's state; tests may read it, and set payments paid (setPaid). */
    public static StandInState server() {
        return StandInServer.state();
    }

    public static CateSerializableManager csm() {
        return CateSerializableManager.getInstance();
    }

    /** Runs the task on the FX thread and returns its result once it is done. */
    public static <T> T fx(Callable<T> task) throws Exception {
        // On the FX thread the task runs directly. Queueing it and waiting would deadlock, because
        // it could only run after the current one.
        if (Platform.isFxApplicationThread()) {
            return task.call();
        }
        // Slot 0 holds the result and slot 1 what was thrown. The latch makes both writes visible
        // to this thread.
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result[0] = task.call();
            } catch (Throwable e) {
                result[1] = e;
            } finally {
                done.countDown();
            }
        });
        if (!done.await(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("the FX thread did not run the task");
        }
        if (result[1] != null) {
            throw new AssertionError("the FX task failed", (Throwable) result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Waits until the condition (checked on the test thread) holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The condition is polled every 100 ms on the calling thread, so one that reads FX state
        // must go through onFx.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The controller of the main window's root pane (null while none). */
    public static BrilezoController rootController() throws Exception {
        return fx(() -> CateAppManager.getInstance().getRootController());
    }

    /** Waits until the main window shows the root pane of this controller class. */
    public static void waitForRoot(Class<? extends BrilezoController> controller) throws InterruptedException {
        waitFor("the root pane of " + controller.getSimpleName(), () -> {
            try {
                // An exception, such as an fx timeout, counts as "not yet" rather than failing.
                return controller.isInstance(rootController());
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The node of the root pane with this fx:id. */
    public static <N extends Node> N node(String fxId) throws Exception {
        @SuppressWarnings("unchecked")
        N node = (N) fx(() -> CateAppManager.getInstance().getMainStage().getScene().lookup("#" + fxId));
        return node;
    }

    /** Sends a message on the terminal's own link to the server, as its controllers do. */
    public static void send(int action, Object data) {
        // Messages go on the client named "cate", the terminal's server link.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData<>().setAction(action).setData(data));
    }

    /** A step of a test run on the FX thread (act). */
    public interface Action {
        void run() throws Exception;
    }

    /** Runs the action on the FX thread and waits for it. */
    public static void act(Action action) throws Exception {
        fx(() -> {
            action.run();
            return null;
        });
    }

    /** fx for a lambda that may throw nothing checked, such as a waitFor condition. */
    public static <T> T onFx(Callable<T> task) {
        try {
            return fx(task);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The node of the main window with this fx:id (FX thread). */
    public static Node lookup(String fxId) {
        return CateAppManager.getInstance().getMainStage().getScene().lookup("#" + fxId);
    }

    /** The visible button of the main window with this text (FX thread). */
    public static Button button(String text) {
        // Only nodes with the style class "button" are searched, and each is cast to Button. The
        // first visible one with equal text wins.
        return (Button) CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".button").stream()
                .filter(b -> text.equals(((Button) b).getText()) && b.isVisible()).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + text));
    }

    /** The text of the label (or button) of the main window with this fx:id. */
    public static String text(String fxId) {
        return onFx(() -> ((Labeled) node(fxId)).getText());
    }

    /** The controller of this dialog class (null while none was made). */
    public static <C extends BrilezoDialogController> C dialog(Class<? extends C> type) {
        return BrilezoController.getController(type);
    }

    /** The node of the dialog with this fx:id (FX thread). */
    public static Node dialogNode(BrilezoDialogController dialog, String fxId) {
        return dialog.getBrilezoDialog().getScene().lookup("#" + fxId);
    }

    /** The text of the label (or button) of the dialog with this fx:id. */
    public static String text(BrilezoDialogController dialog, String fxId) {
        return onFx(() -> ((Labeled) dialogNode(dialog, fxId)).getText());
    }

    /** The button of the dialog's keypad with this key. */
    public static Button keypad(BrilezoDialogController dialog, String key) {
        return (Button) dialog.getBrilezoDialog().getScene().getRoot().lookupAll(".button").stream()
                .filter(button -> key.equals(((Button) button).getText())).findFirst().orElseThrow();
    }

    /** A click as the mouse makes it, for the handlers set with setOnMouseClicked (Event.fireEvent). */
    public static MouseEvent click() {
        // This is one primary-button click at (0,0) with no modifier keys, flagged as synthesized
        // and with no pick result.
        return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null);
    }

    /** The flow panes of the node and of all below it. */
    public static List<FlowPane> flowPanes(Node node) {
        // The walk is depth-first, and the node itself comes before its descendants.
        List<FlowPane> panes = new ArrayList<>();
        if (node instanceof FlowPane) {
            panes.add((FlowPane) node);
        }
        if (node instanceof Parent) {
            ((Parent) node).getChildrenUnmodifiable().forEach(child -> panes.addAll(flowPanes(child)));
        }
        return panes;
    }

    /** The open alert of CateDialogHelper (a toast or a question) with this message (FX thread). */
    public static Optional<DialogPane> alert(String message) {
        // An alert is any window whose scene root is a DialogPane. The content text must match
        // exactly, and the first match wins.
        return Window.getWindows().stream().filter(window -> window.getScene() != null
                && window.getScene().getRoot() instanceof DialogPane
                && message.equals(((DialogPane) window.getScene().getRoot()).getContentText()))
                .map(window -> (DialogPane) window.getScene().getRoot()).findFirst();
    }

    /** Whether an alert (a toast or a question) with this message shows. */
    public static boolean shows(String message) {
        return onFx(() -> alert(message).isPresent());
    }

    /** Answers the question with this message by the button, once it shows. */
    public static void answer(String message, ButtonType button) throws Exception {
        waitFor("the question " + message, () -> shows(message));
        // lookupButton is null when the pane lacks that button type, and the fx task then fails.
        act(() -> alert(message).ifPresent(pane -> ((Button) pane.lookupButton(button)).fire()));
    }

    /** An amount of the record with two decimals. */
    public static String money(JSONObject record, String key) {
        // setScale(2) without a rounding mode throws ArithmeticException when more than two
        // decimals are needed. So 61 gives "61.00", but 1.005 throws.
        return record.getBigDecimal(key).setScale(2).toPlainString();
    }

    /** A copy of the stand-in's order with this id. */
    public static JSONObject order(long id) {
        // The copy is taken under the state's lock, so the server thread does not change it while
        // it is read.
        synchronized (server()) {
            return server().find("orders", id).clone();
        }
    }

    /** Waits until the order has this delivery status on the server and on the terminal. */
    public static void settled(long id, int deliverStatus) throws InterruptedException {
        waitFor("status " + deliverStatus, () -> order(id).getIntValue("deliverStatus") == deliverStatus
                && csm().getOrderInfoDataHashMap().get(id).getDeliverStatus() == deliverStatus);
    }

    /**
     * Logs in on the login pane as a user does (account chosen, password typed, login pressed) and
     * returns the server's answer as the terminal stored it. On success the terminal goes on to
     * load the shop and opens the main pane (waitForRoot(MainPaneController.class)).
     */
    public static ActionMessageLogin login(String account, String password) throws Exception {
        return answerTo(() -> {
            ImageComboboxPane<StaffAccountData> users = node("userCombobox");
            // There is no break, so the last item with that account is selected. With no match,
            // the previous selection stays.
            for (StaffAccountData staff : users.getCombobox().getItems()) {
                if (staff.getAccount().equals(account)) {
                    users.getCombobox().getSelectionModel().select(staff);
                }
            }
            ((ImagePassTextFieldPane) node("passTextField")).getTextField().setText(password);
            ((Button) node("buttonManualSelect")).fire();
            return null;
        });
    }

    /** Logs in on the login pane with a staff card, as a card reader types it. */
    public static ActionMessageLogin cardLogin(String card) throws Exception {
        return answerTo(() -> {
            ((ToggleButton) node("tbLoginByCard")).fire();
            ((TextField) node("textFieldCode")).setText(card);
            return null;
        });
    }

    private static ActionMessageLogin answerTo(Callable<?> action) throws Exception {
        waitForRoot(LoginController.class);
        // The answer is noticed by identity, since a new answer replaces the stored object. It is
        // read before the action, so a fast answer is not missed.
        ActionMessageLogin before = csm().getActionMessageLogin();
        fx(action);
        waitFor("the login answer", () -> csm().getActionMessageLogin() != before);
        return csm().getActionMessageLogin();
    }

    /**
     * Logs out as the hand-over button does (4 with the stored login) when logged in, and waits
     * for the answer to be stored.
     */
    public static void logout() throws InterruptedException {
        ActionMessageLogin login = csm().getActionMessageLogin();
        // The stored login is null before any login.
        if (login != null && login.isLogined()) {
            send(4, login);
            waitFor("the logout answer", () -> !csm().getActionMessageLogin().isLogined());
        }
    }

    /**
     * Logs in and, when the multi-shift branch asks for a shift start, starts one with an opening
     * cash of 100 through the on-duty dialog; ends on the main pane with a shift on duty.
     */
    public static void loginOnDuty(String account, String password) throws Exception {
        logout();
        if (!login(account, password).isLogined()) {
            throw new AssertionError("login refused");
        }
        waitForRoot(MainPaneController.class);
        // && binds tighter than ||: either a shift with handoverStatus 1, or the on-duty dialog
        // made and showing.
        waitFor("a shift on duty or the shift dialog", () -> csm().getCurWorkRecordData() != null && csm().getCurWorkRecordData().getHandoverStatus() == 1
                || BrilezoController.getController(OnDutySettingController.class) != null
                && BrilezoController.<OnDutySettingController>getController(OnDutySettingController.class).getBrilezoDialog().isShowing());
        // This is checked again because the wait ends on either outcome.
        if (csm().getCurWorkRecordData() == null || csm().getCurWorkRecordData().getHandoverStatus() != 1) {
            fx(() -> {
                OnDutySettingController onDuty = BrilezoController.getController(OnDutySettingController.class);
                ((LabelTextFieldLabelPane) onDuty.getBrilezoDialog().getScene().lookup("#tfAmount")).getTextField().setText("100");
                onDuty.onConfirm();
                return null;
            });
            waitFor("the shift start", () -> csm().getCurWorkRecordData() != null && csm().getCurWorkRecordData().getHandoverStatus() == 1);
        }
    }

    /**
     * Sets the branch's onlineMethod on the stand-in (1 eat first: the table grid; 2 pay first)
     * and connects and logs in again on duty, so the terminal loads the settings anew. The main
     * pane chose its eat-in screen by the onlineMethod it saw when it was first made
     * (MainPaneController.onCreate), so its eat-in tab is given the screen of this one.
     */
    public static void useOnlineMethod(int onlineMethod) throws Exception {
        // The server setting takes effect only when the terminal loads the shop anew, hence the
        // logout and reconnect.
        server().object("setting").put("onlineMethod", onlineMethod);
        logout();
        connectAnew();
        loginOnDuty(ADMIN, ADMIN_PASSWORD);
        // The main_eat tab opens the pane named in its user data, which the main pane fixed when
        // it was created.
        act(() -> lookup("main_eat").setUserData(onlineMethod == 1 ? MainEatInFirstNewController.PANE_NAME : MainEatInController.PANE_NAME));
    }

    /** Connects the terminal anew, as the activation does, and waits for the login pane of that link. */
    private static void connectAnew() throws Exception {
        // The shop load replaces this map. A different instance shows that the new load is
        // through.
        Object staff = csm().getAllStaffAccountHashMap();
        fx(() -> {
            CateAppManager.getInstance().getRestaurantWorker().connectServer("127.0.0.1", 23688);
            return null;
        });
        waitFor("the shop loaded anew", () -> csm().getAllStaffAccountHashMap() != staff);
        // An empty FX task returns only after the tasks queued before it by the load have run.
        fx(() -> null);
        waitForRoot(LoginController.class);
    }

    private static void deleteTree(File dir) throws IOException {
        if (dir.exists()) {
            try (var paths = Files.walk(dir.toPath())) {
                // Reverse order deletes files before their folders. A failed delete is ignored.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /** A network printer on a free loopback port that keeps each job it is sent as GBK text. */
    public static final class TestPrinter implements AutoCloseable {

        /**
         * Port 0 picks a free port. The socket is bound to loopback with a backlog of 20.
         */
        private final ServerSocket socket = new ServerSocket(0, 20, InetAddress.getLoopbackAddress());
        /**
         * The accept thread adds jobs while the test thread reads them.
         */
        private final List<String> jobs = new CopyOnWriteArrayList<>();

        public TestPrinter() throws IOException {
            // Each connection is one job, read until the sender closes. close() makes accept
            // throw, and the loop then ends on isClosed.
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket job = socket.accept()) {
                        // Bytes are decoded as GBK, so a job sent in another encoding reads
                        // garbled.
                        jobs.add(new String(job.getInputStream().readAllBytes(), Charset.forName("GBK")));
                    } catch (IOException e) {
                        // closed
                    }
                }
            });
            // Daemon, so a printer never closed does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        /** Makes it the terminal's main printer (user_config main_printer_device_ip); returns it. */
        public TestPrinter asMainPrinter() {
            CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", address());
            return this;
        }

        /** Its address as a printer's ip: 127.0.0.1:port. */
        public String address() {
            return "127.0.0.1:" + socket.getLocalPort();
        }

        /** All it printed so far. */
        public String printed() {
            return String.join("", jobs);
        }

        /** The jobs it printed so far, one text each; clear() forgets them. */
        public List<String> jobs() {
            // This is the live list, not a copy.
            return jobs;
        }

        @Override
        public void close() throws IOException {
            socket.close();
        }
    }
}
