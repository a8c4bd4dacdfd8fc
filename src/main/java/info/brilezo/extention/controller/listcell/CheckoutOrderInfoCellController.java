/*
 * Fills one numbered row of the checkout order summary from an OrderDetailData item. The name
 * label combines the package detail name or the product name with an optional time-price suffix.
 * The count, price, gift and order-discount labels follow directly from the item. Taste, property,
 * coupon and discount labels appear only when they have a value, and their text comes from
 * templates that initialize saves from the labels' starting text, so initialize must run first.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutOrderInfoCellController implements BrilezoListCellController<OrderDetailData> {
    
    public static final String PANE_NAME = "listcell/checkout_order_info_list_cell";
    
    private @FXML Label lbCode;
    private @FXML Label lbName;
    private @FXML Label lbIsPaclage;
    private @FXML Label lbIsGift;
    private @FXML Label lbIsHage;
    private @FXML Label lbIsTemp;
    private @FXML Label lbIsOrderDiscount;
    private @FXML Label lbCount;
    private @FXML Label lbPrice;
    private @FXML Label lbMothod;
    private @FXML Label lbProperty;
    private @FXML Label lbCouponAmount;
    private @FXML Label lbDiscountAmount;
    
    // 标签初始文本作为格式模板
    private String lbPriceText;
    private String lbMothodText;
    private String lbPropertyText;
    private String lbCouponAmountText;
    private String lbDiscountAmountText;
    
    /**
     * Each label's FXML text holds a %s placeholder; it is copied here because initView replaces
     * that text on every call.
     */
    public void initialize(URL location, ResourceBundle resources) {
        lbPriceText = lbPrice.getText();
        lbMothodText = lbMothod.getText();
        lbPropertyText = lbProperty.getText();
        lbCouponAmountText = lbCouponAmount.getText();
        lbDiscountAmountText = lbDiscountAmount.getText();
    }
    
    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        // 序号
        lbCode.setText(String.valueOf(index + 1));
        
        // 商品名称
        StringBuilder stringBuilder = new StringBuilder();
        // A package line takes its name from getPackageDetailName rather than getProductName.
        if (item.getIsPackage() == ProductData.TRUE) {// 套餐
            stringBuilder.append(item.getPackageDetailName());
        } else {// 普通商品
            stringBuilder.append(item.getProductName());
        }
        // 时价商品
        if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            // Only a strictly positive time price adds the suffix, which shows the unit price per
            // unit and then the total weight: price P and weight W in unit kg become
            // 【P元/kg】【共Wkg】, with both numbers formatted by bigDecimal2String_2.
            stringBuilder.append(String.format("【%s元/%s】【共%s%s】",
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getTimePrice()),
                    item.getWeightUnit(),
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getWeight()),
                    item.getWeightUnit()));
        }
        lbName.setText(stringBuilder.toString());
        
        lbCount.setText(String.valueOf(item.getCount()));
        // 格式化价格
        String prices = String.format(lbPriceText, BrilezoUtilsBigDecimal
                .bigDecimal2String_2(item.getAmountWithPrivilege()));
        
        // The price shown is the amount after privileges, not the base price.
        lbPrice.setText(prices);
        
        lbIsGift.setManaged((item.getCouponType() == 2));
        lbIsGift.setVisible((item.getCouponType() == 2));
        // The marker is visible only when the line's isOrderDiscount equals CateTableData.FALSE.
        lbIsOrderDiscount.setManaged((item.getIsOrderDiscount() == CateTableData.FALSE));
        lbIsOrderDiscount.setVisible((item.getIsOrderDiscount() == CateTableData.FALSE));
        
        // Blank text after trim and the literal string "null" both count as missing, so the label
        // is collapsed.
        if (item.getMethodText().trim().isEmpty() || item.getMethodText().trim().equals("null")) {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        } else {
            lbMothod.setText(String.format(lbMothodText, item.getMethodText()));// 口味做法
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }
        
        if (item.getPropertyText().trim().isEmpty() || item.getPropertyText().trim().equals("null")) {
            lbProperty.setManaged(false);
            lbProperty.setVisible(false);
        } else {
            lbProperty.setText(String.format(lbPropertyText, item.getPropertyText()));// 属性
            lbProperty.setManaged(true);
            lbProperty.setVisible(true);
        }
        
        // The coupon label appears only when the base coupon is strictly positive.
        if (item.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            lbCouponAmount.setText(String.format(lbCouponAmountText, item.getBaseCoupon()));
            lbCouponAmount.setManaged(true);
            lbCouponAmount.setVisible(true);
        } else {
            lbCouponAmount.setManaged(false);
            lbCouponAmount.setVisible(false);
        }
        
        // The label is hidden when baseDiscount equals 1 by compareTo. Otherwise it shows
        // basePrice × (1 − baseDiscount) after bigDecimalFloor_2, so a base price of 20 at 0.9
        // gives 2.
        if (item.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) != 0) {
            lbDiscountAmount.setText(String.format(lbDiscountAmountText, BrilezoUtilsBigDecimal
                    .bigDecimalFloor_2(item.getBasePrice().multiply(BrilezoUtilsBigDecimal
                            .getBigDecimal("1")
                            .subtract(item.getBaseDiscount())))));
            lbDiscountAmount.setManaged(true);
            lbDiscountAmount.setVisible(true);
        } else {
            lbDiscountAmount.setManaged(false);
            lbDiscountAmount.setVisible(false);
        }
    }
}
