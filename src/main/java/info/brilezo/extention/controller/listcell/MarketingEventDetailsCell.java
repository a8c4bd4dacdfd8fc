/*
 * Fills one row of the products in a flash-sale activity and opens that product's record view on
 * request. initView numbers the row index + 1, looks up the product name by product id in the
 * shared product map, and shows both prices as two-decimal strings. It also shows the stock,
 * grabbed and verified counts and the start and end times. The type and refund amount are fixed
 * texts. The stored item is what onCheckDetails passes to MainMarketingController.go2MarketRecord.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.main.MainMarketingController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketSecondKillProductData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 活动详情中对应的每一条活动数据
 */
public class MarketingEventDetailsCell extends BrilezoController implements BrilezoListCellController<MarketSecondKillProductData>
{
	public static final String PANE_NAME = "listcell/marketing_event_details_list_cell";

	@FXML
	private Label labelCode;

	@FXML
	private Label labelName;

	@FXML
	private Label labelEventPrice;

	@FXML
	private Label labelOriginalPrice;

	@FXML
	private Label labelPutInCount;

	@FXML
	private Label labelRobbededCount;

	@FXML
	private Label labelDestroyCount;

	@FXML
	private Label labelStartTime;

	@FXML
	private Label labelEndTime;

	@FXML
	private Label labelType;

	@FXML
	private Label labelRefundAccount;
	
	private MarketSecondKillProductData item;

	@Override
	public void initView(int index, MarketSecondKillProductData item, boolean empty)
	{
		// Kept so onCheckDetails acts on the row shown last; it is null before the first initView.
		this.item = item;
		labelCode.setText(String.valueOf((index + 1)));
		// The product id must be in the product map, otherwise get returns null and getName throws
		// a NullPointerException.
		labelName.setText(CateSerializableManager.getInstance().getProductDataHashMap().get(item.getProductId()).getName());
		labelEventPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getKillPrice()));
		labelOriginalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getOriginPrice()));
		labelPutInCount.setText(String.valueOf(item.getStock()));
		labelRobbededCount.setText(String.valueOf(item.getGetNum()));
		labelDestroyCount.setText(String.valueOf(item.getVerifiedNum()));
		// The pattern holds a line break, so the date and the hours:minutes show on two lines.
		labelStartTime.setText(BrilezoUtilsDateTime.date2String(item.getStartTime().getTime(), "yyyy-MM-dd \nHH:mm"));
		labelEndTime.setText(BrilezoUtilsDateTime.date2String(item.getEndTime().getTime(), "yyyy-MM-dd \nHH:mm"));
		labelType.setText("秒杀");
		labelRefundAccount.setText("0.00");
	}

	/**
	 * 查看详情
	 */
	@FXML
	public void onCheckDetails()
	{
		// Looks up the marketing main controller and passes it this row's product data to switch
		// to its record view.
		MainMarketingController mainMarketingController = BrilezoController.getController(MainMarketingController.class);
		mainMarketingController.go2MarketRecord(item);
	}

}
