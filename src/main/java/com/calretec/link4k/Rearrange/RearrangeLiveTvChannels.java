package com.calretec.link4k.Rearrange;

import android.content.Context;
import android.util.AttributeSet;

import app.adapter.ChannelRecyclerAdapter;

import java.util.List;

/**
 * The channel list of the TV live screens: rearranged like the category list, on the channels of
 * the shown category.
 */
public class RearrangeLiveTvChannels extends RearrangeLiveTvCat {

    public RearrangeLiveTvChannels(Context context) {
        super(context);
    }

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public List<?> getItems() {
        if (getAdapter() instanceof ChannelRecyclerAdapter) {
            return ((ChannelRecyclerAdapter) getAdapter()).channels;
        }
        return null;
    }
}
