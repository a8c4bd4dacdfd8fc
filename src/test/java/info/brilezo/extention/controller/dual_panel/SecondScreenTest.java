/*
 * Tests drive the customer's second screen on the one monitor there is. A stage kept by the state
 * manager under STAGE is opened with the dual main pane; RestaurantWorker's dualPanel calls are
 * then made on the FX thread, and the labels are read back through dual and text, which look in
 * that stage's scene. The harness is started and an on-duty login made once before all tests, and
 * after each test the stage found under the key is closed. One test checks that, with exactly one
 * screen, neither the home screen's handler nor showDualPane puts another stage under the key.
 */
package info.brilezo.extention.controller.dual_panel;

import static info.brilezo.extention.TerminalHarness.ADMIN;
import static info.brilezo.extention.TerminalHarness.ADMIN_PASSWORD;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.dialog.DualPanelShowPaywayController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.core.RestaurantWorker;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Comparator;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The customer's second screen. Xvfb offers one monitor, so the second stage is opened on it
 * the way RestaurantWorker.showDualPane builds it for the second monitor, and is then driven
 * through RestaurantWorker's calls as the ordering and checkout screens make them.
 */
class SecondScreenTest {

    /**
     * Key of the second stage in the state manager: openSecondScreen adds it under this key, and
     * the close, the lookups and the identity checks find it by it.
     */
    private static final String STAGE = "dual_panel_state";

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(ADMIN, ADMIN_PASSWORD);
    }

    @AfterEach
    void closeTheSecondScreen() throws Exception {
        // A test that never opened the second screen leaves findStage null, so the close is
        // skipped.
        fx(() -> {
            Stage stage = CateAppManager.getInstance().getStateManager().findStage(STAGE);
            if (stage != null) {
                stage.close();
            }
            return null;
        });
    }

    @Test
    void withOneMonitorNeitherTheHomeScreenNorTheWorkerOpenAStage() throws Exception {
        // The check only holds where exactly one screen is reported, so otherwise the test is
        // skipped rather than failed.
        assumeTrue(CateAppManager.getScreens().size() == 1);
        // Kept to compare by identity afterwards: the same reference, null included, means no new
        // stage was put under the key.
        Stage before = CateAppManager.getInstance().getStateManager().findStage(STAGE);
        fx(() -> {
            ((javafx.scene.control.ToggleButton) node("main_home")).setSelected(true);
            BrilezoController.<MainHomeController>getController(MainHomeController.class).onDualPane();
            worker().showDualPane();
            return null;
        });
        assertSame(before, CateAppManager.getInstance().getStateManager().findStage(STAGE));
        assertFalse(fx(() -> ((Button) node("buttonDualPane")).isVisible()));
    }

    @Test
    void theSecondScreenFollowsTheOrderItsCheckoutAndThePayGuide() throws Exception {
        openSecondScreen();
        // Sorted by id so that get(0) and get(1) are the same two products on each run, whatever
        // order the hash map yields.
        ArrayList<ProductData> products = new ArrayList<>(csm().getProductDataHashMap().values());
        products.sort(Comparator.comparingLong(ProductData::getId));
        ArrayList<OrderDetailData> lines = new ArrayList<>();
        lines.add(worker().createOrderDetailDataByProduct(products.get(0), "eatIn", 2));
        lines.add(worker().createOrderDetailDataByProduct(products.get(1), "eatIn", 1));
        // The expected total traced: with amounts 12.5 and 8, 12.5 × 2 + 8 gives "33.00" after
        // setScale(2).
        String total = lines.get(0).getAmountWithPrivilege().multiply(new java.math.BigDecimal(2))
                .add(lines.get(1).getAmountWithPrivilege()).setScale(2).toPlainString();

        fx(() -> {
            worker().dualPanelOrder(null, "A01", 3, lines);
            return null;
        });
        assertEquals("编号：A01", text("labelTable"));
        assertEquals("人数：3", text("labelPeopleCount"));
        assertEquals("￥" + total, text("labelOrderAmount"));
        assertEquals(2, fx(() -> ((ListView<?>) dual("listViewDetail")).getItems().size()));
        assertFalse(fx(() -> dual("vboxNoOrder").isVisible()));
        // After an order, the detail label shows the line added last.
        assertEquals(products.get(1).getName(), text("labelProductName")); // the line added last

        fx(() -> {
            // Index 0 moves the detail label to the first product; 5 lies past the two lines and
            // leaves it as it is, which the assertions that follow check.
            worker().dualPanelSelect(0);
            worker().dualPanelSelect(5); // past the end: ignored
            // The received 100.00 and change 12.00 come back on the labels with a ￥ in front.
            worker().dualPanelCheckout("88.00", "100.00", "0.00", "12.00");
            return null;
        });
        assertEquals(products.get(0).getName(), text("labelProductName"));
        assertEquals("￥100.00", text("labelReceivedAmount"));
        assertEquals("￥12.00", text("labelZhaolingAmount"));

        fx(() -> {
            worker().dualPanelCheckoutPayGuide(1);
            return null;
        });
        // The controller is fetched outside the FX thread; only reads of its dialog are made on
        // it.
        DualPanelShowPaywayController guide = BrilezoController.getController(DualPanelShowPaywayController.class);
        assertTrue(fx(() -> guide.getBrilezoDialog().isShowing()));
        // The guide must be owned by the second stage, so it shows on the customer's screen and
        // not the main window.
        assertSame(CateAppManager.getInstance().getStateManager().findStage(STAGE), fx(() -> guide.getBrilezoDialog().getOwner()));
        assertTrue(fx(() -> guide.getBrilezoDialog().getScene().getRoot().getStyle().contains("alipay")));
        fx(() -> {
            worker().dualPanelCheckoutCloseGuide();
            return null;
        });
        assertFalse(fx(() -> guide.getBrilezoDialog().isShowing()));
    }

    @Test
    void loggingOutEmptiesTheSecondScreen() throws Exception {
        openSecondScreen();
        // Any product serves, as only the emptying is checked.
        ProductData product = csm().getProductDataHashMap().values().iterator().next();
        ArrayList<OrderDetailData> lines = new ArrayList<>();
        lines.add(worker().createOrderDetailDataByProduct(product, "eatIn", 1));
        fx(() -> {
            worker().dualPanelOrder(null, "A02", 2, lines);
            // Guide 0 is opened so the logout is seen to hide it as well.
            worker().dualPanelCheckoutPayGuide(0);
            return null;
        });
        TerminalHarness.logout();
        // Polled because the logout answer arrives over the socket; an exception from the lookup
        // counts as not yet.
        waitFor("the empty order", () -> {
            try {
                return fx(() -> dual("vboxNoOrder").isVisible());
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("编号：——", text("labelTable"));
        assertEquals("￥0.00", text("labelOrderAmount"));
        assertEquals("￥", text("labelPayableAmount"));
        assertFalse(fx(() -> BrilezoController.<DualPanelShowPaywayController>getController(DualPanelShowPaywayController.class)
                .getBrilezoDialog().isShowing()));
        // Logs in on duty again so any test after this one starts logged in, as the class setup
        // left it.
        TerminalHarness.loginOnDuty(ADMIN, ADMIN_PASSWORD);
    }

    /**
     * Opens the second stage with dual_panel/dual_main_pane as RestaurantWorker.showDualPane does,
     * on the one monitor there is, at the size of a small customer display.
     */
    private static void openSecondScreen() throws Exception {
        fx(() -> {
            Stage stage = CateAppManager.getInstance().getStateManager().findStage(STAGE);
            // Built only on the first call; later calls show the stage already kept under the key.
            if (stage == null) {
                stage = new Stage();
                CateAppManager.getInstance().getStateManager().addStage(STAGE, stage).initScene("dual_panel_scene")
                        .initRootPaneByFxmlName(DualMainPaneController.PANE_NAME);
                stage.setWidth(1024);
                stage.setHeight(600);
            }
            stage.show();
            return null;
        });
    }

    private static RestaurantWorker worker() {
        return CateAppManager.getInstance().getRestaurantWorker();
    }

    private static Node dual(String fxId) {
        // Looks in the second stage's scene, not the main window's as the harness's node does;
        // with no stage under the key, findStage gives null and the call fails.
        return CateAppManager.getInstance().getStateManager().findStage(STAGE).getScene().lookup("#" + fxId);
    }

    private static String text(String fxId) throws Exception {
        // Read on the FX thread through fx; the node must be a Label, or the cast fails.
        return fx(() -> ((Label) dual(fxId)).getText());
    }
}
