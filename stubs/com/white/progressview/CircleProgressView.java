/*
 * Stand-in for CircleProgressView of the white progressview library, which no registry here
 * serves: a ring in the normal bar colour with the progress drawn over it in the reach bar colour.
 */
package com.white.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint reachPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachPaint.setStyle(Paint.Style.STROKE);
        reachPaint.setStrokeWidth(10);
        normalPaint.set(reachPaint);
        normalPaint.setColor(Color.LTGRAY);
    }

    public void setReachBarColor(int color) {
        reachPaint.setColor(color);
        invalidate();
    }

    public void setNormalBarColor(int color) {
        normalPaint.setColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, 0, 360, false, normalPaint);
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, -90, 360f * progress / 100, false, reachPaint);
    }
}
