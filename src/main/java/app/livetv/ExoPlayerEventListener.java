/*
 * Player listener for the M3U player activity that acts on just two events. When playback becomes
 * ready it hides the placeholder and shows the video resolution. When playback fails it briefly
 * shows the channel info panel and schedules a replay. Every other callback is empty. It reads and
 * writes the activity's fields directly, so the activity's player, layouts and handler must exist
 * before events arrive.
 */
package app.livetv;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import app.ui.StreamApi;

public class ExoPlayerEventListener implements Player.EventListener {

    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public ExoPlayerEventListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Once ready to play, the placeholder container is hidden and the
        // resolution is shown, for example "1920 x 1080".
        if (playbackState == Player.STATE_READY) {
            if (activity.videoLayout != null) {
                activity.videoLayout.setVisibility(View.GONE);
            }

            // Update resolution text
            if (activity.player != null && activity.resolutionText != null) {
                // getVideoFormat() can return null when no video track is selected, which throws
                // here; the catch then leaves the resolution text unchanged.
                try {
                    // Format resolution
                    activity.channelName = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                    activity.resolutionText.setText(activity.channelName);

                    // Update StreamApi if currentChannel exists
                    try{
                        if (activity.currentChannel != null) {
                            // Only the width is passed. The call runs only while a channel is
                            // current, and a failure here does not undo the label set above.
                            StreamApi.qualityLabel(activity.player.getVideoFormat().width);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.d("NormalExoTvAPlayerct", "onPlayerError: called ");
        if (activity.player != null) {
            if (activity.currentChannel != null) {
                // The 2-second auto-hide is scheduled only when the panel was hidden, so an error
                // while it is already showing adds no second timer.
                if (activity.channelInfoLayout.getVisibility() == View.GONE) {
                    activity.channelInfoLayout.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.channelInfoLayout.setVisibility(View.GONE);
                        }
                    }, 2000);
                }
                // Each error posts one more replay after 4000 ms whether or not the panel was
                // shown. Replays already posted are not removed first, and nothing is scheduled
                // when player or currentChannel is null.
                activity.playHandler.postDelayed(activity.replayRunnable, 4 * 1000);
            }
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onSeekProcessed() {}

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
}
