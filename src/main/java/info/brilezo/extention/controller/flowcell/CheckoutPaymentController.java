/*
 * Renders one payment-method tile of the checkout flow from a PayModelData: initView sets the
 * selection toggle, the method icon and name, the amount label and the colours, and getItem
 * returns the bound item. Each inline style is written with setStyle, which replaces the whole
 * inline style, so the later checks win over the earlier ones. The order is default blue, then red
 * on a yellow background when an amount is set, then white with no background when selected, then
 * a grey background when disabled. The combined-payment branch reads the paid amounts map from the
 * registered CheckoutController.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.math.BigDecimal;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * @Description 支付方式
 *
 */
public class CheckoutPaymentController implements BrilezoFlowCellController<PayModelData> {

	// toggle button 选择
	@FXML
	private ToggleButton tbIsSelected;

	// 标签名称
	@FXML
	private Label lbPayModelName;

	// 组合支付标签
	@FXML
	private Label lbPayModelCombine;

	@FXML
	private Label lbPayAmount;

	// 选中icon
	@FXML
	private ImageView ivSelected;

	/**
	 * Item bound by the most recent initView call, exposed through getItem.
	 */
	private PayModelData item;

	// 创建面板名称
	public static final String PANE_NAME = "flowcell/checkout_payment";

	@FXML
	private VBox vboxPane;

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void initView(int index, PayModelData item, Object... args) {
		// item is dereferenced at once, so a null item throws NullPointerException.
		this.item = item;
		// 刷新选中按钮的状态
		tbIsSelected.setSelected(item.isSelected());

		// 刷新标签图标
		if (item.getPayType().equals("wx")) {
			lbPayModelName.setGraphic(new ImageView(
					BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png")
			));
		} else if (item.getPayType().equals("alipay")) {
			lbPayModelName.setGraphic(new ImageView(
					BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png")
			));
		} else {
			// Clearing the graphic matters when a cell is rebound from a WeChat or Alipay item to
			// another method.
			lbPayModelName.setGraphic(null);
		}
		// The amount label starts hidden and unmanaged, so it takes no layout space unless the
		// amount check below shows it again.
		lbPayAmount.setVisible(false);
		lbPayAmount.setManaged(false);
		lbPayModelName.setText(item.getPayName());

		// BigDecimal.compareTo returns -1, 0 or 1, so this shows the amount only when it is larger
		// than BIG_DECIMAL_ZERO.
		if (item.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbPayAmount.setVisible(true);
			lbPayAmount.setManaged(true);
			lbPayAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount())));
		}

		// 设置选中的样式
		// 默认设置
		lbPayModelName.setStyle("-fx-text-fill: #0087D1;");
		lbPayModelCombine.setStyle("-fx-text-fill: #0087D1;");
		lbPayAmount.setStyle("-fx-text-fill: #0087D1;");

		// 使背景透明
		vboxPane.setStyle("-fx-background-color: null;");

		ivSelected.setManaged(false);
		ivSelected.setVisible(false);

		// Example: an amount above zero on an unselected, enabled item ends with red text, a
		// yellow background and the check icon shown. If the item is also selected, the text
		// becomes white and the background is cleared, but the icon stays visible.
		if (item.getPayAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			lbPayModelName.setStyle("-fx-text-fill: #AC0005;");
			lbPayModelCombine.setStyle("-fx-text-fill: #AC0005;");
			lbPayAmount.setStyle("-fx-text-fill: #AC0005;");
			vboxPane.setStyle("-fx-background-color: #FEC657;");
			ivSelected.setManaged(true);
			ivSelected.setVisible(true);
		}
		// 经过点击选中的样式
		if (item.isSelected()) {
			lbPayModelName.setStyle("-fx-text-fill: white;");
			lbPayModelCombine.setStyle("-fx-text-fill: white;");
			lbPayAmount.setStyle("-fx-text-fill: white;");
			vboxPane.setStyle("-fx-background-color: null;");
		}
		// 禁用时置灰
		if (item.isDisable()) {
			// Only the background is replaced here, so a disabled item keeps whichever text colour
			// the earlier checks set.
			vboxPane.setStyle("-fx-background-color: #C9C6C6;");
		}
		// 组合支付状态
		if (item.isCombine()) {
			// 刷新名字
			lbPayModelName.setGraphic(new ImageView(
					BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png")
			));
			// The combined mode overrides the name and icon set above with fixed WeChat and Alipay
			// labels.
			lbPayModelName.setText("微信支付   ");

			// 展示组合支付
			lbPayModelCombine.setManaged(true);
			lbPayModelCombine.setVisible(true);
			lbPayModelCombine.setGraphic(new ImageView(
					BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png")
			));
			lbPayModelCombine.setText("支付宝支付");
			if (BrilezoController.getController(CheckoutController.class) != null) {
				HashMap<String, BigDecimal> paidDataMap = BrilezoController.getController(CheckoutController.class)
						.getPaidDataMap();
				// Each entry with a "wx" or "alipay" key overwrites the amount text. The text
				// shown therefore comes from whichever matching key the HashMap iterates last, and
				// it is always item.getPayAmount() with only the suffix changing.
				for (Map.Entry<String, BigDecimal> payModelData : paidDataMap.entrySet()) {
					if (payModelData.getKey().equals("wx")) {
						lbPayAmount.setText(String.format("￥%s(%s)",
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "微信"));
					} else if (payModelData.getKey().equals("alipay")) {
						lbPayAmount.setText(String.format("￥%s(%s)",
								BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPayAmount()), "支付宝"));
					}
				}
			}
		} else {
			// Hidden and unmanaged so that a non-combined item takes no space for the second
			// method.
			lbPayModelCombine.setManaged(false);
			lbPayModelCombine.setVisible(false);
		}

	}

	public PayModelData getItem() {
		return item;
	}

}
