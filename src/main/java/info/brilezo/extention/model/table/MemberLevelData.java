/*
 * Models one membership level: its manager, sort order, next-level rule code, lower point
 * threshold, name, price key and discount rate. The discount starts as the value
 * BrilezoUtilsBigDecimal.getBigDecimal gives for "1", while levelName and priceKey start null, and
 * toString passes the name through unchanged.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class MemberLevelData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MemberLevelData.class);

    /**
     * 会员插件管理员ID
     */
    private long memberManagerId;

    /**
     * 排序
     */
    private int sort;

    /**
     * 下一级类型(1手动2会员介绍人3自动)
     */
    private int couponType;

    /**
     * 升级所需下限积分(由后台输入)
     */
    private int lowPoint;

    /**
     * 等级名称
     */
    private String levelName;

    /**
     * 价格key
     */
    private String priceKey;

    /**
     * 折扣
     */
    private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    public MemberLevelData() {
        super(reflection);
    }

    public long getMemberManagerId() {
        return memberManagerId;
    }

    public void setMemberManagerId(long memberManagerId) {
        this.memberManagerId = memberManagerId;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Next-level rule code, per the field comment 1 manual, 2 by member referrer and 3 automatic;
     * it defaults to 0, outside those codes.
     */
    public int getCouponType() {
        return couponType;
    }

    public void setCouponType(int couponType) {
        this.couponType = couponType;
    }

    public int getLowPoint() {
        return lowPoint;
    }

    /**
     * An int threshold, while MemberInfoData keeps points as BigDecimal, so comparing the two
     * needs a conversion.
     */
    public void setLowPoint(int lowPoint) {
        this.lowPoint = lowPoint;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getPriceKey() {
        return priceKey;
    }

    public void setPriceKey(String priceKey) {
        this.priceKey = priceKey;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Returns only the level name, so printing or concatenating a level shows its name, or "null"
     * when the name was never set.
     */
    @Override
    public String toString() {
        return levelName;
    }

}
