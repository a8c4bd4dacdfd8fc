/*
 * End-to-end tests that drive the terminal's ordering screen through its own controllers and
 * dialogs, then read the result back from the cart's list view. A one-time setup logs in and
 * switches the order mode, and every test first reopens the screen through the eat-in list. Tests
 * pick dishes by opening categories and clicking flow cells, fill dialog fields looked up by
 * fx:id, and wait for toasts. The helpers at the bottom run UI work through fx and read the cart
 * as a snapshot list. Amounts are checked against BigDecimal values computed from the dishes'
 * prices.
 */
package info.brilezo.extention.controller.order;

import static info.brilezo.extention.TerminalHarness.click;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialog;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.flowPanes;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.EditWeighInfoController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.PackagePaneController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ProductInfoController;
import info.brilezo.extention.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.controller.dialog.TempProductController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.controller.flowcell.ProductLargeLabelCellController;
import info.brilezo.extention.controller.flowcell.PropertyMethodCellNewController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The ordering screen of the pay-first branch (onlineMethod 2), opened by the eat-in list's new
 * order, as admin on duty: dishes found, scanned, weighed, priced and changed in the cart. Each test
 * starts on an empty cart.
 */
class OrderingScreenTest {

    @BeforeAll
    static void start() throws Exception {
        // The harness is started before logging in, and the order mode is set last, so the first
        // open() already reaches the pay-first ordering pane.
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        TerminalHarness.useOnlineMethod(2);
    }

    @AfterAll
    static void end() throws Exception {
        // Undoes every config switch the tests may have flipped, including the scale port, before
        // the screen is visited one last time.
        CateXmlConfig.getUserConfig().setValue("switch_order_model", false).setValue("switch_perporty_auto_show", false)
                .setValue("auto_weigh_switch", false).setValue("electronic_scale_com_name", "").saveConfig();
        // the picker is kept between visits: it is left on the first category, the keyboard shut
        open();
        // Firing a second category and then the first one leaves the picker on the first category
        // for whatever runs next.
        category("热菜");
        category("招牌菜");
        // Closes the keyboard search if it is still shown, then restarts the scale server under
        // the now-empty port setting before returning to the main pane.
        fx(() -> {
            OrderDishNewController dishes = BrilezoController.getController(OrderDishNewController.class);
            if (dishes.isManaged()) {
                dishes.search(false);
            }
            // Restarted here because the weighing test started it on COM7.
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().go2MainPane();
            return null;
        });
        // Puts the order mode back to 1, undoing the mode the setup chose.
        TerminalHarness.useOnlineMethod(1);
    }

    @BeforeEach
    void openOrdering() throws Exception {
        open();
    }

