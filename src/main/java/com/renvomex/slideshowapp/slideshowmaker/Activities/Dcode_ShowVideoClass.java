/*
 * Shows one finished video, whose file path arrives as the "path" intent extra, with a thumbnail,
 * title and duration, and offers playback, sharing, renaming, deleting and a details box. onCreate
 * stores the path in videoPath and derives fileName and timeInMillisec from it once; every click
 * listener, share icon, menu action and dialog then reads those fields, and a successful rename
 * rewrites them. Each share icon first requests an interstitial ad through loadADS and then hands
 * the file to another app as a FileProvider content URI. Back navigation and a delete from the
 * toolbar menu both start Dcode_Main_Class with a fade and finish this screen.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.renvomex.slideshowapp.slideshowmaker.R;
import com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.io.IOException;

public class Dcode_ShowVideoClass extends AppCompatActivity {

    private View clickable;
    private ImageView ivPreview;
    private TextView tvDuration, tvFileName, tvVideoDate;
    private CheckBox selectedItems;
    private Toolbar toolbarmenu;
    /**
     * Duration in milliseconds, read from the file's metadata in onCreate and formatted through
     * FileUtils.getDuration both on the preview and in the details dialog.
     */
    private long timeInMillisec;
    /**
     * videoPath stays null when the intent carries no extras or no "path" key, and onCreate then
     * skips the metadata, preview and click setup. A successful rename replaces both values, so
     * later shares, opens and deletes act on the renamed file.
     */
    private String videoPath = null, fileName;
    /**
     * Share icons; each has a touch listener that acts only when the finger lifts.
     */
    ImageView whatsapp, fb, insta, hike, more;
    /**
     * Custom toolbar header: the title shows the created-video string and the Next label is hidden
     * on this screen.
     */
    TextView toolbarTitle, toolBarNext;
    ImageView toolbarBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flag is set before setContentView so the layout is drawn without the status
        // bar from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_video);

        // getStringExtra returns null for a missing key, so extras without "path" also leave
        // videoPath null.
        if (getIntent().getExtras() != null) {
            videoPath = getIntent().getStringExtra("path");
        }

        clickable = findViewById(R.id.list_item_video_clicker);
        ivPreview = findViewById(R.id.list_item_video_thumb);
        tvDuration = findViewById(R.id.list_item_video_duration);
        tvFileName = findViewById(R.id.list_item_video_title);
        toolbarmenu = findViewById(R.id.list_item_video_toolbar);
        whatsapp = findViewById(R.id.whatsapp);
        fb = findViewById(R.id.fb);
        insta = findViewById(R.id.insta);
        hike = findViewById(R.id.hike);
        more = findViewById(R.id.more);
        toolbarTitle = findViewById(R.id.toolabr_title);
        toolbarBack = findViewById(R.id.toolbar_back);
        toolBarNext = findViewById(R.id.toolbar_next);
        // Leaving this screen goes only through the back arrow or the system back key, and both
        // end in onBackPressed.
        toolBarNext.setVisibility(View.GONE);

        toolbarTitle.setText(getResources().getString(R.string.cretedVideo));
        // Routing the arrow through the overridden onBackPressed makes it return to the main
        // screen the same way the system back key does.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (videoPath != null) {

            // extractMetadata returns the duration as a string of milliseconds, which is parsed
            // into timeInMillisec before the retriever is released.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(Dcode_ShowVideoClass.this,
                    Uri.fromFile(new File(videoPath)));
            timeInMillisec =
                    Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
            // release frees the retriever's native resources; an IOException from it is only
            // logged and the screen carries on.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Keeps the text between the last slash and the last dot, e.g. "/videos/clip.mp4"
            // gives "clip". Used as the title, the share subject and the starting text of the
            // rename box.
            fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1,
                    videoPath.lastIndexOf("."));
            // FileUtils.getDuration turns the millisecond count into the text shown on the
            // preview.
            tvDuration.setText(FileUtils.getDuration(timeInMillisec));
            // Glide decodes a frame from the local file path and places it in the thumbnail view.
            Glide.with(this)
                    .load(videoPath).into(ivPreview);
            tvFileName.setText(fileName);
            // A tap plays the video in another app, and a long press asks whether to delete it.
            clickable.setOnClickListener(new OpenVideoClickListener());
            clickable.setOnLongClickListener(new VideoLongClickListener());
        }

        // The shared helper clears any existing items, inflates the exported-video menu and routes
        // every item tap to MenuItemClickListener.
        menu(toolbarmenu, R.menu.home_item_exported_video_local_menu,
                new MenuItemClickListener());

        // Acts only on ACTION_UP, so one press fires once when the finger lifts; returning true
        // for every event keeps this view consuming the whole gesture. setPackage pins the send
        // intent to one app, and checkAppInstall runs first so a missing app produces a toast
        // instead of starting an intent nobody can handle.
        whatsapp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        loadADS();
                        // getUriForFile turns the file into a content URI under the given
                        // authority, which must match a FileProvider declared by the app or the
                        // call throws IllegalArgumentException.
                        File file = new File(videoPath);
                        Uri vidUri =
                                FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                        "com.renvomex.slideshowapp.slideshowmaker.provider",
                                        file);
                        Intent vidIntent = new Intent(Intent.ACTION_SEND);
                        vidIntent.setType("video/*");
                        vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                        if (checkAppInstall("com.whatsapp")) {
                            vidIntent.setPackage("com.whatsapp");
                            startActivity(vidIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Installed application first",
                                    Toast.LENGTH_LONG).show();
                        }
                }

                return true;
            }
        });

        // Same flow as the first share icon: request an ad, build the send intent, then start it
        // only if the target package is installed.
        fb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        loadADS();

                        File file = new File(videoPath);
                        Uri vidUri =
                                FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                        "com.renvomex.slideshowapp.slideshowmaker.provider",
                                        file);

                        Intent vidIntent = new Intent(Intent.ACTION_SEND);
                        vidIntent.setType("video/*");
                        vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                        if (checkAppInstall("com.facebook.katana")) {
                            vidIntent.setPackage("com.facebook.katana");
                            startActivity(vidIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Installed application first",
                                    Toast.LENGTH_LONG).show();
                        }
                }
                return true;
            }
        });

        // Same flow again, pinned to a different package.
        insta.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        loadADS();

                        File file = new File(videoPath);

                        Uri vidUri =
                                FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                        "com.renvomex.slideshowapp.slideshowmaker.provider",
                                        file);

                        Intent vidIntent = new Intent(Intent.ACTION_SEND);
                        vidIntent.setType("video/*");
                        vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                        if (checkAppInstall("com.instagram.android")) {
                            vidIntent.setPackage("com.instagram.android");
                            startActivity(vidIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Installed application first",
                                    Toast.LENGTH_LONG).show();
                        }
                }
                return true;
            }
        });

        // Same flow, pinned to yet another package, and the icon image is reset when the finger
        // lifts.
        hike.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        loadADS();
                        hike.setImageResource(R.drawable.hike);

                        File file = new File(videoPath);
                        Uri vidUri =
                                FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                        "com.renvomex.slideshowapp.slideshowmaker.provider",
                                        file);

                        Intent vidIntent = new Intent(Intent.ACTION_SEND);
                        vidIntent.setType("video/*");
                        vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                        if (checkAppInstall("com.bsb.hike")) {
                            vidIntent.setPackage("com.bsb.hike");
                            startActivity(vidIntent);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Installed application first",
                                    Toast.LENGTH_LONG).show();

                        }
                }
                return true;
            }
        });

        more.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        loadADS();
                        more.setImageResource(R.drawable.more);
                        File file = new File(videoPath);
                        Uri vidUri =
                                FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                        "com.renvomex.slideshowapp.slideshowmaker.provider",
                                        file);

                        Intent vidIntent = new Intent(Intent.ACTION_SEND);
                        vidIntent.setType("video/*");
                        vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                        vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                        vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                        // createChooser wraps the send intent so the user picks the receiving app
                        // each time instead of a remembered default.
                        Intent chooseIntent =
                                Intent.createChooser(vidIntent, "Share Video");
                        startActivity(chooseIntent);
                }
                return true;
            }
        });

    }


    /**
     * Builds a fresh InterstitialAd with the unit id from resources, registers the device id from
     * resources as a test device in the request, and starts loading. Nothing in this method shows
     * the ad; showInterstitial does that only once the load has finished.
     */
    private void loadADS() {

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.device_id))
                .build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // After an ad is closed a new plain request is loaded into the same object, so it
                // can hold another ready ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }



    /**
     * Static so any toolbar can use it: clearing before inflateMenu keeps items from piling up if
     * it is called again on the same toolbar.
     */
    public static void menu(Toolbar toolbar, int menu,
                            Toolbar.OnMenuItemClickListener listener) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menu);
        toolbar.setOnMenuItemClickListener(listener);
    }


    /**
     * Long-press delete: after confirmation the file is removed with File.delete, the rv view is
     * hidden and the screen finishes without opening the main screen, unlike the menu delete. If
     * the file no longer exists, confirming only closes the dialog.
     */
    class VideoLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(Dcode_ShowVideoClass.this,
                            R.style.Theme_MovieMaker_AlertDialog);
            builder.setTitle("Delete Video !");
            builder.setMessage("Are you sure to delete " + fileName + " ?");
            builder.setPositiveButton("Delete",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface,
                                            int i) {
                            // The dialog is dismissed before finish so it is not left attached to
                            // a finishing activity.
                            dialogInterface.dismiss();
                            File file = new File(videoPath);
                            if (file.exists()) {
                                file.delete();
                                findViewById(R.id.rv).setVisibility(View.GONE);
                                finish();
                            }
                        }
                    });
            builder.setNegativeButton("Cancel", null);
            builder.show();
            // Consumed, so releasing the long press does not also open the video.
            return true;
        }
    }

    /**
     * Dispatches toolbar menu items by id: rename and details open custom dialogs, delete opens a
     * confirmation, and open-with and share start other apps. Every branch returns false, either
     * directly or through the final return.
     */
    private class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        public MenuItemClickListener() {
        }

        @SuppressLint("WrongConstant")
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_rename: {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Dcode_ShowVideoClass.this);
                    View ADDialogView =
                            LayoutInflater.from(Dcode_ShowVideoClass.this)
                                    .inflate(R.layout.custom_rename_dialog, null);
                    builder.setView(ADDialogView);

                    final EditText newData =
                            ADDialogView.findViewById(R.id.new_file_name);
                    final TextView cancelButton =
                            ADDialogView.findViewById(R.id.cancel_button);
                    final TextView okButton =
                            ADDialogView.findViewById(R.id.ok_button);
                    // The box starts with the current name without its extension, since the OK
                    // handler adds ".mp4" itself.
                    newData.setText(fileName);

                    // The dialog is created before the button listeners are set so each listener
                    // can capture renameDialog and dismiss it.
                    final AlertDialog renameDialog = builder.create();
                    renameDialog.show();

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            renameDialog.dismiss();
                        }
                    });

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            renameDialog.dismiss();
                            // The typed text becomes the whole base name and ".mp4" is always
                            // appended in the same folder, so typing "trip" for "/videos/clip.mp4"
                            // gives "/videos/trip.mp4". When renameTo returns false nothing below
                            // runs and the screen keeps the old name and path.
                            String mNewName = newData.getText().toString();
                            File from = new File(videoPath);
                            String directoryPath =
                                    from.getParent();
                            File to = new File(directoryPath, mNewName + ".mp4");
                            if (from.renameTo(to)) {
                                // Later actions and the title follow the renamed file.
                                videoPath = to.getPath();
                                fileName = mNewName;
                                tvFileName.setText(fileName);
                                // The MediaStore row keyed by the old absolute path is deleted,
                                // and a scan broadcast for the new file asks the media scanner to
                                // index it, so media apps list the renamed video instead of a
                                // stale entry.
                                getContentResolver().delete(MediaStore.Video.Media
                                                .EXTERNAL_CONTENT_URI,
                                        MediaStore.Video.Media.DATA + "=?",
                                        new String[]{from.getAbsolutePath()});
                                Intent mediaScanIntent =
                                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mediaScanIntent.setData(Uri.fromFile(to));
                                sendBroadcast(mediaScanIntent);
                            }
                        }
                    });
                }
                break;

                // Menu delete shows the same confirmation text as the long press but hands the
                // confirm button to DeleteConfirmListener.
                case R.id.action_delete: {
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(Dcode_ShowVideoClass.this,
                                    R.style.Theme_MovieMaker_AlertDialog);
                    builder.setTitle("Delete Video !");
                    builder.setMessage("Are you sure to delete " + fileName + " ?");
                    builder.setPositiveButton("Delete",
                            new DeleteConfirmListener());
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                }
                break;

                // The player receives a content URI rather than a file path, and
                // FLAG_GRANT_READ_URI_PERMISSION lets it read that URI.
                case R.id.action_open_with: {
                    Uri dataUri =
                            FileProvider.getUriForFile(getApplicationContext(),
                                    "com.renvomex.slideshowapp.slideshowmaker.provider",
                                    new File(videoPath));
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                    videoIntent.setDataAndType(dataUri, "video/*");
                    videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(videoIntent);
                    return false;
                }

                // Builds the same send intent as the share icons, but always through the chooser,
                // and without requesting an ad first.
                case R.id.action_share_native: {
                    File file = new File(videoPath);
                    Uri vidUri =
                            FileProvider.getUriForFile(Dcode_ShowVideoClass.this,
                                    "com.renvomex.slideshowapp.slideshowmaker.provider",
                                    file);

                    Intent vidIntent = new Intent(Intent.ACTION_SEND);
                    vidIntent.setType("video/*");
                    vidIntent.putExtra(Intent.EXTRA_SUBJECT, fileName);
                    vidIntent.putExtra(Intent.EXTRA_TITLE, fileName);
                    vidIntent.putExtra(Intent.EXTRA_STREAM, vidUri);

                    Intent chooseIntent =
                            Intent.createChooser(vidIntent, "Share Video");
                    startActivity(chooseIntent);
                    return false;
                }

                // Shows the title, full path and formatted duration in a custom dialog that the OK
                // label dismisses.
                case R.id.action_detail:
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(Dcode_ShowVideoClass.this);
                    View ADDialogView =
                            LayoutInflater.from(Dcode_ShowVideoClass.this)
                                    .inflate(R.layout.custom_video_option_dialog, null);
                    builder.setView(ADDialogView);

                    final TextView videoName = ADDialogView.findViewById(R.id.video_title);
                    // This local TextView named videoPath shadows the field, so the path text
                    // below reaches the field through Dcode_ShowVideoClass.this.videoPath.
                    final TextView videoPath = ADDialogView.findViewById(R.id.video_path);
                    final TextView videoLength = ADDialogView.findViewById(R.id.videol_duration);
                    final TextView okButton = ADDialogView.findViewById(R.id.ok_button);
                    videoName.setText("Title: " + fileName);
                    videoPath.setText("Path: " + Dcode_ShowVideoClass.this.videoPath);
                    videoLength.setText("Duration: " +
                            FileUtils.getDuration(timeInMillisec));
                    final AlertDialog detailDialog = builder.create();
                    detailDialog.show();

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            detailDialog.dismiss();
                        }
                    });
                    break;

            }
            return false;
        }

        /**
         * Confirm handler for the menu delete: it passes the file to FileUtils.deleteFile, hides
         * the rv view, then starts the main screen with a fade and finishes, matching what
         * onBackPressed does.
         */
        class DeleteConfirmListener
                implements DialogInterface.OnClickListener {
            public DeleteConfirmListener() {
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                FileUtils.deleteFile(new File(videoPath));
                findViewById(R.id.rv).setVisibility(View.GONE);
                startActivity(new Intent(Dcode_ShowVideoClass.this, Dcode_Main_Class.class));
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * A tap on the preview does the same as the open-with menu item: a view intent carrying a
     * readable content URI.
     */
    class OpenVideoClickListener implements View.OnClickListener {
        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View view) {
            Uri dataUri =
                    FileProvider.getUriForFile(getApplicationContext(),
                            "com.renvomex.slideshowapp.slideshowmaker.provider",
                            new File(videoPath));
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(dataUri, "video/*");
            videoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(videoIntent);
        }
    }

    /**
     * Replaces the default pop: it starts Dcode_Main_Class, applies the fade right after
     * startActivity so the fade belongs to that transition, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(Dcode_ShowVideoClass.this, Dcode_Main_Class.class));
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which maps
     * to false.
     */
    private boolean checkAppInstall(String packageName) {
        // GET_ACTIVITIES only adds activity details to the result; the call matters here only for
        // whether it throws.
        PackageManager pm = getPackageManager();
        boolean appInstalled;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;


    }


    /**
     * Created anew by loadADS on each share tap and read by showInterstitial.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Shows the ad only when its load has finished; isLoaded stays false while a request is
     * pending or after it has failed.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

}
