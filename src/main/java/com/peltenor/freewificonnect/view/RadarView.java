/*
 * Builds the sweep gradient whenever the size changes and draws rings plus a rotated gradient disc
 * in onDraw. mTick invalidates the view and reposts itself, so a single post keeps frames coming
 * until removeCallbacks runs. The angle is taken from the uptime clock, not from a frame count.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.peltenor.freewificonnect.R;

/**
 * Radar of concentric circles with a sweep turning round the centre, redrawn at the set frame
 * rate once startAnimation runs.
 */
public class RadarView extends View {

    private static final int CIRCLE_COUNT = 4;
    /**
     * Time for one full turn of the sweep, whatever the frame rate.
     */
    private static final int TURN_MILLIS = 3000;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    /**
     * Used as 1000 / mFrameRate with integer division, so 30 gives a 33 ms delay, and 0 would make
     * the next tick throw ArithmeticException.
     */
    private int mFrameRate = 30;
    private boolean mShowCircles = true;

    /**
     * Reposts itself on every run, so the loop never ends by itself; only startAnimation and
     * onDetachedFromWindow remove it.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 1000 / mFrameRate);
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = ContextCompat.getColor(context, R.color.colorPrimary);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, e.g. 4 px at density 2.
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCirclePaint.setColor(mColor);
    }

    /**
     * Frames per second.
     */
    public void setFrameRate(int frameRate) {
        // Read by the next tick, so a running animation picks up the new rate without restarting.
        mFrameRate = frameRate;
    }

    public void setShowCircles(boolean showCircles) {
        mShowCircles = showCircles;
        invalidate();
    }

    public void startAnimation() {
        // Removing first means repeated calls leave one loop instead of stacking several that
        // would redraw more often.
        removeCallbacks(mTick);
        post(mTick);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop when the view leaves its window; it runs again only if startAnimation is
        // called after reattaching.
        removeCallbacks(mTick);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The sweep fades from clear behind it to full colour at its leading edge, angle 0.
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, mColor));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Inset by the stroke width so the outer ring is not clipped. For a 200x300 view with a 4
        // px stroke: min(100, 150) - 4 = 96.
        float radius = Math.min(centerX, centerY) - mCirclePaint.getStrokeWidth();
        // Before layout the size is 0, so the radius is negative and nothing is drawn.
        if (radius <= 0) {
            return;
        }
        if (mShowCircles) {
            for (int i = 1; i <= CIRCLE_COUNT; i++) {
                // Rings at a quarter, half, three quarters and the full radius: 24, 48, 72 and 96
                // for a radius of 96.
                canvas.drawCircle(centerX, centerY, radius * i / CIRCLE_COUNT, mCirclePaint);
            }
        }
        // Uptime 4500 ms gives 4500 % 3000 = 1500, then 1500 * 360 / 3000 = 180 degrees.
        float angle = (SystemClock.uptimeMillis() % TURN_MILLIS) * 360f / TURN_MILLIS;
        // save and restore keep the rotation from affecting later drawing on the same canvas.
        canvas.save();
        canvas.rotate(angle, centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, mSweepPaint);
        // Drawn along the positive x axis, angle 0, inside the rotated canvas, so it sits on the
        // gradient's full-colour edge as both turn together.
        canvas.drawLine(centerX, centerY, centerX + radius, centerY, mCirclePaint);
        canvas.restore();
    }
}
