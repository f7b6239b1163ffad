/*
 * Runs as a started service: onStartCommand reads the frame paths and hands them to a new thread,
 * which builds the video and then stops the service. createVideo decodes every frame into a jcodec
 * picture, then encodes each picture ten times at five frames per second. It reports both phases
 * and the final path to whatever OnProgressReceiver MyApplication holds at that moment. The
 * volatile cancelled flag can be set by the broadcast, by onDestroy or by an encoder failure. It
 * ends both loops early and causes the partly written file to be deleted.
 */
package com.renvomex.slideshowapp.slideshowmaker.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Utils.OnProgressReceiver;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Makes an MP4 in Pic2Video from the rendered frames ("imageData") off the main thread, telling
 * MyApplication's OnProgressReceiver the image phase, the video phase and the finished path. The
 * "action.MAIN" broadcast stops it, and the half-made video is deleted.
 */
public class CreateVideoService extends Service {

    /** The video's frame rate; each photo is held for SECONDS_PER_PHOTO. */
    private static final int FPS = 5;
    /**
     * With FPS 5, each photo takes 5 × 2 = 10 encoded frames.
     */
    private static final int SECONDS_PER_PHOTO = 2;
    /**
     * Written by the receiver on the main thread and read by the worker thread; volatile makes the
     * write visible to the worker's loops.
     */
    private volatile boolean cancelled;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cancelled = true;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("action.MAIN");
        // On API 33 and up the not-exported flag is passed, so only broadcasts from this app reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cancelReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cancelReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final ArrayList<String> frames = intent.getStringArrayListExtra("imageData");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // stopSelf runs once createVideo returns, whether the video was finished or
                // cancelled.
                createVideo(frames);
                stopSelf();
            }
        }).start();
        // NOT_STICKY means that if the process is killed, the service isn't recreated and the run
        // is lost.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelled = true;
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createVideo(ArrayList<String> frames) {
        ArrayList<Picture> pictures = new ArrayList<>();
        // Holds every picture in memory before encoding starts. At the 480 × 480 frame size, each
        // RGB plane is 691,200 bytes.
        for (int i = 0; i < frames.size() && !cancelled; i++) {
            pictures.add(toPicture(BitmapFactory.decodeFile(frames.get(i))));
            // The receiver is looked up at each step, so a screen that registers or clears it
            // mid-run is honoured.
            OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
            if (receiver != null) {
                // Example: with 4 frames, the third step reports 75.
                receiver.onImageProgressFrameUpdate(100f * (i + 1) / frames.size());
            }
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "Pic2Video");
        folder.mkdirs();
        File video = new File(folder, "Slideshow_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".mp4");
        int framesPerPhoto = FPS * SECONDS_PER_PHOTO;
        int total = pictures.size() * framesPerPhoto;
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(video, FPS);
            for (int n = 0; n < total && !cancelled; n++) {
                // n / framesPerPhoto picks the photo: with 10 frames per photo, n = 0 to 9 encode
                // photo 0 and n = 17 encodes photo 1.
                encoder.encodeNativeFrame(pictures.get(n / framesPerPhoto));
                OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
                if (receiver != null) {
                    receiver.onVideoProgressFrameUpdate(100f * (n + 1) / total);
                }
            }
            // Runs even after a cancel inside the loop, so the file is closed before it is deleted
            // below.
            encoder.finish();
        } catch (IOException e) {
            Log.e("CreateVideoService", "video not made", e);
            cancelled = true;
        }
        // Also true after onDestroy or an IOException, so neither leaves a partial file behind.
        if (cancelled) {
            video.delete();
            return;
        }
        // Only a complete run reports a path.
        OnProgressReceiver receiver = MyApplication.getInstance().getOnProgressReceiver();
        if (receiver != null) {
            receiver.onProgressFinish(video.getAbsolutePath());
        }
    }

    /** jcodec's RGB picture holds each channel as its value less 128. */
    private static Picture toPicture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Picture picture = Picture.create(width, height, ColorSpace.RGB);
        byte[] data = picture.getPlaneData(0);
        // Each pixel is read as a packed ARGB int, and alpha is dropped. Each channel is shifted
        // by -128: 255 becomes 127, 128 becomes 0 and 0 becomes -128. Plane 0 is assumed to hold
        // width × height × 3 interleaved bytes.
        for (int i = 0; i < pixels.length; i++) {
            data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
        }
        return picture;
    }
}
