/*
 * Accumulates money totals and event counts for one record, identified by a long id and a string
 * key, keeping them as BigDecimal amounts and int counts. Each total can be set and read directly.
 * The plus methods add one value, or one increment, to a running total that starts at zero, so a
 * caller can build the totals by visiting entries one at a time. A reflection object is built once
 * from this class and handed to the CateTableData constructor. Some fields carry the
 * @BrilezoNotReflection annotation and the others do not.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.PayTypeAmount;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Instances are mutable and their plus methods read then write a field without locking, so two
 * threads adding into the same instance can lose updates.
 */
public class WorkRecordDetailData extends CateTableData {

    /**
     * Static and built from WorkRecordDetailData.class, so one reflection object is shared by
     * every instance. Static initialization finishes before any constructor runs, so the
     * constructor never sees it unset.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection
            = BrilezoClassParser.getClassReflection(WorkRecordDetailData.class);
    /**
     * Hands the shared class reflection to CateTableData; every instance is created with the same
     * metadata.
     */
    public WorkRecordDetailData() {
        super(reflection);
    }
    /**
     * Primitive long, so it is 0 until set rather than null.
     */
    private long workRecordId;
    /**
     * Starts as an empty string, not null, so reading it before it is set returns "".
     */
    private String moduleKey = "";
    /**
     * Held as a String, unlike the BigDecimal amounts below, and no plus method covers it, so it
     * is only ever replaced whole through its setter.
     */
    private String otherAmount = "";
    /**
     * Every BigDecimal total starts at the shared zero constant. Sharing it is harmless because
     * BigDecimal is immutable: each plus method stores the new object returned by add and never
     * changes the old one.
     */
    private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal unionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal freeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal memberAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal creditAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal wxPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal alipayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal couponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal zeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * The annotated totals below start at zero like the others and have the same set, get and plus
     * pattern.
     */
    @BrilezoNotReflection
    private BigDecimal onlyCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @BrilezoNotReflection
    private BigDecimal onlyDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @BrilezoNotReflection
    private BigDecimal realCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    @BrilezoNotReflection
    private BigDecimal giftAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    @BrilezoNotReflection
    private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Counts are plain ints starting at 0; adding past Integer.MAX_VALUE wraps to a negative value
     * without any error.
     */
    @BrilezoNotReflection
    private int orderCount = 0;
    @BrilezoNotReflection
    private int cashCount = 0;
    @BrilezoNotReflection
    private int unionCount = 0;
    @BrilezoNotReflection
    private int wxCount = 0;
    @BrilezoNotReflection
    private int aliCount = 0;
    @BrilezoNotReflection
    private int walletCount = 0;
    @BrilezoNotReflection
    private int freeCount = 0;
    @BrilezoNotReflection
    private int creditCount = 0;
    @BrilezoNotReflection
    private int onlyCouponCount = 0;

    @BrilezoNotReflection
    private int onlyDiscountCount = 0;

    @BrilezoNotReflection
    private int giftCount = 0;

    @BrilezoNotReflection
    private int zeroCount = 0;
    @BrilezoNotReflection
    private int serverCount = 0;
    @BrilezoNotReflection
    private int realCouponCount = 0;
    /**
     * Free text starting as an empty string; it is only stored and returned.
     */
    private String otherPayDetail = "";
    /**
     * Starts null, not as an empty list, so getPayTypeAmounts returns null until the setter is
     * called.
     */
    @BrilezoNotReflection
    private ArrayList<PayTypeAmount> payTypeAmounts;

    public ArrayList<PayTypeAmount> getPayTypeAmounts() {
        return payTypeAmounts;
    }

    /**
     * Keeps the caller's list reference as given, so later changes the caller makes to that list
     * show through the getter.
     */
    public void setPayTypeAmounts(ArrayList<PayTypeAmount> payTypeAmounts) {
        this.payTypeAmounts = payTypeAmounts;
    }

    public void setOtherPayDetail(String otherPayDetail) {
        this.otherPayDetail = otherPayDetail;
    }

