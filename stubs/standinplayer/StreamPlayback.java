package standinplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in engine shared by the IjkPlayer and LibVLC stand-ins (stubs/tv/danmaku/ijk/...,
 * stubs/org/videolan/libvlc/...). It decodes nothing: it opens the address once on a background
 * thread to tell a stream that answers from one that doesn't, reads what the first bytes tell
 * (an HLS playlist's variants, audio and subtitle renditions and length, a WAV header's length),
 * and keeps one play clock on SystemClock.elapsedRealtime. Results reach the owner on the main
 * thread. A length the stream doesn't tell is 0, as for a live stream.
 */
public final class StreamPlayback {
    private static final String TAG = "StreamPlayback";
    private static final int TIMEOUT_MS = 3000;
    private static final int PLAYLIST_LIMIT = 256 * 1024;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    public static final int TRACK_VIDEO = 1;
    public static final int TRACK_AUDIO = 2;
    public static final int TRACK_SUBTITLE = 3;

    /** Called on the main thread, only for the stream opened last. */
    public interface Listener {
        void onOpened(StreamPlayback playback);

        /** responseCode is the HTTP status of a refusal, or -1 when nothing answered. */
        void onFailed(StreamPlayback playback, int responseCode);

        void onEnded(StreamPlayback playback);
    }

    public static final class Track {
        public final int type;
        public final String language;
        public final String name;
        public final int width;
        public final int height;

        Track(int type, String language, String name, int width, int height) {
            this.type = type;
            this.language = language;
            this.name = name;
            this.width = width;
            this.height = height;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Listener listener;
    // Bumped by every open and close, so that a late answer for an older stream is dropped.
    private volatile int generation;
    private boolean opened;
    private long durationMs;
    private List<Track> tracks = Collections.emptyList();
    private boolean playing;
    private long clockBaseMs;
    private long clockStartedAt;
    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (playing && durationMs > 0 && getPosition() >= durationMs) {
                clockBaseMs = durationMs;
                playing = false;
                listener.onEnded(StreamPlayback.this);
            }
        }
    };

    public StreamPlayback(Listener listener) {
        this.listener = listener;
    }

