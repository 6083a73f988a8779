/*
 * Player event listener for the M3U ExoPlayer screen in which only readiness and errors do
 * anything. Readiness writes the video size into the activity's resolution field and text. An
 * error shows the error view for two seconds and posts the activity's retry runnable.
 */
package app.livetv;

import android.view.View;

import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

import app.ui.StreamApi;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Hides the loading overlay and shows the stream resolution once playback is
 * ready; on a player error briefly shows the error view and schedules a retry.
 */
public class M3uExoTvPlayerListener implements Player.EventListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoTvPlayerListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * The timeline, track, loading, repeat, shuffle, discontinuity, parameter and seek callbacks
     * are empty and have no effect.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean value) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Ready: the first frame is available and the loading overlay can go.
        if (playbackState == Player.STATE_READY) {
            RelativeLayout relativeLayout = activity.loadingLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            // Both the player and the resolution text must exist before the size is read.
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    // The text is width, " x ", height, for example "1920 x 1080". If reading the
                    // format throws, the outer catch prints it and the text keeps its old value.
                    activity.resolution = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                    activity.resolutionText.setText(activity.resolution);
                    try {
                        if (activity.currentChannel != null) {
                            // qualityLabel is called with the width only while a channel is set.
                            // Its failures are caught separately, so the resolution text already
                            // set stays.
                            StreamApi.qualityLabel(activity.player.getVideoFormat().width);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("M3uClassicExoLiveTvBoxA", "onPlayerError: called ");
        // Errors are handled only while a player and a current channel exist; otherwise nothing is
        // shown and no retry is scheduled.
        if (activity.player != null && activity.currentChannel != null) {
            // Showing the view only when it is gone keeps a second error from posting another hide
            // before the first two-second timer ends.
            if (activity.errorView.getVisibility() == View.GONE) {
                activity.errorView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorView.setVisibility(View.GONE);
                    }
                }, 2000L);
            }

            // The retry is posted on every handled error, 4000 ms later on the activity's
            // retryHandler, whether or not the error view was shown this time.
            activity.retryHandler.postDelayed(activity.retryRunnable, 4000L);
        }
    }

    @Override
    public void onPositionDiscontinuity(int value) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {
    }
}
