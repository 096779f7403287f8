package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * Outcome of an image load.
 */
public interface ImageCallback {

    void onPrepare();

    void onLoad(Bitmap content);

    void onError(Throwable e);
}
