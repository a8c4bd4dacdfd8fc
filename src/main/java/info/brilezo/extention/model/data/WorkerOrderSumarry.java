/*
 * Tallies one worker's orders: user id, name, order count, two back counts and an order amount.
 * Setters overwrite values, and the plus methods add to the running totals, so a caller can build
 * a summary by calling them once per record. For example, plusOrderAmount(12.50) then
 * plusOrderAmount(7.50) on a new object gives 20.00.
 */
package info.brilezo.extention.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class WorkerOrderSumarry {
    private long userId;
    private String workerName = "";
    private int orderCount = 0;
    private int prdoctBack = 0;
    private int orderBack = 0;
    /**
     * Starts at zero so the first plusOrderAmount has a value to add to; after
     * setOrderAmount(null), a later plus call throws NullPointerException.
     */
    private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    public String getWorkerName() {
        return workerName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getPrdoctBack() {
        return prdoctBack;
    }

    public void setPrdoctBack(int prdoctBack) {
        this.prdoctBack = prdoctBack;
    }

    public int getOrderBack() {
        return orderBack;
    }

    public void setOrderBack(int orderBack) {
        this.orderBack = orderBack;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Plain int addition: a negative count lowers the total, and sums beyond Integer.MAX_VALUE
     * wrap to negative.
     */
    public void plusOrderCount(int count){
        this.orderCount += count;
    }

    /**
     * BigDecimal.add returns a new value that replaces the field; a null argument throws
     * NullPointerException.
     */
    public void plusOrderAmount(BigDecimal incomeAmount){
        this.orderAmount = this.orderAmount.add(incomeAmount);
    }

    public void plusOrderBackCount(int i) {
        orderBack += i;
    }
}
