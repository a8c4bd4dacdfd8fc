/*
 * Shows the property, method or package groups of one order line as a list of PMPData rows, and
 * sends the continue action back to the order screen for the current order type. Each initData
 * method sets the pane type and wraps every input item in a PMPData holding that type, the order
 * detail and the item in its own slot, with the other two slots null. It then replaces the list's
 * items wholesale, and the isXxxPane checks read the type it stored.
 */
package info.brilezo.extention.controller.order;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.data.PMPData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class PropertyMethodController extends BrilezoController{

	public final static int TYPE_PROPERTY = 1;
	public final static int TYPE_METHOD = 2;
	public final static int TYPE_PACKAGE = 3;
	
	@FXML private ListView<PMPData> listViewGroup;
	
	private int type;
	
	public final static String PANE_NAME = "order/property_method_pane";
	
	@Override
	protected void onCreate() {
		
		// The cell factory is set once here, and each row is laid out from the listcell/ FXML
		// bound to one PMPData; the initData methods only swap the items.
		listViewGroup.setCellFactory(BrilezoListCell.forListView(PMPData.class, "listcell/property_method_list_cell"));
	
	}

	@FXML public void onContinueOrder(){
		// Order types 1 to 4 each map to one order controller whose goOnOrder resumes ordering;
		// any other value does nothing.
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
	 * Only changes what the isXxxPane checks read; the list rows are not rebuilt.
	 */
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * True after setType(TYPE_PROPERTY) or initDataProperty; the two checks below work the same
	 * way for their own constants.
	 */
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
	
	public void initDataProperty(List<ProductPropertyData> properties,OrderDetailData curOrderDetailData){
		
		this.type = TYPE_PROPERTY;
		
		ArrayList<PMPData> pmpDataList = new ArrayList<>();
		
		for (ProductPropertyData data : properties) {
			
			// PMPData slots run property, package, method; only the property slot is filled here.
			pmpDataList.add(new PMPData(type, curOrderDetailData, data, null, null));
			
		}
		
		// An empty list leaves the view with no rows, replacing whatever the previous call showed.
		listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));
		
	}
	
	
	public void initDataPackage(List<PackageGroupData> groupList,OrderDetailData curOrderDetailData){
		
		this.type = TYPE_PACKAGE;
		ArrayList<PMPData> pmpDataList = new ArrayList<>();
		
		for (PackageGroupData data : groupList) {
			
			pmpDataList.add(new PMPData(type, curOrderDetailData, null, data, null));
			
		}
		
		listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));

	}
	
	
	public void initDataMethod(ArrayList<ProductMethodData> productMethodDatas,OrderDetailData curOrderDetailData){
		
		this.type = TYPE_METHOD;

		ArrayList<PMPData> pmpDataList = new ArrayList<>();
		
		// Sorts the caller's own list in place by ProductMethodData's natural order, so the caller
		// sees the new order and the rows follow it.
		Collections.sort(productMethodDatas);
		
		for (ProductMethodData data : productMethodDatas) {
			
			pmpDataList.add(new PMPData(type, curOrderDetailData, null, null, data));
			
		}
		
		listViewGroup.setItems(FXCollections.observableArrayList(pmpDataList));
		
	}
	

}
