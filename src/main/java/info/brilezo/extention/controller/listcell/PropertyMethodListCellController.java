/*
 * Fills one list cell that groups the selectable options of an ordered item: a property group, a
 * method group, or a package group. initView picks the branch from the PMPData type, sets the
 * title and tips labels, then calls one of the initData methods. That method clears the flow pane
 * and adds one flow cell per option through BrilezoFlowCellManager, passing each cell its
 * PropertyMethodCellGroup and the owning OrderDetailData. An option already on the order detail is
 * passed as that same object; any other option is a clone of a stored template. initialize must
 * have run first, since it creates the flow cell manager and the group cache.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.flowcell.PropertyMethodCellGroup;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.PackageDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductMethodChooseData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;

public class PropertyMethodListCellController implements BrilezoListCellController<PMPData> {
	/**
	 * Type codes compared against PMPData.getType in initView and against typeName in the
	 * isXxxPane checks; each is also set on the PropertyMethodCellGroup objects built here.
	 */
	public static final int TYPE_PROPERTY = 1;
	public static final int TYPE_METHOD = 2;
	public static final int TYPE_PACKAGE = 3;
	public static final String PANE_NAME = "listcell/property_method_list_cell";
	/**
	 * Owns the flow cells inside flowContent; every initData method clears it before adding cells.
	 */
	private BrilezoFlowCellManager<CateTableData> flowCellManager;
	/**
	 * Cache of groups reused by position across refreshes, so a refill hands existing group
	 * objects to the new cells instead of building new ones.
	 */
	private ArrayList<PropertyMethodCellGroup> propertyMethodCellGroups;
	/**
	 * Next cache slot to hand out during a fill; reset to 0 at the start of each initData method.
	 */
	private int cellGroupIndex = 0;
	/**
	 * Set only through setTypeName and read only by the isXxxPane checks; initView does not change
	 * it.
	 */
	private int typeName;
	/**
	 * The three cur fields remember the last inputs: initDataPackage sets the package group and
	 * order detail, and the two-argument initDataProperty sets the property data and order detail,
	 * so the no-argument initDataProperty and the getters can use them later.
	 */
	private PackageGroupData curPackageGroup;
	private OrderDetailData curOrderDetailData;
	private ProductPropertyData curProductPropertyData;
	@FXML
	private Label groupTitle;
	@FXML
	private Label groupTips;
	@FXML
	private FlowPane flowContent;

	@Override
	public void initView(int index, PMPData data, boolean empty) {
		// Any type other than 1 or 2 falls through to the package branch.
		if (data.getType() == TYPE_PROPERTY) {
			groupTitle.setText(String.format("%s:", data.getPropertyData().getPropertyName()));
			groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPropertyData().getMax(), data.getPropertyData().getMin()));
			initDataProperty(data.getPropertyData(), data.getOrderDetailData());

		} else if (data.getType() == TYPE_METHOD) {
			groupTitle.setText(String.format("%s:", data.getMethodyData().getMethodName()));
			groupTips.setText("");
			initDataMethod(data.getMethodyData(), data.getOrderDetailData());
		} else {
			groupTitle.setText(data.getPackageData().getTitle());

			// Package type 1 is a fixed package: the tips show no limits, and initDataPackage
			// gives each of its items min and max 0.
			if (data.getPackageData().getType() == 1) {
				groupTips.setText(String.format("（固定套餐）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
			} else {
				groupTips.setText(String.format("（最多可选 %s项，必选 %s项）:", data.getPackageData().getMax(), data.getPackageData().getMin()));
			}
			initDataPackage(data.getPackageData(), data.getOrderDetailData());
		}
	}

	public void initialize(URL location, ResourceBundle resources) {
		flowCellManager = new BrilezoFlowCellManager<CateTableData>(flowContent, "flowcell/property_method_flow_cell");
		propertyMethodCellGroups = new ArrayList<PropertyMethodCellGroup>();
	}

	public void initDataProperty(ProductPropertyData productPropertyData, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		// group
		curProductPropertyData = productPropertyData;
		curOrderDetailData = orderDetailData;
		// Post-increment hands out slot 0 and leaves cellGroupIndex at 1; a property group has a
		// single group for all of its choices.
		PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setMin(productPropertyData.getMin()).setMax(productPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);

		productPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
			@Override
			public void accept(ProductPropertyChooseData chooseData) {
				boolean isContain = false;
				OrderDetailPropertyData addData = null;
				// The first order entry with the same chooseId is used as is, so the cell shows
				// what is already on the order.
				for (OrderDetailPropertyData data : orderDetailData.getPropertyDataList()) {
					if (chooseData.getChooseId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				// 检查菜品的属性内容
				if (!isContain) {
					try {
						// With no match, a clone of the product's template entry is shown instead
						// of the template object itself; if cloning throws, addData stays null and
						// is still passed to the flow cell manager.
						addData = orderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()).clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				// Every flow cell receives the same group and order detail as extra arguments, so
				// the cells of one property share one min/max rule.
				flowCellManager.addData(addData, new Object[] { propertyCellGroup, orderDetailData });
			}
		});
	}

	/**
	 * Rebuilds the property group from curProductPropertyData and curOrderDetailData with the same
	 * matching as the two-argument form. The two-argument form must have run first, because
	 * curProductPropertyData is set nowhere else.
	 */
	public void initDataProperty() {
		flowCellManager.clear();
		cellGroupIndex = 0;
		PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		propertyCellGroup.setMin(curProductPropertyData.getMin()).setMax(curProductPropertyData.getMax());
		propertyCellGroup.setType(TYPE_PROPERTY);
		curProductPropertyData.getChooseList().forEach(new Consumer<ProductPropertyChooseData>() {
			@Override
			public void accept(ProductPropertyChooseData chooseData) {
				boolean isContain = false;
				OrderDetailPropertyData addData = null;
				for (OrderDetailPropertyData data : curOrderDetailData.getPropertyDataList()) {
					if (chooseData.getChooseId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					try {
						addData = curOrderDetailData.getProductData().findOrderDetailPropertyData(chooseData.getChooseId()).clone();
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				flowCellManager.addData(addData, new Object[] { propertyCellGroup, curOrderDetailData });
			}
		});

	}

	/**
	 * The manager is cleared before the null check, so a null method or order detail leaves the
	 * pane empty rather than showing stale cells.
	 */
	public void initDataMethod(ProductMethodData productMethodData, OrderDetailData orderDetailData) {
		flowCellManager.clear();
		cellGroupIndex = 0;
		if (productMethodData == null || orderDetailData == null) {
			return;
		}
		// group
		PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
		// Unlike the property group, no min or max is set on a method group.
		propertyCellGroup.setType(TYPE_METHOD);
		// A null choice list leaves the group created but adds no cells.
		if (productMethodData.getChooseList() != null)
			productMethodData.getChooseList().forEach(new Consumer<ProductMethodChooseData>() {
				@Override
				public void accept(ProductMethodChooseData chooseData) {
					boolean isContain = false;
					OrderDetailMethodData addData = null;
					for (OrderDetailMethodData data : orderDetailData.getMethodDataList()) {
						if (chooseData.getChooseId() == data.getChooseId()) {
							addData = data;
							isContain = true;
							break;
						}
					}
					if (!isContain) {
						try {
							// Method templates come from CateSerializableManager rather than the
							// product; a missing template or a failed clone leaves addData null,
							// and it is still added.
							OrderDetailMethodData detailMethodData = CateSerializableManager.getInstance().findOrderDetailMethodData(chooseData.getChooseId());
							if (detailMethodData != null) {
								addData = detailMethodData.clone();
							}
						} catch (CloneNotSupportedException e) {
							e.printStackTrace();
						}
					}
					flowCellManager.addData(addData, new Object[] { propertyCellGroup, orderDetailData });
				}
			});

	}

	/**
	 * Each package item gets its own group, unlike property and method groups, which share one
	 * group for all their cells.
	 */
	public void initDataPackage(PackageGroupData packageGroup, OrderDetailData orderDetailData) {
		this.curPackageGroup = packageGroup;
		this.curOrderDetailData = orderDetailData;
		flowCellManager.clear();
		cellGroupIndex = 0;

		if (packageGroup.getType() == 1) {
			// 固定套餐 品項組裝
			out: for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
				for (PackageDetailData pacDetail : packageGroup.getDetailList()) {
					if (pacDetail.getId() == data.getChooseId()) {
						PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
						propertyCellGroup.setType(TYPE_PACKAGE);
						propertyCellGroup.setMin(0);
						propertyCellGroup.setMax(0);
						flowCellManager.addData(data, new Object[] { propertyCellGroup, orderDetailData });
						continue out;
					}

				}
			}
		} else {
			// For selectable packages the package detail list sets the order. For example, with
			// details A, B and C and only B already ordered, B is reused and A and C are cloned
			// from the product's package templates, filling group slots 0, 1 and 2.
			for (PackageDetailData chooseData : packageGroup.getDetailList()) {
				boolean isContain = false;
				OrderDetailData addData = null;
				for (OrderDetailData data : orderDetailData.getOrderDetailDatas()) {
					if (chooseData.getId() == data.getChooseId()) {
						addData = data;
						isContain = true;
						break;
					}
				}
				if (!isContain) {
					try {
						// Templates are looked up first by the package's product id, then by the
						// detail id.
						OrderDetailData data = CateSerializableManager.getInstance().getProductDataHashMap().get(packageGroup.getProductId()).getPackageOrderDetailMap()
								.get(chooseData.getId());
						if (data != null) {

							addData = data.clone();
							// The clone's property list is emptied and refilled with a clone of
							// each template property.
							addData.getPropertyDataList().clear();
							for (OrderDetailPropertyData addChildPropertyData : data.getPropertyDataList()) {
								addData.getPropertyDataList().add(addChildPropertyData.clone());
							}

						}
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				// A detail with no template, or whose clone failed, is skipped and uses no group
				// slot.
				if (addData != null) {
					PropertyMethodCellGroup propertyCellGroup = getPropertyMethodFlowCellGroup(cellGroupIndex++);
					propertyCellGroup.setType(TYPE_PACKAGE);
					propertyCellGroup.setMin(packageGroup.getMin());
					propertyCellGroup.setMax(packageGroup.getMax());
					flowCellManager.addData(addData, new Object[] { propertyCellGroup, orderDetailData });
				}
			}
		}

	}

	/**
	 * Returns the cached group at the index, creating and caching a new one when the index equals
	 * the cache size. Fills start at 0 and count up by one, so the index never passes the size.
	 * Groups beyond the current fill stay cached for later reuse.
	 */
	private PropertyMethodCellGroup getPropertyMethodFlowCellGroup(int cellGroupIndex) {
		PropertyMethodCellGroup propertyMethodCellGroup;
		if (propertyMethodCellGroups.size() == cellGroupIndex) {
			propertyMethodCellGroup = new PropertyMethodCellGroup(this);
			propertyMethodCellGroups.add(propertyMethodCellGroup);
		} else {
			propertyMethodCellGroup = propertyMethodCellGroups.get(cellGroupIndex);
		}
		return propertyMethodCellGroup;
	}

	public int getTypeName() {
		return typeName;
	}

	public void setTypeName(int typeName) {
		this.typeName = typeName;
	}

	public boolean isPropertyPane() {
		if (typeName == TYPE_PROPERTY) {
			return true;
		}
		return false;
	}

	public boolean isMethodPane() {
		if (typeName == TYPE_METHOD) {
			return true;
		}
		return false;
	}

	public boolean isPackagePane() {
		if (typeName == TYPE_PACKAGE) {
			return true;
		}
		return false;
	}

	/**
	 * Null until initDataPackage has run.
	 */
	public PackageGroupData getCurPackageGroup() {
		return curPackageGroup;
	}

	public ProductPropertyData getCurProductPropertyData() {
		return curProductPropertyData;
	}
}
