/*
 * Collects a production date, a shelf life and a label count for printing a product's labels, and
 * passes them to the listener on confirm. showProductData fills in defaults: today's date, the
 * product's shelf life or an empty field, and a count of 1. onControl keeps the count field to
 * digits with a maximum of 10000 by reverting any bad edit.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.view.LabelTextFieldLabelPane;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

/**
 * 打印商品标签
 *
 */
public class PrintProductLabelController extends BrilezoDialogController {
	// 面板名称
	public static String PANE_NAME = "dialog/print_product_label";

	// 主界面
	private BrilezoDialog dialog;

	@FXML
	private DatePicker dpProductionData;
	@FXML
	private TextField tfShelfLife;
	@FXML
	private LabelTextFieldLabelPane lfCount;

	// 打印商品标签监听器
	private PrintProductLabelListener listener;

	public void showProductData(ProductData productData) {
		if (productData != null) {
			dpProductionData.setValue(LocalDate.now());
			// A null or empty shelf life clears the field, so a value left over from an earlier
			// product does not remain.
			if (productData.getShelfLife() == null || productData.getShelfLife().isEmpty()) {
				tfShelfLife.clear();
			} else {
				tfShelfLife.setText(productData.getShelfLife());
			}

			// 数量默认1
			lfCount.getTextField().setText("1");
		}
	}

	@Override
	protected void onControl() {
		// 监听输入值
		lfCount.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Empty text is allowed so the user can delete everything; onConfirm rejects it
				// later.
				if (newValue != null && !newValue.isEmpty()) {
					// matches runs first, so Integer.valueOf only ever sees digits. For example,
					// typing 0 after 1000 gives 10000, which is kept, but typing 1 instead gives
					// 10001, which reverts to 1000.
					if (!newValue.matches("[0-9]*") || Integer.valueOf(newValue) > 10000) {
						if (oldValue != null) {
							lfCount.getTextField().setText(oldValue);
						}
					}
				}
			}
		});
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {
		// Shelf life is checked before the count. Both are trimmed, so text made only of spaces
		// counts as empty.
		if (tfShelfLife.getText().trim().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("保质期不能为空!", 1);
		} else {
			if (lfCount.getTextField().getText().trim().isEmpty()) {
				CateDialogHelper.getInstance().showToastDialog("打印数量不能为空!", 1);
				return;
			}
			// 校验数量格式
			Integer.valueOf(lfCount.getTextField().getText().trim());

			if (dialog != null) {
				if (listener != null) {
					// The date is passed as LocalDate.toString text in ISO form, and the count as
					// the parsed int.
					listener.onConfirm(dpProductionData.getValue().toString(), tfShelfLife.getText().trim(),
							Integer.valueOf(lfCount.getTextField().getText().trim()));
				}
				dialog.close();
			}
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	public void setPrintProductLabelListener(PrintProductLabelListener listener) {
		this.listener = listener;
	}

	/**
	 * 打印商品标签监听器
	 *
	 */
	public interface PrintProductLabelListener {
		/**
		 * 确认
		 *
		 * @param productionDate
		 *            生产日期
		 * @param shelfLife
		 *            保质期
		 * @param count
		 *            数量
		 */
		public void onConfirm(String productionDate, String shelfLife, int count);
	}
}
