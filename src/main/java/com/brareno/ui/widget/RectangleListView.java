package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The square-cornered counterpart of RoundedRectListView, with the same background colour.
 */
public class RectangleListView extends ListView {

	public RectangleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xfff2f2f2);
		setCacheColorHint(Color.TRANSPARENT);
		setVerticalFadingEdgeEnabled(false);
	}
}
