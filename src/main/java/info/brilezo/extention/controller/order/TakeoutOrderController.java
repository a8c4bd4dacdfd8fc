/*
 * Runs the takeout ordering screen. A list of order rows sits beside a center area that switches
 * between the dish-picking pane and a property/method/package pane. Rows arrive from the dish
 * pane's item click listener or from barcode scans. Adding or removing rows, and the in-place
 * edits that call setBottom or refresh, update a bottom summary of row count, total privilege and
 * a grand total that also adds the order's package amount and freight. Edits to the selected row
 * (count, gift, discount, coupon, price, remark) go through dialogs whose listeners write back to
 * that row, most behind a staff permission check with a verification fallback. Checkout needs
 * customer info, merges the rows through the restaurant worker and hands them to a confirmation
 * dialog.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.ConfirmTakeoutOrderDialog;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ProductMoreMethodController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.manager.BrilezoSceneManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;

/**
 * onControl registers a listener on takeoutOrderDishController, which onCreate sets, so onCreate
 * has to run before onControl.
 */
public class TakeoutOrderController extends BrilezoController {
	/**
	 * FXML name under which this screen is loaded.
	 */
	public static String PANE_NAME = "order/takeout_order_pay_eat";
	
	/**
	 * Both panes are built once in onCreate and swapped into rootPane's center. The checks
	 * rootPane.getCenter() == propertyMethodPane below compare by reference against this instance.
	 */
	private Parent orderDishPane;
	private Parent propertyMethodPane;
	
	/**
	 * Controllers taken from each pane's user data in onCreate.
	 */
	private TakeoutOrderDishNewController takeoutOrderDishController;
	private PropertyMethodController propertyMethodController;

	private CateSerializableManager cateSM;
	private CateAppManager cateAM;
	
	@FXML private BorderPane rootPane;
	@FXML private ListView<OrderDetailData> listViewOrderInfo;	
	@FXML private Label labelOrderDetail;
	@FXML private Label productName;
	@FXML private Label lbCustomerAndPhone;
	@FXML private Label lbCustomerAddress;
	@FXML private Label lbRemark;
	@FXML private Label lbDeliveryPrice;
	@FXML private Label lbPackagePrice;
	@FXML ImageView imgCustomerOrder;
	@FXML ImageView imgCustomerAddressOrder;

	/**
	 * Row that the edit handlers act on. The selection listener in onControl keeps it in step with
	 * the list, and onDelete clears it when the list empties; row actions do nothing while it is
	 * null.
	 */
	private OrderDetailData curOrderDetailData = null;
	/**
	 * Format text read from labelOrderDetail in onCreate and filled with the row count, privilege
	 * total and grand total; onStart, for example, fills it with 0, "0.00", "0.00".
	 */
	private String orderBottomFormat;
	/**
	 * Order loaded from cateSM by initCurrOrder; setBottom adds its package amount and freight to
	 * the rows' total.
	 */
	private OrderInfoData curOrderInfoData;
	
	/**
	 * Bottom toggle buttons. The "button-selected" style class marks the one matching the pane in
	 * the center, and the handlers that change the center clear or add it by hand.
	 */
	@FXML private Button buttonProperty;
	@FXML private Button buttonMethod;
	@FXML private Button buttonPackage;
	
