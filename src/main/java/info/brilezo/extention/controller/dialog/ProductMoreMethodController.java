/*
 * Dialog controller that lets the user pick flavour methods for a dish from the type 2 methods
 * held by CateSerializableManager. initMothed loads and sorts those methods, and initMothedData
 * shows one page of them as toggle buttons in flowMethodName. Selecting a toggle fires the
 * leftGroup listener, which sets curMethod and calls showData to list that method's non-deleted
 * choices as one page of cells in flowContent. Every cell receives the same cell group and the
 * orderDetailData created in onStartRepeat. onConfirm hands that object's method list to the
 * registered listener and then closes the dialog.
 */
package info.brilezo.extention.controller.dialog;

import info.brilezo.extention.controller.flowcell.ProductMoreMethodCellGroup;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class ProductMoreMethodController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/product_more_method";

	/**
	 * Page size for the method name toggles in initMothedData; when there are more methods than
	 * this, the left paging buttons and label are shown.
	 */
	private static int PRODUCT_MOTHOD_MAME_MAX_SIZE = 12; // 每页做法名称数量

	/**
	 * Page size for the choice cells in initDataMethod; above this count the centre paging buttons
	 * and label are shown.
	 */
	private static int PRODUCT_MOTHOD_DATA_MAX_SIZE = 20; // 每页做法数据数量

	private BrilezoDialog dialog;

	// 做法数据布局

	@FXML
	private FlowPane flowMethodName;

	@FXML
	private FlowPane flowContent;

	private BrilezoFlowCellManager<CateTableData> flowCellManager;

	/**
	 * Reused buffer: showData clears it and refills it with the non-null, non-deleted choices of
	 * curMethod before they are paged.
	 */
	private ArrayList<ProductMethodChooseData> productMethodChooseDatas;

	// 属性组
	private int cellGroupIndex = 0;

	/**
	 * Cell groups cached by index so that repeated renders reuse the same group objects; see
	 * getPropertyMethodFlowCellGroup.
	 */
	private ArrayList<ProductMoreMethodCellGroup> propertyMethodCellGroups;

	// 左侧做法名称切换
	@FXML
	private Button btnLeft;

	@FXML
	private Button btnRight;

	// 做法数据分页切换
	@FXML
	private Button btnCenterLeft;

	@FXML
	private Button btnCenterRight;

	@FXML
	private Label labelLeftPages;

	@FXML
	private Label labelCenterPages;

	// 一菜多味法
	private OrderDetailData orderDetailData;

	/**
	 * Single-choice group for the method toggles; its listener in onControl decides what
	 * flowContent shows.
	 */
	private ToggleGroup leftGroup;

	private ArrayList<ProductMethodData> mothedDatas;

	private PageBean methodPageBean;

	/**
	 * One-based page of method names; onStartRepeat does not reset it, so it keeps its value
	 * between loads.
	 */
	private int curmethodPage = 1;

	// 当前一菜多味法
	private ProductMethodData curMethod;

	// 法数据分页
	private PageBean methodDataPageBean;

	/**
	 * One-based page of choices; like curmethodPage, it is not reset between loads.
	 */
	private int curmethodDataPage = 1;

	// 当前选择属性
	private ProductPropertyData curProductPropertyData;

	private PackageGroupData curPackageGroup;

	// 监听器
	private ProductMoreMethodConfirmListener listener;

	@Override
	protected void onCreate() {
		// The collections are created once here and reused, so later methods clear them rather
		// than replace them; flowContent must already be injected, because the cell manager is
		// bound to it.
		leftGroup = new ToggleGroup();
		mothedDatas = new ArrayList<>();
		productMethodChooseDatas = new ArrayList<>();
		propertyMethodCellGroups = new ArrayList<ProductMoreMethodCellGroup>();
		flowCellManager = new BrilezoFlowCellManager<CateTableData>(flowContent, "flowcell/product_more_method_flow_cell");
	}

	// 每次加载都会执行
	@Override
	protected void onStartRepeat() {
		// A new OrderDetailData on each load discards the selections from the previous opening;
		// the cells receive this object in initDataMethod, and onConfirm reads its method list.
		orderDetailData = new OrderDetailData();
		initMothed();
	}

	@Override
	protected void onControl() {
		leftGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// userData holds the ProductMethodData that initMothedData attached to the
					// button.
					curMethod = (ProductMethodData) newValue.getUserData();
					showData();
				} else {
					// A null new value means the user clicked the toggle that was already
					// selected; reselecting the old one keeps a method selected, so flowContent is
					// not left empty.
					oldValue.setSelected(true);
				}
			}

		});

	}

	public void initMothed() {

		mothedDatas.clear();

		// Only methods of type 2 are shown, sorted by ProductMethodData's own ordering before they
		// are copied into mothedDatas.
		ArrayList<ProductMethodData> methodDatas = CateSerializableManager.getInstance().getProductMethodDatasByType(2);

		// With no methods the dialog closes at once; the toast appears only when a dialog is
		// attached, and onCancel also does nothing without one.
		if (methodDatas.size() == 0) {
			if (dialog != null) {
				CateDialogHelper.getInstance().showToastDialog("当前门店一菜多味做法为空", 1);
			}
			onCancel();
			return;
		}

		Collections.sort(methodDatas);

		mothedDatas.addAll(methodDatas);

		initMothedData();

	}

	private void initMothedData() {

		flowMethodName.getChildren().clear();

		// The PageBean is rebuilt on every call from the current count, so the page count follows
		// changes in mothedDatas.
		methodPageBean = new PageBean(mothedDatas.size(), PRODUCT_MOTHOD_MAME_MAX_SIZE);

		methodPageBean.setCurPage(curmethodPage);

		int pagesSize = methodPageBean.getPageSize();

		int firstIndex = (curmethodPage - 1) * pagesSize;

		int toIndex = curmethodPage * pagesSize;

		if (toIndex > mothedDatas.size()) {
			toIndex = mothedDatas.size();
		}

		// Guards a page past the end: with a page size of 12 and 20 methods, page 3 gives
		// firstIndex 24 and toIndex capped to 20, so the items from index 0 up to toIndex are
		// shown, and curmethodPage keeps its value.
		if (firstIndex > toIndex) {
			firstIndex = 0;
			methodPageBean.setCurPage(1);
		}

		List<ProductMethodData> productMethodDatas = mothedDatas.subList(firstIndex, toIndex);

		int i = 0;

		for (ProductMethodData data : productMethodDatas) {

			ToggleButton propertyTB = new ToggleButton();

			// The name is wrapped by getStringLineFeed so that long names fit on the button.
			propertyTB.setText(getStringLineFeed(data.getMethodName()));

			propertyTB.setUserData(data);

			propertyTB.setToggleGroup(leftGroup);

			propertyTB.getStyleClass().add("toggle-button-left");

			flowMethodName.getChildren().add(propertyTB);

			// Reselects the method chosen before when it is on this page, matched by id, or else
			// the first button when nothing was chosen yet; setSelected fires the leftGroup
			// listener, which renders that method's choices.
			if (curMethod != null && curMethod.getId() == ((ProductMethodData) propertyTB.getUserData()).getId()) {
				propertyTB.setSelected(true);
			} else if (curMethod == null && i == 0) {
				propertyTB.setSelected(true);
			}

			i++;

		}

		if (mothedDatas.size() > PRODUCT_MOTHOD_MAME_MAX_SIZE) {

			btnLeft.setVisible(true);
			btnRight.setVisible(true);
			labelLeftPages.setVisible(true);

		} else {

			btnLeft.setVisible(false);
			btnRight.setVisible(false);
			labelLeftPages.setVisible(false);

		}

		btnLeft.setDisable(false);
		btnRight.setDisable(false);

		// Both buttons are enabled first and then disabled at the edges; with a single page, both
		// end up disabled.
		if (curmethodPage == 1) {
			btnLeft.setDisable(true);
		}

		if (curmethodPage == methodPageBean.getPageCount()) {
			btnRight.setDisable(true);
		}

		// Shows the PageBean's current page over its page count, for example "2/3".
		labelLeftPages.setText(String.format("%d/%d", methodPageBean.getCurPage(), methodPageBean.getPageCount()));

	}

	private void showData() {

		flowCellManager.clear();

		productMethodChooseDatas.clear();

		// With no current method nothing is rendered, and flowContent stays cleared.
		if (curMethod != null) {

			if (curMethod.getChooseList() != null) {

				curMethod.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {

					@Override
					public void accept(ProductMethodChooseData data) {

						if (data != null && data.getIsDelete() == CateTableData.FALSE) {

							productMethodChooseDatas.add(data);

						}

					}

				});

			}

			initDataMethod(productMethodChooseDatas, orderDetailData);

		}

	}

	public PackageGroupData getCurPackageGroup() {
		return curPackageGroup;
	}

	public ProductPropertyData getCurProductPropertyData() {
		return curProductPropertyData;
	}

	private void initDataMethod(ArrayList<ProductMethodChooseData> methodChooseDatas, OrderDetailData orderDetailData) {

		flowCellManager.clear();

		// 菜品做法属性
		cellGroupIndex = 0;

		// When there are no choices or no order detail, nothing is drawn and the centre paging
		// controls keep their previous state.
		if (methodChooseDatas.size() > 0 && orderDetailData != null) {

			// 显示做法属性
			ProductMoreMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);

			// The group type is set to 2 before any cell receives the group.
			propertyCellGroup.setType(2);

			methodDataPageBean = new PageBean(methodChooseDatas.size(), PRODUCT_MOTHOD_DATA_MAX_SIZE);

			methodDataPageBean.setCurPage(curmethodDataPage);

			int pagesSize = methodDataPageBean.getPageSize();

			int firstIndex = (curmethodDataPage - 1) * pagesSize;

			int toIndex = curmethodDataPage * pagesSize;

			if (toIndex > methodChooseDatas.size()) {
				toIndex = methodChooseDatas.size();
			}

			// Same fallback as in initMothedData, for a page past the end of the choices.
			if (firstIndex > toIndex) {
				firstIndex = 0;
				methodDataPageBean.setCurPage(1);
			}

			List<ProductMethodChooseData> productMethodChooseDatas = methodChooseDatas.subList(firstIndex, toIndex);

			for (ProductMethodChooseData data : productMethodChooseDatas) {

				if (data != null) {
					// Each choice is resolved by its chooseId to an OrderDetailMethodData, and
					// every cell receives the shared group and orderDetailData as extra arguments.
					flowCellManager.addData(CateSerializableManager.getInstance().findOrderDetailMethodData(data.getChooseId()), new Object[] { propertyCellGroup, orderDetailData });
				}

			}

			if (methodChooseDatas.size() > PRODUCT_MOTHOD_DATA_MAX_SIZE) {

				btnCenterLeft.setVisible(true);
				btnCenterRight.setVisible(true);
				labelCenterPages.setVisible(true);

			} else {

				btnCenterLeft.setVisible(false);
				btnCenterRight.setVisible(false);
				labelCenterPages.setVisible(false);

			}

			btnCenterLeft.setDisable(false);
			btnCenterRight.setDisable(false);

			if (curmethodDataPage == 1) {
				btnCenterLeft.setDisable(true);
			}

			if (curmethodDataPage == methodDataPageBean.getPageCount()) {
				btnCenterRight.setDisable(true);
			}

			labelCenterPages.setText(String.format("%d/%d", methodDataPageBean.getCurPage(), methodDataPageBean.getPageCount()));

		}

	}

	// 获取属性方法组
	private ProductMoreMethodCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {

		ProductMoreMethodCellGroup propertyMethodCellGroup;

		// Indices must be requested in order: an index equal to the cache size creates and stores
		// a new group, a smaller one returns the cached group, and a larger one makes
		// ArrayList.get throw.
		if (propertyMethodCellGroups.size() == cellGroupIndex) {
			propertyMethodCellGroup = new ProductMoreMethodCellGroup(this);
			propertyMethodCellGroups.add(propertyMethodCellGroup);
		} else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}

		return propertyMethodCellGroup;

	}

	public BrilezoDialog getBrilezoDialog() {
		return dialog;
	}

	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
	}

	@FXML
	public void onLeftLeft() {

		// On the first page nothing happens.
		if (curmethodPage > 1) {

			curmethodPage--;

			initMothedData();

		}

	}

	@FXML
	public void onLeftRight() {

		// Requires methodPageBean, which exists only after initMothedData has run.
		if (methodPageBean != null && curmethodPage < methodPageBean.getPageCount()) {

			curmethodPage++;

			initMothedData();

		}

	}

	@FXML
	public void onCenterLeft() {

		if (curmethodDataPage > 1) {

			curmethodDataPage--;

			initMothedData();

		}

	}

	@FXML
	public void onCenterRight() {

		// Requires methodDataPageBean, which is created only once initDataMethod has rendered some
		// choices.
		if (methodDataPageBean != null && curmethodDataPage < methodDataPageBean.getPageCount()) {

			curmethodDataPage++;

			initMothedData();

		}

	}

	@FXML
	public void onConfirm() {

		// A non-null but empty method list asks for confirmation first and reports only on OK; a
		// null or non-empty list goes straight to the listener.
		if (orderDetailData.getMethodDataList() != null && orderDetailData.getMethodDataList().size() == 0) {

			CateDialogHelper.getInstance().showConfirmDialog("您还没有选择做法，是否要继续确定？", new Consumer<ButtonType>() {

				@Override
				public void accept(ButtonType t) {

					if (t == ButtonType.OK) {

						if (listener != null) {
							listener.onConfirm(orderDetailData.getMethodDataList());
						}

						if (dialog != null) {

							dialog.close();

						}

					}

				}

			});

		} else {

			if (listener != null) {
				listener.onConfirm(orderDetailData.getMethodDataList());
			}

			if (dialog != null) {

				dialog.close();

			}

		}

	}

	@FXML
	public void onCancel() {

		if (dialog != null) {

			dialog.close();

		}

	}

	private String getStringLineFeed(String text) {

		// Breaks the name after every four characters for the first eight; for example,
		// "abcdefghij" becomes "abcd\nefgh\nij". The second insert is at 9 because the first
		// newline shifted the text by one.
		StringBuffer name = new StringBuffer(text);

		if (name.length() > 4) {
			name.insert(4, "\n");
		}

		if (name.length() > 8) {
			name.insert(9, "\n");
		}

		return name.toString();

	}

	public void setProductMoreMethodConfirmListener(ProductMoreMethodConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * 做法选择确认监听
	 */
	public interface ProductMoreMethodConfirmListener {

		/**
		 * Receives the order detail's method list as it stands at confirm time, which may be null.
		 */
		void onConfirm(ArrayList<OrderDetailMethodData> orderDetailMethodDataList);

	}

}
