package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.OrderDetailChooseController;
import info.brilezo.extention.controller.dialog.PackagePaneController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PermissionVerificationController;
import info.brilezo.extention.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.extention.controller.dialog.ProductCountDialogController;
import info.brilezo.extention.controller.dialog.ProductCouponDialogController;
import info.brilezo.extention.controller.dialog.ProductDiscountDialogController;
import info.brilezo.extention.controller.dialog.ProductGiveDialogController;
import info.brilezo.extention.controller.dialog.ProductMoreMethodController;
import info.brilezo.extention.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.extention.controller.dialog.ScanBarCodeFoundTheOrderController;
import info.brilezo.extention.controller.dialog.ScanCodeFindProductController;
import info.brilezo.extention.controller.dialog.TempProductController;
import info.brilezo.extention.controller.flowcell.ProductLargeLabelCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionOrderDish;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

public class OrderEatFirstLargePaneController extends BrilezoController {
	/**
	 * FXML path of this pane; it is public and static so other code can load this screen by name.
	 */
	public static String PANE_NAME = "order/order_eat_first_large_pane";

	// 每页每行分类数
	private static int CATEGORY_SIZE_MAX = 6;
	// 菜品每页行列数
	private static int PRODUCT_SIZE_MAX = 5;

	/**
	 * Application-wide manager used for navigation, resources, dialogs and the restaurant worker
	 * that builds order details and feeds the dual panel.
	 */
	private CateAppManager cateApp;

	// 页面上的大类
	@FXML
	private GridPane gpCategory;
	/**
	 * Sorted copy of the cached eat-in categories, rebuilt by every initCategory call; position
	 * and indexOf both refer to this order.
	 */
	private ArrayList<ProductCategoryData> productCategoryDatas;
	/**
	 * Selection group for the main category buttons; its listener in onControl loads products or
	 * sub-categories and undoes a click that would leave no button selected.
	 */
	private ToggleGroup categoryGroup;
	/**
	 * Offset of the first main category on the current page; it only moves in steps of 2 *
	 * CATEGORY_SIZE_MAX = 12 or is reset to 0, so it is always a multiple of 12.
	 */
	private int position = 0;
	@FXML
	private Button btnCategoryLast;
	@FXML
	private Button btnCategoryNext;

	// 页面上的小类
	@FXML
	private GridPane gpCategoryDetails;
	/**
	 * Child category ids of the selected main category, taken from its getChildren(); it stays
	 * null until a main category with children has been chosen.
	 */
	private ArrayList<Long> productCategoryDetailsDatas;
	/**
	 * Sub-categories resolved from those ids through the cache and sorted; ids with no cached
	 * category are dropped, so this can be shorter than the id list.
	 */
	private ArrayList<ProductCategoryData> detaislCategroys;
	/**
	 * Selection group for the sub-category buttons; like the main group, its listener restores the
	 * old toggle when a click would leave none selected.
	 */
	private ToggleGroup categoryDetailsGroup;
	/**
	 * Offset of the first sub-category on the current row; it moves in steps of CATEGORY_SIZE_MAX
	 * = 6 or is reset to 0, so it is always a multiple of 6.
	 */
	private int flag = 0;
	@FXML
	private Button btnDetailsLeft;
	@FXML
	private Button btnDetailsRight;
	@FXML
	private VBox vboxRoot;
	/**
	 * The sub-category bar; onCreate detaches it from vboxRoot, and the main category listener
	 * inserts it at child index 1 only while the selected category has children.
	 */
	@FXML
	private GridPane gridPaneCategoryDetails;
	// 选择分类时存的id
	private long selectId;

	// 页面上的productCell
	private ArrayList<ProductData> flowCellList;
	/**
	 * Renders flowCellList into flowContent with the large product cell layout; the click handler
	 * given in onCreate turns a clicked cell into an order item.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	@FXML
	private FlowPane flowContent;
	/**
	 * Offset into productDatas of the first product on the current page; it steps by
	 * PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX = 25 and is reset to 0 whenever the category or the
	 * search text changes.
	 */
	private int index = 0;

	// 菜品分页
	@FXML
	private Button btnProductLast;
	@FXML
	private Button btnProductNext;
	// 存放菜品的集合
	private ArrayList<ProductData> productDatas;

	// 第三部分订单栏
	@FXML
	private ListView<OrderDetailData> listViewOrderInfo;
	/**
	 * Footer label; its initial FXML text is captured in onCreate as the String.format pattern
	 * taking an item count, a privilege total and a payable amount.
	 */
	@FXML
	private Label labelOrderDetail;
	@FXML
	private Label tableName;
	@FXML
	private Label productName;
	/**
	 * Shows the active code of curTableData, set by initTitle.
	 */
	@FXML
	private Label openCode;
	// 订单明细菜品
	private OrderDetailData curOrderDetailData = null;
	// 订单明细显示Format
	private String orderBottomFormat;
	// 传过来桌台的数据
	private SubbranchTableData curTableData;
	// 传过来桌台对应的订单数据
	private OrderInfoData curOrderInfoData;

	// 保存大类中所有的togglebutton集合供找位置移动
	private ArrayList<ToggleButton> mainTBs;
	// 当前选中的大类
	private ProductCategoryData curMainCategory;
	// 保存小类中所有的togglebutton集合供找位置移动
	private ArrayList<ToggleButton> detailsTBs;
	// 当前选中的小类
	private ProductCategoryData curDetailsCategory;

	// 页面上部分关键字搜索框
	@FXML
	TextField textFieldSearch;

	// 订单集合（合台）
	private ArrayList<OrderInfoData> curOrderInfoDataList;

	// 待选择操作的菜品集合
	private ArrayList<OrderDetailData> ready4SelectList;

	// 缓存数据
	private CateSerializableManager cateSM;

	/**
	 * When selected, typing triggers an exact code lookup that adds a single match directly; when
	 * clear, typing filters the product grid by substring.
	 */
	@FXML
	private CheckBox checkBoxSearchOrder;
	/**
	 * When selected, afterCreateOrderDetail clears the search box after each added product.
	 */
	@FXML
	private CheckBox checkBoxSearchClear;

	// 计时器
	private Timer timer;

	// 人数
	private int peopleCount = 0;
	
	//是否为自动弹出的属性框
	private boolean isAutoProperty = false;
	//toggleButton:已点和新点
	@FXML
	private ToggleButton tbOrderedProduct;
	@FXML
	private ToggleButton tbNewProduct;
	/**
	 * Switches the list between submitted rows (tbOrderedProduct, backed by submintOrderDetails)
	 * and new rows (tbNewProduct, backed by unSubmitOrderDetails); its listener refills
	 * listViewOrderInfo from the matching list.
	 */
	private ToggleGroup orderGroup;
	//已点菜品集合
	private ArrayList<OrderDetailData> submintOrderDetails;
	//新点菜品集合
	private ArrayList<OrderDetailData> unSubmitOrderDetails;
	//是否是已点和新点的切换
	private boolean isChange = false;

