/* Replacement for the maker's library info.brilezo.socket, which is not available: told when a
 * client link comes up or goes down. */
package info.brilezo.socket.client;

/**
 * Both methods run on the client's connection thread, the same thread that later runs the
 * handlers of that link.
 */
public interface BrilezoClientListener {

    /**
     * A link is up. getWorker() already returns it, and no message of it has been read yet, so
     * the answers to what is written here are handled after this returns.
     */
    void onConnect(BrilezoClientWorker worker);

    /**
     * The link went down (worker is the dead link), or a connect attempt failed (worker is null).
     * The next attempt follows after the reconnect delay. Not called after closeClient().
     */
    void onDisconnect(BrilezoClientWorker worker);
}
