/*
 * Shows one member as a row in the advanced query list. initView picks the selected or unselected
 * radio image from the item's select flag, and numbers the row index + 1. It maps card status to a
 * localized yes or no text, and shows the card number, name, phone, remaining amount and creation
 * date. A blank old card number shows as a dash.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 查询列表
 */
public class MemberAdvancedQueryCellController implements BrilezoListCellController<MemberInfoData>
{
	public static final String PANE_NAME = "listcell/member_advanced_query_list_cell";

	@FXML
	private ImageView imageViewIssueChoice;

	@FXML
	private Label labelMemberIssueListCode;

	@FXML
	private Label labelMemberIssueListStatus;

	@FXML
	private Label labelMemberIssueListNumber;

	@FXML
	private Label labelMemberIssueListName;

	@FXML
	private Label labelMemberIssueListPhone;

	@FXML
	private Label labelMemberIssueListAcount;

	@FXML
	private Label labelMemberIssueListCreateTime;

	@FXML
	private Label labelMemberIssueListOldNumber;

	/**
	 * Images loaded once per cell instance and swapped by initView according to the item's select
	 * flag.
	 */
	private Image imageYes = BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png");

	private Image imageNo = BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png");

	/**
	 * Shows the creation time as a date only, for example year-month-day with no time part.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	public void initialize(URL location, ResourceBundle resources)
	{

	}

	@Override
	public void initView(int index, MemberInfoData item, boolean empty)
	{
		if (item.isSelect())
		{
			imageViewIssueChoice.setImage(imageYes);
		}
		else
		{
			imageViewIssueChoice.setImage(imageNo);
		}

		labelMemberIssueListCode.setText(String.valueOf(index + 1));
		// Card status 1 shows the bundle's "no" text; every other status shows "yes".
		labelMemberIssueListStatus.setText(item.getCardStatus() == 1 ? CateAppManager.getInstance().getResourceBundle().getString("no") : CateAppManager
				.getInstance().getResourceBundle().getString("yes"));
		labelMemberIssueListNumber.setText(item.getCardNumber());
		labelMemberIssueListName.setText(item.getName());
		labelMemberIssueListPhone.setText(item.getPhone());
		// Appending to a StringBuilder gives the same text as String.valueOf, so a null amount
		// shows as "null".
		labelMemberIssueListAcount.setText(new StringBuilder().append(item.getRemainAmount()).toString());
		labelMemberIssueListCreateTime.setText(df.format(item.getCreateTime()));
		// getOldCardNumber must be non-null; an empty value shows "--".
		labelMemberIssueListOldNumber.setText(item.getOldCardNumber().isEmpty() ? "--" : item.getOldCardNumber());
	}

}
