/* Replacement for the maker's library info.brilezo.socket, which is not available: the settings
 * of a client or server, handed to the writer with every message. */
package info.brilezo.socket.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Settings of one client or server, given when it is created (null = these defaults).
 */
public class BrilezoSocketConfig {

    private final Charset charset = StandardCharsets.UTF_8;
    /** Server: period of heartbeat 1. Both sides drop a link that stays silent for 3 periods. */
    private long heartbeatMillis = 15000;
    /** Client: wait before the next connect attempt. */
    private long reconnectMillis = 10000;

    public Charset getCharset() {
        return charset;
    }

    public long getHeartbeatMillis() {
        return heartbeatMillis;
    }

    public BrilezoSocketConfig setHeartbeatMillis(long heartbeatMillis) {
        this.heartbeatMillis = heartbeatMillis;
        return this;
    }

    public long getReconnectMillis() {
        return reconnectMillis;
    }

    public BrilezoSocketConfig setReconnectMillis(long reconnectMillis) {
        this.reconnectMillis = reconnectMillis;
        return this;
    }
}
