/*
 * Copies one LineupStatistical record into a row of queue statistics labels, in the form of a
 * 1-based row number, the time, the number of tickets taken, the number seated, the dining rate
 * and the counts for each source. Nothing is computed here, and initialize does nothing.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.data.LineupStatistical;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 排队：排队统计列表样式类
 */
public class LineupStatisticalCellController implements	BrilezoListCellController<LineupStatistical> {

	/**
	 * 界面资源：排队统计列表样式
	 */
	public static final String PANE_NAME = "listcell/lineup_statistical_list_cell";

	/**
	 * 标签：编号
	 */
	@FXML
	private Label labelLineupStatisticalListCode;
	
	/**
	 * 标签：时间
	 */
	@FXML
	private Label labelLineupStatisticalListDate;
	
	/**
	 * 标签：取号数
	 */
	@FXML
	private Label labelLineupStatisticalListTakeNoCount;
	
	/**
	 * 标签：已入座数
	 */
	@FXML
	private Label labelLineupStatisticalListDiningCount;
	
	/**
	 * 标签：用餐率
	 */
	@FXML
	private Label labelLineupStatisticalListDiningRate;
	
	/**
	 * 标签：微信
	 */
	@FXML
	private Label labelLineupStatisticalListWeachat;
	
	/**
	 * 标签：电脑端
	 */
	@FXML
	private Label labelLineupStatisticalListPC;
	
	/**
	 * 标签：手机
	 */
	@FXML
	private Label labelLineupStatisticalListPhone;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, LineupStatistical item, boolean empty) {

		// The row number is the list index plus one, so the first row shows 1.
		labelLineupStatisticalListCode.setText(String.valueOf(index + 1));
		labelLineupStatisticalListDate.setText(item.getTime());
		labelLineupStatisticalListTakeNoCount.setText(String.valueOf(item.getTakeNoCount()));
		labelLineupStatisticalListDiningCount.setText(String.valueOf(item.getDiningCount()));
		// The dining rate arrives as ready-made text and is shown as is. The count values are
		// converted with String.valueOf.
		labelLineupStatisticalListDiningRate.setText(item.getDiningRate());
		labelLineupStatisticalListWeachat.setText(String.valueOf(item.getWeachatCount()));
		labelLineupStatisticalListPC.setText(String.valueOf(item.getPcCount()));
		labelLineupStatisticalListPhone.setText(String.valueOf(item.getPhoneCount()));
	}

}
