/*
 * Holds the selection rules for one group of option cells in ProductMoreMethodController: a
 * minimum and maximum number of choices plus a type code, where 1 means property, 2 method and any
 * other value is handled as package. Each ProductMoreMethodCellController passes clicks to select,
 * which edits the matching list on the OrderDetailData and returns whether the clicked option is
 * now selected so the cell can set its highlight. plus and minus change a package sub-item's count
 * by whole units of packageDetailCount within that sub-item's own min and max, then recompute the
 * order's package price.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.ProductMoreMethodController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;

/**
 * @see {@link ProductMoreMethodController}
 * @see {@link ProductMoreMethodCellController}
 */
public class ProductMoreMethodCellGroup {

    private ProductMoreMethodController control = null;
    private int min;
    private int max;
    private int type;

    public ProductMoreMethodCellGroup(ProductMoreMethodController control) {
        super();
        this.control = control;
    }

    /**
     * Fluent setters so min and max can be chained after the constructor; setType below returns
     * nothing.
     */
    public ProductMoreMethodCellGroup setMin(int min) {
        this.min = min;
        return this;
    }

    public ProductMoreMethodCellGroup setMax(int max) {
        this.max = max;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Exactly one choice required, min and max both 1; selectProperty then swaps choices instead
     * of counting them.
     */
    public boolean isSingle() {
        if (this.min == 1 && this.max == 1) {
            return true;
        }
        return false;
    }

    public boolean isSingleOrNone() {
        if (this.min == 0 && this.max == 1) {
            return true;
        }
        return false;
    }

    public boolean isNoneCanSelecte() {// 套餐用到的，没有可以选择的套餐详细的情况
        if (this.min == 0 && this.max == 0) {
            return true;
        }
        return false;
    }

    public boolean is4Property() {
        if (this.type == 1) {
            return true;
        }
        return false;
    }

    public boolean is4Method() {
        if (this.type == 2) {
            return true;
        }
        return false;
    }

    public boolean is4Package() {
        if (this.type == 3) {
            return true;
        }
        return false;
    }

    public boolean select(OrderDetailData orderDetailData, ProductMoreMethodCellController controller) {
        if (is4Method()) {
            return selectMethod(orderDetailData, controller);
        } else if (is4Property()) {
            return selectProperty(orderDetailData, controller);
        } else {
            return selectPackage(orderDetailData, controller);
        }
    }

    private boolean selectProperty(OrderDetailData orderDetailData, ProductMoreMethodCellController controller) {
        OrderDetailPropertyData orderDetailPropertyData = (OrderDetailPropertyData) controller.getData();
        OrderDetailPropertyData deleteData = null;
        int selectedCount = 0;
        // Counts how many options of the property currently shown by control are already on the
        // order; deleteData ends as the last one found.
        for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
            OrderDetailPropertyData defaultOrderDetailPropertyData = orderDetailData.getProductData().findOrderDetailPropertyData(data.getChooseId());
            if (orderDetailData.getPropertyDataList().contains(defaultOrderDetailPropertyData)) {
                selectedCount += 1;
                deleteData = defaultOrderDetailPropertyData;
            }
        }
        if (isSingle()) {
            // Single mode never deselects: clicking the chosen option keeps it, and clicking
            // another removes the previously found one before adding the new one.
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                return true;
            } else {
                if (deleteData != null)
                    orderDetailData.getPropertyDataList().remove(deleteData);
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                return true;
            }
        } else {
            // Otherwise removal needs more than min chosen and adding needs fewer than max, e.g.
            // with min 1, max 2 and two chosen, a third option is refused and a chosen one is
            // removed; with min 0 and max 1, a second option cannot be added until the first is
            // cleared.
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                if (selectedCount > min) {
                    orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                    return false;
                } else {
                    return true;
                }
            } else {
                if (selectedCount < max) {
                    orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    private boolean selectMethod(OrderDetailData orderDetailData, ProductMoreMethodCellController controller) {
        OrderDetailMethodData orderDetailMethodData = (OrderDetailMethodData) controller.getData();
        // Methods have no limits: each click toggles membership.
        if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
            orderDetailData.getMethodDataList().remove(orderDetailMethodData);
            return false;
        } else {
            orderDetailData.getMethodDataList().add(orderDetailMethodData);
            return true;
        }
    }

    private boolean selectPackage(OrderDetailData orderDetailData, ProductMoreMethodCellController selectedController) {
        OrderDetailData selectedData = selectedController.getData();
        // With min and max both 0 nothing changes and the cell stays highlighted.
        if (isNoneCanSelecte()) {
            return true;
        } else {
            if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {
                orderDetailData.getOrderDetailDatas().remove(selectedData);
                return false;
            } else {
                orderDetailData.getOrderDetailDatas().add(selectedData);
                return true;
            }
        }
    }

    public int minus(OrderDetailData orderDetailData, ProductMoreMethodCellController selectedController) {
        OrderDetailData selectedData = selectedController.getData();

        // Integer division turns the raw count into units, e.g. count 4 with packageDetailCount 2
        // is 2 units; with min 1, minusCount is called with 2, while at 1 unit the count is left
        // alone.
        if (selectedData.getCount() / selectedData.getPackageDetailCount() > selectedData.getMin()) {
            selectedData.minusCount(selectedData.getPackageDetailCount());
        }
        // The package price is recomputed even when the count did not change, and the unit value
        // is read again afterwards.
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }

    public int plus(OrderDetailData orderDetailData, ProductMoreMethodCellController selectedController) {
        OrderDetailData selectedData = selectedController.getData();

        // Mirror of minus: plusCount is called with packageDetailCount only while units are below
        // the sub-item's max.
        if (selectedData.getCount() / selectedData.getPackageDetailCount() < selectedData.getMax()) {
            selectedData.plusCount(selectedData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }
}
