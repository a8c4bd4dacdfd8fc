/*
 * Holds counters for one module: a module key string, a total for today and an unhandled count.
 * They start as an empty string and zeros.
 */
package info.brilezo.extention.model.data;

/**
 * 获取未处理订单数量
 * 扫码点餐、外卖点餐、预约点餐、排队
 */
public class ActionGetOrderCount {

    private String moduleKey = "";//模块
    private int todayCount = 0;//今日总数
    /**
     * Nothing ties this value to todayCount; the class does not check that it stays at or below
     * the total.
     */
    private int unDealWithCount = 0;//未处理

    public String getModuleKey() {
        return moduleKey;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public int getTodayCount() {
        return todayCount;
    }

    public void setTodayCount(int todayCount) {
        this.todayCount = todayCount;
    }

    public int getUnDealWithCount() {
        return unDealWithCount;
    }

    public void setUnDealWithCount(int unDealWithCount) {
        this.unDealWithCount = unDealWithCount;
    }

}
