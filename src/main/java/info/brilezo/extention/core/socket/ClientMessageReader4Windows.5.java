package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.FindMemberInfoController;
import info.brilezo.extention.controller.dialog.MemberTopUpResult;
import info.brilezo.extention.controller.dialog.MergeMemberController;
import info.brilezo.extention.controller.dialog.OffDutyConfirmController;
import info.brilezo.extention.controller.dialog.OnDutySettingController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.controller.dialog.WalletsPayController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.controller.main.MainOffDutyController;
import info.brilezo.extention.controller.member.MemberConsumptionDetailController;
import info.brilezo.extention.controller.member.MemberInformationController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionCreditUser;
import info.brilezo.extention.model.data.ActionGetDutyData;
import info.brilezo.extention.model.data.ActionMemberEntitiyCard;
import info.brilezo.extention.model.data.ActionMemberPayCancel;
import info.brilezo.extention.model.data.ActionMemberRecharge;
import info.brilezo.extention.model.data.ActionOnOrOffDuty;
import info.brilezo.extention.model.data.ActionOrderChangeTable;
import info.brilezo.extention.model.data.ActionQueryMemberComsume;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.ActionQueryMemberTimely;
import info.brilezo.extention.model.data.ActionQueryWalletRecordTimely;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.SocketDetailData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;

import javafx.application.Platform;

