/*
 * Holds one record of cash-register settings for the customer-facing second screen: a logo
 * address, a background colour and a background image. Each string starts empty rather than null,
 * and the constructor hands the class-wide reflection to the base class.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class EatSubbranchCashRegisterSettingData extends CateTableData {

    /**
     * Built once when the class loads, from this class's own structure, and shared by every
     * instance through the constructor.
     */
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(EatSubbranchCashRegisterSettingData.class);

    /**
     * 副屏页面logo图片地址
     */
    private String viceScreenLogo = "";

    /**
     * 副屏页面背景色
     */
    private String viceScreenColor = "";

    /**
     * 副屏页面背景图片
     */
    private String viceScreenBg = "";

    /**
     * Passes the shared reflection to the base class, so every new instance is described by the
     * same object.
     */
    public EatSubbranchCashRegisterSettingData() {
        super(reflection);
    }

    public String getViceScreenLogo() {
        return viceScreenLogo;
    }

    public void setViceScreenLogo(String viceScreenLogo) {
        this.viceScreenLogo = viceScreenLogo;
    }

    public String getViceScreenColor() {
        return viceScreenColor;
    }

    public void setViceScreenColor(String viceScreenColor) {
        this.viceScreenColor = viceScreenColor;
    }

    public String getViceScreenBg() {
        return viceScreenBg;
    }

    public void setViceScreenBg(String viceScreenBg) {
        this.viceScreenBg = viceScreenBg;
    }

}
