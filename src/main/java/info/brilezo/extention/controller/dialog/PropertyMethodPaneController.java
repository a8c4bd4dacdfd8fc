/*
 * Drives a dialog where the user picks either a property of the order line's product or one of the
 * store's cooking methods. The two top toggles in `group` choose the mode. Each mode rebuilds the
 * left GridPane as pages of up to nine toggle buttons in `leftGroup`, with a sentinel "全部" entry
 * first. Selecting a left button sets curMethod or curProperty and fills the ListView, either with
 * that single entry or, for the sentinel, with a page of RIGHT_MAX_SIZE rows. position and flag
 * hold the left and right page offsets, and isEnter makes the next left rebuild select its first
 * button. setProductDetails fires a top toggle, so it needs the listeners installed in onControl;
 * confirm and cancel notify the listener and close the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;

public class PropertyMethodPaneController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/property_method_pane";

	/**
	 * setProductDetails treats TYPE_PROPERTY as property mode and any other value as method mode;
	 * the property and method codes are also stored in each PMPData row.
	 */
	public static final int TYPE_PROPERTY = 1;
	public static final int TYPE_METHOD = 2;
	public static final int TYPE_PACKAGE = 3;

	/**
	 * The left grid is LEFT_MAX_SIZE by LEFT_MAX_SIZE, so one left page holds 9 buttons and
	 * position moves in steps of 9.
	 */
	private static int LEFT_MAX_SIZE = 3; // 左边占位 3X3

	/**
	 * Rows per right-hand page, used only while the sentinel entry is selected; flag moves in
	 * steps of this size.
	 */
	private static int RIGHT_MAX_SIZE = 2;
	@FXML
	private FlowPane flowpaneTable;
	private BrilezoDialog dialog = null;

	@FXML
	private ToggleButton tbPorperty; // 属性
	@FXML
	private ToggleButton tbMothed; // 做法
	private ToggleGroup group;

	private OrderDetailData orderDetailData;
	@FXML
	private Label labelName;
	@FXML
	private GridPane gdLeft;
	/**
	 * Holds the left-page buttons; its listener turns the selected button's user data into
	 * curMethod or curProperty.
	 */
	private ToggleGroup leftGroup;
	private ArrayList<ProductPropertyData> propertyDatas;
	private ArrayList<ProductMethodData> mothedDatas;

	/**
	 * Index into propertyDatas or mothedDatas of the first button on the current left page; it
	 * starts at 0 and only changes by 9 or by clamping to 0, so it stays a multiple of 9.
	 */
	private int position = 0; //表示显示在左边第一个按钮对象position
	/**
	 * Sentinel entries placed at index 0 of the left lists; showData compares them by reference,
	 * so a real entry with the same name is not treated as the sentinel.
	 */
	private ProductMethodData allMethod;
	private ProductPropertyData allProperty;
	@FXML
	private Button btnLeft;

	@FXML
	private Button btnRight;
	@FXML
	private Label labelLeftPages;
	/**
	 * When true, the next left rebuild fires its first button and clears the flag, so entering a
	 * mode starts on the first entry.
	 */
	private boolean isEnter;

	@FXML
	private ListView<PMPData> listView;
	@FXML
	private Button btnCenterLeft;
	@FXML
	private Button btnCenterRight;
	@FXML
	private Label labelCenterPages;

	private ProductMethodData curMethod;
	private ProductPropertyData curProperty;

	private ArrayList<ToggleButton> leftTBs;
	/**
	 * Index into the full method or property list of the first right-hand row; it is not reset
	 * when another left button is chosen, so returning to the sentinel shows the page last viewed.
	 */
	private int flag = 0; //列表从第几个数据项开始显示

	private PropertyMothedListener listener;

	@Override
	protected void onCreate() {

		propertyDatas = new ArrayList<ProductPropertyData>();
		mothedDatas = new ArrayList<ProductMethodData>();
		leftTBs = new ArrayList<>();

		// Both top toggles share one group, so selecting one deselects the other and the group
		// listener sees the switch.
		group = new ToggleGroup();
		tbPorperty.setToggleGroup(group);
		tbMothed.setToggleGroup(group);
		leftGroup = new ToggleGroup();

		allMethod = new ProductMethodData();
		allMethod.setMethodName("全部");
		allProperty = new ProductPropertyData();
		allProperty.setPropertyName("全部");
		// The leftGroup listener installs this same cell factory again after every left selection.
		listView.setCellFactory(BrilezoListCell.forListView(PMPData.class,
				"listcell/property_method_dialog_list_cell"));

	}

	/**
	 * 
	 * @param type
	 *            TYPE_PROPERTY: 1. TYPE_METHOD: 2.
	 * @param orderDetailData
	 */
	public void setProductDetails(int type, OrderDetailData orderDetailData) {
		// isEnter is set before firing so the rebuild reached through the group listener selects
		// the first left entry. If the wanted toggle is already selected, fire deselects it; the
		// listener's null branch reselects it, and that second change still resets and rebuilds
		// the mode.
		isEnter = true;
		this.orderDetailData = orderDetailData;
		if (type == TYPE_PROPERTY) {
			tbPorperty.fire();
		} else {
			tbMothed.fire();
		}
	}

	@Override
	protected void onControl() {

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// Offsets are reset only on a real switch. A refused switch reselects
					// oldValue, which re-enters this listener with the roles swapped and rebuilds
					// the previous mode from its first page and first entry.
					if (newValue != oldValue) {
						isEnter = true; //载入第0个数据项
						position = 0;
						flag = 0;
					}
					if (newValue == tbPorperty) {
						// Product type 3 has no properties, so the switch is refused before the
						// property list is read.
						if (orderDetailData.getProductType() == 3) {
							CateDialogHelper.getInstance().showToastDialog(
									"临时菜没有属性", 1);
							// oldValue is null on the very first selection, so it is only
							// re-selected when present.
							if (oldValue != null) {
								oldValue.setSelected(true);
							}
							return;
						}

						// A null or empty property list refuses the switch the same way instead of
						// building an empty left grid.
						if (orderDetailData.getProductData().getProperties() != null
								&& orderDetailData.getProductData()
										.getProperties().size() > 0) {
							initPorperty();
						} else {
							CateDialogHelper.getInstance().showToastDialog(
									"该商品没有设置属性", 1);
							if (oldValue != null) {
								oldValue.setSelected(true);
							}
						}

					} else {
						// Methods come from the store-wide list held by CateSerializableManager,
						// not from the product.
						if (CateSerializableManager.getInstance()
								.getProductMethodDataList().size() > 0) {
							initMothed();
						} else {
							CateDialogHelper.getInstance().showToastDialog(
									"该门店没有设置做法", 1);
							if (oldValue != null) {
								oldValue.setSelected(true);
							}
						}

					}
				} else {
					// A null selection means the active top toggle was clicked again; reselecting
					// it keeps one mode selected.
					oldValue.setSelected(true);
				}
			}
		});

		leftGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {

					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {
						if (newValue != null) {
							// The active top toggle decides how the button's user data is cast, so
							// it must match the list the left page was built from.
							if (tbMothed.isSelected()) {
								curMethod = (ProductMethodData) newValue
										.getUserData();
								showData();
							} else {
								curProperty = (ProductPropertyData) newValue
										.getUserData();
								showData();
							}
							listView.setCellFactory(BrilezoListCell.forListView(
									PMPData.class,
									"listcell/property_method_dialog_list_cell"));

						} else {
							// Clicking the selected left button again deselects it; reselecting
							// keeps one entry shown on the right.
							oldValue.setSelected(true);
						}
					}
				});
	}

	/**
	 * Rebuilds the left grid of the active mode without touching position, so the current page is
	 * kept and the entry matching curMethod or curProperty by reference is fired again if it is on
	 * that page.
	 */
	public void refresh() {
		if (tbMothed.isSelected()) {
			initMothed();
		}
		if (tbPorperty.isSelected()) {
			initPorperty();
		}
	}

	/**
	 * 填充右边的数据
	 */
	private void showData() {
		// Cleared first, so a null curMethod or curProperty leaves the list empty.
		listView.getItems().clear();
		if (tbMothed.isSelected()) {
			if (curMethod != null) {
				if (curMethod == allMethod) {

					// Collections.sort reorders the list object returned by the manager in place,
					// giving the same order initMothed uses for the left grid.
					ArrayList<ProductMethodData> methodDatas = CateSerializableManager
							.getInstance().getProductMethodDataList();
					Collections.sort(methodDatas);
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					// Takes rows flag to flag+RIGHT_MAX_SIZE-1, cut at the end of the list: with 5
					// methods, flag 2 gives rows 2 and 3, and flag 4 gives only row 4 because 4+2
					// is not below 5.
					if (flag + RIGHT_MAX_SIZE < methodDatas.size()) {
						for (int i = flag; i < flag + RIGHT_MAX_SIZE; i++) {
							pmpDataList.add(new PMPData(
									TYPE_METHOD, orderDetailData,
									null, null, methodDatas.get(i)));
						}
					} else {
						for (int i = flag; i < methodDatas.size(); i++) {
							pmpDataList.add(new PMPData(
									TYPE_METHOD, orderDetailData,
									null, null, methodDatas.get(i)));
						}
					}

					listView.setItems(FXCollections
							.observableArrayList(pmpDataList));
				} else {
					// A single chosen method fills one row and hides the right paging controls.
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					pmpDataList.add(new PMPData(TYPE_METHOD,
							orderDetailData, null, null, curMethod));
					listView.setItems(FXCollections
							.observableArrayList(pmpDataList));
					setCenter(false);
				}
			}
		} else {
			if (curProperty != null) {
				if (curProperty == allProperty) {
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					// Here flag indexes the product's own property list, which has no sentinel,
					// unlike propertyDatas on the left.
					if (flag + RIGHT_MAX_SIZE < orderDetailData.getProductData()
							.getProperties().size()) {
						for (int i = flag; i < flag + RIGHT_MAX_SIZE; i++) {
							pmpDataList.add(new PMPData(
									TYPE_PROPERTY,
									orderDetailData, orderDetailData
											.getProductData().getProperties()
											.get(i), null, null));
						}
					} else {
						for (int i = flag; i < orderDetailData.getProductData()
								.getProperties().size(); i++) {
							pmpDataList.add(new PMPData(
									TYPE_PROPERTY,
									orderDetailData, orderDetailData
											.getProductData().getProperties()
											.get(i), null, null));
						}
					}
					listView.setItems(FXCollections
							.observableArrayList(pmpDataList));
				} else {
					ArrayList<PMPData> pmpDataList = new ArrayList<>();
					pmpDataList.add(new PMPData(TYPE_PROPERTY,
							orderDetailData, curProperty, null, null));
					listView.setItems(FXCollections
							.observableArrayList(pmpDataList));
					setCenter(false);
				}
			}
		}
		// Recomputed after every fill so the right paging controls match the new flag and
		// selection.
		setCenterButton();
	}

	/**
	 * 填充左边的数据
	 */
	private void initPorperty() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
		propertyDatas.clear();
		// A null property list cancels the whole dialog through onCancel, which only acts when a
		// dialog is set; the toast follows the same condition.
		if (orderDetailData.getProductData().getProperties() == null) {
			onCancel();
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前商品属性为空",
						1);
			}
			return;
		}

		propertyDatas.addAll(orderDetailData.getProductData().getProperties());
		// The sentinel at index 0 shifts the left list by one against the product's properties, so
		// left entry i is property i-1.
		propertyDatas.add(0, allProperty);
		initPropertyData();
	}

	private void initPropertyData() {
		gdLeft.getChildren().clear();
		leftTBs.clear();
		// A full page of 9 is built only when more entries follow it; otherwise the loop runs to
		// the end. With 12 entries, position 0 builds 9 buttons and position 9 builds 3.
		if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE < propertyDatas.size()) {
			for (int i = position; i < position + LEFT_MAX_SIZE
					* LEFT_MAX_SIZE; i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB
						.setText(getStringLineFeed(propertyDatas.get(i)
								.getPropertyName()));
				propertyTB.setUserData(propertyDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				// Row and column are both relative to the page.
				gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE,
						(i - position) / LEFT_MAX_SIZE);

				// leftTBs holds only this page's buttons in grid order, so its index equals i -
				// position.
				leftTBs.add(propertyTB);

				// The first button is fired as soon as it is created, before the rest of the page
				// exists, and that fire runs showData through the leftGroup listener.
				if (isEnter) { // 刚进入此界面，载入第一个属性数据项所在的界面
					leftTBs.get(0).fire();
					isEnter = false;
				} else if (curProperty != null) { // 针对页面切换时，curProperty不能为空
					if (curProperty == propertyDatas.get(i)) { // 重新加载之前的数据项（propertyData.get(i)），也就是选择重新切换左右页面
						// Because position is a multiple of 9, i % 9 equals i - position, the
						// button just added. If the remembered entry is on another page, nothing
						// fires and the right list keeps its current rows.
						leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
					}
				}

			}
		} else {
			for (int i = position; i < propertyDatas.size(); i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB
						.setText(getStringLineFeed(propertyDatas.get(i)
								.getPropertyName()));
				propertyTB.setUserData(propertyDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				// Column and row come from the offset within the page: i 13 with position 9 goes
				// to column 1, row 1.
				gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE,
						(i - position) / LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) { // 刚进入此界面，载入第一个属性数据项所在的界面
					leftTBs.get(0).fire();
					isEnter = false;
				} else if (curProperty != null) { // 载入之前的属性数据项所在的界面
					if (curProperty == propertyDatas.get(i)) {
						leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}
		// Runs after the page is built so the arrows and page label reflect the new position.
		setLeftButton();
	}

	/**
	 * 填充左边的数据
	 */
	private void initMothed() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
		mothedDatas.clear();
		// An empty store method list cancels the dialog, as a null property list does.
		if (CateSerializableManager.getInstance().getProductMethodDataList()
				.size() == 0) {
			onCancel();
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前门店做法为空",
						1);
			}
			return;
		}
		ArrayList<ProductMethodData> methodDatas = CateSerializableManager
				.getInstance().getProductMethodDataList();
		Collections.sort(methodDatas);
		mothedDatas.addAll(methodDatas);
		// The sentinel precedes the sorted methods, so left entry i is sorted method i-1.
		mothedDatas.add(0, allMethod);
		initMothedData();
	}

	private void initMothedData() {
		gdLeft.getChildren().clear();
		leftTBs.clear();
		if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE < mothedDatas.size()) {
			for (int i = position; i < position + LEFT_MAX_SIZE
					* LEFT_MAX_SIZE; i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(mothedDatas.get(i)
						.getMethodName()));
				propertyTB.setUserData(mothedDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE,
						(i - position) / LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) { // 刚进入此界面，载入第一个做法数据项所在的界面
					leftTBs.get(0).fire();
					isEnter = false;
				} else if (curMethod != null) { // 针对页面切换时，curMethod不能为空
					if (curMethod == mothedDatas.get(i)) { // 重新加载之前的数据项（mothedDatas.get(i)），也就是选择重新切换左右页面
						leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
					}
				}
			}
		} else {
			for (int i = position; i < mothedDatas.size(); i++) {
				ToggleButton propertyTB = new ToggleButton();
				propertyTB.setText(getStringLineFeed(mothedDatas.get(i)
						.getMethodName()));
				propertyTB.setUserData(mothedDatas.get(i));
				propertyTB.setToggleGroup(leftGroup);
				propertyTB.getStyleClass().add("toggle-button-left");
				gdLeft.add(propertyTB, (i - position) % LEFT_MAX_SIZE,
						(i - position) / LEFT_MAX_SIZE);
				leftTBs.add(propertyTB);
				if (isEnter) { // 刚进入此界面，载入第一个做法数据项所在的界面
					leftTBs.get(0).fire();
					isEnter = false;
				} else if (curMethod != null) { // 针对页面切换时，curMethod不能为空
					if (curMethod == mothedDatas.get(i)) { // 重新加载之前的数据项（mothedDatas.get(i)），也就是选择重新切换左右页面
						leftTBs.get(i % (LEFT_MAX_SIZE * LEFT_MAX_SIZE)).fire();
					}
				}
			}
		}
		setLeftButton();
	}

	/**
	 * Only refreshes the title label from the order line; the grid and list are left as they are.
	 */
	public void setPropertyMethodName() {
		labelName.setText(orderDetailData.getNamePropertyMethod());
	}

	/**
	 * 左边按钮的显示，实际上是一个3X3=9个按钮，显示在gridPane中 设置是否能进行左右移动
	 */
	private void setLeftButton() {

		btnLeft.setDisable(false);
		btnRight.setDisable(false);

		if (tbMothed.isSelected()) { // 做法下
			// More than 9 entries means more than one left page; otherwise the arrows and page
			// label are hidden.
			if (mothedDatas.size() > 9) {
				setLeft(true);
				// The right arrow is disabled when the current page already reaches the last
				// entry.
				if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE >= mothedDatas
						.size()) { // 不能右进
					btnRight.setDisable(true);
				}
				if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
					btnLeft.setDisable(true);
				}
				// The total uses ceiling division: 12 entries at position 9 show "2/2", from 9/9+1
				// and (12+8)/9.
				labelLeftPages.setText(String.format("%d/%d", position
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (mothedDatas
						.size() + LEFT_MAX_SIZE * LEFT_MAX_SIZE - 1)
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		} else {
			if (propertyDatas.size() > 9) { // 属性下
				setLeft(true);
				if (position + LEFT_MAX_SIZE * LEFT_MAX_SIZE >= propertyDatas
						.size()) { // 不能右进
					btnRight.setDisable(true);
				}
				if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
					btnLeft.setDisable(true);
				}
				labelLeftPages.setText(String.format("%d/%d", position
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE) + 1, (propertyDatas
						.size() + LEFT_MAX_SIZE * LEFT_MAX_SIZE - 1)
						/ (LEFT_MAX_SIZE * LEFT_MAX_SIZE)));
			} else {
				setLeft(false);
			}
		}
	}

	private void setLeft(boolean isExist) {
		btnLeft.setVisible(isExist);
		btnRight.setVisible(isExist);
		labelLeftPages.setVisible(isExist);
	}

	@FXML
	public void onLeftLeft() {
		if (tbMothed.isSelected()) {
			if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
				// Clamping to 0 keeps position a multiple of 9 and in range.
				position = 0;
				initMothedData();
			} else {
				position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
				initMothedData();
			}
		} else {
			if (position - LEFT_MAX_SIZE * LEFT_MAX_SIZE < 0) {
				position = 0;
				initPropertyData();
			} else {
				position -= LEFT_MAX_SIZE * LEFT_MAX_SIZE;
				initPropertyData();
			}
		}
		setLeftButton();
	}

	@FXML
	public void onLeftRight() {
		if (tbMothed.isSelected()) {
			// No bound is checked here; moving forward relies on setLeftButton having disabled
			// btnRight on the last page.
			position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
			initMothedData();
		} else {
			position += LEFT_MAX_SIZE * LEFT_MAX_SIZE;
			initPropertyData();
		}
		setLeftButton();
	}

	/**
	 * 右边按钮的显示，显示在listView中 设置是否能进行左右移动
	 */
	private void setCenterButton() {
		btnCenterLeft.setDisable(false);
		btnCenterRight.setDisable(false);

		int page = 0;
		if (tbMothed.isSelected()) { // 做法下
			// Right paging appears only for the sentinel entry and only when there are more rows
			// than one page holds.
			if (curMethod != null && curMethod == allMethod
					&& CateSerializableManager.getInstance()
							.getProductMethodDataList().size() > RIGHT_MAX_SIZE) {
				setCenter(true);
				// flag+RIGHT_MAX_SIZE+1 > size means no rows follow this page: with 5 methods,
				// flag 4 gives 7 > 5 and disables the arrow, while flag 2 gives 5 > 5, which is
				// false, so it stays enabled.
				if (flag + RIGHT_MAX_SIZE + 1 > CateSerializableManager
						.getInstance().getProductMethodDataList().size()) { // 不能右进
					btnCenterRight.setDisable(true);
				}
				if (flag - RIGHT_MAX_SIZE < 0) { // 不能左进
					btnCenterLeft.setDisable(true);
				}
				// The page count is the ceiling of size over RIGHT_MAX_SIZE: 5 methods give 3
				// pages, and flag 4 shows "3/3".
				if (CateSerializableManager.getInstance()
						.getProductMethodDataList().size()
						% RIGHT_MAX_SIZE != 0) {
					page = CateSerializableManager.getInstance()
							.getProductMethodDataList().size() / RIGHT_MAX_SIZE
							+ 1;
				} else {
					page = CateSerializableManager.getInstance()
							.getProductMethodDataList().size() / RIGHT_MAX_SIZE;
				}

				labelCenterPages.setText(String.format("%d/%d", flag
						/ RIGHT_MAX_SIZE + 1, page));
			} else {
				setCenter(false);
			}
		} else {
			if (curProperty != null && curProperty == allProperty
					&& orderDetailData.getProductData().getProperties().size() > RIGHT_MAX_SIZE) {
				setCenter(true);
				if (flag + RIGHT_MAX_SIZE + 1 > orderDetailData
						.getProductData().getProperties().size()) { // 不能右进
					btnCenterRight.setDisable(true);
				}
				if (flag - RIGHT_MAX_SIZE < 0) { // 不能左进
					btnCenterLeft.setDisable(true);
				}
				if (orderDetailData.getProductData().getProperties().size()
						% RIGHT_MAX_SIZE == 0) {
					page = orderDetailData.getProductData().getProperties()
							.size()
							/ RIGHT_MAX_SIZE;
				} else {
					page = orderDetailData.getProductData().getProperties()
							.size()
							/ RIGHT_MAX_SIZE + 1;
				}

				labelCenterPages.setText(String.format("%d/%d", flag
						/ RIGHT_MAX_SIZE + 1, page));
			} else {
				setCenter(false);
			}
		}
	}

	private void setCenter(boolean isExist) {
		btnCenterLeft.setVisible(isExist);
		btnCenterRight.setVisible(isExist);
		labelCenterPages.setVisible(isExist);
	}

	@FXML
	public void onCenterLeft() {
		// Clamping to 0 keeps flag a multiple of RIGHT_MAX_SIZE.
		if (flag - RIGHT_MAX_SIZE < 0) { 
			flag = 0;
			showData();
		} else {
			flag -= RIGHT_MAX_SIZE;
			showData();
		}
		setCenterButton();
	}

	@FXML
	public void onCenterRight() {
		// No bound is checked; moving forward relies on setCenterButton having disabled
		// btnCenterRight on the last page.
		flag += RIGHT_MAX_SIZE;
		showData();
		setCenterButton();
	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onConfirm() {
		// Nothing happens without a listener; with one, the dialog given to setBrilezoDialog is
		// closed after the callback.
		if (listener != null) {
			listener.onPropertyMothedConfrim();
			dialog.close();
		}
	}

	@FXML
	public void onCancel() {
		// Acts only when a dialog is set, and then needs a listener too, because the cancel
		// callback is called without a check.
		if (dialog != null) {
			listener.onPropertyMothedCancel();
			dialog.close();
		}
	}

	public void setPropertyMothedListener(PropertyMothedListener listener) {
		this.listener = listener;
	}

	/**
	 * Outcome callbacks: confirm comes from onConfirm, and cancel comes from onCancel, including
	 * cancels caused by an empty property or method list.
	 */
	public interface PropertyMothedListener {
		void onPropertyMothedConfrim();

		void onPropertyMothedCancel();
	}

	/**
	 * Breaks a button label into lines of four characters: "ABCDEFGHIJ" becomes "ABCD\nEFGH\nIJ".
	 * The second check sees the length after the first break is inserted, which is why its insert
	 * index is 9.
	 */
	private String getStringLineFeed(String svStr) {
		StringBuffer name = new StringBuffer(svStr);
		if(name.length() > 4) {
			name.insert(4, "\n");
		}
		if(name.length() > 8) {
			name.insert(9, "\n");
		}
		return name.toString();
	}

}