    private static void open() throws Exception {
        // Hides every leftover dialog window, whether it is a BrilezoDialog or a plain JavaFX
        // dialog, so that no earlier test's dialog catches clicks or toasts.
        fx(() -> {
            Window.getWindows().stream().filter(w -> w instanceof BrilezoDialog || w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
                    .toList().forEach(Window::hide);
            // onOrder is reached through the main pane's home and eat-in toggles, so the main pane
            // must be the root first.
            if (!(CateAppManager.getInstance().getRootController() instanceof MainPaneController)) {
                CateAppManager.getInstance().go2MainPane();
            }
            ((ToggleButton) node("main_home")).setSelected(true);
            ((ToggleButton) node("main_eat")).setSelected(true);
            return null;
        });
        // Runs in its own fx call, after the toggles have been selected and the eat-in list
        // controller is showing.
        fx(() -> {
            BrilezoController.<EatInProcessOrderController>getController(EatInProcessOrderController.class).onOrder();
            return null;
        });
        // Either the standard or the large ordering layout counts as open, depending on the
        // switch_order_model setting.
        waitFor("the ordering screen", () -> {
            try {
                return fx(() -> CateAppManager.getInstance().getRootController() instanceof OrderPayEatController
                        || CateAppManager.getInstance().getRootController() instanceof OrderPayEatLargePaneController);
            } catch (Exception e) {
                // An exception while the root is being swapped counts as not yet open, so waitFor
                // keeps polling.
                return false;
            }
        });
    }

    /** Categories and sub-categories page the dishes, the keyboard finds one by pinyin, a tap orders it; the details show. */
    @Test
    void dishesAreFoundByCategoryAndKeyboardAndOrderedByATap() throws Exception {
        // Each category toggle refills the picker; shown() returns the cells in their displayed
        // order.
        category("凉菜");
        assertEquals(List.of("拍黄瓜", "凉拌木耳"), shown());
        category("热菜");
        category("家常菜");
        assertTrue(shown().containsAll(List.of("鱼香肉丝", "麻辣串串")));
        // A tap on a cell that needs no dialog puts the dish straight into the cart.
        tap("麻婆豆腐");
        fx(() -> {
            // onSearch shows the pinyin keyboard, whose buttons are then fired one letter at a
            // time.
            pay().onSearch();
            for (String key : List.of("h", "s", "r")) {
                ((Button) node("gridPaneKeyboard").lookupAll(".button").stream().filter(b -> key.equals(((Button) b).getText()))
                        .findFirst().orElseThrow()).fire();
            }
            return null;
        });
        // The keyboard filters the picker as the letters arrive, so the test polls until exactly
        // one dish is left.
        waitFor("the search result", () -> shown().equals(List.of("红烧肉")));
        tap("红烧肉");
        assertEquals(List.of("麻婆豆腐", "红烧肉"), names());
        // Two lines of count 1: the details label below gives 38.00 for the second dish, so the
        // first one is 56.00 − 38.00 = 18.00.
        assertEquals(new BigDecimal("56.00"), total());
        fx(() -> {
            // A click on the cell's logo image opens the details dialog instead of ordering the
            // dish.
            Event.fireEvent(cell("红烧肉", ProductCellController.class).lookup("#imageViewLogo"), click());
            return null;
        });
        assertEquals("红烧肉(￥38.00)", fx(() -> ((Label) dialogNode(dialog(ProductInfoController.class), "labelProductName")).getText()));
        run(() -> dialog(ProductInfoController.class).getBrilezoDialog().close());
        // Still the two lines from before the details were opened.
        assertEquals(2, cart().size(), "the tap on the details orders nothing");
    }

    /** A scanned bar code finds the dish, counted up before it goes in the cart; an unknown code is refused. */
    @Test
    void aScannedBarCodeAddsTheDish() throws Exception {
        // This code matches no dish, so the scan dialog stays open with the refusal toast and must
        // be cancelled.
        scan("1234");
        toast("未找到商品，请重新扫码!");
        run(() -> dialog(ScanCodeFindProductController.class).onCancel());
        Thread.sleep(2100);
        // A known code opens the found-product dialog, where the count can be raised before the
        // dish is added.
        scan("6901234500012");
        fx(() -> {
            ScanBarCodeFoundTheOrderController found = dialog(ScanBarCodeFoundTheOrderController.class);
            assertEquals("可乐", ((Label) dialogNode(found, "labelName")).getText());
            // Counting up once from the default of 1 gives the count of 2 checked below.
            found.onCountAdd();
            found.onAddProduct();
            return null;
        });
        assertEquals(List.of("可乐"), names());
        // The added line also carries its default property choice, read back through
        // createPropertyText.
        assertEquals(2, cart().get(0).getCount());
        assertEquals("常温", cart().get(0).createPropertyText().trim());
    }

    /** Weighed by hand and on the scale, a market price typed in, skewers counted from their weight. */
    @Test
    void dishesAreWeighedPricedAndCounted() throws Exception {
        // A weighed dish opens the weighing dialog; confirming it with an empty weight is refused
        // and leaves the dialog open.
        tap("清蒸鲈鱼");
        InputWeighInfoController weigh = dialog(InputWeighInfoController.class);
        run(() -> weigh.onConfirm());
        toast("菜品重量不能为空!");
        fx(() -> {
            ((TextField) dialogNode(weigh, "lfiInputWeigh")).setText("1.5");
            // 1.5 at the dish's price gives the first line's 102.00, that is 68.00 per unit of
            // weight.
            weigh.onConfirm();
            return null;
        });
        // the scale stand-in on COM7 reads its file; a reading without a unit price is priced at the dish's own
        Files.createDirectories(new File("data/scale").toPath());
        Files.writeString(new File("data/scale/COM7.txt").toPath(), "0.750");
        // The port name must be set before the scale server is restarted, so the server opens
        // COM7.
        CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "COM7");
        fx(() -> {
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            return null;
        });
        tap("清蒸鲈鱼");
        // Ticking auto makes the dialog take its weight from the scale instead of the typed field;
        // the dialog controller is the same instance as in the first tap.
        fx(() -> {
            ((CheckBox) dialogNode(weigh, "checkBoxAuto")).setSelected(true);
            return null;
        });
        // text() yields "" while the field cannot be read, so the wait simply retries until the
        // reading arrives.
        waitFor("the scale's weight", () -> text(weigh, "lfiInputWeigh").equals("0.750"));
        run(() -> weigh.onConfirm());
        // A market-price dish opens the price dialog, where the typed base price becomes the
        // line's amount.
        tap("波士顿龙虾");
        InputProductTimePriceController price = dialog(InputProductTimePriceController.class);
        fx(() -> {
            ((BrilezoLabelField) dialogNode(price, "lfiNewBasePrice")).getTextField().setText("450");
            price.onConfirm();
            return null;
        });
        // a price typed and cleared again is no price: nothing is ordered
        tap("波士顿龙虾");
        fx(() -> {
            ((BrilezoLabelField) dialogNode(price, "lfiNewBasePrice")).getTextField().setText("300");
            ((BrilezoLabelField) dialogNode(price, "lfiNewBasePrice")).getTextField().clear();
            price.onConfirm();
            return null;
        });
        // The refused price leaves the cart at the three lines ordered so far.
        assertEquals(3, cart().size());
        toast("商品总额不能为零!");
        run(() -> price.onCancel());
        // This dish opens the pre-weighing dialog, which turns the typed weight into a count of
        // pieces; auto is switched off so the typed 0.1 is used.
        tap("麻辣串串");
        fx(() -> {
            ((CheckBox) dialogNode(dialog(InputWeighPreController.class), "cbAuto")).setSelected(false);
            ((TextField) dialogNode(dialog(InputWeighPreController.class), "tfWeigh")).setText("0.1");
            dialog(InputWeighPreController.class).onConfirm();
            return null;
        });
        List<OrderDetailData> cart = cart();
        assertEquals(List.of("清蒸鲈鱼", "清蒸鲈鱼", "波士顿龙虾", "麻辣串串"), names());
        // 1.5 × 68.00 = 102.00.
        assertEquals(new BigDecimal("102.00"), cart.get(0).getAmountWithPrivilege());
        assertEquals(new BigDecimal("0.750"), cart.get(1).getWeight());
        // 0.750 × 68.00 = 51.00, the reading priced at the dish's own unit price.
        assertEquals(new BigDecimal("51.00"), cart.get(1).getAmountWithPrivilege());
        assertEquals(new BigDecimal("450.00"), cart.get(2).getAmountWithPrivilege());
        // The weight 0.1 is turned into a count of 4 pieces.
        assertEquals(4, cart.get(3).getCount());
        // 102 + 51 + 450 + 4 × 1.50 = 609.00, so each of the 4 pieces is priced at 1.50.
        assertEquals(new BigDecimal("609.00"), total());
    }

