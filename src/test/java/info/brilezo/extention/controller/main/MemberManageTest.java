package info.brilezo.extention.controller.main;

import static info.brilezo.extention.TerminalHarness.alert;
import static info.brilezo.extention.TerminalHarness.csm;
import static info.brilezo.extention.TerminalHarness.fx;
import static info.brilezo.extention.TerminalHarness.node;
import static info.brilezo.extention.TerminalHarness.onFx;
import static info.brilezo.extention.TerminalHarness.server;
import static info.brilezo.extention.TerminalHarness.shows;
import static info.brilezo.extention.TerminalHarness.waitFor;
import static info.brilezo.extention.TerminalHarness.waitForRoot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.extention.TerminalHarness;
import info.brilezo.extention.TerminalHarness.TestPrinter;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.dialog.AddEntityCardController;
import info.brilezo.extention.controller.dialog.AddMemberController;
import info.brilezo.extention.controller.dialog.MemberInfoUpdateController;
import info.brilezo.extention.controller.dialog.MemberResetPassDialogController;
import info.brilezo.extention.controller.dialog.MemberSupplementCardController;
import info.brilezo.extention.controller.dialog.MemberTopUp;
import info.brilezo.extention.controller.dialog.MemberTopUpResult;
import info.brilezo.extention.controller.dialog.MergeMemberController;
import info.brilezo.extention.controller.dialog.ReadCardController;
import info.brilezo.extention.controller.dialog.RepaymentController;
import info.brilezo.extention.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.extention.controller.dialog.UpdateCreditUserController;
import info.brilezo.extention.controller.dialog.WalletsPayController;
import info.brilezo.extention.controller.main.child.DebtorDisplayController;
import info.brilezo.extention.controller.member.MemberAdvancedQueryController;
import info.brilezo.extention.controller.member.MemberConsumptionDetailController;
import info.brilezo.extention.controller.member.MemberInformationController;
import info.brilezo.extention.controller.member.MemberQueryNumberOrPhoneController;
import info.brilezo.extention.controller.member.MemberWalletTopUpController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.MemberTypeName;
import info.brilezo.extention.model.table.MemberWalletRecordData;
import info.brilezo.extention.view.LabelCombobox;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.standin.StandInServer;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The member tab (browse, look up, register, top up, profile, edit, reverse a top-up,
 * physical cards, merge, card issuing, debtors and their repayments) as admin on duty, on members
 * and debtors of each test's own, added to the stand-in.
 */
class MemberManageTest {

    /**
     * Created once for the class and closed in leave; it is registered as the main printer only by
     * the top-up test.
     */
    private static TestPrinter printer;
    /**
     * A counter that only grows, used by number so every phone, card and chip made in one run is
     * distinct.
     */
    private static int numbers;

    @BeforeAll
    static void start() throws Exception {
        TerminalHarness.start();
        TerminalHarness.loginOnDuty(TerminalHarness.ADMIN, TerminalHarness.ADMIN_PASSWORD);
        printer = new TestPrinter();
    }

    @AfterAll
    static void leave() throws Exception {
        printer.close();
        fx(() -> {
            CateAppManager.getInstance().go2MainPane();
            ((ToggleButton) node("main_home")).setSelected(true);
            return null;
        });
    }

    /**
     * go2MainPane runs before the tab is selected so that a test that ended on a profile or debtor
     * page does not leave it as root. The wait covers the tab's controller and its member list,
     * which are loaded asynchronously.
     */
    @BeforeEach
    void onTheMemberTab() throws Exception {
        fx(() -> {
            CateAppManager.getInstance().go2MainPane();
            ((ToggleButton) node("main_member_manage")).setSelected(true);
            return null;
        });
        waitFor("the member tab", () -> manage() != null && onFx(() -> node("listviewMembersInformation") != null));
    }

    @Test
    void theListShowsTheMembersOfTheLevelAndCardTypeChosen() throws Exception {
        long card = member("金卡实体", 42, 0, true, 0);
        long wechat = member("金卡微信", 42, 9201, false, 0);
        fx(() -> {
            // Level 42 is chosen in the type list; both new members belong to it, one with a card
            // and one with a WeChat user id.
            ListView<MemberTypeName> types = node("listviewMembersType");
            types.getSelectionModel().select(types.getItems().stream().filter(t -> t.getId() == 42).findFirst().orElseThrow());
            return null;
        });
        waitFor("the gold members", () -> shown().containsKey(card) && shown().containsKey(wechat));
        assertTrue(shown().values().stream().allMatch(m -> m.getMemberLevelId() == 42));
        // The WeChat filter keeps only members with a non-zero wxUserId, which drops the card
        // member.
        fx(() -> fire("rbWeachatMember"));
        waitFor("the gold WeChat members", () -> !shown().containsKey(card) && shown().containsKey(wechat));
        assertTrue(shown().values().stream().allMatch(m -> m.getMemberLevelId() == 42 && m.getWxUserId() != 0));
        fx(() -> {
            fire("rbAllMemeber");
            ((ListView<?>) node("listviewMembersType")).getSelectionModel().select(0);
            return null;
        });
        waitFor("all members", () -> shown().values().stream().anyMatch(m -> m.getMemberLevelId() != 42));
        synchronized (server()) {
            // The terminal pages members fifteen at a time, rounding up: with 31 live members, (31
            // + 14) / 15 gives 3 pages.
            assertEquals((server().live("members").size() + 14) / 15, csm().getCurMemberPageMax());
        }
    }

