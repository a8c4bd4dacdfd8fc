/* Replacement for the maker's library info.brilezo.socket, which is not available: what a client
 * and a server link share. Wire format: one fastjson message {"action":N,"data":...} per line,
 * UTF-8. */
package info.brilezo.socket.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import info.brilezo.socket.read.BrilezoReadInject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One live TCP link. Writes may come from any thread; received messages are handed to the reader
 * one by one on the link's own reader thread, in arrival order.
 */
public abstract class BrilezoSocketWorker {

    /** Control actions, handled inside the library and never passed to a handler. */
    public static final int ACTION_SOCKET_END = -1;
    public static final int ACTION_HEART_SERVER2CLIENT = 1;
    public static final int ACTION_HEART_CLIENT2SERVER = 2;

    private final Socket socket;
    private final OutputStream out;
    private final BrilezoSocketConfig config;
    @SuppressWarnings("rawtypes")
    private final BrilezoReadInject reader;
    @SuppressWarnings("rawtypes")
    private final BrilezoWriteJson writer;
    private final ReentrantLock writeLock = new ReentrantLock();
    private volatile boolean running = true;

    protected BrilezoSocketWorker(Socket socket, BrilezoSocketConfig config, BrilezoReadInject<?> reader,
            BrilezoWriteJson<?> writer) throws IOException {
        this.socket = socket;
        this.config = config;
        this.reader = reader;
        this.writer = writer != null ? writer : new BrilezoWriteJson<>();
        // A link that stays silent for three heartbeat periods is taken as lost.
        socket.setSoTimeout((int) Math.min(Integer.MAX_VALUE, config.getHeartbeatMillis() * 3));
        socket.setTcpNoDelay(true);
        this.out = new BufferedOutputStream(socket.getOutputStream());
    }

    public boolean isRunning() {
        return running && !socket.isClosed();
    }

    /**
     * Sends one message. A message written while the link is down is dropped; a failed write
     * closes the link.
     */
    @SuppressWarnings("unchecked")
    public void writeJsonData(BrilezoSocketData<?> socketData) {
        if (!isRunning()) {
            return;
        }
        byte[] bs = JSON.toJSONString(socketData, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(config.getCharset());
        writer.doWithData(this, bs, config);
    }

    /** Sends end (-1) to the peer if it can, then closes the link. */
    public void close() {
        if (!running) {
            return;
        }
        try {
            // A write stuck on a peer that does not read must not hold up the close.
            if (writeLock.tryLock(200, TimeUnit.MILLISECONDS)) {
                try {
                    out.write(("{\"action\":" + ACTION_SOCKET_END + "}\n").getBytes(config.getCharset()));
                    out.flush();
                } finally {
                    writeLock.unlock();
                }
            }
        } catch (IOException | InterruptedException e) {
            // closing anyway
        }
        shutdown();
    }

    /** Writes one frame: the bytes and a line feed. Called by BrilezoWriteJson. */
    void writeLine(byte[] bs) {
        writeLock.lock();
        try {
            if (!running) {
                return;
            }
            out.write(bs);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            shutdown();
        } finally {
            writeLock.unlock();
        }
    }

    /** Reads messages until the link ends; runs on the link's reader thread. */
    @SuppressWarnings("unchecked")
    protected void readLoop() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), config.getCharset()))) {
            String line;
            while (running && (line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                try {
                    reader.doWithString(this, line);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // lost, silent too long, or closed here
        } finally {
            shutdown();
        }
    }

    private void shutdown() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
