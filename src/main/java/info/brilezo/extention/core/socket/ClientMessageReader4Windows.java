package info.brilezo.extention.core.socket;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.GetProductData;
import info.brilezo.extention.model.data.GetTableData;
import info.brilezo.extention.model.table.BuyerAccountData;
import info.brilezo.extention.model.table.CouponData;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.MemberLevelData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.NotifyData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchSettingData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

// Handles socket messages received by the Windows client; each handler stores the received
// data and requests the next step of the data sync.
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {

    public static final int ACTION_SOCKET_END = -1;
    public static final int ACTION_HEART_SERVER2CLIENT = 1;     // Server to Client
    public static final int ACTION_HEART_CLIENT2SERVER = 2;     // Client to Server
    public static final int ACTION_MESSAGE_LOGIN = 3;           // 登录验证
    public static final int ACTION_MESSAGE_LOGOUT = 4;           // 退出登录
    public static final int ACTION_FILE_LOGIN = 5;
    public static final int ACTION_FILE_LOGOUT = 6;
    public static final int ACTION_FILE_FROM_SERVER = 7;
    public static final int ACTION_FILE_FROM_CLIENT = 8;

    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;
    private ResourceBundle rb;
    /**
     * Holds the most recently constructed reader. It stays null until the constructor has run
     * once.
     */
    private static ClientMessageReader4Windows instance = null;

    public ClientMessageReader4Windows() {
        // Set before the managers are fetched, so getInstance returns this object even while
        // construction is still in progress.
        instance = this;
        this.cApp = CateAppManager.getInstance();
        this.cateSerializableManager = CateSerializableManager.getInstance();
        this.rb = cApp.getResourceBundle();
    }

    public static ClientMessageReader4Windows getInstance(){
        return instance;
    }

    @Override
    public void doWithString(BrilezoClientWorker worker, String data) {
        super.doWithString(worker, data);
    }

    @Override
    protected void doWithJson(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        super.doWithJson(worker, socketData);
    }

    /**
     * First step of the sync. The branch id is saved to both the user config and the launcher
     * config, so the next start picks the same branch.
     */
    @BrilezoReadLogic(1001)
    public void getSubbranch(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        SubbranchData subbranchData = JSONObject.parseObject(socketData.getData(),SubbranchData.class);
        cateSerializableManager.setSubbranchData(subbranchData);
        CateXmlConfig.getUserConfig().setValue("cur_subbranch_key",String.valueOf(subbranchData.getId()));
        CateXmlConfig.getUserConfig().saveConfig();
        CateXmlConfig.getLauncher().setValue("subbranchId",String.valueOf(subbranchData.getId()));
        CateXmlConfig.getLauncher().saveConfig();

        worker.writeJsonData(new BrilezoSocketData().setAction(1003));
    }

    @BrilezoReadLogic(1003)
    public void getSubbranchSetting(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        SubbranchSettingData subbranchSettingData = JSONObject.parseObject(socketData.getData(),SubbranchSettingData.class);
        cateSerializableManager.setSubbranchSettingData(subbranchSettingData);

        worker.writeJsonData(new BrilezoSocketData().setAction(1006));
    }

    @BrilezoReadLogic(1006)
    public void getAllStaff(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        // When two staff entries share an account name, the later one replaces the earlier in the
        // map, so each account name keeps one entry.
        ArrayList<StaffAccountData> staffAccountDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<StaffAccountData>>(){});
        HashMap<String,StaffAccountData> staffAccountDataHashMap = new HashMap<>();
        for (StaffAccountData staffAccountData : staffAccountDataArrayList){
            staffAccountDataHashMap.put(staffAccountData.getAccount(),staffAccountData);
        }
        cateSerializableManager.setAllStaffAccountHashMap(staffAccountDataHashMap);

        // Closes any open dialog before branching, so the reconnect path and the normal path each
        // start with no dialog showing.
        cApp.closeMessageDialog();
        // On reconnect the stored login is sent again instead of opening the login screen. It is
        // marked not logged in first, so the reply goes through the login path again. If no login
        // was stored, nothing is sent and the sync stops here.
        if(cateSerializableManager.isReconnect()){//断线重连
            cApp.showMessageDialog("正在同步数据");
            ActionMessageLogin reconnectLogin = cateSerializableManager.getActionMessageLogin();
            if(reconnectLogin != null){
                reconnectLogin.setLogined(false);
                worker.writeJsonData(new BrilezoSocketData().setAction(ACTION_MESSAGE_LOGIN).setData(reconnectLogin));
            }
            return;
        }
        // Changing panes must happen on the JavaFX thread. This handler runs on the socket reader
        // thread, so the work is posted there.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.initRootPaneByFxmlName(LoginController.PANE_NAME);
                // The second screen pane is reset only when a dual panel state exists.
                if(cApp.getStateManager().findSceneManager("dual_panel_state")!= null){
                    cApp.getStateManager().findSceneManager("dual_panel_state").getCurrentRootManager().initRootPaneByFxmlName("dual_panel/dual_main_pane");
                }
            }
        });
    }

    @BrilezoReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(socketData.getData(),ActionMessageLogin.class);
        // In only-login mode a login reply just clears the reconnect flag and skips the data sync.
        // The received login is not stored in that case.
        if(cateSerializableManager.isOnlyLogin()){
            cApp.closeMessageDialog();
            cateSerializableManager.setReconnect(false);
        }else{
            // The login is stored before it is checked, so a failed login still replaces the
            // earlier one. The reconnect path later resends whatever login is stored here.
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
    }

    @BrilezoReadLogic(2122)
    public void exitSystem(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ActionMessageLogin actionMessageExit = JSONObject.parseObject(socketData.getData(),ActionMessageLogin.class);
        // Only a reply whose logined flag is false shuts this client down. Any other reply is
        // ignored.
        if(!actionMessageExit.isLogined()){
            cApp.showToastDialogInRunnable("主收银系统已经交班或关闭系统,当前收银系统将在 5 秒后关闭！",5);
            // The 5000 ms delay matches the 5 seconds shown in the message. Cancelling the timer
            // after exit ends its thread.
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
     * Card login follows the same flow as the normal login, but it has no only-login branch, so it
     * always stores the reply.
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

    @BrilezoReadLogic(2002)
    public void getFloor(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<SubbranchFloorData> floorDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<SubbranchFloorData>>(){});
        HashMap<Long,SubbranchFloorData> subbranchFloorHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(floorDataArrayList);
        cateSerializableManager.setSubbranchFloorDataMap(subbranchFloorHashMap);
        // The existing list is cleared and refilled in place instead of being replaced, so code
        // that already holds this list sees the new floors. Order follows the map's values, not
        // the order the server sent.
        cateSerializableManager.getFloorDataArrayList().clear();
        cateSerializableManager.getFloorDataArrayList().addAll(subbranchFloorHashMap.values());

        worker.writeJsonData(new BrilezoSocketData().setAction(24028));
    }

    @BrilezoReadLogic(24028)
    public void getPaperCoupons(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<CouponData> dataList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<CouponData>>(){});
        // The shared coupon map is cleared and filled in place rather than swapped for a new map,
        // which keeps existing references to it valid.
        cateSerializableManager.getCouponDataMap().clear();
        HashMap<Long,CouponData> dataMap = cApp.getRestaurantWorker().changeArrayList2HashMap(dataList);
        cateSerializableManager.getCouponDataMap().putAll(dataMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2001));
    }

    @BrilezoReadLogic(2001)
    public void getReason(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<DictReasonData> reasonDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<DictReasonData>>(){});
        HashMap<Long,DictReasonData> longDictReasonDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(reasonDataArrayList);
        cateSerializableManager.setDictReasonDataHashList(longDictReasonDataHashMap);

        GetTableData getTableData = new GetTableData();
        // An empty GetTableData asks for the first page of tables.
        worker.writeJsonData(new BrilezoSocketData().setAction(2003).setData(getTableData));
    }

    @BrilezoReadLogic(2003)
    public void getTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        GetTableData getTableData = JSONObject.parseObject(socketData.getData(),GetTableData.class);
        HashMap<Long,SubbranchFloorData> floorDataHashMap = cateSerializableManager.getSubbranchFloorDataMap();

        // Groups order details by order id. For example, details with order ids 5, 7 and 5 give 5
        // -> two details and 7 -> one detail.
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
        // Only the first page resets the table map. Later pages add to the tables already
        // collected.
        if(getTableData.isFistData()){
            cateSerializableManager.setSubbranchTableMap(new HashMap<Long, SubbranchTableData>());
        }
        realSubbranchTableDataHashMap = cateSerializableManager.getSubbranchTableMap();
        HashMap<Long,SubbranchTableData> subbranchTableDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(getTableData.getSubbranchTableDataArrayList());
        for(SubbranchTableData tableData : subbranchTableDataHashMap.values()){
            realSubbranchTableDataHashMap.put(tableData.getId(),tableData);
            // Tables whose floor id is not among the loaded floors are still stored, but they are
            // not attached to any floor.
            if(floorDataHashMap.containsKey(tableData.getFloorId())){
                floorDataHashMap.get(tableData.getFloorId()).addTable(tableData);
            }
            OrderInfoData tmpOrderInfoData = tableData.getOrderInfoData();
            // An order keeps its current detail list when this page carries no details for it.
            if(tmpOrderInfoData != null && orderLongArrayListHashMap.get(tmpOrderInfoData.getId()) != null){
                tmpOrderInfoData.setOrderDetailDatas(orderLongArrayListHashMap.get(tmpOrderInfoData.getId()));
            }
        }
        if(getTableData.isMore()){
            // The lists are cleared before the request object is sent back. This keeps the request
            // small, and the paging fields the server filled in are returned unchanged to ask for
            // the next page.
            getTableData.setSubbranchTableDataArrayList(null);
            getTableData.setOrderDetailDataArrayList(null);
            worker.writeJsonData(new BrilezoSocketData().setAction(2003).setData(getTableData));
        }else{
            // Shared and combined table data are built only after the last page has arrived,
            // because they depend on the full table map.
            cateSerializableManager.createSubbranchTableShareDatas();
            cateSerializableManager.createSubbranchTableCombineDatas();
            worker.writeJsonData(new BrilezoSocketData().setAction(2006));
        }
    }

    @BrilezoReadLogic(2006)
    public void getCategory(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductCategoryData> categoryDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductCategoryData>>(){});
        HashMap<Long,ProductCategoryData> productCategoryDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(categoryDataArrayList);
        for(ProductCategoryData productCategoryData : productCategoryDataHashMap.values()){
            // A parent id of 0 marks a top-level category. A child whose parent is not in the list
            // stays unlinked from any parent.
            if(productCategoryData.getParentId() != 0){
                ProductCategoryData groupCategoryData = productCategoryDataHashMap.get(productCategoryData.getParentId());
                if(groupCategoryData != null){
                    productCategoryData.setParentCategory(groupCategoryData);
                    groupCategoryData.getCategoryDatas().add(productCategoryData);
                }
            }
        }
        cateSerializableManager.setCategoryDataMap(productCategoryDataHashMap);
        cateSerializableManager.setCategoryDataArrayList(productCategoryDataHashMap);

        GetProductData getProductData = new GetProductData();
        worker.writeJsonData(new BrilezoSocketData().setAction(2005).setData(getProductData));
    }

    @BrilezoReadLogic(2005)
    public void getProduct(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        // A reply that starts with "[" is the whole product list in one message. Otherwise it is
        // one page wrapped in GetProductData.
        if(socketData.getData().startsWith("[")){
            ArrayList<ProductData> productDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductData>>(){});
            HashMap<Long,ProductData> productDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productDataArrayList);
            HashMap<Long,ProductCategoryData> categoryDataMap = cateSerializableManager.getCategoryDataMap();
            for(ProductData productData : productDataHashMap.values()){
                // Products whose category is not loaded are stored, but they are not linked to any
                // category.
                ProductCategoryData parentCategoryData = categoryDataMap.get(productData.getCategoryId());
                if(parentCategoryData != null){
                    parentCategoryData.getProductDatas().add(productData);
                    productData.setCategoryData(parentCategoryData);
                }
            }
            cateSerializableManager.setProductDataHashMap(productDataHashMap);
            cateSerializableManager.createProductMap();
            worker.writeJsonData(new BrilezoSocketData().setAction(2004));
        }else{
            GetProductData getProductData = JSONObject.parseObject(socketData.getData(),GetProductData.class);
            // Only the first page starts a new product map. Later pages are merged into it with
            // putAll, so a repeated id replaces the earlier product.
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
            if(getProductData.isMore()){
                // The product list is cleared before the object is echoed back to request the next
                // page.
                getProductData.setProductDataArrayList(null);
                worker.writeJsonData(new BrilezoSocketData().setAction(2005).setData(getProductData));
            }else{
                // The product map is built once, after the last page has arrived.
                cateSerializableManager.createProductMap();
                worker.writeJsonData(new BrilezoSocketData().setAction(2004));
            }
        }
    }

    @BrilezoReadLogic(2004)
    public void getProductMethod(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductMethodData> productMethodDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductMethodData>>(){});
        cateSerializableManager.setProductMethodDataMap(cApp.getRestaurantWorker().changeArrayList2HashMap(productMethodDataArrayList));
        cateSerializableManager.createProductMethodDatas();
        worker.writeJsonData(new BrilezoSocketData().setAction(2008));
    }

    @BrilezoReadLogic(2008)
    public void getProductMake(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<ProductMakeData> productMakeDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<ProductMakeData>>(){});
        HashMap<Long,ProductMakeData> productMakeDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(productMakeDataArrayList);
        // Only the values are kept. Entries with the same id collapse to one, because the list is
        // built from the map.
        cateSerializableManager.setProductMakeDataList(productMakeDataHashMap.values());

        worker.writeJsonData(new BrilezoSocketData().setAction(2007));
    }

    @BrilezoReadLogic(2007)
    public void getBuyer(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<BuyerAccountData> buyerAccountDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<BuyerAccountData>>(){});
        HashMap<Long,BuyerAccountData> longBuyerAccountDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(buyerAccountDataArrayList);
        cateSerializableManager.setBuyerAccountDataHashMap(longBuyerAccountDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2016));
    }

    @BrilezoReadLogic(2016)
    public void getPayModel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<PayModelData> payModelDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<PayModelData>>(){});
        HashMap<Long,PayModelData> longPayModelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(payModelDataArrayList);
        cateSerializableManager.setPayModelDataHashMap(longPayModelDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(23001));
    }

    @BrilezoReadLogic(23001)
    public void getMemberLevel(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<MemberLevelData> memberLevelDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<MemberLevelData>>(){});
        HashMap<Long,MemberLevelData> longMemberLevelDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberLevelDataArrayList);
        cateSerializableManager.setMemberLevelDataHashMap(longMemberLevelDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(23003));
    }

    @BrilezoReadLogic(23003)
    public void getMemberRechargeSetting(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<MemberRechargeSettingData> memberRechargeSettingDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<MemberRechargeSettingData>>(){});
        HashMap<Long,MemberRechargeSettingData> longMemberRechargeSettingDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(memberRechargeSettingDataArrayList);
        cateSerializableManager.setMemberRechargeSettingDataHashMap(longMemberRechargeSettingDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2011));
    }

    @BrilezoReadLogic(2011)
    public void getNotify(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        ArrayList<NotifyData> notifyDataArrayList = JSONObject.parseObject(socketData.getData(),new TypeReference<ArrayList<NotifyData>>(){});
        HashMap<Long,NotifyData> longNotifyDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(notifyDataArrayList);
        cateSerializableManager.setNotifyDataHashMap(longNotifyDataHashMap);

        worker.writeJsonData(new BrilezoSocketData().setAction(2026));
    }

    @BrilezoReadLogic(2026)
    public void getStaffAccount(BrilezoClientWorker worker, BrilezoSocketData<String> socketData){
        StaffAccountData staffAccountData = JSONObject.parseObject(socketData.getData(),StaffAccountData.class);
        cateSerializableManager.setStaffAccount(staffAccountData);
        // This is the last step handled in this class. Action 2027 is sent, and its reply is
        // handled elsewhere.
        worker.writeJsonData(new BrilezoSocketData().setAction(2027));
    }
}
