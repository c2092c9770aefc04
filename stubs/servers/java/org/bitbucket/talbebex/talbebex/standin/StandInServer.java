/*
 * Stand-in for the app's outside servers (none can be reached from here): the base of the three
 * small HTTP servers in this folder. Each listens on 127.0.0.1 only and answers from the files of
 * its data folder.
 */
package org.bitbucket.talbebex.talbebex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StandInServer {

    protected final File mDataDir;
    private final HttpServer mServer;

    protected StandInServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        // Binds a free port chosen at start on loopback only, so unlike the real hosts its URL
        // changes with each start and other machines cannot reach it.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString());
            } finally {
                exchange.close();
            }
        });
        mServer.start();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    /** The base URL to give the app, ending in a slash. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    protected static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    protected void sendFile(HttpExchange exchange, String name, String type) throws IOException {
        File file = new File(mDataDir, name);
        if (!file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, type, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
    }

    /** Parses "a=1&b=2" (a query string or a form body) into decoded pairs. */
    protected static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return fields;
    }
}
