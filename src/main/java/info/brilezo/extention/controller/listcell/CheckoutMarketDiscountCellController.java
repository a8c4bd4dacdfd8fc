/*
 * Fills one list row describing a checkout market discount by turning a MarketDiscountData item
 * into readable text on eight labels. initialize must run first: it fetches the shared
 * CateSerializableManager and builds the code-to-name tables for consumption modes and pay
 * methods, which initView later reads. initView writes every label on each call, in this order:
 * index and discount, minimum spend, pay methods, time windows, products, categories and holiday
 * use. Comma-separated codes and id lists are mapped to names and joined with commas, and the
 * trailing separator is cut off before the text is set.
 */
package info.brilezo.extention.controller.listcell;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.UseTimeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class CheckoutMarketDiscountCellController implements BrilezoListCellController<MarketDiscountData> {
    
    public static final String PANE_NAME = "listcell/checkout_market_discount_list_cell";
    
    private @FXML Label lbCouponIndex;
    private @FXML Label lbDiscount;
    private @FXML Label lbLimitLeastCost;
    private @FXML Label lbLimitPayList;
    private @FXML Label lbLimitUseTime;
    private @FXML Label lbLimitProduct;
    private @FXML Label lbLimitCategory;
    private @FXML Label lbIsHolidayUse;
    
    /**
     * Maps the consumption-mode codes in the item's moduleKey string to display names; a code not
     * in the map looks up null and is appended as the text "null".
     */
    private HashMap<String, String> moduleKeyName;
    /**
     * Maps the pay-method codes in limitPayList to display names, using the same lookup rule as
     * moduleKeyName.
     */
    private HashMap<String, String> payListName;
    
    private CateSerializableManager serializableManager;
    
    /**
     * Weekday names indexed 0 to 6, starting with Sunday; UseTimeData date values are used
     * directly as indexes, so each must lie in that range or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private String weekDays[] = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    
    public void initialize(URL location, ResourceBundle resources) {
        // Fetched once here because initView reads product and category names from it on every
        // row.
        serializableManager = CateSerializableManager.getInstance();
        
        moduleKeyName = new HashMap<>();
        moduleKeyName.put("eatIn", "堂食");
        moduleKeyName.put("takeOut", "外卖");
        moduleKeyName.put("selfTake", "自取");
        moduleKeyName.put("appoint", "预约");
        payListName = new HashMap<>();
        payListName.put("wx", "微信支付");
        payListName.put("alipay", "支付宝支付");
        payListName.put("cash", "现金支付");
        payListName.put("member_wallet", "会员支付");
        payListName.put("union", "银联支付");
    }
    
    @Override
    public void initView(int index, MarketDiscountData item, boolean empty) {
        // Rows are numbered from 1, so index 0 displays as the first discount.
        lbCouponIndex.setText(String.format("优惠%d", (index + 1)));
        
        // 适用消费方式及折扣
        if (item.getModuleKey() != null && !item.getModuleKey().isEmpty()) {
            // Only a non-empty moduleKey gets the mode prefix; a null or empty value falls to the
            // else branch, which shows the discount without modes.
            StringBuilder sbModuleKey = new StringBuilder();
            for (String type : item.getModuleKey().split(",")) {
                sbModuleKey.append(moduleKeyName.get(type)).append(",");
            }
            // The guard matters because split drops trailing empty strings, so a value such as ","
            // yields no parts and an empty builder; trimToSize only shrinks capacity and leaves
            // the length unchanged.
            if (sbModuleKey.length() > 0) {
                sbModuleKey.trimToSize();
                sbModuleKey.deleteCharAt(sbModuleKey.length() - 1);
            }
            
            // The discount is stored as a fraction and shown in tenths: 0.85 times 10 gives 8.5,
            // the figure placed before the 折 suffix.
            lbDiscount.setText(String.format("%s 消费享受%s折优惠;", sbModuleKey.toString(),
                        BrilezoUtilsBigDecimal
                        .bigDecimal2String_1(item.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
        } else {
            lbDiscount.setText(String.format("消费享受%s折优惠;",
                    BrilezoUtilsBigDecimal
                            .bigDecimal2String_1(item.getDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
        }
        
        // 限制最低消费
        lbLimitLeastCost.setText(String.format("限制最低消费：%s元;",
                BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getLimitLeastCost())));
        
        // 限制支付方式
        if (item.getLimitPayList() != null && !item.getLimitPayList().isEmpty()) {
            // Uses the same map, join and trim steps as the mode list; a null or empty value means
            // no pay-method limit.
            StringBuilder sbPayList = new StringBuilder();
            for (String type : item.getLimitPayList().split(",")) {
                sbPayList.append(payListName.get(type)).append(",");
            }
            if (sbPayList.length() > 0) {
                sbPayList.trimToSize();
                sbPayList.deleteCharAt(sbPayList.length() - 1);
            }
            lbLimitPayList.setText(String.format("限制支付方式：%s;", sbPayList.toString()));
        } else {
            lbLimitPayList.setText("限制支付方式：无;");
        }
        
        // 限制使用时间
        if (item.getLimitUseTime() == null || item.getLimitUseTime().size() == 0) {
            lbLimitUseTime.setText("限制使用时间：无;");
        } else {
            // Each UseTimeData becomes one entry made of weekday names joined by 、 plus a
            // start-end range, and the entries are joined by commas.
            StringBuilder sbUseTime = new StringBuilder();
            
            for (UseTimeData useTimeData : item.getLimitUseTime()) {
                StringBuilder sbDate = new StringBuilder();
                // Days are printed in stored order, with no sorting or removal of duplicates.
                for (int date : useTimeData.getDate()) {
                    sbDate.append(weekDays[date]).append("、");
                }
                if (sbDate.length() > 0) {
                    sbDate.trimToSize();
                    sbDate.deleteCharAt(sbDate.length() - 1);
                }
                // Both strings are reassigned below, so these empty starting values never reach
                // the label.
                String startTime = "";
                String endTime = "";
                
                // 时间以整数 HHmm 存储，补零后插入冒号
                StringBuilder sbStartTime = new StringBuilder(String.format("%04d", useTimeData.getStartTime()));
                // Inserting at index 2 relies on the four-digit padding: 930 becomes "0930" and
                // then "09:30".
                sbStartTime.insert(2, ":");
                startTime = sbStartTime.toString();
                
                StringBuilder sbEndTime = new StringBuilder(String.format("%04d", useTimeData.getEndTime()));
                sbEndTime.insert(2, ":");
                endTime = sbEndTime.toString();
                
                String time = String.format("%s %s-%s", sbDate.toString(), startTime, endTime);
                
                sbUseTime.append(time).append(",");
            }
            if (sbUseTime.length() > 0) {
                sbUseTime.trimToSize();
                sbUseTime.deleteCharAt(sbUseTime.length() - 1);
            }
            lbLimitUseTime.setText(String.format("限制使用时间：%s;", sbUseTime.toString()));
        }
        
        // 限制使用商品
        if (item.getLimitProduct() == null || item.getLimitProduct().size() == 0) {
            lbLimitProduct.setText("限制使用商品：无;");
        } else {
            StringBuilder sbProduct = new StringBuilder();
            for (String data : item.getLimitProduct()) {
                // Ids are stored as strings and parsed with Long.valueOf, so a non-numeric id
                // throws NumberFormatException. Null ids and ids missing from the product map are
                // skipped, and if all are skipped the label shows nothing between the colon and
                // the semicolon.
                if (data != null && serializableManager.getProductDataHashMap().get(Long.valueOf(data)) != null) {
                    sbProduct.append(serializableManager.getProductDataHashMap().get(Long.valueOf(data))
                            .getName()).append(",");
                }
            }
            if (sbProduct.length() > 0) {
                sbProduct.trimToSize();
                sbProduct.deleteCharAt(sbProduct.length() - 1);
            }
            lbLimitProduct.setText(String.format("限制使用商品：%s;", sbProduct.toString()));
        }
        
        // 限制使用分类
        if (item.getLimitCategory() == null || item.getLimitCategory().size() == 0) {
            lbLimitCategory.setText("限制使用分类：无;");
        } else {
            StringBuilder sbCategory = new StringBuilder();
            for (String data : item.getLimitCategory()) {
                // Follows the same parsing and skipping rules as the product list, but against the
                // category map.
                if (data != null && serializableManager.getCategoryDataMap().get(Long.valueOf(data)) != null) {
                    sbCategory.append(serializableManager.getCategoryDataMap()
                            .get(Long.valueOf(data)).getName()).append(",");
                }
            }
            if (sbCategory.length() > 0) {
                sbCategory.trimToSize();
                sbCategory.deleteCharAt(sbCategory.length() - 1);
            }
            lbLimitCategory.setText(String.format("限制使用分类：%s;", sbCategory.toString()));
        }
        
        // 节假日可用
        if (item.getIsHolidayUse() == 1) {
            // Only the value 1 counts as usable on holidays; any other value, not just 0, shows
            // the not-usable text.
            lbIsHolidayUse.setText("节假日可用;");
        } else {
            lbIsHolidayUse.setText("节假日不可用;");
        }
    }
    
}
