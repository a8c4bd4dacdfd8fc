/*
 * Collects the restaurant client's business operations in one worker. It opens and watches the
 * socket link to the restaurant server, builds cart lines and orders from products, filters cached
 * orders, applies member price rules and payment discounts, sends credit repayments, drives the
 * customer-facing second screen, runs the local print queue, listens to serial scales, sends table
 * operations and speaks queue numbers. Cached orders, trades, products, rules, login and shift
 * data live in the CateSerializableManager singleton held in cateSM. Requests to the server go
 * through send as numbered actions, and the replies arrive through the socket reader rather than
 * here. UI work is moved onto the JavaFX thread with Platform.runLater or runAndWait.
 */
package info.brilezo.extention.core;

import com.alibaba.fastjson.JSON;
import com.weifrom.display.BrilezoScaleAclas;
import com.weifrom.display.BrilezoScaleCallBack;
import com.weifrom.display.BrilezoScaleShunzhan;
import com.weifrom.display.BrilezoScaleShunzhanJW;
import com.weifrom.print.BrilezoPrintManager;
import com.weifrom.print.BrilezoPrintSource;
import com.weifrom.print.data.BrilezoPrintData;

import info.brilezo.extention.application.MainApplication;
import info.brilezo.extention.controller.ActivationController;
import info.brilezo.extention.controller.dialog.InputWeighInfoController;
import info.brilezo.extention.controller.dialog.InputWeighPreController;
import info.brilezo.extention.controller.dialog.ScanCodePayController;
import info.brilezo.extention.controller.dual_panel.DualMainPaneController;
import info.brilezo.extention.core.manager.CateAppManager;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.core.socket.ClientMessageReader4Windows;
import info.brilezo.extention.core.socket.ClientMessageWriter4Windows;
import info.brilezo.extention.database.table.PrinterCacheTable;
import info.brilezo.extention.model.ApplicationConfig;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.extention.model.data.ActionAddCreditRecord;
import info.brilezo.extention.model.data.ActionFastOperateOrder;
import info.brilezo.extention.model.data.ActionMemberPay;
import info.brilezo.extention.model.data.ActionOperateOrder;
import info.brilezo.extention.model.data.ActionTableOperation;
import info.brilezo.extention.model.data.ActionWxPay;
import info.brilezo.extention.model.data.VoidCheckoutData;
import info.brilezo.extention.model.table.CreditRecordData;
import info.brilezo.extention.model.table.MarketDiscountData;
import info.brilezo.extention.model.table.MemberInfoData;
import info.brilezo.extention.model.table.OrderDetailData;
import info.brilezo.extention.model.table.OrderDetailPropertyData;
import info.brilezo.extention.model.table.OrderInfoData;
import info.brilezo.extention.model.table.OrderTradeData;
import info.brilezo.extention.model.table.OrderTradeDetailData;
import info.brilezo.extention.model.table.PackageDetailData;
import info.brilezo.extention.model.table.PackageGroupData;
import info.brilezo.extention.model.table.PayModelData;
import info.brilezo.extention.model.table.PrinterCacheData;
import info.brilezo.extention.model.table.ProductData;
import info.brilezo.extention.model.table.ProductOfferTimeData;
import info.brilezo.extention.model.table.ProductPriceData;
import info.brilezo.extention.model.table.ProductPropertyData;
import info.brilezo.extention.model.table.StaffAccountData;
import info.brilezo.extention.model.table.SubbranchTableData;
import info.brilezo.extention.model.table.UseTimeData;
import info.brilezo.extention.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.http.BrilezoHttpMain;
import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.http.listener.BrilezoWebReadListener;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.database.BrilezoTableData;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientListener;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ToggleButton;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * @describe：餐厅业务处理：服务器连接、点单数据生成、本地订单查询、营销价格规则、挂账还款、副屏、本地打印、电子秤、桌台操作、叫号
 * <p>
 * Created by CateAppManager.initialize() before the database and printer managers exist, so those
 * are always fetched through CateAppManager when they are needed.
 */
public class RestaurantWorker {

    /**
     * Key under which the state manager keeps the second-screen stage. onDualPanel looks the stage
     * up by this key before touching the controller, so a closed or missing stage turns every
     * dual-panel call into a no-op.
     */
    private static final String DUAL_PANEL_STATE = "dual_panel_state";
    /**
     * Relative directory shared by product thumbnails and second-screen pictures. Files are stored
     * by their bare name, and a file that already exists here makes both download methods skip the
     * request.
     */
    private static final String IMAGE_CACHE = "data/cache/image";

    /**
     * Shared session cache holding login, shift, orders, trades and rules. It is fetched once,
     * because it is a singleton that exists before this worker.
     */
    private final CateSerializableManager cateSM = CateSerializableManager.getInstance();

    // 电子秤
    private BrilezoScaleShunzhan electronicScale;
    /**
     * One handle per scale kind. Each start method closes and drops the old handle before opening
     * a new one, so reconfiguring a port never leaves two listeners on the same field.
     */
    private BrilezoScaleAclas electronicScaleP;
    private BrilezoScaleShunzhanJW platformScale;

    // 每次 connectServer 加一，旧客户端的回调据此忽略
    private volatile int connectGeneration = 0;

    private CateAppManager cApp() {
        return CateAppManager.getInstance();
    }

    /******************************** A. 连接服务器 ********************************/

