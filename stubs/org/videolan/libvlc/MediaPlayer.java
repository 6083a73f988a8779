package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standinplayer.StreamPlayback;

/**
 * Stand-in for LibVLC's MediaPlayer (org.videolan.libvlc; the served LibVLC's native code is
 * Android-only and its loader exits a plain JVM). A plain player that decodes nothing: play opens
 * the media's address once (standinplayer.StreamPlayback) and sends Opening, then Buffering and
 * Playing (with ESAdded per track and Vout for a video track) when the stream answers, or
 * EncounteredError when it doesn't; pause, stop and the end of a stream of known length send
 * Paused, Stopped and EndReached. Events reach the listener on the main thread. Position and
 * length come from one play clock; the tracks are what the stream tells (none for plain data).
 * The event types are the values the app's own code compares with (258-262, 265, 266).
 */
public class MediaPlayer {
    public static class Event extends VLCEvent {
        public static final int Opening = 258;
        public static final int Buffering = 259;
        public static final int Playing = 260;
        public static final int Paused = 261;
        public static final int Stopped = 262;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;
        public static final int TimeChanged = 267;
        public static final int PositionChanged = 268;
        public static final int Vout = 274;
        public static final int ESAdded = 276;

        Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final LibVLC libVLC;
    private final VideoOutput videoOutput = new VideoOutput();
    private final StreamPlayback playback = new StreamPlayback(new StreamPlayback.Listener() {
        @Override
        public void onOpened(StreamPlayback p) {
            opening = false;
            audioTrack = firstTrack(StreamPlayback.TRACK_AUDIO);
            spuTrack = -1;
            send(Event.Buffering);
            p.play();
            send(Event.Playing);
            for (int i = 0; i < p.getTracks().size(); i++) {
                send(Event.ESAdded);
            }
            if (p.getVideoTrack() != null) {
                send(Event.Vout);
                videoOutput.layout(p.getVideoTrack());
            }
        }

        @Override
        public void onFailed(StreamPlayback p, int responseCode) {
            opening = false;
            send(Event.EncounteredError);
        }

        @Override
        public void onEnded(StreamPlayback p) {
            send(Event.EndReached);
        }
    });
    private EventListener eventListener;
    private String address;
    private boolean opening;
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void setMedia(Media media) {
        playback.close();
        opening = false;
        address = media == null ? null : media.uri.toString();
    }

    public void play() {
        if (address == null || opening) {
            return;
        }
        if (playback.isOpened()) {
            if (!playback.isPlaying()) {
                playback.play();
                send(Event.Playing);
            }
            return;
        }
        opening = true;
        send(Event.Opening);
        Map<String, String> headers = new HashMap<>();
        if (libVLC != null && libVLC.httpUserAgent != null) {
            headers.put("User-Agent", libVLC.httpUserAgent);
        }
        playback.open(address, headers);
    }

    public void pause() {
        if (playback.isPlaying()) {
            playback.pause();
            send(Event.Paused);
        }
    }

    /** Stops and forgets the opened stream; the next play opens the media again from its start. */
    public void stop() {
        if (playback.isOpened() || opening) {
            playback.close();
            opening = false;
            send(Event.Stopped);
        }
    }

    public void release() {
        playback.close();
        main.removeCallbacksAndMessages(null);
        eventListener = null;
        address = null;
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    /** The length in ms, 0 while unknown (a live stream, or nothing opened). */
    public long getLength() {
        return playback.getDuration();
    }

    /** The position as a fraction of the length, 0 while the length is unknown. */
    public float getPosition() {
        long length = playback.getDuration();
        return length > 0 ? (float) playback.getPosition() / length : 0f;
    }

    public void setPosition(float position) {
        if (playback.isOpened() && playback.getDuration() > 0) {
            playback.seekTo((long) (position * playback.getDuration()));
            send(Event.TimeChanged);
            send(Event.PositionChanged);
        }
    }

    public IVLCVout getVLCVout() {
        return videoOutput;
    }

    /** Nothing to do: the stand-in draws no picture to fit. */
    public void setAspectRatio(String aspect) {
    }

    /** Nothing to do: the stand-in draws no picture to scale. */
    public void setScale(float scale) {
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        StreamPlayback.Track video = playback.getVideoTrack();
        return video == null ? null : new Media.VideoTrack(video.width, video.height);
    }

    public TrackDescription[] getAudioTracks() {
        return describe(StreamPlayback.TRACK_AUDIO);
    }

    public int getAudioTracksCount() {
        return count(StreamPlayback.TRACK_AUDIO);
    }

    /** The id of the playing audio track, -1 for none. */
    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int index) {
        if (!isTrack(index, StreamPlayback.TRACK_AUDIO)) {
            return false;
        }
        audioTrack = index;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return describe(StreamPlayback.TRACK_SUBTITLE);
    }

    public int getSpuTracksCount() {
        return count(StreamPlayback.TRACK_SUBTITLE);
    }

    /** The id of the shown subtitle track, -1 for none. */
    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int index) {
        if (!isTrack(index, StreamPlayback.TRACK_SUBTITLE)) {
            return false;
        }
        spuTrack = index;
        return true;
    }

    private void send(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onEvent(new Event(type));
                }
            }
        });
    }

    // A track's id is its index in the stream's track list; -1 switches the type off.
    private boolean isTrack(int id, int type) {
        List<StreamPlayback.Track> tracks = playback.getTracks();
        return id == -1 || (id >= 0 && id < tracks.size() && tracks.get(id).type == type);
    }

    private int firstTrack(int type) {
        List<StreamPlayback.Track> tracks = playback.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).type == type) {
                return i;
            }
        }
        return -1;
    }

    private int count(int type) {
        int n = 0;
        for (StreamPlayback.Track track : playback.getTracks()) {
            if (track.type == type) {
                n++;
            }
        }
        return n;
    }

    /** The tracks of this type, or null when the stream tells of none (as LibVLC answers). */
    private TrackDescription[] describe(int type) {
        // Lists no "Disable" entry with id -1, which LibVLC puts first in its audio and subtitle
        // track descriptions.
        List<TrackDescription> found = new ArrayList<>();
        List<StreamPlayback.Track> tracks = playback.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).type == type) {
                found.add(new TrackDescription(i, tracks.get(i).name));
            }
        }
        return found.isEmpty() ? null : found.toArray(new TrackDescription[0]);
    }

    /** Draws nothing; tells its callbacks when views come and go and what size the video is. */
    private final class VideoOutput implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<>();
        private OnNewVideoLayoutListener layoutListener;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener listener) {
            // Never checks for a video view, unlike LibVLC, whose attachViews throws
            // IllegalStateException when no view was set or views are already attached.
            layoutListener = listener;
            main.post(new Runnable() {
                @Override
                public void run() {
                    for (Callback callback : new ArrayList<>(callbacks)) {
                        callback.onSurfacesCreated(VideoOutput.this);
                    }
                }
            });
        }

        @Override
        public void detachViews() {
            layoutListener = null;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onSurfacesDestroyed(this);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /** Posted like the events, so that the layout follows the Playing event. */
        void layout(final StreamPlayback.Track video) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (layoutListener != null && video.width > 0 && video.height > 0) {
                        layoutListener.onNewVideoLayout(VideoOutput.this, video.width, video.height,
                                video.width, video.height, 1, 1);
                    }
                }
            });
        }
    }
}
