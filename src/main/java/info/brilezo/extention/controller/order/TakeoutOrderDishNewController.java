/*
 * Drives a takeout ordering pane that shows products as cells in a flow layout and turns a chosen
 * product into an OrderDetailData passed to the registered ItemClickListener. A two-row category
 * bar (top-level and child categories), an exact-code or fuzzy search keypad panel and a free-text
 * search bar each clear and refill flowCellList. showData then sorts that list and pushes it to
 * the flow manager, while a background task downloads product logos and redraws once they are
 * done. Products of type 2, 4 and 8 go through an input dialog before the order detail exists;
 * other types are added with quantity 1. A temporary-dish form builds an order detail from typed
 * values. onCreate creates the toggle groups and lists that the listeners added in onControl rely
 * on.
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

public class TakeoutOrderDishNewController extends BrilezoController {
	public static final String PANE_NAME = "order/takeout_order_dish_new_pane";

	@FXML
	private FlowPane flowContent;// 流式布局
	@FXML
	private ScrollPane scrollContent;// 滚动布局

	/**
	 * Builds one cell per ProductData from the flowcell/product_flow_cell layout and attaches the
	 * click handler given in onCreate; setDatas replaces whatever cells are shown.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;// 流式布局管理器
	/**
	 * While null, cell clicks and Enter in the search bar order nothing, and onSure builds no
	 * temporary dish.
	 */
	private ItemClickListener onItemClickListener = null;// 单品点击的监听

	/**
	 * Category whose products initData loads; 0 means none is chosen, and initData then only
	 * clears flowCellList.
	 */
	private long selectId;// 商品类别的id

	/**
	 * Filled once by initCategory with the takeOut top-level categories and sorted before buttons
	 * are built from it.
	 */
	private ArrayList<ProductCategoryData> productCategoryDatas;// 给商品分类的集合一步一步的赋值
	/**
	 * Child category ids of the selected top-level category; initDeatilsCategory turns them into
	 * the second button row.
	 */
	private ArrayList<Long> productCategoryDetailsDatas;/* 详细的类别 */
	/**
	 * Shared by category loading, both searches and the Enter handler; background tasks read it
	 * later through showData, so they show its contents at the time they finish.
	 */
	private ArrayList<ProductData> flowCellList;/* 当前显示的商品集合 */

	@FXML
	private VBox vboxSearch;
	@FXML
	private GridPane gridPaneKeyboard;
	@FXML
	private HBox hboxSearch;
	/**
	 * Working text of the on-screen keypad, reloaded from the target field on every key press.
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
	 * isPrecision and isBlurry mark which search field the keypad writes to; setAllNotFocused
	 * clears both before a focus listener sets one.
	 */
	private boolean isPrecision;
	private boolean isBlurry;
	@FXML
	VBox vboxRoot;

	/**
	 * Name given to the logo thread started by initData, so a later call can find it among live
	 * threads and not start a second one.
	 */
	private String threadName = "downloadPicture";

	@FXML
	private ScrollPane scrollMain;// 外层的滚动条
	@FXML
	private ScrollPane scrollDetails;// 详细类别的滚动条
	@FXML
	private HBox hboxStairCategory;// 外层容器
	@FXML
	private HBox hboxVfpCategory;// 详细类别的容器

	private ToggleGroup groupMain;// 大的类别的集合
	private ToggleGroup groupDetails;// 详细的类别的集合

	@FXML
	private Button buttonDetailsLeft;// 细类别左边的按钮
	@FXML
	private Button buttonDetailsRight;// 细类别右边的按钮
	@FXML
	private Button buttonMainLeft;// 初级类别左边的按钮
	@FXML
	private Button buttonMainRight;// 初级类别右边的按钮

	private int position = 0;// 不为0时表示已默认选中了一个有商品的类别
	/**
	 * These four widths are cached by the width listeners and used for the arrow-button scroll
	 * steps and for enabling the arrows.
	 */
	private double scrollDetailsWidth = 0;
	private double scrollMainWidth = 0;
	private double hboxMainWidth = 0;
	private double hboxDetailsWidth = 0;

	// 临时商品使用的界面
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

	@FXML
	private HBox hboxSearchBar;
	@FXML
	private Label labelSearch;
	@FXML
	private TextField textFieldSearch;

	/**
	 * True while the search keypad panel or the temporary-dish form is shown; any category change
	 * closes the panel that is open.
	 */
	private boolean isManaged = false;
	private boolean isTemp = false;

	private CateSerializableManager serializableManager;

	/**
	 * Only the product click handler is wired here; the other listeners are added in onControl.
	 */
	@Override
	protected void onCreate() {
		serializableManager = CateSerializableManager.getInstance();

		scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
		flowContent.setOrientation(Orientation.HORIZONTAL);

		productFlowManager = new BrilezoFlowCellManager<>(flowContent, "flowcell/product_flow_cell",
				new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						// Each cell node carries its controller as user data, which gives access
						// to the clicked product and the picture-click flag.
						ProductCellController controller = (ProductCellController) ((Node) event.getSource())
								.getUserData();
						// A click that landed on the cell picture is consumed here: the flag is
						// reset and no dish is ordered.
						if (controller.isClickPicture()) {
							controller.setClickPicture(false);
							return;
						}
						ProductData productData = controller.getItem();// 单击对应的产品
						// Only products with status 1, inside their offer time and with a listener
						// present are ordered; any other click is ignored without feedback.
						if (productData.getStatus() == 1//
								&& CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)//
								&& onItemClickListener != null) {

							// The dialog is loaded and shown before its controller is fetched to
							// receive the product and confirm listener; the order detail only
							// arrives later through onConfirm.
							if (productData.getType() == 2) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
										.show();

								getController(InputProductTimePriceController.class).setProduct(productData, "takeOut");
								getController(InputProductTimePriceController.class)
										.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});

							} else if (productData.getType() == 4) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
								getController(InputWeighInfoController.class).setProduct(productData, "takeOut");
								getController(InputWeighInfoController.class)
										.setConfirmListener(new InputWeighInfoController.ConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});
							} else if (productData.getType() == 8) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
								getController(InputWeighPreController.class).setProduct(productData, "takeOut");
								getController(InputWeighPreController.class)
										.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});

							} else {
								// Types without a dialog become an order detail with quantity 1 at
								// once.
								OrderDetailData item = CateAppManager.getInstance().getRestaurantWorker()
										.createOrderDetailDataByProduct(productData, "takeOut", 1);
								afterCreateOrderDetail(item, productData);
							}
						}
					}
				});
		// These collections must exist before search, tempProduct and initCategory run below,
		// because those calls use them.
		flowCellList = new ArrayList<>();
		groupMain = new ToggleGroup();
		groupDetails = new ToggleGroup();
		productCategoryDatas = new ArrayList<>();
		productCategoryDetailsDatas = new ArrayList<>();
		// Starts with both panels closed, which also removes them from vboxRoot and leaves the
		// search bar managed.
		search(false);
		tempProduct(false);
		setAllNotFocused();
		initCategory();

		// The area combo backs the temporary-dish form; onSure sends id 0 when nothing is
		// selected.
		for (ProductMakeData item :serializableManager.getProductMakeDataList()) {
			comBoboxArea.getItems().add(item);
		}
		comBoboxArea.getSelectionModel().select(0);
		
		labelSearch.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("timg.jpg")));
	}
	
	/**
	 * Callers check onItemClickListener is non-null before they reach this method; for package
	 * products TakeoutOrderController is also told to run onPackage after the listener gets the
	 * item.
	 */
	private void afterCreateOrderDetail(OrderDetailData data,ProductData productData) {
		onItemClickListener.onClick(data);
		if (productData.getIsPackage() == ProductData.TRUE && productData.getIsPackage() == ProductData.TRUE) {
			getController(TakeoutOrderController.class).onPackage();
		}
	}

	@Override
	protected void onControl() {
		// Typing in the search bar runs a fuzzy search over all products; emptying it reloads the
		// current category through initData.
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
		// A leaf category loads its products directly and hides the child row. A category with
		// children shows the row and rebuilds it, and the child button selected there fires the
		// groupDetails listener, which loads products.
		groupMain.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

				if (newValue != null) {

					if (((ProductCategoryData) newValue.getUserData()).getChildren() == null) {
						buttonDetailsLeft.setManaged(false);
						buttonDetailsRight.setManaged(false);
						scrollDetails.setManaged(false);
						hboxVfpCategory.setManaged(false);
						selectId = ((ProductCategoryData) newValue.getUserData()).getId();
						initData();
					} else {
						productCategoryDetailsDatas = ((ProductCategoryData) newValue.getUserData()).getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						initDeatilsCategory();
					}

				} else {
					// A null value means the selected button was clicked off; reselecting it keeps
					// one category selected and fires this listener again with that button, which
					// reloads its products.
					oldValue.setSelected(true);
				}
				// Switching category closes the keypad panel and the temporary-dish form.
				if (isManaged) {
					search(false);
				}
				if (isTemp) {
					tempProduct(false);
				}
			}
		});

		groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					selectId = ((ProductCategoryData) newValue.getUserData()).getId();
					initData();
				} else {
					oldValue.setSelected(true);
				}
				if (isManaged) {
					search(false);
				}
				if (isTemp) {
					tempProduct(false);
				}
			}
		});

		// The handler ignores newValue, so losing focus runs the same code as gaining it; the
		// field whose listener ran last becomes the keypad target.
		textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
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

		// Non-empty text matches code or pyCode exactly; cleared text restores the current
		// category.
		textFieldPrecisionSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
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

		scrollMain.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				scrollMainWidth = newValue.doubleValue();
			}
		});

		scrollDetails.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				scrollDetailsWidth = newValue.doubleValue();
			}
		});

		// When the child row is narrower than its viewport there is nothing to scroll, so both
		// arrows are disabled and unhighlighted; otherwise setDetailsButton highlights them by
		// scroll position.
		hboxVfpCategory.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
				hboxDetailsWidth = newValue.doubleValue();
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

		// Keeps the price to an optional sign, digits and at most two decimals, no lone dot, and
		// not above 1000000; a rejected edit is replaced by oldValue, which passes the check when
		// the listener runs again. Example: "12.34" and "1000000" stay, "12.345" and "1000001"
		// revert.
		flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// 限制文本框输入0.00格式的数字
				if (newValue != null
						&& (newValue.equals(".") || !newValue.matches("^[-|+]?\\d*([.]\\d{0,2})?$") || BrilezoUtilsBigDecimal
								.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1)) {
					flPrice.getTextField().setText(oldValue);
				}
			}
		});

		// Any typed non-space character anywhere in the scene is appended to the search bar, so
		// scanner or keyboard input reaches it without focus; this replaces any earlier key-typed
		// handler on the scene.
		CateAppManager.getInstance().getMainSceneManager().getCurrentScene().setOnKeyTyped(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (!event.getCharacter().isEmpty()&&!event.getCharacter().equals(" ")) {
					textFieldSearch.appendText(event.getCharacter());
				}
			}
		});
		// Enter with non-blank text and exactly one visible product orders that product by the
		// same rules and dialogs as a cell click.
		textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER && !textFieldSearch.getText().trim().isEmpty()) {
					if (flowCellList.size() == 1) {
						final ProductData productData = flowCellList.get(0);
						
						if (productData.getStatus() == 1//
								&& CateAppManager.getInstance().getRestaurantWorker().productOfferTime(productData)//
								&& onItemClickListener != null) {

							if (productData.getType() == 2) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
										.show();

								getController(InputProductTimePriceController.class).setProduct(productData, "takeOut");
								getController(InputProductTimePriceController.class)
										.setConfirmListener(new InputProductTimePriceController.ConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});

							} else if (productData.getType() == 4) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
								getController(InputWeighInfoController.class).setProduct(productData, "takeOut");
								getController(InputWeighInfoController.class)
										.setConfirmListener(new InputWeighInfoController.ConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});
							} else if (productData.getType() == 8) {
								CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
								getController(InputWeighPreController.class).setProduct(productData, "takeOut");
								getController(InputWeighPreController.class)
										.setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {
											@Override
											public void onConfirm(OrderDetailData item) {
												afterCreateOrderDetail(item,productData);
											}
										});
							} else {
								OrderDetailData item = CateAppManager.getInstance().getRestaurantWorker()
										.createOrderDetailDataByProduct(productData, "takeOut", 1);
								afterCreateOrderDetail(item, productData);
							}
						}
						// The bar is cleared whether or not the product could be ordered; clearing
						// fires the text listener, which reloads the current category.
						textFieldSearch.clear();
					}
				}
			}
		});
	}

	/**
	 * Runs from onCreate before the toggle listeners exist, so each selection here has to load its
	 * own data. It selects the first category in sorted order that has products, either itself or
	 * through a child.
	 */
	private void initCategory() {
		hboxStairCategory.getChildren().clear();
		// Appends without clearing, so the method relies on being called only once.
		for (ProductCategoryData categoryData : serializableManager.getCategoryDataArrayList("takeOut")) {
			productCategoryDatas.add(categoryData);
		}
		Collections.sort(productCategoryDatas);// 对类别进行排序

		for (ProductCategoryData categoryData : productCategoryDatas) {
			ToggleButton button = new ToggleButton();
			button.setText(categoryData.getName());
			button.setToggleGroup(groupMain);
			button.setUserData(categoryData);
			hboxStairCategory.getChildren().add(button);

			// 判断下面有没有子节点，有的话扫描子类别，默认选中第一个有产品的类别
			if (categoryData.getChildren() != null) {
				for (Long id : categoryData.getChildren()) {
					// The parent is selected on the first child with a product list while position
					// is still 0; position then blocks every later automatic selection.
					if (position == 0 && CateSerializableManager.getInstance().findProductList(id, "takeOut") != null) {// 判断是否选择了该类别
						button.setSelected(true);
						productCategoryDetailsDatas = categoryData.getChildren();
						buttonDetailsLeft.setManaged(true);
						buttonDetailsRight.setManaged(true);
						scrollDetails.setManaged(true);
						hboxVfpCategory.setManaged(true);
						position++;
					}
				}
				// Runs for every parent category, but the row is built from
				// productCategoryDetailsDatas, which changes only on automatic selection, so it
				// ends up showing the selected parent's children.
				initDeatilsCategory();
			} else if (position == 0
					&& CateSerializableManager.getInstance().findProductList(categoryData.getId(),"takeOut") != null) {// 判断是否选择了该类别
				button.setSelected(true);
				selectId = categoryData.getId();
				buttonDetailsLeft.setManaged(false);
				buttonDetailsRight.setManaged(false);
				scrollDetails.setManaged(false);
				hboxVfpCategory.setManaged(false);
				initData();
				position++;
			}
		}
		// Shows whatever initData filled in, or an empty list if no category qualified.
		// The toggle listeners are added in onControl, after this runs in onCreate, so the
		// sub-category chosen above loads its dishes here.
		if (selectId == 0 && groupDetails.getSelectedToggle() != null) {
			selectId = ((ProductCategoryData) groupDetails.getSelectedToggle().getUserData()).getId();
			initData();
		}
		// Pushes flowCellList now even if initData has also queued a showData for later.
		productFlowManager.setDatas(flowCellList);
		setMainButton();
	}

	/**
	 * Looks up each child id, skipping unknown ones, and sorts the result. The button whose id
	 * equals selectId is selected; when selectId is not a child, the first button is. Example:
	 * children 7 and 9 with selectId 3 selects the first sorted button, and selectId 9 selects
	 * button 9.
	 */
	private void initDeatilsCategory() {
		ArrayList<ProductCategoryData> categroyDetailDatas = new ArrayList<>();
		for (Long id : productCategoryDetailsDatas) {
			ProductCategoryData categoryData = CateSerializableManager.getInstance()
					.getCategoryData(id, "takeOut");
			if (categoryData != null) {
				categroyDetailDatas.add(categoryData);
			}
		}
		Collections.sort(categroyDetailDatas);
		hboxVfpCategory.getChildren().clear();
		if (productCategoryDetailsDatas != null) {
			int i = 0;
			for (ProductCategoryData categoryData : categroyDetailDatas) {
				ToggleButton button2 = new ToggleButton();
				button2.setText(categoryData.getName());
				button2.setToggleGroup(groupDetails);
				button2.setUserData(categoryData);

				if (selectId == categoryData.getId()) {
					button2.setSelected(true);
				}

				if (i == 0 && !productCategoryDetailsDatas.contains(selectId)) {
					button2.setSelected(true);
					i++;
				}
				hboxVfpCategory.getChildren().add(button2);

			}

		}
		setDetailsButton();
	}

	/**
	 * Status 3 products and duplicates are left out. When selectId is 0 nothing is loaded or
	 * pushed; when the category has no product list, the emptied list is shown at once.
	 */
	private void initData() {

		flowCellList.clear();

		if (selectId != 0) {
			final ArrayList<ProductData> productDatas = CateSerializableManager.getInstance()
					.findProductList(selectId, "takeOut");

			if (productDatas != null) {
				for (ProductData productData : productDatas) {
					if (productData.getStatus() != 3 && !flowCellList.contains(productData)) {
						flowCellList.add(productData);
					}
				}

				// The products appear at once on the FX thread, before their logos are downloaded.
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						showData();
					}
				});

				// 检查队列中是否有线程正在下载，如果有就直接显示一次数据后不再进行下载
				boolean downTheadIsExist = false;
				// Enumerates live threads in the current thread group; if an earlier logo thread
				// still runs, none is started, and that thread's final showData shows the list as
				// it stands then.
				Thread[] ts = new Thread[Thread.activeCount()];
				Thread.enumerate(ts);
				for (Thread thread : ts) {
					if (thread != null && thread.getName().equals(threadName)) {
						downTheadIsExist = true;
						break;
					}
				}
				
				if (!downTheadIsExist) {
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							// Only downProductLogo receives the latch, so await returns only after
							// it has counted down once per product; an empty list gives a zero
							// count and returns at once.
							CountDownLatch countDown = new CountDownLatch(productDatas.size());
							for (ProductData productData : productDatas) {
								CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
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
				
				setMainButton();
				setDetailsButton();
				// Returns early so the arrow refresh below does not run twice.
				return;
			}
			showData();
		}

		setMainButton();
		setDetailsButton();
	}

	/**
	 * Sorts by ProductData's natural order and replaces all cells; every caller is on the FX
	 * thread or goes through Platform.runLater.
	 */
	private void showData() {
		Collections.sort(flowCellList);
		productFlowManager.setDatas(flowCellList);
	}

	public void setOnItemClickListener(ItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Moves by one page of the 0 to 1 scroll range: the step is 1/(whole viewports in the content
	 * + 1). Example: content 1000 and viewport 400 give (int)2.5 = 2, a step of 1/3.
	 */
	@FXML
	public void mainLeft() {
		scrollMain
				.setHvalue(scrollMain.getHvalue() - (1 / (double) (((int) (hboxMainWidth / scrollMainWidth) + 1))));
		setMainButton();

	}

	@FXML
	public void mainRight() {
		scrollMain
				.setHvalue(scrollMain.getHvalue() + (1 / (double) (((int) (hboxMainWidth / scrollMainWidth) + 1))));
		setMainButton();
	}

	@FXML
	public void detailsLeft() {
		scrollDetails.setHvalue(
				scrollDetails.getHvalue() - (1 / (double) (((int) (hboxDetailsWidth / scrollDetailsWidth)) + 1)));
		setDetailsButton();
	}

	@FXML
	public void detailsRight() {
		scrollDetails.setHvalue(
				scrollDetails.getHvalue() + (1 / (double) (((int) (hboxDetailsWidth / scrollDetailsWidth)) + 1)));
		setDetailsButton();
	}

	/**
	 * The left arrow is highlighted unless the bar is at the start (0) and the right one unless it
	 * is at the end (1); add can stack duplicate style classes, and removeAll strips every copy.
	 */
	private void setMainButton() {
		if (scrollMain.getHvalue() != 0) {
			buttonMainLeft.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
		}
		if (scrollMain.getHvalue() != 1) {
			buttonMainRight.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
		}
	}

	private void setDetailsButton() {
		if (scrollDetails.getHvalue() != 0) {
			buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
		}
		if (scrollDetails.getHvalue() != 1) {
			buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
		} else {
			buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
		}
	}

	/**
	 * Opening adds hboxSearch to vboxRoot and puts the search fields and keypad inside it, so it
	 * assumes the panel is closed, since JavaFX rejects a node already in the same children list.
	 * Clearing the fields fires their text listeners only if they held text.
	 */
	public void search(boolean isManaged) {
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
			vboxRoot.getChildren().remove(hboxSearch);
			hboxSearch.getChildren().remove(vboxSearch);
			hboxSearch.getChildren().remove(gridPaneKeyboard);
		}
	}

	/**
	 * Opening adds the form to vboxRoot and blanks its fields; the same closed-before-open rule as
	 * search applies.
	 */
	public void tempProduct(boolean isTemp) {
		this.isTemp = isTemp;
		gridPaneTemp.setManaged(isTemp);
		hboxSearchBar.setManaged(!isTemp);
		if (isTemp) {
			vboxRoot.getChildren().add(gridPaneTemp);
			tfTempName.setText("");
			flPrice.getTextField().setText("");
			taRemark.setText("");
		} else {
			vboxRoot.getChildren().remove(gridPaneTemp);
		}
	}

	public boolean isManaged() {
		return isManaged;
	}

	/**
	 * Only the flag changes here, not the panel on screen; search(boolean) does both.
	 */
	public void setManaged(boolean isManaged) {
		this.isManaged = isManaged;
	}

	public boolean isTemp() {
		return isTemp;
	}

	/**
	 * Only the flag changes here, not the form on screen; tempProduct(boolean) does both.
	 */
	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	/**
	 * Scans every product for an exact code or pyCode match, leaving out status 3 and duplicates.
	 */
	private void searchData(String code) {

		flowCellList.clear();

		for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
			if (productData.getCode().equals(code) || productData.getPyCode().equals(code)) {
				if (productData.getStatus() != 3) {
					if (!flowCellList.contains(productData)) {
						flowCellList.add(productData);
					}
				}

			}
		}

		// The background task works on a copy because later calls can clear and refill
		// flowCellList while logos download.
		final ArrayList<ProductData> forDownCellList = new ArrayList<>(flowCellList);
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				CountDownLatch countDown = new CountDownLatch(forDownCellList.size());
				for (ProductData productData : forDownCellList) {
					CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
				}
				// Matches are shown at once and again after every logo download has counted down.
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
	 * Case-sensitive substring match on code, pyCode or name, so "ab" matches a code "cab".
	 */
	private void searchDataByBlurry(String code) {

		flowCellList.clear();

		for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
			if (productData.getCode().contains(code) || productData.getPyCode().contains(code)
					|| productData.getName().contains(code)) {
				if (productData.getStatus() != 3) {
					if (!flowCellList.contains(productData)) {
						flowCellList.add(productData);
					}
				}

			}
		}

		final ArrayList<ProductData> forDownCellList = new ArrayList<>(flowCellList);
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				CountDownLatch countDown = new CountDownLatch(forDownCellList.size());
				for (ProductData productData : forDownCellList) {
					CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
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
	 * Reloads the target field's trimmed text, then Clear empties it, Del drops its last character
	 * and any other key appends the key's label. Example: "12" plus key "3" gives "123". Writing
	 * it back fires that field's search listener; when no field is marked, nothing is written
	 * back.
	 */
	public void keyboardButtonClick(ActionEvent btn) {

		if (isPrecision) {
			keyboardValue = textFieldPrecisionSearch.getTextField().getText().trim();
		} else if (isBlurry) {
			keyboardValue = textFieldBlurrySearch.getTextField().getText().trim();
		}

		Button button = (Button) btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);

		if (button == btnClear) {
			keyboardValue = "";

		} else if (button == btnDel) {
			if (keyboardValue.length() > 0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}

		if (isPrecision) {
			textFieldPrecisionSearch.getTextField().setText(keyboardValue.trim());
		} else if (isBlurry) {
			textFieldBlurrySearch.getTextField().setText(keyboardValue.trim());
		}
	}


	/**
	 * Clears both target flags and the focus style from both search fields.
	 */
	private void setAllNotFocused() {
		isPrecision = false;
		isBlurry = false;
		textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
		textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
	}

	/**
	 * Name and price must be non-empty; the price field listener has already limited the format.
	 * The form closes after a valid confirm even when no listener is set.
	 */
	@FXML
	public void onSure() {
		if (tfTempName.getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空", 1);
			return;
		}

		if (flPrice.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空", 1);
			return;
		}

		if (onItemClickListener != null) {
			onItemClickListener.onClick(
					CateAppManager.getInstance().getRestaurantWorker()
							.createOrderDetailDataByTempProduct(tfTempName.getText().trim(), BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()),
									comBoboxArea.getSelectionModel().getSelectedItem() == null ? 0 : comBoboxArea.getSelectionModel().getSelectedItem().getId(), rbDiscount.isSelected(), taRemark.getText().trim()));
		}

		tempProduct(false);
	}

	@FXML
	public void onCancel() {
		tempProduct(false);
	}

	/**
	 * Receives each order detail made here, whether from a cell click, Enter in the search bar, a
	 * dialog confirmation or the temporary-dish form.
	 */
	public interface ItemClickListener {
		void onClick(OrderDetailData orderDetailData);
	}
}
