/*
 * Turns restaurant events into printable jobs: opening or moving a table, queue tickets, member
 * top-ups, pre-checkout and checkout bills, per-order kitchen totals, takeout orders and shift
 * handovers. It also sends raw device commands for test pages and the cash drawer, and checks
 * printer status. Most public methods copy their business objects into string maps and nested
 * BrilezoTranslateData lists on a background task, then pass them to print or doWithSettingData.
 * Those two take the first non-deleted printer device and fill the XML template registered for the
 * type name. They write the rendered result to a file under data/cache/print and add a
 * PrinterCacheData row pointing at that file. printCheckoutAgain later finds such a checkout row,
 * resets it and restarts printing for its IP.
 */
package info.brilezo.extention.core.manager;

import com.alibaba.fastjson.JSON;
import com.weifrom.print.BrilezoPrintManager;
import com.weifrom.print.core.BrilezoPrintEngine;
import com.weifrom.print.data.BrilezoTranslateData;
import com.weifrom.print.printer.BrilezoDriverPrinter;
import com.weifrom.print.printer.BrilezoNetworkPrinter;
import com.weifrom.utils.BrilezoPrintHelper;

import info.brilezo.extention.core.CateDialogHelper;
import info.brilezo.extention.core.RestaurantWorker;
import info.brilezo.extention.database.table.PrinterCacheTable;
import info.brilezo.extention.database.table.PrinterDeviceTable;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.Extra;
import info.brilezo.extention.model.data.PayTypeAmount;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.MemberRechargeSettingData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.PrinterDeviceData;
import info.brilezo.extention.model.table.PrinterTemplateData;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.extention.model.table.QueueOrderData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.model.table.WorkRecordData;
import info.brilezo.extention.model.table.WorkRecordDetailData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsArray;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.frame.utils.BrilezoUtilsUuid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

import org.xml.sax.SAXException;

/**
 * 类名：CatePrinterManager
 * 说明：打印管理
 *
 */
public class CatePrinterManager {
    // 开台打印键
    public static final String PRINT_ACTION_OPEN_TABLE = "open_table";
    // 换台打印键
    public static final String PRINT_ACTION_CHANGE_TABLE = "change_table";
    // 排队打印键
    public static final String PRINT_ACTION_QUEUE = "queue";
    // 充值打印键
    public static final String PRINT_ACTION_RECHARGE = "recharge";
    // 预结单打印键
    public static final String PRINT_ACTION_PRE_CHECKOUT = "pre_checkout";
    // 结账打印键
    public static final String PRINT_ACTION_CHECKOUT = "checkout";
    // 提交订单打印键
    public static final String PRINT_ACTION_SUBMIT_ORDER = "submit_order";
    //总订单
    public static final String TYPE_NAME_TOTAL_ORDER = "total_order";
    //业务统计
    public static final String TYPE_NAME_BUSINESS_STATS = "business_stats";
    //交班记录
    public static final String TYPE_NAME_MS_SHIFT_RECORD = "shift_records";

    /**
     * Name of the cached pool created in the constructor. Each job method that passes this name to
     * executeCached runs its rendering and table writes on that pool, not on the calling thread.
     */
    private static final String THREAD_NAME = "print";
    private CateSerializableManager cateSerializableManager; // 实体管理
    private RestaurantWorker restaurantWorker;
    private BrilezoPrintEngine translator; // 打印的翻译器
    /**
     * Set in the field initializer, which runs before the constructor body, so the constructor can
     * already read the device and cache tables from it. CateAppManager must have its table manager
     * ready by the time this object is created.
     */
    private CateDatabaseManager cateTableManager = CateAppManager.getInstance().getCateTableManager();// 数据库管理
    private PrinterDeviceTable printerDeviceTable; // 设备表
    private PrinterCacheTable printerCacheTable;// 打印缓存表

    /**
     * 方法：构造方法 说明：初始化所有表
     */
    public CatePrinterManager() {
        // The constructor must run before any job is submitted, because it creates the named pool
        // that the executeCached(THREAD_NAME, ...) calls use. The engine and the two tables kept
        // here are reused by print for every job.
        cateSerializableManager = CateSerializableManager.getInstance();
        this.restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
        // One engine instance renders every template for this manager, in both print and
        // doWithSettingData.
        translator = BrilezoPrintEngine.createInstance();
        printerDeviceTable = cateTableManager.getPrinterDeviceTable();
        printerCacheTable = cateTableManager.getPrinterCacheTable();
        BrilezoThreadManager.getInstance().createNewCachedPool(THREAD_NAME);

    }

