/*
 * Fills one row of the checkout order-detail list from an OrderDetailData item and picks between
 * two display modes. When no CheckoutController is registered, or it is showing ordered products,
 * the row shows the ordered count with an icon in dark text. Otherwise it shows the cancelled
 * counts in red, with the back label visible. A second split separates ordinary lines, which show
 * a price and may show the order-discount marker, from package detail lines, which hide the price.
 * initialize must run before initView because it saves each label's starting text as a format
 * template.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.controller.checkout.CheckoutController;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class CheckoutOrderDetailCellController implements BrilezoListCellController<OrderDetailData> {
    
    public static final String PANE_NAME = "listcell/checkout_order_detail_list_cell";
    
    private @FXML Label lbSpace;
    private @FXML Label lbIsPackageDetail;
    private @FXML Label lbBack;
    private @FXML Label lbName;
    private @FXML Label lbIsGift;
    private @FXML Label lbIsHage;
    private @FXML Label lbIsTemp;
    private @FXML Label lbIsTimePrice;
    private @FXML Label lbWeightPrice;
    private @FXML Label lbWeight;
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
     * The templates have to be read here, before the first initView, because initView overwrites
     * these labels' text and a reused row would otherwise lose its %s placeholder.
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
        // The ordered branch is also taken when no CheckoutController is registered, so such a row
        // always renders as an ordered item.
        if (BrilezoController.getController(CheckoutController.class) == null ||
                BrilezoController.getController(CheckoutController.class).getProductType() == CheckoutController.PRODUCT_TYPE_ORDERED) {
            lbName.setGraphic(
                    new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_submitted16_icon.png")));
            lbCount.setText(String.valueOf(item.getCount()));
            lbBack.setVisible(false);
            // setManaged(false) paired with setVisible(false) also takes the label out of layout
            // so it leaves no gap; every optional label below uses the same pair.
            lbBack.setManaged(false);
            // 菜品名称颜色
            lbName.setStyle("-fx-text-fill: #333333;");
            // 菜品价格颜色
            lbPrice.setStyle("-fx-text-fill: #333333;");
            // 菜品数量颜色
            lbCount.setStyle("-fx-text-fill: #333333;");
        } else {
            lbName.setGraphic(null);
            // In this mode the count is the sum of getApplyCancelCount and getCancelCount, so 1
            // plus 2 shows 3.
            lbCount.setText(String.valueOf(item.getApplyCancelCount() + item.getCancelCount()));
            lbBack.setVisible(true);
            lbBack.setManaged(true);
            // 菜品名称颜色
            lbName.setStyle("-fx-text-fill: red;");
            // 菜品价格颜色
            lbPrice.setStyle("-fx-text-fill: red;");
            // 菜品数量颜色
            lbCount.setStyle("-fx-text-fill: red;");
        }
        
        // A packageId of 0 marks an ordinary line; any other value marks a line inside a package.
        if (item.getPackageId() == 0) {
            lbSpace.setManaged(false);
            lbName.setStyle("-fx-text-fill: rgb(0,0,0); ");
            // The marker is shown only when isOrderDiscount equals CateTableData.FALSE.
            lbIsOrderDiscount.setManaged((item.getIsOrderDiscount() == CateTableData.FALSE));
            lbIsOrderDiscount.setVisible((item.getIsOrderDiscount() == CateTableData.FALSE));
            
            // 格式化价格
            String prices = String.format(lbPriceText, BrilezoUtilsBigDecimal
                    .bigDecimal2String_2(item.getAmountWithPrivilege()));
            lbPrice.setText(prices);
        } else {
            // Only lbSpace's managed flag changes between the two branches; its visibility is
            // never touched here.
            lbSpace.setManaged(true);
            lbIsPackageDetail.setText(item.getPackageFirstName());
            // 套餐明细菜品名称颜色
            lbName.setStyle("-fx-text-fill: #ac21e0; ");
            lbIsOrderDiscount.setManaged(false);
            lbIsOrderDiscount.setVisible(false);
            lbName.setGraphic(null);
            
            // 隐藏套餐明细价格
            lbPrice.setText("");
        }
        lbName.setText(item.getProductName());// 商品名称
        
        // Coupon type 2 shows the gift marker, product type 3 the lbIsTemp marker, product type 2
        // the time-price marker and status 3 the lbIsHage marker.
        lbIsGift.setManaged(item.getCouponType() == 2);
        lbIsGift.setVisible(item.getCouponType() == 2);
        
        lbIsPackageDetail.setManaged(item.getPackageId() != 0);
        lbIsPackageDetail.setVisible(item.getPackageId() != 0);
        
        lbIsTemp.setManaged(item.getProductType() == 3);
        lbIsTemp.setVisible(item.getProductType() == 3);
        
        lbIsTimePrice.setManaged(item.getProductType() == 2);
        lbIsTimePrice.setVisible(item.getProductType() == 2);
        
        lbIsHage.setManaged(item.getStatus() == 3);
        lbIsHage.setVisible(item.getStatus() == 3);
        
        // 时价
        if (item.getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
            // compareTo returning 1 means strictly greater than zero, so a zero time price hides
            // both weight labels; the values are printed with BigDecimal's own toString followed
            // by the unit.
            lbWeightPrice.setManaged(true);
            lbWeightPrice.setVisible(true);
            lbWeight.setManaged(true);
            lbWeight.setVisible(true);
            lbWeightPrice.setText(String.format("%s元/%s", item.getTimePrice(), item.getWeightUnit()));
            lbWeight.setText(String.format("%s%s", item.getWeight(), item.getWeightUnit()));
        } else {
            lbWeightPrice.setManaged(false);
            lbWeightPrice.setVisible(false);
            lbWeight.setManaged(false);
            lbWeight.setVisible(false);
        }
        
        // Blank text and the literal string "null" both hide the label; getMethodText must not
        // return null, because trim is called on it.
        if (item.getMethodText().trim().equals("") || item.getMethodText().trim().equals("null")) {
            lbMothod.setManaged(false);
            lbMothod.setVisible(false);
        } else {
            lbMothod.setText(String.format(lbMothodText, item.getMethodText()));// 口味做法
            lbMothod.setManaged(true);
            lbMothod.setVisible(true);
        }
        
        if (item.getPropertyText().trim().equals("") || item.getPropertyText().trim().equals("null")) {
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
        
        // A discount equal to 1 by compareTo (so 1.00 counts too) hides the label. Otherwise the
        // saved amount is basePrice × (1 − baseDiscount) passed through bigDecimalFloor_2, so 38
        // at 0.85 gives 38 × 0.15 = 5.7.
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
