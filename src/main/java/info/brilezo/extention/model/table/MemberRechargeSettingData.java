/*
 * Declares one recharge rule row: the member level it targets plus three amounts that start at
 * safe defaults, and a toString that renders the rule for display. It extends CateTableData, built
 * with this class's reflection.
 */
package info.brilezo.extention.model.table;

import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

/**
 * Recharge rule: pay baseCash times discount, get baseCash plus giftCash.
 * memberLevelId 0 applies to every member level.
 */
public class MemberRechargeSettingData extends CateTableData {
    @BrilezoNotReflection
    public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(MemberRechargeSettingData.class);

    /**
     * 0 by default, so a freshly created rule applies to every member level until a level is set.
     */
    private long memberLevelId;
    /**
     * The amounts start at zero rather than null, so a fresh row can be displayed at once; the
     * setters do not check for null.
     */
    private BigDecimal baseCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal giftCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Defaults to 1, so a new rule charges the full baseCash; for example baseCash 100 with
     * discount 0.9 means paying 90 to receive 100 plus giftCash.
     */
    private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("1");

    public MemberRechargeSettingData() {
        super(reflection);
    }

    public long getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(long memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public BigDecimal getBaseCash() {
        return baseCash;
    }

    public void setBaseCash(BigDecimal baseCash) {
        this.baseCash = baseCash;
    }

    public BigDecimal getGiftCash() {
        return giftCash;
    }

    public void setGiftCash(BigDecimal giftCash) {
        this.giftCash = giftCash;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    /**
     * Shown by the recharge type combo box.
     */
    @Override
    public String toString() {
        // Fills the first %s with baseCash and the second with giftCash, each as
        // bigDecimal2String_2 renders it; for example 100 and 20 put 100 in the first slot and 20
        // in the second.
        return String.format("充%s送%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(baseCash), BrilezoUtilsBigDecimal.bigDecimal2String_2(giftCash));
    }
}
