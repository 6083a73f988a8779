package app.livetv;

import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

import app.ui.StreamApi;

/**
 * Hides the loading overlay and shows the stream resolution once playback is
 * ready; on a player error briefly shows the error view and schedules a retry.
 */
public class M3uExoTvPlayerListener implements l2.g0_2.a_2 {

    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uExoTvPlayerListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void i(l2.m0_2 timeline, Object manifest, int reason) {
    }

    @Override
    public void y(j3.y_2 trackGroups, z3.i_2 trackSelections) {
    }

    @Override
    public void d(boolean value) {
    }

    @Override
    public void c(boolean playWhenReady, int playbackState) {
        // State 3 is the ready state: the first frame is available and the loading overlay can go.
        if (playbackState == 3) {
            RelativeLayout relativeLayout = activity.loadingLayout;
            if (relativeLayout != null) {
                // Visibility 8 is GONE and 0 is VISIBLE.
                relativeLayout.setVisibility(8);
            }
            if (activity.player != null && activity.resolutionText != null) {
                try {
                    // Fields r and s are joined as "r x s" for the resolution label; the
                    // exceptions are caught so a missing format cannot break the callback.
                    activity.resolution = activity.player.o.r + " x " + activity.player.o.s;
                    activity.resolutionText.setText(activity.resolution);
                    try {
                        if (activity.currentChannel != null) {
                            // Reported only while a channel is selected.
                            StreamApi.reportVideoWidth(activity.player.o.r);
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
    public void f(int value) {
    }

    @Override
    public void x(boolean value) {
    }

    @Override
    public void l(l2.h_2 error) {
        Log.d("M3uClassicExoLiveTvBoxA", "onPlayerError: called ");
        if (activity.player != null && activity.currentChannel != null) {
            // The error view is shown only if hidden, so repeated errors do not stack extra hide
            // timers.
            if (activity.errorView.getVisibility() == 8) {
                activity.errorView.setVisibility(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.errorView.setVisibility(8);
                    }
                }, 2000L);
            }

            // A retry is scheduled on every error, even while the view is showing, so several
            // errors in 4 s each post a retry.
            activity.retryHandler.postDelayed(activity.retryRunnable, 4000L);
        }
    }

    @Override
    public void k(int value) {
    }

    @Override
    public void j(l2.e0_2 playbackParameters) {
    }

    @Override
    public void o() {
    }
}
