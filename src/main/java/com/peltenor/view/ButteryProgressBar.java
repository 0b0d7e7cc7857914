package com.peltenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltenor.R;

/**
 * Thin indeterminate bar, one per activity, laid over the top of the content just under the
 * action bar. A segment keeps running across it while it is shown.
 */
public class ButteryProgressBar extends View {

    private static final int HEIGHT_DP = 4;
    /**
     * Time for the segment to run from one edge to the other.
     */
    private static final int CROSSING_MILLIS = 1500;

    private final Paint mPaint = new Paint();

    /**
     * Private, so bars come only from getInstance, one per content frame.
     */
    private ButteryProgressBar(Context context) {
        super(context);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * The bar is a child of the activity's content frame, which AppCompat places under the action
     * bar; it is added there on the first call.
     */
    public static ButteryProgressBar getInstance(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Only direct children are searched, which is where getInstance adds the bar.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ButteryProgressBar) {
                return (ButteryProgressBar) content.getChildAt(i);
            }
        }
        ButteryProgressBar progressBar = new ButteryProgressBar(activity);
        // 4 dp in pixels: 12 px at density 3.
        int height = (int) (HEIGHT_DP * activity.getResources().getDisplayMetrics().density);
        content.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        return progressBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The segment is a third of the bar's width.
        float segment = getWidth() / 3f;
        // The fraction of the current crossing: 750 ms into it gives 0.5.
        float progress = (SystemClock.uptimeMillis() % CROSSING_MILLIS) / (float) CROSSING_MILLIS;
        // Runs left from -segment to width, so the segment enters and leaves fully off screen.
        // Width 900 at progress 0.5: 0.5 × 1200 - 300 = 300.
        float left = progress * (getWidth() + segment) - segment;
        canvas.drawRect(left, 0, left + segment, getHeight(), mPaint);
        // Drawing stops by itself once the bar is hidden, as hidden views are not drawn.
        postInvalidateOnAnimation();
    }
}
