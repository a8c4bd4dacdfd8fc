/*
 * Describes one chosen option of a product method on an order detail line: the method's id, name
 * and type, the chosen entry's id and name, and the extra price it adds. createNewInstance copies
 * these from a ProductMethodData and a ProductMethodChooseData. orderDetailId stays 0 until the
 * caller links the option to its detail line. clone returns a copy typed as this class.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class OrderDetailMethodData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderDetailMethodData.class);

	public OrderDetailMethodData() {
		super(reflection);
	}

	/**
	 * Delegates to the superclass clone and narrows the return type so callers need no cast; any
	 * CloneNotSupportedException from the superclass propagates, and the annotation tells fastjson
	 * not to serialize this method.
	 */
	@JSONField(serialize = false)
	@Override
	public OrderDetailMethodData clone() throws CloneNotSupportedException {
		return (OrderDetailMethodData) super.clone();
	}

	// 类型
	private int type = 1;
	// 方法名称
	private String methodName;
	// 选择名称
	private String chooseName;
	// 新增价格
	private BigDecimal plusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 购物订单详情id
	private long orderDetailId;
	// 属性方法id
	private long methodId;
	// 属性方法选择id
	private long chooseId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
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

	public long getOrderDetailId() {
		return orderDetailId;
	}

	public void setOrderDetailId(long orderDetailId) {
		this.orderDetailId = orderDetailId;
	}

	public long getMethodId() {
		return methodId;
	}

	public void setMethodId(long methodId) {
		this.methodId = methodId;
	}

	public long getChooseId() {
		return chooseId;
	}

	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}

	/**
	 * Takes price, name and chooseId from chooseData, and id, name and type from data;
	 * orderDetailId is not set and stays 0. For example, method id 7 named "Spice" of type 2 with
	 * a choice whose chooseId is 3, named "Hot" with plusPrice 1.50, yields methodId 7, type 2,
	 * chooseId 3, plusPrice 1.50. A null argument fails with NullPointerException on its first
	 * getter call.
	 */
	public static OrderDetailMethodData createNewInstance(ProductMethodData data, ProductMethodChooseData chooseData) {
		OrderDetailMethodData additionalData = new OrderDetailMethodData();
		additionalData.setPlusPrice(chooseData.getPlusPrice());
		additionalData.setChooseName(chooseData.getChooseName());
		additionalData.setChooseId(chooseData.getChooseId());
		// methodId comes from the method's own id, while chooseId above comes from getChooseId on
		// the choice, not from its id.
		additionalData.setMethodId(data.getId());
		additionalData.setMethodName(data.getMethodName());
		additionalData.setType(data.getType());
		return additionalData;
	}

}
