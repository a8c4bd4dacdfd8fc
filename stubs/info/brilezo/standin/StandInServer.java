/* Stand-in for the restaurant's server program (another host, not available): a plain program that
 * lets the terminal run. It answers the terminal's socket requests from an in-memory state seeded
 * from seed.json, and has a small HTTP side for the update check, the activation (a sign-in
 * service, which always refuses) and the pictures the terminal downloads (files/). Not part of
 * the POS.
 *
 * Start (before the terminal):
 *   java -cp <classes and dependencies> info.brilezo.standin.StandInServer [port] [httpPort] [seed]
 * or the system properties standin.port, standin.httpPort, standin.seed; defaults 23688, 23689 and
 * stubs/info/brilezo/standin/seed.json. standin.host (default this machine's loopback address) is
 * the host put in the picture addresses it hands out. */
package info.brilezo.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * start/stop may also be used in-process (tests): the socket server is registered under the tag
 * "standin", not "cate", so a terminal in the same JVM does not take it for its own.
 */
public class StandInServer {

    public static final String TAG = "standin";

    private static StandInState state;
    private static BrilezoServerController server;
    private static HttpServer http;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(arg(args, 0, "standin.port", "23688")), Integer.parseInt(arg(args, 1, "standin.httpPort", "23689")),
                new File(arg(args, 2, "standin.seed", "stubs/info/brilezo/standin/seed.json")));
        System.out.printf("Stand-in restaurant server: socket port %d, HTTP port %d%n", server.getPort(), getHttpPort());
    }

    private static String arg(String[] args, int index, String property, String def) {
        return args.length > index ? args[index] : System.getProperty(property, def);
    }

    /** Loads the seed and opens both ports (0 = a free port); an earlier start is stopped first. */
    public static synchronized StandInState start(int port, int httpPort, File seed) throws IOException {
        stop();
        state = new StandInState(seed);
        List<StandInArea> areas = new ArrayList<>();
        StandInAreas.AREAS.forEach(area -> areas.add(area.apply(state)));
        server = BrilezoSocketMain.getInstance().createServer(TAG, port, new StandInReader(state, areas), null, null);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", StandInServer::serveHttp);
        http.start();
        return state;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.closeServer();
            http.stop(0);
            server = null;
        }
    }

    public static StandInState state() {
        return state;
    }

    public static int getPort() {
        return server.getPort();
    }

    public static int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** The address of a file of files/ (a path such as upload/vice/logo.png) on the HTTP side. */
    public static String fileUrl(String path) {
        String host = System.getProperty("standin.host", InetAddress.getLoopbackAddress().getHostAddress());
        return String.format("http://%s:%d/%s", host, getHttpPort(), path);
    }

    /** Sends a sync message to every terminal logged in. */
    public static void pushAll(int action, Object data) {
        BrilezoServerController current = server;
        if (current != null) {
            for (BrilezoServerWorker worker : current.getAllClients()) {
                if (worker.getLevel() > 0) {
                    worker.writeJsonData(new BrilezoSocketData<>().setAction(action).setData(data));
                }
            }
        }
    }

    /**
     * /Front/App/getLanServerIp (activation): refused. /Front/App/update (update check): the
     * newest program of the posted appType above the posted versionCode, else {"apkName":""}.
     * Anything else: the file of that path under files/, or 404.
     */
    private static void serveHttp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/Front/App/getLanServerIp")) {
            status = 403;
            body = "门店未开通局域网服务".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/Front/App/update")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int versionCode = Integer.parseInt(form.getOrDefault("versionCode", "0"));
            JSONObject newest = JSON.parseObject("{\"apkName\":\"\"}");
            synchronized (state) {
                for (JSONObject program : state.live("programs")) {
                    if (program.getString("appType").equals(form.get("appType")) && program.getIntValue("versionCode") > versionCode
                            && program.getIntValue("versionCode") > newest.getIntValue("versionCode")) {
                        newest = program;
                    }
                }
            }
            body = newest.toJSONString().getBytes(StandardCharsets.UTF_8);
        } else {
            File files = new File(state.getFolder(), "files").getCanonicalFile();
            File file = new File(files, path).getCanonicalFile();
            if (file.isFile() && file.toPath().startsWith(files.toPath())) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                body = new byte[0];
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
