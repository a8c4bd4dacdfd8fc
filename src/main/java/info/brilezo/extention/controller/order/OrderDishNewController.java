/*
 * Drives a JavaFX dish-ordering pane. Two rows of category toggle buttons pick a category id, and
 * that category's products are loaded into a flow of cells page by page. Clicking a cell, pressing
 * Enter on a single search hit, or a delayed code lookup turns a product into an OrderDetailData
 * for the registered ItemClickListener; products of type 2, 4 and 8 first open an input dialog
 * whose confirm callback reaches the same afterCreateOrderDetail step. The search bar, an
 * on-screen keypad and a temporary-dish form share flowCellList, selectId and the isManaged/isTemp
 * flags, and background threads download product logos and then redraw on the FX thread. onCreate
 * creates the lists and toggle groups that onControl wires listeners to, so it must run first;
 * onStartRepeat reloads the categories and, when enabled, restarts the auto-focus timer.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.dialog.InputProductTimePriceController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.flowcell.ProductCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMakeData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.extention.view.TextFieldLabelPane;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * 点菜界面2
 *
 */
public class OrderDishNewController extends BrilezoController {
    /**
     * Layout path for this pane, in the same form as the dialog PANE_NAME values passed to
     * loadDialogDataUrl.
     */
    public static final String PANE_NAME = "order/order_dish_new_pane2";

    @FXML
    private FlowPane flowContent;
    @FXML
    private ScrollPane scrollContent;
    /**
     * Renders ProductData items into flowContent using the product cell layout; showData either
     * replaces its whole list or appends one page at a time through it.
     */
    private BrilezoFlowCellManager<ProductData> productFlowManager;
    /**
     * Receives every created OrderDetailData. While it is null, clicks, Enter and code lookups
     * create nothing, and onSure skips the temporary dish.
     */
    private ItemClickListener onItemClickListener = null;

    /**
     * Id of the category whose products are listed. A value of 0 makes initData list nothing.
     * initCategory and initDeatilsCategory compare buttons against it to decide which one starts
     * selected.
     */
    private long selectId;
    /**
     * Main categories, rebuilt and sorted by initCategory; the category at index i is shown on
     * buttonCache entry i.
     */
    private ArrayList<ProductCategoryData> productCategoryDatas;
    /**
     * Child category ids of the selected main category, taken from its getChildren when a main
     * toggle that has children is chosen.
     */
    private ArrayList<Long> productCategoryDetailsDatas;
    /**
     * Products currently offered in the flow. initData, searchData or searchDataByBlurry fill it,
     * and showData then sorts and pages it. The Enter handler orders only when it holds exactly
     * one item.
     */
    private ArrayList<ProductData> flowCellList;

    // 键盘破布局
    @FXML
    private VBox vboxSearch;
    @FXML
    private GridPane gridPaneKeyboard;
    @FXML
    private HBox hboxSearch;
    /**
     * Working text for the keypad, reloaded from the active search field before each key press.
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
     * Set by the focus listeners to mark which search field the keypad writes into;
     * setAllNotFocused clears both this flag and isBlurry.
     */
    private boolean isPrecision;
    private boolean isBlurry;
    @FXML
    VBox vboxRoot;

    // 图片加载
    private String threadName = "downloadPicture";

    // 分页和滚动策略
    @FXML
    private ScrollPane scrollMain;
    @FXML
    private ScrollPane scrollDetails;
    @FXML
    private HBox hboxStairCategory;
    @FXML
    private HBox hboxVfpCategory;
    /**
     * Each row keeps at most one selected button; the listeners added in onControl react to
     * changes of its selectedToggle.
     */
    private ToggleGroup groupMain;
    private ToggleGroup groupDetails;
    @FXML
    private Button buttonDetailsLeft;
    @FXML
    private Button buttonDetailsRight;
    @FXML
    private Button buttonMainLeft;
    @FXML
    private Button buttonMainRight;
    /**
     * Counts automatic main-category selections made by initCategory. It is only ever incremented,
     * so the first category with products is auto-selected once. Later loads fall back to
     * reselecting the button that matches selectId.
     */
    private int position = 0;
    /**
     * Widths cached by the layout listeners. The arrow handlers divide a box width by its viewport
     * width to size a scroll step, and the overflow checks compare the two.
     */
    private double scrollDetailsWidth = 0;
    private double scrollMainWidth = 0;
    private double hboxMainWidth = 0;
    private double hboxDetailsWidth = 0;

    // 临时菜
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

    // 搜索框
    @FXML
    private HBox hboxSearchBar;
    @FXML
    private Label labelSearch;
    @FXML
    private TextField textFieldSearch;

    /**
     * True while the keypad search panel is in vboxRoot; category changes close the panel only
     * when this is set.
     */
    private boolean isManaged = false;
    private boolean isTemp = false;
    private CateSerializableManager serializableManager;

    @FXML
    private CheckBox checkBoxSearchOrder;

    // 自动搜索框焦点
    @FXML
    private CheckBox checkBoxAutoFocus;

    // 搜索后是否自动清除
    @FXML
    private CheckBox checkBoxSearchClear;

    /**
     * Auto-focus timer. Each time auto focus is switched on, the previous timer is cancelled and a
     * new one created, so only one MyTask schedule runs.
     */
    private Timer timer;

