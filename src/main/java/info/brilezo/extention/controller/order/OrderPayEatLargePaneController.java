/*
 * Runs a dine-in ordering screen made of paged top-level category buttons, an optional strip of
 * child categories, a 25-cell product grid, and a list of order lines with a totals label. A
 * product click, the Enter key, a scan or an exact-code search builds an OrderDetailData, through
 * a dialog for product types 2, 4 and 8, and afterCreateOrderDetail appends it to
 * listViewOrderInfo. Every change to that list runs setBottom, which recounts totals, mirrors the
 * list into unSubmitOrderDetails while tbNewProduct is selected, and pushes submitted plus
 * unsubmitted lines to dualPanelOrder. Line actions work on curOrderDetailData, the selected line,
 * and refuse lines that already carry an order id.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.ChooseTableController;
import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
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

public class OrderPayEatLargePaneController extends BrilezoController {

	/**
	 * Pane path that identifies this screen.
	 */
	public static String PANE_NAME = "order/order_pay_eat_large_pane";

	/**
	 * Columns per category row. The top-level grid uses two rows, so one page holds 2 * 6 = 12
	 * categories and position moves in steps of 12. The child strip uses a single row, so flag
	 * moves in steps of 6.
	 */
	private static int CATEGORY_SIZE_MAX = 6;

	/**
	 * Side length of the product grid. A page shows 5 * 5 = 25 products, and index moves in steps
	 * of 25.
	 */
	private static int PRODUCT_SIZE_MAX = 5;

	// app data
	private CateAppManager	cateApp;

	/**
	 * Two-row grid of top-level category buttons, cleared and refilled by every initCategory call.
	 */
	@FXML
	private GridPane		gpCategory;
	/**
	 * The eatIn top-level categories, reloaded and sorted on each initCategory call. position,
	 * declared below, is the list offset of the first button on the current page and is always 0
	 * or a multiple of 12.
	 */
	private ArrayList<ProductCategoryData>	productCategoryDatas;
	/**
	 * Holds the top-level buttons. Its listener in onControl turns a selection into either a
	 * selectId or a child-category strip, and it puts back the old selection whenever the selected
	 * button is clicked off.
	 */
	private ToggleGroup						categoryGroup;

	// categoryGroup 分页
	private int				position = 0;
	@FXML
	private Button			btnCategoryLast;
	@FXML
	private Button			btnCategoryNext;

	// category—details
	// 一级分类的名字和id
	@FXML
	private GridPane						gpCategoryDetails;
	/**
	 * Ids of the children of the selected top-level category, taken from its getChildren(). The
	 * field is null until a category with children is chosen, and initDetailsDatas leaves the
	 * strip untouched while it is null.
	 */
	private ArrayList<Long>					productCategoryDetailsDatas;
	// 二级目录分类
	private ArrayList<ProductCategoryData>	detaislCategroys;
	/**
	 * Holds the child-category buttons. Selecting one sets selectId to that child and reloads the
	 * product grid from page 0. flag, declared below, is the offset of the first child shown and
	 * is always 0 or a multiple of 6.
	 */
	private ToggleGroup						categoryDetailsGroup;

	// 二级目录分页
	private int				flag = 0;
	@FXML
	private Button			btnDetailsLeft;
	@FXML
	private Button			btnDetailsRight;
	/**
	 * Parent of gridPaneCategoryDetails. onCreate removes that row, and the category listener
	 * re-inserts it at child index 1 only when the chosen category has children.
	 */
	@FXML
	private VBox			vboxRoot;
	@FXML
	private GridPane		gridPaneCategoryDetails;

	// product flow cnotent
	private long					selectId;
	/**
	 * Slice of productDatas for the current page, holding at most 25 products, which is handed to
	 * productFlowManager. selectId, declared above, is the category whose products are listed; 0
	 * means no category has been chosen yet.
	 */
	private ArrayList<ProductData>	flowCellList;
	/**
	 * Builds one product_large_label_flow_cell per item of flowCellList inside flowContent. The
	 * click handler set in onCreate orders the clicked product.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	@FXML
	private FlowPane				flowContent;

	// products（商品）的分页
	private int						index = 0;
	/**
	 * index, declared above, is the offset of the first product on the page. It is always 0 or a
	 * multiple of 25 and is reset to 0 whenever the category or the search text changes.
	 */
	@FXML
	private Button					btnProductLast;
	@FXML
	private Button					btnProductNext;

	// 根据id拿到 分类下面的所有商品
	private ArrayList<ProductData>	productDatas;

	// order detail
	@FXML
	private ListView<OrderDetailData>	listViewOrderInfo;
	@FXML
	private Label							labelOrderDetail;
	@FXML
	private Label							tableName;
	@FXML
	private Label							productName;
	/**
	 * The selected order line that every line action works on. The selection listener sets it;
	 * setEnterData clears it, and so does setBottom once no unsubmitted lines remain.
	 */
	private OrderDetailData					curOrderDetailData = null;
	/**
	 * The label's starting text, used as a String.format pattern. It receives the count of
	 * top-level lines, the privilege total and the amount after privilege, with both amounts shown
	 * to two decimals.
	 */
	private String							orderBottomFormat;
	// override data
    private SubbranchTableData curTableData;
    /**
     * The open order for the current table, or null when the table has none yet. initCurrOrder
     * loads it. curTableData above is the table being ordered for.
     */
    private OrderInfoData curOrderInfoData;



    /**
     * Buttons of the current category page in grid order, so element k is the k-th button drawn.
     * The list is rebuilt by every initCategory call.
     */
    private ArrayList<ToggleButton> mainTBs;
    /**
     * The last selected top-level category. When a page is rebuilt it is matched by reference so
     * that its button is selected again.
     */
    private ProductCategoryData curMainCategory;
    
	/**
	 * Child buttons of the current strip page in drawing order. curDetailsCategory below is the
	 * last selected child, matched by reference in initDeatilsCategory and set to null whenever a
	 * new parent is chosen.
	 */
	private ArrayList<ToggleButton>    detailsTBs;
    private ProductCategoryData curDetailsCategory;

    // 右上角的搜索
    @FXML
    private TextField textFieldSearch;
    /**
     * Shared store that supplies categories, products, the current order and table, staff
     * permissions, and the map of saved unsubmitted lines keyed by order id.
     */
    private CateSerializableManager cateSM;
    //是否点餐后立即搜索
    @FXML
    private CheckBox checkBoxSearchOrder;
    //搜索后是否立即清身
    @FXML
    private CheckBox checkBoxSearchClear;
    
    //轮询focused
    private Timer timer;
    
    //orderInfoDatas
    private ArrayList<OrderInfoData> orderInfoDatas;
    
    //自动弹出商品属性
    private boolean isAutoProperty = false;
    /**
     * Shows the submitted lines, meaning those with an order id other than 0. tbNewProduct below
     * shows the unsubmitted lines with order id 0. Both sit in orderGroup, whose listener swaps
     * the list contents.
     */
    @FXML
    private ToggleButton tbOrderedProduct;
    @FXML
    private ToggleButton tbNewProduct;
    //新加一个ToggleGroup;
    private ToggleGroup orderGroup;
    //这次堂食的所有提交菜品
    private ArrayList<OrderDetailData> submintOrderDetails;
    //这次堂食的所有未提交菜品
    private ArrayList<OrderDetailData> unSubmitOrderDetails;
    //切换列表内容时不更新未提交菜品
    private boolean isChange = false;
    
	/**
	 * Builds the collections and toggle groups, removes the child-category row until it is needed,
	 * captures the label pattern, draws the first category page and creates the product grid. The
	 * click handler below orders a product only when its status is 1 and productOfferTime accepts
	 * it. Types 2, 4 and 8 go through their input dialog and reach afterCreateOrderDetail from its
	 * confirm callback. Any other type is built at once by createOrderDetailDataByProduct with a
	 * last argument of 1.
	 */
	@Override
	protected void onCreate() {
		//orderGroup
		orderGroup = new ToggleGroup();
		// Both view toggles join one group, so selecting one deselects the other.
		tbOrderedProduct.setToggleGroup(orderGroup);
		tbNewProduct.setToggleGroup(orderGroup);
		//新建初始ArrayList
		submintOrderDetails = new ArrayList<>();
		unSubmitOrderDetails = new ArrayList<>();
		//新建orderInfoDatas
		orderInfoDatas = new ArrayList<>();
		cateSM = CateSerializableManager.getInstance();
		productCategoryDatas = new ArrayList<ProductCategoryData>();
		//移除详情（二分类）.
		vboxRoot.getChildren().remove(gridPaneCategoryDetails);
        mainTBs = new ArrayList<>();
        detailsTBs = new ArrayList<>();
		// app
		cateApp = CateAppManager.getInstance();
		//分类
		categoryGroup = new ToggleGroup();
		categoryDetailsGroup = new ToggleGroup();
		detaislCategroys = new ArrayList<ProductCategoryData>();
		// productFlowManager
		flowCellList = new ArrayList<ProductData>();
		productDatas = new ArrayList<ProductData>();
		// orderlabel
		orderBottomFormat = labelOrderDetail.getText().trim();
		// init Category
		initCategory();
		// productFlowManager
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent, "flowcell/product_large_label_flow_cell", new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Each cell node carries its ProductLargeLabelCellController as user data, which
				// is how a click is mapped back to the ProductData the cell shows.
				ProductLargeLabelCellController controller = (ProductLargeLabelCellController) ((Node)event.getSource()).getUserData();
				ProductData productData = controller.getItem();
				if (productData.getStatus() == 1
                        && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
	                    if (productData.getType() == 2) {
	                        //打开输入时价商品对话框
	                        CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
	                        //传出时价商品
	                        BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
	                        BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
	                            @Override
	                            public void onConfirm(OrderDetailData orderDetailData) {
	                                //点完时价商品之后的回调
	                                afterCreateOrderDetail(orderDetailData, productData);
	                            }
	                            
	                        });
	                        //点称重商品，需要后台传进OrderType--
	                    }else if(productData.getType() == 4) {
	                        CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
	                        BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
	                        BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
	                            
	                            @Override
	                            public void onConfirm(OrderDetailData orderDetailData) {
	                                afterCreateOrderDetail(orderDetailData, productData);
	                            }
	                        });
	                        //称重预选商品
	                    } else if(productData.getType() == 8){
	                        CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
	                        BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
	                        BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                
                                @Override
                                public void onConfirm(OrderDetailData orderDetailData) {
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            });
	                    }else {
	                        // Plain products skip any dialog, and the new line goes straight to
	                        // afterCreateOrderDetail.
	                        afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
	                    }
				}
				
			}
		});
	}
	
	/**
	 * 输入完买了哪些商品返回的时候
	 * @param orderDetailData
	 * @param productData 
	 */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        // Every ordering path calls this method with a freshly built line. Clearing the search
        // box, when that option is checked, fires the text listener, which reloads the category's
        // products in place of search results.
        if(checkBoxSearchClear.isSelected()) {
            textFieldSearch.clear();
        }
        //当前选择的是"已提交的菜品"
        if(tbOrderedProduct.isSelected()) {
            // Selecting tbNewProduct first makes orderGroup's listener replace the list with the
            // unsubmitted lines. The new line is then added next to those lines and not into the
            // submitted view.
            tbNewProduct.setSelected(true);
        }
        // Each add fires the list listener, so setBottom runs once per added row and
        // unSubmitOrderDetails picks up the new line while tbNewProduct is selected.
        listViewOrderInfo.getItems().add(orderDetailData);
        if(orderDetailData.getDetailDatas() != null && orderDetailData.getDetailDatas().size() > 0) {
            listViewOrderInfo.getItems().addAll(orderDetailData.getDetailDatas());
        }
        // Package children are appended right after the package line and tagged with the first
        // character of the package's name for display.
        if(orderDetailData.getIsPackage() == CateTableData.TRUE) {
            for(OrderDetailData detail : orderDetailData.getOrderDetailDatas()) {
                detail.setPackageFirstName(orderDetailData.getProductName().substring(0, 1));
                listViewOrderInfo.getItems().add(detail);
            }
        }
        // Walks back from the end to the last top-level line (package id 0), skipping package
        // children, and selects it. The selection listener then makes it curOrderDetailData, which
        // onPackage, onMethod and onProperty below act on. Example: rows [A, P, p1, p2] start at
        // p2, skip p2 and p1, and select P at index 1.
        for (int i = (listViewOrderInfo.getItems().size()); i > 0; i--) {
            if( listViewOrderInfo.getItems().get(i-1).getPackageId() == 0) {
                listViewOrderInfo.getSelectionModel().select(i-1);
                break;
            }
        }
        // A package always opens the package dialog. Any other product opens the method dialog if
        // switch_perporty_method_auto_show is on, or otherwise the property dialog if
        // switch_perporty_auto_show is on. In that last case isAutoProperty is set so that a
        // product without properties shows no toast.
        if(productData.getIsPackage() == ProductData.TRUE) {
            onPackage();
        }else {
            if(CateXmlConfig.getUserConfig().getBoolean("switch_perporty_method_auto_show", false)) {
                onMethod();
            }else {
                if(CateXmlConfig.getUserConfig().getBoolean("switch_perporty_auto_show", false)) {
                    //点完就进属性
                    isAutoProperty = true;
                    onProperty();
                }
            }
            
        }
    }
	/**
     * 初始化一级分类
     */
	private void initCategory() {
	    // Rebuilds the current top-level page from scratch. It reloads and sorts the eatIn
	    // categories, then places up to 12 buttons starting at position. The column is (i -
	    // position) % 6 and the row is 0 or 1; for example, position 12 and i 19 give offset 7,
	    // which lands in column 1 of row 1.
	    mainTBs.clear();
		gpCategory.getChildren().clear();
		productCategoryDatas.clear();
		for (ProductCategoryData data : cateSM.getCategoryDataArrayList("eatIn")) {
			productCategoryDatas.add(data);
		}

		Collections.sort(productCategoryDatas);

		// Draws a full page when more than 12 categories lie at or after position; otherwise the
		// loop stops at the end of the list. With 14 categories, position 0 takes this branch and
		// draws 0 to 11, while position 12 takes the else branch and draws 12 and 13.
		if (position + 2 * CATEGORY_SIZE_MAX < productCategoryDatas.size()) {
			for (int i = position; i < (position + 2 * CATEGORY_SIZE_MAX); i++) {
				ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				 // Names longer than six characters get a line break at their midpoint; for
				 // example, an eight-character name splits after its fourth character.
				 button.setText((name.length() > 6) ?
	                        name.insert(name.length() / 2, "\n").toString() : name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));

                mainTBs.add(button);
                
				gpCategory.add(button,
					(i - position) % CATEGORY_SIZE_MAX,
					(i - position) >= CATEGORY_SIZE_MAX ? 1 : 0);
				// The remembered category is reselected by reference when it is on this page. Its
				// button index is its list index modulo 12, which equals i - position because
				// position is a multiple of 12. With no remembered category, button 0 is fired;
				// once onControl's listener is attached, that selection sets curMainCategory, and
				// later iterations compare against it.
				if (this.curMainCategory != null) {
                    if (this.curMainCategory == productCategoryDatas.get(i)) {
                        mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2*CATEGORY_SIZE_MAX)).fire();
                    }
                } else {
                    mainTBs.get(0).fire();
                }
			}
		} else {
			for (int i = position; i < productCategoryDatas.size(); i++) {
				ToggleButton button = new ToggleButton();
				StringBuffer name = new StringBuffer(productCategoryDatas.get(i).getName());
				 button.setText((name.length() > 6) ?
	                        name.insert(name.length() / 2, "\n").toString() : name.toString());
				button.setToggleGroup(categoryGroup);
				button.setUserData(productCategoryDatas.get(i));
				mainTBs.add(button);
				gpCategory.add(button,
					(i - position) % CATEGORY_SIZE_MAX,
					(i - position) >= CATEGORY_SIZE_MAX ? 1 : 0);
                if (this.curMainCategory != null) {
                    if (this.curMainCategory == productCategoryDatas.get(i)) {
                        mainTBs.get(productCategoryDatas.indexOf(curMainCategory) % (2*CATEGORY_SIZE_MAX)).fire();
                    }
                } else {
                    mainTBs.get(0).fire();
                }
			}
		}
		// Updates the paging buttons for the current position. The paging handlers call it again
		// after returning here.
		setMainButton();

	}

	/**
	 * 初始化二级分类的标题、、、
	 */
    private void initDetailsDatas() {
		// Resolves each child id to its eatIn category, drops ids that have no category, sorts the
		// rest and draws the strip. A null id list leaves detaislCategroys empty and keeps the
		// buttons already drawn.
		detaislCategroys.clear();
		if (productCategoryDetailsDatas != null) {
			for (Long id : productCategoryDetailsDatas) {
				ProductCategoryData categoryData = CateSerializableManager.getInstance().getCategoryData(id, "eatIn");
				if (categoryData != null) {
					detaislCategroys.add(categoryData);
				}
			}
			Collections.sort(detaislCategroys);
			initDeatilsCategory();
		}

	}

	/**
	 * 实现二级分类列表的列表、、、
	 */
	private void initDeatilsCategory() {
		// Draws up to six child buttons starting at flag in one row, using the same line-break
		// rule as the top-level buttons. The remembered child is reselected by reference; i % 6
		// equals its button index because flag moves in steps of 6. With no remembered child,
		// button 0 is fired, and the group listener then sets curDetailsCategory.
		gpCategoryDetails.getChildren().clear();
        detailsTBs.clear();
		if (flag + CATEGORY_SIZE_MAX < detaislCategroys.size()) {
			for (int i = flag; i < (flag + CATEGORY_SIZE_MAX); i++) {
				ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				 button2.setText((name.length() > 6) ?
	                        name.insert(name.length() / 2, "\n").toString() : name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				// The extra style class marks child buttons apart from top-level ones in the
				// stylesheet.
				button2.getStyleClass().add("toggle-button-details");
                gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);
                detailsTBs.add(button2);
                if (curDetailsCategory != null) {
                    if (curDetailsCategory == detaislCategroys.get(i)) {
                        detailsTBs.get(i % (CATEGORY_SIZE_MAX)).fire();
                    }
                } else {
                	detailsTBs.get(0).fire();
                }
			}
		} else {
			for (int i = flag; i < detaislCategroys.size(); i++) {
				ToggleButton button2 = new ToggleButton();
				StringBuffer name = new StringBuffer(detaislCategroys.get(i).getName());
				button2.setText((name.length() > 6) ?
                        name.insert(name.length() / 2, "\n").toString() : name.toString());
				button2.setToggleGroup(categoryDetailsGroup);
				button2.setUserData(detaislCategroys.get(i));
				button2.getStyleClass().add("toggle-button-details");
                gpCategoryDetails.add(button2, (i - flag) % CATEGORY_SIZE_MAX, 0);
                detailsTBs.add(button2);
                if (curDetailsCategory != null) {
                    if (curDetailsCategory == detaislCategroys.get(i)) {
                        detailsTBs.get(i % (CATEGORY_SIZE_MAX)).fire();
                    }
                } else {
                    detailsTBs.get(0).fire();
                }
			}
		}
		setDetailsButton();
	}

	/**
	 * 实现商品列表
	 * @param isSearch  是否搜索
	 */
	private void initData(boolean isSearch) {
		// Rebuilds productDatas and its page slice flowCellList. With isSearch and non-empty text,
		// it lists every product whose code, pyCode or name contains the trimmed text. Otherwise
		// it lists the products of selectId. Status 3 products are left out in both branches, and
		// a product that appears twice is kept once.
		flowCellList.clear();
		productDatas.clear();
        if (isSearch && !textFieldSearch.getText().isEmpty()) {
            ArrayList<ProductData> datas = new ArrayList<>();
            for(ProductData productData : cateSM.getProductDataHashMap().values()) {
                //这里的填入code是代码，paCode是拼音
                if ((productData.getCode().contains(textFieldSearch.getText().trim()) ||
                        productData.getPyCode().contains(textFieldSearch.getText().trim())) ||
                        productData.getName().contains(textFieldSearch.getText().trim()) ) {
                    if (productData.getStatus() != 3 &&
                            !flowCellList.contains(productData)) {
                        datas.add(productData);
                    }
                }
            }
            if (datas != null) {
                Collections.sort(datas);
                for(ProductData productData2 : datas) {
                    // Each hit is looked up again by id through findProductData, and only the
                    // record returned there is listed. A hit with no record is therefore dropped,
                    // and its status 3 check is repeated on the fresh record.
                    ProductData tempProduct = CateSerializableManager.getInstance().findProductData(productData2.getId());
                    if (tempProduct != null && tempProduct.getStatus() != 3 && !productDatas.contains(tempProduct)) {
                        productDatas.add(tempProduct);
                    }
                }
                // Takes one page of at most 25 products starting at index. Example: 30 matches
                // with index 25 fail 50 < 30, fall to the else branch and show items 25 to 29.
                if (index + (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX) < productDatas.size()) {
                    for (int i = index; i < index + (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX); i++ ) {
                        flowCellList.add(productDatas.get(i));
                    }
                }else {
                    for (int i = index; i < productDatas.size() ; i++) {
                        flowCellList.add(productDatas.get(i));
                    }
                }
                Collections.sort(flowCellList);
                productFlowManager.setDatas(flowCellList);
            }
        }else if (selectId != 0) {
			// Category branch. The list for selectId is sorted before filtering, so productDatas
			// keeps the sorted order and is paged in the same 25-item slices as search results.
			ArrayList<ProductData> datas = CateSerializableManager.getInstance().findProductList(selectId, "eatIn");
			if (datas != null) {
				Collections.sort(datas);
				for (ProductData productData : datas) {
					if (productData.getStatus() != 3 && !productDatas.contains(productData)) {
						productDatas.add(productData);
					}
				}

				if (index + (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX) < productDatas.size()) {
					for (int i = index; i < index + (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX); i++) {
						flowCellList.add(productDatas.get(i));
					}
				}
				else {
					for (int i = index; i < productDatas.size(); i++) {
						flowCellList.add(productDatas.get(i));
					}
				}
			}
			Collections.sort(flowCellList);
			productFlowManager.setDatas(flowCellList);
		}

		// Refreshes the product paging buttons against the new productDatas size and the current
		// index.
		setProductButton();
	}
	/**
	 * Loads the current order and table from the shared store. The table label is overwritten only
	 * when an order exists; with no order, the label keeps its previous text.
	 */
	protected void initCurrOrder() {
        this.curOrderInfoData = cateSM.getCurrOrderInfoData();
        this.curTableData = cateSM.getCurrSubbranchTableData();
        if (this.curOrderInfoData != null) {
            tableName.setText(this.curOrderInfoData.getTableName());

        }
    }
	/**
	 * Runs each time the screen is shown again. It sets the store's order type to 2, reloads the
	 * order, redraws the categories, refreshes any of the three dialogs still showing, pushes the
	 * current lines to dualPanelOrder, restarts the focus timer and clears the search.
	 */
	@Override
	protected void onStartRepeat() {
		cateSM.setOrderType(2);
        initCurrOrder();
        initCategory();
        // Each dialog is refreshed only when its controller exists and its dialog is showing, so
        // closed dialogs are left alone.
        if(BrilezoController.getController(PropertyMethodPaneNewController.class) != null
                && BrilezoController.getController(PropertyMethodPaneNewController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(PropertyMethodPaneNewController.class).refresh();
        }
        
        if(BrilezoController.getController(ProductMoreMethodController.class) != null
                && BrilezoController.getController(ProductMoreMethodController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(ProductMoreMethodController.class).initMothed();
        }
        if(BrilezoController.getController(PackagePaneController.class) != null
                && BrilezoController.getController(PackagePaneController.class).getBrilezoDialog().isShowing()) {
       
            BrilezoController.getController(PackagePaneController.class).refresh();
        }
        orderInfoDatas.clear();
        orderInfoDatas.add(curOrderInfoData);
        // Submitted lines go first, then unsubmitted ones, in the same order used by setBottom and
        // setEnterData. The people count falls back to 0 when there is no order.
        ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
        dualPaneOrderDetails.addAll(submintOrderDetails);
        dualPaneOrderDetails.addAll(unSubmitOrderDetails);
        cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, tableName.getText().trim(),
                curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(), dualPaneOrderDetails);

        // The previous timer is cancelled before a new one is made, so returning to the screen
        // again leaves this field with one running focus task. The task first runs after 500 ms
        // and then repeats every 500 ms.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new MyTask(), 500, 500);
        //回来要清身
        textFieldSearch.clear();
        //回来要初始化一级分类，，
        initCategory();
    }

	/**
	 * // 开台，改变桌台
	 * @param tableData
	 */
	public void setEnterData(SubbranchTableData tableData) {
	    //将上一桌获取的curOrderDetailData清空
	    curOrderDetailData = null;
	    // Switches the screen to a table. It resets the selection and the list, reloads the
	    // submitted lines from curOrderInfoData as last loaded by initCurrOrder, restores
	    // unsubmitted lines saved by go2back, and then applies tableData or opens the table
	    // chooser.
	    productName.setText("");
	    // isChange makes the next setBottom run, normally the one fired by the clear below, skip
	    // mirroring the emptied list into unSubmitOrderDetails. setBottom resets the flag, so it
	    // covers that single run only.
	    isChange = true;
	    //切换桌台时候，清空提交和未提交数组
	    listViewOrderInfo.getItems().clear();
	    submintOrderDetails.clear();
	    if(curOrderInfoData != null) {
	        // Selecting tbOrderedProduct may fire orderGroup's listener, which rebuilds the list
	        // from submintOrderDetails, already cleared above. The loop then fills the list with
	        // the order's lines, each package followed by its children.
	        tbOrderedProduct.setSelected(true);
	        for(OrderDetailData data : curOrderInfoData.getOrderDetailDatas()) {
                listViewOrderInfo.getItems().add(data);
                if(data.getIsPackage() != 0 && data.getOrderDetailDatas() != null) {
                    for(OrderDetailData detail : data.getOrderDetailDatas()) {
                        detail.setPackageFirstName(data.getProductName().substring(0,1));
                        listViewOrderInfo.getItems().add(detail);
                    }
                }
            }
	        // The list now holds exactly the submitted rows, so they are copied to
	        // submintOrderDetails, which becomes the source for the tbOrderedProduct view.
	        submintOrderDetails.addAll(listViewOrderInfo.getItems());
	        //恢复上次点餐保存的未下单菜品
	        unSubmitOrderDetails.clear();
	        if(curOrderInfoData != null) {
	            // Unsubmitted lines that go2back saved under this order's id are restored here.
	            // When any exist, a toast says so and tbNewProduct is selected, whose listener
	            // shows only the lines with order id 0.
	            if (cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()) != null) {
	                unSubmitOrderDetails.addAll(cateSM.getOrderDetailDataHsahMap().get(curOrderInfoData.getId()));
	            }
	            if (unSubmitOrderDetails.size() > 0){
	                CateDialogHelper.getInstance().showToastDialog("存在上次点餐未下单的菜品，已自动恢复", 1);
	                tbNewProduct.setSelected(true);
	            }
	        }
	    }else {
	        // A table without an order starts with no unsubmitted lines and shows the new-lines
	        // view.
	        unSubmitOrderDetails.clear();
	        tbNewProduct.setSelected(true);
	    }

	    
	    // setBottom recomputes totals and pushes the lines before the table below is applied, so
	    // dualPanelOrder is called a second time when tableData is given.
	    setBottom();
        
        // 没有订单 开台
        if (curOrderInfoData == null) {
            // 换桌
            curTableData = null;
            tableName.setText("");
            
        }
        // Together with the inner checks, this opens the chooser with isHide false only when there
        // is no order, mode_table_order is off and switch_pre_choose_table is on. Example: no
        // order with the mode off gives (false || true), then the null check passes, so the switch
        // alone decides.
        if (curOrderInfoData != null || !CateXmlConfig.getUserConfig()
		        .getBoolean("mode_table_order", false)) {
			if (curOrderInfoData == null) {
				if (CateXmlConfig.getUserConfig().getBoolean("switch_pre_choose_table", false)) {
					// 换桌对话框
					showTableCoose(false);
				}
			}
		}
        textFieldSearch.setText("");
        // A given table becomes the current one in the store and in the label. When an order
        // exists, that order is moved to the table by copying its id, people count, name and floor
        // id. With no order, the people count sent to dualPanelOrder comes from the table.
        if(tableData != null) {
            curTableData = tableData;
            cateSM.setCurSubbranchTableId(tableData.getId());
            tableName.setText(tableData.getTableName());
            if (curOrderInfoData != null) {
                curOrderInfoData.setTableId(tableData.getId());
                curOrderInfoData.setPeopleCount(tableData.getPeopleCount());
                curOrderInfoData.setTableName(tableData.getTableName());
                curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
            }
            orderInfoDatas.clear();
            orderInfoDatas.add(curOrderInfoData);
            ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
            dualPaneOrderDetails.addAll(submintOrderDetails);
            dualPaneOrderDetails.addAll(unSubmitOrderDetails);
            cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, tableName.getText().trim(),
                    curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                    dualPaneOrderDetails);
        } else {
            // With no table and no order, mode_table_order opens the chooser with isHide true,
            // which is passed on to setBottomButton.
            if (curOrderInfoData == null) {
                if (CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
                    // 换桌对话框
                    showTableCoose(true);
                }
            }
        }
        


	}

	/**
	 * On first show, draws the categories, fills the totals label with a zero count and 0.00
	 * amounts, and starts on the submitted-lines view.
	 */
	@Override
	protected void onStart() {
		initCategory();
		
		labelOrderDetail.setText(String.format(orderBottomFormat, 0,"0.00","0.00"));
		tbOrderedProduct.setSelected(true);
	}

	@Override
	protected void onRepeat() {

	}
	/**
	 * 获取已提交和未提交的所有菜品
	 * @return
	 */
	public ObservableList<OrderDetailData> getSelectProductDatas(){
	    // Returns a new list of submitted lines followed by unsubmitted ones; changes to it do not
	    // reach this screen's lists.
	    ObservableList<OrderDetailData>  orderDetailDatas = FXCollections.observableArrayList();
	    orderDetailDatas.addAll(submintOrderDetails);
	    orderDetailDatas.addAll(unSubmitOrderDetails);
		return orderDetailDatas;
	}

	/**
	 * The list listener runs this after every change to listViewOrderInfo, and it is also called
	 * directly after in-place edits. It counts only top-level lines, totals privilege and amount
	 * over all rows, mirrors the list into unSubmitOrderDetails unless isChange is set, reloads
	 * the product page and pushes everything to dualPanelOrder. Example: rows [A, P, p1] count as
	 * 2.
	 */
	private void setBottom() {
	    int count = 0;

        for(OrderDetailData data : listViewOrderInfo.getItems()){
            if(data.getPackageId() == 0){
                count++;
            }
        }
        if(count == 0) {
            productName.setText("");
        }
		// Keeps the acted-on line selected after a rebuild, as long as that line is still in the
		// list.
		if(curOrderDetailData != null && listViewOrderInfo.getItems().contains(curOrderDetailData)){
            listViewOrderInfo.getSelectionModel().select(curOrderDetailData);
        }
		// Both amounts are taken over every row, package children included, through the
		// OrderInfoData helpers, and are formatted to two decimals.
		labelOrderDetail.setText(String.format(orderBottomFormat, count, BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewOrderInfo.getItems())),
		        BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderInfo.getItems()))));
		//切换的时候再调中间栏数据，，，
		if (tbNewProduct.isSelected() && !isChange) {
            // The visible list equals the unsubmitted set only while the new-lines view is shown,
            // so only then does it replace unSubmitOrderDetails. Code that swaps the list contents
            // sets isChange to skip this once; the flag is cleared just below.
            unSubmitOrderDetails.clear();
            unSubmitOrderDetails.addAll(listViewOrderInfo.getItems());
        }
		isChange = false;
		// 当不存在未下单的商品时就清掉curOrderDetailData；
		if(unSubmitOrderDetails.size() == 0) {
		    curOrderDetailData = null;
		}
	    // The product grid reloads at the current index, so the current page is kept. A non-empty
	    // search box keeps the search results.
	    initData(!textFieldSearch.getText().isEmpty());
	    //传出数据 
	    orderInfoDatas.clear();
	    orderInfoDatas.add(curOrderInfoData);
	    ArrayList<OrderDetailData> dualPaneOrderDetails = new ArrayList<>();
	    dualPaneOrderDetails.addAll(submintOrderDetails);
	    dualPaneOrderDetails.addAll(unSubmitOrderDetails);
	    cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, tableName.getText().trim(),
	            curOrderInfoData == null ? 0 : curOrderInfoData.getPeopleCount(),
	            dualPaneOrderDetails);
	}

	/**
	 * Rebuilds the list after a line was edited in place. It keeps the top-level lines in order,
	 * re-adds every package's children after their package with a fresh first-character tag, and
	 * recomputes totals. A package line removed just before this call also loses its children,
	 * because only lines with package id 0 are carried over.
	 */
	public void refresh() {
	    ArrayList<OrderDetailData> dataList = new ArrayList<>();
	    for(OrderDetailData orderDetailData : listViewOrderInfo.getItems()){
            if(orderDetailData.getPackageId() == 0){
                dataList.add(orderDetailData);
            }
        }
		// isChange lets the clear below skip the mirror step. Each re-add then runs setBottom
		// normally, so when tbNewProduct is selected, unSubmitOrderDetails ends up matching the
		// rebuilt list.
		isChange = true;
		//清空前先清除listViewOrderInfo;
		listViewOrderInfo.getItems().clear();
		for(OrderDetailData orderDetailData : dataList){

            listViewOrderInfo.getItems().add(orderDetailData);
            if(orderDetailData.getIsPackage() == CateTableData.TRUE){
                for(OrderDetailData detail : orderDetailData.getOrderDetailDatas()){
                    detail.setPackageFirstName(orderDetailData.getProductName().substring(0,1));
                    listViewOrderInfo.getItems().add(detail);
                }
            }
        }
		setBottom();


	}

	/**
	 * Wires the listeners for the two category groups, the list selection and contents, the search
	 * text, the submitted/new toggle, and the Enter key in the search box.
	 */
	@SuppressWarnings("unused")
    @Override
	protected void onControl() {
        categoryGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null new value means the selected button was clicked off. Reselecting the old
                // button keeps one category selected.
                if (newValue != null) {
                    index = 0;
                    // A category without children hides the child row and lists its own products.
                    // A category with children shows the row, starts at its first page and fires
                    // the first child, whose listener sets selectId.
                    if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
                        if (vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                            vboxRoot.getChildren().remove(gridPaneCategoryDetails);
                        }
                        selectId = ((ProductCategoryData) newValue.getUserData()).getId();

                    }
                    else {
                        if (!vboxRoot.getChildren().contains(gridPaneCategoryDetails)) {
                            vboxRoot.getChildren().add(1, gridPaneCategoryDetails);
                        }
                        productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
                        flag = 0;
                        curDetailsCategory = null;
                        initDetailsDatas();

                    }
                    curMainCategory = (ProductCategoryData) newValue.getUserData();
                    // Loads page 0 for selectId. For a parent with children, selectId has already
                    // been set by the first child's selection above.
                    initData(false);
                }
                else {
                    oldValue.setSelected(true);
                }
                // Picking a category clears the search; index was reset above, since the text
                // listener reloads only when the text was not already empty.
                textFieldSearch.setText("");
            }
        });

        categoryDetailsGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    // The child is remembered after its products load, so a later
                    // initDeatilsCategory can find its button and select it again.
                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    index = 0;
                    initData(false);
                    curDetailsCategory = ((ProductCategoryData) newValue.getUserData());
                }
                else {
                    oldValue.setSelected(true);
                }
                textFieldSearch.setText("");
            }
        });
        
		// Each OrderDetailData row is drawn from listcell/order_info_list_cell.
		listViewOrderInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_info_list_cell"));
		listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {

			@Override
			public void changed(ObservableValue<? extends OrderDetailData> observable,
					OrderDetailData oldValue,
					OrderDetailData newValue) {

				// A new selection becomes the line that actions use. On deselection,
				// curOrderDetailData keeps its previous value and only the name label changes.
				if (newValue != null) {
					curOrderDetailData = newValue;
					productName.setText(curOrderDetailData.getProductName());

				}
				else if (oldValue != null) {
					productName.setText(oldValue.getProductName());
				}else {
				    productName.setText("");
				}
				//选择listViewOrderInfo的哪一行的时候，
			    if(listViewOrderInfo.getItems().size()>0) {
			        // This local index hides the product-page field of the same name. It holds the
			        // selected row, which is scrolled into view.
			        int index = listViewOrderInfo.getSelectionModel().getSelectedIndex();
			        if(index >= 0) {
			            listViewOrderInfo.scrollTo(index);
			        }
			    }
			    // getTrueSelect maps the selected line to a position using the submitted and
			    // unsubmitted lists. A result of -1 means no match, and dualPanelSelect is
			    // skipped.
			    int trueIndex =  cateApp.getRestaurantWorker().getTrueSelect(curOrderDetailData, submintOrderDetails, unSubmitOrderDetails);
			    if(trueIndex != -1) {
			        cateApp.getRestaurantWorker().dualPanelSelect(trueIndex);
			    }
			}
		});

		// Any add, remove or clear runs setBottom, so adding n rows one at a time runs it n times.
		listViewOrderInfo.getItems().addListener(new ListChangeListener<OrderDetailData>() {

			@Override
			public void onChanged(ListChangeListener.Change<? extends OrderDetailData> c) {
				setBottom();
			}
		});

        // When checkBoxSearchOrder is on, only the first typed character starts a 500 ms timeline,
        // which then runs searchOrder on whatever text the box holds at that point; later
        // characters start nothing. When it is off, every change reloads the grid as search
        // results from page 0. Emptying the box reloads the category's products.
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // 从首页开始搜索
                index = 0;
                if (!newValue.isEmpty()) {
                    if (checkBoxSearchOrder.isSelected()) {
                        if (newValue.length() == 1) {
                            new Timeline(new KeyFrame(Duration.millis(500), event -> {
                                searchOrder();
                            })).play();
                        }
                    } else {
                        initData(true);
                    }

                } else {
                    initData(false);
                }
            }
        });
		//监听切换已点、新增
        orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Swaps the list between the two stored sets: submitted lines that have an order
                // id, or unsubmitted lines with order id 0. isChange makes the setBottom run fired
                // by the clear leave unSubmitOrderDetails alone; the addAll then runs it with the
                // flag already cleared.
                if (newValue != null) {
                    isChange = true;
                    ArrayList<OrderDetailData> addOrderDetailDatas = new ArrayList<>();
                    if (newValue == tbOrderedProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : submintOrderDetails) {
                            if (data.getOrderId() != 0) {
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    } else if (newValue == tbNewProduct) {
                        listViewOrderInfo.getItems().clear();
                        for (OrderDetailData data : unSubmitOrderDetails) {
                            if (data.getOrderId() == 0) {
                                addOrderDetailDatas.add(data);
                            }
                        }
                        listViewOrderInfo.getItems().addAll(addOrderDetailDatas);
                    }
                    isChange = false;
                } else {
                    // Clicking the selected toggle off is undone, so one of the two views stays
                    // chosen.
                    oldValue.setSelected(true);
                }
            }
        });
        
        //右上角，enter控制
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {

            @SuppressWarnings("unused")
            @Override
            public void handle(KeyEvent event) {
                // Enter orders straight from the grid only when instant search is off, the box has
                // text and exactly one product is on the current page. The same status, offer-time
                // and type checks as a cell click apply, and the box is cleared even when the
                // product is not ordered.
                if (event.getCode() == KeyCode.ENTER) {
                    //未开启搜索即点时，搜索结果只有一个商品就直接点该商品
                    
                	if (!checkBoxSearchOrder.isSelected()) { 	    
                        if (!textFieldSearch.getText().trim().isEmpty()) {
                            if (flowCellList.size() == 1) {
                                ProductData productData = flowCellList.get(0);
                                if (productData.getStatus() == 1
                                        && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                                        if (productData.getType() == 2) {
                                            //打开输入时价商品对话框
                                            CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                            //传出时价商品
                                            BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                                            BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    //点完时价商品之后的回调
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                                
                                            });
                                            //点称重商品，需要后台传进OrderType--
                                        }else if(productData.getType() == 4) {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                                            BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                                            BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                                
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                            //称重预选商品
                                        } else if(productData.getType() == 8){
                                            CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                                            BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                                            BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                                
                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                        }else {
                                            afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                                        }
                                }
                                
                                textFieldSearch.clear();
                            }
                        }
                	}
                }
            }
        });
	}

    /**
     * Exact lookup used by instant search. It collects status-1 products whose code, pyCode or
     * barCode equals the trimmed text, and orders only when there is exactly one. Zero or several
     * matches leave the text in place and order nothing.
     */
    private void searchOrder() {
        if (!textFieldSearch.getText().trim().isEmpty()) {
            ArrayList<ProductData> productDatas = new ArrayList<>();
            for (ProductData productData : cateSM.getProductDataHashMap().values()) {
                //这里的填入code是代码，paCode是拼音
                if (productData.getCode().equals(textFieldSearch.getText().trim()) || productData.getPyCode().equals(textFieldSearch.getText().trim())
                        || productData.getBarCode().equals(textFieldSearch.getText().trim())) {
                    if (productData.getStatus() == 1) {
                        productDatas.add(productData);
                    }
                }
            }
            if (productDatas.size() == 1) {
                if(CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productDatas.get(0))) {
                    // The single match is re-read by id, and its status and offer time are checked
                    // before the same type dispatch a cell click uses.
                    ProductData productData = CateSerializableManager.getInstance().findProductData(productDatas.get(0).getId());
                    if(productData != null) {
                        if (productData.getStatus() == 1) {
                                if (productData.getType() == 2) {
                                    //打开输入时价商品对话框
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                    //传出时价商品
                                    BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                                    BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            //点完时价商品之后的回调
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                        
                                    });
                                    //点称重商品，需要后台传进OrderType--
                                }else if(productData.getType() == 4) {
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                                    BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                                    BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                                        
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                } else if(productData.getType() == 8){
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                                    BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                                    BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                                        
                                        @Override
                                        public void onConfirm(OrderDetailData orderDetailData) {
                                            afterCreateOrderDetail(orderDetailData, productData);
                                        }
                                    });
                                }else {
                                    afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "eatIn", 1), productData);
                                }
                            // The box is cleared right after dispatch, before any dialog is
                            // confirmed. Its text listener then reloads the category's products.
                            if (!textFieldSearch.getText().trim().isEmpty()) {
                                textFieldSearch.clear();
                            }
                        }
                    }
                }
            }
        }
    }

	/**
	 * Leaving the screen saves a shallow copy of the unsubmitted lines under the order id, where
	 * setEnterData restores them; a table without an order saves nothing. It then returns to the
	 * main pane and stops the focus timer.
	 */
	@SuppressWarnings("unused")
    @FXML
	public void go2back() {
        if (curOrderInfoData != null) {
            cateSM.getOrderDetailDataHsahMap().put(curOrderInfoData.getId(), (ArrayList<OrderDetailData>) unSubmitOrderDetails.clone());
        }
        cateApp.go2MainPane();
        timerCancel();
	}

	@FXML
	public void onChooseTable() {
		// 换桌
        showTableCoose(false);
	}

    /**
     * Opens the table chooser unless one is already showing, passing isHide to setBottomButton. A
     * chosen table becomes current in the store and the label, and an existing order is moved to
     * it; a null choice changes nothing. The lines pushed to dualPanelOrder here are the visible
     * rows, not submitted plus unsubmitted as elsewhere.
     */
    private void showTableCoose(boolean isHide) {
        if (BrilezoController.getController(ChooseTableController.class) != null
                && BrilezoController.getController(ChooseTableController.class).isShowing()) {
            return;
        }

        CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
        BrilezoController.getController(ChooseTableController.class).setBottomButton(isHide);
        BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {

            @SuppressWarnings("unused")
            @Override
            public void onListening(SubbranchTableData tableData) {
                if (tableData != null) {
                    curTableData = tableData;
                    cateSM.setCurSubbranchTableId(tableData.getId());
                    tableName.setText(curTableData.getTableName());
                    if (curOrderInfoData != null) {
                        curOrderInfoData.setTableId(curTableData.getId());
                        curOrderInfoData.setPeopleCount(curTableData.getPeopleCount());
                        curOrderInfoData.setTableName(curTableData.getTableName());
                        curOrderInfoData.setSubbranchFloorId(tableData.getFloorId());
                    }
                    orderInfoDatas.clear();
                    orderInfoDatas.add(curOrderInfoData);
                    cateApp.getRestaurantWorker().dualPanelOrder(orderInfoDatas, tableName.getText().trim(),
                            curOrderInfoData == null ? tableData.getPeopleCount() : curOrderInfoData.getPeopleCount(),
                            new ArrayList<>(listViewOrderInfo.getItems()));
                }

            }
        });
    }

	/**
	 * Adds one to the selected line. Lines that already carry an order id get a toast, and package
	 * children are ignored without one. Because an in-place count change fires no list event,
	 * refresh redraws the row and setBottom is called by hand.
	 */
	@FXML
	public void onAdd() {
		if (curOrderDetailData != null) {
		    if (curOrderDetailData.getOrderId() != 0) {
		        CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
		    if(isPackageDetial(curOrderDetailData)) {
                return;
            }
			curOrderDetailData.plusCount();
			listViewOrderInfo.refresh();
			setBottom();
		}
	}

	/**
	 * Removes one unit. At zero the line leaves the list, and a package's children are removed
	 * first so that none remain without their package. Each removal already runs setBottom through
	 * the list listener before the explicit call.
	 */
	@FXML
	public void onMinus() {
		if (curOrderDetailData != null) {
		    if (curOrderDetailData.getOrderId() != 0) {
	            CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
	            return;
	        }
		    if(isPackageDetial(curOrderDetailData)) {
                return;
            }
			if (curOrderDetailData.getCount() > 0) {
				curOrderDetailData.minusCount();
				if (curOrderDetailData.getCount() <= 0) {
			           if(curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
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
	 * Sets the count from a dialog and rebuilds through refresh. The callback writes to
	 * curOrderDetailData as it stands when the dialog confirms.
	 */
	@FXML
    public void onChangeCount() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)) {
                return;
            }
            
            CateDialogHelper.getInstance().loadDialogDataUrl(ProductCountDialogController.PANE_NAME).show();
            BrilezoController.getController(ProductCountDialogController.class).setProductCountListener(new ProductCountDialogController.productCountListener() {
                
                @Override
                public void setProductCount(int count) {
                    curOrderDetailData.setCount(count);
                    refresh();
                }
            });
        }
    }
	
	/**
	 * Removes the selected line after the same guards, and a package takes its children with it.
	 * The list listener recomputes totals, so no explicit setBottom call is needed.
	 */
	@FXML
	public void onDelete() {
		if (curOrderDetailData != null) {
		    if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
		    if(isPackageDetial(curOrderDetailData)) {
                return;
            }
		    if(curOrderDetailData.getIsPackage() == CateTableData.TRUE) {
		        listViewOrderInfo.getItems().removeAll(curOrderDetailData.getOrderDetailDatas());
		    }
			listViewOrderInfo.getItems().remove(curOrderDetailData);
		}
	}

	/**
	 * Opens the property dialog in mode 1 for the selected unsubmitted line. Product types 3 and 7
	 * are refused with toasts. A product with no properties is also refused, with the toast
	 * suppressed when the call came from afterCreateOrderDetail's auto-open.
	 */
	@FXML
	public void onProperty() {
		if (curOrderDetailData != null) {

            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
		    }
            //临时商品和一菜多味商品没有属性
            if(curOrderDetailData.getProductType() == 3) {
                CateDialogHelper.getInstance().showToastDialog("临时商品没有属性", 1);
                return;
            }
            if(curOrderDetailData.getProductType() == 7) {
                CateDialogHelper.getInstance().showToastDialog("一菜多味商品没有属性", 1);
                return;
            }
			ProductData productData = curOrderDetailData.getProductData();
			if (productData.getProperties() != null && productData.getProperties().size() > 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
                // Snapshots the line's property and method lists, prices and texts. Cancel writes
                // them back so that edits made in the dialog are undone, while confirm keeps them.
                // The snapshot lists are new lists that hold the same element objects.
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
                propertys.clear();
               for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {
                   propertys.add(data);
               }
               
               ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
               methods.clear();
               for (OrderDetailMethodData data : curOrderDetailData.getMethodDataList()) {
                   methods.add(data);
               }
               BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
               BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
               String methodText = curOrderDetailData.getMethodText();
               String propertyText = curOrderDetailData.getPropertyText();
               BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(1, curOrderDetailData);
               BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {

                @Override
                public void onPropertyMothedConfrim() {
                    refresh();
                }

                @Override
                public void onPropertyMothedCancel() {
                    if(curOrderDetailData != null) {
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
			    // isAutoProperty only silences this toast and is reset here for the next call.
			    if(!isAutoProperty) {
			        CateDialogHelper.getInstance().showToastDialog("该商品没有设置属性", 1);
			    }
			    isAutoProperty = false;
			}
		}
	}

    /**
     * Follows the same flow as onProperty, in mode 2 and over the store's method list. Packages
     * are refused, and a store with no methods gets a toast.
     */
    @FXML
    public void onMethod() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            
            //如果是套餐是不能点做法的。
                //套餐1 不可点做法
                if(curOrderDetailData.getIsPackage() == ProductData.TRUE) {
                    CateDialogHelper.getInstance().showToastDialog("套餐暂时不能选择做法", 1);
                    return;
                }
            ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDataList();
            if (methodDatas.size() > 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneNewController.PANE_NAME).show();
                ArrayList<OrderDetailPropertyData> propertys = new ArrayList<OrderDetailPropertyData>();
                propertys.clear();
               for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {
                   propertys.add(data);
               }
               
               ArrayList<OrderDetailMethodData> methods = new ArrayList<OrderDetailMethodData>();
               methods.clear();
               for (OrderDetailMethodData data : curOrderDetailData.getMethodDataList()) {
                   methods.add(data);
               }
               BigDecimal methodPrice = curOrderDetailData.getMethodPrice();
               BigDecimal propertyPrice = curOrderDetailData.getPropertyPrice();
               String methodText = curOrderDetailData.getMethodText();
               String propertyText = curOrderDetailData.getPropertyText();
               BrilezoController.getController(PropertyMethodPaneNewController.class).setProductDetails(2, curOrderDetailData);
               BrilezoController.getController(PropertyMethodPaneNewController.class).setPropertyMothedListener(new PropertyMethodPaneNewController.PropertyMothedListener() {

                @Override
                public void onPropertyMothedConfrim() {
                    refresh();
                }

                @Override
                public void onPropertyMothedCancel() {
                    if(curOrderDetailData != null) {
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
	/**
	 * 赠送
	 */
	@FXML
	public void onGive() {
		// A gift needs eat_product_gift on the logged-in staff. Without it, a toast is shown and
		// the permission dialog asks for another account, whose returned permission string must
		// contain the same key.
		if (curOrderDetailData != null) {
		    if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
			if(isPackageDetial(curOrderDetailData)) {
				CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能赠送", 1);
				return;
			}
			if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_gift")) {
				give();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                    @Override
                    public void onConfirm(String permissionList) {
                        if (permissionList.contains("eat_product_gift")) {
                            give();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有赠送权限！", 1);
                        }
                    }
                });
			}

		}
	}

	/**
	 * Refuses a line whose coupon type is already 2, the type this method gives to gifted lines.
	 * The count from the dialog must be between 1 and the line's count.
	 */
	private void give() {
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能重复赠送！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductGiveDialogController.PANE_NAME).show();
			BrilezoController.getController(ProductGiveDialogController.class).setProductGiveListener(new ProductGiveDialogController.productGiveListener() {

				@Override
				@SuppressWarnings("unused")
				public void setProductGive(int count) {
					if (count > 0 && count <= curOrderDetailData.getCount()) {

						try {
						    // The gift line is a clone. When only part of the count is given, the
						    // original drops by that count and the clone takes it; for example, 3
						    // with 1 given leaves 2 and adds a 1-unit gift. When all of it is
						    // given, the original is removed and the clone takes its full count.
						    // The gift gets discount 1 and a coupon equal to its full amount, and
						    // is appended at the end.
						    OrderDetailData giveOrderDetailData = curOrderDetailData.clone();
						    if(curOrderDetailData.getCount() > count) {
						        curOrderDetailData.minusCount(count);
						        giveOrderDetailData.setCount(count);
						    }else {
						        giveOrderDetailData.setCount(curOrderDetailData.getCount());
						        listViewOrderInfo.getItems().remove(curOrderDetailData);
						    }
						    //赠送的菜品不打折，优惠为全额
							giveOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
							giveOrderDetailData.setBaseCoupon(giveOrderDetailData.getAmountWithoutPrivilege());
							giveOrderDetailData.setCouponType(2);
							listViewOrderInfo.getItems().add(giveOrderDetailData);
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					//赠送完之后默认选中第一个，有局限性，
						listViewOrderInfo.getSelectionModel().select(0);

					} else {
						CateDialogHelper.getInstance().showToastDialog("商品赠送数量异常！", 1);
					}

				}
			});
		}
	}

	/**
	 * 打折
	 */
	@FXML
	public void onDiscount() {
		// Discounting needs eat_product_discount. Without it, the checkout-permission dialog
		// returns a staff account, which is checked for the key and then passed to the discount
		// dialog.
		if (curOrderDetailData != null) {
		    if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
			if(isPackageDetial(curOrderDetailData)) {
			    CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能折扣", 1);
				return;
			}
			if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")) {
				discount(cateSM.getStaffAccount());
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                            discount(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                        }
                    }
                });

			}

		}
	}

	/**
	 * Refuses gifted lines (coupon type 2) and lines with product type 2.
	 */
	private void discount(StaffAccountData staffAccountData) {
		if (curOrderDetailData.getCouponType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能打折！", 1);
		}else if (curOrderDetailData.getProductType() == 2) {
			CateDialogHelper.getInstance().showToastDialog("临时价商品不能打折！", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl(ProductDiscountDialogController.PANE_NAME).show();			
			BrilezoController.getController(ProductDiscountDialogController.class).getStaffAccount(staffAccountData);
			BrilezoController.getController(ProductDiscountDialogController.class).setProductDiscountListener(new ProductDiscountDialogController.productDiscountListener() {

				@Override
				public void setProductDiscount(String t) {
					// t is a whole percentage up to 100, turned into a factor with two decimals;
					// for example, "85" becomes 0.85. If the amount after privilege then drops
					// below zero, the old discount is restored. Otherwise saveDefaultPrice is
					// called and the list is rebuilt.
					if (!t.isEmpty() && Integer.parseInt(t) <= 100) {
					    //第一项：折扣 1 = 无折扣
					    //折扣的原始值
					    BigDecimal discount = curOrderDetailData.getBaseDiscount();
					    //折扣的现值
					    BigDecimal discountTemp = BrilezoUtilsBigDecimal.getBigDecimal(t).divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP);
					    curOrderDetailData.setBaseDiscount(discountTemp);
						if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
						    curOrderDetailData.setBaseDiscount(discount);
							CateDialogHelper.getInstance().showToastDialog("当前菜品折扣不正确，请重新输入！", 1);
						} else {
						    curOrderDetailData.saveDefaultPrice();
							refresh();
						}
					} else {
						CateDialogHelper.getInstance().showToastDialog("商品折扣设置数据异常！", 1);
					}
				}
			});
		}
	}
    /**
     * Uses the same permission flow as onDiscount, with the same key, before privilege opens the
     * coupon dialog.
     */
    @FXML
    public void onPrivilege() {
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能优惠", 1);
                return;
            }
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                privilege(cateSM.getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                            privilege(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                            
                        }
                    }
                });

            }

        }
    }
    /**
     * Applies the same guards as discount. The dialog's value becomes the line's base coupon, and
     * a value that makes the amount after privilege negative is rolled back to the previous
     * coupon.
     */
    private void privilege(StaffAccountData staffAccountData) {
        if (curOrderDetailData.getCouponType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能优惠！", 1);
            return;
        }
        if(curOrderDetailData.getProductType() == 2) {
            CateDialogHelper.getInstance().showToastDialog("临时价商品不能优惠！", 1);
            return;
        }
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductCouponDialogController.PANE_NAME).show();            
        BrilezoController.getController(ProductCouponDialogController.class).getStaffAccount(staffAccountData);
        BrilezoController.getController(ProductCouponDialogController.class).setProductCouponListener(new ProductCouponDialogController.productCouponListener() {
            
            @Override
            public void setProductCoupon(String t) {
                //优惠的原始值
                BigDecimal baseCoupon = curOrderDetailData.getBaseCoupon();
                //优惠的现值
                BigDecimal baseCouponTemp = BrilezoUtilsBigDecimal.getBigDecimal(t);
                curOrderDetailData.setBaseCoupon(baseCouponTemp);
                if (curOrderDetailData.getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 0) {
                    curOrderDetailData.setBaseCoupon(baseCoupon);
                    CateDialogHelper.getInstance().showToastDialog("当前菜品优惠设置不正确，请重新输入！", 1);
                } else {
                    curOrderDetailData.saveDefaultPrice();
                    refresh();
                }
            }
        });

    }

	/**
	 * Opens the package dialog for an unsubmitted package line; submitted lines return with no
	 * toast. The children are snapshotted so that cancel can put them back. Cancel with type 1
	 * also removes the package line, and refresh then drops its children because it keeps only
	 * lines with package id 0.
	 */
	@SuppressWarnings("unused")
	@FXML
	public void onPackage() {
		if (curOrderDetailData != null) {
			//已点的套餐只能查看，不能修改。。。
			if (curOrderDetailData.getOrderId() != 0) {
				return;
			}
			if(curOrderDetailData.getIsPackage() == ProductData.TRUE) {
				CateDialogHelper.getInstance().loadDialogDataUrl(PackagePaneController.PANE_NAME).show();
				ArrayList<OrderDetailData> packageDatas = new ArrayList<OrderDetailData>();
				packageDatas.clear();
				for (OrderDetailData data : curOrderDetailData.getOrderDetailDatas()) {
					packageDatas.add(data);
				}
				BrilezoController.getController(PackagePaneController.class).setProductDetails(curOrderDetailData, false);
				BrilezoController.getController(PackagePaneController.class).setOrderPackageListener(new PackagePaneController.OrderPackageListener() {
					
					@Override
					public void onOrderPackageConfirm() {
						refresh();
					}
					
					@Override
					public void onOrderPackageCancel(int type) {
						if (curOrderDetailData != null) {
							curOrderDetailData.setOrderDetailDatas(packageDatas);
							if (type == 1) {
								listViewOrderInfo.getItems().remove(curOrderDetailData);
							}					
							
						}
						refresh();
					}

                    @Override
                    public void onOrderChooseProperty() {
                        // Choosing a property from the package dialog runs onProperty on
                        // curOrderDetailData, the line selected at that moment.
                        onProperty();
                    }
				});
			} else {
				CateDialogHelper.getInstance().showToastDialog("该商品不是套餐", 1);
			}
		}
	}

	@FXML
	public void onTemp() {
		// Adds a temporary line from a dialog. It switches to tbNewProduct first, then appends the
		// line and selects it as the last row. Unlike afterCreateOrderDetail, it neither clears
		// the search nor opens follow-up dialogs.
		CateDialogHelper.getInstance().loadDialogDataUrl(TempProductController.PANE_NAME).show();
		BrilezoController.getController(TempProductController.class).setTempProductConfirm(new TempProductController.TempProductListener() {
			
			@Override
			public void onConfirm(OrderDetailData curOrderDetailData) {
			    if(tbOrderedProduct.isSelected()) {
			        tbNewProduct.setSelected(true);
			    }
				listViewOrderInfo.getItems().add(curOrderDetailData);
				listViewOrderInfo.getSelectionModel().select(listViewOrderInfo.getItems().size() - 1);			
			}
		});
	}

    /**
     * Submitting needs eat_checkout, checked first on the logged-in staff and, failing that, on
     * the permission string returned by the verification dialog.
     */
    @FXML
    public void onCheckout() {
        if (CateSerializableManager.getInstance().getStaffAccount().getPermissionList().contains("eat_checkout")) {
            goCashier();
        } else {
            CateDialogHelper.getInstance()
                    .showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
                            1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        goCashier();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(
                                CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
                    }
                }
            });
        }
    }
	/**
	 * Stops with a toast when there are no unsubmitted lines and the order, if any, has none
	 * either. The unsubmitted lines are then checked by isExistExceptionPackageDetailGroup, and
	 * the request is sent only when that check returns false.
	 */
	private void goCashier() {
        if(unSubmitOrderDetails.size() <= 0 && (curOrderInfoData == null || curOrderInfoData.getOrderDetailDatas().size() <= 0)) {
            CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("tips_empty_order_detail"), 1);
            return;
        }
        if(unSubmitOrderDetails.size() > 0) {
            if(cateApp.getRestaurantWorker().isExistExceptionPackageDetailGroup(FXCollections.observableArrayList(unSubmitOrderDetails))) {
                return;
            }
        }
        // The progress message is opened here and is not closed by this method.
        CateAppManager.getInstance().showMessageDialog("提交订单中");
        SubbranchTableData holeTable = curTableData;
        // combineOrderDetailList4Order turns the unsubmitted lines into the list placed in the
        // request. The current table, the order (null for a new table) and the
        // main_printer_device_ip setting go with it, and the request is written on the cate client
        // as action 2118.
        ArrayList<OrderDetailData> orderDetailDataArrayList = CateAppManager.getInstance().getRestaurantWorker().combineOrderDetailList4Order(unSubmitOrderDetails);

        ActionOrderDish actionPEOrderDish = new ActionOrderDish();
        actionPEOrderDish.setOrderDetailDataList(orderDetailDataArrayList)
                .setTableData(holeTable)
                .setOrderInfoData(curOrderInfoData);
        actionPEOrderDish.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(2118).setData(actionPEOrderDish));
    
	}

	/**
	 * 菜品备注
	 */
	@FXML
	public void onRemark() {
		// The remark is typed into a text dialog that starts empty, stored on the selected
		// unsubmitted line and shown after refresh.
		if(curOrderDetailData == null) {
		    return;
		}
	        if (curOrderDetailData.getOrderId() != 0) {
	            CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
	            return;
	        }
		    CateDialogHelper.getInstance().showTextInputDialog("请输入备注：", "", new Consumer<String>() {

	            @Override
	            public void accept(String t) {
	                curOrderDetailData.setRemark(t);
	                refresh();
	            }
	        });

	}

	/**
	 * Enables both page buttons, then disables Next when no category lies beyond this page and
	 * Last on the first page. Example with 20 categories: at position 0, Next stays on because 12
	 * < 20; at position 12 it turns off because 24 >= 20.
	 */
	private void setMainButton(){
        btnCategoryLast.getStyleClass().removeAll("button-pages-unable");
        btnCategoryNext.getStyleClass().removeAll("button-pages-unable");
        btnCategoryNext.setDisable(false);
        btnCategoryLast.setDisable(false);
        if(position + 2*CATEGORY_SIZE_MAX >= productCategoryDatas.size() ){
            btnCategoryNext.getStyleClass().add("button-pages-unable");
            btnCategoryNext.setDisable(true);
        }
        if(position - 2*CATEGORY_SIZE_MAX < 0 ){
            btnCategoryLast.getStyleClass().add("button-pages-unable");
            btnCategoryLast.setDisable(true);
        }
    }
	/**
	 * Steps back 12 positions, clamped at 0.
	 */
	@FXML
	public void onCategoryLast() {
		if (position - 2 * CATEGORY_SIZE_MAX < 0) {
			position = 0;
			initCategory();
		}
		else {
			position -= 2 * CATEGORY_SIZE_MAX;
			initCategory();

		}
		setMainButton();
	}

	/**
	 * Advances 12 positions with no bound of its own. setMainButton disables the button when no
	 * further page exists, so position stays below the list size.
	 */
	@FXML
	public void onCategoryNext() {
		position += 2 * CATEGORY_SIZE_MAX;
		initCategory();
		setMainButton();
	}
    /**
     * Same rule as setMainButton, with one row of 6 children per page.
     */
    private void setDetailsButton(){
        btnDetailsLeft.getStyleClass().removeAll("button-pages-unable");
        btnDetailsRight.getStyleClass().removeAll("button-pages-unable");
        btnDetailsLeft.setDisable(false);
        btnDetailsRight.setDisable(false);
        if(flag + CATEGORY_SIZE_MAX >= detaislCategroys.size()){
            btnDetailsRight.getStyleClass().add("button-pages-unable");
            btnDetailsRight.setDisable(true);
        }
        if(flag - CATEGORY_SIZE_MAX < 0){
            btnDetailsLeft.getStyleClass().add("button-pages-unable");
            btnDetailsLeft.setDisable(true);
        }
    }
	/**
	 * Steps back 6 positions, clamped at 0.
	 */
	@FXML
    public void onDetailsLsft() {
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
	 * Advances 6 positions. setDetailsButton disables the button on the last page, which keeps
	 * flag within the list.
	 */
	@FXML
	public void onDetailsRight() {
		flag += CATEGORY_SIZE_MAX;
		initDeatilsCategory();
		setDetailsButton();
	}

    /**
     * Example with 30 products: at index 0, Next stays on because 25 < 30; at index 25 it is
     * disabled because 50 >= 30.
     */
    private void setProductButton(){
        btnProductLast.getStyleClass().removeAll("button-pages-unable");
        btnProductNext.getStyleClass().removeAll("button-pages-unable");
        btnProductLast.setDisable(false);
        btnProductNext.setDisable(false);
        if(index - (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX) < 0){
            btnProductLast.getStyleClass().add("button-pages-unable");
            btnProductLast.setDisable(true);
        }
        if(index + (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX) >= productDatas.size()){
            btnProductNext.getStyleClass().add("button-pages-unable");
            btnProductNext.setDisable(true);
        }

    }
	/**
	 * Steps back 25, clamped at 0, and reloads search results or category products depending on
	 * whether the box has text.
	 */
	@FXML
	public void onProductLast() {
		if (index - (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX) < 0) {
			index = 0;
			initData(!textFieldSearch.getText().isEmpty());
		}
		else {
			index -= (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX);
			initData(!textFieldSearch.getText().isEmpty());

		}
		setProductButton();
	}

	/**
	 * Advances one page. setProductButton disables the button when no products lie beyond this
	 * page.
	 */
	@FXML
	public void onProductNext() {
		index += (PRODUCT_SIZE_MAX * PRODUCT_SIZE_MAX);
		initData(!textFieldSearch.getText().isEmpty());
		setProductButton();
	}
	
    // 扫码查找商品
    @FXML
    public void onScanFind() {
        // A scanned product goes to the dialog for types 2, 4 and 8, as a click would. Any other
        // type opens ScanBarCodeFoundTheOrderController, whose add callback supplies the line. No
        // status or offer-time check is made on this path.
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodeFindProductController.PANE_NAME).show();
        BrilezoController.getController(ScanCodeFindProductController.class).setScanBarCodeSuccessLintener(new ScanCodeFindProductController.ScanBarCodeLintener() {

            @Override
            public void onScanSucceedListener(ProductData productData) {
                if(productData.getType() == 2) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                    BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            //点完时价商品之后的回调
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                        
                    });
                }else if(productData.getType() == 4){
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighInfoController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
                        
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                } else if(productData.getType() == 8){
                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                    BrilezoController.getController(InputWeighPreController.class).setProduct(productData, "eatIn");
                    BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
                        
                        @Override
                        public void onConfirm(OrderDetailData orderDetailData) {
                            afterCreateOrderDetail(orderDetailData, productData);
                        }
                    });
                }else {
                    CateDialogHelper.getInstance().loadDialogDataUrl(ScanBarCodeFoundTheOrderController.PANE_NAME).show();
                    BrilezoController.getController(ScanBarCodeFoundTheOrderController.class).getProductData(productData, "eatIn");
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
     * 临时改价
     */
    @FXML
    public void onChangePrice() {
        // A price change refuses submitted lines, package children and gifted lines, and needs
        // eat_product_discount.
        if (curOrderDetailData != null) {
            if (curOrderDetailData.getOrderId() != 0) {
                CateDialogHelper.getInstance().showToastDialog("已点的菜品不能操作", 1);
                return;
            }
            if(isPackageDetial(curOrderDetailData)) {
                CateDialogHelper.getInstance().showToastDialog("套餐里的商品不能改价", 1);
                return;
            }
            if (curOrderDetailData.getCouponType() == 2) {
                CateDialogHelper.getInstance().showToastDialog("已赠送的商品不能改价", 1);
                return;
            }
            if (cateSM.getStaffAccount().getPermissionList().contains("eat_product_discount")) {
                changePrice(cateSM.getStaffAccount());
            } else {
                CateDialogHelper.getInstance().showToastDialog("您没有优惠（改价）、折扣权限！",
                        1);
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_product_discount")) {
                            changePrice(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                        }
                    }
                });
                
            }
            
        }
    }

    /**
     * The dialog is seeded with the current base price. The new price replaces it, and discount
     * and coupon are reset to 1 and 0 so that earlier discounts do not carry over to the new
     * price.
     */
    private void changePrice(StaffAccountData staffAccountData) {
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductChangePriceDialogController.PANE_NAME).show();
        BrilezoController.getController(ProductChangePriceDialogController.class).setStaffAccount(staffAccountData, curOrderDetailData.getBasePrice());
        BrilezoController.getController(ProductChangePriceDialogController.class).setProductChangePriceListener(new ProductChangePriceDialogController.productChangePriceListener() {
            
            @Override
            public void setProductNewPrice(String price) {
                BigDecimal newBasePrice = BrilezoUtilsBigDecimal.getBigDecimal(price);
                curOrderDetailData.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
                curOrderDetailData.setBaseCoupon(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
                curOrderDetailData.setBasePrice(newBasePrice);
                refresh();
            }
        });
    }
    
    /**
     * Runs on the Timer's background thread every 500 ms. When the search box has lost focus, it
     * hands requestFocus to the restaurant worker's runAndWait, which brings focus back to the
     * box.
     */
    class MyTask extends TimerTask{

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
     * Stops the focus task. A cancelled Timer cannot schedule again, which is why onStartRepeat
     * creates a new one.
     */
    public void timerCancel(){
        if (timer != null) {
            timer.cancel();
        }
    }
    
    /**
     * A line with a non-zero package id is a child of a package line, and line actions refuse such
     * lines.
     */
    public boolean isPackageDetial(OrderDetailData orderDetailData) {
        if(orderDetailData.getPackageId() != 0) {
            return true;
        }
        return false;
    }
}