    /** The weight of a dish ordered before is set again from the order list; the server prices the dish anew. */
    @Test
    void aWeightIsCorrectedAfterTheOrderIsSent() throws Exception {
        // One unit of weight is ordered and sent at once through checkout, so that the order
        // exists on the server.
        tap("清蒸鲈鱼");
        fx(() -> {
            ((TextField) dialogNode(dialog(InputWeighInfoController.class), "lfiInputWeigh")).setText("1");
            dialog(InputWeighInfoController.class).onConfirm();
            // The null event argument is accepted by onCheckout here.
            pay().onCheckout(null);
            return null;
        });
        // The checkout screen appearing means the order was sent; its id is taken from the first
        // current order.
        waitForRoot(CheckoutController.class);
        long id = csm().getCurOrderInfoDatas().get(0).getId();
        waitFor("the order on the terminal", () -> csm().getOrderInfoDataHashMap().containsKey(id));
        // The detail comes from the order pushed back to the terminal, so it carries the server's
        // detail id used below.
        OrderDetailData dish = csm().getOrderInfoDataHashMap().get(id).getOrderDetailDatas().get(0);
        fx(() -> {
            CateAppManager.getInstance().go2MainPane();
            // The edit dialog is loaded by its pane name and fed the detail directly, rather than
            // being opened from an order-list row.
            CateDialogHelper.getInstance().loadDialogDataUrl(EditWeighInfoController.PANE_NAME).show();
            EditWeighInfoController edit = dialog(EditWeighInfoController.class);
            edit.setOrderDetailData(dish);
            ((TextField) dialogNode(edit, "lfiInputWeigh")).setText("2.5");
            edit.onConfirm();
            return null;
        });
        toast("修改成功");
        JSONObject stored = server().find("orderDetails", dish.getId());
        // compareTo ignores scale, so a stored 2.50 or 2.500 still matches.
        assertEquals(0, stored.getBigDecimal("weight").compareTo(new BigDecimal("2.5")));
        // The server re-prices the order: 2.5 × 68.00 = 170.
        assertEquals(0, server().find("orders", id).getBigDecimal("payableAmount").compareTo(new BigDecimal("170")));
        // The terminal's copy of the order changes only after the server pushes it back, hence the
        // wait.
        waitFor("the order pushed back", () -> csm().getOrderInfoDataHashMap().get(id).getPayableAmount().compareTo(new BigDecimal("170")) == 0);
    }

