package com.renvomex.slideshowapp.slideshowmaker.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Turns photos of any size into frames of one size.
 */
public class ScalingUtilities {

    public static Bitmap checkBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Scales the bitmap to cover width x height and cuts what is over evenly from both sides. */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawCentred(new Canvas(dest), source, Math.max((float) width / source.getWidth(),
                (float) height / source.getHeight()), width, height);
        return dest;
    }

    /**
     * Draws the whole original, scaled to fit inside width x height and centred, over the
     * background (a cropped copy of width x height), so no part of the photo is lost.
     */
    public static Bitmap ConvetrSameSizeNew(Bitmap original, Bitmap background, int width, int height) {
        Bitmap dest = scaleCenterCrop(background, width, height);
        drawCentred(new Canvas(dest), original, Math.min((float) width / original.getWidth(),
                (float) height / original.getHeight()), width, height);
        return dest;
    }

    private static void drawCentred(Canvas canvas, Bitmap bitmap, float scale, int width, int height) {
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
