/*
 * Shows a lucky-draw activity's name and status in a list row. A status of 1 sets the running text
 * and the "label-status-doing" style class. Any other status sets the stopped text and the
 * "label-status-stop" class.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.MarketLuckyDrawActivityData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MarketingLuckyDrawActivityCellController implements BrilezoListCellController<MarketLuckyDrawActivityData>
{
	public static final String PANE_NAME = "listcell/marketing_luckydraw_activity_list_cell";

	@FXML
	private Label name;

	@FXML
	private Label status;

	public void initialize(URL location, ResourceBundle resources)
	{
		
	}

	@Override
	public void initView(int index, MarketLuckyDrawActivityData item, boolean empty)
	{
		name.setText(item.getActivityName());
		if (item.getStatus() == 1){
			status.setText("抢购中");
			// The opposite style class is removed before adding, because a reused cell may have
			// shown the other state.
			status.getStyleClass().removeAll("label-status-stop");
			status.getStyleClass().add("label-status-doing");
		}else {
			status.setText("停止抢购");
			status.getStyleClass().removeAll("label-status-doing");
			status.getStyleClass().add("label-status-stop");
		}
	}

}
