/*
 * Declares one staff account row: login account, names, card, password hash, the permission keys
 * packed into one string, and four limits on order and product coupons and discounts. It extends
 * CateTableData, built with this class's reflection, and toString returns the account.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * Staff account; permissionList is the permission keys as one string.
 */
public class StaffAccountData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(StaffAccountData.class);

    private String account;
    private String realName;
    private String subNickname;
    /**
     * Null until set; nothing here checks its format.
     */
    private String card;
    /** MD5 of the password */
    private String pwd;
    /**
     * Defaults to an empty string, not null, so a new account holds no permission keys; the setter
     * still accepts null.
     */
    private String permissionList = "";
    /**
     * All four limits start at zero rather than null; what a zero limit allows is decided by the
     * code that reads them, not here.
     */
    private BigDecimal orderMaxCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderMinDiscount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal productMaxCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal productMinDiscount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public StaffAccountData() {
        super(reflection);
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getSubNickname() {
        return subNickname;
    }

    public void setSubNickname(String subNickname) {
        this.subNickname = subNickname;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(String permissionList) {
        this.permissionList = permissionList;
    }

    public BigDecimal getOrderMaxCoupon() {
        return orderMaxCoupon;
    }

    public void setOrderMaxCoupon(BigDecimal orderMaxCoupon) {
        this.orderMaxCoupon = orderMaxCoupon;
    }

    public BigDecimal getOrderMinDiscount() {
        return orderMinDiscount;
    }

    public void setOrderMinDiscount(BigDecimal orderMinDiscount) {
        this.orderMinDiscount = orderMinDiscount;
    }

    public BigDecimal getProductMaxCoupon() {
        return productMaxCoupon;
    }

    public void setProductMaxCoupon(BigDecimal productMaxCoupon) {
        this.productMaxCoupon = productMaxCoupon;
    }

    public BigDecimal getProductMinDiscount() {
        return productMinDiscount;
    }

    public void setProductMinDiscount(BigDecimal productMinDiscount) {
        this.productMinDiscount = productMinDiscount;
    }

    /**
     * The account, as the login and permission combo boxes show their staff items.
     */
    @Override
    public String toString() {
        // Null when no account has been set, since the field has no default.
        return account;
    }
}
