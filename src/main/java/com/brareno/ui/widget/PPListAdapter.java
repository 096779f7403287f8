package com.brareno.ui.widget;

/**
 * An adapter whose list may end with rows that are no items, such as the "more" row of
 * PPCommonBaseAdapter. RoundedRectListView gives item clicks only to rows below getItemCount.
 */
public interface PPListAdapter {

	/**
	 * The number of item rows, without the extra rows at the end.
	 */
	int getItemCount();
}
