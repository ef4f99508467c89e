package fr.telnovan.nsp_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The tests' own tracker on 127.0.0.1: a GET answers a configuration whose pushURL is its /push
 * path, a POST answers {@link #reply} and is kept.
 */
public class LocalServer implements AutoCloseable {

    public volatile String reply = "{}";
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean get = exchange.getRequestMethod().equals("GET");
            if (!get) {
                posts.add(body);
            }
            byte[] out = (get ? "{\"pushURL\":\"" + url("/push") + "\",\"trackerTimeout\":\"30\"}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** The next JSON posted here, within 10 s. */
    public JSONObject nextPost() throws Exception {
        String body = posts.poll(10, TimeUnit.SECONDS);
        if (body == null) {
            throw new AssertionError("nothing was posted");
        }
        return new JSONObject(body);
    }

    /** The first event of a posted tracking body. */
    public static JSONObject event(JSONObject post) throws Exception {
        return post.getJSONObject("data").getJSONObject("content").getJSONArray("data").getJSONObject(0);
    }

    public boolean nothingPosted() throws InterruptedException {
        return posts.poll(1, TimeUnit.SECONDS) == null;
    }

    /** Runs the main looper, where replies are delivered, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for half a second, so that replies already sent are handled. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