    /** A temporary dish needs a name; it is priced, or weighed at a unit price. */
    @Test
    void aTemporaryDishIsAdded() throws Exception {
        // Confirming a temporary dish with no name is refused, and the dialog stays open.
        fx(() -> {
            pay().onTemp();
            dialog(TempProductController.class).onConfirm();
            return null;
        });
        toast("菜品名称不能为空");
        fx(() -> {
            TempProductController temp = dialog(TempProductController.class);
            ((TextField) dialogNode(temp, "tfTempName")).setText("果盘");
            ((TextFieldLabelPane) dialogNode(temp, "flPrice")).getTextField().setText("30");
            temp.onConfirm();
            // The same controller instance is refilled for the second temporary dish, this time
            // weighed.
            pay().onTemp();
            ((TextField) dialogNode(temp, "tfTempName")).setText("活虾");
            ((CheckBox) dialogNode(temp, "checkBoxIsWeigh")).setSelected(true);
            ((TextFieldLabelPane) dialogNode(temp, "tfWeighPrice")).getTextField().setText("80");
            ((TextField) dialogNode(temp, "tfWeigh")).setText("0.5");
            temp.onConfirm();
            return null;
        });
        assertEquals(List.of("果盘", "活虾"), names());
        // A temporary dish is stored with product type 3.
        assertEquals(3, cart().get(0).getProductType());
        // 0.5 × 80 = 40.00, while the unit price is kept as the line's time price.
        assertEquals(new BigDecimal("40.00"), cart().get(1).getAmountWithPrivilege());
        assertEquals(new BigDecimal("80.00"), cart().get(1).getTimePrice());
    }

