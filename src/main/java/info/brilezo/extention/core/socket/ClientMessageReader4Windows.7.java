package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.checkout.OrderCheckoutNewController;
import info.brilezo.extention.controller.dialog.CheckoutOrderInfoController;
import info.brilezo.extention.controller.dialog.TakeselfFoundTheOrderController;
import info.brilezo.extention.controller.main.MainHomeController;
import info.brilezo.extention.controller.main.MainTakeSelfController;
import info.brilezo.extention.controller.main.MainTakeoutController;
import info.brilezo.extention.controller.main.child.TakeselfOrderDetailsController;
import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionGetFastModel;
import info.brilezo.extention.model.data.ActionOrderOperate;
import info.brilezo.extention.model.data.SyncFloor;
import info.brilezo.extention.model.data.SyncNoticeData;
import info.brilezo.extention.model.data.SyncOrderInfoData;
import info.brilezo.extention.model.data.SyncOrderTradeData;
import info.brilezo.extention.model.data.SyncOrderTradeDetailData;
import info.brilezo.extention.model.data.SyncProductCategoryData;
import info.brilezo.extention.model.data.SyncProductData;
import info.brilezo.extention.model.data.SyncProductMethodData;
import info.brilezo.extention.model.data.SyncQueueOrder;
import info.brilezo.extention.model.data.SyncTableData;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.SubbranchFloorData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import javafx.application.Platform;

