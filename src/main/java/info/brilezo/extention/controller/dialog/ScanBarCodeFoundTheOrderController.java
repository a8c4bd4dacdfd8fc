/*
 * Shows the product found by a barcode scan and lets the cashier add it to the cart.
 * getProductData fills the dialog and resets the quantity to 1 on each call. onMinus and
 * onCountAdd adjust that quantity. onAddProduct turns the product, module key and quantity into an
 * order detail through the restaurant worker, then hands it to the listener set with
 * setAddShoppingCartLintener. Sold-out and delisted products are marked in the status label and
 * refused when added.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * @Description 扫码找到对应商品
 */
public class ScanBarCodeFoundTheOrderController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_bar_code_found_the_order";

	private BrilezoDialog dialog;

	@FXML
	private Label labelScanSucceed;
	@FXML
	private Label labelName; // 商品名
	@FXML
	private Label labelTruePrice;
	@FXML
	private Label labelOriginalPrice; // 原价
	@FXML
	private Label labelCount; // 商品数量
	/**
	 * The label's original text, captured once in onCreate and used as a format pattern for the
	 * barcode. Keeping it separate lets every call format the pattern afresh instead of the
	 * already formatted text.
	 */
	private String labelScanSucceedText;

	@FXML
	private Button btnProductPicture; // 商品logo/图片 弹窗内
	@FXML
	private ImageView ivProductPicture;

	private ProductData productData; // 商品数据

	private AddShoppingCartLintener lintener; // 加入购物车监听

	/**
	 * Never below 1: getProductData resets it to 1 and onMinus stops at 1.
	 */
	private int count;// 商品数量

	private String moduleKey; // 模块key

	@FXML
	private Label labelStatus; // 商品状态 下架 售罄

	@Override
	protected void onCreate() {
		labelScanSucceedText = labelScanSucceed.getText();
	}

	/**
	 * 接收扫码获取到的商品数据
	 * 
	 * @param product
	 */
	public void getProductData(ProductData product, String moduleKey) {
		this.productData = product;
		this.moduleKey = moduleKey;
		labelScanSucceed.setText(String.format(labelScanSucceedText, productData.getBarCode()));
		labelName.setText(productData.getName());
		labelTruePrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(ProductData.getRealPrice(productData))));
		labelOriginalPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(productData.getBasePrice())));
		count = 1;
		labelCount.setText(String.valueOf(count));
		// The status label is made visible and managed again, and both status classes are removed,
		// before the switch. A dialog reused after a sold-out product therefore drops the old
		// badge. Status 1 then hides the label and takes it out of layout.
		labelStatus.setVisible(true);
		labelStatus.setManaged(true);
		labelStatus.getStyleClass().removeAll("label-status-sellout");
		labelStatus.getStyleClass().removeAll("label-status-unshelve");
		switch (product.getStatus()) {
		case 1: // 正常
			labelStatus.setVisible(false);
			labelStatus.setManaged(false);
			break;
		case 2: // 售罄
			labelStatus.setText("售罄");
			labelStatus.getStyleClass().add("label-status-sellout");
			break;
		case 3: // 下架
			labelStatus.setText("下架");
			labelStatus.getStyleClass().add("label-status-unshelve");
			break;
		}
		// A thumbnail that is null, empty or the literal text null gets the placeholder images.
		// Otherwise the file is looked up under data/cache/image, and the placeholders are used
		// again if it is absent.
		if (productData.getThumbnail() == null || productData.getThumbnail().equals("") || productData.getThumbnail().equals("null")) {
			btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
			ivProductPicture.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_picture.png"));
		} else {
			File sf = new File("data/cache/image//" + productData.getThumbnail());
			if (sf.exists()) {
				// The style and the image load from the resources data URL plus /cache/image/,
				// while the existence check above uses a relative file path.
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
				ivProductPicture.setImage(new Image(BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm() + "/cache/image/" + productData.getThumbnail()));
			} else {
				btnProductPicture.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
				ivProductPicture.setImage(BrilezoResourcesManager.getInstance().getDataImage("product_flow_cell_no_picture.png"));
			}
		}
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	// 取消
	@FXML
	public void onCancel() {
		if (dialog != null) {
			dialog.close();
		}
	}

	// 直接加入购物车
	@FXML
	public void onAddProduct() {
		// Status 3 and status 2 are refused with a toast and the dialog stays open; any other
		// status goes on.
		if (productData.getStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该商品已下架不能加入购物车!", 1);
			return;
		} else if (productData.getStatus() == 2) {
			CateDialogHelper.getInstance().showToastDialog("该商品已售罄不能加入购物车!", 1);
			return;
		}
		// setAddShoppingCartLintener must have been called first. The count shown in the dialog
		// becomes the detail's quantity.
		this.lintener.onAddShoppingCartLintener(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, moduleKey, count));
		dialog.close();
	}

	/**
	 * 设置加入购物车监听
	 * 
	 * @param lintener
	 */
	public void setAddShoppingCartLintener(AddShoppingCartLintener lintener) {
		this.lintener = lintener;
	}

	// 商品数量-1
	@FXML
	public void onMinus() {
		if (count > 1) {
			count--;
			labelCount.setText(String.valueOf(count));
		}
	}

	// 商品数量+1
	@FXML
	public void onCountAdd() {
		// No upper bound; each press adds one.
		count++;
		labelCount.setText(String.valueOf(count));
	}

	/**
	 * @Description 加入购物车监听
	 */
	public interface AddShoppingCartLintener {
		public void onAddShoppingCartLintener(OrderDetailData orderDetailData);
	}

}
