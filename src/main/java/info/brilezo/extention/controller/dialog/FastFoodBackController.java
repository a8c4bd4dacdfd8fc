/*
 * A dialog for returning dishes from a fast-food order. Each time it opens, it gathers the detail
 * lines of every current order info into one list and clears their cancel reasons; list cells let
 * the user set a count for each line. On confirm, lines with a positive cancel count are sent in
 * one socket request, together with the first order info and a refund flag. On cancel, the
 * listener is told and the dialog closes.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

/**
 * 快餐退菜弹窗
 */
public class FastFoodBackController extends BrilezoDialogController{
	
	public static String PANE_NAME = "dialog/checkout_order_food_back";
	
	private BrilezoDialog dialog;
	
	@FXML
	private ListView<OrderDetailData> listViewOrder;
	
	private ObservableList<OrderDetailData> orderDetailDatas;
	
	/**
	 * Taken from CateSerializableManager on each opening; the first entry supplies the refund flag
	 * and the order info sent on confirm.
	 */
	private ArrayList<OrderInfoData> orderInforDataList;
	
	private ArrayList<OrderDetailData> cancelList;
	
	private FoodBackCancelListenner listenner;
	
	/**
	 * True when the first order has getIsReCheckout equal to 1; it is passed on as the request's
	 * refund setting.
	 */
	private boolean isNeedRefund = false;

	@Override
	protected void onCreate() {
		orderDetailDatas = FXCollections.observableArrayList();
		cancelList = new ArrayList<>();
	}

	@Override
	public void onStartRepeat() {
		orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
		// Calls get(0), so at least one current order info is expected.
		isNeedRefund = orderInforDataList.get(0).getIsReCheckout() == 1;
		orderDetailDatas.clear();
		orderInforDataList.forEach(new Consumer<OrderInfoData>() {
			@Override
			public void accept(OrderInfoData orderInfoData) {
				orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
			}
			
		});
		// Each opening starts with no reason picked; the cells keep a picked one while redrawn.
		for (OrderDetailData orderDetailData : orderDetailDatas) {
			orderDetailData.setCancelReasonId(0L);
			orderDetailData.setCancelReasonText("");
		}
		
		// Refresh redraws the cells, because changing fields on existing items does not change the
		// list itself.
		listViewOrder.refresh();
	}

	@Override
	protected void onControl() {
		listViewOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
		listViewOrder.setItems(orderDetailDatas);
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@FXML
	public void onConfirm() {
		// Rebuilt from scratch on each confirm, so lines from an earlier attempt are not sent
		// again.
		cancelList.clear();
		for(OrderDetailData orderDetailData: orderDetailDatas) {
			if(orderDetailData.getApplyCancelCount() > 0) {
				cancelList.add(orderDetailData);
			}
		}
		// The request is sent only if a dialog is set and at least one line has a count above
		// zero; otherwise a toast asks the user to pick dishes and counts.
		if(dialog != null && cancelList.size() > 0) {
			CateAppManager.getInstance().showMessageDialog("退菜中...");
			//提交到后台修改
			ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
			actionFastOperateOrder.setRefund(isNeedRefund);
			actionFastOperateOrder.getOrderDetailDataList().addAll(cancelList);
			actionFastOperateOrder.setOrderInfoData(orderInforDataList.get(0));
			// The request is written as JSON with action 2132 through the "cate" client's worker.
			// The dialog then closes without waiting for a reply.
			BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2132).setData(actionFastOperateOrder));
			dialog.close();
		}else {
			CateAppManager.getInstance().showToastDialogInRunnable("请选中退菜菜品并设置退菜数量！", 1);
		}
	}
	
	@FXML
	public void onCancel() {
		// Nothing happens unless both the dialog and the listener are set.
		if(dialog != null && listenner != null) {
			listenner.onCancel();
			dialog.close();
		}
	}
	
	public void setFoodBackCancelListenner(FoodBackCancelListenner listenner) {
		this.listenner = listenner;
	}
	
	/**
	 * 退菜取消接口
	 */
	public interface FoodBackCancelListenner {
		
		/**
		 * 操作取消
		 */
		public void onCancel();
	}
}
