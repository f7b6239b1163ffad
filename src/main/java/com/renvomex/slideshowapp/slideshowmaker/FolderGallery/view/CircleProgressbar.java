/*
 * Holds a progress value and on each redraw strokes an arc from twelve o'clock that sweeps 3.6
 * degrees per unit, in an indigo 10-pixel line that subclasses may restyle through the protected
 * paint.
 */
package com.renvomex.slideshowapp.slideshowmaker.FolderGallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress of 0 to 100 as an arc from the top, clockwise.
 */
public class CircleProgressbar extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(63, 81, 181));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(10);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The 6-pixel inset keeps the 10-pixel stroke, which spreads 5 pixels each side of the
        // path, inside the view. Progress 25 sweeps 90 degrees. With the FILL style, the arc
        // becomes a wedge through the centre.
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, -90, 360 * progress / 100,
                paint.getStyle() == Paint.Style.FILL, paint);
    }
}
