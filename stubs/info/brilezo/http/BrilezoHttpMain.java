/* Replacement for the maker's library info.brilezo.http, which is not available: web requests and
 * file downloads over java.net, each on its own background thread. */
package info.brilezo.http;

import info.brilezo.http.listener.BrilezoReadFileListener;
import info.brilezo.http.listener.BrilezoWebReadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class BrilezoHttpMain {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;
    private static final BrilezoHttpMain instance = new BrilezoHttpMain();

    public static BrilezoHttpMain getInstance() {
        return instance;
    }

    /**
     * POSTs the form (UTF-8, url-encoded) with the given extra request headers (may be null) and
     * hands the body to the listener; a failure or a non-2xx answer gives "".
     */
    public void getWebContentByPost(String url, BrilezoWebReadListener listener, Map<String, String> headers,
            Map<String, String> postForm) {
        start(() -> {
            String result;
            try {
                StringBuilder form = new StringBuilder();
                if (postForm != null) {
                    for (Map.Entry<String, String> entry : postForm.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                                .append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8));
                    }
                }
                HttpURLConnection connection = open(url);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                if (headers != null) {
                    headers.forEach(connection::setRequestProperty);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = answer(connection)) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    in.transferTo(body);
                    result = body.toString(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                listener.readListen(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
                result = "";
            }
            listener.readResult(result);
        });
    }

    /**
     * Downloads url into dir/fileName (dir is made if missing), reporting progress every
     * reportMillis ms. Interrupt the returned thread to cancel.
     */
    public Thread downNewFileCancelable(String url, String dir, String fileName, int reportMillis,
            BrilezoReadFileListener listener) {
        return start(() -> {
            File file = new File(dir, fileName);
            boolean complete = false;
            try {
                HttpURLConnection connection = open(url);
                InputStream body = answer(connection);
                long total = connection.getContentLengthLong();
                file.getAbsoluteFile().getParentFile().mkdirs();
                try (InputStream in = body; OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long read = 0;
                    long lastRead = 0;
                    long lastTime = System.currentTimeMillis();
                    int n;
                    while (!Thread.currentThread().isInterrupted() && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        long now = System.currentTimeMillis();
                        if (now - lastTime >= reportMillis) {
                            listener.speedListen((read - lastRead) * 1000 / Math.max(1, now - lastTime));
                            listener.onReading(total > 0 ? total : read, read);
                            lastTime = now;
                            lastRead = read;
                        }
                    }
                    if (!Thread.currentThread().isInterrupted()) {
                        if (total > 0 && read != total) {
                            throw new IOException("download ended at " + read + " of " + total + " bytes");
                        }
                        listener.onReading(total > 0 ? total : read, read);
                        complete = true;
                    }
                }
            } catch (Exception e) {
                System.err.println("download of " + url + " failed: " + e);
            }
            if (complete) {
                listener.onComplete(file);
                return;
            }
            file.delete();
            if (Thread.currentThread().isInterrupted()) {
                listener.onCancel();
            } else {
                listener.onStop();
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    /** The body of a 2xx answer; any other status is a failure. */
    private static InputStream answer(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        return connection.getInputStream();
    }

    private static Thread start(Runnable work) {
        Thread thread = new Thread(work, "brilezo-http");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
