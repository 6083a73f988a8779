package app.model;

import java.util.Vector;

/**
 * A group of an M3U series catalogue.
 */
public class Genre {
    public String name;
    /**
     * Holds Channel, the same type ChannelGroup holds, so playlist entries share one type.
     */
    public Vector<Channel> items = new Vector<>();
}
