package app.ui;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Client of the Stalker/Ministra-style middleware portal behind the portal VOD screens
 * (MoviesActivity and the portal branches of the VOD players), plus the quality label the players
 * show for a video width. Every call blocks, so callers run them off the main thread.
 *
 * The calls take (context, mac, token, ...) as the callers pass them; the session token is the
 * one the callers keep in UrlHolderRunnable.url. The portal is the content server that the
 * activation stored in AppConstants.serverUrl.
 */
public class StreamApi {
    private static final String TAG = "StreamApi";
    // The portal's script below the server address, unless the stored address names one itself.
    private static final String PORTAL_PATH = "/portal.php";
    /**
     * This applies to the connect and to each read separately, so a slow reply can take longer
     * than 10 s in total.
     */
    private static final int TIMEOUT_MS = 10000;

    // Host (with port) and scheme of the portal, for the Referer/Host headers and the poster
    // addresses that the portal gives as paths.
    public static String host = "";
    /**
     * Both are rewritten by every portalUrl call, so they follow the stored server address.
     */
    public static String scheme = "http";
    // Further cookies, appended to the set-top box cookie as "; name=value".
    public static String cookieExtra = "";
    // The parental PIN of censored categories; the portal's default until the profile gives one.
    public static String correctPin = "0000";
    // Outcome of the last portal call, as the callers read it: 0 success, 403 token rejected,
    // -1 other failure, -2 network failure, -3 unreadable reply, else the account status.
    public static int lastStatus;

    /**
     * Shakes hands with the portal and returns the new session token, or null when that fails
     * (lastStatus then says why).
     */
    public static String resolveBaseUrl(Context context, String mac) {
        // Reset first, so a value left by an earlier call is not reported as this call's outcome.
        lastStatus = 0;
        try {
            JSONObject reply = call(mac, null, "?type=stb&action=handshake&token=&JsHttpRequest=1-xml");
            if (reply != null) {
                // A reply without js.token throws JSONException, reported as -3.
                String token = reply.getJSONObject("js").getString("token");
                if (!token.isEmpty()) {
                    return token;
                }
                // An empty token counts as failure. A null reply instead keeps the 403 that call
                // set.
                lastStatus = -1;
            }
        } catch (JSONException e) {
            Log.d(TAG, "handshake: " + e);
            lastStatus = -3;
        } catch (IOException e) {
            Log.d(TAG, "handshake: " + e);
            lastStatus = -2;
        } catch (Exception e) {
            Log.d(TAG, "handshake: " + e);
            lastStatus = -1;
        }
        return null;
    }

    /**
     * Reads the account's profile with the token. Returns 0 when the account may be used, the
     * portal's account status when it may not (callers stop on any non-zero value; 2 ends their
     * task, and AppConstants.accountStatus 1 makes MoviesActivity show the expired-account
     * message), or lastStatus when the call itself failed.
     */
    public static int authenticate(Context context, String mac, String token, Context caller) {
        if (token == null) {
            // The handshake failed and lastStatus already says why
            if (lastStatus == 0) {
                lastStatus = -1;
            }
            return lastStatus;
        }
        lastStatus = 0;
        try {
            JSONObject reply = call(mac, token, "?type=stb&action=get_profile&hd=1&JsHttpRequest=1-xml");
            if (reply == null) {
                return lastStatus;
            }
            JSONObject js = reply.getJSONObject("js");
            // A profile without a status counts as usable.
            int status = js.optInt("status", 0);
            AppConstants.accountStatus = status;
            if (js.has("parent_password")) {
                // correctPin is static, so this replaces "0000" for the rest of the process.
                correctPin = js.getString("parent_password");
            }
            lastStatus = status;
            return status;
        } catch (JSONException e) {
            Log.d(TAG, "get_profile: " + e);
            lastStatus = -3;
        } catch (IOException e) {
            Log.d(TAG, "get_profile: " + e);
            lastStatus = -2;
        } catch (Exception e) {
            Log.d(TAG, "get_profile: " + e);
            lastStatus = -1;
        }
        return lastStatus;
    }

