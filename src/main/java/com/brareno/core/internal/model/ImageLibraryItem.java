package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * An image picked for the profile: the bitmap, the file it is stored in and its rotation.
 */
public class ImageLibraryItem {

    private final Bitmap bitmap;
    private final String filePath;
    private final int rotation;

    public ImageLibraryItem(Bitmap bitmap, String filePath, int rotation) {
        this.bitmap = bitmap;
        this.filePath = filePath;
        this.rotation = rotation;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "ImageLibraryItem [filePath=" + filePath + ", rotation=" + rotation + "]";
    }

}
