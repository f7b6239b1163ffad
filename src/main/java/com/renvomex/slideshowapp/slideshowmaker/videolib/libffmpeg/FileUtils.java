package com.renvomex.slideshowapp.slideshowmaker.videolib.libffmpeg;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** The app's hidden working folder on external storage; MyApplication sets it at start. */
    public static File TEMP_DIRECTORY;

    /** Formats milliseconds as m:ss, or h:mm:ss once there are hours: 83500 gives "1:23". */
    public static String getDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /** Deletes a file, or a folder with all that it holds. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
