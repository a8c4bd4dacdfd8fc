package info.brilezo.extention.model.data;

/**
 * One WeChat trade to sync, with its table, order, trade and detail rows.
 */
public class ActionCreateWxTradeSyncData extends ActionDownloadWxOrderSyncData {
}
