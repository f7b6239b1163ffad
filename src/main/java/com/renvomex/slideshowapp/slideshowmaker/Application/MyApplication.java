package com.renvomex.slideshowapp.slideshowmaker.Application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.renvomex.slideshowapp.slideshowmaker.Model.ImageData;
import com.renvomex.slideshowapp.slideshowmaker.Utils.OnProgressReceiver;
import com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Holds what the screens share: the chosen photos, the edit state and the receiver of the video
 * progress.
 */
public class MyApplication extends Application {

    /** The size of every frame and so of the video: square, and a multiple of 16 for the encoder. */
    public static final int VIDEO_WIDTH = 480;
    public static final int VIDEO_HEIGHT = 480;
    public static boolean isBreak = false;

    private static MyApplication instance;
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private OnProgressReceiver onProgressReceiver;
    public boolean isEditModeEnable = false;
    /** The lowest index that a drag has moved; it starts above any index. */
    public int min_pos = Integer.MAX_VALUE;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FileUtils.TEMP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), "Pic2Video/.temp");
    }

    public ArrayList<ImageData> getSelectedImages() {
        return selectedImages;
    }

    public void setNewSelectedImage(String path, int pos) {
        selectedImages.get(pos).setImagePath(path);
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver onProgressReceiver) {
        this.onProgressReceiver = onProgressReceiver;
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The folders on external storage that hold .jpg, .jpeg or .png photos, each with its photos,
     * by path. Hidden files and folders (a name starting with a dot) are left out.
     */
    public TreeMap<String, ArrayList<ImageData>> getFolderList() {
        TreeMap<String, ArrayList<ImageData>> folders = new TreeMap<>();
        addFolder(Environment.getExternalStorageDirectory(), folders);
        return folders;
    }

    private void addFolder(File folder, TreeMap<String, ArrayList<ImageData>> folders) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                addFolder(file, folders);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ArrayList<ImageData> photos = folders.get(folder.getAbsolutePath());
                if (photos == null) {
                    photos = new ArrayList<>();
                    folders.put(folder.getAbsolutePath(), photos);
                }
                photos.add(new ImageData(file.getAbsolutePath()));
            }
        }
    }
}
