/*
 * Binds PPLabelValueItem rows into the pp_row_label_and_value layout. It sets the label and value
 * texts and shows or hides the arrow as the item asks.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * Rows of a label and its value, with an arrow where the row leads on.
 */
public class PPLabelValueAdapter<T extends PPLabelValueItem> extends PPCommonBaseAdapter<T> {

	public PPLabelValueAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_label_and_value"));
	}

	@Override
	protected void setItemContent(int position, View view, T item) {
		((TextView) view.findViewById(ResourceUtil.get_id("pp_row_label"))).setText(item.getLabel());
		((TextView) view.findViewById(ResourceUtil.get_id("pp_row_value"))).setText(item.getValue());
		// Visibility is set in both cases because rows are recycled, and an arrow left visible by
		// an earlier item would otherwise stay.
		view.findViewById(ResourceUtil.get_id("pp_row_arrow")).setVisibility(item.showArrow() ? View.VISIBLE : View.GONE);
	}
}
