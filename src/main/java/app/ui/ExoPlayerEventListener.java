package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calretec.link4k.ExoMobileChannelsActivity;

/**
 * Shows the stream resolution once the player is ready, and schedules a retry after a playback
 * error.
 */
public class ExoPlayerEventListener implements l2.g0_2.a_2 {
    public final ExoMobileChannelsActivity activity;
    public ExoPlayerEventListener(ExoMobileChannelsActivity activity){this.activity=activity;}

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
        // Playback state 3 is treated as ready, when the video size fields hold values to display.
        if (playbackState == 3) {
            if (activity.player != null && activity.resolutionView != null) {
                try {
                    activity.resolution = activity.player.o.r + " x " + activity.player.o.s;
                    activity.resolutionView.setText(activity.resolution);
                } catch (Exception ex) {
                    ex.printStackTrace();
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
        Log.d("ExoMobileChannelsAct","onPlayerError: called 0");
        // The error banner is shown only when hidden, so repeated errors do not stack hide timers;
        // it hides again after 2 s.
        if (activity.errorView.getVisibility()==View.GONE) {
            activity.errorView.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.errorView.setVisibility(View.GONE);
                }
            }, 2000);
        }
        if (activity.player != null && activity.currentChannel != null) {
            // Retries after 4 s, and only while a player and a current channel exist.
            activity.handler.postDelayed(activity.retryRunnable, 4000);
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
