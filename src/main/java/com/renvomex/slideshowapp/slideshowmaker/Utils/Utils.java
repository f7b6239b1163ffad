package com.renvomex.slideshowapp.slideshowmaker.Utils;

/**
 * Values that the screens hand to each other. A newImagePosition of -1 means no replacement is
 * pending.
 */
public class Utils {

    public static boolean ACTIVITY_REFRESH = false;
    public static String newImageUrl;
    public static int newImagePosition = -1;
    public static String NEW_VIDEO_PATH;
}