    @Test
    void aMemberIsFoundByCardSwipeCardNumberPhoneAndWechatNumber() throws Exception {
        long id = member("查找", 41, 0, true, 0);
        JSONObject stored = stored("members", id);
        fx(() -> {
            ((ToggleButton) node("togglebuttonMembersQuery")).setSelected(true);
            ((ToggleButton) node("togglebuttonCreditCard")).setSelected(true);
            // The query toggles must be selected before the click, because clicking the centre
            // pane in card mode is what opens the card reader dialog that swipe types into.
            return click(((BorderPane) node("borderpanequeryMembers")).getCenter());
        });
        swipe(stored.getString("chipNumber"));
        waitFor("the member of the card", () -> shown().keySet().equals(Set.of(id)));
        // Each pair is a query toggle and the text typed for it; the last one looks up a WeChat
        // number.
        String[][] modes = {{"togglebuttonMembersNo", stored.getString("cardNumber")}, {"togglebuttonPhoneNumber", stored.getString("phone")},
                {"togglebuttonnNumber", "88001"}};
        for (String[] mode : modes) {
            fx(() -> {
                ((ToggleButton) node(mode[0])).setSelected(true);
                ((BrilezoLabelField) node("textfieldMembersQuery")).getTextField().setText(mode[1]);
                BrilezoController.<MemberQueryNumberOrPhoneController>getController(MemberQueryNumberOrPhoneController.class).memberQuery();
                return null;
            });
            // The WeChat number belongs to a seed member, 4103, and not to the member made in this
            // test.
            long expected = mode[1].equals("88001") ? 4103 : id;
            waitFor("the member of " + mode[1], () -> shown().keySet().equals(Set.of(expected)));
        }
    }

    @Test
    void aRegisteredMemberIsStoredWithItsCardLevelAndHashedPayPassword() throws Exception {
        String phone = number("156");
        fx(() -> {
            manage().addMember();
            // Clicking the swipe label of the new-member dialog opens the reader, and the chip
            // read there becomes the member's chipNumber.
            return click(field(BrilezoController.getController(AddMemberController.class), "labelAddMemberSwipingCard"));
        });
        swipe("C" + phone);
        AddMemberController add = BrilezoController.getController(AddMemberController.class);
        fx(() -> {
            text(add, "textFieldAddMemberName", "新会员");
            // The card number typed is the phone without its three-digit head, the same scheme
            // member uses for its card members.
            text(add, "textFieldAddMemberNumber", phone.substring(3));
            text(add, "textFieldAddMemberPhone", phone);
            text(add, "passWordFieldAddPayPwd", "246810");
            add.AddSure();
            return null;
        });
        waitFor("the new member", () -> !select("members", m -> phone.equals(m.getString("phone"))).isEmpty());
        JSONObject added = select("members", m -> phone.equals(m.getString("phone"))).get(0);
        assertEquals("新会员", added.getString("name"));
        assertEquals("C" + phone, added.getString("chipNumber"));
        assertEquals(2, added.getIntValue("cardStatus"));
        assertEquals(41, added.getLongValue("memberLevelId"));
        // The pay password is stored neither empty nor as the typed digits.
        assertFalse(added.getString("memberPayPwd").isEmpty() || added.getString("memberPayPwd").equals("246810"));
    }