    /**
     * Opens the "cate" client to the restaurant server. The library reconnects by itself after a
     * drop (every ApplicationConfig.CONNECT_DELAY ms); the listener keeps the flags the reader
     * reads: after a drop while logged in the reconnect flag makes handler 1006 send the stored
     * login again and handler 2021 only refresh the current screen.
     */
    public void connectServer(final String ip, final int port) {
        // The generation is taken before the client is created so the listener below captures its
        // own number. Example: two quick calls leave the first listener holding 1 while
        // connectGeneration is 2, so a late first-connect failure of the old client neither closes
        // the new client nor sends the user back to activation.
        final int generation = ++connectGeneration;
        cApp().showMessageDialog("正在连接服务器...");
        // All session flags are reset so that the coming connection is treated as a first
        // connection, not as a reconnect or a login-only sync, and the retry counter starts from
        // zero.
        cApp().setServerConnect(false);
        cateSM.setReconnect(false);
        cateSM.setOnlyLogin(false);
        cateSM.setTryCount(0);
        // createClient closes the client it replaces
        BrilezoSocketMain.getInstance().createClient(ApplicationConfig.SOCKET_TAG, ip, port,
                new ClientMessageReader4Windows(), new ClientMessageWriter4Windows(), new BrilezoClientListener() {

                    // This is false until this client has connected at least once. It separates
                    // "the address never answered" from "a working link dropped". The listener is
                    // new on every connectServer call, so the flag starts fresh each time.
                    private boolean everConnected = false;

                    @Override
                    public void onConnect(BrilezoClientWorker worker) {
                        everConnected = true;
                        // The worker is published before the connected flag is set and before the
                        // first request, so ClientMessageWriter4Windows can write as soon as the
                        // reader answers action 1001. onDisconnect clears it again.
                        ClientMessageWriter4Windows.worker = worker;
                        cApp().setServerConnect(true);
                        // The retry counter is cleared so the next drop is reported as attempt 1
                        // again.
                        cateSM.setTryCount(0);
                        // 同步的第一步：门店信息，后续由读取器依次请求
                        worker.writeJsonData(new BrilezoSocketData<Object>().setAction(1001));
                    }

                    @Override
                    public void onDisconnect(BrilezoClientWorker worker) {
                        // The old flag is read before it is cleared. Only the first disconnect of
                        // a live session sees true; the disconnects of each failed retry see
                        // false, so the start time and reconnect flag are set once per drop.
                        boolean wasConnected = cApp().isServerConnect();
                        cApp().setServerConnect(false);
                        ClientMessageWriter4Windows.worker = null;
                        // If no connection was ever made, the address is treated as wrong and the
                        // library's automatic retries are stopped instead of counted.
                        if (!everConnected) {
                            // 首次连接失败：停止重连，回到激活界面重新输入服务器地址
                            if (generation == connectGeneration) {
                                // Closing the client stops the library's timed reconnects for this
                                // tag; without it the failed address would be retried forever
                                // behind the activation screen.
                                BrilezoSocketMain.getInstance().getClient(ApplicationConfig.SOCKET_TAG).closeClient();
                                cApp().closeMessageDialog();
                                cApp().showToastDialogInRunnable(String.format("无法连接服务器%s，请检查服务器地址和网络", ip), 2);
                                // Replacing the root pane is scene work, so it is queued onto the
                                // JavaFX thread rather than run on the socket callback thread.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        cApp().initRootPaneByFxmlName(ActivationController.PANE_NAME);
                                    }
                                });
                            }
                            // This returns for a stale generation too, so an old client's failure
                            // never shows the reconnect dialog over the new connection.
                            return;
                        }
                        if (wasConnected) {
                            // The moment of the drop is recorded once, when a live session is
                            // lost.
                            cateSM.setStartTime(System.currentTimeMillis());
                            // 已登录时断线，重连后重新发送登录信息并刷新当前界面
                            if (cateSM.getActionMessageLogin() != null && cateSM.getActionMessageLogin().isLogined()) {
                                cateSM.setReconnect(true);
                            }
                        }
                        // The counter is raised on every failed attempt and shown in the dialog.
                        // The first drop reads 1, each further failed retry reads one more, and
                        // onConnect resets it.
                        cateSM.plusTryCount();
                        cApp().showMessageDialog(String.format("与服务器的连接已断开，正在第%d次重新连接...", cateSM.getTryCount()));
                    }
                }, new BrilezoSocketConfig().setReconnectMillis(ApplicationConfig.CONNECT_DELAY));
    }

    /**
     * 网络激活：门店编号和当天的校验码交给激活服务，得到门店主收银的局域网地址后连接。
     * Any answer that is not an IP address is a refusal.
     */
    public void activateDeviceWithInternet(String subbranchNumber, String key) {
        // The device is activated over the internet. The branch number and key are posted, and a
        // reply is accepted only if it parses as an IP address.
        cApp().showMessageDialog("正在激活...");
        HashMap<String, String> postData = new HashMap<>();
        postData.put(ApplicationConfig.SP_APP_ID, subbranchNumber);
        postData.put("key", key);
        BrilezoHttpMain.getInstance().getWebContentByPost(ApplicationConfig.URL_GET_SERVER_IP, new BrilezoWebReadListener() {
            @Override
            public void readResult(String result) {
                cApp().closeMessageDialog();
                // A null reply becomes an empty string, which isIp rejects, so a failed request
                // falls into the refusal branch.
                String ip = result == null ? "" : result.trim();
                if (BrilezoUtilsNetwork.isIp(ip)) {
                    // The address is written to user config under serverIp before connecting, so
                    // it is stored even if the connection then fails.
                    CateXmlConfig.getUserConfig().setValue("serverIp", ip).saveConfig();
                    connectServer(ip, ApplicationConfig.SERVER_SOCKET_PORT);
                } else {
                    cApp().showToastDialogInRunnable("激活失败，请检查门店编号是否正确", 2);
                }
            }

            // Progress and error notices of the request are ignored; only the final result in
            // readResult matters.
            @Override
            public void readListen(String message, String detail) {
            }
        }, null, postData);
    }

    /******************************** B. 点单数据 ********************************/

    /**
     * 通过商品生成购物车中未提交的订单详情（套餐带默认子菜）
     */
    public OrderDetailData createOrderDetailDataByProduct(ProductData product, String moduleKey, int count) {
        // The detail is built in this order: copy the product fields, clone the default
        // properties, clone the default package children, then compute texts and prices and take
        // the default price snapshot last.
        OrderDetailData detail = new OrderDetailData();
        copyProduct(detail, product, moduleKey, count);
        // 默认属性
        if (product.getDefaultOrderDetailPropertyDatas() != null) {
            // Properties are cloned so that editing the cart line's properties leaves the
            // product's default list untouched.
            detail.getPropertyDataList().addAll(cloneProperties(product.getDefaultOrderDetailPropertyDatas()));
        }
        // 套餐默认子菜
        if (product.getIsPackage() == CateTableData.TRUE && product.getDefaultPackageOrderDetailsMap() != null) {
            // Every default child of every package group is added, in the map's iteration order,
            // as a sub-line of this detail.
            for (ArrayList<OrderDetailData> children : product.getDefaultPackageOrderDetailsMap().values()) {
                for (OrderDetailData child : children) {
                    try {
                        OrderDetailData copy = child.clone();
                        // The list fields are replaced explicitly after clone(), so the copy gets
                        // cloned properties, a new method list and empty sub-lists instead of
                        // sharing lists with the product's template child.
                        copy.setPropertyDataList(cloneProperties(child.getPropertyDataList()));
                        copy.setMethodDataList(new ArrayList<>(child.getMethodDataList()));
                        copy.setOrderDetailDatas(new ArrayList<OrderDetailData>());
                        copy.setDetailDatas(new ArrayList<OrderDetailData>());
                        copy.setModuleKey(moduleKey);
                        // A non-zero packageId marks the copy as a package sub-line.
                        // combineOrderDetailList4Order, checkPackageGroups, applyPriceRule and
                        // discountBase all use this to skip sub-lines.
                        copy.setPackageId(product.getId());
                        copy.setUserId(cateSM.getUserId());
                        copy.setTrueAmount();
                        detail.getOrderDetailDatas().add(copy);
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Prices must be final before saveDefaultPrice, because readDefaultPrice later compares
        // rule prices with the snapshot taken here.
        refreshDetail(detail);
        detail.saveDefaultPrice();
        return detail;
    }

    /**
     * 时价商品：收银员输入的本价
     */
    public OrderDetailData createOrderDetailDataByProduct(ProductData product, String moduleKey, int count, BigDecimal basePrice) {
        // Time-priced product: the cashier's base price replaces the catalogue price.
        OrderDetailData detail = createOrderDetailDataByProduct(product, moduleKey, count);
        detail.setBasePrice(basePrice);
        // The line is recomputed and the snapshot retaken after the price is replaced; otherwise
        // the default price would still hold the catalogue price and a restore would bring that
        // back.
        refreshDetail(detail);
        detail.saveDefaultPrice();
        return detail;
    }

    /**
     * 临时菜（称重的临时菜带重量和单价）
     */
    public OrderDetailData createOrderDetailDataByTemp(String name, BigDecimal basePrice, long productMakeId, boolean isDiscount,
                                                       String remark, BigDecimal weight, String weightUnit, BigDecimal timePrice) {
        // A weight above zero turns the temporary line into a weighed one. The weight is rounded
        // half-up to 3 decimals (0.12345 becomes 0.123); a null or zero weight leaves an ordinary
        // temporary line.
        OrderDetailData detail = createOrderDetailDataByTempProduct(name, basePrice, productMakeId, isDiscount, remark);
        if (weight != null && weight.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0) {
            detail.setWeight(weight.setScale(3, RoundingMode.HALF_UP));
            detail.setWeightUnit(weightUnit);
            detail.setTimePrice(timePrice);
        }
        return detail;
    }

    public OrderDetailData createOrderDetailDataByTempProduct(String name, BigDecimal price, long productMakeId, boolean isDiscount, String remark) {
        // Temporary line: no product id is set here, unlike copyProduct. The module key comes from
        // newDetail as eatIn and the count is 1.
        OrderDetailData detail = newDetail(ApplicationConfig.PRODUCT_TYPE_TMP, 1);
        detail.setProductName(name);
        detail.setBasePrice(price);
        detail.setProductMakeId(productMakeId);
        detail.setUnit(ApplicationConfig.PRODUCT_DEFAULT_UNIT);
        // One flag from the caller sets both the order-discount and the item-discount permission.
        detail.setIsOrderDiscount(isDiscount ? CateTableData.TRUE : CateTableData.FALSE);
        detail.setIsSelfDiscount(isDiscount ? CateTableData.TRUE : CateTableData.FALSE);
        detail.setRemark(remark == null ? "" : remark);
        refreshDetail(detail);
        detail.saveDefaultPrice();
        return detail;
    }

    /**
     * 预称重（串）商品：按份计价，与普通商品相同
     */
    public OrderDetailData createOrderDetailDataByWeighPre(ProductData product, String moduleKey, int count) {
        return createOrderDetailDataByProduct(product, moduleKey, count);
    }

    /**
     * 称重商品的多口味组合：做法加价合计作为一行
     */
    public OrderDetailData createOrderDetailDataByMoreMethodProduct(BigDecimal basePrice, String name, long categoryId, long productMakeId, String remark) {
        // A multi-flavour line for weighed goods: the caller's base price is used as the line
        // price, and the category is stored so category-limited rules can match it.
        OrderDetailData detail = newDetail(ApplicationConfig.PRODUCT_TYPE_MORE_METHOD, 1);
        detail.setProductName(name);
        detail.setBasePrice(basePrice);
        detail.setCategoryId(categoryId);
        detail.setProductMakeId(productMakeId);
        detail.setUnit(ApplicationConfig.PRODUCT_DEFAULT_UNIT);
        detail.setRemark(remark == null ? "" : remark);
        refreshDetail(detail);
        detail.saveDefaultPrice();
        return detail;
    }

    /**
     * 称重商品（手输重量）：basePrice 为单价乘重量，timePrice 为折后单价
     */
    public OrderDetailData createTimeOrderDetailDataByProduct(ProductData product, String moduleKey, BigDecimal weight, String unit,
                                                              BigDecimal basePrice, BigDecimal timePrice) {
        // Weighed line with a typed weight: built at count 1, then setWeigh replaces the price
        // with the caller's weighed total and discounted unit price.
        OrderDetailData detail = createOrderDetailDataByProduct(product, moduleKey, 1);
        setWeigh(detail, weight, unit, basePrice, timePrice, 0);
        return detail;
    }

    /**
     * 称重商品（大约重量）：确认实际重量之前不能结账
     */
    public OrderDetailData createTimeOrderDetailDataByPickProduct(ProductData product, String moduleKey, BigDecimal weight, String unit) {
        // Approximate weight: marked as a pick product (isPick 1), which existPickProduct reports
        // and mergeKey4Order keeps unmerged.
        OrderDetailData detail = createOrderDetailDataByProduct(product, moduleKey, 1);
        // Provisional price is the product price times the estimated weight, passed through
        // bigDecimalFloor_2, for example 38.80 × 0.750 = 29.10. The time price is zero.
        setWeigh(detail, weight, unit, BrilezoUtilsBigDecimal.bigDecimalFloor_2(product.getBasePrice().multiply(weight)),
                BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO, 1);
        return detail;
    }

    /**
     * 称重商品（电子秤自动称重）
     */
    public OrderDetailData createAutoWeighProduct(ProductData product, String moduleKey, BigDecimal weight, String unit,
                                                  BigDecimal basePrice, BigDecimal unitPrice, int count) {
        // Scale reading: unlike the other weighed builders this keeps the caller's count and takes
        // the scale's unit price as the time price.
        OrderDetailData detail = createOrderDetailDataByProduct(product, moduleKey, count);
        setWeigh(detail, weight, unit, basePrice, unitPrice, 0);
        return detail;
    }

    /**
     * This is shared by the three weighed builders. weight must not be null, since setScale is
     * called on it. The line is recomputed and the snapshot retaken after the price is replaced,
     * so a later restore returns the weighed price.
     */
    private void setWeigh(OrderDetailData detail, BigDecimal weight, String unit, BigDecimal basePrice, BigDecimal timePrice, int isPick) {
        detail.setIsPickProduct(isPick);
        detail.setWeight(weight.setScale(3, RoundingMode.HALF_UP));
        detail.setWeightUnit(unit);
        detail.setBasePrice(basePrice);
        detail.setTimePrice(timePrice);
        refreshDetail(detail);
        detail.saveDefaultPrice();
    }

    /**
     * Base for lines without a catalogue product. The module is fixed to eatIn and the price type
     * to general, and the time stamp seeds the reminder clock.
     */
    private OrderDetailData newDetail(int productType, int count) {
        OrderDetailData detail = new OrderDetailData();
        detail.setProductType(productType);
        detail.setModuleKey("eatIn");
        detail.setPriceTypeKey(ApplicationConfig.PRICE_TYPE_KEY_GENERAL);
        detail.setCount(count);
        detail.setUserId(cateSM.getUserId());
        detail.setRemindLastTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        return detail;
    }

    /**
     * Only scalar product fields are copied. Properties, package children and computed prices are
     * filled in by the caller and refreshDetail.
     */
    private void copyProduct(OrderDetailData detail, ProductData product, String moduleKey, int count) {
        detail.setProductType(product.getType());
        detail.setCount(count);
        detail.setUserId(cateSM.getUserId());
        detail.setRemindLastTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        detail.setModuleKey(moduleKey);
        detail.setPriceTypeKey(ApplicationConfig.PRICE_TYPE_KEY_GENERAL);
        detail.setProductId(product.getId());
        detail.setCategoryId(product.getCategoryId());
        detail.setProductMakeId(product.getProductMakeId());
        detail.setProductName(product.getName());
        detail.setProductCode(product.getCode());
        detail.setUnit(product.getUnit());
        detail.setWeightUnit(product.getWeightUnit());
        detail.setMakeType(product.getMakeType());
        detail.setIsPackage(product.getIsPackage());
        detail.setPoint(product.getPoint());
        detail.setCost(product.getCost());
        detail.setBasePrice(product.getBasePrice());
        detail.setBaseDiscount(product.getBaseDiscount());
        detail.setBaseCoupon(product.getBaseCoupon());
        detail.setRecommendType(product.getRecommendType());
        detail.setStar(product.getStar());
        detail.setIsSelfGift(product.getIsSelfGift());
        detail.setIsOrderDiscount(product.getIsOrderDiscount());
        detail.setIsSelfDiscount(product.getIsSelfDiscount());
        detail.setIsSuperposedDiscount(product.getIsSuperposedDiscount());
    }

    /**
     * Each element is cloned where possible. If clone() refuses, the original element goes into
     * the list and is shared. The list argument must not be null.
     */
    private ArrayList<OrderDetailPropertyData> cloneProperties(List<OrderDetailPropertyData> properties) {
        ArrayList<OrderDetailPropertyData> copies = new ArrayList<>();
        for (OrderDetailPropertyData property : properties) {
            try {
                copies.add(property.clone());
            } catch (CloneNotSupportedException e) {
                copies.add(property);
            }
        }
        return copies;
    }

    /** 重新计算属性、做法文本和加价以及总价 */
    private void refreshDetail(OrderDetailData detail) {
        // setTrueAmount runs last so it sees the property and method prices set just before it.
        detail.setPropertyText(detail.createPropertyText());
        detail.setMethodText(detail.createMethodText());
        detail.setPropertyPrice(detail.calculatePropertyPrice());
        detail.setMethodPrice(detail.calculateMethodPrice());
        detail.setTrueAmount();
    }

    /**
     * 外卖、自取的新订单
     */
    public OrderInfoData createOrderInfoData(String moduleKey) {
        // The id is the current millisecond count modulo 10^10, zero-padded to ten digits. For
        // example 12345678901234 ms gives "5678901234".
        OrderInfoData order = new OrderInfoData();
        order.setId(String.format("%010d", System.currentTimeMillis() % 10000000000L));
        order.setModuleKey(moduleKey);
        // The staff account is optional here; without it the order carries no user.
        if (cateSM.getStaffAccount() != null) {
            order.setUserId(cateSM.getStaffAccount().getId());
            order.setUsername(cateSM.getStaffAccount().getRealName());
        }
        // A shift id is stamped only when multiple shifts are in use; findOrderInfoDataByOnduty
        // filters by it under the same condition.
        if (cateSM.isMultiShif()) {
            order.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        order.setOrderFrom(ApplicationConfig.ORDER_FROM_ANDROID_SERVER);
        order.setDeviceType(ApplicationConfig.DEVICE_TYPE_COMPUTER);
        order.setOrderStatus(1);
        order.setPayStatus(ApplicationConfig.PAY_STATUS_NOT_PAY);
        order.setDeliverStatus(ApplicationConfig.DELIVER_STATUS_WAITING_LIST);
        if (cateSM.getSubbranchSettingData() != null) {
            order.setOrderDiscountBase(cateSM.getSubbranchSettingData().getOrderDiscountBase());
            order.setProductDiscountBase(cateSM.getSubbranchSettingData().getProductDiscountBase());
        }
        // Take-out orders preset the freight and packaging fee from user config, read as strings
        // that default to "0".
        if ("takeOut".equals(moduleKey)) {
            order.setFreight(BrilezoUtilsBigDecimal.getBigDecimal(CateXmlConfig.getUserConfig().getString(ApplicationConfig.KEY_FREIGHT, "0")));
            order.setPackageAmount(BrilezoUtilsBigDecimal.getBigDecimal(CateXmlConfig.getUserConfig().getString(ApplicationConfig.KEY_PACKAGE, "0")));
        }
        order.setCreateTime();
        order.setUpdateTime();
        return order;
    }

    /**
     * 提交前整理购物车：套餐子菜随套餐提交，相同的菜合并数量。返回新的列表和副本，购物车不受影响。
     */
    public ArrayList<OrderDetailData> combineOrderDetailList4Order(ArrayList<OrderDetailData> cartRows) {
        // The copies are built in cart order. The LinkedHashMap remembers the first row for each
        // merge key, and later rows with the same key only add their count to it.
        ArrayList<OrderDetailData> result = new ArrayList<>();
        LinkedHashMap<String, OrderDetailData> merged = new LinkedHashMap<>();
        for (OrderDetailData row : cartRows) {
            // Package sub-lines are skipped because they travel inside their parent's
            // orderDetailDatas; null rows are dropped.
            if (row == null || row.getPackageId() != 0) {
                continue;
            }
            OrderDetailData copy;
            try {
                copy = row.clone();
            } catch (CloneNotSupportedException e) {
                // If cloning fails, the cart row itself is refreshed and put into the result.
                copy = row;
            }
            refreshDetail(copy);
            String key = mergeKey4Order(copy);
            // A row that must stay unique (see mergeKey4Order) is appended as its own line.
            if (key == null) {
                result.add(copy);
                continue;
            }
            OrderDetailData same = merged.get(key);
            if (same == null) {
                merged.put(key, copy);
                result.add(copy);
            } else {
                // Example: two rows of product 7 with counts 1 and 2 and the same key become one
                // row with count 3, and the amount is recomputed from the new count.
                same.plusCount(copy.getCount());
                same.setTrueAmount();
            }
        }
        return result;
    }

    /** 可合并的行的标识，不可合并时返回 null */
    private String mergeKey4Order(OrderDetailData d) {
        // These rows are never merged: no product id, package parents, approximate-weight lines,
        // time-priced or weighed lines, lines with extra sub-details, and coupon type 2 lines.
        if (d.getProductId() == 0 || d.getIsPackage() == CateTableData.TRUE || d.getIsPickProduct() == 1
                || d.getTimePrice().signum() != 0 || d.getWeight().signum() != 0 || d.getDetailDatas().size() > 0
                || d.getCouponType() == 2) {
            return null;
        }
        // The key joins every field that changes price or kitchen handling. Prices go through
        // stripTrailingZeros so 12.50 and 12.5 give the same key text.
        return String.format("%d|%s|%s|%s|%s|%d|%b|%s|%s|%s|%s", d.getProductId(), d.getPriceTypeKey(), d.getPropertyText(), d.getMethodText(),
                d.getRemark(), d.getStatus(), d.isPrintSplitOrder(), d.getBasePrice().stripTrailingZeros().toPlainString(),
                d.getBaseDiscount().stripTrailingZeros().toPlainString(), d.getBaseCoupon().stripTrailingZeros().toPlainString(),
                d.getModuleKey());
    }

    /**
     * 结账单显示：同一道菜（名称、属性、做法、单价、赠送相同）合并为一行，返回副本
     */
    public ArrayList<OrderDetailData> combineOrderDetailListForShow(ArrayList<OrderDetailData> details) {
        // Unlike the order merge, this merge also takes package sub-lines. packageId is part of
        // the key, so a dish inside a package stays apart from the same dish sold alone.
        ArrayList<OrderDetailData> result = new ArrayList<>();
        if (details == null) {
            return result;
        }
        LinkedHashMap<String, OrderDetailData> merged = new LinkedHashMap<>();
        for (OrderDetailData detail : details) {
            if (detail == null) {
                continue;
            }
            OrderDetailData copy;
            try {
                copy = detail.clone();
            } catch (CloneNotSupportedException e) {
                // A row that cannot be cloned is left out of the display rather than shown as the
                // original.
                continue;
            }
            // Missing unit and total prices are filled in first, so rows are grouped by the price
            // the customer actually pays.
            if (copy.getTruePrice().signum() == 0) {
                copy.setTruePrice(copy.getAmountWithPrivilege());
            }
            if (copy.getTrueAmount().signum() == 0) {
                copy.setTrueAmount();
            }
            String key = String.format("%d|%d|%s|%s|%s|%s|%d", copy.getProductId(), copy.getPackageId(), copy.getProductName(),
                    copy.getPropertyText(), copy.getMethodText(), copy.getTruePrice().stripTrailingZeros().toPlainString(), copy.getCouponType());
            OrderDetailData same = merged.get(key);
            // A time-priced row is always shown on its own line, and it also becomes the map entry
            // for its key.
            if (same == null || copy.getTimePrice().signum() != 0) {
                merged.put(key, copy);
                result.add(copy);
            } else {
                // Merging adds counts, cancelled counts and total amounts; the unit price of the
                // first row is kept. Example: 2 × 15 plus 1 × 15 gives count 3 and amount 45.
                same.setCount(same.getCount() + copy.getCount());
                same.setCancelCount(same.getCancelCount() + copy.getCancelCount());
                same.setTrueAmount(same.getTrueAmount().add(copy.getTrueAmount()));
            }
        }
        return result;
    }

    /**
     * 订单中是否还有未确认重量（大约重量）的称重商品
     */
    public boolean existPickProduct(ArrayList<OrderInfoData> orders) {
        // Any order in the list counts. Lines with count 0 or less are ignored, so only live
        // approximate-weight lines block checkout.
        if (orders == null) {
            return false;
        }
        for (OrderInfoData order : orders) {
            if (order == null || order.getOrderDetailDatas() == null) {
                continue;
            }
            for (OrderDetailData detail : order.getOrderDetailDatas()) {
                if (detail != null && detail.getIsPickProduct() == 1 && detail.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 叫起：选中的菜（套餐连同子菜）暂不制作，随下次提交送到服务器
     */
    public void handUpDish(ArrayList<OrderDetailData> allCartRows, ArrayList<OrderDetailData> chosen) {
        // Each chosen line is resolved to the line that should be held: a package sub-line is
        // replaced by the first cart row whose sub-lines contain it. If no such row is found, the
        // sub-line alone is marked.
        if (chosen == null) {
            return;
        }
        for (OrderDetailData detail : chosen) {
            if (detail == null) {
                continue;
            }
            OrderDetailData parent = detail;
            // 套餐子菜：整份套餐一起叫起
            if (detail.getPackageId() != 0 && allCartRows != null) {
                for (OrderDetailData row : allCartRows) {
                    if (row != null && row.getOrderDetailDatas().contains(detail)) {
                        parent = row;
                        break;
                    }
                }
            }
            // The parent, all its package sub-lines and all its extra details get the same hold
            // status, so a package is never partly sent to the kitchen.
            parent.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
            for (OrderDetailData child : parent.getOrderDetailDatas()) {
                child.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
            }
            for (OrderDetailData extra : parent.getDetailDatas()) {
                extra.setStatus(ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP);
            }
        }
    }

    /**
     * 提交、结账前检查套餐：可选分组的选择数量不符时提示并返回 true
     */
    public boolean isExistExceptionPackageDetailGroup(ObservableList<OrderDetailData> rows) {
        // Same check as isExistPackageExceptionOrderDetail; both delegate to checkPackageGroups.
        return checkPackageGroups(rows);
    }

    /**
     * 套餐界面确认前检查当前套餐
     */
    public boolean isExistPackageExceptionOrderDetail(ObservableList<OrderDetailData> rows) {
        return checkPackageGroups(rows);
    }

    /**
     * Only unsent top-level packages are checked: package flag set, not a sub-line itself and
     * orderId still 0. The group rules come from the product's current definition in the cache.
     */
    private boolean checkPackageGroups(List<OrderDetailData> rows) {
        if (rows == null) {
            return false;
        }
        for (OrderDetailData row : rows) {
            if (row == null || row.getIsPackage() != CateTableData.TRUE || row.getPackageId() != 0 || row.getOrderId() != 0) {
                continue;
            }
            // A package whose product is no longer cached is not checked and does not block.
            ProductData product = cateSM.findProductData(row.getProductId());
            if (product == null || product.getGroupList() == null) {
                continue;
            }
            for (PackageGroupData group : product.getGroupList()) {
                // Fixed groups have no choice to make, so only selectable groups are counted.
                if (group.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED || group.getDetailList() == null) {
                    continue;
                }
                int selected = 0;
                // A sub-line counts for this group when its chooseId equals the id of one of the
                // group's options; it is counted once even if several options match.
                for (OrderDetailData child : row.getOrderDetailDatas()) {
                    for (PackageDetailData packageDetail : group.getDetailList()) {
                        if (packageDetail.getId() == child.getChooseId()) {
                            selected++;
                            break;
                        }
                    }
                }
                // Below min always fails, and a max of 0 means no upper limit. Example: min 1, max
                // 2 and 3 chosen gives a toast and true. The check stops at the first failing
                // group.
                if (selected < group.getMin() || (group.getMax() > 0 && selected > group.getMax())) {
                    showToast(String.format("套餐【%s】中【%s】的选择不符合要求(最多可选 %s项，必选 %s项)", row.getProductName(),
                            group.getTitle(), group.getMax(), group.getMin()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有必选属性未选择（包括套餐子菜）
     */
    public boolean isExistPropertyExceptionOrderDetail(ObservableList<OrderDetailData> rows) {
        // Every row and its package sub-lines are checked; extra detailDatas are not. The first
        // line short of a required property ends the scan with true.
        if (rows == null) {
            return false;
        }
        for (OrderDetailData row : rows) {
            if (row == null) {
                continue;
            }
            if (lacksProperty(row)) {
                return true;
            }
            for (OrderDetailData child : row.getOrderDetailDatas()) {
                if (lacksProperty(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each property with min above zero, the chosen entries with the same propertyId are
     * counted. Example: min 2 with one chosen returns true. An uncached product never counts as
     * missing a property.
     */
    private boolean lacksProperty(OrderDetailData detail) {
        ProductData product = cateSM.findProductData(detail.getProductId());
        if (product == null || product.getProperties() == null) {
            return false;
        }
        for (ProductPropertyData property : product.getProperties()) {
            if (property.getMin() <= 0) {
                continue;
            }
            int chosen = 0;
            for (OrderDetailPropertyData data : detail.getPropertyDataList()) {
                if (data.getPropertyId() == property.getPropertyId()) {
                    chosen++;
                }
            }
            if (chosen < property.getMin()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 订单是否已经结账（可能在其它设备上）：以缓存中最新的订单和收款单为准
     */
    public boolean isOrderHasCheckouted(OrderInfoData order) {
        if (order == null) {
            return false;
        }
        // The cached copy is preferred because sync from the server updates it; the argument is
        // used only when the order is not cached.
        OrderInfoData current = cateSM.getOrderInfoDataHashMap().get(order.getId());
        if (current == null) {
            current = order;
        }
        // The trade decides when it is cached. Without a trade id, or with an uncached trade, the
        // order's own pay status decides.
        if (current.getTradeId() != 0) {
            OrderTradeData trade = cateSM.getOrderTradeDataHashMap().get(current.getTradeId());
            if (trade != null) {
                // 只有完成的收款单算已结账（4 为反结账中）；当班的收款单还可重新结账（OrderInfoData.isNotCheckout）
                return trade.getTradeStatus() == 1 && !(cateSM.isMultiShif() && trade.getWorkRecordId() == cateSM.getWorkRecordDataId());
            }
        }
        return current.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY;
    }

    /**
     * 选中行在“已点 + 未点”列表（副屏显示的列表）中的位置，找不到时为 -1
     */
    public int getTrueSelect(OrderDetailData selected, ArrayList<OrderDetailData> submitted, ArrayList<OrderDetailData> unsubmitted) {
        // Position in the combined list shown on the second screen: submitted lines first, then
        // unsubmitted ones. Lines are matched by identity, so an equal copy is not found. Example:
        // 3 submitted lines and the selection at index 1 of the unsubmitted list gives 4.
        if (selected == null) {
            return -1;
        }
        int index = indexOfSame(submitted, selected);
        if (index >= 0) {
            return index;
        }
        index = indexOfSame(unsubmitted, selected);
        if (index >= 0) {
            return (submitted == null ? 0 : submitted.size()) + index;
        }
        return -1;
    }

    private int indexOfSame(List<OrderDetailData> list, OrderDetailData data) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == data) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 商品当前是否在供应时间内；没有设置供应时间时总是可售
     */
    public boolean productOfferTime(ProductData product) {
        if (product == null || product.getOfferTime() == null || product.getOfferTime().isEmpty()) {
            return true;
        }
        // Calendar numbers Sunday as 1, so subtracting 1 gives 0 for Sunday to 6 for Saturday. The
        // time is packed as HHmm, so 14:05 is 1405. One matching window is enough to allow the
        // sale.
        Calendar calendar = Calendar.getInstance();
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        for (ProductOfferTimeData offerTime : product.getOfferTime()) {
            if (offerTime != null && inTime(offerTime.getDate(), offerTime.getStartTime(), offerTime.getEndTime(), weekDay, time)) {
                return true;
            }
        }
        return false;
    }

    /** 星期（0 = 星期日）与 HHmm 时间段，两端都包含 */
    private boolean inTime(List<Integer> days, int startTime, int endTime, int weekDay, int time) {
        // A null or empty day list means every day. The bounds are not wrapped past midnight, so a
        // window whose start is later than its end (2200 to 0200) matches no time.
        return (days == null || days.isEmpty() || days.contains(weekDay)) && time >= startTime && time <= endTime;
    }

    /**
     * 下载商品图片到 data/cache/image；每次调用都会且只会 countDown 一次。返回是否需要下载。
     */
    public boolean downProductLogo(ProductData product, CountDownLatch countDown) {
        // Nothing is fetched for a missing or "null" thumbnail, a name without an image extension
        // at its end, or a file already in the cache. The latch is still counted down so the
        // waiting thread is not held.
        String thumbnail = product == null ? null : product.getThumbnail();
        if (thumbnail == null || thumbnail.trim().isEmpty() || thumbnail.equals("null")
                || !thumbnail.matches(".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$")
                || new File(IMAGE_CACHE, thumbnail).exists()) {
            countDown.countDown();
            return false;
        }
        // Relative thumbnails are fetched from the launcher's serverUrl, which falls back to
        // ApplicationConfig.SERVER_URL; absolute http addresses are used as they are.
        String url = thumbnail.startsWith("http") ? thumbnail : String.format("%s/%s", CateXmlConfig.getLauncher().getString("serverUrl", ApplicationConfig.SERVER_URL), thumbnail);
        download(url, new File(IMAGE_CACHE, thumbnail), countDown);
        return true;
    }

    /**
     * 下载副屏的 logo 和轮播图；每次调用都会且只会 countDown 一次（读取线程在等待）
     */
    public void downLoadDualPanePhoto(String url, String fileName, CountDownLatch countDown) {
        // Empty arguments and cached files count down at once; everything else is handed to
        // download, whose callbacks count down.
        if (url == null || url.trim().isEmpty() || fileName == null || fileName.isEmpty() || new File(IMAGE_CACHE, fileName).exists()) {
            countDown.countDown();
            return;
        }
        download(url, new File(IMAGE_CACHE, fileName), countDown);
    }

    private void download(String url, File file, final CountDownLatch countDown) {
        // The target file is split into parent directory and name for the download call. Speed and
        // progress are ignored; completion, stop and cancel each count the latch down.
        BrilezoHttpMain.getInstance().downNewFileCancelable(url, file.getParent(), file.getName(), 500, new BrilezoReadFileListener() {
            @Override
            public void speedListen(long bytesSpeed) {
            }

            @Override
            public void onReading(long readSize, long maxSize) {
            }

            @Override
            public void onComplete(File file) {
                countDown.countDown();
            }

            @Override
            public void onStop() {
                countDown.countDown();
            }

            @Override
            public void onCancel() {
                countDown.countDown();
            }
        });
    }

    /******************************** C. 本地订单查询 ********************************/

    /**
     * 当班的订单（多班次时只取当前班次）
     */
    public ArrayList<OrderInfoData> findOrderInfoDataByOnduty(String moduleKey) {
        // moduleKey must not be null, because equals is called on it. Without multiple shifts
        // every cached order of the module is returned, whatever its shift.
        ArrayList<OrderInfoData> result = new ArrayList<>();
        long workRecordId = cateSM.getWorkRecordDataId();
        for (OrderInfoData order : cateSM.getOrderInfoDataHashMap().values()) {
            if (order != null && moduleKey.equals(order.getModuleKey())
                    && (!cateSM.isMultiShif() || order.getWorkRecordId() == workRecordId)) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * 顾客自助下单（微信、支付宝）且待接单的订单
     */
    public ArrayList<OrderInfoData> findOrderBySelfHelp(String moduleKey) {
        // Waiting orders from either customer channel are returned, across all shifts.
        ArrayList<OrderInfoData> result = new ArrayList<>();
        for (OrderInfoData order : cateSM.getOrderInfoDataHashMap().values()) {
            if (order != null && moduleKey.equals(order.getModuleKey())
                    && (order.getOrderFrom() == ApplicationConfig.ORDER_FROM_WX || order.getOrderFrom() == ApplicationConfig.ORDER_FROM_ALIPAY)
                    && order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * 外卖列表筛选：配送状态下标（0 全部，其余即 deliverStatus）和售后状态下标（0 全部，其余即 afterSaleStatus）
     */
    public ArrayList<OrderInfoData> findTakeoutDataByCondition(int sendStatusIndex, int afterSaleIndex, ArrayList<OrderInfoData> source) {
        // Index 0 disables a filter; any other index is compared directly with the status value.
        // With an after-sale filter set, orders whose trade is not cached are dropped.
        ArrayList<OrderInfoData> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (OrderInfoData order : source) {
            if (order == null || (sendStatusIndex > 0 && order.getDeliverStatus() != sendStatusIndex)) {
                continue;
            }
            if (afterSaleIndex > 0) {
                OrderTradeData trade = cateSM.getOrderTradeDataHashMap().get(order.getTradeId());
                if (trade == null || trade.getAfterSaleStatus() != afterSaleIndex) {
                    continue;
                }
            }
            result.add(order);
        }
        return result;
    }

    /**
     * 自取列表筛选：0 全部、1 到付、2 已付、3 已取消、4 待接单、5 待取餐、6 已拒绝
     */
    public ArrayList<OrderInfoData> findTakeselfDataByCondition(int statusIndex, ArrayList<OrderInfoData> source) {
        // Indexes 1 and 2 test the pay status and 3 to 6 the delivery status. Index 0 or any
        // unknown index keeps every order.
        ArrayList<OrderInfoData> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (OrderInfoData order : source) {
            if (order == null) {
                continue;
            }
            boolean match;
            switch (statusIndex) {
                case 1:
                    match = order.getPayStatus() != ApplicationConfig.PAY_STATUS_COMPLETE_PAY;
                    break;
                case 2:
                    match = order.getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY;
                    break;
                case 3:
                    match = order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_CANCEL;
                    break;
                case 4:
                    match = order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_WAITING_LIST;
                    break;
                case 5:
                    match = order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_HAVE_ORDERED;
                    break;
                case 6:
                    match = order.getDeliverStatus() == ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED;
                    break;
                default:
                    match = true;
                    break;
            }
            if (match) {
                result.add(order);
            }
        }
        return result;
    }

    /**
     * 交班前检查：当班还有未结账的订单时返回提示文字，否则返回空字符串
     */
    public String getNotCheckoutOrderByOnduty() {
        // Without a current shift there is nothing to hand over, so the empty string allows the
        // handover.
        if (cateSM.getCurWorkRecordData() == null) {
            return "";
        }
        int count = 0;
        // Every cached order for which untreatedOrder is true is counted, whatever its module.
        for (OrderInfoData order : cateSM.getOrderInfoDataHashMap().values()) {
            if (order != null && order.untreatedOrder()) {
                count++;
            }
        }
        return count == 0 ? "" : String.format("当前班次还有%d个订单未结账，是否继续交班？", count);
    }

    /******************************** D. 营销与价格规则 ********************************/

    /**
     * 会员专享支付方式折扣：返回优惠金额最大的可用规则（已算好 realDiscountAmount），没有时返回 null
     */
    public MarketDiscountData findUsefulMarketDiscount(BigDecimal amount, long memberLevelId, String moduleKey, String payType,
                                                       ArrayList<OrderDetailData> details) {
        // Rules are taken for the member level and filtered by module, payment type, minimum
        // spend, holiday use and time windows. Each rule is then priced, capped, and the largest
        // saving kept.
        if (cateSM.getMarketDiscountHashMap() == null || amount == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int time = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        MarketDiscountData best = null;
        BigDecimal bestAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (MarketDiscountData rule : cateSM.getMarketDiscountDataByLevelId(memberLevelId)) {
            if (rule.getDiscount() == null || !inList(rule.getModuleKey(), moduleKey) || !inList(rule.getLimitPayList(), payType)) {
                continue;
            }
            // The minimum spend is checked against the whole amount, not against the
            // product-limited base.
            if (rule.getLimitLeastCost() != null && amount.compareTo(rule.getLimitLeastCost()) < 0) {
                continue;
            }
            // A rule whose holiday flag is not 1 is skipped on holidays.
            if (rule.getIsHolidayUse() != 1 && cateSM.isHoliday()) {
                continue;
            }
            if (rule.getLimitUseTime() != null && !rule.getLimitUseTime().isEmpty()) {
                boolean inUseTime = false;
                // The rule applies if any one of its time windows contains the current day and
                // time.
                for (UseTimeData useTime : rule.getLimitUseTime()) {
                    if (useTime != null && inTime(useTime.getDate(), useTime.getStartTime(), useTime.getEndTime(), weekDay, time)) {
                        inUseTime = true;
                    }
                }
                if (!inUseTime) {
                    continue;
                }
            }
            BigDecimal base = discountBase(rule, amount, details);
            // The rule's discount is a rate. Example: base 200 with discount 0.85 gives 200 × 0.15
            // = 30.00, and a most-exchange cap of 20 lowers it to 20.
            BigDecimal discountAmount = BrilezoUtilsBigDecimal.bigDecimalFloor_2(
                    base.multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(rule.getDiscount())));
            if (rule.getMostExchangeAmount() != null && rule.getMostExchangeAmount().signum() > 0
                    && discountAmount.compareTo(rule.getMostExchangeAmount()) > 0) {
                discountAmount = rule.getMostExchangeAmount();
            }
            // A zero saving is never chosen. On equal savings the rule met first stays, because
            // the comparison is strict.
            if (discountAmount.signum() > 0 && (best == null || discountAmount.compareTo(bestAmount) > 0)) {
                best = rule;
                bestAmount = discountAmount;
            }
        }
        if (best != null) {
            // The saving is written onto the cached rule object itself, so the caller reads it
            // from the returned rule.
            best.setRealDiscountAmount(bestAmount);
        }
        return best;
    }

    /** 逗号分隔的列表为空或包含 value */
    private boolean inList(String list, String value) {
        // A null or blank list means no restriction. Otherwise items are split on commas, trimmed
        // and compared exactly with the value.
        if (list == null || list.trim().isEmpty()) {
            return true;
        }
        for (String item : list.split(",")) {
            if (item.trim().equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** 限制商品或分类时，只有这些商品的金额计入折扣基数 */
    private BigDecimal discountBase(MarketDiscountData rule, BigDecimal amount, ArrayList<OrderDetailData> details) {
        // With a product or category limit, the base is the sum of matching lines only. Lines that
        // are package sub-lines, coupon type 2 or count 0 or less are left out.
        boolean limitProduct = rule.getLimitProduct() != null && !rule.getLimitProduct().isEmpty();
        boolean limitCategory = rule.getLimitCategory() != null && !rule.getLimitCategory().isEmpty();
        if ((!limitProduct && !limitCategory) || details == null) {
            return amount;
        }
        BigDecimal base = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderDetailData detail : details) {
            if (detail == null || detail.getPackageId() != 0 || detail.getCouponType() == 2 || detail.getCount() <= 0) {
                continue;
            }
            if ((limitProduct && rule.getLimitProduct().contains(String.valueOf(detail.getProductId())))
                    || (limitCategory && rule.getLimitCategory().contains(String.valueOf(detail.getCategoryId())))) {
                // Each matching line adds amountWithPrivilege × count, so two units at 30 add 60.
                base = base.add(detail.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(detail.getCount()))));
            }
        }
        // The base is capped at the order amount. Example: matching lines of 60 and 15 against an
        // amount of 70 give 70.
        return base.min(amount);
    }

    /**
     * 结账时按价格规则（会员价等）改价，并把改动的菜品同步到服务器。规则价高于原价的菜品在
     * defaultPrice 中记下 modifiedTruePrice 并返回，由界面询问是否保留。
     */
    public ArrayList<OrderDetailData> checkProductPrivilege(ArrayList<OrderInfoData> orders, long tableId, MemberInfoData member,
                                                            boolean useMember, boolean isCheckout) {
        ArrayList<OrderDetailData> higher = new ArrayList<>();
        // Member prices are considered only when the member is both given and in use; otherwise
        // level 0 selects general rules only.
        long memberLevelId = useMember && member != null ? member.getMemberLevelId() : 0;
        for (OrderInfoData order : orders) {
            if (order == null || order.getOrderDetailDatas() == null) {
                continue;
            }
            ArrayList<OrderDetailData> changed = new ArrayList<>();
            for (OrderDetailData detail : order.getOrderDetailDatas()) {
                // The line total is compared before and after applying the rule. A line counts as
                // changed only if its amount really moved, so repeated passes with the same rule
                // send nothing.
                BigDecimal before = detail.getAmountWithPrivilege();
                if (!applyPriceRule(detail, memberLevelId, tableId)) {
                    continue;
                }
                BigDecimal after = detail.getAmountWithPrivilege();
                if (after.compareTo(before) == 0) {
                    continue;
                }
                changed.add(detail);
                HashMap<String, String> defaultPrice = readDefaultPrice(detail);
                BigDecimal original = BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.get("truePrice"));
                // The new amount is compared with the truePrice in the price snapshot. Example: a
                // snapshot of 20 and a rule result of 22 store modifiedTruePrice "22.00" and
                // return the line so the UI can ask.
                if (after.compareTo(original) > 0) {
                    defaultPrice.put("modifiedTruePrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(after));
                    detail.setDefaultPrice(JSON.toJSONString(defaultPrice));
                    higher.add(detail);
                }
            }
            // Price changes go to the server (2165) only at checkout, once per order, carrying
            // just that order's changed lines.
            if (isCheckout && changed.size() > 0) {
                sendProductPrice(order, changed);
            }
        }
        return higher;
    }

    /**
     * 恢复菜品在价格规则之前的价格
     */
    public void restoreNotHasProductPrivilege(OrderDetailData line, boolean restore) {
        // Only baseDiscount and baseCoupon are put back from the snapshot, and only the keys
        // present in it; the base price is not touched.
        HashMap<String, String> defaultPrice = readDefaultPrice(line);
        if (defaultPrice.containsKey("baseDiscount")) {
            line.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.get("baseDiscount")));
        }
        if (defaultPrice.containsKey("baseCoupon")) {
            line.setBaseCoupon(BrilezoUtilsBigDecimal.getBigDecimal(defaultPrice.get("baseCoupon")));
        }
        line.setTrueAmount();
        // With restore true the snapshot is saved again from the restored prices.
        if (restore) {
            line.saveDefaultPrice();
        }
    }

    /**
     * 结账界面每次计算前按会员等级和桌台所在区域重新定价（会员等级为 0 时只用普通价格规则）。
     * Rules are looked up again on every pass, so a change of table or member is picked up.
     */
    public void productPriceData(ArrayList<OrderInfoData> orders, long memberLevelId, long tableId, ArrayList<OrderDetailData> details,
                                 long previousTableId) {
        // Only the given detail lines are repriced; each goes through applyPriceRule with the
        // current level and table.
        if (details == null) {
            return;
        }
        for (OrderDetailData detail : details) {
            applyPriceRule(detail, memberLevelId, tableId);
        }
    }

    /**
     * 把适用的价格规则用到菜品上（只改 baseDiscount/baseCoupon，原价保存在 defaultPrice 中并记下
     * rulePrice）；不再适用时恢复原价。返回价格是否可能被改动。
     */
    private boolean applyPriceRule(OrderDetailData detail, long memberLevelId, long tableId) {
        // These lines are never repriced: no product, package sub-lines, coupon type 2,
        // time-priced lines, or no price rules loaded.
        if (detail == null || detail.getProductId() == 0 || detail.getPackageId() != 0 || detail.getCouponType() == 2
                || detail.getTimePrice().signum() != 0 || cateSM.getProductPriceHashMap() == null) {
            return false;
        }
        // The snapshot is read first so that it exists and holds the pre-rule prices before
        // anything is changed.
        HashMap<String, String> defaultPrice = readDefaultPrice(detail);
        ProductPriceData rule = findPriceRule(detail.getProductId(), memberLevelId, tableId);
        if (rule == null) {
            // A rulePrice entry marks a line that a rule priced earlier. When no rule fits any
            // more, for example after a table or member change, the original prices are restored.
            if (defaultPrice.containsKey("rulePrice")) {
                restoreNotHasProductPrivilege(detail, true);
                return true;
            }
            return false;
        }
        // The rule price is expressed as a coupon on a full discount rate. Example: base price 28
        // and rule price 22 give baseCoupon 28 − 22 = 6; a rule price above the base price gives a
        // negative coupon.
        detail.setBaseDiscount(BrilezoUtilsBigDecimal.getBigDecimal("1"));
        detail.setBaseCoupon(detail.getBasePrice().subtract(rule.getPrice()));
        detail.setTrueAmount();
        defaultPrice.put("rulePrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(rule.getPrice()));
        detail.setDefaultPrice(JSON.toJSONString(defaultPrice));
        return true;
    }

    /** 会员价优先（会员等级一致的优先），然后是普通价；区域为 0 的规则适用于所有区域 */
    private ProductPriceData findPriceRule(long productId, long memberLevelId, long tableId) {
        // The table's floor is used for floor-limited rules; an unknown table gives floor 0, which
        // only matches rules without a floor.
        SubbranchTableData table = cateSM.getSubbranchTableMap() == null ? null : cateSM.getSubbranchTableMap().get(tableId);
        long floorId = table == null ? 0 : table.getFloorId();
        ProductPriceData found = null;
        int foundRank = 0;
        for (ProductPriceData rule : cateSM.getProductPriceHashMap().values()) {
            if (rule == null || rule.getProductId() != productId || rule.getPrice() == null
                    || (rule.getFloorId() != 0 && rule.getFloorId() != floorId)) {
                continue;
            }
            int rank = 0;
            if (ApplicationConfig.PRICE_TYPE_KEY_MEMBER.equals(rule.getPriceTypeKey()) && memberLevelId != 0) {
                // Ranks: a member rule for this exact level is 3, a member rule for all levels
                // (level 0) is 2, a member rule for another level is 0 and never chosen, and a
                // general rule is 1. Member rules are not ranked at all when the level is 0.
                rank = rule.getMemberLevelId() == memberLevelId ? 3 : (rule.getMemberLevelId() == 0 ? 2 : 0);
            } else if (ApplicationConfig.PRICE_TYPE_KEY_GENERAL.equals(rule.getPriceTypeKey())) {
                rank = 1;
            }
            // The strict comparison keeps the first rule found among equal ranks, in the map's
            // iteration order. A floor-specific rule is not preferred over a floor-0 rule of the
            // same rank.
            if (rank > foundRank) {
                found = rule;
                foundRank = rank;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, String> readDefaultPrice(OrderDetailData detail) {
        // The snapshot is parsed from the line's JSON. If it is absent or parses to null, the
        // line's current prices are saved first, so the first call fixes whatever prices the line
        // has at that moment.
        HashMap<String, String> map = null;
        if (detail.getDefaultPrice() != null && !detail.getDefaultPrice().isEmpty()) {
            map = JSON.parseObject(detail.getDefaultPrice(), HashMap.class);
        }
        if (map == null) {
            detail.saveDefaultPrice();
            map = JSON.parseObject(detail.getDefaultPrice(), HashMap.class);
        }
        return map;
    }

    /** 2165：修改订单中菜品的价格 */
    private void sendProductPrice(OrderInfoData order, ArrayList<OrderDetailData> changed) {
        // When getOnlineMethod() returns 1 the change is sent with the order's table, and nothing
        // is sent if the table is not cached. Any other value sends it with the order itself.
        if (cApp().getOnlineMethod() == 1) {
            SubbranchTableData tableData = cateSM.getSubbranchTableMap() == null ? null : cateSM.getSubbranchTableMap().get(order.getTableId());
            if (tableData != null) {
                ActionOperateOrder actionOperateOrder = new ActionOperateOrder();
                actionOperateOrder.getOrderDetailDataList().addAll(changed);
                actionOperateOrder.setTableData(tableData);
                send(2165, actionOperateOrder);
            }
        } else {
            ActionFastOperateOrder actionFastOperateOrder = new ActionFastOperateOrder();
            actionFastOperateOrder.getOrderDetailDataList().addAll(changed);
            actionFastOperateOrder.setOrderInfoData(order);
            send(2165, actionFastOperateOrder);
        }
    }

    /******************************** E. 挂账还款 ********************************/

    public void creditBackWxPay(BigDecimal amount, CreditRecordData creditRecord) {
        // WeChat repayment: the pay type "wx" and the WeChat guide picture on the second screen.
        creditBackOnlinePay(amount, creditRecord, "wx", "微信扫码支付", ApplicationConfig.DUAL_PANEL_SHOW_PAYWAY_WEACHAT);
    }

    /**
     * Alipay repayment: the pay type "alipay" and the Alipay guide picture on the second screen.
     */
    public void creditBackAliPay(BigDecimal amount, CreditRecordData creditRecord) {
        creditBackOnlinePay(amount, creditRecord, "alipay", "支付宝扫码支付", ApplicationConfig.DUAL_PANEL_SHOW_PAYWAY_ALIPAY);
    }

    /**
     * 扫顾客的付款码，先把还款记录（3015）交给服务器，服务器确认后读取器再发起在线支付（2150）
     */
    private void creditBackOnlinePay(final BigDecimal amount, final CreditRecordData creditRecord, final String payType, String title, int payWay) {
        // The customer screen shows the pay guide first, then the scan dialog is loaded and shown,
        // and its controller is fetched after that to receive the amount and listener.
        dualPanelCheckoutPayGuide(payWay);
        CateDialogHelper.getInstance().loadDialogDataUrl(ScanCodePayController.PANE_NAME).show();
        ScanCodePayController scanController = BrilezoController.getController(ScanCodePayController.class);
        scanController.setData(amount, title, payType, 0, "credit");
        scanController.setScanSuccessLintener(new ScanCodePayController.ScanLintener() {
            @Override
            public void onScanListener(String code, boolean isSuccess) {
                // A failed or cancelled scan only removes the guide; nothing is sent.
                if (!isSuccess) {
                    dualPanelCheckoutCloseGuide();
                    return;
                }
                // Total, payable and paid amounts are all the repayment amount, so there is no
                // discount or change. A staff account must be logged in, since its account is read
                // without a null check.
                String payAmount = BrilezoUtilsBigDecimal.bigDecimal2String_2(amount);
                ActionWxPay actionWxPay = new ActionWxPay();
                actionWxPay.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                actionWxPay.setPayType(payType);
                actionWxPay.setCode(code);
                actionWxPay.setAllAmount(payAmount);
                actionWxPay.setShouldAmount(payAmount);
                actionWxPay.setAllPayAmount(payAmount);
                actionWxPay.setAccount(cateSM.getStaffAccount().getAccount());
                actionWxPay.setCreditRecordData(creditRecord);
                if (cateSM.isMultiShif()) {
                    actionWxPay.setWorkRecordId(cateSM.getWorkRecordDataId());
                }
                ActionAddCreditRecord actionAddCreditRecord = new ActionAddCreditRecord();
                actionAddCreditRecord.setPayType(payType);
                actionAddCreditRecord.setCreditRecordData(creditRecord);
                actionAddCreditRecord.setActionWxPay(actionWxPay);
                // If the send fails the guide is closed here; otherwise it is left on screen.
                if (!send(3015, actionAddCreditRecord)) {
                    dualPanelCheckoutCloseGuide();
                }
            }
        });
    }

    /**
     * 会员钱包还款：3015，服务器确认后读取器发起会员支付（3011）
     */
    public void creditBackMemberPay(MemberInfoData member, BigDecimal amount, CreditRecordData creditRecord) {
        // The member payment, the trade detail and the checkout record all carry the same amount
        // with zero privileges and no change.
        ActionMemberPay actionMemberPay = new ActionMemberPay();
        actionMemberPay.setMemberId(member.getId());
        actionMemberPay.setPayAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
        actionMemberPay.setUsername(cateSM.getStaffAccount().getRealName());
        actionMemberPay.setUserAccount(cateSM.getStaffAccount().getAccount());
        actionMemberPay.setModuleKey("credit");

        ArrayList<OrderTradeDetailData> tradeDetails = new ArrayList<>();
        OrderTradeDetailData tradeDetail = new OrderTradeDetailData();
        tradeDetail.setPayType("member_wallet");
        tradeDetail.setAmount(amount);
        tradeDetail.setMemberId(member.getId());
        tradeDetail.setModuleKey("credit");
        tradeDetails.add(tradeDetail);

        VoidCheckoutData checkoutData = new VoidCheckoutData();
        checkoutData.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        checkoutData.setWorkRecordId(cateSM.getWorkRecordDataId());
        checkoutData.setMemberId(member.getId());
        checkoutData.setPayMember(member);
        // The order list is empty because a repayment is not tied to any order.
        checkoutData.setOrderInfoDatas(new ArrayList<OrderInfoData>());
        checkoutData.setCouponType(1);
        checkoutData.setTradeDetailDatas(tradeDetails);
        checkoutData.setAllAmount(amount);
        checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setShouldAmount(amount);
        checkoutData.setAllPayAmount(amount);
        checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
        checkoutData.setStaffAccountData(cateSM.getStaffAccount());
        checkoutData.setPayType("member_wallet");

        ActionAddCreditRecord actionAddCreditRecord = new ActionAddCreditRecord();
        actionAddCreditRecord.setPayType("member_wallet");
        actionAddCreditRecord.setCreditRecordData(creditRecord);
        actionAddCreditRecord.setActionMemberPay(actionMemberPay);
        actionAddCreditRecord.setCheckoutData(checkoutData);
        // The return value is not checked; when the link is down send itself shows the toast.
        send(3015, actionAddCreditRecord);
    }

    /******************************** F. 副屏 ********************************/

    /**
     * 打开副屏（第二个显示器上的顾客屏）
     */
    public void showDualPane() {
        // The second screen in the list is used as the customer display. With fewer than two
        // screens nothing is opened.
        ObservableList<Screen> screens = CateAppManager.getScreens();
        if (screens.size() < 2) {
            return;
        }
        MainApplication.showDualStage(screens.get(1), DualMainPaneController.PANE_NAME);
    }

    /**
     * 副屏显示当前订单；列表原样显示，下标与 getTrueSelect 一致
     */
    public void dualPanelOrder(ArrayList<OrderInfoData> orders, final String tableName, final int peopleCount, final ArrayList<OrderDetailData> lines) {
        // The lines are passed unchanged so that an index from getTrueSelect points at the same
        // row on the customer screen.
        onDualPanel(new DualPanelTask() {
            @Override
            public void run(DualMainPaneController controller) {
                controller.setOrder(tableName, peopleCount, lines);
            }
        });
    }

    /**
     * index is the combined position from getTrueSelect; -1 is passed on as it is.
     */
    public void dualPanelSelect(final int index) {
        onDualPanel(new DualPanelTask() {
            @Override
            public void run(DualMainPaneController controller) {
                controller.setSelect(index);
            }
        });
    }

    /**
     * The amounts arrive as display strings and are shown unchanged.
     */
    public void dualPanelCheckout(final String payable, final String received, final String discount, final String change) {
        onDualPanel(new DualPanelTask() {
            @Override
            public void run(DualMainPaneController controller) {
                controller.checkout(payable, received, discount, change);
            }
        });
    }

    /**
     * 副屏提示顾客出示付款码：0 微信，1 支付宝，2 微信/支付宝
     */
    public void dualPanelCheckoutPayGuide(final int payWay) {
        onDualPanel(new DualPanelTask() {
            @Override
            public void run(DualMainPaneController controller) {
                controller.payGuide(payWay);
            }
        });
    }

    public void dualPanelCheckoutCloseGuide() {
        onDualPanel(new DualPanelTask() {
            @Override
            public void run(DualMainPaneController controller) {
                controller.closeGuide();
            }
        });
    }

    /**
     * A callback that receives the second-screen controller once onDualPanel has checked it.
     */
    private interface DualPanelTask {
        void run(DualMainPaneController controller);
    }

    /** 只有副屏存在且已显示副屏主界面时才执行，在 JavaFX 线程上 */
    private void onDualPanel(final DualPanelTask task) {
        // The stage and controller are checked inside the runnable, so they are tested on the
        // JavaFX thread at run time. If the screen was closed in the meantime the task is dropped
        // silently.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Stage stage = cApp().getStateManager().findStage(DUAL_PANEL_STATE);
                DualMainPaneController controller = BrilezoController.getController(DualMainPaneController.class);
                if (stage != null && stage.isShowing() && controller != null) {
                    task.run(controller);
                }
            }
        };
        // Called from the JavaFX thread, the task runs at once; from any other thread it is
        // queued.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }

    /******************************** G. 本地打印 ********************************/

    /**
     * 启动打印队列：打印缓存表中待打印的任务交给 BrilezoPrintManager，打印后标记已打印或失败。
     * Called after every (re)login, so an existing queue is only woken up again.
     */
    public void startPrint() {
        // The print manager is created once. Its source pulls jobs from the printer cache table
        // for each printer address and reports the outcome back to that table.
        if (BrilezoPrintManager.getInstance() == null) {
            BrilezoPrintManager.createInstance(new BrilezoPrintSource() {
                @Override
                public BrilezoPrintData nextPrintData(String address) {
                    PrinterCacheTable cacheTable = cApp().getCateTableManager().getPrinterCacheTable();
                    PrinterCacheData cacheData;
                    // The first pending job for this address is taken. A job whose stored ip is
                    // another address wakes that printer's queue and the loop moves on; a job that
                    // yields no print data is marked failed so it is not fetched again.
                    while ((cacheData = cacheTable.findFirstPrintingCacheByIp(address)) != null) {
                        BrilezoPrintData printData = PrintCacheHelper.getInstance().createPrintCacheData(cacheData);
                        // 任务被转到另一台打印机时交给那台打印机的队列
                        if (!address.equals(cacheData.getIp())) {
                            BrilezoPrintManager.getInstance().startPrint(cacheData.getIp());
                            continue;
                        }
                        if (printData != null) {
                            return printData;
                        }
                        // 无法生成打印数据的任务标记为失败，避免反复处理
                        cacheTable.updatePrintedFailure(cacheData.getId());
                    }
                    // No pending job remains for this address, so the queue for it goes idle.
                    return null;
                }

                @Override
                public void printed(BrilezoPrintData data) {
                    // Outcomes are stored by cache id, so a printed job is no longer returned by
                    // findFirstPrintingCacheByIp.
                    cApp().getCateTableManager().getPrinterCacheTable().updatePrinted(data.getCacheId(), true);
                }

                @Override
                public void failed(BrilezoPrintData data) {
                    cApp().getCateTableManager().getPrinterCacheTable().updatePrintedFailure(data.getCacheId());
                }
            });
        }
        // 打印队列建好后再建打印缓存助手：缓存表一看到助手就会唤醒打印队列
        if (PrintCacheHelper.getInstance() == null) {
            PrintCacheHelper.createInstance();
        }
        // The restart runs on a worker thread because it reads the database. The addresses are the
        // configured printers plus any address that still has pending jobs; for example devices A
        // and B with a pending job for C restart A, B and C.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> ips = cApp().getCateTableManager().getPrinterDeviceTable().getAllDeviceIp();
                for (PrinterCacheData cacheData : cApp().getCateTableManager().getPrinterCacheTable().getAllPrintingCacheList()) {
                    if (!ips.contains(cacheData.getIp())) {
                        ips.add(cacheData.getIp());
                    }
                }
                BrilezoPrintManager.getInstance().restart(ips);
            }
        });
    }

    /**
     * 本地打印结账单（分桌模式）
     */
    public void printCheckout(ArrayList<OrderInfoData> orders, OrderTradeData trade, String refundAmount,
                              ArrayList<OrderTradeDetailData> tradeDetails, MemberInfoData payMember) {
        // The refund amount arrives as text and is converted to BigDecimal before it is printed.
        cApp().getCatePrinterManager().printCheckout(trade, orders, BrilezoUtilsBigDecimal.getBigDecimal(refundAmount), tradeDetails, payMember);
    }

    /**
     * 本地打印结账单和全单（快餐模式），设置了“打印结账单后不自动打印全单”时只打结账单
     */
    public void printCheckoutAndAllOrder(ArrayList<OrderInfoData> orders, OrderTradeData trade, String refundAmount,
                                         ArrayList<OrderTradeDetailData> tradeDetails, MemberInfoData payMember) {
        printCheckout(orders, trade, refundAmount, tradeDetails, payMember);
        // The switch defaults to false, so the full order is printed after the checkout slip
        // unless it is turned on.
        if (!CateXmlConfig.getUserConfig().getBoolean(ApplicationConfig.SWITCH_NOT_AUTO_PRINT_TOTAL_ORDER, false)) {
            printTotalOrder(orders, "");
        }
    }

    /**
     * 本地打印下单的总单（每个订单只打印一次）
     */
    public void printTotalOrder(ArrayList<OrderInfoData> orders, String ip) {
        cApp().getCatePrinterManager().printTotalOrderWithoutCache(orders);
    }

    /**
     * 打印缓存：服务器发来的打印文件保存到本地，供重打使用
     */
    public void saveTolocal(String xml, String filePath) {
        // Missing parent directories are created. The file is written as UTF-8, replacing any
        // earlier content; an IO error is only printed, so the caller gets no failure signal.
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(xml);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /******************************** H. 电子秤 ********************************/

    /** 顺展电子秤 */
    public void startElectronicScaleServer() {
        // An empty port name in config means no scale: the old handle is closed and none is
        // opened. A null result from getNewIntance also leaves no scale.
        if (electronicScale != null) {
            electronicScale.close();
            electronicScale = null;
        }
        String com = CateXmlConfig.getUserConfig().getString(ApplicationConfig.ELECTRONIC_SCALE_COM_NAME, "");
        if (!com.isEmpty()) {
            electronicScale = BrilezoScaleShunzhan.getNewIntance(com, scaleCallBack);
            if (electronicScale != null) {
                electronicScale.startListener();
            }
        }
    }

    /** 爱科实电子秤 */
    public void startElectronicScalePServer() {
        // Same steps as startElectronicScaleServer, with the second scale type and its own port
        // key.
        if (electronicScaleP != null) {
            electronicScaleP.close();
            electronicScaleP = null;
        }
        String com = CateXmlConfig.getUserConfig().getString(ApplicationConfig.ELECTRONIC_SCALE_P_COM_NAME, "");
        if (!com.isEmpty()) {
            electronicScaleP = BrilezoScaleAclas.getNewIntance(com, scaleCallBack);
            if (electronicScaleP != null) {
                electronicScaleP.startListener();
            }
        }
    }

    /** 顺展W磅 */
    public void startPlatformScaleServer() {
        // Same steps again, for the platform scale and its port key; all three scales report to
        // scaleCallBack.
        if (platformScale != null) {
            platformScale.close();
            platformScale = null;
        }
        String com = CateXmlConfig.getUserConfig().getString(ApplicationConfig.PLATFORM_SCALE_COM_NAME, "");
        if (!com.isEmpty()) {
            platformScale = BrilezoScaleShunzhanJW.getNewIntance(com, scaleCallBack);
            if (platformScale != null) {
                platformScale.startListener();
            }
        }
    }

    /** 保存最近一次读数，并交给打开着的称重界面 */
    private final BrilezoScaleCallBack scaleCallBack = new BrilezoScaleCallBack() {
        @Override
        public void onCallBack(final BigDecimal weight, final BigDecimal unitPrice, final BigDecimal totalPrice) {
            // The last reading is kept in user config (weight, unit price, total price), so a
            // dialog opened later can read it. All three values must be non-null for
            // toPlainString.
            CateXmlConfig.getUserConfig()
                    .setValue(ApplicationConfig.ELECTRONIC_WEIGHT, weight.toPlainString())
                    .setValue(ApplicationConfig.ELECTRONIC_UNIT_PRICE, unitPrice.toPlainString())
                    .setValue(ApplicationConfig.ELECTRONIC_TOTAL_PRICE, totalPrice.toPlainString());
            // Dialogs are touched only on the JavaFX thread. The reading goes to each weigh dialog
            // that is currently showing, both if both are open.
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    InputWeighInfoController weighInfo = BrilezoController.getController(InputWeighInfoController.class);
                    if (weighInfo != null && weighInfo.getBrilezoDialog() != null && weighInfo.getBrilezoDialog().isShowing()) {
                        weighInfo.setAutoWeigh(weight, unitPrice, totalPrice);
                    }
                    InputWeighPreController weighPre = BrilezoController.getController(InputWeighPreController.class);
                    if (weighPre != null && weighPre.getBrilezoDialog() != null && weighPre.getBrilezoDialog().isShowing()) {
                        weighPre.setAutoWeigh(weight, unitPrice, totalPrice);
                    }
                }
            });
        }
    };

    /******************************** I. 桌台操作 ********************************/

    /** 换台 */
    public void turnTable(SubbranchTableData currentTable, SubbranchTableData targetTable) {
        // A move to another table: the target is the only table in the list and the share count is
        // 1.
        ArrayList<SubbranchTableData> tables = new ArrayList<>();
        tables.add(targetTable);
        tableOperation(ApplicationConfig.TABLE_OPERATE_TURN_TABLE, currentTable, tables, 1);
    }

    /** 拼台：生成 count 个虚拟桌台 */
    public void shareTable(SubbranchTableData table, int count) {
        // Sharing a table sends no table list; only the count of virtual tables matters.
        tableOperation(ApplicationConfig.TABLE_OPERATE_SHARE_TABLE, table, null, count);
    }

    /** 并台 */
    public void combineTable(SubbranchTableData mainTable, ArrayList<SubbranchTableData> tables) {
        // Merging tables: mainTable becomes curTable and the others go in the list.
        tableOperation(ApplicationConfig.TABLE_OPERATE_COMBINE_TABLE, mainTable, tables, 1);
    }

    /** 拆台：从当前并台中拆出选中的桌台 */
    public void splitTable(ArrayList<SubbranchTableData> tables) {
        // The table being split is the current table in the session cache, not a parameter.
        tableOperation(ApplicationConfig.TABLE_OPERATE_SPLIT_TABLE, cateSM.getCurrSubbranchTableData(), tables, 1);
    }

    /** 2134：桌台操作通用接口，结果由服务器推送桌台和订单的同步数据 */
    private void tableOperation(int action, SubbranchTableData curTable, ArrayList<SubbranchTableData> tables, int shareCount) {
        // curTable is the table acted on. A null table list leaves the action's own list
        // untouched. The shift id is added only with multiple shifts, as for orders.
        ActionTableOperation actionTableOperation = new ActionTableOperation();
        actionTableOperation.setAction(action);
        actionTableOperation.setCurTable(curTable);
        if (tables != null) {
            actionTableOperation.setSubbranchTableList(tables);
        }
        actionTableOperation.setShareCount(shareCount);
        actionTableOperation.setIp(CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
        if (cateSM.isMultiShif()) {
            actionTableOperation.setWorkRecordId(cateSM.getWorkRecordDataId());
        }
        send(2134, actionTableOperation);
    }

    /******************************** J. 叫号 ********************************/

    /**
     * 语音叫号“请 A12 号顾客前来就餐”，本机有 espeak-ng 时朗读，否则不出声；返回朗读的文字
     */
    public String callNumber(String codePrefix, String code) {
        // The spoken text joins the fixed lead-in, the prefix (empty if null), the code and the
        // fixed closing text.
        final String text = String.format("%s%s%s%s", ApplicationConfig.LINEUP_PLEASE_TIPS, codePrefix == null ? "" : codePrefix, code,
                ApplicationConfig.LINEUP_CALL_TIPS);
        // Speech runs on a cached pool thread and waits there for the speech process to end, so
        // the caller is not blocked. The text is returned before anything is spoken.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cmn voice is requested; output and errors are merged and discarded so
                    // the process cannot block on a full pipe.
                    new ProcessBuilder("espeak-ng", "-v", "cmn", text).redirectErrorStream(true)
                            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
                } catch (IOException | InterruptedException e) {
                    // 没有语音程序时不朗读
                }
            }
        });
        return text;
    }

    /******************************** K. 工具 ********************************/

    public <T extends BrilezoTableData> HashMap<Long, T> changeArrayList2HashMap(List<T> list) {
        // Entries are keyed by id. A later entry with the same id replaces an earlier one, and a
        // null list gives an empty map.
        HashMap<Long, T> map = new HashMap<>();
        if (list != null) {
            for (T data : list) {
                if (data != null) {
                    map.put(data.getId(), data);
                }
            }
        }
        return map;
    }

    /**
     * Same as changeArrayList2HashMap but into a ConcurrentHashMap, so the map can be shared
     * between threads.
     */
    public <T extends BrilezoTableData> ConcurrentHashMap<Long, T> changeArrayList2ConHashMap(List<T> list) {
        ConcurrentHashMap<Long, T> map = new ConcurrentHashMap<>();
        if (list != null) {
            for (T data : list) {
                if (data != null) {
                    map.put(data.getId(), data);
                }
            }
        }
        return map;
    }

    public <T> ArrayList<T> changeHashMaP2ArrayList(Map<Long, T> map) {
        // A null map gives an empty list; otherwise the values are copied into a new list.
        return map == null ? new ArrayList<T>() : new ArrayList<T>(map.values());
    }

    /**
     * This is a linear scan of the cached pay models. The first model whose pay type equals
     * payType is returned, in map iteration order.
     */
    public PayModelData findPayModelByType(String payType) {
        if (cateSM.getPayModelDataHashMap() == null) {
            return null;
        }
        for (PayModelData payModelData : cateSM.getPayModelDataHashMap().values()) {
            if (payModelData != null && payModelData.getPayType() != null && payModelData.getPayType().equals(payType)) {
                return payModelData;
            }
        }
        return null;
    }

    /** 点菜服务员的名字 */
    public String findWaterNameById(long userId) {
        // An unknown id, a missing staff map and a staff member without a name all give "".
        if (cateSM.getAllStaffAccountHashMap() != null) {
            for (StaffAccountData staff : cateSM.getAllStaffAccountHashMap().values()) {
                if (staff != null && staff.getId() == userId) {
                    return staff.getRealName() == null ? "" : staff.getRealName();
                }
            }
        }
        return "";
    }

    /**
     * 在 JavaFX 线程上执行并等待执行完成
     */
    public void runAndWait(final Runnable runnable) {
        // On the JavaFX thread the runnable runs directly, since waiting for a queued task there
        // would deadlock the thread on itself.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // The latch is counted down in finally, so the caller is released even if the
                    // runnable throws; the exception stays on the JavaFX thread.
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 删除目录中的文件（保留目录本身）
     */
    public void deleteFileByURL(String path) {
        // listFiles returns null when the path is not a readable directory, and the method then
        // does nothing. Subdirectories are emptied first and then deleted, while the top directory
        // itself is kept.
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteFileByURL(file.getPath());
            }
            file.delete();
        }
    }

    public void switchButtonListener(final ToggleButton switchButton, final String key, boolean isSync2Client, String message) {
        // Every change updates the label and saves the new state at once. Adding the listener
        // twice to one button saves twice.
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
                setSwitchText(switchButton, isSelected);
                CateXmlConfig.getUserConfig().setValue(key, isSelected.booleanValue());
                CateXmlConfig.getUserConfig().saveConfig();
            }
        });
    }

    public void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key) {
        // The stored state is shown with false as the default. setText is called directly because
        // setSelected fires a listener only when the value changes.
        boolean isSelected = CateXmlConfig.getUserConfig().getBoolean(key, false);
        switchButton.setSelected(isSelected);
        setSwitchText(switchButton, isSelected);
    }

    public void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key) {
        // Same as the false-default version, with true as the default.
        boolean isSelected = CateXmlConfig.getUserConfig().getBoolean(key, true);
        switchButton.setSelected(isSelected);
        setSwitchText(switchButton, isSelected);
    }

    private void setSwitchText(ToggleButton switchButton, boolean isSelected) {
        // The label text comes from the resource bundle, keyed by the on or off state.
        switchButton.setText(cApp().getResourceBundle().getString(isSelected ? "tb_switch_open" : "tb_switch_close"));
    }

    /** 发送给服务器，未连接时提示并返回 false */
    private boolean send(int action, Object data) {
        // The worker comes from the client registered under the socket tag rather than from
        // ClientMessageWriter4Windows. A missing client and a missing worker both give the toast
        // and false.
        BrilezoClientController client = BrilezoSocketMain.getInstance().getClient(ApplicationConfig.SOCKET_TAG);
        BrilezoClientWorker worker = client == null ? null : client.getWorker();
        if (worker == null) {
            showToast("与服务器的连接已经断开，请稍后再试！");
            return false;
        }
        // true means only that the data was written to the socket, not that the server accepted
        // the action.
        worker.writeJsonData(new BrilezoSocketData<Object>().setAction(action).setData(data));
        return true;
    }

    private void showToast(String message) {
        cApp().showToastDialogInRunnable(message, 1);
    }
}