public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {
    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;

    @BrilezoReadLogic(24009)
    public void updateOrderInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        final ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(), ActionOrderOperate.class);
        // Any open message dialog is closed before the optional toast, so only the toast remains
        // visible.
        cApp.closeMessageDialog();
        if (actionOrderOperate.isShowMessage())
            cApp.showToastDialogInRunnable(actionOrderOperate.getMessage(), 1);
        // The table id is pushed only to the checkout screen that is currently the root. The new
        // checkout screen is additionally flagged to refresh.
        if (cApp.getRootController() instanceof OrderCheckoutNewController) {
            if (actionOrderOperate.getOrderInfoData() != null)
                ((OrderCheckoutNewController) BrilezoController.getController(OrderCheckoutNewController.class)).setTableId(actionOrderOperate.getOrderInfoData().getTableId());
            cateSerializableManager.setNeedRefreshCheckout(true);
        }
        if (cApp.getRootController() instanceof CheckoutController) {
            if (actionOrderOperate.getOrderInfoData() != null)
                ((CheckoutController) BrilezoController.getController(CheckoutController.class)).setTableId(actionOrderOperate.getOrderInfoData().getTableId());
        }
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2220) // 同步收银模式
    public void syncSwitch(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        final ActionGetFastModel actionGetFastModel = JSONObject.parseObject(socketData.getData(), ActionGetFastModel.class);
        // Both checkout flags are overwritten from the message before the current view re-syncs.
        cateSerializableManager.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
        cateSerializableManager.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());
        cApp.syncCurrentControl();
    }

    @BrilezoReadLogic(2222) // 同步公告
    public void syncNoticeData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncNoticeData syncNoticeData = JSON.parseObject(socketData.getData(), SyncNoticeData.class);
        HashMap<Long, AppNoticeData> noticeHashMap = cateSerializableManager.getNoticeDataHashMap();
        for (AppNoticeData appNotice : syncNoticeData.getDataArrayList()) {
            // Known notices are updated in place, so existing references to them stay valid.
            // Unknown notices are added.
            if (noticeHashMap.get(appNotice.getId()) == null) {
                noticeHashMap.put(appNotice.getId(), appNotice);
            } else
                cateSerializableManager.getNoticeDataHashMap().get(appNotice.getId()).syncAppNoticeData(appNotice);
        }
        cApp.syncCurrentControl();
        // The home page's notice list is rebuilt on the FX thread, and only if that page has been
        // created.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(MainHomeController.class) != null)
                    ((MainHomeController) BrilezoController.getController(MainHomeController.class)).initNoticeData();
            }
        });
    }

    // 产品分类同步
    @BrilezoReadLogic(2206)
    public void syncProductCategroyData(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncProductCategoryData syncProductCategoryData = JSON.parseObject(data.getData(), SyncProductCategoryData.class);
        ArrayList<ProductCategoryData> categoryDatas = cateSerializableManager.getCategoryDataArrayList();
        HashMap<Long, ProductCategoryData> categoryhashMap = cateSerializableManager.getCategoryDataMap();
        for (ProductCategoryData productCategoryData : syncProductCategoryData.getDataArrayList()) {
            // A parent id of 0 marks a top-level category. Only top-level categories go into the
            // ordered category list. Child categories are kept only in the map and in their
            // parent's children list.
            if (productCategoryData.getParentId() != 0) { // 子节点
                // A deleted category that is unknown locally goes to the delete branch, where the
                // map removal does nothing.
                if (categoryhashMap.get(productCategoryData.getId()) == null && productCategoryData.getIsDelete() == CateTableData.FALSE) { // 集合中无当前分类，则添加
                    categoryhashMap.put(productCategoryData.getId(), productCategoryData);
                    // The child is registered under its parent, which is expected to be in the map
                    // already, so a parent must be synced before or together with its children.
                    categoryhashMap.get(productCategoryData.getParentId()).addChildren(productCategoryData.getId());
                } else if (productCategoryData.getIsDelete() == CateTableData.TRUE) { // 从集合中进行删除
                    categoryhashMap.remove(productCategoryData.getId());
                    // The id is boxed so that List.remove(Object) removes the value rather than
                    // treating the id as an index.
                    categoryhashMap.get(productCategoryData.getParentId()).getChildren().remove(Long.valueOf(productCategoryData.getId()));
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
        // The category tree on the product settings page is redrawn on the FX thread, and only if
        // that page exists.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(ProductManageSettingController.class) != null)
                    ((ProductManageSettingController) BrilezoController.getController(ProductManageSettingController.class)).refreshCategroy();
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步菜品数据
    @BrilezoReadLogic(2205)
    public void syncProductData(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncProductData syncProductData = JSON.parseObject(data.getData(), SyncProductData.class);
        HashMap<Long, ProductCategoryData> longProductCategoryDataHashMap = cateSerializableManager.getCategoryDataMap();
        HashMap<Long, ProductData> longProductDataHashMap = cateSerializableManager.getProductDataHashMap();
        ProductCategoryData currParentCategoryData = null;
        for (ProductData productData : syncProductData.getDataArrayList()) {
            // Deletion is only checked for products already in the map, so a first-seen product is
            // added even if it is flagged deleted.
            if (cateSerializableManager.getProductDataHashMap().get(productData.getId()) == null) { // 集合中没有数据，则添加
                cateSerializableManager.getProductDataHashMap().put(productData.getId(), productData);
                for (ProductData productData1 : longProductDataHashMap.values()) {
                    currParentCategoryData = longProductCategoryDataHashMap.get(productData.getCategoryId());
                    if (currParentCategoryData != null && currParentCategoryData.getProductDatas() != null) {
                        currParentCategoryData.getProductDatas().add(productData1);
                        productData1.setCategoryData(currParentCategoryData);
                    }
                }
            } else { // 集合中有数据，则判断isDelete是否为ture，是，则进行删除
                if (productData.getIsDelete() == CateTableData.TRUE) { // 从集合中进行删除
                    cateSerializableManager.getProductDataHashMap().remove(productData.getId());
                } else { // 对象同步
                    cateSerializableManager.getProductDataHashMap().get(productData.getId()).syncProduct(productData);
                }
            }
        }
        // Derived product lookups are rebuilt after every batch, so changes made through the map
        // are reflected there.
        cateSerializableManager.createProductMap();
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (BrilezoController.getController(ProductManageSettingController.class) != null)
                    ((ProductManageSettingController) BrilezoController.getController(ProductManageSettingController.class)).setReset();
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步做法
    @BrilezoReadLogic(2204)
    public void syncProductMethod(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncProductMethodData syncData = JSON.parseObject(socketData.getData(), SyncProductMethodData.class);
        for (ProductMethodData data : syncData.getDataArrayList()) {
            if (data.getIsDelete() == CateTableData.TRUE)
                cateSerializableManager.getProductMethodDataMap().remove(data.getId());
            else
                cateSerializableManager.getProductMethodDataMap().put(data.getId(), data);
        }
        // The method list is regenerated from the map once the whole batch has been applied.
        cateSerializableManager.createProductMethodDatas();
        cApp.syncCurrentControl();
    }

    // 同步排队叫号信息
    @BrilezoReadLogic(2223)
    public void syncQueueOrderData(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncQueueOrder queueOrderDatas = JSON.parseObject(socketData.getData(), SyncQueueOrder.class);
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cateSerializableManager.getQueueOrderDataHashMap();
        for (QueueOrderData data : queueOrderDatas.getDataArrayList()) {
            // Queue orders are never removed here. They are only added or updated in place.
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
        SyncFloor floorDatas = JSON.parseObject(socketData.getData(), SyncFloor.class);
        HashMap<Long, SubbranchFloorData> floorDataHashMap = cateSerializableManager.getSubbranchFloorDataMap();
        for (SubbranchFloorData data : floorDatas.getDataArrayList()) {
            // On delete, the floor that was removed from the map is also removed from the ordered
            // floor list. If the id was unknown, null is passed to remove.
            if (data.getIsDelete() == CateTableData.TRUE) {
                cateSerializableManager.getFloorDataArrayList().remove((floorDataHashMap.remove(data.getId())));
            } else {
                // An incoming floor replaces the stored one, so its table list is refilled from
                // the tables already known for that floor id.
                data.getTableDatas().clear();
                data.getTableDatas().addAll(cateSerializableManager.findSubbranchTableDataByFloorId(data.getId()));
                floorDataHashMap.put(data.getId(), data);
                // The ordered floor list is rebuilt from the map after each upsert, so its order
                // follows the map's iteration order rather than the order of arrival.
                cateSerializableManager.getFloorDataArrayList().clear();
                cateSerializableManager.getFloorDataArrayList().addAll(floorDataHashMap.values());
            }
        }
        // The order-info dialog is only refreshed when it is showing and the online method is 2.
        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 2) {
            if (BrilezoController.getController(CheckoutOrderInfoController.class) != null && ((CheckoutOrderInfoController) (Object) BrilezoController.getController(CheckoutOrderInfoController.class)).getBrilezoDialog().isShowing()) {
                ((CheckoutOrderInfoController) (Object) BrilezoController.getController(CheckoutOrderInfoController.class)).initData();
            }
        }
        cApp.syncCurrentControl();
    }

    // 同步餐位信息
    @BrilezoReadLogic(2203)
    public void syncTable(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncTableData syncTable = JSON.parseObject(socketData.getData(), SyncTableData.class);
        // A null floor map skips all table changes, but the current view is still re-synced.
        HashMap<Long, SubbranchFloorData> longSubbranchFloorDataHashMapshMap = cateSerializableManager.getSubbranchFloorDataMap();
        if (longSubbranchFloorDataHashMapshMap != null) {
            SubbranchTableData myTable;
            ArrayList<SubbranchTableData> newSubbranchTableDatas = new ArrayList<>();
            for (SubbranchTableData tableData : syncTable.getDataArrayList()) {
                if ((myTable = cateSerializableManager.getSubbranchTableMap().get(tableData.getId())) == null) {
                    // A deleted table that is unknown locally is simply ignored.
                    if (tableData.getIsDelete() == 0) {
                        if (longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()) != null)
                            longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()).addTable(tableData);
                        newSubbranchTableDatas.add(tableData);
                        cateSerializableManager.getSubbranchTableMap().put(tableData.getId(), tableData);
                    }
                } else {
                    // Table merging and deletion are only applied when the online method is 1.
                    // Under any other method, an existing table only has its fields copied by
                    // syncTable below.
                    if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                        // A change of combine id moves the table between merge groups. A current
                        // combine id of 0 means the table is joining the group whose main table
                        // has the incoming id. Any other value means it is leaving its current
                        // group.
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
                        if (tableData.getIsDelete() == CateTableData.TRUE) {
                            if (longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()) != null)
                                longSubbranchFloorDataHashMapshMap.get(tableData.getFloorId()).getTableDatas().remove(myTable);
                            cateSerializableManager.getSubbranchTableMap().remove(myTable.getId());
                            if (myTable.getIsVirtual() == CateTableData.TRUE)
                                if (cateSerializableManager.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().contains(myTable))
                                    cateSerializableManager.getSubbranchTableMap().get(myTable.getShareId()).getShareTableDataList().remove(myTable);
                        }
                    }
                    // This runs for existing tables even after a delete above, so the removed
                    // object still receives the final field values.
                    myTable.syncTable(tableData);
                }
            }
            // Share and combine links for newly added tables are built only after the whole batch
            // is in the table map. This lets a new table refer to another table that arrived later
            // in the same message.
            cateSerializableManager.syncSunnranchTableShareDatas(newSubbranchTableDatas);
            cateSerializableManager.syncSunnranchTableCombineDatas(newSubbranchTableDatas);
        }
        cApp.syncCurrentControl();
    }

    // 同步订单信息
    @BrilezoReadLogic(2212)
    public void syncOrder(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        final SyncOrderInfoData syncOrderInfoData = JSON.parseObject(socketData.getData(), SyncOrderInfoData.class);
        HashMap<Long, SubbranchTableData> longSubbranchTableDataHashMap = cateSerializableManager.getSubbranchTableMap();
        ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSerializableManager.getOrderInfoDataHashMap();
        for (OrderInfoData orderInfoData : syncOrderInfoData.getDataArrayList()) {
            // Orders and their detail lists arrive as parallel lists, so an order's details are
            // found by matching the first entry's order id, and the first match wins. An empty
            // detail list never matches, and an order with no matching list keeps whatever details
            // it was parsed with.
            for (ArrayList<OrderDetailData> list : syncOrderInfoData.getOrderDetailDataListList()) {
                if (list.size() > 0) {
                    if (list.get(0).getOrderId() == orderInfoData.getId()) {
                        orderInfoData.setOrderDetailDatas(list);
                        break;
                    }
                }
            }
            // Orders are attached to their tables only under online method 1. In every mode the
            // order is still stored or replaced by id.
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

        // Controller refreshes touch JavaFX nodes, so they are queued on the FX thread. The data
        // they read has already been updated on this thread.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (syncOrderInfoData.getDataArrayList() != null && syncOrderInfoData.getDataArrayList().size() > 0) {
                    boolean isRefreshTakeself = false;
                    boolean isRefreshTakeout = false;
                    for (OrderInfoData data : syncOrderInfoData.getDataArrayList()) {
                        // equals is called on the module key, so an order with a null module key
                        // throws here.
                        if (data.getModuleKey().equals("selfTake"))
                            isRefreshTakeself = true;
                        if (data.getModuleKey().equals("takeOut"))
                            isRefreshTakeout = true;
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(MainTakeSelfController.class) != null)
                            ((MainTakeSelfController) BrilezoController.getController(MainTakeSelfController.class)).refresh();
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(TakeselfFoundTheOrderController.class) != null) {
                            if (((TakeselfFoundTheOrderController) (Object) BrilezoController.getController(TakeselfFoundTheOrderController.class)).getBrilezoDialog().isShowing()) {
                                ((TakeselfFoundTheOrderController) (Object) BrilezoController.getController(TakeselfFoundTheOrderController.class)).refresh(syncOrderInfoData.getDataArrayList());
                            }
                        }
                    }
                    if (isRefreshTakeself) {
                        if (BrilezoController.getController(TakeselfOrderDetailsController.class) != null) {
                            // The details page refreshes only while it is the root view, not
                            // merely because it exists.
                            if (cApp.getRootController() instanceof TakeselfOrderDetailsController)
                                ((TakeselfOrderDetailsController) BrilezoController.getController(TakeselfOrderDetailsController.class)).refresh(syncOrderInfoData.getDataArrayList());
                        }
                    }
                    if (isRefreshTakeout) {
                        if (BrilezoController.getController(MainTakeoutController.class) != null)
                            ((MainTakeoutController) BrilezoController.getController(MainTakeoutController.class)).refresh();
                    }
                }
            }
        });
        cApp.syncCurrentControl();
    }

    // 同步交易信息
    @BrilezoReadLogic(2211)
    public void syncOrderTrade(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        SyncOrderTradeData syncData = JSON.parseObject(socketData.getData(), SyncOrderTradeData.class);
        for (OrderTradeData data : syncData.getDataArrayList()) {
            OrderTradeData orderTradeData;
            // Null entries in the batch are skipped.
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
        SyncOrderTradeDetailData syncData = JSON.parseObject(socketData.getData(), SyncOrderTradeDetailData.class);
        for (OrderTradeDetailData data : syncData.getDataArrayList()) {
            if (data != null)
                cateSerializableManager.getOrderTradeDetailDataHashMap().put(data.getId(), data);
        }
        cApp.syncCurrentControl();
    }

}
