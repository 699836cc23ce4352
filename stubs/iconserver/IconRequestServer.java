/*
 * Stand-in for the theme's icon-request server (themeserver.example), which can't be had here.
 * It keeps the requests in memory: POST /regmany.php takes data=USER|component|component...,
 * GET /reg.php?jsonrequest=count&user=USER gives that user's, all and finished request counts.
 * The app reaches it through the JVM proxy setting http.proxyHost=127.0.0.1, http.proxyPort=PORT.
 * Run: java -cp target/classes iconserver.IconRequestServer PORT [finished component...]
 */
package iconserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IconRequestServer {
    private final HttpServer server;
    private final Set<String> finished;
    private final Map<String, Set<String>> requests = new HashMap<>();

    public IconRequestServer(int port, Collection<String> finished) throws IOException {
        this.finished = new HashSet<>(finished);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Set<String> getRequests(String user) {
        return new HashSet<>(requests.getOrDefault(user, new HashSet<>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        if (path.equals("/regmany.php") && exchange.getRequestMethod().equals("POST")) {
            try (InputStream in = exchange.getRequestBody()) {
                body = register(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data"));
            }
        } else if (path.equals("/reg.php") && "count".equals(query.get("jsonrequest"))) {
            body = count(query.get("user"));
        } else {
            status = 404;
            body = "{\"success\":\"0\",\"message\":\"Not found\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String register(String data) {
        List<String> parts = new ArrayList<>(Arrays.asList((data == null ? "" : data).split("\\|")));
        String user = parts.remove(0);
        parts.removeIf(p -> !p.startsWith("ComponentInfo{"));
        if (parts.isEmpty()) return "{\"success\":\"0\",\"message\":\"No components sent\"}";
        Set<String> mine = requests.computeIfAbsent(user, u -> new LinkedHashSet<>());
        int before = mine.size();
        mine.addAll(parts);
        return "{\"success\":\"1\",\"message\":\"" + (mine.size() - before) + " new icons requested, "
                + mine.size() + " in all\"}";
    }

    private synchronized String count(String user) {
        Set<String> all = new HashSet<>();
        for (Set<String> s : requests.values()) all.addAll(s);
        int done = 0;
        for (String c : all) if (finished.contains(c)) done++;
        return "{\"user\":\"" + requests.getOrDefault(user, new HashSet<>()).size() + "\",\"finished\":\"" + done
                + "\",\"total\":\"" + all.size() + "\"}";
    }

    private static Map<String, String> form(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    public static void main(String[] args) throws IOException {
        IconRequestServer s = new IconRequestServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        System.out.println("Icon-request server stand-in on 127.0.0.1:" + s.getPort());
    }
}
