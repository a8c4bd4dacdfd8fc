/*
 * Models one lucky-draw result for a member: the activity, the product drawn, a win flag and a
 * prize-redemption status. The static finder walks every record held in CateSerializableManager's
 * lucky-draw record map and returns those of one activity, optionally narrowed by status and by
 * win flag, so its result reflects what that map holds at call time.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

import java.util.ArrayList;

public class MarketLuckyDrawRecordData extends CateTableData {

    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MarketLuckyDrawRecordData.class);

    /**
     * 活动ID
     */
    private long activityId;

    /**
     * 商品ID
     */
    private long productId;

    /**
     * 会员
     */
    private long memberId;

    /**
     * 抽中产品Id
     */
    private long drawProductId;

    /**
     * 抽中产品名称
     */
    private String productName;

    /**
     * 是(1)否(2)中奖
     */
    private int isWin;

    /**
     * 奖品核销状态(0:初始化，1表示已核销,2表示已补偿)
     */
    private int status;

    public MarketLuckyDrawRecordData() {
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

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getDrawProductId() {
        return drawProductId;
    }

    public void setDrawProductId(long drawProductId) {
        this.drawProductId = drawProductId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getIsWin() {
        return isWin;
    }

    public void setIsWin(int isWin) {
        this.isWin = isWin;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    /**
     * The activity always has to match, while 0 in statusIndex or isWinIndex means "no filter on
     * this field". Example: statusIndex 1 with isWinIndex 0 keeps the activity's records whose
     * status is 1, whatever their win flag; both 0 keeps every record of the activity. Because 0
     * is the wildcard, status 0 cannot be chosen as a filter value.
     */
    public static ArrayList<MarketLuckyDrawRecordData> findRecordDataByCondition(long activityId,
                                                                                 int statusIndex, int isWinIndex) {

        ArrayList<MarketLuckyDrawRecordData> datas = new ArrayList<>();

        // Reads the map's values, so the result order follows the map's iteration order.
        for (MarketLuckyDrawRecordData data : CateSerializableManager.getInstance().getMarketLuckyDrawRecordDataHashMap().values()) {

            if (data.getActivityId() == activityId) {
                if (statusIndex != 0) {
                    if (isWinIndex != 0) {
                        if (data.getStatus() == statusIndex && data.getIsWin() == isWinIndex) {
                            datas.add(data);
                        }
                    } else {
                        if (data.getStatus() == statusIndex) {
                            datas.add(data);
                        }
                    }
                } else {
                    if (isWinIndex != 0) {
                        if (data.getIsWin() == isWinIndex) {
                            datas.add(data);
                        }

                    } else {
                        datas.add(data);
                    }
                }
            }

        }

        // An empty list, not null, when nothing matches.
        return datas;
    }

}
