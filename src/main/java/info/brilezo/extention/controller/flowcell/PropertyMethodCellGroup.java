/*
 * Holds the selection rules for one group of option cells: min and max counts and a type code,
 * where 1 means properties, 2 means methods and any other value is handled as a package. Cell
 * controllers call select when tapped, and plus or minus for package counters. Each call edits the
 * lists on the parent OrderDetailData and returns the state the cell should show. Property
 * selection also reads the current product property's choices from the owning list cell
 * controller.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.listcell.PropertyMethodListCellController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;

public class PropertyMethodCellGroup {

	/**
	 * List cell controller that owns the group. Property selection reads its current product
	 * property and calls initDataProperty on it after a single-choice swap.
	 */
	private PropertyMethodListCellController control = null;

	/**
	 * Bounds on how many choices in the group may be selected. setMin and setMax return this so
	 * that calls can be chained.
	 */
	private int min;

	private int max;

	/**
	 * Type code read by is4Property (1), is4Method (2) and is4Package (3).
	 */
	private int type;

	public PropertyMethodCellGroup(PropertyMethodListCellController control) {

		this.control = control;
	}

	public PropertyMethodCellGroup setMin(int min) {

		this.min = min;
		return this;
	}

	public PropertyMethodCellGroup setMax(int max) {

		this.max = max;
		return this;
	}

	/** 区分 group 中是属性、做法还是套餐 **/
	public void setType(int type) {

		this.type = type;
	}

	public int getType() {

		return type;
	}

	/**
	 * min and max both 1 means exactly one choice, and tapping another choice swaps it in.
	 */
	public boolean isSingle() {

		if (min == 1 && max == 1) {

			return true;
		}

		return false;
	}

	public boolean isSingleOrNone() {

		if (min == 0 && max == 1) {

			return true;
		}

		return false;
	}

	public boolean isNoneCanSelecte() {

		if (min == 0 && max == 0) {

			return true;
		}

		return false;
	}

	public boolean is4Property() {

		if (type == 1) {

			return true;
		}

		return false;
	}

	public boolean is4Method() {

		if (type == 2) {

			return true;
		}

		return false;
	}

	public boolean is4Package() {

		if (type == 3) {

			return true;
		}

		return false;
	}

	/**
	 * Returns whether the tapped item is selected afterwards. The type is checked for method
	 * first, then property; type 3 or any other value falls through to package handling.
	 */
	public boolean select(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		if (is4Method()) {

			return selectMethod(orderDetailData, selectedController);
		}

		if (is4Property()) {

			return selectProperty(orderDetailData, selectedController);
		}

		return selectPackage(orderDetailData, selectedController);
	}

	/** 切换属性的选中状态 **/
	private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		// 当前选中的数据
		OrderDetailPropertyData orderDetailPropertyData = selectedController.getData();

		// 同一组中已经存在的数据
		OrderDetailPropertyData deleteData = null;

		// 同一组中已经存在的数量
		int selectedCount = 0;

		// Counts how many of this property's choices are already in the parent's list. continue
		// outer counts each choice at most once, and deleteData ends up as the last match found.
		outer:
		for (ProductPropertyChooseData productPropertyChooseData : control.getCurProductPropertyData().getChooseList()) {

			for (OrderDetailPropertyData selectedOrderDetailPropertyData : orderDetailData.getPropertyDataList()) {

				if (selectedOrderDetailPropertyData.getChooseId() == productPropertyChooseData.getChooseId()) {

					selectedCount++;
					deleteData = selectedOrderDetailPropertyData;
					continue outer;
				}
			}
		}

		// Single choice: tapping the current choice keeps it, and tapping another removes the
		// previous one before adding the new one.
		if (isSingle()) {

			if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {

				//已选择直接返回
				return true;
			}

			if (deleteData != null) {

				//移除已经选择的
				orderDetailData.getPropertyDataList().remove(deleteData);
			}

			//添加选择的数据
			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			control.initDataProperty();
			return true;
		}

		// Multi-choice: a selected item is removed only while more than min are selected. With min
		// 1, max 2 and two selected, tapping one removes it. Tapping the last one keeps it,
		// because 1 > 1 is false. A third, unselected choice is refused, because 2 < 2 fails.
		if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {

			//属性组中已存在数量
			if (selectedCount > min) {

				orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
				return false;
			}

			return true;
		}

		if ((selectedCount) < max) {

			orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
			return true;
		}

		return false;
	}

	/** 切换做法的选中状态 **/
	private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		// Methods toggle freely, with no min or max check.
		OrderDetailMethodData orderDetailMethodData = selectedController.getData();

		if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {

			orderDetailData.getMethodDataList().remove(orderDetailMethodData);
			return false;
		}

		orderDetailData.getMethodDataList().add(orderDetailMethodData);
		return true;
	}

	/** 切换套餐商品的选中状态 **/
	private boolean selectPackage(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		OrderDetailData selectedData = selectedController.getData();

		// With min and max both 0, a tap changes nothing and the cell still shows as selected.
		if (isNoneCanSelecte()) {

			return true;
		}

		if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {

			orderDetailData.getOrderDetailDatas().remove(selectedData);
			return false;
		}

		orderDetailData.getOrderDetailDatas().add(selectedData);
		return true;
	}

	/**
	 * Works in package units against the item's own min and max, not the group's. With count 4,
	 * detail count 2 and min 1: 2 > 1, so the count drops by 2 to 2 and 1 is returned. At the
	 * bound the count is left unchanged and the current units are returned.
	 */
	public int minus(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		OrderDetailData selectedData = selectedController.getData();
		if ((selectedData.getCount() / selectedData.getPackageDetailCount()) > selectedData.getMin()) {

			selectedData.minusCount(selectedData.getPackageDetailCount());
		}

		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}

	/**
	 * Mirror of minus against the item's max. With count 2, detail count 2 and max 2, units 1 < 2,
	 * so the count rises to 4 and 2 is returned.
	 */
	public int plus(OrderDetailData orderDetailData, PropertyMethodCellController selectedController) {

		OrderDetailData selectedData = selectedController.getData();
		if ((selectedData.getCount() / selectedData.getPackageDetailCount()) < selectedData.getMax()) {

			selectedData.plusCount(selectedData.getPackageDetailCount());
		}

		return selectedData.getCount() / selectedData.getPackageDetailCount();
	}
}
