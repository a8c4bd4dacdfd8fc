/*
 * Models one product in a flash-sale activity: its prices, purchase limit, stock counters, enable
 * flag, sort order and a start and end time. A fresh instance has zero prices, a purchase limit of
 * 1, a virtual stock of 1, zero sale stock and zero claimed and verified counts, with both times
 * at the base class's DEFAULT_TIME; fastjson writes the times as yyyy-MM-dd HH:mm:ss. All members
 * are plain accessors, so nothing here ties getNum or verifiedNum to the stock values.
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

public class MarketSecondKillProductData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketSecondKillProductData.class);

    /**
     * 活动ID
     */
    private long activityId;

    /**
     * 秒杀商品Id
     */
    private long productId;

    /**
     * 原价
     */
    private BigDecimal originPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 秒杀价格
     */
    private BigDecimal killPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 限购次数
     */
    private int buyLimit = 1;

    /**
     * 秒杀库存
     */
    private int marketStock = 0;

    /**
     * 虚拟库存
     */
    private int stock = 1;

    /**
     * 秒杀领取数量
     */
    private int getNum = 0;

    /**
     * 商品是否启用
     */
    private int isUse = 0;

    /**
     * 核销数量
     */
    private int verifiedNum = 0;

    /**
     * 商品排序
     */
    private int sort = 0;

    /**
     * 开始时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime = CateTableData.DEFAULT_TIME;

    /**
     * 结束时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = CateTableData.DEFAULT_TIME;


    public MarketSecondKillProductData() {
        super(reflection);
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public BigDecimal getOriginPrice() {
        return originPrice;
    }

    public void setOriginPrice(BigDecimal originPrice) {
        this.originPrice = originPrice;
    }

    public BigDecimal getKillPrice() {
        return killPrice;
    }

    public void setKillPrice(BigDecimal killPrice) {
        this.killPrice = killPrice;
    }

    /**
     * 1 unless changed; the setter accepts any int, including 0 or negatives.
     */
    public int getBuyLimit() {
        return buyLimit;
    }

    public void setBuyLimit(int buyLimit) {
        this.buyLimit = buyLimit;
    }

    public int getMarketStock() {
        return marketStock;
    }

    public void setMarketStock(int marketStock) {
        this.marketStock = marketStock;
    }

    /**
     * The virtual stock, kept apart from marketStock; it starts at 1 while marketStock starts at
     * 0.
     */
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * Named getGetNum because the field itself is called getNum.
     */
    public int getGetNum() {
        return getNum;
    }

    public void setGetNum(int getNum) {
        this.getNum = getNum;
    }


    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getVerifiedNum() {
        return verifiedNum;
    }

    public void setVerifiedNum(int verifiedNum) {
        this.verifiedNum = verifiedNum;
    }

    /**
     * DEFAULT_TIME until set; the setter keeps the Timestamp reference it is given, so later
     * changes to that object show through here.
     */
    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    /**
     * Stored on its own; nothing here checks it against startTime.
     */
    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }
}
