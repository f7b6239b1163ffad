/*
 * Drives the real screens under Robolectric on the JVM. It covers the launcher, the photo choice
 * built from files that TestFiles writes to the emulated external storage, the edit screen's drag,
 * edit and done flows, and back navigation. The helpers at the end fill MyApplication's shared
 * selection before opening the edit screen, read it back as paths, and pump the main looper while
 * the frames are written off the main thread. Assertions check both the started intents and the
 * shared selection, because the screens pass photos through the selection rather than through
 * extras.
 */
package com.renvomex.slideshowapp.slideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_Image_EditActivity;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_Image_Selection_Class;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_Main_Class;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_PreviewClass;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /** The launcher that the manifest names opens and leads on. */
    @Test
    public void launcherOpensAndLeadsToPhotoChoice() {
        Application app = RuntimeEnvironment.getApplication();
        // Passes only if the manifest names MyApplication as the application class.
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is resolved from the manifest, so this checks which activity is
        // declared as the launcher.
        assertEquals(Dcode_Main_Class.class.getName(), launch.getComponent().getClassName());
        Dcode_Main_Class main = Robolectric.buildActivity(Dcode_Main_Class.class, launch).setup().get();
        main.findViewById(R.id.btnCreate).performClick();
        assertEquals(Dcode_Image_Selection_Class.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Photos found (hidden folders and other files left out), chosen, unchosen, carried on. */
    @Test
    public void photoChoiceChoosesAndCarriesPhotos() throws IOException {
        // a.jpg goes in DCIM and b.png in Pictures. Folders are kept in sorted path order, so a is
        // grid position 0 and b is position 1.
        TestFiles.photo("DCIM", "a.jpg", 300, 200, Color.RED);
        String b = TestFiles.photo("Pictures", "b.png", 100, 400, Color.BLUE);
        // The hidden .temp1 folder and the mp4 below must both be skipped, which is why the grid
        // counts 2.
        TestFiles.photo("Pic2Video/.temp1", "img00.jpg", 48, 48, Color.GREEN);
        new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4").createNewFile();
        Dcode_Image_Selection_Class screen =
                Robolectric.buildActivity(Dcode_Image_Selection_Class.class).setup().get();
        GridView grid = screen.findViewById(R.id.gvPhotos);
        assertEquals(2, grid.getCount());

        // With nothing chosen, next only shows the toast and starts nothing.
        screen.findViewById(R.id.next).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Select photos first", ShadowToast.getTextOfLatestToast());

        // Taps a, b, then a: the second tap on a unchooses it, leaving only b.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        screen.findViewById(R.id.next).performClick();
        assertEquals(Dcode_Image_EditActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList(b), selectedPaths());
    }

    /** A drag of the third cell onto the second swaps them and records the move. */
    @Test
    public void dragSwapsTwoCells() throws IOException {
        String a = TestFiles.photo("DCIM", "a.jpg", 60, 40, Color.RED);
        String b = TestFiles.photo("DCIM", "b.jpg", 40, 60, Color.GREEN);
        String c = TestFiles.photo("DCIM", "c.jpg", 50, 50, Color.BLUE);
        // The static flag outlives a single screen, so it is reset here; the final assert then
        // proves that the drag set it.
        MyApplication.isBreak = false;
        Dcode_Image_EditActivity edit = openEditScreen(a, b, c);
        RecyclerView grid = edit.findViewById(R.id.rvVideoAlbum);
        // Position 2 holds c, which is dragged onto position 1, which holds b.
        View from = grid.findViewHolderForAdapterPosition(2).itemView;
        View to = grid.findViewHolderForAdapterPosition(1).itemView;
        float y = from.getTop() + from.getHeight() / 2f;
        float startX = from.getLeft() + from.getWidth() / 2f;
        // Ending 10 pixels left of the target's centre keeps the finger well inside cell 1.
        float endX = to.getLeft() + to.getWidth() / 2f - 10;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, startX, y, 0));
        // Advancing the looper clock a second while the finger stays down lets a press-and-hold
        // register before any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, (startX + endX) / 2, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, endX, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, endX, y, 0));
        // Swapping positions 1 and 2 gives [a, c, b], and min_pos drops from Integer.MAX_VALUE to
        // 1, the lower index moved.
        assertEquals(Arrays.asList(a, c, b), selectedPaths());
        assertEquals(1, MyApplication.getInstance().min_pos);
        assertTrue(MyApplication.isBreak);
    }

    /** A tap opens the editor; its saved result replaces the cell, a cancelled edit leaves it. */
    @Test
    public void editResultReplacesItsCellAndCancelLeavesIt() throws IOException {
        String a = TestFiles.photo("DCIM", "a.jpg", 60, 40, Color.RED);
        String b = TestFiles.photo("DCIM", "b.jpg", 40, 60, Color.GREEN);
        Dcode_Image_EditActivity edit = openEditScreen(a, b);
        RecyclerView grid = edit.findViewById(R.id.rvVideoAlbum);
        // Cell 1 holds b, and tapping it must start the image editor for a result.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), request.getComponent().getClassName());

        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, request).setup().get();
        // Back leaves the editor without saving. The result is handed to the edit screen by hand,
        // and the selection must stay [a, b].
        editor.onBackPressed();
        shadowOf(edit).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(Arrays.asList(a, b), selectedPaths());

        editor = Robolectric.buildActivity(EditImageActivity.class, request).setup().get();
        // Rotating b (40 × 60) and saving writes a 60 × 40 file at the request's "extra_output"
        // path. That path must replace b in the selection while a stays.
        clickButton(editor, "Rotate");
        clickButton(editor, "Save");
        shadowOf(edit).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        String output = request.getStringExtra("extra_output");
        assertEquals(Arrays.asList(a, output), selectedPaths());
        Bitmap edited = BitmapFactory.decodeFile(output);
        assertEquals(60, edited.getWidth());
        assertEquals(40, edited.getHeight());
    }

    /** Done renders one frame of the video size per photo and opens the preview with them. */
    @Test
    public void doneRendersFramesAndOpensPreview() throws Exception {
        String a = TestFiles.photo("DCIM", "a.jpg", 300, 200, Color.RED);
        String b = TestFiles.photo("DCIM", "b.jpg", 100, 400, Color.BLUE);
        Dcode_Image_EditActivity edit = openEditScreen(a, b);
        // The banner is loaded.
        assertEquals("Ad", ((TextView) edit.findViewById(R.id.adView)).getText().toString());

        edit.findViewById(R.id.done).performClick();
        // The frames are written off the main thread, which stays free for the wait dialog.
        assertNull(shadowOf(edit).peekNextStartedActivity());
        // The frames are written on another thread, so the looper is pumped until edit mode ends.
        awaitDone();
        Intent preview = shadowOf(edit).getNextStartedActivity();
        assertEquals(Dcode_PreviewClass.class.getName(), preview.getComponent().getClassName());
        assertEquals("image", preview.getStringExtra("type"));
        File dir = new File(Environment.getExternalStorageDirectory(), "Pic2Video/.temp1");
        // Expects one frame per photo, named by index, in the app's .temp1 folder; the selection's
        // paths now point at these frames too.
        List<String> frames = Arrays.asList(new File(dir, "img00.jpg").getPath(), new File(dir, "img01.jpg").getPath());
        assertEquals(frames, preview.getStringArrayListExtra("imageData"));
        assertEquals(frames, selectedPaths());
        Bitmap frame = BitmapFactory.decodeFile(frames.get(1));
        assertEquals(MyApplication.VIDEO_WIDTH, frame.getWidth());
        assertEquals(MyApplication.VIDEO_HEIGHT, frame.getHeight());
        // Pixel (10, 10) of b's frame must be strongly blue and barely red, so the frame is made
        // from b and the corner area is not left blank.
        assertTrue(Color.blue(frame.getPixel(10, 10)) > 200 && Color.red(frame.getPixel(10, 10)) < 50);

        // Opens a screen with extra_from_preview and no "type". Done must finish it with
        // RESULT_OK, the result Dcode_PreviewClass waits for. The selection still holds the two
        // frames from the run above.
        Dcode_Image_EditActivity fromPreview = Robolectric.buildActivity(Dcode_Image_EditActivity.class,
                new Intent().putExtra("extra_from_preview", true)).setup().get();
        fromPreview.findViewById(R.id.done).performClick();
        awaitDone();
        assertTrue(fromPreview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(fromPreview).getResultCode());
    }

    /** Back from the edit screen opens the photo choice. */
    @Test
    public void backFromEditScreenOpensPhotoChoice() throws IOException {
        Dcode_Image_EditActivity edit = openEditScreen(TestFiles.photo("DCIM", "a.jpg", 60, 40, Color.RED));
        // The toolbar's back control must start the photo choice and finish the edit screen.
        edit.findViewById(R.id.toolbar_back).performClick();
        assertEquals(Dcode_Image_Selection_Class.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        assertTrue(edit.isFinishing());
    }

    /**
     * Adds the photos to the shared list before building the activity, so they are already there
     * when the screen is set up. Then it idles the looper so that posted layout work runs and the
     * view holders exist.
     */
    static Dcode_Image_EditActivity openEditScreen(String... paths) {
        for (String path : paths) {
            MyApplication.getInstance().getSelectedImages().add(new ImageData(path));
        }
        Dcode_Image_EditActivity edit = Robolectric.buildActivity(Dcode_Image_EditActivity.class,
                new Intent().putExtra("type", "image")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Runs the main looper until the edit screen has written its frames and left edit mode. */
    static void awaitDone() throws InterruptedException {
        // Polls up to 300 times at 100 ms, about 30 seconds, and stops as soon as isEditModeEnable
        // is false. It never fails on a timeout, leaving that to the assertions that follow.
        // Idling on each round runs what the worker thread posted back.
        for (int i = 0; i < 300 && MyApplication.getInstance().isEditModeEnable; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static List<String> selectedPaths() {
        List<String> paths = new ArrayList<>();
        for (ImageData image : MyApplication.getInstance().getSelectedImages()) {
            paths.add(image.imagePath);
        }
        return paths;
    }

    /**
     * Looks only at the direct children of the layout root and clicks every matching button, not
     * just the first; text that matches no button clicks nothing.
     */
    private static void clickButton(Activity activity, String text) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                child.performClick();
            }
        }
    }
}
