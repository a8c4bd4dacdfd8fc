/* Replacement for the maker's library info.brilezo.socket, which is not available: a server that
 * accepts clients, sends them heartbeat 1 and drops those that stay silent. */
package info.brilezo.socket.server;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Made by BrilezoSocketMain.createServer. The port is bound on creation (0 = a free port, see
 * getPort). Each client gets its own daemon reader thread that runs its handlers in arrival order;
 * the accept thread is not a daemon, so a server keeps its process alive until closeServer().
 */
public class BrilezoServerController {

    private final String tag;
    private final ServerSocket serverSocket;
    private final BrilezoReadInject<BrilezoServerWorker> reader;
    private final BrilezoWriteJson<BrilezoServerWorker> writer;
    private final BrilezoSocketConfig config;
    private final CopyOnWriteArrayList<BrilezoServerWorker> clients = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService heartbeat;
    private final Thread acceptThread;
    private volatile boolean closed;

    public BrilezoServerController(String tag, int port, BrilezoReadInject<BrilezoServerWorker> reader,
            BrilezoWriteJson<BrilezoServerWorker> writer, BrilezoSocketConfig config) throws IOException {
        this.tag = tag;
        this.reader = reader;
        this.writer = writer;
        this.config = config != null ? config : new BrilezoSocketConfig();
        this.serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(port));
        this.heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "brilezo-server-" + tag + "-heartbeat");
            t.setDaemon(true);
            return t;
        });
        this.acceptThread = new Thread(this::acceptLoop, "brilezo-server-" + tag);
    }

    /** Starts accepting; called once by BrilezoSocketMain after registering this server. */
    public void start() {
        acceptThread.start();
    }

    /** The bound port (the chosen one when created with port 0). */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The clients connected now. */
    public BrilezoServerWorker[] getAllClients() {
        return clients.toArray(new BrilezoServerWorker[0]);
    }

    /** Stops accepting and closes every client link (sending end). */
    public void closeServer() {
        closed = true;
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (BrilezoServerWorker client : clients) {
            client.close();
        }
        heartbeat.shutdownNow();
        // the port is free once the accept thread has left accept()
        if (Thread.currentThread() != acceptThread) {
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (!closed) {
                    e.printStackTrace();
                }
                return;
            }
            BrilezoServerWorker client;
            try {
                client = new BrilezoServerWorker(socket, config, reader, writer);
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // dropped
                }
                continue;
            }
            clients.add(client);
            if (closed) {
                client.close();
                return;
            }
            long period = config.getHeartbeatMillis();
            ScheduledFuture<?> beat = heartbeat.scheduleAtFixedRate(() -> client.writeJsonData(
                    new BrilezoSocketData<>().setAction(BrilezoSocketWorker.ACTION_HEART_SERVER2CLIENT)),
                    period, period, TimeUnit.MILLISECONDS);
            Thread thread = new Thread(() -> {
                try {
                    client.read();
                } finally {
                    beat.cancel(false);
                    clients.remove(client);
                }
            }, "brilezo-server-" + tag + "-" + socket.getPort());
            thread.setDaemon(true);
            thread.start();
        }
    }
}
