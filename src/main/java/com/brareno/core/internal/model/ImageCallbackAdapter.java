package com.brareno.core.internal.model;

import android.graphics.Bitmap;

/**
 * An ImageCallback that does nothing; subclasses override what they need.
 */
public abstract class ImageCallbackAdapter implements ImageCallback {

    @Override
    public void onPrepare() {
    }

    @Override
    public void onLoad(Bitmap content) {
    }

    @Override
    public void onError(Throwable e) {
    }
}
