/*
 * Checks the eat-in settings pane and the scale dialog against the saved user config, then checks
 * the screens that read those settings. Each test first snapshots the six KEYS through
 * openSettings, then changes settings through the pane's own buttons and dialogs. It reads the
 * file back through SettingTests.saved or the config object. After each test, restore writes the
 * snapshot back, saves the config, starts both scale services, returns to the main pane and
 * deletes the scale file. openSettings must run before any change, as restore can only write back
 * what was captured.
 */
package info.brilezo.extention.controller.setting;

import static info.brilezo.extention.TerminalHarness.act;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.dialogNode;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static info.brilezo.extention.controller.setting.SettingTests.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.extention.controller.dialog.SwitchOrderUIController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.nio.file.Files;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The eat-in settings of the home screen and the scale setting: what they save to
 * data/xml/user_config.xml, and what the screens that read it then do.
 */
class EatSettingTest {

    /**
     * Every config key either test can change; saved holds their earlier values at the same
     * indexes.
     */
    private static final String[] KEYS = {"switch_need_input_count", "switch_hybrid_pay", "switch_order_model",
            "electronic_scale_com_name", "electronic_scale_p_com_name", "platform_scale_com_name"};
    /**
     * An instance field, so with JUnit's default of one instance per test each test's snapshot
     * stays its own.
     */
    private final String[] saved = new String[KEYS.length];

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
    }

    /** Back on the main pane, with the settings of the other tests as they were and no scale running. */
    @AfterEach
    void restore() throws Exception {
        // The loop stops at the first null entry. As openSettings fills all six at once, either
        // every key is written back or, when a test failed before openSettings, none is.
        for (int i = 0; i < KEYS.length && saved[i] != null; i++) {
            CateXmlConfig.getUserConfig().setValue(KEYS[i], saved[i]);
        }
        CateXmlConfig.getUserConfig().saveConfig();
        act(() -> {
            // The scale servers are started only after saveConfig, so they start with the restored
            // values already in the config.
            CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
            CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
            CateAppManager.getInstance().go2MainPane();
        });
        // Removes the file the scale test writes; when it does not exist, File.delete just returns
        // false.
        new File("data/scale/COM19.txt").delete();
    }

    @Test
    void eatInSettingsAreSavedAndReadBackByTheScreensThatUseThem() throws Exception {
        // The test runs with online method 2 and sets 1 back at its end when it started with 1.
        boolean eatFirst = csm().getSubbranchSettingData().getOnlineMethod() == 1;
        if (eatFirst) {
            TerminalHarness.useOnlineMethod(2);
        }
        openSettings();
        waitForRoot(EatInSettingPaneNewController.class);
        ToggleButton count = node("tbChooseTableInputNumberPople");
        ToggleButton hybrid = node("tbHybridPay");
        Button layout = node("btnEatinUI");
        act(() -> {
            // from guest count off and hybrid pay on, each switched once; then big font chosen
            if (count.isSelected()) {
                count.fire();
            }
            if (!hybrid.isSelected()) {
                hybrid.fire();
            }
            count.fire();
            hybrid.fire();
            layout.fire();
            // The layout button opened this dialog, so its controller can be fetched right after
            // the fire.
            SwitchOrderUIController dialog = BrilezoController.getController(SwitchOrderUIController.class);
            ((ToggleButton) dialogNode(dialog, "tbBigFont")).setSelected(true);
            dialog.sure();
        });
        assertEquals("打开", count.getText());
        assertEquals("关闭", hybrid.getText());
        assertEquals("大字体", layout.getText());

        // what was saved is in the file, and the table chooser reads it back: it asks the guest count
        assertEquals("true", saved("switch_need_input_count"));
        assertEquals("false", saved("switch_hybrid_pay"));
        assertEquals("true", saved("switch_order_model"));
        act(() -> CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show());
        ChooseTableController tables = BrilezoController.getController(ChooseTableController.class);
        // The guest count row of the table chooser is visible because switch_need_input_count was
        // saved as "true".
        assertTrue(dialogNode(tables, "hbEatCount").isVisible());
        act(() -> {
            tables.getBrilezoDialog().close();
            BrilezoController.<EatInSettingPaneNewController>getController(EatInSettingPaneNewController.class).onBack();
        });
        waitForRoot(MainPaneController.class);
        if (eatFirst) {
            TerminalHarness.useOnlineMethod(1);
        }
    }

    @Test
    void theChosenScaleIsSavedAloneAndItsWeightsReachTheWeighingDialogs() throws Exception {
        new File("data/scale").mkdirs();
        Files.writeString(new File("data/scale/COM19.txt").toPath(), "0.512 12.80");
        openSettings();
        act(() -> ((Button) node("btnElectronicScale")).fire());
        ElectronicScaleSettingController scale = BrilezoController.getController(ElectronicScaleSettingController.class);
        @SuppressWarnings("unchecked")
        ComboBox<String> ports = (ComboBox<String>) dialogNode(scale, "cbboxList");
        assertTrue(ports.getItems().contains("COM19"), ports.getItems().toString());
        // closing the port list connects to the scale on that port
        act(() -> {
            ((RadioButton) dialogNode(scale, "rbElectronicScale")).setSelected(true);
            ports.getSelectionModel().select("COM19");
            // The list is shown first, because hiding a list that is not showing fires no hide
            // event.
            ports.show();
            ports.hide();
        });
        waitFor("the reading", () -> ((Label) dialogNode(scale, "labelValue")).getText().startsWith("重量：0.512kg, 单价：12.80元"));
        act(() -> {
            CateXmlConfig.getUserConfig().setValue("electronic_weight", "");
            scale.sure();
        });
        assertEquals("COM19", CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", ""));
        // the scale service restarts on that port and keeps the weight the weighing dialogs read
        waitFor("the weight of the scale service", () -> "0.512".equals(CateXmlConfig.getUserConfig().getString("electronic_weight", "")));

        // another type on the same port replaces the first: one scale at a time
        act(() -> {
            ((Button) node("btnElectronicScale")).fire();
            ((RadioButton) dialogNode(scale, "rbPlatformScale")).setSelected(true);
            scale.sure();
        });
        assertEquals("COM19", saved("platform_scale_com_name"));
        assertEquals("", saved("electronic_scale_com_name"));
        assertEquals("", saved("electronic_scale_p_com_name"));
    }

    /** Keeps the settings this class changes, then opens the eat-in settings from the home screen. */
    private void openSettings() throws Exception {
        for (int i = 0; i < KEYS.length; i++) {
            // Keys absent from the config are recorded as "", so restore writes "" back for them.
            saved[i] = CateXmlConfig.getUserConfig().getString(KEYS[i], "");
        }
        act(() -> BrilezoController.<MainHomeController>getController(MainHomeController.class).onEatInSetting());
    }
}