	@Override
	protected void onCreate() {
		cateSM = CateSerializableManager.getInstance();
		// The dish pane's controller is taken from the node's user data right away, because
		// onControl attaches the item click listener to it.
		orderDishPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/takeout_order_dish_new_pane");
		takeoutOrderDishController = (TakeoutOrderDishNewController) orderDishPane.getUserData();
		propertyMethodPane = BrilezoSceneManager.findMainPaneManager().createPaneByFxmlName("order/property_method_pane");
		propertyMethodController = (PropertyMethodController) propertyMethodPane.getUserData();
 
		// Read before onStart overwrites the label, so the FXML text survives as the format string
		// for every later setBottom call.
		this.orderBottomFormat = labelOrderDetail.getText().trim();
		cateAM = CateAppManager.getInstance();
		imgCustomerOrder.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("take_out_user_icon.png")));
		imgCustomerAddressOrder.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("location_icon.png")));	
		// Fills the customer labels if the shared store already holds a current takeout order.
		initCurrOrder();
	}

	protected void onStart() {
		// Placeholder summary shown before any row exists; the list change listener takes over
		// once rows are added or removed.
		labelOrderDetail.setText(String.format(this.orderBottomFormat, 0, "0.00", "0.00"));		
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
	}

	@Override
	protected void onControl() {
		// Each row is drawn by the order_info_list_cell FXML through BrilezoListCell.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));
		// Keeps curOrderDetailData and the product name label in step with the selection. With the
		// property/method pane in the center, the pane is rebuilt for the new row in whatever mode
		// it is in. If the new row has nothing for that mode, or the selection is cleared, the
		// three highlights are dropped and the dish pane returns. With the dish pane in the
		// center, only the label changes.
		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
				curOrderDetailData = newValue;
				if (newValue != null) {
					productName.setText(newValue.getProductName());
				}
				else {
					productName.setText("");
				}
				if (rootPane.getCenter() == propertyMethodPane) {

					//点击新的数据，重新显示
					if (curOrderDetailData != null) {
						//属性界面
						if (propertyMethodController.isPropertyPane()) {
							// Only a null property list sends the user back here. An empty list is
							// still passed to the pane, whereas onProperty treats empty like null.
							if (curOrderDetailData.getProductData().getProperties() != null) {
								propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);								
							}
							else {
								//更改属性设置按钮
								buttonProperty.getStyleClass().removeAll("button-selected");
								//更改做法设置按钮
								buttonMethod.getStyleClass().removeAll("button-selected");
								buttonPackage.getStyleClass().removeAll("button-selected");
								//切换到点菜界面
								cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
							}

						}
						else if (propertyMethodController.isPackagePane()) {							
							if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
								// Package groups come from the cached ProductData looked up by the
								// row's product id, not from the row itself.
								propertyMethodController.initDataPackage(cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(), 
										curOrderDetailData);
							}
							else {
								//更改属性设置按钮
								buttonProperty.getStyleClass().removeAll("button-selected");
								//更改做法设置按钮
								buttonMethod.getStyleClass().removeAll("button-selected");
								buttonPackage.getStyleClass().removeAll("button-selected");
								//切换到点菜界面
								cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
							}
						}
						else {
							// The method pane always gets the store-wide method list, the same for
							// every product.
							propertyMethodController.initDataMethod(CateSerializableManager.getInstance().getProductMethodDataList(), curOrderDetailData);

						}
					}
					//点击空白处
					else {
						//更改属性设置按钮
						buttonProperty.getStyleClass().removeAll("button-selected");
						//更改做法设置按钮
						buttonMethod.getStyleClass().removeAll("button-selected");
						buttonPackage.getStyleClass().removeAll("button-selected");
						//切换到点菜界面
						cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
					}
				}
			}
		});
		
		// Rows picked in the dish pane arrive here, one call per pick.
		takeoutOrderDishController.setOnItemClickListener(new TakeoutOrderDishNewController.ItemClickListener() {
			
			@Override
			public void onClick(OrderDetailData curOrderDetailData) {
				// The parent row goes in first and its children follow directly below it, so the
				// list order keeps each package's rows together.
				listViewOrderInfo.getItems().add(curOrderDetailData);
				if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
					for (OrderDetailData detail : curOrderDetailData.getOrderDetailDatas()) {
						// Each child is tagged with the first character of its package's name.
						detail.setPackageFirstName(curOrderDetailData.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(detail);
					}						
				}
				//选中当前选菜
				for (int i = listViewOrderInfo.getItems().size(); i > 0; --i) {
					if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
						listViewOrderInfo.getSelectionModel().select(i - 1);
						break;
					}
				}				
			}
		});
		// Any add, remove or clear redraws the summary. In-place edits such as plusCount fire no
		// list change, so those handlers call setBottom or refresh themselves.
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
			@Override
			public void onChanged(Change<? extends OrderDetailData> c) {
				setBottom();
			}
		});
	}
	
	
	/**
	 * Shows the customer as "name:phone", plus the address, remark, freight and package amount.
	 * With no current order, the labels keep whatever they showed before.
	 */
	protected void initCurrOrder() {
		curOrderInfoData = cateSM.getCurTakeoutOrderData();
		if(curOrderInfoData != null){
			lbCustomerAndPhone.setText(String.format("%s:%s", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
			lbCustomerAddress.setText(curOrderInfoData.getAddress());
			lbRemark.setText(curOrderInfoData.getRemark());
			lbDeliveryPrice.setText(curOrderInfoData.getFreight().toString());
			lbPackagePrice.setText(curOrderInfoData.getPackageAmount().toString());
		}
	}

	@Override
	protected void onStartRepeat() {
		// Sets order type 3 on the shared store each time the screen starts again. It also
		// restores the dish pane and drops the property and method highlights, leaving
		// buttonPackage's style as it was.
		cateSM.setOrderType(3);
		cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
		buttonProperty.getStyleClass().removeAll("button-selected");
		buttonMethod.getStyleClass().removeAll("button-selected");
		
		// If the more-method dialog exists and is showing, its methods are reloaded; the null
		// check covers the case where no controller of that class is registered yet.
		if (BrilezoController.getController(ProductMoreMethodController.class) != null && 
				BrilezoController.getController(ProductMoreMethodController.class).getBrilezoDialog().isShowing()) {
			BrilezoController.getController(ProductMoreMethodController.class).initMothed();
		}		
		
	}
		
	/**
	 * Starts a fresh takeout order. The old rows are cleared first; the order whose customer info
	 * was just entered is kept, else a new order record is stored; its customer info is shown.
	 */
	public void setEnterData() {
		listViewOrderInfo.getItems().clear();
		if (cateSM.getCurTakeoutOrderData() == null)
			cateSM.setCurrTakeoutOrderInfoData(CateAppManager.getInstance().getRestaurantWorker().createOrderInfoData("takeOut"));
		initCurrOrder();
	}

	protected void onRepeat() {
		
		
	}

	/**
	 * Fills the format with the row count, OrderInfoData.getAllPrivilege over all rows, and
	 * package amount + freight + getAllAmountWithPrivilege, both money values rendered by
	 * bigDecimal2String_2. For example, package 2.00, freight 5.00 and rows worth 30.00 after
	 * privilege give 37.00. curOrderInfoData must already be loaded.
	 */
	private void setBottom()
	{
		labelOrderDetail.setText(String.format(this.orderBottomFormat, 
				listViewOrderInfo.getItems().size(), 
				BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
				BrilezoUtilsBigDecimal.bigDecimal2String_2(this.curOrderInfoData.getPackageAmount().add(this.curOrderInfoData.getFreight()).add(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))
				    ) ) );
	}
	
	/**
	 * Redraws cells after a row is edited in place, then recomputes the summary; the dialog
	 * listeners below call this after writing to a row.
	 */
	public void refresh()
	{
		listViewOrderInfo.refresh();
		setBottom();
	}
	
	@FXML
	public void go2back(ActionEvent event) {
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	public void onAdd(ActionEvent event) {
		if (curOrderDetailData != null) { 
			// plusCount changes the row in place and fires no list change, so the cell and the
			// summary are redrawn here.
			curOrderDetailData.plusCount();
			listViewOrderInfo.refresh();
			setBottom();
		}
	}

	@FXML
	public void onMinus(ActionEvent event) {
		if (curOrderDetailData != null) {
			// Only a positive count is decremented. A row that reaches 0 is removed, which also
			// fires the list listener and changes the selection.
			if (curOrderDetailData.getCount() > 0) {
			curOrderDetailData.minusCount();
			
			//将数量为0的数据删除
			if (curOrderDetailData.getCount() <= 0) {

				listViewOrderInfo.getItems().remove(curOrderDetailData);
			}
			listViewOrderInfo.refresh();
			setBottom();
			}
		}
	}	
	
	@FXML
	public void onChangeCount()
	{
		if (curOrderDetailData != null) {			

			// The listener holds no row of its own: it writes to curOrderDetailData when the
			// dialog confirms, so it changes whichever row is selected at that moment.
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductCountDialogController.class).setProductCountListener(
					new ProductCountDialogController.productCountListener() {
						@Override
						public void setProductCount(int count) {
							curOrderDetailData.setCount(count);
							refresh();
						}
					});
		}
	}
	

	@FXML
	public void onDelete(ActionEvent event) {
		if (curOrderDetailData != null) {
			// Only the selected row is removed. When the list ends up empty, the selection field
			// is cleared and goOnOrder shows the dish pane with no button highlighted.
			listViewOrderInfo.getItems().remove(curOrderDetailData);

			if(listViewOrderInfo.getItems().size() == 0){
				curOrderDetailData = null;
				goOnOrder();
			}
		}
	}

	@FXML
	public void onPackage() {
			//更改属性设置按钮
			buttonProperty.getStyleClass().removeAll("button-selected");
			//更改做法设置按钮
			buttonMethod.getStyleClass().removeAll("button-selected");
			buttonPackage.getStyleClass().removeAll("button-selected");
		
		// All three highlights are cleared first and then set again for whichever pane ends up in
		// the center. A second press while the package pane is open closes it back to the dish
		// pane.
		if (curOrderDetailData != null) {
			if ((rootPane.getCenter() == propertyMethodPane) &&
					propertyMethodController.isPackagePane()) {
				cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
				
			}
			else if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				
					// Groups come from the cached product by id, and setType(3) goes with them, as
					// onProperty uses 1 and onMethod uses 2.
					propertyMethodController.initDataPackage(cateSM.getProductDataHashMap().get(curOrderDetailData.getProductId()).getGroupList(), 
							curOrderDetailData);
					propertyMethodController.setType(3);
					cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));

					//底部套餐按钮选择
					buttonPackage.getStyleClass().add("button-selected");
			}
			else {
				// A non-package row keeps the pane that is open, so that pane's highlight, cleared
				// above, is put back.
				CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);

				//判断做法按钮的显示
				if ((rootPane.getCenter() == propertyMethodPane) &&
						propertyMethodController.isMethodPane()) {						
					//底部做法按钮选择
					buttonMethod.getStyleClass().add("button-selected");					
				}
				else if ((rootPane.getCenter() == propertyMethodPane) &&
						propertyMethodController.isPropertyPane()) {
					buttonProperty.getStyleClass().add("button-selected");
				}				
			}
		}
	}

	@FXML
	public void onProperty(ActionEvent event) {
		//更改属性设置按钮
		buttonProperty.getStyleClass().removeAll("button-selected");
		//更改做法设置按钮
		buttonMethod.getStyleClass().removeAll("button-selected");
		
		// Only the property and method highlights are cleared here. A second press while the
		// property pane is open returns to the dish pane.
		if (curOrderDetailData != null) {
			//此处重复点击返回主界面
			if ((rootPane.getCenter() == propertyMethodPane) &&
					propertyMethodController.isPropertyPane()) {
				cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
				
			}
			else {
				ProductData productData = curOrderDetailData.getProductData(); 
				// A null or an empty property list both lead to the toast branch, and the center
				// stays as it was.
				if (productData.getProperties() != null && productData.getProperties().size() > 0) {
					propertyMethodController.initDataProperty(curOrderDetailData.getProductData().getProperties(), curOrderDetailData);
					propertyMethodController.setType(1);
					cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));
					//底部属性按钮选择
					buttonProperty.getStyleClass().add("button-selected");					
				}
				else {
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);

					//判断做法按钮的显示
					if ((rootPane.getCenter() == propertyMethodPane) &&
							propertyMethodController.isMethodPane()) {						
						//底部做法按钮选择
						buttonMethod.getStyleClass().add("button-selected");					
					}					
				}				
			}

		}
		//当前数据选择的是null
		else {
			// With no selected row, the dish pane is shown.
			cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
		}		
	}

	@FXML
	public void onMethod() {
		//更改属性设置按钮
		buttonProperty.getStyleClass().removeAll("button-selected");		
		//更改做法设置按钮
		buttonMethod.getStyleClass().removeAll("button-selected");
		
		
		// Same toggle as onProperty: pressing again while the method pane is open returns to the
		// dish pane.
		if (curOrderDetailData != null) {
			if ((rootPane.getCenter() == propertyMethodPane) &&
					propertyMethodController.isMethodPane()) {
				cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));
				
			}
			else if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				// Package rows get a toast and no pane change; the highlights cleared above stay
				// cleared.
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);					
			}
			else {
				
				// The method list is the store-wide one from the shared store, not one per
				// product.
				ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
					
				//底部做法按钮选择
				buttonMethod.getStyleClass().add("button-selected");
				
				// With an empty list, a toast is shown and the center is unchanged. The property
				// highlight is put back if the property pane is still open.
				if(methodDatas.size() > 0){
					propertyMethodController.initDataMethod(methodDatas, curOrderDetailData);
					propertyMethodController.setType(2);
					cateAM.changePane("order/property_method_pane", node -> rootPane.setCenter(node));			
				}
				else{
					CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
					
					//判断属性按钮的显示
					if ((rootPane.getCenter() == propertyMethodPane) &&
							propertyMethodController.isPropertyPane()) {						
						//底部属性按钮选择
						buttonProperty.getStyleClass().add("button-selected");					
					}
				}
			}
		}
		else {
			cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));			
		}		
	}
	
	@FXML
	public void onGive(ActionEvent event) {
		
		// The logged-in staff account's permission list must contain eat_product_gift. Otherwise a
		// toast is shown, a verification dialog opens, and give runs only if the confirmed
		// permission string contains that key.
		if (curOrderDetailData != null) {	
			
			//先判断有没有权限
			if(cateSM.getStaffAccount().getPermissionList().contains("eat_product_gift")){
				
				give();
			}
			else{
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

					@Override
					public void onConfirm(String permissionList) {
						//先判断有没有权限						
						if(permissionList.contains("eat_product_gift")){
							give();
						}
						else{
							CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);

						}
					}
				});
			}
		}
	}

	
	private void give(){
		
		// Coupon type 2 is the mark this method puts on gift rows, so a row already given away is
		// refused.
		if(curOrderDetailData.getCouponType() == 2){
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);								
		}
		else{
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductGiveDialogController.class).setProductGiveListener(
					new ProductGiveDialogController.productGiveListener() {
						
						@Override
						public void setProductGive(int count) {
	
							// Accepts counts from 1 to the row's count. A partial gift splits the
							// row: with count 5 and 2 given, the original drops to 3 and a clone
							// with count 2 is appended. Giving all 5 moves the whole count to the
							// clone and removes the original.
							if(count > 0 && count <= curOrderDetailData.getCount()){
								
								try {
									OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
									
									if(curOrderDetailData.getCount() > count){
										
										curOrderDetailData.minusCount(count);
										giveOrderDetailData.setCount(count);
									}
									else{
										giveOrderDetailData.setCount(curOrderDetailData.getCount());
										listViewOrderInfo.getItems().remove(curOrderDetailData);
									}
									
//									新增赠送产生的订单菜单数据，赠送折扣是100，现价是0,赠送优惠就是当前现价
									giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
									// The coupon is read after setCount, so it matches the gifted
									// count, not the original row's count.
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
									giveOrderDetailData.setCouponType(2);
									// Adding the clone fires the list listener, which also picks
									// up the original row's in-place count change in the summary.
									listViewOrderInfo.getItems().add(giveOrderDetailData);
								} catch (CloneNotSupportedException e) {
									
									// If cloning fails, nothing has changed yet; only the
									// selection below still happens.
									e.printStackTrace();
								}
								// The selection moves to the first row whether or not the gift
								// went through.
								listViewOrderInfo.getSelectionModel().select(0);	
							}
							else{
								CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！",
										1);				
							}
						}
					});
		}
	}
	
	@FXML
	public void onDiscount(ActionEvent event) {
		
		// Same gate as gifts but with the eat_product_discount key. Here the fallback dialog
		// returns the approving staff account, which discount passes on to its dialog.
		if (curOrderDetailData != null) {	
			
			//先判断有没有权限
			if(cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")){

				discount(cateSM.getStaffAccount());
			}
			else{
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						//先判断有没有权限						
						if(staffAccountData.getPermissionList().contains("eat_product_discount")){
							discount(staffAccountData);
						}
						else{
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);

						}
					}
				});
			}
		}
	}

	private void discount(StaffAccountData staffAccountData){
		//赠送商品不能再被打折
		if(curOrderDetailData.getCouponType() == 2){
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);	
			return;
		}
		
		//时价商品不能打折、优惠
		if(curOrderDetailData.getProductType() == 2){
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能折扣！", 1);	
			return;
		}
		
		// The approving staff account is handed to the dialog through getStaffAccount before the
		// listener is attached.
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductDiscountDialogController.class).getStaffAccount(staffAccountData);
		BrilezoController.getController(ProductDiscountDialogController.class).
				setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {
					@Override
					public void setProductDiscount(String t) {
						
						// The input is a percentage string: empty text or a value above 100 is
						// refused with a toast. Integer.parseInt throws NumberFormatException on
						// non-numeric text.
						if (t.isEmpty() || Integer.parseInt(t)>100) {
							CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！",
									1);
							return;
						}
						else{
							
							BigDecimal discount = curOrderDetailData.getBaseDiscount();
							// Turns the percentage into a factor at scale 2 with rounding mode 4,
							// ROUND_HALF_UP; for example, "85" gives 0.85 and "100" gives 1.00.
							BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"),2,4);
							// The new factor is applied before the check so that
							// getAmountWithPrivilege reflects it. A negative result restores the
							// saved discount.
							curOrderDetailData.setBaseDiscount(discountTemp);
							//折扣后小于0，则重新设置
							if(curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0){
								curOrderDetailData.setBaseDiscount(discount);
								CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
								
							}
							else{
								refresh();								
							}
						}
					}
				});
	}
	
	@FXML
	public void onPrivilege(ActionEvent event) {
		
		// Same permission gate and staff-returning fallback as onDiscount, leading to the coupon
		// dialog.
		if (curOrderDetailData != null) {
			//先判断有没有权限
			if(cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")){
			
				privilege(cateSM.getStaffAccount());
			}
			else{
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

					@Override
					public void onConfirm(StaffAccountData staffAccountData) {
						//先判断有没有权限						
						if(staffAccountData.getPermissionList().contains("eat_product_discount")){
							privilege(staffAccountData);
						}
						else{
							CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);

						}
					}
				});
			}
		}		
	}

	/**
	 * Gift rows and product type 2 are refused before any dialog opens, in the same order as in
	 * discount.
	 */
	private void privilege(StaffAccountData staffAccountData){
		//赠送商品不能再被优惠
		if(curOrderDetailData.getCouponType() == 2){
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);	
			return;
		}
		//时价商品不能打折、优惠
		if(curOrderDetailData.getProductType() == 2){
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);	
			return;
		}

		CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductCouponDialogController.class).getStaffAccount(staffAccountData);
		BrilezoController.getController(ProductCouponDialogController.class).
				setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
					@Override
					public void setProductCoupon(String coupon) {
						// Same apply-then-check pattern as discount. For example, a row worth
						// 20.00 given a coupon of 25 goes negative, so the old coupon is put back
						// and a toast is shown.
						BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
						BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(coupon);
						curOrderDetailData.setBaseCoupon(baseCouponTemp);
						if(curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0){
							curOrderDetailData.setBaseCoupon(baseCoupon);
							CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
						}
						else{
							refresh();
						}
					}
				});
	}

	@FXML
	public void onRemark(ActionEvent event) {

		// Opens a text dialog with an empty default; the entered text replaces the selected row's
		// remark, and refresh redraws it.
		if (curOrderDetailData == null) {
			return;
		}
		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", 
				new Consumer<String>(){
					@Override
					public void accept(String t) {
						curOrderDetailData.setRemark(t);
						refresh();				
					}
				});
	}
	
	@FXML
	public void onCheckout(ActionEvent event) {
		
		// Needs at least one row, then non-blank customer/phone and address labels, which
		// initCurrOrder fills from the current order. Missing info opens the takeout info dialog
		// instead of checking out.
		if(listViewOrderInfo.getItems().size()>0){
			if(lbCustomerAndPhone.getText().toString().trim().isEmpty() || lbCustomerAddress.getText().toString().trim().isEmpty()){
				CateDialogHelper.getInstance().showToastDialog("客户信息不完整，请修改填写客户信息", 1 );
				changeTakeoutInfo();
				
				
			}
			else{

				// If the worker flags a package group as invalid, checkout stops here and nothing
				// is stored.
				if(cateAM.getRestaurantWorker().isExistExceptionPackageDetailGroup(listViewOrderInfo.getItems())){
					return;
				}
				// The worker merges rows from a plain ArrayList copy rather than the list view's
				// own item list. The merged list is stored on cateSM before the confirmation
				// dialog opens.
				ArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance().getRestaurantWorker().combineOrderDetailList4Order(new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()));
				cateSM.setCurTakeoutOrderDetailList(orderDetailDataArrayList);
				CateDialogHelper.getInstance().loadDialogDataUrl(ConfirmTakeoutOrderDialog.PANE_NAME).show();
			}
		}
		else{
			CateDialogHelper.getInstance().showToastDialog("您没有点任何菜品，不能结账", 1);
		}
	}

	@FXML
	public void changeTakeoutInfo(){
		
		// After the dialog confirms, initCurrOrder re-reads the current order so the labels show
		// the edited customer info.
		CateDialogHelper.getInstance().loadDialogDataUrl("dialog/input_takeout_info").show();
		BrilezoController.getController(InputTakeoutInfoDialog.class).setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener() {
			
			@Override
			public void onConfirmListener() {
				initCurrOrder();				
			}
		});
		
	}
	
	@FXML
	public void onSearch(){
		// Search and temp modes are exclusive: this turns temp off and flips search based on
		// isManaged, and onTemp does the reverse using isTemp.
		BrilezoController.getController(TakeoutOrderDishNewController.class).
			tempProduct(false);
		BrilezoController.getController(TakeoutOrderDishNewController.class).
			search(!BrilezoController.getController(TakeoutOrderDishNewController.class).isManaged());		
	}
	/**
	 * Public reset to the dish pane with all three highlights cleared; onDelete calls it when the
	 * list empties.
	 */
	public void goOnOrder() {
		//更改属性设置按钮
		buttonProperty.getStyleClass().removeAll("button-selected");
		//更改做法设置按钮
		buttonMethod.getStyleClass().removeAll("button-selected");
		buttonPackage.getStyleClass().removeAll("button-selected");
		cateAM.changePane("order/takeout_order_dish_new_pane", node -> rootPane.setCenter(node));			
	}
	@FXML
	public void onTemp(){
		BrilezoController.getController(TakeoutOrderDishNewController.class).
			search(false);
		BrilezoController.getController(TakeoutOrderDishNewController.class).
			tempProduct(!BrilezoController.getController(TakeoutOrderDishNewController.class).isTemp());			
	}
	
	@FXML
	public void onScanFind(){

		// The scanned product's type picks the dialog that builds the row: 2 opens the time price
		// dialog, 4 weigh info, 8 the pre-weigh dialog, and any other type the scan-found dialog.
		// Each dialog's confirm ends in afterCreateOrderDetail.
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		BrilezoController.getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {
			
			@Override
			public void onScanSucceedListener(final ProductData productData) {

				if (productData.getType() == 2) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
					BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData,"eatIn");										
					BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {													
						@Override
						public void onConfirm(OrderDetailData orderDetailData) {
							afterCreateOrderDetail(orderDetailData, productData);														
						}
					});
				}
				else if (productData.getType() == 4) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
					BrilezoController.getController(InputWeighInfoController.class).setProduct(productData,"eatIn");								
					BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {											
						@Override
						public void onConfirm(OrderDetailData orderDetailData) {
						
							afterCreateOrderDetail(orderDetailData, productData);															
						}
					});

				}
				//预点商品扫码逻辑
				else if (productData.getType() == 8) {
					CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
					BrilezoController.getController(InputWeighPreController.class).setProduct(productData,"takeOut");								
					BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {											
						
						@Override
						public void onConfirm(OrderDetailData orderDetailData) {
							afterCreateOrderDetail(orderDetailData, productData);															
						}
					});
				}
				else {
					CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
					BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData,"takeOut");
					BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
						
						@Override
						public void onAddShoppingCartLintener(OrderDetailData orderDetailData) {
							afterCreateOrderDetail(orderDetailData, productData);							
						}
					});
				}
			
				
			}
		});	
			
	}
	
	/**
	 * The selection is made before onPackage runs, so onPackage acts on the new row. If the
	 * package pane is already open, onPackage closes it instead of reopening it.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, final ProductData productData){
		
		listViewOrderInfo.getItems().add(orderDetailData);

		if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
		}
		
		// Selects the last appended row. A package's children are not appended here, so for a
		// package that is the package row itself.
		listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);
		//点菜后直接进入套餐界面
		if (productData.getIsPackage() == ProductData.TRUE) {
			onPackage();
		}	
	}
	@FXML
	public void onChangePrice(){
			
		// Gift rows are refused before the permission check here, while discount and privilege
		// check them after it.
		if (curOrderDetailData != null) {	
			
			if(curOrderDetailData.getCouponType() == 2){
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);								
			}
			else{
				
				if(cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")){
											
					changePrice(cateSM.getStaffAccount());
				}
				else{
					CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！", 1);
					CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
					BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

						@Override
						public void onConfirm(StaffAccountData staffAccountData) {
							//先判断有没有权限						
							if(staffAccountData.getPermissionList().contains("eat_product_discount")){
								changePrice(staffAccountData);
							}
							else{
								CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
	
							}
						}
					});
				}	
			}
		}
	}
	/**
	 * The dialog gets the approving staff and the current base price. A new price resets the
	 * discount to 1 and the coupon to 0 before it is set; for example, price 18 with discount 0.80
	 * and coupon 2 becomes price 15, discount 1, coupon 0.
	 */
	private void changePrice(StaffAccountData staffAccountData){
		
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		BrilezoController.getController(ProductChangePriceDialogController.class).
						setStaffAccount(staffAccountData,curOrderDetailData.getBasePrice());
		BrilezoController.getController(ProductChangePriceDialogController.class).
						setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
												
							@Override
							public void setProductNewPrice(String newPrice) {

								BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(newPrice);
//								新的现价，那么折扣和优惠就恢复默认值。
								curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));										
								curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
								curOrderDetailData.setBasePrice(newBasePrice);
								refresh();
							}
						});
		
	}

}
