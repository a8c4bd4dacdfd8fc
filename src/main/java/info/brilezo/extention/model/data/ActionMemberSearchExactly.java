/*
 * Holds the keys of an exact member lookup as five string fields: member id, number, card number,
 * chip number and phone. Each is null until set and passes through unchanged.
 */
package info.brilezo.extention.model.data;

/**
 * Conditions of an exact member search.
 */
public class ActionMemberSearchExactly {
    /**
     * Stored as text even though it names an id; no parsing happens here.
     */
    private String memberId;
    private String number;
    private String cardNumber;
    private String chipNumber;
    private String phone;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
