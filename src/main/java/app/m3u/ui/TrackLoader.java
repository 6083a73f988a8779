/*
 * Builds the track choices for the ExoPlayer-based channel activity once the first video frame is
 * rendered. Each call replaces the activity's three lists with new ones, then walks every
 * renderer, track group and track in the selector's mapped track info. Each track is filed by its
 * renderer type: audio into loadedItems labelled by language, video into filteredItems labelled by
 * bitrate, and text into pendingItems labelled by language. If no mapped track info is available,
 * the three lists stay empty.
 */
package app.m3u.ui;

import android.util.Log;

import com.calretec.link4k.M3uTv.M3uClassicExoMobileActivity;

import app.ui.TrackOption;

import com.google.android.exoplayer2.video.VideoListener;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;

public class TrackLoader implements VideoListener {

    public final M3uClassicExoMobileActivity activity;

    public TrackLoader(M3uClassicExoMobileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onRenderedFirstFrame() {
        Log.e("ExoMobileChannelsAct", "play");
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = activity.trackSelector.getCurrentMappedTrackInfo();
        // New lists are made on every first frame, for example after changing channel, so tracks
        // from the previous stream never carry over.
        activity.pendingItems = new ArrayList<>();
        activity.loadedItems = new ArrayList<>();
        activity.filteredItems = new ArrayList<>();

        if(mappedTrackInfo != null)
        {

            for(int i = 0; i < mappedTrackInfo.getRendererCount(); ++i)
            {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                for(int j = 0; j < trackGroupArray.length; ++j)
                {
                    TrackGroup trackGroup = trackGroupArray.get(j);
                    for(int k = 0; k < trackGroup.length; ++k)
                    {
                        Format format = trackGroup.getFormat(k);
                        // sort each track by the type of its renderer
                        switch (activity.player.getRendererType(i))
                        {
                            case 1:
                            {
                                // Each option records the group index j, the renderer's group
                                // array, the renderer index i and a label. Options for tracks in
                                // the same group therefore share one group index.
                                TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.language);
                                activity.loadedItems.add(trackOption);
                                break;
                            }
                            case 2:
                            {
                                // Renderer type 2 tracks are labelled with the format's bitrate
                                // turned into text.
                                TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.bitrate + "");
                                activity.filteredItems.add(trackOption);
                                break;
                            }
                            //Text
                            case 3:
                            {
                                // Text tracks of type application/cea-608 are left out. A null
                                // format.sampleMimeType would throw here.
                                if(!format.sampleMimeType.equals("application/cea-608"))
                                {
                                    TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.language);
                                    activity.pendingItems.add(trackOption);
                                }
                                break;
                            }
                            default:
                            {
                                break;
                            }
                        }
                    }
                }
            }

            if(activity.pendingItems.size() > 0) {
                // When any text track was found, an option with -1 indices and no group array is
                // put at position 0. Two text tracks therefore give a list of three, with the real
                // tracks at positions 1 and 2.
                TrackOption trackOption = new TrackOption(-1, null, -1, "dddddd");
                activity.pendingItems.add(0, trackOption);
            }
        }
    }
}