    /**
     * Loads the list pages fromPage to toPage - 1 (counted from 0, as the callers' page indexes
     * are) of a category, sets the category's total and page size from the portal, and returns
     * the items that were new. Never null, because callers add the result to a shared list as it
     * is; a failure ends the loading early and leaves lastStatus non-zero.
     */
    public static Vector<VideoItem> loadItems(Context context, String mac, String token, Category category,
                                              int fromPage, int toPage) {
        Vector<VideoItem> items = new Vector<>();
        lastStatus = 0;
        // The portal counts pages from 1. For example fromPage 0 and toPage 2 request portal pages
        // 1 and 2.
        for (int page = fromPage + 1; page <= toPage; page++) {
            // Items already known are skipped: parsing files them under their own category.
            if (!loadPage(mac, token, category, page, null, false, items)) {
                // A failed or empty page ends the loop, and the pages before it stay in the
                // result.
                break;
            }
        }
        return items;
    }

    /**
     * Searches a category for the query and returns one page of hits (page 0 and 1 are both the
     * first), or null when the search failed.
     */
    public static Vector<VideoItem> searchItems(Context context, String mac, String token, Category category,
                                                int page, String query) {
        Vector<VideoItem> items = new Vector<>();
        lastStatus = 0;
        // Duplicates are kept, so a hit already listed elsewhere still shows.
        loadPage(mac, token, category, Math.max(page, 1), query, true, items);
        // An empty hit page leaves lastStatus 0, so no hits gives an empty list, not null.
        return lastStatus == 0 ? items : null;
    }

    /**
     * Asks the portal for a playable address of a VOD command (create_link) and returns it, or ""
     * when the portal gives none (lastStatus then says why). series is the episode of a series,
     * empty for a movie.
     */
    public static String fetchStreamUrl(Context context, String mac, String token, String cmd, String series,
                                        String forcedStorage) {
        lastStatus = 0;
        try {
            JSONObject reply = call(mac, token, "?type=vod&action=create_link&cmd=" + encode(cmd)
                    + "&series=" + encode(series) + "&forced_storage=" + encode(forcedStorage)
                    + "&disable_ad=0&download=0&JsHttpRequest=1-xml");
            if (reply == null) {
                return "";
            }
            // A reply whose js lacks cmd throws JSONException and gives "" with -3.
            String link = reply.getJSONObject("js").getString("cmd").trim();
            // Portals name the player before the address ("ffmpeg http://...")
            int space = link.indexOf(' ');
            // "ffmpeg <address>" gives the address. A link without a space is returned whole.
            return space > 0 ? link.substring(space + 1).trim() : link;
        } catch (JSONException e) {
            Log.d(TAG, "create_link: " + e);
            lastStatus = -3;
        } catch (IOException e) {
            Log.d(TAG, "create_link: " + e);
            lastStatus = -2;
        } catch (Exception e) {
            Log.d(TAG, "create_link: " + e);
            lastStatus = -1;
        }
        return "";
    }

    /**
     * Tells the portal that playback of a content id at an address started.
     */
    public static void reportStart(Context context, String mac, String token, String contentId, String url) {
        sendLog(mac, token, "?type=stb&action=log&real_action=play&param=" + encode(url) + "&content_id="
                + encode(contentId) + "&tmp_type=2&JsHttpRequest=1-xml");
    }

    /**
     * Tells the portal that playback stopped (the players call it when they pause).
     */
    public static void reportStop(Context context, String mac, String token) {
        sendLog(mac, token, "?type=stb&action=log&real_action=stop&param=&content_id=&tmp_type=2&JsHttpRequest=1-xml");
    }

