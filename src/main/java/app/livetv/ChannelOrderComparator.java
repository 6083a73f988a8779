/*
 * Orders items by ascending sortOrder. The kind given to the constructor decides whether the
 * arguments are cast to Channel2 or Category2, and four shared instances cover kinds 0 to 3.
 */
package app.livetv;


import app.model.Category2;
import app.model.Channel2;

import java.util.Comparator;

/**
 * Sorts channels or categories by their sort order; the kind picks which.
 */
public final class ChannelOrderComparator implements Comparator {

    public static final ChannelOrderComparator exoTvOrder = new ChannelOrderComparator(0);
    public static final ChannelOrderComparator ijkNormalOrder = new ChannelOrderComparator(1);
    public static final ChannelOrderComparator ijkOrder = new ChannelOrderComparator(2);
    public static final ChannelOrderComparator vlcOrder = new ChannelOrderComparator(3);

    /**
     * Kinds 0 and 1 cast both arguments to Channel2, while 2 and any other value cast to
     * Category2. Passing the other type throws ClassCastException.
     */
    public final int kind;

    public ChannelOrderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                Channel2 a = (Channel2) o1;
                Channel2 b = (Channel2) o2;
                // The sign of the difference decides the order: sortOrder 3 against 5 returns -2,
                // so the first item sorts ahead.
                return a.sortOrder - b.sortOrder;
            }
            case 1: {
                Channel2 a = (Channel2) o1;
                Channel2 b = (Channel2) o2;
                return a.sortOrder - b.sortOrder;
            }
            case 2: {
                Category2 a = (Category2) o1;
                Category2 b = (Category2) o2;
                return a.sortOrder - b.sortOrder;
            }
            default: {
                Category2 a = (Category2) o1;
                Category2 b = (Category2) o2;
                return a.sortOrder - b.sortOrder;
            }
        }
    }
}
