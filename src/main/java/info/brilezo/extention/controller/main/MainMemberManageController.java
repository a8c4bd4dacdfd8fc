/*
 * Runs the member-management screen, which has a list of member levels, a paged list of members
 * and a right-hand pane that switches between a query view and a wallet top-up view. Picking a
 * level or a member-kind radio button goes back to page 1 and sends a paged member query through
 * the "cate" socket client. onStartRepeat fills the member list from the map held by
 * CateSerializableManager. onControl uses the toggle groups and member listener built in onCreate,
 * and onStart sets the first level and the all-members radio.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.dialog.AddMemberController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.main.child.DebtorDisplayController;
import info.brilezo.extention.controller.member.MemberAdvancedQueryController;
import info.brilezo.extention.controller.member.MemberInformationController;
import info.brilezo.extention.controller.member.MemberQueryController;
import info.brilezo.extention.controller.member.MemberWalletTopUpController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionQueryMemberTimely;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberTypeName;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;

public class MainMemberManageController extends BrilezoController {
    /**
     * Pane name given to the base constructor; other screens are opened the same way through their
     * own PANE_NAME.
     */
    public static String PANE_NAME = "main/main_member_manage";

    @FXML
    private ListView<MemberTypeName> listviewMembersType;
    /**
     * setMemberLevel rebuilds this list each time it runs; entry 0 is always the "all members"
     * item with id 0.
     */
    private ObservableList<MemberTypeName> memberTypeObList;

    @FXML
    private BorderPane borderpaneMemberRight;
    @FXML
    private Label lbCurPage;
    @FXML
    private ToggleButton
            togglebuttonMembersQuery,
            togglebuttonWalletTopUp;
    /**
     * Holds the query and top-up toggles; each toggle's userData is the pane name that gets loaded
     * into the right pane.
     */
    private ToggleGroup group;

    @FXML
    private ListView<MemberInfoData> listviewMembersInformation;
    private ObservableList<MemberInfoData> memberInfoObList;
    /**
     * Kept in a field so it can be detached while the selection is changed by code, so that those
     * changes don't count as a user picking a member.
     */
    private ChangeListener<MemberInfoData> memberInfoListener;
    private CateSerializableManager cateSM;

    /**
     * Null until a level is selected; the radio-button listener reads its id, so a level must be
     * chosen before any radio button.
     */
    private MemberTypeName curMemberType;
    /**
     * One-based page index sent as pageCurrent; it goes back to 1 whenever the level or member
     * kind changes.
     */
    private int curPage = 1;
    private int PAGENUM = 15;//每页显示的数量
    @FXML
    private RadioButton rbAllMemeber;
    @FXML
    private RadioButton rbEntityCardMember;
    @FXML
    private RadioButton rbWeachatMember;
    @FXML
    private RadioButton rbECardMember;
    private ToggleGroup groupMember;

    public MainMemberManageController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        // Makes the four radio buttons mutually exclusive; showMember reads which one is selected
        // to choose the filter.
        groupMember = new ToggleGroup();
        rbAllMemeber.setToggleGroup(groupMember);
        rbEntityCardMember.setToggleGroup(groupMember);
        rbWeachatMember.setToggleGroup(groupMember);
        rbECardMember.setToggleGroup(groupMember);
        // Must run before onControl, because it creates group, which onControl attaches a listener
        // to.
        initData();

        memberInfoListener = new ChangeListener<MemberInfoData>() {
            @Override
            public void changed(ObservableValue<? extends MemberInfoData> observable, MemberInfoData oldValue, MemberInfoData newValue) {
                // A cleared selection gives null and is ignored, so the last member and the
                // current pane stay as they are.
                if (newValue != null) {
                    memberInfoData = newValue;
                    // Selecting this toggle fires the group listener, which loads the top-up pane;
                    // the member is passed on only if getController finds that controller.
                    togglebuttonWalletTopUp.setSelected(true);

                    if (BrilezoController.getController(MemberWalletTopUpController.class) != null) {
                        BrilezoController.getController(MemberWalletTopUpController.class)
                                .setCardNumber(newValue);
                    }
                }
            }
        };
    }
    /**
     * Last non-null member picked in the list; null until the first pick.
     */
    private MemberInfoData memberInfoData;
    public MemberInfoData getMemberInfoData() {
        return memberInfoData;
    }

    @Override
    protected void onControl() {
        listviewMembersType.setCellFactory(BrilezoListCell.forListView(MemberTypeName.class,
                "listcell/member_type_list_cell"));
        listviewMembersType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberTypeName>() {
            @Override
            public void changed(ObservableValue<? extends MemberTypeName> observable, MemberTypeName oldValue, MemberTypeName newValue) {
                if (newValue != null) {
                    curPage = 1;
                    curMemberType = newValue;
                    // The listener is detached while the new level is queried and re-attached
                    // through Platform.runLater, so selection changes during this event don't
                    // switch to top-up.
                    listviewMembersInformation.getSelectionModel().selectedItemProperty().removeListener(memberInfoListener);
                    showMember(newValue.getId());
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
                        }
                    });
                }
            }
        });

        // A null newValue means the radios were deselected, and no query is sent; otherwise the
        // current level is queried again from page 1 with the new kind filter.
        groupMember.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    curPage = 1;
                    showMember(curMemberType.getId());
                }
            }
        });

        listviewMembersInformation.setCellFactory(BrilezoListCell.forListView(MemberInfoData.class,
                "listcell/member_information_list_cell"));
        listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);

        // Loads the pane named in the chosen toggle's userData into the centre of the right
        // BorderPane.
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    CateAppManager.getInstance().changePane(newValue.getUserData().toString(),
                            node -> borderpaneMemberRight.setCenter(node));
                    // Going back to query clears the member selection, with the listener detached
                    // so the clear isn't taken as a pick.
                    if (newValue == togglebuttonMembersQuery) {
                        listviewMembersInformation.getSelectionModel().selectedItemProperty().removeListener(memberInfoListener);
                        listviewMembersInformation.getSelectionModel().clearSelection();
                        listviewMembersInformation.getSelectionModel().selectedItemProperty().addListener(memberInfoListener);
                    }
                } else {
                    // newValue is null when the selected toggle is clicked off; selecting it again
                    // keeps one pane always chosen.
                    oldValue.setSelected(true);
                }
            }
        });
    }

    /**
     * Loads the query pane directly, then selects "all members" (id 0), which sends the first
     * query through the level listener; selecting rbAllMemeber then queries again through the
     * radio listener.
     */
    protected void onStart() {
        CateAppManager.getInstance().changePane(
                togglebuttonMembersQuery.getUserData().toString(),
                node -> borderpaneMemberRight.setCenter(node));

        listviewMembersType.getSelectionModel().select(0);
        rbAllMemeber.setSelected(true);
    }

    @Override
    protected void onStartRepeat() {
        // Only one branch runs each time, and its flag is cleared first. A level refresh rebuilds
        // the level list only, a member refresh sends a new query, and otherwise the cached
        // members are shown.
        if (cateSM.isNeedRefreshMemberLevel()) {
            cateSM.setNeedRefreshMemberLevel(false);
            setMemberLevel();
        } else if (cateSM.isNeedRefreshMember()) {
            cateSM.setNeedRefreshMember(false);
            //请求会员列表
            refreshData();
        } else {
            //获取到会员数据
            memberInfoObList.clear();
            // Items appear in the iteration order of the manager's member map.
            memberInfoObList.addAll(cateSM.getCurMemberMap().values());
            listviewMembersInformation.setItems(memberInfoObList);
        }
        // Every return to this screen resets the right pane to the query view.
        togglebuttonMembersQuery.setSelected(true);
    }

    /**
     * Does nothing before the first level is selected; otherwise it queries curPage for the
     * current level.
     */
    public void refreshData() {
        if (curMemberType != null) {
            showMember(curMemberType.getId());
        }
    }

    /**
     * Setting a new list object on the ListView also resets its selection; the levels follow the
     * iteration order of the manager's level map.
     */
    private void setMemberLevel() {
        memberTypeObList = FXCollections.observableArrayList();
        memberTypeObList.add(new MemberTypeName(CateAppManager.getInstance()
                .getResourceBundle().getString("label_all_member"), 0L));
        for (MemberLevelData memberLevelData : cateSM.getMemberLevelDataHashMap().values()) {
            memberTypeObList.add(new MemberTypeName(memberLevelData.getLevelName(),
                    memberLevelData.getId()));
        }
        listviewMembersType.setItems(memberTypeObList);
    }

    private void initData() {
        setMemberLevel();
        group = new ToggleGroup();
        togglebuttonMembersQuery.setToggleGroup(group);
        togglebuttonWalletTopUp.setToggleGroup(group);

        togglebuttonMembersQuery.setSelected(true);
        togglebuttonMembersQuery.setUserData(MemberQueryController.PANE_NAME);
        togglebuttonWalletTopUp.setUserData(MemberWalletTopUpController.PANE_NAME);

        memberInfoObList = FXCollections.observableArrayList();
    }

    /**
     * 请求会员列表
     * @param managerId
     */
    public void showMember(long managerId) {
        // Builds a query with page size PAGENUM. Entity-card adds isWxUser "0", WeChat adds
        // isWxUser "1", e-card adds hasMoney "1", and all-members adds no kind filter. A managerId
        // of 0 means no level filter; level id 7, for example, sends memberLevelId "7".
        ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
        queryMemberTimely.getPage().setPageCurrent(curPage);
        queryMemberTimely.getPage().setPageNum(PAGENUM);
        queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        if (rbEntityCardMember.isSelected()) {
            queryMemberTimely.getSearch().setIsWxUser("0");
        } else if (rbWeachatMember.isSelected()) {
            queryMemberTimely.getSearch().setIsWxUser("1");
        }else if (rbECardMember.isSelected()){
            queryMemberTimely.getSearch().setHasMoney("1");
        }
        if (managerId != 0) {
            queryMemberTimely.getSearch().setMemberLevelId(String.valueOf(managerId));
        }
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new BrilezoSocketData()
                        .setAction(3001)
                        .setData(queryMemberTimely)
        );
        // The page label is updated as soon as the request is written, not when a reply arrives.
        lbCurPage.setText(String.valueOf(curPage));
    }

    /**
     * 通过芯片号搜索会员
     * @param chipNumber
     */
    public void queryMemberByChipNumber(String chipNumber) {
        // Always asks for page 1 filtered only by chip number; curPage and the page label are left
        // unchanged.
        ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
        queryMemberTimely.getPage().setPageCurrent(1);
        queryMemberTimely.getPage().setPageNum(PAGENUM);
        queryMemberTimely.getSearch().setChipNumber(chipNumber);
        queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new BrilezoSocketData()
                        .setAction(3001)
                        .setData(queryMemberTimely)
        );
    }

    /**
     * 查询会员
     *
     * @param phone
     * @param cardNumber
     * @param number
     */
    public void queryCardMemberOrPhone(String cardNumber, String phone, String number) {
        // Like the chip search, it asks for page 1 with no level or kind filter and leaves curPage
        // unchanged.
        ActionQueryMemberTimely queryMemberTimely = new ActionQueryMemberTimely();
        queryMemberTimely.getPage().setPageCurrent(1);
        queryMemberTimely.getPage().setPageNum(PAGENUM);
        queryMemberTimely.getSearch().setPhone(phone);
        queryMemberTimely.getSearch().setCardNumber(cardNumber);
        queryMemberTimely.getSearch().setNumber(number);
        queryMemberTimely.setUsername(CateSerializableManager.getInstance().getStaffAccount().getAccount());
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new BrilezoSocketData()
                        .setAction(3001)
                        .setData(queryMemberTimely)
        );
    }

    public void go2Information(MemberInfoData memberInfoData) {
        // The member is stored in the shared manager before the root pane changes, so the
        // information screen can read it.
        cateSM.setCurMemberInfoData(memberInfoData);
        CateAppManager.getInstance().initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
    }

    @FXML
    public void advancedQuery(){
        // The flag is set before switching panes, so the advanced query screen sees it when it
        // starts.
        cateSM.setNeedRefreshAdvance(true);
        CateAppManager.getInstance().initRootPaneByFxmlName(MemberAdvancedQueryController.PANE_NAME);
    }


    @FXML
    public void addMember() {
        // Opens the add dialog only if the staff account's permission list has "member_add_card".
        // Otherwise it shows a toast and a verification dialog, and the permission string that
        // dialog returns is checked for the same key.
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("member_add_card")) {
            CateDialogHelper.getInstance().loadDialogDataUrl(AddMemberController.PANE_NAME).show();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            (getController(PermissionVerificationController.class)).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("member_add_card")) {
                        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/add_member").show();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
                    }
                }
            });
        }
    }

    @FXML
    public void onLastPage() {
        // Steps back one page and queries again; on page 1 it only shows a toast.
        if (curPage > 1) {
            curPage--;
            refreshData();
        } else {
            CateDialogHelper.getInstance().showToastDialog("已经到第一页了", 1);
        }
    }

    @FXML
    public void onNextPage() {
        // The upper bound comes from cateSM.getCurMemberPageMax. With a maximum of 3, for example,
        // pages 1 and 2 go forward and page 3 shows the last-page toast.
        if (curPage < cateSM.getCurMemberPageMax()) {
            curPage++;
            refreshData();
        } else {
            CateDialogHelper.getInstance().showToastDialog("最后一页了", 1);
        }
    }
    @FXML
    public void CreditQuery(){
        CateAppManager.getInstance().initRootPaneByFxmlName(DebtorDisplayController.PANE_NAME);
    }

    /**
     * Callback type that takes the member that was clicked.
     */
    public interface ItemClickListener {
        void onClick(MemberInfoData memberInfo);
    }
}
