/*
 * Shows the user's selected images in a three-column grid where they can be dragged to reorder or
 * opened in an image editor, then renders every image into a fixed-size JPEG before moving on. The
 * image list lives in the shared MyApplication instance: the adapter, the drag callback, the
 * editor result and the render loop all read or write it, and each change is followed by
 * notifyDataSetChanged. An edited image comes back either through onActivityResult or through
 * static fields in Utils, which onResume applies and resets. goToAnimation renders on a worker
 * thread, collects the output paths in filePath and hands them to done, which either returns a
 * result or opens the preview screen.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.renvomex.slideshowapp.slideshowmaker.Adapters.ImageEditAdapter;
import com.renvomex.slideshowapp.slideshowmaker.Application.MyApplication;
import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.R;
import com.renvomex.slideshowapp.slideshowmaker.Utils.ScalingUtilities;
import com.renvomex.slideshowapp.slideshowmaker.Utils.Utils;
import com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg.FileUtils;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Dcode_Image_EditActivity extends AppCompatActivity implements ImageEditAdapter.EditImageListener {

    /**
     * Passed to the editor and matched in onActivityResult, so only that screen's result replaces
     * an image.
     */
    public static final int UPDATE_IMAGE_REQUEST_CODE = 201;
    /**
     * Static, so it outlives this instance; it is set only when the intent has extras and is
     * forwarded to the preview screen in done.
     */
    private static String type;
    private AdView mAdView;
    private RecyclerView rvSelectedImages;
    private MyApplication application;
    private ImageEditAdapter imageEditAdapter;
    ImageView toolbarBack;
    ACProgressFlower dialog;
    /**
     * Paths of the rendered JPEGs, filled by the worker thread in goToAnimation, cleared in
     * onResume and sent to the preview screen as "imageData".
     */
    ArrayList<String> filePath;
    /**
     * Index of the image handed to the editor, kept so onActivityResult knows which slot gets the
     * edited file.
     */
    int updateImagePosition;
    TextView tvHeaderText;
    /**
     * True when started with "extra_from_preview"; done then returns RESULT_OK instead of opening
     * a new preview screen.
     */
    public boolean isFromPreview = false;

    @Override
    public View onCreateView(View parent, String s, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, s, context, attrs);
    }

    @Override
    public View onCreateView(String s, Context context, AttributeSet attrs) {
        return super.onCreateView(s, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit_0);
        dialog = new ACProgressFlower.Builder(Dcode_Image_EditActivity.this)
                .direction(100)
                .themeColor(Color.WHITE)
                .text("Please Wait")
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        // Kept hidden until goToAnimation shows it while rendering.
        dialog.dismiss();
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        tvHeaderText = findViewById(R.id.tv_header);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.device_id))
                .build();
        mAdView.loadAd(adRequest);
        filePath = new ArrayList<>();
        if (getIntent().getExtras() != null) {
            type = getIntent().getStringExtra("type");
            Log.e("type..2", type);
        }
        isFromPreview = getIntent().hasExtra("extra_from_preview");
        application = MyApplication.getInstance();
        // Edit mode stays on in the shared application until done turns it off.
        application.isEditModeEnable = true;
        bindviewAllId();
        initiate();
    }

    private void bindviewAllId() {

        rvSelectedImages = findViewById(R.id.rvVideoAlbum);
        toolbarBack = findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void initiate() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        imageEditAdapter = new ImageEditAdapter(this);
        rvSelectedImages.setLayoutManager(gridLayoutManager);
        rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        rvSelectedImages.setAdapter(imageEditAdapter);

        // Dragging is handled by _ithCallback, which swaps entries in the adapter and records the
        // lowest moved index.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(_ithCallback);
        itemTouchHelper.attachToRecyclerView(rvSelectedImages);

    }

    @Override
    public void onBackPressed() {

        // Back always reopens the selection screen and finishes this one, rather than returning to
        // whatever screen came before.
        startActivity(new Intent(this, Dcode_Image_Selection_Class.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (dialog != null) {
            dialog.dismiss();
        }
        // Paths from an earlier render are dropped so they are not sent again after the user comes
        // back to this screen.
        filePath.clear();
        if (imageEditAdapter != null)
            imageEditAdapter.notifyDataSetChanged();
        if (Utils.ACTIVITY_REFRESH) {
            // A value of -1 means no pending edit; both fields must be set before the shared list
            // is changed, and all three are reset so each edit is applied once.
            if (Utils.newImageUrl != null && Utils.newImagePosition != -1) {
                application.setNewSelectedImage(Utils.newImageUrl, Utils.newImagePosition);
                imageEditAdapter.notifyDataSetChanged();
            }

            Utils.ACTIVITY_REFRESH = false;
            Utils.newImageUrl = null;
            Utils.newImagePosition = -1;
        }
    }

    private void done() {
        application.isEditModeEnable = false;
        if (isFromPreview) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, Dcode_PreviewClass.class);
            intent.putExtra("type", type);
            intent.putExtra("imageData", filePath);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    public void editImageListener(int pos, String path) {
        updateImagePosition = pos;
        // Edited copies go into a hidden folder under the temp directory, created on first use.
        File myDir = new File(FileUtils.TEMP_DIRECTORY + "/.Photo Mixer");
        if (!myDir.exists()) {

            myDir.mkdirs();
        }
        // A random number from 0 to 9999 names the output, for example ".Image-42.png".
        String fname = ".Image-" + new Random().nextInt(10000) + ".png";
        File file = new File(myDir, fname);
        // The editor writes to this path and answers through onActivityResult with
        // UPDATE_IMAGE_REQUEST_CODE.
        EditImageActivity.start(Dcode_Image_EditActivity.this, path, file.getAbsolutePath(), UPDATE_IMAGE_REQUEST_CODE, true);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_IMAGE_REQUEST_CODE && data != null) {
            // Only when the editor reports "image_is_edit" is its "extra_output" path stored at
            // updateImagePosition; otherwise the slot keeps its old image.
            if (data.getBooleanExtra("image_is_edit", false)) {
                String newImagePath = data.getStringExtra("extra_output");
                application.setNewSelectedImage(newImagePath, updateImagePosition);
                imageEditAdapter.notifyDataSetChanged();
            }
        }
    }

    ItemTouchHelper.Callback _ithCallback = new ItemTouchHelper.Callback() {

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e("action", "actoinState " + actionState);
            // The idle state means the drag has ended; a full refresh rebinds every cell after the
            // moves.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                imageEditAdapter.notifyDataSetChanged();
            }
        }


        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            Log.e("from", "from postion " + application.getSelectedImages().size() + "    " + fromPos);
            // An index equal to the list size lies past the last image, so such moves are ignored;
            // with 5 images, a move to or from position 5 changes nothing.
            if (application.getSelectedImages().size() != fromPos && application.getSelectedImages().size() != toPos) {
                imageEditAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
                // min_pos keeps the lowest index any drag has touched; moves 4→3 and then 3→2
                // lower it to 2 if it started higher.
                application.min_pos = Math.min(application.min_pos, Math.min(fromPos, toPos));
                MyApplication.isBreak = true;
            }

        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView,
                                    RecyclerView.ViewHolder viewHolder) {
            // Items can be dragged in any direction, but no swipe flags are given, so swiping is
            // off.
            final int drag_flags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, drag_flags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Returning true lets ItemTouchHelper go on to call onMoved, where the swap actually
            // happens.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

        }
    };

    /**
     * Takes a View so it can be wired as a click handler; the dialog blocks the screen until done
     * runs.
     */
    public void goToAnimation(View view) {
        dialog.show();

        // The images are rendered on their own thread, so the wait dialog shows meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ImageData> list = application.getSelectedImages();
                for (int i = 0; i < list.size(); i++) {
                    // Each image is loaded, center-cropped to VIDEO_WIDTH by VIDEO_HEIGHT and
                    // merged with the original into one frame of that size; both source bitmaps
                    // are then recycled, because only the merged one is written.
                    Bitmap bitmapOriginal = ScalingUtilities.checkBitmap(list.get(i).imagePath);
                    Bitmap scaledBitmap = ScalingUtilities.scaleCenterCrop(bitmapOriginal, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                    Bitmap combinedBitmap = ScalingUtilities.ConvetrSameSizeNew(bitmapOriginal, scaledBitmap, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT);
                    scaledBitmap.recycle();
                    bitmapOriginal.recycle();


                    File sdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                    File dir = new File(sdCard, "Pic2Video");
                    File tempDir = new File(dir, ".temp1");
                    if (tempDir.exists()) {
                        tempDir.delete();
                    }
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    // The file name is the zero-padded index: image 3 becomes img03.jpg and image
                    // 12 becomes img12.jpg.
                    File dest = new File(tempDir, String.format("img%02d.jpg", i));


                    FileOutputStream out = null;
                    try {
                        if (dest.exists()) {
                            dest.delete();
                        }
                        out = new FileOutputStream(dest);
                        combinedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // The shared list entry is pointed at the rendered JPEG, so later screens
                        // read the frame rather than the source photo.
                        application.getSelectedImages().get(i).setImagePath(String.valueOf(dest));
                        out.close();
                        // The path is recorded only after the write succeeds; failures are caught
                        // and logged, so filePath can end up shorter than the list.
                        filePath.add(String.valueOf(dest));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // Runs on the UI thread after every image has been processed; the user is told
                // when an image could not be written.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A shorter filePath means at least one frame failed to save, but the flow
                        // still goes on to done.
                        if (filePath.size() < list.size()) {
                            Toast.makeText(Dcode_Image_EditActivity.this,
                                    "Some images could not be saved", Toast.LENGTH_LONG).show();
                        }
                        done();
                    }
                });
            }
        }).start();
    }
}
