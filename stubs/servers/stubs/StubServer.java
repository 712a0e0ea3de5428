// Base of the server stand-ins: an HTTP server on this machine (127.0.0.1) that the tests and ./start run.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubServer implements AutoCloseable {

    /** Answers one request: a String (JSON text) or byte[] body, sent with status 200. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Thrown by a handler for what the server does not hold: answered with status 404. */
    public static class NotFound extends Exception {
        public NotFound(String what) {
            super(what);
        }
    }

    /** One request: its path, headers, and parameters from the query, a form or a multipart body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public final byte[] body;
        public final String remoteIp;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            remoteIp = exchange.getRemoteAddress().getAddress().getHostAddress();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            body = readAll(exchange.getRequestBody());
            parseQuery(exchange.getRequestURI().getRawQuery());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(text());
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String param(String name) {
            return params.get(name);
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(String boundary) {
            String[] parts = new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary);
            for (String part : parts) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                params.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
    }

    /** Routes every request whose path starts with the prefix to the handler. */
    public void route(String pathPrefix, Handler handler) {
        server.createContext(pathPrefix, exchange -> {
            byte[] answer;
            int status = 200;
            try {
                Object result = handler.handle(new Request(exchange));
                answer = result instanceof byte[] ? (byte[]) result
                        : String.valueOf(result).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = e instanceof NotFound ? 404 : 500;
                answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            }
            // A HEAD request (a status check) gets the status alone.
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(status, head ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!head) {
                    out.write(answer);
                }
            }
        });
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
