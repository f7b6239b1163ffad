/*
 * Robolectric tests for the path from still frames to a finished video: the preview screen, the
 * video service, the progress screen and the interstitial helper. The service tests install
 * recorder as the app's progress receiver. It logs each callback as text into events. On the first
 * image update it counts down firstImage and then waits on goOn, so a test can hold the service's
 * work there. Tests that need no pause open goOn first. startService builds the service with the
 * frame paths and runs one start command; waitUntilStopped polls until the service stops itself.
 */
package com.renvomex.slideshowapp.slideshowmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_Image_EditActivity;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_PreviewClass;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_ProgressClass;
import com.renvomex.slideshowapp.slideshowmaker.Activities.Dcode_ShowVideoClass;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.Services.CreateVideoService;
import com.renvomex.slideshowapp.slideshowmaker.Utils.OnProgressReceiver;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoFlowTest {

    /**
     * Synchronised because the service's callbacks add to it from another thread while the test
     * thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Opened when the service first reports image progress; the cancel test waits on it.
     */
    private final CountDownLatch firstImage = new CountDownLatch(1);
    /**
     * Holds the reporting thread inside the first image update until a test opens it.
     */
    private final CountDownLatch goOn = new CountDownLatch(1);

    /** Records what the video service reports; holds it at the first image until told to go on. */
    private final OnProgressReceiver recorder = new OnProgressReceiver() {
        @Override
        public void onImageProgressFrameUpdate(float progress) {
            // Progress is rounded, so 50.0 is recorded as "image 50".
            events.add("image " + Math.round(progress));
            firstImage.countDown();
            // Every image update passes through here, but only the first can block, because later
            // calls find goOn already open.
            await(goOn);
        }

        @Override
        public void onVideoProgressFrameUpdate(float progress) {
            events.add("video " + Math.round(progress));
        }

        @Override
        public void onProgressFinish(String path) {
            events.add("finish " + path);
        }
    };

    /** The preview shows the frames in turn, shows new ones after an edit, and creates. */
    @Test
    public void previewShowsFramesEditsAndCreates() throws Exception {
        // Two 48 x 48 frames in Pic2Video/.temp1, first red, then blue.
        ArrayList<String> frames = new ArrayList<>(Arrays.asList(
                TestFiles.photo("Pic2Video/.temp1", "img00.jpg", 48, 48, Color.RED),
                TestFiles.photo("Pic2Video/.temp1", "img01.jpg", 48, 48, Color.BLUE)));
        Dcode_PreviewClass preview = Robolectric.buildActivity(Dcode_PreviewClass.class, new Intent()
                .putExtra("type", "image").putExtra("imageData", frames)).setup().get();
        ImageView shown = preview.findViewById(R.id.ivFrame);
        // The first frame is shown as soon as the screen is set up.
        TestFiles.assertNear(Color.RED, centre(shown));
        // Two seconds on the main looper are enough for the preview to move on to the blue frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestFiles.assertNear(Color.BLUE, centre(shown));

        // Edit starts the edit screen for a result and marks in the intent that it comes from the
        // preview.
        preview.findViewById(R.id.edit).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        assertTrue(edit.intent.hasExtra("extra_from_preview"));
        // A green 40 x 60 photo is added to the app's selection before the edit screen is built
        // from the same intent.
        MyApplication.getInstance().getSelectedImages()
                .add(new ImageData(TestFiles.photo("DCIM", "c.jpg", 40, 60, Color.GREEN)));
        Dcode_Image_EditActivity editScreen =
                Robolectric.buildActivity(Dcode_Image_EditActivity.class, edit.intent).setup().get();
        editScreen.findViewById(R.id.done).performClick();
        AppFlowTest.awaitDone();
        // Passes the edit screen's result code back to the preview, with no data intent.
        shadowOf(preview).receiveResult(edit.intent, shadowOf(editScreen).getResultCode(), null);
        TestFiles.assertNear(Color.GREEN, centre(shown));

        preview.findViewById(R.id.create).performClick();
        Intent service = shadowOf(preview).getNextStartedService();
        assertEquals(CreateVideoService.class.getName(), service.getComponent().getClassName());
        // After the edit the service gets a single frame, at the path img00.jpg had, so the edited
        // set replaced the two test frames.
        assertEquals(Arrays.asList(frames.get(0)), service.getStringArrayListExtra("imageData"));
        assertEquals(Dcode_ProgressClass.class.getName(),
                shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    /** The service makes an MP4 in Pic2Video and reports images, then video, then finish. */
    @Test
    public void serviceMakesMp4AndReportsEachPhase() throws Exception {
        // Opened first, so the recorder never blocks the service in this test.
        goOn.countDown();
        MyApplication.getInstance().setOnProgressReceiver(recorder);
        ServiceController<CreateVideoService> service = startService(
                TestFiles.photo("Pic2Video/.temp1", "img00.jpg", 64, 64, Color.RED),
                TestFiles.photo("Pic2Video/.temp1", "img01.jpg", 64, 64, Color.BLUE));
        waitUntilStopped(service);

        // With two frames, image progress is reported at 50 and then 100, and the first video
        // update rounds to 5.
        assertEquals(Arrays.asList("image 50", "image 100", "video 5"), events.subList(0, 3));
        // The video phase ends at 100 just before the finish event, which carries the output path.
        assertEquals("video 100", events.get(events.size() - 2));
        String path = events.get(events.size() - 1).substring("finish ".length());
        File video = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pic2Video"), video.getParentFile());
        // The first dot sits four characters from the end, so the name has exactly one dot, before
        // a three-letter extension. For example, "Slideshow_1.mp4" has length 15 and its dot at
        // index 11, which is 15 - 4.
        assertEquals(video.getName().indexOf('.'), video.getName().length() - 4);
        // Reads frames until none are left, so count is the number of frames in the file.
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(video));
        int count = 0;
        while (grab.getNativeFrame() != null) {
            count++;
        }
        // Two photos, each held for two seconds at five frames a second.
        assertEquals(20, count);
    }

    /** Image 60 shows as 15, video 40 as 55, and the back key is consumed. */
    @Test
    public void progressShowsBothPhasesOnOneScaleAndKeepsBack() {
        // setup registers the progress screen as the app's progress receiver.
        Dcode_ProgressClass progress = Robolectric.buildActivity(Dcode_ProgressClass.class).setup().get();
        assertSame(progress, MyApplication.getInstance().getOnProgressReceiver());
        TextView text = progress.findViewById(R.id.tvProgress);
        progress.onImageProgressFrameUpdate(60);
        // Idling a second lets any update queued on the main looper reach the text view before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("15.00%", text.getText().toString());
        progress.onVideoProgressFrameUpdate(40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("55.00%", text.getText().toString());
        // True from onKeyDown means the back key was consumed, so the screen stays open.
        assertTrue(progress.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(progress.isFinishing());
    }

    /** "Go Back" stops the video work, leaves no video and opens the edit screen. */
    @Test
    public void cancelStopsTheVideoAndOpensEditScreen() throws Exception {
        // goOn stays closed, so the service waits inside its first image update.
        MyApplication.getInstance().setOnProgressReceiver(recorder);
        ServiceController<CreateVideoService> service = startService(
                TestFiles.photo("Pic2Video/.temp1", "img00.jpg", 64, 64, Color.RED),
                TestFiles.photo("Pic2Video/.temp1", "img01.jpg", 64, 64, Color.BLUE));
        // Waits up to 30 s for the service to reach that first image update.
        assertTrue(firstImage.await(30, TimeUnit.SECONDS));
        Dcode_ProgressClass progress = Robolectric.buildActivity(Dcode_ProgressClass.class).setup().get();
        // The cancel button asks for confirmation; the positive button then runs the cancel.
        progress.findViewById(R.id.cancel_action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service's work is released only after the cancel, so any update it still sends would
        // show in events.
        goOn.countDown();
        waitUntilStopped(service);

        // The first image update is the only one recorded: no further image, video or finish
        // updates.
        assertEquals(Arrays.asList("image 50"), events);
        // No .mp4 file is left in Pic2Video.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "Pic2Video").list((dir, name) -> name.endsWith(".mp4")).length);
        assertEquals(Dcode_Image_EditActivity.class.getName(),
                shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
        assertTrue(progress.isFinishing());
        // Draining the looper again checks that nothing is started after the edit screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(progress).getNextStartedActivity());
    }

    /** The finish opens the video screen with the path, clears the selection and the frames. */
    @Test
    public void finishOpensVideoScreenAndClearsSelection() throws Exception {
        // One selected image, kept in the .temp1 folder that the finish should remove.
        MyApplication.getInstance().getSelectedImages()
                .add(new ImageData(TestFiles.photo("Pic2Video/.temp1", "img00.jpg", 48, 48, Color.RED)));
        Dcode_ProgressClass progress = Robolectric.buildActivity(Dcode_ProgressClass.class).setup().get();
        String path = new File(Environment.getExternalStorageDirectory(), "Pic2Video/Slideshow_1.mp4").getPath();
        // Called directly with a path, so no service or real video is involved.
        progress.onProgressFinish(path);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(progress).getNextStartedActivity();
        assertEquals(Dcode_ShowVideoClass.class.getName(), shown.getComponent().getClassName());
        assertEquals(path, shown.getStringExtra("path"));
        assertTrue(MyApplication.getInstance().getSelectedImages().isEmpty());
        // The .temp1 folder is gone, along with the frame written into it.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pic2Video/.temp1").exists());
        assertTrue(progress.isFinishing());
    }

    /** A loaded ad is shown and tells its close; with none ready the caller goes on at once. */
    @Test
    public void interstitialShowsLoadedAdOrGoesOnAtOnce() {
        // The activity is only built, not set up. Idling afterwards lets the ad load complete
        // before showAds is called.
        LoadIntrestialAd.Builder ads = LoadIntrestialAd.Builder.build(R.string.interstitial_full_screen,
                Robolectric.buildActivity(Dcode_PreviewClass.class).get());
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array, so the anonymous listener can change the count.
        final int[] closed = {0};
        LoadIntrestialAd listener = new LoadIntrestialAd() {
            @Override
            public void onAdClose() {
                closed[0]++;
            }
        };
        // The loaded ad is shown, and its close has not come yet.
        ads.showAds(listener);
        assertEquals(0, closed[0]);
        // With no ad ready, the listener's close is called at once.
        ads.showAds(listener);
        assertEquals(1, closed[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the first ad's close arrives, which brings the count to 2.
        assertEquals(2, closed[0]);
    }

    private static ServiceController<CreateVideoService> startService(String... frames) {
        // Start command with flags 0 and start id 1, carrying the frame paths as "imageData".
        return Robolectric.buildService(CreateVideoService.class, new Intent()
                .putStringArrayListExtra("imageData", new ArrayList<>(Arrays.asList(frames)))).create().startCommand(0, 1);
    }

    private static void waitUntilStopped(ServiceController<CreateVideoService> service) throws InterruptedException {
        // Polls up to 600 times, 100 ms apart, which is about 60 s, until the service stops
        // itself.
        for (int i = 0; i < 600 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    private static int centre(ImageView view) {
        // The pixel at 24, 24 is the centre of the 48 x 48 frames the preview test writes.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(24, 24);
    }

    private static void await(CountDownLatch latch) {
        try {
            // The timeout result is ignored, so if goOn is never opened the callback goes on after
            // 30 s. An interrupt is restored on the thread.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
