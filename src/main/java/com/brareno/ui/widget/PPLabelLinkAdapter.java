/*
 * Fills each pp_row_label row with the text of the item's label string resource, resolved through
 * the adapter's context. Nothing else in the row is set.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Rows that each show a link's label and an arrow.
 */
public class PPLabelLinkAdapter<T extends EulaLinkItem> extends PPCommonBaseAdapter<T> {

	public PPLabelLinkAdapter(Context context) {
		super(context, ResourceUtil.get_layout("pp_row_label"));
	}

	/**
	 * getLabelRes must be a valid string id, or getString throws.
	 */
	@Override
	protected void setItemContent(int position, View view, T item) {
		((TextView) view.findViewById(ResourceUtil.get_id("pp_row_label"))).setText(getContext().getString(item.getLabelRes()));
	}
}