public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {

    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;

    //同步订单明细
    @BrilezoReadLogic(2154)
    public void reCheckout(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionReCheck actionReCheck = (ActionReCheck) JSON.parseObject(socketData.getData(), ActionReCheck.class);
        // The message dialog is closed before the result is checked, so a failed re-check still
        // clears the waiting dialog. The sync always runs at the end of the method.
        cApp.closeMessageDialog();
        if (actionReCheck.isSuccess()) {
            if (cateSerializableManager.getCurOrderInfoDatas() != null) {
                for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
                    // Ids are compared with ==, so this matches by value only if getId and
                    // getOrderId return primitives. The detail list is copied from the order map,
                    // keyed by the same order id, into each matching current order.
                    if (data.getId() == actionReCheck.getOrderId()) {
                        data.setOrderDetailDatas(cateSerializableManager.getOrderInfoDataHashMap().get(actionReCheck.getOrderId()).getOrderDetailDatas());
                    }
                }
            }

        }
        cApp.syncCurrentControl();
    }

    //转台
    @BrilezoReadLogic(24013)
    public void orderChangeTable(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionOrderChangeTable actionReCheck = (ActionOrderChangeTable) JSON.parseObject(socketData.getData(), ActionOrderChangeTable.class);
        cApp.showToastDialogInRunnable(actionReCheck.isSuccess() ? "转台成功" : "转台失败", 1);
    }

    //查询挂账用户
    @BrilezoReadLogic(24014)
    public void queryCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionCreditUser actionCreditUser = (ActionCreditUser) JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        // UI controllers may only be touched on the JavaFX thread. Socket handlers run on the
        // reader thread, so all control updates are wrapped in runLater.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                ((FindDebtorController) BrilezoController.getController(FindDebtorController.class)).initQueryList(actionCreditUser.getQueryDataList());
            }
        });
    }

    //新增挂账用户
    @BrilezoReadLogic(24015)
    public void addCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionCreditUser actionCreditUser = (ActionCreditUser) JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isAddSuccess()) {
                    // The newly added user replaces the debtor query list as a single-entry list.
                    ArrayList<CreditUserData> dataList = new ArrayList<>();
                    dataList.add(actionCreditUser.getCreditUser());
                    ((FindDebtorController) BrilezoController.getController(FindDebtorController.class)).initQueryList(dataList);
                }
            }
        });

    }

    //更新挂账用户信息
    @BrilezoReadLogic(24021)
    public void updateCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionCreditUser actionCreditUser = (ActionCreditUser) JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isUpdateSuccess()) {
                    cApp.syncCurrentControl();
                    // The debtor list is refreshed only if that dialog exists and is visible. A
                    // closed dialog is skipped without error.
                    if (BrilezoController.getController(FindDebtorController.class) != null && ((FindDebtorController) BrilezoController.getController(FindDebtorController.class)).getBrilezoDialog().isShowing()) {
                        ((FindDebtorController) BrilezoController.getController(FindDebtorController.class)).refresh();
                    }
                }
            }
        });

    }

    //上班
    @BrilezoReadLogic(24022)
    public void mulitOnDuty(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionOnOrOffDuty actionOnOrOffDuty = (ActionOnOrOffDuty) JSON.parseObject(socketData.getData(), ActionOnOrOffDuty.class);
        // Success requires a parsed reply, a success flag and a work record. Anything else shows
        // the retry toast.
        if (actionOnOrOffDuty != null && actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The current work record is set on the UI thread, before the dialog is told,
                    // so onDutySucceed sees the new shift.
                    cateSerializableManager.setCurWorkRecordData(actionOnOrOffDuty.getWorkRecordData());
                    CateDialogHelper.getInstance().showToastDialog("上班成功!", 1);
                    if (BrilezoController.getController(OnDutySettingController.class) != null && ((OnDutySettingController) BrilezoController.getController(OnDutySettingController.class)).getBrilezoDialog().isShowing()) {
                        ((OnDutySettingController) BrilezoController.getController(OnDutySettingController.class)).onDutySucceed();
                    }
                }
            });

        } else {
            cApp.showToastDialogInRunnable("上班异常，请重试!", 1);
        }
    }


    //下班
    @BrilezoReadLogic(24023)
    public void mulitOffDuty(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionOnOrOffDuty actionOnOrOffDuty = (ActionOnOrOffDuty) JSON.parseObject(socketData.getData(), ActionOnOrOffDuty.class);
        // A reply that cannot be parsed shows the generic failure toast and returns, so later
        // calls on it cannot fail.
        if (actionOnOrOffDuty == null) {
            cApp.showToastDialogInRunnable("下班异常，请重试!", 1);
            return;
        }

        if (actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {

            // The shift report is printed locally only when the server marks the printer as
            // "local_printer". This happens on the reader thread, before the UI updates are
            // queued.
            if ("local_printer".equals(actionOnOrOffDuty.getIp())) {
                cApp.getCatePrinterManager().printMSClientOffDuty(actionOnOrOffDuty.getWorkRecordData());
            }

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionOnOrOffDuty.getMessage(), 1);
                    if (BrilezoController.getController(OffDutyConfirmController.class) != null && ((OffDutyConfirmController) BrilezoController.getController(OffDutyConfirmController.class)).getBrilezoDialog().isShowing()) {
                        ((OffDutyConfirmController) BrilezoController.getController(OffDutyConfirmController.class)).offDutySucceed();
                    }
                }
            });

        } else {
            // On failure the server's own message is shown rather than a fixed text.
            cApp.showToastDialogInRunnable(actionOnOrOffDuty.getMessage(), 1);
        }
    }


    //获取个人员工班次
    @BrilezoReadLogic(4001)
    public void mulitGetWorkrecordDetail(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionGetDutyData actionGetDutyData = JSONObject.parseObject(socketData.getData(), ActionGetDutyData.class);
        if (actionGetDutyData.isSuccessfull()) {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The work record is only pushed when the main pane is the root, its off-duty
                    // tab is selected and the off-duty controller exists. Otherwise the reply is
                    // dropped. The loading dialog is closed either way once the call succeeded.
                    if ((BrilezoController.getController(MainPaneController.class) != null && cApp.getRootController() instanceof MainPaneController
                            && ((MainPaneController) BrilezoController.getController(MainPaneController.class)).isOffDutySelect()) && BrilezoController.getController(MainOffDutyController.class) != null) {
                        ((MainOffDutyController) BrilezoController.getController(MainOffDutyController.class)).showWorkRecordData(actionGetDutyData.getWoRecordData(), actionGetDutyData.getProductSumarryList());
                    }
                    // This runs on the UI thread even when the data was not shown, so a stale
                    // reply still ends the loading spinner.
                    cApp.closeTimeoutLoadingDialogOnUIThread();
                }
            });
        }
    }

    //获取上一个/下一个班次
    @BrilezoReadLogic(4002)
    public void mulitGetWorkrecordDetailLastOrNext(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionGetDutyData actionGetDutyData = JSONObject.parseObject(socketData.getData(), ActionGetDutyData.class);
        // On success only the workrecord id is forwarded, and only when the off-duty tab is
        // showing. On failure the server message is shown.
        if (actionGetDutyData.isSuccessfull()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (BrilezoController.getController(MainPaneController.class) != null && cApp.getRootController() instanceof MainPaneController
                            && ((MainPaneController) BrilezoController.getController(MainPaneController.class)).isOffDutySelect()) {
                        if (BrilezoController.getController(MainOffDutyController.class) != null) {
                            ((MainOffDutyController) BrilezoController.getController(MainOffDutyController.class)).showWorkRecordId(actionGetDutyData.getWorkrecordId());
                        }
                    }
                }
            });
        } else {
            cApp.showToastDialogInRunnable(actionGetDutyData.getMessage(), 1);
        }

    }

    //获取会员列表
    @BrilezoReadLogic(3001)
    public void getMemberList(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(socketData.getData(), ActionQueryMemberTimely.class);
        // The member cache is cleared before it is filled, so it holds only the current page. A
        // null list leaves it empty, which triggers the "no result" toast below.
        cateSerializableManager.getCurMemberMap().clear();
        if (actionQueryMemberTimely.getMemberList() != null) {
            for (MemberInfoData member : actionQueryMemberTimely.getMemberList()) {
                cateSerializableManager.getCurMemberMap().put(member.getId(), member);
            }
        }

        //记录会员分页
        cateSerializableManager.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // This is checked on the UI thread after the map is filled, so the toast reflects
                // this reply's result.
                if (cateSerializableManager.getCurMemberMap().size() == 0) {
                    CateDialogHelper.getInstance().showToastDialog(cApp.getResourceBundle().getString("dialog_result_null"), 1);
                }
            }
        });

        // Called on the reader thread, after the cache update and alongside the queued toast.
        cApp.syncCurrentControl();
    }

    //会员充值
    @BrilezoReadLogic(3002)
    public void memberRecharge(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionMemberRecharge actionMemberRecharge = (ActionMemberRecharge) JSON.parseObject(socketData.getData(), ActionMemberRecharge.class);
        // Error code 0 means success. Only then is the returned member written back into the
        // cache, replacing the entry with the same id, and the current view synced.
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData updateMember = actionMemberRecharge.getMemberInfoData();
            cateSerializableManager.getCurMemberMap().put(updateMember.getId(), updateMember);
            cApp.syncCurrentControl();
        }

        // The result dialog opens whatever the error code is. Its data is set after show(), so
        // initData receives the whole reply, including any error.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.closeTimeoutLoadingDialogOnUIThread();
                CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up_result").show();
                ((MemberTopUpResult) BrilezoController.getController(MemberTopUpResult.class)).initData(actionMemberRecharge);
            }
        });
    }

    //更新会员
    @BrilezoReadLogic(3003)
    public void updateMember(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final SocketDetailData socketDetailData = (SocketDetailData) JSON.parseObject(socketData.getData(), SocketDetailData.class);
        if (socketDetailData.getErrCode() == 0) {
            if (BrilezoController.getController(MainMemberManageController.class) != null) {
                // A refresh is only flagged when the member manage screen has been created. The
                // view picks up the flag on the next sync.
                cateSerializableManager.setNeedRefreshMember(true);
            }
            cApp.syncCurrentControl();
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(socketDetailData.getErrMsg(), 1);
            }
        });
    }

    //获取会员（消费/充值）记录
    @BrilezoReadLogic(3004)
    public void getMemberWalletRecord(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {

        final ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = (ActionQueryWalletRecordTimely) JSON.parseObject(socketData.getData(), ActionQueryWalletRecordTimely.class);
        // Nothing is cached unless the member information controller exists, since only it
        // consumes these lists.
        if (BrilezoController.getController(MemberInformationController.class) != null) {
            // Record type 2 fills the consumption list and type 1 fills the recharge list. Other
            // types are ignored. Each list is cleared first, so a null record list leaves it
            // empty.
            if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2) {
                cateSerializableManager.getMemberConsumeList().clear();
                if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                    cateSerializableManager.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ((MemberInformationController) BrilezoController.getController(MemberInformationController.class)).initConsumeData();
                    }
                });

            } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 1) {
                cateSerializableManager.getMemberRechargeList().clear();
                if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                    cateSerializableManager.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        ((MemberInformationController) BrilezoController.getController(MemberInformationController.class)).initRechargeData();
                    }
                });
            }
        }
    }

    //查询历史订单
    @BrilezoReadLogic(3005)
    public void queryMemberComsue(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {

        // The waiting dialog is closed before parsing, so it closes even if the reply is empty.
        cApp.closeMessageDialog();
        final ActionQueryMemberComsume actionQueryMemberComsume = (ActionQueryMemberComsume) JSON.parseObject(socketData.getData(), ActionQueryMemberComsume.class);

        // The order, trade and detail list are stored first, and only then is the detail pane
        // built, because the pane reads them from the serializable manager.
        if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {
            cateSerializableManager.setMemberOrder(actionQueryMemberComsume.getOrderData());
            cateSerializableManager.setMemberTrade(actionQueryMemberComsume.getTradeData());
            cateSerializableManager.setMemberOrderDetailList(actionQueryMemberComsume.getOrderDetailList());

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cApp.initRootPaneByFxmlName(MemberConsumptionDetailController.PANE_NAME);
                }
            });
        }
    }

    //取消扫码充值
    @BrilezoReadLogic(3006)
    public void cancelMemberRecharge(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionMemberPayCancel actionMemberPayCancel = (ActionMemberPayCancel) JSON.parseObject(socketData.getData(), ActionMemberPayCancel.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
            }
        });

        // The sync runs whatever the result of the cancel, so the view is redrawn after the toast
        // is queued.
        cApp.syncCurrentControl();
    }

    //会员绑定实体卡
    @BrilezoReadLogic(3008)
    public void memberAddEntityCard(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionMemberEntitiyCard actionMemberEntitiyCard = (ActionMemberEntitiyCard) JSON.parseObject(socketData.getData(), ActionMemberEntitiyCard.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                // The returned member data is pushed only when the member information controller
                // exists. The toast always shows.
                if (BrilezoController.getController(MemberInformationController.class) != null) {
                    ((MemberInformationController) BrilezoController.getController(MemberInformationController.class)).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });
    }

    //会员实体卡合并
    @BrilezoReadLogic(3009)
    public void memberMergeEntityCard(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionMemberEntitiyCard actionMemberEntitiyCard = (ActionMemberEntitiyCard) JSON.parseObject(socketData.getData(), ActionMemberEntitiyCard.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                if (BrilezoController.getController(MemberInformationController.class) != null) {
                    ((MemberInformationController) BrilezoController.getController(MemberInformationController.class)).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });
    }


    //充值/支付查询用户接口
    @BrilezoReadLogic(3010)
    public void memberExactQuery(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        final ActionQueryMemberExactly actionQueryMemberExactly = (ActionQueryMemberExactly) JSON.parseObject(socketData.getData(), ActionQueryMemberExactly.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Every screen that is showing gets the first member of the list, so one
                // exact-query reply can fill the wallet, merge, lookup, checkout and scan dialogs
                // at once. Each screen is checked on its own, so none of them excludes the others.
                if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                    //在钱包支付界面
                    if (BrilezoController.getController(WalletsPayController.class) != null && ((WalletsPayController) BrilezoController.getController(WalletsPayController.class)).getBrilezoDialog().isShowing()) {
                        ((WalletsPayController) BrilezoController.getController(WalletsPayController.class)).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }
                    //在会员合并界面
                    if (BrilezoController.getController(MergeMemberController.class) != null && ((MergeMemberController) BrilezoController.getController(MergeMemberController.class)).getBrilezoDialog().isShowing()) {
                        ((MergeMemberController) BrilezoController.getController(MergeMemberController.class)).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }
                    //查询会员信息界面
                    if (BrilezoController.getController(FindMemberInfoController.class) != null && ((FindMemberInfoController) BrilezoController.getController(FindMemberInfoController.class)).getBrilezoDialog().isShowing()) {
                        ((FindMemberInfoController) BrilezoController.getController(FindMemberInfoController.class)).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }

                    //在结账界面
                    if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController) {
                        // When the scan-code member pay dialog is open, the checkout screen is
                        // told not to treat this lookup as its own member selection, by passing
                        // false; otherwise it passes true. The scan dialog then handles the same
                        // member below.
                        boolean b = BrilezoController.getController(ScanCodeMemberPayController.class) != null
                                && ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing();
                        ((CheckoutController) BrilezoController.getController(CheckoutController.class)).initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                    }

                    //在扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                        ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                    }


                } else {

                    // An empty or null member list counts as "card does not exist". The toast
                    // always shows, and any open scan-code pay dialog is told the scan failed.
                    CateDialogHelper.getInstance().showToastDialog(cApp.getResourceBundle().getString("dialog_member_card_inexistence"), 1);

                    //扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                        ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeFail();
                    }

                    //会员扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                        ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeFail();
                    }

                }
            }
        });


    }

}
