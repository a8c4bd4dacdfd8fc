/* Replacement for the maker's library info.brilezo.socket, which is not available: a client that
 * connects to a server and reconnects after a drop. */
package info.brilezo.socket.client;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Made by BrilezoSocketMain.createClient. One daemon thread connects, runs the listener and the
 * handlers of the link, and after a drop or a failed attempt waits config.getReconnectMillis()
 * and tries again, until closeClient().
 */
public class BrilezoClientController {

    private static final int CONNECT_TIMEOUT = 5000;

    private final String ip;
    private final int port;
    private final BrilezoReadInject<BrilezoClientWorker> reader;
    private final BrilezoWriteJson<BrilezoClientWorker> writer;
    private final BrilezoClientListener listener;
    private final BrilezoSocketConfig config;
    private final Thread thread;
    private volatile BrilezoClientWorker worker;
    private volatile boolean closed;

    public BrilezoClientController(String tag, String ip, int port, BrilezoReadInject<BrilezoClientWorker> reader,
            BrilezoWriteJson<BrilezoClientWorker> writer, BrilezoClientListener listener, BrilezoSocketConfig config) {
        this.ip = ip;
        this.port = port;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.config = config != null ? config : new BrilezoSocketConfig();
        this.thread = new Thread(this::run, "brilezo-client-" + tag);
        thread.setDaemon(true);
    }

    /** Starts connecting; called once by BrilezoSocketMain after registering this client. */
    public void start() {
        thread.start();
    }

    /** The live link, or null while not connected. */
    public BrilezoClientWorker getWorker() {
        return worker;
    }

    /** Closes the link (sending end) and stops reconnecting. The listener is not told. */
    public void closeClient() {
        closed = true;
        BrilezoClientWorker link = worker;
        if (link != null) {
            link.close();
        }
        thread.interrupt();
    }

    private void run() {
        while (!closed) {
            BrilezoClientWorker link = null;
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
                link = new BrilezoClientWorker(socket, config, reader, writer);
            } catch (IOException | RuntimeException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // not connected
                }
            }
            if (link != null) {
                worker = link;
                if (closed) {
                    link.close();
                    break;
                }
                tell(true, link);
                link.read();
                worker = null;
            }
            if (closed) {
                break;
            }
            tell(false, link);
            try {
                Thread.sleep(config.getReconnectMillis());
            } catch (InterruptedException e) {
                // closeClient
            }
        }
        worker = null;
    }

    private void tell(boolean connected, BrilezoClientWorker link) {
        if (listener == null) {
            return;
        }
        try {
            if (connected) {
                listener.onConnect(link);
            } else {
                listener.onDisconnect(link);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
