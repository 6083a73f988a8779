/*
 * Rebuilds the activity's audio, video and subtitle track lists each time the first frame is
 * rendered. It walks every renderer, track group and track of the selector's mapped track info and
 * sorts each format by its renderer's type. The size and surface callbacks do nothing.
 */
package app.livetv;

import android.util.Log;
import android.view.View;

import com.calretec.link4k.LiveTv.M3uTvBoxExoNormalTvPlayerActivity;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import app.ui.TrackOption;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;

/**
 * Collects the available tracks when playback is prepared. Type 1 goes to audioTrackOptions labelled
 * by name, type 2 to videoTrackOptions labelled by bitrate, and type 3 to subtitleTrackOptions.
 */
public class ExoTrackListener implements VideoListener {
    public final M3uTvBoxExoNormalTvPlayerActivity activity;

    public ExoTrackListener(M3uTvBoxExoNormalTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("NormalExoTvAPlayerct", "play");

        if (activity.videoLayout != null) {
            activity.videoLayout.setVisibility(View.GONE);
        }
        MappingTrackSelector.MappedTrackInfo trackInfo = activity.trackSelector.getCurrentMappedTrackInfo();
        // Fresh lists replace the old ones before the null check, so with no track info all three
        // end up empty instead of keeping the previous stream's tracks.
        activity.subtitleTrackOptions = new ArrayList<>();
        activity.audioTrackOptions = new ArrayList<>();
        activity.videoTrackOptions = new ArrayList<>();

        if (trackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup group = trackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        Format format = group.getFormat(trackIndex);
                        // The type depends only on rendererIndex, so all tracks of one renderer
                        // land in the same list. 1, 2 and 3 are ExoPlayer's audio, video and text
                        // types; any other renderer type is ignored.
                        int trackType = activity.player.getRendererType(rendererIndex);
                        switch (trackType) {
                            case 1:
                                activity.audioTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.label));
                                break;
                            case 2:
                                // Labelled with the raw bitrate in bits per second: 2500000 gives
                                // "2500000", and an unknown bitrate gives "-1".
                                activity.videoTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex, String.valueOf(format.bitrate)));
                                break;
                            case 3:
                                // CEA-608 closed-caption tracks are left out of the subtitle
                                // choices.
                                if (!format.sampleMimeType.equals("application/cea-608")) {
                                    activity.subtitleTrackOptions.add(new TrackOption(groupIndex, trackGroups, rendererIndex, format.label));
                                }
                                break;
                        }
                    }
                }
            }
            if (activity.subtitleTrackOptions.size() > 0) {
                // A sentinel option with indices -1 and no track group goes first. It is added
                // only when at least one real subtitle exists, so index 0 never points at a real
                // track.
                activity.subtitleTrackOptions.add(0, new TrackOption(-1, null, -1, "dddddd"));
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

}