    @Test
    void aTopUpAddsBaseAndGiftCashChargesTheDiscountedAmountAndPrintsTheSlip() throws Exception {
        // Only this test routes prints to its printer, so the top-up slip can be found in
        // printed().
        printer.asMainPrinter();
        long id = member("充值", 41, 0, true, 10);
        MemberInfoData member = find(id);
        fx(() -> {
            ((ListView<MemberInfoData>) node("listviewMembersInformation")).getSelectionModel().select(member);
            return null;
        });
        waitFor("the top-up pane", () -> BrilezoController.getController(MemberWalletTopUpController.class) != null
                && onFx(() -> node("labelcomboboxTopUp") != null));
        fx(() -> {
            LabelCombobox<MemberRechargeSettingData> types = node("labelcomboboxTopUp");
            // for all levels: 300 for 270, and 30 given
            types.getCombobox().getSelectionModel().select(types.getCombobox().getItems().stream().filter(s -> s.getId() == 54).findFirst().orElseThrow());
            MemberWalletTopUpController topUp = BrilezoController.getController(MemberWalletTopUpController.class);
            // buttonFull and buttonCommit are called before topupSure on the dialog they open; the
            // result dialog then reports success.
            topUp.buttonFull();
            topUp.buttonCommit();
            BrilezoController.<MemberTopUp>getController(MemberTopUp.class).topupSure();
            return null;
        });
        MemberTopUpResult result = result("充值成功");
        // The member starts with 10: 10 + 300 base + 30 gift = 340, while the trade records the
        // 270 actually charged.
        assertEquals(0, new BigDecimal("340").compareTo(stored("members", id).getBigDecimal("remainAmount")));
        List<JSONObject> trades = select("trades", t -> "member".equals(t.getString("moduleKey")) && t.getLongValue("memberId") == id);
        assertEquals(0, new BigDecimal("270").compareTo(trades.get(0).getBigDecimal("paidAmount")));
        // The slip carries the member's name and the new balance of 340.00.
        waitFor("the slip", () -> printer.printed().contains("会员：充值") && printer.printed().contains("余额：340.00"));
        fx(() -> {
            result.topupSure();
            return null;
        });
    }

    @Test
    void theProfileShowsTheWalletRecordsAndAConsumptionOpensItsDishes() throws Exception {
        // Seed member 4101 already has consumption and top-up records, so both lists fill once the
        // profile is open.
        open(find(4101));
        waitFor("the records", () -> csm().getMemberConsumeList().size() > 0 && csm().getMemberRechargeList().size() > 0);
        assertTrue(csm().getMemberRechargeList().stream().allMatch(r -> r.getRecordType() == 1 && r.getMemberId() == 4101));
        fx(() -> {
            ListView<MemberWalletRecordData> consumed = node("listViewConsumptionRecord");
            // Selecting a consumption opens its order detail page, which shows the seed trade's
            // two dishes and a total of 66.
            consumed.getSelectionModel().select(consumed.getItems().stream().filter(r -> r.getTradeId() == 1005710017000430001L).findFirst().orElseThrow());
            return null;
        });
        waitForRoot(MemberConsumptionDetailController.class);
        assertEquals(2, csm().getMemberOrderDeitalList().size());
        assertEquals("订单金额：66", label(null, "labelOrderTotal"));
        assertEquals("支付方式：会员钱包", label(null, "labelPayment"));
    }

    @Test
    void theProfileIsEditedThePayPasswordResetForTheWalletAndTheMemberDeleted() throws Exception {
        long id = member("编辑", 41, 0, true, 50);
        MemberInformationController info = open(find(id));
        fx(() -> {
            info.onEdit();
            MemberInfoUpdateController edit = BrilezoController.getController(MemberInfoUpdateController.class);
            text(edit, "textFieldMemberName", "改名");
            edit.updateSure();
            info.buttonRestPassword();
            MemberResetPassDialogController reset = BrilezoController.getController(MemberResetPassDialogController.class);
            text(reset, "textField", "135790");
            text(reset, "textFieldTwo", "135790");
            reset.sure();
            return null;
        });
        waitFor("the new name and pay password", () -> "改名".equals(stored("members", id).getString("name"))
                && !stored("members", id).getString("memberPayPwd").isEmpty());
        // the wallet takes the password set here, and refuses another one
        assertNull(walletPay(id, "000000"));
        // walletPay returns the member the wallet dialog paid for; the wrong password gives null.
        assertEquals(id, walletPay(id, "135790").getId());
        fx(() -> {
            info.buttonDelMember();
            // Deleting asks for confirmation first; the deleted member's record stays with
            // isDelete 1, and the terminal returns to the main pane.
            BrilezoController.<ShowAndConfirmInfoController>getController(ShowAndConfirmInfoController.class).sure();
            return null;
        });
        waitFor("the deletion", () -> stored("members", id).getIntValue("isDelete") == 1);
        waitForRoot(MainPaneController.class);
    }

    @Test
    void aReversedTopUpLeavesTheBalanceAndTheRecordList() throws Exception {
        long id = member("撤销", 41, 0, true, 110);
        // The balance of 110 equals this record's 100 base plus 10 gift, so reversing it leaves
        // exactly 0.
        long record = record(id, 100, 10);
        MemberInformationController info = open(find(id));
        waitFor("the top-up record", () -> csm().getMemberRechargeList().stream().anyMatch(r -> r.getId() == record));
        fx(() -> {
            ListView<MemberWalletRecordData> recharges = node("listViewRechargeRecord");
            recharges.getSelectionModel().select(recharges.getItems().stream().filter(r -> r.getId() == record).findFirst().orElseThrow());
            // onReturn reverses the selected top-up. The record then leaves the terminal's list,
            // and the wallet label shows 0.
            info.onReturn();
            return null;
        });
        waitFor("the reversal", () -> stored("members", id).getBigDecimal("remainAmount").signum() == 0);
        waitFor("the records without it", () -> csm().getMemberRechargeList().stream().noneMatch(r -> r.getId() == record));
        waitFor("the balance shown", () -> label(null, "labelMemberWallet").equals("0"));
    }

