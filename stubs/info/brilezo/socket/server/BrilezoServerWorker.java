/* Replacement for the maker's library info.brilezo.socket, which is not available: the link of a
 * server to one connected client, with its session level and keys. */
package info.brilezo.socket.server;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketWorker;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.Socket;
import java.util.UUID;

/**
 * One client seen from the server. level is 0 until the server's own login logic raises it; the
 * keys are only carried for that logic (the stream is not encrypted).
 */
public class BrilezoServerWorker extends BrilezoSocketWorker {

    private final String baseKey = UUID.randomUUID().toString();
    private volatile String uniqueKey = baseKey;
    private volatile int level;

    BrilezoServerWorker(Socket socket, BrilezoSocketConfig config, BrilezoReadInject<BrilezoServerWorker> reader,
            BrilezoWriteJson<BrilezoServerWorker> writer) throws IOException {
        super(socket, config, reader, writer);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /** Key given to the link when it was accepted. */
    public String getBaseKey() {
        return baseKey;
    }

    /** Session key; equal to the base key until changed. */
    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    void read() {
        readLoop();
    }
}
