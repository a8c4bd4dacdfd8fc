/*
 * Holds the receipt details for one trade: the trade it belongs to, a status code, the receipt
 * number and code, a product detail text, the buyer's and seller's title, tax number, address and
 * phone and bank account, the payee, checker and drawer names, and a remark. Unlike the other
 * table models here, no field has a declared default: every String starts null and tradeId and
 * status start at 0. The class has only plain accessors, with no validation, formatting or derived
 * values. Like the other models, each instance passes the class's shared reflection metadata to
 * CateTableData.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class OrderReceiptData extends CateTableData {

	/**
	 * Created once at class load from this class and shared by all instances; the constructor
	 * depends on it being ready.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderReceiptData.class);

	/**
	 * Passes the shared metadata up; no field is given a value here, so a new receipt is all nulls
	 * and zeros until the setters are called.
	 */
	public OrderReceiptData() {
		super(reflection);
	}

	// 購物交易
	private long tradeId;
	// 卖方签收状态
	private int status;
	// 单据号
	private String receiptNumber;
	// 单据代码
	private String receiptCode;
	// 商品明细
	private String productDetail;
	// 购买方抬头
	private String buyTitle;
	// 购买方纳税号
	private String buyNumber;
	// 购买方地址电话
	private String buyAddressPhone;
	// 购买方开户行帐号
	private String buyBankAccount;
	// 销售方抬头
	private String saleTitle;
	// 销售方纳税号
	private String saleNumber;
	// 销售方地址电话
	private String saleAddressPhone;
	// 销售方开户行帐号
	private String saleBankAccount;
	// 收款人
	private String payee;
	// 复核
	private String checker;
	// 开票人
	private String drawer;
	// 备注
	private String remark;

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Any int is accepted unchecked; an unset receipt reports status 0.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public String getReceiptNumber() {
		return receiptNumber;
	}

	/**
	 * Kept as a String rather than a number, so leading zeros and non-digit characters survive
	 * unchanged.
	 */
	public void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	public String getReceiptCode() {
		return receiptCode;
	}

	public void setReceiptCode(String receiptCode) {
		this.receiptCode = receiptCode;
	}

	public String getProductDetail() {
		return productDetail;
	}

	/**
	 * Product detail is one String; any structure inside it is up to the code that writes and
	 * reads it.
	 */
	public void setProductDetail(String productDetail) {
		this.productDetail = productDetail;
	}

	public String getBuyTitle() {
		return buyTitle;
	}

	public void setBuyTitle(String buyTitle) {
		this.buyTitle = buyTitle;
	}

	public String getBuyNumber() {
		return buyNumber;
	}

	public void setBuyNumber(String buyNumber) {
		this.buyNumber = buyNumber;
	}

	public String getBuyAddressPhone() {
		return buyAddressPhone;
	}

	public void setBuyAddressPhone(String buyAddressPhone) {
		this.buyAddressPhone = buyAddressPhone;
	}

	public String getBuyBankAccount() {
		return buyBankAccount;
	}

	/**
	 * Buyer and seller each keep bank and account together in one String, with the same pattern
	 * for address and phone.
	 */
	public void setBuyBankAccount(String buyBankAccount) {
		this.buyBankAccount = buyBankAccount;
	}

	public String getSaleTitle() {
		return saleTitle;
	}

	public void setSaleTitle(String saleTitle) {
		this.saleTitle = saleTitle;
	}

	public String getSaleNumber() {
		return saleNumber;
	}

	public void setSaleNumber(String saleNumber) {
		this.saleNumber = saleNumber;
	}

	public String getSaleAddressPhone() {
		return saleAddressPhone;
	}

	public void setSaleAddressPhone(String saleAddressPhone) {
		this.saleAddressPhone = saleAddressPhone;
	}

	public String getSaleBankAccount() {
		return saleBankAccount;
	}

	public void setSaleBankAccount(String saleBankAccount) {
		this.saleBankAccount = saleBankAccount;
	}

	public String getPayee() {
		return payee;
	}

	public void setPayee(String payee) {
		this.payee = payee;
	}

	public String getChecker() {
		return checker;
	}

	public void setChecker(String checker) {
		this.checker = checker;
	}

	public String getDrawer() {
		return drawer;
	}

	public void setDrawer(String drawer) {
		this.drawer = drawer;
	}

	public String getRemark() {
		return remark;
	}

	/**
	 * Last plain setter; nothing in the class combines or checks these fields against each other.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

}
