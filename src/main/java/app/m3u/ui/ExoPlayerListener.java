/*
 * Reacts to player events for the ExoPlayer-based channel activity by reading and changing that
 * activity's public fields directly. A playback error briefly shows the channel info panel and
 * schedules a replay of the current channel on the activity's UI handler. Reaching the ready state
 * writes the video resolution into the resolution label. Every other callback is empty.
 */
package app.m3u.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calretec.link4k.M3uTv.M3uClassicExoMobileActivity;

import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class ExoPlayerListener implements Player.EventListener{

    public final M3uClassicExoMobileActivity activity;

    public ExoPlayerListener(M3uClassicExoMobileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.d("ExoMobileChannelsAct", "onPlayerError: called 0");
        // The info panel is shown only if it was fully hidden. A panel that is already visible is
        // left alone and gets no hide timer.
        if(activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // A Handler created with no looper binds to the calling thread's looper; it hides the
            // panel again after 2000 ms.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            activity.channelInfoLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
        }
        if(activity.player != null && activity.currentChannel != null)
        {
            // The replay runs 4000 ms after the error, and is posted only while both a player and
            // a current channel exist. Each error posts another replay.
            activity.uiHandler.postDelayed(activity.replayChannelTask, 4 * 1000);
        }


    }

    @Override
    public void onShuffleModeEnabledChanged(boolean isLoading) {

    }
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        switch (playbackState) {

            // 3: the player is ready
            case Player.STATE_READY:
            {
                // The resolution label is updated only when ready. A failure reading the format is
                // logged and ignored.
                if(activity.player != null && activity.resolutionText != null) {
                    try {
                        {
                            // Width comes first, then height, so a 1920 by 1080 stream gives "1920
                            // x 1080". The same text is also kept in pendingName.
                            activity.pendingName = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                            activity.resolutionText.setText(activity.pendingName);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int repeatMode) {


    }

    @Override
    public void onLoadingChanged(boolean shuffleModeEnabled) {


    }

    @Override
    public void onRepeatModeChanged(int reason) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {


    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }
}
