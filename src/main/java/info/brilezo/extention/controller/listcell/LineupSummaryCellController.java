/*
 * Fills one row of the queue-ticket summary with a 1-based row number, the prefixed ticket code, a
 * source icon, the table type, the status text, the party size, the phone number, the minutes
 * waited and the ticket time. initialize keeps the FXML texts of the party-size and wait-time
 * labels as format patterns before initView overwrites them, so it must run first. The three
 * source icons are loaded once per controller when its fields are created.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 排队：排号汇总列表样式类
 */
public class LineupSummaryCellController implements BrilezoListCellController<QueueOrderData> {
	
	/**
	 * 界面资源：排号汇总列表样式
	 */
	public static final String PANE_NAME = "listcell/lineup_summary_list_cell";
	
	/**
	 * 标签：编号
	 */
	@FXML
	private Label labelLineupSummaryListCode;
	
	/**
	 * 标签：排号
	 */
	@FXML
	private Label labelLineupSummaryListNo;
	
	/**
	 * 标签：餐桌类型
	 */
	@FXML
	private Label labelLineupSummaryTableName;
	
	/**
	 * 标签：排号状态
	 */
	@FXML
	private Label labelLineupSummaryListStatus;
	
	/**
	 * 标签：排号人数
	 */
	@FXML
	private Label labelLineupSummaryListPeopleCount;
	
	/**
	 * 标签：客人手机
	 */
	@FXML
	private Label labelLineupSummaryListPhone;
	
	/**
	 * 标签：等待时间
	 */
	@FXML
	private Label labelLineupSummaryListWaitTime;
	
	/**
	 * 标签：取号时间
	 */
	@FXML
	private Label labelLineupSummaryListTakeNoTime;
	
	/**
	 * 图片：取号来源
	 */
	@FXML
	private ImageView imageViewTakeNo;
	
	/**
	 * 文本：客数
	 */
	private String labelLineupSummaryListPeopleCountText;
	
	/**
	 * 文本：等待时间
	 */
	private String labelLineupSummaryListWaitTimeText;
	
	/**
	 * 图片：电脑端
	 */
	private Image pcImage = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");

	/**
	 * 图片：手机端
	 */
	private Image mbImage = BrilezoResourcesManager.getInstance().getDataImage("mb_icon.png");

	/**
	 * 图片：微信端
	 */
	private Image wechatImage = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// These patterns are read here, before any row text is written, and are then reused for
		// every row this cell shows.
		labelLineupSummaryListPeopleCountText = labelLineupSummaryListPeopleCount.getText();
		labelLineupSummaryListWaitTimeText = labelLineupSummaryListWaitTime.getText();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * info.brilezo.javafx.cell.BrilezoListCellController#initView(int, java.lang.Object,
	 * boolean)
	 */
	@Override
	public void initView(int index, QueueOrderData item, boolean empty) {
		
		labelLineupSummaryListCode.setText(String.valueOf(index + 1));
		// A prefix of A with code 12 shows A12.
		labelLineupSummaryListNo.setText(String.format("%s%s", item.getCodePrefix(), item.getCode()));
		// fromType 1 selects the PC icon and 2 the mobile icon. Any other value falls through to
		// the WeChat icon.
		imageViewTakeNo.setImage(item.getFromType() == 1 ? pcImage : item.getFromType() == 2 ? 
				mbImage : wechatImage);
		labelLineupSummaryTableName.setText(item.getTableType());
		// Status doubles as an index into QUEUE_STATUS after subtracting 1, so status 1 reads
		// element 0.
		labelLineupSummaryListStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus() - 1]);
		labelLineupSummaryListPeopleCount.setText(String.format(labelLineupSummaryListPeopleCountText, item.getPeopleCount()));
		labelLineupSummaryListPhone.setText(item.getPhone());
		// The wait time is computed against the clock when this row is rendered, so it only
		// changes when the cell is drawn again.
		labelLineupSummaryListWaitTime.setText(String.format(labelLineupSummaryListWaitTimeText, waitTime(item.getCreateTime())));
		// The pattern contains a newline, so the date and the time appear on two lines.
		labelLineupSummaryListTakeNoTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd\nHH:mm:ss"));
	}
	
	/**
	 * Returns the whole minutes elapsed between createTime and now.
	 */
	private long waitTime(java.sql.Timestamp createTime) {
		Date currentDate = new Date();
		// Both values are epoch milliseconds, so the difference is in milliseconds.
		long diff = currentDate.getTime() - createTime.getTime();// 这样得到的差值是毫秒级别
		// Integer division truncates the result: 150000 ms divided by 60000 gives 2 minutes.
		return diff / (1000 * 60);
	}

}
