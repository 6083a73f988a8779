package app.ui;

import android.util.Log;

import com.calretec.link4k.ExoMobileChannelsActivity;

import java.util.ArrayList;

/**
 * Rebuilds the audio, video and subtitle track lists from the track selector's current mapping.
 */
public class ExoTrackSelectionListener implements e4.h_2 {
    public final ExoMobileChannelsActivity activity;

    public ExoTrackSelectionListener(ExoMobileChannelsActivity activity){this.activity=activity;}

    @Override
    public void n() {
        Log.e("ExoMobileChannelsAct", "play");
        z3.e_2.a_2 mappedInfo = activity.trackSelector.c;
        // Fresh lists each time, so tracks from an earlier stream never carry over.
        activity.subtitleTracks = new ArrayList<>();
        activity.audioTracks = new ArrayList<>();
        activity.videoTracks = new ArrayList<>();
        if (mappedInfo != null) {
            // sort every track of every renderer into audio, video and text lists
            for (int renderer = 0; renderer < mappedInfo.a; renderer++) {
                j3.y_2 trackGroups = mappedInfo.c[renderer];
                for (int groupIndex = 0; groupIndex < trackGroups.e; groupIndex++) {
                    j3.x group = trackGroups.f[groupIndex];
                    for (int trackIndex = 0; trackIndex < group.e; trackIndex++) {
                        l2.x format = group.f[trackIndex];
                        // Renderer types 1, 2 and 3 are sorted as audio, video and text; all
                        // others are ignored.
                        int rendererType = activity.player.y(renderer);
                        if (rendererType == 1) {
                            activity.audioTracks.add(new TrackItem(groupIndex, trackGroups, renderer, format.E));
                        } else if (rendererType == 2) {
                            activity.videoTracks.add(new TrackItem(groupIndex, trackGroups, renderer, String.valueOf(format.i)));
                        } else if (rendererType == 3 && !format.m.equals("application/cea-608")) {
                            activity.subtitleTracks.add(new TrackItem(groupIndex, trackGroups, renderer, format.E));
                        }
                    }
                }
            }
            if (activity.subtitleTracks.size() > 0) {
                // Placeholder entry at index 0, with -1 indices and no groups, only when real
                // subtitle tracks exist.
                activity.subtitleTracks.add(0, new TrackItem(-1, null, -1, "dddddd"));
            }
        }
    }

    @Override
    public void z(int width, int height) {

    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
