/*
 * Lets the user find a product by scanning its bar code in a dialog. Once the dialog starts, an
 * input filter on the dialog feeds each non-blank value from the event handler into scan(). scan()
 * throttles attempts and looks the code up. On a hit it hands the product to the registered
 * listener and closes the dialog. A miss shows a toast and leaves the dialog open for another
 * scan.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.utils.BrilezoEventHandler;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.input.InputEvent;

public class ScanCodeFindProductController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_find_product";
	private BrilezoDialog dialog;
	private String barCode = null;
	private ScanBarCodeLintener lintener;

	/**
	 * Epoch milliseconds of the last scan that passed the throttle; starting at 0 lets the first
	 * scan pass the 2000 ms check.
	 */
	private long currentTime = 0;// 防止扫码过于频繁

	// 事件监听处理类
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String code) {
			if (!code.trim().isEmpty()) {
				barCode = code;
				scan();
			}
		}
	};

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	protected void onStartRepeat() {
		dialog.addEventFilter(InputEvent.ANY, eventHandler);
	}

	/**
	 * The stamp is renewed only when a scan passes the window, and before the lookup, so a miss
	 * also blocks retries for 2 s. Rejected scans do not extend the window: scans at 10000, 11500
	 * and 12100 ms give accept, reject, accept.
	 */
	private void scan() {
		if (System.currentTimeMillis() - currentTime > 2000) {
			currentTime = System.currentTimeMillis();
			ProductData productData = CateSerializableManager.getInstance().findProductDataByBarCode(barCode);
			if (productData != null) {
				// The product handed on is the one fetched again by the id of the bar-code hit,
				// not the hit itself.
				productData = CateSerializableManager.getInstance().findProductData(productData.getId());
				lintener.onScanSucceedListener(productData);
				// The filter is removed before closing so the handler stops receiving input,
				// matching the add in onStartRepeat; onCancel does the same without calling the
				// listener.
				dialog.removeEventFilter(InputEvent.ANY, eventHandler);
				dialog.close();
			} else {
				CateDialogHelper.getInstance().showToastDialog("未找到商品，请重新扫码!", 1);
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.removeEventFilter(InputEvent.ANY, eventHandler);
			dialog.close();
		}
	}

	public void setScanBarCodeSuccessLintener(ScanBarCodeLintener lintener) {
		this.lintener = lintener;
	}

	public interface ScanBarCodeLintener {
		void onScanSucceedListener(ProductData productData);
	}

}
