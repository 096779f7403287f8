package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.model.App;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPUrlImage;

/**
 * A game row: the app's icon, loaded from its URL and scaled to a square of imgWidth, and its
 * title.
 */
public class PPGameItem implements PPCommonBaseItem {

	final App app;
	final PPImage icon;

	/**
	 * @param defaultIcon shown while the icon loads, and kept when it cannot be loaded
	 */
	public PPGameItem(App app, BitmapDrawable defaultIcon, int imgWidth) {
		this.app = app;
		this.icon = new PPUrlImage(defaultIcon, defaultIcon, app.getIconUrl()).setCustomImageCoord(new int[] { imgWidth, imgWidth });
	}

	public App getApp() {
		return app;
	}

	@Override
	public CharSequence getTopString() {
		return app.getAppTitle();
	}

	@Override
	public CharSequence getBottomString(Context ctx) {
		return null;
	}

	@Override
	public PPImage getIcon() {
		return icon;
	}
}
