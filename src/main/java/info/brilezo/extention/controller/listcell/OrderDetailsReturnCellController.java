/*
 * Renders an editable row for choosing how many units of an order item to cancel. It also lets the
 * user attach a cancellation reason. initView stores the item in curData, and the text listener,
 * the minus and plus buttons and the reason callback all read and write that same object. The
 * listener keeps applyCancelCount a whole number between 0 and the item's count.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.dialog.CancelProductReasonController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.DictReasonData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

public class OrderDetailsReturnCellController implements BrilezoListCellController<OrderDetailData>{
	
	@FXML
	private Label lbCode;
	
	@FXML
	private Label lbName;
	
	@FXML
	private Label lbCount;
	
	@FXML
	private BrilezoLabelField lbBackCount;
	
	@FXML
	private Label lbPrice;
	
	private String priceText;
	
	public static final String PANE_NAME = "listcell/order_detail_return_cell";
	
	// 当前的数据
	private OrderDetailData curData;
	
	public void initialize(URL location, ResourceBundle resources) {
		
		// The FXML price text is kept as a format pattern for initView.
		priceText = lbPrice.getText();
		
		lbBackCount.getTextField().setAlignment(Pos.CENTER);
		
		// add text change listener
		lbBackCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
			
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				
				// 输入为空
				if (newValue.isEmpty()) {
					// Empty text is accepted without touching curData, so the user can clear the
					// field before typing; applyCancelCount keeps its previous value.
					return;
				}
				
				// 判断输入是否正确
				if (!newValue.matches("[0-9]+")) {
					
					// Resetting the text fires this listener again with the old value, which
					// passes the checks.
					lbBackCount.getTextField().setText(oldValue);
					return;
				}
				
				// 返回赋值
				int backCount;
				// A digit-only string can still exceed int range, e.g. "99999999999", which makes
				// parseInt throw.
				try {
					backCount = Integer.parseInt(newValue);
				} catch (NumberFormatException e) {
					lbBackCount.getTextField().setText(oldValue);
					return;
				}
				// With a count of 3, typing "2" stores 2 and typing "4" reverts the text.
				if (backCount <= curData.getCount()) {
					
					curData.setApplyCancelCount(backCount);
				}else {
					lbBackCount.getTextField().setText(oldValue);
				}
			}
		});
		
		lbBackCount.setTooltip("请输入整数");
	}

	@Override
	public void initView(int index, OrderDetailData item, boolean empty) {
		
		// curData must be set before the setText below, because that call fires the listener,
		// which reads curData.getCount().
		curData = item;
		
		// The row number is shown 1-based.
		lbCode.setText(String.valueOf(index + 1));
		lbName.setText(item.getProductName());
		lbCount.setText(String.valueOf(item.getCount()));
		// This setText passes through the listener, which writes the same value back into curData.
		lbBackCount.getTextField().setText(String.valueOf(item.getApplyCancelCount()));
		
		// A negative true amount is shown as "0.00" inside the cached price pattern.
		lbPrice.setText(String.format(priceText, item.getTrueAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00" 
				: BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getTrueAmount())));
	}
	
	@FXML
	public void goMinus(){
		
		// The count never drops below 0. The field is refreshed afterwards, even when the count is
		// unchanged.
		if (curData.getApplyCancelCount() > 0) {
			curData.minusApplyCancelCount();
		}
		lbBackCount.getTextField().setText(String.valueOf(curData.getApplyCancelCount()));
	}
	
	@FXML
	public void goPlus(){
		
		// The count is capped at the item's count, matching the listener's upper bound.
		if (curData.getApplyCancelCount() < curData.getCount()) {
			curData.plusApplyCancelCount();
		}
		lbBackCount.getTextField().setText(String.valueOf(curData.getApplyCancelCount()));
	}
	
	@FXML
	public void onChooseReason(){
		
		// 加载退菜原因dialog
		CateDialogHelper.getInstance().loadDialogDataUrl(CancelProductReasonController.PANE_NAME).show();

		// The listener is attached after the dialog is shown, via the controller registry. The
		// callback reads curData when a reason is picked and stores the reason's id and text on
		// it.
		BrilezoController.getController(CancelProductReasonController.class).setReasonChooseListener(new CancelProductReasonController.CancelProductSelectListener() {
			
			@Override
			public void onListening(DictReasonData data) {
				
				curData.setCancelReasonId(data.getId());
				curData.setCancelReasonText(data.getReason());
			}
		});
	}
}
