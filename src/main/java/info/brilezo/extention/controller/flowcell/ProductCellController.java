/*
 * Renders one product tile: name, short code, a price text chosen by product type, a stop-sale
 * marker, an offer-time button and a thumbnail button. The thumbnail is read from the local image
 * cache with ImageIO and drawn as a square whose size depends on the screen resolution. A default
 * picture file is used when there is no thumbnail. Clicking either the thumbnail button or the
 * image view opens ProductInfoController for the item. The image view click also sets
 * isClickPicture, which other code reads and resets through the accessors.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.ProductInfoController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

import javax.imageio.ImageIO;

public class ProductCellController extends BrilezoController implements BrilezoFlowCellController<ProductData> {

	// 主布局定义路径
	public static final String PANE_NAME = "flowcell/product_flow_cell";

	/** 界面控件 */
	// 菜品名称
	@FXML
	private Label labelName;
	// 菜品简码
	@FXML
	private Label labelCode;
	// 菜品价格
	@FXML
	private Label labelPrice;

	/** 存储参数 */
	// 产品数据类
	private ProductData item;
	
	// 售卖状态
	@FXML
	private Label textStatus;
	
	// 售卖状态按钮
	@FXML
	private Button buttonSellStatus;
	
	// 菜品图片按钮
	@FXML
	private Button buttonLogo;
	
	// 菜品图片
	@FXML
	private ImageView imageViewLogo;
	
	// 是否点击图片
	private boolean isClickPicture = false;
	// 售卖时间按钮
	@FXML
	private Button buttonOfferTime;

	/**
	 * Every branch below sets the visible state explicitly, so nothing is carried over from the
	 * previous item.
	 */
	@Override
	public void initView(int index, ProductData item, Object... objects) {
		this.item = item;

		// 设置cell中菜名
		labelName.setText(item.getName());
		// 设置简码

		labelCode.setText(item.getCode().equals("null") ? "" : item.getCode());

		// 判断是否为临时价
		if (item.getType() == 2) {// 菜品类型为临时价
			// Type 2 replaces the price with a fixed label text.
			labelPrice.setText("\u3010\u4e34\u65f6\u4ef7\u3011");// 显示临时价
		}  else {
			
			// 判断类型
			if (item.getType() == 4) {// 称重产品
																				// 
				
				labelPrice.setText(String.format("%s\u5143/%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice()), item.getWeightUnit()));// 显示为xx元/单位
				
			}else if (item.getType() == 8) {// 串串产品
				
				// Type 4 shows the base price followed by the product's weight unit; type 8 shows
				// the base price with a fixed unit suffix; all other types show
				// ProductData.getRealPrice with a currency sign.
				labelPrice.setText(String.format("%s\u5143/\u4e32", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getBasePrice())));// 显示为xx元/串
				
			}else {
				// 设置价格
				labelPrice.setText(String.format("\uffe5%s", ProductData.getRealPrice(item)));// 显示为￥xx
			}
			
		}
		
		// 判断售卖状态
		if (item.getStatus() == 2) {// 停售
			// 设置可见
			textStatus.setVisible(true);
			// Status 2 shows both stop-sale markers; they use setVisible only, so they keep their
			// layout space either way.
			buttonSellStatus.setVisible(true);
			
		}else {// 在售
			// 设置不可见
			textStatus.setVisible(false);
			buttonSellStatus.setVisible(false);
		}
		
		// 判断售卖时间
		if (CateAppManager.getInstance().getRestaurantWorker().productOfferTime(item) ) {
			
			// 设置不可见
			buttonOfferTime.setManaged(false);
			// When productOfferTime returns true the offer-time button is hidden and taken out of
			// layout; otherwise it is shown.
			buttonOfferTime.setVisible(false);
		}else {
			// 设置可见
			buttonOfferTime.setManaged(true);
			buttonOfferTime.setVisible(true);
		}
		
		// 设置按钮背景图片
		// 判断图片url
		if (item.getThumbnail() == null || item.getThumbnail().equals("") || item.getThumbnail().equals("null")) {// 为空
			// An empty, "null" or missing thumbnail all fall through to the default picture.
			// 设置默认图片
			setImageBack(buttonLogo, null, false);// 图片刷新
		} else {
			// 判断图片路径是否存在
			File sf = new File("data/cache/image//" + item.getThumbnail());
			// The cached thumbnail path is relative to the working directory; if the file is
			// absent the default picture is used instead.
			if (sf.exists()) {// 存在
				// 设置缓存图片
				setImageBack(buttonLogo, sf, true);// 图片刷新
			} else {// 不存在
				// 设置默认图片
				setImageBack(buttonLogo, null, false);// 图片刷新
			}

		}

		// 点击图片事件
		buttonLogo.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// 显示图片
				CateDialogHelper.getInstance().loadDialogDataUrl(ProductInfoController.PANE_NAME).show();
				// The dialog is loaded and shown first, then its controller receives the product
				// to display.
				BrilezoController.getController(ProductInfoController.class).setProductInfo(item);
			}
		});
		
		// 点击照片监听器
		imageViewLogo.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				
				// 点击图片
				isClickPicture = true;
				
				// 显示图片
				CateDialogHelper.getInstance().loadDialogDataUrl(ProductInfoController.PANE_NAME).show();
				// This path differs from the button's only in setting isClickPicture first.
				BrilezoController.getController(ProductInfoController.class).setProductInfo(item);
			}
		});
	}

	public ProductData getItem() {
		return item;
	}

	public boolean isClickPicture() {
		// Stays true after an image view click until setClickPicture(false) is called; nothing in
		// this class resets it.
		return isClickPicture;
	}

	public void setClickPicture(boolean isClickPicture) {
		this.isClickPicture = isClickPicture;
	}

	/**
	 * 设置按钮背景图片
	 */
	private void setImageBack(Button button, File sf, boolean isExit) {

		// 图片不存在时使用默认图片
		if (!isExit) {
			// When isExit is false the sf argument is ignored and the default picture file is read
			// instead.
			sf = new File("data/image/product_flow_cell_no_picture.png");
		}
		try {
			// ImageIO.read returns null when no reader can decode the file; in that case, or on
			// IOException, the button keeps its current graphic.
			BufferedImage bufferedImage = ImageIO.read(sf);
			
			if (bufferedImage != null) {
				Image fxImage = SwingFXUtils.toFXImage(bufferedImage, null);
				ImageView iconView = new ImageView(fxImage);
				iconView.setPreserveRatio(true);
				iconView.setSmooth(true);
				iconView.setCache(true);
				// Screen sizes are truncated to int to build a key such as "s1366x768".
				int width = (int) CateAppManager.getInstance().getScreenWidth();
				int height = (int) CateAppManager.getInstance().getScreenHeight();
				// 进行判定根据分辨率
				double iconSize = 0;
				// Example: 1024x768 gives the key "s1024x768" and a 74 pixel icon; 1680x1050 gives
				// 90; an unlisted size such as 1920x1080 falls to the default of 80.
				switch (String.format("s%sx%s", width, height)) {
				
				case "s1360x768":// 1
					iconSize = 64;
					break;
					
				case "s1024x768":// 2
					iconSize = 74;
					break;
					
				case "s1366x768":// 3
					iconSize = 64;
					break;
					
				case "s1280x1024":// 4
					iconSize = 64;
					break;
					
				case "s1280x800":// 5
					iconSize = 64;
					break;
				case "s1680x1050":// 6
					iconSize = 90;
					break;
					
				default:
					iconSize = 80;
					break;
				}
				// 设置高度
				iconView.setFitHeight(iconSize);
				// 设置宽度
				iconView.setFitWidth(iconSize);
				// 设置大小
				iconView.resize(iconSize, iconSize);
				// Turning off preserve-ratio after the fit size is set stretches the image to a
				// square iconSize-by-iconSize box.
				iconView.setPreserveRatio(false);
				// The inline style is cleared when the new graphic is set.
				button.setGraphic(iconView);
				button.setStyle(null);
				// SwingFXUtils.toFXImage copies the pixels, so the AWT image can be flushed once
				// the conversion is done.
				bufferedImage.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
