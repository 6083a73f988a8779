/*
 * Orders live-TV lists by integer fields: Channel2 objects by number and Category2 objects by
 * sortOrder, both ascending. The rule is picked by the mode set at construction. The five shared
 * instances cover modes 0 to 4, and only mode 1 handles categories.
 */
package app.livetv;


import app.model.Category2;
import app.model.Channel2;

import java.util.Comparator;

public final class MultiChannelComparator implements Comparator {
    public final int mode;

    public MultiChannelComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Modes 0, 2, 3 and any other value all return the difference of the channel numbers, so
        // 30 and 4 give 26 and 4 sorts first.
        switch (mode) {
            case 0:
                Channel2 channel2 = (Channel2) o1;
                Channel2 channel3 = (Channel2) o2;
                return channel2.number - channel3.number;
            case 2:
                Channel2 channel21 = (Channel2) o1;
                Channel2 channel31 = (Channel2) o2;
                return channel21.number - channel31.number;
            case 3:
                Channel2 channel22 = (Channel2) o1;
                Channel2 channel32 = (Channel2) o2;
                return channel22.number - channel32.number;
            default:
                Channel2 channel23 = (Channel2) o1;
                Channel2 channel33 = (Channel2) o2;
                return channel23.number - channel33.number;
            // Mode 1 casts both arguments to Category2, so given channels it throws
            // ClassCastException.
            case 1:
                Category2 category2 = (Category2) o1;
                Category2 category3 = (Category2) o2;
                return category2.sortOrder - category3.sortOrder;
        }
    }

    public static final MultiChannelComparator channelNumberOrder = new MultiChannelComparator(0);
    public static final MultiChannelComparator groupIndexOrder = new MultiChannelComparator(1);
    public static final MultiChannelComparator ijkChannelOrder = new MultiChannelComparator(2);
    public static final MultiChannelComparator vlcNormalChannelOrder = new MultiChannelComparator(3);
    public static final MultiChannelComparator vlcChannelOrder = new MultiChannelComparator(4);
}