	/**
	 * One-time setup: creates the backing lists and toggle groups, hides the sub-category bar,
	 * captures the footer pattern and wires the product grid so a click builds an order item for
	 * the clicked product.
	 */
	@Override
	protected void onCreate() {
		//初始化点餐操作按钮组内容
		orderGroup = new ToggleGroup();
		tbOrderedProduct.setToggleGroup(orderGroup);
		tbNewProduct.setToggleGroup(orderGroup);
		submintOrderDetails = new ArrayList<OrderDetailData>();
		unSubmitOrderDetails = new ArrayList<OrderDetailData>();
		cateSM = CateSerializableManager.getInstance();
		productCategoryDatas = new ArrayList<ProductCategoryData>();
		ready4SelectList = new ArrayList<OrderDetailData>();
		// Detached here; the main category listener adds it back only for categories with
		// children.
		vboxRoot.getChildren().remove(gridPaneCategoryDetails);
		// 初始化大类动态按钮
		mainTBs = new ArrayList<ToggleButton>();
		// 初始化小类动态按钮
		detailsTBs = new ArrayList<ToggleButton>();
		cateApp = CateAppManager.getInstance();
		categoryGroup = new ToggleGroup();
		categoryDetailsGroup = new ToggleGroup();
		detaislCategroys = new ArrayList<ProductCategoryData>();
		flowCellList = new ArrayList<ProductData>();
		productDatas = new ArrayList<ProductData>();
		// The label's FXML text doubles as the footer pattern; it is read once here because
		// setBottom and onStart overwrite the label text afterwards.
		orderBottomFormat = labelOrderDetail.getText().trim();
		// 菜品flowcell流
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent,
				"flowcell/product_large_label_flow_cell", new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// Each cell node carries its ProductLargeLabelCellController as user data,
						// which hands back the ProductData of the clicked cell.
						ProductLargeLabelCellController controller = (ProductLargeLabelCellController) ((Node) event
								.getSource()).getUserData();
						ProductData productData = controller.getItem();
						// Only products with status 1 that productOfferTime accepts can be
						// ordered; for any other product the click does nothing.
						if (productData.getStatus() == 1
								&& CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
							// Types 2, 4 and 8 need extra input first, so a dialog is loaded and
							// shown, its controller then gets the product and a confirm listener,
							// and the item built by the dialog reaches afterCreateOrderDetail only
							// on confirm.
							if (productData.getType() == 2) {// 临时价格商品
								CateDialogHelper.getInstance()
										.loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
								getController(InputProductTimePriceController.class)
										.setProduct(productData, "eatIn");
								getController(InputProductTimePriceController.class)
										.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData, productData);
											}
										});

							} else if (productData.getType() == 4) {// 计重商品
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
								getController(InputWeighInfoController.class)
										.setProduct(productData, "eatIn");
								getController(InputWeighInfoController.class)
										.setConfirmListener(new InputWeighInfoController.ConfirmListener() {

											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData, productData);
											}
										});
							} else if (productData.getType() == 8) {// 计重预估
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
										.show();
								getController(InputWeighPreController.class)
										.setProduct(productData, "eatIn");
								getController(InputWeighPreController.class)
										.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

											@Override
											public void onConfirm(OrderDetailData orderDetailData) {
												afterCreateOrderDetail(orderDetailData, productData);
											}
										});
							} else {
								// Any other type is turned into an eat-in order item with count 1
								// at once, without a dialog.
								afterCreateOrderDetail(
										CateAppManager.getInstance().getRestaurantWorker()
												.createOrderDetailDataByProduct(productData, "eatIn", 1),
										productData);
							}
						}
					}

				});

	}

	/**
	 * 选完菜品后的回调
	 * 
	 * @param orderDetailData
	 * @param productData
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {

		// Common end of the grid click, Enter, exact search and scan paths: optionally clears the
		// search, forces the 'new' tab, appends the item with its extra rows and package children,
		// selects it, then may open a follow-up dialog.
		if (checkBoxSearchClear.isSelected()) {// 需要清空搜索导航
			textFieldSearch.clear();
		}
		
		// Selecting 'new' fires the orderGroup listener, which refills the list from
		// unSubmitOrderDetails, so the item below is appended to the new items rather than to the
		// submitted view.
		if(tbOrderedProduct.isSelected()){
			tbNewProduct.setSelected(true);
		}
		// Each add fires the list listener, so setBottom runs once per added row here and, with
		// the 'new' tab selected, copies the whole list into unSubmitOrderDetails each time.
		listViewOrderInfo.getItems().add(orderDetailData);
		if (orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
			// Rows from getDetailDatas follow their main item as separate list rows.
			listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
		}
		if (orderDetailData.getIsPackage() == CateTableData.TRUE) {// 套餐则把子菜加入列表

			for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
				// Children get the first character of the package name as a marker, e.g. a package
				// named 'Set A' tags them with 'S'; substring(0, 1) requires the name to be
				// non-empty.
				detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
				listViewOrderInfo.getItems().add(detail);
			}

		}

		//倒序选中最后一个非套餐子菜的条目
		for (int i = listViewOrderInfo.getItems().size(); i > 0; i--) {
			// Walks back from the end to the last top-level row (packageId 0), so after adding a
			// package with three children the package row itself is selected, not its last child;
			// the selection listener then sets curOrderDetailData to it.
			if (listViewOrderInfo.getItems().get(i - 1).getPackageId() == 0) {
				listViewOrderInfo.getSelectionModel().select(i - 1);
				break;
			}
		}
		// 选完菜品自动弹出相关窗口（属性 做法 套餐）
		if (productData.getIsPackage() == ProductData.TRUE) {// 套餐
			onPackage();
		} else {// 属性/做法
			// The combined property/method switch wins; the property-only dialog opens only if
			// that switch is off and its own switch is on, and both default to false.
			if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
				onMethod();
			} else if (CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
				// Marks the open as automatic so onProperty shows no toast when the product has no
				// properties.
				isAutoProperty = true;
				onProperty();
			}
		}
	}

	/**
	 * Rebuilds the current page of main categories: reloads and sorts all eat-in categories, lays
	 * out up to 12 buttons from position in two rows of six, fires the remembered category or the
	 * first button, then updates the page arrows.
	 */
	private void initCategory() {
		mainTBs.clear();
		gpCategory.getChildren().clear();
		productCategoryDatas.clear();
		for (ProductCategoryData data : cateSM.getCategoryDataArrayList("eatIn")) {
			productCategoryDatas.add(data);
		}
		Collections.sort(productCategoryDatas);
		// A full page is built only when categories remain beyond it; with 15 categories and
		// position 0, 0 + 12 < 15 builds items 0 to 11, and at position 12 the else branch builds
		// items 12 to 14.
		if (position + 2 * CATEGORY_SIZE_MAX < productCategoryDatas.size()) {
			for (int i = position; i < position + 2 * CATEGORY_SIZE_MAX; i++) {
				ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				// Names longer than six characters get a line break in the middle, e.g. an
				// eight-character name is split after its fourth character.
				button.setText(name.length() > 6 ?
		                	//在字符串中间加入换行符
		                	name.insert(name.length() / 2, "\n").toString()
		                	:name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));
				mainTBs.add(button);
				// Column is the page offset mod 6 and the row is 0 for offsets 0 to 5 and 1 for 6
				// to 11; offset 7 lands in column 1 of row 1.
				gpCategory.add(button, (i - position) % CATEGORY_SIZE_MAX, (i - position) >= CATEGORY_SIZE_MAX ? 1 : 0);
				// fire() selects the button in categoryGroup, which triggers the category listener
				// to load products or sub-categories for it.
				if (curMainCategory != null) {// 第二次进入
					if (curMainCategory == productCategoryDatas.get(i)) {
						// Because position is a multiple of 12, the list index mod 12 equals the
						// button's offset on this page, e.g. index 14 on the page starting at 12
						// gives button 2, which already exists at this point in the loop.
						mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2 * CATEGORY_SIZE_MAX)).fire();
					}
				} else {// 第一次进入默认选择第一个
					// With no remembered category the first button of the page is fired; at least
					// one button exists by now because the loop has run once.
					mainTBs.get(0).fire();
				}
			}
		} else {
			// Last or only page: builds buttons from position to the end; an empty category list
			// builds and fires nothing.
			for (int i = position; i < productCategoryDatas.size(); i++) {
				ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				button.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));
				mainTBs.add(button);
				gpCategory.add(button, (i - position) % CATEGORY_SIZE_MAX, (i - position) >= CATEGORY_SIZE_MAX ? 1 : 0);
				if (curMainCategory != null) {// 第二次进入
					if (curMainCategory == productCategoryDatas.get(i)) {
						mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2 * CATEGORY_SIZE_MAX)).fire();
					}
				} else {// 第一次进入默认选择第一个
					mainTBs.get(0).fire();
				}
			}
		}
		// The arrows depend on position and the size of the list just reloaded.
		setMainButton();
	}

	/**
	 * Turns the child ids of the selected main category into sorted cached sub-categories and
	 * builds the sub-category row; with no child id list it leaves the row as it is.
	 */
	private void initDetailsDatas() {
		detaislCategroys.clear();
		if (productCategoryDetailsDatas != null) {
			for (Long id : productCategoryDetailsDatas) {
				// Ids that the cache does not know are skipped rather than added as null.
				ProductCategoryData categoryData = CateSerializableManager.getInstance().getCategoryData(id, "eatIn");
				if (categoryData != null) {
					detaislCategroys.add(categoryData);
				}
			}
			Collections.sort(detaislCategroys);
			initDeatilsCategory();
		} else {
			return;
		}
	}

	/**
	 * Builds one row of at most six sub-category buttons starting at flag, fires the remembered
	 * sub-category or the first button so its products load, then updates the row arrows.
	 */
	private void initDeatilsCategory() {
		gpCategoryDetails.getChildren().clear();
		detailsTBs.clear();
		// With eight sub-categories, flag 0 gives 0 + 6 < 8 and a full row of items 0 to 5; flag 6
		// takes the else branch for items 6 and 7.
		if (flag + CATEGORY_SIZE_MAX < detaislCategroys.size()) {
			for (int i = flag; i < flag + CATEGORY_SIZE_MAX; i++) {
				ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				button2.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				// Extra style class that sets sub-category buttons apart from main category
				// buttons.
				button2.getStyleClass().add("toggle-button-details");
				gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);
				detailsTBs.add(button2);
				// curDetailsCategory is reset to null whenever a main category with children is
				// chosen, so its first sub-category is fired; paging within the row keeps the
				// remembered one.
				if (curDetailsCategory != null) {// 第二次进入
					if (curDetailsCategory == detaislCategroys.get(i)) {
						// flag is a multiple of 6, so i mod 6 equals the button's offset in the
						// row; e.g. item 8 on the row starting at 6 is button 2.
						detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
					}
				} else {// 第一次进入默认选择第一个
					detailsTBs.get(0).fire();
				}
			}
		} else {
			// Last or only row; an empty sub-category list builds and fires nothing.
			for (int i = flag; i < detaislCategroys.size(); i++) {
				ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				button2.setText(name.length() > 6 ? name.insert(name.length() / 2, "\n").toString() : name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				button2.getStyleClass().add("toggle-button-details");
				gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);
				detailsTBs.add(button2);
				if (curDetailsCategory != null) {// 第二次进入
					if (curDetailsCategory == detaislCategroys.get(i)) {
						detailsTBs.get(i % CATEGORY_SIZE_MAX).fire();
					}
				} else {// 第一次进入默认选择第一个
					detailsTBs.get(0).fire();
				}
			}
		}
		setDetailsButton();
	}

	/**
	 * Fills the product grid: collects productDatas either from a text search over all cached
	 * products or from the category in selectId, copies the 25-item page starting at index into
	 * flowCellList, hands it to productFlowManager and updates the page arrows.
	 */
	private void initData(boolean isSearch) {
		flowCellList.clear();
		productDatas.clear();
		// Search mode needs both the flag and a non-empty box; otherwise the category branch runs.
		if (isSearch && !textFieldSearch.getText().isEmpty()) {

			ArrayList<ProductData> datas = new ArrayList<ProductData>();
			// 通过缓存模糊查询出来的商品数据
			for (ProductData productData : cateSM.getProductDataHashMap().values()) {
				// Substring match of the trimmed text against code, getPyCode or name;
				// String.contains compares case-sensitively.
				if (!(productData.getCode().contains(textFieldSearch.getText().trim())
						|| productData.getPyCode().contains(textFieldSearch.getText().trim())
						|| productData.getName().contains(textFieldSearch.getText().trim()))) {
					continue;
				}
				// Products with status 3 are left out of both search results and category lists.
				if (productData.getStatus() == 3) {
					continue;
				}
				if (flowCellList.contains(productData)) {
					continue;
				}
				datas.add(productData);
			}
			if (datas != null) {
				Collections.sort(datas);
				for (ProductData productData : datas) {
					// Each match is fetched again by id through findProductData, checked for
					// status 3 once more and added only once.
					ProductData product = CateSerializableManager.getInstance().findProductData(productData.getId());
					if (product != null && product.getStatus() != 3
							&& !productDatas.contains(product)) {
						productDatas.add(product);
					}
				}
				// Page of 25 from index: with 30 products and index 0, 0 + 25 < 30 takes items 0
				// to 24; at index 25 the else branch takes items 25 to 29.
				if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {

					for (int i = index; i < index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX; i++) {
						flowCellList.add(productDatas.get(i));
					}
				} else {
					for (int i = index; i < productDatas.size(); i++) {
						flowCellList.add(productDatas.get(i));
					}
				}
				Collections.sort(flowCellList);
				// Redraws the grid cells from the current page.
				productFlowManager.setDatas(flowCellList);
			}

		} else {
			// With no category chosen yet (selectId 0) the grid is left as it was, but the page
			// arrows are still updated below.
			if (selectId != 0) {
				// If findProductList returns null, flowCellList stays empty from the clear above
				// and an empty grid is shown.
				ArrayList<ProductData> datas = CateSerializableManager.getInstance().findProductList(selectId,
						"eatIn");
				if (datas != null) {
					Collections.sort(datas);
					for (ProductData productData : datas) {
						if (productData.getStatus() != 3) {
							if (!productDatas.contains(productData)) {
								productDatas.add(productData);
							}
						}
					}
					if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < productDatas.size()) {
						for (int i = index; i < index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX; i++) {
							flowCellList.add(productDatas.get(i));
						}
					} else {
						for (int i = index; i < productDatas.size(); i++) {
							flowCellList.add(productDatas.get(i));
						}
					}
				}

				Collections.sort(flowCellList);
				productFlowManager.setDatas(flowCellList);
			}
		}
		// Arrow state follows index and the size of the freshly built productDatas.
		setProductButton();
	}

	/**
	 * 初始化当前订单
	 */
	protected void initCurrOrder() {
		// The first order in the shared list is treated as the main one; get(0) requires the list
		// to be non-empty.
		curOrderInfoDataList = cateSM.getCurOrderInfoDatas();
		curOrderInfoData = curOrderInfoDataList.get(0);
		// Null when the main order's table is no longer in the table map; initTitle handles that
		// case.
		curTableData = cateSM.getSubbranchTableMap().get(curOrderInfoData.getTableId());
	}

	/**
	 * Reloads state each time the pane is shown: order and title, empty search box, any open
	 * property, method or package dialog, the dual panel, the focus timer and the category page.
	 */
	@Override
	protected void onStartRepeat() {

		// Sets the shared order type to 1 before the current order is read.
		cateSM.setOrderType(1);
		// 获取当前订单
		initCurrOrder();
		// 初始化标题栏状态
		initTitle();
		// 重置搜索表格
		textFieldSearch.setText("");

		// 刷新属性做法弹框
		if (getController(PropertyMethodPaneNewController.class) != null
				&& getController(PropertyMethodPaneNewController.class)
						.getBrilezoDialog().isShowing()) {
			getController(PropertyMethodPaneNewController.class).refresh();
		}
		// 刷新更多做法弹框
		if (getController(ProductMoreMethodController.class) != null
				&& getController(ProductMoreMethodController.class).getBrilezoDialog()
						.isShowing()) {
			getController(ProductMoreMethodController.class).initMothed();
		}
		// 刷新设置套餐弹框
		if (getController(PackagePaneController.class) != null
				&& getController(PackagePaneController.class).getBrilezoDialog().isShowing()) {
			getController(PackagePaneController.class).refresh();
		}
		
		// The dual panel always gets submitted items first and new items after them.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount,
				dualPaneOrderDetails);

		// 开启计时器，定时让搜索框获取焦点
		if (timer != null) {
			// The old timer is cancelled so only one focus task runs; a cancelled java.util.Timer
			// cannot take new tasks, hence a fresh Timer below.
			timer.cancel();
		}
		timer = new Timer();
		// MyTask runs every 500 ms after an initial 500 ms delay, on the timer's own thread.
		timer.schedule(new MyTask(), 500, 500);
		// 菜单
		initCategory();

	}

	/**
	 * 进入点餐界面初始化
	 */
	public void setEnterData() {
		// Resets the order list for a fresh visit: loads every order's saved items and package
		// children as submitted items, restores cached unsubmitted items when every order has
		// some, and picks which tab to show.
		curOrderDetailData = null;
		productName.setText("");
		// Set so the setBottom fired by the clear below skips copying the old list into
		// unSubmitOrderDetails; setBottom resets it afterwards.
		isChange = true;
		listViewOrderInfo.getItems().clear();
		submintOrderDetails.clear();
		unSubmitOrderDetails.clear();
		// With the 'ordered' tab selected, the setBottom calls fired by the adds below do not copy
		// these saved items into unSubmitOrderDetails.
		tbOrderedProduct.setSelected(true);
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			for (OrderDetailData data : orderInfoData.getOrderDetailDatas()) {
				data.getId();
				listViewOrderInfo.getItems().add(data);
				// Children are expanded only for package rows that actually have a child list.
				if (data.getIsPackage() != 0 && data.getOrderDetailDatas() != null) {
					for (OrderDetailData detail : data.getOrderDetailDatas()) {
						detail.setPackageFirstName(data.getProductName().substring(0, 1));
						listViewOrderInfo.getItems().add(detail);
					}
				}
			}
			
		}
		// Everything loaded from the saved orders, children included, becomes the submitted list.
		submintOrderDetails.addAll(listViewOrderInfo.getItems());
		// 判断缓存的该订单的菜品是否存在，存在则把该部分的菜品放置新点菜品集合中
		boolean existProduct = true;
		
		// existProduct stays true only if every order in the group has a non-empty cached entry; a
		// single missing or empty entry makes it false.
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			if (cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null
					&& 0 != cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).size()) {
				continue;
			}
			existProduct = false;
			break;
		}
		if (existProduct) {
			// Only the main order's cached list is restored; go2back stores a copy of the same
			// list under each order id, so the entries match.
			unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
			CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
			// Switching to 'new' fires the orderGroup listener, which shows the restored items.
			tbNewProduct.setSelected(true);
		} else if (submintOrderDetails.size() == 0) {
			unSubmitOrderDetails.clear();
			tbNewProduct.setSelected(true);
		}
		// Recomputes the footer and pushes both lists to the dual panel.
		setBottom();
	}

	/**
	 * 初始化菜单头部标题
	 */
	private void initTitle() {
		// 当前桌台的名称（可能合台）
		StringBuilder tableNameBuilder = new StringBuilder();
		// Joins all table names with '_' and sums people counts, e.g. tables A and B with 2 and 3
		// people give 'A_B' and 5; deleteCharAt(0) drops the leading '_' and needs at least one
		// order.
		peopleCount = 0;
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			tableNameBuilder.append("_").append(orderInfoData.getTableName());
			peopleCount += orderInfoData.getPeopleCount();
		}
		tableNameBuilder.deleteCharAt(0);
		tableNameBuilder.trimToSize();
		tableName.setText(tableNameBuilder.toString());
		// A table deleted in the back office leaves curTableData null: the pane returns to the
		// main screen with a warning and the open code is not set.
		if (curTableData == null) {
			cateApp.go2MainPane();
			CateDialogHelper.getInstance().showToastDialog("你所选的餐台已经在后台被删除了，请检查后台数据!!!", 2);
			return;
		}
		openCode.setText(curTableData.getActiveCode());
	}

	/**
	 * Shows a footer with zero items and zero amounts using the captured pattern, and the
	 * 'ordered' tab.
	 */
	protected void onStart() {
		labelOrderDetail.setText(String.format(orderBottomFormat, 0, "0.00", "0.00"));
		tbOrderedProduct.setSelected(true);
	}

	protected void onRepeat() {
	}

	/**
	 * 获取选中的菜品
	 * 
	 * @return selectProductDatas
	 */
	public ObservableList<OrderDetailData> getSelectProductDatas() {
		// Returns a new list with submitted items first and new items after them; adding to or
		// removing from it leaves this pane's lists unchanged.
		ObservableList<OrderDetailData> orderDetailDatas = FXCollections.observableArrayList();
		orderDetailDatas.addAll(submintOrderDetails);
		orderDetailDatas.addAll(unSubmitOrderDetails);
		return orderDetailDatas;
	}
	
	/**
	 * 设置point的金额和菜品的种类
	 */
	private void setBottom() {
		// Runs after every list change: counts top-level rows, restores the selection, writes the
		// footer, saves the list as new items when allowed, redraws the product grid and pushes
		// all items to the dual panel.
		int count = 0;
		for (OrderDetailData data : listViewOrderInfo.getItems()) {
			// Package children have a non-zero packageId and are not counted, so a package with
			// three children counts as one item.
			if (data.getPackageId() == 0) {
				count += 1;
			}
		}
		if (count == 0) {
			productName.setText("");
		}
		// Reselects the remembered item if it is still in the list, e.g. after its count changed.
		if (curOrderDetailData != null) {
			if (listViewOrderInfo.getItems().contains(curOrderDetailData)) {
				listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
			}
		}
		// A negative payable amount is shown as '0.00'; the privilege total is shown with two
		// decimals as computed.
		BigDecimal amount = OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems());
		labelOrderDetail.setText(String.format(orderBottomFormat, count,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
				amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1 ? "0.00"
						: BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
		// The list is saved as the new items only on the 'new' tab and outside a bulk rebuild;
		// isChange is cleared right after so the next ordinary change is saved again.
		if(tbNewProduct.isSelected() && !isChange){
			//保存双面板中将要下单的新点单菜品集合
			unSubmitOrderDetails.clear();
			unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
		}
		isChange = false;
		// With no new items left the remembered item is dropped.
		if (unSubmitOrderDetails.size() == 0) {
			curOrderDetailData = null;
		}
		//刷新菜单
		initData(!textFieldSearch.getText().isEmpty());
		// Same dual panel order as in onStartRepeat: submitted items, then new items.
		ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<OrderDetailData>();
		dualPaneOrderDetails.addAll(submintOrderDetails);
		dualPaneOrderDetails.addAll(unSubmitOrderDetails);
		cateApp.getRestaurantWorker().dualPanelOrder(curOrderInfoDataList, tableName.getText().trim(), peopleCount,
				dualPaneOrderDetails);
	}

	public void refresh() {
		// Rebuilds the list from its top-level rows, expanding each package from its current child
		// list, so edits made in dialogs (count, properties, package content, remarks) show up;
		// isChange keeps the clear below from emptying the new-item list.
		ArrayList<OrderDetailData> dataList = new ArrayList<OrderDetailData>();
		for (OrderDetailData orderDetailData : listViewOrderInfo.getItems()) {
			if (orderDetailData.getPackageId() == 0) {
				dataList.add(orderDetailData);
			}
		}
		isChange = true;
		listViewOrderInfo.getItems().clear();
		for (OrderDetailData orderDetailData : dataList) {
			listViewOrderInfo.getItems().add(orderDetailData);
			if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
				for (OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
					detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					listViewOrderInfo.getItems().add(detail);
				}
			}
		}
		setBottom();
	}

	/**
	 * Wires the listeners: main and sub-category selection, list cells and selection, list
	 * changes, search text, the ordered/new switch and the Enter key in the search box.
	 */
	@Override
	protected void onControl() {
		// 大类toggleGroup选择监听
		categoryGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// A category without children loads its own products and hides the
					// sub-category bar; one with children shows the bar and lets the fired
					// sub-category load the products.
					if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
						// 无子类，可以在flowcell中显示了
						// 无子类的情况则不显示小分类
						if (vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
							vboxRoot.getChildren().remove(gridPaneCategoryDetails);
						}
						selectId = ((ProductCategoryData) newValue.getUserData()).getId();
						index = 0;
						initData(false);
					} else {
						if (!vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
							// Index 1 places the bar directly after the first child of vboxRoot.
							vboxRoot.getChildren().add(1, gridPaneCategoryDetails);
						}
						// 有子类
						productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
						// Starting at the first row with no remembered sub-category makes
						// initDeatilsCategory fire the first sub-category of the new main
						// category.
						flag = 0;
						curDetailsCategory = null;
						initDetailsDatas();
					}
					// 初始化指定小类，并重新选中
					curMainCategory = ((ProductCategoryData) newValue.getUserData());
					index = 0;
				} else {
					// A null new value means the selected button was clicked off; reselecting it
					// keeps one category selected.
					oldValue.setSelected(true);
				}
				// Changing category clears the search; the search listener fires only when the text
				// was not already empty.
				textFieldSearch.setText("");
			}
		});
		// 条目toggleGroup选择监听
		categoryDetailsGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

				// A chosen sub-category loads its products from the first page and is remembered
				// so initDeatilsCategory can fire it again when the row is rebuilt.
				if (newValue != null) {
					// 需要获取FlowCell里面的数据
					selectId = ((ProductCategoryData) newValue.getUserData()).getId();
					index = 0;
					// 点击后 相应数据
					initData(false);
					curDetailsCategory = ((ProductCategoryData) newValue.getUserData());
				} else {
					// Undoes a click that would leave no sub-category selected.
					oldValue.setSelected(true);
				}
				textFieldSearch.setText("");
			}
		});
		// listview单元格
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
				"listcell/order_info_list_cell"));
		// listview单选监听
		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue,
					OrderDetailData newValue) {
				// curOrderDetailData follows the selection but is not cleared when the selection
				// becomes null; the name label then keeps showing the previous item.
				if (newValue != null) {
					curOrderDetailData = newValue;
					productName.setText(newValue.getProductName());
				} else {
					if (oldValue != null) {
						productName.setText(oldValue.getProductName());
					} else {
						productName.setText("");
					}
				}
				// Scrolls so the selected row stays visible.
				if (listViewOrderInfo.getItems().size() > 0) {
					int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
					if (index >= 0) {
						listViewOrderInfo.scrollTo(index);
					}

				}
				
				//选中菜品对应新点或已点
				int index = cateApp.getRestaurantWorker().getTrueSelect(curOrderDetailData,submintOrderDetails,unSubmitOrderDetails);
				// getTrueSelect locates the current item across the submitted and new lists for
				// the dual panel; a result of -1 leaves the dual panel selection unchanged.
				if(index!=-1){
					cateApp.getRestaurantWorker().dualPanelSelect(index);
				}
		}
		});
		// listview改变监听
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {
			@Override
			public void onChanged(Change<? extends OrderDetailData> c) {
				// Every add, remove or clear fires this, so bulk edits call setBottom once per
				// change event.
				setBottom();
			}
		});
		// 选择菜品树上的关键字搜索
		textFieldSearch.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any edit of the search text returns the grid to its first page.
				index = 0;
				if (!newValue.isEmpty()) {
					if (checkBoxSearchOrder.isSelected()) {
						// In exact mode the lookup runs 500 ms after the first character, and
						// searchOrder reads the box then, so characters typed within that time are
						// included; later characters schedule nothing.
						if (newValue.length() == 1) {
							new Timeline(
									new KeyFrame(Duration.millis(500), event -> searchOrder(), new KeyValue[0])).play();
						}
					} else {
						// In filter mode each keystroke refilters the grid by substring.
						initData(true);
					}
				} else {
					// An emptied box returns the grid to the selected category.
					initData(false);
				}
			}
		});
		
		//已点/新点选项控制
		orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// The list is rebuilt from the backing list of the chosen tab, keeping rows with a
				// non-zero orderId for 'ordered' and zero for 'new'; isChange stops the setBottom
				// fired by clear from saving an empty list as the new items.
				if(newValue != null){
					isChange = true;
					ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
					if(newValue == tbOrderedProduct){
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : submintOrderDetails) {
							if(data.getOrderId() != 0l){
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
						
					}else if(newValue == tbNewProduct){
						listViewOrderInfo.getItems().clear();
						for (OrderDetailData data : unSubmitOrderDetails) {
							if(data.getOrderId() == 0l){
								addOrderDetailDatas.add(data);
							}
						}
						listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
					}
					isChange = false;
				}else{
					// Undoes a click that would leave neither tab selected.
					oldValue.setSelected(true);
				}
			}
		});
		
		textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				// Enter in filter mode orders the product only when the filter leaves exactly one
				// product on the page, using the same type dispatch as a grid click; the box is
				// then cleared even if the product could not be ordered.
				if (event.getCode() == KeyCode.ENTER) {
					if (!checkBoxSearchOrder.isSelected()) {
						if (!(textFieldSearch.getText().trim().isEmpty())) {
							if (flowCellList.size() == 1) {
								ProductData productData = flowCellList.get(0);
								if (productData.getStatus() == 1
										&& CateAppManager.getInstance().getRestaurantWorker()
												.productOfferTime(productData)) {
									if (productData.getType() == 2) {// 临时价格商品
										CateDialogHelper.getInstance()
												.loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
										getController(
												InputProductTimePriceController.class).setProduct(productData,
														"eatIn");
										getController(
												InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else if (productData.getType() == 4) {// 计重商品

										CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
												.show();
										getController(InputWeighInfoController.class)
												.setProduct(productData, "eatIn");
										getController(InputWeighInfoController.class)
												.setConfirmListener(new InputWeighInfoController.ConfirmListener() {

													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else if (productData.getType() == 8) {// 计重预估
										CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
												.show();
										getController(InputWeighPreController.class)
												.setProduct(productData, "eatIn");
										getController(InputWeighPreController.class)
												.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

													@Override
													public void onConfirm(OrderDetailData orderDetailData) {
														afterCreateOrderDetail(orderDetailData, productData);
													}
												});
									} else {
										afterCreateOrderDetail(
												CateAppManager.getInstance().getRestaurantWorker()
														.createOrderDetailDataByProduct(productData, "eatIn", 1),
												productData);
									}
								}
								// 清空输入框
								textFieldSearch.clear();
							}
						}
					}
				}
			}

		});
	}

	private void searchOrder() {
		// Exact lookup of the trimmed text against code, getPyCode or bar code, counting only
		// status 1 products; nothing is added unless exactly one product matches and
		// productOfferTime accepts it, and the text then stays in the box.
		if (textFieldSearch.getText().trim().isEmpty()) {
			return;
		}
		ArrayList<ProductData> productDatas = new ArrayList<ProductData>();
		for (ProductData productData : cateSM.getProductDataHashMap().values()) {
			if (productData.getCode().equals(textFieldSearch.getText().trim())
					|| productData.getPyCode().equals(textFieldSearch.getText().trim())
					|| productData.getBarCode().equals(textFieldSearch.getText().trim())) {
				if (productData.getStatus() != 1) {
					continue;
				}
				productDatas.add(productData);
			}
		}
		if (productDatas.size() == 1) {

			if (!CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productDatas.get(0))) {// 判断商品点餐时间
				return;
			}

			// The match is fetched again by id and its status checked again before the usual
			// dispatch on product type.
			ProductData productData = CateSerializableManager.getInstance()
					.findProductData(productDatas.get(0).getId());
			if (productData != null) {
				// 商品存在且启用
				if (productData.getStatus() == 1) {
					// 临时价格商品
					if (productData.getType() == 2) {
						CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
								.show();
						getController(InputProductTimePriceController.class)
								.setProduct(productData, "eatIn");
						getController(InputProductTimePriceController.class)
						.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
							@Override
							public void onConfirm(OrderDetailData orderDetailData) {
								afterCreateOrderDetail(orderDetailData, productData);
							}
						});
					} else if (productData.getType() == 4) {// 计重商品
						CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
						getController(InputWeighInfoController.class)
								.setProduct(productData, "eatIn");
						getController(InputWeighInfoController.class)
								.setConfirmListener(new InputWeighInfoController.ConfirmListener() {

									@Override
									public void onConfirm(OrderDetailData orderDetailData) {
										afterCreateOrderDetail(orderDetailData, productData);
									}
								});
					} else if (productData.getType() == 8) {// 计重预估
						CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
						getController(InputWeighPreController.class)
								.setProduct(productData, "eatIn");
						getController(InputWeighPreController.class)
								.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

									@Override
									public void onConfirm(OrderDetailData orderDetailData) {
										afterCreateOrderDetail(orderDetailData, productData);
									}
								});
					} else {
						afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker()
								.createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
					}
					// 清空输入框
					if (!textFieldSearch.getText().trim().isEmpty()) {
						textFieldSearch.clear();
					}
				}
			}
		}
	}

	@FXML
	public void go2back() {
		// Each order id in the group gets its own shallow copy of the new-item list in the cache,
		// which setEnterData restores on the next visit.
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			//缓存未提交的菜品
			cateSM.getOrderDetailDataHsahMap().put(orderInfoData.getId(), (ArrayList) unSubmitOrderDetails.clone());
		}
		// 返回主界面
		cateApp.go2MainPane();
		// Stops the focus timer once the pane is left.
		timerCancel();
	}

	/**
	 * 增加
	 */
	@FXML
	public void onAdd() {
		// Works on the current item only; rows with a non-zero orderId get a toast and package
		// children are refused silently.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				return;
			}
			// plusCount changes the item in place, which fires no list change, so the cells are
			// redrawn and setBottom is called directly.
			curOrderDetailData.plusCount();
			listViewOrderInfo.refresh();
			setBottom();
		}
	}

	/**
	 * 减少
	 */
	@FXML
	public void onMinus() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				return;
			}
			// Decrements while the count is positive; reaching zero removes the item and, for a
			// package, its children, and each removal fires setBottom.
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if (curOrderDetailData.getCount() <= 0) {
					// 包含子菜，删除子菜
					if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {

						listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
					}
					listViewOrderInfo.getItems().remove(curOrderDetailData);
				}
				listViewOrderInfo.refresh();
				setBottom();
			}
		}
	}

	/**
	 * 点击修改数量
	 */
	@FXML
	public void onChangeCount() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				return;
			}
			// The dialog's listener sets the chosen count on the current item and rebuilds the
			// list through refresh.
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
			getController(ProductCountDialogController.class)
					.setProductCountListener(new ProductCountDialogController.productCountListener() {

						@Override
						public void setProductCount(int count) {
							curOrderDetailData.setCount(count);
							refresh();
						}
					});
		}
	}

	/**
	 * 删除点餐
	 */
	@FXML
	public void onDelete() {

		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				return;
			}
			// A package's children are removed together with it so no orphan child rows remain.
			if (curOrderDetailData.getIsPackage() == CateTableData.TRUE) {

				listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
			}
			listViewOrderInfo.getItems().remove(curOrderDetailData);
		}
	}

	/**
	 * 属性
	 */
	@FXML
	public void onProperty() {
		// Opens the property part of the shared property/method dialog for the current item, after
		// saving its properties, methods, prices and texts so that Cancel can put them back.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// Product types 3 and 7 are refused with their own toasts before the product's
			// properties are checked.
			if (curOrderDetailData.getProductType() == 3) {
				CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
				return;
			}
			if (curOrderDetailData.getProductType() == 7) {
				CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
				return;
			}
			ProductData productData = curOrderDetailData.getProductData();
			if (productData.getProperties() != null && productData.getProperties().size() > 0) {
				CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
				// Entries are copied into new lists, so the item's own lists can change in the
				// dialog while these copies keep the old entries.
				ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();// 原属性
				propertys.clear();
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {// 原有属性
					propertys.add(data);
				}
				ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();// 原做法
				methods.clear();
				for (OrderDetailMethodData data : curOrderDetailData.getMethodDataList()) {// 原有做法
					methods.add(data);
				}
				BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
				BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
				String methodText = curOrderDetailData.getMethodText();
				String propertyText = curOrderDetailData.getPropertyText();
				// onProperty passes 1 and onMethod passes 2 to the same dialog for the same item.
				getController(PropertyMethodPaneNewController.class)
						.setProductDetails(1, curOrderDetailData);
				getController(PropertyMethodPaneNewController.class)
						.setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {

							@Override
							public void onPropertyMothedConfrim() {
								refresh();
							}

							@Override
							public void onPropertyMothedCancel() {
								// Cancel restores every saved field and rebuilds the list; confirm
								// only rebuilds it.
								if (curOrderDetailData != null) {
									curOrderDetailData.setMethodDataList(methods);
									curOrderDetailData.setPropertyDataList(propertys);
									curOrderDetailData.setMethodPrice(methodPrice);
									curOrderDetailData.setPropertyPrice(propertyPrice);
									curOrderDetailData.setMethodText(methodText);
									curOrderDetailData.setPropertyText(propertyText);
								}
								refresh();
							}
						});
				return;
			} else {
				// An automatic open after adding a product stays silent when there are no
				// properties; a button press shows a toast.
				if(!isAutoProperty){
					CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
				}
			}
			isAutoProperty = false;
		}
	}

	/**
	 * 做法
	 */
	@FXML
	public void onMethod() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			// Packages are refused; other items open the method part only when the store has at
			// least one method defined.
			if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
			} else {
				ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance()
						.getProductMethodDataList();
				if (methodDatas.size() > 0) {
					CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
					ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();// 原属性
					propertys.clear();
					for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {// 原有属性
						propertys.add(data);
					}
					ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();// 原做法
					methods.clear();
					for (OrderDetailMethodData data : curOrderDetailData.getMethodDataList()) {// 原有做法
						methods.add(data);
					}
					BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
					BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
					String methodText = curOrderDetailData.getMethodText();
					String propertyText = curOrderDetailData.getPropertyText();

					getController(PropertyMethodPaneNewController.class)
							.setProductDetails(2, curOrderDetailData);
					getController(PropertyMethodPaneNewController.class)
							.setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {

								@Override
								public void onPropertyMothedConfrim() {
									refresh();
								}

								@Override
								public void onPropertyMothedCancel() {
									if (curOrderDetailData != null) {
										curOrderDetailData.setMethodDataList(methods);
										curOrderDetailData.setPropertyDataList(propertys);
										curOrderDetailData.setMethodPrice(methodPrice);
										curOrderDetailData.setPropertyPrice(propertyPrice);
										curOrderDetailData.setMethodText(methodText);
										curOrderDetailData.setPropertyText(propertyText);
									}
									refresh();
								}
							});
				} else {
					CateDialogHelper.getInstance().showToastDialog("该门店没有设置做法", 1);
				}
			}
		}
	}

	/**
	 * 赠送，点击出现金额输入框
	 */
	@FXML
	public void onGive() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
				return;
			}
			// Without the gift permission, another staff member can authorize through the
			// verification dialog, whose listener receives that person's permission list.
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
					.contains("eat_product_gift")) {// 当前操作员拥有此权限，直接进行操作
				give();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				getController(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {
							@Override
							public void onConfirm(String permissionList) {
								if (permissionList.contains("eat_product_gift")) {
									give();
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！",
											1);
								}
							}
						});
			}
		}
	}

	private void give() {
		// Coupon type 2 is what give() sets on a gifted copy, so an already gifted item cannot be
		// gifted again.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
			getController(ProductGiveDialogController.class)
					.setProductGiveListener(new ProductGiveDialogController.productGiveListener() {

						@Override
						public void setProductGive(int count) {
							// The count must be between 1 and the current count; giving 2 of 5
							// leaves the original at 3 and adds a copy with count 2, while giving
							// all 5 removes the original and adds a copy with count 5.
							if (count > 0 && count <= curOrderDetailData.getCount()) {
								try {
									OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
									if (curOrderDetailData.getCount() > count) {// 原来数量大
										curOrderDetailData.minusCount(count);// 更改新点的数量
										giveOrderDetailData.setCount(count);
									} else {
										giveOrderDetailData.setCount(curOrderDetailData.getCount());
										listViewOrderInfo.getItems().remove(curOrderDetailData);// 删除数量为0的新点数据
									}
									// The gifted copy gets a discount of 1, a coupon equal to its
									// amount before privileges and coupon type 2.
									giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
									giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
									giveOrderDetailData.setCouponType(2);
									listViewOrderInfo.getItems().add(giveOrderDetailData);
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
								// Selecting the first row moves curOrderDetailData to it.
								listViewOrderInfo.getSelectionModel().select(0);// 重新选择第一个条目
							} else {
								CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
							}
						}
					});
		}
	}

	/**
	 * 折扣，点击出现折扣/优惠
	 */
	@FXML
	public void onDiscount() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
				return;
			}
			// Same permission check as gifting, but the fallback dialog returns the authorizing
			// staff account, which the discount dialog then receives.
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
					.contains("eat_product_discount")) {
				discount(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
									discount(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
											1);
								}
							}
						});
			}
		}
	}

	private void discount(StaffAccountData staffAccountData) {
		// Gifted items (coupon type 2) and product type 2 are refused before the dialog opens.
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
		} else if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();
			getController(ProductDiscountDialogController.class)
					.getStaffAccount(staffAccountData);
			getController(ProductDiscountDialogController.class)
					.setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {

						@Override
						public void setProductDiscount(String text) {
							// Input is a whole percentage up to 100, e.g. '85' becomes 0.85 (85 /
							// 100 at two decimals, rounded half up); parseInt throws
							// NumberFormatException on text that is not an integer.
							if (!text.isEmpty() && Integer.parseInt(text) <= 100) {

								BigDecimal discountOld = curOrderDetailData.getBaseDiscount();
								BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(text)
										.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
								curOrderDetailData.setBaseDiscount(discountTemp);
								// If the new discount makes the item's amount negative the old
								// discount is restored; otherwise saveDefaultPrice records it and
								// the list is rebuilt.
								if (curOrderDetailData.getAmountWithPrivilege()
										.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
									curOrderDetailData.setBaseDiscount(discountOld);
									CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！",
											1);
								} else {
									curOrderDetailData.saveDefaultPrice();
									refresh();
								}
							} else{
								CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！",
										1);
							}
						}
					});
		}
	}

	/**
	 * 优惠
	 */
	@FXML
	public void onPrivilege() {
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
				return;
			}
			if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
					.contains("eat_product_discount")) {
				privilege(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
									privilege(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
											1);
								}
							}
						});
			}
		}
	}

	/**
	 * Same checks as discount; the coupon entered here is an absolute amount rather than a
	 * percentage.
	 */
	private void privilege(StaffAccountData staffAccountData) {
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
		} else if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();
			getController(ProductCouponDialogController.class)
					.getStaffAccount(staffAccountData);
			getController(ProductCouponDialogController.class)
					.setProductCouponListener(new ProductCouponDialogController.productCouponListener() {

						@Override
						public void setProductCoupon(String text) {
							// The new coupon is kept only if the item's amount after privileges
							// stays at zero or above; otherwise the previous coupon comes back.
							BigDecimal discountOld = curOrderDetailData.getBaseCoupon();
							BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(text);
							curOrderDetailData.setBaseCoupon(discountTemp);
							if (curOrderDetailData.getAmountWithPrivilege()
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
								curOrderDetailData.setBaseCoupon(discountOld);
								CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！",
										1);
							} else {
								curOrderDetailData.saveDefaultPrice();
								refresh();
							}
						}
					});
		}
	}

	@FXML
	public void onPackage() {
		// 套餐
		if (curOrderDetailData != null) {
			// Rows that were already submitted are ignored here without a toast.
			if(curOrderDetailData.getOrderId() != 0l){
				return;
			}
			if (curOrderDetailData.getIsPackage() == ProductData.TRUE) {// 类型必须为套餐
				CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
				// Snapshot of the package's children so Cancel can put back the original choice.
				ArrayList<OrderDetailData> packageDatas = new ArrayList<OrderDetailData>();
				packageDatas.clear();
				for (OrderDetailData data : curOrderDetailData.getOrderDetailDatas()) {
					packageDatas.add(data);
				}
				getController(PackagePaneController.class)
						.setProductDetails(curOrderDetailData, false);
				getController(PackagePaneController.class)
						.setOrderPackageListener(new PackagePaneController.OrderPackageListener() {

							@Override
							public void onOrderPackageConfirm() {
								refresh();
							}

							@Override
							public void onOrderPackageCancel(int type) {
								// 取消时恢复原菜品状态

								if (curOrderDetailData != null) {
									curOrderDetailData.setOrderDetailDatas(packageDatas);
									// A cancel with type 1 also removes the package row itself.
									if (type == 1) {
										listViewOrderInfo.getItems().remove(curOrderDetailData);
									}
								}
								refresh();

							}

							@Override
							public void onOrderChooseProperty() {
								// The package dialog can ask for the property dialog, which works
								// on curOrderDetailData.
								onProperty();
							}
						});
			} else {
				CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
			}
		}
	}

	/**
	 * 临时商品直接输入金额后添加进listviewOrder
	 */
	@FXML
	public void onTemp() {
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		getController(TempProductController.class)
				.setTempProductConfirm(new TempProductController.TempProductListener() {

					@Override
					public void onConfirm(OrderDetailData curOrderDetailData) {
						// The parameter hides the field of the same name, so the temp item is
						// added without becoming current; the select call below then makes it
						// current through the selection listener.
						if(tbOrderedProduct.isSelected()){
							tbNewProduct.setSelected(true);
						}
						listViewOrderInfo.getItems().add(curOrderDetailData);
						listViewOrderInfo.getSelectionModel()
								.select(listViewOrderInfo.getItems().size() - 1);
					}

				});
	}

	/**
	 * 结账
	 */
	@FXML
	public void onCheckout() {
		// 获取订单
		if (cateSM.getStaffAccount().getPermissionList().contains("eat_checkout")) {// 当前操作员拥有此权限，直接进行操作
			// Operators with the checkout permission go straight on; others must be authorized
			// through the verification dialog.
			goCashier();
		} else {
			// 该员工没有相关权限，不能结账
			CateDialogHelper.getInstance().showToastDialog(
					cateApp.getResourceBundle().getString("dialog_not_check_out_permission"), 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								goCashier();
							} else {
								// 该员工没有相关权限，不能结账
								CateDialogHelper.getInstance().showToastDialog(
										cateApp.getResourceBundle().getString("dialog_not_check_out_permission"),
										1);
							}
						}
					});
		}
	}

	/**
	 * 提交
	 */
	@FXML
	public void onSubmit() {
		// Only new items are submitted; isExistExceptionPackageDetailGroup can stop the submit for
		// package groups.
		if (unSubmitOrderDetails.size() > 0) {

			if (cateApp.getRestaurantWorker().isExistExceptionPackageDetailGroup(FXCollections.observableArrayList(unSubmitOrderDetails))) {
				return;
			}
			// 获取桌台
			SubbranchTableData mainTable = null;
			// A single table is its own main table; for combined tables the parent is used when
			// present.
			if (curTableData.getCombineId() == 0 && curTableData.getCombineTableDataList().size() <= 1) {
				mainTable = curTableData;
			} else {// 合台先提交主台
				if (curTableData.getParentData() != null) {
					mainTable = curTableData.getParentData();
				} else {
					mainTable = curTableData;
				}
			}
			// 重新判断当前餐台是否已经结账，已经结账了则无法再次提交
			if (cateApp.getRestaurantWorker().isOrderHasCheckouted(mainTable.getOrderInfoData())) {
				cateApp.go2MainPane();
				CateDialogHelper.getInstance().showToastDialog("当前餐台已经结账了，不能提交！", 1);
				return;
			}
			// 订单提交参数
			ArrayList<OrderDetailData> submitOrderDetailDatas = new ArrayList<OrderDetailData>();
			submitOrderDetailDatas.clear();
			// combineOrderDetailList4Order turns the new items into the list to send; it is built
			// on the UI thread before the worker starts.
			submitOrderDetailDatas
					.addAll(cateApp.getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails));

			// Sending runs on a cached worker thread; the items move to the submitted list only in
			// submitSucceed, not here.
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {

				@Override
				public void run() {
					curOrderDetailData = null;
					cateApp.showMessageDialog("提交订单中...");
					ActionOrderDish actionOrderDish = new ActionOrderDish();
					// One order sends the current table with the items; several orders send every
					// table still in the map and set the combined flag; both use action 2102 and
					// the main printer IP from user config, empty by default.
					if (curOrderInfoDataList.size() == 1) {
						SubbranchTableData tableData = cateSM.getSubbranchTableMap()
								.get(curOrderInfoDataList.get(0).getTableId());
						// If the single table is gone from the map nothing is sent.
						if (tableData == null) {
							return;
						}
						actionOrderDish.setCombineTableOrder(false);
						actionOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
						actionOrderDish.setTableData(curTableData).setOrderDetailDataList(submitOrderDetailDatas);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2102)
										.setData(actionOrderDish));
					} else if (curOrderInfoDataList.size() > 1) {

						actionOrderDish.setCombineTableOrder(true);
						ArrayList<SubbranchTableData> tableDatas = new ArrayList<SubbranchTableData>();
						for (OrderInfoData data : curOrderInfoDataList) {
							SubbranchTableData tableData = cateSM.getSubbranchTableMap().get(data.getTableId());
							if (tableData != null) {
								tableDatas.add(tableData);
							}
						}
						actionOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
						actionOrderDish.setTableDatas(tableDatas);
						actionOrderDish.setOrderDetailDataList(submitOrderDetailDatas);
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
								.writeJsonData(new BrilezoSocketData().setAction(2102)
										.setData(actionOrderDish));
					}

				}
			});
		} else {
			CateDialogHelper.getInstance().showToastDialog("您当前没有点任何菜品，不能提交！", 1);
		}
	}

	/**
	 * 提交成功
	 */
	public void submitSucceed(ArrayList<OrderDetailData> submitOrderDetailDatas) {
		// Takes the submitted items: clears the cached unsubmitted items of each order, appends
		// the items and their children to the submitted list, empties the view and the new list,
		// then leaves or shows the 'ordered' tab; null does nothing.
		if (submitOrderDetailDatas == null) {
			return;
		}
		for (OrderInfoData orderInfoData : curOrderInfoDataList) {
			if(cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()) != null){
				cateSM.getOrderDetailDataHsahMap().get(orderInfoData.getId()).clear();
			}
		}
		for (OrderDetailData orderDetailData : submitOrderDetailDatas) {
			submintOrderDetails.add(orderDetailData);
			if (orderDetailData.getOrderDetailDatas() != null) {
				for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
					// Children get the same first-character marker as in afterCreateOrderDetail.
					data.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
					submintOrderDetails.add(data);
				}
			}
		}
		// The clear fires setBottom, and unSubmitOrderDetails is then emptied explicitly as well.
		listViewOrderInfo.getItems().clear();
		unSubmitOrderDetails.clear();
		// switch_submit_back (default false) decides between leaving the pane and staying on the
		// 'ordered' tab.
		if (CateXmlConfig.getUserConfig().getBoolean("switch_submit_back", false)) {
			this.go2back();
		}else{
			tbOrderedProduct.fire();
		}

	}

	/**
	 * 去收银（统一合台结账）
	 */
	private void goCashier() {
		// Checkout needs no pending new items and a non-empty main order; for combined tables the
		// orders of all tables under the main table become the checkout list, otherwise only this
		// table's order.
		if (unSubmitOrderDetails.size() > 0) {
			CateDialogHelper.getInstance().showToastDialog(
					cateApp.getResourceBundle().getString("tips_sumbit_order_detail_first"), 1);
		} else {
			if (curOrderInfoData.getOrderDetailDatas().size() > 0) {// 订单有数据可以结账
				if (curTableData.getCombineId() != 0 || curTableData.getCombineTableDataList().size() > 1) {// 合台
					// 设置待结账订单集合
					cateSM.getCurOrderInfoDatas().clear();
					SubbranchTableData mainTable = null;
					if (curTableData.getParentData() != null) {
						mainTable = curTableData.getParentData();
					} else {
						mainTable = curTableData;
					}
					for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
						cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
					}
					cateSM.setNeedRefreshCheckout(true);

					// Checkout opens only if existPickProduct finds none in the checkout list; the
					// focus timer is stopped just before leaving.
					if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {

						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
						timerCancel();
					} else {
						CateDialogHelper.getInstance().showToastDialog(
								cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
					}

				} else {

					// 设置待结账订单
					cateSM.getCurOrderInfoDatas().clear();
					cateSM.getCurOrderInfoDatas().add(curTableData.getOrderInfoData());
					cateSM.setNeedRefreshCheckout(true);

					if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {

						cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
						timerCancel();
					} else {
						CateDialogHelper.getInstance().showToastDialog(
								cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
					}
				}
			} else {
				CateDialogHelper.getInstance().showToastDialog(
						cateApp.getResourceBundle().getString("tips_empty_order_detail"), 1);
			}
		}
	}

	/**
	 * 备注
	 */
	@FXML
	public void onRemark() {
		if (curOrderDetailData == null) {
			return;
		}
		if(curOrderDetailData.getOrderId() != 0l){
			CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
			return;
		}
		// The entered text replaces the current item's remark as typed and the list is rebuilt.
		CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {

			@Override
			public void accept(String t) {
				curOrderDetailData.setRemark(t);
				refresh();
			}
		});
	}

	/**
	 * 不打印详单
	 */
	@FXML
	public void onNotPrintDetail() {
		// Works on the new view: rows with status 3 are skipped and only rows still flagged by
		// isPrintSplitOrder are offered; the chosen rows have the flag turned off.
		if(tbOrderedProduct.isSelected()){
			tbNewProduct.setSelected(true);
		}
		ready4SelectList.clear();
		for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
			if (detailData.getStatus() == 3) {
				continue;
			}
			if (detailData.isPrintSplitOrder() == true) {
				ready4SelectList.add(detailData);
			}
		}
		if (ready4SelectList.size() > 0) {
			CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
			getController(OrderDetailChooseController.class)
					.setDataList(ready4SelectList);
			getController(OrderDetailChooseController.class)
					.setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {

						@Override
						public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
							for (OrderDetailData orderDetailData : dataList) {
								orderDetailData.setPrintSplitOrder(false);
							}
							listViewOrderInfo.refresh();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
		}
	}

	/**
	 * 催单
	 */
	@FXML
	public void onCallUp() {
		// Offers the same rows as onNotPrintDetail; handUpDish receives a copy of the whole list
		// plus the chosen rows.
		if(tbOrderedProduct.isSelected()){
			tbNewProduct.setSelected(true);
		}
		ready4SelectList.clear();
		for (OrderDetailData detailData : listViewOrderInfo.getItems()) {
			if (detailData.getStatus() == 3) {
				continue;
			}
			if (detailData.isPrintSplitOrder() == true) {
				ready4SelectList.add(detailData);
			}
		}
		if (ready4SelectList.size() > 0) {
			CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
			getController(OrderDetailChooseController.class)
					.setDataList(ready4SelectList);
			getController(OrderDetailChooseController.class)
					.setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {

						@Override
						public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
							cateApp.getRestaurantWorker().handUpDish(new ArrayList<OrderDetailData>(listViewOrderInfo.getItems()), dataList);
							listViewOrderInfo.refresh();
						}
					});
		} else {
			CateDialogHelper.getInstance().showToastDialog("购物车中没有可以操作的菜品!", 1);
		}
	}

	private void setMainButton() {
		// Removing the style class before adding it keeps it present at most once however often
		// this runs.
		btnCategoryLast.getStyleClass().removeAll("button-pages-unable");
		btnCategoryNext.getStyleClass().removeAll("button-pages-unable");
		btnCategoryNext.setDisable(false);
		btnCategoryLast.setDisable(false);
		// With 15 categories: at position 0 the next arrow is on (12 < 15), at position 12 it is
		// off (24 >= 15); the previous arrow is off whenever position is below 12.
		if (position + 2 * CATEGORY_SIZE_MAX >= productCategoryDatas.size()) {// 下一页不可用
			btnCategoryNext.getStyleClass().add("button-pages-unable");
			btnCategoryNext.setDisable(true);
		}
		if (position - 2 * CATEGORY_SIZE_MAX < 0) {// 上一页不可用
			btnCategoryLast.getStyleClass().add("button-pages-unable");
			btnCategoryLast.setDisable(true);
		}
	}

	/**
	 * 分类上一页
	 */
	@FXML
	public void onCategoryLast() {
		// Clamps to the first page when less than a full page lies before position.
		if (position - 2 * CATEGORY_SIZE_MAX < 0) {
			position = 0;
			initCategory();
		} else {
			position -= 2 * CATEGORY_SIZE_MAX;
			initCategory();
		}
		setMainButton();
	}

	/**
	 * 分类下一页
	 */
	@FXML
	public void onCategoryNext() {
		// No upper bound check here; the next arrow is disabled on the last page by setMainButton.
		position += 2 * CATEGORY_SIZE_MAX;
		initCategory();
		setMainButton();
	}

	private void setDetailsButton() {
		btnDetailsLeft.getStyleClass().removeAll("button-pages-unable");
		btnDetailsRight.getStyleClass().removeAll("button-pages-unable");
		btnDetailsLeft.setDisable(false);
		btnDetailsRight.setDisable(false);
		// Same rule with a step of 6: with 8 sub-categories, flag 0 enables the right arrow and
		// flag 6 disables it.
		if (flag + CATEGORY_SIZE_MAX >= detaislCategroys.size()) {// 下一页不可用
			btnDetailsRight.getStyleClass().add("button-pages-unable");
			btnDetailsRight.setDisable(true);
		}
		if (flag - CATEGORY_SIZE_MAX < 0) {// 上一页不可用
			btnDetailsLeft.getStyleClass().add("button-pages-unable");
			btnDetailsLeft.setDisable(true);
		}
	}

	/**
	 * 子类分类上一页
	 */
	@FXML
	public void onDetailsLsft() {
		// Clamps to the first row when fewer than six sub-categories lie before flag.
		if (flag - CATEGORY_SIZE_MAX < 0) {
			flag = 0;
			initDeatilsCategory();
		} else {
			flag -= CATEGORY_SIZE_MAX;
			initDeatilsCategory();
		}
		setDetailsButton();
	}

	/**
	 * 子类分类下一页
	 */
	@FXML
	public void onDetailsRight() {
		flag += CATEGORY_SIZE_MAX;
		initDeatilsCategory();
		setDetailsButton();
	}

	private void setProductButton() {
		btnProductLast.getStyleClass().removeAll("button-pages-unable");
		btnProductNext.getStyleClass().removeAll("button-pages-unable");
		btnProductLast.setDisable(false);
		btnProductNext.setDisable(false);
		// With 60 products the pages start at 0, 25 and 50; next is off at 50 (75 >= 60) and
		// previous is off at 0.
		if (index - PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < 0) {// 上一页不可用
			btnProductLast.getStyleClass().add("button-pages-unable");
			btnProductLast.setDisable(true);
		}
		if (index + PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX >= productDatas.size()) {// 下一页不可用
			btnProductNext.getStyleClass().add("button-pages-unable");
			btnProductNext.setDisable(true);
		}
	}

	/**
	 * 菜品上一页
	 */
	@FXML
	public void onProductLast() {
		// The grid is redrawn in search mode whenever the box holds text, so paging works on
		// search results too.
		if (index - PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX < 0) {
			index = 0;
			initData(!textFieldSearch.getText().isEmpty());
		} else {
			index -= PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
			initData(!textFieldSearch.getText().isEmpty());
		}
		setProductButton();
	}

	/**
	 * 菜品下一页
	 */
	@FXML
	public void onProductNext() {
		// No upper bound check here; setProductButton disables the next arrow on the last page.
		index += PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX;
		initData(!textFieldSearch.getText().isEmpty());
		setProductButton();
	}

	/**
	 * 扫码查找
	 */
	@FXML
	public void onScanFind() {
		CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
		getController(ScanCodeFindProductController.class)
				.setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {

					@Override
					public void onScanSucceedListener(ProductData productData) {
						// Types 2, 4 and 8 use the same input dialogs as a grid click; any other
						// type goes through the scan result dialog, which returns the item through
						// its add listener.
						if (productData.getType() == 2) {
							CateDialogHelper.getInstance()
									.loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
							getController(InputProductTimePriceController.class)
									.setProduct(productData, "eatIn");
							getController(InputProductTimePriceController.class)
							.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

								@Override
								public void onConfirm(OrderDetailData orderDetailData) {
									afterCreateOrderDetail(orderDetailData, productData);
								}
							});
						} else if (productData.getType() == 4) {// 计重商品
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
							getController(InputWeighInfoController.class)
									.setProduct(productData, "eatIn");
							getController(InputWeighInfoController.class)
									.setConfirmListener(new InputWeighInfoController.ConfirmListener() {

										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData, productData);
										}
									});
						} else if (productData.getType() == 8) {// 计重预估
							CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
									.show();
							getController(InputWeighPreController.class)
									.setProduct(productData, "eatIn");
							getController(InputWeighPreController.class)
									.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData, productData);
										}
									});
						} else {
							CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
							getController(ScanBarCodeFoundTheOrderController.class)
									.getProductData(productData, "eatIn");
							getController(ScanBarCodeFoundTheOrderController.class)
									.setAddShoppingCartLintener(new ScanBarCodeFoundTheOrderController.AddShoppingCartLintener() {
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
	 * 改价
	 */
	@FXML
	public void onChangePrice() {
		// Besides the usual checks, gifted items cannot be repriced; without the permission
		// another staff member must authorize.
		if (curOrderDetailData != null) {
			if(curOrderDetailData.getOrderId() != 0l){
				CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
				return;
			}
			if(isPackageDetial(curOrderDetailData)){
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
				return;
			}
			if (curOrderDetailData.getCouponType() == 2) {
				CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
			} else if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList()
					.contains("eat_product_discount")) {
				changePrice(CateSerializableManager.getInstance().getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
						.show();
				getController(PermissionVerificationByCheckoutController.class)
						.setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

							@Override
							public void onConfirm(StaffAccountData staffAccountData) {
								if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
									changePrice(staffAccountData);
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！",
											1);
								}
							}
						});
			}
		}
	}

	private void changePrice(StaffAccountData staffAccountData) {
		CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
		// The dialog receives the authorizing account and the current base price.
		getController(ProductChangePriceDialogController.class)
				.setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
		getController(ProductChangePriceDialogController.class)
				.setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {

					@Override
					public void setProductNewPrice(String text) {
						// A new price resets the discount to 1 and the coupon to zero before
						// setting the base price, so earlier discounts and coupons do not apply to
						// it.
						BigDecimal newPrice = BrilezoUtilsBigDecimal.getBigDecimal(text);
						curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
						curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
						curOrderDetailData.setBasePrice(newPrice);
						refresh();
					}
				});
	}

	// 计时器：搜索框失去焦点时重新获取焦点
	class MyTask extends TimerTask {
		/**
		 * Runs on the timer thread every 500 ms; when the search box has lost focus it passes
		 * requestFocus to runAndWait.
		 */
		@Override
		public void run() {
			if (!textFieldSearch.isFocused()) {
				cateApp.getRestaurantWorker().runAndWait(new Runnable() {
					@Override
					public void run() {
						textFieldSearch.requestFocus();
					}
				});
			}
		}

	}

	/**
	 * 取消计时器
	 */
	private void timerCancel() {
		// Safe to call before any timer exists; the cancelled timer is replaced on the next
		// onStartRepeat.
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * 判断是否是套餐里的商品
	 */
	public boolean isPackageDetial(OrderDetailData orderDetailData){
		
		// A non-zero packageId marks a child row inside a package; top-level rows, packages
		// included, have packageId 0.
		if(orderDetailData.getPackageId() != 0){
			return true;
		}
		return false;
	}
}
