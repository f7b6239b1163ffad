package com.renvomex.slideshowapp.slideshowmaker;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.renvomex.slideshowapp.slideshowmaker.Utils.ScalingUtilities;
import com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Crop keeps the middle at the full size; the combined frame shows the whole photo over it. */
    @Test
    public void scalingCropsAndFitsToTheFrameSize() {
        // 200 x 100: red up to x 50, blue to x 150, green after.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.BLUE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 50, 100, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(150, 0, 200, 100, paint);

        Bitmap cropped = ScalingUtilities.scaleCenterCrop(photo, 100, 100);
        assertEquals(100, cropped.getWidth());
        assertEquals(100, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(5, 50));
        assertEquals(Color.BLUE, cropped.getPixel(95, 50));

        Bitmap frame = ScalingUtilities.ConvetrSameSizeNew(photo, cropped, 100, 100);
        assertEquals(100, frame.getWidth());
        assertEquals(100, frame.getHeight());
        // The photo fills the middle band at half size; the crop shows above and below it.
        assertEquals(Color.RED, frame.getPixel(5, 50));
        assertEquals(Color.GREEN, frame.getPixel(95, 50));
        assertEquals(Color.BLUE, frame.getPixel(5, 5));
        assertEquals(Color.BLUE, frame.getPixel(95, 95));
    }

    @Test
    public void durationIsMinutesAndSecondsWithHoursWhenThereAreAny() {
        assertEquals("0:00", FileUtils.getDuration(0));
        assertEquals("1:23", FileUtils.getDuration(83500));
        assertEquals("1:02:05", FileUtils.getDuration(3725000));
    }
}
