/*
 * Orders live-TV lists: Channel2 objects by ascending number and Category2 objects by ascending
 * sortOrder. The rule is picked by the mode fixed at construction. The four shared static
 * instances cover modes 0 to 3, and only mode 1 works on categories.
 */
package app.livetv;


import app.model.Category2;
import app.model.Channel2;

import java.util.Comparator;

public final class ChannelOrderComparator2 implements Comparator {
    public final int mode;

    public ChannelOrderComparator2(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Every mode except 1 compares channel numbers by subtraction, so numbers 5 and 12 give -7
        // and 5 sorts first.
        switch (mode) {
            case 0:
                Channel2 channel1 = (Channel2) o1;
                Channel2 channel2 = (Channel2) o2;
                return channel1.number - channel2.number;
            case 2:
                Channel2 ch1 = (Channel2) o1;
                Channel2 ch2 = (Channel2) o2;
                return ch1.number - ch2.number;
            default:
                Channel2 c1 = (Channel2) o1;
                Channel2 c2 = (Channel2) o2;
                return c1.number - c2.number;
            // Mode 1 casts both arguments to Category2, so handing it channels throws
            // ClassCastException.
            case 1:
                Category2 category1 = (Category2) o1;
                Category2 category2 = (Category2) o2;
                return category1.sortOrder - category2.sortOrder;
        }
    }

    public static final ChannelOrderComparator2 channelNumberOrder = new ChannelOrderComparator2(0);
    public static final ChannelOrderComparator2 groupIndexOrder = new ChannelOrderComparator2(1);
    public static final ChannelOrderComparator2 channelNumberOrderAlt = new ChannelOrderComparator2(2);
    public static final ChannelOrderComparator2 channelNumberOrderVlc = new ChannelOrderComparator2(3);

}
