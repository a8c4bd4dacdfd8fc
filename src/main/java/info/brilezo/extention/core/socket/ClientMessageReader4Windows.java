/*
 * Receives JSON messages from the cash-register server over a socket and routes each one to the
 * method whose BrilezoReadLogic number matches its action code. Some handlers form a login chain.
 * Each link stores its reply in the shared CateSerializableManager and writes the request for the
 * next link: branch, staff, login, floors, coupons, reasons, tables, products, orders, trades,
 * queue, marketing, printers, prices, discounts, credit, cash-register settings, work record id
 * and finally the fast-model reply that opens the main pane. Paged replies are sent back as the
 * next request until isMore is false, and isFistData resets the target map. The remaining handlers
 * apply pushed sync records or results of user actions to the same caches, then resync or refresh
 * whichever controllers are loaded.
 */
package info.brilezo.extention.core.socket;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderController;
import info.brilezo.extention.controller.dialog.FindDebtorController;
import info.brilezo.extention.controller.dialog.FindMemberInfoController;
import info.brilezo.extention.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.extention.controller.dialog.MemberTopUpResult;
import info.brilezo.extention.controller.dialog.MergeMemberController;
import info.brilezo.extention.controller.dialog.OffDutyConfirmController;
import info.brilezo.extention.controller.dialog.OnDutySettingController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.extention.controller.dialog.TakeoutMoreOrderController;
import info.brilezo.extention.controller.dialog.TakeselfFoundTheOrderController;
import info.brilezo.extention.controller.dialog.TakeselfScanFoundOrderController;
import info.brilezo.extention.controller.dialog.WalletsPayController;
import info.brilezo.extention.controller.dual_panel.DualMainPaneController;
import info.brilezo.extention.controller.lineup.LineupStatisticalController;
import info.brilezo.extention.controller.main.MainEatInFirstNewController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.controller.main.MainMemberManageController;
import info.brilezo.extention.controller.main.MainOffDutyController;
import info.brilezo.extention.controller.main.MainTakeSelfController;
import info.brilezo.extention.controller.main.MainTakeoutController;
import info.brilezo.extention.controller.main.child.BusinessController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.main.child.TakeselfFastFoundOrderController;
import info.brilezo.extention.controller.main.child.TakeselfOrderDetailsController;
import info.brilezo.extention.controller.member.MemberConsumptionDetailController;
import info.brilezo.extention.controller.member.MemberInformationController;
import info.brilezo.extention.controller.member.MemberWalletTopUpController;
import info.brilezo.extention.controller.order.OrderEatFirstController;
import info.brilezo.extention.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.controller.setting.PrinterSettingController;
import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionAddCreditRecord;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionCreditCash;
import info.brilezo.extention.model.data.ActionCreditUser;
import info.brilezo.extention.model.data.ActionEatinFirstReCheckout;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionGetCoupons;
import info.brilezo.extention.model.data.ActionGetDutyData;
import info.brilezo.extention.model.data.ActionGetFastModel;
import info.brilezo.extention.model.data.ActionGetFastOrderDetail;
import info.brilezo.extention.model.data.ActionGetMemberByBarcode;
import info.brilezo.extention.model.data.ActionGetOrderCount;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.ActionGetPrintTemplate;
import info.brilezo.extention.model.data.ActionGetQueueOrder;
import info.brilezo.extention.model.data.ActionGetRecheckoutTradeData;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.data.ActionMemberEntitiyCard;
import info.brilezo.extention.model.data.ActionMemberPayCancel;
import info.brilezo.extention.model.data.ActionMemberRecharge;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.ActionOnOrOffDuty;
import info.brilezo.extention.model.data.ActionOpenTable;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionOrderChangeTable;
import info.brilezo.extention.model.data.ActionOrderDetailOperate;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.ActionPreCheckout;
import info.brilezo.extention.model.data.ActionPrintOrder;
import info.brilezo.extention.model.data.ActionQueryMemberComsume;
import info.brilezo.extention.model.data.ActionQueryMemberExactly;
import info.brilezo.extention.model.data.ActionQueryMemberTimely;
import info.brilezo.extention.model.data.ActionQueryOrderRes;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionQueryWalletRecordTimely;
import info.brilezo.extention.model.data.ActionQueue;
import info.brilezo.extention.model.data.ActionReCheck;
import info.brilezo.extention.model.data.ActionRemind;
import info.brilezo.extention.model.data.ActionShiftProduct;
import info.brilezo.extention.model.data.ActionTableOperation;
import info.brilezo.extention.model.data.ActionTakeoutOrderDish;
import info.brilezo.extention.model.data.ActionVerifyCard;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.GetProductData;
import info.brilezo.extention.model.data.GetProductPriceData;
import info.brilezo.extention.model.data.GetTableData;
import info.brilezo.extention.model.data.LoadOrderData;
import info.brilezo.extention.model.data.LoadOrderTradeData;
import info.brilezo.extention.model.data.LoadTakeSelfOrderData;
import info.brilezo.extention.model.data.MemberPayData;
import info.brilezo.extention.model.data.SocketDetailData;
import info.brilezo.extention.model.data.SyncCoupon;
import info.brilezo.extention.model.data.SyncCreditRecord;
import info.brilezo.extention.model.data.SyncCreditUser;
import info.brilezo.extention.model.data.SyncDictReason;
import info.brilezo.extention.model.data.SyncEatSubbranchCashRegisterSetting;
import info.brilezo.extention.model.data.SyncFloor;
import info.brilezo.extention.model.data.SyncMarketDiscount;
import info.brilezo.extention.model.data.SyncMemberLevelData;
import info.brilezo.extention.model.data.SyncNoticeData;
import info.brilezo.extention.model.data.SyncOrderInfoData;
import info.brilezo.extention.model.data.SyncOrderTradeData;
import info.brilezo.extention.model.data.SyncOrderTradeDetailData;
import info.brilezo.extention.model.data.SyncPayModel;
import info.brilezo.extention.model.data.SyncPrintTemplateData;
import info.brilezo.extention.model.data.SyncPrinterDeviceData;
import info.brilezo.extention.model.data.SyncProductCategoryData;
import info.brilezo.extention.model.data.SyncProductData;
import info.brilezo.extention.model.data.SyncProductMethodData;
import info.brilezo.extention.model.data.SyncProductPrice;
import info.brilezo.extention.model.data.SyncQueueOrder;
import info.brilezo.extention.model.data.SyncRechargeSetting;
import info.brilezo.extention.model.data.SyncStaffAccountData;
import info.brilezo.extention.model.data.SyncSubbranchSettingData;
import info.brilezo.extention.model.data.SyncTableData;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.model.table.BuyerAccountData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MarketLuckyDrawActivityData;
import info.brilezo.extention.model.table.MarketLuckyDrawProductData;
import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.extention.model.table.MarketSecondKillActivityData;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.NotifyData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.PrinterTemplateData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPriceData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchSettingData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;


