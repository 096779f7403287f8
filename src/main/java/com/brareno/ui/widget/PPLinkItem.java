package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A one-line row with an icon that leads to another screen.
 */
public class PPLinkItem implements PPCommonBaseItem {

	final PPImage icon;
	final String text;

	public PPLinkItem(PPImage icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	@Override
	public CharSequence getTopString() {
		return text;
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
