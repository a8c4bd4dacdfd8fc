/*
 * Shows a product's name with its computed price and its thumbnail image, falling back to a
 * bundled placeholder image. setProductInfo fills both views, and onCancel closes the dialog when
 * one is set.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ProductInfoController extends BrilezoDialogController{
	public static String PANE_NAME = "dialog/product_info";
	private BrilezoDialog dialog;
	@FXML
	private Label labelProductName;
	@FXML
	private ImageView imageProduct;

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	public void setProductInfo(ProductData item) {		
		// Price is basePrice × baseDiscount − baseCoupon, so 20 × 0.9 − 1 gives 17 before
		// formatting.
		labelProductName.setText(String.format("%s(￥%s)", item.getName(), 
				BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()
						.multiply(item.getBaseDiscount()).subtract(item.getBaseCoupon()))));
		
		// A null, empty or literal "null" thumbnail name counts as having no image.
		if(item.getThumbnail() == null || item.getThumbnail().equals("") || item.getThumbnail().equals("null")){
			imageProduct.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
		}else{
			// The file check uses a path relative to the working directory, while the image loads
			// from the data URL's cache/image folder; a missing file falls back to the
			// placeholder.
			File file = new File("data/cache/image//"+item.getThumbnail());
			if(file.exists()){
				imageProduct.setImage(new Image(BrilezoResourcesManager.getInstance().getDataURL("").toExternalForm()
						+ "/cache/image/"+item.getThumbnail()));
			}else{
				imageProduct.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("product_flow_cell_no_logo.png").toExternalForm()));
			}
		}
	}

	@FXML
	public void onCancel() {
		if(dialog != null){
			dialog.close();
		}
	}
}
