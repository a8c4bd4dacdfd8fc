/*
 * Shows one lucky-draw record as a row: a zero-padded id, the product name, the creation time, a
 * verified label and a win label. The destroy button is enabled only when the record is not a loss
 * (isWin 2) and not yet verified (status 1). Pressing it changes the stored record's status.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.table.MarketLuckyDrawRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * 幸运抽奖详情的每一条记录
 */
public class MarketingLuckyDrawRecordDetailsCell extends BrilezoController implements BrilezoListCellController<MarketLuckyDrawRecordData>
{
	public static final String PANE_NAME = "listcell/marketing_luck_draw_details_list_cell";

	@FXML
	private Label labelCode;

	@FXML
	private Label labelName;

	@FXML
	private Label labelStatus;

	@FXML
	private Label labelWin;

	@FXML
	private Label labelTime;

	@FXML
	private Button btnDestroy;
	
	private MarketLuckyDrawRecordData item;

	@Override
	public void initView(int index, MarketLuckyDrawRecordData item, boolean empty)
	{
		this.item = item;
		// The id is padded with zeros to ten digits, so 42 becomes "0000000042"; %d needs an
		// integral id.
		labelCode.setText(String.format("%010d", item.getId()));
		labelName.setText(item.getProductName());
		labelTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
		// Status 1 reads as verified; every other value reads as unverified.
		labelStatus.setText((item.getStatus() == 1) ? "已核销" : "未核销");
		labelWin.setText(item.getIsWin() == 1 ? "中奖" : "不中奖");
		// isWin 2 always disables the button. Any other isWin value disables it only when status
		// is 1, although the win label treats only isWin 1 as a win.
		if (item.getIsWin() == 2){
			btnDestroy.setDisable(true);
		}else{
			btnDestroy.setDisable(item.getStatus() == 1);
		}
	}
	
	@FXML
	public void buttonDestory() {
		// Sets the stored record's status to 1. The labels and button show this only when initView
		// next renders this record.
		item.setStatus(1);
	}

}
