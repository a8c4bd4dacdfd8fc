/*
 * Describes one discount offer as a table record: where and for whom it applies, what it limits by
 * product, category, payment window and time slot, and the rate and amounts it works with. Besides
 * these stored fields it carries realDiscountAmount, a working value that fastjson leaves out of
 * JSON output and that carries the same non-reflection marker as the static reflection. Only
 * getters and setters are here, so any rule tying the rate, the threshold and the cap together
 * lives in the callers.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.math.BigDecimal;
import java.util.List;

/**
 * Unlike several sibling records, none of the fields gets an initial value, so the BigDecimal,
 * String and List fields are null and the ids and flag are 0 until set.
 */
public class MarketDiscountData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketDiscountData.class);

    /**
     * 所属门店ID
     */
    private long subbranchId;

    /**
     * 使用会员等级ID
     */
    private long memberLevelId;

    /**
     * 节假日是否可用
     */
    private int isHolidayUse;

    /**
     * 所属模块
     */
    private String moduleKey;

    /**
     * 可使用窗口key
     */
    private String limitPayList;

    /**
     * 商品限定列表
     */
    private List<String> limitProduct;

    /**
     * 分类限定列表
     */
    private List<String> limitCategory;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 可换取金额
     */
    private BigDecimal mostExchangeAmount;

    /**
     * 起使金额
     */
    private BigDecimal limitLeastCost;

    /**
     * 可用时间段
     */
    private List<UseTimeData> limitUseTime;

    /**
     * Working result kept beside the stored offer; it carries the same marker as the static
     * reflection and is null until setRealDiscountAmount is called.
     */
    @BrilezoNotReflection
    private BigDecimal realDiscountAmount;

    public MarketDiscountData() {
        super(reflection);
    }

    /**
     * serialize = false keeps this value out of fastjson output even after it has been set.
     */
    @JSONField(serialize = false)
    public void setRealDiscountAmount(BigDecimal realDiscountAmount) {
        this.realDiscountAmount = realDiscountAmount;
    }

    /**
     * Same exclusion on the getter, so neither accessor brings the field back into JSON.
     */
    @JSONField(serialize = false)
    public BigDecimal getRealDiscountAmount() {
        return realDiscountAmount;
    }

    public long getSubbranchId() {
        return subbranchId;
    }

    public void setSubbranchId(long subbranchId) {
        this.subbranchId = subbranchId;
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public int getIsHolidayUse() {
        return isHolidayUse;
    }

    public void setIsHolidayUse(int isHolidayUse) {
        this.isHolidayUse = isHolidayUse;
    }

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public String getLimitPayList() {
        return limitPayList;
    }

    public void setLimitPayList(String limitPayList) {
        this.limitPayList = limitPayList;
    }

    /**
     * Returns null on a fresh instance, because discount has no default; callers doing arithmetic
     * with it must expect that.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMostExchangeAmount() {
        return mostExchangeAmount;
    }

    public void setMostExchangeAmount(BigDecimal mostExchangeAmount) {
        this.mostExchangeAmount = mostExchangeAmount;
    }

    public BigDecimal getLimitLeastCost() {
        return limitLeastCost;
    }

    public void setLimitLeastCost(BigDecimal limitLeastCost) {
        this.limitLeastCost = limitLeastCost;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * record; the same holds for the category and time-slot lists.
     */
    public List<String> getLimitProduct() {
        return limitProduct;
    }

    public void setLimitProduct(List<String> limitProduct) {
        this.limitProduct = limitProduct;
    }

    public List<String> getLimitCategory() {
        return limitCategory;
    }

    public void setLimitCategory(List<String> limitCategory) {
        this.limitCategory = limitCategory;
    }

    public void setLimitUseTime(List<UseTimeData> limitUseTime) {
        this.limitUseTime = limitUseTime;
    }

    public List<UseTimeData> getLimitUseTime() {
        return limitUseTime;
    }

}
