/*
 * Per-branch settings record holding integer switches and method choices, payment and module
 * lists, money amounts, a daily cash time and registration details, with getters and setters only.
 * Every field has a default except the two lists, and the constructor hands the shared reflection
 * descriptor to CateTableData. Nothing in the class reads or checks the values it stores.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

public class SubbranchSettingData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(SubbranchSettingData.class);

    private long wxMpId;
    /**
     * These are plain ints with no range check in the setters, so any value set is stored as
     * given.
     */
    private int status = 1;
    private int onlineMethod = 1;
    private int offlineMethod = 1;
    private int appointFeeType = 1;
    private int isCashboxes = 0;
    private int serviceChargeSetting = 1;
    private int isUseAlipay = 0;
    private int isRefundOrigin = 1;
    private int isMultiShift = 0;
    /**
     * The text settings default to empty strings, so a fresh record never returns null for them
     * unless a setter stores null.
     */
    private String appid = "";
    private String appSecret = "";
    private String registerCode = "";
    private String notice = "";
    private String accuracyType = "";
    private String ip = "";
    /**
     * These ten-character defaults are kept and returned as plain strings; this class does not
     * interpret their characters.
     */
    private String orderDiscountBase = "1110000000";
    private String productDiscountBase = "1000000000";
    /**
     * BigDecimal is immutable, so starting all three amounts from the one shared constant lets no
     * record change another's value.
     */
    private BigDecimal appointFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal cashErrorLimit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal serviceChargeRate = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * fastjson writes and reads this field with the HH:mm:ss pattern; the default is midnight.
     */
    @JSONField(format = "HH:mm:ss")
    private Time cashDemandTime = Time.valueOf("00:00:00");
    /**
     * Starts from the DEFAULT_TIME constant available through CateTableData and uses a full
     * date-and-time pattern in JSON.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp registerCodeTime = DEFAULT_TIME;
    /**
     * Both lists have no initializer, so they are null until set. The setters keep the caller's
     * list and the getters return it directly, so changes made through either side show in this
     * record.
     */
    private ArrayList<String> payList;
    private ArrayList<String> moduleList;

    public SubbranchSettingData() {
        super(reflection);
    }

    public long getWxMpId() {
        return wxMpId;
    }

    public void setWxMpId(long wxMpId) {
        this.wxMpId = wxMpId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRefundOrigin() {
        return isRefundOrigin;
    }

    public void setIsRefundOrigin(int isRefundOrigin) {
        this.isRefundOrigin = isRefundOrigin;
    }

    public int getOnlineMethod() {
        return onlineMethod;
    }

    public void setOnlineMethod(int onlineMethod) {
        this.onlineMethod = onlineMethod;
    }

    public int getOfflineMethod() {
        return offlineMethod;
    }

    public void setOfflineMethod(int offlineMethod) {
        this.offlineMethod = offlineMethod;
    }

    public int getAppointFeeType() {
        return appointFeeType;
    }

    public void setAppointFeeType(int appointFeeType) {
        this.appointFeeType = appointFeeType;
    }

    public int getIsCashboxes() {
        return isCashboxes;
    }

    public void setIsCashboxes(int isCashboxes) {
        this.isCashboxes = isCashboxes;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getAccuracyType() {
        return accuracyType;
    }

    public void setAccuracyType(String accuracyType) {
        this.accuracyType = accuracyType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getOrderDiscountBase() {
        return orderDiscountBase;
    }

    public void setOrderDiscountBase(String orderDiscountBase) {
        this.orderDiscountBase = orderDiscountBase;
    }

    public String getProductDiscountBase() {
        return productDiscountBase;
    }

    public void setProductDiscountBase(String productDiscountBase) {
        this.productDiscountBase = productDiscountBase;
    }

    public BigDecimal getAppointFee() {
        return appointFee;
    }

    public void setAppointFee(BigDecimal appointFee) {
        this.appointFee = appointFee;
    }

    public BigDecimal getCashErrorLimit() {
        return cashErrorLimit;
    }

    public void setCashErrorLimit(BigDecimal cashErrorLimit) {
        this.cashErrorLimit = cashErrorLimit;
    }

    public ArrayList<String> getPayList() {
        return payList;
    }

    public void setPayList(ArrayList<String> payList) {
        this.payList = payList;
    }

    public ArrayList<String> getModuleList() {
        return moduleList;
    }

    public void setModuleList(ArrayList<String> moduleList) {
        this.moduleList = moduleList;
    }

    public Time getCashDemandTime() {
        return cashDemandTime;
    }

    public void setCashDemandTime(Time cashDemandTime) {
        this.cashDemandTime = cashDemandTime;
    }

    public Timestamp getRegisterCodeTime() {
        return registerCodeTime;
    }

    public void setRegisterCodeTime(Timestamp registerCodeTime) {
        this.registerCodeTime = registerCodeTime;
    }

    public int getServiceChargeSetting() {
        return serviceChargeSetting;
    }

    public void setServiceChargeSetting(int serviceChargeSetting) {
        this.serviceChargeSetting = serviceChargeSetting;
    }

    public BigDecimal getServiceChargeRate() {
        return serviceChargeRate;
    }

    public void setServiceChargeRate(BigDecimal serviceChargeRate) {
        this.serviceChargeRate = serviceChargeRate;
    }

    public void setIsUseAlipay(int isUseAlipay) {
        this.isUseAlipay = isUseAlipay;
    }

    public int getIsUseAlipay() {
        return isUseAlipay;
    }

    public int getIsMultiShift() {
        return isMultiShift;
    }

    public void setIsMultiShift(int isMultiShift) {
        this.isMultiShift = isMultiShift;
    }
}
