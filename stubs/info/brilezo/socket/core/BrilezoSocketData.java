/* Replacement for the maker's library info.brilezo.socket, which is not available: the message
 * envelope {"action":N,"data":...}, written with fastjson. */
package info.brilezo.socket.core;

/**
 * One socket message. On a received message the data is the JSON text of the "data" member
 * (object or array text, a plain string unchanged, null when absent).
 */
public class BrilezoSocketData<T> {

    private int action;
    private T data;

    public int getAction() {
        return action;
    }

    public BrilezoSocketData<T> setAction(int action) {
        this.action = action;
        return this;
    }

    public T getData() {
        return data;
    }

    public BrilezoSocketData<T> setData(T data) {
        this.data = data;
        return this;
    }
}
