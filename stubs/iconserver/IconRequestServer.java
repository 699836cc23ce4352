/*
 * Stand-in for the theme's icon-request server (themeserver.example), which can't be had here.
 * It keeps the requests in memory: POST /regmany.php takes data=USER|component|component...,
 * GET /reg.php?jsonrequest=count&user=USER gives that user's, all and finished request counts.
 * It speaks HTTPS only, with the key that the build writes to target/standin-tls.p12, and is reached as the
 * proxy https.proxyHost=127.0.0.1, https.proxyPort=PORT. Run as the README's start command shows.
 */
package iconserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

public class IconRequestServer {
    private final HttpsServer server;
    private final ServerSocket proxy;
    private final Set<String> finished;
    private final Map<String, Set<String>> requests = new HashMap<>();

    public IconRequestServer(int port, Collection<String> finished) throws IOException, NoSuchAlgorithmException {
        this.finished = new HashSet<>(finished);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", this::handle);
        server.start();
        proxy = tunnel(port, server.getAddress().getPort());
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
    }

    //Answers each CONNECT on port and joins the client to the TLS server on target
    public static ServerSocket tunnel(int port, int target) throws IOException {
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> connect(client, target));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return proxy;
    }

    private static void connect(Socket client, int target) {
        try (client) {
            String head = "";
            for (int b; !head.endsWith("\r\n\r\n") && (b = client.getInputStream().read()) != -1; ) head += (char) b;
            OutputStream out = client.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> pipe(server, client));
            pipe(client, server);
        } catch (IOException ignored) {
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable run) {
        Thread t = new Thread(run);
        t.setDaemon(true);
        t.start();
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

    public static void main(String[] args) throws IOException, NoSuchAlgorithmException {
        IconRequestServer s = new IconRequestServer(Integer.parseInt(args[0]),
                Arrays.asList(args).subList(1, args.length));
        System.out.println("Icon-request server stand-in on 127.0.0.1:" + s.getPort());
    }
}
