package app.m3u.ui;

import android.util.Log;

import com.calretec.link4k.M3uTv.M3uClassicExoMobileActivity;

import app.ui.TrackOption;

import e4.h_2;

import j3.x;
import j3.y_2;

import java.util.ArrayList;

/**
 * Rebuilds the activity's audio, video and text track lists from the track selector's mapped track
 * info.
 */
public class TrackLoader implements h_2 {

    public final M3uClassicExoMobileActivity activity;

    public TrackLoader(M3uClassicExoMobileActivity activity) {

        this.activity = activity;

    }

    @Override
    public void z(int width, int height) {

    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void n() {
        Log.e("ExoMobileChannelsAct", "play");
        z3.e_2.a_2 mappedTrackInfo = activity.trackSelector.c;
        // All three lists are replaced before reading. If the mapped info is null, they end up
        // empty instead of keeping earlier tracks.
        activity.pendingItems = new ArrayList<>();
        activity.categoryItems = new ArrayList<>();
        activity.cachedItems = new ArrayList<>();

        if(mappedTrackInfo != null)
        {

            for(int i = 0; i < mappedTrackInfo.a; ++i)
            {
                y_2 trackGroupArray = mappedTrackInfo.c[i];
                for(int j = 0; j < trackGroupArray.e; ++j)
                {
                    x trackGroup = trackGroupArray.f[j];
                    for(int k = 0; k < trackGroup.e; ++k)
                    {
                        l2.x format = trackGroup.f[k];
                        // sort each track by the type of its renderer
                        switch (activity.player.y(i))
                        {
                            case 1:
                            {
                                // j is the group's position in its array, not the format index k.
                                // Several formats in one group therefore give options with the
                                // same group index.
                                TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.E);
                                activity.categoryItems.add(trackOption);
                                break;
                            }
                            case 2:
                            {
                                // Renderer type 2 tracks are labelled with format field i turned
                                // into text.
                                TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.i + "");
                                activity.cachedItems.add(trackOption);
                                break;
                            }
                            //Text
                            case 3:
                            {
                                // Text tracks of type application/cea-608 are left out. A null
                                // format.m would throw here.
                                if(!format.m.equals("application/cea-608"))
                                {
                                    TrackOption trackOption = new TrackOption(j, trackGroupArray, i, format.E);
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

            // A placeholder with -1 indices and a null array goes first, but only when at least
            // one text track was found, so an empty list stays empty.
            if(activity.pendingItems.size() > 0) {
                TrackOption trackOption = new TrackOption(-1, null, -1, "dddddd");
                activity.pendingItems.add(0, trackOption);
            }
        }
    }
}
