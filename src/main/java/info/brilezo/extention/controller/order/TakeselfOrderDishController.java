/*
 * Builds and runs a dish-picking pane with a row of top-level category toggles, an optional row of
 * sub-category toggles, a flow of product cells, a search panel with an on-screen keyboard, and a
 * form for a temporary dish. onCreate fills the category rows and preselects the first category
 * that has products, and onControl wires the listeners. Choosing a category sets selectId, and
 * initData loads that category's products into flowCellList, which showData sorts and hands to the
 * flow cell manager. Text searches refill the same flowCellList from every product, and picture
 * downloads run on background threads that refresh the view on the FX thread when they finish.
 * Clicking a cell, pressing Enter on a single search hit, or confirming the temporary dish form
 * produces an OrderDetailData for the ItemClickListener; product types 2, 4 and 8 go through an
 * input dialog first.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TakeselfOrderDishController extends BrilezoController{
	public static final String PANE_NAME = "order/takeself_order_dish_pane";
	@FXML
	private FlowPane flowContent;
	@FXML
	private ScrollPane scrollContent;
	/**
	 * Renders flowCellList as product cells in flowContent, and every cell gets the click handler
	 * set up in onCreate.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	// 点击事件
	private ItemClickListener onItemClickListener = null;
	/**
	 * Id of the category whose products are shown; 0 means none has been chosen yet, and initData
	 * then only clears the list.
	 */
	private long selectId;
	/**
	 * Top-level categories, filled and sorted in initCategory.
	 */
	private ArrayList<ProductCategoryData> productCategoryDatas;
	/**
	 * Child category ids of the selected top-level category; initDeatilsCategory builds the
	 * sub-category buttons from them.
	 */
	private ArrayList<Long> productCategoryDetailsDatas;
	/**
	 * Products currently shown, shared by category loading and both searches; each of them clears
	 * and refills it before showData sorts and displays it.
	 */
	private ArrayList<ProductData> flowCellList;
	// 搜索
	@FXML
	private VBox vboxSearch;
	@FXML
	private GridPane gridPaneKeyboard;
	@FXML
	private HBox hboxSearch;
	/**
	 * Working text of the on-screen keyboard; keyboardButtonClick reloads it from the marked
	 * search field before each edit.
	 */
	private String keyboardValue = "";
	@FXML
	private Button btnDel;
	@FXML
	private Button btnClear;
	@FXML
	private BrilezoLabelField textFieldPrecisionSearch;
	@FXML
	private BrilezoLabelField textFieldBlurrySearch;
	/**
	 * Which search field the keyboard writes to; setAllNotFocused clears both flags and the focus
	 * listeners set one of them.
	 */
	private boolean isPrecision;
	private boolean isBlurry;
	
	@FXML
	VBox vboxRoot;
	// 图片下载线程名
	private String threadName = "downloadPicture";
	// 类型
	@FXML
	private ScrollPane scrollMain;
	@FXML
	private ScrollPane scrollDetails;
	@FXML
	private HBox hboxStairCategory;
	@FXML
	private HBox hboxVfpCategory;
	// 管理按钮
	private ToggleGroup groupMain;
	private ToggleGroup groupDetails;
	// 箭头移动的按钮
	@FXML
	private Button buttonDetailsLeft;
	@FXML
	private Button buttonDetailsRight;
	@FXML
	private Button buttonMainLeft;
	@FXML
	private Button buttonMainRight;
	/**
	 * Counts default selections made in initCategory and is never reset, so only the first
	 * category with a product list is preselected.
	 */
	private int position = 0;
	// 滚动的宽度
	private double scrollDetailsWidth = 0;
	private double scrollMainWidth = 0;
	// 类目内容的宽度
	private double hboxMainWidth = 0;
	private double hboxDetailsWidth = 0;
	// 临时菜品
	@FXML
	private GridPane gridPaneTemp;
	@FXML
	private TextField tfTempName;
	@FXML
	private TextFieldLabelPane flPrice;
	@FXML
	private ComboBox<ProductMakeData> comBoboxArea;
	@FXML
	private RadioButton rbDiscount;
	@FXML
	private TextArea taRemark;
    // 搜索状态&临时菜品状态
	@FXML
	private HBox hboxSearchBar;
	@FXML
	private Label labelSearch;
    @FXML
    private TextField textFieldSearch;
	/**
	 * Whether the search panel and the temporary dish form are attached to vboxRoot; category
	 * changes use these flags to close whichever is open.
	 */
	private boolean isManaged = false;
	private boolean isTemp = false;

	private CateSerializableManager serializableManager;
	
	@Override
	protected void onCreate() {
		serializableManager = CateSerializableManager.getInstance();

		scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		flowContent.setOrientation(Orientation.HORIZONTAL);
		// 创建内容布局
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent, "flowcell/product_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Each cell node carries its ProductCellController as user data.
						ProductCellController controller = (ProductCellController) ((Node) event.getSource()).getUserData();
						// A click on the cell's picture sets this flag; it is cleared here and
						// that click does not order the dish.
						if (controller.isClickPicture()) {
							controller.setClickPicture(false);
							return;
						}
						
						ProductData productData = controller.getItem();
						// Only products with status 1 that productOfferTime accepts can be
						// ordered; any other click does nothing.
						if (productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)){
							if (onItemClickListener != null) {
								// Types 2, 4 and 8 each open their own input dialog: it is loaded
								// and shown first, then its controller is fetched to receive the
								// product and a confirm callback that finishes through
								// afterCreateOrderDetail.
								if(productData.getType() == 2){
									CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
									BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData,"selfTake");
									BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
										
										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData,productData);
										}
									});
								} else if (productData.getType() == 4) {
									CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
									BrilezoController.getController(InputWeighInfoController.class).setProduct(productData,"selfTake");
									BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
										
										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData,productData);
										}
									});
								} else if (productData.getType() == 8) {
									CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
									BrilezoController.getController(InputWeighPreController.class).setProduct(productData,"selfTake");
									BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
										
										@Override
										public void onConfirm(OrderDetailData orderDetailData) {
											afterCreateOrderDetail(orderDetailData,productData);
										}
									});
								} else {
									// Any other type becomes an order line at once, with 1 as the
									// last argument.
									afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData,"selfTake",1), productData);
								}
							}
						}
					}
				});
		
		// The lists and toggle groups must exist before initCategory fills them; search(false) and
		// tempProduct(false) detach both optional panes, so the pane starts with only the category
		// rows and dishes.
		flowCellList = new ArrayList<ProductData>();
		groupMain = new ToggleGroup();
		groupDetails = new ToggleGroup();
		productCategoryDatas = new ArrayList<ProductCategoryData>();
		productCategoryDetailsDatas = new ArrayList<Long>();
		search(false);
		tempProduct(false);
		setAllNotFocused();
		initCategory();
		// 初始化下拉数据
		for(ProductMakeData makeData : serializableManager.getProductMakeDataList()){
			comBoboxArea.getItems().add(makeData);
		}
		comBoboxArea.getSelectionModel().select(0);
		labelSearch.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("timg.jpg")));
	}
	
	/**
	 * Forwards a finished order line to the listener, which every caller has already checked for
	 * null; a package product then also triggers onPackage on TakeselfOrderController.
	 */
	private void afterCreateOrderDetail(OrderDetailData orderDetailData,ProductData productData){
		onItemClickListener.onClick(orderDetailData);
		if(productData.getIsPackage() == ProductData.TRUE && productData.getIsPackage() == ProductData.TRUE){
			BrilezoController.getController(TakeselfOrderController.class).onPackage();
		}
	}

	@Override
	protected void onControl() {
        // Text in this field, including keys captured from the whole scene below, moves focus to
        // it and runs a contains search; clearing it reloads the selected category through
        // initData.
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    textFieldSearch.requestFocus();
                    searchDataByBlurry(newValue);
                } else {
                    initData();
                }
            }
        });
		// Keeps one top-level category selected at all times and switches the sub-category row to
		// match it.
		groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// A leaf category, whose children are null, hides the sub-category row and its
					// arrows and shows its own products.
					if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
						buttonDetailsLeft.setManaged(false);
						buttonDetailsRight.setManaged(false);
						scrollDetails.setManaged(false);
						hboxVfpCategory.setManaged(false);
						selectId = ((ProductCategoryData) newValue.getUserData()).getId();
						initData();
					} else {
						// A parent category shows the sub-category row; initDeatilsCategory then
						// selects a sub-button, and that selection runs the groupDetails listener,
						// which loads the products.
						productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						initDeatilsCategory();
					}
				} else {
					// Clicking the selected toggle again would leave none selected, so the old one
					// is reselected; that fires this listener once more with a non-null value.
					oldValue.setSelected(true);
				}
				// Any category change closes an open search panel or temporary dish form.
				if (isManaged) 
					search(false);
				if (isTemp)
					tempProduct(false);
			}
		});

		// Same rule for sub-categories: the chosen one sets selectId and reloads the dishes, and a
		// deselect is undone.
		groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					selectId = ((ProductCategoryData) newValue.getUserData()).getId();
					initData();
				} else {
					oldValue.setSelected(true);
				}
				if (isManaged)
					search(false);
				if (isTemp)
					tempProduct(false);
			}
		});
		// 设置当前获得键盘事件的TextField
		textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Runs on every focus change, gained or lost, so the field whose change fires last
				// becomes the keyboard target and gets the highlight style.
				setAllNotFocused();
				textFieldPrecisionSearch.getTextField().getStyleClass().add("text-field-foused");
				isPrecision = true;
			}
		});
		textFieldBlurrySearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				setAllNotFocused();
				textFieldBlurrySearch.getTextField().getStyleClass().add("text-field-foused");
				isBlurry = true;
			}
		});
		// 搜索的添加监听事件
		textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Emptying a search field returns to the selected category; any text runs an exact
				// search for the precision field and a contains search for the blurry field.
				if (newValue.isEmpty()) {
					initData();
				} else {
					searchData(newValue);
				}
			}
		});
		textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if (newValue.isEmpty()) {
					initData();
				} else {
					searchDataByBlurry(newValue);
				}
			}
		});
		// 当主菜单宽度变化时，记录主菜单的宽度
		scrollMain.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				scrollMainWidth = newValue.doubleValue();
			}
		});
		// 当细菜单宽度变化时，记录细菜单的宽度
		scrollDetails.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				scrollDetailsWidth = newValue.doubleValue();
			}
		});
		// 获取子类目HBox的宽度
		hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				hboxDetailsWidth = newValue.doubleValue();
				// Content narrower than its viewport cannot scroll, so both arrows are disabled
				// and unhighlighted; otherwise setDetailsButton highlights them by scroll
				// position.
				if (newValue.doubleValue() < scrollDetailsWidth) {
					buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
					buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
					buttonDetailsLeft.setDisable(true);
					buttonDetailsRight.setDisable(true);
				} else {
					setDetailsButton();
					buttonDetailsLeft.setDisable(false);
					buttonDetailsRight.setDisable(false);
				}
			}
		});
		hboxStairCategory.widthProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				hboxMainWidth = newValue.doubleValue();
				// 当内容宽度比整个ScrollPane长度小时直接设置button状态
				if (newValue.doubleValue() < scrollMainWidth) {
					buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
					buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
					buttonMainLeft.setDisable(true);
					buttonMainRight.setDisable(true);
				} else {
					setMainButton();
					buttonMainLeft.setDisable(false);
					buttonMainRight.setDisable(false);
				}
			}
		});
		// 监听价格变化
		flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// An edit that leaves the field as a lone dot, fails the pattern of optional sign,
				// digits and at most two decimals, or exceeds 1000000 is reverted to the previous
				// text. Example: typing "5" after "12.34" gives "12.345", which reverts to
				// "12.34"; "1000000" stays because compareTo returns 1 only for larger values. The
				// revert fires this listener again with text that passes.
				if (newValue != null)
					if (newValue.equals(".") || !newValue.matches("^[-|+]?\\d*([.]\\d{0,2})?$")
							|| BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)
						flPrice.getTextField().setText(oldValue);
			}
		});
        //键盘事件
        CateAppManager.getInstance().getMainSceneManager().getCurrentScene().setOnKeyTyped(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Every non-empty, non-space character typed anywhere in the current scene is
                // appended to textFieldSearch, which starts a contains search; this replaces any
                // earlier key-typed handler on that scene.
                if (!(event.getCharacter().isEmpty() || event.getCharacter().equals(" ")))
                    textFieldSearch.appendText(event.getCharacter());
            }
        });
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Enter orders a dish only when the search left exactly one product, by the same
                // rules as the cell click; the field is then cleared even if that product could
                // not be ordered, which reloads the selected category. With zero or several hits
                // Enter does nothing.
                if (event.getCode() == KeyCode.ENTER && !textFieldSearch.getText().trim().isEmpty()) {
                    if (flowCellList.size() == 1) {
                    	ProductData productData = flowCellList.get(0);
                    	if (productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)) {
                    		if(onItemClickListener!=null){
                    			if(productData.getType() == 2){
                    				CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
    								BrilezoController.getController(InputProductTimePriceController.class).setProduct(productData,"selfTake");
    								BrilezoController.getController(InputProductTimePriceController.class).setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
    									
    									@Override
    									public void onConfirm(OrderDetailData orderDetailData) {
    										afterCreateOrderDetail(orderDetailData,productData);
    									}
    								});
    							} else if (productData.getType() == 4) {
    								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
    								BrilezoController.getController(InputWeighInfoController.class).setProduct(productData,"selfTake");
    								BrilezoController.getController(InputWeighInfoController.class).setConfirmListener(new InputWeighInfoController.ConfirmListener() {
    									
    									@Override
    									public void onConfirm(OrderDetailData orderDetailData) {
    										afterCreateOrderDetail(orderDetailData,productData);
    									}
    								});
    							} else if (productData.getType() == 8) {
    								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
    								BrilezoController.getController(InputWeighPreController.class).setProduct(productData,"selfTake");
    								BrilezoController.getController(InputWeighPreController.class).setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
    									
    									@Override
    									public void onConfirm(OrderDetailData orderDetailData) {
    										afterCreateOrderDetail(orderDetailData,productData);
    									}
    								});
    							} else {
                    				afterCreateOrderDetail(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByProduct(productData, "selfTake", 1), productData);
    							}
                    		}
                    	}
                    	textFieldSearch.clear();
                    }
                }
            }
        });
	}

	/**
	 * Builds one toggle per top-level category from the "selfTake" list, sorted by
	 * ProductCategoryData's natural order, and preselects the first category that has a product
	 * list.
	 */
	private void initCategory() {
		hboxStairCategory.getChildren().clear();
		for (ProductCategoryData data : serializableManager.getCategoryDataArrayList("selfTake")) {
			productCategoryDatas.add(data);
		}
		Collections.sort(productCategoryDatas);
		for (ProductCategoryData pcData : productCategoryDatas) {
			ToggleButton button = new ToggleButton();
			button.setText(pcData.getName());
			button.setToggleGroup(groupMain);
			button.setUserData(pcData);
			hboxStairCategory.getChildren().add(button);
			// 设置默认选中的页面
			if (pcData.getChildren() != null) {
				for (Long childId : pcData.getChildren()) {
					if (position == 0 && CateSerializableManager.getInstance().findProductList(childId, "selfTake") != null) {
						button.setSelected(true);
						productCategoryDetailsDatas = pcData.getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						position++;
					}
				}
				initDeatilsCategory();
			} else {
				// A leaf category with a product list is selected directly and its dishes load at
				// once.
				if (position == 0 && CateSerializableManager.getInstance().findProductList(pcData.getId(), "selfTake") != null) {
					button.setSelected(true);
					selectId = pcData.getId();
					buttonDetailsLeft.setManaged(false);
					buttonDetailsRight.setManaged(false);
					scrollDetails.setManaged(false);
					hboxVfpCategory.setManaged(false);
					initData();
					position++;
				}
			}
		}
		// The toggle listeners are added in onControl, after this runs in onCreate, so the
		// sub-category chosen above loads its dishes here.
		if (selectId == 0 && groupDetails.getSelectedToggle() != null) {
			selectId = ((ProductCategoryData) groupDetails.getSelectedToggle().getUserData()).getId();
			initData();
		}
		// Hands the list to the flow manager even if nothing was preselected, then sets the arrow
		// highlights for the top-level row.
		productFlowManager.setDatas(flowCellList);
		setMainButton();
	}

	/**
	 * 子类目录按钮
	 */
	private void initDeatilsCategory() {
		// Resolves each child id to its category, drops ids with no category, and sorts the rest.
		ArrayList<ProductCategoryData> categroyDetailDatas = new ArrayList<ProductCategoryData>();
		for(Long childId : productCategoryDetailsDatas){
			ProductCategoryData categoryData = CateSerializableManager.getInstance().getCategoryData(childId, "selfTake");
			if(categoryData != null)
				categroyDetailDatas.add(categoryData);
		}
		Collections.sort(categroyDetailDatas);
		
		hboxVfpCategory.getChildren().clear();
		if (productCategoryDetailsDatas != null) {
			boolean isInitialize = true;
			for (ProductCategoryData pcData : categroyDetailDatas) {
				ToggleButton toggleButton = new ToggleButton();
				toggleButton.setText(pcData.getName());
				toggleButton.setToggleGroup(groupDetails);
				toggleButton.setUserData(pcData);
				// A button is selected when its id equals selectId, and the first sorted button is
				// selected when selectId is not among these children, as after switching parents.
				// Example: children [7, 9] with selectId 3 select the first button; with selectId
				// 9 only the button for 9 is selected.
				if (selectId == pcData.getId())
					toggleButton.setSelected(true);
				if (isInitialize && !productCategoryDetailsDatas.contains(selectId)) {
					toggleButton.setSelected(true);
					isInitialize = false;
				}
				hboxVfpCategory.getChildren().add(toggleButton);
			}
		}
		// Refreshes the arrow highlights for the rebuilt row.
		setDetailsButton();
	}

	/**
	 * Reloads flowCellList for selectId, skipping products with status 3 and duplicates; with
	 * selectId 0 the list is only cleared and the arrows are refreshed.
	 */
	private void initData() {
		flowCellList.clear();
		if (selectId != 0) {
			// A null list leaves flowCellList empty, and showData then displays no dishes.
			ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList(selectId,"selfTake");
			if (productDatas != null) {
				for (ProductData product : productDatas) {
					if(product.getStatus() != 3)
						if (!flowCellList.contains(product))
							flowCellList.add(product);
				}
				// The list is shown at once on the FX thread, then again once the picture
				// downloads finish.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						showData();
					}
				});
				// 图片下载
				Thread[] ts = new Thread[Thread.activeCount()];
				Thread.enumerate(ts);
				boolean downTheadIsExist = false;
				for (Thread t : ts) {
					if (t != null && t.getName().equals(threadName)) {
						downTheadIsExist = true;
						break;
					}
				}
				if (!downTheadIsExist) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// The download covers every returned product, status 3 included; await
							// returns only after countDown has been called productDatas.size()
							// times, and then showData refreshes the cells. An interrupt prints
							// the trace and skips that refresh.
							CountDownLatch countDown = new CountDownLatch(productDatas.size());
							for (ProductData productData : productDatas) {
								CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
							}
							try {
								countDown.await();
								Platform.runLater(new Runnable() {
									@Override
									public void run() {
										showData();
									}
								});
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}, threadName);
					t.start();
				}
				// The early return skips the direct showData below, because the runLater above
				// already shows the list.
				setMainButton();
				setDetailsButton();
				return;
			}
			showData();
		}
		setMainButton();
		setDetailsButton();
	}
	
	/**
	 * Sorts in place by ProductData's natural order and hands the same list to the flow manager;
	 * it changes the scene graph, so background work reaches it through Platform.runLater.
	 */
	private void showData(){
		Collections.sort(flowCellList);
		productFlowManager.setDatas(flowCellList);
	}

	/**
	 * 更新选择内容回调
	 * 
	 * @param onItemClickListener
	 */
	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * 提供内容更新的接口
	 */
	public interface ItemClickListener {
		public void onClick(OrderDetailData data);
	}

	// 左箭头的按钮
	@FXML
	public void mainLeft() {
		// Moves by 1 / (whole viewports in the content + 1). Example: content 1500 and viewport
		// 600 give (int) 2.5 = 2, a step of 1/3, so three clicks cross the row from 0 to 1.
		scrollMain.setHvalue(scrollMain.getHvalue()
				- 1.0 / ((int) (hboxMainWidth / scrollMainWidth) + 1));
		setMainButton();
	}

	// 右箭头的按钮
	@FXML
	public void mainRight() {
		// Same step forward; setMainButton then updates the highlights from the new position.
		scrollMain.setHvalue(scrollMain.getHvalue()
				+ 1.0 / (((int) (hboxMainWidth / scrollMainWidth)) + 1));
		setMainButton();
	}

	@FXML
	public void detailsLeft() {
		// The sub-category row uses the same step rule with its own widths.
		scrollDetails.setHvalue(scrollDetails.getHvalue()
				- 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
		setDetailsButton();
	}

	@FXML
	public void detailsRight() {
		scrollDetails.setHvalue(scrollDetails.getHvalue()
				+ 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
		setDetailsButton();
	}

	/**
	 * 主菜单左右按钮的设定
	 */
	private void setMainButton() {
		// An arrow is highlighted while there is room to scroll that way: left when hvalue is not
		// 0, right when it is not 1. The comparison is exact, and add may repeat the style class
		// while removeAll drops every copy.
		if (scrollMain.getHvalue() != 0)
			buttonMainLeft.getStyleClass().add("button-arrows-exceed");
		else
			buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
		if (scrollMain.getHvalue() != 1)
			buttonMainRight.getStyleClass().add("button-arrows-exceed");
		else
			buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
	}

	private void setDetailsButton() {
		if (scrollDetails.getHvalue() != 0)
			buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
		else
			buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
		if (scrollDetails.getHvalue() != 1)
			buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
		else
			buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
	}

	/**
	 * 搜索条的显示
	 */
	public void search(boolean isManaged) {
		// Attaches or detaches the search panel and its keyboard, showing the search bar only
		// while the panel is hidden; search(true) expects the panel to be detached, because JavaFX
		// rejects duplicate children. Opening focuses the precision field and empties both fields,
		// which reloads the selected category if either held text.
		this.isManaged = isManaged;
		hboxSearch.setManaged(isManaged);
		hboxSearchBar.setManaged(!isManaged);
		if (isManaged) {
			vboxRoot.getChildren().add(hboxSearch);
			hboxSearch.getChildren().add(vboxSearch);
			hboxSearch.getChildren().add(gridPaneKeyboard);
			textFieldPrecisionSearch.getTextField().requestFocus();
			textFieldPrecisionSearch.getTextField().setText("");
			textFieldBlurrySearch.getTextField().setText("");
		} else {
			// Removing nodes that are not attached has no effect, so search(false) also works when
			// the panel is already closed, as in onCreate and the category listeners.
			vboxRoot.getChildren().remove(hboxSearch);
			hboxSearch.getChildren().remove(vboxSearch);
			hboxSearch.getChildren().remove(gridPaneKeyboard);
		}
	}

	/**
	 * 临时菜品的显示
	 */
	public void tempProduct(boolean isTemp) {
		// Attaches the temporary dish form and clears its fields, or detaches it; like
		// search(true), tempProduct(true) expects the form to be detached. It also sets
		// hboxSearchBar's managed flag, so whichever of search and tempProduct runs later decides
		// it.
		this.isTemp = isTemp;
		hboxSearchBar.setManaged(!isTemp);
		gridPaneTemp.setManaged(isTemp);
		if (isTemp) {
			vboxRoot.getChildren().add(gridPaneTemp);
			tfTempName.setText("");
			flPrice.getTextField().setText("");
			taRemark.setText("");
		} else
			vboxRoot.getChildren().remove(gridPaneTemp);
	}

	public boolean isManaged() {
		return isManaged;
	}

	public void setManaged(boolean isManaged) {
		// Sets only the flag and does not attach or detach the search panel; search(boolean) does
		// both.
		this.isManaged = isManaged;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean isTemp) {
		// Sets only the flag and does not attach or detach the form; tempProduct(boolean) does
		// both.
		this.isTemp = isTemp;
	}
	
	/**
	 * 精准查询
	 * 
	 * @param code
	 */
	private void searchData(String code) {
		// Searches every product in the map, not only the selected category: a product matches
		// when its code or pyCode equals the text, and status 3 is skipped. Example: "12" matches
		// code "12" but not "123".
		flowCellList.clear();
		for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
			if (productData.getCode().equals(code) || productData.getPyCode().equals(code)) {
				if(productData.getStatus() != 3)
					if (!flowCellList.contains(productData))
						flowCellList.add(productData);
			}
		}
		// The background task iterates a copy, since the next search can clear flowCellList while
		// pictures download; showData runs once at once and again after the latch reaches zero,
		// each time showing whatever flowCellList holds then.
		final ArrayList<ProductData> forDownCellList = new ArrayList<ProductData>(flowCellList);
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				CountDownLatch countDown = new CountDownLatch(forDownCellList.size());
				for (ProductData productData : forDownCellList) {
					CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
				}
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						showData();
					}
				});
				try {
					countDown.await();
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							showData();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Same as searchData, except a product matches when code or pyCode contains the text, so "12"
	 * also finds "123" and "512".
	 */
	private void searchDataByBlurry(String code) {
		flowCellList.clear();
		for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
			if (productData.getCode().contains(code) || productData.getPyCode().contains(code)) {
				if(productData.getStatus() != 3)
					if (!flowCellList.contains(productData))
						flowCellList.add(productData);
			}
		}
		final ArrayList<ProductData> forDownCellList = new ArrayList<ProductData>(flowCellList);
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				CountDownLatch countDown = new CountDownLatch(forDownCellList.size());
				for (ProductData productData : forDownCellList) {
					CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData,countDown);
				}
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						showData();
					}
				});
				try {
					countDown.await();
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							showData();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Edits the marked search field from the on-screen keyboard: it reads the field's trimmed
	 * text, applies Clear or Del or appends the button text, and writes the trimmed result back,
	 * which runs that field's search listener. Example: "ab" with Del gives "a", and with button
	 * "3" gives "ab3". If neither field is marked, keyboardValue keeps its last value and nothing
	 * is written.
	 */
	public void keyboardButtonClick(ActionEvent btn) {
		if (isPrecision)
			keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
		else if (isBlurry)
			keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if (button == btnClear)
			keyboardValue = "";
		else if (button == btnDel) {
			if (keyboardValue.length() > 0)
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
		} else
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		if (isPrecision)
			textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
		else if (isBlurry)
			textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
	}
	
	/**
	 * Clears both keyboard-target flags and removes the highlight from both fields; the focus
	 * listeners call it before marking their own field.
	 */
	private void setAllNotFocused() {
		isPrecision = false;
		isBlurry = false;
		textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
		textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
	}
	
	@FXML
	public void onSure(){
		// Creates an order line from the temporary dish form after checking that name and price
		// are non-empty; a failed check shows a toast and keeps the form open. The price text is
		// already limited by the price listener, and the selected make entry's id (or 0 with
		// none), the discount button and the trimmed remark go along. The form closes afterwards
		// even when no listener is set.
		if (tfTempName.getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空", 1);
			return;
		}
		if (flPrice.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空", 1);
			return;
		}
		if (onItemClickListener != null) {
			this.onItemClickListener.onClick(CateAppManager.getInstance().getRestaurantWorker().createOrderDetailDataByTempProduct(tfTempName.getText().trim(), BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()), comBoboxArea.getSelectionModel().getSelectedItem() == null ? 0 : comBoboxArea.getSelectionModel().getSelectedItem().getId(), rbDiscount.isSelected(),taRemark.getText().trim()));
		}
		tempProduct(false);
	}
	
	@FXML
	public void onCancel(){
		// Closes the form without creating anything; its fields are cleared the next time it
		// opens.
		tempProduct(false);
	}
}
