/*
 * Drives the main home screen. It fills header labels from session data held by
 * CateSerializableManager, shows a paged list of app notices filtered by read status, and wires
 * buttons for handover, update checks, settings panes, full screen and a secondary-screen window.
 * onCreate saves label texts as format patterns and builds the toggle group, onControl creates the
 * two listeners, and onStartRepeat attaches them and refreshes the labels. Every filter or page
 * change goes through initNoticeData, which rebuilds the visible page from the shared curPage and
 * pageBean fields.
 */
package info.brilezo.extention.controller.main;

import info.brilezo.extention.controller.setting.EatFirstSettingPaneNewController;
import info.brilezo.extention.controller.setting.EatInSettingPaneNewController;
import info.brilezo.extention.controller.setting.PrinterSettingController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionMessageLogin;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.AppNoticeData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.update.UpdateManager;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

public class MainHomeController extends BrilezoController {
	
	/**
	 * Pane name handed to the base constructor; the settings handlers below open other panes by
	 * names of the same form through initRootPaneByFxmlName.
	 */
	public static String PANE_NAME = "main/main_home";
	
	@FXML
	private Label labelTitleIp;
	
	@FXML
	private Label labelInformationName;
	
	@FXML
	private Label labelInformationCount;
	
	/**
	 * Original text of labelTitleIp, used as a String.format pattern. It is saved because the
	 * label's own text is overwritten by the formatted result.
	 */
	private String strTitleIp;

	@FXML
	private ToggleButton togglebuttonAll;
	
	@FXML
	private ToggleButton togglebuttonReaded;
	
	@FXML
	private ToggleButton togglebuttonUnreaded;
	
	private ToggleGroup readStatusGroup;
	
	@FXML
	private ListView<AppNoticeData> listview;
	
	private ObservableList<AppNoticeData> noticeObList;
	
	@FXML
	private Label labelBusinessName;
	
	@FXML
	private Label labelVersion;
	
	/**
	 * Format patterns taken once from labelBusinessName and labelVersion in onCreate. Formatting
	 * the label text again after the first setText would no longer find the pattern.
	 */
	private String labelBusinessNameText;
	
	private String labelVersionText;
	
	/**
	 * Patterns for the staff name and order count labels, saved for the same reason, since
	 * onStartRepeat reformats them on every start.
	 */
	private String strName;

	private String strCount;
	
	@FXML
	private Button buttonFullScreen;
	
	@FXML
	private Button buttonDualPane;
	
	@FXML
	private Button btnPageUp;
	
	@FXML
	private Button btnPageDown;
	
	@FXML
	private Label labelPage;
	
	/**
	 * Page state for the notice list. It stays null until the first initNoticeData call, which is
	 * why onPageDown checks it.
	 */
	private PageBean pageBean;
	
	/**
	 * 1-based page number shared by the paging buttons, the filter listener and initNoticeData.
	 */
	private int curPage = 1;
	
	/**
	 * Notices matching the current filter before they are cut into a page; the field is replaced
	 * on each refresh.
	 */
	private ArrayList<AppNoticeData> appNoticeDatas;
	
	private ChangeListener<Toggle> groupChangeListener;
	
	private ChangeListener<AppNoticeData> listChangeLIstener;
	
	@FXML
	private Label labelNoData;
	
	/**
	 * Secondary-screen stage from the most recent lookup in onStartRepeat or onDualPane; it is
	 * null when the state manager has no such stage.
	 */
	private Stage stage = null;
	
	public MainHomeController(){
		super(PANE_NAME);
	}
	
	@Override
	protected void onCreate() {
		appNoticeDatas = new ArrayList<>();
		
		readStatusGroup = new ToggleGroup();
		
		// All label texts are read here, before any setText call replaces them.
		strTitleIp = labelTitleIp.getText();
		
		togglebuttonAll.setToggleGroup(readStatusGroup);
		
		togglebuttonReaded.setToggleGroup(readStatusGroup);
		
		togglebuttonUnreaded.setToggleGroup(readStatusGroup);
		
		listview.setCellFactory(BrilezoListCell.forListView(AppNoticeData.class, "listcell/notice_list_cell"));
		
		labelBusinessNameText = labelBusinessName.getText();
		
		labelVersionText = labelVersion.getText();
		
		strName = labelInformationName.getText();
		
		strCount = labelInformationCount.getText();
		
		labelBusinessName.setText(String.format(labelBusinessNameText,
				CateSerializableManager.getInstance().getCurSubbranchData().getBusinessName()
				));
	}

