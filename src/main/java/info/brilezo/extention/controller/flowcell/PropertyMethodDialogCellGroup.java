/*
 * Applies the selection rules for one group of dialog cells to an order detail. A group has a
 * min/max pair and a type code: 1 is property, 2 is method, and anything else is handled as
 * package. On each click PropertyMethodDialogCellController passes itself, and select reads the
 * cell's item through getData. select then changes the matching list on the OrderDetailData and
 * returns whether the item ends up selected, which the cell turns into its background. After a
 * single-choice swap, the list cell controller given to the constructor re-initialises its
 * property data. minus and plus step a package item's quantity within its bounds and recompute the
 * package price.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.listcell.PropertyMethodDialogListCellController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;

public class PropertyMethodDialogCellGroup {

    // controller
    private PropertyMethodDialogListCellController control = null;
    // min
    private int min;
    // max
    private int max;
    // 组对应类型
    private int type;

    // ****************************************************** 控制器 ******************************************************

    public PropertyMethodDialogCellGroup(PropertyMethodDialogListCellController control) {
        this.control = control;
    }

    // ****************************************************** 属性设置 ******************************************************

    public PropertyMethodDialogCellGroup setMin(int min) {
        // Chainable. min and max start at 0, which reads as isNoneCanSelecte until they are set.
        this.min = min;
        return this;
    }

    public PropertyMethodDialogCellGroup setMax(int max) {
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
        // Only min 1 with max 1 makes a group single-choice, where a click replaces the choice
        // instead of toggling it.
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
     * For min 0 and max 0, selectPackage reports the item as selected and changes nothing.
     */
    public boolean isNoneCanSelecte() {
        if(min == 0 && max == 0){
            return true;
        }
        return false;
    }

    /**
     * The unset type is 0 and matches none of the three type checks.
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

    public boolean select(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController controller) {
        // Type 2 goes to methods and 1 to properties. Every other value, 0 included, goes to
        // packages.
        if (is4Method()) {
            return selectMethod(orderDetailData, controller);
        } else if (is4Property()) {
            return selectProperty(orderDetailData, controller);
        } else {
            return selectPackage(orderDetailData, controller);
        }
    }

    private boolean selectProperty(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController controller) {
        OrderDetailPropertyData orderDetailPropertyData = controller.getData();
        OrderDetailPropertyData deleteData = null;

        int selectedCount = 0;
        // Counts the current property's choices found in the detail's property list, matching by
        // choose id. The break stops at the first match for each choice, so each choice counts at
        // most once. deleteData ends as the match for the last choice found.
        for (ProductPropertyChooseData data : control.getCurProductPropertyData().getChooseList()) {
            for (OrderDetailPropertyData exitData : orderDetailData.getPropertyDataList()) {
                if (exitData.getChooseId() == data.getChooseId()) {
                    selectedCount++;
                    deleteData = exitData;
                    break;
                }
            }
        }

        if (isSingle()) {
            // Clicking the chosen item of a single-choice group keeps it selected. Otherwise the
            // previous choice is swapped out.
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                return true;
            } else {
                // deleteData is null when none of this property's choices is chosen yet, so the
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
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                // Deselecting honours min. Example: with min 1 and one choice selected,
                // selectedCount 1 is not above 1, so the item stays and true is returned.
                if (selectedCount > min) {
                    orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                    return false;
                } else {
                    return true;
                }
            } else if (selectedCount < max) {
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                return true;
            } else {
                return false;
            }
        }
    }

    private boolean selectMethod(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController controller) {
        // Methods have no bounds: each click flips membership and returns the new state.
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
    private boolean selectPackage(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController selectedController) {
        OrderDetailData selectedData = selectedController.getData();

        // With min and max both 0, true is returned and the list is left unchanged.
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

    public int minus(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController selectedController) {
        // The shown quantity is count integer-divided by package detail count, which must be
        // nonzero. A step is taken only while that quantity is above the item's min. Example:
        // count 6 with detail count 2 shows 3; with min 3 nothing changes and 3 is returned.
        OrderDetailData selectedData = selectedController.getData();
        if (selectedData.getCount() / selectedData.getPackageDetailCount() > selectedData.getMin()) {
            selectedData.minusCount(selectedData.getPackageDetailCount());
        }
        // The package price is recomputed whether or not a step was taken.
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }

    public int plus(final OrderDetailData orderDetailData, final PropertyMethodDialogCellController selectedController) {
        // Steps up only while the quantity is below the item's max, then returns the quantity
        // recomputed after the change.
        OrderDetailData selectedData = selectedController.getData();
        if (selectedData.getCount() / selectedData.getPackageDetailCount() < selectedData.getMax()) {
            selectedData.plusCount(selectedData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }
}
