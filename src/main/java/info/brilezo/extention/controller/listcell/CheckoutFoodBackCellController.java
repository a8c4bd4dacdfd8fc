/*
 * Lets the cashier choose how many units of an ordered item to return at checkout, and why. The
 * minus and plus buttons change only the bound record's pending return count, keeping it between 0
 * and the ordered count, and they rewrite the return label themselves. onChooseReason opens the
 * reason dialog and writes the chosen reason onto the record last bound by initView. Money labels
 * need the bundle stored by initialize.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.CancelProductReasonController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 结账中可退菜品的Cell。
 */
public class CheckoutFoodBackCellController implements BrilezoListCellController<OrderDetailData> {

	public static final String PANE_NAME = "listcell/checkout_food_back_list_cell";

	@FXML
	private Label labelIndex;
	@FXML
	private Label labelProductName;
	@FXML
	private Label labelCount;
	@FXML
	private Label labelReturn;
	@FXML
	private Label labelTotalAmount;
	@FXML
	private Button buttonMinus;
	@FXML
	private Button buttonAdd;
	private ResourceBundle resources;
	/**
	 * Holds the record from the latest initView so the FXML reason handler, which receives no
	 * item, can update it; if the cell is reused for another item, the reason goes to that newer
	 * record.
	 */
	private OrderDetailData orderDetail;

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		orderDetail = data;
		labelIndex.setText(String.valueOf(index + 1));
		labelProductName.setText(data.getProductName());
		labelCount.setText(String.valueOf(data.getCount()));
		labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
		// Shows the record's stored true amount; return clicks in this row do not recompute it.
		labelTotalAmount.setText(String.format(resources.getString("label_rmb_"),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getTrueAmount())));
		// 减少退菜数量
		buttonMinus.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The lower bound is 0; at 0 a toast shows and the count stays.
				if (data.getApplyCancelCount() != 0) {
					data.setApplyCancelCount(data.getApplyCancelCount() - 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.getInstance().showToastDialog("退菜数量不能低于 0 !", 1);
				}
			}
		});
		// 增加退菜数量
		buttonAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The upper bound is the ordered count; for example, count 3 with 3 pending gives
				// 0, so the toast shows instead of a fourth return.
				if (data.getCount() - data.getApplyCancelCount() > 0) {
					data.setApplyCancelCount(data.getApplyCancelCount() + 1);
					labelReturn.setText(String.valueOf(data.getApplyCancelCount()));
				} else {
					CateDialogHelper.getInstance().showToastDialog("退菜数量不能超过菜品最大数量!", 1);
				}
			}
		});
	}

	public void initialize(URL location, ResourceBundle resources) {
		this.resources = resources;
	}

	@FXML
	public void onChooseReason() {
		// The dialog is loaded and shown first, and its controller is then fetched by class so the
		// listener can be attached.
		CateDialogHelper.getInstance().loadDialogDataUrl(CancelProductReasonController.PANE_NAME).show();
		BrilezoController.<CancelProductReasonController> getController(CancelProductReasonController.class)
				.setReasonChooseListener(new CancelProductReasonController.CancelProductSelectListener() {
					@Override
					public void onListening(DictReasonData dictReason) {
						// The chosen reason's id and text are both copied onto the record so they
						// stay together.
						orderDetail.setCancelReasonId(dictReason.getId());
						orderDetail.setCancelReasonText(dictReason.getReason());
					}
				});
	}

}