    public String getOtherPayDetail() {
        return otherPayDetail;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public BigDecimal getCashAmount() {
        return cashAmount;
    }

    /**
     * Replaces the running total outright; a later plusCashAmount adds onto this value. Passing
     * null here makes the next plusCashAmount throw NullPointerException, since add is then called
     * on null.
     */
    public void setCashAmount(BigDecimal cashAmount) {
        this.cashAmount = cashAmount;
    }

    public BigDecimal getUnionAmount() {
        return unionAmount;
    }

    public void setUnionAmount(BigDecimal unionAmount) {
        this.unionAmount = unionAmount;
    }

    public BigDecimal getFreeAmount() {
        return freeAmount;
    }

    public void setFreeAmount(BigDecimal freeAmount) {
        this.freeAmount = freeAmount;
    }

    public BigDecimal getMemberAmount() {
        return memberAmount;
    }

    public void setMemberAmount(BigDecimal memberAmount) {
        this.memberAmount = memberAmount;
    }

    public BigDecimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(BigDecimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    public BigDecimal getWxPayAmount() {
        return wxPayAmount;
    }

    public void setWxPayAmount(BigDecimal wxPayAmount) {
        this.wxPayAmount = wxPayAmount;
    }

    public BigDecimal getAlipayAmount() {
        return alipayAmount;
    }

    public void setAlipayAmount(BigDecimal alipayAmount) {
        this.alipayAmount = alipayAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    /**
     * Setting a value here discards anything added through plusOrderAmount so far, so set first
     * and add afterwards when both are used.
     */
    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    public BigDecimal getIncomeAmount() {
        return incomeAmount;
    }

    public void setIncomeAmount(BigDecimal incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public BigDecimal getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(BigDecimal couponAmount) {
        this.couponAmount = couponAmount;
    }

    public BigDecimal getZeroAmount() {
        return zeroAmount;
    }

    public void setZeroAmount(BigDecimal zeroAmount) {
        this.zeroAmount = zeroAmount;
    }

    public BigDecimal getCancelAmount() {
        return cancelAmount;
    }

    public void setCancelAmount(BigDecimal cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    /**
     * Adds to the current total and stores the result. For example, 0 plus 12.50 gives 12.50, and
     * adding 3.5 then gives 16.00, because BigDecimal addition keeps the larger scale of the two
     * operands. A null amount throws NullPointerException and leaves the total unchanged.
     */
    public void plusCancelAmount(BigDecimal amount) {
        this.cancelAmount = this.cancelAmount.add(amount);
    }

    public void plusOrderAmount(BigDecimal amount) {
        this.orderAmount = this.orderAmount.add(amount);
    }

    /**
     * Adds to couponAmount, which is a different field from onlyCouponAmount and realCouponAmount;
     * each has its own plus method.
     */
    public void plusCouponAmount(BigDecimal amount) {
        this.couponAmount = this.couponAmount.add(amount);
    }

    public void plusZeroAmount(BigDecimal amount) {
        this.zeroAmount = this.zeroAmount.add(amount);
    }

    public void plusCashAmount(BigDecimal amount) {
        this.cashAmount = this.cashAmount.add(amount);
    }

    public void plusUnionAmount(BigDecimal amount) {
        this.unionAmount = this.unionAmount.add(amount);
    }

    public void plusFreeAmount(BigDecimal amount) {
        this.freeAmount = this.freeAmount.add(amount);
    }

    public void plusMemberAmount(BigDecimal amount) {
        this.memberAmount = this.memberAmount.add(amount);
    }

    public void plusCreditAmount(BigDecimal amount) {
        this.creditAmount = this.creditAmount.add(amount);
    }

    /**
     * Adds into the wxPayAmount field; the method name uses the shorter "Wx" form.
     */
    public void plusWxAmount(BigDecimal amount) {
        this.wxPayAmount = this.wxPayAmount.add(amount);
    }

    public void plusAlipayAmount(BigDecimal amount) {
        this.alipayAmount = this.alipayAmount.add(amount);
    }

    /**
     * The no-argument form adds exactly one. The int overload below adds any value, including a
     * negative one, which lowers the count.
     */
    public void plusOnlyCouponCount() {
        this.onlyCouponCount++;
    }

    public void plusOnlyCouponCount(int count) {
        this.onlyCouponCount += count;
    }

    /**
     * A null amount throws NullPointerException here, as with every BigDecimal plus method.
     */
    public void plusOnlyCouponAmount(BigDecimal amount) {
        this.onlyCouponAmount = this.onlyCouponAmount.add(amount);
    }

    public void plusServerAmount(BigDecimal amount) {
        this.serverAmount = this.serverAmount.add(amount);
    }


    /**
     * The no-argument form adds one; the overload adds the given count.
     */
    public void plusServerCount() {
        this.serverCount++;
    }

    public void plusServerCount(int count) {
        this.serverCount += count;
    }

    /**
     * Counts one more entry; zeroAmount is updated separately through plusZeroAmount, so the
     * caller calls both when it needs both.
     */
    public void plusZeroCount() {
        this.zeroCount++;
    }

    public void plusZeroCount(int count) {
        this.zeroCount += count;
    }

    public void plusGiftAmount(BigDecimal amount) {
        this.giftAmount = this.giftAmount.add(amount);
    }

    /**
     * Adds one, and the int overload adds any count. giftAmount is changed only through
     * plusGiftAmount or its setter.
     */
    public void plusGiftCount() {
        this.giftCount++;
    }

    public void plusGiftCount(int count) {
        this.giftCount += count;
    }

    /**
     * Same add-and-store pattern as the other amounts, applied to onlyDiscountAmount.
     */
    public void plusOnlyDiscountAmount(BigDecimal amount) {
        this.onlyDiscountAmount = this.onlyDiscountAmount.add(amount);
    }

    public void plusOnlyDiscountCount() {
        this.onlyDiscountCount++;
    }

    public void plusOnlyDiscountCount(int count) {
        this.onlyDiscountCount += count;
    }

    public BigDecimal getOnlyCouponAmount() {
        return onlyCouponAmount;
    }

    /**
     * Replaces the total, dropping earlier plusOnlyCouponAmount additions.
     */
    public void setOnlyCouponAmount(BigDecimal onlyCouponAmount) {
        this.onlyCouponAmount = onlyCouponAmount;
    }

    public BigDecimal getOnlyDiscountAmount() {
        return onlyDiscountAmount;
    }

    public void setOnlyDiscountAmount(BigDecimal onlyDiscountAmount) {
        this.onlyDiscountAmount = onlyDiscountAmount;
    }

    public BigDecimal getGiftAmount() {
        return giftAmount;
    }

    public void setGiftAmount(BigDecimal giftAmount) {
        this.giftAmount = giftAmount;
    }

    public BigDecimal getServerAmount() {
        return serverAmount;
    }

    public void setServerAmount(BigDecimal serverAmount) {
        this.serverAmount = serverAmount;
    }

    public int getOrderCount() {
        return orderCount;
    }

    /**
     * Overwrites the count, so a value set here is the base that later plusOrderCount calls build
     * on.
     */
    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getCashCount() {
        return cashCount;
    }

    public void setCashCount(int cashCount) {
        this.cashCount = cashCount;
    }

    public int getUnionCount() {
        return unionCount;
    }

    public void setUnionCount(int unionCount) {
        this.unionCount = unionCount;
    }

    public int getWxCount() {
        return wxCount;
    }

    public void setWxCount(int wxCount) {
        this.wxCount = wxCount;
    }

    public int getAliCount() {
        return aliCount;
    }

    public void setAliCount(int aliCount) {
        this.aliCount = aliCount;
    }

    public int getWalletCount() {
        return walletCount;
    }

    /**
     * walletCount has a setter, a getter and plus methods, and no BigDecimal total in this class
     * is changed alongside it.
     */
    public void setWalletCount(int walletCount) {
        this.walletCount = walletCount;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getCreditCount() {
        return creditCount;
    }

    public void setCreditCount(int creditCount) {
        this.creditCount = creditCount;
    }

    public int getOnlyCouponCount() {
        return onlyCouponCount;
    }

    public void setOnlyCouponCount(int onlyCouponCount) {
        this.onlyCouponCount = onlyCouponCount;
    }

    public int getOnlyDiscountCount() {
        return onlyDiscountCount;
    }

    public void setOnlyDiscountCount(int onlyDiscountCount) {
        this.onlyDiscountCount = onlyDiscountCount;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public int getZeroCount() {
        return zeroCount;
    }

    public void setZeroCount(int zeroCount) {
        this.zeroCount = zeroCount;
    }

    public int getServerCount() {
        return serverCount;
    }

    public void setServerCount(int serverCount) {
        this.serverCount = serverCount;
    }

    /**
     * Replaces the total; passing null makes the next plusRealCouponAmount throw
     * NullPointerException.
     */
    public void setRealCouponAmount(BigDecimal realCouponAmount) {
        this.realCouponAmount =realCouponAmount;
    }

    public BigDecimal getRealCouponAmount() {
        return realCouponAmount;
    }

    public void setRealCouponCount(int realCouponCount) {
        this.realCouponCount = realCouponCount;
    }

    public int getRealCouponCount() {
        return realCouponCount;
    }

    /**
     * Adds to realCouponAmount and stores the new object. For example, 0 plus 5 plus 2.5 gives
     * 7.5.
     */
    public void plusRealCouponAmount(BigDecimal amount) {
        this.realCouponAmount = this.realCouponAmount.add(amount);
    }

    /**
     * The no-argument form adds one. The int overload below adds any value; for example, a count
     * of 3 followed by plusRealCouponCount(2) leaves 5.
     */
    public void plusRealCouponCount() {
        this.realCouponCount++;
    }

    public void plusRealCouponCount(int count) {
        this.realCouponCount += count;
    }

    /**
     * Adds one to orderCount. No amount is added here; the caller adds to orderAmount through
     * plusOrderAmount when it needs that total too.
     */
    public void plusOrderCount() {
        orderCount++;
    }

    /**
     * Adds the given count, for example 4 plus 3 gives 7; a negative count lowers the total.
     */
    public void plusOrderCount(int count) {
        orderCount += count;
    }

    /**
     * The cash count and cashAmount change independently; neither method touches the other.
     */
    public void plusCashCount() {
        cashCount++;
    }

    public void plusCashCount(int count) {
        cashCount += count;
    }

    public void plusUnionCount() {
        unionCount++;
    }

    public void plusUnionCount(int count) {
        unionCount+=count;
    }

    /**
     * Name kept in this lowercase form; it adds one to wxCount.
     */
    public void pluswxCount() {
        wxCount++;
    }

    /**
     * Adds the given value to wxCount, which is separate from the wxPayAmount total.
     */
    public void pluswxCount(int count) {
        wxCount+=count;
    }

    public void plusAliCount() {
        aliCount++;
    }

    public void plusAliCount(int count) {
        aliCount+=count;
    }

    /**
     * Adds one to walletCount; the overload adds any value.
     */
    public void plusWalletCount() {
        walletCount++;
    }

    public void plusWalletCount(int count) {
        walletCount+=count;
    }

    public void plusFreeCount() {
        freeCount++;
    }

    /**
     * Adds the given value to freeCount; like the other int overloads it does no range check.
     */
    public void plusFreeCount(int count) {
        freeCount+=count;
    }

    public void plusCreditCount() {
        creditCount++;
    }

    /**
     * Adds the given value to creditCount. creditAmount changes only through plusCreditAmount or
     * setCreditAmount.
     */
    public void plusCreditCount(int count) {
        creditCount+=count;
    }
}
