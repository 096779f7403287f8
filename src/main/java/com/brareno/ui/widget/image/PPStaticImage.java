package com.brareno.ui.widget.image;

import android.graphics.drawable.BitmapDrawable;

/**
 * An image that is there from the start, so the callback is never needed.
 */
public class PPStaticImage implements PPImage {

	final BitmapDrawable icon;

	public PPStaticImage(BitmapDrawable icon) {
		this.icon = icon;
	}

	@Override
	public BitmapDrawable getIcon(PPImageCallback callback) {
		return icon;
	}
}
