/*
 * Renders one queue ticket as a list row and sends queue actions for that ticket over a socket
 * client. initialize reads the FXML texts of the count and wait labels and keeps them as format
 * templates, so it must run before initView. Each initView call fills the row's labels from a
 * QueueOrderData and stores that item for the buttons. Each of the three button handlers sends an
 * ActionQueue carrying action 1, 2 or 3. The call button first hands the ticket to
 * MainLineupManagementController.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.main.MainLineupManagementController;
import info.brilezo.extention.model.data.ActionQueue;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.sql.Timestamp;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LineupTakeNoCellController implements BrilezoListCellController<QueueOrderData>
{
	public static final String PANE_NAME = "listcell/lineup_take_no_list_cell";

	@FXML
	private Label labelQueueTakeNoListCode;

	@FXML
	private Label labelQueueTakeNoListNum;

	@FXML
	private Label labelQueueTakeNoListWaitTime;

	@FXML
	private Label labelQueueTakeNoListTime;

	@FXML
	private ImageView imageviewQueueTakeNoWay;

	/**
	 * Template read from the label's FXML text in initialize; initView formats it with the people
	 * count, so that text must hold one placeholder that accepts an integer.
	 */
	private String labelQueueTakeNoListNumText;

	/**
	 * Template with two placeholders: the phone followed by a line break (or an empty string) and
	 * the whole minutes waited.
	 */
	private String labelQueueTakeNoListWaitTimeText;

	private Image pcImage = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");

	private Image mbImage = BrilezoResourcesManager.getInstance().getDataImage("mb_icon.png");

	private Image wechatImage = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");

	/**
	 * Item from the latest initView; the button handlers act on it, so it is null until the cell
	 * has been rendered once.
	 */
	private QueueOrderData queueOrderData;

	public void initialize(URL location, ResourceBundle resources)
	{
		labelQueueTakeNoListNumText = labelQueueTakeNoListNum.getText();
		labelQueueTakeNoListWaitTimeText = labelQueueTakeNoListWaitTime.getText();
	}

	@Override
	public void initView(int index, QueueOrderData item, boolean empty)
	{
		// The item must be non-null here because the empty flag is never checked; the code is the
		// prefix joined directly to the number.
		labelQueueTakeNoListCode.setText(new StringBuilder().append(item.getCodePrefix()).append(item.getCode()).toString());

		queueOrderData = item;

		// fromType 1 picks pcImage and 2 picks mbImage; any other value, including 0, picks
		// wechatImage.
		imageviewQueueTakeNoWay.setImage(item.getFromType() == 1 ? pcImage : (item.getFromType() == 2 ? mbImage : wechatImage));

		labelQueueTakeNoListNum.setText(String.format(labelQueueTakeNoListNumText, item.getPeopleCount()));

		// getPhone must not return null; an empty phone leaves the first placeholder blank, so no
		// extra line appears.
		if (item.getPhone().isEmpty())
		{
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, "", waitTime(item.getCreateTime())));
		}
		else
		{
			labelQueueTakeNoListWaitTime.setText(String.format(labelQueueTakeNoListWaitTimeText, new StringBuilder().append(item.getPhone()).append("\n").toString(), waitTime(item.getCreateTime())));
		}

		labelQueueTakeNoListTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "HH:mm"));
	}

	/**
	 * Returns the whole minutes from createTime to now, truncated by integer division: 150000 ms
	 * gives 2. A createTime in the future gives a negative value.
	 */
	private long waitTime(Timestamp createTime)
	{
		Date currentDate = new Date();
		Date createtime = createTime;

		long diff = currentDate.getTime() - createtime.getTime();

		return diff / (60 * 1000);
	}

	@FXML
	public void buttonCallNo()
	{
		// The main lineup controller is told about the call before action 1 is sent.
		BrilezoController.getController(MainLineupManagementController.class).setOperation(queueOrderData, 1);

		setOperation(1);
	}

	@FXML
	public void buttonDining()
	{
		setOperation(2);
	}

	@FXML
	public void buttonPassNo()
	{
		setOperation(3);
	}

	/**
	 * Wraps the stored item and the action code in an ActionQueue and writes it as JSON with
	 * socket action 2140 through the client named "cate".
	 */
	private void setOperation(int action)
	{
		ActionQueue actionQueue = new ActionQueue();
		actionQueue.setQueueOrderData(queueOrderData);
		actionQueue.setAction(action);

		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2140).setData(actionQueue));
	}
}