    /** A flavour and a method chosen in the inline pane price the line; a set meal's optional group is filled. */
    @Test
    void flavoursMethodsAndSetMealContentsAreChosen() throws Exception {
        // onProperty and onMethod open the inline choice pane for the line just ordered.
        tap("红烧肉");
        fx(() -> {
            pay().onProperty();
            return null;
        });
        // Choices are tapped as flow cells, which tapCell finds through the name label of the
        // choice cells.
        choose("大份");
        fx(() -> {
            pay().onMethod();
            return null;
        });
        // The method pane groups its choices under toggles, so the group is opened before the
        // choice is tapped.
        category("口味");
        choose("加蛋");
        OrderDetailData pork = cart().get(0);
        assertEquals(List.of("大份"), pork.getPropertyDataList().stream().map(OrderDetailPropertyData::getChooseName).toList());
        assertEquals(List.of("加蛋"), pork.getMethodDataList().stream().map(OrderDetailMethodData::getChooseName).toList());
        // The 38.00 dish becomes 52.00 with the two choices, so together they add 14.00.
        assertEquals(new BigDecimal("52.00"), pork.getAmountWithPrivilege());
        fx(() -> {
            // goOnOrder leaves the choice pane and returns to the dish picker.
            pay().goOnOrder();
            return null;
        });
        // Ordering the set meal opens its contents in the inline pane, where the optional drink
        // group is filled.
        tap("单人套餐");
        category("饮料任选一");
        choose("青岛啤酒");
        // The set meal's line is followed by lines for its contents and the drink chosen for it.
        assertEquals(List.of("红烧肉", "单人套餐", "宫保鸡丁", "米饭", "青岛啤酒"), names());
    }

    /** In the large layout: the flavours open by themselves as a dialog; a set meal is refused until its group is filled. */
    @Test
    void theLargeLayoutChoosesInDialogs() throws Exception {
        // Both switches are set before open(), so the ordering screen is built in the large layout
        // with the flavour pane set to open by itself.
        CateXmlConfig.getUserConfig().setValue("switch_order_model", true).setValue("switch_perporty_auto_show", true);
        try {
            // Reopened inside try, so the finally block turns the switches off even when an
            // assertion fails.
            open();
            tapLarge("宫保鸡丁");
            category("套餐");
            tapLarge("单人套餐");
            PackagePaneController pack = dialog(PackagePaneController.class);
            // Confirming with the drink group left empty is refused, with a message giving the
            // group's limits.
            run(() -> pack.onConfirm());
            toast("套餐【单人套餐】中【饮料任选一】的选择不符合要求(最多可选 1项，必选 1项)");
            category("酒水");
            tapLarge("可乐");
            // With auto-show on, tapping a dish that has flavours opens the flavour dialog without
            // onProperty.
            assertTrue(fx(() -> dialog(PropertyMethodPaneNewController.class).getBrilezoDialog().isShowing()), "the flavours open");
        } finally {
            // Only the two switches set above are reset here.
            CateXmlConfig.getUserConfig().setValue("switch_order_model", false).setValue("switch_perporty_auto_show", false);
        }
    }

