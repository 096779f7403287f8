package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * Gets the image of a PPImage once it is loaded.
 */
public interface PPImageCallback {

	void onImageLoaded(BitmapDrawable content);
}
