package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;

import standinplayer.StreamPlayback;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media, not served; its native code is
 * Android-only). A plain player that decodes nothing: prepareAsync opens the address once
 * (standinplayer.StreamPlayback) and then calls the prepared or error listener on the main
 * thread; start, pause and seekTo move one play clock; the first start after preparing reports
 * rendering start to the info listener; the end of a stream whose length is known reports
 * completion. The track list is what the stream tells (none for plain data).
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int MEDIA_ERROR_UNKNOWN = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final StreamPlayback playback = new StreamPlayback(new StreamPlayback.Listener() {
        @Override
        public void onOpened(StreamPlayback p) {
            List<StreamPlayback.Track> tracks = p.getTracks();
            selected = new boolean[tracks.size()];
            // As a player does, the first track of each type plays until another is selected.
            for (int i = 0; i < tracks.size(); i++) {
                selected[i] = getSelectedTrack(trackType(tracks.get(i))) < 0;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onFailed(StreamPlayback p, int responseCode) {
            // Like android.media.MediaPlayer: an error that isn't handled ends in completion.
            boolean handled = onErrorListener != null
                    && onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, responseCode);
            if (!handled && onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }

        @Override
        public void onEnded(StreamPlayback p) {
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    });
    private String path;
    private Map<String, String> headers;
    private boolean renderingReported;
    private boolean[] selected = new boolean[0];
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public void setDataSource(String path, Map<String, String> headers) {
        this.path = path;
        this.headers = headers;
    }

    public void prepareAsync() {
        renderingReported = false;
        playback.open(path, headers);
    }

    public void start() {
        playback.play();
        if (playback.isPlaying() && !renderingReported) {
            renderingReported = true;
            // Posted, so that the caller of start (often onPrepared) has set its info listener.
            main.post(new Runnable() {
                @Override
                public void run() {
                    // ijkplayer reports rendering start when the first frame is drawn; this stub
                    // reports it on the first start that plays, with nothing drawn.
                    reportInfo(MEDIA_INFO_VIDEO_RENDERING_START);
                    if (getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) >= 0) {
                        reportInfo(MEDIA_INFO_AUDIO_RENDERING_START);
                    }
                }
            });
        }
    }

    public void pause() {
        playback.pause();
    }

    public void seekTo(long msec) {
        playback.seekTo(msec);
    }

    public long getCurrentPosition() {
        return playback.getPosition();
    }

    public long getDuration() {
        return playback.getDuration();
    }

    public boolean isPlaying() {
        return playback.isPlaying();
    }

    public void release() {
        playback.close();
        main.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public int getVideoWidth() {
        StreamPlayback.Track video = playback.getVideoTrack();
        return video == null ? 0 : video.width;
    }

    @Override
    public int getVideoHeight() {
        StreamPlayback.Track video = playback.getVideoTrack();
        return video == null ? 0 : video.height;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public IjkTrackInfo[] getTrackInfo() {
        List<StreamPlayback.Track> tracks = playback.getTracks();
        IjkTrackInfo[] infos = new IjkTrackInfo[tracks.size()];
        for (int i = 0; i < infos.length; i++) {
            StreamPlayback.Track track = tracks.get(i);
            infos[i] = new IjkTrackInfo(trackType(track), track.language, track.name + ", " + track.language);
        }
        return infos;
    }

    /** The index in getTrackInfo() of the selected track of this type, or -1. */
    public int getSelectedTrack(int trackType) {
        List<StreamPlayback.Track> tracks = playback.getTracks();
        for (int i = 0; i < selected.length && i < tracks.size(); i++) {
            if (selected[i] && trackType(tracks.get(i)) == trackType) {
                return i;
            }
        }
        return -1;
    }

    public void selectTrack(int track) {
        if (track < 0 || track >= selected.length) {
            return;
        }
        int type = trackType(playback.getTracks().get(track));
        int current = getSelectedTrack(type);
        if (current >= 0) {
            selected[current] = false;
        }
        // This stub only marks the track here, while ijkplayer switches the stream it decodes.
        selected[track] = true;
    }

    public void deselectTrack(int track) {
        if (track >= 0 && track < selected.length) {
            selected[track] = false;
        }
    }

    private void reportInfo(int what) {
        if (onInfoListener != null) {
            onInfoListener.onInfo(this, what, 0);
        }
    }

    private static int trackType(StreamPlayback.Track track) {
        switch (track.type) {
            case StreamPlayback.TRACK_VIDEO:
                return ITrackInfo.MEDIA_TRACK_TYPE_VIDEO;
            case StreamPlayback.TRACK_AUDIO:
                return ITrackInfo.MEDIA_TRACK_TYPE_AUDIO;
            default:
                return ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT;
        }
    }
}