    /** A line is counted up and down, set to a count (not empty), remarked and deleted. */
    @Test
    void linesAreCountedRemarkedAndDeleted() throws Exception {
        // The lines stay in tap order, so the first line is the first dish tapped.
        tap("宫保鸡丁");
        tap("红烧肉");
        fx(() -> {
            select("宫保鸡丁");
            // The button handlers act on the selected line: 1 + 1 + 1 − 1 leaves a count of 2.
            pay().onAdd(null);
            pay().onAdd(null);
            pay().onMinus(null);
            // Confirming an empty count is refused, so the count stays at 2 until 4 is typed.
            pay().onChangeCount();
            dialog(ProductCountDialogController.class).sure();
            return null;
        });
        toast("商品数量不能为空");
        assertEquals(2, cart().get(0).getCount());
        fx(() -> {
            ((TextField) dialogNode(dialog(ProductCountDialogController.class), "textField")).setText("4");
            dialog(ProductCountDialogController.class).sure();
            return null;
        });
        // Posted with Platform.runLater rather than fx, so the test thread is free to poll for the
        // input question.
        Platform.runLater(() -> pay().onRemark(null));
        // inputDialog() finds the first dialog window whose pane holds a text field.
        waitFor("the remark question", () -> inputDialog() != null);
        fx(() -> {
            DialogPane remark = inputDialog();
            ((TextField) remark.lookup(".text-field")).setText("少辣");
            ((Button) remark.lookupButton(ButtonType.OK)).fire();
            return null;
        });
        // The remark is written after the question is answered, so the test polls for it.
        waitFor("the remark", () -> "少辣".equals(cart().get(0).getRemark()));
        assertEquals(4, cart().get(0).getCount());
        fx(() -> {
            select("红烧肉");
            pay().onDelete(null);
            return null;
        });
        assertEquals(List.of("宫保鸡丁"), names());
        // After the delete only the first dish is left: 4 × 28.00 = 112.00.
        assertEquals(new BigDecimal("112.00"), total());
    }

    /** Admin gives two of three away, discounts, coupons and re-prices; a cashier is sent to the permission check or held to the lowest discount. */
    @Test
    void dishesAreGivenDiscountedCouponedAndRepriced() throws Exception {
        tap("宫保鸡丁");
        tap("红烧肉");
        tap("米饭");
        // All the steps run in one fx call; each handler works on the line selected just before
        // it.
        fx(() -> {
            select("宫保鸡丁");
            pay().onChangeCount();
            ((TextField) dialogNode(dialog(ProductCountDialogController.class), "textField")).setText("3");
            dialog(ProductCountDialogController.class).sure();
            select("宫保鸡丁");
            // Giving 2 of the 3 leaves the line at 1 and appends a given line of 2 at the end of
            // the cart.
            pay().onGive();
            ((TextField) dialogNode(dialog(ProductGiveDialogController.class), "textField")).setText("2");
            dialog(ProductGiveDialogController.class).sure();
            select("红烧肉");
            pay().onDiscount(null);
            ((TextField) dialogNode(dialog(ProductDiscountDialogController.class), "textField")).setText("80");
            dialog(ProductDiscountDialogController.class).sure();
            select("米饭");
            pay().onPrivilege(null);
            ((TextField) dialogNode(dialog(ProductCouponDialogController.class), "textField")).setText("1");
            dialog(ProductCouponDialogController.class).sure();
            return null;
        });
        List<OrderDetailData> cart = cart();
        assertEquals(List.of("宫保鸡丁", "红烧肉", "米饭", "宫保鸡丁"), names());
        assertEquals(1, cart.get(0).getCount());
        // The appended given line carries coupon type 2.
        assertEquals(2, cart.get(3).getCouponType());
        // An 80 discount on the 38.00 dish gives 38.00 × 0.80 = 30.40.
        assertEquals(new BigDecimal("30.40"), cart.get(1).getAmountWithPrivilege());
        assertEquals(new BigDecimal("1.00"), cart.get(2).getAmountWithPrivilege());
        fx(() -> {
            select("红烧肉");
            pay().onChangePrice();
            ((TextField) dialogNode(dialog(ProductChangePriceDialogController.class), "textField")).setText("35");
            dialog(ProductChangePriceDialogController.class).sure();
            return null;
        });
        assertEquals(new BigDecimal("35.00"), cart().get(1).getAmountWithPrivilege());
        // 28 + 35 + 1 = 64.00, so the given line adds nothing to the total.
        assertEquals(new BigDecimal("64.00"), total());

        // The cashier logs in mid-test, and the finally block restores admin for the following
        // tests.
        TerminalHarness.loginOnDuty(TerminalHarness.CASHIER, TerminalHarness.CASHIER_PASSWORD);
        try {
            open();
            // A fresh open() gives an empty cart, and the tapped dish is the line that onDiscount
            // then acts on.
            tap("宫保鸡丁");
            fx(() -> {
                pay().onDiscount(null);
                ((TextField) dialogNode(dialog(ProductDiscountDialogController.class), "textField")).setText("85");
                dialog(ProductDiscountDialogController.class).sure();
                return null;
            });
            // 85 is below the cashier's lowest allowed discount, so the discount is refused with a
            // message naming that limit.
            toast("当前员工整单最低优惠折扣为90折");
            fx(() -> {
                // The discount dialog is cancelled before onGive, whose refusal is followed by the
                // permission check dialog.
                dialog(ProductDiscountDialogController.class).cancel();
                pay().onGive();
                return null;
            });
            toast("您没有赠送权限！");
            // The refusal opens the permission dialog instead of the give dialog.
            assertTrue(fx(() -> dialog(PermissionVerificationController.class).getBrilezoDialog().isShowing()));
        } finally {
            // Restores the admin login even when an assertion above has failed.
            TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        }
    }

