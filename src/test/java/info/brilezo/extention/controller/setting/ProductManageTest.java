/*
 * Drives the dish management screen through TerminalHarness and checks that each action reaches
 * the server's product record, the terminal's product map and the redrawn cells. The terminal is
 * started once and the admin put on duty. Each test opens the screen with open(), checks dishes
 * with choose(), and calls controller methods on the FX thread through act. It then polls with
 * waitFor, because the server's answers and pushed dishes arrive later. reset() runs after every
 * test, so each test starts with both dishes on sale at full price and nothing selected.
 */
package info.brilezo.extention.controller.setting;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.alert;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static info.brilezo.extention.controller.setting.SettingTests.printed;
import static info.brilezo.extention.controller.setting.SettingTests.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.dialog.DirectPreferentialController;
import info.brilezo.extention.controller.dialog.DiscountSettingController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PrintProductLabelController;
import info.brilezo.extention.controller.dialog.UpdateStateController;
import info.brilezo.extention.controller.flowcell.ProductManageCellController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.math.BigDecimal;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Dish management from the home screen (sale status behind the permission check, amount
 * off, discount and reset, labels), on the stand-in's dishes 301 红烧肉 (38) and 302 宫保鸡丁
 * (28) of the category 招牌菜 (211).
 */
class ProductManageTest {

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        // The admin opens the screens without the permission dialog; the cashier test switches
        // account and switches back in its finally block.
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
    }

    /**
     * The dishes back on sale at their prices with the reset button, then the main pane. The answer
     * is awaited too: the pushed dishes that come before it clear the selection, which must not
     * happen in the next test.
     */
    @AfterEach
    void reset() throws Exception {
        ProductManageSettingController manage = open();
        choose(301, 302);
        act(manage::buttonResetDishes);
        // Status 1 is on sale, the amount off goes back to zero and the discount factor to 1, so
        // the next test's prices start from the list price.
        waitFor("the reset dishes", () -> product(301).getStatus() == 1 && product(302).getStatus() == 1
                && product(301).getBaseCoupon().signum() == 0 && product(301).getBaseDiscount().compareTo(BigDecimal.ONE) == 0
                && product(302).getBaseDiscount().compareTo(BigDecimal.ONE) == 0);
        waitFor("the reset answer", () -> shows("2个菜品的优惠、折扣和状态已重置") && manage.getSelectedDatas().isEmpty());
        // Leaves the screen so that the next open() starts again from the home screen.
        act(manage::onBackTo);
    }

    @Test
    void theSaleStatusOfTheChosenDishesIsSetOnTheServerAndShownOnTheirCells() throws Exception {
        ProductManageSettingController manage = open();
        // With nothing chosen the button only shows a toast and no dialog opens.
        act(() -> manage.buttonChangeState(null));
        waitFor("the toast", () -> shows("请选择菜品"));

        choose(301, 302);
        act(() -> manage.buttonChangeState(null));
        UpdateStateController state = BrilezoController.getController(UpdateStateController.class);
        // The dialog's count label reflects the two checked cells.
        assertEquals("已选择2个菜品", ((Label) dialogNode(state, "labelCheckrdNum")).getText());
        act(state::buttonSoldOut);
        // Sold out arrives as status 2 in the pushed product data.
        waitFor("the pushed dishes", () -> product(301).getStatus() == 2 && product(302).getStatus() == 2);
        // Read from the server's own record, so the change is known to be stored there and not
        // only applied on the terminal.
        assertEquals(2, server().find("products", 301).getIntValue("status"));
        waitFor("the answer", () -> shows("2个菜品已设为售罄"));
        // After the answer the selection is emptied and the cell of 301 is redrawn with its
        // sold-out text.
        waitFor("the redrawn cells", () -> manage.getSelectedDatas().isEmpty() && "已售罄".equals(cellText(301, "labelFoodState")));
    }

    @Test
    void aCashierWithoutTheProductPermissionNeedsAnAccountThatHasIt() throws Exception {
        // The cashier account lacks the product permission, so the status button asks for an
        // account that has it.
        TerminalHarness.loginOnDuty(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
        try {
            ProductManageSettingController manage = open();
            choose(301);
            act(() -> manage.buttonChangeState(null));
            waitFor("the toast", () -> shows("您没有商品管理模块权限！"));
            // Verifying with the same cashier account does not open the status dialog, since that
            // account lacks the permission too.
            verify(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
            assertFalse(showing(BrilezoController.getController(UpdateStateController.class)));

            act(() -> manage.buttonChangeState(null));
            // The admin account has the permission, so this time the status dialog opens for the
            // checked dish.
            verify(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
            UpdateStateController state = BrilezoController.getController(UpdateStateController.class);
            assertTrue(showing(state));
            act(state::buttonShelves);
            // Off the shelf is status 3.
            waitFor("the dish off the shelf", () -> product(301).getStatus() == 3);
        } finally {
            // Restored in finally, so reset() and later tests run as admin even when an assertion
            // fails.
            TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        }
    }

    @Test
    void anAmountOffAndADiscountLowerTheDishPriceUntilTheyAreReset() throws Exception {
        ProductManageSettingController manage = open();
        choose(301);
        act(manage::buttonDirectPreferential);
        DirectPreferentialController off = BrilezoController.getController(DirectPreferentialController.class);
        act(() -> {
            ((BrilezoLabelFieldDecimal) dialogNode(off, "textfield")).getTextField().setText("5");
            off.buttonSure();
        });
        waitFor("the amount off", () -> product(301).getBaseCoupon().compareTo(new BigDecimal("5")) == 0
                && "优惠：¥5.00".equals(cellText(301, "labelFoodFavorable")));

        // If 301 is still checked, choose leaves it as it is and only adds 302.
        choose(301, 302);
        act(manage::buttonDiscountSet);
        DiscountSettingController rate = BrilezoController.getController(DiscountSettingController.class);
        act(() -> {
            ((LabelTextFieldLabelPane) dialogNode(rate, "textfield")).getTextField().setText("80");
            rate.buttonSure();
        });
        // the rate is sent in percent and kept as a factor
        waitFor("the discount", () -> product(301).getBaseDiscount().compareTo(new BigDecimal("0.8")) == 0
                && product(302).getBaseDiscount().compareTo(new BigDecimal("0.8")) == 0);
        // 25.40 matches 38 × 0.8 − 5, the discount applied to the list price before the amount
        // off, not (38 − 5) × 0.8 = 26.40.
        assertEquals(new BigDecimal("25.40"), ProductData.getRealPrice(product(301)));
        waitFor("the cell", () -> "现价：¥25.40".equals(cellText(301, "labelFoodPrice")));
        // 302 has no amount off, so only its discount text shows the shared factor of 0.8.
        assertEquals("折扣：8.0折", cellText(302, "labelFoodDiscount"));
    }

    @Test
    void anAmountOffBeyondTheDishPriceOrARateUnderTheStaffLimitIsNotSent() throws Exception {
        ProductManageSettingController manage = open();
        choose(302);
        act(manage::buttonDirectPreferential);
        DirectPreferentialController off = BrilezoController.getController(DirectPreferentialController.class);
        TextField amount = ((BrilezoLabelFieldDecimal) dialogNode(off, "textfield")).getTextField();
        // 30 off a dish of 28: a warning (it waits for its OK), and the dialog stays
        act(() -> amount.setText("30"));
        // Posted without waiting, because buttonSure does not return until the alert's OK is
        // pressed, which this thread does next.
        Platform.runLater(off::buttonSure);
        String warning = "存在商品【宫保鸡丁】设置优惠价格不合法，高于折扣价的价格!";
        waitFor("the warning", () -> shows(warning));
        act(() -> ((Button) alert(warning).get().lookupButton(ButtonType.OK)).fire());
        // After OK the amount-off dialog is still open, so nothing was sent.
        assertTrue(showing(off));
        // a rate under the admin's lowest (0.5) is refused
        act(() -> {
            // The amount-off dialog is closed before the discount dialog opens from the same
            // screen.
            off.buttonCancel();
            manage.buttonDiscountSet();
        });
        DiscountSettingController rate = BrilezoController.getController(DiscountSettingController.class);
        act(() -> {
            ((LabelTextFieldLabelPane) dialogNode(rate, "textfield")).getTextField().setText("40");
            rate.buttonSure();
        });
        waitFor("the toast", () -> shows("当前员工整单最低优惠折扣为50折"));
        // The refused rate leaves the dialog open; it is cancelled so the next test finds no
        // dialog left over.
        assertTrue(showing(rate));
        act(rate::buttonCancel);
    }

    @Test
    void theServerPrintsTheLabelsOfTheChosenDishes() throws Exception {
        // The length of received.txt before printing marks where this test's output begins, so
        // earlier labels are not counted.
        SettingTests.startPrinter();
        long before = SettingTests.RECEIVED.length();
        ProductManageSettingController manage = open();
        choose(301, 302);
        act(manage::onPrintProductLabel);
        PrintProductLabelController label = BrilezoController.getController(PrintProductLabelController.class);
        TextField shelfLife = (TextField) dialogNode(label, "tfShelfLife");
        act(() -> {
            // An empty shelf life is refused before anything is sent to the printer.
            shelfLife.clear();
            label.onConfirm();
        });
        waitFor("the toast", () -> shows("保质期不能为空!"));
        assertTrue(showing(label));
        act(() -> {
            shelfLife.setText("3天");
            ((LabelTextFieldLabelPane) dialogNode(label, "lfCount")).getTextField().setText("2");
            label.onConfirm();
        });
        waitFor("the answer", () -> shows("已打印2个菜品的标签，共4张"));
        waitFor("four labels", () -> {
            String text = printed(before);
            // Each dish line appears twice and the shelf-life line once per label, so four times.
            return count(text, "红烧肉  38元") == 2 && count(text, "宫保鸡丁  28元") == 2 && count(text, "保质期：3天") == 4;
        });
        // Printing clears the selection as well.
        assertTrue(manage.getSelectedDatas().isEmpty());
    }

    /** The dish management screen from the home screen, on the category 招牌菜. */
    private static ProductManageSettingController open() throws Exception {
        act(() -> {
            // Opens the screen and selects category 211 in one FX action, then waits until that
            // screen is the root.
            BrilezoController.<MainHomeController>getController(MainHomeController.class).onProductManege();
            BrilezoController.<ProductManageSettingController>getController(ProductManageSettingController.class).getSelectId(211);
        });
        waitForRoot(ProductManageSettingController.class);
        return BrilezoController.getController(ProductManageSettingController.class);
    }

    /** Checks the cells of these dishes as a click does. */
    private static void choose(long... ids) throws Exception {
        act(() -> {
            // Each cell of the flow pane holds its controller as user data; only visible cells are
            // matched.
            for (Node node : ((FlowPane) node("flowPane")).getChildren()) {
                ProductManageCellController cell = (ProductManageCellController) node.getUserData();
                for (long id : ids) {
                    // Cells already checked are skipped, so a dish that is passed twice or was
                    // chosen before gets select() only once.
                    if (node.isVisible() && cell.getItem().getId() == id && !cell.checkboxFoodChooce.isSelected()) {
                        cell.select();
                    }
                }
            }
        });
    }

    private static String cellText(long id, String label) {
        // fx runs the lookup on the FX thread and returns its result; the label is found by its
        // id, "#" followed by the given name.
        try {
            return fx(() -> ((FlowPane) node("flowPane")).getChildren().stream().filter(cell -> cell.isVisible()
                    && ((ProductManageCellController) cell.getUserData()).getItem().getId() == id)
                    .map(cell -> ((Label) cell.lookup("#" + label)).getText()).findFirst().orElse(null));
        } catch (Exception e) {
            // Any failure while the cells are redrawn gives null, which the waitFor conditions
            // treat as not yet matching.
            return null;
        }
    }

    private static ProductData product(long id) {
        // The terminal's own product map, which the server's pushes update; an unknown id gives
        // null.
        return csm().getProductDataHashMap().get(id);
    }

    /** Confirms the open permission dialog with this account and password. */
    private static void verify(String account, String password) throws Exception {
        PermissionVerificationByCheckoutController check = BrilezoController.getController(PermissionVerificationByCheckoutController.class);
        act(() -> {
            @SuppressWarnings("unchecked")
            ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) dialogNode(check, "comboboxAccount");
            // Selects the staff entry whose account matches; an account not in the list leaves the
            // selection unchanged.
            for (StaffAccountData staff : accounts.getItems()) {
                if (staff.getAccount().equals(account)) {
                    accounts.getSelectionModel().select(staff);
                }
            }
            ((PasswordField) dialogNode(check, "pwdField")).setText(password);
            // Confirms in the same FX action, after the account and the password are set.
            check.onConfirm();
        });
    }

    private static int count(String text, String part) {
        // The limit −1 keeps trailing empty pieces, so a match at the end still counts: "a-b-"
        // split on "-" gives ["a", "b", ""], and 3 − 1 = 2, where without it the count would be 1.
        // The part is used as a regular expression.
        return text.split(part, -1).length - 1;
    }
}
