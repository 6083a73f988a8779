/*
 * Video listener for the M3U ExoPlayer screen. When the first frame is rendered, it hides the
 * loading overlay and rebuilds the activity's audio, video and subtitle track option lists from
 * the track selector's current mapping. The lists are replaced on each call, so they reflect the
 * tracks of the stream now playing.
 */
package app.livetv;

import android.view.View;

import android.util.Log;
import android.widget.RelativeLayout;

import com.calretec.link4k.LiveTv.M3uTvBoxExoTvPlayerActivity;

import app.ui.TrackOption;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.ArrayList;

/**
 * Fills the audio, video and subtitle track option lists when the player
 * reports playback.
 */
public class M3uTrackListener implements VideoListener {

    public final M3uTvBoxExoTvPlayerActivity activity;

    public M3uTrackListener(M3uTvBoxExoTvPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("M3uClassicExoLiveTvBoxA", "play");
        RelativeLayout relativeLayout = activity.loadingLayout;
        if (relativeLayout != null) {
            relativeLayout.setVisibility(View.GONE);
        }
        // The mapped info can be null; in that case the three lists stay empty but not null.
        MappingTrackSelector.MappedTrackInfo trackInfoHolder = activity.trackSelector.getCurrentMappedTrackInfo();
        activity.subtitleTracks = new ArrayList<>();
        activity.audioTracks = new ArrayList<>();
        activity.videoTracks = new ArrayList<>();
        if (trackInfoHolder != null) {
            for (int i1 = 0; i1 < trackInfoHolder.getRendererCount(); i1++) {
                TrackGroupArray trackGroupArray = trackInfoHolder.getTrackGroups(i1);
                for (int i2 = 0; i2 < trackGroupArray.length; i2++) {
                    TrackGroup trackGroup = trackGroupArray.get(i2);
                    for (int i3 = 0; i3 < trackGroup.length; i3++) {
                        Format format = trackGroup.getFormat(i3);
                        // Renderer types follow ExoPlayer's track types: 1 is audio, 2 is video
                        // and 3 is text. Each option keeps the group index, the group array, the
                        // renderer index and a label.
                        int rendererType = activity.player.getRendererType(i1);
                        if (rendererType == 1) {
                            activity.audioTracks.add(new TrackOption(i2, trackGroupArray, i1, format.language));
                        } else if (rendererType == 2) {
                            // Video options are labelled with the bitrate as text; audio and
                            // subtitle options use the language.
                            activity.videoTracks.add(new TrackOption(i2, trackGroupArray, i1, String.valueOf(format.bitrate)));
                        } else if (rendererType == 3 && !format.sampleMimeType.equals("application/cea-608")) {
                            activity.subtitleTracks.add(new TrackOption(i2, trackGroupArray, i1, format.language));
                        }
                    }
                }
            }
            // An extra option is put at position 0 only when at least one subtitle exists. It has
            // group and renderer indices of -1 and no group array, so real tracks start at index
            // 1.
            if (activity.subtitleTracks.size() > 0) {
                activity.subtitleTracks.add(0, new TrackOption(-1, null, -1, "dddddd"));
            }
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }
}