    /**
     * Wraps a void action so that it can run through fx, which takes a Callable.
     */
    private static void run(Runnable task) throws Exception {
        fx(() -> {
            task.run();
            return null;
        });
    }

    /**
     * The controller of the pay-first ordering pane, looked up by its class.
     */
    private static OrderPayEatController pay() {
        return BrilezoController.getController(OrderPayEatController.class);
    }

    /**
     * Reads the field through fx; any failure yields "", which waitFor treats as not ready yet.
     */
    private static String text(BrilezoDialogController dialog, String fxId) {
        try {
            return fx(() -> ((TextInputControl) dialogNode(dialog, fxId)).getText());
        } catch (Exception e) {
            return "";
        }
    }

    /** The cart's lines. */
    @SuppressWarnings("unchecked")
    private static List<OrderDetailData> cart() {
        try {
            // List.copyOf snapshots the list view's items, so later changes to the cart do not
            // alter the list a test is checking.
            return fx(() -> List.copyOf(((ListView<OrderDetailData>) node("listViewOrderInfo")).getItems()));
        } catch (Exception e) {
            // Failures become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static List<String> names() {
        // Names in cart order, including the lines of a set meal's contents.
        return cart().stream().map(OrderDetailData::getProductName).toList();
    }

    private static BigDecimal total() {
        // Only lines with package id 0 are summed, each as its amount with privilege times its
        // count; with no such line the total is zero.
        return cart().stream().filter(d -> d.getPackageId() == 0).map(d -> d.getAmountWithPrivilege().multiply(BigDecimal.valueOf(d.getCount())))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    @SuppressWarnings("unchecked")
    private static void select(String name) {
        // Must run on the FX thread, so it is called only inside fx blocks; an unknown name throws
        // NoSuchElementException.
        ListView<OrderDetailData> list = (ListView<OrderDetailData>) CateAppManager.getInstance().getMainStage().getScene().lookup("#listViewOrderInfo");
        list.getSelectionModel().select(list.getItems().stream().filter(d -> d.getProductName().equals(name)).findFirst().orElseThrow());
    }

    /** Fires the toggle (category, sub-category or choice group) of the main window with this text. */
    private static void category(String name) throws Exception {
        fx(() -> {
            // Line breaks in the toggle text are removed before comparing, and only visible
            // toggles count, so the first visible match is fired.
            CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".toggle-button").stream()
                    .filter(t -> t.isVisible() && name.equals(((ToggleButton) t).getText().replace("\n", "")))
                    .findFirst().map(t -> (ToggleButton) t).orElseThrow(() -> new AssertionError("no " + name)).fire();
            return null;
        });
    }

    /** The names of the dishes shown by the picker. */
    private static List<String> shown() {
        try {
            // The pause gives the picker time to refill after a category or search change before
            // its cells are read.
            Thread.sleep(300);
            return fx(() -> cells(ProductCellController.class).stream().map(c -> ((ProductCellController) c.getUserData()).getItem().getName()).toList());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown flow cells of the main window with this controller class. */
    private static List<Node> cells(Class<?> controller) {
        // Gathers the children of every flow pane in the main window and keeps the visible ones
        // whose user data is a controller of the given class.
        return flowPanes(CateAppManager.getInstance().getMainStage().getScene().getRoot()).stream().flatMap(pane -> pane.getChildren().stream())
                .filter(c -> c.isVisible() && controller.isInstance(c.getUserData())).toList();
    }

    /** The shown cell of this controller class whose name label starts with the text (null while none). */
    private static Node cell(String text, Class<?> controller) {
        // A cell is matched through labelName when it has one and through textChooseName
        // otherwise, by a prefix of the label's text.
        return fxOrNull(() -> cells(controller).stream().filter(c -> ((Label) (c.lookup("#labelName") != null
                ? c.lookup("#labelName") : c.lookup("#textChooseName"))).getText().startsWith(text)).findFirst().orElse(null));
    }

    /**
     * Turns any failure of the lookup into null, which tapCell's wait treats as no cell yet.
     */
    private static Node fxOrNull(Callable<Node> task) {
        try {
            return fx(task);
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens the dish's category (and sub-category) and taps the dish. */
    private static void tap(String dish) throws Exception {
        // The dish is looked up by exact name in the terminal's product map, and its category
        // under the eat-in key.
        ProductData product = csm().getProductDataHashMap().values().stream().filter(p -> p.getName().equals(dish)).findFirst().orElseThrow();
        ProductCategoryData category = csm().getCategoryData(product.getCategoryId(), "eatIn");
        // A sub-category is only shown once its parent toggle is selected, so the parent is fired
        // first.
        if (category.getParentId() != 0) {
            category(csm().getCategoryData(category.getParentId(), "eatIn").getName());
        }
        category(category.getName());
        tapCell(dish, ProductCellController.class);
    }

    private static void tapCell(String text, Class<?> controller) throws Exception {
        // Waits for the cell to appear after the picker refills, then fires a click on the freshly
        // looked-up node.
        waitFor("the cell " + text, () -> cell(text, controller) != null);
        fx(() -> {
            Event.fireEvent(cell(text, controller), click());
            return null;
        });
    }

    private static void tapLarge(String dish) throws Exception {
        tapCell(dish, ProductLargeLabelCellController.class);
    }

    /** Taps the choice of the inline property, method or set-meal pane with this name. */
    private static void choose(String choice) throws Exception {
        tapCell(choice, PropertyMethodCellNewController.class);
    }

    /** Sends the code to the scan dialog as a bar-code reader types it, ending with Enter. */
    private static void scan(String code) throws Exception {
        fx(() -> {
            pay().onScanFind();
            Window window = dialog(ScanCodeFindProductController.class).getBrilezoDialog();
            // Each character, with a closing carriage return, is sent as a KEY_TYPED event to the
            // dialog window.
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(window, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
            return null;
        });
    }

    /** Waits for the toast (or question) with this message. */
    private static void toast(String message) throws InterruptedException {
        // shows is polled until the message appears, whether as a toast or as a question.
        waitFor("the message " + message, () -> shows(message));
    }

    private static DialogPane inputDialog() {
        try {
            // Only dialogs holding a text field count, which keeps plain message dialogs out; with
            // none open the result is null.
            return fx(() -> Window.getWindows().stream().filter(w -> w.getScene() != null && w.getScene().getRoot() instanceof DialogPane
                    && ((DialogPane) w.getScene().getRoot()).lookup(".text-field") != null)
                    .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().orElse(null));
        } catch (Exception e) {
            return null;
        }
    }
}
