/*
 * Reacts to player events for the channels activity by writing into its public fields. When
 * playback becomes ready, it shows the video format's width and height in the resolution text. On
 * a playback error it briefly reveals the channel info panel and schedules the activity's
 * play-current runnable as a retry. All other callbacks do nothing.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calretec.link4k.ExoMobileChannelsActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class ExoPlayerEventListener implements Player.EventListener {
    public final ExoMobileChannelsActivity activity;
    public ExoPlayerEventListener(ExoMobileChannelsActivity activity){this.activity=activity;}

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
        // Ready is when the video size fields hold values to display.
        if (playbackState == Player.STATE_READY) {
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    // Example: a 1920 by 1080 format gives "1920 x 1080", which is stored in
                    // pendingUrl and also shown. The try keeps any failure while reading the
                    // format inside this callback.
                    activity.pendingUrl = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;
                    activity.resolutionText.setText(activity.pendingUrl);
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        Log.d("ExoMobileChannelsAct","onPlayerError: called 0");
        // The panel is shown and its hide scheduled only when it is hidden; if it is already
        // visible, this call leaves it alone.
        if (activity.channelInfoLayout.getVisibility()==View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            // A Handler built without a looper posts to the calling thread's looper, and the panel
            // hides again after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (activity.player != null && activity.currentChannel != null) {
            // Retries after 4000 ms, and only while a player and a current channel exist. Each
            // error posts one more delayed run.
            activity.handler.postDelayed(activity.playCurrentRunnable, 4000);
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
