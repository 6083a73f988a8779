/*
 * Answers requests by path: handle sends player_api.php to JSON replies, get.php to an M3U list,
 * portal.php to the token-guarded portal actions, /images/<name> to a 32×32 solid-colour PNG whose
 * hue comes from the name's hash, and any path of four or more parts to stream. Every reply is
 * built fresh from server.catalogue. The only state kept between requests is the set of tokens
 * that the portal handshake hands out; later portal calls must present one of them as a Bearer
 * token, and tokens are never removed. Programme listings are not stored: they are worked out from
 * the clock, as back-to-back slots of programme_minutes that cycle through each channel's titles.
 * A timeshift address plays only when it names the exact start and length of one slot that lies
 * inside the channel's archive days. Stream bodies are computed byte by byte for whatever byte
 * range is asked for.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server that the activation hands over (part of StandInServer): the
 * Xtream-style player_api.php actions, the live, movie, series and timeshift stream addresses, the
 * M3U export (get.php), the set-top box portal (portal.php) that StreamApi speaks, and the posters
 * the replies name, all from the catalogue. Streams are WAV audio made here, as long as the
 * catalogue says; an entry marked "offline" has no stream (404). Times are the server's, in UTC.
 */
public class ContentServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    static final int SAMPLE_RATE = 8000;
    // A live stream has no end; this is how long one connection plays.
    static final int LIVE_SECONDS = 3600;

    private final StandInServer server;
    private final Set<String> portalTokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    ContentServer(StandInServer server) {
        this.server = server;
    }

    JSONObject account() throws JSONException {
        return server.catalogue.getJSONObject("account");
    }

    boolean authorised(String username, String password) throws JSONException {
        return account().getString("username").equals(username) && account().getString("password").equals(password);
    }

    long now() {
        return System.currentTimeMillis() / 1000;
    }

    void handle(StandInServer.Request r, StandInServer.Response out) throws IOException, JSONException {
        String[] p = r.path.split("/");
        if (r.path.equals("/player_api.php")) {
            Object reply = authorised(r.param("username"), r.param("password")) ? playerApi(r)
                    : new JSONObject().put("user_info", new JSONObject().put("auth", 0));
            out.json(reply);
        } else if (r.path.equals("/get.php")) {
            if (authorised(r.param("username"), r.param("password"))) {
                out.send(200, "audio/x-mpegurl", playlist(r.param("output")));
            } else {
                out.send(401, "text/plain", "");
            }
        } else if (r.path.equals("/portal.php")) {
            portal(r, out);
        } else if (p.length == 3 && p[1].equals("images")) {
            byte[] png = poster(p[2]);
            out.head(200, "image/png", png.length, null);
            if (!out.headOnly) {
                out.out.write(png);
            }
        } else if (p.length >= 4) {
            stream(r, p, out);
        } else {
            out.send(404, "text/plain", "not found");
        }
    }

    // ---- player_api.php ----

    Object playerApi(StandInServer.Request r) throws JSONException {
        String action = r.param("action") == null ? "" : r.param("action");
        String category = r.param("category_id");
        JSONArray list = new JSONArray();
        int num = 0;
        switch (action) {
            case "":
                return new JSONObject().put("user_info", new JSONObject(account().toString()).put("auth", 1))
                        .put("server_info", new JSONObject().put("url", "127.0.0.1").put("port", String.valueOf(server.port()))
                                .put("timezone", "UTC").put("timestamp_now", now()));
            case "get_live_categories":
                return categories("live");
            case "get_vod_categories":
                return categories("vod");
            case "get_series_categories":
                return categories("series");
            case "get_live_streams":
                for (JSONObject[] cc : items("live", "channels")) {
                    num++;
                    if (category == null || category.equals(cc[0].getString("id"))) {
                        list.put(liveStream(cc[0], cc[1], num));
                    }
                }
                return list;
            case "get_vod_streams":
                for (JSONObject[] cm : items("vod", "movies")) {
                    num++;
                    if (category == null || category.equals(cm[0].getString("id"))) {
                        JSONObject m = cm[1];
                        list.put(new JSONObject().put("num", num).put("name", m.getString("name")).put("stream_type", "movie")
                                .put("stream_id", m.getInt("id")).put("stream_icon", image("vod", m))
                                .put("rating", m.getString("rating")).put("rating_5based", m.getDouble("rating") / 2)
                                .put("added", m.getString("added")).put("category_id", cm[0].getString("id"))
                                .put("container_extension", m.getString("ext")).put("custom_sid", "").put("direct_source", ""));
                    }
                }
                return list;
            case "get_series":
                for (JSONObject[] cs : items("series", "series")) {
                    num++;
                    if (category == null || category.equals(cs[0].getString("id"))) {
                        list.put(seriesInfo(cs[0], cs[1]).put("num", num));
                    }
                }
                return list;
            case "get_vod_info":
                return vodInfo(r.param("vod_id"));
            case "get_series_info":
                return seriesDetail(r.param("series_id"));
            case "get_short_epg":
                return shortEpg(r.param("stream_id"), r.param("limit"));
            case "get_simple_data_table":
                return dataTable(r.param("stream_id"));
            default:
                return list;
        }
    }

    JSONArray categories(String kind) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray cats = server.catalogue.getJSONArray(kind);
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            list.put(new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name"))
                    .put("parent_id", 0));
        }
        return list;
    }

    /** Every entry of a section as {category, entry}, in catalogue order. */
    List<JSONObject[]> items(String kind, String key) throws JSONException {
        List<JSONObject[]> all = new ArrayList<>();
        JSONArray cats = server.catalogue.getJSONArray(kind);
        for (int i = 0; i < cats.length(); i++) {
            JSONArray entries = cats.getJSONObject(i).getJSONArray(key);
            for (int j = 0; j < entries.length(); j++) {
                all.add(new JSONObject[]{cats.getJSONObject(i), entries.getJSONObject(j)});
            }
        }
        return all;
    }

    JSONObject[] find(String kind, String key, String id) throws JSONException {
        for (JSONObject[] entry : items(kind, key)) {
            if (String.valueOf(entry[1].getInt("id")).equals(id)) {
                return entry;
            }
        }
        return null;
    }

    String image(String kind, JSONObject entry) throws JSONException {
        return server.url() + "/images/" + kind + entry.getInt("id") + ".png";
    }

    static String epgId(JSONObject channel) throws JSONException {
        return channel.getString("name").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + ".stand-in";
    }

    JSONObject liveStream(JSONObject category, JSONObject c, int num) throws JSONException {
        return new JSONObject().put("num", num).put("name", c.getString("name")).put("stream_type", "live")
                .put("stream_id", c.getInt("id")).put("stream_icon", image("live", c)).put("epg_channel_id", epgId(c))
                .put("added", "1735689600").put("category_id", category.getString("id")).put("custom_sid", "")
                .put("tv_archive", c.optInt("archive_days") > 0 ? 1 : 0).put("direct_source", "")
                .put("tv_archive_duration", c.optInt("archive_days"));
    }

    JSONObject vodInfo(String id) throws JSONException {
        JSONObject[] found = find("vod", "movies", id);
        if (found == null) {
            // What the server gives for an id it doesn't have.
            return new JSONObject().put("info", new JSONArray()).put("movie_data", new JSONArray());
        }
        JSONObject m = found[1];
        int seconds = m.getInt("minutes") * 60;
        JSONObject info = new JSONObject().put("name", m.getString("name")).put("movie_image", image("vod", m))
                .put("backdrop_path", new JSONArray().put(server.url() + "/images/backdrop" + m.getInt("id") + ".png"))
                .put("youtube_trailer", m.optString("youtube_trailer")).put("genre", m.getString("genre"))
                .put("plot", m.getString("plot")).put("cast", m.getString("cast")).put("rating", m.getString("rating"))
                .put("director", m.getString("director")).put("releasedate", m.getString("releasedate"))
                .put("duration_secs", seconds).put("duration", String.format("%02d:%02d:00", seconds / 3600, seconds / 60 % 60));
        JSONObject data = new JSONObject().put("stream_id", m.getInt("id")).put("name", m.getString("name"))
                .put("added", m.getString("added")).put("category_id", found[0].getString("id"))
                .put("container_extension", m.getString("ext")).put("custom_sid", "").put("direct_source", "");
        return new JSONObject().put("info", info).put("movie_data", data);
    }

    JSONObject seriesInfo(JSONObject category, JSONObject s) throws JSONException {
        return new JSONObject().put("name", s.getString("name")).put("series_id", s.getInt("id"))
                .put("cover", image("series", s)).put("plot", s.getString("plot")).put("cast", s.getString("cast"))
                .put("director", s.getString("director")).put("genre", s.getString("genre"))
                .put("releaseDate", s.getString("releaseDate")).put("last_modified", s.getString("last_modified"))
                .put("rating", s.getString("rating")).put("rating_5based", s.getDouble("rating") / 2)
                .put("backdrop_path", new JSONArray().put(server.url() + "/images/backdrop" + s.getInt("id") + ".png"))
                .put("youtube_trailer", s.optString("youtube_trailer")).put("episode_run_time", "45")
                .put("category_id", category.getString("id"));
    }

    JSONObject seriesDetail(String id) throws JSONException {
        JSONObject[] found = find("series", "series", id);
        if (found == null) {
            return new JSONObject().put("seasons", new JSONArray()).put("info", new JSONArray()).put("episodes", new JSONArray());
        }
        JSONObject s = found[1];
        JSONArray seasons = new JSONArray();
        JSONObject episodes = new JSONObject();
        JSONArray list = s.getJSONArray("seasons");
        for (int i = 0; i < list.length(); i++) {
            JSONArray eps = list.getJSONArray(i);
            int season = i + 1;
            seasons.put(new JSONObject().put("season_number", season).put("name", "Season " + season)
                    .put("episode_count", eps.length()).put("cover", image("series", s)).put("air_date", s.getString("releaseDate")));
            JSONArray out = new JSONArray();
            for (int j = 0; j < eps.length(); j++) {
                JSONObject e = eps.getJSONObject(j);
                int seconds = e.getInt("minutes") * 60;
                out.put(new JSONObject().put("id", String.valueOf(e.getInt("id"))).put("episode_num", j + 1)
                        .put("title", String.format("%s - S%02dE%02d - %s", s.getString("name"), season, j + 1, e.getString("title")))
                        .put("container_extension", e.getString("ext")).put("season", season).put("added", s.getString("last_modified"))
                        .put("custom_sid", "").put("direct_source", "")
                        .put("info", new JSONObject().put("duration_secs", seconds)
                                .put("duration", String.format("%02d:%02d:00", seconds / 3600, seconds / 60 % 60))
                                .put("movie_image", image("episode", e)).put("plot", e.getString("title") + ", episode " + (j + 1)
                                        + " of season " + season + " of " + s.getString("name") + ".")
                                .put("rating", s.getString("rating")).put("releasedate", s.getString("releaseDate"))));
            }
            episodes.put(String.valueOf(season), out);
        }
        return new JSONObject().put("seasons", seasons).put("info", seriesInfo(found[0], s)).put("episodes", episodes);
    }

    // ---- EPG: each channel's programme titles in turn, in slots of programme_minutes ----

    long slot() throws JSONException {
        return server.catalogue.optInt("programme_minutes", 60) * 60L;
    }

    /** The channel's programmes that end after from and start before to. */
    List<JSONObject> programmes(JSONObject channel, long from, long to) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray titles = channel.optJSONArray("programmes");
        if (titles == null || titles.length() == 0) {
            return list;
        }
        long slot = slot();
        for (long k = Math.floorDiv(from, slot); k * slot < to; k++) {
            long start = k * slot;
            String title = titles.getString((int) Math.floorMod(k, (long) titles.length()));
            list.add(new JSONObject().put("id", String.valueOf(k)).put("epg_id", "1").put("title", b64(title)).put("lang", "en")
                    .put("start", TIME.format(LocalDateTime.ofEpochSecond(start, 0, ZoneOffset.UTC)))
                    .put("end", TIME.format(LocalDateTime.ofEpochSecond(start + slot, 0, ZoneOffset.UTC)))
                    .put("description", b64(title + " on " + channel.getString("name") + "."))
                    .put("channel_id", epgId(channel)).put("start_timestamp", String.valueOf(start))
                    .put("stop_timestamp", String.valueOf(start + slot)));
        }
        return list;
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    JSONObject shortEpg(String streamId, String limit) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONObject[] found = find("live", "channels", streamId);
        if (found != null) {
            int count;
            try {
                count = Integer.parseInt(limit);
            } catch (RuntimeException e) {
                count = 4;
            }
            long now = now();
            for (JSONObject p : programmes(found[1], now, now + count * slot())) {
                if (listings.length() < count) {
                    listings.put(p);
                }
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    /** The full listing: the archive days before today, today and tomorrow, with has_archive set inside the archive. */
    JSONObject dataTable(String streamId) throws JSONException {
        JSONArray listings = new JSONArray();
        JSONObject[] found = find("live", "channels", streamId);
        if (found != null) {
            long now = now();
            int days = found[1].optInt("archive_days");
            long from = (Math.floorDiv(now, 86400L) - days - 1) * 86400L;
            for (JSONObject p : programmes(found[1], from, now + 86400L)) {
                long start = p.getLong("start_timestamp"), stop = p.getLong("stop_timestamp");
                listings.put(p.put("now_playing", start <= now && now < stop ? 1 : 0)
                        .put("has_archive", archived(found[1], start, stop, now) ? 1 : 0));
            }
        }
        return new JSONObject().put("epg_listings", listings);
    }

    static boolean archived(JSONObject channel, long start, long stop, long now) {
        int days = channel.optInt("archive_days");
        return days > 0 && stop <= now && start >= now - days * 86400L;
    }

    // ---- get.php: the M3U export ----

    String playlist(String output) throws JSONException {
        String user = account().getString("username"), pass = account().getString("password");
        String base = server.url() + "/";
        StringBuilder m3u = new StringBuilder("#EXTM3U\n");
        String liveExt = output == null || output.isEmpty() ? "" : "." + output;
        for (JSONObject[] cc : items("live", "channels")) {
            entry(m3u, epgId(cc[1]), cc[1].getString("name"), image("live", cc[1]), cc[0].getString("name"),
                    base + user + "/" + pass + "/" + cc[1].getInt("id") + liveExt);
        }
        for (JSONObject[] cm : items("vod", "movies")) {
            entry(m3u, "", cm[1].getString("name"), image("vod", cm[1]), cm[0].getString("name"),
                    base + "movie/" + user + "/" + pass + "/" + cm[1].getInt("id") + "." + cm[1].getString("ext"));
        }
        for (JSONObject[] cs : items("series", "series")) {
            JSONArray seasons = cs[1].getJSONArray("seasons");
            for (int i = 0; i < seasons.length(); i++) {
                for (int j = 0; j < seasons.getJSONArray(i).length(); j++) {
                    JSONObject e = seasons.getJSONArray(i).getJSONObject(j);
                    entry(m3u, "", String.format("%s S%02d E%02d", cs[1].getString("name"), i + 1, j + 1), image("series", cs[1]),
                            cs[0].getString("name"), base + "series/" + user + "/" + pass + "/" + e.getInt("id") + "." + e.getString("ext"));
                }
            }
        }
        return m3u.toString();
    }

    static void entry(StringBuilder m3u, String id, String name, String logo, String group, String url) {
        m3u.append("#EXTINF:-1 tvg-id=\"").append(id).append("\" tvg-name=\"").append(name).append("\" tvg-logo=\"")
                .append(logo).append("\" group-title=\"").append(group).append("\",").append(name).append('\n')
                .append(url).append('\n');
    }

    // ---- portal.php: the set-top box portal ----

    void portal(StandInServer.Request r, StandInServer.Response out) throws IOException, JSONException {
        String action = r.param("action") == null ? "" : r.param("action");
        if (action.equals("handshake")) {
            String token = String.format("%032X", new java.math.BigInteger(128, random));
            portalTokens.add(token);
            out.json(new JSONObject().put("js", new JSONObject().put("token", token)));
            return;
        }
        String auth = r.header("authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !portalTokens.contains(auth.substring(7).trim())) {
            out.send(200, "text/plain", "Authorization failed.");
            return;
        }
        JSONObject acct = account();
        JSONArray cats = server.catalogue.getJSONArray("vod");
        switch (action) {
            case "get_profile":
                // Status 0 is an account in use; 1 one that may not be used, as an expired one.
                out.json(new JSONObject().put("js", new JSONObject().put("status", acct.getString("status").equals("Active") ? 0 : 1)
                        .put("parent_password", "0000").put("login", acct.getString("username"))
                        .put("expire_billing_date", TIME.format(LocalDateTime.ofEpochSecond(acct.getLong("exp_date"), 0, ZoneOffset.UTC)))));
                return;
            case "get_categories": {
                JSONArray list = new JSONArray().put(new JSONObject().put("id", "*").put("title", "All").put("alias", "*").put("censored", 0));
                for (int i = 0; i < cats.length(); i++) {
                    JSONObject c = cats.getJSONObject(i);
                    list.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("name"))
                            .put("alias", c.getString("name").toLowerCase(Locale.ROOT)).put("censored", adult(c.getString("name")) ? 1 : 0));
                }
                out.json(new JSONObject().put("js", list));
                return;
            }
            case "get_ordered_list": {
                String category = r.param("category") == null ? "*" : r.param("category");
                String search = r.param("search") == null ? "" : r.param("search").toLowerCase(Locale.ROOT);
                List<JSONObject> hits = new ArrayList<>();
                for (JSONObject[] cm : items("vod", "movies")) {
                    if ((category.equals("*") || category.equals(cm[0].getString("id")))
                            && cm[1].getString("name").toLowerCase(Locale.ROOT).contains(search)) {
                        hits.add(portalItem(cm[0], cm[1]));
                    }
                }
                int size = server.catalogue.getJSONObject("portal").getInt("max_page_items");
                int page;
                try {
                    page = Math.max(1, Integer.parseInt(r.param("p")));
                } catch (RuntimeException e) {
                    page = 1;
                }
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
                    data.put(hits.get(i));
                }
                out.json(new JSONObject().put("js", new JSONObject().put("total_items", hits.size()).put("max_page_items", size)
                        .put("selected_item", 0).put("cur_page", page).put("data", data)));
                return;
            }
            case "create_link": {
                String cmd = r.param("cmd") == null ? "" : r.param("cmd");
                String id = cmd.replaceAll(".*/media/(\\d+)\\.mpg$", "$1");
                JSONObject[] found = find("vod", "movies", id);
                String link = found == null ? "" : "ffmpeg " + server.url() + "/movie/" + acct.getString("username") + "/"
                        + acct.getString("password") + "/" + id + "." + found[1].getString("ext");
                out.json(new JSONObject().put("js", new JSONObject().put("id", id).put("cmd", link)));
                return;
            }
            case "log":
                out.json(new JSONObject().put("js", true));
                return;
            default:
                out.json(new JSONObject().put("js", new JSONArray()));
        }
    }

    static boolean adult(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.contains("adult") || lower.contains("xxx");
    }

    JSONObject portalItem(JSONObject category, JSONObject m) throws JSONException {
        return new JSONObject().put("id", String.valueOf(m.getInt("id"))).put("name", m.getString("name"))
                .put("cmd", "/media/" + m.getInt("id") + ".mpg").put("category_id", category.getString("id"))
                .put("description", m.getString("plot")).put("screenshot_uri", "/images/vod" + m.getInt("id") + ".png")
                .put("actors", m.getString("cast")).put("director", m.getString("director"))
                .put("year", m.getString("releasedate").substring(0, 4)).put("time", String.valueOf(m.getInt("minutes")))
                .put("rating_imdb", m.getString("rating")).put("added", TIME.format(LocalDateTime.ofEpochSecond(m.getLong("added"), 0, ZoneOffset.UTC)))
                .put("has_files", 1).put("censored", adult(category.getString("name")) ? 1 : 0).put("protocol", "");
    }

    // ---- streams ----

    void stream(StandInServer.Request r, String[] p, StandInServer.Response out) throws IOException, JSONException {
        String kind = p[1];
        int at = kind.matches("movie|series|live|timeshift") ? 2 : 1;
        String user = p[at], pass = p[at + 1];
        String last = p[p.length - 1];
        String id = last.contains(".") ? last.substring(0, last.indexOf('.')) : last;
        if (!authorised(user, pass)) {
            out.send(401, "text/plain", "");
            return;
        }
        long seconds = -1;
        if (kind.equals("movie") && p.length == 5) {
            JSONObject[] m = find("vod", "movies", id);
            seconds = m == null || m[1].optBoolean("offline") ? -1 : m[1].getInt("minutes") * 60L;
        } else if (kind.equals("series") && p.length == 5) {
            JSONObject e = episode(id);
            seconds = e == null || e.optBoolean("offline") ? -1 : e.getInt("minutes") * 60L;
        } else if (kind.equals("timeshift") && p.length == 7) {
            seconds = timeshift(id, p[4], p[5]);
        } else if (p.length == (at == 1 ? 4 : 5)) {
            JSONObject[] c = find("live", "channels", id);
            seconds = c == null || c[1].optBoolean("offline") ? -1 : LIVE_SECONDS;
        }
        if (seconds <= 0) {
            out.send(404, "text/plain", "not found");
            return;
        }
        wav(seconds, r.header("range"), out);
    }

    JSONObject episode(String id) throws JSONException {
        for (JSONObject[] cs : items("series", "series")) {
            JSONArray seasons = cs[1].getJSONArray("seasons");
            for (int i = 0; i < seasons.length(); i++) {
                for (int j = 0; j < seasons.getJSONArray(i).length(); j++) {
                    JSONObject e = seasons.getJSONArray(i).getJSONObject(j);
                    if (String.valueOf(e.getInt("id")).equals(id)) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /** Seconds of a recorded programme: one that starts then, lasts that long and is inside the archive; else -1. */
    long timeshift(String id, String minutes, String start) throws JSONException {
        JSONObject[] c = find("live", "channels", id);
        try {
            long from = LocalDateTime.parse(start, TIMESHIFT_START).toEpochSecond(ZoneOffset.UTC);
            long length = Long.parseLong(minutes) * 60;
            if (c == null || length != slot() || !archived(c[1], from, from + length, now())) {
                return -1;
            }
            for (JSONObject prog : programmes(c[1], from, from + 1)) {
                if (prog.getLong("start_timestamp") == from) {
                    return length;
                }
            }
        } catch (RuntimeException e) {
            // Not a start time: nothing is recorded there.
        }
        return -1;
    }

    /** A 16-bit mono WAV of a quiet tone, made as it is sent; a Range request gets its part. */
    static void wav(long seconds, String range, StandInServer.Response out) throws IOException, JSONException {
        long dataLength = seconds * SAMPLE_RATE * 2;
        long total = 44 + dataLength;
        long from = 0, to = total - 1;
        String extra = "Accept-Ranges: bytes\r\n";
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] fromTo = range.substring(6).split("-", -1);
            from = Long.parseLong(fromTo[0]);
            if (fromTo.length > 1 && !fromTo[1].isEmpty()) {
                to = Math.min(to, Long.parseLong(fromTo[1]));
            }
            status = 206;
            extra += "Content-Range: bytes " + from + "-" + to + "/" + total + "\r\n";
        }
        out.head(status, "audio/wav", to - from + 1, extra);
        if (out.headOnly) {
            return;
        }
        byte[] header = new byte[44];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength)).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        byte[] buffer = new byte[16384];
        for (long pos = from; pos <= to; ) {
            int n = (int) Math.min(buffer.length, to - pos + 1);
            for (int i = 0; i < n; i++) {
                long b = pos + i;
                if (b < 44) {
                    buffer[i] = header[(int) b];
                } else {
                    long sample = (b - 44) / 2;
                    short v = (short) (800 * Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE));
                    buffer[i] = (byte) (((b - 44) % 2 == 0) ? v : v >> 8);
                }
            }
            out.out.write(buffer, 0, n);
            pos += n;
        }
        out.out.flush();
    }

    // ---- posters and logos: a solid colour of the name's own ----

    static byte[] poster(String name) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
