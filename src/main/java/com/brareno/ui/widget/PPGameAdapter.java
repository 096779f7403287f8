package com.brareno.ui.widget;

import android.content.Context;

/**
 * The common row adapter for lists of games.
 */
public class PPGameAdapter extends PPCommonAdapter<PPGameItem> {

	public PPGameAdapter(Context context) {
		super(context);
	}

	public PPGameAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
	}
}