    /**
     * Sends a GET request with headers given as "Name: value" lines separated by CRLF, and returns
     * the reply's body whatever its HTTP status. An address starting with "?" is a query on the
     * portal script.
     */
    public static String request(String url, String headers) throws IOException {
        // call() already passes a full address. For anything else, portalUrl also refreshes host
        // and scheme.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = portalUrl() + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    // Lines without a colon, or starting with one, are skipped. A value keeps any
                    // further colons, as the Referer needs.
                    if (colon > 0) {
                        connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
            }
            // Error statuses are read from the error stream so the portal's text still reaches
            // call(), which looks there for "Authorization failed".
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream()
                    : connection.getInputStream();
            if (in == null) {
                // An empty body makes call() fail to parse JSON, so callers report -3.
                return "";
            }
            try {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the reply declares.
                return body.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The quality tag lit for a video width: "hd", "fullhd", "4k", or "white" (none) below HD.
     */
    public static String qualityLabel(int width) {
        // 1280 to 1919 is hd and 1920 to 3839 fullhd. A 720-wide video gets "white".
        if (width >= 3840) {
            return "4k";
        }
        if (width >= 1920) {
            return "fullhd";
        }
        if (width >= 1280) {
            return "hd";
        }
        return "white";
    }

    // One get_ordered_list page into items; false when the caller should stop asking for pages.
    private static boolean loadPage(String mac, String token, Category category, int page, String query,
                                    boolean allowDuplicates, Vector<VideoItem> items) {
        try {
            JSONObject reply = call(mac, token, "?action=get_ordered_list&type=vod&category="
                    + encode(category.iconUrl) + "&fav=0&sortby=added&hd=0&not_ended=0&p=" + page
                    + "&JsHttpRequest=1-xml&abc=*&genre=*&years=*"
                    + (query != null ? "&search=" + encode(query) : ""));
            if (reply == null) {
                return false;
            }
            JSONObject js = reply.getJSONObject("js");
            JSONArray data = js.getJSONArray("data");
            // The list's row count and page mapping come from these; an empty page means an empty
            // list, with a page size that still divides.
            if (data.length() < 1) {
                category.total = 0;
                category.limit = 14;
                return false;
            }
            // A missing total_items gives 0 even though this page had rows.
            category.total = js.optInt("total_items", 0);
            category.limit = js.optInt("max_page_items", 14);
            for (int i = 0; i < data.length(); i++) {
                VideoItem item = VideoItem.parse(data.getJSONObject(i), host, allowDuplicates);
                if (item != null) {
                    items.add(item);
                }
            }
            return true;
        } catch (JSONException e) {
            Log.d(TAG, "get_ordered_list: " + e);
            lastStatus = -3;
        } catch (IOException e) {
            Log.d(TAG, "get_ordered_list: " + e);
            lastStatus = -2;
        } catch (Exception e) {
            Log.d(TAG, "get_ordered_list: " + e);
            lastStatus = -1;
        }
        return false;
    }

    // A portal call; null when the portal rejected the token, which is then dropped so that the
    // callers' retry loops log in again.
    private static JSONObject call(String mac, String token, String query) throws IOException, JSONException {
        String url = portalUrl() + query;
        String body = request(url, headers(mac, token));
        // "Authorization failed" is exactly 20 characters and is compared case-insensitively
        // against the body's start. Shorter bodies never match.
        if (body.length() >= 20 && "Authorization failed".compareToIgnoreCase(body.substring(0, 20)) == 0) {
            lastStatus = 403;
            UrlHolderRunnable.url = null;
            return null;
        }
        // A body that is not a JSON object throws JSONException, which callers report as -3.
        return new JSONObject(body);
    }

    // Playback logs: the reply is of no use, and they must not disturb lastStatus or the token of
    // a load running at the same time.
    private static void sendLog(String mac, String token, String query) {
        if (token == null) {
            // No portal session: the player is playing something else
            return;
        }
        try {
            String url = portalUrl() + query;
            request(url, headers(mac, token));
        } catch (Exception e) {
            Log.d(TAG, "log: " + e);
        }
    }

    // The headers of a MAG set-top box, as MoviesActivity sends them too.
    private static String headers(String mac, String token) {
        // Every header ends in CRLF because request() splits on it. The Authorization line is left
        // out when there is no token.
        return "Content-type: application/x-www-form-urlencoded\r\nConnection: Keep-Alive\r\n"
                + "User-Agent: Mozilla/5.0 (QtEmbedded; U; Linux; C) AppleWebKit/533.3 (KHTML, like Gecko) MAG200 stbapp ver: 4 rev: 2116 Mobile Safari/533.3\r\n"
                + "X-User-Agent: Model: MAG254; Link: Ethernet\r\nAccept: */*\r\nReferer: " + scheme + "://" + host
                + "/\r\nCookie: PHPSESSID=null; timezone=" + TimeZone.getDefault().getID() + "; mac=" + mac
                + "; stb_lang=English; language=en" + cookieExtra + "\r\nHost: " + host
                + (token != null ? "\r\nAuthorization: Bearer " + token : "") + "\r\n";
    }

    // The portal script's address from the stored server address; also sets host and scheme.
    private static String portalUrl() throws IOException {
        String base = AppConstants.serverUrl == null ? "" : AppConstants.serverUrl.trim();
        // Trailing slashes are stripped so a base ending in "/" gets "/portal.php" rather than
        // "//portal.php".
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // An empty or schemeless address throws MalformedURLException, an IOException, so callers
        // report -2.
        URL url = new URL(base.endsWith(".php") ? base : base + PORTAL_PATH);
        scheme = url.getProtocol();
        // Default ports are left out of host. An explicit one, even 80, is kept.
        host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
        return url.toString();
    }

    private static String encode(String value) {
        // Null parameters go out as empty values.
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached.
            return value;
        }
    }
}