    @Test
    void aCardIsBoundReportedLostAndReissued() throws Exception {
        // A WeChat member with no card starts at cardStatus 1, and binding one through
        // buttonSetCard raises it to 2.
        long id = member("微信绑卡", 41, 9202, false, 0);
        MemberInformationController info = open(find(id));
        String number = number("");
        card(info::buttonSetCard, number, "B" + number);
        waitFor("the bound card", () -> stored("members", id).getIntValue("cardStatus") == 2);
        assertEquals(number, stored("members", id).getString("cardNumber"));
        fx(() -> {
            info.buttonrReportLoss();
            return null;
        });
        waitFor("the loss", () -> stored("members", id).getIntValue("cardStatus") == 3);
        // Reissuing after the loss (status 3) takes a new number and chip; the card number used
        // before moves to oldCardNumber.
        card(info::buttonrRemakeCard, "9" + number, "R" + number);
        waitFor("the new card", () -> stored("members", id).getIntValue("cardStatus") == 2);
        assertEquals("9" + number, stored("members", id).getString("cardNumber"));
        assertEquals(number, stored("members", id).getString("oldCardNumber"));
        assertEquals("R" + number, stored("members", id).getString("chipNumber"));
    }

    @Test
    void aCardMemberIsMergedIntoTheWechatMember() throws Exception {
        long wechat = member("微信合并", 41, 9203, false, 20);
        long card = member("卡合并", 41, 0, true, 30);
        // The card member's own top-up record, which has to move to the WeChat member when the two
        // are merged.
        long cardRecord = record(card, 30, 0);
        MemberInformationController info = open(find(wechat));
        fx(() -> {
            info.buttonCombineCard();
            MergeMemberController merge = BrilezoController.getController(MergeMemberController.class);
            text(merge, "textFieldMemberNum", stored("members", card).getString("cardNumber"));
            merge.query();
            return null;
        });
        MergeMemberController merge = BrilezoController.getController(MergeMemberController.class);
        // The merge dialog looks the card member up by card number and only confirms once it shows
        // that member's name.
        waitFor("the card member found", () -> "卡合并".equals(label(merge, "labelWalletsPayName")));
        // paySure opens a blocking question, so it is posted, and confirm then answers it from the
        // test thread.
        Platform.runLater(merge::paySure);
        confirm("请确认将要绑定的实体卡会员信息,一经绑定,无法撤回!\n确认无误，请按【确定】,否则按【取消】.");
        waitFor("the merge", () -> stored("members", card).getIntValue("isDelete") == 1);
        // Balances add up, 20 + 30 = 50; the card number moves to the WeChat member, and the card
        // member is marked deleted.
        assertEquals(0, new BigDecimal("50").compareTo(stored("members", wechat).getBigDecimal("remainAmount")));
        assertEquals(stored("members", card).getString("cardNumber"), stored("members", wechat).getString("cardNumber"));
        assertEquals(wechat, stored("walletRecords", cardRecord).getLongValue("memberId"));
        waitFor("the merged member shown", () -> label(null, "labelMemberWallet").equals("50"));
    }

    @Test
    void anUnissuedMemberFoundInTheAdvancedSearchGetsACard() throws Exception {
        // Both members are made without a card (cardStatus 1), so both appear among the unissued
        // members.
        long id = member("发卡", 41, 0, false, 0);
        long next = member("未读卡", 41, 0, false, 0);
        String chip = "I" + number("");
        fx(() -> {
            manage().advancedQuery();
            return null;
        });
        waitForRoot(MemberAdvancedQueryController.class);
        MemberAdvancedQueryController advanced = BrilezoController.getController(MemberAdvancedQueryController.class);
        fx(() -> {
            // Filters the list to unissued members. The wait checks every shown member has
            // cardStatus 1 and this test's member is in the issue list.
            advanced.memberUnissue();
            return null;
        });
        waitFor("the unissued members listed", () -> shown().values().stream().allMatch(m -> m.getCardStatus() == 1)
                && onFx(() -> ((ListView<?>) node("listViewMemberIssue")).getItems().contains(shown().get(id))));
        fx(() -> {
            ((ListView<MemberInfoData>) node("listViewMemberIssue")).getSelectionModel().select(shown().get(id));
            // readCardInfo opens the reader for the selected member, and the chip swiped below is
            // the one issueSure then binds.
            advanced.readCardInfo();
            return null;
        });
        swipe(chip);
        fx(() -> {
            advanced.issueSure();
            MemberSupplementCardController number = BrilezoController.getController(MemberSupplementCardController.class);
            // The card number typed into the supplement dialog is the chip without its letter, led
            // by a 7.
            text(number, "textField", "7" + chip.substring(1));
            number.sure();
            return null;
        });
        waitFor("the issued card", () -> stored("members", id).getIntValue("cardStatus") == 2);
        assertEquals(chip, stored("members", id).getString("chipNumber"));
        // the next member chosen gets no card until a card is read for it
        fx(() -> {
            ListView<MemberInfoData> members = node("listViewMemberIssue");
            members.getSelectionModel().select(members.getItems().stream().filter(m -> m.getId() == next).findFirst().orElseThrow());
            // Without a card read for this member, issueSure only shows the read-first toast; the
            // number dialog stays hidden and the member keeps status 1.
            advanced.issueSure();
            return null;
        });
        assertFalse(BrilezoController.<MemberSupplementCardController>getController(MemberSupplementCardController.class).getBrilezoDialog().isShowing());
        assertTrue(shows("亲，请先读卡"));
        assertEquals(1, stored("members", next).getIntValue("cardStatus"));
    }

