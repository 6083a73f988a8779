/*
 * The prepared and startWhenPrepared flags gate each call: before onPrepared, position and
 * duration read 0, and pause, completion, error or stopPlayback cancel a pending start.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for ijkplayer's IjkVideoView sample widget (tv.danmaku.ijk.media, not served): a
 * black FrameLayout that drives one stand-in IjkMediaPlayer per address and draws no picture.
 * setVideoURI opens the address; start before the stream is prepared starts it once prepared;
 * stopPlayback releases the player.
 */
public class IjkVideoView extends FrameLayout {
    private IjkMediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        stopPlayback();
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (startWhenPrepared && mp == player) {
                    player.start();
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                startWhenPrepared = false;
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        });
        player.setDataSource(uri.toString(), headers);
        player.prepareAsync();
    }

    public void start() {
        startWhenPrepared = true;
        if (player != null && prepared) {
            player.start();
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (player != null) {
            player.pause();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(int msec) {
        // A seek before preparing is dropped in this stub, unlike ijkplayer's IjkVideoView, which
        // keeps it and seeks once prepared.
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    public int getCurrentPosition() {
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    /** The stream's length in ms, 0 while unknown (a live stream, or nothing prepared). */
    public int getDuration() {
        return player != null && prepared ? (int) player.getDuration() : 0;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }

    /** Nothing to do: the stand-in draws no picture to fit. */
    public void setAspectRatio(int aspectRatio) {
    }

    /** Nothing to do: the stand-in shows no controls (the app passes null). */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }
}
