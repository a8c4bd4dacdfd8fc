/*
 * Models one flash-sale purchase by a member: the activity, the sale item, the order, the product
 * name and image, both prices, a payment status, a verification flag and its time. A new record
 * starts unpaid (status 2), unverified, with zero prices and DEFAULT_TIME as verify time. Three
 * static finders walk every record in CateSerializableManager's flash-sale record map and return
 * those of one activity and sale item, narrowed by refund status, by verification flag or by a
 * fragment of the order ID.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;

public class MarketSecondKillRecordData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketSecondKillRecordData.class);

    /**
     * 活动ID
     */
    private long activityId;

    /**
     * 秒杀ID
     */
    private long killId;

    /**
     * 会员ID
     */
    private long memberId;

    /**
     * 抢购的订单ID
     */
    private long orderId;

    /**
     * 商品名字
     */
    private String productName = "";

    /**
     * 商品图片
     */
    private String productImg;

    /**
     * 商品原价
     */
    private BigDecimal originPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 商品秒杀价格
     */
    private BigDecimal killPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * 支付状态（1-已支付，2-未支付，3-已退款）
     */
    private int status = 2;

    /**
     * 是否核销（1-是，0-否）
     */
    private int isVerify = 0;

    /**
     * 核销时间
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp verifyTime = CateTableData.DEFAULT_TIME;

    public MarketSecondKillRecordData() {
        super(reflection);
    }

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public long getKillId() {
        return killId;
    }

    public void setKillId(long killId) {
        this.killId = killId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImg() {
        return productImg;
    }

    public void setProductImg(String productImg) {
        this.productImg = productImg;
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
     * Payment code; the field comment gives 1 paid, 2 unpaid, 3 refunded, and getDataIsRefund
     * relies on 3.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    public Timestamp getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(Timestamp verifyTime) {
        this.verifyTime = verifyTime;
    }


    /**
     * productId is compared with killId, so it must be the flash-sale item's ID. Only records with
     * status 3, the refunded code, are kept; when none match the result is an empty list.
     */
    public static ArrayList<MarketSecondKillRecordData> getDataIsRefund(long activity, long productId) {
        ArrayList<MarketSecondKillRecordData> datas = new ArrayList<>();

        for (MarketSecondKillRecordData data : CateSerializableManager.getInstance().getMarketSecondKillRecordDataHashMap().values()) {
            if (data.getActivityId() == activity && data.getKillId() == productId) {
                if (data.getStatus() == 3) {
                    datas.add(data);
                }
            }

        }

        return datas;
    }


    /**
     * verify is either "%", which keeps every record of the activity and item, or a decimal
     * integer compared with isVerify; "1" keeps verified records. A null verify throws
     * NullPointerException on the first record. A non-numeric string throws NumberFormatException
     * once a record matches the activity and item. With an empty map, any value gives an empty
     * list.
     */
    public static ArrayList<MarketSecondKillRecordData> getDataByVerify(long activity, long productId, String verify) {
        ArrayList<MarketSecondKillRecordData> datas = new ArrayList<>();

        for (MarketSecondKillRecordData data : CateSerializableManager.getInstance().getMarketSecondKillRecordDataHashMap().values()) {
            if (verify.equals("%")) {
                if (data.getActivityId() == activity && data.getKillId() == productId) {
                    datas.add(data);
                }
            } else {
                // The && checks short-circuit, so Integer.valueOf only parses for records that
                // pass the first two tests. Comparing the int with an Integer unboxes it, so the
                // comparison holds for any value.
                if (data.getActivityId() == activity && data.getKillId() == productId && data.getIsVerify() == Integer.valueOf(verify)) {
                    datas.add(data);
                }
            }

        }

        return datas;
    }

    /**
     * Substring match on the decimal form of orderId: order "123" keeps orderId 51230 as well as
     * 123. An empty order keeps every record of the activity and item, and a null order throws
     * NullPointerException once a record matches.
     */
    public static ArrayList<MarketSecondKillRecordData> getDataByOrder(long activity, long productId, String order) {
        ArrayList<MarketSecondKillRecordData> datas = new ArrayList<>();

        for (MarketSecondKillRecordData data : CateSerializableManager.getInstance().getMarketSecondKillRecordDataHashMap().values()) {
            if (data.getActivityId() == activity && data.getKillId() == productId) {
                if (String.valueOf(data.getOrderId()).contains(order)) {
                    datas.add(data);
                }
            }

        }

        return datas;
    }
}
