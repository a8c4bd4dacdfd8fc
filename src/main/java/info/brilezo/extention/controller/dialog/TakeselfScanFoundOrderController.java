/*
 * Dialog controller that waits for a scanned order code and opens the found-order dialog for it.
 * onStartRepeat attaches an input event filter whose handler passes non-blank input to scan. scan
 * throttles scans, parses the code as an order id and looks it up in the cached order map. A cache
 * hit goes straight to findSucceed; a miss sends an order query over the socket client instead.
 * findSucceed and onCancel both detach the filter before closing the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionGetOrderInfo;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

/**
 * 匹配订单号概述
 */
public class TakeselfScanFoundOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeself_scan_found_order";

    private BrilezoDialog dialog;// 引用对话框界面的实例对象
    /**
     * Time of the last accepted scan in milliseconds; starting at zero lets the first scan
     * through.
     */
    private long currentTime = 0;// 当前时间
    private String code = null;// 扫描值

    // 现事件处理
    private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {
        @Override
        public void isEnd(String inputText) {
            // Blank input is ignored, so the code and scan run only for text with content.
            if (!inputText.trim().isEmpty()) {
                code = inputText;
                scan();
            }
        }
    };

    /**
     * 扫描枪
     * 1、比对缓存，是则直接成功，；
     * 2、异常提示或者发起查询订单请求。
     */
    private void scan() {
        // A scan less than 2000 ms after the last accepted one is refused with a toast; the
        // timestamp is updated before parsing, so a bad code also starts a new two-second window.
        if (System.currentTimeMillis() - currentTime > 2000) {
            currentTime = System.currentTimeMillis();
            try {
                // A code that is not a whole number, for example one containing letters, throws
                // NumberFormatException and shows the rescan toast.
                Long id = Long.valueOf(code);
                OrderInfoData order = CateSerializableManager.getInstance().getOrderInfoDataHashMap().get(id);
                if (order != null) {
                    findSucceed(order);
                } else {
                    // When the order is not cached it is requested with action 3016 and module key
                    // 'selfTake'; this method shows nothing further in that case.
                    ActionGetOrderInfo actionGetOrderInfo = new ActionGetOrderInfo();
                    actionGetOrderInfo.setOrderId(id);
                    actionGetOrderInfo.setModuleKey("selfTake");
                    BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(3016).setData(actionGetOrderInfo));
                }
            } catch (NumberFormatException e) {
                CateDialogHelper.getInstance().showToastDialog("扫码错误，请重扫!", 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
        }
    }
    /**
     * 找到订单显示的界面
     */
    public void findSucceed(OrderInfoData orderInfoData) {
        // The next dialog is loaded and shown before its controller is fetched and given the
        // order; only then does this dialog drop its filter and close.
        CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfFoundTheOrderController.PANE_NAME).show();
        TakeselfFoundTheOrderController controller = BrilezoController.getController(TakeselfFoundTheOrderController.class);
        controller.setOrderInfo(orderInfoData);
        dialog.removeEventFilter(InputEvent.ANY, eventHandler);
        dialog.close();
    }

    /**
     * 监听器
     */
    @Override
    protected void onStartRepeat() {
        // Added on every start; findSucceed and onCancel remove it again when they close the
        // dialog.
        dialog.addEventFilter(InputEvent.ANY, eventHandler);
    }

    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * 取消
     */
    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.removeEventFilter(InputEvent.ANY, eventHandler);
            dialog.close();
        }
    }
}