    // 商品分页
    private PageBean productPageBean;

    // 商品当前页码
    private int curProductPage = 1;

    // 最大显示数
    private static final int MAX_SHOW_COUNT = 40;

    /**
     * Toggle buttons kept across reloads so that initCategory reuses them by sorted index. Buttons
     * cut from hboxStairCategory stay in this list and are re-added when the category count grows
     * again.
     */
    private ArrayList<ToggleButton> buttonCache = new ArrayList<>();
    /**
     * Child-row counterpart of buttonCache, reused by initDeatilsCategory in the same index-based
     * way.
     */
    private ArrayList<ToggleButton> buttonChildCache = new ArrayList<>();

    @Override
    protected void onCreate() {
        // Created first because initDeatilsCategory fills it, and that method can run from the
        // main toggle listener as soon as categories load.
        categroyDetailDatas = new ArrayList<>();
        serializableManager = CateSerializableManager.getInstance();
        scrollContent.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        flowContent.setOrientation(Orientation.HORIZONTAL);
        flowCellList = new ArrayList<>();
        groupMain = new ToggleGroup();
        groupDetails = new ToggleGroup();
        productCategoryDatas = new ArrayList<>();
        productCategoryDetailsDatas = new ArrayList<>();

        // 初始化，默认隐藏键盘和临时菜
        search(false);
        // Together with search(false), this detaches the keypad panel and the temporary-dish grid
        // from vboxRoot, so only the search bar shows at start.
        tempProduct(false);
        // Clears both keypad-target flags and both highlight styles, so keypad presses write
        // nothing until a search field's focus changes.
        setAllNotFocused();

        // Fills the ProductMakeData choices used by the temporary dish. onSure passes 0 when
        // nothing is selected, so an empty list does not stop the form from working.
        for (ProductMakeData productMakeData : serializableManager.getProductMakeDataList()) {
            comBoboxArea.getItems().add(productMakeData);
        }
        comBoboxArea.getSelectionModel().select(0);
        labelSearch.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("timg.jpg")));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onControl() {
        // 初始化商品流线管理，每个筛选条件最多显示40个，再往下则分批显示
        productFlowManager = new BrilezoFlowCellManager<ProductData>(flowContent, "flowcell/product_flow_cell",
                new EventHandler<MouseEvent>() {

                    // Cell click handler; each cell node carries its ProductCellController as user
                    // data. A click that landed on the picture only resets the picture flag and
                    // returns, so opening an image does not order the dish.
                    @Override
                    public void handle(MouseEvent event) {
                        @SuppressWarnings("rawtypes")
                        ProductCellController controller = (ProductCellController) ((Node) event.getSource())
                                .getUserData();
                        if (controller.isClickPicture()) {
                            controller.setClickPicture(false);
                            return;
                        }
                        final ProductData productData = controller.getItem();
                        // Only status 1 products inside their offer time are ordered. Any other
                        // click is ignored without a message.
                        if (productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker()
                                .productOfferTime(productData)) {
                            if (onItemClickListener != null) {
                                // Type 2 opens the time-price dialog, type 4 the weigh-info dialog
                                // and type 8 the weigh-pre dialog. Each dialog is shown, then
                                // given the product with the eatIn mode and a confirm listener,
                                // and the detail it confirms flows into afterCreateOrderDetail.
                                if (productData.getType() == 2) {
                                    // 时价弹窗
                                    CateDialogHelper.getInstance()
                                            .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                    BrilezoController
                                            .getController(InputProductTimePriceController.class)
                                            .setProduct(productData, "eatIn");
                                    BrilezoController
                                            .getController(InputProductTimePriceController.class)
                                            .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                } else if (productData.getType() == 4) {
                                    // 称重弹窗
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME)
                                            .show();
                                    BrilezoController
                                            .getController(InputWeighInfoController.class)
                                            .setProduct(productData, "eatIn");
                                    BrilezoController
                                            .getController(InputWeighInfoController.class)
                                            .setConfirmListener(new InputWeighInfoController.ConfirmListener() {

                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });

                                } else if (productData.getType() == 8) {
                                    CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME)
                                            .show();
                                    BrilezoController
                                            .getController(InputWeighPreController.class)
                                            .setProduct(productData, "eatIn");
                                    BrilezoController
                                            .getController(InputWeighPreController.class)
                                            .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

                                                @Override
                                                public void onConfirm(OrderDetailData orderDetailData) {
                                                    afterCreateOrderDetail(orderDetailData, productData);
                                                }
                                            });
                                } else {
                                    // Other types need no input: a detail for quantity 1 is
                                    // created and passed on at once.
                                    OrderDetailData orderDetailData = CateAppManager.getInstance()
                                            .getRestaurantWorker()
                                            .createOrderDetailDataByProduct(productData, "eatIn", 1);
                                    afterCreateOrderDetail(orderDetailData, productData);
                                }
                            }
                        }
                    }
                });

        // In code-order mode, only the first character starts a 500 ms Timeline. searchOrder then
        // reads whatever text the field holds at that moment, so a whole code entered quickly is
        // looked up once, and later characters start no new timer. Otherwise every change runs a
        // fuzzy search, and emptying the field shows the selected category again.
        textFieldSearch.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (!newValue.isEmpty()) {
                    if (checkBoxSearchOrder.isSelected()) {
                        if (newValue.length() == 1) {
                            //延迟搜索
                            Timeline timeline2 = new Timeline(new KeyFrame(Duration.millis(500), ae -> searchOrder()));
                            timeline2.play();
                        }
                    } else {
                        searchDataByBlurry(newValue);
                    }
                } else {
                    initData();
                }
            }
        });

        // A main category without children becomes the listed category itself and hides the child
        // row. One with children shows the child row and lets initDeatilsCategory choose the child
        // id. In every case an open keypad or temporary-dish panel is closed afterwards.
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
                    // 需要重新点击一遍相同按钮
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

        // Selecting a child makes it the listed category. Deselecting it by a second click takes
        // the else branch, which reselects it so one child always stays chosen.
        groupDetails.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    selectId = ((ProductCategoryData) newValue.getUserData()).getId();
                    initData();
                } else {
                    // 需要重新点击一遍相同按钮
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

        // Fires on every focus change of the exact-search field, gained or lost, because newValue
        // is not read. It marks this field as the keypad target and highlights it.
        textFieldPrecisionSearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setAllNotFocused();
                textFieldPrecisionSearch.getTextField().getStyleClass().add("text-field-foused");
                isPrecision = true;
            }
        });
        // Same marking for the fuzzy-search field, setting isBlurry instead of isPrecision.
        textFieldBlurrySearch.getTextField().focusedProperty().addListener(new ChangeListener<Boolean>() {

            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setAllNotFocused();
                textFieldBlurrySearch.getTextField().getStyleClass().add("text-field-foused");
                isBlurry = true;
            }
        });

        // Exact search runs on each text change, including changes written by the keypad; clearing
        // the field returns to the selected category's products.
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
        // Fuzzy search also calls syncCurrentControl after each non-empty change.
        textFieldBlurrySearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.isEmpty()) {
                    initData();
                } else {
                    searchDataByBlurry(newValue);
                    CateAppManager.getInstance().syncCurrentControl();
                }
            }
        });

        // Viewport widths are cached here for the arrow step computation and for the overflow
        // checks on the button boxes.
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

        // When the child buttons fit inside the viewport, both arrows are disabled and
        // unhighlighted; otherwise setDetailsButton highlights them by the current scroll
        // position. Example: a box 600 wide in a 700 wide viewport disables both arrows.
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

        // Same overflow rule for the main category row, compared against the scrollMain viewport
        // width.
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

        // Rejects a price edit by restoring oldValue when the text is a lone '.' or '-', fails the
        // pattern, or exceeds 1000000. The pattern allows an optional leading character from
        // [-|+], digits, and at most two decimals. Example: '12.34' stays, typing on to '12.345'
        // reverts to '12.34', and '1000000.5' reverts. The restore fires this listener again with
        // the previous text.
        flPrice.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue != null) {
                    if (newValue.equals(".") || newValue.equals("-")
                            || !newValue.matches("^[-|+]?\\d*([.]\\d{0,2})?$")
                            || BrilezoUtilsBigDecimal.getBigDecimal(newValue)
                            .compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1) {
                        flPrice.getTextField().setText(oldValue);
                    }
                }
            }
        });

        // A vvalue of 1 means the flow is scrolled to the bottom, which appends the next page
        // through showData(false).
        scrollContent.vvalueProperty().addListener(new ChangeListener<Number>() {

            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                if (scrollContent.getVvalue() == 1) {
                    showData(false);
                }
            }
        });

        // 滚动事件
        flowContent.setOnScroll(new EventHandler<ScrollEvent>() {

            // Any downward wheel gesture on the flow also appends a page. This covers content that
            // fits without a scroll bar and therefore never moves vvalue to 1.
            @Override
            public void handle(ScrollEvent event) {
                if (event.getDeltaY() < 0) {
                    showData(false);
                }
            }
        });

        // Enter orders directly only when code-order mode is off, the field is not blank and the
        // last search left exactly one product. It repeats the click handler's status, offer-time
        // and type checks, then clears the field even when the product could not be ordered.
        textFieldSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    if (!checkBoxSearchOrder.isSelected() && !textFieldSearch.getText().trim().isEmpty()) {
                        if (flowCellList.size() == 1) {
                            final ProductData productData = flowCellList.get(0);
                            if (productData.getStatus() == 1 && CateAppManager.getInstance().getRestaurantWorker()
                                    .productOfferTime(productData)) {
                                if (onItemClickListener != null) {
                                    if (productData.getType() == 2) {
                                        // 时价弹窗
                                        CateDialogHelper.getInstance()
                                                .loadDialogDataUrl(InputProductTimePriceController.PANE_NAME).show();
                                        BrilezoController
                                                .getController(InputProductTimePriceController.class)
                                                .setProduct(productData, "eatIn");
                                        BrilezoController
                                                .getController(InputProductTimePriceController.class)
                                                .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(orderDetailData, productData);
                                                    }
                                                });
                                    } else if (productData.getType() == 4) {
                                        // 称重弹窗
                                        CateDialogHelper.getInstance()
                                                .loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                                        BrilezoController
                                                .getController(InputWeighInfoController.class)
                                                .setProduct(productData, "eatIn");
                                        BrilezoController
                                                .getController(InputWeighInfoController.class)
                                                .setConfirmListener(new InputWeighInfoController.ConfirmListener() {

                                                    @Override
                                                    public void onConfirm(OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(orderDetailData, productData);
                                                    }
                                                });

                                    } else if (productData.getType() == 8) {
                                        CateDialogHelper.getInstance()
                                                .loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                                        BrilezoController
                                                .getController(InputWeighPreController.class)
                                                .setProduct(productData, "eatIn");
                                        BrilezoController
                                                .getController(InputWeighPreController.class)
                                                .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

                                                    @Override
                                                    public void onConfirm(OrderDetailData orderDetailData) {
                                                        afterCreateOrderDetail(orderDetailData, productData);
                                                    }
                                                });
                                    } else {
                                        OrderDetailData orderDetailData = CateAppManager.getInstance()
                                                .getRestaurantWorker()
                                                .createOrderDetailDataByProduct(productData, "eatIn", 1);
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                }
                            }
                            textFieldSearch.clear();
                        }
                    }
                }
            }
        });

        // 监听按钮
        checkBoxAutoFocus.selectedProperty().addListener(new ChangeListener<Boolean>() {

            // Saves the switch to the user config at once. Switching on cancels any earlier timer,
            // starts MyTask after 500 ms and then every 500 ms, and clears the search bar;
            // switching off only cancels the timer.
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                CateXmlConfig.getUserConfig().setValue("switch_auto_focus", newValue);
                CateXmlConfig.getUserConfig().saveConfig();

                if (newValue) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    timer.schedule(new MyTask(), 500, 500);
                    textFieldSearch.clear();
                } else {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    /**
     * 扫码直接点菜并清空
     */
    private void searchOrder() {
        // The Timeline can fire after the text has already been cleared; a blank field ends the
        // lookup.
        if (textFieldSearch.getText().trim().isEmpty()) {
            return;
        }

        // Collects status 1 products whose code or pyCode equals the trimmed text, or whose
        // barcode ends with it. Example: the text '123' matches a barcode '6900123'. The dish is
        // ordered only when exactly one product matches; zero or several matches order nothing and
        // leave the text in the field.
        ArrayList<ProductData> productDatas = new ArrayList<>();
        for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
            if ((productData.getCode().equals(textFieldSearch.getText().trim())
                    || productData.getPyCode().equals(textFieldSearch.getText().trim())
                    || productData.getBarCode().endsWith(textFieldSearch.getText().trim()))
                    && productData.getStatus() == 1) {
                productDatas.add(productData);
            }
        }

        if (productDatas.size() == 1 && CateAppManager.getInstance().getRestaurantWorker()
                .productOfferTime(productDatas.get(0))) {
            // The product is fetched again by id from the manager, and its status is checked once
            // more before ordering.
            final ProductData productData = CateSerializableManager.getInstance()
                    .findProductData(productDatas.get(0).getId());
            if (productData != null && productData.getStatus() == 1) {
                if (onItemClickListener != null) {
                    // As in the click and Enter paths, types 2, 4 and 8 open a dialog first.
                    if (productData.getType() == 2) {
                        // 时价弹窗
                        CateDialogHelper.getInstance().loadDialogDataUrl(InputProductTimePriceController.PANE_NAME)
                                .show();
                        BrilezoController
                                .getController(InputProductTimePriceController.class)
                                .setProduct(productData, "eatIn");
                        BrilezoController
                                .getController(InputProductTimePriceController.class)
                                .setConfirmListener(new InputProductTimePriceController.ConfirmListener() {

                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else if (productData.getType() == 4) {
                        // 称重弹窗
                        CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighInfoController.PANE_NAME).show();
                        BrilezoController.getController(InputWeighInfoController.class)
                                .setProduct(productData, "eatIn");
                        BrilezoController.getController(InputWeighInfoController.class)
                                .setConfirmListener(new InputWeighInfoController.ConfirmListener() {

                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });

                    } else if (productData.getType() == 8) {
                        CateDialogHelper.getInstance().loadDialogDataUrl(InputWeighPreController.PANE_NAME).show();
                        BrilezoController.getController(InputWeighPreController.class)
                                .setProduct(productData, "eatIn");
                        BrilezoController.getController(InputWeighPreController.class)
                                .setWeighPreConfirmListener(new InputWeighPreController.WeighPreConfirmListener() {

                                    @Override
                                    public void onConfirm(OrderDetailData orderDetailData) {
                                        afterCreateOrderDetail(orderDetailData, productData);
                                    }
                                });
                    } else {
                        OrderDetailData orderDetailData = CateAppManager.getInstance().getRestaurantWorker()
                                .createOrderDetailDataByProduct(productData, "eatIn", 1);
                        afterCreateOrderDetail(orderDetailData, productData);
                    }
                }
                // The field is cleared only when a single product passed these checks, even when
                // no listener is registered.
                if (!textFieldSearch.getText().trim().isEmpty()) {
                    textFieldSearch.clear();
                }
            }
        }
    }

    /**
     * 点菜后的操作，包括自动清除和弹出套餐
     *
     * @param orderDetailData
     * @param productData
     */
    private void afterCreateOrderDetail(OrderDetailData orderDetailData, ProductData productData) {
        // Clears the search bar first when auto-clear is ticked, then hands the detail to the
        // listener. Every caller checks that the listener is not null before reaching this point.
        if (checkBoxSearchClear.isSelected()) {
            textFieldSearch.clear();
        }
        onItemClickListener.onClick(orderDetailData);
        // Package products then open the package step on one of two order controllers. It goes to
        // OrderEatFirstController when the subbranch setting's online method is 1, and to
        // OrderPayEatController for any other value.
        if (productData.getIsPackage() == ProductData.TRUE) {
            if (CateSerializableManager.getInstance().getSubbranchSettingData()
                    .getOnlineMethod() == 1) {
                BrilezoController.getController(OrderEatFirstController.class).onPackage();
            } else {
                BrilezoController.getController(OrderPayEatController.class).onPackage();
            }
        }
    }

    @Override
    protected void onStartRepeat() {
        // Restoring the saved switch can fire the checkbox listener, which saves the value and may
        // already start a timer. The cancel below stops that timer, so only one schedule remains.
        checkBoxAutoFocus
                .setSelected(CateXmlConfig.getUserConfig().getBoolean("switch_auto_focus", false));
        refresh();
        if (checkBoxAutoFocus.isSelected()) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new MyTask(), 500, 500);
        }
        // When the bar held text, clearing it fires the search text listener, which calls
        // initData.
        textFieldSearch.clear();
    }

    /**
     * Category reload used by onStartRepeat; child rows and products follow from the selections
     * that initCategory makes.
     */
    private void refresh() {
        initCategory();
    }

    // 初始化主分类
    private void initCategory() {
        // Categories come from the eatIn list and are sorted in their natural order before buttons
        // are matched to them by index.
        productCategoryDatas.clear();
        for (ProductCategoryData data : serializableManager
                .getCategoryDataArrayList("eatIn")) {
            productCategoryDatas.add(data);
        }
        Collections.sort(productCategoryDatas);
        for (final ProductCategoryData categoryData : productCategoryDatas) {
            final ToggleButton button;
            // When the cache has a button at the category's sorted index, that button is reused,
            // and it is put back into the box if it had been cut off.
            if (productCategoryDatas.indexOf(categoryData) < buttonCache.size()) {
                int index = productCategoryDatas.indexOf(categoryData);
                button = buttonCache.get(index);
                // 不在界面中
                if (hboxStairCategory.getChildren().size() <= index) {
                    // Categories are processed in index order, so appending here places the button
                    // at the position that matches its index.
                    hboxStairCategory.getChildren().add(button);
                }
            } else {
                button = new ToggleButton();
                buttonCache.add(button);
                hboxStairCategory.getChildren().add(button);
            }
            button.setText(categoryData.getName());
            // The group and user data are set before any setSelected call below. Selecting fires
            // the groupMain listener, which reads the category from getUserData.
            button.setToggleGroup(groupMain);
            button.setUserData(categoryData);
            // For a category with children, the first child id that has an eatIn product list
            // auto-selects the parent on the first load and shows the child row. On later loads
            // the parent is reselected when one of its children is selectId. Either selection
            // fires the main listener, which builds the child buttons.
            if (categoryData.getChildren() != null) {
                for (Long id : categoryData.getChildren()) {
                    if (position == 0 && CateSerializableManager.getInstance().findProductList(id,
                            "eatIn") != null) {
                        button.setSelected(true);
                        buttonDetailsLeft.setManaged(true);
                        buttonDetailsRight.setManaged(true);
                        scrollDetails.setManaged(true);
                        hboxVfpCategory.setManaged(true);
                        position++;
                    } else if (selectId == id && CateSerializableManager.getInstance().findProductList(id,
                            "eatIn") != null) {
                        button.setSelected(true);
                    }
                }
            } else {
                // A category without children becomes selectId directly when it is the first one
                // with products, and the child row is hidden.
                if (position == 0 && CateSerializableManager.getInstance().findProductList(categoryData.getId(),
                        "eatIn") != null) {
                    button.setSelected(true);
                    selectId = categoryData.getId();
                    buttonDetailsLeft.setManaged(false);
                    buttonDetailsRight.setManaged(false);
                    scrollDetails.setManaged(false);
                    hboxVfpCategory.setManaged(false);
                    position++;
                } else if (selectId == categoryData.getId() && CateSerializableManager.getInstance()
                        .findProductList(categoryData.getId(), "eatIn") != null) {
                    button.setSelected(true);
                }
            }
        }
        // Buttons beyond the current category count are detached but kept in buttonCache. Example:
        // with 8 buttons shown and 6 categories now, children 6 and 7 are removed.
        if (productCategoryDatas.size() < hboxStairCategory.getChildren().size()) {
            hboxStairCategory.getChildren().remove(productCategoryDatas.size(),
                    hboxStairCategory.getChildren().size());
        }
        // Refreshes the main arrow highlights for the current scroll position.
        setMainButton();
    }

    // 分类的分类
    ArrayList<ProductCategoryData> categroyDetailDatas;

    // 初始化二级分类
    private void initDeatilsCategory() {
        // Resolves each child id to its eatIn category, skipping ids with no category, and sorts
        // the result so buttonChildCache can be reused by index.
        categroyDetailDatas.clear();
        for (Long id : productCategoryDetailsDatas) {
            ProductCategoryData categoryData = CateSerializableManager.getInstance().getCategoryData(id,
                    "eatIn");
            if (categoryData != null) {
                categroyDetailDatas.add(categoryData);
            }
        }
        Collections.sort(categroyDetailDatas);
        if (productCategoryDetailsDatas != null) {
            int i = 0;
            for (final ProductCategoryData data : categroyDetailDatas) {
                final ToggleButton childButton;
                if (categroyDetailDatas.indexOf(data) < buttonChildCache.size()) {
                    int index = categroyDetailDatas.indexOf(data);
                    childButton = buttonChildCache.get(index);
                    // 不在界面中
                    if (hboxVfpCategory.getChildren().size() <= index) {
                        hboxVfpCategory.getChildren().add(childButton);
                    }
                } else {
                    childButton = new ToggleButton();
                    buttonChildCache.add(childButton);
                    hboxVfpCategory.getChildren().add(childButton);
                }
                childButton.setText(data.getName());
                childButton.setToggleGroup(groupDetails);
                childButton.setUserData(data);
                // A child whose id is already selectId stays selected across reloads.
                if (selectId == data.getId()) {
                    childButton.setSelected(true);
                }
                // When selectId is not among this parent's children, the first sorted child is
                // chosen. If its reused button is already selected, setSelected(true) fires no
                // change, so selectId and initData are updated here directly. Otherwise the
                // groupDetails listener does that work.
                if (i == 0 && !productCategoryDetailsDatas.contains(selectId)) {
                    if (childButton.isSelected()) {
                        selectId = data.getId();
                        initData();
                    }
                    childButton.setSelected(true);
                    i++;
                }
            }
            // 界面总元素比当前实际状态多
            if (categroyDetailDatas.size() < hboxVfpCategory.getChildren().size()) {
                hboxVfpCategory.getChildren().remove(categroyDetailDatas.size(),
                        hboxVfpCategory.getChildren().size());
            }
        }
        // Refreshes the child arrow highlights after the row was rebuilt.
        setDetailsButton();
    }

    /**
     * Rebuilds flowCellList from the selected category, dropping status 3 products and duplicates.
     * It then draws the list on the FX thread and starts a logo download when none is running.
     * When selectId is 0, the list is emptied but the flow pane is not redrawn.
     */
    public void initData() {
        // 清除原有数据
        flowCellList.clear();
        if (selectId != 0) {
            ArrayList<ProductData> productDatas = CateSerializableManager.getInstance().findProductList(selectId,
                    "eatIn");
            if (productDatas != null) {
                for (ProductData productData : productDatas) {
                    if (productData.getStatus() != 3) {
                        if (!flowCellList.contains(productData)) {
                            flowCellList.add(productData);
                        }
                    }
                }

                // Drawing is queued with runLater, so it runs on the FX thread after the current
                // event finishes.
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        showData(true);
                    }
                });

                // 检查是否存在下载图片的线程，没有则进入下载
                Thread[] ts = new Thread[Thread.activeCount()];
                // Threads are looked up by name. While a downloadPicture thread is alive, a newly
                // selected category starts no download of its own.
                Thread.enumerate(ts);
                boolean downTheadIsExist = false;
                for (Thread thread : ts) {
                    if (thread != null && thread.getName().equals(threadName)) {
                        downTheadIsExist = true;
                    }
                }

                if (downTheadIsExist == false) {
                    // The downloader passes the shared latch to downProductLogo for each product
                    // and waits on this background thread until the latch reaches zero. It then
                    // redraws once more when isNeed2Refresh, taken from downProductLogo's return
                    // values, is true.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isNeed2Refresh = false;
                            CountDownLatch countDown = new CountDownLatch(productDatas.size());
                            for (ProductData productData : productDatas) {
                                isNeed2Refresh = CateAppManager.getInstance().getRestaurantWorker()
                                        .downProductLogo(productData, countDown);
                            }
                            try {
                                countDown.await();
                                if (isNeed2Refresh) {
                                    Platform.runLater(new Runnable() {
                                        @Override
                                        public void run() {
                                            showData(true);
                                        }
                                    });
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }, threadName);
                    t.start();
                }
            } else {
                // A category with no product list draws its now empty flowCellList right away.
                showData(true);
            }
        }
        setMainButton();
        setDetailsButton();
    }

    // 当滚动条到底时显示多余部分，如果isReload是true，则表示重新加载，从第一页开始显示最大显示数
    private void showData(boolean isReload) {

        // Sorting happens on every call, so page slices keep a stable order between appends.
        Collections.sort(flowCellList);
        // 在需要分页的情况下才分（顺便解决最大显示数）
        if (flowCellList.size() > MAX_SHOW_COUNT) {
            // 如果重新加载数据则重置页码
            if (isReload) {
                curProductPage = 1;
                // A reload empties the flow before page 1 is added, so old cells do not remain
                // above the new ones.
                productFlowManager.setDatas(new ArrayList<ProductData>());
            }
            // 初始化分页器
            productPageBean = new PageBean(flowCellList.size(), MAX_SHOW_COUNT);
            productPageBean.setCurPage(curProductPage);
            // Worked example with a page size of 40 and 95 products: page 1 covers indices 0 to
            // 39, page 2 covers 40 to 79, and page 3 covers 80 to 94 because toIndex is clamped to
            // 95. Each item is added at its absolute index. curProductPage advances only when a
            // page was added, so scroll events past the last page add nothing.
            int pagesSize = productPageBean.getPageSize();
            int firstIndex = (curProductPage - 1) * pagesSize;
            int toIndex = curProductPage * pagesSize;
            if (toIndex > flowCellList.size()) {
                toIndex = flowCellList.size();
            }
            // When curProductPage points past the data, the slice falls back to starting at 0 and
            // the PageBean is set to page 1.
            if (firstIndex > toIndex) {
                firstIndex = 0;
                productPageBean.setCurPage(1);
            }
            List<ProductData> datas = flowCellList.subList(firstIndex, toIndex);
            if (curProductPage <= productPageBean.getPageCount()) {
                for (ProductData productData : datas) {
                    productFlowManager.initData(productData, firstIndex);
                    firstIndex++;
                }
                curProductPage++;
            }
        } else {
            // Lists of 40 or fewer replace the flow's content in one step, with no paging.
            productFlowManager.setDatas(flowCellList);
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callback that receives each OrderDetailData created by this pane, including temporary dishes
     * from onSure.
     */
    public interface ItemClickListener {
        void onClick(OrderDetailData orderDetailData);
    }

    @FXML
    public void mainLeft() {
        // The step is 1/(floor(box width / viewport width) + 1) of the hvalue range. Example: a
        // box of 1000 in a viewport of 300 gives 3.33, floor 3, so each press moves hvalue by
        // 0.25.
        scrollMain.setHvalue(scrollMain.getHvalue() - 1.0 / ((int) (hboxMainWidth / scrollMainWidth) + 1));
        setMainButton();
    }

    @FXML
    public void mainRight() {
        scrollMain.setHvalue(scrollMain.getHvalue() + 1.0 / ((int) (hboxMainWidth / scrollMainWidth) + 1));
        setMainButton();
    }

    @FXML
    public void detailsLeft() {
        // Same stepping as mainLeft, applied to the child category row and its cached widths.
        scrollDetails.setHvalue(scrollDetails.getHvalue() - 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
        setDetailsButton();
    }

    @FXML
    public void detailsRight() {
        scrollDetails.setHvalue(scrollDetails.getHvalue() + 1.0 / ((int) (hboxDetailsWidth / scrollDetailsWidth) + 1));
        setDetailsButton();
    }

    /**
     * The left arrow is highlighted while the row is scrolled away from its start, and the right
     * arrow while it is away from its end. removeAll is used because add can put the class into
     * the list more than once.
     */
    private void setMainButton() {
        if (scrollMain.getHvalue() != 0.0) {
            buttonMainLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainLeft.getStyleClass().removeAll("button-arrows-exceed");
        }

        if (scrollMain.getHvalue() != 1.0) {
            buttonMainRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonMainRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    private void setDetailsButton() {
        if (scrollDetails.getHvalue() != 0.0) {
            buttonDetailsLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsLeft.getStyleClass().removeAll("button-arrows-exceed");
        }

        if (scrollDetails.getHvalue() != 1.0) {
            buttonDetailsRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonDetailsRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    // 查找中需要用到的键盘
    public void search(boolean isManaged) {
        // Shows or hides the keypad panel by inserting or removing hboxSearch with vboxSearch and
        // the key grid, and gives the opposite managed state to the search bar. Opening focuses
        // exact search and empties both fields. When those fields held text, their listeners then
        // run initData.
        this.isManaged = isManaged;
        hboxSearch.setManaged(isManaged);
        hboxSearchBar.setManaged(!isManaged);
        if (isManaged) {
            vboxRoot.getChildren().add(hboxSearch);
            hboxSearch.getChildren().add(vboxSearch);
            hboxSearch.getChildren().add(gridPaneKeyboard);
            // 默认准确搜索自动聚焦
            textFieldPrecisionSearch.getTextField().requestFocus();
            textFieldPrecisionSearch.getTextField().setText("");
            textFieldBlurrySearch.getTextField().setText("");
        } else {
            vboxRoot.getChildren().remove(hboxSearch);
            hboxSearch.getChildren().remove(vboxSearch);
            hboxSearch.getChildren().remove(gridPaneKeyboard);
        }
    }

    // 临时菜UI
    public void tempProduct(boolean isTemp) {
        // Shows or hides the temporary-dish grid and gives the opposite managed state to the
        // search bar. Opening resets the name, price and remark fields for a fresh entry.
        this.isTemp = isTemp;
        hboxSearchBar.setManaged(!isTemp);
        gridPaneTemp.setManaged(isTemp);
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
     * These setters change only the flags; unlike search and tempProduct, they add or remove no
     * panels.
     */
    public void setManaged(boolean isManaged) {
        this.isManaged = isManaged;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setTemp(boolean isTemp) {
        this.isTemp = isTemp;
    }

    // 准确搜索产品信息
    private void searchData(String code) {
        // 清除原有数据
        flowCellList.clear();

        // Exact search matches products whose code or pyCode equals the text, skipping status 3
        // products and duplicates.
        for (final ProductData productData : serializableManager.getProductDataHashMap().values()) {
            if ((productData.getCode().equals(code) || productData.getPyCode().equals(code))
                    && productData.getStatus() != 3 && !flowCellList.contains(productData)) {
                flowCellList.add(productData);
            }
        }

        // A copy is handed to the background task, so a later search that clears flowCellList does
        // not change the list being iterated.
        final ArrayList<ProductData> forDownCellList = new ArrayList<>(flowCellList);

        // The task draws the results once after all downloads have been requested, and again after
        // the latch reaches zero.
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
                        showData(true);
                    }
                });

                try {
                    countDown.await();
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData(true);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 模糊匹配
    private void searchDataByBlurry(String code) {
        // 清除原有数据
        flowCellList.clear();

        ArrayList<ProductData> searchDatas = new ArrayList<ProductData>();
        // Fuzzy search matches when the text is contained in the code, pyCode or name. Example:
        // '12' matches the codes '120' and 'A12'. Status 3 products and duplicates are skipped.
        for (ProductData productData : serializableManager.getProductDataHashMap().values()) {
            if ((productData.getCode().contains(code) || productData.getPyCode().contains(code)
                    || productData.getName().contains(code)) && productData.getStatus() != 3
                    && !flowCellList.contains(productData)) {
                flowCellList.add(productData);
                // searchDatas is a separate list for the background task, for the same reason as
                // the copy in searchData.
                searchDatas.add(productData);
            }
        }

        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                final CountDownLatch countDown = new CountDownLatch(searchDatas.size());
                for (ProductData productData : searchDatas) {
                    CateAppManager.getInstance().getRestaurantWorker().downProductLogo(productData, countDown);
                }

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        showData(true);
                    }
                });

                try {
                    countDown.await();
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            showData(true);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The active field's current text is reloaded into keyboardValue, so physical typing and
     * keypad presses can be mixed. Clear empties it, delete drops the last character, and any
     * other button appends its own text. Example: '12' with '3' gives '123', then delete gives
     * '12'. Writing the result back fires that field's text listener, which runs the search; with
     * neither field marked, no text is written.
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
            // Delete on empty text leaves it empty instead of cutting past the start.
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
     * Resets both target flags and removes the highlight class from both fields. Each focus
     * listener calls it before marking its own field.
     */
    private void setAllNotFocused() {
        isPrecision = false;
        isBlurry = false;
        textFieldPrecisionSearch.getTextField().getStyleClass().removeAll("text-field-foused");
        textFieldBlurrySearch.getTextField().getStyleClass().removeAll("text-field-foused");
    }

    @FXML
    public void onSure() {

        // The temporary dish needs both a name and a price. When either is missing, a toast is
        // shown and the form stays open.
        if (tfTempName.getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("菜名名称不能为空", 1);
            return;
        }

        if (flPrice.getTextField().getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("菜名价格不能为空", 1);
            return;
        }

        // Builds the temporary-dish detail from the trimmed name, the price as a BigDecimal, the
        // selected ProductMakeData id or 0, the rbDiscount state and the remark, then hands it to
        // the listener. The form closes afterwards even when there is no listener.
        if (onItemClickListener != null) {
            OrderDetailData detailData = CateAppManager.getInstance().getRestaurantWorker()
                    .createOrderDetailDataByTempProduct(tfTempName.getText().trim(),
                            BrilezoUtilsBigDecimal.getBigDecimal(flPrice.getTextField().getText().trim()),
                            comBoboxArea.getSelectionModel().getSelectedItem() == null ? 0 : comBoboxArea.getSelectionModel().getSelectedItem().getId(), rbDiscount.isSelected(),
                            taRemark.getText().trim());
            onItemClickListener.onClick(detailData);
        }

        tempProduct(false);
    }

    @FXML
    public void onCancel() {
        // Closes the temporary-dish form without creating anything.
        tempProduct(false);
    }

    // 定时器，搜索框激活
    class MyTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread every 500 ms. It pulls focus back to the main search bar
            // only when no other input field has focus and the combo box list is closed, so typing
            // in the keypad fields or the temporary-dish form is not interrupted. The focus
            // request goes through runAndWait.
            if (!textFieldBlurrySearch.getTextField().isFocused()
                    && !textFieldPrecisionSearch.getTextField().isFocused() && !tfTempName.isFocused()
                    && !flPrice.getTextField().isFocused() && !taRemark.isFocused()
                    && !comBoboxArea.isShowing() && !textFieldSearch.isFocused()) {
                CateAppManager.getInstance().getRestaurantWorker().runAndWait(new Runnable() {

                    @Override
                    public void run() {
                        textFieldSearch.requestFocus();
                    }
                });
            }
        }
    }

    /**
     * Stops the auto-focus schedule. A cancelled java.util.Timer cannot be rescheduled, so
     * switching auto focus on again creates a new one.
     */
    public void timerCancel() {
        if (timer != null) {
            timer.cancel();
        }
    }
}
