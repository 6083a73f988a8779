package app.adapter;

import android.content.Context;

import com.calretec.link4k.R;

import java.util.Vector;

import app.model.RatioOption;

/**
 * The ExoPlayer resize modes in the TV layout of the track lists (phones use RatioAdapter), with a
 * mark on the chosen one.
 */
public class RatioTvAdapter extends RatioAdapter {
    public RatioTvAdapter(Vector<RatioOption> items, Context context) {
        // Same binding as RatioAdapter; only the row layout is the TV one.
        super(items, context, R.layout.item_track);
    }
}