// Handles socket messages received by the Windows client; each handler stores the received
// data and requests the next step of the data sync.
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {

    /**
     * Named action codes used both as BrilezoReadLogic keys and as outgoing actions. The other
     * handlers below use literal numbers. A reconnect writes ACTION_MESSAGE_LOGIN, and the
     * server's answer returns under the same code to login. A deleted current account sends
     * ACTION_MESSAGE_LOGOUT, whose reply reaches logOut.
     */
    public static final int ACTION_SOCKET_END = -1;
    public static final int ACTION_HEART_SERVER2CLIENT = 1;     // Server to Client
    public static final int ACTION_HEART_CLIENT2SERVER = 2;     // Client to Server
    public static final int ACTION_MESSAGE_LOGIN = 3;           // 登录验证
    public static final int ACTION_MESSAGE_LOGOUT = 4;           // 退出登录
    public static final int ACTION_FILE_LOGIN = 5;
    public static final int ACTION_FILE_LOGOUT = 6;
    public static final int ACTION_FILE_FROM_SERVER = 7;
    public static final int ACTION_FILE_FROM_CLIENT = 8;

    /**
     * Application singleton fetched once in the constructor. Handlers use it for dialogs and
     * toasts, root panes, the printer manager and the restaurant worker, whose
     * changeArrayList2HashMap keys every downloaded list by record id.
     */
    private CateAppManager cApp;
    /**
     * Shared cache that every handler reads and writes. The login chain fills it in a fixed order,
     * and later steps rely on earlier ones. For example, getProduct looks up categories stored by
     * getCategory, and getTable places tables on floors stored by getFloor.
     */
    private CateSerializableManager cateSerializableManager;
    /**
     * Bundle for the localized labels passed to the open-table confirmation dialog. It is taken
     * from cApp when the reader is built.
     */
    private ResourceBundle rb;
    /**
     * Most recently constructed reader. getInstance returns null until the constructor has run,
     * and returns the newest reader if more than one is built.
     */
    private static ClientMessageReader4Windows instance = null;

    /**
     * Publishes itself as the static instance before fetching the managers. CateAppManager must
     * already provide its resource bundle at this point, because rb is read here once and never
     * refreshed.
     */
    public ClientMessageReader4Windows() {
        instance = this;
        this.cApp = CateAppManager.getInstance();
        this.cateSerializableManager = CateSerializableManager.getInstance();
        this.rb = cApp.getResourceBundle();
    }

    /**
     * Static access for code that holds no reference to the reader. The null and replacement rules
     * are those of the instance field.
     */
    public static ClientMessageReader4Windows getInstance(){
        return instance;
    }

    /**
     * Pass-through override. Any code added before the super call would run for every raw string
     * the worker hands to this reader, whatever action it turns out to carry.
     */
    @Override
    public void doWithString(BrilezoClientWorker worker, String data) {
        super.doWithString(worker, data);
    }

    /**
     * Pass-through override as well. Code placed before the super call would see every parsed
     * message before the base class handles it.
     */
    @Override
    protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        super.doWithJson(worker, socketData);
    }

    /**
     * First link of the login chain. It stores the branch, initializes the local table manager,
     * persists the branch id to two config files, and asks for the branch settings with action
     * 1003.
     */
    @BrilezoReadLogic(1001)
    public void getSubbranch(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        // The payload is one JSON object, and fastjson maps it directly onto SubbranchData. An
        // empty payload would leave subbranchData null, and getId below would then throw.
        SubbranchData subbranchData = JSONObject.parseObject(socketData.getData(),SubbranchData.class);
        cateSerializableManager.setSubbranchData(subbranchData);
        // the local tables number new rows on from the stored ones, under the branch's id head
        cApp.getCateTableManager().initialize();
        // The same id is written twice, under cur_subbranch_key in the user config and under
        // subbranchId in the launcher config. Each file is saved immediately after its value is
        // set.
        CateXmlConfig.getUserConfig().setValue("cur_subbranch_key",String.valueOf(subbranchData.getId()));
        CateXmlConfig.getUserConfig().saveConfig();
        CateXmlConfig.getLauncher().setValue("subbranchId",String.valueOf(subbranchData.getId()));
        CateXmlConfig.getLauncher().saveConfig();

        // A request with only an action and no data. The reply is handled by getSubbranchSetting.
        worker.writeJsonData(new BrilezoSocketData().setAction(1003));
    }

    /**
     * Stores the branch settings. Later handlers branch on getOnlineMethod from these settings:
     * getOrderTradeData, cash, wxPay, syncTable and others. Then the staff list is requested with
     * 1006.
     */
    @BrilezoReadLogic(1003)
    public void getSubbranchSetting(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        SubbranchSettingData subbranchSettingData = JSONObject.parseObject(socketData.getData(),SubbranchSettingData.class);
        cateSerializableManager.setSubbranchSettingData(subbranchSettingData);

        worker.writeJsonData(new BrilezoSocketData().setAction(1006));
    }

    /**
     * Rebuilds the staff map from the full list. After that, a reconnect resends the saved login
     * and returns, while a fresh start shows the login screen and, if present, resets the
     * dual-panel scene.
     */
    @BrilezoReadLogic(1006)
    public void getAllStaff(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<StaffAccountData> staffAccountDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<StaffAccountData>>(){});
        // The map is keyed by getAccount, not by id. Two entries with the same account leave only
        // the later one, and syncStaffAccountData also removes and replaces entries by account.
        HashMap<String,StaffAccountData> staffAccountDataHashMap = new HashMap<>();
        for (StaffAccountData staffAccountData : staffAccountDataArrayList){
            staffAccountDataHashMap.put(staffAccountData.getAccount(),staffAccountData);
        }
        cateSerializableManager.setAllStaffAccountHashMap(staffAccountDataHashMap);

        // Any progress dialog left from connecting is closed before either path opens its own
        // dialog or screen.
        cApp.closeMessageDialog();
        if(cateSerializableManager.isReconnect()){//断线重连
            cApp.showMessageDialog("正在同步数据");
            // A reconnect reuses the login object saved from the last login reply. Its logined
            // flag is cleared before it is sent as action 3. The reply then goes through login,
            // which with isOnlyLogin false restarts the chain at 2002.
            ActionMessageLogin reconnectLogin = cateSerializableManager.getActionMessageLogin();
            // With no saved login nothing is sent, but the method still returns here, so the login
            // screen below is not built on this path.
            if(reconnectLogin != null){
                reconnectLogin.setLogined(false);
                worker.writeJsonData(new BrilezoSocketData().setAction(ACTION_MESSAGE_LOGIN).setData(reconnectLogin));
            }
            return;
        }
        // Root panes may only change on the JavaFX thread, so the login screen and the dual-panel
        // pane are built inside runLater. The dual-panel pane is built only when a scene manager
        // is registered under dual_panel_state.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.initRootPaneByFxmlName(LoginController.PANE_NAME);
                if(cApp.getStateManager().findSceneManager("dual_panel_state")!= null){
                    cApp.getStateManager().findSceneManager("dual_panel_state").getCurrentRootManager().initRootPaneByFxmlName("dual_panel/dual_main_pane");
                }
            }
        });
    }

    /**
     * Reply to action 3. With isOnlyLogin set, it only closes the dialog and ends the reconnect
     * state, and no data is reloaded. Otherwise the reply is stored, and a successful login starts
     * the data chain at 2002 (floors).
     */
    @BrilezoReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(),ActionMessageLogin.class);
        // This path keeps every cache as it is and requests nothing further. The saved login
        // object is also left unchanged.
        if(cateSerializableManager.isOnlyLogin()){
            cApp.closeMessageDialog();
            cateSerializableManager.setReconnect(false);
        }else{
            // The reply is stored whatever its outcome, so a failed attempt replaces the previous
            // login object. logOut, getAllStaff and syncStaffAccountData all read this stored
            // object later.
            cateSerializableManager.setActionMessageLogin(actionMessageLogin);
            if(actionMessageLogin.isLogined()){//登录成功
                cApp.closeMessageDialog();
                cApp.showMessageDialog("正在同步数据");
                worker.writeJsonData(new BrilezoSocketData().setAction(2002));
            }else{
                cApp.closeMessageDialog();
                // The failure text comes from the server reply. No retry is attempted, and the
                // user stays on the current screen.
                cApp.showToastDialogInRunnable(actionMessageLogin.getMessage(),1);
            }
        }
    }

    /**
     * Server notice that this terminal must close. When the carried logined flag is false, a toast
     * is shown and cApp.exit runs 5000 ms later on a Timer thread. A true flag does nothing.
     */
    @BrilezoReadLogic(2122)
    public void exitSystem(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ActionMessageLogin actionMessageExit = JSONObject.parseObject(socketData.getData(),ActionMessageLogin.class);
        if(!actionMessageExit.isLogined()){
            cApp.showToastDialogInRunnable("主收银系统已经交班或关闭系统,当前收银系统将在 5 秒后关闭！",5);
            // java.util.Timer owns a background thread. The task cancels its own timer after
            // calling exit, so the timer thread does not stay alive if exit returns.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    cApp.exit();
                    timer.cancel();
                }
            },5000);
        }
    }

    /**
     * Card-login reply (action 9). It behaves like the non-only-login branch of login without the
     * isOnlyLogin check: the reply is stored, and a success starts the chain at 2002.
     */
    @BrilezoReadLogic(9)
    public void cardLogin(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(),ActionMessageLogin.class);

        cateSerializableManager.setActionMessageLogin(actionMessageLogin);
        if(actionMessageLogin.isLogined()){//登录成功
            cApp.closeMessageDialog();
            cApp.showMessageDialog("正在同步数据");
            worker.writeJsonData(new BrilezoSocketData().setAction(2002));
        }else{
            cApp.closeMessageDialog();
            cApp.showToastDialogInRunnable(actionMessageLogin.getMessage(),1);
        }
    }

    /**
     * Keys the floors by id and mirrors them into the shared floor list. Tables are not known yet;
     * getTable attaches them to these floor objects afterwards.
     */
    @BrilezoReadLogic(2002)
    public void getFloor(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<SubbranchFloorData> floorDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<SubbranchFloorData>>(){});
        HashMap<Long,SubbranchFloorData> subbranchFloorHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(floorDataArrayList);
        cateSerializableManager.setSubbranchFloorDataMap(subbranchFloorHashMap);
        // The list is cleared and refilled in place rather than replaced, so anything that holds
        // the list object sees the new floors, and a repeated sync does not duplicate them.
        cateSerializableManager.getFloorDataArrayList().clear();
        cateSerializableManager.getFloorDataArrayList().addAll(subbranchFloorHashMap.values());

        worker.writeJsonData(new BrilezoSocketData().setAction(24028));
    }

    /**
     * Replaces the coupon map contents in place (clear, then putAll) instead of swapping the map
     * object, then asks for the reason dictionary with 2001.
     */
    @BrilezoReadLogic(24028)
    public void getPaperCoupons(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<CouponData> dataList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<CouponData>>(){});
        cateSerializableManager.getCouponDataMap().clear();
        HashMap<Long,CouponData> dataMap = cApp.getRestaurantWorker().changeArrayList2HashMap(dataList);
        cateSerializableManager.getCouponDataMap().putAll(dataMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2001));
    }

    /**
     * Stores the reason dictionary, then opens the paged table download by sending an empty
     * GetTableData.
     */
    @BrilezoReadLogic(2001)
    public void getReason(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<DictReasonData> reasonDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<DictReasonData>>(){});
        HashMap<Long,DictReasonData> longDictReasonDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(reasonDataArrayList);
        cateSerializableManager.setDictReasonDataHashList(longDictReasonDataHashMap);

        // A fresh request carries no paging state. The server's first reply is expected to set
        // isFistData, which is what makes getTable start a new table map.
        GetTableData getTableData = new GetTableData();
        worker.writeJsonData(new BrilezoSocketData().setAction(2003).setData(getTableData));
    }

    /**
     * Handles one page of tables with their order details. Details are grouped by order id. Each
     * table is merged into the shared table map and added to its floor, and its open order
     * receives that page's details. Afterwards the next page is requested, or the chain moves on.
     */
    @BrilezoReadLogic(2003)
    public void getTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        GetTableData getTableData = JSONObject.parseObject(socketData.getData(),GetTableData.class);
        HashMap<Long,SubbranchFloorData> floorDataHashMap = cateSerializableManager.getSubbranchFloorDataMap();

        // Groups this page's details by order id. For example, details a and b of order 7 and c of
        // order 9 become {7:[a,b], 9:[c]}. Only orders of tables in this same page can pick them
        // up.
        HashMap<Long,ArrayList<OrderDetailData>> orderLongArrayListHashMap = new HashMap<>();
        for(OrderDetailData detailData : getTableData.getOrderDetailDataArrayList()){
            if(orderLongArrayListHashMap.containsKey(detailData.getOrderId())){
                orderLongArrayListHashMap.get(detailData.getOrderId()).add(detailData);
            }else{
                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                orderDetailDatas.add(detailData);
                orderLongArrayListHashMap.put(detailData.getOrderId(),orderDetailDatas);
            }
        }
        HashMap<Long,SubbranchTableData> realSubbranchTableDataHashMap = null;
        // The first page installs an empty map. Every later page adds to whatever map is stored,
        // so pages must arrive first-page-first.
        if(getTableData.isFistData()){
            cateSerializableManager.setSubbranchTableMap(new HashMap<Long, SubbranchTableData>());
        }
        realSubbranchTableDataHashMap = cateSerializableManager.getSubbranchTableMap();
        HashMap<Long,SubbranchTableData> subbranchTableDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getTableData.getSubbranchTableDataArrayList());
        for(SubbranchTableData tableData : subbranchTableDataHashMap.values()){
            realSubbranchTableDataHashMap.put(tableData.getId(),tableData);
            // A table whose floor id is not among the cached floors is still put in the table map,
            // but it appears on no floor.
            if(floorDataHashMap.containsKey(tableData.getFloorId())){
                floorDataHashMap.get(tableData.getFloorId()).addTable(tableData);
            }
            OrderInfoData tmpOrderInfoData = tableData.getOrderInfoData();
            // An order that has no details in this page keeps the detail list it arrived with,
            // possibly null.
            if(tmpOrderInfoData != null && orderLongArrayListHashMap.get(tmpOrderInfoData.getId()) != null){
                tmpOrderInfoData.setOrderDetailDatas(orderLongArrayListHashMap.get(tmpOrderInfoData.getId()));
            }
        }
        // With more pages to come, the reply object is sent back with both lists set to null. Only
        // its paging fields travel back, so the request stays small.
        if(getTableData.isMore()){
            getTableData.setSubbranchTableDataArrayList(null);
            getTableData.setOrderDetailDataArrayList(null);
            worker.writeJsonData(new BrilezoSocketData().setAction(2003).setData(getTableData));
        }else{
            // Share and combine links are built only after the last page, because they need every
            // table of the branch to be in the map.
            cateSerializableManager.createSubbranchTableShareDatas();
            cateSerializableManager.createSubbranchTableCombineDatas();
            worker.writeJsonData(new BrilezoSocketData().setAction(2006));
        }
    }

    /**
     * Links each child category to its parent within this reply, stores both the map and the list
     * form, then starts the product download with an empty GetProductData.
     */
    @BrilezoReadLogic(2006)
    public void getCategory(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductCategoryData> categoryDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductCategoryData>>(){});
        HashMap<Long,ProductCategoryData> productCategoryDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(categoryDataArrayList);
        for(ProductCategoryData productCategoryData : productCategoryDataHashMap.values()){
            // A parent id of 0 marks a top-level category. A child whose parent id is not in this
            // reply stays without a parent and is not listed under any group.
            if(productCategoryData.getParentId() != 0){
                ProductCategoryData groupCategoryData = productCategoryDataHashMap.get(productCategoryData.getParentId());
                if(groupCategoryData != null){
                    productCategoryData.setParentCategory(groupCategoryData);
                    groupCategoryData.getCategoryDatas().add(productCategoryData);
                }
            }
        }
        // Both setters receive the same map. The list form is derived from it by the manager, not
        // built here.
        cateSerializableManager.setCategoryDataMap(productCategoryDataHashMap);
        cateSerializableManager.setCategoryDataArrayList(productCategoryDataHashMap);

        GetProductData getProductData = new GetProductData();
        worker.writeJsonData(new BrilezoSocketData().setAction(2005).setData(getProductData));
    }

    /**
     * Accepts two reply shapes. A bare JSON array carries every product at once; a JSON object is
     * a GetProductData page. Both shapes attach each product to its category from getCategory, and
     * both finish with createProductMap and a 2004 request.
     */
    @BrilezoReadLogic(2005)
    public void getProduct(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        // A leading bracket selects the array form. Anything else is parsed as a paged
        // GetProductData.
        if(socketData.getData().startsWith("[")){
            ArrayList<ProductData> productDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductData>>(){});
            HashMap<Long,ProductData> productDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productDataArrayList);
            HashMap<Long,ProductCategoryData> categoryDataMap = cateSerializableManager.getCategoryDataMap();
            for(ProductData productData : productDataHashMap.values()){
                ProductCategoryData parentCategoryData = categoryDataMap.get(productData.getCategoryId());
                if(parentCategoryData != null){
                    // Each product is listed under its category and also receives a back reference
                    // to it. A product with an unknown category id is stored in the map without
                    // either link.
                    parentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(parentCategoryData);
                }
            }
            cateSerializableManager.setProductDataHashMap(productDataHashMap);
            cateSerializableManager.createProductMap();
            worker.writeJsonData(new BrilezoSocketData().setAction(2004));
        }else{
            GetProductData getProductData = JSONObject.parseObject(socketData.getData(),GetProductData.class);
            // Same paging rule as tables: the first page installs an empty map, and later pages
            // putAll into the stored one.
            if(getProductData.isFistData()){
                cateSerializableManager.setProductDataHashMap(new HashMap<Long,ProductData>());
            }
            HashMap<Long,ProductData> newProductDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getProductData.getProductDataArrayList());
            cateSerializableManager.getProductDataHashMap().putAll(newProductDataHashMap);
            HashMap<Long,ProductCategoryData> categoryDataMap = cateSerializableManager.getCategoryDataMap();
            for(ProductData productData : newProductDataHashMap.values()){
                ProductCategoryData parentCategoryData = categoryDataMap.get(productData.getCategoryId());
                if(parentCategoryData != null){
                    parentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(parentCategoryData);
                }
            }
            // Only the product list is cleared before echoing the request back. createProductMap
            // waits for the last page, so derived lookups are built once, over all products.
            if(getProductData.isMore()){
                getProductData.setProductDataArrayList(null);
                worker.writeJsonData(new BrilezoSocketData().setAction(2005).setData(getProductData));
            }else{
                cateSerializableManager.createProductMap();
                worker.writeJsonData(new BrilezoSocketData().setAction(2004));
            }
        }
    }

    /**
     * Stores product methods keyed by id, builds the derived method data from that map, then asks
     * for 2008.
     */
    @BrilezoReadLogic(2004)
    public void getProductMethod(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductMethodData> productMethodDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductMethodData>>(){});
        cateSerializableManager.setProductMethodDataMap(cApp.getRestaurantWorker().changeArrayList2HashMap(productMethodDataArrayList));
        cateSerializableManager.createProductMethodDatas();
        worker.writeJsonData(new BrilezoSocketData().setAction(2008));
    }

    /**
     * Only the map's values are kept, so an id repeated in the reply contributes one entry. The
     * next request is 2007.
     */
    @BrilezoReadLogic(2008)
    public void getProductMake(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductMakeData> productMakeDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductMakeData>>(){});
        HashMap<Long,ProductMakeData> productMakeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productMakeDataArrayList);
        cateSerializableManager.setProductMakeDataList(productMakeDataHashMap.values());

        worker.writeJsonData(new BrilezoSocketData().setAction(2007));
    }

    /**
     * Replaces the buyer account map with this reply, keyed by id, then asks for pay models with
     * 2016.
     */
    @BrilezoReadLogic(2007)
    public void getBuyer(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<BuyerAccountData> buyerAccountDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<BuyerAccountData>>(){});
        HashMap<Long,BuyerAccountData> longBuyerAccountDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(buyerAccountDataArrayList);
        cateSerializableManager.setBuyerAccountDataHashMap(longBuyerAccountDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2016));
    }

    /**
     * Replaces the pay model map. syncPayModel later edits this same map in place. The next
     * request is 23001 (member levels).
     */
    @BrilezoReadLogic(2016)
    public void getPayModel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<PayModelData> payModelDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<PayModelData>>(){});
        HashMap<Long,PayModelData> longPayModelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(payModelDataArrayList);
        cateSerializableManager.setPayModelDataHashMap(longPayModelDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(23001));
    }

    /**
     * Replaces the member level map, which syncMemberLevelPc later edits in place, and asks for
     * recharge settings with 23003.
     */
    @BrilezoReadLogic(23001)
    public void getMemberLevel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<MemberLevelData> memberLevelDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<MemberLevelData>>(){});
        HashMap<Long,MemberLevelData> longMemberLevelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberLevelDataArrayList);
        cateSerializableManager.setMemberLevelDataHashMap(longMemberLevelDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(23003));
    }

    /**
     * Replaces the recharge setting map, which syncRechargeSetting later edits in place, then
     * requests 2011.
     */
    @BrilezoReadLogic(23003)
    public void getMemberRechargeSetting(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<MemberRechargeSettingData> memberRechargeSettingDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<MemberRechargeSettingData>>(){});
        HashMap<Long,MemberRechargeSettingData> longMemberRechargeSettingDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberRechargeSettingDataArrayList);
        cateSerializableManager.setMemberRechargeSettingDataHashMap(longMemberRechargeSettingDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2011));
    }

    /**
     * Replaces the notify map keyed by id, then requests 2026, the logged-in staff account.
     */
    @BrilezoReadLogic(2011)
    public void getNotify(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<NotifyData> notifyDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<NotifyData>>(){});
        HashMap<Long,NotifyData> longNotifyDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(notifyDataArrayList);
        cateSerializableManager.setNotifyDataHashMap(longNotifyDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2026));
    }

    /**
     * Stores the single account of the logged-in user. syncStaffAccountData compares its id with
     * pushed staff changes to detect deletion or an update of this account.
     */
    @BrilezoReadLogic(2026)
    public void getStaffAccount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        StaffAccountData staffAccountData = JSONObject.parseObject(socketData.getData(),StaffAccountData.class);
        cateSerializableManager.setStaffAccount(staffAccountData);
        worker.writeJsonData(new BrilezoSocketData().setAction(2027));
    }

    @BrilezoReadLogic(2027)
    public void getNotice(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<AppNoticeData> noticeDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<AppNoticeData>>() {
        });
        // Keyed by id so that syncNoticeData can later merge pushed notices into the same map.
        HashMap<Long,AppNoticeData> longNoticeDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(noticeDataArrayList);
        //app缓存公告信息
        cateSerializableManager.setNoticeDataHashMap(longNoticeDataHashMap);
        //请求队列信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2028));
    }

    @BrilezoReadLogic(2028)
    public void getQueueTable(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<QueueTableData> queueTableDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<QueueTableData>>() {
        });
        // Keyed by id like the other downloads. Setting it replaces any queue table map from an
        // earlier sync.
        HashMap<Long,QueueTableData> queueTableDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(queueTableDataArrayList);
        //app缓存队列信息
        cateSerializableManager.setQueueTableDataHashMap(queueTableDataHashMap);
        //请求工作记录
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(1005));
    }

    /**
     * Stores the current work record and builds the first order request. With multiple shifts
     * enabled the request carries this record's id; otherwise no work record id is set on it.
     */
    @BrilezoReadLogic(1005)
    public void getWorkRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        WorkRecordData workRecordData = JSONObject.parseObject(brilezoSocketData.getData(), WorkRecordData.class);
        //app缓存记录信息
        cateSerializableManager.setCurWorkRecordData(workRecordData);
        LoadOrderData newLoadOrderData = new LoadOrderData();
        if (cateSerializableManager.isMultiShif()) {
            newLoadOrderData.setWorkrecordId(Long.valueOf(cateSerializableManager.getWorkRecordDataId()));
        }
        //请求订单信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setData(newLoadOrderData).setAction(21001));
    }

    /**
     * Handles a paged order download. Each order receives its details from the reply's map. The
     * first page creates a new concurrent order map and later pages add to it. The reader then
     * asks for the next page or moves on to trades with 21002.
     */
    @BrilezoReadLogic(21001)
    public void getOrderInfoData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        LoadOrderData loadOrderData = JSONObject.parseObject(brilezoSocketData.getData(), LoadOrderData.class);
        for (OrderInfoData orderInfoData : loadOrderData.getOrderlist()) {
            // An order without an entry in getDetailMapList gets a null detail list.
            orderInfoData.setOrderDetailDatas(loadOrderData.getDetailMapList().get(orderInfoData.getId()));
        }
        if (!loadOrderData.isFistData()) {
            // Later pages are put one by one into the map that the first page created. An id
            // repeated across pages keeps the later order object.
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSerializableManager.getOrderInfoDataHashMap();
            for (OrderInfoData orderInfoData : loadOrderData.getOrderlist()) {
                orderInfoDataHashMap.put(orderInfoData.getId(), orderInfoData);
            }
        } else {
            // The first page installs a new map, so orders from any earlier download are dropped,
            // not merged.
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataConcurrentHashMap = cApp.getRestaurantWorker().changeArrayList2ConHashMap(loadOrderData.getOrderlist());
            //app缓存订单信息
            cateSerializableManager.setOrderInfoDataHashMap(orderInfoDataConcurrentHashMap);
        }
        // Unlike tables, products and prices, the reply is echoed back with its lists intact. Each
        // next-page request therefore carries the orders of the page just received.
        if (loadOrderData.isMore()) {
            //请求订单信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setData(loadOrderData).setAction(21001));
        } else {
            //请求支付信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(21002));
        }

    }

    /**
     * Stores trades and their details, then branches on the branch setting. With onlineMethod 1 it
     * first fetches trades of the orders on the re-checkout floor (24010). Any other value goes
     * straight to today's queue tickets (22001).
     */
    @BrilezoReadLogic(21002)
    public void getOrderTradeData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        LoadOrderTradeData loadOrderTradeData = JSONObject.parseObject(brilezoSocketData.getData(), LoadOrderTradeData.class);
        // The detail map may be missing. When it is present, every detail is also put into the
        // flat trade-detail map by its own id, in addition to being linked to its trade below.
        if (loadOrderTradeData.getDetailMapList() != null) {
            for (ArrayList<OrderTradeDetailData> tradeDetailDatas : loadOrderTradeData.getDetailMapList().values()) {
                for (OrderTradeDetailData orderTradeDetailData : tradeDetailDatas) {
                    cateSerializableManager.getOrderTradeDetailDataHashMap().put(orderTradeDetailData.getId(), orderTradeDetailData);
                }
            }
        }
        for (OrderTradeData orderTradeData : loadOrderTradeData.getTradeDatas()) {
            // The same guard applies per trade: a trade gets null details when the map is missing
            // or has no list for its id.
            orderTradeData.setTradeDetailList(loadOrderTradeData.getDetailMapList() == null ? null : loadOrderTradeData.getDetailMapList().get(orderTradeData.getId()));
        }
        // The trade map is replaced as a whole, while the flat detail map above only receives puts
        // and keeps older entries.
        HashMap<Long,OrderTradeData> orderTradeDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(loadOrderTradeData.getTradeDatas());
        //app缓存支付信息
        cateSerializableManager.setOrderTradeDataHashMap(orderTradeDataHashMap);
        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod()==1){
            //请求反结账桌台的支付信息
            ActionGetRecheckoutTradeData actionGetRecheckoutTradeData=new ActionGetRecheckoutTradeData();
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            // Collects the open orders on the floor that the manager reports for re-checkout.
            // Tables without an order are skipped, so an empty floor sends an empty list.
            for (SubbranchTableData subbranchTableData : cateSerializableManager.findSubbranchTableDataByFloorId(cateSerializableManager.getRecheckoutFloorId())) {
                if (subbranchTableData.getOrderInfoData()!=null){
                    orderInfoDatas.add(subbranchTableData.getOrderInfoData());
                }
            }
            actionGetRecheckoutTradeData.setOrderInfoDatas(orderInfoDatas);
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24010).setData(actionGetRecheckoutTradeData));
        }else {
            ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();
            // The query uses the prefix "%" and today's date formatted yyyy-MM-dd.
            // getRecheckoutTradeData builds an identical request, so both branches reach
            // getQueueOrder with the same query.
            actionGetQueueOrder.setCodePrefix("%");
            actionGetQueueOrder.setDate(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
            //请求排队取号信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(22001).setData(actionGetQueueOrder));
        }
    }

    /**
     * Adds the re-checkout trades, each with its detail list, to the trade map that
     * getOrderTradeData just replaced, then continues the chain at 22001.
     */
    @BrilezoReadLogic(24010)
    public void getRecheckoutTradeData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData){
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData=JSONObject.parseObject(brilezoSocketData.getData(), ActionGetRecheckoutTradeData.class);
        for (OrderTradeData orderTradeData : actionGetRecheckoutTradeData.getTradeDatas()) {
            // getDetailMapList is read without a null guard here, so this reply must always carry
            // the map. A trade with no list in it gets null details.
            orderTradeData.setTradeDetailList(actionGetRecheckoutTradeData.getDetailMapList().get(orderTradeData.getId()));
            cateSerializableManager.getOrderTradeDataHashMap().put(orderTradeData.getId(),orderTradeData);
        }

        ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();
        actionGetQueueOrder.setCodePrefix("%");
        actionGetQueueOrder.setDate(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        //请求排队取号信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(22001).setData(actionGetQueueOrder));
    }

    /**
     * Replaces today's queue ticket map. syncQueueOrderData later updates this same map. The next
     * request is 24001, the first of six marketing downloads.
     */
    @BrilezoReadLogic(22001)
    public void getQueueOrder(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(brilezoSocketData.getData(), ActionGetQueueOrder.class);
        ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
        HashMap<Long,QueueOrderData> queueOrderDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
        //app缓存排队取号信息
        cateSerializableManager.setQueueOrderDataHashMap(queueOrderDataHashMap);
        //请求秒杀活动信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24001));
    }

    @BrilezoReadLogic(24001)
    public void getMarketSecondKillActivity(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketSecondKillActivityData> marketSecondKillActivityDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketSecondKillActivityData>>() {
        });
        // Same list-to-map pattern as the earlier steps. Each setter replaces the whole map, so
        // entries from a previous login do not survive.
        HashMap<Long,MarketSecondKillActivityData> marketSecondKillActivityDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillActivityDataArrayList);
        //app缓存秒杀活动信息
        cateSerializableManager.setMarketSecondKillActivityDataHashMap(marketSecondKillActivityDataHashMap);
        //请求秒杀商品信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24002));
    }

    @BrilezoReadLogic(24002)
    public void getMarketSecondKillProduct(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketSecondKillProductData> marketSecondKillProductDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketSecondKillProductData>>() {
        });
        // Replaced as a whole as well. The marketing maps are filled strictly one after another,
        // each request sent only when the previous reply has been stored.
        HashMap<Long,MarketSecondKillProductData> marketSecondKillProductDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillProductDataArrayList);
        //app缓存秒杀商品信息
        cateSerializableManager.setMarketSecondKillProductDataHashMap(marketSecondKillProductDataHashMap);
        //请求秒杀记录信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24003));

    }

    @BrilezoReadLogic(24003)
    public void getMarketSecondKillRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketSecondKillRecordData> marketSecondKillRecordDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketSecondKillRecordData>>() {
        });
        // Replaces the record map. The next request, 24004, begins the second group of three
        // marketing downloads.
        HashMap<Long,MarketSecondKillRecordData> marketSecondKillRecordDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketSecondKillRecordDataArrayList);
        //app缓存秒杀记录信息
        cateSerializableManager.setMarketSecondKillRecordDataHashMap(marketSecondKillRecordDataHashMap);
        //请求抽抽乐活动信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24004));
    }

    @BrilezoReadLogic(24004)
    public void getMarketLuckyDrawActivity(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketLuckyDrawActivityData> marketLuckyDrawActivityDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawActivityData>>() {
        });
        // Replaces the activity map for the second group, then asks for its products.
        HashMap<Long,MarketLuckyDrawActivityData> marketLuckyDrawActivityDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawActivityDataArrayList);
        //app缓存抽抽乐活动信息
        cateSerializableManager.setMarketLuckyDrawActivityDataHashMap(marketLuckyDrawActivityDataHashMap);
        //请求抽抽乐商品信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24005));
    }

    @BrilezoReadLogic(24005)
    public void getMarketLuckyDrawProduct(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketLuckyDrawProductData> marketLuckyDrawProductDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawProductData>>() {
        });
        // Replaces the product map of the second group before its records are requested.
        HashMap<Long,MarketLuckyDrawProductData> marketLuckyDrawProductDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawProductDataArrayList);
        //app缓存抽抽乐商品信息
        cateSerializableManager.setMarketLuckyDrawProductDataHashMap(marketLuckyDrawProductDataHashMap);
        //请求抽抽乐记录信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24006));
    }

    @BrilezoReadLogic(24006)
    public void getMarketLuckyDrawRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketLuckyDrawRecordData> marketLuckyDrawRecordDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketLuckyDrawRecordData>>() {
        });
        // Last marketing step. After it the chain turns to printer devices with 2034.
        HashMap<Long,MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawRecordDataArrayList);
        //app缓存抽抽乐记录信息
        cateSerializableManager.setMarketLuckyDrawRecordDataHashMap(marketLuckyDrawRecordDataHashMap);
        //请求打印设备信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2034));
    }

    /**
     * Replaces the printer device map with every device returned. Pushed updates in
     * syncPrinterDevice add devices only when their inType is 1.
     */
    @BrilezoReadLogic(2034)
    public void getPrintDevice(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<PrinterDeviceData> printerDeviceDatas = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<PrinterDeviceData>>() {
        });
        HashMap<Long,PrinterDeviceData> printerDeviceMap= cApp.getRestaurantWorker().changeArrayList2HashMap(printerDeviceDatas);
        //app缓存打印设备信息
        cateSerializableManager.setPrinterDeviceMap(printerDeviceMap);
        //请求打印模板信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24007));
    }

    @BrilezoReadLogic(24007)
    public void getPrintTemplate(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // The template reply already carries a map, which is stored as it is. syncPrintTemplate
        // later edits it by template type name.
        ActionGetPrintTemplate actionGetPrintTemplate = JSONObject.parseObject(brilezoSocketData.getData(), ActionGetPrintTemplate.class);
        //app缓存打印模板信息
        cateSerializableManager.setPrinterTemplateDataHsahMap(actionGetPrintTemplate.getTemplateMap());
        //请求商品的价格信息
        GetProductPriceData getProductPriceData = new GetProductPriceData();
        // Starts the paged price download with an empty GetProductPriceData, in the same way
        // products were requested.
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2035).setData(getProductPriceData));
    }

    /**
     * Uses the same two reply shapes as getProduct. The array form stores all prices at once. The
     * paged form installs a fresh map on the first page, merges later pages, and repeats 2035
     * until isMore is false. Both shapes end by requesting 2036.
     */
    @BrilezoReadLogic(2035)
    public void getProductPrice(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        if (brilezoSocketData.getData().startsWith("[")) {
            ArrayList<ProductPriceData> productPriceDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<ProductPriceData>>() {
            });
            HashMap<Long,ProductPriceData> productPriceDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(productPriceDataArrayList);
            //app缓存商品的价格信息
            cateSerializableManager.setProductPriceHashMap(productPriceDataHashMap);
            //请求优惠卷信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2036));
        } else {
            GetProductPriceData getProductPriceData = JSONObject.parseObject(brilezoSocketData.getData(), GetProductPriceData.class);
            if (getProductPriceData.isFistData()) {
                cateSerializableManager.setProductPriceHashMap(new HashMap<Long, ProductPriceData>());
            }
            HashMap<Long,ProductPriceData> newProductDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(getProductPriceData.getDataArrayList());
            cateSerializableManager.getProductPriceHashMap().putAll(newProductDataHashMap);
            if (getProductPriceData.isMore()) {
                // Only the price list is cleared before the request goes back, so the server
                // receives just its paging fields.
                getProductPriceData.setDataArrayList(null);
                brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2035).setData(getProductPriceData));
            } else {
                //请求优惠卷信息
                brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2036));
            }
        }
    }

    @BrilezoReadLogic(2036)
    public void getMarketDiscount(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<MarketDiscountData> marketDiscountDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<MarketDiscountData>>() {
        });
        // Replaces the discount map. syncMarketDiscount later deletes or upserts entries in this
        // map. The next request is 2038.
        HashMap<Long,MarketDiscountData> marketDiscountDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketDiscountDataArrayList);
        //app缓存优惠卷信息
        cateSerializableManager.setMarketDiscountHashMap(marketDiscountDataHashMap);
        //请求挂账用户信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2038));
    }

    @BrilezoReadLogic(2038)
    public void getCreditUser(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<CreditUserData> creditUserDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<CreditUserData>>() {
        });
        // Replaces the credit user map. syncCreditUser later edits it in place. Credit records are
        // requested next.
        HashMap<Long,CreditUserData> creditUserDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(creditUserDataArrayList);
        //app缓存挂账用户信息
        cateSerializableManager.setCreditUserDataHashMap(creditUserDataHashMap);
        //请求挂账记录信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2039));
    }

    /**
     * Groups credit records into one list per credit user id. For example, r1 and r2 of user 5 and
     * r3 of user 8 become {5:[r1,r2], 8:[r3]}. Null array entries are skipped.
     */
    @BrilezoReadLogic(2039)
    public void getCreditRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<CreditRecordData> creditRecordDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<CreditRecordData>>() {
        });
        HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = new HashMap<>();
        for (CreditRecordData creditRecordData : creditRecordDataArrayList) {
            if (creditRecordData==null){
                continue;
            }
            if (creditRecordDataHashMap.get(creditRecordData.getCreditUserId()) == null) {
                ArrayList<CreditRecordData> creditRecordList = new ArrayList<>();
                creditRecordList.add(creditRecordData);
                creditRecordDataHashMap.put(creditRecordData.getCreditUserId(),creditRecordList);
            } else {
                creditRecordDataHashMap.get(creditRecordData.getCreditUserId()).add(creditRecordData);
            }
        }
        //app缓存挂账记录信息
        cateSerializableManager.setCreditRecordDataHashMap(creditRecordDataHashMap);
        //请求收银设置信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24016));
    }

    @BrilezoReadLogic(24016)
    public void getEatSubbranchCashRegisterSetting(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<EatSubbranchCashRegisterSettingData> subbranchCashRegisterSettingArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<EatSubbranchCashRegisterSettingData>>() {
        });
        HashMap<Long,EatSubbranchCashRegisterSettingData> subbranchCashRegisterSettingHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(subbranchCashRegisterSettingArrayList);
        // Replaces the cash-register setting map, which is read back through the manager's getter
        // just below.
        cateSerializableManager.setEatSubbranchCashRegisterSettingHashMap(subbranchCashRegisterSettingHashMap);
        //请求当前工作记录ID
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24025));
        // The next request, 24025, is written before the wait below, so the chain does not depend
        // on the settings being built first.
        try {
            ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cApp.getRestaurantWorker().changeHashMaP2ArrayList(cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap());
            // The manager returns a latch while it builds the setting data, or null when there is
            // nothing to wait for. await blocks this reader thread until the latch reaches zero,
            // and only then is the dual screen re-initialized.
            CountDownLatch countDown = cateSerializableManager.createEatSubbranchCashRegisterSettingData(settingDatas);
            if (countDown != null) {
                countDown.await();
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (BrilezoController.getController(DualMainPaneController.class)!=null){
                        BrilezoController.getController(DualMainPaneController.class).initDual();
                    }
                }
            });
        } catch (InterruptedException e) {
            // An interrupt skips the dual-screen refresh. The stack trace is the only record of
            // it.
            e.printStackTrace();
        }
    }

    /**
     * Reads the optional workRecordId field and stores it as a string, then requests 2021. A null
     * payload or a missing field leaves the stored id unchanged, and the chain still continues.
     */
    @BrilezoReadLogic(24025)
    public void getWorkRecordId(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        if (brilezoSocketData.getData()!=null) {
            // The payload is parsed twice, once for the test and again to read the value.
            if (JSONObject.parseObject(brilezoSocketData.getData()).get("workRecordId")!=null) {
                //app缓存当前工作记录ID
                cateSerializableManager.setCurWorkRecordId(JSONObject.parseObject(brilezoSocketData.getData()).get("workRecordId").toString());
            }
        }
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2021));
    }

    // Handles socket messages received by the Windows client.
    @BrilezoReadLogic(2021)
    public void getFastModel(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {

        // Last link of the login chain. The extension-checkout and pay flags are stored before the
        // screen switch, so the screens built next read the new values.
        final ActionGetFastModel actionGetFastModel = JSONObject.parseObject(packet.getData(), ActionGetFastModel.class);
        //存储一些其他信息：
        cateSerializableManager.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
        cateSerializableManager.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());

        // On the JavaFX thread: a reconnect only resyncs the current screen and clears the
        // reconnect flag, while a fresh login opens the main pane. Both paths then start the print
        // queue.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.closeMessageDialog();
                if (cateSerializableManager.isReconnect()) {
                    cApp.syncCurrentControl();
                    cateSerializableManager.setReconnect(false);
                } else {
                    cApp.initRootPaneByFxmlName(MainPaneController.PANE_NAME);
                }
                //启动打印队列
                cApp.getRestaurantWorker().startPrint();
                //如果上班的时候
                if (cateSerializableManager.isMultiShif()) {
                    WorkRecordData workRecordData = cateSerializableManager.getCurWorkRecordData();
                    // A shift counts as started only when the record's handover status is 1. A
                    // null record or any other status calls setOnduty(true) on every loaded tab
                    // controller and opens the on-duty dialog.
                    if (workRecordData == null || workRecordData.getHandoverStatus() != 1) {
                        //如果没上班，就得先上班，这时候弹出上班窗口
                        if (BrilezoController.getController(MainPaneController.class) != null) {
                            // initHome runs before the tabs are flagged, and each tab controller
                            // is flagged only if it has already been created.
                            BrilezoController.getController(MainPaneController.class).initHome();
                            if (BrilezoController.getController(EatInProcessOrderController.class) != null) {
                                BrilezoController.getController(EatInProcessOrderController.class).setOnduty(true);
                            }
                            if (BrilezoController.getController(BusinessController.class) != null) {
                                BrilezoController.getController(BusinessController.class).setOnduty(true);
                            }
                            if (BrilezoController.getController(MainTakeoutController.class) != null) {
                                BrilezoController.getController(MainTakeoutController.class).setOnduty(true);
                            }
                            if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                BrilezoController.getController(MainTakeSelfController.class).setOnduty(true);
                            }
                        }
                        BrilezoDialog brilezoDialog = CateDialogHelper.getInstance().loadDialogDataUrl(OnDutySettingController.PANE_NAME);
                        brilezoDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Copies the server's logined flag into the stored login and shows its message. On the JavaFX
     * thread it returns to the login screen and clears the dual-panel order display with null and
     * empty arguments.
     */
    @BrilezoReadLogic(ACTION_MESSAGE_LOGOUT)
    public void logOut(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionMessageLogin data = JSONObject.parseObject(packet.getData(), ActionMessageLogin.class);
        // Requires a login stored by an earlier login reply. A null getActionMessageLogin would
        // throw here, before the toast.
        cateSerializableManager.getActionMessageLogin().setLogined(data.isLogined());
        cApp.showToastDialogInRunnable(data.getMessage(), 1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.initRootPaneByFxmlName(LoginController.PANE_NAME);
                cApp.getRestaurantWorker().dualPanelOrder(null, "", 0, null);
            }
        });

    }

    /**
     * Replaces the whole trade detail map with the list sent. Entries added by getOrderTradeData
     * or syncOrderTradeDetail are dropped.
     */
    @BrilezoReadLogic(2032)
    public void getOrderTradeDetailData(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = JSONObject.parseObject(packet.getData(), new TypeReference<ArrayList<OrderTradeDetailData>>() {
        });
        HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(orderTradeDetailDataArrayList);
        cateSerializableManager.setOrderTradeDetailDataHashMap(orderTradeDetailDataHashMap);

    }

    /**
     * Stores the current fast-food order's details keyed by id, together with its trade, for
     * screens to read later. No screen is refreshed here.
     */
    @BrilezoReadLogic(2017)
    public void getCurrOrderDetail(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        ActionGetFastOrderDetail actionGetFastOrderDetail = JSONObject.parseObject(packet.getData(), ActionGetFastOrderDetail.class);

        final ArrayList<OrderDetailData> orderDetailDatas = actionGetFastOrderDetail.getOrderDetailDataArrayList();
        HashMap<Long, OrderDetailData> orderDetailDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(orderDetailDatas);
        cateSerializableManager.setOrderDetailDataHashMap(orderDetailDataHashMap);

        cateSerializableManager.setOrderTradeData(actionGetFastOrderDetail.getOrderTradeData());
    }

    /**
     * Keeps every queue ticket in a map separate from today's tickets. The lineup statistics view
     * is redrawn only if its controller exists.
     */
    @BrilezoReadLogic(22002)
    public void getQueueOrderAll(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(packet.getData(), ActionGetQueueOrder.class);
        ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
        cateSerializableManager.setQueueOrderDataAllHashMap(queueOrderDataHashMap);
        LineupStatisticalController lineupStatisticalController = BrilezoController.getController(LineupStatisticalController.class);
        if (lineupStatisticalController != null) {
            // The method reference makes showStatistics run on the JavaFX thread.
            Platform.runLater(lineupStatisticalController::showStatistics);
        }
    }

    @BrilezoReadLogic(22003)
    public void stardQueu(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
    }

    /**
     * Loads self-pickup orders into one of three maps chosen by getTimeType: 0 the on-duty map, 1
     * the create-time map, 2 the booking-time map. Any other value stores no orders. Trades are
     * merged, the top dialog is closed and the current screen is resynced.
     */
    @BrilezoReadLogic(21004)
    public void getTakeSelfOrderInfoData(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        LoadTakeSelfOrderData data = JSONObject.parseObject(packet.getData(), LoadTakeSelfOrderData.class);
        // Each order receives its details from the reply map before being stored. An order missing
        // from the map gets null details.
        for (OrderInfoData order : data.getOrderlist()) {
            order.setOrderDetailDatas(data.getDetailMapList().get(order.getId()));
        }
        switch (data.getTimeType()) {
            case 0:
                cateSerializableManager.setTakeSelfOndutyOrderinfoHashMap(
                        cApp.getRestaurantWorker().changeArrayList2HashMap(data.getOrderlist()));
                break;
            case 1:
                cateSerializableManager.setTaKeSelfCreateTimeOrderinfoHashMap(
                        cApp.getRestaurantWorker().changeArrayList2HashMap(data.getOrderlist()));
                break;
            case 2:
                cateSerializableManager.setTakeSelfBookingTimeOrderinfoHashMap(
                        cApp.getRestaurantWorker().changeArrayList2HashMap(data.getOrderlist()));
                break;
        }

        // Trades are only put, never cleared, so trades loaded for other time types stay in the
        // map.
        HashMap<Long, OrderTradeData> takeSelfOrderTradeHashMap = cateSerializableManager.getTakeSelfOrderTradeDataHashMap();
        for (OrderTradeData orderTrade : data.getTradeList()) {
            takeSelfOrderTradeHashMap.put(orderTrade.getId(), orderTrade);
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BrilezoDialog.popCloseDialog();
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2118)
    public void fastOrderDish(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        // The loading dialog is closed before parsing, so it closes even when the order failed.
        cApp.closeMessageDialog();
        final ActionOrderDish actionFastOrderDish = JSON.parseObject(packet.getData(), ActionOrderDish.class);
        // A failed fast order is silent: no toast, no screen change.
        if (actionFastOrderDish.isOrdered()) {
            final OrderInfoData orderInfoData = actionFastOrderDish.getTableData().getOrderInfoData();
            orderInfoData.setOrderDetailDatas(actionFastOrderDish.getOrderDetailDataList());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (!actionFastOrderDish.isVerifyCard()) {
                        CateDialogHelper.getInstance().showToastDialog(actionFastOrderDish.getMessage(), 1);
                        // In extension-checkout mode the new order becomes the only current order,
                        // and the checkout is flagged for refresh before it is opened.
                        if (cateSerializableManager.isExtentionCheckout()) {
                            ArrayList<OrderInfoData> curOrderInfoDatas = new ArrayList<>();
                            curOrderInfoDatas.add(orderInfoData);
                            cateSerializableManager.setCurOrderInfoDatas(curOrderInfoDatas);
                            cateSerializableManager.setNeedRefreshCheckout(true);
                            cApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                        } else {
                            cApp.go2MainPane();
                        }
                        // Stops the large order screen's timer, but only if that controller was
                        // ever loaded.
                        if (BrilezoController.getController(OrderPayEatLargePaneController.class) != null) {
                            BrilezoController.getController(OrderPayEatLargePaneController.class).timerCancel();
                        }
                    } else {
                        // Needs the checkout controller to be the current root and at least one
                        // new detail. Only the first new detail is passed on.
                        if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController &&
                                actionFastOrderDish.getNewOrderDetailDataList() != null && actionFastOrderDish.getNewOrderDetailDataList().size() > 0) {
                            BrilezoController.getController(CheckoutController.class).verifyCardReresh(actionFastOrderDish.getNewOrderDetailDataList().get(0));
                        }

                    }

                }
            });
        }
    }

    /**
     * Handles a self-pickup order reply. On success, on the JavaFX thread, it sets the new order
     * as current on the self-pickup tab, clears the manager's pending self-pickup order, selects
     * the booking date and returns to the main pane. On failure it shows the server message.
     */
    @BrilezoReadLogic(21003)
    public void takeselfOrderDish(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        cApp.closeMessageDialog();
        final ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(packet.getData(), ActionTakeoutOrderDish.class);
        if (actionTakeoutOrderDish.isOrdered()) {
            final OrderInfoData orderInfoData = actionTakeoutOrderDish.getOrderInfoData();
            orderInfoData.setOrderDetailDatas(actionTakeoutOrderDish.getOrderDetailDataList());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BrilezoController.getController(MainTakeSelfController.class).setCurrentOrder(orderInfoData);
                    CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(null);
                    // The booking date is formatted yyyy-MM-dd from the order's booking time.
                    // MainTakeSelfController is used without a null check, so it must already be
                    // loaded.
                    BrilezoController.getController(MainTakeSelfController.class).bookingTimeSelected(
                            BrilezoUtilsDateTime.date2String(orderInfoData.getBookingTime().getTime(), "yyyy-MM-dd"));
                    cApp.go2MainPane();

                }
            });
        } else {
            cApp.showToastDialogInRunnable(actionTakeoutOrderDish.getMessage(), 1);
        }
    }

    /**
     * Cash checkout result. Both outcomes return to the main pane and show the message. Only
     * success prints, and only when this terminal does the printing, that is when the ip is empty
     * or local_printer.
     */
    @BrilezoReadLogic(2117)
    public void cash(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        cApp.closeMessageDialog();
        final ActionCash actionCash = JSON.parseObject(packet.getData(), ActionCash.class);
        if (actionCash.isSuccess()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cApp.go2MainPane();
                    CateDialogHelper.getInstance().showToastDialog(actionCash.getMessage(), 1);
                    if (actionCash.getIp().isEmpty() || actionCash.getIp().equals("local_printer")) { //关联打印
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        // The returned details are appended to the order's own detail list before
                        // printing, so the receipt lists both.
                        actionCash.getOrderInfoData().getOrderDetailDatas().addAll(actionCash.getOrderDetailDataArrayList());
                        orderInfoDatas.add(actionCash.getOrderInfoData());
                        // onlineMethod 1 prints the checkout slip on its own. Any other value
                        // prints the checkout together with all orders.
                        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                            cApp.getRestaurantWorker().printCheckout(orderInfoDatas, actionCash.getOrderTradeData(), actionCash.getRefundAmount(), actionCash.getOrderTradeDetailDataArrayList(), actionCash.getPayMember());
                        } else {
                            cApp.getRestaurantWorker().printCheckoutAndAllOrder(orderInfoDatas, actionCash.getOrderTradeData(), actionCash.getRefundAmount(), actionCash.getOrderTradeDetailDataArrayList(), actionCash.getPayMember());
                        }
                    }
                }
            });

        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    cApp.go2MainPane();
                    CateDialogHelper.getInstance().showToastDialog(actionCash.getMessage(), 1);
                }
            });
        }
    }


    /**
     * Online payment result, handled entirely on the JavaFX thread. Success updates whichever
     * payment dialog is showing, stops at a toast for credit trades, and otherwise prints like
     * cash. Failure only informs the status dialog.
     */
    @BrilezoReadLogic(2150)
    public void wxPay(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionWxPay actionWxPay = JSON.parseObject(packet.getData(), ActionWxPay.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (actionWxPay.isSuccess()) {
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null && BrilezoController.getController(OnlinePayStatusController.class).getBrilezoDialog().isShowing()) {
                        // The flag passed is true when the payment carries no credit record.
                        BrilezoController.getController(OnlinePayStatusController.class).intPaySuccess(actionWxPay.getCreditRecordData() == null);
                    } else if (BrilezoController.getController(OnlinePayStatusRecord.class) != null && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().isShowing()) {
                        // When the record dialog is the one showing, it is closed and the main
                        // pane is shown.
                        BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().close();
                        cApp.go2MainPane();
                    }
                    // Credit trades end here with a toast and no receipt. The local-printer test
                    // below is not reached.
                    if (actionWxPay.getOrderTradeData().getModuleKey().equals("credit")) {
                        CateDialogHelper.getInstance().showToastDialog(actionWxPay.getMessage(), 1);
                        return;
                    }
                    if (actionWxPay.getIp().isEmpty() || actionWxPay.getIp().equals("local_printer")) {//关联打印
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        actionWxPay.getOrderInfoData().getOrderDetailDatas().addAll(actionWxPay.getOrderDetailDataArrayList());
                        orderInfoDatas.add(actionWxPay.getOrderInfoData());
                        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                            cApp.getRestaurantWorker().printCheckout(orderInfoDatas, actionWxPay.getOrderTradeData(), actionWxPay.getRefundAmount(), actionWxPay.getTradeDetailList(), actionWxPay.getMemberInfoData());
                        } else {
                            cApp.getRestaurantWorker().printCheckoutAndAllOrder(orderInfoDatas, actionWxPay.getOrderTradeData(), actionWxPay.getRefundAmount(), actionWxPay.getTradeDetailList(), actionWxPay.getMemberInfoData());
                        }
                    }
                } else {
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null && BrilezoController.getController(OnlinePayStatusController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(OnlinePayStatusController.class).intPayFailure(actionWxPay.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fills the pay record dialog only when it is showing. An empty list calls intNetErr instead.
     */
    @BrilezoReadLogic(2162)
    public void queryPayRecords(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionQueryPayRecord queryPayRecord = JSON.parseObject(packet.getData(), ActionQueryPayRecord.class);
        // The showing test happens on the reader thread. The dialog is filled later on the JavaFX
        // thread.
        if (BrilezoController.getController(OnlinePayStatusRecord.class) != null && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().isShowing()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (queryPayRecord.getRecordList().size() > 0) {
                        BrilezoController.getController(OnlinePayStatusRecord.class).intRecordData(queryPayRecord.getRecordList());
                    } else {
                        BrilezoController.getController(OnlinePayStatusRecord.class).intNetErr();
                    }
                }
            });
        }
    }

    @BrilezoReadLogic(2163)
    public void checkPayRecord(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        // Refreshes the record in the open record dialog and confirms with a toast. Nothing
        // happens when that dialog is not showing.
        final ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(packet.getData(), ActionQueryOrderRes.class);
        if (BrilezoController.getController(OnlinePayStatusRecord.class) != null && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().isShowing()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BrilezoController.getController(OnlinePayStatusRecord.class).freshRecordData(actionQueryOrderRes);
                    CateDialogHelper.getInstance().showToastDialog("状态已刷新！", 1);
                }
            });
        }
    }

    @BrilezoReadLogic(2157)
    public void wxPayTimeOut(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
    }

    @BrilezoReadLogic(2121)
    public void fastPrintOrder(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        // 打印一份
        ActionPrintOrder actionPrintOrder = JSON.parseObject(packet.getData(), ActionPrintOrder.class);

        // With caching requested, the cache row is stored and the receipt is reprinted whatever
        // the ip. Without caching, the local test below decides.
        if (actionPrintOrder.isNeedPritCache()) {//需要缓存打印数据
            if (actionPrintOrder.getPrinterCacheData() != null) {
                PrinterCacheData printerCacheData = actionPrintOrder.getPrinterCacheData();
                cApp.getCateTableManager().getPrinterCacheTable().addData(printerCacheData);
                // An empty file name skips the local save, but the cache row has already been
                // added.
                if (!actionPrintOrder.getPrintCacheXML().isEmpty()) {
                    cApp.getRestaurantWorker().saveTolocal(actionPrintOrder.getPrintCacheXML(), printerCacheData.getContent());
                }
            }
            // The receipt is identified by the trade id of the first order. An empty order list
            // would throw here.
            cApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(actionPrintOrder.getOrderInfoDataList().get(0).getTradeId()), "");
        } else {
            // && binds before ||, so this reads as (ip empty and print_switch_checkout on, default
            // true) or ip is local_printer. An empty ip with the switch off prints nothing.
            if (actionPrintOrder.getIp().isEmpty() && CateXmlConfig.getUserConfig().getBoolean("print_switch_checkout", true) || actionPrintOrder.getIp().equals("local_printer")) {//关联打印
                cApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(actionPrintOrder.getOrderInfoDataList().get(0).getTradeId()), "");
            }
        }
    }

	/**
	 * Socket message handlers that update table, order, checkout and printing state on the client.
	 */
	/**
	 * 餐吧总单打印
	 *
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2108)
	public void eatPrintTotalOrder(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Prints only the added dishes as a total order without caching. This requires an order
		// list, at least one added detail, and this terminal as the printer.
		ActionOperateOrder actionOperatePrint = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		if (actionOperatePrint.getOrderInfoDataList() != null&&actionOperatePrint.getAddOrderDetailDataList().size()>0&&(actionOperatePrint.getIp().isEmpty()||actionOperatePrint.getIp().equals("local_printer"))) {
			// The first order's details are replaced by the added ones, so the slip lists just the
			// new dishes.
			actionOperatePrint.getOrderInfoDataList().get(0).setOrderDetailDatas(actionOperatePrint.getAddOrderDetailDataList());
			cApp.getCatePrinterManager().printTotalOrderWithoutCache(actionOperatePrint.getOrderInfoDataList());
		}
	}

	/**
	 * 同步折扣数据
	 * */
	@BrilezoReadLogic(2114)
	public void syncManageDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		// Only the server message is used, and no discount cache is changed by this handler.
		ActionManageProduct actionManageDiscount = JSONObject.parseObject(data.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageDiscount.getMessage(), 1);
	}

	/**
	 * SOCKET 同步抵用券状态
	 */
	@BrilezoReadLogic(2113)
	public void syncManageCoupon(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		// Coupon status result: shows the message and leaves every cache unchanged.
		ActionManageProduct actionManageCoupon = JSONObject.parseObject(data.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageCoupon.getMessage(), 1);
	}

	/**
	 * SOCKET 同步产品状态
	 */
	@BrilezoReadLogic(2112)
	public void syncManageStatus(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		// Product status result: only the toast, with no local product data touched.
		ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(),
				ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
	}
	
	/**
	 * 重置产品
	 */
	@BrilezoReadLogic(2133)
	public void syncManageResetProduct(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
		// Reset result for products: the message is shown and nothing else changes here.
		ActionManageProduct actionManageStatus = JSONObject.parseObject(data.getData(),
				ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageStatus.getMessage(), 1);
	}

	/**
	 * SOCKET 同步快餐订单状态
	 */
	@BrilezoReadLogic(2120)
	public void updataFastOrderStatus(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Closes the loading dialog before showing the result text. No order cache changes here.
		ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(),
				ActionOrderOperate.class);
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
	}      

	/**
	 * 餐吧催单
	 */
	@BrilezoReadLogic(2109)
	public void opeRemind(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// A remind result only produces a toast.
		ActionRemind actionRemind = JSON.parseObject(socketData.getData(), ActionRemind.class);
		cApp.showToastDialogInRunnable(actionRemind.getMessage(), 1);
	}

	/**
	 * 桌台操作通用接口
	 */
	@BrilezoReadLogic(2134)
	public void tableOperate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Shared result for table operations. Only the message is shown; table state arrives
		// separately.
		ActionTableOperation actionTableOperation = JSONObject.parseObject(socketData.getData(),
				ActionTableOperation.class);
		cApp.showToastDialogInRunnable(actionTableOperation.getMessage(), 1);
	}

	/**
	 * SOCKET 开台
	 */
	@BrilezoReadLogic(2101)
	public void openTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		ActionOpenTable actionOpenTable = JSON.parseObject(socketData.getData(), ActionOpenTable.class);
		// A failed open is silent; only a successful one shows the dialog.
		if(actionOpenTable.isOpened()){
			//弹框提示开台成功
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					
					// showInfo receives the server message, the code label and the table's active
					// code, and the two button labels from the bundle.
					CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
					BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo(
							actionOpenTable.getMessage(), 
							rb.getString("label_open_code_"), 
							actionOpenTable.getTableData().getActiveCode(),
							rb.getString("label_go_order"),
							rb.getString("label_ok"));
					
					//缓存该订单
					cateSerializableManager.getOrderInfoDataHashMap().put(actionOpenTable.getTableData().getOrderInfoData().getId(),actionOpenTable.getTableData().getOrderInfoData());
					
					//设置逻辑
					BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
						// Confirm jumps to ordering through the eat-in controller. Cancel does
						// nothing.
						@Override
						public void onConfirm() {
							//跳转到点菜页
							BrilezoController.getController(MainEatInFirstNewController.class).onOrder();
						}
						
						@Override
						public void onCancel() {
						}
					});
				}
			});
		}
	}

	/**
	 * SOCKET 点菜
	 */
	@BrilezoReadLogic(2102)
	public void orderDish(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Eat-in order reply. On success the UI work is queued for the JavaFX thread, while
		// printing runs immediately on this reader thread. The message toast is shown whatever the
		// outcome.
		cApp.closeMessageDialog();
		final ActionOrderDish actionOrderDish = JSON.parseObject(socketData.getData(),
				ActionOrderDish.class);
		if (actionOrderDish.isOrdered()) {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					// Card-verification orders only refresh the open checkout with the first new
					// detail. They do not navigate.
					if(actionOrderDish.isVerifyCard()){
						if (BrilezoController.getController(CheckoutController.class) != null
								&& cApp.getRootController() instanceof CheckoutController) {
							if(actionOrderDish.getNewOrderDetailDataList() != null && actionOrderDish.getNewOrderDetailDataList().size() > 0){
								BrilezoController.getController(CheckoutController.class).verifyCardReresh(actionOrderDish.getNewOrderDetailDataList().get(0));
							}
						}
					}else{
						// For combined tables, each current order that matches the order of one of
						// the reply's tables takes that table's detail list from the shared table
						// map.
						if(actionOrderDish.isCombineTableOrder()) {
							if(cateSerializableManager.getCurOrderInfoDatas() != null){
								for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
									for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
										if(subbranchTableData != null){
											// The match reads the table from the shared map, so
											// every non-null table in the reply must already be
											// cached there with an order.
											if(data.getId()==cateSerializableManager.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getId()){
												data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(subbranchTableData.getId()).getOrderInfoData().getOrderDetailDatas());
											}
										}
									}
								}
							}
							
							// The switch_submit_back setting (default false) returns to the main
							// pane. Otherwise the open order screen is told that the submit
							// succeeded.
							if(CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)){
								cApp.go2MainPane();
							}else{
								if(cApp.getRootController() instanceof OrderEatFirstController && actionOrderDish.getTableDatas() != null){
									// submitSucceed is called once per table in the reply with the
									// same new details. Three combined tables therefore give three
									// calls.
									for (int i = 0; i < actionOrderDish.getTableDatas().size(); i++) {
										BrilezoController.getController(OrderEatFirstController.class).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
									}
								}else if(cApp.getRootController() instanceof OrderEatFirstLargePaneController){
									for (int i = 0; i < actionOrderDish.getTableDatas().size(); i++) {
										BrilezoController.getController(OrderEatFirstLargePaneController.class).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
									}
								}
							}
						}else{
							// Single table: same detail refresh as above, keyed by the reply's one
							// table.
							if(cateSerializableManager.getCurOrderInfoDatas() != null){
								for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
									if(data.getId()==cateSerializableManager.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getId()){
										data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(actionOrderDish.getTableData().getId()).getOrderInfoData().getOrderDetailDatas());
									}
								}
							}
							
							if(CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)){
								cApp.go2MainPane();
							}else{
								if(cApp.getRootController() instanceof OrderEatFirstController){
									BrilezoController.getController(OrderEatFirstController.class).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
								}else if(cApp.getRootController() instanceof OrderEatFirstLargePaneController){
									BrilezoController.getController(OrderEatFirstLargePaneController.class).submitSucceed(actionOrderDish.getNewOrderDetailDataList());
								}
							}
						}
					}
				}
			});
			
			//是否打开打印
			if(actionOrderDish.getIp().isEmpty()||actionOrderDish.getIp().equals("local_printer")){
				// For combined orders, each table's order takes the new details and prints its own
				// total order. Null tables and tables without an order are skipped.
				if (actionOrderDish.isCombineTableOrder()) {
					for (SubbranchTableData subbranchTableData : actionOrderDish.getTableDatas()) {
						ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
						if(subbranchTableData != null && subbranchTableData.getOrderInfoData() != null){
							OrderInfoData orderInfoData = subbranchTableData.getOrderInfoData();
							// The reply's order object takes only the new details, so each slip
							// lists just this submission.
							orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
							orderInfoDatas.add(orderInfoData);
							cApp.getRestaurantWorker().printTotalOrder(orderInfoDatas, "");
						}
					}
				} else {
					ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
					if(actionOrderDish.getTableData().getOrderInfoData() != null){
						OrderInfoData orderInfoData = actionOrderDish.getTableData().getOrderInfoData();
						orderInfoData.setOrderDetailDatas(actionOrderDish.getNewOrderDetailDataList());
						orderInfoDatas.add(orderInfoData);
						cApp.getRestaurantWorker().printTotalOrder(orderInfoDatas, "");
						
					}
				}
			}
		}
		// Runs after both branches, so a failed order also reports its message.
		cApp.showToastDialogInRunnable(actionOrderDish.getMessage(), 1);
	}

	/**
	 * SOCKET 订单赠送
	 */
	@BrilezoReadLogic(2105)
	public void opeGive(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Give result: only the message is shown.
		ActionOperateOrder actionOperateGive = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateGive.getMessage(), 1);
	}

	/**
	 * SOCKET 订单折扣
	 */
	@BrilezoReadLogic(2104)
	public void opeDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Discount result: toast only.
		ActionOperateOrder actionOperateDiscount = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateDiscount.getMessage(), 1);
	}

	/**
	 * SOCKET 订单退菜
	 */
	@BrilezoReadLogic(2132)
	public void fastOpeReturn(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Return-dish reply. After the toast, the new checkout screen is flagged, the old checkout
		// screen is refreshed if it is root, and the current screen is resynced.
		ActionFastOperateOrder fastOperateOrder = JSON.parseObject(socketData.getData(),
				ActionFastOperateOrder.class);
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);
		// OrderCheckoutNewController is only flagged; nothing calls it directly here.
		if (cApp.getRootController() instanceof OrderCheckoutNewController) {
			cateSerializableManager.setNeedRefreshCheckout(true);
		}

		if (BrilezoController.getController(CheckoutController.class) != null
				&& cApp.getRootController() instanceof CheckoutController) {
			// 刷新结账页面
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					BrilezoController.getController(CheckoutController.class).refresh();
				}
			});

			// The flag is set again when the older checkout is root, in addition to its refresh
			// call.
			cateSerializableManager.setNeedRefreshCheckout(true);
		}
		cApp.syncCurrentControl();
	}

	/**
	 * SOCKET 订单单品退菜
	 */
	@BrilezoReadLogic(2123)
	public void operateReturn(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Single-dish return. Same as fastOpeReturn, but first copies the table's current detail
		// list from the shared table map onto the matching current order.
		ActionOperateOrder fastOperateOrder = JSON.parseObject(socketData.getData(),
				ActionOperateOrder.class);

		if(cateSerializableManager.getCurOrderInfoDatas() != null){
			for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
				// getTableData must be present and its table cached, and the match is by order id.
				if(data.getId() == cateSerializableManager.getSubbranchTableMap().get(fastOperateOrder.getTableData().getId()).getOrderInfoData().getId()){
					data.setOrderDetailDatas(cateSerializableManager.getSubbranchTableMap().get(fastOperateOrder.getTableData().getId()).getOrderInfoData().getOrderDetailDatas());
				}
			}
		}
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(fastOperateOrder.getMessage(), 1);
		if (cApp.getRootController() instanceof OrderCheckoutNewController) {
			cateSerializableManager.setNeedRefreshCheckout(true);
		}

		if (BrilezoController.getController(CheckoutController.class) != null
				&& cApp.getRootController() instanceof CheckoutController) {
			// 刷新结账页面
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					BrilezoController.getController(CheckoutController.class).refresh();
				}
			});

			cateSerializableManager.setNeedRefreshCheckout(true);
		}
		cApp.syncCurrentControl();
	}

	/**
	 * SOCKET 订单抵用券
	 */
	@BrilezoReadLogic(2103)
	public void operateCoupon(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Coupon result: the message only.
		ActionOperateOrder actionOperateCoupon = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
	}
	
	/**
	 * 餐单称重
	 */
	@BrilezoReadLogic(2161)
	public void operateWeight(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		// Weight result: parsed with ActionOperateOrder, and only its message is shown.
		ActionOperateOrder actionOperateCoupon = JSON.parseObject(socketData.getData(), ActionOperateOrder.class);
		cApp.showToastDialogInRunnable(actionOperateCoupon.getMessage(), 1);
	}
	
	/**
	 * 订单操作产品的价格
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2165)
	public void operateProductPrice(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		
	}
	
	/**
	 * 广播客户端支付接口
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2170)
	public void operateClientHybridpay(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		
		// Payment made on another client. When this terminal's checkout is root and its first
		// current order is the paid order, the status dialog is marked and the payment is added to
		// the checkout as a pay type.
		ActionWxPay actionWxPay = JSON.parseObject(socketData.getData(), ActionWxPay.class);
		
		if(actionWxPay != null){
			// get(0) is read after the root check, so the current order list must be non-empty
			// while the checkout is shown.
			if (BrilezoController.getController(CheckoutController.class) != null
					&& cApp.getRootController() instanceof CheckoutController && cateSerializableManager.getCurOrderInfoDatas().get(0).getId() == actionWxPay.getOrderInfoData().getId()) {
				
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						
						// 刷新 支付状态页面
						if (BrilezoController.getController(OnlinePayStatusController.class) != null
								&& BrilezoController.getController(OnlinePayStatusController.class).getBrilezoDialog().isShowing()) {

							BrilezoController.getController(OnlinePayStatusController.class).hybirdPaySuccess();
						}
						
						// The amount goes through BrilezoUtilsBigDecimal.getBigDecimal before it
						// reaches the checkout, together with the pay type, member and trade id.
						BrilezoController.getController(CheckoutController.class).addPayType(actionWxPay.getPayType(), BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()), actionWxPay.getMemberInfoData(), actionWxPay.getTradeId());
					}
				});
			}
		}
	}
	
	/**
	 * 打印产品标签
	 *
	 * @param worker
	 * @param socketData void
	 */
	@BrilezoReadLogic(2172)
	public void printProductLabel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		// Label print result: toast only.
		ActionManageProduct actionManageProduct = JSON.parseObject(socketData.getData(),ActionManageProduct.class);
		cApp.showToastDialogInRunnable(actionManageProduct.getMessage(), 1);
	}
	
	/**
	 * 转菜
	 */
	@BrilezoReadLogic(2141)
	public void shiftProduct(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
		// Shows a fixed success or failure text chosen by isSuccess. The server message is not
		// used.
		ActionShiftProduct actionShiftProduct = JSONObject.parseObject(socketData.getData(),ActionShiftProduct.class);
		cApp.closeMessageDialog();
		cApp.showToastDialogInRunnable(actionShiftProduct.isSuccess() ? "转菜成功！" : "转菜失败！", 1);
	}

	/**
	 * SOCKET 预算
	 */
	@BrilezoReadLogic(2158)
	public void preCheckout(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Attaches details to each order from the reply map when present, then prints the
		// pre-checkout bill locally, with every amount converted to BigDecimal.
		ActionPreCheckout actionPreCheckout = JSON.parseObject(socketData.getData(),
				ActionPreCheckout.class);
		
		if(actionPreCheckout.getDetailListMap() != null){
			for(OrderInfoData order : actionPreCheckout.getOrderInfoDatas()){
				// Orders missing from the map keep their existing details.
				if(actionPreCheckout.getDetailListMap().containsKey(order.getId())){
					order.setOrderDetailDatas(actionPreCheckout.getDetailListMap().get(order.getId()));
				}
			}
		}

		// The same ip tested here is passed to the printer, so it is always empty or local_printer
		// at that point.
		if (actionPreCheckout.getIp().isEmpty() || actionPreCheckout.getIp().equals("local_printer")) {
			// 打印预算
			cApp.getCatePrinterManager().printPreCheckout(actionPreCheckout.getOrderInfoDatas()
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getAllAmount())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getCouponPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getDiscountPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getMaLingPrivilege())
					, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getShouldAmount())
					, actionPreCheckout.getDiscount()
					, actionPreCheckout.getIp());
		}
	}
	
	/**
	 * 外卖下单 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(2110)
	public void takeoutOrderDish(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
		// Takeout order reply. The print test comes before the isOrdered test. Success returns to
		// the main pane; failure shows the message.
		ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(socketData.getData(), ActionTakeoutOrderDish.class);
		cApp.closeMessageDialog();
		
		if (actionTakeoutOrderDish.getIp().isEmpty() || actionTakeoutOrderDish.getIp().equals("local_printer")) {
			cApp.getCatePrinterManager().printTakeOutOrder(actionTakeoutOrderDish.getOrderInfoData(),actionTakeoutOrderDish.getOrderTrade());
		}
		
		if (actionTakeoutOrderDish.isOrdered()) {
			Platform.runLater(new Runnable() {
				
				@Override
				public void run() {
					
					//回到餐单主页
					cApp.go2MainPane();
				}
			});
		} else {
			cApp.showToastDialogInRunnable(actionTakeoutOrderDish.getMessage(), 1);
		}
	}

    //同步订单明细
    @BrilezoReadLogic(2154)
    public void reCheckout(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // After a successful re-checkout, the matching current order takes its detail list from
        // the concurrent order map. The current screen is resynced in every case.
        final ActionReCheck actionReCheck = JSON.parseObject(socketData.getData(), ActionReCheck.class);
        cApp.closeMessageDialog();
        if (actionReCheck.isSuccess()) {
            if (cateSerializableManager.getCurOrderInfoDatas() != null) {
                for (OrderInfoData data : cateSerializableManager.getCurOrderInfoDatas()) {
                    if (data.getId() == actionReCheck.getOrderId()) {
                        // The order map must hold this order id, otherwise get returns null and
                        // the call throws.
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
        // Shows a fixed success or failure text for the table change.
        final ActionOrderChangeTable actionReCheck = JSON.parseObject(socketData.getData(), ActionOrderChangeTable.class);
        cApp.showToastDialogInRunnable(actionReCheck.isSuccess() ? "转台成功" : "转台失败", 1);
    }

    //查询挂账用户
    @BrilezoReadLogic(24014)
    public void queryCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Fills the debtor finder with the query results. The finder controller is used without a
        // check, so it must be loaded.
        final ActionCreditUser actionCreditUser = JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BrilezoController.getController(FindDebtorController.class).initQueryList(actionCreditUser.getQueryDataList());
            }
        });
    }

    //新增挂账用户
    @BrilezoReadLogic(24015)
    public void addCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // After a successful add, the finder list is replaced by the single new user.
        final ActionCreditUser actionCreditUser = JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isAddSuccess()) {
                    ArrayList<CreditUserData> dataList = new ArrayList<>();
                    dataList.add(actionCreditUser.getCreditUser());
                    BrilezoController.getController(FindDebtorController.class).initQueryList(dataList);
                }
            }
        });

    }

    //更新挂账用户信息
    @BrilezoReadLogic(24021)
    public void updateCreditUser(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // On success the screen is resynced and, if the finder dialog is showing, the finder is
        // refreshed. The message is shown either way.
        final ActionCreditUser actionCreditUser = JSON.parseObject(socketData.getData(), ActionCreditUser.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionCreditUser.getMessage(), 1);
                if (actionCreditUser.isUpdateSuccess()) {
                    cApp.syncCurrentControl();
                    if (BrilezoController.getController(FindDebtorController.class) != null && BrilezoController.getController(FindDebtorController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(FindDebtorController.class).refresh();
                    }
                }
            }
        });

    }

    //上班
    @BrilezoReadLogic(24022)
    public void mulitOnDuty(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Start-of-shift reply. A success with a work record stores it as current and notifies an
        // open on-duty dialog. A null reply, a failure or a missing record shows a retry toast.
        final ActionOnOrOffDuty actionOnOrOffDuty = JSON.parseObject(socketData.getData(), ActionOnOrOffDuty.class);
        if (actionOnOrOffDuty != null && actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The record is stored inside runLater, so code on the reader thread right
                    // after this may still see the previous record.
                    cateSerializableManager.setCurWorkRecordData(actionOnOrOffDuty.getWorkRecordData());
                    CateDialogHelper.getInstance().showToastDialog("上班成功!", 1);
                    if (BrilezoController.getController(OnDutySettingController.class) != null && BrilezoController.getController(OnDutySettingController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(OnDutySettingController.class).onDutySucceed();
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
        // End-of-shift reply. A null reply shows a retry toast. A success with a record may print
        // the summary and then notifies an open off-duty dialog. Otherwise the server message is
        // shown.
        final ActionOnOrOffDuty actionOnOrOffDuty = JSON.parseObject(socketData.getData(), ActionOnOrOffDuty.class);
        if (actionOnOrOffDuty == null) {
            cApp.showToastDialogInRunnable("下班异常，请重试!", 1);
            return;
        }

        if (actionOnOrOffDuty.isSuccess() && actionOnOrOffDuty.getWorkRecordData() != null) {

            // Only the exact string local_printer prints here. An empty ip does not, unlike the
            // checkout handlers.
            if ("local_printer".equals(actionOnOrOffDuty.getIp())) {
                cApp.getCatePrinterManager().printMSClientOffDuty(actionOnOrOffDuty.getWorkRecordData());
            }

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionOnOrOffDuty.getMessage(), 1);
                    if (BrilezoController.getController(OffDutyConfirmController.class) != null && BrilezoController.getController(OffDutyConfirmController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(OffDutyConfirmController.class).offDutySucceed();
                    }
                }
            });

        } else {
            cApp.showToastDialogInRunnable(actionOnOrOffDuty.getMessage(), 1);
        }
    }


    //获取个人员工班次
    @BrilezoReadLogic(4001)
    public void mulitGetWorkrecordDetail(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Shows a shift record and its product summary only while the main pane is root with the
        // off-duty tab selected.
        final ActionGetDutyData actionGetDutyData = JSONObject.parseObject(socketData.getData(), ActionGetDutyData.class);
        if (actionGetDutyData.isSuccessfull()) {

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if ((BrilezoController.getController(MainPaneController.class) != null && cApp.getRootController() instanceof MainPaneController
                            && BrilezoController.getController(MainPaneController.class).isOffDutySelect()) && BrilezoController.getController(MainOffDutyController.class) != null) {
                        BrilezoController.getController(MainOffDutyController.class).showWorkRecordData(actionGetDutyData.getWoRecordData(), actionGetDutyData.getProductSumarryList());
                    }
                    // The timeout loading dialog closes on every successful reply, even when the
                    // summary is not shown. A failed reply closes nothing.
                    cApp.closeTimeoutLoadingDialogOnUIThread();
                }
            });
        }
    }

    //获取上一个/下一个班次
    @BrilezoReadLogic(4002)
    public void mulitGetWorkrecordDetailLastOrNext(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Passes the id of the previous or next shift to the off-duty tab under the same screen
        // conditions. Failure shows the message.
        final ActionGetDutyData actionGetDutyData = JSONObject.parseObject(socketData.getData(), ActionGetDutyData.class);
        if (actionGetDutyData.isSuccessfull()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (BrilezoController.getController(MainPaneController.class) != null && cApp.getRootController() instanceof MainPaneController
                            && BrilezoController.getController(MainPaneController.class).isOffDutySelect()) {
                        if (BrilezoController.getController(MainOffDutyController.class) != null) {
                            BrilezoController.getController(MainOffDutyController.class).showWorkRecordId(actionGetDutyData.getWorkrecordId());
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
        // Replaces the current member page in place, records the page count from the reply, and
        // warns when the page is empty.
        final ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(socketData.getData(), ActionQueryMemberTimely.class);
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
                // Checked on the JavaFX thread after the map was filled on the reader thread.
                if (cateSerializableManager.getCurMemberMap().size() == 0) {
                    CateDialogHelper.getInstance().showToastDialog(cApp.getResourceBundle().getString("dialog_result_null"), 1);
                }
            }
        });

        cApp.syncCurrentControl();
    }

    //会员充值
    @BrilezoReadLogic(3002)
    public void memberRecharge(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Top-up reply. Error code 0 stores the updated member, resyncs, and prints a slip
        // locally. The result dialog opens for every outcome and receives the whole reply.
        final ActionMemberRecharge actionMemberRecharge = JSON.parseObject(socketData.getData(), ActionMemberRecharge.class);
        if (actionMemberRecharge.getErrCode() == 0) {
            MemberInfoData updateMember = actionMemberRecharge.getMemberInfoData();
            cateSerializableManager.getCurMemberMap().put(updateMember.getId(), updateMember);
            cApp.syncCurrentControl();
            // An empty or "local_printer" ip means this terminal prints the top-up slip.
            if (actionMemberRecharge.getIp().isEmpty() || actionMemberRecharge.getIp().equals("local_printer")) {
                // The pay-type label key is top_up_cash_pay for cash and top_up_unionpay_pay for
                // any other type.
                cApp.getCatePrinterManager().printMemberRecharge(updateMember, actionMemberRecharge.getTradeData().getCreateTime(),
                        actionMemberRecharge.getRechargeSettingData(), cApp.getResourceBundle().getString("cash".equals(actionMemberRecharge.getPayType())
                                ? "top_up_cash_pay" : "top_up_unionpay_pay"), actionMemberRecharge.getUsername(), actionMemberRecharge.getIp());
            }
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.closeTimeoutLoadingDialogOnUIThread();
                CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up_result").show();
                BrilezoController.getController(MemberTopUpResult.class).initData(actionMemberRecharge);
            }
        });
    }

    //更新会员
    @BrilezoReadLogic(3003)
    public void updateMember(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Error code 0 flags the member list for refresh when its controller exists, then resyncs.
        // The server text is shown in every case.
        final SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);
        if (socketDetailData.getErrCode() == 0) {
            if (BrilezoController.getController(MainMemberManageController.class) != null) {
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

        // Acts only when the member information controller exists. Record type 2 refills the
        // consume list and type 1 the recharge list, each then redrawn. Other types are ignored.
        final ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(socketData.getData(), ActionQueryWalletRecordTimely.class);
        if (BrilezoController.getController(MemberInformationController.class) != null) {
            if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2) {
                // The list is cleared before filling, so a null record list leaves it empty.
                cateSerializableManager.getMemberConsumeList().clear();
                if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                    cateSerializableManager.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        BrilezoController.getController(MemberInformationController.class).initConsumeData();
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
                        BrilezoController.getController(MemberInformationController.class).initRechargeData();
                    }
                });
            }
        }
    }

    //查询历史订单
    @BrilezoReadLogic(3005)
    public void queryMemberComsue(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {

        // Opens the consumption detail page only when a trade and at least one detail came back.
        // Otherwise only the loading dialog closes.
        cApp.closeMessageDialog();
        final ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(socketData.getData(), ActionQueryMemberComsume.class);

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
        // The current member is replaced only when the reply carries one. The message is shown and
        // the screen resynced in all cases.
        final ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(socketData.getData(), ActionMemberPayCancel.class);
        // The member information pane shows the member with the balance after the cancel.
        if (actionMemberPayCancel.getMemberInfoData() != null) {
            cateSerializableManager.setCurMemberInfoData(actionMemberPayCancel.getMemberInfoData());
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
            }
        });

        cApp.syncCurrentControl();
    }

    //会员绑定实体卡
    @BrilezoReadLogic(3008)
    public void memberAddEntityCard(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Shows the result text and refreshes the member screen with the returned member, if that
        // controller exists.
        final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(), ActionMemberEntitiyCard.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                if (BrilezoController.getController(MemberInformationController.class) != null) {
                    BrilezoController.getController(MemberInformationController.class).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });
    }

    //会员实体卡合并
    @BrilezoReadLogic(3009)
    public void memberMergeEntityCard(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Identical handling to card binding: toast, then refresh of the member information
        // screen.
        final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(), ActionMemberEntitiyCard.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                CateDialogHelper.getInstance().showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);
                if (BrilezoController.getController(MemberInformationController.class) != null) {
                    BrilezoController.getController(MemberInformationController.class).refreshData(actionMemberEntitiyCard.getMemberData());
                }
            }
        });
    }


    //充值/支付查询用户接口
    @BrilezoReadLogic(3010)
    public void memberExactQuery(BrilezoClientWorker worker, final BrilezoSocketData<String> socketData) {
        // Exact member lookup. The first match goes to every consumer that is open: wallet pay,
        // merge, member finder, takeout info, checkout and scan dialog. No match shows a not-found
        // toast and fails an open scan dialog.
        final ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(socketData.getData(), ActionQueryMemberExactly.class);

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                    //在钱包支付界面
                    if (BrilezoController.getController(WalletsPayController.class) != null && BrilezoController.getController(WalletsPayController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(WalletsPayController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }
                    //在会员合并界面
                    if (BrilezoController.getController(MergeMemberController.class) != null && BrilezoController.getController(MergeMemberController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(MergeMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }
                    //查询会员信息界面
                    if (BrilezoController.getController(FindMemberInfoController.class) != null && BrilezoController.getController(FindMemberInfoController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(FindMemberInfoController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                    }
                    //外卖顾客信息界面
                    if (BrilezoController.getController(InputTakeoutInfoDialog.class) != null && BrilezoController.getController(InputTakeoutInfoDialog.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(InputTakeoutInfoDialog.class).loadMember(actionQueryMemberExactly.getMemberList().get(0), null);
                    }

                    //在结账界面
                    if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController) {
                        // The flag passed on is true only when no scan dialog is showing. With the
                        // scan dialog open it is false, and scanCodeSucceed below handles the
                        // member.
                        boolean b = BrilezoController.getController(ScanCodeMemberPayController.class) != null
                                && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing();
                        BrilezoController.getController(CheckoutController.class).initMemberData(actionQueryMemberExactly.getMemberList().get(0), !b);
                    }

                    //在扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                    }


                } else {

                    CateDialogHelper.getInstance().showToastDialog(cApp.getResourceBundle().getString("dialog_member_card_inexistence"), 1);

                    //扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                    }

                    //会员扫码支付界面
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                    }

                }
            }
        });


    }

    /**
     * Socket reader whose annotated methods handle incoming messages by action code. Each handler
     * parses the JSON payload on the socket thread and hands all UI work to the JavaFX application
     * thread through Platform.runLater, because controllers and dialogs may only be touched there.
     */
    // member barcode
    @BrilezoReadLogic(2175)
    public void memberQueryBarcode(BrilezoClientWorker worker, BrilezoSocketData<String> inData) {
        // Barcode lookup. A null reply or a missing member fails an open scan dialog. A found
        // member goes to the checkout when it is root and to the scan dialog when it is showing.
        ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(inData.getData(), ActionGetMemberByBarcode.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The null test runs inside runLater. A null reply and a null member take the same
                // failure path.
                if (actionGetMemberByBarcode != null) {
                    if (actionGetMemberByBarcode.getMemberData() == null) {
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                            if (BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                                BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                            }
                        }
                    } else {
                        if (BrilezoController.getController(CheckoutController.class) != null) {
                            if (cApp.getRootController() instanceof CheckoutController) {
                                // Same rule as memberExactQuery: initMemberData receives false
                                // while the scan dialog is showing.
                                boolean isShowing = false;
                                if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                                    if (BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                                        isShowing = true;
                                    }
                                }
                                BrilezoController.getController(CheckoutController.class).initMemberData(actionGetMemberByBarcode.getMemberData(), !isShowing);
                            }
                        }
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                            if (BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                                BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                            }
                        }
                    }
                } else {
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                        if (BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                        }
                    }
                }
            }
        });
    }

    @BrilezoReadLogic(3012)
    public void getCardInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Card coupon lookup. Error code 0 with coupon data fills the checkout only when it is
        // root and no refresh is pending. Missing data or an error shows a toast.
        ActionGetCoupons actionGetCoupons = JSONObject.parseObject(socketData.getData(), ActionGetCoupons.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (actionGetCoupons.getErrCode() == 0) {
                    if (actionGetCoupons.getCouponData()!=null){
                        if (!cateSerializableManager.isNeedRefreshCheckout() && BrilezoController.getController(CheckoutController.class)!=null){
                            if (cApp.getRootController() instanceof CheckoutController){
                                BrilezoController.getController(CheckoutController.class).initCardInfo(actionGetCoupons.getCouponData(),actionGetCoupons.getMemberData());
                            }
                        }
                    }else {
                        CateDialogHelper.getInstance().showToastDialog("没有找到卡券信息", 1);
                    }

                } else {
                    // For example, error code 12 with message x shows "12:x".
                    CateDialogHelper.getInstance().showToastDialog(String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()), 2);
                }
            }
        });
    }

    @BrilezoReadLogic(3013)
    public void verifyCard(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        final ActionVerifyCard actionVerifyCard = JSONObject.parseObject(socketData.getData(), ActionVerifyCard.class);
        // The toast appears only when the reply and its message are present and the message is
        // non-empty.
        if (actionVerifyCard!=null&&!actionVerifyCard.getMessage().isEmpty()){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionVerifyCard.getMessage(), 1);
                }
            });
        }
    }

    @BrilezoReadLogic(3014)
    public void creditCash(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        final ActionCreditCash actionCreditCash = JSONObject.parseObject(brilezoSocketData.getData(), ActionCreditCash.class);
        // Same rule as verifyCard: no toast for a null reply or an empty message.
        if (actionCreditCash!=null&&!actionCreditCash.getMessage().isEmpty()){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionCreditCash.getMessage(), 1);
                }
            });
        }
    }

    @BrilezoReadLogic(3015)
    public void addCreditRecord(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        // Once a credit record exists the payment continues. member_wallet sends member pay 3011
        // with the record attached to the checkout data. Other types open the status dialog and
        // send 2150 with the record on the payment. Failure shows a toast.
        final ActionAddCreditRecord actionAddCreditRecord = JSON.parseObject(socketData.getData(), ActionAddCreditRecord.class);
        if (actionAddCreditRecord.isSuccess()){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (actionAddCreditRecord.getPayType().equals("member_wallet")){
                        MemberPayData memberPayData=new MemberPayData();
                        CreditRecordData creditRecordData=actionAddCreditRecord.getCreditRecordData();
                        VoidCheckoutData checkoutData=actionAddCreditRecord.getCheckoutData();
                        checkoutData.setCreditRecordData(creditRecordData);
                        memberPayData.setActionMemberPay(actionAddCreditRecord.getActionMemberPay());
                        memberPayData.setCheckoutData(checkoutData);
                        // Writes through the client registered as "cate" in BrilezoSocketMain, not
                        // through the worker passed in. The reply arrives at memberPay.
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData<MemberPayData>().setAction(3011).setData(memberPayData));
                    }else {
                        cApp.getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
                        actionAddCreditRecord.getActionWxPay().setCreditRecordData(actionAddCreditRecord.getCreditRecordData());
                        BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(actionAddCreditRecord.getActionWxPay());
                        BrilezoController.getController(OnlinePayStatusController.class).initPaying();

                        // The 2150 reply is handled by wxPay, which updates this same status
                        // dialog.
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2150).setData(actionAddCreditRecord.getActionWxPay()));
                    }
                }
            });
        }else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("支付异常，请重试!", 1);
                }
            });
        }
    }

    @BrilezoReadLogic(3016)
    public void getOrderInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Order search replies, possibly paged. Pages accumulate in the manager's order map and
        // trade list, with the first page clearing both. Only the last page updates a screen,
        // chosen by module key, order id, date and the self-pickup flags.
        final ActionGetOrderInfo actionGetOrderInfo = JSON.parseObject(socketData.getData(), ActionGetOrderInfo.class);
        if (actionGetOrderInfo.isSucceed()) {
            for (OrderInfoData orderInfoData : actionGetOrderInfo.getOrderHashMap().values()) {
                orderInfoData.setOrderDetailDatas(actionGetOrderInfo.getDetailMapList().get(orderInfoData.getId()));
            }
            if (actionGetOrderInfo.isFirst()) {
                // isFirst clears both collections so results of an earlier search do not mix in.
                cateSerializableManager.getOrderHashMap().clear();
                cateSerializableManager.getTradeDatas().clear();
            }
            cateSerializableManager.getTradeDatas().addAll(actionGetOrderInfo.getTradeDatas());
            cateSerializableManager.getOrderHashMap().putAll(actionGetOrderInfo.getOrderHashMap());

            // A middle page returns here, so screens update once, after the last page.
            if (actionGetOrderInfo.isMore()) {
                return;
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Empty module key: an order id feeds the by-id search dialog, while a date
                    // feeds the search dialog and the business tab.
                    if (actionGetOrderInfo.getModuleKey().isEmpty()) {
                        if (actionGetOrderInfo.getOrderId() != 0) {
                            if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                                if (BrilezoController.getController(ConditionSearchOrderByIdController.class).getBrilezoDialog().isShowing()) {
                                    BrilezoController.getController(ConditionSearchOrderByIdController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                        } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                            if (BrilezoController.getController(ConditionSearchOrderController.class) != null) {
                                if (BrilezoController.getController(ConditionSearchOrderController.class).getBrilezoDialog().isShowing()) {
                                    BrilezoController.getController(ConditionSearchOrderController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                            if (BrilezoController.getController(BusinessController.class) != null) {
                                if (cApp.getRootController() instanceof BusinessController) {
                                    BrilezoController.getController(BusinessController.class).showTodayOrderDatas(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                        }
                    } else if (actionGetOrderInfo.isTakeSelfUndeal()) {
                        // Unhandled self-pickup orders refresh the self-pickup tab, but only when
                        // it is selected on the root main pane.
                        if (BrilezoController.getController(MainPaneController.class) != null) {
                            if (cApp.getRootController() instanceof MainPaneController) {
                                if (BrilezoController.getController(MainPaneController.class).isTakeSelfSelect()) {
                                    if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                        BrilezoController.getController(MainTakeSelfController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                    }
                                }
                            }
                        }
                    } else if (actionGetOrderInfo.isTakeSelfCondition()) {
                        // A conditional self-pickup search feeds the fast-find screen if it is
                        // root.
                        if (BrilezoController.getController(TakeselfFastFoundOrderController.class) != null) {
                            if (cApp.getRootController() instanceof TakeselfFastFoundOrderController) {
                                BrilezoController.getController(TakeselfFastFoundOrderController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                            }
                        }
                    } else {
                        // Other modules with an order id feed the by-id dialog and an open scan
                        // dialog, which gets one order from the results.
                        if (actionGetOrderInfo.getOrderId() != 0) {
                            if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                                if (BrilezoController.getController(ConditionSearchOrderByIdController.class).getBrilezoDialog().isShowing()) {
                                    BrilezoController.getController(ConditionSearchOrderByIdController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                            // A scanned pickup code the terminal did not hold: the order found opens.
                            TakeselfScanFoundOrderController scan = BrilezoController.getController(TakeselfScanFoundOrderController.class);
                            if (scan != null && scan.getBrilezoDialog().isShowing() && !cateSerializableManager.getOrderHashMap().isEmpty()) {
                                scan.findSucceed(cateSerializableManager.getOrderHashMap().values().iterator().next());
                            }
                        } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                            // With a date, each of the self-pickup and takeout tabs that is
                            // selected receives the data.
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (BrilezoController.getController(MainPaneController.class).isTakeSelfSelect()) {
                                        if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                            BrilezoController.getController(MainTakeSelfController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                        }
                                    }
                                }
                            }
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (BrilezoController.getController(MainPaneController.class).isTakeOutSelect()) {
                                        if (BrilezoController.getController(MainTakeoutController.class) != null) {
                                            BrilezoController.getController(MainTakeoutController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                        }
                                    }
                                }
                            }
                            // An open condition-search dialog takes the answer; otherwise the eat-in
                            // view is refreshed.
                            if (BrilezoController.getController(ConditionSearchOrderController.class) != null
                                    && BrilezoController.getController(ConditionSearchOrderController.class).getBrilezoDialog().isShowing()) {
                                BrilezoController.getController(ConditionSearchOrderController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                            } else if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (BrilezoController.getController(MainPaneController.class).isEatinSelect()) {
                                        if (BrilezoController.getController(EatInProcessOrderController.class) != null) {
                                            BrilezoController.getController(EatInProcessOrderController.class).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Failure with a module key resets the self-pickup order counts or reports a
                    // failed takeout search by id.
                    if (!actionGetOrderInfo.getModuleKey().isEmpty()) {
                        if (actionGetOrderInfo.isTakeSelfUndeal()) {
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (BrilezoController.getController(MainPaneController.class).isTakeSelfSelect()) {
                                        if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                            BrilezoController.getController(MainTakeSelfController.class).initOrderCount();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (actionGetOrderInfo.getOrderId() != 0) {
                                if (BrilezoController.getController(TakeoutMoreOrderController.class) != null) {
                                    if (BrilezoController.getController(TakeoutMoreOrderController.class).getBrilezoDialog().isShowing()) {
                                        BrilezoController.getController(TakeoutMoreOrderController.class).searchFail();
                                    }
                                }
                            } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                                if (BrilezoController.getController(MainPaneController.class) != null) {
                                    if (cApp.getRootController() instanceof MainPaneController) {
                                        if (BrilezoController.getController(MainPaneController.class).isTakeSelfSelect()) {
                                            BrilezoController.getController(MainTakeSelfController.class).initOrderCount();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // These toasts run for every failed reply, whatever the module key.
                    if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                        if (BrilezoController.getController(ConditionSearchOrderByIdController.class).getBrilezoDialog().isShowing()) {
                            CateDialogHelper.getInstance().showToastDialog(actionGetOrderInfo.getMessage(), 1);
                        }
                    }
                    if (BrilezoController.getController(ConditionSearchOrderController.class) != null) {
                        if (BrilezoController.getController(ConditionSearchOrderController.class).getBrilezoDialog().isShowing()) {
                            CateDialogHelper.getInstance().showToastDialog(actionGetOrderInfo.getMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    @BrilezoReadLogic(3017)
    public void getOrderCount(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Shows today's count on the selected tab. selfTake also passes the unhandled count;
        // takeOut passes only today's count. Other keys do nothing.
        final ActionGetOrderCount actionGetOrderCount = JSON.parseObject(brilezoSocketData.getData(), ActionGetOrderCount.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                int todayCount=0;
                int unDealWithCount=0;
                todayCount=actionGetOrderCount.getTodayCount();
                // equals is called on getModuleKey, so the reply must carry a key.
                if (actionGetOrderCount.getModuleKey().equals("selfTake")){
                    unDealWithCount=actionGetOrderCount.getUnDealWithCount();
                    if (BrilezoController.getController(MainPaneController.class)!=null){
                        if (cApp.getRootController() instanceof MainPaneController){
                            if (BrilezoController.getController(MainPaneController.class).isTakeSelfSelect()){
                                if (BrilezoController.getController(MainTakeSelfController.class)!=null){
                                    BrilezoController.getController(MainTakeSelfController.class).showOrderCount(todayCount,unDealWithCount);
                                }
                            }
                        }
                    }


                }else if (actionGetOrderCount.getModuleKey().equals("takeOut")){
                    if (BrilezoController.getController(MainPaneController.class)!=null){
                        if (cApp.getRootController() instanceof MainPaneController){
                            if (BrilezoController.getController(MainPaneController.class).isTakeOutSelect()){
                                if (BrilezoController.getController(MainTakeoutController.class)!=null){
                                    BrilezoController.getController(MainTakeoutController.class).showOrderCount(todayCount);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    @BrilezoReadLogic(3011)
    public void memberPay(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Member payment reply. Success returns to the main pane except for credit trades. Failure
        // asks the user to pay again.
        final MemberPayData memberPayData= JSON.parseObject(brilezoSocketData.getData(), MemberPayData.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (memberPayData.isSucceed()){
                    if (!memberPayData.getOrderTradeData().getModuleKey().equals("credit")){
                        cApp.go2MainPane();
                    }
                }else {
                    CateDialogHelper.getInstance().showToastDialog("支付失败，请重新支付!", 1);

                }
            }
        });
    }

    @BrilezoReadLogic(24009)
    public void updateOrderInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Closes the loading dialog, and shows the message only when isShowMessage is set.
        final ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(), ActionOrderOperate.class);
        cApp.closeMessageDialog();
        if (actionOrderOperate.isShowMessage())
            cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
        // The table id is pushed only to the checkout screen that is currently the root. The new
        // checkout screen is additionally flagged to refresh. The screens change on the JavaFX
        // thread, not on this socket reader thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (cApp.getRootController() instanceof OrderCheckoutNewController) {
                    if (actionOrderOperate.getOrderInfoData() != null)
                        BrilezoController.getController(OrderCheckoutNewController.class).setTableId(actionOrderOperate.getOrderInfoData().getTableId());
                    cateSerializableManager.setNeedRefreshCheckout(true);
                }
                if (cApp.getRootController() instanceof CheckoutController) {
                    if (actionOrderOperate.getOrderInfoData() != null)
                        BrilezoController.getController(CheckoutController.class).setTableId(actionOrderOperate.getOrderInfoData().getTableId());
                }
            }
        });
        // The resync is requested from the reader thread right after queueing the task, without
        // waiting for it.
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2220) // 同步收银模式
    public void syncSwitch(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Pushed change of the same mode flags that getFastModel stores at login. The current
        // screen is resynced so it reflects them.
        final ActionGetFastModel actionGetFastModel = JSONObject.parseObject(socketData.getData(), ActionGetFastModel.class);
        cateSerializableManager.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
        cateSerializableManager.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2222) // 同步公告
    public void syncNoticeData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // New notices are added. Existing ones are updated in place through syncAppNoticeData, so
        // the stored object is kept.
        SyncNoticeData syncNoticeData = JSON.parseObject(socketData.getData(), SyncNoticeData.class);
        HashMap<Long, AppNoticeData> noticeHashMap = cateSerializableManager.getNoticeDataHashMap();
        for (AppNoticeData appNotice : syncNoticeData.getDataArrayList()) {
            if (noticeHashMap.get(appNotice.getId()) == null) {
                noticeHashMap.put(appNotice.getId(), appNotice);
            } else
                cateSerializableManager.getNoticeDataHashMap().get(appNotice.getId()).syncAppNoticeData(appNotice);
        }
        cApp.syncCurrentControl();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // initNoticeData runs only if the home controller exists.
                if (BrilezoController.getController(MainHomeController.class) != null)
                    BrilezoController.getController(MainHomeController.class).initNoticeData();
            }
        });
    }

    // 产品分类同步
    @BrilezoReadLogic(2206)
    public void syncProductCategroyData(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        // Applies category changes to both the map and the category list. Child categories are
        // also added to or removed from their parent's children by id.
        SyncProductCategoryData syncProductCategoryData = JSON.parseObject(data.getData(), SyncProductCategoryData.class);
        ArrayList<ProductCategoryData> categoryDatas = cateSerializableManager.getCategoryDataArrayList();
        HashMap<Long, ProductCategoryData> categoryhashMap = cateSerializableManager.getCategoryDataMap();
        for (ProductCategoryData productCategoryData : syncProductCategoryData.getDataArrayList()) {
            if (productCategoryData.getParentId() != 0) { // 子节点
                // A new child is added to the map and its id to the parent's children, so the
                // parent must already be in the map. New top-level categories, below, also go into
                // the list.
                if (categoryhashMap.get(productCategoryData.getId()) == null && productCategoryData.getIsDelete() == CateTableData.FALSE) { // 集合中无当前分类，则添加
                    categoryhashMap.put(productCategoryData.getId(), productCategoryData);
                    categoryhashMap.get(productCategoryData.getParentId()).addChildren(productCategoryData.getId());
                } else if (productCategoryData.getIsDelete() == CateTableData.TRUE) { // 从集合中进行删除
                    // Removal from the parent's children uses a boxed Long so that remove(Object)
                    // runs instead of remove(int index). For example, id 3 removes the value 3,
                    // not the fourth element.
                    categoryhashMap.remove(productCategoryData.getId());
                    categoryhashMap.get(productCategoryData.getParentId()).getChildren().remove(Long.valueOf(productCategoryData.getId()));
                    // The list is searched by id and the first match is removed.
                    ProductCategoryData deleteData = null;
                    for (ProductCategoryData p : categoryDatas) {
                        if (p.getId() == productCategoryData.getId()) {
                            deleteData = p;
                            break;
                        }
                    }
                    if (deleteData != null)
                        categoryDatas.remove(deleteData);
                } else {
                    // An existing category that is not deleted is updated in place.
                    categoryhashMap.get(productCategoryData.getId()).syncProductCategoryData(productCategoryData);
                }
            } else { // 主节点
                if (categoryhashMap.get(productCategoryData.getId()) == null && productCategoryData.getIsDelete() == CateTableData.FALSE) { // 集合中无数据,则进行添加
                    categoryDatas.add(productCategoryData);
                    categoryhashMap.put(productCategoryData.getId(), productCategoryData);
                } else if (productCategoryData.getIsDelete() == CateTableData.TRUE) { // 从集合中进行删除
                    categoryhashMap.remove(productCategoryData.getId());
                    ProductCategoryData deleteData = null;
                    for (ProductCategoryData p : categoryDatas) {
                        if (p.getId() == productCategoryData.getId()) {
                            deleteData = p;
                            break;
                        }
                    }
                    if (deleteData != null)
                        categoryDatas.remove(deleteData);
                } else {
                    categoryhashMap.get(productCategoryData.getId()).syncProductCategoryData(productCategoryData);
                }
            }
        }
        // The product settings screen reloads its categories if it has been opened.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(ProductManageSettingController.class) != null)
                    BrilezoController.getController(ProductManageSettingController.class).refreshCategroy();
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步菜品数据
    @BrilezoReadLogic(2205)
    public void syncProductData(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        // New products are stored and listed under their category. Known products are removed when
        // deleted or updated in place otherwise. The product map is then rebuilt.
        SyncProductData syncProductData = JSON.parseObject(data.getData(), SyncProductData.class);
        HashMap<Long, ProductCategoryData> longProductCategoryDataHashMap = cateSerializableManager.getCategoryDataMap();
        ProductCategoryData currParentCategoryData = null;
        for (ProductData productData : syncProductData.getDataArrayList()) {
            if (cateSerializableManager.getProductDataHashMap().get(productData.getId()) == null) { // 集合中没有数据，则添加
                cateSerializableManager.getProductDataHashMap().put(productData.getId(), productData);
                currParentCategoryData = longProductCategoryDataHashMap.get(productData.getCategoryId());
                if (currParentCategoryData != null && currParentCategoryData.getProductDatas() != null) {
                    currParentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(currParentCategoryData);
                }
            } else { // 集合中有数据，则判断isDelete是否为ture，是，则进行删除
                if (productData.getIsDelete() == CateTableData.TRUE) { // 从集合中进行删除
                    cateSerializableManager.getProductDataHashMap().remove(productData.getId());
                } else { // 对象同步
                    cateSerializableManager.getProductDataHashMap().get(productData.getId()).syncProduct(productData);
                }
            }
        }
        // createProductMap runs after every batch so that derived lookups match the map.
        cateSerializableManager.createProductMap();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(ProductManageSettingController.class) != null)
                    BrilezoController.getController(ProductManageSettingController.class).setReset();
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步做法
    @BrilezoReadLogic(2204)
    public void syncProductMethod(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Deleted methods are removed and others put by id, inserted or replaced, before the
        // derived method data is rebuilt.
        SyncProductMethodData syncData = JSON.parseObject(socketData.getData(), SyncProductMethodData.class);
        for (ProductMethodData data : syncData.getDataArrayList()) {
            if (data.getIsDelete() == CateTableData.TRUE)
                cateSerializableManager.getProductMethodDataMap().remove(data.getId());
            else
                cateSerializableManager.getProductMethodDataMap().put(data.getId(), data);
        }
        cateSerializableManager.createProductMethodDatas();
        cApp.syncCurrentControl();
    }

    // 同步排队叫号信息
    @BrilezoReadLogic(2223)
    public void syncQueueOrderData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Unknown tickets are put, and known tickets are updated in place through syncQueueOrder.
        SyncQueueOrder queueOrderDatas = JSON.parseObject(socketData.getData(), SyncQueueOrder.class);
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cateSerializableManager.getQueueOrderDataHashMap();
        for (QueueOrderData data : queueOrderDatas.getDataArrayList()) {
            if (queueOrderDataHashMap.get(data.getId()) == null)
                queueOrderDataHashMap.put(data.getId(), data);
            else
                queueOrderDataHashMap.get(data.getId()).syncQueueOrder(data);
        }
        cApp.syncCurrentControl();
    }

    // 同步楼层信息
    @BrilezoReadLogic(2202)
    public void syncFloorData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Deleted floors leave both the map and the list. Other floors take the cached tables for
        // their id and replace the map entry, and the list is rebuilt from the map.
        SyncFloor floorDatas = JSON.parseObject(socketData.getData(), SyncFloor.class);
        HashMap<Long, SubbranchFloorData> floorDataHashMap = cateSerializableManager.getSubbranchFloorDataMap();
        for (SubbranchFloorData data : floorDatas.getDataArrayList()) {
            if (data.getIsDelete() == CateTableData.TRUE) {
                // The map's remove returns the old floor object, which is then removed from the
                // list. An unknown id gives null, and the list is unchanged.
                cateSerializableManager.getFloorDataArrayList().remove((floorDataHashMap.remove(data.getId())));
            } else {
                // The incoming floor replaces the old object, so it is given the cached tables of
                // that floor first.
                data.getTableDatas().clear();
                data.getTableDatas().addAll(cateSerializableManager.findSubbranchTableDataByFloorId(data.getId()));
                floorDataHashMap.put(data.getId(), data);
                cateSerializableManager.getFloorDataArrayList().clear();
                cateSerializableManager.getFloorDataArrayList().addAll(floorDataHashMap.values());
            }
        }
        // With onlineMethod 2, an open checkout order info dialog is also re-initialized.
        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 2) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (BrilezoController.getController(CheckoutOrderInfoController.class) != null && BrilezoController.getController(CheckoutOrderInfoController.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(CheckoutOrderInfoController.class).initData();
                    }
                }
            });
        }
        cApp.syncCurrentControl();
    }

    // 同步餐位信息
    @BrilezoReadLogic(2203)
    public void syncTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Applies pushed table changes. Unknown tables are added unless deleted. Known tables may
        // move between combine groups and, with onlineMethod 1, be deleted, and are then updated.
        // Newly added tables get their share and combine links.
        SyncTableData syncTable = JSON.parseObject(socketData.getData(), SyncTableData.class);
        HashMap<Long, SubbranchFloorData> longSubbranchFloorDataHashMapshMap = cateSerializableManager.getSubbranchFloorDataMap();
        if (longSubbranchFloorDataHashMapshMap != null) {
            SubbranchTableData myTable;
            ArrayList<SubbranchTableData> newSubbranchTableDatas = new ArrayList<>();
            for (SubbranchTableData tableData : syncTable.getDataArrayList()) {
                if ((myTable = cateSerializableManager.getSubbranchTableMap().get(tableData.getId())) == null) {
                    // An unknown table that is not deleted goes onto its floor if that floor is
                    // cached, then into the table map and the new-table list.
                    if (tableData.getIsDelete() == 0) {
                        if (longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()) != null)
                            longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()).addTable(tableData);
                        newSubbranchTableDatas.add(tableData);
                        cateSerializableManager.getSubbranchTableMap().put(tableData.getId(), tableData);
                    }
                } else {
                    if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                        // When the combine id changes, a table that was not combined (0) joins the
                        // new main table's combine list and points to it, while a combined table
                        // leaves its old main table's list. For example, a change from 0 to 12
                        // adds the table under table 12.
                        if (myTable.getCombineId() != tableData.getCombineId()) {
                            myTable.setParentData(null);
                            if (myTable.getCombineId() == 0) {
                                SubbranchTableData mainTable = cateSerializableManager.getSubbranchTableMap().get(tableData.getCombineId());
                                mainTable.getCombineTableDataList().add(myTable);
                                mainTable.setUpdated(true);
                                myTable.setParentData(mainTable);
                            } else
                                cateSerializableManager.getSubbranchTableMap().get(myTable.getCombineId()).getCombineTableDataList().remove(myTable);
                        }
                        // A deleted table leaves its floor and the table map. A virtual one also
                        // leaves its share table's list.
                        if (tableData.getIsDelete() == CateTableData.TRUE) {
                            if (longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()) != null)
                                longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()).getTableDatas().remove(myTable);
                            cateSerializableManager.getSubbranchTableMap().remove(myTable.getId());
                            if (myTable.getIsVirtual() == CateTableData.TRUE)
                                if (cateSerializableManager.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().contains(myTable))
                                    cateSerializableManager.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().remove(myTable);
                        }
                    }
                    // Runs for every known table, deleted ones included, copying the pushed values
                    // onto the cached object.
                    myTable.syncTable(tableData);
                }
            }
            // Only tables added in this message are linked here. Existing tables were relinked
            // above.
            cateSerializableManager.syncSunnranchTableShareDatas(newSubbranchTableDatas);
            cateSerializableManager.syncSunnranchTableCombineDatas(newSubbranchTableDatas);
        }
        cApp.syncCurrentControl();
    }

    // 同步订单信息
    @BrilezoReadLogic(2212)
    public void syncOrder(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Pushed orders. Each takes its detail list, is placed on its table when onlineMethod is
        // 1, and replaces the cached order. Current orders with the same id are swapped for the
        // new objects, and open self-pickup and takeout screens refresh.
        final SyncOrderInfoData syncOrderInfoData = JSON.parseObject(socketData.getData(), SyncOrderInfoData.class);
        HashMap<Long, SubbranchTableData> longSubbranchTableDataHashMap = cateSerializableManager.getSubbranchTableMap();
        ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSerializableManager.getOrderInfoDataHashMap();
        for (OrderInfoData orderInfoData : syncOrderInfoData.getDataArrayList()) {
            // Detail lists are matched by the order id of their first element. Empty lists are
            // skipped, and the first match wins.
            for (ArrayList<OrderDetailData> list : syncOrderInfoData.getOrderDetailDataListList()) {
                if (list.size() > 0) {
                    if (list.get(0).getOrderId() == orderInfoData.getId()) {
                        orderInfoData.setOrderDetailDatas(list);
                        break;
                    }
                }
            }
            if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                if (longSubbranchTableDataHashMap.containsKey(orderInfoData.getTableId())) {
                    SubbranchTableData tableData = longSubbranchTableDataHashMap.get(orderInfoData.getTableId());
                    tableData.setUpdated(true);
                    tableData.setOrderInfoData(orderInfoData);
                }
            }
            orderInfoDataHashMap.put(orderInfoData.getId(), orderInfoData);
        }

        // 用同步到的订单替换内存中的当前订单
        if (cateSerializableManager.getCurOrderInfoDatas() != null) {
            // The loop iterates over a copy so that the current list can be edited by index. For
            // example, a matching order at index 1 is removed and the new one is inserted at index
            // 1, so positions are preserved.
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            orderInfoDatas.addAll(cateSerializableManager.getCurOrderInfoDatas());
            for (OrderInfoData data : orderInfoDatas) {
                for (OrderInfoData orderInfo : syncOrderInfoData.getDataArrayList()) {
                    if (data.getId() == orderInfo.getId()) {
                        int dex = cateSerializableManager.getCurOrderInfoDatas().indexOf(data);
                        cateSerializableManager.getCurOrderInfoDatas().remove(dex);
                        cateSerializableManager.getCurOrderInfoDatas().add(dex, orderInfo);
                        break;
                    }
                }
            }
        }

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (syncOrderInfoData.getDataArrayList() != null && syncOrderInfoData.getDataArrayList().size() > 0) {
                    boolean isRefreshTakeself = false;
                    boolean isRefreshTakeout = false;
                    // The module keys selfTake and takeOut choose which screens refresh. Other
                    // keys refresh nothing.
                    for (OrderInfoData data : syncOrderInfoData.getDataArrayList()) {
                        if (data.getModuleKey().equals("selfTake"))
                            isRefreshTakeself = true;
                        if (data.getModuleKey().equals("takeOut"))
                            isRefreshTakeout = true;
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(MainTakeSelfController.class) != null)
                            BrilezoController.getController(MainTakeSelfController.class).refresh();
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(TakeselfFoundTheOrderController.class) != null) {
                            if (BrilezoController.getController(TakeselfFoundTheOrderController.class).getBrilezoDialog().isShowing()) {
                                BrilezoController.getController(TakeselfFoundTheOrderController.class).refresh(syncOrderInfoData.getDataArrayList());
                            }
                        }
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(TakeselfOrderDetailsController.class) != null) {
                            if (cApp.getRootController() instanceof TakeselfOrderDetailsController)
                                BrilezoController.getController(TakeselfOrderDetailsController.class).refresh(syncOrderInfoData.getDataArrayList());
                        }
                    }
                    if (isRefreshTakeout) {
                        if (BrilezoController.getController(MainTakeoutController.class) != null)
                            BrilezoController.getController(MainTakeoutController.class).refresh();
                    }
                }
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步交易信息
    @BrilezoReadLogic(2211)
    public void syncOrderTrade(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Trades are put into the trade map, and selfTake trades also into the self-pickup trade
        // map.
        SyncOrderTradeData syncData = JSON.parseObject(socketData.getData(), SyncOrderTradeData.class);
        for (OrderTradeData data : syncData.getDataArrayList()) {
            OrderTradeData orderTradeData;
            // Assigns and null-checks in one step, so null entries are skipped.
            if ((orderTradeData = data) != null) {
                cateSerializableManager.getOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
                // 缓存自提订单的交易信息
                if (orderTradeData.getModuleKey().equals("selfTake"))
                    cateSerializableManager.getTakeSelfOrderTradeDataHashMap().put(orderTradeData.getId(), orderTradeData);
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2214)
    public void syncOrderTradeDetail(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Puts non-null trade details by id. Nothing is removed.
        SyncOrderTradeDetailData syncData = JSON.parseObject(socketData.getData(), SyncOrderTradeDetailData.class);
        for (OrderTradeDetailData data : syncData.getDataArrayList()) {
            if (data != null)
                cateSerializableManager.getOrderTradeDetailDataHashMap().put(data.getId(), data);
        }
        cApp.syncCurrentControl();
    }

    /*
     * Message handlers that apply incoming synchronisation and action messages
     * from the server to the local caches and the open screens, along with the
     * error hooks for the socket reader.
     */
    @BrilezoReadLogic(24017)
    public void syncEatSubbranchCashRegisterSetting(BrilezoClientWorker worker , BrilezoSocketData<String> socketData) {
        // Applies pushed cash-register settings to the stored map, then rebuilds the setting data
        // and refreshes the dual screen in the same way as the login-time handler.
        SyncEatSubbranchCashRegisterSetting syncSetting = JSON.parseObject(socketData.getData(), SyncEatSubbranchCashRegisterSetting.class);
        HashMap<Long , EatSubbranchCashRegisterSettingData> eatSubbranchCashRegisterSettingHsahMap = cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap();
        EatSubbranchCashRegisterSettingData data;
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
        // The map was edited in place, so the setter receives the same object back.
        cateSerializableManager.setEatSubbranchCashRegisterSettingHashMap(eatSubbranchCashRegisterSettingHsahMap);
        try {
            ArrayList<EatSubbranchCashRegisterSettingData> singleServerSettingDatas = cApp.getRestaurantWorker().changeHashMaP2ArrayList(cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap());
            CountDownLatch countDown = cateSerializableManager.createEatSubbranchCashRegisterSettingData(singleServerSettingDatas);
            if(countDown != null) {
                // wait until the settings have been stored before refreshing the dual screen
                countDown.await();
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if(BrilezoController.getController(DualMainPaneController.class) != null) {
                        BrilezoController.getController(DualMainPaneController.class).initDual();
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @BrilezoReadLogic(24020)
    public void syncMemberLevelPc(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Removes deleted levels and puts the rest, then flags the member level view for refresh
        // if its controller exists.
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
        if(BrilezoController.getController(MainMemberManageController.class) != null) {
            cateSerializableManager.setNeedRefreshMemberLevel(true);
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2143)
    public void syncRecheckTrade(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // After a successful re-check, the trade takes its detail list and is stored under the
        // reply's getTradeId.
        ActionReCheck actionReCheck = JSON.parseObject(socketData.getData(), ActionReCheck.class);
        if(actionReCheck.isSuccess()) {
            actionReCheck.getOrderTradeData().setTradeDetailList(actionReCheck.getOrderTradeDetailDataArrayList());
            cateSerializableManager.getOrderTradeDataHashMap().put(actionReCheck.getTradeId(), actionReCheck.getOrderTradeData());
        }
    }

    @BrilezoReadLogic(2217)
    public void syncWorkRecordPC(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // The pushed payload is not read. It triggers a 24026 request whose reply updates only the
        // work record id.
        worker.writeJsonData(new BrilezoSocketData<>().setAction(24026));
    }

    @BrilezoReadLogic(24026)
    public void syncWorkRecordId(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Same parsing as getWorkRecordId, but nothing further is requested.
        if(socketData.getData() != null && JSONObject.parseObject(socketData.getData()).get("workRecordId") != null) {
            cateSerializableManager.setCurWorkRecordId(JSONObject.parseObject(socketData.getData()).get("workRecordId").toString());
        }
    }

    @BrilezoReadLogic(24011)
    public void eatinFirstReCheckout(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        ActionEatinFirstReCheckout actionEatinFirstReCheckout = JSON.parseObject(socketData.getData() , ActionEatinFirstReCheckout.class);
        // Only the server message is shown.
        cApp.showToastDialogInRunnable(actionEatinFirstReCheckout.getMessage(), 2);
    }

    @BrilezoReadLogic(2231)
    public void syncPayModel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Deleted pay models are removed and the rest put by id. An open checkout then reloads its
        // payment options.
        SyncPayModel syncPayModel = JSON.parseObject(socketData.getData(), SyncPayModel.class);
        HashMap<Long, PayModelData> payModelHashMap = cateSerializableManager.getPayModelDataHashMap();
        PayModelData data;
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
                if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController){
                    BrilezoController.getController(CheckoutController.class).setPayment();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2232)
    public void syncReason(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncDictReason syncDictReason = JSON.parseObject(socketData.getData(), SyncDictReason.class);
        // Works on a new map built from the current reason list, then replaces the stored
        // dictionary with it.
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
        // Deletes or upserts prices by id in the stored map. The setter is given the same map
        // back.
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
        // Edits the stored recharge settings in place, resyncs, and reloads the top-up options
        // when that controller exists.
        SyncRechargeSetting syncRechargeSetting = JSON.parseObject(socketData.getData(), SyncRechargeSetting.class);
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
        // Controller presence is tested on the reader thread, while the reload runs on the JavaFX
        // thread.
        if(BrilezoController.getController(MemberWalletTopUpController.class) != null) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BrilezoController.getController(MemberWalletTopUpController.class).initTypeData();
                }
            });
        }
    }

    @BrilezoReadLogic(2234)
    public void syncMarketDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Deletes or upserts discounts by id, then asks an open checkout to reload them.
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
                    BrilezoController.getController(CheckoutController.class).initMarketDiscount();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2239)
    public void syncCreditUser(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Each user is put first and removed again when marked deleted, so a deleted user ends up
        // absent whether or not it was cached.
        SyncCreditUser syncCreditUser = JSON.parseObject(socketData.getData(), SyncCreditUser.class);
        if(syncCreditUser.getDataArrayList() != null) {
            for(CreditUserData data : syncCreditUser.getDataArrayList()) {
                if(data != null) {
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
        // Credit records stay grouped by user id. A first record for a user starts a list unless
        // it is deleted. Otherwise the user's list becomes an id map, the record is put or
        // removed, and the list is refilled from the map.
        SyncCreditRecord syncCreditRecord = JSON.parseObject(socketData.getData(), SyncCreditRecord.class);
        HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = cateSerializableManager.getCreditRecordDataHashMap();
        if(syncCreditRecord.getDataArrayList() != null) {
            for(CreditRecordData data : syncCreditRecord.getDataArrayList()) {
                if(data != null) {
                    if(creditRecordDataHashMap.get(data.getCreditUserId()) == null) {
                        if(data.getIsDelete() == CateTableData.FALSE) {
                            ArrayList<CreditRecordData> creditRecordDatas = new ArrayList<>();
                            creditRecordDatas.add(data);
                            creditRecordDataHashMap.put(data.getCreditUserId(), creditRecordDatas);
                        }
                    } else {
                        // Rebuilding through a map replaces a record with the same id instead of
                        // appending it. For example, [r1, r2] plus a new r2 holds r1 and the new
                        // r2.
                        HashMap<Long, CreditRecordData> creditRecordListHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(creditRecordDataHashMap.get(data.getCreditUserId()));
                        creditRecordListHashMap.put(data.getId(), data);
                        if(data.getIsDelete() == CateTableData.TRUE) {
                            creditRecordListHashMap.remove(data.getId());
                        }
                        // The list object stays the same; only its contents are replaced.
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
        // Coupons follow the put-then-remove rule used for credit users.
        SyncCoupon syncCoupon = JSON.parseObject(socketData.getData(), SyncCoupon.class);
        HashMap<Long, CouponData> couponMap = cateSerializableManager.getCouponDataMap();
        if(syncCoupon.getDataArrayList() != null) {
            for(CouponData data : syncCoupon.getDataArrayList()) {
                if(data != null) {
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
        // Staff changes keyed by account. Deleting the logged-in account shows a toast and sends a
        // logout with the stored login. Updating it replaces the stored current account.
        SyncStaffAccountData syncData = JSON.parseObject(socketData.getData(), SyncStaffAccountData.class);
        for(StaffAccountData data : syncData.getDataArrayList()) {
            if(data.getIsDelete() == CateTableData.TRUE) {
                cateSerializableManager.getAllStaffAccountHashMap().remove(data.getAccount());
                // The current account is matched by id, while the staff map is keyed by account
                // name.
                if(cateSerializableManager.getStaffAccount() != null && cateSerializableManager.getStaffAccount().getId() == data.getId()){
                    cApp.showToastDialogInRunnable("当前登录账号已被删除，请重新登录！", 3);
                    ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
                    if(worker != null && actionMessageLogin != null) {
                        // The logout reply is handled by logOut, which returns to the login
                        // screen.
                        worker.writeJsonData(new BrilezoSocketData<ActionMessageLogin>().setData(actionMessageLogin)
                                .setAction(ACTION_MESSAGE_LOGOUT));
                    }
                }
            } else {
                cateSerializableManager.getAllStaffAccountHashMap().put(data.getAccount(), data);
                if(cateSerializableManager.getStaffAccount() != null && cateSerializableManager.getStaffAccount().getId() == data.getId()){
                    cateSerializableManager.setStaffAccount(data);
                }
            }
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2227)
    public void syncSubbeanchSettingInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Branch settings are replaced only when the pushed id matches the stored one. An open
        // checkout then recalculates prices.
        SyncSubbranchSettingData syncData = JSON.parseObject(socketData.getData(), SyncSubbranchSettingData.class);
        for(SubbranchSettingData data : syncData.getDataArrayList()) {
            if (data.getId() == cateSerializableManager.getSubbranchSettingData().getId()) {
                cateSerializableManager.setSubbranchSettingData(data);
            }
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController){
                    BrilezoController.getController(CheckoutController.class).aboutPrice();
                }
            }
        });
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2236)
    public void syncPrintTemplate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Templates are keyed by type name. isDelete 0 puts the template; any other value removes
        // it. No screen is resynced here.
        SyncPrintTemplateData syncData = JSON.parseObject(socketData.getData(), SyncPrintTemplateData.class);
        for(PrinterTemplateData data : syncData.getDataArrayList()) {
            if(data != null) {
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
        // Non-deleted devices are stored only when inType is 1, and deleted ones are removed by
        // id. The printer settings controller is flagged on the reader thread.
        SyncPrinterDeviceData syncData = JSON.parseObject(socketData.getData(), SyncPrinterDeviceData.class);
        for(PrinterDeviceData data : syncData.getDataArrayList()) {
            if(data != null) {
                if(data.getIsDelete() == 0) {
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
        if(BrilezoController.getController(PrinterSettingController.class) != null) {
            BrilezoController.getController(PrinterSettingController.class).setFlag(true);
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(24012)
    public void orderDetailOprate(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Only the server message is shown.
        ActionOrderDetailOperate actionOrderDetailOperate = JSON.parseObject(socketData.getData() , ActionOrderDetailOperate.class);
        cApp.showToastDialogInRunnable(actionOrderDetailOperate.getMessage(), 1);
    }

    @BrilezoReadLogic(2140)
    public void actionQueue(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // Queue action 1 passes the ticket's prefix and code to callNumber, for example "A" and
        // "12". Any other action only shows the message.
        ActionQueue actionQueue = JSON.parseObject(socketData.getData() , ActionQueue.class);
        if(actionQueue.getAction() == 1) {
            cApp.getRestaurantWorker().callNumber(actionQueue.getQueueOrderData().getCodePrefix(), String.valueOf(actionQueue.getQueueOrderData().getCode()));
        } else {
            cApp.showToastDialogInRunnable(actionQueue.getMessage(), 1);
        }
    }

    @Override
    protected void doWithActionException(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData, Exception e) {

    }

    @Override
    protected void doWithJsonException(BrilezoClientWorker brilezoClientWorker, String jsonString) {

    }

    /**
     * Only core exceptions are printed; action and JSON errors go to the overrides above.
     */
    @Override
    protected void doWithCoreException(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData, Exception e) {
        e.printStackTrace();
    }
}
