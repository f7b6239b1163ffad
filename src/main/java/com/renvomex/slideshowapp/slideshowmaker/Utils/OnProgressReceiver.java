package com.renvomex.slideshowapp.slideshowmaker.Utils;

/**
 * Told by CreateVideoService how far the video has come: the image phase and then the video
 * phase, each from 0 to 100, and then the finished video's path.
 */
public interface OnProgressReceiver {

    void onImageProgressFrameUpdate(float progress);

    void onVideoProgressFrameUpdate(float progress);

    void onProgressFinish(String path);
}
