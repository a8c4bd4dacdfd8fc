package info.brilezo.extention.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.extention.controller.MainPaneController;
import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderByIdController;
import info.brilezo.extention.controller.dialog.ConditionSearchOrderController;
import info.brilezo.extention.controller.dialog.OnlinePayStatusController;
import info.brilezo.extention.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.extention.controller.dialog.TakeoutMoreOrderController;
import info.brilezo.extention.controller.main.MainTakeSelfController;
import info.brilezo.extention.controller.main.MainTakeoutController;
import info.brilezo.extention.controller.main.child.BusinessController;
import info.brilezo.extention.controller.main.child.EatInProcessOrderController;
import info.brilezo.extention.controller.main.child.TakeselfFastFoundOrderController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionAddCreditRecord;
import info.brilezo.extention.model.data.ActionCreditCash;
import info.brilezo.extention.model.data.ActionGetCoupons;
import info.brilezo.extention.model.data.ActionGetMemberByBarcode;
import info.brilezo.extention.model.data.ActionGetOrderCount;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.data.ActionVerifyCard;
import info.brilezo.extention.model.data.MemberPayData;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import javafx.application.Platform;

/**
 * Socket reader whose annotated methods handle incoming messages by action code. Each handler
 * parses the JSON payload on the socket thread and hands all UI work to the JavaFX application
 * thread through Platform.runLater, because controllers and dialogs may only be touched there.
 */
public class ClientMessageReader4Windows extends BrilezoReadInject<BrilezoClientWorker> {
    /**
     * Used inside the runLater bodies to check which controller is the current root view, so
     * results are shown only when the matching screen is in front.
     */
    private CateAppManager cApp;
    /**
     * Holds the shared order and trade collections that the order-info handler fills across
     * several messages and then passes to the views.
     */
    private CateSerializableManager cateSerializableManager;

