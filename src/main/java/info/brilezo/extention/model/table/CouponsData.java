/*
 * Holds three rule lists, for discount values, cash coupon values and gift ids, and each starts as
 * an empty list rather than null, so callers can add to it at once. The setters replace the whole
 * list reference.
 */
package info.brilezo.extention.model.table;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CouponsData {

  private ArrayList<BigDecimal> discountList = new ArrayList<BigDecimal>();// 折扣券规则数组
  private ArrayList<BigDecimal> couponList = new ArrayList<BigDecimal>();// 代金券规则数组
  private ArrayList<Long> giftIdList = new ArrayList<Long>();

  public void setGiftIdList(ArrayList<Long> giftIdList) {
    this.giftIdList = giftIdList;
  }

  public ArrayList<Long> getGiftIdList() {
    return giftIdList;
  }

  public ArrayList<BigDecimal> getDiscountList() {
    return discountList;
  }

  public void setDiscountList(ArrayList<BigDecimal> discountList) {
    this.discountList = discountList;
  }

  public ArrayList<BigDecimal> getCouponList() {
    return couponList;
  }

  public void setCouponList(ArrayList<BigDecimal> couponList) {
    this.couponList = couponList;
  }


}
