/*
 * Extends SocketDetailData with coupon lookup data: the coupon card, the member, a coupon QR code
 * string and a username.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.CardInfoData;
import info.brilezo.extention.model.table.MemberInfoData;

public class ActionGetCoupons extends SocketDetailData{

    /**
     * couponData and memberData stay null until set, so readers have to check them before use.
     */
    private CardInfoData couponData;

    public CardInfoData getCouponData() {
        return couponData;
    }

    public void setCouponData(CardInfoData couponData) {
        this.couponData = couponData;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    private MemberInfoData memberData;

    public String getCouponQrcode() {
        return couponQrcode;
    }

    public void setCouponQrcode(String couponQrcode) {
        this.couponQrcode = couponQrcode;
    }

    /**
     * Starts empty rather than null, as does username below, so string checks on either work
     * before any set.
     */
    private String couponQrcode = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    private String username = "";


}
