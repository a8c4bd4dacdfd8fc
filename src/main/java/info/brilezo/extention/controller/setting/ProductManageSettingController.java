/*
 * Drives the product management settings screen: a category panel on the left and a paged grid of
 * products on the right, both built from the locally serialized catalogue in
 * CateSerializableManager. Picking a sub-category id or typing in the search box refills
 * showDatas, and showProductData appends it to the grid 40 items at a time as the user scrolls
 * down. The action buttons work on selectedDatas, the list of checked products. Each button checks
 * the "eat_update_product" permission, or asks another staff member to authorise, before it opens
 * a dialog or sends a request over the "cate" socket client.
 */
package info.brilezo.extention.controller.setting;

import info.brilezo.extention.controller.dialog.DirectPreferentialController;
import info.brilezo.extention.controller.dialog.DiscountSettingController;
import info.brilezo.extention.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.extention.controller.dialog.PrintProductLabelController;
import info.brilezo.extention.controller.dialog.UpdateStateController;
import info.brilezo.extention.controller.flowcell.ProductManageCategoryCellController;
import info.brilezo.extention.controller.flowcell.ProductManageCellController;
import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.ActionManageProduct;
import info.brilezo.extention.model.data.PageBean;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.FlowPane;

/**
 * Screen controller; onCreate builds the lists and the search listener, onControl builds the cell
 * managers and scroll hooks, and onStart fills the category panel.
 */
public class ProductManageSettingController extends BrilezoController {
	public final static String PANE_NAME = "setting/product_manage_setting";

	@FXML
	private FlowPane flowPane;
	/**
	 * Renders products into flowPane; a click on a cell calls select() on that cell's controller,
	 * which is stored as the node's user data.
	 */
	private BrilezoFlowCellManager<ProductData> productFlowManager;
	/**
	 * Returned as the live list by getSelectedDatas, so changes made by other code show up here
	 * too.
	 */
	private ArrayList<ProductData> selectedDatas; //已选择的商品
	/**
	 * Id of the category whose products are shown; 0 means none is chosen yet, and then
	 * initProductData leaves the grid as it is.
	 */
	private long selectId;

	private ArrayList<ProductCategoryData> productCategoryDatas; //所有分类
	private ProductCategoryData currProductCategoryData; //当前大分类
	private ProductCategoryData selectedData; //当前点击的商品分类
	/**
	 * Ordered source list for paging; showProductData reads slices of it, so it must be complete
	 * and sorted before a reload.
	 */
	private ArrayList<ProductData> showDatas; //要显示的数据
	@FXML
	private FlowPane flowPaneCategory;
	private BrilezoFlowCellManager<ProductCategoryData> categoryFlowManager;
	@FXML
	private TextField tfFind;
	private ChangeListener<String> tfFindListener = null; //搜索框改变监听器

	private PageBean productPageBean;
	/**
	 * One-based number of the next page to append; reset to 1 on every reload.
	 */
	private int curProductPage = 1;
	/**
	 * Above this many products the grid is paged, and it is also the page size given to PageBean.
	 */
	private final static int MAX_SHOW_COUNT = 40;
	@FXML
	private ScrollPane scrollContent;

