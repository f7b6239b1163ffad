/*
 * Helpers for tests that need real photo files: photo writes a single-colour image and returns its
 * path, and assertNear compares colours with a tolerance for JPEG loss.
 */
package com.renvomex.slideshowapp.slideshowmaker;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photos that a test writes on external storage itself. */
final class TestFiles {

    private TestFiles() {
    }

    /**
     * Creates the folder under external storage if it is missing. Names ending in ".png" are saved
     * as PNG and all others as JPEG at quality 100. An existing file of the same name is
     * overwritten.
     */
    static String photo(String folder, String name, int width, int height, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** A JPEG keeps a plain colour only near its value. */
    static void assertNear(int expected, int actual) {
        // Adds up the red, green and blue differences and ignores alpha. For example, 250, 5, 0
        // against pure red 255, 0, 0 gives 5 + 5 + 0 = 10, which is under the limit of 30.
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue("expected near #" + Integer.toHexString(expected) + ", was #" + Integer.toHexString(actual), diff < 30);
    }
}
