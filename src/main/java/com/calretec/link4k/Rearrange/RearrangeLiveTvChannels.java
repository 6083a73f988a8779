package com.calretec.link4k.Rearrange;

import android.content.Context;
import android.util.AttributeSet;

import app.adapter.ChannelRecyclerAdapter;
import app.model.Channel2;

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

    // Channels load sorted by number or by list position, so both move with the channel's place.
    @Override
    protected void swapOrder(Object a, Object b) {
        // Items that are not Channel2 throw here, and moveSelected only logs that.
        Channel2 first = (Channel2) a, second = (Channel2) b;
        int number = first.number, order = first.sortOrder;
        first.number = second.number;
        first.sortOrder = second.sortOrder;
        second.number = number;
        second.sortOrder = order;
    }

    @Override
    public List<?> getItems() {
        // Only a ChannelRecyclerAdapter's list can be moved. With any other adapter this gives
        // null, and moveSelected does nothing.
        if (getAdapter() instanceof ChannelRecyclerAdapter) {
            return ((ChannelRecyclerAdapter) getAdapter()).channels;
        }
        return null;
    }
}
