package com.renvomex.slideshowapp.slideshowmaker.Model;

/**
 * One chosen photo. imagePath starts as the original file and is replaced by an edited copy or,
 * once rendered, by its frame.
 */
public class ImageData {

    public String imagePath;

    public ImageData(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
