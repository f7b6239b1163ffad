package com.renvomex.slideshowapp.slideshowmaker.FolderGallery.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Fills its circle as far as the progress has come, in the wave colour.
 */
public class CircularFillableLoaders extends CircleProgressbar {

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setWaveColor(int color) {
        paint.setColor(color);
        invalidate();
    }
}
