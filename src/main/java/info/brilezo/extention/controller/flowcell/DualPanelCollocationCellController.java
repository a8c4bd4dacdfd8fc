/*
 * Renders one option line of the dual-panel product list, with its name and price. A zero price is
 * shown as 免费 and adds the root-pane style class. initView also attaches a resolution-specific
 * stylesheet chosen from the current size of the dual_panel_state scene, when a matching file
 * exists under data/css.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.data.PropertyMethodPriceData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

/**
 * @Description 双面板商品效果清单
 *
 */
public class DualPanelCollocationCellController implements BrilezoFlowCellController<PropertyMethodPriceData> {

	public static final String PANE_NAME = "flowcell/dual_panel_collocation_flow_cell";

	@FXML
	private Label labelName, labelPrice;

	@FXML
	private VBox rootPane;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, PropertyMethodPriceData item, Object... args) {
		// Removing the class first keeps a reused cell from keeping root-pane after it moves from
		// a free item to a paid one.
		rootPane.getStyleClass().remove("root-pane");
		labelName.setText(item.getPropertyMethodName());
		// compareTo ignores scale, so 0.00 counts as free, whereas equals(BigDecimal.ZERO) would
		// not.
		if (item.getPrice().compareTo(BigDecimal.ZERO) == 0) {
			labelPrice.setText("免费");
			rootPane.getStyleClass().add("root-pane");
		} else {
			labelPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getPrice())));
		}
		
		// Width and height are truncated to int. For example, a 1920.0 by 1080.0 scene looks for
		// data/css/dual_panel/flow_cell/s1920x1080.css.
		int x = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		int y = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		File file = new File(String.format("data/css/dual_panel/flow_cell/s%dx%d.css", x, y));
		if (file.exists()) {
			// getDataCssURL receives the same path without the .css extension.
			rootPane.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/flow_cell/s%dx%d", x ,y)).toExternalForm());
		}
	}

}
