/*
 * Draws an endlessly spinning loading ring: a 270° arc whose colour fades in along a sweep
 * gradient, over a wider blurred copy that acts as a glow. The constructor prepares both paints
 * and a rotation animator. onSizeChanged builds the gradients around the view centre and works out
 * the arc's start angle. onDraw starts the animator on its first run and paints the glow, then the
 * body, and onDetachedFromWindow cancels the animation.
 */
package com.calretec.link4k;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.res.ResourcesCompat;

public class GradientCircularProgressBar extends View {
    public float strokeWidth;
    public Paint glowPaint;
    public Paint bodyPaint;
    public RectF arcBounds;
    public SweepGradient bodyShader;
    public SweepGradient glowShader;
    public int[] bodyColors;
    public float[] gradientPositions;
    public int[] glowColors;
    public float arcPadding;
    public int startAngle = 0;
    public float glowStrokeWidth;
    public ObjectAnimator rotationAnimator;

    public GradientCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A software layer is used because the glow paint's BlurMaskFilter is not drawn under
        // hardware acceleration.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        int bodyColor;
        // Colours are read with a theme argument from API 23 on, and with the plain Resources call
        // on older versions.
        if (Build.VERSION.SDK_INT >= 23) {
            bodyColor = ResourcesCompat.getColor(getResources(), R.color.neon_body, null);
        } else {
            bodyColor = getResources().getColor(R.color.neon_body);
        }
        int glowColor;
        if (Build.VERSION.SDK_INT >= 23) {
            glowColor = ResourcesCompat.getColor(getResources(), R.color.neon_glow, null);
        } else {
            glowColor = getResources().getColor(R.color.neon_glow);
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        // Sets a 12 dp body stroke, a 30 dp inset from each edge and a 36 dp glow stroke, all
        // converted to pixels for this display.
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, displayMetrics);
        arcPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics);
        glowStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, displayMetrics);

        arcBounds = new RectF();
        bodyPaint = new Paint();
        bodyPaint.setAntiAlias(true);
        bodyPaint.setColor(bodyColor);
        bodyPaint.setStrokeWidth(strokeWidth);
        bodyPaint.setStyle(Paint.Style.STROKE);
        bodyPaint.setStrokeJoin(Paint.Join.ROUND);
        bodyPaint.setStrokeCap(Paint.Cap.ROUND);

        glowPaint = new Paint();
        // The glow copies the body's style, join and cap, then takes its own colour, width and a
        // blur whose radius is the body width.
        glowPaint.set(bodyPaint);
        glowPaint.setColor(glowColor);
        glowPaint.setStrokeWidth(glowStrokeWidth);
        glowPaint.setMaskFilter(new BlurMaskFilter(strokeWidth, BlurMaskFilter.Blur.NORMAL));

        // Each gradient runs from colour 0 (transparent) at fraction 0 to the full colour at
        // 0.375, or 135° into the sweep, and keeps that colour for the rest of the circle.
        bodyColors = new int[]{0, bodyColor};
        gradientPositions = new float[]{0, 0.375f};


        glowColors = new int[]{0, glowColor};

        // Rotates the whole view through 360° every 1.2 s at constant speed, restarting without
        // end.
        rotationAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360);
        rotationAnimator.setDuration(1200);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The shaders are centred on the view, so they are rebuilt whenever the size changes.
        int cx = w/2;
        int cy = h/2;
        bodyShader = new SweepGradient(cx, cy, bodyColors, gradientPositions);
        glowShader = new SweepGradient(cx, cy, glowColors, gradientPositions);

        bodyPaint.setShader(bodyShader);
        glowPaint.setShader(glowShader);

        // startAngle = ceil(degrees(asin(pad / (w/2 − pad)))). With a 300 px width and 30 px
        // padding, 30/120 = 0.25, asin gives 14.48°, so startAngle is 15. A width under four
        // paddings makes the ratio exceed 1, asin returns NaN, and the cast gives 0.
        float sz = w/2.0f;
        float contentComplement = sz-arcPadding;
        float arcPadComplement = arcPadding/contentComplement;
        double offsetAngle = Math.asin(arcPadComplement);
        startAngle = (int)Math.ceil(Math.toDegrees(offsetAngle));
    }

    @Override
    public void onDraw(Canvas canvas){
        // The animator starts on the first draw, so a view that is never drawn does not spin.
        if(!rotationAnimator.isStarted())
            rotationAnimator.start();

        canvas.rotate(0, getWidth()/2, getHeight()/2);
        float inset = arcPadding;
        // The arc is inset by arcPadding on every side, leaving room for the wide blurred glow.
        arcBounds.set(inset,
                      inset,
                      getWidth()-arcPadding,
                      getHeight()-arcPadding);

        // The glow is drawn first so the body stroke is painted over it.
        canvas.drawArc(arcBounds, startAngle, 270, false, glowPaint);
        canvas.drawArc(arcBounds, startAngle, 270, false, bodyPaint);
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the rotation; the next draw after reattaching starts it again.
        rotationAnimator.cancel();
        super.onDetachedFromWindow();
    }
}