    // member barcode
    @BrilezoReadLogic(2175)
    public void memberQueryBarcode(BrilezoClientWorker worker, BrilezoSocketData<String> inData) {
        // Parsing happens here on the reader thread; the result is captured by the Runnable below,
        // so it must stay effectively final.
        ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(inData.getData(), ActionGetMemberByBarcode.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // A null parse result and a response with no member are handled the same way: an
                // open scan dialog is told the scan failed.
                if (actionGetMemberByBarcode != null) {
                    if (actionGetMemberByBarcode.getMemberData() == null) {
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                            if (((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                                ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeFail();
                            }
                        }
                    } else {
                        // A found member is passed to the checkout screen only while checkout is
                        // the root view, so a late reply cannot change another screen.
                        if (BrilezoController.getController(CheckoutController.class) != null) {
                            if (cApp.getRootController() instanceof CheckoutController) {
                                // When the scan dialog is open, the last argument of
                                // initMemberData is false. The dialog then receives the member
                                // through scanCodeSucceed below.
                                boolean isShowing = false;
                                if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                                    if (((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                                        isShowing = true;
                                    }
                                }
                                ((CheckoutController) BrilezoController.getController(CheckoutController.class)).initMemberData(actionGetMemberByBarcode.getMemberData(), !isShowing);
                            }
                        }
                        // This runs after the checkout update, so checkout already holds the
                        // member when the dialog reports success.
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                            if (((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                                ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
                            }
                        }
                    }
                } else {
                    if (BrilezoController.getController(ScanCodeMemberPayController.class) != null) {
                        if (((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).getBrilezoDialog().isShowing()) {
                            ((ScanCodeMemberPayController) BrilezoController.getController(ScanCodeMemberPayController.class)).scanCodeFail();
                        }
                    }
                }
            }
        });
    }

    @BrilezoReadLogic(3012)
    public void getCardInfo(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        // The result is not null-checked before getErrCode is read in the Runnable. An unparsable
        // payload fails on the UI thread, not here.
        ActionGetCoupons actionGetCoupons = JSONObject.parseObject(socketData.getData(), ActionGetCoupons.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // An error code of zero means success. Any other code is shown to the user as
                // "code:message" with toast type 2.
                if (actionGetCoupons.getErrCode() == 0) {
                    if (actionGetCoupons.getCouponData()!=null){
                        // Card info is not applied while a checkout refresh is pending, or when
                        // checkout is not the root view. In those cases the reply is dropped
                        // without a message.
                        if (!cateSerializableManager.isNeedRefreshCheckout() && BrilezoController.getController(CheckoutController.class)!=null){
                            if (cApp.getRootController() instanceof CheckoutController){
                                ((CheckoutController)BrilezoController.getController(CheckoutController.class)).initCardInfo(actionGetCoupons.getCouponData(),actionGetCoupons.getMemberData());
                            }
                        }
                    }else {
                        CateDialogHelper.getInstance().showToastDialog("没有找到卡券信息", 1);
                    }

                } else {
                    CateDialogHelper.getInstance().showToastDialog(String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()), 2);
                }
            }
        });
    }

    @BrilezoReadLogic(3013)
    public void verifyCard(BrilezoClientWorker worker, BrilezoSocketData<String> socketData) {
        final ActionVerifyCard actionVerifyCard = JSONObject.parseObject(socketData.getData(), ActionVerifyCard.class);
        // A reply with no message, or one that did not parse, produces no toast. getMessage must
        // not return null here, or isEmpty throws on the socket thread.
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
        // Same rule as in verifyCard: a null reply or an empty message is ignored without a toast.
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
        final ActionAddCreditRecord actionAddCreditRecord = JSON.parseObject(socketData.getData(), ActionAddCreditRecord.class);
        // Only a successful credit record continues the payment. A failed one shows a retry toast
        // and sends nothing further.
        if (actionAddCreditRecord.isSuccess()){
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The comparison is written as getPayType().equals(...), so a null pay type
                    // throws. Every pay type other than member_wallet goes down the online-pay
                    // branch.
                    if (actionAddCreditRecord.getPayType().equals("member_wallet")){
                        MemberPayData memberPayData=new MemberPayData();
                        CreditRecordData creditRecordData=actionAddCreditRecord.getCreditRecordData();
                        VoidCheckoutData checkoutData=actionAddCreditRecord.getCheckoutData();
                        // The credit record is attached to the checkout data before it is wrapped,
                        // so the 3011 request carries both. Its reply comes back to memberPay in
                        // this class.
                        checkoutData.setCreditRecordData(creditRecordData);
                        memberPayData.setActionMemberPay(actionAddCreditRecord.getActionMemberPay());
                        memberPayData.setCheckoutData(checkoutData);
                        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData<MemberPayData>().setAction(3011).setData(memberPayData));
                    }else {
                        // In the online-pay branch, the guide on the dual panel is closed and the
                        // status dialog is loaded and shown before the controller is looked up.
                        // getController is expected to return non-null only after
                        // loadDialogDataUrl has created it.
                        cApp.getRestaurantWorker().dualPanelCheckoutCloseGuide();
                        CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
                        // The credit record rides along on the wx-pay action, so the same object
                        // both fills the dialog and is sent with action 2150.
                        actionAddCreditRecord.getActionWxPay().setCreditRecordData(actionAddCreditRecord.getCreditRecordData());
                        ((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).showPayInfo(actionAddCreditRecord.getActionWxPay());
                        ((OnlinePayStatusController) BrilezoController.getController(OnlinePayStatusController.class)).initPaying();

                        // The request is sent only after initPaying has put the dialog into its
                        // paying state. A reply therefore cannot arrive before that state is set.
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
        final ActionGetOrderInfo actionGetOrderInfo = JSON.parseObject(socketData.getData(), ActionGetOrderInfo.class);
        // Order info can arrive in several pages. A page with isFirst clears the shared
        // collections, each page adds its data, and only a page without isMore refreshes the UI.
        // For example, pages 1 (first, more), 2 (more) and 3 (last) give a single refresh holding
        // all three pages of data.
        if (actionGetOrderInfo.isSucceed()) {
            // Order details arrive keyed by order id and are linked to each order before the
            // orders are merged. An order with no details entry gets null.
            for (OrderInfoData orderInfoData : actionGetOrderInfo.getOrderHashMap().values()) {
                orderInfoData.setOrderDetailDatas(actionGetOrderInfo.getDetailMapList().get(orderInfoData.getId()));
            }
            if (actionGetOrderInfo.isFirst()) {
                // This is cleared only on the first page. If a first page never arrives, the new
                // data is appended to the previous result.
                cateSerializableManager.getOrderHashMap().clear();
                cateSerializableManager.getTradeDatas().clear();
            }
            // Merging runs on the socket thread, while the UI thread may read these same
            // collections from an earlier refresh.
            cateSerializableManager.getTradeDatas().addAll(actionGetOrderInfo.getTradeDatas());
            cateSerializableManager.getOrderHashMap().putAll(actionGetOrderInfo.getOrderHashMap());

            if (actionGetOrderInfo.isMore()) {
                return;
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // An empty module key means a search-dialog request. A non-zero order id goes
                    // to the by-id dialog, otherwise a non-empty date goes to the date search and
                    // the business view.
                    if (actionGetOrderInfo.getModuleKey().isEmpty()) {
                        if (actionGetOrderInfo.getOrderId() != 0) {
                            if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                                if (((ConditionSearchOrderByIdController) BrilezoController.getController(ConditionSearchOrderByIdController.class)).getBrilezoDialog().isShowing()) {
                                    ((ConditionSearchOrderByIdController) BrilezoController.getController(ConditionSearchOrderByIdController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                        } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                            if (BrilezoController.getController(ConditionSearchOrderController.class) != null) {
                                if (((ConditionSearchOrderController) BrilezoController.getController(ConditionSearchOrderController.class)).getBrilezoDialog().isShowing()) {
                                    ((ConditionSearchOrderController) BrilezoController.getController(ConditionSearchOrderController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                            if (BrilezoController.getController(BusinessController.class) != null) {
                                if (cApp.getRootController() instanceof BusinessController) {
                                    ((BusinessController) BrilezoController.getController(BusinessController.class)).showTodayOrderDatas(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                        }
                    } else if (actionGetOrderInfo.isTakeSelfUndeal()) {
                        if (BrilezoController.getController(MainPaneController.class) != null) {
                            if (cApp.getRootController() instanceof MainPaneController) {
                                if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isTakeSelfSelect()) {
                                    if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                        ((MainTakeSelfController) BrilezoController.getController(MainTakeSelfController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                    }
                                }
                            }
                        }
                    } else if (actionGetOrderInfo.isTakeSelfCondition()) {
                        if (BrilezoController.getController(TakeselfFastFoundOrderController.class) != null) {
                            if (cApp.getRootController() instanceof TakeselfFastFoundOrderController) {
                                ((TakeselfFastFoundOrderController) BrilezoController.getController(TakeselfFastFoundOrderController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                            }
                        }
                    } else {
                        // With a module key that is neither take-self-undeal nor
                        // take-self-condition, an id search still goes to the by-id dialog. A date
                        // search updates every matching main tab that is selected.
                        if (actionGetOrderInfo.getOrderId() != 0) {
                            if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                                if (((ConditionSearchOrderByIdController) BrilezoController.getController(ConditionSearchOrderByIdController.class)).getBrilezoDialog().isShowing()) {
                                    ((ConditionSearchOrderByIdController) BrilezoController.getController(ConditionSearchOrderByIdController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            }
                        } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isTakeSelfSelect()) {
                                        if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                            ((MainTakeSelfController) BrilezoController.getController(MainTakeSelfController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                        }
                                    }
                                }
                            }
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isTakeOutSelect()) {
                                        if (BrilezoController.getController(MainTakeoutController.class) != null) {
                                            ((MainTakeoutController) BrilezoController.getController(MainTakeoutController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                        }
                                    }
                                }
                            }
                            // The eat-in view is refreshed only when no
                            // ConditionSearchOrderController exists. If that controller exists but
                            // its dialog is closed, nothing in this else-if chain is shown.
                            if (BrilezoController.getController(ConditionSearchOrderController.class) != null) {
                                if (((ConditionSearchOrderController) BrilezoController.getController(ConditionSearchOrderController.class)).getBrilezoDialog().isShowing()) {
                                    ((ConditionSearchOrderController) BrilezoController.getController(ConditionSearchOrderController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
                                }
                            } else if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isEatinSelect()) {
                                        if (BrilezoController.getController(EatInProcessOrderController.class) != null) {
                                            ((EatInProcessOrderController) BrilezoController.getController(EatInProcessOrderController.class)).showData(cateSerializableManager.getTradeDatas(), cateSerializableManager.getOrderHashMap());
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
                    // On failure, module views reset their counts or report a failed search. A
                    // toast appears only while one of the two search dialogs is open, and both
                    // toasts can show.
                    if (!actionGetOrderInfo.getModuleKey().isEmpty()) {
                        if (actionGetOrderInfo.isTakeSelfUndeal()) {
                            if (BrilezoController.getController(MainPaneController.class) != null) {
                                if (cApp.getRootController() instanceof MainPaneController) {
                                    if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isTakeSelfSelect()) {
                                        if (BrilezoController.getController(MainTakeSelfController.class) != null) {
                                            ((MainTakeSelfController) BrilezoController.getController(MainTakeSelfController.class)).initOrderCount();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (actionGetOrderInfo.getOrderId() != 0) {
                                if (BrilezoController.getController(TakeoutMoreOrderController.class) != null) {
                                    if (((TakeoutMoreOrderController) BrilezoController.getController(TakeoutMoreOrderController.class)).getBrilezoDialog().isShowing()) {
                                        ((TakeoutMoreOrderController) BrilezoController.getController(TakeoutMoreOrderController.class)).searchFail();
                                    }
                                }
                            } else if (!actionGetOrderInfo.getDate().isEmpty()) {
                                if (BrilezoController.getController(MainPaneController.class) != null) {
                                    if (cApp.getRootController() instanceof MainPaneController) {
                                        // Unlike the other branches, this does not check that
                                        // MainTakeSelfController exists before calling it.
                                        if (((MainPaneController) BrilezoController.getController(MainPaneController.class)).isTakeSelfSelect()) {
                                            ((MainTakeSelfController) BrilezoController.getController(MainTakeSelfController.class)).initOrderCount();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (BrilezoController.getController(ConditionSearchOrderByIdController.class) != null) {
                        if (((ConditionSearchOrderByIdController) BrilezoController.getController(ConditionSearchOrderByIdController.class)).getBrilezoDialog().isShowing()) {
                            CateDialogHelper.getInstance().showToastDialog(actionGetOrderInfo.getMessage(), 1);
                        }
                    }
                    if (BrilezoController.getController(ConditionSearchOrderController.class) != null) {
                        if (((ConditionSearchOrderController) BrilezoController.getController(ConditionSearchOrderController.class)).getBrilezoDialog().isShowing()) {
                            CateDialogHelper.getInstance().showToastDialog(actionGetOrderInfo.getMessage(), 1);
                        }
                    }
                }
            });
        }
    }

    @BrilezoReadLogic(3017)
    public void getOrderCount(BrilezoClientWorker brilezoClientWorker, BrilezoSocketData<String> brilezoSocketData) {
        final ActionGetOrderCount actionGetOrderCount = JSON.parseObject(brilezoSocketData.getData(), ActionGetOrderCount.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // todayCount is used by both modules, while the undealt count applies only to
                // selfTake. An unknown module key updates nothing.
                int todayCount=0;
                int unDealWithCount=0;
                todayCount=actionGetOrderCount.getTodayCount();
                // getModuleKey must not be null here, or equals throws on the UI thread.
                if (actionGetOrderCount.getModuleKey().equals("selfTake")){
                    unDealWithCount=actionGetOrderCount.getUnDealWithCount();
                    if (BrilezoController.getController(MainPaneController.class)!=null){
                        if (cApp.getRootController() instanceof MainPaneController){
                            if (((MainPaneController)BrilezoController.getController(MainPaneController.class)).isTakeSelfSelect()){
                                if (BrilezoController.getController(MainTakeSelfController.class)!=null){
                                    ((MainTakeSelfController)BrilezoController.getController(MainTakeSelfController.class)).showOrderCount(todayCount,unDealWithCount);
                                }
                            }
                        }
                    }


                }else if (actionGetOrderCount.getModuleKey().equals("takeOut")){
                    if (BrilezoController.getController(MainPaneController.class)!=null){
                        if (cApp.getRootController() instanceof MainPaneController){
                            if (((MainPaneController)BrilezoController.getController(MainPaneController.class)).isTakeOutSelect()){
                                if (BrilezoController.getController(MainTakeoutController.class)!=null){
                                    ((MainTakeoutController)BrilezoController.getController(MainTakeoutController.class)).showOrderCount(todayCount);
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
        final MemberPayData memberPayData= JSON.parseObject(brilezoSocketData.getData(), MemberPayData.class);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // A successful payment returns to the main pane unless the order belongs to the
                // credit module. For credit orders the current screen stays in place.
                if (memberPayData.isSucceed()){
                    // getOrderTradeData must not be null when the payment succeeded, or this line
                    // throws.
                    if (!memberPayData.getOrderTradeData().getModuleKey().equals("credit")){
                        cApp.go2MainPane();
                    }
                }else {
                    CateDialogHelper.getInstance().showToastDialog("支付失败，请重新支付!", 1);

                }
            }
        });
    }
}
