package app.ui;

import android.util.Log;
import android.view.View;

import com.calretec.link4k.XExoPlayerM3UActivity;

import e4.VideoListener;
import j3.TrackGroup;
import j3.TrackGroupArray;
import app.livetv.listeners.Format;
import z3.MappingTrackSelector;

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

        MappingTrackSelector.MappedTrackInfo trackInfo = activity.trackSelector.c;

        XExoPlayerM3UActivity xExoPlayerM3UActivity = activity;
        xExoPlayerM3UActivity.catalogItems = new ArrayList<CatalogItem>();
        xExoPlayerM3UActivity.categoryItems = new ArrayList<CatalogItem>();
        xExoPlayerM3UActivity.featuredItems = new ArrayList<CatalogItem>();

        if (trackInfo != null) {
            for (int index = 0; index < trackInfo.a; ++index) {
                final TrackGroupArray groups = trackInfo.c[index];
                for (int j = 0; j < groups.e; ++j) {
                    final TrackGroup group = groups.f[j];
                    for (int k = 0; k < group.e; ++k) {
                        final Format format = group.f[k];
                        switch (activity.player.y(index)) {
                            case 1: {
                                xExoPlayerM3UActivity.categoryItems.add(new CatalogItem(j, groups, index, format.E));
                                break;
                            }
                            case 2: {
                                xExoPlayerM3UActivity.featuredItems.add(new CatalogItem(j, groups, index, String.valueOf(format.i)));
                                break;
                            }
                            case 3: {
                                if (!format.m.equals("application/cea-608")) {
                                    xExoPlayerM3UActivity.catalogItems.add(new CatalogItem(j, groups, index, format.E));
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
            }
            if (xExoPlayerM3UActivity.catalogItems.size() > 0) {
                xExoPlayerM3UActivity.catalogItems.add(0, new CatalogItem(-1, null, -1, "dddddd"));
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