    @Test
    void theDebtorsAreFilteredByWhatTheyOweAndByPhoneAndEdited() throws Exception {
        long owing = debtor("欠款人", 100, 0);
        // Credit 50 with 50 paid back owes nothing, so it falls under the settled filter, while
        // the first debtor still owes 100.
        long repaid = debtor("已还人", 50, 50);
        fx(() -> fire("rbAwaitDebt"));
        assertTrue(debtors().contains(owing) && !debtors().contains(repaid));
        fx(() -> fire("rbNotDebt"));
        assertTrue(!debtors().contains(owing) && debtors().contains(repaid));
        String phone = stored("creditUsers", owing).getString("cellphone");
        fx(() -> {
            ((TextField) node("lfPhone")).setText(phone);
            return null;
        });
        assertEquals(List.of(owing), debtors());
        UpdateCreditUserController edit = (UpdateCreditUserController) row(owing, "编辑", UpdateCreditUserController.class);
        fx(() -> {
            text(edit, "tfName", "改名欠款人");
            // Selecting all again after the edit makes the list show every debtor once more.
            edit.onSure();
            fire("rbAll");
            return null;
        });
        // the terminal shows the new name before the server has stored it
        waitFor("the new name on the terminal and the server", () -> "改名欠款人".equals(csm().getCreditUserDataHashMap().get(owing).getUsername())
                && "改名欠款人".equals(stored("creditUsers", owing).getString("username")));
        // another debtor's phone is refused, and the terminal gets the debtor back as stored
        UpdateCreditUserController again = (UpdateCreditUserController) row(owing, "编辑", UpdateCreditUserController.class);
        fx(() -> {
            // Using the other debtor's phone is refused by the server. The terminal then takes
            // back the debtor as stored, with its old phone.
            text(again, "tfPhone", stored("creditUsers", repaid).getString("cellphone"));
            again.onSure();
            return null;
        });
        waitFor("the refusal", () -> shows("该手机号已有挂账人员"));
        waitFor("the stored phone back", () -> phone.equals(csm().getCreditUserDataHashMap().get(owing).getCellphone()));
    }

