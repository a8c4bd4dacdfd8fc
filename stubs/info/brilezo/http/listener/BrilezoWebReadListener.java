/* Replacement for the maker's library info.brilezo.http, which is not available: receives the
 * answer of a web request. */
package info.brilezo.http.listener;

/**
 * Called once on the request's background thread: readListen first when the request failed,
 * then readResult.
 */
public interface BrilezoWebReadListener {

    /** The response body, or "" when the request failed. */
    void readResult(String result);

    /** Why the request failed: the error's type and its message. */
    void readListen(String message, String detail);
}
