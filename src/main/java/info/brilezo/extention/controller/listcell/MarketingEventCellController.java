/*
 * Shows a flash-sale activity's name and status in a list row. A status of 1 sets the running text
 * and the "label-status-doing" style class. Any other status sets the stopped text and the
 * "label-status-stop" class.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.MarketSecondKillActivityData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MarketingEventCellController implements BrilezoListCellController<MarketSecondKillActivityData>
{
	public static final String PANE_NAME = "listcell/marketing_event_list_cell";

	@FXML
	private Label labelActivityName;

	@FXML
	private Label labelStatus;

	public void initialize(URL location, ResourceBundle resources)
	{

	}

	@Override
	public void initView(int index, MarketSecondKillActivityData item, boolean empty)
	{
		labelActivityName.setText(item.getActivityName());
		if (item.getStatus() == 1)
		{
			labelStatus.setText("抢购中");
			// A cell can be reused for an item in the other state, so the opposite class is
			// removed first; that way only one status style applies.
			labelStatus.getStyleClass().removeAll("label-status-stop");
			labelStatus.getStyleClass().add("label-status-doing");
		}
		else
		{
			labelStatus.setText("停止抢购");
			labelStatus.getStyleClass().removeAll("label-status-doing");
			labelStatus.getStyleClass().add("label-status-stop");
		}
	}

}
