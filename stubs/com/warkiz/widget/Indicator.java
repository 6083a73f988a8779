package com.warkiz.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for IndicatorSeekBar's Indicator (com.github.warkiz.widget, not served): the bubble
 * that shows the seek bar's indicator text. Its content view holds the text and is shown while
 * VISIBLE; the stand-in IndicatorSeekBar draws it above the thumb.
 */
public class Indicator {
    private final TextView contentView;

    Indicator(Context context, final View seekBar) {
        contentView = new TextView(context) {
            @Override
            public void setVisibility(int visibility) {
                super.setVisibility(visibility);
                seekBar.invalidate();
            }
        };
        contentView.setVisibility(View.INVISIBLE);
    }

    public View getContentView() {
        return contentView;
    }

    TextView text() {
        return contentView;
    }
}
