package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailMethodData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.ProductPropertyChooseData;

import java.util.Iterator;

/**
 * Holds the min/max selection limits and the item kind for one group of dialog cells, and applies
 * clicks to the parent order detail's lists.
 */
public class PropertyMethodDialogCellNewGroup {

    private PropertyMethodPaneNewController control = null;
    private int min;
    private int max;
    // type of cell item data: property | method | package
    private int type;
    
    /**
     * constructor of PropertyMethodDialogCellNewGroup
     * 
     * @param control parent property method pane controller
     */
    public PropertyMethodDialogCellNewGroup(PropertyMethodPaneNewController control) {
        this.control = control;
    }
    
    /**
     * 
     * 描述： set group min number
     * 
     * @param min PropertyMethodDialogCellNewGroup min number
     * @return PropertyMethodDialogCellNewGroup
     */
    public PropertyMethodDialogCellNewGroup setMin(int min) {
        this.min = min;
        return this;
    }
    
    /**
     * 
     * 描述： set group max number
     * 
     * @param max PropertyMethodDialogCellNewGroup max number
     * @return PropertyMethodDialogCellNewGroup
     */
    public PropertyMethodDialogCellNewGroup setMax(int max) {
        this.max = max;
        return this;
    }
    
    /**
     * 
     * 描述： set group type value
     * 
     * @param type PropertyMethodDialogCellNewGroup type
     */
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return this.type;
    }

    /**
     * 
     * 描述： group is single select
     * 
     * @return true is single model, else is multi
     */
    public boolean isSingle() {
        // Exactly one pick is required (min 1, max 1), so a click replaces the current pick
        // instead of toggling it.
        if (this.min == 1 && this.max == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： group is single select or not select
     * 
     * @return true is single or none model, else is multi
     */
    public boolean isSingleOrNone() {
        if (this.min == 0 && this.max == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： can not select property
     * 
     * @return true is none can be select, else is multi
     */
    public boolean isNoneCanSelecte() {
        // min 0 with max 0 means the package choices are fixed and clicks change nothing.
        if (this.min == 0 && this.max == 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： group is select property
     * 
     * @return true is select property, else other
     */
    public boolean is4Property() {
        // The type codes are 1 for property, 2 for method and 3 for package; select treats any
        // code other than 1 or 2 as package.
        if (this.type == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： group is select method
     * 
     * @return true is select method, else other
     */
    public boolean is4Method() {
        if (this.type == 2) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： group is select package
     * 
     * @return true is select package, else other
     */
    public boolean is4Package() {
        if (this.type == 3) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 
     * 描述： select the button
     * 
     * @param orderDetailData
     * @param selectedController pressed cell
     * @return true - select, false - nonselect
     */
    public boolean select(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        if (this.is4Method()) {
            return this.selectMethod(orderDetailData, selectedController);
        } else if (this.is4Property()) {
            return this.selectProperty(orderDetailData, selectedController);
        } else {
            return this.selectPackage(orderDetailData, selectedController);
        }
    }
    
    /**
     * 
     * 描述： select the cell
     * 
     * @param orderDetailData
     * @param selectedController selected cell
     * @return true - select, false - nonselect
     */
    private boolean selectProperty(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        // Counts how many of this group's choices are already on the order, and remembers the last
        // matching entry.
        OrderDetailPropertyData orderDetailPropertyData = selectedController.getData();
        int selectedCount = 0;
        OrderDetailPropertyData deleteData = null;
        outer: for (ProductPropertyChooseData data : this.control.getCurProductPropertyData().getChooseList()) {
            for (Iterator<OrderDetailPropertyData> iterator = orderDetailData.getPropertyDataList().iterator(); iterator.hasNext();) {
                OrderDetailPropertyData selectedOrderDetailPropertyData = iterator.next();
                if (selectedOrderDetailPropertyData.getChooseId() == data.getChooseId()) {
                    deleteData = selectedOrderDetailPropertyData;
                    selectedCount += 1;
                    // Each choice is counted at most once, even if the list holds several entries
                    // with the same chooseId.
                    continue outer;
                }
            }
        }
        if (this.isSingle()) {
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                return true;
            } else {
                // In single mode the earlier pick of this group is swapped for the new one, then
                // the dialog re-initialises its property view.
                if (deleteData != null) {
                    orderDetailData.getPropertyDataList().remove(deleteData);
                }
                orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                this.control.initDataProperty();
                return true;
            }
        } else {
            if (orderDetailData.getPropertyDataList().contains(orderDetailPropertyData)) {
                // A deselect is allowed only while more than min are picked, e.g. with min 1 and
                // one pick the click leaves the pick selected.
                if (selectedCount > this.min) {
                    orderDetailData.getPropertyDataList().remove(orderDetailPropertyData);
                    return false;
                } else {
                    return true;
                }
            } else {
                // A new pick is refused once max are already picked in this group.
                if (selectedCount < this.max) {
                    orderDetailData.getPropertyDataList().add(orderDetailPropertyData);
                    return true;
                } else {
                    return false;
                }
            }
        }
    }    
    
    /**
     * 
     * 描述： select the cell
     * 
     * @param orderDetailData
     * @param selectedController selected cell
     * @return true - select, false - nonselect
     */
    private boolean selectMethod(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        // Methods have no min or max, so every click toggles the selection.
        OrderDetailMethodData orderDetailMethodData = selectedController.getData();
        if (orderDetailData.getMethodDataList().contains(orderDetailMethodData)) {
            orderDetailData.getMethodDataList().remove(orderDetailMethodData);
            return false;
        } else {
            orderDetailData.getMethodDataList().add(orderDetailMethodData);
            return true;
        }
    }
    
    /**
     * 
     * 描述： select the cell
     * 
     * @param orderDetailData
     * @param selectedController selected cell
     * @return true - select, false - nonselect
     */
    private boolean selectPackage(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        OrderDetailData selectedData = selectedController.getData();
        // The group is fixed, so the cell always reports selected and the list is left unchanged.
        if (this.isNoneCanSelecte()) {
            return true;
        }
        // selecte
        if (orderDetailData.getOrderDetailDatas().contains(selectedData)) {
            orderDetailData.getOrderDetailDatas().remove(selectedData);
            return false;
        } else {
            orderDetailData.getOrderDetailDatas().add(selectedData);
            return true;
        }
    }
    
    /**
     * minus
     * 
     * @param selectedController selected controller
     * @return showCount
     */
    public int minus(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        OrderDetailData selectedData = selectedController.getData();
        // The count changes by one whole unit of packageDetailCount and never goes below min
        // units, e.g. count 4 with unit 2 and min 2 stays at 4.
        if (selectedData.getCount() / selectedData.getPackageDetailCount() > selectedData.getMin()) {
            selectedData.minusCount(selectedData.getPackageDetailCount());
        }
        // The package price is recomputed even when the count did not change.
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }
    
    /**
     * plus
     * 
     * @param selectedController selected controller
     * @return showCount
     */
    public int plus(OrderDetailData orderDetailData, PropertyMethodDialogCellNewController selectedController) {
        OrderDetailData selectedData = selectedController.getData();
        // A unit is added only while the count is below max units.
        if (selectedData.getCount() / selectedData.getPackageDetailCount() < selectedData.getMax()) {
            selectedData.plusCount(selectedData.getPackageDetailCount());
        }
        orderDetailData.setPackagePrice(orderDetailData.calculatePackagePrice());
        return selectedData.getCount() / selectedData.getPackageDetailCount();
    }
}
