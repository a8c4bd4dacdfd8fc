package info.brilezo.extention.core.socket;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import info.brilezo.extention.controller.dual_panel.DualMainPaneController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetPrintTemplate;
import info.brilezo.extention.model.data.ActionGetQueueOrder;
import info.brilezo.extention.model.data.ActionGetRecheckoutTradeData;
import info.brilezo.extention.model.data.GetProductPriceData;
import info.brilezo.extention.model.data.LoadOrderData;
import info.brilezo.extention.model.data.LoadOrderTradeData;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.CreditUserData;
import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MarketLuckyDrawActivityData;
import info.brilezo.extention.model.table.MarketLuckyDrawProductData;
import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.extention.model.table.MarketSecondKillActivityData;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.extention.model.table.MarketSecondKillRecordData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.ProductPriceData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.QueueTableData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

/**
 * Handles the startup sync as a chain: each handler caches one reply and sends the next request,
 * in the order 2027, 2028, 1005, 21001 (repeated while more), 21002, optionally 24010, 22001,
 * 24001 to 24006, 2034, 24007, 2035 (repeated while more), 2036, 2038, 2039, 24016, 24025 and
 * finally 2021. Removing a send stops every later step, so a new step must be spliced in by
 * changing the action its predecessor sends.
 */
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {
    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;

    @BrilezoReadLogic(2027)
    public void getNotice(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // First step of the chain; the notice list is cached keyed by id before the queue tables
        // are requested.
        ArrayList<AppNoticeData> noticeDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<AppNoticeData>>() {
        });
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
        HashMap<Long,QueueTableData> queueTableDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(queueTableDataArrayList);
        //app缓存队列信息
        cateSerializableManager.setQueueTableDataHashMap(queueTableDataHashMap);
        //请求工作记录
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(1005));
    }

    @BrilezoReadLogic(1005)
    public void getWorkRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        WorkRecordData workRecordData = JSONObject.parseObject(brilezoSocketData.getData(), WorkRecordData.class);
        //app缓存记录信息
        cateSerializableManager.setCurWorkRecordData(workRecordData);
        LoadOrderData newLoadOrderData = new LoadOrderData();
        // The work record id is sent only in multi-shift mode; it is read from the manager after
        // the record above has been cached.
        if (cateSerializableManager.isMultiShif()) {
            newLoadOrderData.setWorkrecordId(Long.valueOf(cateSerializableManager.getWorkRecordDataId()));
        }
        //请求订单信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setData(newLoadOrderData).setAction(21001));
    }

    @BrilezoReadLogic(21001)
    public void getOrderInfoData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        LoadOrderData loadOrderData = JSONObject.parseObject(brilezoSocketData.getData(), LoadOrderData.class);
        // Details are attached before the orders are stored, so both branches below cache orders
        // that already carry their details; an order with no entry in the detail map gets null.
        for (OrderInfoData orderInfoData : loadOrderData.getOrderlist()) {
            orderInfoData.setOrderDetailDatas(loadOrderData.getDetailMapList().get(orderInfoData.getId()));
        }
        // The first page replaces the whole order cache; later pages are merged into it by id, so
        // a repeated order overwrites the earlier copy instead of adding a duplicate.
        if (!loadOrderData.isFistData()) {
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataHashMap = cateSerializableManager.getOrderInfoDataHashMap();
            for (OrderInfoData orderInfoData : loadOrderData.getOrderlist()) {
                orderInfoDataHashMap.put(orderInfoData.getId(), orderInfoData);
            }
        } else {
            ConcurrentHashMap<Long, OrderInfoData> orderInfoDataConcurrentHashMap = cApp.getRestaurantWorker().changeArrayList2ConHashMap(loadOrderData.getOrderlist());
            //app缓存订单信息
            cateSerializableManager.setOrderInfoDataHashMap(orderInfoDataConcurrentHashMap);
        }
        // The received object is sent back as the next request, so any paging state it carries
        // goes to the server unchanged; the loop ends only when the server clears the more flag.
        if (loadOrderData.isMore()) {
            //请求订单信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setData(loadOrderData).setAction(21001));
        } else {
            //请求支付信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(21002));
        }

    }

    @BrilezoReadLogic(21002)
    public void getOrderTradeData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        LoadOrderTradeData loadOrderTradeData = JSONObject.parseObject(brilezoSocketData.getData(), LoadOrderTradeData.class);
        // The detail map may be absent, in which case no trade details are cached and each trade
        // gets a null detail list.
        if (loadOrderTradeData.getDetailMapList() != null) {
            for (ArrayList<OrderTradeDetailData> tradeDetailDatas : loadOrderTradeData.getDetailMapList().values()) {
                for (OrderTradeDetailData orderTradeDetailData : tradeDetailDatas) {
                    cateSerializableManager.getOrderTradeDetailDataHashMap().put(orderTradeDetailData.getId(), orderTradeDetailData);
                }
            }
        }
        for (OrderTradeData orderTradeData : loadOrderTradeData.getTradeDatas()) {
            orderTradeData.setTradeDetailList(loadOrderTradeData.getDetailMapList() == null ? null : loadOrderTradeData.getDetailMapList().get(orderTradeData.getId()));
        }
        // This replaces the whole trade cache, so 24010 must come after it: its trades are added
        // to this map and would be lost if the map were replaced later.
        HashMap<Long,OrderTradeData> orderTradeDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(loadOrderTradeData.getTradeDatas());
        //app缓存支付信息
        cateSerializableManager.setOrderTradeDataHashMap(orderTradeDataHashMap);
        // Only with online method 1 are payments of tables on the recheckout floor fetched first;
        // otherwise the chain goes straight to the queue orders.
        if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod()==1){
            //请求反结账桌台的支付信息
            ActionGetRecheckoutTradeData actionGetRecheckoutTradeData=new ActionGetRecheckoutTradeData();
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            for (SubbranchTableData subbranchTableData : cateSerializableManager.findSubbranchTableDataByFloorId(cateSerializableManager.getRecheckoutFloorId())) {
                // Tables without an order are skipped, so the request lists only tables that hold
                // an order.
                if (subbranchTableData.getOrderInfoData()!=null){
                    orderInfoDatas.add(subbranchTableData.getOrderInfoData());
                }
            }
            actionGetRecheckoutTradeData.setOrderInfoDatas(orderInfoDatas);
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24010).setData(actionGetRecheckoutTradeData));
        }else {
            ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();
            actionGetQueueOrder.setCodePrefix("%");
            // The request carries today's date in yyyy-MM-dd form, so the result depends on the
            // local clock when the chain runs.
            actionGetQueueOrder.setDate(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
            //请求排队取号信息
            brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(22001).setData(actionGetQueueOrder));
        }
    }

    @BrilezoReadLogic(24010)
    public void getRecheckoutTradeData(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData){
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData=JSONObject.parseObject(brilezoSocketData.getData(), ActionGetRecheckoutTradeData.class);
        for (OrderTradeData orderTradeData : actionGetRecheckoutTradeData.getTradeDatas()) {
            orderTradeData.setTradeDetailList(actionGetRecheckoutTradeData.getDetailMapList().get(orderTradeData.getId()));
            // Adds to the trade map set up by 21002, overwriting any trade with the same id.
            cateSerializableManager.getOrderTradeDataHashMap().put(orderTradeData.getId(),orderTradeData);
        }

        ActionGetQueueOrder actionGetQueueOrder = new ActionGetQueueOrder();
        actionGetQueueOrder.setCodePrefix("%");
        actionGetQueueOrder.setDate(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
        //请求排队取号信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(22001).setData(actionGetQueueOrder));
    }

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
        HashMap<Long,MarketLuckyDrawRecordData> marketLuckyDrawRecordDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(marketLuckyDrawRecordDataArrayList);
        //app缓存抽抽乐记录信息
        cateSerializableManager.setMarketLuckyDrawRecordDataHashMap(marketLuckyDrawRecordDataHashMap);
        //请求打印设备信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2034));
    }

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
        ActionGetPrintTemplate actionGetPrintTemplate = JSONObject.parseObject(brilezoSocketData.getData(), ActionGetPrintTemplate.class);
        //app缓存打印模板信息
        cateSerializableManager.setPrinterTemplateDataHsahMap(actionGetPrintTemplate.getTemplateMap());
        //请求商品的价格信息
        GetProductPriceData getProductPriceData = new GetProductPriceData();
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2035).setData(getProductPriceData));
    }

    @BrilezoReadLogic(2035)
    public void getProductPrice(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // The server answers either with a plain JSON array holding every price at once, or with a
        // paged object; the first character tells the two apart.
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
            // Only the first page resets the cache, so pages after it add to the same map.
            if (getProductPriceData.isFistData()) {
                cateSerializableManager.setProductPriceHashMap(new HashMap<Long, ProductPriceData>());
            }
            HashMap<Long,ProductPriceData> newProductDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(getProductPriceData.getDataArrayList());
            cateSerializableManager.getProductPriceHashMap().putAll(newProductDataHashMap);
            if (getProductPriceData.isMore()) {
                // The list is cleared before the object is sent back as the next page request, so
                // the prices just received are not uploaded again.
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
        HashMap<Long,CreditUserData> creditUserDataHashMap= cApp.getRestaurantWorker().changeArrayList2HashMap(creditUserDataArrayList);
        //app缓存挂账用户信息
        cateSerializableManager.setCreditUserDataHashMap(creditUserDataHashMap);
        //请求挂账记录信息
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2039));
    }

    @BrilezoReadLogic(2039)
    public void getCreditRecord(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<CreditRecordData> creditRecordDataArrayList = JSONObject.parseObject(brilezoSocketData.getData(), new TypeReference<ArrayList<CreditRecordData>>() {
        });
        HashMap<Long, ArrayList<CreditRecordData>> creditRecordDataHashMap = new HashMap<>();
        // Groups credit records by credit user id, so each user maps to a list in arrival order;
        // null entries in the reply are skipped.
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
        cateSerializableManager.setEatSubbranchCashRegisterSettingHashMap(subbranchCashRegisterSettingHashMap);
        //请求当前工作记录ID
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(24025));
        // 24025 is already sent before this block, so the chain goes on while this reader thread
        // waits on the latch below; anything 24025 or later steps need must not depend on the cash
        // register setting data being created.
        try {
            ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cApp.getRestaurantWorker().changeHashMaP2ArrayList(cateSerializableManager.getEatSubbranchCashRegisterSettingHashMap());
            CountDownLatch countDown = cateSerializableManager.createEatSubbranchCashRegisterSettingData(settingDatas);
            if (countDown != null) {
                // Blocks the socket reader thread until the setting data is created; a null latch
                // means there is nothing to wait for.
                countDown.await();
            }
            // The dual pane is a JavaFX view, so it must be initialised on the FX application
            // thread rather than on this reader thread.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The controller is only present when the dual pane has been loaded; without
                    // it there is nothing to refresh.
                    if (BrilezoController.getController(DualMainPaneController.class)!=null){
                        ((DualMainPaneController)BrilezoController.getController(DualMainPaneController.class)).initDual();
                    }
                }
            });
        } catch (InterruptedException e) {
            // On interrupt the dual pane is not initialised, but the chain still goes on because
            // 24025 was sent first.
            e.printStackTrace();
        }
    }

    @BrilezoReadLogic(24025)
    public void getWorkRecordId(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        // The reply may be empty or lack the id; the cached id is then left as it was, and 2021 is
        // still requested so the chain never stalls here.
        if (brilezoSocketData.getData()!=null) {
            if (JSONObject.parseObject(brilezoSocketData.getData()).get("workRecordId")!=null) {
                //app缓存当前工作记录ID
                cateSerializableManager.setCurWorkRecordId(JSONObject.parseObject(brilezoSocketData.getData()).get("workRecordId").toString());
            }
        }
        brilezoClientWorker.writeJsonData(new BrilezoSocketData().setAction(2021));
    }

}
