/*
 * Holds the conditions of a fuzzy member search as ten string fields, each null until set. Numeric
 * ids and flags such as the member level, card status, WeChat user and has-money conditions are
 * stored as text too, so the class neither checks nor converts any value. Each value passes
 * through its setter and getter unchanged.
 */
package info.brilezo.extention.model.data;

/**
 * Conditions of a member search; every value is sent as a string.
 */
public class ActionMemberSearch {
    /**
     * Card number, chip number and old card number are three separate identifiers of the same
     * card, each set on its own.
     */
    private String cardNumber;
    private String chipNumber;
    private String oldCardNumber;
    private String number;
    private String phone;
    private String name;
    /**
     * Kept as a string rather than a numeric id, so the reader parses it if needed.
     */
    private String memberLevelId;
    /**
     * Status and the yes/no conditions below are strings, so an unset one reads as null, not as a
     * default such as false or 0.
     */
    private String cardStatus;
    private String isWxUser;
    private String hasMoney;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getChipNumber() {
        return chipNumber;
    }

    public void setChipNumber(String chipNumber) {
        this.chipNumber = chipNumber;
    }

    public String getOldCardNumber() {
        return oldCardNumber;
    }

    public void setOldCardNumber(String oldCardNumber) {
        this.oldCardNumber = oldCardNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberLevelId() {
        return memberLevelId;
    }

    public void setMemberLevelId(String memberLevelId) {
        this.memberLevelId = memberLevelId;
    }

    public String getCardStatus() {
        return cardStatus;
    }

    public void setCardStatus(String cardStatus) {
        this.cardStatus = cardStatus;
    }

    public String getIsWxUser() {
        return isWxUser;
    }

    public void setIsWxUser(String isWxUser) {
        this.isWxUser = isWxUser;
    }

    public String getHasMoney() {
        return hasMoney;
    }

    public void setHasMoney(String hasMoney) {
        this.hasMoney = hasMoney;
    }
}
