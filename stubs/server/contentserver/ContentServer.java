/*
 * Stand-in for the app's content server, which can't be had: a small working server on this
 * machine that speaks the protocol the app's callers use (ContentManager, RestClient, JSONParser,
 * MediaHelpers, NotificationInstanceIDService) and serves a data folder of its own:
 *
 *   content.json        {"version": N, "content": {...}}; raise N to publish new content
 *   media/              the files that content names, offered under "/media/<name>"
 *   news.json           the news array
 *   newsmedia/<id>.png  news images, by media id without dashes
 *
 * Run alone:  java stubs/server/contentserver/ContentServer.java [data folder] [port]
 * (defaults: stubs/server/data and 8089, the port the app's string resources point at).
 */

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentServer {

    private static final Pattern VERSION = Pattern.compile("\"version\"\\s*:\\s*(\\d+)");
    private static final Pattern CONTENT = Pattern.compile("\"content\"\\s*:\\s*(\\{.*\\})\\s*\\}\\s*$", Pattern.DOTALL);

    private final Path data;
    private final HttpServer server;
    private final Map<String, String> platformByToken = new ConcurrentHashMap<>();
    private final Map<String, String> topicsByToken = new ConcurrentHashMap<>();

    public ContentServer(Path data, int port) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/update", exchange -> send(exchange, 200, json("{\"version\": " + version() + "}")));
        server.createContext("/api/content", exchange -> send(exchange, 200, json(content())));
        server.createContext("/api/media", exchange -> sendFile(exchange, form(exchange).get("path")));
        server.createContext("/live/news/media/", exchange -> sendFile(exchange,
                "/newsmedia/" + exchange.getRequestURI().getPath().substring("/live/news/media/".length()) + ".png"));
        server.createContext("/live/news", exchange -> sendFile(exchange, "/news.json"));
        server.createContext("/api/notifications/register", exchange -> {
            Map<String, String> form = form(exchange);
            platformByToken.put(form.getOrDefault("deviceToken", ""), form.getOrDefault("platform", ""));
            send(exchange, 200, json("{\"success\": true}"));
        });
        server.createContext("/api/notifications/update", exchange -> {
            Map<String, String> form = form(exchange);
            String token = form.getOrDefault("deviceToken", "");
            if (!platformByToken.containsKey(token)) {
                send(exchange, 404, json("{\"success\": false}"));
                return;
            }
            topicsByToken.put(token, form.getOrDefault("notificationTypes", ""));
            send(exchange, 200, json("{\"success\": true}"));
        });
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new ContentServer(data, port).start();
        System.out.println("Content server on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath());
    }

    public ContentServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Registered devices' platforms, by token.
     */
    public Map<String, String> platformByToken() {
        return platformByToken;
    }

    /**
     * The notification topics each registered device chose, by token.
     */
    public Map<String, String> topicsByToken() {
        return topicsByToken;
    }

    private String contentFile() throws IOException {
        return new String(Files.readAllBytes(data.resolve("content.json")), StandardCharsets.UTF_8);
    }

    private int version() throws IOException {
        Matcher matcher = VERSION.matcher(contentFile());
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /**
     * The content object and one "media" entry for every file in media/.
     */
    private String content() throws IOException {
        Matcher matcher = CONTENT.matcher(contentFile());
        if (!matcher.find())
            throw new IOException("content.json has no \"content\" object at its end");
        String media;
        try (Stream<Path> files = Files.list(data.resolve("media"))) {
            media = files.map(file -> "{\"path\": \"/media/" + file.getFileName() + "\"}")
                    .sorted().collect(Collectors.joining(", "));
        }
        return "{\"content\": " + matcher.group(1) + ", \"media\": [" + media + "]}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private void sendFile(HttpExchange exchange, String path) throws IOException {
        Path file = path == null ? null : data.resolve(path.replace('\\', '/').replaceFirst("^/+", "")).normalize();
        if (file == null || !file.startsWith(data) || !Files.isRegularFile(file)) {
            send(exchange, 404, json("{\"error\": \"not found\"}"));
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "image/png");
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (!exchange.getResponseHeaders().containsKey("Content-Type"))
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
