/*
 * Holds a coupon verification: the coupon relation, order, member and username as strings, plus a
 * reply message.
 */
package info.brilezo.extention.model.data;

/**
 * Request and reply of verifying a member card coupon.
 */
public class ActionVerifyCard {
    /**
     * Field name kept as spelled; its getter and setter use the same spelling.
     */
    private String couponeRelationId;
    /**
     * Order and member ids are held as text here, unlike the long orderId of ActionQueryPayRecord.
     */
    private String orderId;
    private String memberId;
    private String username;
    /** Never null: the reply handler calls isEmpty on it */
    private String message = "";

    public String getCouponeRelationId() {
        return couponeRelationId;
    }

    public void setCouponeRelationId(String couponeRelationId) {
        this.couponeRelationId = couponeRelationId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Accepts null, which would break the empty-string default that the message field relies on.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
