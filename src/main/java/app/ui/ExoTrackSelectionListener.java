/*
 * When the first frame renders, rebuilds the activity's three track-option lists from the track
 * selector's current mapping. Each track of each renderer is sorted by the player's renderer type.
 * Audio tracks labelled by language go to trackOptionsB, video tracks labelled by bitrate go to
 * trackOptionsC, and text tracks other than CEA-608 captions go to trackOptions. The lists are
 * replaced with fresh empty ones even when no mapping is available.
 */
package app.ui;

import android.util.Log;

import com.calretec.link4k.ExoMobileChannelsActivity;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;

public class ExoTrackSelectionListener implements VideoListener {
    public final ExoMobileChannelsActivity activity;

    public ExoTrackSelectionListener(ExoMobileChannelsActivity activity){this.activity=activity;}

    @Override
    public void onRenderedFirstFrame() {
        Log.e("ExoMobileChannelsAct", "play");
        MappingTrackSelector.MappedTrackInfo mappedInfo = activity.trackSelector.getCurrentMappedTrackInfo();
        activity.trackOptions = new ArrayList<>();
        activity.trackOptionsB = new ArrayList<>();
        activity.trackOptionsC = new ArrayList<>();
        if (mappedInfo != null) {
            // sort every track of every renderer into audio, video and text lists
            for (int renderer = 0; renderer < mappedInfo.getRendererCount(); renderer++) {
                TrackGroupArray trackGroups = mappedInfo.getTrackGroups(renderer);
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format format = group.getFormat(trackIndex);
                        // Renderer types 1, 2 and 3 are ExoPlayer's audio, video and text track
                        // types; any other type is skipped.
                        int rendererType = activity.player.getRendererType(renderer);
                        if (rendererType == 1) {
                            // Each option stores the group index, the renderer's group array and
                            // the renderer index but not the track index. Several tracks in one
                            // group therefore give entries that point at the same group.
                            activity.trackOptionsB.add(new TrackOption(groupIndex, trackGroups, renderer, format.language));
                        } else if (rendererType == 2) {
                            activity.trackOptionsC.add(new TrackOption(groupIndex, trackGroups, renderer, String.valueOf(format.bitrate)));
                        } else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                            activity.trackOptions.add(new TrackOption(groupIndex, trackGroups, renderer, format.language));
                        }
                    }
                }
            }
            if (activity.trackOptions.size() > 0) {
                // An entry with group and renderer -1 and null groups is put at position 0, only
                // when at least one text track was found, ahead of the real text tracks.
                activity.trackOptions.add(0, new TrackOption(-1, null, -1, "dddddd"));
            }
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }
}
