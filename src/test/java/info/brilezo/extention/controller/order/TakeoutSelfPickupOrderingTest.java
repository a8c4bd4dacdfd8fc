/*
 * Drives the takeout and the self-pickup ordering screens on the JavaFX thread. Each screen is
 * loaded through the app manager with its current order data set first. A dish is reached by
 * firing its category toggle buttons and clicking its cell, then the property pane is opened and a
 * choice is clicked. The cart lines are read back for price, name and module key. The helpers
 * share one lookup, cell, which scans every flow pane under the main stage's root for visible
 * cells with a given controller class as user data; tap and choose wait for such a cell before
 * firing a click at it.
 */
package info.brilezo.extention.controller.order;

import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.flowPanes;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.flowcell.PropertyMethodCellController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.List;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The takeout and self-pickup ordering screens, opened as their main screens open them, as admin on duty. */
class TakeoutSelfPickupOrderingTest {

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        // Logging in once for the whole class; both ordering screens in the test run under this
        // one session.
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
    }

    @AfterAll
    static void end() throws Exception {
        fx(() -> {
            // Leaves the terminal on the main pane once the class is done, whichever ordering
            // screen was last open.
            CateAppManager.getInstance().go2MainPane();
            return null;
        });
    }

    /** Each picker opens on its first category's dishes and orders with a tap; the group rows of its property pane price the line. */
    @Test
    void theTakeoutAndSelfPickupPickersOrderAndChooseFlavours() throws Exception {
        fx(() -> {
            csm().setCurrTakeoutOrderInfoData(null);
            CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutOrderController.PANE_NAME);
            // The controller is looked up only after initRootPaneByFxmlName, so setEnterData
            // reaches the controller of the pane just loaded.
            BrilezoController.<TakeoutOrderController>getController(TakeoutOrderController.class).setEnterData();
            return null;
        });
        // Every label text starts with the empty prefix, so this waits for any visible product
        // cell, that is, for the first category's dishes to be laid out.
        waitFor("the dishes of the first category", () -> cell("", ProductCellController.class) != null);
        tap("红烧肉");
        fx(() -> {
            // The cart holds a single line here, so no row is selected before opening the property
            // pane, unlike the self-pickup part, which has two lines.
            BrilezoController.<TakeoutOrderController>getController(TakeoutOrderController.class).onProperty(null);
            return null;
        });
        choose("大份");
        // BigDecimal equals compares scale too, so the amount must be exactly 50.00 with two
        // decimals; 50 or 50.0 would fail.
        assertEquals(new BigDecimal("50.00"), cart().get(0).getAmountWithPrivilege());
        assertEquals("takeOut", cart().get(0).getModuleKey());

        fx(() -> {
            csm().setCurrTakeselfOrderInfoData(CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("selfTake"));
            CateAppManager.getInstance().initRootPaneByFxmlName(TakeselfOrderController.PANE_NAME);
            BrilezoController.<TakeselfOrderController>getController(TakeselfOrderController.class).setEnterData();
            return null;
        });
        waitFor("the dishes of the first category", () -> cell("", ProductCellController.class) != null);
        tap("红烧肉");
        tap("宫保鸡丁");
        fx(() -> {
            @SuppressWarnings("unchecked")
            ListView<OrderDetailData> list = (ListView<OrderDetailData>) node("listViewOrderInfo");
            list.getSelectionModel().select(0);
            BrilezoController.<TakeselfOrderController>getController(TakeselfOrderController.class).onProperty(null);
            return null;
        });
        choose("大份");
        // The cart keeps the lines in the order of the taps.
        assertEquals(List.of("红烧肉", "宫保鸡丁"), cart().stream().map(OrderDetailData::getProductName).toList());
        assertEquals(new BigDecimal("50.00"), cart().get(0).getAmountWithPrivilege());
        assertEquals("selfTake", cart().get(1).getModuleKey());
    }

    @SuppressWarnings("unchecked")
    private static List<OrderDetailData> cart() throws Exception {
        // Copies the items on the FX thread, so the asserts work on a fixed list that later UI
        // updates cannot change.
        return fx(() -> List.copyOf(((ListView<OrderDetailData>) node("listViewOrderInfo")).getItems()));
    }

    private static void tap(String dish) throws Exception {
        // Finds the product by its exact name among all products; orElseThrow fails the test at
        // once if no dish has that name.
        ProductData product = csm().getProductDataHashMap().values().stream().filter(p -> p.getName().equals(dish)).findFirst().orElseThrow();
        // The category is looked up with the "eatIn" key on both the takeout and the self-pickup
        // screen.
        ProductCategoryData category = csm().getCategoryData(product.getCategoryId(), "eatIn");
        fx(() -> {
            // A top-level category (parent id 0) needs only its own toggle; a subcategory gets its
            // parent's toggle fired first and then its own.
            for (String name : category.getParentId() == 0 ? List.of(category.getName())
                    : List.of(csm().getCategoryData(category.getParentId(), "eatIn").getName(), category.getName())) {
                // Fires the first visible toggle button with that text; if none matches, nothing
                // happens here and the wait below fails once the dish never shows.
                CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".toggle-button").stream()
                        .filter(t -> t.isVisible() && name.equals(((ToggleButton) t).getText())).findFirst()
                        .ifPresent(t -> ((ToggleButton) t).fire());
            }
            return null;
        });
        waitFor("the dish " + dish, () -> cell(dish, ProductCellController.class) != null);
        fx(() -> {
            Event.fireEvent(cell(dish, ProductCellController.class), click());
            return null;
        });
    }

    /** Taps the choice of the property pane's group rows with this name. */
    private static void choose(String choice) throws Exception {
        waitFor("the choice " + choice, () -> cell(choice, PropertyMethodCellController.class) != null);
        fx(() -> {
            Event.fireEvent(cell(choice, PropertyMethodCellController.class), click());
            return null;
        });
    }

    /** The shown flow cell of this controller class whose name label starts with the text. */
    private static Node cell(String text, Class<?> controller) {
        // Any exception, such as a cell with neither name label, makes the lookup return null
        // instead of failing, so the waitFor callers poll again.
        try {
            // Product cells carry #labelName and property cells #textChooseName, so the first is
            // tried and the second used when it is absent.
            return fx(() -> flowPanes(CateAppManager.getInstance().getMainStage().getScene().getRoot()).stream()
                    .flatMap(pane -> pane.getChildren().stream())
                    .filter(c -> c.isVisible() && controller.isInstance(c.getUserData()))
                    .filter(c -> ((Label) (c.lookup("#labelName") != null ? c.lookup("#labelName") : c.lookup("#textChooseName"))).getText().startsWith(text))
                    .findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }
}
