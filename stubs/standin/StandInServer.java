package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to, on loopback, answering from stubs/standin/catalogue.json:
 * - the content server (ContentServer) at its own address, url();
 * - the outside services the app names by host (public IP, IP geolocation, weather, time zone),
 *   reached through the JVM's http(s).proxyHost/proxyPort setting (useAsProxy). An https host is
 *   reached by CONNECT; the stand-in speaks TLS there with its keystore, stubs/standin/standin.p12,
 *   which the start command and the tests trust through javax.net.ssl.trustStore.
 * Every other host is refused with 403, the activation backend among them: that backend is a
 * licence server, and its stand-in always refuses. No requested address is printed.
 * Needs org.json (android-all) on the classpath. Run it alone with: java standin.StandInServer [port]
 */
public class StandInServer {
    static final String DIR = "stubs/standin/";
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandInServer");
        t.setDaemon(true);
        return t;
    });
    private final SSLContext tls;
    /** The catalogue the content and the outside services answer from; tests may change it. */
    public final JSONObject catalogue;
    public final ContentServer content;

    public StandInServer(int port) throws IOException {
        try {
            catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR + "catalogue.json")), StandardCharsets.UTF_8));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(DIR + "standin.p12")) {
                keys.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        content = new ContentServer(this);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The content server's address, for settings that name a server of this machine. */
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
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request a connection; a CONNECT is answered, then its one request is read over TLS. */
    private void serve(Socket client) {
        try (Socket s = client) {
            Request request = Request.read(s.getInputStream(), null);
            if (request == null) {
                return;
            }
            if (request.method.equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = request.target.split(":")[0];
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), false);
                secure.setUseClientMode(false);
                try (SSLSocket t = secure) {
                    Request inner = Request.read(t.getInputStream(), host);
                    if (inner != null) {
                        handle(inner, new Response(t.getOutputStream(), inner.method.equals("HEAD")));
                    }
                }
                return;
            }
            handle(request, new Response(s.getOutputStream(), request.method.equals("HEAD")));
        } catch (IOException e) {
            // The client went away, as players do when they stop reading a stream.
        } catch (Exception e) {
            System.out.println("StandInServer: " + e);
        }
    }

    private void handle(Request request, Response response) throws Exception {
        switch (request.host) {
            case "127.0.0.1":
            case "localhost":
                if (request.port == port()) {
                    content.handle(request, response);
                    return;
                }
                break;
            case "checkip.amazonaws.com":
                // Always the catalogue's public_ip, whoever asks, where the real service answers
                // with the caller's own address.
                response.send(200, "text/plain", world().getString("public_ip") + "\n");
                return;
            case "ip-api.com":
                if (request.path.startsWith("/json/")) {
                    // Only addresses listed in the catalogue's places are found. Real ip-api
                    // locates any public address, and answers /json/ with no address for the
                    // caller itself, where this gives fail.
                    response.json(locate(request.path.substring(6)));
                    return;
                }
                break;
            case "api.openweathermap.org":
                if (request.path.equals("/data/2.5/weather")) {
                    // The appid parameter is ignored, so a missing or wrong key still gets
                    // weather, which OpenWeatherMap refuses with 401. Any coordinates get the
                    // nearest catalogue place, however far away it is.
                    response.json(weather(request.param("lat"), request.param("lon")));
                    return;
                }
                break;
            case "maps.googleapis.com":
                if (request.path.equals("/maps/api/timezone/json")) {
                    // The key parameter is ignored, where the real API answers REQUEST_DENIED
                    // without a valid key. The reply also lacks the real API's timeZoneName.
                    response.json(timeZone(request.param("location"), request.param("timestamp")));
                    return;
                }
                break;
            default:
                break;
        }
        // The address is not printed: some of the app's addresses are hidden, and a log would show them.
        System.out.println("StandInServer: refused a " + request.method + " request");
        response.send(403, "text/plain", "refused");
    }

    JSONObject world() throws JSONException {
        return catalogue.getJSONObject("world");
    }

    /** ip-api's reply for an address: the place the stand-in's data puts it in. */
    JSONObject locate(String ip) throws JSONException {
        JSONArray places = world().getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("ip").equals(ip)) {
                return new JSONObject().put("status", "success").put("country", place.getString("country"))
                        .put("countryCode", place.getString("countryCode")).put("city", place.getString("city"))
                        .put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon"))
                        .put("timezone", place.getString("timezone")).put("query", ip);
            }
        }
        return new JSONObject().put("status", "fail").put("message", "invalid query").put("query", ip);
    }

    // The place of the stand-in's data nearest to a location, or null for a location that is not one.
    JSONObject nearest(String lat, String lon) throws JSONException {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
            JSONArray places = world().getJSONArray("places");
            JSONObject best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double d = Math.hypot(place.getDouble("lat") - la, place.getDouble("lon") - lo);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = place;
                }
            }
            return best;
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    /** OpenWeatherMap's current weather reply (temperatures in Kelvin) for the nearest place. */
    JSONObject weather(String lat, String lon) throws JSONException {
        JSONObject place = nearest(lat, lon);
        if (place == null) {
            // Sent with HTTP 200, so only the body's cod says 400, where OpenWeatherMap sends this
            // error with HTTP status 400.
            return new JSONObject().put("cod", "400").put("message", "wrong latitude");
        }
        JSONObject w = place.getJSONObject("weather");
        return new JSONObject()
                .put("coord", new JSONObject().put("lat", place.getDouble("lat")).put("lon", place.getDouble("lon")))
                .put("weather", new JSONArray().put(new JSONObject().put("main", w.getString("main")).put("icon", w.getString("icon"))))
                .put("main", new JSONObject().put("temp", w.getDouble("temp")).put("temp_min", w.getDouble("temp_min"))
                        .put("temp_max", w.getDouble("temp_max")))
                .put("sys", new JSONObject().put("country", place.getString("countryCode")))
                .put("name", place.getString("city")).put("cod", 200);
    }

    /** The time zone API's reply: the nearest place's zone and its offsets at the timestamp. */
    JSONObject timeZone(String location, String timestamp) throws JSONException {
        String[] latLon = location == null ? new String[0] : location.split(",");
        JSONObject place = latLon.length == 2 ? nearest(latLon[0], latLon[1]) : null;
        if (place == null) {
            return new JSONObject().put("status", "INVALID_REQUEST");
        }
        Instant at;
        try {
            at = Instant.ofEpochSecond(Long.parseLong(timestamp));
        } catch (RuntimeException e) {
            return new JSONObject().put("status", "INVALID_REQUEST");
        }
        ZoneId zone = ZoneId.of(place.getString("timezone"));
        ZoneRules rules = zone.getRules();
        return new JSONObject().put("status", "OK").put("timeZoneId", zone.getId())
                .put("rawOffset", rules.getStandardOffset(at).getTotalSeconds())
                .put("dstOffset", rules.getDaylightSavings(at).getSeconds());
    }

    /** A request as read off the wire: method, host, port, path and its query and form parameters. */
    static final class Request {
        String method;
        String target;
        String host = "";
        int port = 80;
        String path = "/";
        final Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();

        String param(String name) {
            return params.get(name);
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        static Request read(InputStream in, String tlsHost) throws IOException {
            String line = readLine(in);
            if (line == null || line.isEmpty()) {
                return null;
            }
            Request r = new Request();
            String[] parts = line.split(" ");
            r.method = parts[0];
            r.target = parts.length > 1 ? parts[1] : "/";
            for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            if (r.method.equals("CONNECT")) {
                return r;
            }
            String length = r.header("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            for (int n = 0; n < body.length; ) {
                int got = in.read(body, n, body.length - n);
                if (got < 0) {
                    break;
                }
                n += got;
            }
            URI uri = URI.create(r.target);
            String hostHeader = r.header("host") == null ? "" : r.header("host");
            String authority = uri.getRawAuthority() != null ? uri.getRawAuthority() : hostHeader;
            int colon = authority.lastIndexOf(':');
            r.host = (colon > 0 ? authority.substring(0, colon) : authority).toLowerCase(Locale.ROOT);
            r.port = colon > 0 ? Integer.parseInt(authority.substring(colon + 1)) : (tlsHost != null ? 443 : 80);
            r.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : URLDecoder.decode(uri.getRawPath(), "UTF-8");
            parse(uri.getRawQuery(), r.params);
            String type = r.header("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), r.params);
            }
            return r;
        }

        static void parse(String query, Map<String, String> into) throws IOException {
            if (query == null) {
                return;
            }
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        static String readLine(InputStream in) throws IOException {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            for (int c; (c = in.read()) != -1; ) {
                if (c == '\n') {
                    return line.toString("ISO-8859-1").replace("\r", "");
                }
                line.write(c);
            }
            return line.size() == 0 ? null : line.toString("ISO-8859-1");
        }
    }

    /** Writes one response and closes the connection after it. */
    static final class Response {
        final OutputStream out;
        final boolean headOnly;

        Response(OutputStream out, boolean headOnly) {
            this.out = out;
            this.headOnly = headOnly;
        }

        void json(Object value) throws IOException {
            send(200, "application/json", value.toString());
        }

        void send(int status, String type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            head(status, type + "; charset=utf-8", bytes.length, null);
            if (!headOnly) {
                out.write(bytes);
            }
            out.flush();
        }

        void head(int status, String type, long length, String extra) throws IOException {
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(status).append(status < 300 ? " OK" : " Error")
                    .append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(length)
                    .append("\r\nConnection: close\r\n");
            if (extra != null) {
                h.append(extra);
            }
            out.write(h.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StandInServer listening on " + s.url());
        Thread.currentThread().join();
    }
}
