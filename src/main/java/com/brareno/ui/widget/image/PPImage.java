package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An icon that may arrive later. getIcon returns what is there now; when a better image arrives,
 * the callback gets it.
 */
public interface PPImage {

	BitmapDrawable getIcon(PPImageCallback callback);
}
