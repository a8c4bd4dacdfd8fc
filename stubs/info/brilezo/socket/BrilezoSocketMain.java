/* Replacement for the maker's library info.brilezo.socket, which is not available: the registry
 * of the process's socket clients and servers, keyed by tag (the app uses "cate"). */
package info.brilezo.socket;

import info.brilezo.socket.client.BrilezoClientController;
import info.brilezo.socket.client.BrilezoClientListener;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wire format of every link: one fastjson message {"action":N,"data":...} per line, UTF-8.
 * Heartbeat (1 from the server, 2 back) and end (-1) are handled inside the library.
 */
public class BrilezoSocketMain {

    private static BrilezoSocketMain instance;

    private final ConcurrentHashMap<String, BrilezoClientController> clients = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, BrilezoServerController> servers = new ConcurrentHashMap<>();

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new BrilezoSocketMain();
        }
    }

    public static synchronized BrilezoSocketMain getInstance() {
        initialize();
        return instance;
    }

    /** Closes every client and server. */
    public static synchronized void release() {
        if (instance != null) {
            instance.clients.values().forEach(BrilezoClientController::closeClient);
            instance.servers.values().forEach(BrilezoServerController::closeServer);
            instance = null;
        }
    }

    /** The client made under this tag (kept after closeClient), or null. */
    public BrilezoClientController getClient(String tag) {
        return clients.get(tag);
    }

    /** The server made under this tag, or null. */
    public BrilezoServerController getServer(String tag) {
        return servers.get(tag);
    }

    /**
     * Makes a client under this tag (closing the one it replaces) and starts connecting to ip:port
     * in the background; it reconnects after every drop until closeClient(). writer, listener and
     * config may be null (default settings).
     */
    public BrilezoClientController createClient(String tag, String ip, int port, BrilezoReadInject<BrilezoClientWorker> reader,
            BrilezoWriteJson<BrilezoClientWorker> writer, BrilezoClientListener listener, BrilezoSocketConfig config) {
        BrilezoClientController client = new BrilezoClientController(tag, ip, port, reader, writer, listener, config);
        BrilezoClientController old = clients.put(tag, client);
        if (old != null) {
            old.closeClient();
        }
        client.start();
        return client;
    }

    /**
     * Makes a server under this tag (closing the one it replaces), bound to port (0 = a free one,
     * see getPort()) on all interfaces, and starts accepting. writer and config may be null
     * (default settings).
     */
    public BrilezoServerController createServer(String tag, int port, BrilezoReadInject<BrilezoServerWorker> reader,
            BrilezoWriteJson<BrilezoServerWorker> writer, BrilezoSocketConfig config) throws IOException {
        BrilezoServerController old = servers.remove(tag);
        if (old != null) {
            old.closeServer();
        }
        BrilezoServerController server = new BrilezoServerController(tag, port, reader, writer, config);
        servers.put(tag, server);
        server.start();
        return server;
    }
}
