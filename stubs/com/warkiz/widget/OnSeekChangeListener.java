package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's OnSeekChangeListener (com.github.warkiz.widget, not served).
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
