package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import info.brilezo.extention.controller.LoginController;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.OnDutySettingController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.extention.controller.main.MainTakeSelfController;
import info.brilezo.extention.controller.main.MainTakeoutController;
import info.brilezo.extention.controller.main.child.BusinessController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.order.OrderPayEatLargePaneController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionCash;
import info.brilezo.extention.model.data.ActionGetFastModel;
import info.brilezo.extention.model.data.ActionGetFastOrderDetail;
import info.brilezo.extention.model.data.ActionGetQueueOrder;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.data.ActionPrintOrder;
import info.brilezo.extention.model.data.ActionQueryOrderRes;
import info.brilezo.extention.model.data.ActionQueryPayRecord;
import info.brilezo.extention.model.data.ActionTakeoutOrderDish;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.LoadTakeSelfOrderData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.util.ArrayList;
import java.util.HashMap;

import javafx.application.Platform;

// Handles socket messages received by the Windows client.
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {

    private CateAppManager cApp;
    private CateSerializableManager cateSerializableManager;

    /**
     * Reply to the fast-model request, received after login or reconnect; every UI change is
     * posted to the JavaFX thread because this method runs on the socket reader thread.
     */
    @BrilezoReadLogic(2021)
    public void getFastModel(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {

        // The two flags are stored on the reader thread before the UI task runs, so any screen
        // built inside runLater already sees the checkout and union-pay settings.
        final ActionGetFastModel actionGetFastModel = JSONObject.parseObject(packet.getData(), ActionGetFastModel.class);
        //存储一些其他信息：
        cateSerializableManager.setExtentionCheckout(actionGetFastModel.isExtentionCheckout());
        cateSerializableManager.setOpenUnionPay(actionGetFastModel.isOpenUnionPay());

        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                cApp.closeMessageDialog();
                // On a reconnect the current screen is kept and resynced instead of rebuilding the
                // main pane, and the flag is cleared so the next login (code 2021) loads the main
                // pane normally.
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
                    // With multiple shifts, a missing work record or any handover status other
                    // than 1 counts as not on duty, so the on-duty dialog is forced before work
                    // continues.
                    if (workRecordData == null || workRecordData.getHandoverStatus() != 1) {
                        //如果没上班，就得先上班，这时候弹出上班窗口
                        if (BrilezoController.getController(MainPaneController.class) != null) {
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
     * Server-side logout: the login state is updated first, then the root pane returns to the
     * login screen and the dual panel is reset with empty order data.
     */
    @BrilezoReadLogic(4)
    public void logOut(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionMessageLogin data = JSONObject.parseObject(packet.getData(), ActionMessageLogin.class);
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
     * Replaces the whole cached trade-detail map with the received list, keyed by the Long id that
     * changeArrayList2HashMap derives.
     */
    @BrilezoReadLogic(2032)
    public void getOrderTradeDetailData(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = JSONObject.parseObject(packet.getData(), new TypeReference<ArrayList<OrderTradeDetailData>>() {
        });
        HashMap<Long, OrderTradeDetailData> orderTradeDetailDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(orderTradeDetailDataArrayList);
        cateSerializableManager.setOrderTradeDetailDataHashMap(orderTradeDetailDataHashMap);

    }

    /**
     * Replaces both the cached order-detail map and the current trade for the order being opened,
     * so both always come from the same reply.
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
     * Replaces the full queue-order cache; entries absent from the reply are dropped, not merged.
     */
    @BrilezoReadLogic(22002)
    public void getQueueOrderAll(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        ActionGetQueueOrder actionGetQueueOrder = JSONObject.parseObject(packet.getData(), ActionGetQueueOrder.class);
        ArrayList<QueueOrderData> queueOrderDatas = actionGetQueueOrder.getQueueOrderDataArrayList();
        HashMap<Long, QueueOrderData> queueOrderDataHashMap = cApp.getRestaurantWorker().changeArrayList2HashMap(queueOrderDatas);
        cateSerializableManager.setQueueOrderDataAllHashMap(queueOrderDataHashMap);
    }

    @BrilezoReadLogic(22003)
    public void stardQueu(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
    }

    /**
     * Take-self order reload. Details are attached to each order by its id before the maps are
     * built, so cached orders already hold their detail lists.
     */
    @BrilezoReadLogic(21004)
    public void getTakeSelfOrderInfoData(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        LoadTakeSelfOrderData data = JSONObject.parseObject(packet.getData(), LoadTakeSelfOrderData.class);
        for (OrderInfoData order : data.getOrderlist()) {
            order.setOrderDetailDatas(data.getDetailMapList().get(order.getId()));
        }
        // The time type picks which take-self cache is replaced: 0 on-duty, 1 by create time, 2 by
        // booking time; any other value updates no order map, though trades are still merged
        // below.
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

        // Unlike the order maps, trades are merged into the existing map, so an id seen again
        // overwrites the older entry and earlier ids stay.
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
        // Runs on the reader thread after the close-dialog task is queued, so the sync and the
        // dialog close can happen in either order.
        cApp.syncCurrentControl();
    }

    /**
     * Reply to placing an order. Nothing happens when ordered is false apart from closing the
     * message dialog.
     */
    @BrilezoReadLogic(2118)
    public void fastOrderDish(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        cApp.closeMessageDialog();
        final ActionOrderDish actionFastOrderDish = JSON.parseObject(packet.getData(), ActionOrderDish.class);
        if (actionFastOrderDish.isOrdered()) {
            final OrderInfoData orderInfoData = actionFastOrderDish.getTableData().getOrderInfoData();
            orderInfoData.setOrderDetailDatas(actionFastOrderDish.getOrderDetailDataList());
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // A card-verification reply only refreshes an open checkout screen, using the
                    // first new detail, and only when checkout is the current root and that list
                    // is not empty.
                    if (!actionFastOrderDish.isVerifyCard()) {
                        CateDialogHelper.getInstance().showToastDialog(actionFastOrderDish.getMessage(), 1);
                        // With extension checkout on, the new order becomes the sole current order
                        // and checkout is flagged for refresh before its pane is loaded, so it
                        // opens on this order.
                        if (cateSerializableManager.isExtentionCheckout()) {
                            ArrayList<OrderInfoData> curOrderInfoDatas = new ArrayList<>();
                            curOrderInfoDatas.add(orderInfoData);
                            cateSerializableManager.setCurOrderInfoDatas(curOrderInfoDatas);
                            cateSerializableManager.setNeedRefreshCheckout(true);
                            cApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                        } else {
                            cApp.go2MainPane();
                        }
                        // The large pay pane's timer is cancelled once the order is placed, so it
                        // does not keep running after the screen is left.
                        if (BrilezoController.getController(OrderPayEatLargePaneController.class) != null) {
                            BrilezoController.getController(OrderPayEatLargePaneController.class).timerCancel();
                        }
                    } else {
                        if (BrilezoController.getController(CheckoutController.class) != null && cApp.getRootController() instanceof CheckoutController &&
                                actionFastOrderDish.getNewOrderDetailDataList() != null && actionFastOrderDish.getNewOrderDetailDataList().size() > 0) {
                            BrilezoController.getController(CheckoutController.class).verifyCardReresh(actionFastOrderDish.getNewOrderDetailDataList().get(0));
                        }

                    }

                }
            });
        }
    }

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
                    // Assumes the take-self screen is loaded. Setting its current order comes
                    // before clearing the pending take-self order, then the list is filtered to
                    // the booking day, formatted as yyyy-MM-dd.
                    BrilezoController.getController(MainTakeSelfController.class).setCurrentOrder(orderInfoData);
                    CateSerializableManager.getInstance().setCurrTakeselfOrderInfoData(null);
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
     * Result of a cash payment. Both outcomes return to the main pane and show the server message;
     * printing happens only on success.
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
                    // An empty ip or "local_printer" means this client prints the receipt. The
                    // received details are added into the order's own detail list before it is
                    // wrapped in a one-item list.
                    if (actionCash.getIp().isEmpty() || actionCash.getIp().equals("local_printer")) { //关联打印
                        ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                        actionCash.getOrderInfoData().getOrderDetailDatas().addAll(actionCash.getOrderDetailDataArrayList());
                        orderInfoDatas.add(actionCash.getOrderInfoData());
                        // An online method of 1 prints only the checkout; any other value also
                        // prints all order slips.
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
     * Result of an online payment. On success an open pay-status dialog is told whether there was
     * no credit record, or an open record dialog is closed.
     */
    @BrilezoReadLogic(2150)
    public void wxPay(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionWxPay actionWxPay = JSON.parseObject(packet.getData(), ActionWxPay.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                if (actionWxPay.isSuccess()) {
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null && BrilezoController.getController(OnlinePayStatusController.class).getBrilezoDialog().isShowing()) {
                        ((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).intPaySuccess(actionWxPay.getCreditRecordData() == null);
                    } else if (BrilezoController.getController(OnlinePayStatusRecord.class) != null && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().isShowing()) {
                        BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog().close();
                        cApp.go2MainPane();
                    }
                    // Trades with module key "credit" only show a toast and return early, so no
                    // receipt is printed for them.
                    if (actionWxPay.getOrderTradeData().getModuleKey().equals("credit")) {
                        CateDialogHelper.getInstance().showToastDialog(actionWxPay.getMessage(), 1);
                        return;
                    }
                    // Printing follows the same ip and online-method rules as the cash reply.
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
                    // A failure is shown only if the pay-status dialog is open; otherwise it is
                    // dropped.
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null && BrilezoController.getController(OnlinePayStatusController.class).getBrilezoDialog().isShowing()) {
                        ((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).intPayFailure(actionWxPay.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Fills the pay-record dialog only while it is showing. An empty list is shown as a network
     * error.
     */
    @BrilezoReadLogic(2162)
    public void queryPayRecords(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        final ActionQueryPayRecord queryPayRecord = JSON.parseObject(packet.getData(), ActionQueryPayRecord.class);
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

    /**
     * Refreshes a single record in the open record dialog and tells the user the status was
     * refreshed.
     */
    @BrilezoReadLogic(2163)
    public void checkPayRecord(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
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

    /**
     * Print reply. The first order's trade id picks the checkout to reprint, so the order list
     * must not be empty.
     */
    @BrilezoReadLogic(2121)
    public void fastPrintOrder(BrilezoClientWorker worker, BrilezoSocketData<String> packet) {
        // 打印一份
        ActionPrintOrder actionPrintOrder = JSON.parseObject(packet.getData(), ActionPrintOrder.class);

        // When caching is needed, the cache row is stored, and the XML is saved locally if
        // present, before reprinting, so the reprint can find the cached content.
        if (actionPrintOrder.isNeedPritCache()) {//需要缓存打印数据
            if (actionPrintOrder.getPrinterCacheData() != null) {
                PrinterCacheData printerCacheData = actionPrintOrder.getPrinterCacheData();
                cApp.getCateTableManager().getPrinterCacheTable().addData(printerCacheData);
                if (!actionPrintOrder.getPrintCacheXML().isEmpty()) {
                    cApp.getRestaurantWorker().saveTolocal(actionPrintOrder.getPrintCacheXML(), printerCacheData.getContent());
                }
            }
            cApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(actionPrintOrder.getOrderInfoDataList().get(0).getTradeId()), "");
        } else {
            // Without caching, an empty ip prints only when the checkout print switch is on
            // (default true); "local_printer" always prints, because && binds tighter than ||.
            if (actionPrintOrder.getIp().isEmpty() && CateXmlConfig.getUserConfig().getBoolean("print_switch_checkout", true) || actionPrintOrder.getIp().equals("local_printer")) {//关联打印
                cApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(actionPrintOrder.getOrderInfoDataList().get(0).getTradeId()), "");
            }
        }
    }
}
