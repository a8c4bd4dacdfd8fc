/*
 * Holds the selection rules for one group of choice cells and applies a click or a quantity step
 * to an order detail. A group is set up with a min/max pair and a type code: 1 is property, 2 is
 * method, and any other value is handled as package. select dispatches on that code, changes the
 * matching list on the OrderDetailData, and returns whether the clicked item ends up selected. The
 * controller given to the constructor supplies the current property's choices and is asked to
 * re-initialise its property data after a single-choice swap. minus and plus step a package item's
 * quantity within the item's own bounds and recompute the package price.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.order.PropertyMethodNewController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;

public class PropertyMethodCellNewGroup {

    // controller
    private PropertyMethodNewController control = null;
    // min
    private int min;
    // max
    private int max;
    // 组对应类型
    private int type;

    // ****************************************************** 控制器 ******************************************************

    public PropertyMethodCellNewGroup(PropertyMethodNewController control) {
        this.control = control;
    }

    // ****************************************************** 属性设置 ******************************************************

    public PropertyMethodCellNewGroup setMin(int min) {
        // Returns this so setMin and setMax can be chained. Both start at 0, which makes
        // isNoneCanSelecte true until they are set.
        this.min = min;
        return this;
    }

    public PropertyMethodCellNewGroup setMax(int max) {
        this.max = max;
        return this;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    // ****************************************************** 选择判断 ******************************************************

    public boolean isSingle() {
        // Only min 1 with max 1 qualifies. selectProperty then treats a click as a replace instead
        // of a toggle.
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

    /**
     * True for min 0 and max 0. selectPackage then reports the item as selected without touching
     * the list.
     */
    public boolean isNoneCanSelecte() {
        if(min == 0 && max == 0){
            return true;
        }
        return false;
    }

    /**
     * The unset type is 0, which matches none of the three type checks.
     */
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

    // ****************************************************** 选择操作 ******************************************************

    public boolean select(final OrderDetailData orderDetailData, final PropertyMethodCellNewController controller) {
        // Any type other than 2 or 1, including the default 0, goes to the package branch.
        if (is4Method()) {
            return selectMethod(orderDetailData, controller);
        } else if (is4Property()) {
            return selectProperty(orderDetailData, controller);
        } else {
            return selectPackage(orderDetailData, controller);
        }
    }

    private boolean selectProperty(final OrderDetailData orderDetailData, final PropertyMethodCellNewController controller) {
        OrderDetailPropertyData orderDetailPropertyData = controller.getData();
        OrderDetailPropertyData deleteData = null;

        int selectedCount = 0;
        // Counts how many of the current property's choices already appear in the detail's
        // property list, matching by choose id. There is no break, so a choice present twice
        // counts twice. deleteData ends as the last match found, and that is the entry a
        // single-choice click replaces.
        for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
            for (OrderDetailPropertyData exitData : orderDetailData.getPropertyDataList()) {
                if (exitData.getChooseId() == data.getChooseId()) {
                    selectedCount++;
                    deleteData = exitData;
                }
            }
        }

        if (isSingle()) {
            // Clicking the item that is already chosen keeps it selected, so a single-choice group
            // cannot be emptied by a click.
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                return true;
            } else {
                // deleteData is null when none of this property's choices was chosen yet, so the
                // first click only adds.
                if (deleteData != null) {
                    orderDetailData.getPropertyDataList().remove(deleteData);
                }
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);

                // 刷新所有属性属性
                control.initDataProperty();

                return true;
            }
        } else {
            // In multi-choice mode a selected item is removed with no check against min. An
            // unselected one is added only while the count is below max. Example: max 2 with two
            // of this property's choices in the list gives selectedCount 2, so a third click
            // returns false and adds nothing.
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                return false;
            } else if (selectedCount < max) {
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean selectMethod(final OrderDetailData orderDetailData, final PropertyMethodCellNewController controller) {
        // Methods have no bounds here: every click flips membership, and the result is the new
        // state.
        OrderDetailMethodData orderDetailMethodData = controller.getData();

        if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
            orderDetailData.getMethodDataList().remove(orderDetailMethodData);
            return false;
        } else {
            orderDetailData.getMethodDataList().add(orderDetailMethodData);
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private boolean selectPackage(final OrderDetailData orderDetailData, final PropertyMethodCellNewController selectedController) {
        OrderDetailData selectedData = selectedController.getData();

        // With min and max both 0 the list is left as it is and true is returned, so the cell
        // shows as selected.
        if (isNoneCanSelecte()) {
            return true;
        }


        if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {
            orderDetailData.getOrderDetailDatas().remove(selectedData);

            return false;
        } else {
            orderDetailData.getOrderDetailDatas().add(selectedData);

            return true;
        }
    }

    public int minus(final OrderDetailData orderDetailData, final PropertyMethodCellNewController selectedController) {
        // Quantities are shown in steps of the package detail count, so getCount() is
        // integer-divided by it, and that count must be nonzero. A step is taken only while the
        // shown value is above the item's min. Example: count 6 with detail count 2 shows 3; with
        // a min of 3 no step is taken and 3 comes back.
        OrderDetailData selectedData = selectedController.getData();
        if (selectedData.getCount() / selectedData.getPackageDetailCount() > selectedData.getMin()) {
            selectedData.minusCount(selectedData.getPackageDetailCount());
        }
        // The package price is recomputed even when no step was taken.
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }

    public int plus(final OrderDetailData orderDetailData, final PropertyMethodCellNewController selectedController) {
        // Mirrors minus: steps up only while the shown quantity is below the item's max, then
        // returns the quantity read again after the change.
        OrderDetailData selectedData = selectedController.getData();
        if (selectedData.getCount() / selectedData.getPackageDetailCount() < selectedData.getMax()) {
            selectedData.plusCount(selectedData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }
}
