package com.brareno.ui.widget;

import android.content.Context;

import com.brareno.ui.widget.image.PPImage;

/**
 * A row of PPCommonAdapter: an icon, a top line and a bottom line. A null part is hidden.
 */
public interface PPCommonBaseItem {

	CharSequence getTopString();

	CharSequence getBottomString(Context ctx);

	PPImage getIcon();
}
