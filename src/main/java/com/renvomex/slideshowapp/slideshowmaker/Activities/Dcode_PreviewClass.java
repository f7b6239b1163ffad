/*
 * Loops the frame paths from the "imageData" extra on the main thread, one every two seconds,
 * through the self-reposting nextFrame runnable. Edit opens the edit screen for a result. On
 * RESULT_OK the frame list is rebuilt from the shared selection and the loop restarts at the first
 * frame. Create hands the current frame list to CreateVideoService, opens the progress screen and
 * finishes. onDestroy removes the pending runnable so that the reposting stops.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.R;
import com.renvomex.slideshowapp.slideshowmaker.Services.CreateVideoService;

import java.util.ArrayList;

/**
 * Shows the rendered frames ("imageData") one after another. Edit goes back to the edit screen
 * and shows the frames it renders again; create starts the video service and its progress screen.
 */
public class Dcode_PreviewClass extends AppCompatActivity {

    /**
     * Must match the request code checked in onActivityResult; results with any other code are
     * ignored.
     */
    public static final int EDIT_REQUEST_CODE = 202;
    private static final long FRAME_MILLIS = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<String> frames;
    private int frameIndex;
    private ImageView ivFrame;

    /**
     * Reposts itself whether or not there are frames, so an empty list shows nothing but keeps the
     * loop alive.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (!frames.isEmpty()) {
                // frameIndex % size wraps the index: with 3 frames, frameIndex 4 shows frame 1.
                // Each tick decodes the file at full size on the main thread.
                ivFrame.setImageBitmap(BitmapFactory.decodeFile(frames.get(frameIndex % frames.size())));
                frameIndex++;
            }
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ivFrame = findViewById(R.id.ivFrame);
        frames = getIntent().getStringArrayListExtra("imageData");
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Dcode_PreviewClass.this, Dcode_Image_EditActivity.class);
                // With this flag set, done on the edit screen finishes it with RESULT_OK, which is
                // the result onActivityResult below waits for.
                intent.putExtra("extra_from_preview", true);
                intent.putExtra("type", getIntent().getStringExtra("type"));
                startActivityForResult(intent, EDIT_REQUEST_CODE);
            }
        });
        findViewById(R.id.create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the list as it stands now, including frames reloaded after an edit.
                startService(new Intent(Dcode_PreviewClass.this, CreateVideoService.class)
                        .putStringArrayListExtra("imageData", frames));
                startActivity(new Intent(Dcode_PreviewClass.this, Dcode_ProgressClass.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        });
        // Shows the first frame at once; later frames follow every FRAME_MILLIS.
        nextFrame.run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            // The edit screen rendered the frames again and put their paths in the selection.
            frames = new ArrayList<>();
            for (ImageData image : MyApplication.getInstance().getSelectedImages()) {
                frames.add(image.imagePath);
            }
            frameIndex = 0;
            // Removes the pending tick before running one now, so only one chain of reposts stays
            // alive. Two chains would advance the frames twice as fast.
            handler.removeCallbacks(nextFrame);
            nextFrame.run();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(nextFrame);
        super.onDestroy();
    }
}
