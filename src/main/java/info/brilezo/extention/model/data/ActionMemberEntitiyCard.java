/*
 * Carries a member lookup: card number, chip number and username are the search keys, and
 * memberData holds the member that was found. It extends SocketDetailData, so it also carries
 * whatever that base class holds.
 */
package info.brilezo.extention.model.data;

import info.brilezo.extention.model.table.MemberInfoData;

/**
 * 搜索用户
 */

public class ActionMemberEntitiyCard extends SocketDetailData {

    private long memberId;
    /**
     * The search keys default to an empty string rather than null, so they can be read and
     * compared before any setter runs.
     */
    private String cardNumber = "";
    private String chipNumber = "";
    private String username = "";

    private MemberInfoData memberData;


    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setMemberData(MemberInfoData memberData) {
        this.memberData = memberData;
    }

    public MemberInfoData getMemberData() {
        return memberData;
    }
}
