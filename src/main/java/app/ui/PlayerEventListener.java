/*
 * Reacts to ExoPlayer events for XExoPlayerM3UActivity. On STATE_READY it hides the loading layout
 * and shows the video size, for example "1920 x 1080", also keeping that text in the activity's
 * epgKey field. On a playback error it shows the channel info panel for two seconds and schedules
 * playChannelRunnable on the activity's handler after four seconds. The other callbacks do
 * nothing.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.calretec.link4k.XExoPlayerM3UActivity;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PlayerEventListener implements Player.EventListener {
    public final XExoPlayerM3UActivity activity;

    public PlayerEventListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // When ready, the video overlay is hidden and the stream resolution shown.
        if (playbackState == Player.STATE_READY) {
            RelativeLayout relativeLayout = activity.videoViewLayout;
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
            // getVideoFormat() returns null when there is no video format; the catch below absorbs
            // the resulting exception, and the label keeps its old text.
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    activity.epgKey = activity.player.getVideoFormat().width + " x " + activity.player.getVideoFormat().height;

                    activity.resolutionText.setText(activity.epgKey);
                    try {
                        if (activity.currentChannel != null) {
                            StreamApi.qualityLabel(activity.player.getVideoFormat().width);
                            activity.currentChannel.name.contains("HEVC");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean z) {

    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object o, int i) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean z) {

    }

    @Override
    public void onPositionDiscontinuity(int i) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.d("XExoPlayerM3UActivity", "onPlayerError: called ");
        // With no player or no current channel, nothing is shown and no replay is scheduled.
        if (activity.player == null || activity.currentChannel == null) return;

        // The panel is shown and hidden again only if it is currently hidden; if it is already
        // visible, no new hide is scheduled.
        if (activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    activity.channelInfoLayout.setVisibility(View.GONE);
                }
            }, 2000);
        }

        // Each error posts the runnable again; a new post does not replace one that is still
        // pending.
        activity.handler.postDelayed(activity.playChannelRunnable, 4000);
    }
}
