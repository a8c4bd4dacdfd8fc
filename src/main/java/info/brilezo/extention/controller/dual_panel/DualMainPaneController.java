/*
 * Drives a second, customer-facing screen: branch name or logo, a rotating background carousel,
 * the current order's line items and total, details of the selected item, and a payment summary.
 * onCreate saves the labels' design-time texts as format templates and shows an empty order. For
 * an empty order, initDual reads the cash register settings for colours, logo and carousel images,
 * and starts a Timer whose MyTask moves the shared position index every two seconds. setOrder
 * fills the list and selects the last row, which fires the listener from onControl that fills the
 * product panel. checkout, payGuide and closeGuide show payment totals and open or close the
 * pay-way dialog.
 */
package info.brilezo.extention.controller.dual_panel;

import com.alibaba.fastjson.JSONArray;

import info.brilezo.extention.controller.dialog.DualPanelShowPaywayController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.data.PropertyMethodPriceData;
import info.brilezo.extention.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class DualMainPaneController extends BrilezoController {
	public static final String PANE_NAME = "dual_panel/dual_main_pane";

	
	/**
	 * Bar colour used for the title and bottom grids when no cash register setting exists.
	 */
	private static final String DEFAULT_COLOR = "rgb(255,136,59)";

	@FXML
	private Label  labelSubbranchName;//门店名称
	/**
	 * Design-time label text, kept as a String.format template so the branch name can be inserted
	 * into it.
	 */
	private String labelSubbranchNameText;

	@FXML
	private ListView<OrderDetailData>  listViewDetail; //订单列表
	@FXML
	private VBox  vboxNoOrder;//无订单详情

	@FXML
	private Label  labelOrderAmount;//合计

	@FXML
	private Label  labelTable;//编号
	@FXML
	private Label  labelPeopleCount;//人数
	@FXML
	private Label  labelPayableAmount;  //应收总额
	@FXML
	private Label  labelReceivedAmount; //实收总额
	@FXML
	private Label  labelCouponAmount; //优惠
	@FXML
	private Label  labelZhaolingAmount; //找零
	/**
	 * Format templates for the table and people-count labels; setOrder formats them each time an
	 * order is shown.
	 */
	private String labelTableText;
	private String labelPeopleCountText;

	@FXML
	private Button buttonProductImg;//图片
	@FXML
	private Label  labelProductName;//商品名称
	@FXML
	private Label  labelProductAmount;//售价
	@FXML
	private Label  labelProductStatus;//状态
	@FXML
	private Label  labelProductDiscount;//折扣
	@FXML
	private Label  labelProductConpouPrice; //优惠
	@FXML
	private Label  labelProductBaseProce;//原价
	/**
	 * Templates for the discount and coupon labels, filled by the selection listener for each
	 * selected row.
	 */
	private String labelProductDiscountText; 
	private String labelProductConpouPriceText;

	@FXML
	private FlowPane  flowContent;  //属性列表
	/**
	 * Renders the selected item's property and method choices as cells inside flowContent.
	 */
	private BrilezoFlowCellManager<PropertyMethodPriceData>  flowManager;
	
	@FXML 
	private GridPane gridPaneRoot;
	@FXML 
	private GridPane gridTitle;
	@FXML 
	private GridPane gridPaneBottom;
	@FXML 
	private GridPane gridPaneNoCarousel;
	
	@FXML
	private ImageView ivLogo;
	@FXML
	private BorderPane borderPaneCaeousel;
	@FXML
	private HBox hboxRadioButton;
	/**
	 * Index of the carousel image on show; initDual resets it and MyTask advances it.
	 */
	private int position =  0 ;
	/**
	 * One indicator dot per carousel image, in the same order as images, so a dot can be looked up
	 * by position.
	 */
	private ArrayList<ImageView>  ivDatas;
    /**
     * Only one carousel timer is kept; initDual cancels the previous one before scheduling a new
     * one.
     */
    private Timer timer;
    /**
     * Carousel image file names only, looked up under the cache/image/ data folder.
     */
    private ArrayList<String> images;
	private CateSerializableManager cateSM;
	
	@Override
	protected void onCreate() {
		ivDatas = new ArrayList<>();
		images = new ArrayList<>();
		cateSM = CateSerializableManager.getInstance();
		// The templates must be read before setOrder below runs, because setOrder overwrites these
		// labels with formatted text.
		labelSubbranchNameText = labelSubbranchName.getText();
		
		labelTableText = labelTable.getText();
		labelPeopleCountText = labelPeopleCount.getText();
		labelProductDiscountText = labelProductDiscount.getText();
		labelProductConpouPriceText = labelProductConpouPrice.getText();

		labelSubbranchName.setText(String.format(labelSubbranchNameText,cateSM.getCurSubbranchData().getBusinessName()));

		listViewDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/dual_panel_order_detail_list_cell"));
		flowManager = new BrilezoFlowCellManager<PropertyMethodPriceData>(flowContent, "flowcell/dual_panel_collocation_flow_cell");
		
		// Starts from an empty order; with a null list, setOrder also calls initDual to set up the
		// logo and carousel.
		setOrder("——", 0, null);
		//按屏幕分辨率加载样式表
		int x = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getWidth();
		int y = (int) CateAppManager.getInstance().getStateManager().findSceneManager("dual_panel_state").getCurrentScene().getHeight();
		// The stylesheet name comes from the scene size, e.g. a 1920 by 1080 scene looks for
		// s1920x1080.css, and is added only if that file exists.
		File file = new File(String.format("data/css/dual_panel/main_pane/s%dx%d.css", x,y));
		if(file.exists()){
			gridPaneRoot.getStylesheets().add(BrilezoResourcesManager.getInstance().getDataCssURL(String.format("dual_panel/main_pane/s%dx%d", x,y)).toExternalForm());
		}
	}

	@Override
	protected void onStartRepeat() {
		initDual();
	}

	protected void onStart() {
	}

	/**
	 * Hides the logo, branch name, carousel and no-carousel grid first, then shows only the ones
	 * the current settings call for.
	 */
	public void initDual(){
		images.clear();
		ivLogo.setManaged(false);
    	ivLogo.setVisible(false);
    	labelSubbranchName.setManaged(false);
    	labelSubbranchName.setVisible(false);
    	borderPaneCaeousel.setManaged(false);
    	borderPaneCaeousel.setVisible(false);
    	gridPaneNoCarousel.setManaged(false);
    	gridPaneNoCarousel.setVisible(false);

		// Null values in the settings map are skipped; only the first remaining entry is used, in
		// whatever order the map's values() returns.
		ArrayList<EatSubbranchCashRegisterSettingData>  settingDatas = new ArrayList<>();
		//从收银设置里面拿到设置信息
		for(EatSubbranchCashRegisterSettingData data:cateSM.getEatSubbranchCashRegisterSettingHashMap().values()){
			if(data != null){
				settingDatas.add(data);
			}
		}
		//设置Logo
		if(settingDatas.size() > 0) {
			EatSubbranchCashRegisterSettingData settingData = settingDatas.get(0);
			// viceScreenBg holds a JSON array of image paths; a null result or an empty array
			// leaves images empty.
			List<String> bgs = JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(),String.class);
			/**
			 * 设置轮播图
			 * */
			if(bgs != null && bgs.size()>0){

				for(String s:JSONArray.parseArray(settingDatas.get(0).getViceScreenBg(),String.class)){
					// Only the part after the last slash is kept, e.g. "img/bg/a.png" becomes
					// "a.png", which is then loaded from cache/image/.
					images.add(s.substring(s.lastIndexOf("/")+1));
				}
			}
			String color = settingData.getViceScreenColor();
			gridPaneBottom.setStyle(String.format("-fx-background-color: %s;", color));
			gridTitle.setStyle(String.format("-fx-background-color: %s;", color));
			ivLogo.setManaged(true);
			ivLogo.setVisible(true);
			ivLogo.setFitHeight(60);
			ivLogo.setFitWidth(200);
			if (settingData.getViceScreenLogo() != null) {
				ivLogo.setImage(new Image(String.format("%s%s", BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(), settingDatas.get(0).getViceScreenLogo().substring(settingDatas.get(0).getViceScreenLogo().lastIndexOf("/")+1))));
			}
			// With images, the carousel is shown; without them, the no-carousel grid is shown
			// instead.
			if(images.size() > 0){
				borderPaneCaeousel.setManaged(true);
				borderPaneCaeousel.setVisible(true);
			}else{
				gridPaneNoCarousel.setManaged(true);
				gridPaneNoCarousel.setVisible(true);
			}
			// Without images, nothing below runs: no dots are built and no new timer is scheduled.
			if(images.size()==0){
				return;
			}
			hboxRadioButton.getChildren().clear();
			ivDatas.clear();

			position = 0;

			// Shows the first image at once, because the timer's first tick only comes after two
			// seconds.
			borderPaneCaeousel.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataURL(String.format("cache/image/%s", images.get(position))).toExternalForm()));
			for (int i=0;i<images.size();i++){
				ImageView imageView = new ImageView();
				imageView.setFitHeight(12);
				imageView.setFitWidth(12);
				// Each dot starts with the default image; the loop below then marks dot 0 as
				// focused to match position 0.
				imageView.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
				hboxRadioButton.getChildren().add(imageView);
				ivDatas.add(imageView);
			}
			if(ivDatas.size() > position){
				for(ImageView iv:ivDatas){
					if(iv == ivDatas.get(0)){
						iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
					}else{
						iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
					}
				}
			}
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// First tick after 2000 ms, then every 2000 ms on the Timer's own background thread.
			timer.schedule(new MyTask(), 2000,2000);

		}else{
			labelSubbranchName.setManaged(true);
			labelSubbranchName.setVisible(true);
			gridPaneNoCarousel.setManaged(true);
			gridPaneNoCarousel.setVisible(true);
			// With no settings, the branch name and the no-carousel grid are shown on
			// default-coloured bars.
			gridPaneBottom.setStyle(String.format("-fx-background-color: %s;", DEFAULT_COLOR));
			gridTitle.setStyle(String.format("-fx-background-color: %s;", DEFAULT_COLOR));

		}
	}
	
	@Override
	protected void onControl() {
		listViewDetail.getSelectionModel().selectedItemProperty().addListener(
			new ChangeListener<OrderDetailData>() {
				@Override
				public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
					if(newValue != null){
						labelProductName.setText(newValue.getProductName());//商品名称
						// The stored discount is a fraction scaled by 100 for display, e.g. 0.85
						// becomes 85 before bigDecimal2String_0 formats it.
						labelProductDiscount.setText(String.format(labelProductDiscountText,BrilezoUtilsBigDecimal.bigDecimal2String_0(newValue.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
						labelProductConpouPrice.setText(String.format(labelProductConpouPriceText,BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getBaseCoupon())));
						labelProductAmount.setText(String.format("￥%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getAmountWithPrivilege())));//通过优惠价格 算出
						labelProductBaseProce.setText(String.format("￥%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(newValue.getBasePrice())));
						ProductData productData = cateSM.getProductDataHashMap().get(newValue.getProductId());
						if(productData != null){
							// Statuses 1 to 3 map to PRODUCT_STATUS entries 0 to 2; any other
							// value, or a product missing from the map, shows entry 0.
							if(productData.getStatus() == 1 | productData.getStatus() == 2 |  productData.getStatus() == 3){
								labelProductStatus.setText(ApplicationConfig.PRODUCT_STATUS[productData.getStatus() - 1]);
							}else{
								labelProductStatus.setText(ApplicationConfig.PRODUCT_STATUS[0]);
							}
							// A thumbnail counts as present only if it is non-null, non-empty and
							// not the literal text "null".
							if (productData.getThumbnail() != null && !productData.getThumbnail().isEmpty() && !productData.getThumbnail().equals("null")){
								File sf = new File("data/cache/image//"+productData.getThumbnail());

								// If the cached thumbnail file exists, the product image area
								// replaces the carousel; otherwise the carousel comes back when
								// there are carousel images, and a no-pic placeholder is used.
								if(sf.exists()) {
									gridPaneNoCarousel.setManaged(true);
									gridPaneNoCarousel.setVisible(true);
									borderPaneCaeousel.setManaged(false);
									borderPaneCaeousel.setVisible(false);
									buttonProductImg.setStyle(String.format("-fx-background-image: url(%s%s)",BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(),productData.getThumbnail()));
								}else{
									if(images.size() > 0){
										gridPaneNoCarousel.setManaged(false);
										gridPaneNoCarousel.setVisible(false);
										borderPaneCaeousel.setManaged(true);
										borderPaneCaeousel.setVisible(true);
									}
									buttonProductImg.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager.getInstance().getDataImageURL("no-pic.png").toExternalForm()));
								}

							}else{
								if(images.size() > 0){
									gridPaneNoCarousel.setManaged(false);
									gridPaneNoCarousel.setVisible(false);
									borderPaneCaeousel.setManaged(true);
									borderPaneCaeousel.setVisible(true);
								}

								buttonProductImg.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager.getInstance().getDataImageURL("no-pic.png").toExternalForm()));
							}
						}else{
							labelProductStatus.setText(ApplicationConfig.PRODUCT_STATUS[0]);
						}
						// Property choices come first, then method choices, merged into one list
						// of name and extra price for the flow pane.
						ArrayList<PropertyMethodPriceData> orderDetailPropertyDatas = new ArrayList<PropertyMethodPriceData>();
						ArrayList<OrderDetailPropertyData> propertyDatas = new ArrayList<OrderDetailPropertyData>();
						if(newValue.getPropertyDataList() != null && newValue.getPropertyDataList().size() > 0){
							propertyDatas.addAll(newValue.getPropertyDataList());
						}else{
							newValue.getId();
						}
						for(OrderDetailPropertyData data : propertyDatas){
							PropertyMethodPriceData propertyMethodPriceData = new PropertyMethodPriceData();
							propertyMethodPriceData.setPropertyMethodName(data.getChooseName());
							propertyMethodPriceData.setPrice(data.getPlusPrice());
							orderDetailPropertyDatas.add(propertyMethodPriceData);
						}
						ArrayList<OrderDetailMethodData> methodDatas = new ArrayList<OrderDetailMethodData>();
						if(newValue.getMethodDataList()!= null && newValue.getMethodDataList().size() > 0){
							methodDatas.addAll(newValue.getMethodDataList());
						}else{
							newValue.getId();
						}
						for(OrderDetailMethodData data : methodDatas){
							PropertyMethodPriceData propertyMethodPriceData = new PropertyMethodPriceData();
							propertyMethodPriceData.setPropertyMethodName(data.getChooseName());
							propertyMethodPriceData.setPrice(data.getPlusPrice());
							orderDetailPropertyDatas.add(propertyMethodPriceData);
						}
						// Replaces the flow pane's data for every selection, so choices from an
						// earlier row do not remain.
						flowManager.setDatas(orderDetailPropertyDatas);
					}
				}
			}
		);
	}

	
	/**
	 * Called for each order change: closes an open pay-way dialog, swaps the list and totals, and
	 * clears the payment summary.
	 */
	public void setOrder(String tableName, int peopleCount, ArrayList<OrderDetailData> orderDetailDatas){
		if(BrilezoController.getController(DualPanelShowPaywayController.class)!=null){
			if(BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(DualPanelShowPaywayController.class).colse();
			}
		}
		listViewDetail.getItems().clear();
		// A null or empty list counts as no order: the list view is hidden and the no-order box is
		// shown.
		boolean isOrder = orderDetailDatas != null && orderDetailDatas.size() != 0;
		listViewDetail.setVisible(isOrder);
		listViewDetail.setManaged(isOrder);
		vboxNoOrder.setVisible(!isOrder);
		vboxNoOrder.setManaged(!isOrder);
		// 设置编号
		if (tableName == null || tableName.isEmpty()) {
			labelTable.setText(String.format(labelTableText, "——"));
		} else {
			labelTable.setText(String.format(labelTableText, tableName));
		}
		labelPeopleCount.setText(String.format(labelPeopleCountText, peopleCount));

		if(isOrder){
			listViewDetail.setItems(FXCollections.observableArrayList(orderDetailDatas));
			// The order total is the sum given by OrderInfoData.getAllAmountWithPrivilege over the
			// rows just set, shown with two decimals.
			labelOrderAmount.setText(String.format("￥%s",BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewDetail.getItems()))));
		}else{
			labelOrderAmount.setText(String.format("￥%s","0.00"));
			// An empty order rebuilds the logo and carousel, which also restarts the carousel
			// timer from the first image.
			initDual();
		}
		if(listViewDetail.getItems().size() > 0){
			// Selecting the last row fires the onControl listener, so the product panel shows the
			// most recently added item.
			listViewDetail.getSelectionModel().select(listViewDetail.getItems().size() - 1);
		}else{
			// With no rows nothing is selected, so the product panel is reset here to placeholder
			// values.
			labelProductName.setText("暂无商品");
			labelProductAmount.setText(String.format("￥%s","0.00"));
			labelProductStatus.setText("在售");
			labelProductDiscount.setText("——");
			labelProductConpouPrice.setText("——");
			labelProductBaseProce.setText(String.format("￥%s","0.00"));
		}

		// Payment fields show a bare currency sign until checkout supplies the amounts.
		labelPayableAmount.setText("￥"); //应收总额
		labelReceivedAmount.setText("￥");//实收
		labelCouponAmount.setText("￥");//优惠
		labelZhaolingAmount.setText("￥");//找零
		
	}

	/**
	 * The amounts are shown exactly as passed in, after the currency sign; nothing is formatted or
	 * checked here.
	 */
	public void checkout(String payableAmount, String receivedAmount, String couponAmount, String zhaolingAmount){ 
		labelPayableAmount.setText(String.format("￥%s",payableAmount)); //应收总额
		labelReceivedAmount.setText(String.format("￥%s",receivedAmount));//实收
		labelCouponAmount.setText(String.format("￥%s",couponAmount));//优惠
		labelZhaolingAmount.setText(String.format("￥%s",zhaolingAmount));//找零
	}
	
	/**
	 * The dialog is loaded and shown first so that getController can find its controller before
	 * setPayWay is called.
	 */
	public void  payGuide(int payType){
		CateDialogHelper.getInstance().loadDialogDataUrlAndStage("dual_panel_state", DualPanelShowPaywayController.PANE_NAME).show();
		BrilezoController.getController(DualPanelShowPaywayController.class).setPayWay(payType);
	}
	
	/**
	 * Does nothing if the pay-way controller was never created or its dialog is already closed.
	 */
	public void closeGuide(){
		if(BrilezoController.getController(DualPanelShowPaywayController.class)!=null){
			if(BrilezoController.getController(DualPanelShowPaywayController.class).getBrilezoDialog().isShowing()){
				BrilezoController.getController(DualPanelShowPaywayController.class).colse();
			}
		}
	}
	/**
	 * Ignores indexes past the end, e.g. with 3 rows index 2 is selected and index 3 is dropped;
	 * selecting also fires the product panel listener.
	 */
	public void setSelect(int index){
		if(listViewDetail.getItems().size() >= index + 1){
			listViewDetail.getSelectionModel().select(index);
			listViewDetail.scrollTo(index);
		}
	}
	/**
	 * Timer task that moves the carousel forward by one image on each tick.
	 */
	class MyTask extends TimerTask {
		@Override
		public void run() {
			// The scene work is handed to the restaurant worker through runAndWait, so the Timer
			// thread does not change the nodes itself.
			CateAppManager.getInstance().getRestaurantWorker().runAndWait(new Runnable() {
				@Override
				public void run() {
					if(images.size()>0){
						// Wraps around at the last image, e.g. with 3 images position goes 0, 1,
						// 2, 0.
						if(position >= images.size()-1){
							position = 0;
						}else{
							position++;
								}

						borderPaneCaeousel.setStyle(String.format("-fx-background-image: url(%s%s)",BrilezoResourcesManager.getInstance().getDataURL("cache/image/").toExternalForm(),images.get(position)));
						// Highlights only the dot at the new position and resets every other dot
						// to the default image.
						if(ivDatas.size() > position){
							for(ImageView iv:ivDatas){
								if(iv == ivDatas.get(position)){
									iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_focus_now_point.png"));
								}else{
									iv.setImage(BrilezoResourcesManager.getInstance().getDataImage("order_setting_default_point.png"));
								}
							}
						}
					}
				}
			});
		}
	}
	

}
