/*
 * Describes one chosen value of a product property on an order detail line: the property's id,
 * name and type, the chosen entry's id and name, and the extra price it adds. createNewInstance
 * copies these from a ProductPropertyData and a ProductPropertyChooseData. orderDetailId stays 0
 * until the caller links the row to its detail line. clone returns a copy typed as this class.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class OrderDetailPropertyData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderDetailPropertyData.class);

	public OrderDetailPropertyData() {
		super(reflection);
	}

	/**
	 * Delegates to the superclass clone and narrows the return type so callers need no cast; a
	 * CloneNotSupportedException from the superclass propagates, and the annotation tells fastjson
	 * not to serialize this method.
	 */
	@JSONField(serialize = false)
	@Override
	public OrderDetailPropertyData clone() throws CloneNotSupportedException {
		return (OrderDetailPropertyData) super.clone();
	}

	// 购物订单详情id
	private long orderDetailId;
	// 属性id
	private long propertyId;
	// 属性选择id
	private long chooseId;
	// 类型
	private int type = 1;
	// 属性名称
	private String propertyName;
	// 选择名称
	private String chooseName;
	// 价格
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public long getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public long getPropertyId() {
		return propertyId;
	}

	public void setPropertyId(long propertyId) {
		this.propertyId = propertyId;
	}

	public long getChooseId() {
		return chooseId;
	}

	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getChooseName() {
		return chooseName;
	}

	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}

	public BigDecimal getPlusPrice() {
		return plusPrice;
	}

	public void setPlusPrice(BigDecimal plusPrice) {
		this.plusPrice = plusPrice;
	}

	/**
	 * Takes price, name and chooseId from chooseData, and id, name and type from data;
	 * orderDetailId stays 0 for the caller to fill in. For example, property id 12 named "Size" of
	 * type 1 with a choice whose chooseId is 4, named "Large" with plusPrice 2.00, gives
	 * propertyId 12, type 1, chooseId 4, plusPrice 2.00. A null argument fails with
	 * NullPointerException on its first getter call.
	 */
	public static OrderDetailPropertyData createNewInstance(ProductPropertyData data, ProductPropertyChooseData chooseData) {
		OrderDetailPropertyData additionalData = new OrderDetailPropertyData();
		additionalData.setPlusPrice(chooseData.getPlusPrice());
		additionalData.setChooseName(chooseData.getChooseName());
		additionalData.setChooseId(chooseData.getChooseId());
		// propertyId comes from the property's own id, while chooseId above comes from getChooseId
		// on the choice, not from its id.
		additionalData.setPropertyId(data.getId());
		additionalData.setPropertyName(data.getPropertyName());
		additionalData.setType(data.getType());
		return additionalData;
	}

}
