/*
 * Drives a two-level picker for one order line: a horizontally scrolled row of category toggle
 * buttons for property groups, method groups or package groups, and a flow of choice cells for the
 * selected category. The overloads that take a list set the pane type, reuse or create buttons by
 * position from buttonCache, hide any surplus ones and fire either the remembered button or the
 * first one. Firing changes the ToggleGroup selection, and the group's listener then calls the
 * single-item initData overload, which refills the flow cells and rewrites the title. The left and
 * right buttons step the scroll position, and setTopButton restyles both arrows from the cached
 * widths and the scroll value.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.controller.flowcell.PropertyMethodCellNewGroup;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.PackageDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class PropertyMethodNewController extends BrilezoController{

	/**
	 * Same codes as PropertyMethodController; type picks the selection listener branch, the title
	 * and the cell group type.
	 */
	public final static int TYPE_PROPERTY = 1;
	public final static int TYPE_METHOD = 2;
	public final static int TYPE_PACKAGE = 3;
	/**
	 * Characters per line of category button text in getStringLineFeed.
	 */
	private static final int CATEGORY_MAX_SIZE = 7;
	
	private int type;
	
	public final static String PANE_NAME = "order/property_method_new";
	@FXML private Label labelNotData;
	@FXML private Label labelTitle;
	
	@FXML private VBox vboxRoot;
	@FXML private Button btnLeft;
	@FXML private Button btnRight;
	@FXML private HBox hboxCategory;
	
	/**
	 * Every category button joins this group, so at most one category is selected at a time.
	 */
	private ToggleGroup groupData;
	@FXML private ScrollPane scrollPane;
	/**
	 * Last widths reported by the listeners in onControl; both stay 0 until a width change is
	 * reported.
	 */
	private double scrollPaneWidth;
	private double hboxCategoryWidth;
	
	
	/**
	 * Fills flowContent with one cell per choice; each addData passes the cell data plus an array
	 * of its cell group and the order detail.
	 */
	private BrilezoFlowCellManager<CateTableData> flowCellManager;
	/**
	 * Next slot to take from propertyMethodCellGroups; every refill resets it to 0 so pooled
	 * groups are reused from the start.
	 */
	private int cellGroupIndex = 0;
	/**
	 * Set by the single-item initData overloads and read by the no-argument initDataProperty and
	 * the getters below.
	 */
	private ProductPropertyData curProductPropertyData;
	private PackageGroupData curPackageGroup;
	private OrderDetailData curOrderDetailData;
	
	/**
	 * Pool of cell groups reused across refills; entries are added but never removed.
	 */
	private ArrayList<PropertyMethodCellNewGroup> propertyMethodCellGroups;
	
	
	@FXML private FlowPane flowContent;
	
	@Override
	protected void onCreate() {
		
		
		groupData = new ToggleGroup();
		propertyMethodCellGroups = new ArrayList<PropertyMethodCellNewGroup>();
		
		flowCellManager = new BrilezoFlowCellManager<CateTableData>(flowContent, "flowcell/property_method_flow_new_cell");
	
	}
	
	@Override
	protected void onControl() {
		
		// Both width listeners cache the new width and restyle the arrows; a scroll made without
		// onLeft or onRight does not restyle them.
		scrollPane.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				scrollPaneWidth = newValue.doubleValue();
				setTopButton();
			}
		});
		hboxCategory.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				hboxCategoryWidth = newValue.doubleValue();
				setTopButton();
			}
		});
		
		
		// Each button's user data is the item set by the list overload for the current type, so
		// the cast here matches that type.
		groupData.selectedToggleProperty().addListener(new ChangeListener<Toggle>(){

			@Override
			public void changed(
					ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				
				if (newValue != null) {
					switch (type) {
					case TYPE_PROPERTY:
						ProductPropertyData productPropertyData = (ProductPropertyData)newValue.getUserData();
						// currProductPropertyData is the selection remembered across list reloads;
						// curProductPropertyData is set separately inside initDataProperty.
						currProductPropertyData = productPropertyData;
						// Uses orderDetailData from the latest list reload, not
						// curOrderDetailData.
						initDataProperty(productPropertyData, orderDetailData);
						labelTitle.setText(String.format("属性:%s(最多可选 %s项，必选 %s项)", productPropertyData.getPropertyName(),productPropertyData.getMax(),productPropertyData.getMin()));
						break;
					case TYPE_METHOD:
						ProductMethodData methodData = (ProductMethodData)newValue.getUserData();
						curProductMethodData = methodData;
						initDataMethod(methodData,orderDetailData);
						labelTitle.setText(String.format("做法:%s", methodData.getMethodName()));
						break;
					case TYPE_PACKAGE:
						PackageGroupData packageGroupData = (PackageGroupData)newValue.getUserData();
						curPackageGroupData = packageGroupData;
						initDataPackage(packageGroupData,orderDetailData);
						// Type 1 groups are fixed, so their title carries no max or min counts.
						if (packageGroupData.getType() == 1) {
							labelTitle.setText(String.format("套餐:%s(固定套餐):", packageGroupData.getTitle()));
						}else {
							labelTitle.setText(String.format("套餐:%s(最多可选 %s项，必选 %s项):", packageGroupData.getTitle(),packageGroupData.getMax(),packageGroupData.getMin()));
						}
						break;
					default:
						break;
					}
				}else {
					// A null selection occurs when the selected button is clicked or fired again;
					// re-selecting the old toggle keeps one category selected and runs this
					// listener again with it, so firing an already selected button still refills
					// the flow.
					oldValue.setSelected(true);
				}
			}
			
		});
		
	}

	@FXML public void onContinueOrder(){
		switch (CateSerializableManager.getInstance().getCurOrderType()) {
		case 1:
			getController(OrderEatFirstController.class).goOnOrder();
			break;
		case 2:
			getController(OrderPayEatController.class).goOnOrder();
			break;
		case 3:
			getController(TakeoutOrderController.class).goOnOrder();
			break;
		case 4:
			getController(TakeselfOrderController.class).goOnOrder();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds from curProductPropertyData and curOrderDetailData, so the two-argument overload
	 * must have run first; unlike that overload, it adds the product's own entry for each choice
	 * without checking the order detail's list or skipping nulls.
	 */
	public void initDataProperty(){
		flowCellManager.clear();
		cellGroupIndex = 0;
		PropertyMethodCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		// Every choice of one property shares this single group, so the min and max limits apply
		// across all of its cells.
		propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);
		curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
	
				@Override
				public void accept(ProductPropertyChooseData chooseData) {
					flowCellManager.addData(curOrderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()),
							new Object[]{propertyCellGroup,curOrderDetailData});
				}
			});
		
	}
	
	/**
	 * For each choice, the entry already on the order detail with the same chooseId is shown, so
	 * an earlier pick keeps its state; otherwise a clone of the product's entry is shown, and a
	 * choice with neither is skipped.
	 */
	public void initDataProperty(ProductPropertyData productPropertyData,OrderDetailData orderDetailData){
		flowCellManager.clear();
		cellGroupIndex = 0;
		curProductPropertyData = productPropertyData;
		curOrderDetailData = orderDetailData;
		PropertyMethodCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);
		
		productPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
			
			@Override
			public void accept(ProductPropertyChooseData chooseData) {
				boolean isContain = false;
				OrderDetailPropertyData addData = null;
				for (OrderDetailPropertyData data : orderDetailData.getPropertyDataList()) {
					if (chooseData.getChooseId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					// A CloneNotSupportedException is only printed and leaves addData null, so
					// that choice gets no cell.
					try {
						OrderDetailPropertyData data =
								orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId());
						if (null != data) {
							addData = data.clone();
						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				if (null != addData)
					flowCellManager.addData(addData,
							new Object[]{propertyCellGroup,orderDetailData});
			}
		});
	}
	
	
	/**
	 * A null method or order detail leaves the flow empty after the clear. Method choices are
	 * looked up by chooseId in the shared CateSerializableManager rather than on the product, and
	 * one group without min or max holds them all.
	 */
	public void initDataMethod(ProductMethodData productMethodData,OrderDetailData orderDetailData){
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (productMethodData != null && orderDetailData != null) {
			
			PropertyMethodCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
			propertyCellGroup.setType(TYPE_METHOD);
			if (productMethodData.getChooseList() != null)
			productMethodData.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
				
				@Override
				public void accept(ProductMethodChooseData data) {
					flowCellManager.addData(
							CateSerializableManager.getInstance().findOrderDetailMethodData(data.getChooseId()),
							new Object[]{propertyCellGroup,orderDetailData});
				}
			});
			
		}
		
	}
	
	/**
	 * Selectable groups, with a type other than 1, give each shown choice its own cell group
	 * carrying the group's min and max. Fixed groups, type 1, show the product's default order
	 * details for this group id with min and max 0.
	 */
	public void initDataPackage(PackageGroupData packageGroup,OrderDetailData orderDetailData){
		curPackageGroup = packageGroup;
		curOrderDetailData = orderDetailData;
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (packageGroup.getType()!=1) {
			
			for (PackageDetailData chooseData : packageGroup.getDetailList()) {
				boolean isContain = false;
				OrderDetailData addData = null;
				// A choice already on the order, matched by its chooseId against the package
				// detail id, is shown as it is.
				for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
					if (chooseData.getId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					try {
						// Otherwise the template is taken from the product with the group's
						// productId, keyed by the package detail id.
						OrderDetailData data =
								CateSerializableManager.getInstance()
								.getProductDataHashMap()
								.get(packageGroup.getProductId())
								.getPackageOrderDetailMap()
								.get(chooseData.getId());
						if (null != data) {
							addData = data.clone();
							// ArrayList.clone gives the clone its own list objects holding the
							// same elements, so adding or removing entries on it leaves the
							// template's lists unchanged.
							addData.setPropertyDataList((ArrayList<OrderDetailPropertyData>) data.getPropertyDataList().clone());
							addData.setMethodDataList((ArrayList) data.getMethodDataList().clone());
						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				if (null != addData) {
					// Each shown choice takes the next pooled group, so package cells never share
					// a group.
					PropertyMethodCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
					propertyCellGroup.setType(TYPE_PACKAGE);
					propertyCellGroup.setMin(packageGroup.getMin());
					propertyCellGroup.setMax(packageGroup.getMax());
					flowCellManager.addData(addData,new Object[]{propertyCellGroup,orderDetailData});
				}
			}
			
			
		}else {
			// Fixed package contents come from the order line's own product, keyed by this group's
			// id.
			orderDetailData.getProductData()
			.getDefaultPackageOrderDetailsMap()
			.get(packageGroup.getId())
			.forEach(new Consumer<OrderDetailData>() {
	
				@Override
				public void accept(OrderDetailData data) {
					PropertyMethodCellNewGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
					propertyCellGroup.setType(TYPE_PACKAGE);
					propertyCellGroup.setMin(0);
					propertyCellGroup.setMax(0);
					flowCellManager.addData(data, new Object[]{propertyCellGroup,orderDetailData});
				}
			});
		}
		
	}
	
	
	/**
	 * Returns the pooled group at cellGroupIndex and creates and appends one when the index equals
	 * the pool size. Callers start at 0 and step by one, so the index never skips past the end;
	 * for example, with a pool of 2, index 1 reuses a group and index 2 creates the third.
	 */
	private PropertyMethodCellNewGroup getPropertyMethodFlowCellGroup(int cellGroupIndex){
		PropertyMethodCellNewGroup propertyMethodCellGroup;
		if (propertyMethodCellGroups.size() == cellGroupIndex) {

			propertyMethodCellGroup = new PropertyMethodCellNewGroup(this);
			propertyMethodCellGroups.add(propertyMethodCellGroup);
		}else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}
		return propertyMethodCellGroup;
	}
	

	
	
	/**
	 * Only changes what the isXxxPane checks read; no buttons or cells are rebuilt.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	public boolean isPropertyPane(){
		if (type == TYPE_PROPERTY) {
			return true;
		}
		return false;
	}
	
	public boolean isMethodPane(){
		if (type == TYPE_METHOD) {
			return true;
		}
		return false;
	}
	
	public boolean isPackagePane(){
		if (type == TYPE_PACKAGE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Selections remembered across list reloads, so the same category is fired again while it is
	 * still offered.
	 */
	private ProductMethodData curProductMethodData = null;
	private ProductPropertyData currProductPropertyData = null;
	private PackageGroupData curPackageGroupData = null;
	
	/**
	 * Category buttons by position; each new button is appended both here and to hboxCategory, and
	 * buttons are only hidden, never removed.
	 */
	private ArrayList<ToggleButton> buttonCache = new ArrayList<ToggleButton>();
	/**
	 * Order detail of the latest list reload, which the selection listener passes to the
	 * single-item overloads.
	 */
	private OrderDetailData orderDetailData;
	public PackageGroupData getCurPackageGroup() {
		return curPackageGroup;
	}
	public ProductPropertyData getCurProductPropertyData() {
		return curProductPropertyData;
	}
	public void initDataProperty(List<ProductPropertyData> properties,OrderDetailData curOrderDetailData){
		// The remembered property is kept only if the new list still contains it, judged by
		// equals.
		if (currProductPropertyData != null) {
			
			if (!properties.contains(currProductPropertyData)) {
				currProductPropertyData = null;
			}
			
		}
		this.type = TYPE_PROPERTY;
		this.orderDetailData = curOrderDetailData;
		// setShow writes a plain title; firing a button below replaces it with the selected item's
		// details.
		setShow(true);
		for (ProductPropertyData data : properties) {
			int index = properties.indexOf(data);
			ToggleButton button;
			// Reuses the button at this position and shows it again if an earlier, shorter reload
			// had hidden it.
			if (index < buttonCache.size()) {
				button = buttonCache.get(index);
				if (!button.isVisible()) {
					button.setManaged(true);
					button.setVisible(true);
				}
			}else {
				button = new ToggleButton();
				buttonCache.add(button);
				hboxCategory.getChildren().add(button);
				button.setToggleGroup(groupData);
				button.getStyleClass().add("toggle-button-category");
			}
			button.setText(getStringLineFeed(data.getName()));
			button.setUserData(data);
			// Fires the remembered property, matched by id, or else the first one; the group
			// listener turns that fire into a refill.
			if (null != currProductPropertyData) {
				if (currProductPropertyData.getId() == data.getId()) {
					button.fire();
				}
			}else {
				if (data == properties.get(0)) {
					button.fire();
				}
			}
		}
		// Hides buttons past the list length; setManaged(false) also takes them out of the HBox
		// layout, so the row's width and the arrow state shrink with it.
		if (properties.size() < hboxCategory.getChildren().size()) {
			for (Node node : hboxCategory.getChildren().subList(properties.size(), hboxCategory.getChildren().size())) {
				node.setManaged(false);
				node.setVisible(false);
			}
		}
		setTopButton();
	}
	
	/**
	 * Works like the property overload, but matches the remembered group by id and gives null
	 * entries no button; a null list leaves the previous buttons as they were.
	 */
	public void initDataPackage(List<PackageGroupData> groupList,OrderDetailData curOrderDetailData){
		

		this.type = TYPE_PACKAGE;
		this.orderDetailData = curOrderDetailData;
		setShow(true);
		if (groupList != null) {
			if (curPackageGroupData != null
					&& groupList.stream().noneMatch(g -> g != null && g.getId() == curPackageGroupData.getId())) {
				curPackageGroupData = null;
			}
			for (PackageGroupData data : groupList) {
				if (data != null) {
					// Positions come from indexOf on the full list, so null entries still count
					// toward button positions.
					int index = groupList.indexOf(data);
					ToggleButton button;
					if (index < buttonCache.size()) {
						button = buttonCache.get(index);
						if (!button.isVisible()) {
							button.setManaged(true);
							button.setVisible(true);
						}
					}else {
						button = new ToggleButton();
						buttonCache.add(button);
						hboxCategory.getChildren().add(button);
						button.setToggleGroup(groupData);
						button.getStyleClass().add("toggle-button-category");
					}
					button.setText(getStringLineFeed(data.getTitle()));
					button.setUserData(data);
					if (curPackageGroupData != null) {
						if (curPackageGroupData.getId() == data.getId()) {
							button.fire();
						}
					}else {
						if (data == groupList.get(0)) {
							button.fire();
						}
					}
				}
			}
			if (groupList.size() < hboxCategory.getChildren().size()) {
				for (Node node : hboxCategory.getChildren().subList(groupList.size(), hboxCategory.getChildren().size())) {
					node.setVisible(false);
					node.setManaged(false);
				}
			}
		}
		
		setTopButton();
		
	}
	
	
	public void initDataMethod(ArrayList<ProductMethodData> productMethodDatas,OrderDetailData curOrderDetailData){
		this.type = TYPE_METHOD;
		
		this.orderDetailData = curOrderDetailData;
		// An empty list hides the content and returns before any button is touched.
		if (productMethodDatas.size()>0) {
			setShow(true);
		}else {
			setShow(false);
			return;
		}
		ArrayList<PMPData> pmpDataList = new ArrayList<>();
		// Sorts the caller's list in place, so the button order and the first-button default
		// follow ProductMethodData's natural order.
		Collections.sort(productMethodDatas);
		for (ProductMethodData data : productMethodDatas) {
			pmpDataList.add(new PMPData(type, curOrderDetailData, null, null, data));
		}
		Collections.sort(productMethodDatas);
		// The remembered method survives only while an item with the same id is still offered.
		if (null != curProductMethodData
				&& productMethodDatas.stream().noneMatch(m -> m.getId() == curProductMethodData.getId())) {
			curProductMethodData = null;
		}
		for (ProductMethodData data : productMethodDatas) {
			int index = productMethodDatas.indexOf(data);
			ToggleButton button;
			if (index < buttonCache.size()) {
				button = buttonCache.get(index);
				if (!button.isVisible()) {
					button.setManaged(true);
					button.setVisible(true);
				}
			}else {
				button = new ToggleButton();
				buttonCache.add(button);
				hboxCategory.getChildren().add(button);
				button.setToggleGroup(groupData);
				button.getStyleClass().add("toggle-button-category");
			}
			button.setText(getStringLineFeed(data.getName()));
			button.setUserData(data);
			if (null != curProductMethodData) {
				if (data.getId() == curProductMethodData.getId()) {
					button.fire();
				}
			}else {

				if (data == productMethodDatas.get(0)) {
					button.fire();
				}
			}
		}
		

		if (productMethodDatas.size() < hboxCategory.getChildren().size()) {
			for (Node node : hboxCategory.getChildren().subList(productMethodDatas.size(), hboxCategory.getChildren().size())) {
				node.setVisible(false);
				node.setManaged(false);
			}
		}
		
		setTopButton();
	}
	
	/**
	 * Adds the button-arrows-exceed style class to the left arrow when the scroll sits at its
	 * start or the category row is narrower than the viewport, and removes it otherwise; the right
	 * arrow does the same at the end value 1. Since add can repeat the class, removeAll is used to
	 * drop every copy.
	 */
	private void setTopButton() {
		if (scrollPane.getHvalue() != 0) {
			if (hboxCategoryWidth < scrollPaneWidth) {
				btnLeft.getStyleClass().add("button-arrows-exceed");
			}else {
				btnLeft.getStyleClass().removeAll("button-arrows-exceed");
			}
		}else {
			btnLeft.getStyleClass().add("button-arrows-exceed");
		}
		
		if (scrollPane.getHvalue() != 1) {
			if (hboxCategoryWidth < scrollPaneWidth) {
				btnRight.getStyleClass().add("button-arrows-exceed");
			}else {
				btnRight.getStyleClass().removeAll("button-arrows-exceed");
			}
		}else {
			btnRight.getStyleClass().add("button-arrows-exceed");
		}
	}
	
	/**
	 * Shows either the no-data label or the content root, never both, and sets the plain title for
	 * the current type, so type must be set before this is called.
	 */
	private void setShow(boolean isShow) {
		labelNotData.setManaged(!isShow);
		labelNotData.setVisible(!isShow);
		vboxRoot.setManaged(isShow);
		vboxRoot.setVisible(isShow);
		switch (type) {
		case TYPE_PROPERTY:
			labelTitle.setText("属性");
			break;
		case TYPE_METHOD:
			labelTitle.setText("做法");
			break;
		case TYPE_PACKAGE:
			labelTitle.setText("套餐");
			break;
		default:
			
			break;
		}
		
	}
	
	/**
	 * Steps by 1/(floor(row width / viewport width) + 1) of the scroll range; for example, a row
	 * of 900 and a viewport of 400 give 2.25, which casts to 2, for a step of 1/3.
	 */
	@FXML public void onLeft() {
		scrollPane.setHvalue(scrollPane.getHvalue() - 1d/((int)(hboxCategoryWidth/scrollPaneWidth)+1));
		setTopButton();
	}
	/**
	 * Uses the same step as onLeft, in the other direction.
	 */
	@FXML public void onRight() {
		scrollPane.setHvalue(scrollPane.getHvalue() + 1d/((int)(hboxCategoryWidth/scrollPaneWidth)+1));
		setTopButton();
	}
	
	// Breaks long category names into lines of CATEGORY_MAX_SIZE characters
	private String getStringLineFeed(String text) {
		// For example, a 10-character name becomes 7 characters, a line break and then 3. The
		// second break is inserted at index 15, not 14, because the first break has already
		// shifted the text by one; a 16-character name becomes 7, a break, 7, a break, then 2.
		StringBuffer name = new StringBuffer(text);
		if (name.length() > CATEGORY_MAX_SIZE) {
			name.insert(CATEGORY_MAX_SIZE, "\n");
		}
		if (name.length() > CATEGORY_MAX_SIZE * 2) {
			name.insert(CATEGORY_MAX_SIZE * 2 +1, "\n");
		}
		return name.toString();
	}
}