    @Test
    void aRepaymentInCashThenFromAMemberWalletLowersTheDebt() throws Exception {
        long id = debtor("还款人", 100, 0);
        RepaymentController repay = (RepaymentController) row(id, "还款", RepaymentController.class);
        fx(() -> {
            // A cash repayment of 30 against a debt of 100 raises creditBackAmount to 30. It also
            // writes a paid cash credit record whose trade belongs to the credit module.
            text(repay, "lfPayAmount", "30");
            repay.onSure();
            return null;
        });
        waitFor("the cash repayment", () -> stored("creditUsers", id).getBigDecimal("creditBackAmount").intValue() == 30);
        JSONObject cash = select("creditRecords", r -> r.getLongValue("creditUserId") == id).get(0);
        assertEquals("cash", cash.getString("payType"));
        assertEquals(1, cash.getIntValue("isPay"));
        assertEquals("credit", stored("trades", cash.getLongValue("tradeId")).getString("moduleKey"));
        waitFor("the debt on the terminal", () -> csm().getCreditUserDataHashMap().get(id).getCreditBackAmount().intValue() == 30);

        long member = member("还款会员", 41, 0, true, 100);
        RepaymentController wallet = (RepaymentController) row(id, "还款", RepaymentController.class);
        fx(() -> {
            text(wallet, "lfPayAmount", "20");
            ((ToggleButton) field(wallet, "tgMember")).setSelected(true);
            wallet.onSure();
            WalletsPayController pay = BrilezoController.getController(WalletsPayController.class);
            text(pay, "textFieldMemberNum", stored("members", member).getString("cardNumber"));
            pay.query();
            return null;
        });
        WalletsPayController pay = BrilezoController.getController(WalletsPayController.class);
        waitFor("the member found", () -> "还款会员".equals(label(pay, "labelWalletsPayName")));
        Platform.runLater(pay::paySure);
        confirm(CateAppManager.getInstance().getResourceBundle().getString("dialog_ues_member_pay"));
        // The 20 taken from the wallet brings the total repaid to 50 and the member's balance from
        // 100 to 80; the second credit record is a wallet one.
        waitFor("the wallet repayment", () -> stored("creditUsers", id).getBigDecimal("creditBackAmount").intValue() == 50);
        assertEquals(0, new BigDecimal("80").compareTo(stored("members", member).getBigDecimal("remainAmount")));
        JSONObject paid = select("creditRecords", r -> r.getLongValue("creditUserId") == id).get(1);
        assertEquals("member_wallet", paid.getString("payType"));
        assertEquals(1, paid.getIntValue("isPay"));
        // the wallet dialog opened again pays for no member until one is looked up
        RepaymentController again = (RepaymentController) row(id, "还款", RepaymentController.class);
        fx(() -> {
            text(again, "lfPayAmount", "10");
            ((ToggleButton) field(again, "tgMember")).setSelected(true);
            again.onSure();
            return null;
        });
        // The reopened wallet dialog has no member looked up, so confirming asks for member
        // information and moves no money. The wait stops on either outcome so the assertions below
        // can tell which one happened.
        Platform.runLater(pay::paySure);
        confirm(CateAppManager.getInstance().getResourceBundle().getString("dialog_ues_member_pay"));
        String ask = CateAppManager.getInstance().getResourceBundle().getString("dialog_entering_member_info");
        waitFor("the member asked for, or a payment", () -> shows(ask) || stored("members", member).getBigDecimal("remainAmount").intValue() != 80);
        assertEquals(0, new BigDecimal("80").compareTo(stored("members", member).getBigDecimal("remainAmount")));
        assertEquals(50, stored("creditUsers", id).getBigDecimal("creditBackAmount").intValue());
        assertTrue(shows(ask));
        fx(() -> {
            // Closes the wallet dialog left open, so it does not block later tests.
            pay.payCancel();
            return null;
        });
    }

    // --- rules and refusals ---

    @Test
    void theServerRefusesATakenPhoneAForeignLevelTopUpAndAReversalAboveTheBalance() throws Exception {
        long id = member("规则", 42, 0, true, 5);
        // Counts all stored members, so the test can show the refused registration adds none.
        int members = select("members", m -> true).size();
        JSONObject copy = stored("members", id);
        // Id 0 and empty card fields make the copy a new member, and only its phone still clashes
        // with the stored one.
        copy.put("id", 0);
        copy.put("cardNumber", "");
        copy.put("chipNumber", "");
        TerminalHarness.send(3003, copy);
        waitFor("the refusal", () -> shows("手机号已被其他会员使用"));
        assertEquals(members, select("members", m -> true).size());
        // Setting 51 does not fit level 42, so the server answers with a failed result whose text
        // names that rule.
        TerminalHarness.send(3002, JSONObject.parseObject(String.format("{memberId:%s, memberRechargeSettingId:51, payType:'cash'}", id)));
        MemberTopUpResult result = result("充值失败");
        assertEquals("该充值类型不适用于此会员等级", label(result, "labelMemberTopUpInfo"));
        fx(() -> {
            result.topupSure();
            return null;
        });
        // Reversing a top-up of 100 against a balance of 5 is refused, and the balance stays at 5.
        TerminalHarness.send(3006, JSONObject.parseObject(String.format("{recordId:%s}", record(id, 100, 0))));
        waitFor("the refused reversal", () -> shows("会员余额不足，不能撤销该笔充值"));
        assertEquals(0, new BigDecimal("5").compareTo(stored("members", id).getBigDecimal("remainAmount")));
    }

    @Test
    void theServerRefusesARepaymentAboveTheDebt() throws Exception {
        long id = debtor("多还人", 40, 0);
        // as from a terminal whose copy of the debt is older
        TerminalHarness.send(3014, JSONObject.parseObject(String.format("{creditRecordData:{creditUserId:%s, amount:41, payType:'cash'}}", id)));
        waitFor("the refusal", () -> shows("还款金额不能大于待还款金额"));
        assertEquals(0, stored("creditUsers", id).getBigDecimal("creditBackAmount").signum());
        assertTrue(select("creditRecords", r -> r.getLongValue("creditUserId") == id).isEmpty());
    }

    // --- helpers ---

    private static MainMemberManageController manage() {
        return BrilezoController.getController(MainMemberManageController.class);
    }

    private static Map<Long, MemberInfoData> shown() {
        return csm().getCurMemberMap();
    }

    private static synchronized String number(String head) {
        // Returns the head followed by eight digits, the counter times 1000 plus the clock's last
        // three digits. With the counter at 1 and a reading ending in 437, number("156") gives
        // "15600001437".
        return head + String.format("%08d", ++numbers * 1000 + System.nanoTime() % 1000);
    }

