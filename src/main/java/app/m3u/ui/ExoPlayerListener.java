package app.m3u.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.calretec.link4k.M3uTv.M3uClassicExoMobileActivity;

import j3.y_2;

import app.livetv.listeners.e0_2;
import app.livetv.listeners.g0_2;
import app.livetv.listeners.h_2;
import app.livetv.listeners.m0_2;

import z3.i_2;

/**
 * Player event callbacks for the activity. Only the error and state-change callbacks act; the
 * other overrides are left empty.
 */
public class ExoPlayerListener implements g0_2.a_2{

    public final M3uClassicExoMobileActivity activity;

    public ExoPlayerListener(M3uClassicExoMobileActivity activity) {

        this.activity = activity;
    }

    @Override
    public void l(h_2 error) {

        Log.d("ExoMobileChannelsAct", "onPlayerError: called 0");
        // The info panel is shown only while hidden and is hidden again after 2000 ms, so repeated
        // errors while it is visible do not queue extra hide tasks.
        if(activity.channelInfoLayout.getVisibility() == View.GONE) {
            activity.channelInfoLayout.setVisibility(View.VISIBLE);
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
            // A replay is scheduled 4000 ms later on the activity's UI handler, and only when both
            // a player and a current channel exist.
            activity.uiHandler.postDelayed(activity.replayChannelTask, 4 * 1000);
        }


    }

    @Override
    public void x(boolean isLoading) {

    }
    @Override
    public void c(boolean playWhenReady, int playbackState) {

        switch (playbackState) {

            // 3: the player is ready
            case 3:
            {
                // The resolution label is updated only in state 3. A failure reading the format is
                // logged and ignored.
                if(activity.player != null && activity.resolutionText != null) {
                    try {
                        {
                            // For example, values 1920 and 1080 give "1920 x 1080". The same text
                            // is kept in pendingName.
                            activity.pendingName = activity.player.o.r + " x " + activity.player.o.s;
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
    public void k(int repeatMode) {


    }

    @Override
    public void d(boolean shuffleModeEnabled) {


    }

    @Override
    public void f(int reason) {

    }

    @Override
    public void i(m0_2 timeline, Object manifest, int reason) {

    }

    @Override
    public void y(y_2 trackGroups, i_2 trackSelections) {


    }

    @Override
    public void j(e0_2 playbackParameters) {

    }

    @Override
    public void o() {

    }
}
