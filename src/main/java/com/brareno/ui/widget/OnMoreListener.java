package com.brareno.ui.widget;

import com.brareno.core.model.PagingParam;

/**
 * Asked for the next page when the "more" row of a PPCommonBaseAdapter is tapped. The request
 * usually reports back through the adapter's MoreApiCallback.
 */
public interface OnMoreListener {

	void onMore(PagingParam nextPagingParam);
}