    public void open(final String url, final Map<String, String> headers) {
        close();
        final int openedGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                probe(openedGeneration, url, headers);
            }
        }, TAG).start();
    }

    /** Forgets the stream, stops the clock and drops any answer still on its way. */
    public void close() {
        generation++;
        main.removeCallbacks(endCheck);
        opened = false;
        playing = false;
        durationMs = 0;
        clockBaseMs = 0;
        tracks = Collections.emptyList();
    }

    public void play() {
        if (!opened || playing) {
            return;
        }
        if (durationMs > 0 && clockBaseMs >= durationMs) {
            clockBaseMs = 0;
        }
        clockStartedAt = SystemClock.elapsedRealtime();
        playing = true;
        scheduleEnd();
    }

    public void pause() {
        if (playing) {
            clockBaseMs = getPosition();
            playing = false;
            main.removeCallbacks(endCheck);
        }
    }

    public void seekTo(long positionMs) {
        if (!opened) {
            return;
        }
        clockBaseMs = Math.max(0, durationMs > 0 ? Math.min(positionMs, durationMs) : positionMs);
        clockStartedAt = SystemClock.elapsedRealtime();
        scheduleEnd();
    }

    public long getPosition() {
        long position = clockBaseMs;
        if (playing) {
            position += SystemClock.elapsedRealtime() - clockStartedAt;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isPlaying() {
        return playing;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /** The first video track, or null when the stream tells of none. */
    public Track getVideoTrack() {
        for (Track track : tracks) {
            if (track.type == TRACK_VIDEO) {
                return track;
            }
        }
        return null;
    }

    private void scheduleEnd() {
        main.removeCallbacks(endCheck);
        // The end comes from the clock alone, so with length 0 onEnded never fires, though a real
        // player completes when a finite stream's data runs out.
        if (playing && durationMs > 0) {
            main.postDelayed(endCheck, Math.max(0, durationMs - getPosition()));
        }
    }

    private void probe(final int openedGeneration, String url, Map<String, String> headers) {
        int code = -1;
        long length = 0;
        final List<Track> found = new ArrayList<>();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            code = connection.getResponseCode();
            if (code < 400) {
                InputStream in = connection.getInputStream();
                String start = new String(readUpTo(in, 12), StandardCharsets.ISO_8859_1);
                // Only HLS playlists and WAV headers are read. Any other stream, an MP4 file among
                // them, opens with no tracks and length 0, where IjkPlayer or LibVLC would read
                // both from it.
                byte[] rest = start.startsWith("#EXTM3U") ? readUpTo(in, PLAYLIST_LIMIT)
                        : start.startsWith("RIFF") && start.endsWith("WAVE") ? readUpTo(in, 4096) : null;
                try {
                    if (start.startsWith("#EXTM3U")) {
                        // A master playlist gives length 0 here because its media playlists are
                        // never fetched, and text past 256 KiB is dropped. A real player fetches
                        // the media playlists for the length.
                        length = readPlaylist(start + new String(rest, StandardCharsets.UTF_8), found);
                    } else if (rest != null) {
                        length = readWave(rest, connection.getContentLengthLong() - 12, found);
                    }
                } catch (RuntimeException e) {
                    // A stream whose header doesn't parse still answered: it plays with no length.
                    Log.d(TAG, "unreadable header from " + url + ": " + e);
                    found.clear();
                    length = 0;
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "no answer from " + url + ": " + e);
            code = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final boolean answered = code >= 0 && code < 400;
        final int responseCode = code;
        final long durationFound = length;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (openedGeneration != generation) {
                    return;
                }
                if (!answered) {
                    listener.onFailed(StreamPlayback.this, responseCode);
                    return;
                }
                opened = true;
                durationMs = durationFound;
                tracks = Collections.unmodifiableList(found);
                listener.onOpened(StreamPlayback.this);
            }
        });
    }

    /** Lists the renditions of a master playlist; returns a finished media playlist's length. */
    private static long readPlaylist(String text, List<Track> found) {
        double seconds = 0;
        boolean ended = false;
        for (String line : text.split("\r?\n")) {
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                try {
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma).trim());
                } catch (NumberFormatException ignored) {
                    // A malformed entry adds nothing to the length.
                }
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                String resolution = attribute(line, "RESOLUTION");
                int x = resolution == null ? -1 : resolution.indexOf('x');
                if (x > 0) {
                    found.add(new Track(TRACK_VIDEO, "und", resolution,
                            Integer.parseInt(resolution.substring(0, x)), Integer.parseInt(resolution.substring(x + 1))));
                } else {
                    found.add(new Track(TRACK_VIDEO, "und", "video", 0, 0));
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String type = attribute(line, "TYPE");
                int trackType = "AUDIO".equals(type) ? TRACK_AUDIO : "SUBTITLES".equals(type) ? TRACK_SUBTITLE : 0;
                if (trackType != 0) {
                    String language = attribute(line, "LANGUAGE");
                    String name = attribute(line, "NAME");
                    found.add(new Track(trackType, language == null ? "und" : language,
                            name == null ? type.toLowerCase() : name, 0, 0));
                }
            }
        }
        return ended ? Math.round(seconds * 1000) : 0;
    }

    private static String attribute(String line, String key) {
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            if (m.group(1).equals(key)) {
                return m.group(2).replace("\"", "");
            }
        }
        return null;
    }

    /**
     * Reads the chunks after "RIFF size WAVE": the byte rate of "fmt " and the size of "data"
     * give the length; a streamed WAV with no data size falls back on the Content-Length.
     */
    private static long readWave(byte[] chunks, long bodyLength, List<Track> found) {
        long byteRate = 0;
        for (int at = 0; at + 8 <= chunks.length; ) {
            String id = new String(chunks, at, 4, StandardCharsets.ISO_8859_1);
            long size = littleEndian(chunks, at + 4);
            if (id.equals("fmt ") && at + 20 <= chunks.length) {
                byteRate = littleEndian(chunks, at + 16);
                found.add(new Track(TRACK_AUDIO, "und", "audio", 0, 0));
            } else if (id.equals("data")) {
                if ((size == 0 || size == 0xFFFFFFFFL) && bodyLength > 0) {
                    size = bodyLength - at - 8;
                }
                return byteRate > 0 ? size * 1000 / byteRate : 0;
            }
            if (size > chunks.length) {
                break;
            }
            at += 8 + (int) size + (int) (size & 1);
        }
        return 0;
    }

    private static long littleEndian(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    private static byte[] readUpTo(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while (out.size() < limit && (n = in.read(buffer, 0, Math.min(buffer.length, limit - out.size()))) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
