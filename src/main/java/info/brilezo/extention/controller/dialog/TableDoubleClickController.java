/*
 * Shows the actions available for a table after a double click and reports the picked one to a
 * listener as a number. setTableData shows the table name and decides which of the clear,
 * continue-order and checkout buttons appear. That choice depends on the table status, the
 * extension-checkout setting and the table's floor. The button handlers set in onControl pass 1, 2
 * or 3 to the listener and close the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TableDoubleClickController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/table_double_click";
	private BrilezoDialog dialog;
	@FXML
	private Label lbTableName;// 桌台名
	@FXML
	private Button btnClearTable;// 清台
	@FXML
	private Button btnContinueOrder;// 继续点餐
	@FXML
	private Button btnCheckout;// 结账

	private DoubleClickConfirmListener confirmListener;

	@Override
	protected void onControl() {
		// Action codes are 3 for checkout, 1 for clear table and 2 for continue order. The
		// listener is called before the dialog closes and is not null-checked, so it must be set
		// before any button is pressed.
		btnCheckout.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				confirmListener.onConfirm(3);
				dialog.close();
			}
		});

		btnClearTable.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				confirmListener.onConfirm(1);
				dialog.close();
			}
		});

		btnContinueOrder.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				confirmListener.onConfirm(2);
				dialog.close();
			}
		});
	}

	public void setTableData(SubbranchTableData currTableData) {// 设置显示桌台号及按钮显示
		lbTableName.setText(currTableData.getTableName());
		// All three buttons start hidden and unmanaged, so hidden ones take no layout space, and
		// only the cases below turn some back on.
		btnClearTable.setManaged(false);
		btnContinueOrder.setManaged(false);
		btnCheckout.setManaged(false);
		btnClearTable.setVisible(false);
		btnContinueOrder.setVisible(false);
		btnCheckout.setVisible(false);
		// Status 2 shows clear and continue; 3 and 4 show the same and add checkout when extension
		// checkout is on. Status 5 shows clear only, and any other status shows no action button.
		switch (currTableData.getStatus()) {
		case 2:
			btnClearTable.setManaged(true);
			btnContinueOrder.setManaged(true);
			btnClearTable.setVisible(true);
			btnContinueOrder.setVisible(true);
			break;
		case 3:
		case 4:
			btnClearTable.setManaged(true);
			btnContinueOrder.setManaged(true);
			btnClearTable.setVisible(true);
			btnContinueOrder.setVisible(true);
			/*
			 * 开启扩展结账时才显示结账按钮
			 */
			if (CateSerializableManager.getInstance().isExtentionCheckout()) {
				btnCheckout.setManaged(true);
				btnCheckout.setVisible(true);
			}
			break;
		case 5:
			btnClearTable.setManaged(true);
			btnClearTable.setVisible(true);
			break;
		default:
			break;
		}
		/*
		 * 复核区的桌台不能手动清台
		 */
		if (currTableData.getFloorId() == CateSerializableManager.getInstance().getRecheckoutFloorId()) {
			btnClearTable.setManaged(false);
			btnClearTable.setVisible(false);
		}
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void cancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setConfirmListener(DoubleClickConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface DoubleClickConfirmListener {

		void onConfirm(int action);
	}

}
