package info.brilezo.extention.model.data;

/**
 * Reply of an order detail operation.
 */
public class ActionOrderDetailOperate {
    /**
     * Reply text; null until set, as there is no default.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
