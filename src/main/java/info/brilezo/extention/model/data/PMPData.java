/*
 * Bundles an int type with an order detail and three further references: a product property, a
 * package group and a product method. All five are passed in one constructor call. Which
 * references are filled is left to the caller; the class keeps whatever it is given, null
 * included, and the setters can change any of them afterward.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.ProductMethodData;
import info.brilezo.extention.model.table.ProductPropertyData;

public class PMPData {
	private int type;
	private OrderDetailData orderDetailData;
	private ProductPropertyData propertyData;
	private PackageGroupData packageData;
	private ProductMethodData methodyData;

	/**
	 * Assigns all five fields in one step and stores null arguments as given.
	 */
	public PMPData(int type, OrderDetailData orderDetailData, ProductPropertyData propertyData, PackageGroupData packageData, ProductMethodData methodyData) {
		super();
		this.type = type;
		this.orderDetailData = orderDetailData;
		this.propertyData = propertyData;
		this.packageData = packageData;
		this.methodyData = methodyData;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public OrderDetailData getOrderDetailData() {
		return orderDetailData;
	}

	public void setOrderDetailData(OrderDetailData orderDetailData) {
		this.orderDetailData = orderDetailData;
	}

	public ProductPropertyData getPropertyData() {
		return propertyData;
	}

	public void setPropertyData(ProductPropertyData propertyData) {
		this.propertyData = propertyData;
	}

	public PackageGroupData getPackageData() {
		return packageData;
	}

	public void setPackageData(PackageGroupData packageData) {
		this.packageData = packageData;
	}

	public ProductMethodData getMethodyData() {
		return methodyData;
	}

	public void setMethodyData(ProductMethodData methodyData) {
		this.methodyData = methodyData;
	}
}
