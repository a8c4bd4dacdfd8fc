/*
 * Stores three long values with getters and setters and nothing else; no unit is fixed by this
 * code.
 */
package info.brilezo.extention.model.data;

public class KitchenTimeOutData {
    /**
     * The fields have no access modifier, so code in the same package can read and write them
     * directly without the accessors.
     */
    long timeOutTip1;
    long timeOutTip2;
    long timeOutTip3;

    public long getTimeOutTip1() {
        return timeOutTip1;
    }

    public void setTimeOutTip1(long timeOutTip1) {
        this.timeOutTip1 = timeOutTip1;
    }

    public long getTimeOutTip2() {
        return timeOutTip2;
    }

    public void setTimeOutTip2(long timeOutTip2) {
        this.timeOutTip2 = timeOutTip2;
    }

    public long getTimeOutTip3() {
        return timeOutTip3;
    }

    public void setTimeOutTip3(long timeOutTip3) {
        this.timeOutTip3 = timeOutTip3;
    }
}