	protected void onStart() {
		labelTitleIp.setText(String.format(strTitleIp, BrilezoUtilsNetwork.getAreaIp()));
		
		// Selecting "all" before the first load makes initNoticeData take the branch that uses the
		// whole notice map.
		togglebuttonAll.setSelected(true);
		
		initNoticeData();
	}

	@Override
	public void onStartRepeat() {
		// The listeners are attached here rather than in onControl; removeAllListener detaches the
		// same two objects, so they are kept in fields.
		addAllListener();
		
		labelVersion.setText(String.format(labelVersionText, BrilezoAppManager.VERSION_NAME));
		
		labelInformationName.setText(String.format(strName, 
				CateSerializableManager.getInstance().getStaffAccount().getRealName()));
		
		labelInformationCount.setText(String.format(strCount, getOrderCount()));
		
		// The dual-pane button is shown only with more than one screen; otherwise
		// setManaged(false) also removes it from layout.
		if (CateAppManager.getScreens().size() > 1)
		{
			buttonDualPane.setManaged(true);
			buttonDualPane.setVisible(true);
			// When the saved switch is off (it defaults to on), the button always offers "打开副屏".
			// When it is on, the text shows "关闭副屏" only if the stage exists and is showing.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_dual_panel_screen_stage", true))
			{
				stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
				if (stage == null)
				{
					buttonDualPane.setText("打开副屏");
				}
				else
				{
					if (stage.isShowing())
					{
						buttonDualPane.setText("关闭副屏");
					}
					else
					{
						buttonDualPane.setText("打开副屏");
					}
				}
			}
			else
			{
				buttonDualPane.setText("打开副屏");
			}
		}
		else
		{
			buttonDualPane.setManaged(false);
			buttonDualPane.setVisible(false);
		}
		
		if (CateAppManager.getInstance().getMainStage().isFullScreen())
		{
			buttonFullScreen.setText("退出全屏");
		}
		else
		{
			buttonFullScreen.setText("全屏预览");
		}
		
		// 刷新图片缓存
		if (CateXmlConfig.getUserConfig().getBoolean("brilezo_refresh_image_cache_extention", true))
		{
			// One-time cache clear. The flag is written back as false and saved, so the image
			// cache is deleted only while the flag is true.
			CateAppManager.getInstance().getRestaurantWorker().deleteFileByURL("data/cache/image");
			CateXmlConfig.getUserConfig().setValue("brilezo_refresh_image_cache_extention", false);
			CateXmlConfig.getUserConfig().saveConfig();
		}
	}
	
	/**
	 * With single-shift mode (getIsMultiShift() == 0), counts every stored order. Otherwise it
	 * counts only orders whose work record id equals the current work record's id.
	 */
	private int getOrderCount()
	{
		// 获取订单数量
		if (CateSerializableManager.getInstance().getSubbranchSettingData().getIsMultiShift() == 0)
		{
			return CateSerializableManager.getInstance().getOrderInfoDataHashMap().size();
		}
		else
		{
			int count = 0;
			for (OrderInfoData data : CateSerializableManager.getInstance().getOrderInfoDataHashMap().values())
			{
				// If there is no current work record, no order matches, so the result is 0.
				if (data != null && CateSerializableManager.getInstance().getCurWorkRecordData() != null)
				{
					if (data.getWorkRecordId() == CateSerializableManager.getInstance().getCurWorkRecordData().getId())
				    {
				    	count++;
				    }
				}
			}
			return count;
		}
	}
	
	@Override
	protected void onControl() {
		groupChangeListener = new ChangeListener<Toggle>() {
			
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null new value means the selected toggle was clicked off. Reselecting the old
				// one keeps one filter always selected; a real filter change restarts at page 1.
				if (newValue != null)
				{
					curPage = 1;
					initNoticeData();
				}
				else
				{
					oldValue.setSelected(true);
				}
			}
		};
		
