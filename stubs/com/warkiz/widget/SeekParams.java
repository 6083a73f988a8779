package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's SeekParams (com.github.warkiz.widget, not served): one progress
 * change, and whether the user made it.
 */
public class SeekParams {
    /**
     * Only two fields here; the library's SeekParams also has seekBar, progressFloat,
     * thumbPosition and tickText.
     */
    public final int progress;
    public final boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
