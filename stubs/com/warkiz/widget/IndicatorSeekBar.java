/*
 * Extends the platform SeekBar and draws only the indicator text, centred over the thumb at the
 * top edge, while the indicator's view is VISIBLE. The library's IndicatorSeekBar extends View and
 * draws its own track. Here the text format replaces only ${PROGRESS}, while the library also
 * fills in ${TICK_TEXT}.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stand-in for IndicatorSeekBar (com.warkiz.widget, from com.github.warkiz.widget, not served):
 * a plain android.widget.SeekBar that reports progress changes to an OnSeekChangeListener and
 * draws its indicator text above the thumb while the indicator is shown (while the user drags it,
 * or while the app makes the indicator's content view VISIBLE). "${PROGRESS}" in the indicator
 * text format stands for the progress.
 */
public class IndicatorSeekBar extends SeekBar {
    private static final String PROGRESS = "${PROGRESS}";

    private final Indicator indicator;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String indicatorTextFormat = PROGRESS;
    private OnSeekChangeListener onSeekChangeListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new Indicator(context, this);
        indicatorPaint.setColor(Color.WHITE);
        indicatorPaint.setTextAlign(Paint.Align.CENTER);
        indicatorPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        updateIndicatorText();
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateIndicatorText();
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onSeeking(new SeekParams(progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                indicator.getContentView().setVisibility(View.VISIBLE);
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                indicator.getContentView().setVisibility(View.INVISIBLE);
                if (onSeekChangeListener != null) {
                    onSeekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public Indicator getIndicator() {
        return indicator;
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        onSeekChangeListener = listener;
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format == null ? PROGRESS : format;
        updateIndicatorText();
        invalidate();
    }

    public void setMax(float max) {
        setMax(Math.round(max));
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** Hides the thumb (still seekable), e.g. while another control has the focus. */
    public void hideThumb(boolean hide) {
        if (getThumb() != null) {
            getThumb().setAlpha(hide ? 0 : 255);
        }
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence text = indicator.text().getText();
        if (indicator.getContentView().getVisibility() != View.VISIBLE || text.length() == 0) {
            return;
        }
        Rect thumb = getThumb() != null ? getThumb().getBounds() : new Rect();
        float x = getPaddingLeft() - getThumbOffset() + thumb.exactCenterX();
        canvas.drawText(text.toString(), x, -indicatorPaint.ascent(), indicatorPaint);
    }

    private void updateIndicatorText() {
        if (indicator != null) {
            indicator.text().setText(indicatorTextFormat.replace(PROGRESS, String.valueOf(getProgress())));
        }
    }
}
