/*
 * Holds one member's profile and account: links to a manager, a level and a WeChat user, status
 * codes, card numbers, login and payment credentials, contact details, a points balance and total,
 * a money balance and total spent, and a birthday. Strings start empty and amounts start at zero,
 * so the arithmetic helpers work on a fresh instance. Those helpers replace the stored BigDecimal
 * with a new sum or difference, since BigDecimal is immutable, and they set no bounds, so balances
 * can go negative. isSelect is a working flag with the same non-reflection marker as the static
 * reflection.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class MemberInfoData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MemberInfoData.class);

    /**
     * 会员插件管理员ID
     */
    private long memberManagerId;

    /**
     * 等级ID
     */
    private long memberLevelId;

    /**
     * 微信用户ID
     */
    private long wxUserId;

    /**
     * 会员状态(0-锁定,1-正常)
     */
    private int memberStatus = 1;

    /**
     * 性别(0-保密,1-男，2-女)
     */
    private int sex = 1;

    /**
     * 当前积分
     */
    private BigDecimal remainPoint = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 累计积分
     */
    private BigDecimal spentPoint = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 会员卡号
     */
    private String number = "";

    /**
     * 实体卡号
     */
    private String cardNumber = "";

    /**
     * 芯片卡号
     */
    private String chipNumber = "";

    /**
     * 账户
     */
    private String account = "";

    /**
     * 密码
     */
    private String pwd = "";

    /**
     * 支付密码
     */
    private String memberPayPwd = "";

    /**
     * 名字
     */
    private String name = "";

    /**
     * 电话
     */
    private String phone = "";

    /**
     * 邮箱
     */
    private String email = "";

    /**
     * 头像
     */
    private String headImg = "";

    /**
     * 签名
     */
    private String signature = "";

    /**
     * 余额
     */
    private BigDecimal remainAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 消费
     */
    private BigDecimal spentAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 生日时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp birthday = CateTableData.DEFAULT_TIME;

    /**
     * 卡号状态(1有效2锁卡8黑名单9注销)
     */
    private int cardStatus = 1;

    /**
     * 旧实体卡号，为虚拟卡提供支持
     */
    private String oldCardNumber = "";

    @BrilezoNotReflection
    private boolean isSelect;

    /**
     * Named isSelect with setter setSelect, so bean-style tools see the property as select.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }


    public MemberInfoData() {
        super(reflection);
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public long getWxUserId() {
        return wxUserId;
    }

    public void setWxUserId(long wxUserId) {
        this.wxUserId = wxUserId;
    }

    /**
     * 0 locked and 1 normal per the field comment; new members start at 1.
     */
    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    /**
     * Codes per the field comment are 0 undisclosed, 1 male and 2 female; the default is 1.
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public BigDecimal getRemainPoint() {
        return remainPoint;
    }

    public void setRemainPoint(BigDecimal remainPoint) {
        this.remainPoint = remainPoint;
    }

    public BigDecimal getSpentPoint() {
        return spentPoint;
    }

    public void setSpentPoint(BigDecimal spentPoint) {
        this.spentPoint = spentPoint;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMemberPayPwd() {
        return memberPayPwd;
    }

    public void setMemberPayPwd(String memberPayPwd) {
        this.memberPayPwd = memberPayPwd;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public BigDecimal getSpentAmount() {
        return spentAmount;
    }

    public void setSpentAmount(BigDecimal spentAmount) {
        this.spentAmount = spentAmount;
    }

    /**
     * DEFAULT_TIME until set; fastjson writes it as yyyy-MM-dd HH:mm:ss.
     */
    public Timestamp getBirthday() {
        return birthday;
    }

    public void setBirthday(Timestamp birthday) {
        this.birthday = birthday;
    }

    /**
     * Stores spentAmount minus amount as the new total: 100.00 minus 30.00 leaves 70.00. A
     * negative amount raises the total. A null amount throws NullPointerException, and so does a
     * spentAmount set to null through the setter.
     */
    public void minusSpentAmount(BigDecimal amount) {
        this.spentAmount = this.spentAmount.subtract(amount);
    }

    /**
     * The scale of the result follows BigDecimal.add and is the larger of the two scales, so 10
     * plus 2.50 gives 12.50.
     */
    public void plusRemainAmount(BigDecimal amount) {
        this.remainAmount = this.remainAmount.add(amount);
    }

    /**
     * Nothing stops the balance going below zero: 5.00 minus 8.00 stores -3.00, so callers that
     * need a floor must check remainAmount first.
     */
    public void subtractRemainAmount(BigDecimal amount) {
        this.remainAmount = this.remainAmount.subtract(amount);
    }

    /**
     * Counterpart of minusSpentAmount; adding and then removing the same amount leaves the total
     * unchanged.
     */
    public void plusSpentAmount(BigDecimal amount) {
        this.spentAmount = this.spentAmount.add(amount);
    }

    /**
     * Starts empty; the field comment ties it to virtual-card support.
     */
    public void setOldCardNumber(String oldCardNumber) {
        this.oldCardNumber = oldCardNumber;
    }

    public String getOldCardNumber() {
        return oldCardNumber;
    }

    /**
     * Codes per the field comment are 1 valid, 2 locked, 8 blacklisted and 9 cancelled; any int is
     * accepted and the default is 1.
     */
    public void setCardStatus(int cardStatus) {
        this.cardStatus = cardStatus;
    }

    public int getCardStatus() {
        return cardStatus;
    }

    /**
     * Adds to remainPoint only; the cumulative spentPoint stays as it is, so raising it as well
     * takes a separate setSpentPoint call.
     */
    public void plusRemainPointAmount(BigDecimal amount) {
        remainPoint = remainPoint.add(amount);
    }
}