    /** Adds a member to the stand-in; a card member gets an issued card and chip. */
    private static long member(String name, long level, long wxUserId, boolean card, int balance) {
        String phone = number("156");
        // Card members get the phone without its head as card number, a chip of "C" plus the
        // phone, and cardStatus 2. Others have both fields empty and cardStatus 1. The pay
        // password starts empty.
        return add("members", JSONObject.parseObject(String.format("{memberLevelId:%s, wxUserId:%s, name:'%s', phone:'%s', cardNumber:'%s',"
                + " chipNumber:'%s', cardStatus:%s, memberPayPwd:'', remainAmount:%s, birthday:'1990-01-01 00:00:00'}", level, wxUserId, name,
                phone, card ? phone.substring(3) : "", card ? "C" + phone : "", card ? 2 : 1, balance)));
    }

    /** Adds a cashier top-up record of the member. */
    private static long record(long memberId, int base, int gift) {
        // payCash is set to the base amount, so the gift is counted as extra on top of what was
        // paid.
        return add("walletRecords", JSONObject.parseObject(String.format(
                "{memberId:%s, recordType:1, fromType:2, baseCash:%s, giftCash:%s, payCash:%s}", memberId, base, gift, base)));
    }

    /** Adds a debtor and pushes it to the terminals (2239), as the server does; shows the debtors. */
    private long debtor(String name, int credit, int back) throws Exception {
        long id = add("creditUsers", JSONObject.parseObject(String.format(
                "{username:'%s', cellphone:'%s', remark:'', creditPayAmount:%s, creditBackAmount:%s}", name, number("153"), credit, back)));
        StandInServer.pushAll(2239, JSONObject.parseObject("{\"dataArrayList\":[" + stored("creditUsers", id) + "]}"));
        waitFor("the debtor on the terminal", () -> csm().getCreditUserDataHashMap().containsKey(id));
        fx(() -> {
            manage().CreditQuery();
            fire("rbAll");
            return null;
        });
        waitForRoot(DebtorDisplayController.class);
        // the pushes redraw the list once more after a second
        Thread.sleep(1200);
        return id;
    }

    private static long add(String collection, JSONObject record) {
        synchronized (server()) {
            return server().add(collection, record).getLongValue("id");
        }
    }

    private static JSONObject stored(String collection, long id) {
        synchronized (server()) {
            // Returns a clone, so a caller that changes it, as the rules test does, never alters
            // the stored member.
            return server().find(collection, id).clone();
        }
    }

    private static List<JSONObject> select(String collection, Predicate<JSONObject> filter) {
        synchronized (server()) {
            return server().select(collection, filter);
        }
    }

    /** The member as the terminal has it, looked up on the member tab by phone. */
    private static MemberInfoData find(long id) throws Exception {
        String phone = stored("members", id).getString("phone");
        fx(() -> {
            // Looks the member up by phone alone. The wait then requires both the terminal map and
            // the list view to hold it before it is returned.
            manage().queryCardMemberOrPhone("", phone, "");
            return null;
        });
        waitFor("the member listed", () -> shown().containsKey(id)
                && onFx(() -> ((ListView<?>) node("listviewMembersInformation")).getItems().contains(shown().get(id))));
        return shown().get(id);
    }

    private static MemberInformationController open(MemberInfoData member) throws Exception {
        fx(() -> {
            manage().go2Information(member);
            return null;
        });
        waitForRoot(MemberInformationController.class);
        return BrilezoController.getController(MemberInformationController.class);
    }