    /**
     * 方法：openTable 参数：@param curTableData 说明：开台信息
     */
    public void openTable(final SubbranchTableData curTableData) {
        // The work runs later on the pool, so curTableData is read when the task runs, not when
        // openTable is called. Its order info must be non-null by then because createTime is taken
        // from it.
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {

            @Override
            public void run() {
                // 变量表单储
                HashMap<String, String> valueHash = new HashMap<>();
                valueHash.put("tableCode", curTableData.getTableCode()); // 代码
                valueHash.put("activeCode", curTableData.getActiveCode());// 活跃码
                valueHash.put("tableName", curTableData.getTableName());// 桌名
                valueHash.put("peopleCount", String.valueOf(curTableData.getPeopleCount()));// 人数
                // Times are passed to templates as the millisecond value in text form, the same
                // convention every job in this class follows.
                valueHash.put("createTime", String.valueOf(curTableData.getOrderInfoData().getCreateTime().getTime()));// 创建时间
                // No cacheKey entry is put, so when print reads the map's cacheKey it gets null
                // from the HashMap, and the stored row has a null key.
                valueHash.put("key", curTableData.getActiveCode());
                // An empty ip tells print to fall back to the first printer device's IP; a
                // non-empty value would be used as given. The entry must exist because print calls
                // trim on it.
                valueHash.put("ip", "");
                // 打印的动态数据表
                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, null);
                // 发送打印
                print(translateData, CatePrinterManager.PRINT_ACTION_OPEN_TABLE, true);
            }
        });
    }

    /**
     * 方法：devicePrintTest 参数：@param data 说明：设备打印测试
     */
    public void devicePrintTest(final PrinterDeviceData data) {
        // Submitted without the pool name used by most jobs here. It sends bytes straight to the
        // device and creates no template file and no cache row.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                String test = String.format("打印机名字：%s\n\nIP：%s\n\n打印功能正常",
                        data.getName(),
                        data.getIp());
                try {
                    // printType 1 takes the receipt path. The text bytes are followed by the feed
                    // bytes from goPaper(255) and then the cut command, and the combined array
                    // goes to the device IP through BrilezoPrintManager.
                    if (data.getPrintType() == 1) {
                        // 小票打印
                        byte[] bs = BrilezoUtilsArray.combineArray(test.getBytes("GBK"), BrilezoPrintHelper.getInstance().goPaper(255));
                        bs = BrilezoUtilsArray.combineArray(bs, BrilezoPrintHelper.getInstance().cutPaper());
                        BrilezoPrintManager.getInstance().printData(data.getIp(), bs);
                    } else {
                        // Any other printType builds three text lines for printLabelTextBytes.
                        // inType 1 sends them through the network printer class; any other inType
                        // goes through the print manager, as receipts do.
                        ArrayList<String> strings = new ArrayList<>();
                        strings.add(new StringBuilder("打印机名字：").append(data.getName()).toString());
                        strings.add(new StringBuilder("IP：").append(data.getIp()).toString());
                        strings.add("打印功能正常");

                        if (data.getInType() == 1) {
                            //网口打印机
                            BrilezoNetworkPrinter.getInstance().newSend2Printer(
                                    data.getIp(),
                                    BrilezoPrintHelper.getInstance().printLabelTextBytes(strings));
                        } else {
                            //驱动打印
                            BrilezoPrintManager.getInstance().printData(
                                    data.getIp(),
                                    BrilezoPrintHelper.getInstance().printLabelTextBytes(strings));
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    // Both catch blocks only print the stack trace. The method has already
                    // returned to its caller when the task runs, so the caller never learns the
                    // outcome either way.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 方法：printCheckout 说明：结账的打印
     * @param orderTradeData    账单主表
     * @param orderInfoDatas    多个账单要结账的订单
     * @param refundAmount      退款金额
     * @param tradeDetailList   多个账单交易明细
     * @param payMember         付款会员
     */
    public void printCheckout(final OrderTradeData orderTradeData,
                              final ArrayList<OrderInfoData> orderInfoDatas,
                              final BigDecimal refundAmount,
                              final ArrayList<OrderTradeDetailData> tradeDetailList,
                              final MemberInfoData payMember) {
        // The print_switch_checkout user setting, true when absent, is read on the calling thread
        // before anything is queued. When it is off, nothing is built and orderTradeData is not
        // marked as printed.
        if (!CateXmlConfig.getUserConfig().getBoolean("print_switch_checkout", true)) {// 获取是否打印结账
            return;
        }
        // 全部结账信息
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {

            @Override
            public void run() {
                // The flag stops a second receipt for the same trade object. It is set only after
                // doWithSettingData returns, so a later call with the same object does nothing.
                if (!orderTradeData.isPrinted()) {
                    HashMap<String, String> valueHash = new HashMap<>();
                    HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();
                    // cacheKey is the trade id. printCheckoutAgain finds the row again by the
                    // checkout type name and this key, so the two must stay consistent.
                    valueHash.put("cacheKey", String.valueOf(orderTradeData.getId()));
                    valueHash.put("actionName", PRINT_ACTION_CHECKOUT);
                    // An empty table name prints nothing; otherwise the name is wrapped in
                    // full-width parentheses, so "A3" becomes "（A3）".
                    String tableName = orderTradeData.getTableName().isEmpty() ? "" : String.format("（%s）", orderTradeData.getTableName());
                    valueHash.put("tableName", tableName);// 桌名
                    valueHash.put("tradeNumber", String.valueOf(orderTradeData.getId()));
                    // orderInfoDatas must hold at least one order: the first order supplies
                    // orderNumber and sortTrade, and get(0) throws on an empty list.
                    valueHash.put("orderNumber", String.valueOf(orderInfoDatas.get(0).getId()));// 订单号
                    valueHash.put("createTime", String.valueOf(orderTradeData.getCreateTime().getTime()));// 订单创建时间
                    valueHash.put("orderCount", String.valueOf(orderTradeData.getProductCount()));// 数量总数
                    valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));// 就餐人数
                    // totalPrice sums getAllAmountWithPrivilege over each order whose detail list
                    // is non-null; orders with a null list add nothing. For example, orders worth
                    // 80.00 and 45.50 give "125.50".
                    BigDecimal totalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
                    for (OrderInfoData orderInfoData : orderInfoDatas) {
                        if (orderInfoData.getOrderDetailDatas() != null) {
                            totalPrice = totalPrice.add(OrderInfoData.getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()));
                        }
                    }
                    valueHash.put("totalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalPrice));// 总价
                    valueHash.put("sortTrade", orderInfoDatas.get(0).getDailySerialNumber());//订单流水
                    valueHash.put("subbranchName", cateSerializableManager.getCurSubbranchData().getBusinessName());
                    valueHash.put("peopleCount", String.valueOf(orderTradeData.getPeopleCount()));// 就餐人数
                    valueHash.put("serverAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getServerAmount()));// 服务费
                    valueHash.put("memberNumber", payMember == null ? "" : payMember.getCardNumber());//会员卡号
                    valueHash.put("memberName", payMember == null ? "" : payMember.getName());//姓名
                    StringBuilder sb = new StringBuilder();
                    // payTypeList is a comma-separated list of pay-type codes. Each code is
                    // resolved to its display name through the restaurant worker and the names are
                    // joined with commas; codes "a,b" give "NameA,NameB". deleteCharAt removes the
                    // trailing comma, and the emptiness check keeps it from running on an empty
                    // builder, where it would throw.
                    if (!orderTradeData.getPayTypeList().trim().isEmpty()) {
                        for (String type : orderTradeData.getPayTypeList().trim().split(",")) {
                            sb.append(String.format("%s,", CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type).getPayName()));
                        }
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    // remainAmount is set only when a member paid. With no member the key is
                    // absent, while memberNumber and memberName fall back to "".
                    if (payMember != null) {
                        valueHash.put("remainAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(payMember.getRemainAmount()));// 余额
                    }

                    valueHash.put("payType", sb.toString());// 支付类型
                    // A non-zero oldTradeId marks a re-checkout of an earlier trade and switches
                    // the title to the re-checkout heading.
                    if (orderTradeData.getOldTradeId() != 0L) {
                        valueHash.put("title", "重新结账清单");
                    } else {
                        valueHash.put("title", "结账清单");
                    }

                    // One payList row per trade detail, holding the resolved pay name and the
                    // amount taken by that method. A null tradeDetailList leaves the list empty,
                    // but it is still put under payList further down.
                    ArrayList<BrilezoTranslateData> payList = new ArrayList<>();
                    if (tradeDetailList != null) {
                        for (OrderTradeDetailData tradeDetailData : tradeDetailList) {
                            HashMap<String, String> tradeDetailValueHashTemp = new HashMap<>();
                            tradeDetailValueHashTemp.put("payName",
                                    CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(tradeDetailData.getPayType()).getPayName());// 支付方式
                            tradeDetailValueHashTemp.put("payAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeDetailData.getAmount()));// 实收
                            payList.add(new BrilezoTranslateData(tradeDetailValueHashTemp, null));
                        }
                    }

                    // refundAmount is printed as the caller passed it. couponAmount combines the
                    // coupon, discount and zero-rounding amounts, so 5.00 + 3.00 + 0.50 prints
                    // "8.50".
                    valueHash.put("refundAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(refundAmount));// 退款
                    valueHash.put("couponAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getOrderCouponAmount()
                            .add(orderTradeData.getOrderDiscountAmount()).add(orderTradeData.getOrderZeroAmount())));// 优惠金额
                    valueHash.put("payableAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getPayableAmount()));// 应付
                    valueHash.put("takeAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount()));// 实收
                    valueHash.put("backAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getChangeAmount()));// 找零
                    valueHash.put("waiterName", orderTradeData.getUserName());//服务员
                    // receiveAmount is income plus change: income 92.00 with change 8.00 prints
                    // "100.00".
                    valueHash.put("receiveAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTradeData.getIncomeAmount().add(orderTradeData.getChangeAmount())));//收取
                    valueHash.put("address", cateSerializableManager.getCurSubbranchData().getAddress());
                    valueHash.put("telephone", cateSerializableManager.getCurSubbranchData().getTelephone());
                    valueHash.put("ip", "");
                    //创建详情打印信息
                    HashMap<Long, ProductCategoryData> productCategoryMap = cateSerializableManager.getCategoryDataMap();

                    // parentCateProdMap groups rows by top-level category id and childCateProdMap
                    // by the row's own category id. A row in a sub-category therefore appears
                    // under different keys in the two maps, and a row in a top-level category
                    // appears under the same id in both.
                    HashMap<Long, ArrayList<OrderDetailData>> parentCateProdMap = new HashMap<>();
                    HashMap<Long, ArrayList<OrderDetailData>> childCateProdMap = new HashMap<>();

                    ArrayList<BrilezoTranslateData> cancelList = new ArrayList<>();//退货清单
                    ArrayList<BrilezoTranslateData> dishList = new ArrayList<>();//实际结账

                    // Running totals for returned items across all orders, printed as negative
                    // text after the loop.
                    int allCancelCount = 0;
                    BigDecimal allCancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                    for (OrderInfoData orderInfoData : orderInfoDatas) {
                        // combineOrderDetailListForShow gives the rows as they are shown for
                        // display. Collections.sort puts them in OrderDetailData's natural order,
                        // so the printed lists follow that order.
                        ArrayList<OrderDetailData> detailDatas = restaurantWorker.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
                        Collections.sort(detailDatas);

                        for (OrderDetailData orderDetailData : detailDatas) {
                            // One row can feed both lists: its returned quantity goes to the
                            // returned list and its remaining count to the dish list. The returned
                            // amount is truePrice × cancelCount, so 12.50 × 2 gives 25.00.
                            if (orderDetailData.getCancelCount() > 0) {
                                allCancelCount += orderDetailData.getCancelCount();
                                BigDecimal cancelAMount = orderDetailData.getTruePrice().multiply(
                                        BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount())));
                                allCancelAmount = allCancelAmount.add(cancelAMount);
                                doWithCancelOrderDetial(
                                        orderDetailData,
                                        cancelList,
                                        cancelAMount);
                            }

                            if (orderDetailData.getCount() > 0) {
                                doWithCheckoutOrderDetial(orderDetailData, dishList);
                            }

                            // Type 3 rows skip the category lookup and are filed under the fixed
                            // key in both maps. The block builders below test for that key to
                            // print the temporary-dish title instead of a category name.
                            if (orderDetailData.getProductType() == 3) {//临时菜品因为种类有限所以单独处理
                                if (parentCateProdMap.get(3398788999L) == null) {//parentCateId 3398788999L      临时餐品专用
                                    ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                    orderDetailDatas.add(orderDetailData);
                                    parentCateProdMap.put(3398788999L, orderDetailDatas);
                                } else {
                                    parentCateProdMap.get(3398788999L).add(orderDetailData);
                                }

                                if (childCateProdMap.get(3398788999L) == null) {
                                    ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                    orderDetailDatas.add(orderDetailData);
                                    childCateProdMap.put(3398788999L, orderDetailDatas);
                                } else {
                                    childCateProdMap.get(3398788999L).add(orderDetailData);
                                }


                            } else {
                                // A row whose category is not in the map stays out of both
                                // groupings, but it still appears in the flat dish and returned
                                // lists built above.
                                ProductCategoryData curCategory = productCategoryMap.get(orderDetailData.getCategoryId());
                                if (curCategory != null) {
                                    // A parentId of 0 marks a top-level category, which forms its
                                    // own group; other rows are filed under their parent's id.
                                    if (curCategory.getParentId() == 0L) {
                                        if (parentCateProdMap.get(curCategory.getId()) == null) {
                                            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                            orderDetailDatas.add(orderDetailData);
                                            parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
                                        } else {
                                            parentCateProdMap.get(curCategory.getId()).add(orderDetailData);
                                        }
                                    } else {
                                        if (parentCateProdMap.get(curCategory.getParentId()) == null) {
                                            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                            orderDetailDatas.add(orderDetailData);
                                            parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
                                        } else {
                                            parentCateProdMap.get(curCategory.getParentId()).add(orderDetailData);
                                        }
                                    }

                                    if (childCateProdMap.get(curCategory.getId()) == null) {
                                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                        orderDetailDatas.add(orderDetailData);
                                        childCateProdMap.put(curCategory.getId(), orderDetailDatas);
                                    } else {
                                        childCateProdMap.get(curCategory.getId()).add(orderDetailData);
                                    }
                                }
                            }

                        }
                    }

                    // Both totals are shown with a minus sign as text. Three returned items worth
                    // 37.50 print "-3" and "-37.50", and with nothing returned the count prints
                    // "-0".
                    valueHash.put("cancelCount", String.format("-%s", String.valueOf(allCancelCount)));
                    valueHash.put("cancelAmount", String.format("-%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(allCancelAmount)));

                    ArrayList<BrilezoTranslateData> bigCategoryList = new ArrayList<>();
                    // Each top-level group becomes one block holding the category name, its
                    // subtotal and a nested dishList. HashMap iteration fixes no order for the
                    // blocks.
                    for (Map.Entry<Long, ArrayList<OrderDetailData>> parentCateDetialEntry : parentCateProdMap.entrySet()) {
                        HashMap<String, String> bigCategoryMap = new HashMap<>();
                        ArrayList<BrilezoTranslateData> bigCategoryDishList = new ArrayList<>();
                        HashMap<String, ArrayList<BrilezoTranslateData>> dishListByBigCategory = new HashMap<>();

                        BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                        for (OrderDetailData parentDetail : parentCateDetialEntry.getValue()) {
                            // doWithCheckoutOrderDetial skips rows with a count of zero. A group
                            // made only of fully returned rows therefore yields no lines and is
                            // dropped by the size check below, even though its subtotal was summed
                            // from getTrueAmount.
                            doWithCheckoutOrderDetial(parentDetail, bigCategoryDishList);
                            totalAmount = totalAmount.add(parentDetail.getTrueAmount());
                        }
                        if (bigCategoryDishList.size() > 0) {
                            bigCategoryMap.put("categoryName", parentCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(parentCateDetialEntry.getKey()).getName());
                            bigCategoryMap.put("categoryTotalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount));
                            dishListByBigCategory.put("dishList", bigCategoryDishList);
                            bigCategoryList.add(new BrilezoTranslateData(bigCategoryMap, dishListByBigCategory));
                        }

                    }
                    // The grouped lists are put only when non-empty, while cancelProductList,
                    // dishList and payList below are always put, possibly empty.
                    if (bigCategoryList.size() > 0) {
                        valueListHash.put("dishListByBigCategory", bigCategoryList);
                    }

                    ArrayList<BrilezoTranslateData> smallCategoryList = new ArrayList<>();
                    // Same block building as above, but keyed by each row's own category, giving
                    // the finer grouping stored under dishListBySmallCategory.
                    for (Map.Entry<Long, ArrayList<OrderDetailData>> childCateDetialEntry : childCateProdMap.entrySet()) {
                        HashMap<String, String> smallCategoryMap = new HashMap<>();
                        ArrayList<BrilezoTranslateData> smallCategoryDishList = new ArrayList<>();
                        HashMap<String, ArrayList<BrilezoTranslateData>> dishListByBigCategory = new HashMap<>();

                        BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                        for (OrderDetailData childDetail : childCateDetialEntry.getValue()) {
                            doWithCheckoutOrderDetial(childDetail, smallCategoryDishList);
                            totalAmount = totalAmount.add(childDetail.getTrueAmount());
                        }
                        if (smallCategoryDishList.size() > 0) {
                            smallCategoryMap.put("categoryName", childCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(childCateDetialEntry.getKey()).getName());
                            smallCategoryMap.put("categoryTotalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount));
                            dishListByBigCategory.put("dishList", smallCategoryDishList);
                            smallCategoryList.add(new BrilezoTranslateData(smallCategoryMap, dishListByBigCategory));
                        }

                    }

                    if (smallCategoryList.size() > 0) {
                        valueListHash.put("dishListBySmallCategory", smallCategoryList);
                    }

                    valueListHash.put("cancelProductList", cancelList);
                    valueListHash.put("dishList", dishList);

                    valueListHash.put("payList", payList);
                    // 打印的动态数据表
                    BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, valueListHash);

                    // Only actionName and cacheKey are set here. doWithSettingData adds the
                    // printer name, type name, ip, file path and printed flag before storing the
                    // row.
                    PrinterCacheData printerCacheData = new PrinterCacheData();
                    printerCacheData.setActionName(PRINT_ACTION_CHECKOUT);
                    printerCacheData.setCacheKey(translateData.getValueHash().get("cacheKey"));

                    // The checkout type name selects the template and is also stored as the row's
                    // typeName, which printCheckoutAgain searches by.
                    doWithSettingData(translateData, PRINT_ACTION_CHECKOUT, printerCacheData);
                    // The trade is marked as printed even when doWithSettingData returned early
                    // for a missing device or template, so a later call for the same object will
                    // not build the receipt again.
                    orderTradeData.setPrinted(true);
                }
            }
        });
    }


    /**
     * 方法：printTotalOrderWithoutCache 参数：@param orderInfoDatas 说明：所有下单的餐品信息，不缓存，混印
     */
    public void printTotalOrderWithoutCache(final ArrayList<OrderInfoData> orderInfoDatas) {
        // Gated by the print_switch_total_order setting, true when absent, which is read before
        // the task is queued.
        if (!CateXmlConfig.getUserConfig().getBoolean("print_switch_total_order", true)) {// 获取是否打印总单
            return;
        }
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {

            @Override
            public void run() {
                // One job is stored per order, all inside a single background task, so the orders
                // are rendered one after another in list order.
                for (OrderInfoData orderInfoData : orderInfoDatas) {
                    ArrayList<OrderDetailData> orderDetailDatas = orderInfoData.getOrderDetailDatas();

                    HashMap<String, String> valueHash = new HashMap<>();
                    HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();
                    valueHash.put("tableName", orderInfoData.getTableName());
                    // sortTrade takes the first order's daily serial number for every order in the
                    // batch, while tableName, orderNumber and the other fields come from the order
                    // being printed.
                    valueHash.put("sortTrade", orderInfoDatas.get(0).getDailySerialNumber());//订单流水
                    // waiterName is the staff account logged in when the task runs, not a field of
                    // the order.
                    valueHash.put("waiterName", cateSerializableManager.getStaffAccount().getRealName());
                    valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));// 订单号
                    valueHash.put("peopleCount", String.valueOf(orderInfoData.getPeopleCount()));// 就餐人数
                    valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));// 订单创建时间
                    valueHash.put("ip", "");

                    int orderCount = 0;// 数量总数
                    BigDecimal totalPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 总价
                    ArrayList<BrilezoTranslateData> totalOrder = new ArrayList<>();
                    // orderCount sums row quantities and totalPrice sums getTrueAmount. Rows with
                    // counts 2 and 1 and true amounts 20.00 and 6.50 give "3" and "26.50".
                    for (OrderDetailData orderDetailData : orderDetailDatas) {
                        totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));// 总共下单的数据
                        orderCount += orderDetailData.getCount();
                        totalPrice = totalPrice.add(orderDetailData.getTrueAmount());
                    }
                    valueHash.put("orderCount", String.valueOf(orderCount));
                    valueHash.put("totalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalPrice));
                    valueListHash.put("dishList", totalOrder);

                    // 打印的动态数据表
                    BrilezoTranslateData translateDataTotal = new BrilezoTranslateData(valueHash, valueListHash);
                    PrinterCacheData cacheData = new PrinterCacheData();
                    // The stored action name is submit_order, while total_order is passed to
                    // doWithSettingData to pick the template and the typeName. The order id
                    // becomes the cacheKey, and onlyOnce is set to PrinterCacheData.TRUE.
                    cacheData.setActionName(PRINT_ACTION_SUBMIT_ORDER);
                    cacheData.setTableName(orderInfoData.getTableName());
                    cacheData.setCacheKey(String.valueOf(orderInfoData.getId()));// 把当前的订单值作为唯一编号插入到缓存表，确定不是重复打印
                    cacheData.setOnlyOnce(PrinterCacheData.TRUE);
                    doWithSettingData(translateDataTotal, TYPE_NAME_TOTAL_ORDER, cacheData);
                }
            }
        });
    }

    /**
     * 方法：print 参数：@param translateData 参数：@param typeName 参数：@param onlyOnce
     * 说明：发送打印的打印任务
     */
    private void print(BrilezoTranslateData translateData, String typeName, boolean onlyOnce) {
        // 打印消息发送
        ArrayList<PrinterDeviceData> deviceDatas = printerDeviceTable.getAllDataListNotDelete();
        // Only the first non-deleted device is used. With no device the method does nothing and
        // stores no row.
        if (deviceDatas.size() > 0) {// 设备
            PrinterDeviceData printDeviceData = deviceDatas.get(0);
            if (printDeviceData != null) {
                // 获取模板的实体类
                PrinterTemplateData printTemplateData = cateSerializableManager.getPrinterTemplateDataHsahMap().get(typeName);
                // A missing template for the type name shows a toast on the JavaFX thread through
                // Platform.runLater, because this code runs on a pool thread. Nothing is stored.
                if (printTemplateData == null) {
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            CateDialogHelper.getInstance().showToastDialog("打印模板异常，请检查打印模板！", 2);// 显示
                        }
                    });
                    return;
                }
                // The template XML is read with String.getBytes, which uses the platform default
                // charset. "amount" is forced to "1" in the map before rendering, replacing any
                // value the caller put.
                InputStream inputStream = new ByteArrayInputStream(printTemplateData.getStyleXML().getBytes());
                translateData.getValueHash().put("amount", String.valueOf(1));

                // Unlike doWithSettingData, print builds the row itself. Both actionName and
                // typeName are set to the type name, and cacheKey is whatever the map holds under
                // cacheKey.
                PrinterCacheData printerCacheData = new PrinterCacheData();
                printerCacheData.setActionName(typeName);
                printerCacheData.setTypeName(typeName);
                printerCacheData.setCacheKey(translateData.getValueHash().get("cacheKey"));
                printerCacheData.setIp(translateData.getValueHash().get("ip").trim().isEmpty() ? printDeviceData
                        .getIp() : translateData.getValueHash().get("ip"));// 设置ip
                // Each job gets its own file: data/cache/print, then a folder named by today's
                // date in yyyyMMdd form, then a UUID without dashes plus .xml. The row's content
                // holds this relative path, which File resolves against the working directory.
                printerCacheData.setContent(String.format("%s/%s/%s.xml", "data/cache/print",
                        BrilezoUtilsDateTime.getCurrentDate("yyyyMMdd"), BrilezoUtilsUuid.getUUIDNoLine()));
                printerCacheData.setTableName(translateData.getValueHash().get("tableName"));
                printerCacheData.setPrinterName(printDeviceData.getName());
                // true is stored as 1 and false as 0. The pre-checkout and shift-record jobs pass
                // false.
                printerCacheData.setOnlyOnce(onlyOnce ? 1 : 0);
                File file = new File(printerCacheData.getContent());
                // mkdirs creates the daily folder the first time a job lands in it that day;
                // without it, writing the file would fail.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                try {
                    // translate2File fills the template with translateData and writes the result
                    // to the file. The stream is closed only when that succeeds, SAX and IO errors
                    // are only printed, and the row is added afterwards in either case.
                    translator.translate2File(inputStream, translateData, file);
                    inputStream.close();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 添加打印任务
                printerCacheTable.addData(printerCacheData);
            }
        }
    }

    /**
     * 方法：doWithSettingData 参数：@param translateData 参数：@param typeName 参数：@param printerCacheData
     * 说明：设置打印的数据信息
     */
    private void doWithSettingData(BrilezoTranslateData translateData, String typeName,
                                   PrinterCacheData printerCacheData) {
        // 首先获取打印设备
        if (CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().size() > 0) {
            // Reads the device table through CateAppManager rather than the field, and takes the
            // first non-deleted device's name and IP for the caller's row.
            PrinterDeviceData printDeviceData = CateAppManager
                    .getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete().get(0);
            // 获取模板的实体类
            PrinterTemplateData printTemplateData = cateSerializableManager
                    .getPrinterTemplateDataHsahMap().get(typeName);
            // With no template for the type name, a toast is shown on the JavaFX thread and the
            // caller's row is never stored.
            if (printTemplateData == null) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().showToastDialog("打印模板数据异常", 1);// 显示
                    }
                });
                return;
            }
            // Renders the same way as print, but the caller's row keeps its own actionName,
            // cacheKey, tableName and onlyOnce. This method adds the printer name, typeName, ip
            // and file path, and sets printed to 0.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(printTemplateData.getStyleXML().getBytes());
            translateData.getValueHash().put("amount", String.valueOf(1));
            printerCacheData.setPrinterName(printDeviceData.getName());
            printerCacheData.setTypeName(typeName);
            printerCacheData.setIp(translateData.getValueHash().get("ip").trim().isEmpty() ? printDeviceData
                    .getIp() : translateData.getValueHash().get("ip"));// 设置ip
            printerCacheData.setContent(String.format("%s/%s/%s.xml", "data/cache/print",
                    BrilezoUtilsDateTime.getCurrentDate("yyyyMMdd"), BrilezoUtilsUuid.getUUIDNoLine()));
            // printed 0 is the same state printCheckoutAgain restores before asking for a reprint.
            printerCacheData.setPrinted(0);
            File file = new File(printerCacheData.getContent());
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                translator.translate2File(inputStream, translateData, file);
                inputStream.close();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 添加打印任务
            CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().addData(printerCacheData);
        }
    }

    /**
     * 方法：doWithOrderDetailData 参数：@param dishName 参数：@param orderDetailData
     * 说明：每个订单详情获得数据
     */
    private BrilezoTranslateData doWithOrderDetailData(String dishName,
                                                     OrderDetailData orderDetailData) {
        // Builds one flat line for the total-order, takeout and table-change lists. dishCount and
        // count both carry the quantity, and allPrice is getTrueAmount rather than price times
        // count.
        HashMap<String, String> valueHashTemp = new HashMap<>();
        valueHashTemp.put("dishName", dishName);// 名称
        valueHashTemp.put("dishCount", String.valueOf(orderDetailData.getCount()));// 数量
        valueHashTemp.put("dishUnit", orderDetailData.getUnit());// 单位
        // productCoupon is the row's privilege amount, formatted by bigDecimal2String_2 like every
        // amount in this class.
        valueHashTemp.put("productCoupon", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getPrivilege()));// 优惠金额
        valueHashTemp.put("price", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));// 单价
        valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));// 数量
        valueHashTemp.put("allPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));// 总价
        valueHashTemp.put("makeId", String.valueOf(orderDetailData.getProductMakeId()));// 商品制作id
        valueHashTemp.put("", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));
        return new BrilezoTranslateData(valueHashTemp, null);
    }

    /**
     * 方法：openCashBox 说明：开启钱箱
     */
    public void openCashBox() {
        // Uses the first non-deleted device's IP; with no device, nothing is sent.
        ArrayList<PrinterDeviceData> deviceDatas = CateAppManager.getInstance().getCateTableManager()
                .getPrinterDeviceTable().getAllDataListNotDelete();
        if (deviceDatas.size() > 0) {
            openCashBox(deviceDatas.get(0).getIp());
        }
    }

    /**
     * 方法：openCashBox 参数：@param ip 说明：开启钱箱
     */
    public void openCashBox(final String ip) {
        // Sends the open-drawer command bytes through the driver printer class, in a task
        // submitted without the pool name. No cache row is written, and any exception is only
        // printed.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {

            @Override
            public void run() {
                try {
                    BrilezoDriverPrinter.getInstance().send2Printer(ip, BrilezoPrintHelper.getInstance().openMoneyTank());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 方法：printTakeOutOrder 参数：@param orderInfoData 参数：@param orderTrade 说明：外卖订单打印
     */
    public void printTakeOutOrder(final OrderInfoData orderInfoData,
                                  final OrderTradeData orderTrade) {
        // Gated by the print_switch_takeout_order setting, true when absent.
        if (!CateXmlConfig.getUserConfig().getBoolean("print_switch_takeout_order", true)) {// 外卖订单
            return;
        }
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {

            @Override
            public void run() {
                // setProductCount writes the total quantity back onto the passed order, so the
                // caller's object is changed before orderCount is read from it.
                orderInfoData.setProductCount(OrderInfoData.getAllCount(orderInfoData.getOrderDetailDatas())); // 总数
                ArrayList<BrilezoTranslateData> couponList = new ArrayList<>();//优惠列表
                ArrayList<BrilezoTranslateData> totalOrder = new ArrayList<>();
                for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                    // A package row prints its name in 【】, followed by each sub-item indented by
                    // six spaces. Both the package and its sub-items get full price fields from
                    // doWithOrderDetailData.
                    if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                        totalOrder.add(doWithOrderDetailData(String.format("【%s】", orderDetailData.getTotalOrderTrueName()),
                                orderDetailData));// 总共下单的数据
                        for (OrderDetailData orderDetailData_ : orderDetailData.getOrderDetailDatas()) {
                            totalOrder.add(doWithOrderDetailData(String.format("      %s", orderDetailData_.getTotalOrderTrueName()),
                                    orderDetailData_));
                        }
                    } else {
                        totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(),
                                orderDetailData));// 总共下单的数据
                    }
                }

                HashMap<String, String> valueHash = new HashMap<>();
                HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();
                valueHash.put("dailySerialNumber", orderInfoData.getDailySerialNumber());
                valueHash.put("tradeNumber", String.valueOf(orderTrade.getId()));
                valueHash.put("orderCount", String.valueOf(orderInfoData.getProductCount()));// 数量总数
                // totalPrice adds the order's privileged amount, its package fee and its freight:
                // 68.00 + 2.00 + 5.00 prints "75.00". The separate packageAmount and freight lines
                // below come from the trade instead.
                valueHash.put("totalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.
                        getAllAmountWithPrivilege(orderInfoData.getOrderDetailDatas()).add(orderInfoData.getPackageAmount().add(orderInfoData.getFreight()))));
                valueHash.put("packageAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPackageAmount()));
                valueHash.put("freight", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTrade.getFreight()));
                // The label depends on whether either of the two checked pay-type codes is in the
                // trade's pay list. For those orders it starts with the daySeq parsed from the
                // order's extras JSON by fastjson, when extras is non-empty and parses, followed
                // by a fixed tag. All other orders get the plain takeout label.
                if (orderTrade.getPayTypeList().contains("mt_wm_cash") || orderTrade.getPayTypeList().contains("mt_wm_online")) {//美团外卖
                    StringBuilder takeoutType = new StringBuilder();
                    if (!orderInfoData.getExtras().isEmpty()) {
                        Extra extra = JSON.parseObject(orderInfoData.getExtras(), Extra.class);
                        if (extra != null) {
                            takeoutType.append(String.valueOf(extra.getDaySeq()));
                        }
                    }

                    takeoutType.append("  #美团外卖#");
                    valueHash.put("takeoutType", takeoutType.toString());
                } else {
                    valueHash.put("takeoutType", "外卖");
                }

                // couponList stays empty, but the key is still put.
                valueListHash.put("couponList", couponList);
                valueHash.put("bookTime", String.valueOf(orderInfoData.getBookingTime().getTime()));
                valueHash.put("subbranchName", cateSerializableManager.getCurSubbranchData().getBusinessName());

                StringBuffer sb = new StringBuffer();
                // Pay-type codes are resolved to names and joined as in printCheckout, and
                // deleteCharAt removes the trailing comma.
                for (String type : orderTrade.getPayTypeList().split(",")) {
                    sb.append(String.format("%s,", CateAppManager.getInstance().getRestaurantWorker().findPayModelByType(type).getPayName()));
                }
                sb.deleteCharAt(sb.length() - 1);

                valueHash.put("payableAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTrade.getPayableAmount()));
                valueHash.put("payType", sb.toString());
                valueHash.put("remark", orderInfoData.getRemark());
                valueHash.put("nickname", orderInfoData.getNickname());
                valueHash.put("takeoutTelephone", orderInfoData.getTelephone());
                valueHash.put("takeoutAddress", orderInfoData.getAddress());
                valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));
                valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));
                valueHash.put("address", cateSerializableManager.getCurSubbranchData().getAddress());
                valueHash.put("telephone", cateSerializableManager.getCurSubbranchData().getTelephone());
                valueHash.put("ip", "");

                valueListHash.put("dishList", totalOrder);

                // 打印的动态数据表
                BrilezoTranslateData translateDataTotal = new BrilezoTranslateData(valueHash, valueListHash);
                // Action name and type name are both take_out_total_order, and the order id is the
                // cacheKey. onlyOnce is not set here, so the row keeps PrinterCacheData's default.
                PrinterCacheData printerCacheData = new PrinterCacheData();
                printerCacheData.setActionName("take_out_total_order");
                printerCacheData.setTableName(orderInfoData.getTableName());
                printerCacheData.setCacheKey(String.valueOf(orderInfoData.getId()));// 把当前的订单值作为唯一编号插入到缓存表，确定不是重复打印
                doWithSettingData(translateDataTotal, "take_out_total_order", printerCacheData);
            }
        });
    }

    /**
     * 方法：printCheckoutAgain 参数：@param tradeId 参数：@param ip 说明：重印
     */
    public void printCheckoutAgain(final String tradeId, final String ip) {
        // The lookup runs on the calling thread, using the checkout type name and the trade id
        // that printCheckout stores as typeName and cacheKey.
        final PrinterCacheData printerCacheData = CateAppManager.getInstance().getCateTableManager()
                .getPrinterCacheTable().findDataByTypeNameKey(PRINT_ACTION_CHECKOUT, tradeId);
        if (printerCacheData != null) {
            // printed is reset to 0 so the stored job counts as unprinted again. A non-empty ip
            // redirects the reprint; an empty one keeps the stored IP.
            printerCacheData.setPrinted(0);
            if (!ip.isEmpty()) {
                printerCacheData.setIp(ip);
            }
            BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {
                @Override
                public void run() {
                    // The row is updated before startPrint is called for its IP, so the print run
                    // that starts finds the reset row.
                    CateAppManager
                            .getInstance().getCateTableManager().getPrinterCacheTable().update(printerCacheData);
                    BrilezoPrintManager.getInstance().startPrint(printerCacheData.getIp());
                }
            });
        } else {
            // When no checkout row exists for the trade, only a toast is shown and nothing is
            // queued.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog("您没有打印数据，不能重打", 1);// 显示
                }
            });
        }
    }

    /**
     * 方法：changeTable 参数：@param currentTable 参数：@param targetTable 说明：换台打印
     */
    public void changeTable(final SubbranchTableData currentTable, final SubbranchTableData targetTable) {
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> valueHash = new HashMap<>();
                HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();
                // Rows are read from the target table's order, so the target must already hold the
                // moved order when the task runs.
                ArrayList<OrderDetailData> orderDetailDatas = targetTable.getOrderInfoData().getOrderDetailDatas();

                valueHash.put("oldTableName", currentTable.getTableName());
                valueHash.put("newTableName", targetTable.getTableName());
                // productCount is the number of detail rows, not their quantity: rows with counts
                // 2, 1 and 4 give "3".
                valueHash.put("productCount", String.valueOf(orderDetailDatas.size()));// 商品数量
                valueHash.put("productAmount", BrilezoUtilsBigDecimal
                        .bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(targetTable.getOrderInfoData().getOrderDetailDatas())));// 商品金额
                // The time printed is when the task runs, not a stored timestamp.
                valueHash.put("createTime", String.valueOf(System.currentTimeMillis()));// 换台时间
                // Both tableName and key use the old table's name.
                valueHash.put("tableName", currentTable.getTableName());
                valueHash.put("key", currentTable.getTableName());
                valueHash.put("ip", "");
                ArrayList<BrilezoTranslateData> totalOrder = new ArrayList<>();
                for (OrderDetailData orderDetailData : orderDetailDatas) {
                    totalOrder.add(doWithOrderDetailData(orderDetailData.getTotalOrderTrueName(), orderDetailData));// 总共下单的数据
                }

                valueListHash.put("dishList", totalOrder);

                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, valueListHash);
                print(translateData, CatePrinterManager.PRINT_ACTION_CHANGE_TABLE, true);
            }
        });
    }

    /**
     * 方法：startQueue 参数：@param data 参数：@param waitCount 说明：开始排队
     */
    public void startQueue(final QueueOrderData data, final int waitCount) {
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> valueHash = new HashMap<>();
                valueHash.put("subbranchName", cateSerializableManager.getCurSubbranchData().getBusinessName());
                // The ticket number joins the prefix and the code, so prefix "A" with code 12
                // gives "A12".
                valueHash.put("code", String.format("%s%s", data.getCodePrefix(), data.getCode()));// 排队号
                valueHash.put("tableType", data.getTableType());
                valueHash.put("peopleCount", String.valueOf(data.getPeopleCount()));// 人数
                valueHash.put("phone", data.getPhone());// 手机号码
                // waitCount is taken as passed by the caller and is not computed here.
                valueHash.put("waiteCount", String.valueOf(waitCount));// 前面等待的人数
                valueHash.put("createTime", String.valueOf(data.getCreateTime().getTime()));// 时间
                valueHash.put("remark", "");// 备注
                valueHash.put("address", cateSerializableManager.getCurSubbranchData().getAddress());
                valueHash.put("telephone", cateSerializableManager.getCurSubbranchData().getTelephone());
                // The three placeholders are filled in order with the current subbranch id, the
                // app id from the subbranch settings and the queue record id.
                String url = "http://ordering.example/Mobile/Queue/bindingQrcode/subbranchId/%s/appId/%s/queueId/%s";
                String format = String.format(url, cateSerializableManager.getCurSubbranchData().getId(), cateSerializableManager.getSubbranchSettingData().getAppid(), data.getId());
                valueHash.put("wxQueueUrl", format);

                valueHash.put("ip", "");
                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, null);
                print(translateData, CatePrinterManager.PRINT_ACTION_QUEUE, true);
            }
        });
    }

    /**
     * 方法：printMemberRecharge 参数：@param memberInfoData 参数：@param createTime 参数：@param
     * rechargeSettingData 参数：@param payType 参数：@param userName 参数：@param ip 说明：充值打印
     */
    public void printMemberRecharge(final MemberInfoData memberInfoData, final Timestamp createTime,
                                    final MemberRechargeSettingData rechargeSettingData, final String payType, final String userName,
                                    final String ip) {
        // Submitted without the pool name used by most jobs here.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> valueHash = new HashMap<>();
                valueHash.put("subbranchName", cateSerializableManager.getCurSubbranchData().getBusinessName());
                valueHash.put("cardNumber", memberInfoData.getCardNumber());// 会员卡号
                valueHash.put("memberName", memberInfoData.getName());// 会员名称
                valueHash.put("baseAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getBaseCash()));// 充值金额（基础金额）
                valueHash.put("giftAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getGiftCash()));// 赠送金额
                // payAmount repeats the base cash and leaves the gift out: base 100.00 with gift
                // 20.00 prints payAmount "100.00" and giftAmount "20.00".
                valueHash.put("payAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeSettingData.getBaseCash()));// 实付
                valueHash.put("payType", payType);// 付款方式
                valueHash.put("createTime", String.valueOf(createTime.getTime()));// 充值时间
                // The caller's ip is used. An empty string makes print fall back to the first
                // device, and the value must not be null because print trims it.
                valueHash.put("ip", ip);// 打印机ip
                valueHash.put("remainAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()));// 余额
                valueHash.put("waiterName", userName);// 服务员
                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, null);
                print(translateData, CatePrinterManager.PRINT_ACTION_RECHARGE, true);
            }
        });
    }

    /**
     * 方法：printPreCheckout 参数：@param orderInfoDataArrayList 说明：预结单打印
     */
    public void printPreCheckout(final ArrayList<OrderInfoData> orderInfoDataArrayList,
                                 final BigDecimal allAmount,
                                 final BigDecimal couponAmount,
                                 final BigDecimal discountAmount,
                                 final BigDecimal endZeroAmount,
                                 final BigDecimal shouldAmount,
                                 final String discount, final String ip) {
        // Gated by the print_switch_precheckout setting, true when absent.
        if (!CateXmlConfig.getUserConfig().getBoolean("print_switch_precheckout", true)) {// 获取是否打印预结单
            return;
        }
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {
            @Override
            public void run() {
                HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();
                ArrayList<BrilezoTranslateData> valueList = new ArrayList<>();
                // 构建订单详情的打印信息
                int orderCount = 0;// 数量总数
                for (OrderInfoData orderInfo : orderInfoDataArrayList) {
                    // ArrayList.clone gives a shallow copy, so the loop walks a separate list
                    // holding the same row objects.
                    ArrayList<OrderDetailData> showDetial = (ArrayList<OrderDetailData>) orderInfo.getOrderDetailDatas()
                            .clone();
                    for (OrderDetailData orderDetailData : showDetial) {
                        // Only rows with a count above zero become lines, and orderCount sums
                        // those counts.
                        if (orderDetailData.getCount() > 0) {
                            orderCount += orderDetailData.getCount();
                            HashMap<String, String> valueHashTemp = new HashMap<>();
                            valueHashTemp.put("dishName", orderDetailData.getTotalOrderTrueName());
                            valueHashTemp.put("waiterName", cateSerializableManager.getStaffAccount().getRealName());
                            valueHashTemp.put("price",
                                    BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
                            valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
                            valueHashTemp
                                    .put("allPrice",
                                            BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTrueAmount()));
                            StringBuilder sb = new StringBuilder();
                            sb.append(orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
                            // Weighed items (type 4) add weight and price per unit to the remark.
                            // Weight 1.5, unit "kg" and time price 30 give " 【1.5kg】【30元/kg】". The
                            // remark prefix is added only when the text is non-empty.
                            if (orderDetailData.getProductType() == 4) {
                                sb.append(String.format(" 【%s%s】【%s元/%s】", orderDetailData.getWeight(),
                                        orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
                            }
                            valueHashTemp
                                    .put("remark",
                                            sb.toString().isEmpty() ? "" : String.format("备注:%s",
                                                    sb.toString()));
                            BrilezoTranslateData value = new BrilezoTranslateData(valueHashTemp, null);
                            valueList.add(value);
                        }
                    }
                }
                //创建详情打印信息
                HashMap<Long, ProductCategoryData> productCategoryMap = cateSerializableManager.getCategoryDataMap();

                HashMap<Long, ArrayList<OrderDetailData>> parentCateProdMap = new HashMap<>();
                HashMap<Long, ArrayList<OrderDetailData>> childCateProdMap = new HashMap<>();

                ArrayList<BrilezoTranslateData> cancelList = new ArrayList<>();//退货清单
                ArrayList<BrilezoTranslateData> dishList = new ArrayList<>();//实际结账


                // Grouping by top-level and own category works exactly as in printCheckout,
                // including the fixed key for temporary dishes.
                for (OrderInfoData orderInfoData : orderInfoDataArrayList) {
                    ArrayList<OrderDetailData> detailDatas = restaurantWorker.combineOrderDetailListForShow(orderInfoData.getOrderDetailDatas());
                    Collections.sort(detailDatas);

                    for (OrderDetailData orderDetailData : detailDatas) {
                        if (orderDetailData.getCancelCount() > 0) {
                            BigDecimal cancelAMount = orderDetailData.getTruePrice().multiply(
                                    BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCancelCount())));
                            doWithCancelOrderDetial(
                                    orderDetailData,
                                    cancelList,
                                    cancelAMount);
                        }

                        if (orderDetailData.getCount() > 0) {
                            doWithCheckoutOrderDetial(orderDetailData, dishList);
                        }

                        if (orderDetailData.getProductType() == 3) {//临时菜品因为种类有限所以单独处理
                            if (parentCateProdMap.get(3398788999L) == null) {//parentCateId 3398788999L      临时餐品专用
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                orderDetailDatas.add(orderDetailData);
                                parentCateProdMap.put(3398788999L, orderDetailDatas);
                            } else {
                                parentCateProdMap.get(3398788999L).add(orderDetailData);
                            }

                            if (childCateProdMap.get(3398788999L) == null) {
                                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                orderDetailDatas.add(orderDetailData);
                                childCateProdMap.put(3398788999L, orderDetailDatas);
                            } else {
                                childCateProdMap.get(3398788999L).add(orderDetailData);
                            }


                        } else {
                            ProductCategoryData curCategory = productCategoryMap.get(orderDetailData.getCategoryId());
                            if (curCategory != null) {
                                if (curCategory.getParentId() == 0L) {
                                    if (parentCateProdMap.get(curCategory.getId()) == null) {
                                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                        orderDetailDatas.add(orderDetailData);
                                        parentCateProdMap.put(curCategory.getId(), orderDetailDatas);
                                    } else {
                                        parentCateProdMap.get(curCategory.getId()).add(orderDetailData);
                                    }
                                } else {
                                    if (parentCateProdMap.get(curCategory.getParentId()) == null) {
                                        ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                        orderDetailDatas.add(orderDetailData);
                                        parentCateProdMap.put(curCategory.getParentId(), orderDetailDatas);
                                    } else {
                                        parentCateProdMap.get(curCategory.getParentId()).add(orderDetailData);
                                    }
                                }

                                if (childCateProdMap.get(curCategory.getId()) == null) {
                                    ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                                    orderDetailDatas.add(orderDetailData);
                                    childCateProdMap.put(curCategory.getId(), orderDetailDatas);
                                } else {
                                    childCateProdMap.get(curCategory.getId()).add(orderDetailData);
                                }
                            }
                        }

                    }
                }

                ArrayList<BrilezoTranslateData> bigCategoryList = new ArrayList<>();
                for (Map.Entry<Long, ArrayList<OrderDetailData>> parentCateDetialEntry : parentCateProdMap.entrySet()) {
                    HashMap<String, String> bigCategoryMap = new HashMap<>();
                    ArrayList<BrilezoTranslateData> bigCategoryDishList = new ArrayList<>();
                    HashMap<String, ArrayList<BrilezoTranslateData>> dishListByBigCategory = new HashMap<>();

                    BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                    for (OrderDetailData parentDetail : parentCateDetialEntry.getValue()) {
                        doWithCheckoutOrderDetial(parentDetail, bigCategoryDishList);
                        totalAmount = totalAmount.add(parentDetail.getTrueAmount());
                    }
                    if (bigCategoryDishList.size() > 0) {
                        bigCategoryMap.put("categoryName", parentCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(parentCateDetialEntry.getKey()).getName());
                        bigCategoryMap.put("categoryTotalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount));
                        dishListByBigCategory.put("dishList", bigCategoryDishList);
                        bigCategoryList.add(new BrilezoTranslateData(bigCategoryMap, dishListByBigCategory));
                    }
                }

                if (bigCategoryList.size() > 0) {
                    valueListHash.put("dishListByBigCategory", bigCategoryList);
                }

                ArrayList<BrilezoTranslateData> smallCategoryList = new ArrayList<>();
                for (Map.Entry<Long, ArrayList<OrderDetailData>> childCateDetialEntry : childCateProdMap.entrySet()) {
                    HashMap<String, String> smallCategoryMap = new HashMap<>();
                    ArrayList<BrilezoTranslateData> smallCategoryDishList = new ArrayList<>();
                    HashMap<String, ArrayList<BrilezoTranslateData>> dishListByBigCategory = new HashMap<>();

                    BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

                    for (OrderDetailData childDetail : childCateDetialEntry.getValue()) {
                        doWithCheckoutOrderDetial(childDetail, smallCategoryDishList);
                        totalAmount = totalAmount.add(childDetail.getTrueAmount());
                    }
                    if (smallCategoryDishList.size() > 0) {
                        smallCategoryMap.put("categoryName", childCateDetialEntry.getKey() == 3398788999L ? "临时菜品" : productCategoryMap.get(childCateDetialEntry.getKey()).getName());
                        smallCategoryMap.put("categoryTotalPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount));
                        dishListByBigCategory.put("dishList", smallCategoryDishList);
                        smallCategoryList.add(new BrilezoTranslateData(smallCategoryMap, dishListByBigCategory));
                    }
                }

                if (smallCategoryList.size() > 0) {
                    valueListHash.put("dishListBySmallCategory", smallCategoryList);
                }

                // dishList here is the per-row list built at the start of this task, with the
                // waiter name and remark on each line.
                valueListHash.put("dishList", valueList);

                HashMap<String, String> valueHash = new HashMap<>();
                // The first order supplies all header fields, so the list must be non-empty.
                OrderInfoData orderInfoData = orderInfoDataArrayList.get(0);
                valueHash.put("actionName", CatePrinterManager.PRINT_ACTION_PRE_CHECKOUT);
                // An empty table name is replaced by a fixed text meaning no table was chosen.
                valueHash.put("tableName", orderInfoData.getTableName().isEmpty() ? "未选择餐桌" : orderInfoData
                        .getTableName());// 桌名
                valueHash.put("orderNumber", String.valueOf(orderInfoData.getId()));// 订单号
                valueHash.put("createTime", String.valueOf(orderInfoData.getCreateTime().getTime()));// 订单创建时间
                valueHash.put("orderCount", String.valueOf(orderCount));// 数量总数
                valueHash.put("peopleCount",
                        String.valueOf(orderInfoDataArrayList.get(0).getPeopleCount()));// 就餐人数
                valueHash.put("totalPrice",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));// 总价
                // orderCoupon is the coupon plus the zero-rounding amount: 5.00 + 0.50 prints
                // "5.50".
                valueHash.put("orderCoupon", BrilezoUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(endZeroAmount)));// 订单优惠券金额
                // discount is text in tenths. "85" becomes 85/10 = 8.5, printed as "(8.5折)"
                // followed by the discount amount. An empty string prints "0.00", and non-numeric
                // text makes Float.valueOf throw.
                valueHash.put(
                        "orderDiscount",
                        discount.isEmpty() ? "0.00" : String.format("(%s折)%s",
                                Float.valueOf(discount) / 10,
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(discountAmount)));// 订单折扣金额
                // couponAmount is coupon plus discount plus zero-rounding: 5.00 + 3.00 + 0.50
                // prints "8.50".
                valueHash.put("couponAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(couponAmount.add(discountAmount).add(endZeroAmount)));// 优惠券金额
                valueHash.put("payableAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(shouldAmount));// 应付
                // 在线点餐打印付款码 ，拼接在线点餐付款地址
                if (cateSerializableManager.getSubbranchSettingData().getOnlineMethod() == 1) {
                    // Built only when the subbranch's onlineMethod is 1. An empty discount becomes
                    // "100". The MD5 input joins order id, discount, coupon and zero amount with
                    // underscores using BigDecimal's toString, for example "1001_100_5.00_0.00".
                    // The same four values then fill the link before the hash.
                    String url = "http://ordering.example/Mobile/Eat/lockOrderRedirect/i/%s/e/1/d/%s/o/%s/z/%s/k/%s";
                    String realDiscount = discount.isEmpty() ? "100" : discount;
                    String md5Code = BrilezoUtilsMD5.getMD5Code(new StringBuilder(String.valueOf(orderInfoData.getId())).append("_")
                            .append(realDiscount).append("_").append(couponAmount).append("_").append(endZeroAmount).toString());
                    String format = String.format(url, orderInfoData.getId(), realDiscount, couponAmount, endZeroAmount,
                            md5Code);
                    valueHash.put("payUrl", format);
                }

                valueHash.put("ip", "");
                // 打印的动态数据表
                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, valueListHash);
                // Passes false, so pre-checkout rows are stored with onlyOnce 0.
                print(translateData, PRINT_ACTION_PRE_CHECKOUT, false);
            }
        });
    }

    /**
     * 方法：doWithCancelOrderDetial 参数：@param orderDetailData 参数：@param valueList 参数：@param
     * cancelAmount 说明：构建退回订单详情打印内容
     */
    protected void doWithCancelOrderDetial(OrderDetailData orderDetailData,
                                           ArrayList<BrilezoTranslateData> valueList, BigDecimal cancelAmount) {
        // A non-empty cancel reason is appended in parentheses, so "Soup" with reason "cold"
        // prints "Soup(cold)". count is the returned quantity, and allPrice is the amount the
        // caller computed.
        HashMap<String, String> valueHashTemp = new HashMap<>();
        if (orderDetailData.getCancelReasonText() == null || orderDetailData.getCancelReasonText().isEmpty()) {
            valueHashTemp.put("dishName", orderDetailData.getProductName());
        } else {
            valueHashTemp.put("dishName",
                    String.format("%s(%s)", orderDetailData.getProductName(), orderDetailData.getCancelReasonText()));
        }
        valueHashTemp.put("price",
                BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
        valueHashTemp.put("count", String.valueOf(orderDetailData.getCancelCount()));
        valueHashTemp.put("allPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(cancelAmount));
        valueList.add(new BrilezoTranslateData(valueHashTemp, null));
    }

    /**
     * 方法：doWithCheckoutOrderDetial 参数：@param orderDetailData 说明：构建结账订单详情打印内容
     */
    protected void doWithCheckoutOrderDetial(OrderDetailData orderDetailData, ArrayList<BrilezoTranslateData> valueList) {
        // Rows with a zero count add nothing. The category blocks rely on this to drop groups made
        // only of returned items.
        if (orderDetailData.getCount() > 0) {
            HashMap<String, String> valueHashTemp = new HashMap<>();
            String dishName = "";
            // Package rows get their name inside 【】 followed by a colon, so the sub-items listed
            // after them read as its contents.
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                dishName = orderDetailData.getTotalOrderTrueName();
                dishName = new StringBuilder("【").append(dishName).append("】:").toString();
            } else {
                dishName = orderDetailData.getTotalOrderTrueName();
            }

            valueHashTemp.put("dishName", dishName);
            valueHashTemp.put("dishCount", String.valueOf(orderDetailData.getCount()));
            // For weighed items (type 4) the unit also shows the weight: unit "份", weight 1.5 and
            // weight unit "kg" give "份【1.5kg】".
            if (orderDetailData.getProductType() == 4) {
                valueHashTemp.put("dishUnit", String.format("%s【%s%s】", orderDetailData.getUnit(),
                        orderDetailData.getWeight(), orderDetailData.getWeightUnit()));
            } else {
                valueHashTemp.put("dishUnit", orderDetailData.getUnit());
            }
            valueHashTemp.put("price",
                    BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice()));
            valueHashTemp
                    .put("productCoupon",
                            BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getPrivilege()));
            valueHashTemp.put("count", String.valueOf(orderDetailData.getCount()));
            // allPrice is truePrice times count, not getTrueAmount, so 18.00 × 3 prints "54.00".
            valueHashTemp.put("allPrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderDetailData.getTruePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount())))));
            // The remark joins the row's own remark with the weight text for type 4, and "备注:" is
            // prefixed only when the result is non-empty.
            StringBuilder sb = new StringBuilder();
            sb.append(orderDetailData.getRemark().isEmpty() ? "" : orderDetailData.getRemark());
            if (orderDetailData.getProductType() == 4) {
                sb.append(String.format(" 【%s%s】【%s元/%s】", orderDetailData.getWeight(),
                        orderDetailData.getWeightUnit(), orderDetailData.getTimePrice(), orderDetailData.getWeightUnit()));
            }
            valueHashTemp.put("remark",
                    sb.toString().isEmpty() ? "" : String.format("备注:%s", sb.toString()));
            valueList.add(new BrilezoTranslateData(valueHashTemp, null));

            // Package sub-items follow as indented lines that carry only quantities; their price
            // fields are empty, and each one repeats the package's own remark.
            if (orderDetailData.getIsPackage() == CateTableData.TRUE) {
                for (OrderDetailData orderDetailData_ : orderDetailData.getOrderDetailDatas()) {
                    valueHashTemp = new HashMap<>();
                    valueHashTemp.put("dishName", new StringBuilder("    ").append(orderDetailData_.getTotalOrderTrueName()).toString());
                    valueHashTemp.put("dishCount", String.valueOf(orderDetailData_.getCount()));
                    valueHashTemp.put("dishUnit", "");
                    valueHashTemp.put("price", "");
                    valueHashTemp
                            .put("productCoupon", "");
                    valueHashTemp.put("count", String.valueOf(orderDetailData_.getCount()));
                    valueHashTemp.put("allPrice", "");
                    valueHashTemp.put("remark", orderDetailData.getRemark().isEmpty() ? "" : String.format("备注:%s", orderDetailData.getRemark()));
                    valueList.add(new BrilezoTranslateData(valueHashTemp, null));
                }
            }
        }
    }


    /**
     * 方法：getPrinterStatus 参数：@param ip 参数：@return 说明：检查打印机状态（0 正常，1 离线，2 缺纸）
     */
    public int getPrinterStatus(String ip) {
        // A string that passes isIp is queried as a network printer. A null reply returns 1.
        if (BrilezoUtilsNetwork.isIp(ip)) {
            byte[] bs = BrilezoNetworkPrinter.getInstance().getPrinterStatus(ip);
            if (bs == null) {
                return 1;
            } else {
                // The third byte of the status reply is compared with a fixed value: a match
                // returns 2, and any other reply returns 0.
                if (bs[2] == (byte) 0xc) {
                    return 2;
                } else {
                    return 0;
                }
            }
        } else {
            // Any other string is checked as a driver printer: connected gives 0, otherwise 1.
            if (BrilezoDriverPrinter.getInstance().isPrinterConnect(ip)) {
                return 0;
            } else {
                return 1;
            }
        }
    }


    /**
     * 方法：printMSClientOffDuty 参数：@param showRecordData 说明：交班打印小票
     */
    public void printMSClientOffDuty(final WorkRecordData showRecordData) {
        BrilezoThreadManager.getInstance().executeCached(THREAD_NAME, new Runnable() {

            @Override
            public void run() {
                // The handover detail must be non-null; every count and amount below reads from
                // it.
                WorkRecordDetailData showWorkRecordDetail = showRecordData.getSubbranchWorkRecordDetailData();
                // The starting total adds the seven fixed pay-method counts. Third-party counts
                // are added in the loop further down.
                int totalCount = showWorkRecordDetail.getCashCount() + showWorkRecordDetail.getUnionCount()
                        + showWorkRecordDetail.getWxCount() + showWorkRecordDetail.getAliCount()
                        + showWorkRecordDetail.getWalletCount() + showWorkRecordDetail.getFreeCount()
                        + showWorkRecordDetail.getCreditCount();
                // The starting total adds the seven fixed pay-method amounts. Third-party amounts
                // are added in the loop, and the result is printed as totalReceipts.
                BigDecimal totalAmount = showWorkRecordDetail.getCashAmount().add(showWorkRecordDetail.getUnionAmount())
                        .add(showWorkRecordDetail.getWxPayAmount()).add(showWorkRecordDetail.getAlipayAmount()).add(
                                showWorkRecordDetail.getMemberAmount()).add(showWorkRecordDetail.getFreeAmount())
                        .add(showWorkRecordDetail.getCreditAmount());

                // Order total minus zero-rounding, coupon and free amounts: 500.00 − 0.50 − 20.00
                // − 30.00 gives 449.50.
                BigDecimal allAmount = showWorkRecordDetail.getOrderAmount().subtract(showWorkRecordDetail.getZeroAmount())
                        .subtract(showWorkRecordDetail.getCouponAmount()).subtract(showWorkRecordDetail.getFreeAmount());

                BigDecimal avePrice = null;
                if (showRecordData.getOrderCount() > 0) {
                    // The int overload of divide takes a rounding-mode constant, where 4 is
                    // ROUND_HALF_UP, and keeps the dividend's scale. So 449.50 over 10 orders
                    // gives 44.95. With no orders, the average is the total itself, which also
                    // avoids dividing by zero.
                    avePrice = allAmount.divide(
                            BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(showRecordData.getOrderCount())), 4);
                } else {
                    avePrice = allAmount;
                }

                HashMap<String, String> valueHash = new HashMap<>();
                HashMap<String, ArrayList<BrilezoTranslateData>> valueListHash = new HashMap<>();

                valueHash.put("waiterName", showRecordData.getHandoverUsername());//下班服务员名字
                valueHash.put("orderTotalCount", String.valueOf(showRecordData.getOrderCount()));// 订单总数
                valueHash.put("orderTotalAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(allAmount));// 订单总额
                valueHash.put("orderAveragePrice",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(avePrice));// 平均价格
                valueHash.put("productCount", String.valueOf(showRecordData.getProductCount()));// 商品总数
                valueHash.put("startTime", String.valueOf(showRecordData.getStartTime().getTime()));// 开始时间
                valueHash.put("endTime", String.valueOf(showRecordData.getEndTime().getTime()));// 交班时间
                valueHash.put("cashOrderCount", String.valueOf(showWorkRecordDetail.getCashCount()));// 现金订单数
                valueHash.put("cashReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getCashAmount()));// 现金实收
                valueHash.put("unionOrderCount", String.valueOf(showWorkRecordDetail.getUnionCount()));// 银联订单数
                valueHash.put("unionReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getUnionAmount()));// 银联实收
                valueHash.put("wxOrderCount", String.valueOf(showWorkRecordDetail.getWxCount()));// 微信订单数
                valueHash.put("wxReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getWxPayAmount()));// 微信实收
                valueHash.put("alipayOrderCount", String.valueOf(showWorkRecordDetail.getAliCount()));// 支付宝订单数
                valueHash.put("alipayReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getAlipayAmount()));// 支付宝实收
                valueHash.put("memberWalletOrderCount", String.valueOf(showWorkRecordDetail.getWalletCount()));// 会员卡订单数
                valueHash.put("memberWalletReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getMemberAmount()));// 会员卡实收


                valueHash.put("freeOrderCount", String.valueOf(showWorkRecordDetail.getFreeCount()));// 免单订单数
                valueHash.put("freeReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getFreeAmount()));// 免单金额


                valueHash.put("creditOrderCount", String.valueOf(showWorkRecordDetail.getCreditCount()));// 授信订单数
                valueHash.put("creditReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getCreditAmount()));// 授信


                //========里面存的是第三方支付的数据
                //第三方支付统计
                ArrayList<BrilezoTranslateData> otherPayTranslateDataList = new ArrayList<>();
                if (showWorkRecordDetail.getPayTypeAmounts() != null) {
                    for (PayTypeAmount payTypeAmount : showWorkRecordDetail.getPayTypeAmounts()) {
                        // Each third-party entry raises the grand totals and adds one row to the
                        // thirdpartyStatistics list.
                        totalCount += payTypeAmount.getCount();
                        totalAmount = totalAmount.add(payTypeAmount.getAmount());
                        HashMap<String, String> valueHashOtherPay = new HashMap<>();
                        PayModelData payModel = CateAppManager.getInstance().getRestaurantWorker().
                                findPayModelByType(payTypeAmount.getType());
                        // A pay type with no matching model prints an empty name but still counts
                        // toward the totals.
                        if (payModel != null) {
                            valueHashOtherPay.put("thirdpartyPayName", payModel.getPayName());// 第三方支付名称
                        } else {
                            valueHashOtherPay.put("thirdpartyPayName", "");// 第三方支付名称
                        }

                        valueHashOtherPay.put("relevanceOrderCount",
                                String.valueOf(payTypeAmount.getCount()));// 关联订单数
                        valueHashOtherPay.put("receipts",
                                BrilezoUtilsBigDecimal.bigDecimal2String_2(payTypeAmount.getAmount()));// 金额
                        otherPayTranslateDataList.add(new BrilezoTranslateData(valueHashOtherPay, null));
                    }
                }

                valueListHash.put("thirdpartyStatistics", otherPayTranslateDataList);//第三方支付统计列表
                valueHash.put("totalOrderCount", String.valueOf(totalCount));// 统计订单数
                valueHash.put("totalReceipts",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount));// 统计实收

                valueHash.put("cashRecharge",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeCashAmount()));// 现金
                valueHash.put("unionRecharge",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeUnionAmount()));// 银联
                valueHash.put("wxRecharge",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeWxpayAmount()));// 微信
                valueHash.put("alipayRecharge",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeOtherAmount()));// 支付宝

                valueHash.put("rechargeTimes", String.valueOf(showRecordData.getRechargeCount()));// 充值次数
                valueHash.put("rechargeAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getRechargeIncome()));// 充值金额
                valueHash.put("couponAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getOnlyCouponAmount()));// 扣劵金额
                valueHash.put("discountAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getOnlyDiscountAmount()));// 折扣金额
                valueHash.put("giftAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getGiftAmount()));// 赠送金额
                valueHash.put("freeAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getFreeAmount()));// 免单金额

                // Zero-rounding is shown negated, so 0.50 prints "-0.50".
                valueHash.put("zeroAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO
                                .subtract(showWorkRecordDetail.getZeroAmount())));// 抹零金额
                valueHash.put("serviceAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getServerAmount()));// 服务费
                valueHash.put("couponCardAmount",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showWorkRecordDetail.getRealCouponAmount()));// 代金卷
                // The amount due is put exactly as the record returns it, without the two-decimal
                // formatting used for the other amounts.
                valueHash.put("needHandInRMB", showRecordData.getShouldHandCashAmount());// 应上交
                valueHash.put("realHandInRMB",
                        BrilezoUtilsBigDecimal.bigDecimal2String_2(showRecordData.getHandInAmount()));// 实上交

                BrilezoTranslateData translateData = new BrilezoTranslateData(valueHash, valueListHash);
                valueHash.put("ip", "");
                // Uses the shift_records template with onlyOnce false; the empty ip makes print
                // use the first device.
                print(translateData, CatePrinterManager.TYPE_NAME_MS_SHIFT_RECORD, false);
            }
        });
    }


}
