/*
 * Checks the terminal's start-up and logins against the server that TerminalHarness starts. After
 * connecting, the branch settings and the staff list are loaded; a wrong password is refused with
 * the server's message; the right password loads the shop data and opens the main pane; and a
 * staff card logs in. Before each test the terminal is logged out and the login pane awaited, so
 * every test starts from the login pane whatever the previous one left.
 */
package info.brilezo.extention.core.socket;

import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.rootController;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsMD5;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The start-up chain and the logins of ClientMessageReader4Windows, against the stand-in server. */
class StartupLoginTest {

    @BeforeAll
    static void start() throws Exception {
        // Started once for the class; the branch and staff data checked in the first test come
        // from this connection, not from a login.
        TerminalHarness.start();
    }

    @BeforeEach
    void onTheLoginPane() throws Exception {
        TerminalHarness.logout();
        waitForRoot(LoginController.class);
    }

    @Test
    void connectingLoadsTheBranchSettingsAndStaffForTheLoginPane() {
        assertEquals("味来小馆（人民路店）", csm().getCurSubbranchData().getBusinessName());
        // The chosen branch is saved in the user config under cur_subbranch_key.
        assertEquals("1", CateXmlConfig.getUserConfig().getString("cur_subbranch_key", ""));
        assertTrue(csm().isMultiShif());
        // Exactly these two accounts are expected, so an extra or missing staff entry fails the
        // test.
        assertEquals(Set.of("admin", "zhangli"), csm().getAllStaffAccountHashMap().keySet());
        // the hash the terminal computes from the password
        assertEquals(BrilezoUtilsMD5.getMD5Code("123456#&%@##%%^^&@$#%@$#^%&"), csm().getAllStaffAccountHashMap().get("admin").getPwd());
    }

    @Test
    void aWrongPasswordIsRefusedWithItsMessage() throws Exception {
        ActionMessageLogin answer = TerminalHarness.login(TerminalHarness.ADMIN, "654321");
        assertFalse(answer.isLogined());
        assertEquals("密码错误", answer.getMessage());
        // A refused login leaves the login pane as the root.
        assertInstanceOf(LoginController.class, rootController());
    }

    @Test
    void theRightPasswordLoadsTheShopUpTo2021AndOpensTheMainPane() throws Exception {
        assertTrue(TerminalHarness.login(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD).isLogined());
        waitForRoot(MainPaneController.class);
        assertEquals("admin", csm().getStaffAccount().getAccount());
        // tables and products come in pages of 10: all of the stand-in's arrive
        assertEquals(TerminalHarness.server().list("tables").size(), csm().getSubbranchTableMap().size());
        assertEquals(TerminalHarness.server().list("products").size(), csm().getProductDataHashMap().size());
        // The checkout print template arrives with the login data.
        assertTrue(csm().getPrinterTemplateDataHsahMap().containsKey("checkout"));
        assertTrue(csm().isExtentionCheckout());
    }

    @Test
    void aStaffCardLogsIn() throws Exception {
        ActionMessageLogin answer = TerminalHarness.cardLogin(TerminalHarness.CASHIER_CARD);
        assertTrue(answer.isLogined());
        // Polled, because the staff account can be set after the answer has returned.
        waitFor("the logged-in account", () -> csm().getStaffAccount() != null && "zhangli".equals(csm().getStaffAccount().getAccount()));
    }
}
