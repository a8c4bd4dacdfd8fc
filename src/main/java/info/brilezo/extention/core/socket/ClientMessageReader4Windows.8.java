package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dual_panel.DualMainPaneController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.controller.member.MemberWalletTopUpController;
import info.brilezo.extention.controller.setting.PrinterSettingController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionEatinFirstReCheckout;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.ActionOrderDetailOperate;
import info.brilezo.extention.model.data.ActionQueue;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.SyncCoupon;
import info.brilezo.extention.model.data.SyncCreditRecord;
import info.brilezo.extention.model.data.SyncCreditUser;
import info.brilezo.extention.model.data.SyncDictReason;
import info.brilezo.extention.model.data.SyncEatSubbranchCashRegisterSetting;
import info.brilezo.extention.model.data.SyncMarketDiscount;
import info.brilezo.extention.model.data.SyncMemberLevelData;
import info.brilezo.extention.model.data.SyncPayModel;
import info.brilezo.extention.model.data.SyncPrintTemplateData;
import info.brilezo.extention.model.data.SyncPrinterDeviceData;
import info.brilezo.extention.model.data.SyncProductPrice;
import info.brilezo.extention.model.data.SyncRechargeSetting;
import info.brilezo.extention.model.data.SyncStaffAccountData;
import info.brilezo.extention.model.data.SyncSubbranchSettingData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.PrinterTemplateData;
import info.brilezo.extention.model.table.ProductPriceData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchSettingData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/*
 * Message handlers that apply incoming synchronisation and action messages
 * from the server to the local caches and the open screens, along with the
 * error hooks for the socket reader.
 */
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {
    /**
     * Both fields are read by every handler but never assigned here, so they must be set before
     * the first message is dispatched or each handler throws a NullPointerException.
     */
    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;

    @BrilezoReadLogic(24017)
    public void syncEatSubbranchCashRegisterSetting(BrilezoClientWorker worker , BrilezoSocketData<String> socketData) {
        SyncEatSubbranchCashRegisterSetting syncSetting = JSON.parseObject(socketData.getData(), SyncEatSubbranchCashRegisterSetting.class);
        HashMap<Long , EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHsahMap = cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap();
        EatSubbranchCashRegisterSettingData data;
        // Entries with isDelete equal to TRUE are removed by id and all others are inserted or
        // replaced, so the last entry for a given id in one message wins; null entries are
        // skipped.
        for (int i = 0; i < syncSetting.getDataArrayList().size(); i++) {
            data = syncSetting.getDataArrayList().get(i);
            if (data != null) {
                if (data.getIsDelete() == CateTableData.TRUE) {
                    eatSubbranchCashRegisterSettingHsahMap.remove(data.getId());
                } else {
                    eatSubbranchCashRegisterSettingHsahMap.put(data.getId(), data);
                }
            }
        }
        cateSerializableManager.setEatSubbranchCashRegisterSettingHashMap(eatSubbranchCashRegisterSettingHsahMap);
        try {
            // The list is rebuilt from the merged map, so it holds every cached setting, not only
            // the ones in this message.
            ArrayList<EatSubbranchCashRegisterSettingData> singleServerSettingDatas = cApp.getRestaurantWorker().changeHashMaP2ArrayList(cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap());
            // A null latch means there is nothing to wait for, and the dual screen is refreshed at
            // once.
            CountDownLatch countDown = cateSerializableManager.createEatSubbranchCashRegisterSettingData(singleServerSettingDatas);
            if(countDown != null) {
                // wait until the settings have been stored before refreshing the dual screen
                countDown.await();
            }
            // initDual touches JavaFX nodes, so it is queued on the FX thread and only runs after
            // the await above has returned.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The controller is looked up again on the FX thread because the screen may
                    // have closed between queuing and running.
                    if(BrilezoController.getController(DualMainPaneController.class) != null) {
                        ((DualMainPaneController)BrilezoController.getController(DualMainPaneController.class)).initDual();
                    }
                }
            });
        } catch (InterruptedException e) {
            // On interrupt the refresh is skipped and the interrupt flag is not restored, but the
            // merged map has already been stored.
            e.printStackTrace();
        }
    }

    @BrilezoReadLogic(24020)
    public void syncMemberLevelPc(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncMemberLevelData syncMemberLevelData = JSON.parseObject(socketData.getData(), SyncMemberLevelData.class);
        HashMap<Long, MemberLevelData> memberLevelDataHashMap = cateSerializableManager.getMemberLevelDataHashMap();
        MemberLevelData memberLevelData;
        for (int i = 0; i < syncMemberLevelData.getDataArrayList().size(); i++) {
            memberLevelData = syncMemberLevelData.getDataArrayList().get(i);
            if (memberLevelData != null) {
                if (memberLevelData.getIsDelete() == CateTableData.TRUE) {
                    memberLevelDataHashMap.remove(memberLevelData.getId());
                } else {
                    memberLevelDataHashMap.put(memberLevelData.getId(), memberLevelData);
                }
            }
        }
        cateSerializableManager.setMemberLevelDataHashMap(memberLevelDataHashMap);
        // The member level list is only flagged for refresh when the member screen is open, so a
        // closed screen does not mark stale data.
        if(BrilezoController.getController(MainMemberManageController.class) != null) {
            cateSerializableManager.setNeedRefreshMemberLevel(true);
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2143)
    public void syncRecheckTrade(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        ActionReCheck actionReCheck = JSON.parseObject(socketData.getData(), ActionReCheck.class);
        // A failed recheck leaves the cached trade untouched. On success the detail list is
        // attached to the trade before it is cached, so readers never see the trade without
        // details.
        if(actionReCheck.isSuccess()) {
            actionReCheck.getOrderTradeData().setTradeDetailList(actionReCheck.getOrderTradeDetailDataArrayList());
            cateSerializableManager.getOrderTradeDataHashMap().put(actionReCheck.getTradeId(), actionReCheck.getOrderTradeData());
        }
    }

    @BrilezoReadLogic(2217)
    public void syncWorkRecordPC(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // The incoming data is ignored. This only asks the server for the work record id, which
        // comes back under action 24026.
        worker.writeJsonData(new BrilezoSocketData<>().setAction(24026));
    }

    @BrilezoReadLogic(24026)
    public void syncWorkRecordId(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // The payload is parsed twice, and the id is stored only when the data is present and
        // holds a workRecordId key, so a missing key keeps the previous id.
        if(socketData.getData() != null && JSONObject.parseObject(socketData.getData()).get("workRecordId") != null) {
            cateSerializableManager.setCurWorkRecordId(JSONObject.parseObject(socketData.getData()).get("workRecordId").toString());
        }
    }

    @BrilezoReadLogic(24011)
    public void eatinFirstReCheckout(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        ActionEatinFirstReCheckout actionEatinFirstReCheckout = JSON.parseObject(socketData.getData() , ActionEatinFirstReCheckout.class);
        // The second argument to showToastDialogInRunnable differs between handlers, 2 here and 1
        // or 3 elsewhere, and is passed through unchanged.
        cApp.showToastDialogInRunnable(actionEatinFirstReCheckout.getMessage(), 2);
    }

    @BrilezoReadLogic(2231)
    public void syncPayModel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncPayModel syncPayModel = JSON.parseObject(socketData.getData(), SyncPayModel.class);
        HashMap<Long, PayModelData> payModelHashMap = cateSerializableManager.getPayModelDataHashMap();
        PayModelData data;
        // Unlike the other sync handlers, this loop has no null check, so a null entry in the list
        // stops the merge with an exception. The map is changed in place and is not set back.
        for (int i = 0; i < syncPayModel.getDataArrayList().size(); i++) {
            data = syncPayModel.getDataArrayList().get(i);
            if (data.getIsDelete() == CateTableData.TRUE) {
                payModelHashMap.remove(data.getId());
            } else {
                payModelHashMap.put(data.getId(), data);
            }
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The payment list is refreshed only when checkout is the root screen, not merely
                // when it has been created.
                if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController){
                    ((CheckoutController)BrilezoController.getController(CheckoutController.class)).setPayment();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2232)
    public void syncReason(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncDictReason syncDictReason = JSON.parseObject(socketData.getData(), SyncDictReason.class);
        // The reasons are kept as a list, so they are turned into a map keyed by id for the merge
        // and then stored again as a whole.
        HashMap<Long, DictReasonData> dictReasonHsahMap = cApp.getRestaurantWorker().changeArrayList2HashMap(cateSerializableManager.getDictReasonDatas());
        DictReasonData data;
        for (int i = 0; i < syncDictReason.getDataArrayList().size(); i++) {
            data = syncDictReason.getDataArrayList().get(i);
            if (data.getIsDelete() == CateTableData.TRUE) {
                dictReasonHsahMap.remove(data.getId());
            } else {
                dictReasonHsahMap.put(data.getId(), data);
            }
        }
        cateSerializableManager.setDictReasonDataHashList(dictReasonHsahMap);
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2233)
    public void syncProductPrice(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncProductPrice syncProductPrice = JSON.parseObject(socketData.getData(), SyncProductPrice.class);
        HashMap<Long, ProductPriceData> productPriceHsahMap = cateSerializableManager.getProductPriceHashMap();
        ProductPriceData productPriceData;
        for (int i = 0; i < syncProductPrice.getDataArrayList().size(); i++) {
            productPriceData = syncProductPrice.getDataArrayList().get(i);
            if (productPriceData != null) {
                if (productPriceData.getIsDelete() == CateTableData.TRUE) {
                    productPriceHsahMap.remove(productPriceData.getId());
                } else {
                    productPriceHsahMap.put(productPriceData.getId(), productPriceData);
                }
            }
        }
        cateSerializableManager.setProductPriceHashMap(productPriceHsahMap);
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2238)
    public void syncRechargeSetting(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncRechargeSetting syncRechargeSetting = JSON.parseObject(socketData.getData(), SyncRechargeSetting.class);
        // The recharge settings map is changed in place with no setter call afterwards, so the
        // stored map must be the live instance for the change to persist.
        HashMap<Long, MemberRechargeSettingData> memberRechargeSettingDatas = cateSerializableManager.getMemberRechargeSettingDataHashMap();
        MemberRechargeSettingData data;
        for (int i = 0; i < syncRechargeSetting.getDataArrayList().size(); i++) {
            data = syncRechargeSetting.getDataArrayList().get(i);
            if (data != null) {
                if (data.getIsDelete() == CateTableData.TRUE) {
                    memberRechargeSettingDatas.remove(data.getId());
                } else {
                    memberRechargeSettingDatas.put(data.getId(), data);
                }
            }
        }
        cApp.syncCurrentControl();
        // The top-up screen reloads its recharge types only if it exists when the message arrives,
        // and the reload runs on the FX thread.
        if(BrilezoController.getController(MemberWalletTopUpController.class) != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    ((MemberWalletTopUpController)BrilezoController.getController(MemberWalletTopUpController.class)).initTypeData();
                }
            });
        }
    }

    @BrilezoReadLogic(2234)
    public void syncMarketDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncMarketDiscount syncMarketDiscount = JSON.parseObject(socketData.getData(), SyncMarketDiscount.class);
        HashMap<Long, MarketDiscountData> marketDiscountHsahMap = cateSerializableManager.getMarketDiscountHashMap();
        MarketDiscountData marketDiscountData;
        for (int i = 0; i < syncMarketDiscount.getDataArrayList().size(); i++) {
            marketDiscountData = syncMarketDiscount.getDataArrayList().get(i);
            if (marketDiscountData != null) {
                if (marketDiscountData.getIsDelete() == CateTableData.TRUE) {
                    marketDiscountHsahMap.remove(marketDiscountData.getId());
                } else {
                    marketDiscountHsahMap.put(marketDiscountData.getId(), marketDiscountData);
                }
            }
        }
        cateSerializableManager.setMarketDiscountHashMap(marketDiscountHsahMap);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController){
                    ((CheckoutController)BrilezoController.getController(CheckoutController.class)).initMarketDiscount();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2239)
    public void syncCreditUser(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncCreditUser syncCreditUser = JSON.parseObject(socketData.getData(), SyncCreditUser.class);
        if(syncCreditUser.getDataArrayList() != null) {
            for(CreditUserData data : syncCreditUser.getDataArrayList()) {
                if(data != null) {
                    // The entry is put first and then removed if deleted, so a deleted record
                    // never stays in the cache, even when it was not cached before.
                    cateSerializableManager.getCreditUserDataHashMap().put(data.getId(), data);
                    if (data.getIsDelete() == CateTableData.TRUE) {
                        cateSerializableManager.getCreditUserDataHashMap().remove(data.getId());
                    }
                }
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2240)
    public void syncCreditRecord(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncCreditRecord syncCreditRecord = JSON.parseObject(socketData.getData(), SyncCreditRecord.class);
        HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = cateSerializableManager.getCreditRecordDataHashMap();
        if(syncCreditRecord.getDataArrayList() != null) {
            for(CreditRecordData data : syncCreditRecord.getDataArrayList()) {
                if(data != null) {
                    // Records are grouped per credit user. A deleted record for a user with no
                    // list is dropped instead of creating an empty list.
                    if(creditRecordDataHashMap.get(data.getCreditUserId()) == null) {
                        if(data.getIsDelete() == CateTableData.FALSE) {
                            ArrayList<CreditRecordData> creditRecordDatas = new ArrayList<>();
                            creditRecordDatas.add(data);
                            creditRecordDataHashMap.put(data.getCreditUserId(), creditRecordDatas);
                        }
                    } else {
                        // The user's list is keyed by record id to merge the change, then refilled
                        // in place so other holders of the same list see the update. The order in
                        // the list follows the map's iteration, not arrival.
                        HashMap<Long, CreditRecordData> creditRecordListHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(creditRecordDataHashMap.get(data.getCreditUserId()));
                        creditRecordListHashMap.put(data.getId(), data);
                        if(data.getIsDelete() == CateTableData.TRUE) {
                            creditRecordListHashMap.remove(data.getId());
                        }
                        creditRecordDataHashMap.get(data.getCreditUserId()).clear();
                        creditRecordDataHashMap.get(data.getCreditUserId()).addAll(cApp.getRestaurantWorker().changeHashMaP2ArrayList(creditRecordListHashMap));
                    }
                }
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2244)
    public void syncCoupon(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncCoupon syncCoupon = JSON.parseObject(socketData.getData(), SyncCoupon.class);
        HashMap<Long, CouponData> couponMap = cateSerializableManager.getCouponDataMap();
        if(syncCoupon.getDataArrayList() != null) {
            for(CouponData data : syncCoupon.getDataArrayList()) {
                if(data != null) {
                    // The entry is put and then removed if deleted, so deleted coupons end up
                    // absent whether or not they were cached.
                    couponMap.put(data.getId(), data);
                    if (data.getIsDelete() == CateTableData.TRUE) {
                        couponMap.remove(data.getId());
                    }
                }
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2224)
    public void syncStaffAccountData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncStaffAccountData syncData = JSON.parseObject(socketData.getData(), SyncStaffAccountData.class);
        for(StaffAccountData data : syncData.getDataArrayList()) {
            if(data.getIsDelete() == CateTableData.TRUE) {
                // Staff accounts are keyed by account name, but the signed-in account is matched
                // by id.
                cateSerializableManager.getAllStaffAccountHashMap().remove(data.getAccount());
                // When the signed-in account is deleted, the user is told to sign in again and the
                // stored login message is resent as action 4, if both the worker and the stored
                // login are present.
                if(cateSerializableManager.getStaffAccount() != null && cateSerializableManager.getStaffAccount().getId() == data.getId()){
                    cApp.showToastDialogInRunnable("当前登录账号已被删除，请重新登录！", 3);
                    ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
                    if(worker != null && actionMessageLogin != null) {
                        worker.writeJsonData(new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)
                                .setAction(4));
                    }
                }
            } else {
                cateSerializableManager.getAllStaffAccountHashMap().put(data.getAccount(), data);
                // The signed-in account object is replaced so later reads see the updated data.
                if(cateSerializableManager.getStaffAccount() != null && cateSerializableManager.getStaffAccount().getId() == data.getId()){
                    cateSerializableManager.setStaffAccount(data);
                }
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2227)
    public void syncSubbeanchSettingInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncSubbranchSettingData syncData = JSON.parseObject(socketData.getData(), SyncSubbranchSettingData.class);
        for(SubbranchSettingData data : syncData.getDataArrayList()) {
            // Only the entry whose id matches the current branch setting is applied. This needs
            // getSubbranchSettingData to be non-null, and a message with other ids changes
            // nothing.
            if (data.getId() == cateSerializableManager.getSubbranchSettingData().getId()) {
                cateSerializableManager.setSubbranchSettingData(data);
            }
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // Prices are recalculated only when checkout is the root screen, because branch
                // settings can change pricing.
                if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController){
                    ((CheckoutController)BrilezoController.getController(CheckoutController.class)).aboutPrice();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2236)
    public void syncPrintTemplate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncPrintTemplateData syncData = JSON.parseObject(socketData.getData(), SyncPrintTemplateData.class);
        for(PrinterTemplateData data : syncData.getDataArrayList()) {
            if(data != null) {
                // Templates are keyed by type name, not id, so a later template with the same type
                // name replaces the earlier one. A value of 0 means the template is kept.
                if(data.getIsDelete() == 0) {
                    cateSerializableManager.getPrinterTemplateDataHsahMap().put(data.getTypeName(), data);
                } else {
                    if(cateSerializableManager.getPrinterTemplateDataHsahMap().containsKey(data.getTypeName())) {
                        cateSerializableManager.getPrinterTemplateDataHsahMap().remove(data.getTypeName());
                    }
                }
            }
        }
    }

    @BrilezoReadLogic(2228)
    public void syncPrinterDevice(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncPrinterDeviceData syncData = JSON.parseObject(socketData.getData(), SyncPrinterDeviceData.class);
        for(PrinterDeviceData data : syncData.getDataArrayList()) {
            if(data != null) {
                if(data.getIsDelete() == 0) {
                    // Only devices with inType 1 are cached. A changed device of another type is
                    // neither added nor removed.
                    if(data.getInType() == 1) {
                        cateSerializableManager.getPrinterDeviceMap().put(data.getId(), data);
                    }
                } else {
                    if(cateSerializableManager.getPrinterDeviceMap().containsKey(data.getId())) {
                        cateSerializableManager.getPrinterDeviceMap().remove(data.getId());
                    }
                }
            }
        }
        // The printer screen is only flagged here and not redrawn, and the flag is set on the
        // socket thread.
        if(BrilezoController.getController(PrinterSettingController.class) != null) {
            ((PrinterSettingController)BrilezoController.getController(PrinterSettingController.class)).setFlag(true);
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(24012)
    public void orderDetailOprate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        ActionOrderDetailOperate actionOrderDetailOperate = JSON.parseObject(socketData.getData() , ActionOrderDetailOperate.class);
        cApp.showToastDialogInRunnable(actionOrderDetailOperate.getMessage(), 1);
    }

    @BrilezoReadLogic(2140)
    public void actionQueue(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        ActionQueue actionQueue = JSON.parseObject(socketData.getData() , ActionQueue.class);
        // Action 1 calls the queue number using its prefix and its code as a string; any other
        // action only shows the message.
        if(actionQueue.getAction() == 1) {
            cApp.getRestaurantWorker().callNumber(actionQueue.getQueueOrderData().getCodePrefix(), String.valueOf(actionQueue.getQueueOrderData().getCode()));
        } else {
            cApp.showToastDialogInRunnable(actionQueue.getMessage(), 1);
        }
    }

    /**
     * Exceptions thrown inside a handler are swallowed here without logging.
     */
    @Override
    protected void doWithActionException(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData, Exception e) {

    }

    /**
     * JSON that fails to parse is ignored without logging.
     */
    @Override
    protected void doWithJsonException(BrilezoClientWorker brilezoClientWorker, String jsonString) {

    }

    @Override
    protected void doWithCoreException(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData, Exception e) {
        e.printStackTrace();
    }
}
