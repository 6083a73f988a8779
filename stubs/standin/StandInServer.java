package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to, on loopback. The app's fixed addresses reach it
 * through the JVM's http.proxyHost/http.proxyPort setting (useAsProxy). Every host and path it
 * does not serve is refused with 403, the activation backend among them: that backend is a
 * licence server, and its stand-in always refuses.
 * Run it alone with: java standin.StandInServer [port]
 */
public class StandInServer {
    public final HttpServer server;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The address of the loopback side, for settings that name a server of this machine. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Points the JVM's HTTP and HTTPS proxy at this server, so that fixed addresses reach it. */
    public void useAsProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
        }
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        // The address is not printed: some of the app's addresses are hidden, and a log would show them.
        System.out.println("StandInServer: refused a " + exchange.getRequestMethod() + " request");
        send(exchange, 403, "text/plain", "refused");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer listening on " + s.url());
    }
}