	public ProductManageSettingController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		showDatas = new ArrayList<ProductData>();
		selectedDatas = new ArrayList<ProductData>();
		productCategoryDatas = new ArrayList<ProductCategoryData>();
		tfFindListener = new ChangeListener<String>() { //搜索框监听器
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) { //新值不为空时，搜索指定关键字的商品
				// A null value is ignored; an empty value returns to the chosen category's
				// products instead of running a search.
				if (newValue != null) {
					if (newValue.isEmpty()) { //若搜索为空，初始化默认数据
						initProductData();
					} else { //不为空根据搜索结果显示
						// The results replace the category's products entirely, and the reload
						// restarts paging at page 1.
						showDatas.clear();
						ArrayList<ProductData> productDatas = findProductListByName(newValue);
						if (productDatas != null) {
							Collections.sort(productDatas);
							for (ProductData data : productDatas) {
								if (data != null) {
									showDatas.add(data);
								}
							}
						}
						showProductData(true);
					}
				}
			}
		};
	}

	//根据商品名称查找商品
	private ArrayList<ProductData> findProductListByName(String name) {
		ArrayList<ProductData> productDatas = new ArrayList<ProductData>();
		if ((name != null) && (!name.isEmpty())) {
			for (ProductData productData : CateSerializableManager
					.getInstance().getProductDataHashMap().values()) { //遍历商品HashMap
				// Plain case-sensitive substring match on the product name across every cached
				// product, so searching "tea" matches "green tea" but not "Tea set".
				if ((productData != null) && (productData.getName().contains(name))) { //处理不为空且商品名称包含指定关键字
					productDatas.add(productData); //添加到返回数据ArrayList中
				}
			}
		}
		return productDatas;
	}

	@Override
	protected void onStartRepeat() {
		// Registered here and removed in onBackTo, so the two calls must stay paired or searches
		// would start firing more than once per keystroke.
		tfFind.textProperty().addListener(tfFindListener); //搜索框添加搜索监听器
	}

	@Override
	protected void onControl() {
		super.onControl();
		productFlowManager = new BrilezoFlowCellManager<ProductData>(flowPane,
				"flowcell/product_manage_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						((ProductManageCellController) ((Node) event.getSource())
								.getUserData()).select();
					}
				});
		categoryFlowManager = new BrilezoFlowCellManager<ProductCategoryData>(
				flowPaneCategory, "flowcell/product_manage_category_flow_cell");
		//滚动到底部更新数据
		scrollContent.vvalueProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> observable,
					Number oldValue, Number newValue) {
				// 1 is the bottom of a ScrollPane with its default range, so reaching the bottom
				// appends the next page.
				if (scrollContent.getVvalue() == 1) {
					showProductData(false);
				}
			}
		});
		//鼠标滑轮更新数据
		flowPane.setOnScroll(new EventHandler<ScrollEvent>() {
			@Override
			public void handle(ScrollEvent event) {
				// A negative deltaY is a downward wheel turn; it also appends a page, because
				// content that does not overflow never moves vvalue.
				if (event.getDeltaY() < 0) {
					showProductData(false);
				}
			}
		});
	}

	/**
	 * Rebuilds both panels, then chooses a default category: it walks the sorted top-level
	 * categories and stops at the first one that has products, or at the first such child of a
	 * parent.
	 */
	protected void onStart() {
		initCategory();
		initProductData();
		//初始化商品类别数据
		productCategoryDatas = CateSerializableManager.getInstance()
				.getCategoryDataArrayList(); //从本地序列化获取商品分类数据
		Collections.sort(productCategoryDatas);
		for (ProductCategoryData productCategoryData : productCategoryDatas) {
			boolean isFind = false;
			// For a parent, its children are looked up by id in the category map and sorted. The
			// first child with a product list is selected, the parent is marked clicked so it
			// shows expanded, and the cell controller is given that child. Children checked before
			// it are deselected.
			if (productCategoryData.getChildren() != null) {
				ArrayList<ProductCategoryData> detailsDatas = new ArrayList<ProductCategoryData>();
				for (Long id : productCategoryData.getChildren()) {
					detailsDatas.add(CateSerializableManager.getInstance()
							.getCategoryDataMap().get(id));
				}
				Collections.sort(detailsDatas);
				for (ProductCategoryData productData : detailsDatas) {
					if (CateSerializableManager
							.getInstance()
							.findProductList(productData.getId()) != null) {
						productCategoryData.setClick(true);
						CateSerializableManager.getInstance()
								.getCategoryDataMap()
								.get(productData.getId()).setSelected(true);
						BrilezoController.getController(
								ProductManageCategoryCellController.class)
								.findData(CateSerializableManager.getInstance()
										.getCategoryDataMap()
										.get(productData.getId()));
						isFind = true;
						currProductCategoryData = productCategoryData;
						selectedData = CateSerializableManager.getInstance()
								.getCategoryDataMap().get(productData.getId());
						// This only leaves the child loop; the isFind check below then ends the
						// outer loop.
						break;
					} else {
						CateSerializableManager.getInstance()
								.getCategoryDataMap()
								.get(productData.getId()).setSelected(false);
					}
				}
			} else if (CateSerializableManager.getInstance().findProductList(
					productCategoryData.getId()) != null) {
				BrilezoController.getController(
						ProductManageCategoryCellController.class)
						.findData(productCategoryData);
				isFind = true;
				currProductCategoryData = productCategoryData;
				selectedData = productCategoryData;
				productCategoryData.setSelected(true);
				// A top-level category without children that has products becomes both the current
				// and the selected category, and the loop ends right away.
				break;
			} else {
				productCategoryData.setSelected(false);
			}
			if (isFind) {
				break;
			}
		}
		// Pushed only after the flags are set, so the cells are drawn with the final selected and
		// clicked state.
		categoryFlowManager.setDatas(productCategoryDatas);
	}

	/**
	 * Toggles the clicked flag of a top-level category and clears it on the previously current
	 * one. At most one category is clicked at a time, and a second click on the same category
	 * clears it again.
	 */
	public void getProductCategoryData(ProductCategoryData productCategoryData) {
		if ((currProductCategoryData != null)
				&& (currProductCategoryData != productCategoryData)) {
			currProductCategoryData.setClick(false);
		}
		currProductCategoryData = productCategoryData;
		if ((currProductCategoryData != null)
				&& (currProductCategoryData.isClick())) {
			currProductCategoryData.setClick(false);
		} else {
			currProductCategoryData.setClick(true);
		}
		initCategory();
	}

	/**
	 * Keeps the selection single: the old selected category is cleared before the new one is
	 * flagged, and the panel is redrawn.
	 */
	public void setSelectedData(ProductCategoryData productCategoryData) {
		if (selectedData != null) {
			selectedData.setSelected(false);
		}
		selectedData = productCategoryData;
		selectedData.setSelected(true);
		initCategory();
	}

	/**
	 * Sends action 2133 for every selected product with coupon "0.00", discount "1.00" and status
	 * 1, once the logged-in staff or an authorising staff member has the permission.
	 */
	@FXML
	public void buttonResetDishes() { //重置商品优惠及状态
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_select_produect"), 1);
		} else if (CateSerializableManager.getInstance().getStaffAccount()
				.getPermissionList().contains("eat_update_product")) {
			ActionManageProduct actionManageProduct = new ActionManageProduct();
			actionManageProduct.setCoupon("0.00");
			actionManageProduct.setDiscount("1.00");
			actionManageProduct.setStatus(1);
			actionManageProduct.setProductDataArrayList(selectedDatas);
			BrilezoSocketMain
					.getInstance()
					.getClient("cate")
					.getWorker()
					.writeJsonData(
							new BrilezoSocketData()
									.setAction(2133)
									.setData(actionManageProduct));
		} else {
			// Without the permission a verification dialog opens; its listener repeats the same
			// request only if the staff account it returns has "eat_update_product".
			CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
					1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
					.show();
			BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                        ActionManageProduct actionManageProduct = new ActionManageProduct();
        actionManageProduct.setCoupon("0.00");
        actionManageProduct.setDiscount("1.00");
        actionManageProduct.setStatus(1);
        actionManageProduct.setProductDataArrayList(selectedDatas);
        BrilezoSocketMain
                .getInstance()
                .getClient("cate")
                .getWorker()
                .writeJsonData(
                        new BrilezoSocketData()
                                .setAction(2133)
                                .setData(actionManageProduct));
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
        1);
                    }
                }
            });
		}
	}

	/**
	 * Same selection and permission gate as the other buttons; on success it only opens the state
	 * dialog, which works on the selection itself.
	 */
	@FXML
	public void buttonChangeState(ActionEvent event) {
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_select_produect"), 1);
		} else if (CateSerializableManager.getInstance().getStaffAccount()
				.getPermissionList().contains("eat_update_product")) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(UpdateStateController.PANE_NAME).show();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
					1);
			CateDialogHelper.getInstance()
			.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
			.show();
                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(UpdateStateController.PANE_NAME).show();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
            1);
                        }
                    }
                });
		}
	}

	/**
	 * The dialog is given the staff account that passed the check: the logged-in one here, or the
	 * verified one in the listener below.
	 */
	@FXML
	public void buttonDirectPreferential() { //直接优惠
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_select_produect"), 1);
		} else if (CateSerializableManager.getInstance().getStaffAccount()
				.getPermissionList().contains("eat_update_product")) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(DirectPreferentialController.PANE_NAME)
					.show();
			BrilezoController
					.getController(DirectPreferentialController.class)
					.setStaffAccountData(CateSerializableManager.getInstance()
							.getStaffAccount());
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
					1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
					.show();
                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                        CateDialogHelper.getInstance()
    		.loadDialogDataUrl(DirectPreferentialController.PANE_NAME)
    		.show();
    BrilezoController
    		.getController(DirectPreferentialController.class)
    		.setStaffAccountData(staffAccountData);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
        1);
                    }
                }
            });
        }
	}

	@FXML
	public void onBackTo() {
		// Removing the listener before leaving stops text changes on this hidden pane from
		// rebuilding the product grid.
		tfFind.textProperty().removeListener(tfFindListener); //移除搜索框监听
		CateAppManager.getInstance().go2MainPane();
	}

	/**
	 * Same flow as buttonDirectPreferential, but it opens the discount dialog and hands it the
	 * staff account that passed the check.
	 */
	@FXML
	public void buttonDiscountSet() {
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_select_produect"), 1);
		} else if (CateSerializableManager.getInstance().getStaffAccount()
				.getPermissionList().contains("eat_update_product")) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(DiscountSettingController.PANE_NAME)
					.show();
			BrilezoController
					.getController(DiscountSettingController.class)
					.setStaffAccountData(CateSerializableManager.getInstance()
							.getStaffAccount());
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
					1);
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME)
					.show();
                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                    @Override
                    public void onConfirm(StaffAccountData staffAccountData) {
                        if (staffAccountData.getPermissionList().contains("eat_update_product")) {
                            CateDialogHelper.getInstance()
                    .loadDialogDataUrl(DiscountSettingController.PANE_NAME)
                    .show();
            BrilezoController
                    .getController(DiscountSettingController.class)
                    .setStaffAccountData(staffAccountData);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有商品管理模块权限！",
            1);
                        }
                    }
                });
		}
	}

	public ArrayList<ProductData> getSelectedDatas() {
		return selectedDatas;
	}

	/**
	 * Clears the checked products and rebuilds the grid for the current category, so no cell keeps
	 * a stale selection.
	 */
	public void setReset() {
		selectedDatas.clear();
		initProductData();
	}

	/**
	 * Reloads the list from the serialized manager on every call, so flag changes made on cached
	 * category objects show when the cells are redrawn.
	 */
	private void initCategory() { //初始化商品分类数据
		productCategoryDatas = CateSerializableManager.getInstance()
				.getCategoryDataArrayList();
		Collections.sort(productCategoryDatas);
		categoryFlowManager.setDatas(productCategoryDatas);
	}

	private void initProductData() { //初始化商品数据
		// showDatas is rebuilt from scratch and sorted here, while search results are sorted
		// before they are copied; the order rule is the same in both paths.
		if (selectId != 0) { //商品子分类id存在时，根据商品子分类id查找子分类下所有商品，并显示
			showDatas.clear();
			ArrayList<ProductData> productDatas = CateSerializableManager
					.getInstance().findProductList(selectId);
			if (productDatas != null) {
				for (ProductData data : productDatas) {
					if (data != null) {//数据不为空
						showDatas.add(data);
					}
				}
			}
			Collections.sort(showDatas);
			showProductData(true);
		}
	}

	/**
	 * With isReload true the grid is emptied and paging restarts; otherwise the next page is
	 * appended. For 95 products with a page size of 40, calls give indices 0–40, 40–80 and 80–95,
	 * and later calls add nothing once curProductPage passes the page count.
	 */
	private void showProductData(boolean isReload) {
		if (showDatas.size() > MAX_SHOW_COUNT) {
			if (isReload) {
				curProductPage = 1;
				productFlowManager.setDatas(new ArrayList<ProductData>());
			}
			productPageBean = new PageBean(showDatas.size(), MAX_SHOW_COUNT);
			productPageBean.setCurPage(curProductPage);
			int pagesSize = productPageBean.getPageSize();
			int firstIndex = (curProductPage - 1) * pagesSize;
			int toIndex = curProductPage * pagesSize;
			if (toIndex > showDatas.size()) {
				toIndex = showDatas.size();
			}
			// Guards against an empty slice range when curProductPage points past the data; the
			// start is reset to the first item.
			if (firstIndex > toIndex) {
				firstIndex = 0;
				productPageBean.setCurPage(1);
			}
			List<ProductData> datas = showDatas.subList(firstIndex, toIndex);
			if (curProductPage <= productPageBean.getPageCount()) {
				for (ProductData productData : datas) {
					// The absolute index is passed with each product so the cell lands at its
					// position in the full list, not at its position in the slice.
					productFlowManager.initData(productData, firstIndex);
					firstIndex++;
				}
				curProductPage++;
			}
		} else {
			// At 40 items or fewer the whole list replaces the grid in one call, and paging state
			// is left unchanged.
			productFlowManager.setDatas(showDatas);
		}
	}

	/**
	 * Stores the category id that another component chooses and refreshes the grid at once;
	 * passing 0 clears the choice without redrawing.
	 */
	public void getSelectId(long selectId) {
		this.selectId = selectId;
		initProductData();
	}

	/**
	 * Reruns the whole onStart pass, including the default category choice and the product reload.
	 */
	public void refreshCategroy() {
		onStart();
	}

	/**
	 * 打印商品标签
	 */
	@FXML
	public void onPrintProductLabel() {
		// Needs no permission. The dialog previews only the first selected product, but on confirm
		// action 2172 is sent with every selected product and the chosen date, shelf life and
		// count, and then the selection is cleared.
		if (selectedDatas.size() < 1) {
			CateDialogHelper.getInstance().showToastDialog(
					CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_select_produect"), 1);
		} else {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(PrintProductLabelController.PANE_NAME)
					.show();
			BrilezoController
					.getController(PrintProductLabelController.class)
					.showProductData(selectedDatas.get(0));
			BrilezoController
					.getController(PrintProductLabelController.class)
					.setPrintProductLabelListener(new PrintProductLabelController.PrintProductLabelListener() {
						@Override
						public void onConfirm(String productionDate,
								String shelfLife, int count) {
							ActionManageProduct actionManageProduct = new ActionManageProduct();
							actionManageProduct
									.setProductDataArrayList(selectedDatas);
							actionManageProduct
									.setProductionDate(productionDate);
							actionManageProduct.setShelfLife(shelfLife);
							actionManageProduct.setCount(count);
							BrilezoSocketMain
									.getInstance()
									.getClient("cate")
									.getWorker()
									.writeJsonData(
											new BrilezoSocketData()
													.setAction(2172)
													.setData(actionManageProduct));
							setReset();
						}
					});
		}
	}
}