    /** Types a card into the open card reader dialog, as the reader does (one card in 2 s). */
    private static void swipe(String code) throws Exception {
        // The reader accepts one card per two seconds, so this waits a little over that since the
        // last card before typing the next.
        Thread.sleep(2100);
        waitFor("the card reader", () -> BrilezoController.getController(ReadCardController.class) != null
                && BrilezoController.<ReadCardController>getController(ReadCardController.class).getBrilezoDialog().isShowing());
        fx(() -> {
            Node root = BrilezoController.<ReadCardController>getController(ReadCardController.class).getBrilezoDialog().getScene().getRoot();
            // Each character is sent as a KEY_TYPED event to the dialog's root, and the final
            // carriage return ends the code as a reader would.
            for (char c : (code + "\r").toCharArray()) {
                Event.fireEvent(root, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
            }
            return null;
        });
    }

    /** The card dialog the action opens: card number typed, chip read, confirmed. */
    private void card(Runnable action, String number, String chip) throws Exception {
        fx(() -> {
            action.run();
            // The action opens the card dialog, and clicking its swipe label opens the reader, so
            // swipe can then type the chip into it.
            return click(field(BrilezoController.getController(AddEntityCardController.class), "labelAddMemberSwipingCard"));
        });
        swipe(chip);
        fx(() -> {
            AddEntityCardController card = BrilezoController.getController(AddEntityCardController.class);
            text(card, "textFieldAddMemberNumber", number);
            card.AddSure();
            return null;
        });
    }

    /** Pays 1 from the member's wallet in the wallet dialog with this password; the member paid for, or null. */
    private MemberInfoData walletPay(long id, String password) throws Exception {
        AtomicReference<MemberInfoData> paid = new AtomicReference<>();
        WalletsPayController wallet = fx(() -> {
            CateDialogHelper.getInstance().loadDialogDataUrl(WalletsPayController.PANE_NAME).show();
            WalletsPayController dialog = BrilezoController.getController(WalletsPayController.class);
            // The dialog is asked for 1, and the confirm listener records the member it reports as
            // paid.
            dialog.show(BigDecimal.ONE);
            dialog.setConfirmListener(paid::set);
            text(dialog, "textFieldMemberNum", stored("members", id).getString("cardNumber"));
            dialog.query();
            return dialog;
        });
        String card = stored("members", id).getString("cardNumber");
        waitFor("the member in the wallet dialog", () -> card.equals(label(wallet, "labelWalletsPayEntityCardNum")));
        fx(() -> text(wallet, "passWordWalletsPay", password));
        Platform.runLater(wallet::paySure);
        confirm(CateAppManager.getInstance().getResourceBundle().getString("dialog_ues_member_pay"));
        // Gives the payment a moment to reach the listener before the dialog is closed; paid stays
        // null if the password was refused.
        Thread.sleep(300);
        fx(() -> {
            wallet.payCancel();
            return null;
        });
        return paid.get();
    }

    /** The debtors listed. */
    private static List<Long> debtors() throws Exception {
        // A short pause lets the list apply the filter just chosen before its items are read.
        Thread.sleep(200);
        return fx(() -> ((ListView<CreditUserData>) node("lvDebtor")).getItems().stream().map(CreditUserData::getId).toList());
    }

    /** Presses the button with this text in the debtor's row; the dialog it opens. */
    private static BrilezoDialogController row(long id, String text, Class<? extends BrilezoDialogController> dialog) throws Exception {
        Callable<Button> button = () -> {
            // Searches the visible cells for the one showing this debtor, then finds the button in
            // it whose text matches. The result is null until that row is drawn, and the wait
            // polls on that.
            for (Node cell : ((ListView<?>) node("lvDebtor")).lookupAll(".list-cell")) {
                Object item = ((ListCell<?>) cell).getItem();
                if (item instanceof CreditUserData && ((CreditUserData) item).getId() == id) {
                    return (Button) cell.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().orElse(null);
                }
            }
            return null;
        };
        waitFor("the row of the debtor", () -> onFx(button) != null);
        fx(() -> {
            button.call().fire();
            return null;
        });
        // The dialog controller exists before it shows, so the wait is on isShowing and not on the
        // controller alone.
        waitFor("the dialog", () -> BrilezoController.getController(dialog).getBrilezoDialog().isShowing());
        return BrilezoController.getController(dialog);
    }

    /** The top-up result dialog once it shows this title. */
    private MemberTopUpResult result(String title) throws InterruptedException {
        waitFor("the top-up result", () -> {
            MemberTopUpResult result = BrilezoController.getController(MemberTopUpResult.class);
            // The title has to match as well, so a result dialog left showing from an earlier
            // top-up does not pass as the new one.
            return result != null && result.getBrilezoDialog().isShowing() && title.equals(label(result, "labelMemberTopUpTitle"));
        });
        return BrilezoController.getController(MemberTopUpResult.class);
    }

    /** Presses OK in the open question with this message. */
    private static void confirm(String message) throws Exception {
        waitFor("the question", () -> shows(message));
        fx(() -> {
            ((Button) alert(message).get().lookupButton(ButtonType.OK)).fire();
            return null;
        });
    }

    /** The text of the label with this fx:id in the dialog, or in the main window (dialog null). */
    private String label(BrilezoDialogController dialog, String fxId) {
        // Read through onFx, so it is safe to call from waitFor conditions on the test thread.
        return onFx(() -> ((Label) (dialog == null ? node(fxId) : field(dialog, fxId))).getText());
    }

    private static Void fire(String fxId) throws Exception {
        ((RadioButton) node(fxId)).fire();
        return null;
    }

    private static Void click(Node node) {
        // A primary single click fired straight at the node, the way the card reader's openers are
        // clicked.
        Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null));
        return null;
    }

    /** Types into the dialog's field (a text field or a labelled one). */
    private Void text(BrilezoDialogController dialog, String fxId, String text) {
        Node node = field(dialog, fxId);
        (node instanceof BrilezoLabelField ? ((BrilezoLabelField) node).getTextField() : (TextField) node).setText(text);
        return null;
    }

    @SuppressWarnings("unchecked")
    private <N extends Node> N field(BrilezoDialogController dialog, String fxId) {
        // Looks the node up by fx:id in the dialog's own scene, and returns null when no node has
        // that id.
        return (N) dialog.getBrilezoDialog().getScene().lookup("#" + fxId);
    }
}