		listChangeLIstener = new ChangeListener<AppNoticeData>() {
			
			@Override
			public void changed(ObservableValue<? extends AppNoticeData> observable, AppNoticeData oldValue,
					AppNoticeData newValue) {
				if (newValue != null)
				{
					// Selecting an unread notice flags it read on the object itself, and refresh()
					// redraws the cells so the row shows the new state.
					if (newValue.getIsRead() == CateTableData.FALSE)
					{
						newValue.setIsRead(CateTableData.TRUE);
						listview.refresh();
					}
				}
			}
		};
	} 

	public void initNoticeData()
	{
		appNoticeDatas.clear();
		// If none of the three toggles is selected, appNoticeDatas stays as the emptied list and
		// the no-data view is shown.
		if (togglebuttonAll.isSelected())
		{
			appNoticeDatas = new ArrayList<>(CateSerializableManager.getInstance().getNoticeDataHashMap().values());
		}
		else if (togglebuttonReaded.isSelected())
		{
			appNoticeDatas = CateSerializableManager.getInstance().getAppNoticeDataByReadStatus(CateTableData.TRUE);
		}
		else if (togglebuttonUnreaded.isSelected())
		{
			appNoticeDatas = CateSerializableManager.getInstance().getAppNoticeDataByReadStatus(CateTableData.FALSE);
		}
		
		pageBean = new PageBean(appNoticeDatas.size(), 8);
		pageBean.setCurPage(curPage);
		int pagesSize = pageBean.getPageSize();
		// The slice uses whatever page size PageBean reports. For example, with 20 notices, a page
		// size of 8 and curPage 3, firstIndex is 16 and toIndex 24, which is clamped to 20.
		int firstIndex = (curPage - 1) * pagesSize;
		int toIndex = curPage * pagesSize;
		if (toIndex > appNoticeDatas.size())
		{
			toIndex = appNoticeDatas.size();
		}
		// This covers a page that has fallen past the end, for example 5 notices, page size 8 and
		// curPage 2: firstIndex 8 is greater than toIndex 5, so the slice restarts at 0. Only the
		// PageBean's page is reset here; curPage keeps its value.
		if (firstIndex > toIndex)
		{
			firstIndex = 0;
			pageBean.setCurPage(1);
		}
		List<AppNoticeData> noticeDatas = appNoticeDatas.subList(firstIndex, toIndex);
		// The subList view is copied into a new observable list, so the ListView holds its own
		// list and not a view of appNoticeDatas.
		noticeObList = FXCollections.observableArrayList(noticeDatas);
		listview.setItems(noticeObList);
		
		if (curPage > 1)
		{
			// add() can repeat the style class on every refresh, but removeAll strips every copy,
			// so the class disappears once the page limit is reached.
			btnPageUp.getStyleClass().add("button-page-yse");
		}
		else
		{
			btnPageUp.getStyleClass().removeAll("button-page-yse");
		}
		if (curPage < pageBean.getPageCount())
		{
			btnPageDown.getStyleClass().add("button-page-yse");
		}
		else
		{
			btnPageDown.getStyleClass().removeAll("button-page-yse");
		}
		// An empty result has a page count of 0, and the label then shows 1 as the total.
		labelPage.setText(String.format("%d/%d", curPage, pageBean.getPageCount() == 0 ? 1 : pageBean.getPageCount()));
		
		// With no items, the list and paging controls are unmanaged so they take no space, and
		// labelNoData takes their place.
		if (listview.getItems().size() == 0)
		{
			listview.setVisible(false);
			listview.setManaged(false);
			btnPageUp.setVisible(false);
			btnPageUp.setManaged(false);
			btnPageDown.setVisible(false);
			btnPageDown.setManaged(false);
			labelPage.setManaged(false);
			labelPage.setVisible(false);
			labelNoData.setManaged(true);
			labelNoData.setVisible(true);
		}
		else
		{
			listview.setVisible(true);
			listview.setManaged(true);
			btnPageUp.setVisible(true);
			btnPageUp.setManaged(true);
			btnPageDown.setVisible(true);
			btnPageDown.setManaged(true);
			labelPage.setManaged(true);
			labelPage.setVisible(true);
			labelNoData.setManaged(false);
			labelNoData.setVisible(false);
		}
	}
	
	private void addAllListener()
	{
		readStatusGroup.selectedToggleProperty().addListener(groupChangeListener);
		listview.getSelectionModel().selectedItemProperty().addListener(listChangeLIstener);
	}
	
	public void removeAllListener()
	{
		readStatusGroup.selectedToggleProperty().removeListener(groupChangeListener);
		listview.getSelectionModel().selectedItemProperty().removeListener(listChangeLIstener);
	}
	
	@FXML
	public void onHandover()
	{
		logOut();
	}
	
	private void logOut()
	{
	   // The stored login message is sent back through the "cate" socket client with action 4, and
	   // only when both the worker and the message exist.
	   BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
       ActionMessageLogin actionMessageLogin = CateSerializableManager.getInstance().getActionMessageLogin();
       if (worker != null && actionMessageLogin != null)
       {
    	   worker.writeJsonData(new BrilezoSocketData().setData(actionMessageLogin).setAction(4));
       }
	}
	
	@FXML
	public void onCheckUpdate()
	{
		// appType comes from the launcher config and defaults to an empty string.
		UpdateManager.getInstance().checkUpdate(CateXmlConfig.getLauncher().getString("appType", ""), true);
	}
	
	@FXML
	public void onEatInSetting()
	{
		// Online method 1 opens the eat-first settings pane; any other value opens the eat-in
		// pane.
		if (CateSerializableManager.getInstance().getSubbranchSettingData().getOnlineMethod() == 1)
		{
			CateAppManager.getInstance().initRootPaneByFxmlName(EatFirstSettingPaneNewController.PANE_NAME);
		}
		else
		{
			CateAppManager.getInstance().initRootPaneByFxmlName(EatInSettingPaneNewController.PANE_NAME);
		}
	}
	
	@FXML
	public void onProductManege()
	{
		CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_setting");
	}
	
	@FXML
	public void onPrintSetting()
	{
		CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
	}
	
	@FXML
	public void onFullScreen()
	{
		// The label is set from the stage state read back after the toggle, not from the value
		// that was requested.
		CateAppManager.getInstance().getMainStage().setFullScreen(!CateAppManager.getInstance().getMainStage().isFullScreen());
		if (CateAppManager.getInstance().getMainStage().isFullScreen())
		{
			buttonFullScreen.setText("退出全屏");
		}
		else
		{
			buttonFullScreen.setText("全屏预览");
		}
	}
	
	@FXML
	public void onDualPane()
	{
		if (CateAppManager.getScreens().size() > 1)
		{
			// Toggles the secondary-screen window: it is created through the restaurant worker if
			// it is not found, otherwise closed or shown. The switch saved each time is the one
			// onStartRepeat reads to choose the button text.
			stage = CateAppManager.getInstance().getStateManager().findStage("dual_panel_state");
			if (stage == null)
			{
				CateAppManager.getInstance().getRestaurantWorker().showDualPane();
				buttonDualPane.setText("关闭副屏");
				CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
			}
			else
			{
				if (stage.isShowing())
				{
					stage.close();
					buttonDualPane.setText("打开副屏");
					CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", false).saveConfig();
				}
				else
				{
					stage.show();
					buttonDualPane.setText("关闭副屏");
					CateXmlConfig.getUserConfig().setValue("switch_dual_panel_screen_stage", true).saveConfig();
				}
			}
			// 重新刷新副屏窗口
			CateAppManager.getInstance().getRestaurantWorker().dualPanelOrder(null, "", 0, null);
		}
	}
	
	@FXML
	public void onPageUp()
	{
		// Does nothing on page 1, so curPage never drops below 1.
		if (curPage > 1)
		{
			curPage = curPage - 1;
			initNoticeData();
		}
	}
	
	@FXML
	public void onPageDown()
	{
		// Stays put on the last page, and also before any page state exists.
		if (pageBean != null && curPage < pageBean.getPageCount())
		{
			curPage = curPage + 1;
			initNoticeData();
		}
	}
}
