/*
 * Builds the player's track choice lists once the first video frame is drawn. It hides the
 * activity's loading layout and then walks the track selector's current mapping by renderer, group
 * and track. Each track goes into one of three lists on the activity by renderer type: audio
 * languages into categoryItems, video bitrates into featuredItems and text languages into
 * catalogItems. The three lists are replaced with new empty ones on each first-frame event, so
 * earlier entries are dropped. Size and surface changes are ignored.
 */
package app.ui;

import android.util.Log;
import android.view.View;

import com.calretec.link4k.XExoPlayerM3UActivity;

import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;

public class ExoTrackListener implements VideoListener {
    public final XExoPlayerM3UActivity activity;

    public ExoTrackListener(XExoPlayerM3UActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("XExoPlayerM3UActivity", "play");

        if (activity.videoViewLayout != null) {
            activity.videoViewLayout.setVisibility(View.GONE);
        }

        // This can be null before any tracks are mapped, and in that case the three new lists stay
        // empty.
        MappingTrackSelector.MappedTrackInfo trackInfo = activity.trackSelector.getCurrentMappedTrackInfo();

        XExoPlayerM3UActivity xExoPlayerM3UActivity = activity;
        xExoPlayerM3UActivity.catalogItems = new ArrayList<TrackOption>();
        xExoPlayerM3UActivity.categoryItems = new ArrayList<TrackOption>();
        xExoPlayerM3UActivity.featuredItems = new ArrayList<TrackOption>();

        if (trackInfo != null) {
            // Each TrackOption stores the group index j, the group array and the renderer index;
            // the track index k is not stored, so tracks in one group get the same j.
            for (int index = 0; index < trackInfo.getRendererCount(); ++index) {
                final TrackGroupArray groups = trackInfo.getTrackGroups(index);
                for (int j = 0; j < groups.length; ++j) {
                    final TrackGroup group = groups.get(j);
                    for (int k = 0; k < group.length; ++k) {
                        final Format format = group.getFormat(k);
                        // Types 1, 2 and 3 are ExoPlayer's audio, video and text track types;
                        // other renderer types are skipped.
                        switch (activity.player.getRendererType(index)) {
                            case 1: {
                                xExoPlayerM3UActivity.categoryItems.add(new TrackOption(j, groups, index, format.language));
                                break;
                            }
                            case 2: {
                                xExoPlayerM3UActivity.featuredItems.add(new TrackOption(j, groups, index, String.valueOf(format.bitrate)));
                                break;
                            }
                            case 3: {
                                // Text tracks with the CEA-608 closed-caption MIME type are left
                                // out of the text list.
                                if (!format.sampleMimeType.equals("application/cea-608")) {
                                    xExoPlayerM3UActivity.catalogItems.add(new TrackOption(j, groups, index, format.language));
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // When any text track was found, a leading entry with index -1 and no group is
            // inserted at position 0; for example, two subtitle tracks give a list of three.
            if (xExoPlayerM3UActivity.catalogItems.size() > 0) {
                xExoPlayerM3UActivity.catalogItems.add(0, new TrackOption(-1, null, -1, "dddddd"));
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }
}
